/*
 * Login answer for controller type one, as parsed. The top level holds code, messages and a nested
 * user record. Every field is read-only, so values exist only through field-based parsing, and
 * each field name must match its JSON key exactly. data stays null when the answer lacks it, so
 * callers must check it before reading the user fields.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_One;

/**
 * 登录应答（类型一），data.sid 为会话凭证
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

    /**
     * User details of a successful login, with plain and hashed forms of email and mobile next to
     * each other.
     */
    public static class DataBean {
        private String id;
        private String username;
        private String name;
        private String email;
        private String md5Email;
        private String mobile;
        private String md5Mobile;
        private String rank;
        /**
         * Session credential; the class comment names it, and it is why such answers are logged
         * through LogBean instead of this class.
         */
        private String sid;
        private String strategyCode;
        private String strategyMessage;
        /**
         * A primitive, so it reads false when the key is missing.
         */
        private boolean strongPass;

        public String getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getMd5Email() {
            return md5Email;
        }

        public String getMobile() {
            return mobile;
        }

        public String getMd5Mobile() {
            return md5Mobile;
        }

        public String getRank() {
            return rank;
        }

        public String getSid() {
            return sid;
        }

        public String getStrategyCode() {
            return strategyCode;
        }

        public String getStrategyMessage() {
            return strategyMessage;
        }

        public boolean isStrongPass() {
            return strongPass;
        }
    }
}
