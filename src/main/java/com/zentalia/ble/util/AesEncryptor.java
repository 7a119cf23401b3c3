/*
 * Encrypts a string with AES in CBC mode without cipher padding. It first fills the plaintext with
 * zero bytes up to a block multiple, then returns the ciphertext as Base64 text. The instance is a
 * lazily created singleton, and encrypt keeps no state between calls: the key always comes from
 * the secretKey argument, never from the static field.
 */
package com.zentalia.ble.util;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密工具类
 */
public class AesEncryptor {

    private static AesEncryptor instance = null;

    /**
     * 秘钥
     */
    private static String secretKey = "AES_KEY_16_BYTES";

    private static String lastResult = "";

    private AesEncryptor() {

    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static AesEncryptor getInstance() {
        if (instance == null) {
            instance = new AesEncryptor();
        }
        return instance;
    }

    /**
     * 加密（补零到16字节的整数倍，IV全为0）
     * @param result    待加密字符串
     * @param type      未使用
     * @param secretKey 秘钥
     * @param ivSpec    未使用
     * @return  Base64编码的密文
     */
    public String encrypt(String result, String type, String secretKey, String ivSpec) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] hex = result.getBytes();

        // Always adds between 1 and 16 bytes. For example, 5 bytes give i = 11 and a 16-byte
        // buffer, while exactly 16 bytes give i = 16 and a 32-byte buffer, because an already
        // aligned input gets a whole extra block.
        int i = 16 - (hex.length % 16);

        // Java zero-fills new arrays, so the bytes after the copied text are the fill.
        byte[] src = new byte[i + hex.length];
        System.arraycopy(hex, 0, src, 0, hex.length);

        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

        // Key bytes come from the platform default charset. AES accepts only 16, 24 or 32 bytes;
        // any other length makes init throw InvalidKeyException.
        byte[] keyHex = secretKey.getBytes();
        SecretKeySpec key = new SecretKeySpec(keyHex, "AES");
        // Mode 1 is Cipher.ENCRYPT_MODE, and the IV is the same constant array on every call.
        cipher.init(1, key, new IvParameterSpec(new byte[]{
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        }));
        hex = cipher.doFinal(src);

        ByteUtils.dump(hex);

        // Base64.DEFAULT adds line breaks, which is why ProtocolUtils.buildWifiConfigString
        // removes newlines afterwards.
        return Base64.encodeToString(hex, Base64.DEFAULT);
    }

}
