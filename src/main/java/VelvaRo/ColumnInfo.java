/*
 * Holds one table column's schema in plain fields, filled in through the nested Builder, whose
 * setters each write one field of the same ColumnInfo and return the builder so calls chain.
 * Fields never set keep Java defaults: false, 0 or null. RsdWriter reads the name, type, key,
 * read-only, alias, description and other properties to render one column element, and it leaves
 * out any attribute whose value is null.
 */
package VelvaRo;

import java.util.Hashtable;

// One column of a table's schema; built once through its Builder and not changed after.
class ColumnInfo {
    /**
     * Written into the RSD output as the key attribute, always "true" or "false", so an unset key
     * renders as "false".
     */
    private boolean key;
    /**
     * Rendered as the readonly attribute in the same way as key.
     */
    private boolean readOnly;
    private boolean nullable;
    private boolean multiSelect;
    private boolean autoIncrement;
    private String schema;
    private String catalog;
    private String tableName;
    /**
     * Becomes the column element's name attribute; if it is null, that attribute is left out.
     */
    private String columnName;
    /**
     * Becomes the type attribute; a null value leaves it out.
     */
    private String dataType;
    /**
     * A null alias, the default, means the column element carries no alias attribute.
     */
    private String alias;
    private int columnSize;
    private String defaultValue;
    private int precision;
    /**
     * Becomes the description attribute; a null value omits it.
     */
    private String description;
    private int scale;
    private int ordinalPosition;
    private String label;
    private String referencedTable;
    private String referencedColumn;
    private int sqlType;
    /**
     * Starts as an empty table for each column, so setOtherProperty works without a prior
     * setOtherProperties. Its entries become extra column attributes in the RSD output, sorted by
     * name.
     */
    private Hashtable<String, String> otherProperties = new Hashtable<String, String>();

    boolean isKey() {
        return this.key;
    }

    boolean isReadOnly() {
        return this.readOnly;
    }

    boolean isNullable() {
        return this.nullable;
    }

    boolean isMultiSelect() {
        return this.multiSelect;
    }

    boolean isAutoIncrement() {
        return this.autoIncrement;
    }

    String getSchema() {
        return this.schema;
    }

    String getCatalog() {
        return this.catalog;
    }

    String getTableName() {
        return this.tableName;
    }

    String getColumnName() {
        return this.columnName;
    }

    String getDataType() {
        return this.dataType;
    }

    String getAlias() {
        return this.alias;
    }

    int getColumnSize() {
        return this.columnSize;
    }

    String getDefaultValue() {
        return this.defaultValue;
    }

    int getPrecision() {
        return this.precision;
    }

    String getDescription() {
        return this.description;
    }

    int getScale() {
        return this.scale;
    }

    int getOrdinalPosition() {
        return this.ordinalPosition;
    }

    String getLabel() {
        return this.label;
    }

    String getReferencedTable() {
        return this.referencedTable;
    }

    String getReferencedColumn() {
        return this.referencedColumn;
    }

    int getSqlType() {
        return this.sqlType;
    }

    /**
     * Returns the live table, not a copy, so entries added or removed through it change the column
     * itself.
     */
    Hashtable<String, String> getOtherProperties() {
        return this.otherProperties;
    }

    /**
     * Each builder wraps the one ColumnInfo created with it. Every setter writes into that same
     * instance and returns this.
     */
    static class Builder {
        private final ColumnInfo column = new ColumnInfo();

        Builder setKey(final boolean key) {
            this.column.key = key;
            return this;
        }

        Builder setReadOnly(final boolean readOnly) {
            this.column.readOnly = readOnly;
            return this;
        }

        Builder setNullable(final boolean nullable) {
            this.column.nullable = nullable;
            return this;
        }

        Builder setMultiSelect(final boolean multiSelect) {
            this.column.multiSelect = multiSelect;
            return this;
        }

        Builder setAutoIncrement(final boolean autoIncrement) {
            this.column.autoIncrement = autoIncrement;
            return this;
        }

        Builder setSchema(final String schema) {
            this.column.schema = schema;
            return this;
        }

        Builder setCatalog(final String catalog) {
            this.column.catalog = catalog;
            return this;
        }

        Builder setTableName(final String tableName) {
            this.column.tableName = tableName;
            return this;
        }

        Builder setColumnName(final String columnName) {
            this.column.columnName = columnName;
            return this;
        }

        Builder setDataType(final String dataType) {
            this.column.dataType = dataType;
            return this;
        }

        Builder setAlias(final String alias) {
            this.column.alias = alias;
            return this;
        }

        Builder setColumnSize(final int columnSize) {
            this.column.columnSize = columnSize;
            return this;
        }

        Builder setDefaultValue(final String defaultValue) {
            this.column.defaultValue = defaultValue;
            return this;
        }

        Builder setPrecision(final int precision) {
            this.column.precision = precision;
            return this;
        }

        Builder setDescription(final String description) {
            this.column.description = description;
            return this;
        }

        Builder setScale(final int scale) {
            this.column.scale = scale;
            return this;
        }

        Builder setOrdinalPosition(final int ordinalPosition) {
            this.column.ordinalPosition = ordinalPosition;
            return this;
        }

        Builder setLabel(final String label) {
            this.column.label = label;
            return this;
        }

        Builder setReferencedTable(final String referencedTable) {
            this.column.referencedTable = referencedTable;
            return this;
        }

        Builder setReferencedColumn(final String referencedColumn) {
            this.column.referencedColumn = referencedColumn;
            return this;
        }

        Builder setSqlType(final int sqlType) {
            this.column.sqlType = sqlType;
            return this;
        }

        /**
         * Replaces the table instead of merging into it, so entries added earlier with
         * setOtherProperty are dropped. The given table is kept as it is, not copied.
         */
        Builder setOtherProperties(final Hashtable<String, String> otherProperties) {
            this.column.otherProperties = otherProperties;
            return this;
        }

        /**
         * Hashtable rejects a null name or value with a NullPointerException. A repeated name
         * keeps only the last value.
         */
        Builder setOtherProperty(final String name, final String value) {
            this.column.otherProperties.put(name, value);
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy. A setter called after build still
         * changes the column already returned, and a second build returns the same object.
         */
        ColumnInfo build() {
            return this.column;
        }
    }
}
