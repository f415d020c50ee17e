/*
 * Carries a virtual IP report: session ID, IPv4 and IPv6 virtual addresses, and gateway. All four
 * are set-only, and any left unset, such as the IPv6 address when none exists, stays null.
 */
package com.Telnelio.TunnelSdk.utils.Param;

/**
 * 上报虚拟IP的参数
 */
public class VirtualipParam {
    private String sessionId;
    private String virtualIp;
    private String virtualIpV6;
    private String gateway;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setVirtualIp(String virtualIp) {
        this.virtualIp = virtualIp;
    }

    public void setVirtualIpV6(String virtualIpV6) {
        this.virtualIpV6 = virtualIpV6;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }
}
