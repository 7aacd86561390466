/*
 * Wraps the native security library behind a single instance. Construction reads the library
 * version, copies the bundled sdata assets into the app's files directory, hands that path and the
 * native library directory to the library, and initializes it. Each public operation forwards to a
 * NativeUtil call and translates its failures in a few fixed ways. A pass-stub limit shows a toast
 * and is rethrown, except in verifySignatureFromCloud. An RTCException reports its error type to
 * the KeystoneSDK listener and returns the object it carries. Key-state errors notify the listener
 * of an invalid key and yield null.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.widget.Toast;

import com.obteria.keystoneapi.KeyExpiredException;
import com.obteria.keystoneapi.KeyNotActiveException;
import com.obteria.keystoneapi.KeyRevokedException;
import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.NativeUtil;
import com.obteria.keystoneapi.PassStubLimitException;
import com.obteria.keystoneapi.RTCException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

import lombok.SneakyThrows;

/**
 * A wrapper class of the native library.
 */
public class KeystoneNativeBridge
{
    /**
     * Application context, used for assets, the files directory, toasts and the KeystoneSDK
     * listener lookup.
     */
    private final Context appContext;

    /**
     * Path of the directory the bundled sdata assets are copied to;
     * handed to the native library on initialization.
     */
    private final String dataPath;


    /**
     * True when the native version string contains "pass stub" in any letter case; here it only
     * drives the warning log.
     */
    final private boolean isDevelopment;

    @SneakyThrows
    private KeystoneNativeBridge(Context context) {
        // The version bytes are decoded with the platform default charset, and an empty result
        // aborts construction.
        final String version = new String(NativeUtil.getVersionNative());

        if (version.isEmpty()) {
            Log.e(TAG, "Failed to get native library version");
            throw new KeystoneException("Failed to get native library version");
        }
        isDevelopment = version.toLowerCase().contains("PASS STUB".toLowerCase());
        if (isDevelopment) {
            Log.w(TAG, "WARNING: Using Development library - must not be used in Production environment");
        }

        appContext = context.getApplicationContext();
        // Example: a files directory of /x/files gives /x/files/sdata.
        dataPath = String.format("%s/%s", appContext.getFilesDir().getPath(), "sdata");

        // store persistent data in application's private data path and init the SDK
        try {
            // Extraction has to finish before the native calls below, which receive dataPath. Any
            // failure, including a null asset listing reaching the for-each loop, is turned into a
            // KeystoneException.
            extractAssets(appContext);
        } catch (Exception ex) {
            String message = "Failed initialization in application data - " + ex.getMessage();
            Log.e(TAG, message);
            throw new KeystoneException(message);
        }

        String nativeLibraryDir = appContext.getApplicationInfo().nativeLibraryDir;

        // Both paths are stored at native string slots 0 and 1 before initNative, which receives
        // the same two values.
        NativeUtil.setStringNative(0,dataPath);
        NativeUtil.setStringNative(1, nativeLibraryDir);

        NativeUtil.initNative(appContext,dataPath,nativeLibraryDir);

        // This second pass-stub check asks the initialized library directly and warns the user
        // with a toast, while the version-based flag is only logged.
        if (NativeUtil.isPassStubNative() != 0) {
            Toast.makeText(appContext, "Keystone Warning\nThis is pass stub library, do not use it for release!", Toast.LENGTH_LONG).show();
        }
    }

    private static KeystoneNativeBridge instance;

    /**
     * Synchronized so that concurrent first calls construct the bridge, and so copy the assets,
     * only once.
     */
    public synchronized static KeystoneNativeBridge getInstance(Context context) {
        if (instance == null) {
            instance = new KeystoneNativeBridge(context);
        }
        return instance;
    }

    /**
     * Deletion is depth-first: children are deleted before their directory, because a non-empty
     * directory cannot be deleted.
     */
    private void deleteRecursively(File target){
        if (target == null || !target.exists()) {
            return;
        }
        if (target.isFile()) {
            target.delete();
            return;
        }

        File[] fileList = target.listFiles();
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++ ){
                deleteRecursively(fileList[i]);
            }
        }
        target.delete();
    }

    private void extractAssets(Context context) {
        // Only the direct entries listed under the sdata asset folder are copied. Each is opened
        // as a single asset file and written under dataPath with the same name.
        for (String filename : getAssetChildren("sdata", context)) {
            assetToDir("sdata", filename, dataPath, context);
        }
    }

    /**
     * Returns null instead of throwing when the asset listing fails.
     */
    private static String[] getAssetChildren(String path, Context context) {
        String[] files;
        try {
            files = context.getResources().getAssets().list(path);
        } catch (IOException e) {
            files = null;
        }
        return files;
    }

    /**
     * Copies one asset to dirPath/filename, replacing whatever is there, including a directory of
     * that name. Every failure is rethrown unchecked, and the target may then be missing or only
     * partly written.
     */
    private void assetToDir(final String inputPath, final String filename, final String dirPath, Context context ) {
        // Example: inputPath "sdata" and filename "a.bin" read asset sdata/a.bin and write
        // dataPath/a.bin.
        String inputFile = String.format("%s/%s", inputPath, filename);
        String outputFile = String.format("%s/%s", dirPath, filename);
        File f = new File(outputFile);

        File parentDir = f.getParentFile();
        // The mkdirs result is not checked. A failure shows up later as an open error, which the
        // catch rethrows.
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        AssetManager assets = context.getResources().getAssets();
        InputStream stream = null;
        FileOutputStream fileStream = null;
        try {
            // remove any existing file
            deleteRecursively(f);

            stream = assets.open(inputFile);
            fileStream = new FileOutputStream(f);

            // A 1 MiB buffer (1024 * 1024 = 1,048,576 bytes) is refilled until read returns -1.
            // Only byteCount bytes are written each pass, because a read can fill less than the
            // whole buffer.
            int bufferSize = 1024 * 1024;
            byte buffer[] = new byte[bufferSize];
            while (true) {
                int byteCount = stream.read(buffer);
                if (byteCount == -1) {
                    break;
                }
                fileStream.write(buffer, 0, byteCount);
            }
            stream.close();
            fileStream.close();
        } catch (Exception ex) {
            // a failure on a single file fails the whole extraction
            throw new IllegalStateException("Failed to copy " + inputFile + ": " + ex.getMessage(), ex);
        } finally {
            // These closes cover the paths where an exception skipped the closes above. Close
            // errors here are ignored, so they do not replace the copy failure being thrown.
            if (stream != null)
                try { stream.close(); } catch (IOException ex) { };
            if (fileStream != null)
                try { fileStream.close(); } catch (IOException ex) { };
        }
    }

    /**
     * Being static, the tag is set when the class initializes, so the constructor's logging above
     * can already use it.
     */
    static String TAG = "W";

    public final String generateKeyPair() throws PassStubLimitException{
        try {
            // The native key pair bytes are returned as a hex string.
            return HexCodec.toHex(NativeUtil.generateKeyPairNative());
        }
        catch (PassStubLimitException passStubLimitException) {
            showPassStubLimitError();
            throw passStubLimitException;
        }
    }

    public final String generateStaticKeyPair() throws PassStubLimitException {
        try {
            return HexCodec.toHex(NativeUtil.generateStaticKeyPairNative());
        }
        catch (PassStubLimitException passStubLimitException) {
            showPassStubLimitError();
            throw passStubLimitException;
        }
        catch (KeystoneException e)
        {
            // Any other library failure is only printed, and the method falls through to return
            // null.
            e.printStackTrace();
        }
        return null;
    }

    @SneakyThrows
    public final boolean storeCurrentDeviceId(String deviceId) {
        // Dashes are stripped before hex decoding. A 36-character UUID string becomes 32 hex
        // digits, which decode to 16 bytes.
        byte[] deviceIdBin = HexCodec.fromHex(deviceId.replaceAll("-", ""));
        try {
            NativeUtil.storeCurrentDeviceIDNative(deviceIdBin);
        }
        catch (PassStubLimitException passStubLimitException) {
            showPassStubLimitError();
            throw passStubLimitException;
        }
        catch (KeystoneException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Follows the same pattern as storeCurrentDeviceId: limit errors are rethrown undeclared, and
     * other library failures give false.
     */
    @SneakyThrows
    public final boolean storeCloudFingerPrint(String cloudId, byte[] signature) {
        try {
            NativeUtil.storeCloudFingerPrintNative(cloudId, signature);
        }
        catch (PassStubLimitException passStubLimitException) {
            showPassStubLimitError();
            throw passStubLimitException;
        }
        catch (KeystoneException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public final boolean verifySignatureFromCloud(byte[] data, byte[] signature){
        try {
            final int signatureValidateResult = NativeUtil.verifySignatureFromCloudNative(data, signature);
            // Only a native result of 0 means a valid signature; any other code is logged and
            // gives false.
            if(signatureValidateResult!=0) {
                Log.e(TAG, "result of verifyWithCloudStaticKey is " + signatureValidateResult);
            } else {
                return true;
            }
        } catch (PassStubLimitException passStubLimitException) {
            // Unlike the other wrappers, this one does not rethrow the limit error; the caller
            // just gets false.
            showPassStubLimitError();
        }
        return false;
    }

    public final byte[] signWithStaticKey(byte[] data) throws PassStubLimitException {
        try {
            // Returns the native signature bytes unchanged.
            return NativeUtil.signWithStaticKeyNative(data);
        }
        catch (PassStubLimitException passStubLimitException) {
            showPassStubLimitError();
            throw passStubLimitException;
        }
    }

    /**
     * Any other library failure returns null, which getDeviceId treats as no device id.
     * fetchDeviceFingerPrint and fetchCloudFingerPrint below handle failures the same way.
     */
    @SneakyThrows
    public final byte[] fetchCurrentDeviceId() {
        try {
            return NativeUtil.fetchCurrentDeviceIDNative();
        }
        catch (PassStubLimitException passStubLimitException) {
            showPassStubLimitError();
            throw passStubLimitException;
        }
        catch (KeystoneException e)
        {
            return null;
        }
    }


    @SneakyThrows
    public final byte[] fetchDeviceFingerPrint() {
        try {
            return NativeUtil.fetchDeviceFingerPrintNative();
        }
        catch (PassStubLimitException passStubLimitException) {
            showPassStubLimitError();
            throw passStubLimitException;
        }
        catch (KeystoneException e)
        {
            return null;
        }
    }

    @SneakyThrows
    public final byte[] fetchCloudFingerPrint(String userDeviceId) {
        try {
            // Dashes are removed from userDeviceId before it is passed on.
            return NativeUtil.fetchCloudFingerPrintNative(userDeviceId.replaceAll("-", ""));
        }
        catch (PassStubLimitException passStubLimitException) {
            showPassStubLimitError();
            throw passStubLimitException;
        }
        catch (KeystoneException e)
        {
            return null;
        }
    }


    public final String getDeviceId() {
        byte[] data = fetchCurrentDeviceId();
        if(data == null){
            return null;
        }
        // The raw id bytes become a UUID, returned in the standard lowercase 8-4-4-4-12 form. A
        // null from either step gives null, and a pass-stub limit from fetchCurrentDeviceId
        // propagates undeclared.
        UUID uuid = UuidUtils.bytesToUuid(data);
        if (uuid == null) {
            return null;
        }
        return uuid.toString();
    }

    public final byte[] encryptBleChallenge(byte[] assetId, byte[] challenge) throws KeystoneException {
        byte[] result = null;

        try {
            result = NativeUtil.encryptBLEChallengeNative(assetId, challenge);
        } catch (RTCException e) {
            // On an RTC error, the listener is told, and the byte array carried by the exception
            // becomes the result.
            result = (byte[]) handleRtcException(e);
        } catch (PassStubLimitException passStubLimitException) {
            showPassStubLimitError();
            throw passStubLimitException;
        }

        return result;
    }

    public final void syncTime(byte[] timeResponse) throws KeystoneException {
        try{
            NativeUtil.syncTimeNative(timeResponse);
        } catch (RTCException e) {
            // The object returned by the RTC handling is not needed here; only the listener
            // notification matters.
            handleRtcException(e);
        } catch (PassStubLimitException passStubLimitException) {
            showPassStubLimitError();
            throw passStubLimitException;
        }
    }

    /**
     * Passes a cloud error to the native library and returns its result.
     */
    public static int handleCloudError(long status) {
        return NativeUtil.handleCloudErrorNative(status);
    }

    public final void generateSharedSecret(String peerPublicKey, String sessionId) throws PassStubLimitException {
        // Both values are hex-decoded outside the try, so a decoding failure never reaches these
        // catches.
        final byte[] peerPublicKeyBytes = HexCodec.fromHex(peerPublicKey);
        try {
            NativeUtil.generateSharedSecretNative(peerPublicKeyBytes, HexCodec.fromHex(sessionId));
        }
        catch (PassStubLimitException passStubLimitException) {
            showPassStubLimitError();
            throw passStubLimitException;
        }
    }

    public final byte[] prepareAuthenticationResponse(byte[] type, byte[] reserved, byte[] flags, byte[] assetId) throws KeystoneException {
        byte[] result = null;

        try {
            result = NativeUtil.prepareAuthenticationResponseNative(type, reserved, flags, assetId);
        }
        catch (RTCException e) {
            result = (byte[]) handleRtcException(e);
        }
        catch (PassStubLimitException passStubLimitException) {
            showPassStubLimitError();
            throw passStubLimitException;
        }

        return result;
    }

    public final byte[] decrypt(byte[] data) throws KeystoneException {
        byte[] decryptedData = null;
        // The source key id is read from bytes 2 through 17 of the message, the 16 bytes of one
        // UUID. It is read before decrypting so it is available for the revoked-key notification.
        // copyOfRange pads with zeros if data is shorter than 18 bytes.
        String sourceKeyId = UuidUtils.bytesToUuid(Arrays.copyOfRange(data, 2, 18)).toString();

        try {
            decryptedData = NativeUtil.decryptNative(data);
        } catch (KeyRevokedException e) {
            Log.e(TAG, e.getMessage());
            notifyInvalidKey(sourceKeyId, e.getErrorType());
        } catch (RTCException e) {
            decryptedData = (byte[]) handleRtcException(e);
        } catch (PassStubLimitException passStubLimitException) {
            showPassStubLimitError();
            throw passStubLimitException;
        }

        return decryptedData;
    }

    void notifyInvalidKey(String keyUUIDAsString, KeystoneErrorType errorType) throws KeystoneException {
        KeystoneSDK sdk = KeystoneSDK.getInstance(appContext);
        // The listener is read from the SDK's field at call time; when none is set, the
        // notification is dropped.
        KeystoneSDK.Listener listener = sdk.listener;

        if (listener != null) {
            listener.didDetectInvalidKey(keyUUIDAsString, errorType);
        }
    }

    public final byte[] encrypt(byte[] plainText, byte messageHeader, String keyUUIDAsString)
            throws KeystoneException {
        byte[] encryptedData = null;

        // Null plaintext or a null key id is rejected before any native call.
        if (plainText == null || keyUUIDAsString == null) {
            throw new KeystoneException(KeystoneErrorType.KEYSTONE_INVALID_PARAMETER);
        }

        byte[] messageHeaderAsByteArray = new byte[1];
        messageHeaderAsByteArray[0] = messageHeader;
        // The key UUID loses its dashes and is hex-decoded into the asset id bytes, as in
        // storeCurrentDeviceId.
        byte[] keyAssetId = HexCodec.fromHex(keyUUIDAsString.replace("-", ""));

        try {
            encryptedData = NativeUtil.encryptNative(plainText, messageHeaderAsByteArray, keyAssetId);
        } catch (KeyNotActiveException | KeyExpiredException e) {
            // A key that is not yet active or has expired is reported to the listener, and null is
            // returned.
            Log.e(TAG, e.getMessage());
            notifyInvalidKey(keyUUIDAsString, e.getErrorType());
        } catch (RTCException e) {
            encryptedData = (byte[]) handleRtcException(e);
        } catch (PassStubLimitException passStubLimitException) {
            showPassStubLimitError();
            throw passStubLimitException;
        }

        return encryptedData;
    }

    /**
     * Nested exception(RTC) handling method.
     *
     * @param e Native Exception type: RTCException
     * @throws KeystoneException
     */
    Object handleRtcException(RTCException e) throws KeystoneException {
        // The carried object is read before the listener is notified and is returned as-is; the
        // callers above cast it to byte[].
        Object resultInRtcException = e.getObject();

        KeystoneSDK.Listener listener = KeystoneSDK.getInstance(appContext).listener;
        if (listener != null) {
            listener.didReceiveError(e.getErrorType());
        }

        return resultInRtcException;
    }

    void showPassStubLimitError() {
        // Shows only a toast; each caller decides whether to rethrow the limit exception.
        Toast.makeText(appContext, "Keystone Error\nThe Pass Stub limit has been reached. Please restart the app", Toast.LENGTH_LONG).show();
    }

}
