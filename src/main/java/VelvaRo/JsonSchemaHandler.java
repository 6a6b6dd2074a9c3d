/*
 * Walks a parsed reply depth-first, through both objects and arrays, and rewrites every "$ref"
 * member whose value is a primitive with URI.resolve against the base. JsonWalker runs it before
 * its visitor sees the reply.
 */
package VelvaRo;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import java.net.URI;
import java.util.Map;

// Makes every relative "$ref" in a schema reply absolute, resolved against the reply's URL.
class JsonSchemaHandler {
    void resolveRefs(final JsonElement element, final URI base) {
        if (element.isJsonObject()) {
            for (final Map.Entry<String, JsonElement> member : element.getAsJsonObject().entrySet()) {
                // A "$ref" whose value is an object or array is not rewritten; it is searched like
                // any other member.
                if (member.getKey().equals("$ref") && member.getValue().isJsonPrimitive()) {
                    member.setValue(new JsonPrimitive(base.resolve(member.getValue().getAsString()).toString()));
                }
                else {
                    this.resolveRefs(member.getValue(), base);
                }
            }
        }
        else if (element.isJsonArray()) {
            for (final JsonElement value : element.getAsJsonArray()) {
                this.resolveRefs(value, base);
            }
        }
    }
}
