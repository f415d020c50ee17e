package com.minonix.iportal.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密 (AES/CBC/PKCS5Padding, Base64 text) of the credentials kept in the preferences.
 */
public class AESOperator {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "q7Lm2xVb9Rt4Kc8N".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "Hf3Zp6Wd1Ys5Jg0E".getBytes(StandardCharsets.UTF_8);

    private static final AESOperator INSTANCE = new AESOperator();

    private AESOperator() {
    }

    public static AESOperator getInstance() {
        return INSTANCE;
    }

    /**
     * The Base64 cipher text of text, or null when it cannot be encrypted.
     */
    public String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            SeuLogUtil.error(e);
            return null;
        }
    }

    /**
     * The text of a value made by encrypt, or null when it is not one (e.g. "").
     */
    public String decrypt(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            byte[] decrypted = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            SeuLogUtil.error(e);
            return null;
        }
    }
}
