package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;

import java.util.HashSet;
import java.util.Set;

/**
 * Byte helpers for the message format, plus payload sets kept in the "keystone" preferences under
 * assetId + "_VCK" or "_WL".
 */
public final class AssetPayloads {
    private static final String TAG = "aI";

    public static final class Nibbles {
        public byte high;
        public byte low;

        public Nibbles(byte high, byte low) {
            this.high = high;
            this.low = low;
        }
    }

    /**
     * The first argument is unused. The result is 0x50 OR the low nibble of the second, so
     * makeByte(5, 3) is 0x53.
     */
    public static byte makeByte(byte high, byte low) {
        return (byte) ((low & 15) | 80);
    }

    /**
     * The arithmetic shift keeps the sign. 0x53 splits into high=5 and low=3, but 0xA3 gives
     * high=-6.
     */
    public static Nibbles split(byte b) {
        return new Nibbles((byte) (b >> 4), (byte) (b & 15));
    }

    /**
     * Returns the set as SharedPreferences hands it out, so callers must copy it before changing
     * it. isVck picks _VCK over _WL.
     */
    public static synchronized Set<String> getAssetPayloads(Context context, String assetId, boolean isVck) throws KeystoneException {
        Set<String> stringSet;
        synchronized (AssetPayloads.class) {
            if (context == null || assetId == null) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
            }
            stringSet = context.getSharedPreferences("keystone", Context.MODE_PRIVATE).getStringSet(assetId + (isVck ? "_VCK" : "_WL"), new HashSet<String>());
        }
        return stringSet;
    }

    /**
     * Reads the first two bytes big-endian. {0x01, 0x02} gives 258, and null or shorter arrays
     * give 0.
     */
    public static short readShort(byte[] data, int i) {
        if (data == null || data.length < 2) {
            return 0;
        }
        return (short) (((data[0] & 255) << 8) | (data[1] & 255));
    }

    public static synchronized void addAssetPayload(Context context, String assetId, String payload, boolean isVck) throws KeystoneException {
        synchronized (AssetPayloads.class) {
            if (context == null || assetId == null || payload == null) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
            }
            Log.i(TAG, String.format("addAssetPayload: assetId: %s ; payload: %s ; VCK/WL: %s", new Object[]{assetId, payload, Boolean.valueOf(isVck)}));
            SharedPreferences sharedPreferences = context.getSharedPreferences("keystone", Context.MODE_PRIVATE);
            String prefKey = assetId + (isVck ? "_VCK" : "_WL");
            // Copies the stored set first, because the instance SharedPreferences returns must not
            // be modified.
            Set<String> stringSet = new HashSet<String>(sharedPreferences.getStringSet(prefKey, new HashSet<String>()));
            stringSet.add(payload);
            sharedPreferences.edit().putStringSet(prefKey, stringSet).apply();
        }
    }

    /**
     * Layout: byte 1, the type, the 16-byte deviceId, the length of body plus one as 2 big-endian
     * bytes, byte 1, then body. A 5-byte body gives 26 bytes with length 6. A wrong-size deviceId
     * or a null body gives null.
     */
    public static byte[] buildMessage(byte type, byte[] deviceId, byte[] body) {
        if (deviceId == null || deviceId.length != 16 || body == null) {
            return null;
        }
        byte[] message = new byte[(body.length + 21)];
        System.arraycopy(new byte[]{1}, 0, message, 0, 1);
        System.arraycopy(new byte[]{type}, 0, message, 1, 1);
        System.arraycopy(deviceId, 0, message, 2, deviceId.length);
        byte[] shortToBytes = shortToBytes((short) (body.length + 1));
        System.arraycopy(shortToBytes, 0, message, 18, 2);
        System.arraycopy(new byte[]{1}, 0, message, 20, 1);
        System.arraycopy(body, 0, message, 21, body.length);
        return message;
    }

    /**
     * Big-endian: 258 gives {0x01, 0x02}.
     */
    public static byte[] shortToBytes(short s) {
        return new byte[]{(byte) (s >> 8), (byte) (s & 255)};
    }

    /**
     * Writes type big-endian in 2 bytes. When reserved is set it adds 2 zero bytes, then the body,
     * and a null body counts as empty. type=1, reserved true and body {9} give {0,1,0,0,9}.
     */
    public static byte[] wrapMessage(short type, byte[] body, boolean reserved) {
        int headerLength = 2;
        if (body == null) {
            body = new byte[0];
        }
        if (reserved) {
            headerLength = 4;
        }
        byte[] message = new byte[(body.length + headerLength)];
        System.arraycopy(shortToBytes(type), 0, message, 0, 2);
        System.arraycopy(body, 0, message, headerLength, body.length);
        return message;
    }

    /**
     * Drops a fixed 4-byte header without checking type or reserved. Input of 4 bytes or fewer
     * gives null; only null input throws.
     */
    public static byte[] unwrapMessage(byte[] message, short type, boolean reserved) throws KeystoneException {
        if (message == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE, "Unable to parse message.");
        }
        byte[] body = null;
        if (message.length > 4) {
            body = new byte[(message.length - 4)];
            System.arraycopy(message, 4, body, 0, body.length);
        }
        return body;
    }

    public static synchronized void removeAssetPayload(Context context, String assetId, String payload, boolean isVck) throws KeystoneException {
        synchronized (AssetPayloads.class) {
            if (context == null || assetId == null || payload == null) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
            }
            Log.i(TAG, String.format("removeAssetPayload: assetId: %s ; payload: %s ; VCK/WL: %s", new Object[]{assetId, payload, Boolean.valueOf(isVck)}));
            SharedPreferences sharedPreferences = context.getSharedPreferences("keystone", Context.MODE_PRIVATE);
            String prefKey = assetId + (isVck ? "_VCK" : "_WL");
            Set<String> stringSet = new HashSet<String>(sharedPreferences.getStringSet(prefKey, new HashSet<String>()));
            // Writes back only when the payload was present, so removing a missing one leaves
            // storage untouched.
            if (stringSet.remove(payload)) {
                Log.i(TAG, "removed asset payload " + stringSet.toString());
                sharedPreferences.edit().putStringSet(prefKey, stringSet).apply();
            } else {
                Log.i(TAG, "can't find asset payload " + stringSet.toString());
            }
        }
    }

    /**
     * Only the _WL set is removed, whatever isVck is; _VCK entries stay.
     */
    public static synchronized void clearAssetPayloads(Context context, String assetId, boolean isVck) throws KeystoneException {
        synchronized (AssetPayloads.class) {
            if (context == null || assetId == null) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
            }
            Log.i(TAG, String.format("removeAssetPayload: assetId: %s ; VCK/WL: %s", new Object[]{assetId, Boolean.FALSE}));
            context.getSharedPreferences("keystone", Context.MODE_PRIVATE).edit().remove(assetId + "_WL").apply();
        }
    }
}
