/*
 * Models a login response: a code, a message, the full JSON text, and nested data with account,
 * user ID, token and a tunnel running flag. data and its tunnelsBeans are created with the object,
 * so getData().getTunnelsBeans() is non-null unless setData(null) is called. Only code, messages
 * and data can be read back; the other values are set-only here.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * 登录结果（类型二），tunnelsBeans.running 表示通道是否已启动
 */
public class Result {
    /**
     * Kept as text, so it matches the string "200" and not the int 200, and "200" and "0200" count
     * as different codes.
     */
    private String code;
    private String messages;
    private String allJson;
    /**
     * Replacing data through setData drops the nested TunnelsBeans created here, along with any
     * running flag already set on it.
     */
    private DataBean data = new DataBean();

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

    public void setAllJson(String allJson) {
        this.allJson = allJson;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String account;
        private String userid;
        private String toKen;
        private TunnelsBeans tunnelsBeans = new TunnelsBeans();

        public void setAccount(String account) {
            this.account = account;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setToKen(String toKen) {
            this.toKen = toKen;
        }

        public TunnelsBeans getTunnelsBeans() {
            return tunnelsBeans;
        }

        public static class TunnelsBeans {
            /**
             * Defaults to false until setRunning is called.
             */
            private boolean running;

            public void setRunning(boolean running) {
                this.running = running;
            }
        }
    }
}
