package com.minonix.iportal.util;

/**
 * How a conversation partner is shown: the URL of the head image.
 */
public class ShowHeadResult {
    private String headUrl;

    public ShowHeadResult(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getHeadUrl() {
        return headUrl;
    }
}
