/*
 * Logout result passed to the caller's callback; only the code has a getter, while messages can be
 * set but not read back through this class.
 */
package com.Telnelio.TunnelSdk.utils.Bean;

/**
 * 注销结果
 */
public class LoginOutBean {
    private String code;
    private String messages;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }
}
