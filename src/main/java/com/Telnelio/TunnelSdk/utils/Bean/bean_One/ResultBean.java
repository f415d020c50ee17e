/*
 * Login result handed to the caller's Callback2 for controller type one. It is built through
 * setters rather than parsed. data and its nested gateway_list are created together with their
 * parents, so code can chain getData().getGateway_list().setX(...) without null checks. The nested
 * GatewayListBean is its own type here and is not the bean_Two class of the same name.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_One;

import java.util.List;

/**
 * 登录结果（类型一）
 */
public class ResultBean {
    private String code;
    private String messages;
    /**
     * Created eagerly, so getData never returns null on a new instance.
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

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String userkey;
        private String username;
        private String userid;
        private String email;
        private String md5Email;
        private String mobile;
        private String md5Mobile;
        private String strategyCode;
        private String strategyMessage;
        /**
         * A primitive, so it stays false unless setStrongPass is called.
         */
        private boolean strongPass;
        /**
         * The field name is spelled toKen, and that spelling is also the key if the object is
         * serialized by field name.
         */
        private String toKen;
        private String rank;
        private String cookie;
        /**
         * Created eagerly like data, so the gateway fields can be set on a fresh result.
         */
        private GatewayListBean gateway_list = new GatewayListBean();

        public void setUserkey(String userkey) {
            this.userkey = userkey;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setMd5Email(String md5Email) {
            this.md5Email = md5Email;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setMd5Mobile(String md5Mobile) {
            this.md5Mobile = md5Mobile;
        }

        public void setStrategyCode(String strategyCode) {
            this.strategyCode = strategyCode;
        }

        public void setStrategyMessage(String strategyMessage) {
            this.strategyMessage = strategyMessage;
        }

        public void setStrongPass(boolean strongPass) {
            this.strongPass = strongPass;
        }

        public void setToKen(String toKen) {
            this.toKen = toKen;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public void setCookie(String cookie) {
            this.cookie = cookie;
        }

        public GatewayListBean getGateway_list() {
            return gateway_list;
        }

        /**
         * Holds one gateway address with its domain and IP lists; the setters store the given
         * lists by reference, so later changes to them show up here.
         */
        public static class GatewayListBean {
            private String gatewayAddress;
            private List<String> inDomain;
            private List<String> inIpList;

            public void setGatewayAddress(String gatewayAddress) {
                this.gatewayAddress = gatewayAddress;
            }

            public void setInDomain(List<String> inDomain) {
                this.inDomain = inDomain;
            }

            public void setInIpList(List<String> inIpList) {
                this.inIpList = inIpList;
            }
        }
    }
}
