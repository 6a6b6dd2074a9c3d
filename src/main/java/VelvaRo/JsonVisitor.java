package VelvaRo;

import com.google.gson.JsonElement;
import java.util.Map;

/**
 * Finds the items at its paths in a reply and hands each to the listener. Paths are separated by
 * ";" and start at "/json", the document's root. A path ending in "/" makes each child of its node
 * an item; otherwise the node itself is the item.
 */
class JsonVisitor {
    private final JsonItemListener listener;
    private final String[] paths;

    JsonVisitor(final JsonItemListener listener, final String paths) {
        this.listener = listener;
        this.paths = StringUtil.split(paths, ";");
    }

    void visit(final JsonElement root) throws DriverException {
        for (final String path : this.paths) {
            final String[] names = StringUtil.split(path, "/");
            final boolean eachChild = path.endsWith("/");
            final int last = eachChild ? names.length - 2 : names.length - 1;
            JsonElement node = root;
            // names[0] is empty and names[1] is "json", the root itself
            for (int i = 2; i <= last && node != null; ++i) {
                node = node.isJsonObject() ? node.getAsJsonObject().get(names[i]) : null;
            }
            if (node == null) {
                continue;
            }
            if (!eachChild) {
                this.onItem(node, last >= 2 ? names[last] : "");
            }
            else if (node.isJsonObject()) {
                for (final Map.Entry<String, JsonElement> child : node.getAsJsonObject().entrySet()) {
                    this.onItem(child.getValue(), child.getKey());
                }
            }
            else if (node.isJsonArray()) {
                for (final JsonElement child : node.getAsJsonArray()) {
                    this.onItem(child, "");
                }
            }
        }
    }

    private void onItem(final JsonElement item, final String name) throws DriverException {
        final PropertyMap map = new PropertyMap();
        flatten(item, name, map);
        this.listener.onItem(new DataRecord(map));
    }

    // Keys are member names joined with dots; array elements have no name of their own.
    private static void flatten(final JsonElement element, final String key, final PropertyMap map) {
        if (element.isJsonObject()) {
            for (final Map.Entry<String, JsonElement> member : element.getAsJsonObject().entrySet()) {
                flatten(member.getValue(), key.isEmpty() ? member.getKey() : key + "." + member.getKey(), map);
            }
        }
        else if (element.isJsonArray()) {
            for (final JsonElement value : element.getAsJsonArray()) {
                flatten(value, key, map);
            }
        }
        else if (element.isJsonPrimitive()) {
            map.add(key, element.getAsString());
        }
    }
}
