/*
 * Encrypts and decrypts short strings for local storage with one fixed AES key, shared through an
 * eagerly created singleton. encrypt draws a fresh random IV per call and puts it in front of the
 * ciphertext; decrypt splits that IV back off, so it reads only the output of encrypt. Encrypting
 * the same text twice gives different strings, so compare decrypted values, not stored ones.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存的敏感配置（SPA密码）的加解密：AES/CBC/PKCS5Padding，随机向量，结果为 Base64(向量+密文)。
 * 空串加解密后仍为空串。
 */
public class EncryptUtils {
    private static EncryptUtils instance = new EncryptUtils();
    private final SecretKeySpec key;

    private EncryptUtils() {
        try {
            // SHA-256 of a fixed string yields the same 32 bytes on every run, so data encrypted
            // earlier stays decryptable after a restart.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest("com.Telnelio.TunnelSdk.local".getBytes(StandardCharsets.UTF_8));
            // The first 16 of those bytes form an AES-128 key.
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            // This runs during static initialization, so a failure surfaces as
            // ExceptionInInitializerError on first use of the class.
            throw new IllegalStateException(e);
        }
    }

    public static EncryptUtils getInstance() {
        return instance;
    }

    public String encrypt(String plain) throws GeneralSecurityException {
        // Null and empty both map to "", and decrypt maps "" back to "", so a null input comes
        // back as "".
        if (plain == null || plain.isEmpty()) {
            return "";
        }
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // The layout is IV then ciphertext: a 5-byte input gives 16 + 16 = 32 bytes and 44 Base64
        // characters.
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String encoded) throws GeneralSecurityException {
        if (encoded == null || encoded.isEmpty()) {
            return "";
        }
        byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Malformed Base64, or decoded input shorter than 16 bytes, throws
        // IllegalArgumentException, which is not a GeneralSecurityException.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
        // A wrong key or altered data usually fails the padding check with BadPaddingException.
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
