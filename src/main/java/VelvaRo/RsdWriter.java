/*
 * Renders a table's RSD document as XML text, then either writes it through LocalFileTransfer or
 * adds it to the request descriptor. Both paths share render, which writes the title first, then
 * the catalog definition's attributes sorted by name, then one self-closing element for each
 * ColumnInfo in list order. Attributes with null values are dropped, and every value is escaped to
 * fit inside double quotes.
 */
package VelvaRo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Renders a table's columns as an RSD document: one root element for the table, with its title
 * and the MetadataCatalog definition of that exact title if there is one, and one element per
 * column.
 */
class RsdWriter {
    /**
     * Bound to the other prefix on the root element, so attribute names such as other:apiname are
     * valid namespaced XML.
     */
    private static final String OTHER_NAMESPACE = "urn:velvaro:rsd:other";

    // Writes the document, titled after fileName less ".rsd", into the connection's Location.
    static void writeInternalRsd(final String tableName, final String fileName, final List<ColumnInfo> columns, final ConnectionInternals internals) throws DriverException {
        final LocalFileTransfer transfer = new LocalFileTransfer(0);
        transfer.fileName = fileName;
        // Without a Location, LocalFileTransfer opens nothing and only counts the bytes.
        transfer.openOutput(internals.getProperty("Location"), null, true);
        try {
            // For example, Account.rsd gives the title Account. Only a trailing lowercase ".rsd"
            // is removed, so Account.RSD stays whole.
            transfer.write(render(fileName.replaceFirst("\\.rsd$", ""), columns).getBytes(StandardCharsets.UTF_8));
            transfer.close(false);
        }
        catch (IOException e) {
            throw new TransferException(e);
        }
    }

    // Hands the document, titled after the descriptor's TableName, back under "Schema".
    static void writeColumns(final List<ColumnInfo> columns, final DataRecord descriptor) {
        // add appends, so a second call gives Schema a second value while getString still returns
        // the first.
        descriptor.getItem().add("Schema", render(descriptor.getString("TableName"), columns));
    }

    private static String render(final String title, final List<ColumnInfo> columns) {
        final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<table xmlns:other=\"").append(OTHER_NAMESPACE).append('"');
        final Map<String, String> header = new LinkedHashMap<String, String>();
        header.put("title", title);
        final Hashtable<String, String> definition = MetadataCatalog.definitions().get(title);
        // A definition attribute named title replaces the file or table title, because
        // LinkedHashMap keeps the key's first position but takes the new value.
        if (definition != null) {
            header.putAll(new TreeMap<String, String>(definition));
        }
        appendAttributes(xml, header);
        xml.append(">\n");
        for (final ColumnInfo column : columns) {
            xml.append("  <column");
            final Map<String, String> attributes = new LinkedHashMap<String, String>();
            attributes.put("name", column.getColumnName());
            attributes.put("type", column.getDataType());
            // Key and readonly are always present as "true" or "false", unlike the nullable string
            // attributes.
            attributes.put("key", String.valueOf(column.isKey()));
            attributes.put("readonly", String.valueOf(column.isReadOnly()));
            attributes.put("alias", column.getAlias());
            attributes.put("description", column.getDescription());
            // Other properties follow the fixed attributes, sorted by name. One whose name matches
            // a fixed attribute overwrites that value in the fixed attribute's place.
            attributes.putAll(new TreeMap<String, String>(column.getOtherProperties()));
            appendAttributes(xml, attributes);
            xml.append("/>\n");
        }
        return xml.append("</table>\n").toString();
    }

    private static void appendAttributes(final StringBuilder xml, final Map<String, String> attributes) {
        for (final Map.Entry<String, String> attribute : attributes.entrySet()) {
            // Skipping null values is why an unset alias or description leaves no attribute at
            // all.
            if (attribute.getValue() != null) {
                xml.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
            }
        }
    }

    private static String escape(final String value) {
        final StringBuilder escaped = new StringBuilder();
        for (final char c : value.toCharArray()) {
            // The quote and the three whitespace controls are escaped so the value survives in a
            // double-quoted attribute; an XML parser would otherwise turn a raw line break into a
            // space.
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\n': escaped.append("&#10;"); break;
                case '\r': escaped.append("&#13;"); break;
                case '\t': escaped.append("&#9;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
