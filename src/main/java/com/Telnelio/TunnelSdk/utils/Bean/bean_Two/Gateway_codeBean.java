/*
 * Answer to refreshing a gateway code; only the code can be read back, while messages can be set
 * but has no getter.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * 刷新网关编码的应答
 */
public class Gateway_codeBean {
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
