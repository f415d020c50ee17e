/*
 * Holds the reply to a virtual IP report; code can be read back, while messages is set-only here.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * 上报虚拟IP的应答（类型二）
 */
public class VirtualipBean {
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
