/*
 * Minimal view of a controller answer: only code and messages are read, and since there are no
 * setters, they are filled only by field-based parsing.
 */
package com.Telnelio.TunnelSdk.utils.Bean;

/**
 * 控制器应答的状态码与信息
 */
public class ResponseBean {
    private String code;
    private String messages;

    public String getCode() {
        return code;
    }

    public String getMessages() {
        return messages;
    }
}
