package com.minonix.iportal.service.js;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Like {@link ParameterPipe}, but the object is only weakly held and may be read more than once:
 * get answers null once it is gone or for an unknown (or null) key.
 */
public class WeakParameter {
    private static final Map<String, WeakReference<Object>> params = new HashMap<String, WeakReference<Object>>();

    public static synchronized String put(Object param) {
        String key = UUID.randomUUID().toString();
        params.put(key, new WeakReference<Object>(param));
        return key;
    }

    public static synchronized Object get(String key) {
        WeakReference<Object> ref = key == null ? null : params.get(key);
        return ref == null ? null : ref.get();
    }
}
