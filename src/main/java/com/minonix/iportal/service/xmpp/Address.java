package com.minonix.iportal.service.xmpp;

/**
 * An address written "type:path", e.g. "u:12" (user 12), "b:0" (system messages) or "b:1"
 * (friend requests). An address without a colon has an empty type.
 */
public class Address {
    private String type;
    private String path;

    public Address(String type, String path) {
        this.type = type;
        this.path = path;
    }

    public Address(String address) {
        int i = address.indexOf(':');
        this.type = i < 0 ? "" : address.substring(0, i);
        this.path = address.substring(i + 1);
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return type + ":" + path;
    }
}
