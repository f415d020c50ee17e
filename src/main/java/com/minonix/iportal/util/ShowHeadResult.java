package com.minonix.iportal.util;

/**
 * How a conversation partner is shown: the URL of the head image and the type
 * ({@link #TYPE_FRIEND} for a friend of the logged-in user, {@link #TYPE_OTHER} otherwise).
 */
public class ShowHeadResult {
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_FRIEND = 1;

    private String headUrl;
    private int type;

    public ShowHeadResult(String headUrl, int type) {
        this.headUrl = headUrl;
        this.type = type;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public int getType() {
        return type;
    }
}
