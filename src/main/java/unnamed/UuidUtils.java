/*
 * Builds UUIDs from text or raw bytes, returning null rather than throwing on input it can't use.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class UuidUtils {
    /**
     * Text with hyphens goes straight to UUID.fromString. Text of 32 characters without hyphens is
     * first cut 8-4-4-4-12, and other lengths give null, as does anything fromString rejects.
     */
    public static UUID parseUuid(String from) {
        if (null == from) return null;

        String hyphenated;

        if (!from.contains("-")) {
            if (32 == from.length()) {
                hyphenated = String.format("%s-%s-%s-%s-%s"
                        , from.substring(0, 8)
                        , from.substring(8, 12)
                        , from.substring(12, 16)
                        , from.substring(16, 20)
                        , from.substring(20, 32)
                );
            } else { // invalid UUID
                hyphenated = null;
            }
        } else {
            hyphenated = from;
        }

        try {
            return UUID.fromString(hyphenated);
        } catch (Exception e) {
            return null;
        }
    }

    public static UUID bytesToUuid(byte[] from) {
        UUID result = null;

        // Only exactly 16 bytes convert: the first eight, read big-endian, form the high half and
        // the last eight the low half.
        if (from != null && from.length == 16) {
            final ByteBuffer bb = ByteBuffer.wrap(from);
            final Long high = bb.getLong();
            final Long low = bb.getLong();
            result = new UUID(high, low);
        }

        return result;
    }
}
