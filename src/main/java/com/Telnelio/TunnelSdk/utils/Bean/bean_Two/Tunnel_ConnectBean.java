/*
 * Models the reconnect-configuration response: a code, a message and four int settings for retry
 * count, retry interval, probe count and probe interval. data has no initializer or setter, so
 * getData() is null unless the field is filled directly.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * 重连配置应答：重连次数、间隔(秒)，探测次数、间隔(秒)
 */
public class Tunnel_ConnectBean {
    private String code;
    private String messages;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * A missing value stays 0 and cannot be told apart from an explicit 0; for example, a loop
         * bounded by getRetryTimes() then runs zero times.
         */
        private int retryTimes;
        private int retryInterval;
        private int detectTimes;
        private int detectInterval;

        public int getRetryTimes() {
            return retryTimes;
        }

        public int getRetryInterval() {
            return retryInterval;
        }

        public int getDetectTimes() {
            return detectTimes;
        }

        public int getDetectInterval() {
            return detectInterval;
        }
    }
}
