package VelvaRo;

// Something that builds the schema of the table a request names.
interface SchemaSource {
    void generate(ConnectionInternals internals, ViewInfo view, RequestData data) throws DriverException;
}
