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
        public byte a;
        public byte b;

        public Nibbles(byte b2, byte b3) {
            this.a = b2;
            this.b = b3;
        }
    }

    /**
     * The first argument is unused. The result is 0x50 OR the low nibble of b2, so makeByte(5, 3)
     * is 0x53.
     */
    public static byte makeByte(byte b, byte b2) {
        return (byte) ((b2 & 15) | 80);
    }

    /**
     * The arithmetic shift keeps the sign. 0x53 splits into a=5 and b=3, but 0xA3 gives a=-6.
     */
    public static Nibbles split(byte b) {
        return new Nibbles((byte) (b >> 4), (byte) (b & 15));
    }

    /**
     * Returns the set as SharedPreferences hands it out, so callers must copy it before changing
     * it. z picks _VCK over _WL.
     */
    public static synchronized Set<String> getAssetPayloads(Context context, String str, boolean z) throws KeystoneException {
        Set<String> stringSet;
        synchronized (AssetPayloads.class) {
            if (context == null || str == null) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
            }
            stringSet = context.getSharedPreferences("keystone", 0).getStringSet(str + (z ? "_VCK" : "_WL"), new HashSet<String>());
        }
        return stringSet;
    }

    /**
     * Reads the first two bytes big-endian. {0x01, 0x02} gives 258, and null or shorter arrays
     * give 0.
     */
    public static short readShort(byte[] bArr, int i) {
        if (bArr == null || bArr.length < 2) {
            return 0;
        }
        int i2 = ((bArr[0] & 255) << 8) | (bArr[1] & 255);
        return (short) i2;
    }

    public static synchronized void addAssetPayload(Context context, String str, String str2, boolean z) throws KeystoneException {
        synchronized (AssetPayloads.class) {
            if (context == null || str == null || str2 == null) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
            }
            Log.i(TAG, String.format("addAssetPayload: assetId: %s ; payload: %s ; VCK/WL: %s", new Object[]{str, str2, Boolean.valueOf(z)}));
            SharedPreferences sharedPreferences = context.getSharedPreferences("keystone", 0);
            String str3 = str + (z ? "_VCK" : "_WL");
            // Copies the stored set first, because the instance SharedPreferences returns must not
            // be modified.
            Set<String> stringSet = new HashSet<String>(sharedPreferences.getStringSet(str3, new HashSet<String>()));
            stringSet.add(str2);
            sharedPreferences.edit().putStringSet(str3, stringSet).apply();
        }
    }

    /**
     * Layout: byte 1, type b, the 16-byte bArr, the length of bArr2 plus one as 2 big-endian
     * bytes, byte 1, then bArr2. A 5-byte bArr2 gives 26 bytes with length 6. A wrong-size bArr or
     * a null bArr2 gives null.
     */
    public static byte[] buildMessage(byte b, byte[] bArr, byte[] bArr2) {
        if (bArr == null || bArr.length != 16 || bArr2 == null) {
            return null;
        }
        byte[] bArr3 = new byte[(bArr2.length + 21)];
        System.arraycopy(new byte[]{1}, 0, bArr3, 0, 1);
        System.arraycopy(new byte[]{b}, 0, bArr3, 1, 1);
        System.arraycopy(bArr, 0, bArr3, 2, bArr.length);
        byte[] shortToBytes = shortToBytes((short) (bArr2.length + 1));
        byte[] bArr4 = {1};
        System.arraycopy(shortToBytes, 0, bArr3, 18, 2);
        System.arraycopy(bArr4, 0, bArr3, 20, 1);
        System.arraycopy(bArr2, 0, bArr3, 21, bArr2.length);
        return bArr3;
    }

    /**
     * Big-endian: 258 gives {0x01, 0x02}.
     */
    public static byte[] shortToBytes(short s) {
        return new byte[]{(byte) (s >> 8), (byte) (s & 255)};
    }

    /**
     * Writes s big-endian in 2 bytes. When z is set it adds 2 zero bytes, then the body, and a
     * null body counts as empty. s=1, z true and body {9} give {0,1,0,0,9}.
     */
    public static byte[] wrapMessage(short s, byte[] bArr, boolean z) {
        int i = 2;
        if (bArr == null) {
            bArr = new byte[0];
        }
        if (z) {
            i = 4;
        }
        byte[] bArr2 = new byte[(bArr.length + i)];
        System.arraycopy(shortToBytes(s), 0, bArr2, 0, 2);
        System.arraycopy(bArr, 0, bArr2, i, bArr.length);
        return bArr2;
    }

    /**
     * Drops a fixed 4-byte header without checking s or z. Input of 4 bytes or fewer gives null;
     * only null input throws.
     */
    public static byte[] unwrapMessage(byte[] bArr, short s, boolean z) throws KeystoneException {
        if (bArr == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE, "Unable to parse message.");
        }
        byte[] bArr2 = null;
        if (bArr.length > 4) {
            bArr2 = new byte[(bArr.length - 4)];
            System.arraycopy(bArr, 4, bArr2, 0, bArr2.length);
        }
        return bArr2;
    }

    public static synchronized void removeAssetPayload(Context context, String str, String str2, boolean z) throws KeystoneException {
        synchronized (AssetPayloads.class) {
            if (context == null || str == null || str2 == null) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
            }
            Log.i(TAG, String.format("removeAssetPayload: assetId: %s ; payload: %s ; VCK/WL: %s", new Object[]{str, str2, Boolean.valueOf(z)}));
            SharedPreferences sharedPreferences = context.getSharedPreferences("keystone", 0);
            String str3 = str + (z ? "_VCK" : "_WL");
            Set<String> stringSet = new HashSet<String>(sharedPreferences.getStringSet(str3, new HashSet<String>()));
            // Writes back only when the payload was present, so removing a missing one leaves
            // storage untouched.
            if (stringSet.remove(str2)) {
                Log.i(TAG, "removed asset payload " + stringSet.toString());
                sharedPreferences.edit().putStringSet(str3, stringSet).apply();
            } else {
                Log.i(TAG, "can't find asset payload " + stringSet.toString());
            }
        }
    }

    /**
     * Only the _WL set is removed, whatever z is; _VCK entries stay.
     */
    public static synchronized void clearAssetPayloads(Context context, String str, boolean z) throws KeystoneException {
        synchronized (AssetPayloads.class) {
            if (context == null || str == null) {
                throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
            }
            Log.i(TAG, String.format("removeAssetPayload: assetId: %s ; VCK/WL: %s", new Object[]{str, Boolean.FALSE}));
            context.getSharedPreferences("keystone", 0).edit().remove(str + "_WL").apply();
        }
    }
}
