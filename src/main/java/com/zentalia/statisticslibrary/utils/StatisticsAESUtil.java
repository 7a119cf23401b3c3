/*
 * Encrypts or decrypts a whole file with AES in ECB mode with PKCS5 padding, streaming it in 8 KB
 * chunks through a CipherOutputStream. Both public methods build the destination by plain string
 * joining and share one run path. They report the outcome as a boolean, logging any failure
 * instead of throwing it.
 */
package com.zentalia.statisticslibrary.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of one file: the result is written to pathPrefix + name, so "/logs/AES" and "a.txt" give
 * "/logs/AESa.txt".
 */
public class StatisticsAESUtil {

    public static boolean encryptFile(File src, String name, String pathPrefix, String key) {
        return run(Cipher.ENCRYPT_MODE, src, new File(pathPrefix + name), key);
    }

    public static boolean decryptFile(File src, String name, String pathPrefix, String key) {
        return run(Cipher.DECRYPT_MODE, src, new File(pathPrefix + name), key);
    }

    private static boolean run(int mode, File src, File dest, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes are used as the AES key unchanged, so they must come to 16, 24
            // or 32 bytes. Any other length makes init throw, which the catch below turns into
            // false.
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new CipherOutputStream(new FileOutputStream(dest), cipher)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            // Reached only after both streams have closed. Closing the CipherOutputStream writes
            // the last padded block, so the output is complete at this point.
            return true;
        } catch (Exception e) {
            LogUtils.e("STATISTICS_TAG", "AES of " + src + " failed: " + e);
            return false;
        }
    }
}
