/*
 * Parameters for refreshing a gateway code; it has setters only, so its values leave the object
 * only when it is serialized into a request.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * 刷新网关编码的参数
 */
public class Gateway_codeParam {
    private String unique;
    private String changeType;

    public void setUnique(String unique) {
        this.unique = unique;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }
}
