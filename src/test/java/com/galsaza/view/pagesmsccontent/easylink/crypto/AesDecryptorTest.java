/*
 * Builds a ciphertext in the test with AES/CBC/NoPadding and Base64, then checks that
 * AesDecryptor.decrypt gives the plain text back with the matching key and null with a key of the
 * wrong length.
 */
package com.galsaza.view.pagesmsccontent.easylink.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The psk a speaker reports is AES-decrypted with a 16-character key before the app shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AesDecryptorTest {

    /**
     * NoPadding takes only whole 16-byte blocks: "secret-password!" is exactly 16 ASCII bytes, one
     * block. AES also needs the key to be 16, 24 or 32 bytes long.
     */
    private static String encrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(new byte[16]));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.DEFAULT);
    }

    @Test
    public void decryptsWhatTheSpeakerEncryptedWithTheUuidKey() throws Exception {
        String key = "FF8DF0C6BEEAA7FF";
        assertEquals("secret-password!", AesDecryptor.decrypt(encrypt("secret-password!", key), key));
    }

    @Test
    public void givesNullForAKeyOfTheWrongLength() throws Exception {
        // The ciphertext is the same valid one; only the 5-character key differs, so the null
        // comes from the key's length.
        assertNull(AesDecryptor.decrypt(encrypt("secret-password!", "FF8DF0C6BEEAA7FF"), "short"));
    }
}
