package codec;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The standard Base64 alphabet for d0_2.c and h: decode entries -1 skip, -2 mark '=' padding. */
public final class Base64Tables {
    public static final byte[] encodeTable = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes(StandardCharsets.US_ASCII);
    public static final int[] decodeTable = new int[256];

    static {
        Arrays.fill(decodeTable, -1);
        for (int i = 0; i < encodeTable.length; i++) {
            decodeTable[encodeTable[i]] = i;
        }
        decodeTable['='] = -2;
    }
}
