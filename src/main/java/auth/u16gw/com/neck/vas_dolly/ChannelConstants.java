/*
 * Constants for reading channel data: a block id, a text charset, a short's byte width and magic
 * bytes.
 */
package auth.u16gw.com.neck.vas_dolly;

public class ChannelConstants {
    public static final int CHANNEL_BLOCK_ID = -2012129793;
    public static final String CONTENT_CHARSET = "UTF-8";
    static final int SHORT_LENGTH = 2;

    static final byte[] V1_MAGIC = {0x6c, 0x74, 0x6c, 0x6f, 0x76, 0x65, 0x7a, 0x68};
}
