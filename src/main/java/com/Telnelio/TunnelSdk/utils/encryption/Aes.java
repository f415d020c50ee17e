/*
 * Encrypts a string once with AES in CBC mode and returns Base64 text, or null on any failure.
 */
package com.Telnelio.TunnelSdk.utils.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录密码加密：AES/CBC/PKCS5Padding，密钥与向量取字符串的UTF-8字节（调用方以密钥的倒序作向量，
 * 故密钥应为16个字符），结果为标准Base64（不换行）。
 */
public class Aes {

    public static String encrypt(String data, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // AES accepts only 16-, 24- or 32-byte keys and a 16-byte IV. These are UTF-8 byte
            // counts, so a 16-character key containing non-ASCII characters is too long and init
            // throws.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            // PKCS5 padding rounds up to the next 16-byte block: 3 bytes of input give 16 bytes of
            // ciphertext and 24 Base64 characters, while 16 bytes give 32 and 44.
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception, including one caused by a null argument, ends here, so callers must
            // treat null as failure.
            return null;
        }
    }
}
