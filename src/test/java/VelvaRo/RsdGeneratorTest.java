/*
 * Checks what RsdGenerator writes by running it against a stub metadata service that
 * MetadataServiceStub serves from src/test/data. The stub runs as a separate Java process, started
 * once before all tests; its port is read from the first line it prints and becomes the default
 * URL for every generate call. The generate helper fills a descriptor from name/value pairs and
 * runs the generator. It returns the record whose "Schema" string holds the RSD XML. The columns
 * helper parses that XML into an ordered map of column attributes, so each test can compare column
 * names, order, aliases, types and flags, and the failure tests check how request errors surface.
 */
package VelvaRo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

// Each job of the generator, run against the stand-in service from stubs/ over src/test/data.
class RsdGeneratorTest {
    /**
     * Shared by all tests: created in startStub and ended in stopStub.
     */
    private static Process stub;
    /**
     * The base address every generate call gets unless the connection names its own URL.
     */
    private static String url;

    @BeforeAll
    static void startStub() throws Exception {
        // Uses the running JVM's own java executable, so the stub runs on the same runtime.
        final String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // Passing this JVM's class path gives the stub the Gson it needs. Port 0 lets it pick a
        // free port, and merging standard error keeps a single stream to read.
        stub = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "stubs/MetadataServiceStub.java", "0", "src/test/data").redirectErrorStream(true).start();
        // This blocks until the stub prints its first line. The stub calls server.start before
        // printing, so the service is already listening when tests begin.
        final String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
        // Dropping every non-digit leaves only the port: "listening on port 51234" becomes
        // "51234".
        url = "http://localhost:" + line.replaceAll("\\D", "") + "/services/rest/connect/latest/";
    }

    @AfterAll
    static void stopStub() {
        stub.destroy();
    }

    // Runs generate with the connection's URL set to the stand-in and gives back the descriptor.
    private static DataRecord generate(final Map<String, String> connection, final String... descriptorPairs) throws DriverException {
        // The connection map is copied because Map.of maps are immutable. putIfAbsent keeps any
        // URL the test gives, which the closed-port case depends on.
        final Map<String, String> properties = new HashMap<String, String>(connection);
        properties.putIfAbsent("URL", url);
        final PropertyMap descriptor = new PropertyMap();
        // The pairs alternate name and value. An odd count fails on the final descriptorPairs[i +
        // 1].
        for (int i = 0; i < descriptorPairs.length; i += 2) {
            descriptor.add(descriptorPairs[i], descriptorPairs[i + 1]);
        }
        final DataRecord record = new DataRecord(descriptor);
        new RsdGenerator().generate(new ConnectionInternals(properties), null, new RequestData(record));
        // The generator writes its result into this record, where tests read it under "Schema".
        return record;
    }

    private static Element parse(final String rsd) throws Exception {
        // The XML is parsed from UTF-8 bytes. The root element is returned so tests can check
        // attributes such as title and tabletype.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(rsd.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    // The columns of an RSD document by name, in order, each with its attributes.
    private static Map<String, Map<String, String>> columns(final String rsd) throws Exception {
        // Insertion order is document order, so comparing keySet against a list also checks column
        // order.
        final Map<String, Map<String, String>> columns = new LinkedHashMap<String, Map<String, String>>();
        // getElementsByTagName returns every descendant column element, in document order.
        final NodeList nodes = parse(rsd).getElementsByTagName("column");
        for (int i = 0; i < nodes.getLength(); ++i) {
            final NamedNodeMap attributes = nodes.item(i).getAttributes();
            final Map<String, String> column = new HashMap<String, String>();
            for (int j = 0; j < attributes.getLength(); ++j) {
                column.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
            }
            // Columns are keyed by their name attribute. Two columns with the same name would
            // leave only the later one, and a column without a name is keyed by null.
            columns.put(column.get("name"), column);
        }
        return columns;
    }

    @Test
    void plainTableGetsItsCustomFieldsAndItsInternalRsdFile(@TempDir final Path location) throws Exception {
        // A Location is given, so the internal RSD file can be written there.
        // other:actualtablename gives the service's own name for the table.
        final DataRecord record = generate(Map.of("Location", location.toString()), "TableName", "Contacts", "other:actualtablename", "contacts");
        final Map<String, Map<String, String>> columns = columns(record.getString("Schema"));
        // Column names join the path segments without dots, while each alias below keeps the
        // dotted path.
        assertEquals(List.of("customFieldsaccountManagerId", "customFieldsaccountManagerlookupName", "customFieldsregionId", "customFieldsregionlookupName", "customFieldscloyaltyLevel"), List.copyOf(columns.keySet()));
        // a $ref to a name the service lists
        assertEquals("customFields.accountManager.id", columns.get("customFieldsaccountManagerId").get("alias"));
        assertEquals("long", columns.get("customFieldsaccountManagerId").get("type"));
        assertEquals("Id of accountManager. The staff member.", columns.get("customFieldsaccountManagerId").get("description"));
        assertEquals("customFields.region.lookupName", columns.get("customFieldsregionlookupName").get("alias"));
        // a deferred $ref, fetched and expanded under its own prefix
        assertEquals("customFields.c.loyaltyLevel", columns.get("customFieldscloyaltyLevel").get("alias"));
        assertEquals("string", columns.get("customFieldscloyaltyLevel").get("type"));
        assertEquals("true", columns.get("customFieldscloyaltyLevel").get("other:includeUpdate"));
        // The schema's root title is the TableName from the descriptor.
        assertEquals("Contacts", parse(record.getString("Schema")).getAttribute("title"));

        // The internal file is named after the TableName with "Internal.rsd" added.
        final Element internal = parse(Files.readString(location.resolve("ContactsInternal.rsd")));
        assertEquals("ContactsInternal", internal.getAttribute("title"));
        assertEquals("TABLE", internal.getAttribute("tabletype"));
        // The delete query names the actual table, URL-encoded with spaces as "+".
        assertEquals("queryResults/?query=delete+from+contacts", internal.getAttribute("other:delete"));
        // The internal file carries table attributes only, with no columns.
        assertEquals(0, internal.getElementsByTagName("column").getLength());
    }

    @Test
    void internalRsdOfCatalogTableFollowsTheColumnRules() throws Exception {
        // Custom fields are turned off here, so only the table's own definition produces columns.
        final Map<String, Map<String, String>> columns = columns(generate(Map.of("forGeneratingRSDInternal", "true", "IncludeCustomFields", "false", "usesimplenames", "true"),
                "TableName", "IncidentsInternal").getString("Schema"));
        // customFields and the Hierarchy array give no column
        assertEquals(List.of("id", "creationTime", "closedDate", "resolvedate", "subject", "primaryContactId", "primaryContactlookupName", "threads", "updatedTime"), List.copyOf(columns.keySet()));
        // id is both the key and a long, checked together.
        assertEquals("true", columns.get("id").get("key"));
        assertEquals("long", columns.get("id").get("type"));
        assertEquals("DateTime", columns.get("creationTime").get("type"));
        assertEquals("date", columns.get("closedDate").get("type"));
        assertEquals("string", columns.get("resolvedate").get("type"));
        assertEquals("true", columns.get("creationTime").get("readonly"));
        assertEquals("false", columns.get("subject").get("readonly"));
        // incidents.primaryContact is a linked path: never selectable, so not filterable either
        assertEquals("false", columns.get("primaryContactId").get("other:includeSelect"));
        assertFalse(columns.get("primaryContactId").containsKey("other:filterable"));
        assertEquals("true", columns.get("subject").get("other:filterable"));
        assertEquals("array", columns.get("threads").get("type"));
        assertEquals("/threads", columns.get("threads").get("other:aggregate"));
        assertEquals("false", columns.get("threads").get("other:includeSelect"));
        // updatedtime is preferred to creationtime, wherever it stands
        assertEquals("true", columns.get("updatedTime").get("other:istimecheckcolumn"));
        assertFalse(columns.get("creationTime").containsKey("other:istimecheckcolumn"));

        // with custom fields on, as by default, the table's own definition is read before them
        final Map<String, Map<String, String>> contacts = columns(generate(Map.of("forGeneratingRSDInternal", "true"), "TableName", "ContactsInternal", "other:actualtablename", "contacts").getString("Schema"));
        // Custom field columns follow id, confirming that the table's own definition is read
        // first.
        assertEquals(List.of("id", "customFieldsaccountManagerId", "customFieldsaccountManagerlookupName", "customFieldsregionId", "customFieldsregionlookupName", "customFieldscloyaltyLevel"), List.copyOf(contacts.keySet()));
    }

    @Test
    void catalogChildViewGetsParentAndAggregateIdsOrTheFourFixedColumns() throws Exception {
        // The same connection settings serve both child views.
        final Map<String, String> internal = Map.of("forGeneratingRSDInternal", "true");
        // The childhref names tenant.example; the URL setting sends it to the stand-in.
        final Map<String, Map<String, String>> names = columns(generate(internal, "TableName", "CountriesProvincesNames").getString("Schema"));
        // Two id columns, one for the parent and one for the aggregate, come before the child's
        // own field.
        assertEquals(List.of("countriesId", "ProvincesId", "labelText"), List.copyOf(names.keySet()));
        // Column names carry the table prefix, but aliases point at the field path: Id for the
        // parent, Provinces.Id for the aggregate.
        assertEquals("Id", names.get("countriesId").get("alias"));
        assertEquals("Provinces.Id", names.get("ProvincesId").get("alias"));
        assertEquals("Provinces.Names.labelText", names.get("labelText").get("alias"));
        // every column of a view is read-only
        assertEquals("true", names.get("labelText").get("readonly"));

        // "quotes" is a name the service lists, so the child's definition is not fetched
        final Map<String, Map<String, String>> quotes = columns(generate(internal, "TableName", "OpportunitiesQuotes").getString("Schema"));
        // The four fixed columns give the id and lookup name of the child first, then of the
        // parent.
        assertEquals(List.of("QuotesId", "QuotesLookupName", "opportunitiesId", "opportunitiesLookupName"), List.copyOf(quotes.keySet()));
        assertEquals("true", quotes.get("QuotesId").get("key"));
        assertEquals("Quotes.Id", quotes.get("QuotesId").get("alias"));
    }

    @Test
    void analyticsReportColumnsComeFromThePostedLookupName() throws Exception {
        // No connection settings are given here; generate still adds the stub URL. The stub
        // answers a POST of the lookup name with the report's column headings.
        final Map<String, Map<String, String>> columns = columns(generate(Map.of(), "TableName", "OpenIncidents", "other:analyticsreportresult", "true", "other:select", "analyticsReportResults").getString("Schema"));
        // Headings are kept as they stand, including spaces and "#". A Filters column follows
        // them.
        assertEquals(List.of("Reference #", "Subject", "Filters"), List.copyOf(columns.keySet()));
        assertEquals("true", columns.get("Subject").get("readonly"));
        assertEquals("string", columns.get("Subject").get("type"));
        // Report columns accept "=" and "IN", while Filters below accepts only "=".
        assertEquals("=,IN", columns.get("Subject").get("other:supportedoperators"));
        assertEquals("filters", columns.get("Filters").get("alias"));
        assertEquals("=", columns.get("Filters").get("other:supportedoperators"));
    }

    @Test
    void customObjectIsGeneratedFromItsDefinitionWithCatalogNamesKnown(@TempDir final Path location) throws Exception {
        // The actual table name is the service's name for the custom object, while TableName is
        // the name the schema is given.
        final Map<String, Map<String, String>> columns = columns(generate(Map.of("IncludeCustomObjects", "true", "Location", location.toString()),
                "TableName", "Warranty", "other:iscustomobject", "true", "other:actualtablename", "CO.Warranty").getString("Schema"));
        // "organizations" is known only as the catalog's Organizations table
        assertEquals(List.of("id", "organizationId", "organizationlookupName"), List.copyOf(columns.keySet()));
        assertEquals("organization.id", columns.get("organizationId").get("alias"));
        // a custom object writes no internal RSD
        assertEquals(0, location.toFile().list().length);
    }

    @Test
    void failedMetadataRequestReachesTheCallerAsNonRecoverable() throws Exception {
        // The data folder has no "Unknown" document, so the stub answers 404, and the status
        // appears in the message.
        final RequestException missing = assertThrows(RequestException.class, () -> generate(Map.of(), "TableName", "Unknown"));
        assertFalse(missing.isRecoverable());
        assertTrue(missing.getMessage().contains("404"), missing.getMessage());

        final int closedPort;
        // Opening a socket on port 0 and closing it again gives a port where nothing is expected
        // to listen.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // This URL is kept in place of the stub's, so the request fails at connection time instead
        // of getting an HTTP status.
        final RequestException absent = assertThrows(RequestException.class, () -> generate(Map.of("URL", "http://localhost:" + closedPort + "/"), "TableName", "Unknown"));
        // A connection failure is also reported as not recoverable.
        assertFalse(absent.isRecoverable());
    }
}
