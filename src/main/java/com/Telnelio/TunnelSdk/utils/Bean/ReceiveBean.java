/*
 * Groups the event types posted on EventBus between the tunnel logic and the VPN service.
 * Subscribers pick a handler by the event's class, so each nested type is a separate message kind
 * whose fields only carry details. The events cover a reconnect result, a stop request with its
 * mode flag, a stop notice, tunnel status notices and the user refusing VPN permission.
 */
package com.Telnelio.TunnelSdk.utils.Bean;

/**
 * EventBus 事件
 */
public class ReceiveBean {

    /**
     * 通道重连结果
     */
    public static class ReconnectTelnelioVpnEvent {
        /**
         * Set only in the constructor and never changed, so the event keeps its value once posted.
         */
        private boolean success;

        public ReconnectTelnelioVpnEvent(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * 停止VPN服务；mflag 为 "999" 时只关闭网卡，保留服务
     */
    public static class StopTelnelioVpnEvent {
        private boolean success;
        /**
         * Only a mode marker; which values are acted on is decided by the subscriber, not by this
         * class.
         */
        private String mflag;

        public StopTelnelioVpnEvent(boolean success, String mflag) {
            this.success = success;
            this.mflag = mflag;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMflag() {
            return mflag;
        }
    }

    /**
     * VPN服务已停止
     */
    public static class StopVpnSuccessEvent {
        /**
         * Has no getter in this class, so subscribers learn only that the event happened.
         */
        private boolean success;

        public StopVpnSuccessEvent(boolean success) {
            this.success = success;
        }
    }

    /**
     * 通道状态通知：状态码、内容，请求产生时附请求地址
     */
    public static class TunnelListen {
        /**
         * code and mycontent always change together through either setMycontent overload.
         */
        private String code;
        private String mycontent;
        /**
         * Written only by the three-argument overload.
         */
        private String url;
        private boolean myflag;

        public String getCode() {
            return code;
        }

        public String getMycontent() {
            return mycontent;
        }

        /**
         * Leaves url untouched, so an instance that was earlier filled by the three-argument form
         * still carries and prints the old url.
         */
        public void setMycontent(String code, String mycontent) {
            this.code = code;
            this.mycontent = mycontent;
        }

        public void setMycontent(String code, String mycontent, String url) {
            this.code = code;
            this.mycontent = mycontent;
            this.url = url;
        }

        public void setMyflag(boolean myflag) {
            this.myflag = myflag;
        }

        @Override
        public String toString() {
            // Prints every field, url included, so the output shows the request address whenever
            // one was set.
            return "TunnelListen{code='" + code + "', mycontent='" + mycontent + "', url='" + url + "', myflag=" + myflag + "}";
        }
    }

    /**
     * 用户拒绝了VPN授权
     */
    public static class UserCancleVpn {
    }
}
