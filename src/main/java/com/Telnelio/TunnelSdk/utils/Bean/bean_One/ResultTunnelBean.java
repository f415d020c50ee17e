/*
 * Result of reopening the tunnel for controller type one, built through setters. Its gateway
 * record is created with the object, so getGateway_list() never returns null on a new instance.
 * The nested GatewayListBean is separate from the same-named classes in ResultBean and bean_Two.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_One;

import java.util.List;

/**
 * 重新打开通道的结果（类型一）
 */
public class ResultTunnelBean {
    private String code;
    private String messages;
    /**
     * Created eagerly, so callers can set the address and lists straight away.
     */
    private GatewayListBean gateway_list = new GatewayListBean();

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public GatewayListBean getGateway_list() {
        return gateway_list;
    }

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

        /**
         * Stores the given list by reference without copying.
         */
        public void setInIpList(List<String> inIpList) {
            this.inIpList = inIpList;
        }
    }
}
