package VelvaRo;

import java.util.Hashtable;

class TableResolver {
    /**
     * The table named tableName: its MetadataCatalog definition of that exact title, if any,
     * overlaid by the table attributes the descriptor carries ("tabletype" and "other:" keys).
     * This is how a caller asks for a table the catalog does not hold, such as an analytics report
     * or a custom object. A definition's other:apiname, the service's own name of the table,
     * stands as its other:actualtablename unless the descriptor carries one. The flag changes
     * nothing here.
     */
    static TableInfo resolve(final DataRecord descriptor, final String tableName, final boolean flag) {
        final Hashtable<String, String> attributes = new Hashtable<String, String>();
        final Hashtable<String, String> definition = MetadataCatalog.definitions().get(tableName);
        if (definition != null) {
            attributes.putAll(definition);
            if (definition.get("other:apiname") != null) {
                attributes.put("other:actualtablename", definition.get("other:apiname"));
            }
        }
        for (final String key : descriptor.getItem().findKeys("other:*")) {
            attributes.put(key, descriptor.getString(key));
        }
        if (descriptor.getString("tabletype") != null) {
            attributes.put("tabletype", descriptor.getString("tabletype"));
        }
        return new TableInfo(tableName, attributes);
    }
}
