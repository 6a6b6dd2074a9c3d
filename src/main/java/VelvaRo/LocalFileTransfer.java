/*
 * Moves bytes between a caller's stream or a local file and counts them for progress reporting.
 * openOutput either adopts a supplied stream, which it will not close, or opens a buffered file
 * named by directory plus fileName, which it marks as its own to close. write and read add each
 * chunk's size to byteCount, and getProgress passes that total to computeProgress. close releases
 * only owned streams unless force is true; closeQuietly ignores close errors.
 */
package VelvaRo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class LocalFileTransfer extends TransferBase {
    String label = "";
    String source = "";
    OutputStream output = null;
    boolean closeOutput = false;
    InputStream input = null;
    boolean closeInput = false;
    long byteCount = 0L;
    String fileName = "";
    String encoding = "";
    int mode = 0;
    int kind = 0;
    boolean flagged = false;

    LocalFileTransfer(int kind) {
        this.kind = kind;
    }

    /**
     * A supplied stream wins over the file path. If neither a stream nor a non-empty directory and
     * fileName is given, output keeps its earlier value. With overwrite false, an existing file
     * raises error 613 before anything is opened.
     */
    public void openOutput(String directory, OutputStream stream, boolean overwrite) throws TransferException {
        if (stream != null) {
            this.closeOutput = false;
            this.output = stream;
        } else if (directory != null && directory.length() > 0 && this.fileName != null && this.fileName.length() > 0) {
            this.closeOutput = true;
            if (!directory.endsWith("/")) {
                directory = directory + "/";
            }

            if (!overwrite && (new File(directory + this.fileName)).exists()) {
                throw new TransferException(613, "LocalFile exists and Overwrite is set to False.");
            }

            try {
                this.output = new BufferedOutputStream(new FileOutputStream(directory + this.fileName));
            } catch (IOException e) {
                throw new TransferException(e);
            }
        }

    }

    /**
     * Null or empty arrays are skipped, but bytes are counted even when output is null, so
     * progress still advances.
     */
    public void write(byte[] data) throws IOException {
        if (data != null && data.length > 0) {
            this.byteCount += data.length;
            if (this.output != null) {
                this.output.write(data);
            }

        }
    }

    /**
     * input must already be set; an end-of-stream result of -1 is not added to byteCount.
     */
    public int read(byte[] buffer) throws IOException {
        int count = this.input.read(buffer);
        if (count > 0) {
            this.byteCount += count;
        }

        return count;
    }

    /**
     * force also closes streams the caller supplied.
     */
    public void close(boolean force) throws IOException {
        if (this.output != null && (this.closeOutput || force)) {
            this.output.close();
        }

        if (this.input != null && (this.closeInput || force)) {
            this.input.close();
        }

    }

    public void closeQuietly(boolean force) {
        try {
            this.close(force);
        } catch (IOException e) {
            // errors while closing are ignored
        }

    }

    public int getProgress() {
        return computeProgress(this.byteCount);
    }
}
