/*
 * A stand-in for the REST metadata service that VelvaRo reads, which can't be had here. It is not
 * the real service: it serves a folder that mirrors the service's paths, on the loopback address.
 * It reads JSON with Gson, so Gson goes on its class path:
 *
 *     java -cp <class path> stubs/MetadataServiceStub.java <port> <folder>
 *
 * Port 0 takes a free port; the port taken is printed on the first line of the output.
 * - GET of a path whose <path>.json exists: that document.
 * - GET of a path that ends in "/" and names a folder: {"items": [{"name": ...}]}, one item for
 *   each .json document in it, sorted by name.
 * - POST of {"lookupName": X} to a path whose folder holds the report X.json: {"columnNames": [...]},
 *   the headings of the report's "columns" in their order.
 * - A POST body that is not JSON or has no lookupName: 400. Anything else: 404.
 */
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.Strictness;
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
                final JsonArray items = new JsonArray();
                try (Stream<Path> files = Files.list(place)) {
                    files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".json")).sorted().forEach(n -> {
                        final JsonObject item = new JsonObject();
                        item.addProperty("name", n.substring(0, n.length() - 5));
                        items.add(item);
                    });
                }
                final JsonObject listing = new JsonObject();
                listing.add("items", items);
                send(exchange, 200, type, listing.toString());
                return;
            }
        }
        else if (exchange.getRequestMethod().equals("POST")) {
            final JsonElement body;
            try {
                // strict, so that a body which is not JSON is refused as before
                body = new GsonBuilder().setStrictness(Strictness.STRICT).create().fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonElement.class);
            }
            catch (JsonParseException e) {
                sendError(exchange, 400, "the body is not JSON", path);
                return;
            }
            final JsonElement lookupName = body instanceof JsonObject ? ((JsonObject)body).get("lookupName") : null;
            if (!(lookupName instanceof JsonPrimitive) || !((JsonPrimitive)lookupName).isString()) {
                sendError(exchange, 400, "the body has no lookupName", path);
                return;
            }
            final Path report = place.resolve(lookupName.getAsString() + ".json");
            if (Files.isRegularFile(report)) {
                final JsonArray names = new JsonArray();
                for (final JsonElement column : JsonParser.parseString(Files.readString(report)).getAsJsonObject().getAsJsonArray("columns")) {
                    names.add(column.getAsJsonObject().get("heading").getAsString());
                }
                final JsonObject reply = new JsonObject();
                reply.add("columnNames", names);
                send(exchange, 200, "application/json", reply.toString());
                return;
            }
        }
        sendError(exchange, 404, "not found", path);
    }

    private static void send(final HttpExchange exchange, final int status, final String type, final String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendError(final HttpExchange exchange, final int status, final String message, final String path) throws IOException {
        final JsonObject error = new JsonObject();
        error.addProperty("error", message);
        error.addProperty("path", path);
        send(exchange, status, "application/json", error.toString());
    }
}
