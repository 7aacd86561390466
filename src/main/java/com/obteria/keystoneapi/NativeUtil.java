/*
 * Bridges Java code to a native library. The static initializer loads one of two library names
 * when the class is first used, and each public method is a native entry point whose work happens
 * in that library. Every entry point is static synchronized, so all calls lock on NativeUtil.class
 * and only one runs at a time across threads. Results come back as byte arrays or int codes, and
 * their meaning is set on the native side.
 */
package com.obteria.keystoneapi;

import android.content.Context;
import android.util.Log;

public final class NativeUtil {
    private final static String logTag = "NativeUtil";

    /**
     * Package-private and empty: callers use the static methods, and code outside this package
     * cannot construct an instance.
     */
    NativeUtil() {
	}

    public static synchronized native int cleanVCKNative(byte[] assetID);

    public static synchronized native byte[] decryptNative(byte[] encryptedMessage);

    public static synchronized native byte[] encryptBLEChallengeNative(byte[] assetId, byte[] challenge);

    public static synchronized native byte[] encryptNative(byte[] message, byte[] from, byte[] to);

    public static synchronized native byte[] fetchCloudFingerPrintNative(String deviceId);

    public static synchronized native byte[] fetchCurrentDeviceIDNative();

    public static synchronized native byte[] fetchDeviceFingerPrintNative();

    public static synchronized native byte[] generateKeyPairNative();

    public static synchronized native int generateSharedSecretNative(byte[] publicKey, byte[] sessionId);

    public static synchronized native byte[] generateStaticKeyPairNative();
    
    public static synchronized native byte[] getVersionNative();

    public static synchronized native int handleCloudErrorNative(long errorCode);

    public static synchronized native int initAssetSessionNative(byte[] assetID, byte[] remoteDhPubKey);

    public static synchronized native void initNative(Context context, String dataPath, String nativeLibraryDir);

    public static synchronized native int isPassStubNative();

    public static synchronized native byte[] prepareAuthenticationResponseNative(byte[] type, byte[] reserved,
            byte[] flags, byte[] assetId);

    public static synchronized native byte[] processAssetMsg(byte[] message);

    public static synchronized native void setStringNative(int index, String value);

    public static synchronized native byte[] signWithStaticKeyNative(byte[] data);

    public static synchronized native int storeCloudFingerPrintNative(String deviceId, byte[] signature);

    public static synchronized native int storeCurrentDeviceIDNative(byte[] deviceId);

    public static synchronized native int storeVCKNative(byte[] vckData);

    public static synchronized native int syncTimeNative(byte[] timestamp);

    public static synchronized native int verifySignatureFromCloudNative(byte[] data, byte[] signature);

	static {
        // Names are tried in this order, so S_ps is used whenever it loads and S is only the
        // fallback.
        final String libNames[] = {"S_ps", "S"};
        boolean hasLoadedNativeLibrary = false;
        for (String libName : libNames) {
            // Catching Throwable also covers UnsatisfiedLinkError, which loadLibrary throws when a
            // library is absent, so one failed name does not stop the next try.
            try {
                System.loadLibrary(libName);
                hasLoadedNativeLibrary = true;
                break;
            } catch (Throwable e) {
                // try the next library
            }
        }
        if (!hasLoadedNativeLibrary) {
            Log.e(logTag, "Failed to load native library");
            // Throwing from a static initializer fails class initialization, so the first use of
            // NativeUtil raises ExceptionInInitializerError and later uses fail as well.
            throw new RuntimeException("Failed to load native library");
        }
    }

}
