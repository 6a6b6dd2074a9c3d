package VelvaRo;

// Receives each item a JsonVisitor finds in a reply.
interface JsonItemListener {
    void onItem(DataRecord item) throws DriverException;
}
