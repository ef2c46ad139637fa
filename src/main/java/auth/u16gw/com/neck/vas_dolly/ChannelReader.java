/*
 * Opens the APK read-only and tries the signing-block channel first, falling back to the
 * zip-comment channel only when the block yields null. Both readers share the little-endian read
 * helper, and the block reader relies on findEocd to locate the central directory. Any IOException
 * in either step, including reading past the end, ends with null.
 */
package auth.u16gw.com.neck.vas_dolly;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Reads the channel written into an APK: the CHANNEL_BLOCK_ID entry of the APK signing block
 * (v2 signing), else the end of the zip comment (v1 signing: channel bytes, their length as a
 * little-endian short, then V1_MAGIC). Null when the APK holds neither.
 */
public class ChannelReader {

    /**
     * Size of the end-of-central-directory record without its comment, as the zip format lays it
     * out.
     */
    private static final int EOCD_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final long BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    public static String readChannel(File apk) {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            String channel = readBlock(file);
            return channel != null ? channel : readComment(file);
        } catch (IOException e) {
            return null;
        }
    }

    private static String readBlock(RandomAccessFile file) throws IOException {
        long eocd = findEocd(file);
        if (eocd < 0) return null;
        // Offset 16 of that record holds the central directory's start; the mask reads it as
        // unsigned.
        long centralDir = read(file, eocd + 16, 4).getInt() & 0xffffffffL;
        if (centralDir < 24) return null;
        ByteBuffer footer = read(file, centralDir - 24, 24);
        if (footer.getLong(8) != BLOCK_MAGIC_LO || footer.getLong(16) != BLOCK_MAGIC_HI) return null;
        long blockSize = footer.getLong(0);
        // The size field counts everything after itself, so the block starts 8 bytes before that
        // count; e.g. a central directory at 4096 and a size of 1000 put the start at 3088, the
        // pairs at 3096 to 4072, and the 24-byte footer at 4072.
        long start = centralDir - blockSize - 8;
        if (blockSize < 24 || start < 0) return null;
        // The id-value pairs lie between the leading size and the footer.
        ByteBuffer pairs = read(file, start + 8, (int) (blockSize - 24));
        while (pairs.remaining() >= 12) {
            long length = pairs.getLong();
            int id = pairs.getInt();
            // Each pair is an 8-byte length, a 4-byte id and length minus 4 value bytes; a length
            // that runs past the remaining pairs ends the search with null.
            if (length < 4 || length - 4 > pairs.remaining()) return null;
            byte[] value = new byte[(int) (length - 4)];
            pairs.get(value);
            if (id == ChannelConstants.CHANNEL_BLOCK_ID) {
                return new String(value, Charset.forName(ChannelConstants.CONTENT_CHARSET)).trim();
            }
        }
        return null;
    }

    private static String readComment(RandomAccessFile file) throws IOException {
        int magicLength = ChannelConstants.V1_MAGIC.length;
        long end = file.length() - magicLength;
        if (end < ChannelConstants.SHORT_LENGTH) return null;
        ByteBuffer magic = read(file, end, magicLength);
        if (!magic.equals(ByteBuffer.wrap(ChannelConstants.V1_MAGIC))) return null;
        // The length is read as a signed short, so a stored value of 32768 or more comes out
        // negative and is rejected below.
        int length = read(file, end - ChannelConstants.SHORT_LENGTH, ChannelConstants.SHORT_LENGTH).getShort();
        long start = end - ChannelConstants.SHORT_LENGTH - length;
        if (length <= 0 || start < 0) return null;
        byte[] bytes = new byte[length];
        file.seek(start);
        file.readFully(bytes);
        return new String(bytes, Charset.forName(ChannelConstants.CONTENT_CHARSET)).trim();
    }

    /**
     * The end-of-central-directory record: searched backwards over the longest possible comment.
     */
    private static long findEocd(RandomAccessFile file) throws IOException {
        long length = file.length();
        if (length < EOCD_SIZE) return -1;
        int span = (int) Math.min(length, EOCD_SIZE + 0xffff);
        ByteBuffer tail = read(file, length - span, span);
        // The scan starts where a record with no comment would sit and moves backwards; a
        // candidate counts only if its comment length at offset 20 equals the bytes after it, e.g.
        // 0 at i = span - 22.
        for (int i = span - EOCD_SIZE; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE && (tail.getShort(i + 20) & 0xffff) == span - EOCD_SIZE - i) {
                return length - span + i;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
