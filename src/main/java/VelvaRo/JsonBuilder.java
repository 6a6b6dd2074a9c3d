package VelvaRo;

import com.google.gson.JsonObject;

// Builds a JSON document from paths under "/json", the document's root.
class JsonBuilder {
    private final JsonObject root = new JsonObject();

    void put(final String path, final String value, final JsonType type) {
        final String[] names = StringUtil.split(path, "/");
        JsonObject node = this.root;
        // names[0] is empty and names[1] is "json", the root itself
        for (int i = 2; i < names.length - 1; ++i) {
            if (!node.has(names[i])) {
                node.add(names[i], new JsonObject());
            }
            node = node.getAsJsonObject(names[i]);
        }
        node.addProperty(names[names.length - 1], value);
    }

    @Override
    public String toString() {
        return this.root.toString();
    }
}
