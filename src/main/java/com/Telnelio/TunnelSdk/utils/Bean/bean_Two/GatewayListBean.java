package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

import java.util.List;

/**
 * 网关
 */
public class GatewayListBean {
    private String id;
    private String ip;
    private String name;
    private String dns;
    private String spaPort;
    private String internalDnsResolveStatus;
    private List<String> inIpList;
    private List<String> inDomain;
    private List<String> inDomainFilter;

    public void setId(String id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public void setSpaPort(String spaPort) {
        this.spaPort = spaPort;
    }

    public void setInternalDnsResolveStatus(String internalDnsResolveStatus) {
        this.internalDnsResolveStatus = internalDnsResolveStatus;
    }

    public void setInIpList(List<String> inIpList) {
        this.inIpList = inIpList;
    }

    public void setInDomain(List<String> inDomain) {
        this.inDomain = inDomain;
    }

    public void setInDomainFilter(List<String> inDomainFilter) {
        this.inDomainFilter = inDomainFilter;
    }
}
