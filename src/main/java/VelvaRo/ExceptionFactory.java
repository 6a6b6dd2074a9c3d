package VelvaRo;

class ExceptionFactory {
    // A DriverException passes as it is; anything else is wrapped with its message.
    static DriverException wrap(final Exception e, final ErrorCategory category) {
        if (e instanceof DriverException) {
            return (DriverException)e;
        }
        return new DriverException(e.getMessage(), e);
    }
}
