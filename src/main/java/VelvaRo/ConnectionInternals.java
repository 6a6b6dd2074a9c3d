package VelvaRo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A connection as the generator sees it: its properties, whose names match ignoring case, and the
 * tables and views that MetadataCatalog defines.
 */
public class ConnectionInternals {
    private final TreeMap<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public ConnectionInternals(final Map<String, String> properties) {
        this.properties.putAll(properties);
    }

    String getProperty(final String name) {
        return this.properties.get(name);
    }

    boolean getBooleanProperty(final String name, final boolean defaultValue) {
        return StringUtil.parseBoolean(this.getProperty(name), defaultValue);
    }

    String getCatalog() {
        return this.getProperty("Catalog");
    }

    String getSchema() {
        return this.getProperty("Schema");
    }

    TableInfo[] listTables(final String catalog, final String schema, final String pattern) {
        return list("TABLE", pattern);
    }

    TableInfo[] listViews(final String catalog, final String schema, final String pattern) {
        return list("VIEW", pattern);
    }

    // A null pattern lists every definition of the kind; otherwise only the exact title.
    private static TableInfo[] list(final String kind, final String pattern) {
        final List<TableInfo> tables = new ArrayList<TableInfo>();
        MetadataCatalog.definitions().forEach((title, definition) -> {
            if (kind.equals(definition.get("tabletype")) && (pattern == null || pattern.equals(title))) {
                tables.add(new TableInfo(title, definition));
            }
        });
        return tables.toArray(new TableInfo[0]);
    }
}
