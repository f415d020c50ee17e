/*
 * Computes an MD5 digest of a string and returns it as lowercase hex.
 */
package com.Telnelio.TunnelSdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {
    /**
     * The private constructor means the class is only used through its static method.
     */
    private SecurityUtils () {
    }

    public static String lowerCaseMd5Encode (final String data) {
        String result = "";
        MessageDigest md;
        try {
            md = MessageDigest.getInstance ("MD5");
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the result is an empty string.
            return result;
        }
        // getBytes() uses the platform default charset, so non-ASCII input hashes according to
        // that charset.
        md.update (data.getBytes ());
        StringBuilder buf = new StringBuilder ();
        byte[] bits = md.digest ();
        for (byte b : bits) {
            int a = b & 0xFF;
            // Bytes below 16 get a leading zero, so every byte yields two hex digits and the
            // result is always 32 characters.
            if (a < 16)
                buf.append (0);
            buf.append (Integer.toString (a, 16));
        }
        result = buf.toString ();

        return result;
    }

}
