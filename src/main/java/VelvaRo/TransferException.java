/*
 * Carries a numeric transfer error code with its message; an exception built from an IOException
 * keeps that exception's message and cause, with code 0.
 */
package VelvaRo;

import java.io.IOException;

class TransferException extends DriverException {
    private final int code;

    TransferException(final int code, final String message) {
        super(message, null);
        this.code = code;
    }

    TransferException(final IOException e) {
        super(e.getMessage(), e);
        this.code = 0;
    }

    int getCode() {
        return this.code;
    }
}
