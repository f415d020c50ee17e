/*
 * Answer to reporting or clearing the virtual IP for controller type one; it has setters only, so
 * it is filled in code and read back only through serialization.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_One;

/**
 * 上报/清除虚拟IP的应答（类型一）
 */
public class VirtualipBean {
    private String code;
    private String messages;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }
}
