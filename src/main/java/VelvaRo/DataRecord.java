package VelvaRo;

// One record: a request's descriptor or an item found in a reply.
public class DataRecord {
    private final PropertyMap item;

    public DataRecord(final PropertyMap item) {
        this.item = item;
    }

    public String getString(final String key) {
        return this.item.get(key);
    }

    public PropertyMap getItem() {
        return this.item;
    }
}
