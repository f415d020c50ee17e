/*
 * Two string helpers: an emptiness test that treats null and zero length alike, and a Gson
 * conversion from JSON to an object that returns null instead of throwing.
 */
package com.Telnelio.TunnelSdk.utils.Bean;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * JSON转对象，不是合法JSON时返回null
     */
    public static <T> T writeJsonToObject(String json, Class<T> clazz) {
        // Empty or null input returns before Gson is created, so callers get null and no
        // exception.
        if (isEmpty(json)) {
            return null;
        }
        try {
            // Gson throws JsonSyntaxException for malformed or mismatched JSON, and it extends
            // JsonParseException, so it also ends in the null return; every caller must null-check
            // the result.
            return new Gson().fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
