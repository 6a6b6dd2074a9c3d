package VelvaRo;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;

class JsonHelper {
    /**
     * With relative true, path is relative to the connection's URL. Otherwise it is an href from the
     * metadata, used as given except that the scheme, host and port are the URL's, so every request
     * goes to the service the connection names.
     */
    static HttpRequest createRequest(final ConnectionInternals conn, final String path, final boolean relative) throws DriverException {
        final String base = StringUtil.defaultIfEmpty(conn.getProperty("URL"), "");
        try {
            if (relative) {
                return new HttpRequest(new URI(base.endsWith("/") ? base : base + "/").resolve(path).toString());
            }
            final URI service = new URI(base);
            final URI href = new URI(path);
            return new HttpRequest(new URI(service.getScheme(), href.getUserInfo(), service.getHost(), service.getPort(), href.getPath(), href.getQuery(), href.getFragment()).toString());
        }
        catch (URISyntaxException | IllegalArgumentException e) {
            throw new RequestException(path, 0, "not a valid URL: " + e.getMessage(), e);
        }
    }

    // The two flags are the caller's options; nothing here depends on them.
    static JsonVisitor createVisitor(final DataRecord descriptor, final JsonItemListener listener, final String paths, final boolean topLevel, final boolean names) {
        return new JsonVisitor(listener, paths);
    }

    static void mergeRefs(final Hashtable from, final Hashtable to) {
        to.putAll(from);
    }
}
