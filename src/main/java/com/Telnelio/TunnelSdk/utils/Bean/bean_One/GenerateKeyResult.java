/*
 * Key answer for controller type one. code and messages have setters, while data has only a
 * getter, so its value comes solely from parsing the answer.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_One;

/**
 * 获取密钥应答（类型一），data 为AES密钥
 */
public class GenerateKeyResult {
    private String code;
    private String messages;
    private String data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessages() {
        return messages;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public String getData() {
        return data;
    }
}
