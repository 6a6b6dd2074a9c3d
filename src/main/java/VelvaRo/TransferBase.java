package VelvaRo;

abstract class TransferBase {
    // Set by the caller once it knows how many bytes the transfer holds; 0 while unknown.
    long expectedLength = 0L;

    int computeProgress(final long bytes) {
        if (this.expectedLength <= 0) {
            return 0;
        }
        return (int)(bytes * 100 / this.expectedLength);
    }
}
