/*
 * Decrypts a Base64 string with AES in CBC mode and returns the plaintext as UTF-8, or null when
 * decoding, decrypting or converting fails.
 */
package com.galsaza.view.pagesmsccontent.easylink.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    private static AesDecryptor instance;
    private static String key = "PLACEHOLDER_AES_KEY";
    private static String emptyValue = "";

    private AesDecryptor() {

    }

    public static AesDecryptor getInstance() {
        if (null == instance) {
            instance = new AesDecryptor();
        }
        return instance;
    }

    /**
     * After Base64 decoding, the input must be a whole number of 16-byte blocks, because NoPadding
     * adds or strips nothing, and any padding bytes stay in the returned string. The key's bytes
     * must be 16, 24 or 32 long. A null input or key throws inside the try and also yields null.
     */
    public static String decrypt(String providedStr, String providedKey) {
        try {
            byte[] contentInBytes = Base64.decode(providedStr.getBytes(), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec skeySpec = new SecretKeySpec(providedKey.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] finalResult = cipher.doFinal(contentInBytes);
            return new String(finalResult, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
