/*
 * Holds the result of reopening a tunnel: a code, a message and a gateway entry with address,
 * virtual IP and a running flag. All values are set-only. The gateway holder is created with the
 * object and has no setter, so getTunnelsBeans() never returns null.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * 重新打开通道的结果（类型二）
 */
public class ResultTunBean {
    private String code;
    private String messages;
    private GatewayBean tunnelsBeans = new GatewayBean();

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public GatewayBean getTunnelsBeans() {
        return tunnelsBeans;
    }

    public static class GatewayBean {
        private String address;
        private String virtualIp;
        /**
         * Defaults to false when never set.
         */
        private boolean isRunning;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setVirtualIp(String virtualIp) {
            this.virtualIp = virtualIp;
        }

        public void setIsRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }
    }
}
