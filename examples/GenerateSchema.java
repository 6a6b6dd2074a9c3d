import VelvaRo.ConnectionInternals;
import VelvaRo.DataRecord;
import VelvaRo.DriverException;
import VelvaRo.PropertyMap;
import VelvaRo.RequestData;
import VelvaRo.RsdGenerator;
import java.util.HashMap;
import java.util.Map;

/**
 * Generates the RSD schema of one table and prints it. Arguments are name=value pairs: TableName,
 * tabletype and other:... go into the request's descriptor, the rest are connection properties.
 */
public class GenerateSchema {
    public static void main(final String[] args) {
        final Map<String, String> properties = new HashMap<String, String>();
        final PropertyMap descriptor = new PropertyMap();
        for (final String arg : args) {
            final String name = arg.substring(0, arg.indexOf('='));
            final String value = arg.substring(arg.indexOf('=') + 1);
            if (name.equals("TableName") || name.equals("tabletype") || name.startsWith("other:")) {
                descriptor.add(name, value);
            }
            else {
                properties.put(name, value);
            }
        }
        final DataRecord record = new DataRecord(descriptor);
        try {
            new RsdGenerator().generate(new ConnectionInternals(properties), null, new RequestData(record));
        }
        catch (DriverException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        System.out.println(record.getString("Schema"));
    }
}
