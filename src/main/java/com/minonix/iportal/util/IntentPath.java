package com.minonix.iportal.util;

import java.util.Map;

/**
 * A native app's start path split up: the activity class name and the extras, from
 * "pkg.Main?x=1&amp;y=2" the name "pkg.Main" and the extras x=1, y=2.
 */
public class IntentPath {
    private String name;
    private Map<String, String> params;

    public IntentPath(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
