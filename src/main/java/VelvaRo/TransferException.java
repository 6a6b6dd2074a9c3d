package VelvaRo;

import java.io.IOException;

public class TransferException extends DriverException {
    private final int code;

    public TransferException(final int code, final String message) {
        super(message, null);
        this.code = code;
    }

    public TransferException(final IOException e) {
        super(e.getMessage(), e);
        this.code = 0;
    }

    public int getCode() {
        return this.code;
    }
}
