package com.solrolio.lvorderreceiver.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the server's public key.
 */
public class RSAUtils {

    /**
     * Encrypts the UTF-8 bytes of the text in one RSA/ECB/PKCS1Padding block (at most 117 bytes
     * for a 1024-bit key) and returns the result as Base64 without line breaks.
     */
    public static String encryptByPublicKey(String text, String publicKey) throws Exception {
        // The key text must be Base64 of an X.509 SubjectPublicKeyInfo, since it goes straight
        // into an X509EncodedKeySpec.
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 padding takes 11 bytes, so UTF-8 text longer than the key size minus 11 (117
        // of 128 bytes for 1024 bits) makes doFinal throw.
        byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
