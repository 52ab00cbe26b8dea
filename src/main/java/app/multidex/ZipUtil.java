/*
 * Finds a ZIP archive's central directory by scanning backward for the end-of-central-directory
 * record, then computes a CRC32 over only those directory bytes. getZipCrc opens the file
 * read-only and passes the CentralDirectory offset and size from findCentralDirectory to
 * computeCrcOfCentralDir. It closes the file even when either step throws. Entry data is never
 * read, so the checksum changes only when the directory bytes change.
 */
package app.multidex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

final class ZipUtil {

    private final static int EOCD_SIGNATURE = 0x06054b50;

    /**
     * Fixed part of the record is 22 bytes: the signature, four 2-byte disk and entry-count
     * fields, the 4-byte directory size and offset, and a 2-byte comment length.
     */
    private final static int EOCD_MIN_LENGTH = 4
            + 2
            + 2
            + 2
            + 2
            + 4
            + 4
            + 2;

    private final static int COPY_BUFFER_SIZE = 16 * 1024;

    static long getZipCrc(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            CentralDirectory end = findCentralDirectory(raf);
            return computeCrcOfCentralDir(raf, end);
        } finally {
            raf.close();
        }
    }

    /**
     * Checksums only the central directory bytes. It stops after size bytes or at end of
     * file. A size of 0 gives a CRC of 0.
     */
    static long computeCrcOfCentralDir(RandomAccessFile raf, CentralDirectory end) throws IOException {
        CRC32 crc = new CRC32();
        long size = end.size;
        raf.seek(end.offset);
        byte[] buffer = new byte[COPY_BUFFER_SIZE];
        // Each read asks for the remaining size but never more than the buffer. A read of -1 at
        // end of file ends the loop with the CRC of the bytes read so far.
        int read = raf.read(buffer, 0, (int) Math.min(COPY_BUFFER_SIZE, size));
        for (; read != -1;
                read = raf.read(buffer, 0, (int) Math.min(COPY_BUFFER_SIZE, size))) {
            crc.update(buffer, 0, read);
            size -= read;
            if (size == 0) {
                break;
            }
        }
        return crc.getValue();
    }

    static CentralDirectory findCentralDirectory(RandomAccessFile raf) throws IOException, ZipException {
        final long fileLength = raf.length();
        if (fileLength < EOCD_MIN_LENGTH) {
            throw new ZipException("File too short to be a zip file: " + raf.length());
        }

        // A trailing comment of up to 0xFFFF bytes can follow the record, so the search reaches
        // 0x10000 bytes back from the last possible start. A 100-byte file clamps to 0 and tries
        // offsets 78 down to 0.
        long searchStart = Math.max(0, fileLength - EOCD_MIN_LENGTH - 0x10000);

        long fileOffset = fileLength - EOCD_MIN_LENGTH;

        // ZIP stores the signature little-endian while readInt reads big-endian, so the constant
        // is byte-swapped once rather than each value read.
        int searchSignature = Integer.reverseBytes(EOCD_SIGNATURE);

        // Scan backwards from the end of the file for the end of central directory signature
        while (fileOffset >= searchStart) {
            raf.seek(fileOffset);

            int val = raf.readInt();

            if (val == searchSignature) {
                // Skips the two disk numbers and the two entry counts to reach the size field.
                raf.skipBytes(2);
                raf.skipBytes(2);

                raf.skipBytes(2);
                raf.skipBytes(2);

                CentralDirectory e = new CentralDirectory();

                // Byte-swapped from little-endian, then masked so values up to 0xFFFFFFFF stay
                // non-negative in a long.
                e.size = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
                e.offset = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;

                return e;
            }

            fileOffset--;
        }

        throw new ZipException("End Of Central Directory signature not found");
    }

    static class CentralDirectory {
        long offset;
        long size;
    }
}
