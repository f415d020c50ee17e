package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

import java.util.List;

/**
 * 选中的网关
 */
public class GatewayServerBean {
    private String uniqueNo;
    private String ip;
    private String name;
    private String dns;
    private String spaPort;
    private String internalDnsResolveStatus;
    private List<String> inIpList;
    private List<String> inDomain;
    private List<String> inDomainFilter;

    public String getUniqueNo() {
        return uniqueNo;
    }

    public String getIp() {
        return ip;
    }

    public String getName() {
        return name;
    }

    public String getDns() {
        return dns;
    }

    public String getSpaPort() {
        return spaPort;
    }

    public String getInternalDnsResolveStatus() {
        return internalDnsResolveStatus;
    }

    public List<String> getInIpList() {
        return inIpList;
    }

    public List<String> getInDomain() {
        return inDomain;
    }

    public List<String> getInDomainFilter() {
        return inDomainFilter;
    }
}
