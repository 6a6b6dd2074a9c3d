/*
 * Sends the request held in an HttpRequest over HttpURLConnection and reads the whole reply as
 * UTF-8. Transport failures, error statuses and replies that are not a JSON object or array all
 * become a RequestException. A valid reply goes first to the optional JsonSchemaHandler, which
 * makes its "$ref" values absolute against the request URL, and then to the JsonVisitor. execute
 * and executePost differ only in the method they write onto the shared request, and a body set
 * earlier is sent by either one.
 */
package VelvaRo;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

// Sends one request, parses the JSON reply and hands it to the visitor.
class JsonWalker {
    private final HttpRequest req;
    private final JsonVisitor visitor;
    /**
     * Null unless setHandler is called; in that case "$ref" values reach the visitor exactly as
     * the reply gives them.
     */
    private JsonSchemaHandler handler;

    JsonWalker(final HttpRequest req, final JsonVisitor visitor) {
        this.req = req;
        this.visitor = visitor;
    }

    void setHandler(final JsonSchemaHandler handler) {
        this.handler = handler;
    }

    /**
     * Writes into the HttpRequest itself, so the body stays there for every later send of that
     * request.
     */
    void setRequestBody(final String body) {
        this.req.body = body;
    }

    void execute() throws DriverException {
        // The method is stored on the request, so the error messages built from it name the method
        // that was used.
        this.req.method = "GET";
        this.send();
    }

    void executePost() throws DriverException {
        this.req.method = "POST";
        this.send();
    }

    private void send() throws DriverException {
        final String text;
        // Stays 0 when the failure comes before any response code is read, so those errors report
        // status 0.
        int status = 0;
        try {
            final HttpURLConnection http = (HttpURLConnection)URI.create(this.req.url).toURL().openConnection();
            http.setRequestMethod(this.req.method);
            http.setRequestProperty("Accept", this.req.accept);
            // With no body there is no Content-Type header and no output stream, as in a plain
            // GET.
            if (this.req.body != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(this.req.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            status = http.getResponseCode();
            // For a status of 400 or more the error body is read so that it can be reported. A
            // null error stream gives empty text.
            try (InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream()) {
                text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        catch (IOException | IllegalArgumentException e) {
            throw new RequestException(this.req.method + " " + this.req.url, status, e.toString(), e);
        }
        if (status >= 400) {
            // For example, a 404 whose body is {"e":1} throws with the message "GET url failed
            // with status 404: {"e":1}".
            throw new RequestException(this.req.method + " " + this.req.url, status, text, null);
        }
        JsonElement reply = null;
        try {
            reply = JsonParser.parseString(text);
        }
        catch (JsonParseException e) {
            // handled below with any other reply that is not a JSON document
        }
        // The parser is lenient, so a bare word or an empty reply parses to no document.
        if (reply == null || !reply.isJsonObject() && !reply.isJsonArray()) {
            throw new RequestException(this.req.method + " " + this.req.url, status, "the reply is not JSON", null);
        }
        if (this.handler != null) {
            this.handler.resolveRefs(reply, URI.create(this.req.url));
        }
        this.visitor.visit(reply);
    }
}
