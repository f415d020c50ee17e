/*
 * Models the terminal control-rules response: a code, a message and a list of scopes. Each scope
 * has a scope ID and a list of policy actions given as type, action and policy strings. Only the
 * outer class has setters; nested values come only from direct writes to their private fields, so
 * any level may be null.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

import java.util.List;

/**
 * 终端控制规则应答
 */
public class TunnelBeanTwo {
    private String code;
    private String messages;
    /**
     * Unlike TunnelBean, data is a list at the top level, so an empty rule set can arrive as an
     * empty list or as null.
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
        private String scopeId;
        private List<PolicyActionVosBean> policyActionVos;

        public String getScopeId() {
            return scopeId;
        }

        public List<PolicyActionVosBean> getPolicyActionVos() {
            return policyActionVos;
        }

        public static class PolicyActionVosBean {
            /**
             * All three are free strings with no allowed values enforced here, so comparisons must
             * match case and spelling exactly.
             */
            private String type;
            private String action;
            private String policy;

            public String getType() {
                return type;
            }

            public String getAction() {
                return action;
            }

            public String getPolicy() {
                return policy;
            }
        }
    }
}
