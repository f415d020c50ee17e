package com.minonix.iportal.service.js;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Hands an object (e.g. a JS callback) to an activity that an Intent cannot carry it to: the
 * sender puts it and passes the key as an extra, the activity takes it once.
 */
public class ParameterPipe {
    private static final Map<String, Object> params = new HashMap<String, Object>();

    public static synchronized String putParam(Object param) {
        String key = UUID.randomUUID().toString();
        params.put(key, param);
        return key;
    }

    public static synchronized Object takeParam(String key) {
        return params.remove(key);
    }
}
