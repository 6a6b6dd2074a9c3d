package VelvaRo;

// A request to the service that failed: no connection, an error status or a reply that is not JSON.
public class RequestException extends DriverException {
    public RequestException(final String url, final int status, final String message, final Throwable cause) {
        super(url + " failed with status " + status + ": " + message, cause);
    }
}
