/*
 * Turns the Base64 key into an RSA public key, encrypts the password's UTF-8 bytes with it and
 * returns the ciphertext as one line of Base64. Any key or cipher failure is thrown to the caller.
 */
package com.galsaza.view.iotaccountcontrol.registration;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a password for the IoT account service with the service's RSA public key (Base64 of
 * its X.509 form), giving Base64 text.
 */
public class PasswordEncryptor {

    public static String encrypt(String publicKeyBase64, String password) throws Exception {
        byte[] keyBytes = Base64.decode(publicKeyBase64, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        // PKCS#1 v1.5 padding caps the input at the key size minus 11 bytes, so a 2048-bit key
        // takes at most 245 password bytes. A longer password makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // NO_WRAP keeps the Base64 on one line, with no line breaks inside the JSON field.
        return Base64.encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
