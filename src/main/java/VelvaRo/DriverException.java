package VelvaRo;

public class DriverException extends Exception {
    private boolean recoverable = true;

    public DriverException(final String message, final Throwable cause) {
        super(message, cause);
    }

    // Returns this exception so that it can be thrown in the same line.
    public DriverException setRecoverable(final boolean recoverable) {
        this.recoverable = recoverable;
        return this;
    }

    public boolean isRecoverable() {
        return this.recoverable;
    }
}
