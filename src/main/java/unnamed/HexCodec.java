package unnamed;

import java.util.Arrays;

/**
 * Hex text for binary ids and keys, plus a readable form of arrays for log lines.
 */
public final class HexCodec {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexCodec() {
    }

    /**
     * Lower-case hex, two digits per byte: {0x0A, 0xFF} gives "0aff". Null gives null.
     */
    public static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Reads hex digits of either case, two per byte. Null gives null; an odd length or a
     * character that is not a hex digit throws IllegalArgumentException.
     */
    public static byte[] fromHex(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Hex text has an odd length: " + hex.length());
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex digit at " + (i * 2));
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }

    /**
     * Same as toHex.
     */
    public static String encode(byte[] data) {
        return toHex(data);
    }

    /**
     * Same as fromHex.
     */
    public static byte[] decode(String hex) {
        return fromHex(hex);
    }

    /**
     * Each element's toString in brackets, for example "[a, b]". Null gives "null".
     */
    public static String arrayToString(Object[] items) {
        return Arrays.toString(items);
    }
}
