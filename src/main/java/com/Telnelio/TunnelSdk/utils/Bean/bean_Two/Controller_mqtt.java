/*
 * Controller node list delivered by push. It has the same host and port pair as
 * ControllerBean.DataBean, but is its own class read from the messageValue key.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

import java.util.List;

/**
 * 推送下发的控制节点列表
 */
public class Controller_mqtt {
    /**
     * null when the pushed message lacks the key.
     */
    private List<MessageValueBean> messageValue;

    public List<MessageValueBean> getMessageValue() {
        return messageValue;
    }

    public static class MessageValueBean {
        private String host;
        private String publicClientPort;

        public String getHost() {
            return host;
        }

        public String getPublicClientPort() {
            return publicClientPort;
        }
    }
}
