/*
 * Builds symmetric keys, either freshly generated for an algorithm name or wrapped around supplied
 * bytes. The byte-based form picks a key spec by comparing the upper-cased name: DES, DESEDE or
 * TRIPLEDES go through SecretKeyFactory, and any other name becomes a plain SecretKeySpec.
 */
package com.eltevia.bluelink_c.util;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class MakeKey {
    /**
     * Uses the provider's default key size for the algorithm.
     */
    public static Key generateKey(String algorithm) throws NoSuchAlgorithmException {
        return KeyGenerator.getInstance(algorithm).generateKey();
    }

    public static Key generateKey(String algorithm, byte[] keyBytes) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        String upperCase = StringUtils.toUpperCase(algorithm);
        if ("DES".equals(upperCase)) {
            // DESKeySpec needs at least 8 bytes and uses the first 8, throwing InvalidKeyException
            // when given fewer.
            return SecretKeyFactory.getInstance(algorithm).generateSecret(new DESKeySpec(keyBytes));
        }
        // DESedeKeySpec needs at least 24 bytes; the factory is looked up by the caller's original
        // string, not the upper-cased one, and SecretKeySpec takes any non-empty array without
        // checking its length against the algorithm.
        return ("DESEDE".equals(upperCase) || "TRIPLEDES".equals(upperCase)) ? SecretKeyFactory.getInstance(algorithm).generateSecret(new DESedeKeySpec(keyBytes)) : new SecretKeySpec(keyBytes, algorithm);
    }
}
