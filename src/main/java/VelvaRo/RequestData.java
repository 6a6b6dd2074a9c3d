package VelvaRo;

// A caller's request; its descriptor names the table and carries what is handed back.
public class RequestData {
    private final DataRecord descriptor;

    public RequestData(final DataRecord descriptor) {
        this.descriptor = descriptor;
    }

    public DataRecord getDescriptor() {
        return this.descriptor;
    }
}
