// Stand-in for the key SDK's native library: a Robolectric shadow that replaces NativeUtil's native methods.
package keystonenative;

import android.content.Context;

import com.obteria.keystoneapi.KeyExpiredException;
import com.obteria.keystoneapi.KeyNotActiveException;
import com.obteria.keystoneapi.KeyRevokedException;
import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * A pass-stub replacement for the native library behind NativeUtil, for the Robolectric host.
 * Register it with {@code shadows=keystonenative.ShadowNativeUtil} and instrument
 * {@code com.obteria.keystoneapi}. It keeps its state in files under the data path the SDK hands
 * to initNative: device id, device and cloud fingerprints, the static and ephemeral P-256 key
 * pairs, the cloud session keys, the stored virtual keys (VCK) and the cloud clock offset.
 * <ul>
 * <li>Cloud messages are sealed frames (see {@link KeyCrypto}) under the session key made by
 * ECDH of the ephemeral key pair with the cloud's key (generateSharedSecretNative).</li>
 * <li>A VCK (storeVCKNative) is a sealed frame from the cloud holding JSON
 * {keyId, assetId, deviceId, start, end, assetKey}; start and end are checked against the cloud
 * clock (KeyNotActiveException, KeyExpiredException) whenever the key is used.</li>
 * <li>A car session (initAssetSessionNative) is ECDH of a fresh key pair with the car's key,
 * hashed with the VCK's assetKey; car messages are sealed frames under that key with the asset
 * id as key id. A revoked asset (cleanVCKNative) makes its messages fail with
 * KeyRevokedException.</li>
 * <li>A car's passive-action challenge (processAssetMsg) is answered with an HMAC under the car
 * session key.</li>
 * </ul>
 * There is no pass-stub usage limit; isPassStubNative reports 1.
 */
@Implements(value = NativeUtil.class, isInAndroidSdk = false)
public class ShadowNativeUtil {
    private static final String VERSION = "PASS STUB stand-in 1.0";
    private static String dataPath;
    private static KeyPair ephemeral;
    /** Car sessions by asset id (hex): [0] = session key, [1] = own public key, [2] = car public key. */
    private static final Map<String, byte[][]> assetSessions = new HashMap<>();

    @Resetter
    public static synchronized void reset() {
        dataPath = null;
        ephemeral = null;
        assetSessions.clear();
    }

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected static synchronized byte[] getVersionNative() {
        return VERSION.getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected static synchronized int isPassStubNative() {
        return 1;
    }

    @Implementation
    protected static synchronized void setStringNative(int index, String value) {
        if (index == 0) {
            dataPath = value;
        }
    }

    @Implementation
    protected static synchronized void initNative(Context context, String sdkDataPath, String nativeLibraryDir) {
        // the SDK passes its data path first
        dataPath = sdkDataPath;
        dir().mkdirs();
    }

    @Implementation
    protected static synchronized int handleCloudErrorNative(long errorCode) {
        // the cloud no longer knows this device: its session key is of no use any more
        if (errorCode == 403001L || errorCode == 403002L) {
            delete("session_current");
        }
        return 0;
    }

    @Implementation
    protected static synchronized int syncTimeNative(byte[] timestamp) {
        long cloud;
        try {
            cloud = Long.parseLong(new String(timestamp, StandardCharsets.UTF_8).trim());
        } catch (RuntimeException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_RESPONSE, "cloud time cannot be read");
        }
        write("time_offset", Long.toString(cloud - System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
        return 0;
    }

    // ---- device identity

    @Implementation
    protected static synchronized int storeCurrentDeviceIDNative(byte[] deviceId) {
        if (deviceId == null || deviceId.length != 16) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }
        write("device_id", deviceId);
        return 0;
    }

    @Implementation
    protected static synchronized byte[] fetchCurrentDeviceIDNative() {
        return readOrThrow("device_id", KeystoneErrorType.KEYSTONE_DEVICE_NOT_REGISTERED);
    }

    @Implementation
    protected static synchronized byte[] fetchDeviceFingerPrintNative() {
        byte[] fp = read("device_fingerprint");
        if (fp == null) {
            fp = KeyCrypto.random(32);
            write("device_fingerprint", fp);
        }
        return fp;
    }

    @Implementation
    protected static synchronized int storeCloudFingerPrintNative(String deviceId, byte[] signature) {
        if (deviceId == null || signature == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }
        write("cloud_fp_" + id(deviceId), signature);
        // the latest cloud fingerprint is the cloud key that signs the cloud's answers
        write("cloud_fp", signature);
        return 0;
    }

    @Implementation
    protected static synchronized byte[] fetchCloudFingerPrintNative(String deviceId) {
        return readOrThrow("cloud_fp_" + id(deviceId), KeystoneErrorType.KEYSTONE_DEVICE_NOT_REGISTERED);
    }

    // ---- static and ephemeral keys, signatures, cloud session

    @Implementation
    protected static synchronized byte[] generateStaticKeyPairNative() {
        KeyPair kp = KeyCrypto.newKeyPair();
        write("static_private", kp.getPrivate().getEncoded());
        write("static_public", kp.getPublic().getEncoded());
        return kp.getPublic().getEncoded();
    }

    @Implementation
    protected static synchronized byte[] signWithStaticKeyNative(byte[] data) {
        byte[] pk = readOrThrow("static_private", KeystoneErrorType.KEYSTONE_DEVICE_NOT_REGISTERED);
        try {
            return KeyCrypto.sign(KeyCrypto.privateKey(pk), data);
        } catch (GeneralSecurityException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "sign: " + e);
        }
    }

    /** Called as (data, signature): 0 when the cloud key signed data, 1 when not, 2 without a cloud key. */
    @Implementation
    protected static synchronized int verifySignatureFromCloudNative(byte[] data, byte[] signature) {
        byte[] fp = read("cloud_fp");
        if (fp == null) {
            return 2;
        }
        try {
            PublicKey cloud = KeyCrypto.publicKey(Base64.getDecoder().decode(new String(fp, StandardCharsets.UTF_8).trim()));
            return KeyCrypto.verify(cloud, data, signature) ? 0 : 1;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return 1;
        }
    }

    @Implementation
    protected static synchronized byte[] generateKeyPairNative() {
        ephemeral = KeyCrypto.newKeyPair();
        write("ephemeral_private", ephemeral.getPrivate().getEncoded());
        return ephemeral.getPublic().getEncoded();
    }

    /** Called as (cloud's public key, session id): keeps the ECDH key of the session. */
    @Implementation
    protected static synchronized int generateSharedSecretNative(byte[] publicKey, byte[] sessionId) {
        try {
            PrivateKey mine = ephemeral != null ? ephemeral.getPrivate()
                    : KeyCrypto.privateKey(readOrThrow("ephemeral_private", KeystoneErrorType.KEYSTONE_INTERNAL_ERROR));
            byte[] key = KeyCrypto.agree(mine, KeyCrypto.publicKey(publicKey), sessionId);
            write("session_" + KeyCrypto.hex(sessionId), key);
            write("session_current", sessionId);
            return 0;
        } catch (GeneralSecurityException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "shared secret: " + e);
        }
    }

    // ---- messages

    @Implementation
    protected static synchronized byte[] encryptNative(byte[] message, byte[] from, byte[] to) {
        if (message == null || from == null || from.length != 1 || to == null || to.length != 16) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }
        byte[] key = keyFor(to, true);
        try {
            return KeyCrypto.seal(from[0], to, key, message);
        } catch (GeneralSecurityException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "encrypt: " + e);
        }
    }

    @Implementation
    protected static synchronized byte[] decryptNative(byte[] encryptedMessage) {
        if (encryptedMessage == null || encryptedMessage.length < 21) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA);
        }
        byte[] keyId = KeyCrypto.keyId(encryptedMessage);
        byte[] key = keyFor(keyId, false);
        try {
            return KeyCrypto.open(encryptedMessage, key);
        } catch (GeneralSecurityException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "decrypt: " + e);
        }
    }

    // ---- virtual keys and car sessions

    @Implementation
    protected static synchronized int storeVCKNative(byte[] vckData) {
        JSONObject vck;
        try {
            vck = new JSONObject(new String(decryptNative(vckData), StandardCharsets.UTF_8));
            String asset = id(vck.getString("assetId"));
            write("vck_" + asset, vck.toString().getBytes(StandardCharsets.UTF_8));
            delete("revoked_" + asset);
        } catch (JSONException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "VCK: " + e);
        }
        return 0;
    }

    @Implementation
    protected static synchronized int cleanVCKNative(byte[] assetID) {
        for (int i = 0; i + 16 <= assetID.length; i += 16) {
            String asset = KeyCrypto.hex(Arrays.copyOfRange(assetID, i, i + 16));
            delete("vck_" + asset);
            assetSessions.remove(asset);
            write("revoked_" + asset, new byte[]{1});
        }
        return 0;
    }

    /** The car's key (X.509 bytes) starts a car session; the key must be valid now. */
    @Implementation
    protected static synchronized int initAssetSessionNative(byte[] assetID, byte[] remoteDhPubKey) {
        String asset = KeyCrypto.hex(assetID);
        JSONObject vck = validVck(asset);
        try {
            KeyPair kp = KeyCrypto.newKeyPair();
            byte[] assetKey = KeyCrypto.unhex(vck.getString("assetKey"));
            byte[] key = KeyCrypto.agree(kp.getPrivate(), KeyCrypto.publicKey(remoteDhPubKey), assetKey);
            assetSessions.put(asset, new byte[][]{key, kp.getPublic().getEncoded(), remoteDhPubKey});
            return 0;
        } catch (GeneralSecurityException | JSONException | RuntimeException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "asset session: " + e);
        }
    }

    /**
     * Called as (type, reserved, flags, asset id): the answer to the car's session start, a plain
     * frame [1][flags][asset id][length][1][type][reserved][key id (16)][own public key length (2)]
     * [own public key][HMAC-SHA256(assetKey, car key | own key | key id)].
     */
    @Implementation
    protected static synchronized byte[] prepareAuthenticationResponseNative(byte[] type, byte[] reserved,
            byte[] flags, byte[] assetId) {
        String asset = KeyCrypto.hex(assetId);
        byte[][] session = assetSessions.get(asset);
        if (session == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_ASSET_NOT_AUTHENTICATED);
        }
        JSONObject vck = validVck(asset);
        try {
            byte[] keyId = KeyCrypto.unhex(vck.getString("keyId"));
            byte[] assetKey = KeyCrypto.unhex(vck.getString("assetKey"));
            byte[] mac = KeyCrypto.hmac(assetKey, session[2], session[1], keyId);
            byte[] own = session[1];
            byte[] body = new byte[type.length + reserved.length + 16 + 2 + own.length + mac.length];
            int o = 0;
            System.arraycopy(type, 0, body, o, type.length); o += type.length;
            System.arraycopy(reserved, 0, body, o, reserved.length); o += reserved.length;
            System.arraycopy(keyId, 0, body, o, 16); o += 16;
            body[o++] = (byte) (own.length >> 8);
            body[o++] = (byte) own.length;
            System.arraycopy(own, 0, body, o, own.length); o += own.length;
            System.arraycopy(mac, 0, body, o, mac.length);
            return KeyCrypto.plain(flags[0], assetId, body);
        } catch (JSONException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "VCK: " + e);
        }
    }

    /** Called as (asset id, challenge): HMAC-SHA256 of the challenge under the VCK's assetKey. */
    @Implementation
    protected static synchronized byte[] encryptBLEChallengeNative(byte[] assetId, byte[] challenge) {
        JSONObject vck = validVck(KeyCrypto.hex(assetId));
        try {
            return KeyCrypto.hmac(KeyCrypto.unhex(vck.getString("assetKey")), challenge);
        } catch (JSONException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "VCK: " + e);
        }
    }

    /**
     * A car's passive-action challenge as the SDK hands it, opcode first: [52][reserved 2][asset id
     * 16][action][nonce 16]. The answer (SDK message 53) is [action][nonce][HMAC-SHA256(car session
     * key, asset id | action | nonce)]; it needs a car session and a key valid now.
     */
    @Implementation
    protected static synchronized byte[] processAssetMsg(byte[] message) {
        if (message == null || message.length != 37 || message[0] != 0 || message[1] != 52) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "not a passive-action challenge");
        }
        byte[] asset = Arrays.copyOfRange(message, 4, 20);
        byte[] challenge = Arrays.copyOfRange(message, 20, 37);
        byte[] mac = KeyCrypto.hmac(keyFor(asset, true), asset, challenge);
        byte[] answer = Arrays.copyOf(challenge, challenge.length + mac.length);
        System.arraycopy(mac, 0, answer, challenge.length, mac.length);
        return KeyCrypto.wrap(53, answer);
    }

    // ---- helpers

    /** The cloud session key for a session id, else the car session key for an asset id. */
    private static byte[] keyFor(byte[] keyId, boolean sending) {
        String hex = KeyCrypto.hex(keyId);
        byte[] session = read("session_" + hex);
        if (session != null) {
            return session;
        }
        if (read("revoked_" + hex) != null) {
            throw create(KeyRevokedException.class);
        }
        byte[][] asset = assetSessions.get(hex);
        if (asset == null) {
            throw new KeystoneException(sending ? KeystoneErrorType.KEYSTONE_ASSET_NOT_AUTHENTICATED
                    : KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "no key for " + hex);
        }
        if (sending) {
            validVck(hex);
        }
        return asset[0];
    }

    /** The stored VCK of an asset, checked against the cloud clock. */
    private static JSONObject validVck(String asset) {
        if (read("revoked_" + asset) != null) {
            throw create(KeyRevokedException.class);
        }
        byte[] raw = readOrThrow("vck_" + asset, KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        try {
            JSONObject vck = new JSONObject(new String(raw, StandardCharsets.UTF_8));
            long now = cloudNow();
            if (now < vck.getLong("start")) {
                throw create(KeyNotActiveException.class);
            }
            if (now > vck.getLong("end")) {
                throw create(KeyExpiredException.class);
            }
            return vck;
        } catch (JSONException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA, "VCK: " + e);
        }
    }

    private static long cloudNow() {
        byte[] offset = read("time_offset");
        long off = 0;
        if (offset != null) {
            off = Long.parseLong(new String(offset, StandardCharsets.UTF_8));
        }
        return System.currentTimeMillis() + off;
    }

    /** The SDK's exceptions are made through their package-private create(). */
    private static KeystoneException create(Class<? extends KeystoneException> type) {
        try {
            Method m = type.getDeclaredMethod("create");
            m.setAccessible(true);
            return (KeystoneException) m.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String id(String s) {
        return s.replace("-", "").toLowerCase();
    }

    private static File dir() {
        if (dataPath == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "native library not initialised");
        }
        return new File(dataPath);
    }

    private static byte[] read(String name) {
        File f = new File(dir(), name);
        try {
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "read " + name + ": " + e);
        }
    }

    private static byte[] readOrThrow(String name, KeystoneErrorType missing) {
        byte[] b = read(name);
        if (b == null) {
            throw new KeystoneException(missing, name + " not stored");
        }
        return b;
    }

    private static void write(String name, byte[] data) {
        File d = dir();
        d.mkdirs();
        try {
            Files.write(new File(d, name).toPath(), data);
        } catch (IOException e) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, "write " + name + ": " + e);
        }
    }

    private static void delete(String name) {
        new File(dir(), name).delete();
    }
}
