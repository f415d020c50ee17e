/*
 * Login answer for controller type two: code and messages, and on success a user record with id,
 * account, name and token. Fields are read-only and filled by parsing, and data is null when the
 * answer lacks it.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * 登录应答（类型二）
 */
public class LoginResult {
    private String code;
    private String messages;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessages() {
        return messages;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String userId;
        private String account;
        private String name;
        /**
         * The session credential for this controller type, delivered with the user record.
         */
        private String token;

        public String getUserId() {
            return userId;
        }

        public String getAccount() {
            return account;
        }

        public String getName() {
            return name;
        }

        public String getToken() {
            return token;
        }
    }
}
