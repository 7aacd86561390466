package unnamed;

import java.util.Arrays;

/**
 * Text forms of values for BLE log lines.
 */
final class DebugStrings {
    private DebugStrings() {
    }

    /**
     * One element per line, each as its toString. Null gives "null".
     */
    static String describe(Object[] items) {
        if (items == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (Object item : items) {
            builder.append(item).append('\n');
        }
        return builder.toString();
    }

    /**
     * The bytes as lower-case hex in brackets with their count, for example "[0aff] (2 bytes)".
     */
    static String describe(byte[] data) {
        if (data == null) {
            return "null";
        }
        return String.format("[%s] (%d bytes)", HexCodec.toHex(data), data.length);
    }
}
