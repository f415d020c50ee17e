/*
 * Holds a response code and message through setters only; both start null and nothing in this
 * class reads them.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * 推送连接应答
 */
public class MQTTSOCKETBEAN {
    private String code;
    private String messages;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }
}
