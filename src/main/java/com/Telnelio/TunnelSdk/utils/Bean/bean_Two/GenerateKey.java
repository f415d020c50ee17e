/*
 * Key answer for controller type two. code and messages can be set as well as read, while data and
 * its enToken have getters only and come from parsing. data stays null when the answer lacks it,
 * so getData() must be checked before calling getEnToken().
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * 获取密钥应答（类型二），data.enToken 最后一段为AES密钥
 */
public class GenerateKey {
    private String code;
    private String messages;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Returned as the full string; any splitting is left to the caller.
         */
        private String enToken;

        public String getEnToken() {
            return enToken;
        }
    }
}
