/*
 * Pairs a table name with its attribute table, such as tabletype or other:actualtablename, as
 * built by TableResolver or ConnectionInternals.
 */
package VelvaRo;

import java.util.Hashtable;

class TableInfo {
    private final String name;
    private final Hashtable<String, String> attributes;

    TableInfo(final String name, final Hashtable<String, String> attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    String getName() {
        return this.name;
    }

    // null when the table has no such attribute
    String getAttribute(final String key) {
        return this.attributes.get(key);
    }
}
