/*
 * Answer listing the controller nodes, each given as a host and its public client port.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

import java.util.List;

/**
 * 控制节点列表应答
 */
public class ControllerBean {
    private String code;
    private String messages;
    /**
     * null, not empty, when the answer has no data key, so check it before iterating.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String host;
        /**
         * Kept as a string; using it to build an address or socket needs parsing.
         */
        private String publicClientPort;

        public String getHost() {
            return host;
        }

        public String getPublicClientPort() {
            return publicClientPort;
        }
    }
}
