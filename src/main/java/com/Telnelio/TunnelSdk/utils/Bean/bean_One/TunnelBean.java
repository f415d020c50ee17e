/*
 * Tunnel rule answer for controller type one. The top level holds code, messages and data, and
 * data holds the server, the filter rules and a list of gateways. Each gateway carries its
 * address, DNS, SPA port, DNS-resolve status and its own IP and domain lists. Field names with
 * underscores are the JSON keys exactly, since nothing renames them. Any part missing from the
 * answer stays null after parsing.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_One;

import java.util.List;

/**
 * 通道规则应答（类型一）
 */
public class TunnelBean {
    private String code;
    private String messages;
    /**
     * null when the answer has no data, for example on an error code, so check it before using
     * getData().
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
        private String server;
        /**
         * The allowed IPs and domain filters for the whole answer, kept apart from the per-gateway
         * lists.
         */
        private FilterRulesBean filter_rules;
        /**
         * null, not empty, when the key is missing from the answer.
         */
        private List<GatewayListBean> gateway_list;

        public String getServer() {
            return server;
        }

        public FilterRulesBean getFilter_rules() {
            return filter_rules;
        }

        public List<GatewayListBean> getGateway_list() {
            return gateway_list;
        }

        public static class FilterRulesBean {
            private List<String> in_ip_list;
            private List<String> in_domain_filter;

            public List<String> getIn_ip_list() {
                return in_ip_list;
            }

            public List<String> getIn_domain_filter() {
                return in_domain_filter;
            }
        }

        public static class GatewayListBean {
            private String id;
            private String ip;
            private String dns;
            /**
             * Kept as a string, so any use as a port number needs parsing and can fail on a bad
             * value.
             */
            private String spaPort;
            /**
             * The key is spelled internalDNSResolveStatus here, with upper-case DNS, unlike
             * internalDnsResolveStatus in the bean_Two classes; a field-name mapping is
             * case-sensitive, so each class matches only its own spelling.
             */
            private String internalDNSResolveStatus;
            private List<String> inIpList;
            private List<String> inDomain;
            /**
             * A domain filter kept next to inDomain; each is read from its own key.
             */
            private List<String> inDomainFilter;

            public String getId() {
                return id;
            }

            public String getIp() {
                return ip;
            }

            public String getDns() {
                return dns;
            }

            public String getSpaPort() {
                return spaPort;
            }

            public String getInternalDNSResolveStatus() {
                return internalDNSResolveStatus;
            }

            public List<String> getInIpList() {
                return inIpList;
            }

            public List<String> getInDomain() {
                return inDomain;
            }

            public List<String> getInDomainFilter() {
                return inDomainFilter;
            }
        }
    }
}
