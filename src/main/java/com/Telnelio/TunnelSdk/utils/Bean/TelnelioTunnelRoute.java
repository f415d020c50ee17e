/*
 * One tunnel route as a network address and a subnet mask, both kept as strings with no parsing or
 * validation.
 */
package com.Telnelio.TunnelSdk.utils.Bean;

/**
 * 通道路由：网段地址与子网掩码
 */
public class TelnelioTunnelRoute {
    private String fnRouteIp;
    private String subnetMask;

    public void setFnRouteIp(String fnRouteIp) {
        this.fnRouteIp = fnRouteIp;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }
}
