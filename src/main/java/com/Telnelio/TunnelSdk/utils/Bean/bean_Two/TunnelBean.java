/*
 * Models the tunnel-rules response: a code and a message, plus data holding a list of gateways.
 * Each gateway has an id, an address string, a name, a unique number, DNS, an SPA port, a DNS
 * resolve status and three string lists. Nothing initializes data or the nested fields, and the
 * nested classes have no setters. Values therefore appear only when something writes the private
 * fields directly, so callers should expect null at each level.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

import java.util.List;

/**
 * 通道规则应答（类型二）；ip 为 "域名:端口||IP:端口||端口"
 */
public class TunnelBean {
    private String code;
    private String messages;
    /**
     * Null until setData is called; check it before reaching getGateway_list().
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

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Has no setter and no initializer, so getGateway_list() returns null unless the field is
         * written directly; an absent list and an empty list must be handled separately.
         */
        private List<GatewayListBean> gateway_list;

        public List<GatewayListBean> getGateway_list() {
            return gateway_list;
        }

        public static class GatewayListBean {
            private String id;
            /**
             * Combines several addresses separated by "||". String.split takes a regex, so
             * split("\\|\\|") is needed; split("||") would split between every character.
             */
            private String ip;
            private String name;
            private String uniqueNo;
            private String dns;
            /**
             * Kept as text; Integer.parseInt on it throws NumberFormatException when it is null,
             * empty or non-numeric.
             */
            private String spaPort;
            private String internalDnsResolveStatus;
            /**
             * These three lists are null when never filled. Their getters hand out the stored list
             * itself, so changes made by one caller are seen by every holder of this entry.
             */
            private List<String> inIpList;
            private List<String> inDomainFilter;
            private List<String> inDomain;

            public String getId() {
                return id;
            }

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

            public List<String> getInDomain() {
                return inDomain;
            }
        }
    }
}
