/*
 * The gateway chosen for the tunnel. It has the same fields as the bean_Two GatewayListBean,
 * except that it is identified by uniqueNo, the identifier CheckGwBean's rules also use. It is a
 * mutable record, and its list setters keep the given lists by reference without copying.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

import java.util.List;

/**
 * 选中的网关
 */
public class GatewayServerBean {
    /**
     * Same key as CheckGwBean.GatewayRulesVoBean.uniqueNo, so values can be copied across without
     * renaming.
     */
    private String uniqueNo;
    private String ip;
    private String name;
    private String dns;
    /**
     * Kept as a string, so turning it into a port number needs parsing.
     */
    private String spaPort;
    private String internalDnsResolveStatus;
    private List<String> inIpList;
    /**
     * CheckGwBean's rules have no such list, so it stays null when a record is copied only from a
     * gateway check.
     */
    private List<String> inDomain;
    private List<String> inDomainFilter;

    public String getUniqueNo() {
        return uniqueNo;
    }

    public void setUniqueNo(String uniqueNo) {
        this.uniqueNo = uniqueNo;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String getSpaPort() {
        return spaPort;
    }

    public void setSpaPort(String spaPort) {
        this.spaPort = spaPort;
    }

    public String getInternalDnsResolveStatus() {
        return internalDnsResolveStatus;
    }

    public void setInternalDnsResolveStatus(String internalDnsResolveStatus) {
        this.internalDnsResolveStatus = internalDnsResolveStatus;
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

    public void setInDomain(List<String> inDomain) {
        this.inDomain = inDomain;
    }

    public List<String> getInDomainFilter() {
        return inDomainFilter;
    }

    public void setInDomainFilter(List<String> inDomainFilter) {
        this.inDomainFilter = inDomainFilter;
    }
}
