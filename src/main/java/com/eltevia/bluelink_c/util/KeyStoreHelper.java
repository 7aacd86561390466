/*
 * Encrypts and decrypts strings with an AES key kept in the Android keystore under KEYSTORE_ALIAS.
 * createKeys must run before either string method, because getSecretKey only loads an existing
 * entry and fails when none is present. encryptString produces Base64 of the GCM IV, then
 * IV_SEPARATOR, then Base64 of the ciphertext with its tag. decryptString splits that text apart
 * again, rebuilds the GCM parameters from the IV and reverses the cipher.
 */
package com.eltevia.bluelink_c.util;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class KeyStoreHelper {
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String TAG = "KeyStoreHelper";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * decryptString passes this to split as a regular expression, where the backslash escapes the
     * pipe so it matches one literal pipe character.
     */
    private static String IV_SEPARATOR = "\\|";
    public static final String KEYSTORE_ALIAS = "BLUELINK_KEY";

    /**
     * Generates an AES key inside the keystore; purposes 3 combines encrypt (1) and decrypt (2),
     * and GCM with no padding matches TRANSFORMATION so the key fits the cipher used below.
     */
    @NonNull
    private static void createKey(String keyStoreAlias) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
        keyGenerator.init(new KeyGenParameterSpec.Builder(keyStoreAlias, 3)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        keyGenerator.generateKey();
    }

    /**
     * Creates a key only when isSigningKey finds no entry for the given alias, and always stores
     * it under KEYSTORE_ALIAS; called with KEYSTORE_ALIAS, repeated calls keep the existing key.
     */
    public static void createKeys(String keyStoreAlias) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        if (!isSigningKey(keyStoreAlias)) {
            Logger.d("Create Key!");
            createKey(KEYSTORE_ALIAS);
        }
    }

    public static String decryptString(String encryptedString) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        long currentTimeMillis = System.currentTimeMillis();
        Logger.d("DECRYPT START : " + encryptedString);
        String[] parts = encryptedString.split(IV_SEPARATOR);
        // Anything other than exactly two pieces, such as text with no separator, yields an empty
        // string instead of an exception.
        if (parts.length != 2) {
            Logger.e("encryptedData is incorrect.");
            return "";
        }
        byte[] iv = Base64.decode(parts[0], Base64.NO_WRAP);
        byte[] cipherText = Base64.decode(parts[1], Base64.NO_WRAP);
        Cipher instance = Cipher.getInstance(TRANSFORMATION);
        // Mode 2 is Cipher.DECRYPT_MODE; the 128-bit tag length must match encryption, and doFinal
        // throws AEADBadTagException, a BadPaddingException, if the IV or ciphertext was altered.
        instance.init(2, getSecretKey(KEYSTORE_ALIAS), new GCMParameterSpec(128, iv));
        // Bytes become text with the platform default charset, the same one getBytes uses in
        // encryptString.
        String decrypted = new String(instance.doFinal(cipherText));
        Logger.d("DECRYPTED, time : " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
        return decrypted;
    }

    public static String encryptString(String textToEncrypt) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        long currentTimeMillis = System.currentTimeMillis();
        Logger.d("ENCRYPT START");
        Cipher instance = Cipher.getInstance(TRANSFORMATION);
        // Mode 1 is Cipher.ENCRYPT_MODE; no IV is supplied, so the provider generates a fresh one
        // each call and getIV reads it back for storage.
        instance.init(1, getSecretKey(KEYSTORE_ALIAS));
        String ivPart = Base64.encodeToString(instance.getIV(), Base64.NO_WRAP) + IV_SEPARATOR;
        String encrypted = ivPart + Base64.encodeToString(instance.doFinal(textToEncrypt.getBytes()), Base64.NO_WRAP);
        Logger.d("ENCRYPTED, time : " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
        return encrypted;
    }

    private static SecretKey getSecretKey(String keyStoreAlias) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // load(null) must come before the keystore can be queried; getEntry returns null for an
        // unknown alias, so the getSecretKey call then throws NullPointerException.
        keyStore.load(null);
        return ((KeyStore.SecretKeyEntry) keyStore.getEntry(keyStoreAlias, null)).getSecretKey();
    }

    /**
     * Reports whether any entry exists under the alias; a keystore error is logged and treated as
     * absent, which makes createKeys try to generate a key.
     */
    private static boolean isSigningKey(String keyStoreAlias) {
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            return keyStore.containsAlias(keyStoreAlias);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
            return false;
        }
    }
}
