/*
 * Process-wide holder for the current tunnel state, reached through one eagerly created instance.
 * It holds the allowed IPs and domains, the gateways, the routes, the tunnel id, the virtual IPv4
 * and IPv6 addresses and the mask. Getters return the live lists, and setters replace references
 * without copying. Code that keeps a returned list therefore sees later in-place changes, but not
 * a later replacement of the list.
 */
package com.Telnelio.TunnelSdk.utils.Bean;

import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GatewayListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前通道的状态：放行规则、网关列表、路由、虚拟网卡地址与掩码
 */
public class TunnelVars {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static TunnelVars instance = new TunnelVars();

    /**
     * Starts as an empty list, so readers can iterate it before any setter is called.
     */
    private List<String> inIpList = new ArrayList<>();
    /**
     * Has no setter, so it can only be changed in place through the list that getInDomain returns.
     */
    private List<String> inDomain = new ArrayList<>();
    /**
     * Also has no setter and is filled in place through getTunnelsBeans; its elements are the
     * bean_Two gateway type.
     */
    private List<GatewayListBean> tunnelsBeans = new ArrayList<>();
    /**
     * Has a setter but no getter in this class.
     */
    private List<TelnelioTunnelRoute> tunnelRoutes = new ArrayList<>();
    private int tunnelId;
    /**
     * Starts as an empty string rather than null, so callers can test it with isEmpty or length
     * before it is set.
     */
    private String virtualIp = "";
    private String virtualIpv6 = "";
    /**
     * Stays 0 until setMaskIp is called.
     */
    private int maskIp;

    public static TunnelVars getInstance() {
        return instance;
    }

    public List<String> getInIpList() {
        return inIpList;
    }

    public void setInIpList(List<String> inIpList) {
        this.inIpList = inIpList;
    }

    public List<String> getInDomain() {
        return inDomain;
    }

    public List<GatewayListBean> getTunnelsBeans() {
        return tunnelsBeans;
    }

    public void setTunnelRoutes(List<TelnelioTunnelRoute> tunnelRoutes) {
        this.tunnelRoutes = tunnelRoutes;
    }

    public int getTunnelId() {
        return tunnelId;
    }

    public void setTunnelId(int tunnelId) {
        this.tunnelId = tunnelId;
    }

    public String getVirtualIp() {
        return virtualIp;
    }

    public void setVirtualIp(String virtualIp) {
        this.virtualIp = virtualIp;
    }

    public String getVirtualIpv6() {
        return virtualIpv6;
    }

    public void setVirtualIpv6(String virtualIpv6) {
        this.virtualIpv6 = virtualIpv6;
    }

    public int getMaskIp() {
        return maskIp;
    }

    public void setMaskIp(int maskIp) {
        this.maskIp = maskIp;
    }
}
