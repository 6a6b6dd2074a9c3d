/*
 * Builds the column schema of one table from JSON metadata fetched over HTTP and writes it into
 * the request's descriptor. generate runs a series of passes: it gathers known table names,
 * optionally loads report column names, runs aggregate or custom-object passes, then a
 * custom-fields pass. Each pass calls fetchMetadata, whose JSON walk calls back onItem, which
 * turns properties into columns through addColumns. pathStack is shared state that each nested
 * property pushes and pops, and from which pathPrefix and buildColumnName derive column names and
 * aliases. References to tables that are not known are queued in deferredRefs and fetched by
 * resolveDeferred; finally markTimeCheckColumn flags a time column.
 */
package VelvaRo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class RsdGenerator implements SchemaSource, JsonItemListener {
    private ConnectionInternals conn;
    private String tableName = "";
    private DataRecord descriptor;
    /**
     * Names of the properties being visited, outermost first; every push in this class is matched
     * by removing the last element, so the stack is empty again after each pass.
     */
    private Vector<String> pathStack;
    protected ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    /**
     * Maps a dotted path from buildColumnName(false) to the $ref found there during the current
     * pass; pendingRefs holds the batch resolveDeferred is fetching.
     */
    private final Hashtable deferredRefs = new Hashtable();
    private final Hashtable pendingRefs = new Hashtable();
    private final List<String> knownNameList = new ArrayList<String>();
    /**
     * Snapshot of knownNameList taken once in generate before any column pass; a $ref whose last
     * segment is in it becomes an Id/lookupName pair instead of being expanded.
     */
    private String[] knownNames;
    private TableInfo table;
    /**
     * Set by resolveDeferred and never cleared, so once nested passes start, a property named id
     * is no longer made a key column.
     */
    private boolean inNestedPass = false;
    /**
     * True only while table names are collected; onItem uses it to choose between recording names
     * and adding columns.
     */
    private boolean topLevel = true;
    private boolean internalRsd;
    private boolean simpleNames = false;
    private boolean includeCustomObjects = false;
    private boolean includeCustomFields = false;
    private boolean isView = false;
    /**
     * A column whose alias ends in one of these names, ignoring case, gets other:isaliased.
     */
    private final String[] aliasedNames = { "id", "lookupName", "name" };
    /**
     * If table name plus "." plus property key contains one of these, the column is not
     * selectable.
     */
    private final String[] linkedPaths = { "incidents.primaryContact", "Attachments.uRL" };
    /**
     * Lower value means higher preference when choosing the time check column.
     */
    private final HashMap<String, Integer> timeColumnOrder = new HashMap<String, Integer>();

    @Override
    public void generate(final ConnectionInternals internals, final ViewInfo view, final RequestData data) throws DriverException {
        this.descriptor = data.getDescriptor();
        this.conn = internals;
        this.internalRsd = StringUtil.parseBoolean(internals.getProperty("forGeneratingRSDInternal"), false);
        this.tableName = this.descriptor.getString("TableName");
        this.table = TableResolver.resolve(this.descriptor, this.tableName, true);
        this.isView = StringUtil.equalsIgnoreCase(this.table.getAttribute("tabletype"), "view");
        this.includeCustomFields = internals.getBooleanProperty("IncludeCustomFields", true);
        this.includeCustomObjects = internals.getBooleanProperty("IncludeCustomObjects", false);
        // The name-collecting pass runs only when custom fields are on and custom objects are off;
        // otherwise loadKnownNames uses the connection's table and view listings.
        this.topLevel = (this.includeCustomFields && !this.includeCustomObjects);
        this.pathStack = new Vector<String>();
        this.initTimeOrder();
        if (this.topLevel) {
            final JsonVisitor namesVisitor = JsonHelper.createVisitor(this.descriptor, this, "/json/items/", this.topLevel, true);
            this.fetchMetadata(internals, namesVisitor, "");
            // Cleared so later fetches resolve realTableName and onItem adds columns instead of
            // names.
            this.topLevel = false;
        }
        else {
            this.loadKnownNames();
        }
        this.knownNames = StringUtil.toStringArray(StringUtil.toCollection(this.knownNameList));
        final String analyticsReports = StringUtil.defaultIfEmpty(this.table.getAttribute("other:analyticsreportresult"), null);
        this.simpleNames = internals.getBooleanProperty("usesimplenames", false);
        final boolean isCustomObject = StringUtil.parseBoolean(this.table.getAttribute("other:iscustomobject"), false);
        if (this.simpleNames) {
            // With simple names, the actual table name replaces tableName, so it is also what the
            // internal RSD file name, isLinkedPath and the report lookup body use.
            this.tableName = StringUtil.defaultIfEmpty(this.table.getAttribute("other:actualtablename"), this.tableName);
        }
        if (!StringUtil.isNullOrEmpty(analyticsReports)) {
            this.loadColumnNames();
        }
        // Receives the columns gathered so far, which at this point come only from
        // loadColumnNames.
        if (!isCustomObject && !this.internalRsd) {
            RsdWriter.writeInternalRsd(this.tableName, this.tableName + "Internal.rsd", this.columns, internals);
        }
        if (this.internalRsd || (this.includeCustomObjects && isCustomObject)) {
            if (!StringUtil.isNullOrEmpty(this.table.getAttribute("other:parent"))) {
                final JsonVisitor customObjectVisitor = JsonHelper.createVisitor(this.descriptor, this, "/json/definitions/singularResource/properties/", false, false);
                final String aggregatePath = this.table.getAttribute("other:childhref");
                final String[] aggregateNames = StringUtil.split(aggregatePath, "/");
                if (this.simpleNames) {
                    aggregateNames[aggregateNames.length - 1] = StringUtil.toSimpleName(aggregateNames[aggregateNames.length - 1]);
                }
                // When the child's last href segment names a known table or the href contains
                // namedIds, four link columns tie the child to its aggregate and parent and no
                // metadata is fetched for it.
                if (StringUtil.arrayContains(this.knownNames, aggregateNames[aggregateNames.length - 1], true) || StringUtil.contains(aggregatePath, "namedIds", true)) {
                    this.addColumn(this.table.getAttribute("other:aggregatename") + "Id", true, true, "long", this.table.getAttribute("other:aggregatename") + ".Id", "", "false", "false", "true", false, "=,!=,<,>,<=,>=,IN,NOT_IN,IS,IS_NOT,LIKE");
                    this.addColumn(this.table.getAttribute("other:aggregatename") + "LookupName", false, true, "string", this.table.getAttribute("other:aggregatename") + ".LookupName", "", "false", "false", "true", false, "=,!=,<,>,<=,>=,IN,NOT_IN,IS,IS_NOT,LIKE");
                    this.addColumn(this.table.getAttribute("other:parent") + "Id", false, false, "long", "Id", "", "false", "false", "true", false, "=,!=,<,>,<=,>=,IN,NOT_IN,IS,IS_NOT,LIKE");
                    this.addColumn(this.table.getAttribute("other:parent") + "LookupName", false, true, "string", "LookupName", "", "false", "false", "true", false, "=,!=,<,>,<=,>=,IN,NOT_IN,IS,IS_NOT,LIKE");
                }
                else {
                    // Unlike the linked case, the parent Id here is updatable.
                    this.addColumn(this.table.getAttribute("other:parent") + "Id", false, false, "long", "Id", "", "false", "true", "true", false, "=,!=,<,>,<=,>=,IN,NOT_IN,IS,IS_NOT,LIKE");
                    if (this.internalRsd && !isCustomObject) {
                        final String[] customObjectAggregatePath = StringUtil.split(this.table.getAttribute("other:aggregatename"), ".");
                        String path = "";
                        // one Id column per enclosing aggregate level
                        for (int i = 0; i < customObjectAggregatePath.length; ++i) {
                            path = path + customObjectAggregatePath[i];
                            // The last level is skipped because its Id is the parent Id added
                            // above; for aggregatename "contacts.notes" this adds only
                            // "contactsId" with alias "contacts.Id".
                            if (i != customObjectAggregatePath.length - 1) {
                                this.addColumn(customObjectAggregatePath[i] + "Id", false, false, "long", path + ".Id", "", "false", "true", "true", false, "=,!=,<,>,<=,>=,IN,NOT_IN,IS,IS_NOT,LIKE");
                            }
                            path = path + ".";
                        }
                    }
                    this.fetchMetadata(this.conn, customObjectVisitor, this.table.getAttribute("other:childhref"));
                    this.resolveDeferred();
                }
            }
            else {
                final JsonVisitor onScreenVisitor = JsonHelper.createVisitor(this.descriptor, this, "/json/definitions/singularResource/properties/", false, false);
                this.fetchMetadata(this.conn, onScreenVisitor, "");
                this.resolveDeferred();
            }
        }
        // Cleared so addColumns keeps customFields keys and fetchMetadata chooses the customFields
        // URL in the pass below.
        this.includeCustomObjects = false;
        if (this.includeCustomFields && StringUtil.isNullOrEmpty(this.table.getAttribute("other:analyticsreportresult")) && StringUtil.isNullOrEmpty(this.table.getAttribute("other:parent")) && !isCustomObject) {
            final JsonVisitor customFieldsVisitor = JsonHelper.createVisitor(this.descriptor, this, "/json/properties/", false, false);
            // This element both selects the customFields URL and prefixes every column of this
            // pass with "customFields".
            this.pathStack.add("customFields");
            this.fetchMetadata(this.conn, customFieldsVisitor, "");
            this.pathStack.remove(this.pathStack.size() - 1);
            this.resolveDeferred();
        }
        // Runs after all passes so every candidate time column is already in the list.
        this.markTimeCheckColumn();
        RsdWriter.writeColumns(this.columns, this.descriptor);
    }

    public void loadKnownNames() throws DriverException {
        try {
            // A null name pattern is passed for both listings; any failure is rethrown as a
            // non-recoverable metadata error.
            final TableInfo[] tables = this.conn.listTables(this.conn.getCatalog(), this.conn.getSchema(), null);
            final TableInfo[] views = this.conn.listViews(this.conn.getCatalog(), this.conn.getSchema(), null);
            for (int i = 0; i < tables.length; ++i) {
                this.knownNameList.add(tables[i].getName());
            }
            for (int i = 0; i < views.length; ++i) {
                this.knownNameList.add(views[i].getName());
            }
        }
        catch (Exception e) {
            throw ExceptionFactory.wrap(e, ErrorCategory.METADATA).setRecoverable(false);
        }
    }

    // Fetches the definitions referenced during the previous pass until no new references turn up.
    private void resolveDeferred() throws DriverException {
        // After the merge pendingRefs holds this round's batch, and clearing deferredRefs lets the
        // fetches below record only the references they newly find.
        JsonHelper.mergeRefs(this.deferredRefs, this.pendingRefs);
        this.deferredRefs.clear();
        // Each key is a dotted path pushed as one stack element, so the nested columns take it as
        // their prefix; the stored $ref is used as the request path.
        for (final String path : StringUtil.toStringArray(StringUtil.keysOf(this.pendingRefs))) {
            this.inNestedPass = true;
            this.pathStack.add(path);
            final JsonVisitor visitor = JsonHelper.createVisitor(this.descriptor, this, "/json/properties/;/json/definitions/singularResource/properties/", false, false);
            this.fetchMetadata(this.conn, visitor, (String)this.pendingRefs.get(path));
            this.pathStack.remove(this.pathStack.size() - 1);
        }
        this.pendingRefs.clear();
        // Recursion stops on the first round that finds no new references.
        if (this.deferredRefs.size() != 0) {
            this.resolveDeferred();
        }
    }

    private void fetchMetadata(final ConnectionInternals conn, final JsonVisitor visitor, final String entity) throws DriverException {
        boolean metadataCatalog = false;
        String urlPath = "";
        String realTableName = "";
        // realTableName stays empty during the name pass, which also keeps the schema+json Accept
        // header off.
        if (!this.topLevel) {
            realTableName = StringUtil.defaultIfEmpty(this.table.getAttribute("other:actualtablename"), this.table.getName());
        }
        String methodPath;
        // An empty entity means the table's metadata-catalog entry, while a $ref or child href is
        // used as the path itself; for table "contacts" in the custom-fields pass the path is
        // "metadata-catalog/contacts/customFields".
        if (StringUtil.isNullOrEmpty(entity)) {
            // Only the custom-fields pass has "customFields" on pathStack; the on-screen pass reads
            // the table's own definition even while custom fields are on.
            if (this.includeCustomFields && !this.includeCustomObjects && !this.topLevel && this.pathStack.contains("customFields")) {
                urlPath = StringUtil.format("metadata-catalog/{0}", new String[] { realTableName }) + "/customFields";
            }
            else {
                urlPath = StringUtil.format("metadata-catalog/{0}", new String[] { realTableName });
            }
            methodPath = urlPath;
            metadataCatalog = true;
        }
        else {
            methodPath = entity;
        }
        final HttpRequest req = JsonHelper.createRequest(conn, methodPath, metadataCatalog);
        if (!StringUtil.equalsIgnoreCase(realTableName, "")) {
            req.setAccept("application/schema+json");
        }
        final JsonWalker walker = new JsonWalker(req, visitor);
        walker.setHandler(new JsonSchemaHandler());
        try {
            walker.execute();
        }
        catch (RequestException e) {
            e.setRecoverable(false);
            throw e;
        }
    }

    @Override
    public void onItem(final DataRecord record) throws DriverException {
        if (this.topLevel) {
            if (!StringUtil.isNullOrEmpty(record.getItem().get("name"))) {
                this.knownNameList.add(record.getItem().get("name"));
            }
        }
        else if (!StringUtil.isNullOrEmpty(record.getItem().get("columnNames"))) {
            for (int i = 0; i < record.getItem().getCount("columnNames"); ++i) {
                this.addColumn(record.getItem().getElement("columnNames", i), false, true, "string", record.getItem().getElement("columnNames", i), "", "false", "false", "true", false, "=,IN");
            }
        }
        else {
            this.addColumns(record.getItem());
        }
    }

    private void addColumns(final PropertyMap base) throws DriverException {
        // Each key ending in ".type" yields its first segment as the property name, e.g.
        // "status.type" gives "status".
        final String[] keys = StringUtil.toStringArray(base.findKeys("*.type"));
        for (int i = 0; i < keys.length; ++i) {
            final String key = StringUtil.split(keys[i], ".")[0];
            // customFields is skipped when building the internal RSD, and when custom objects are
            // included without custom fields.
            if ((!this.internalRsd || !StringUtil.equalsIgnoreCase(key, "customFields")) && (!StringUtil.equalsIgnoreCase(key, "customFields") || !this.includeCustomObjects || this.includeCustomFields)) {
                // For table "incidents" and key "primaryContact" the joined
                // "incidents.primaryContact" matches a linked path, so select is forced to
                // "false".
                final String availableForGET = this.isLinkedPath(this.tableName, key) ? "false" : StringUtil.defaultIfEmpty(base.get(key + ".isAvailableForGET"), "false");
                final String availableForPOST = StringUtil.defaultIfEmpty(base.get(key + ".isAvailableForPOST"), "false");
                final String availableForPATCH = StringUtil.defaultIfEmpty(base.get(key + ".isAvailableForPATCH"), "false");
                // A property that cannot be posted or patched becomes a read-only column.
                final boolean isSystem = !StringUtil.parseBoolean(base.get(key + ".isAvailableForPOST"), false) && !StringUtil.parseBoolean(base.get(key + ".isAvailableForPATCH"), false);
                if (!StringUtil.equalsIgnoreCase(base.getElement(key + ".type", 0), "array")) {
                    final String ref = StringUtil.defaultIfEmpty(base.get(key + ".$ref"), "");
                    final String[] refNames = StringUtil.split(ref, "/");
                    final String name = StringUtil.defaultIfEmpty(key, refNames[refNames.length - 1]);
                    this.pathStack.add(name);
                    // Only an id seen before any nested pass is marked as the key.
                    final boolean isId = StringUtil.equalsIgnoreCase(name, "id") && !this.inNestedPass;
                    final String type = this.typeOf(name, base, key);
                    if (!StringUtil.isNullOrEmpty(ref)) {
                        if (this.simpleNames) {
                            refNames[refNames.length - 1] = StringUtil.toSimpleName(refNames[refNames.length - 1]);
                        }
                        // references to known tables become Id/lookupName columns, others are expanded later
                        if (StringUtil.contains(ref, "namedIDHierarchies", true) || StringUtil.contains(ref, "namedIDs", true) || (StringUtil.arrayContains(this.knownNames, refNames[refNames.length - 1], true) && !StringUtil.arrayContains(refNames, "customfields", true))) {
                            this.addColumn(this.pathPrefix() + "Id", false, isSystem, "long", this.buildColumnName(true) + ".id", "Id of " + name + ". " + base.get(key + ".description"), availableForPOST, availableForPATCH, availableForGET, false, "=,!=,<,>,<=,>=,IN,NOT_IN,IS,IS_NOT,LIKE");
                            this.addColumn(this.pathPrefix() + "lookupName", false, isSystem, "string", this.buildColumnName(true) + ".lookupName", "LookUpName of " + name + ". " + base.get(key + ".description"), availableForPOST, availableForPATCH, availableForGET, false, "=,!=,<,>,<=,>=,IN,NOT_IN,IS,IS_NOT,LIKE");
                        }
                        else {
                            // The path without the aggregate prefix is the key, so the nested pass
                            // rebuilds the full alias with its own buildColumnName(true).
                            this.deferredRefs.put(this.buildColumnName(false), ref);
                        }
                        // Popped in both branches so the stack stays balanced for the next key.
                        this.pathStack.remove(this.pathStack.size() - 1);
                    }
                    else {
                        this.addColumn(this.pathPrefix(), isId, isSystem, type, this.buildColumnName(true), base.get(key + ".description"), availableForPOST, availableForPATCH, availableForGET, false, "=,!=,<,>,<=,>=,IN,NOT_IN,IS,IS_NOT,LIKE");
                        this.pathStack.remove(this.pathStack.size() - 1);
                    }
                }
                else if (StringUtil.equalsIgnoreCase(base.getElement(key + ".type", 0), "array") && !StringUtil.contains(keys[i], ".items.type", false) && !StringUtil.contains(key, "Hierarchy", true) && !StringUtil.contains(key, "parents", true) && !StringUtil.contains(key, "accessLevels", true)) {
                    this.addColumn(key, false, isSystem, "array", key, base.get(key + ".description"), availableForPOST, availableForPATCH, "false", true, false, "=,!=,<,>,<=,>=,IN,NOT_IN,IS,IS_NOT,LIKE", true);
                }
            }
        }
    }

    private String typeOf(final String name, final PropertyMap base, final String key) throws DriverException {
        // Checks run in order, the first case-insensitive: "updatedTime" gives DateTime,
        // "birthDate" gives date, and "createdDateTime" gives DateTime because the time check
        // comes first.
        if (StringUtil.contains(name, "time", true)) {
            return "DateTime";
        }
        if (StringUtil.contains(name, "Date", false)) {
            return "date";
        }
        if (StringUtil.equalsIgnoreCase(name, "id")) {
            return "long";
        }
        return base.getElement(key + ".type", 0);
    }

    private void loadColumnNames() throws DriverException {
        final JsonVisitor visitor = JsonHelper.createVisitor(this.descriptor, this, "/json/columnNames", false, false);
        // Posts {"lookupName": tableName} to the table's select path; the returned columnNames
        // reach onItem, and a Filters column is added afterwards.
        final HttpRequest req = JsonHelper.createRequest(this.conn, this.table.getAttribute("other:select"), true);
        final JsonWalker walker = new JsonWalker(req, visitor);
        walker.setRequestBody(this.buildLookupJson());
        try {
            walker.executePost();
        }
        catch (RequestException e) {
            e.setRecoverable(false);
            throw e;
        }
        this.addColumn("Filters", false, true, "string", "filters", "Filters", "false", "false", "true", false, false, "=", false);
    }

    private String buildLookupJson() throws DriverException {
        final JsonBuilder tree = new JsonBuilder();
        tree.put("/json/lookupName", this.tableName, JsonType.STRING);
        return tree.toString();
    }

    private boolean isLinkedPath(final String name, final String key) {
        for (int i = 0; i < this.linkedPaths.length; ++i) {
            if (StringUtil.contains(name + "." + key, this.linkedPaths[i], true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Elements are joined without a separator, spaces become underscores and dots are dropped:
     * ["customFields","c","My Field"] gives "customFieldscMy_Field".
     */
    private String pathPrefix() {
        final StringBuilder path = new StringBuilder();
        for (int i = 0; i < this.pathStack.size(); ++i) {
            final String element = this.pathStack.get(i);
            path.append(StringUtil.replace(StringUtil.replace(element, " ", "_"), ".", "").trim());
        }
        return path.toString();
    }

    /**
     * Elements are joined with dots and spaces become underscores; with isFinal the aggregate name
     * leads, so "contacts" and ["primaryContact"] give "contacts.primaryContact".
     */
    private String buildColumnName(final boolean isFinal) {
        final StringBuilder path = new StringBuilder();
        if (!StringUtil.isNullOrEmpty(this.table.getAttribute("other:aggregatename")) && isFinal) {
            path.append(this.table.getAttribute("other:aggregatename").trim());
            path.append(".");
        }
        for (int i = 0; i < this.pathStack.size(); ++i) {
            final String element = this.pathStack.get(i);
            path.append(StringUtil.replace(element, " ", "_").trim());
            if (i != this.pathStack.size() - 1) {
                path.append(".");
            }
        }
        return path.toString();
    }

    private void addColumn(final String name, final boolean isId, final boolean isSystemReadOnly, final String type, final String aliasName, final String description, final String insertOperation, final String updateOperation, final String selectOperation, final boolean isMultiSelect, final String supportedOperators) throws DriverException {
        this.addColumn(name, isId, isSystemReadOnly, type, aliasName, description, insertOperation, updateOperation, selectOperation, isMultiSelect, false, supportedOperators, false);
    }

    /**
     * Views make every column read-only. Operators and the filterable flag are set only when
     * select is "true".
     */
    private void addColumn(final String name, final boolean isId, final boolean isSystemReadOnly, final String type, final String aliasName, final String description, final String insertOperation, final String updateOperation, final String selectOperation, final boolean isMultiSelect, final boolean isMirror, final String supportedOperators, final boolean isAggregate) throws DriverException {
        final ColumnInfo.Builder col = new ColumnInfo.Builder();
        col.setCatalog(this.conn.getCatalog());
        col.setSchema(this.conn.getSchema());
        col.setTableName(this.table.getName());
        if (this.simpleNames) {
            col.setColumnName(StringUtil.toSimpleName(name));
        }
        else {
            // Without simple names dots become underscores, so "a.b" is stored as "a_b".
            col.setColumnName(StringUtil.replace(name, ".", "_"));
        }
        col.setKey(isId);
        col.setReadOnly(this.isView || isSystemReadOnly);
        col.setMultiSelect(isMultiSelect);
        if (isAggregate) {
            col.setOtherProperty("other:aggregate", "/" + name);
        }
        col.setDescription(description);
        col.setDataType(type);
        col.setAlias(aliasName);
        col.setOtherProperty("other:includeSelect", selectOperation);
        col.setOtherProperty("other:includeInsert", insertOperation);
        col.setOtherProperty("other:includeUpdate", updateOperation);
        col.setOtherProperty("other:mirror", String.valueOf(isMirror));
        if (StringUtil.equalsIgnoreCase(selectOperation, "true") && !StringUtil.isNullOrEmpty(supportedOperators)) {
            col.setOtherProperty("other:supportedoperators", supportedOperators);
            col.setOtherProperty("other:filterable", "true");
        }
        // For alias "primaryContact.lookupName" the last piece "lookupName" is in aliasedNames, so
        // the column is marked aliased.
        final String[] aliasPieces = StringUtil.split(aliasName, ".");
        if (StringUtil.arrayContains(this.aliasedNames, aliasPieces[aliasPieces.length - 1], true)) {
            col.setOtherProperty("other:isaliased", "true");
        }
        this.columns.add(col.build());
    }

    private void initTimeOrder() {
        this.timeColumnOrder.put("updatedtime", 0);
        this.timeColumnOrder.put("creationtime", 1);
    }

    // Marks the preferred time column (lowest order value) as the time check column.
    private void markTimeCheckColumn() {
        // Starting at the map size lets any listed name win; names are compared in lower case, and
        // on equal priority the earlier column is kept, so "UpdatedTime" beats "CreationTime"
        // wherever each appears.
        ColumnInfo chosen = null;
        int chosenPriority = this.timeColumnOrder.size();
        int chosenIndex = -1;
        for (int i = 0; i < this.columns.size(); ++i) {
            final ColumnInfo col = this.columns.get(i);
            final String mappedName = StringUtil.lowerCase(col.getColumnName());
            if (this.timeColumnOrder.containsKey(mappedName)) {
                final int priority = this.timeColumnOrder.get(mappedName);
                if (priority < chosenPriority) {
                    chosenPriority = priority;
                    chosen = col;
                    chosenIndex = i;
                }
            }
        }
        if (chosen != null) {
            // The column is rebuilt from all its fields, with a cloned property table so the old
            // column's properties stay unchanged, plus the two time-check flags.
            final ColumnInfo.Builder replacement = new ColumnInfo.Builder().setKey(chosen.isKey()).setReadOnly(chosen.isReadOnly()).setNullable(chosen.isNullable()).setMultiSelect(chosen.isMultiSelect()).setAutoIncrement(chosen.isAutoIncrement()).setSchema(chosen.getSchema()).setCatalog(chosen.getCatalog()).setTableName(chosen.getTableName()).setColumnName(chosen.getColumnName()).setDataType(chosen.getDataType()).setAlias(chosen.getAlias()).setColumnSize(chosen.getColumnSize()).setDefaultValue(chosen.getDefaultValue()).setPrecision(chosen.getPrecision()).setDescription(chosen.getDescription()).setScale(chosen.getScale()).setOrdinalPosition(chosen.getOrdinalPosition()).setLabel(chosen.getLabel()).setReferencedTable(chosen.getReferencedTable()).setReferencedColumn(chosen.getReferencedColumn()).setSqlType(chosen.getSqlType()).setOtherProperties((Hashtable)chosen.getOtherProperties().clone()).setOtherProperty("other:istimecheckcolumn", "true").setOtherProperty("other:canordertimecheckcolumn", "true");
            this.columns.remove(chosen);
            // Reinserted at its old index so column order is preserved.
            this.columns.add(chosenIndex, replacement.build());
        }
    }
}
