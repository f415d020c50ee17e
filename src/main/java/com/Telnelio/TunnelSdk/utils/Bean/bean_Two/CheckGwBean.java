/*
 * Gateway-check answer: code and messages, then data holding an IP and the rules of one gateway.
 * The rules carry the gateway's IP, name, unique number, DNS, SPA port, DNS-resolve status,
 * allowed IPs and domain filters. data and gatewayRulesVo stay null when missing, so each level
 * needs a check before use.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

import java.util.List;

/**
 * 网关检查应答
 */
public class CheckGwBean {
    private String code;
    private String messages;
    /**
     * Has no setter, so it is filled only by parsing.
     */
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
         * Kept apart from the IP inside gatewayRulesVo; the two are separate keys and may hold
         * different values.
         */
        private String ip;
        private GatewayRulesVoBean gatewayRulesVo;

        public String getIp() {
            return ip;
        }

        public GatewayRulesVoBean getGatewayRulesVo() {
            return gatewayRulesVo;
        }

        public static class GatewayRulesVoBean {
            private String ip;
            private String name;
            /**
             * This is the identifier the rules use, where the bean_Two GatewayListBean uses id
             * instead.
             */
            private String uniqueNo;
            private String dns;
            /**
             * Kept as a string, so using it as a port needs parsing.
             */
            private String spaPort;
            private String internalDnsResolveStatus;
            private List<String> inIpList;
            /**
             * Unlike GatewayServerBean, there is no inDomain list here, only inDomainFilter.
             */
            private List<String> inDomainFilter;

            public String getIp() {
                return ip;
            }

            public String getName() {
                return name;
            }

            public String getUniqueNo() {
                return uniqueNo;
            }

            public String getDns() {
                return dns;
            }

            public String getSpaPort() {
                return spaPort;
            }

            public String getInternalDnsResolveStatus() {
                return internalDnsResolveStatus;
            }

            public List<String> getInIpList() {
                return inIpList;
            }

            public List<String> getInDomainFilter() {
                return inDomainFilter;
            }
        }
    }
}
