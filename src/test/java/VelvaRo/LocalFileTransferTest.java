/*
 * Exercises LocalFileTransfer through its shared fields and its openOutput, write, read and close
 * calls. Each test sets fileName or input directly, then checks one rule: an existing file is
 * refused unless overwrite is on, a caller's stream is used before any file and closed only on a
 * forced close, a null folder opens nothing, and only positive read counts add to the byte total.
 * Progress is checked once expectedLength is set, using the percentage arithmetic of TransferBase.
 */
package VelvaRo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalFileTransferTest {
    @Test
    void existingFileIsRefusedWithCode613UnlessOverwriteIsOn(@TempDir final Path folder) throws Exception {
        // The file must already exist so that the first openOutput, with overwrite off, has
        // something to refuse.
        Files.writeString(folder.resolve("T.rsd"), "old");
        final LocalFileTransfer transfer = new LocalFileTransfer(0);
        transfer.fileName = "T.rsd";
        // assertThrows returns the thrown exception, so its code can be read; the message alone
        // would not show which refusal happened.
        assertEquals(613, assertThrows(TransferException.class, () -> transfer.openOutput(folder.toString(), null, false)).getCode());
        transfer.openOutput(folder.toString(), null, true);
        transfer.write("new".getBytes(StandardCharsets.UTF_8));
        // Reading back exactly "new" rather than "oldnew" shows that an overwrite replaces the
        // file's contents instead of appending to them.
        transfer.close(false);
        assertEquals("new", Files.readString(folder.resolve("T.rsd")));
    }

    @Test
    void callersStreamStaysOpenUnlessTheCloseIsForced(@TempDir final Path folder) throws Exception {
        // A one-element array lets the anonymous stream record its close, since a captured local
        // must be effectively final.
        final boolean[] closed = { false };
        final ByteArrayOutputStream stream = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        final LocalFileTransfer transfer = new LocalFileTransfer(0);
        transfer.fileName = "T.rsd";
        // the caller's stream is used even where a file could be opened
        transfer.openOutput(folder.toString(), stream, true);
        transfer.write("abc".getBytes(StandardCharsets.UTF_8));
        transfer.close(false);
        // A non-forced close must leave the caller's stream open, because the caller owns it.
        assertFalse(closed[0]);
        assertEquals("abc", stream.toString(StandardCharsets.UTF_8));
        // No file appears even though the folder exists, so the bytes went only to the caller's
        // stream.
        assertFalse(Files.exists(folder.resolve("T.rsd")));
        transfer.close(true);
        assertTrue(closed[0]);
    }

    @Test
    void withoutFolderNothingIsOpenedButBytesStillCount() throws Exception {
        final LocalFileTransfer transfer = new LocalFileTransfer(0);
        transfer.fileName = "T.rsd";
        transfer.openOutput(null, null, true);
        assertNull(transfer.output);
        // Fifty bytes are counted even though output is null and nothing receives them.
        transfer.write(new byte[50]);
        // progress is 0 until the expected length is known
        assertEquals(0, transfer.getProgress());
        transfer.expectedLength = 200;
        // 50 bytes * 100 / 200 expected = 25.
        assertEquals(25, transfer.getProgress());
    }

    @Test
    void onlyPositiveReadsAreCounted() throws Exception {
        final LocalFileTransfer transfer = new LocalFileTransfer(0);
        transfer.input = new ByteArrayInputStream(new byte[3]);
        final byte[] buffer = new byte[8];
        assertEquals(3, transfer.read(buffer));
        assertEquals(-1, transfer.read(buffer));
        transfer.expectedLength = 3;
        // Only the 3 bytes from the first read count: 3 * 100 / 3 = 100. If the -1 at end of
        // stream were added, the total would be 2, and 2 * 100 / 3 gives 66.
        assertEquals(100, transfer.getProgress());
    }
}
