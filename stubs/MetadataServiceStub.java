/*
 * A stand-in for the REST metadata service that VelvaRo reads, which can't be had here. It is not
 * the real service: it serves a folder that mirrors the service's paths, on the loopback address.
 *
 *     java stubs/MetadataServiceStub.java <port> <folder>
 *
 * Port 0 takes a free port; the port taken is printed on the first line of the output.
 * - GET of a path whose <path>.json exists: that document.
 * - GET of a path that ends in "/" and names a folder: {"items": [{"name": ...}]}, one item for
 *   each .json document in it, sorted by name.
 * - POST of {"lookupName": X} to a path whose folder holds the report X.json: {"columnNames": [...]},
 *   the headings of the report's "columns" in their order.
 * - A POST body that is not JSON or has no lookupName: 400. Anything else: 404.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MetadataServiceStub {
    public static void main(final String[] args) throws IOException {
        final Path root = Paths.get(args[1]).toAbsolutePath();
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, root);
            }
            finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("listening on port " + server.getAddress().getPort());
    }

    private static void handle(final HttpExchange exchange, final Path root) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final Path place = root.resolve(path.replaceFirst("^/+", ""));
        final Path document = Paths.get(place + ".json");
        if (exchange.getRequestMethod().equals("GET")) {
            final String accept = exchange.getRequestHeaders().getFirst("Accept");
            final String type = accept != null && accept.contains("application/schema+json") ? "application/schema+json" : "application/json";
            if (!path.endsWith("/") && Files.isRegularFile(document)) {
                send(exchange, 200, type, Files.readString(document));
                return;
            }
            if (path.endsWith("/") && Files.isDirectory(place)) {
                try (Stream<Path> files = Files.list(place)) {
                    final String items = files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".json")).sorted()
                            .map(n -> "{\"name\": " + quote(n.substring(0, n.length() - 5)) + "}").collect(Collectors.joining(", "));
                    send(exchange, 200, type, "{\"items\": [" + items + "]}");
                }
                return;
            }
        }
        else if (exchange.getRequestMethod().equals("POST")) {
            final Object body;
            try {
                body = new JsonReader(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).document();
            }
            catch (RuntimeException e) {
                send(exchange, 400, "application/json", "{\"error\": \"the body is not JSON\", \"path\": " + quote(path) + "}");
                return;
            }
            final Object lookupName = body instanceof Map ? ((Map<?, ?>)body).get("lookupName") : null;
            if (!(lookupName instanceof String)) {
                send(exchange, 400, "application/json", "{\"error\": \"the body has no lookupName\", \"path\": " + quote(path) + "}");
                return;
            }
            final Path report = place.resolve(lookupName + ".json");
            if (Files.isRegularFile(report)) {
                final List<String> names = new ArrayList<String>();
                final Object columns = ((Map<?, ?>)new JsonReader(Files.readString(report)).document()).get("columns");
                for (final Object column : (List<?>)columns) {
                    names.add(quote((String)((Map<?, ?>)column).get("heading")));
                }
                send(exchange, 200, "application/json", "{\"columnNames\": [" + String.join(", ", names) + "]}");
                return;
            }
        }
        send(exchange, 404, "application/json", "{\"error\": \"not found\", \"path\": " + quote(path) + "}");
    }

    private static void send(final HttpExchange exchange, final int status, final String type, final String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(final String s) {
        final StringBuilder quoted = new StringBuilder("\"");
        for (final char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            }
            else if (c < 0x20) {
                quoted.append(String.format("\\u%04x", (int)c));
            }
            else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    // A small JSON reader: objects become maps, arrays lists, strings strings, other values their text.
    private static final class JsonReader {
        private final String text;
        private int at = 0;

        JsonReader(final String text) {
            this.text = text;
        }

        Object document() {
            final Object value = this.value();
            this.space();
            if (this.at != this.text.length()) {
                throw new IllegalArgumentException("text after the document at " + this.at);
            }
            return value;
        }

        private Object value() {
            this.space();
            final char c = this.text.charAt(this.at);
            if (c == '{') {
                final Map<String, Object> object = new LinkedHashMap<String, Object>();
                this.at++;
                if (!this.skip('}')) {
                    do {
                        this.space();
                        final String name = this.string();
                        this.expect(':');
                        object.put(name, this.value());
                    } while (this.skip(','));
                    this.expect('}');
                }
                return object;
            }
            if (c == '[') {
                final List<Object> array = new ArrayList<Object>();
                this.at++;
                if (!this.skip(']')) {
                    do {
                        array.add(this.value());
                    } while (this.skip(','));
                    this.expect(']');
                }
                return array;
            }
            if (c == '"') {
                return this.string();
            }
            final int start = this.at;
            while (this.at < this.text.length() && "+-.0123456789eEtrufalsn".indexOf(this.text.charAt(this.at)) >= 0) {
                this.at++;
            }
            final String word = this.text.substring(start, this.at);
            if (!word.matches("true|false|null|-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) {
                throw new IllegalArgumentException("not a JSON value at " + start);
            }
            return word;
        }

        private String string() {
            this.expect('"');
            final StringBuilder s = new StringBuilder();
            char c;
            while ((c = this.text.charAt(this.at++)) != '"') {
                if (c == '\\') {
                    c = this.text.charAt(this.at++);
                    if (c == 'u') {
                        c = (char)Integer.parseInt(this.text.substring(this.at, this.at + 4), 16);
                        this.at += 4;
                    }
                    else if ("bfnrt".indexOf(c) >= 0) {
                        c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                    }
                }
                s.append(c);
            }
            return s.toString();
        }

        private void space() {
            while (this.at < this.text.length() && Character.isWhitespace(this.text.charAt(this.at))) {
                this.at++;
            }
        }

        private boolean skip(final char c) {
            this.space();
            if (this.at < this.text.length() && this.text.charAt(this.at) == c) {
                this.at++;
                return true;
            }
            return false;
        }

        private void expect(final char c) {
            if (!this.skip(c)) {
                throw new IllegalArgumentException("expected " + c + " at " + this.at);
            }
        }
    }
}
