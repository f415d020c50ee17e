/*
 * Holds an install-package version response as a code and a message; both are set-only and start
 * null.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * 安装包版本应答
 */
public class VersionControlBean {
    private String code;
    private String messages;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }
}
