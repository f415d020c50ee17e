/*
 * Bundles the values needed to reach a controller and its SPA service: host, controller port, a
 * further service port, SPA port and SPA shared secret. Every field is a plain String with a
 * getter and a setter and no parsing or checks. Ports such as "443" must be converted by whoever
 * uses them, and unset fields are null.
 */
package com.Telnelio.TunnelSdk.utils.Param;

/**
 * 初始化参数：控制器地址与端口、SSL服务端口、SPA端口与SPA密码
 */
public class INITBean {
    private String ensbrainHost;
    private String ensbrainPort;
    private String doorPort;
    private String spaServerPort;
    private String spaSharedSecret;

    public String getEnsbrainHost() {
        return ensbrainHost;
    }

    public void setEnsbrainHost(String ensbrainHost) {
        this.ensbrainHost = ensbrainHost;
    }

    public String getEnsbrainPort() {
        return ensbrainPort;
    }

    public void setEnsbrainPort(String ensbrainPort) {
        this.ensbrainPort = ensbrainPort;
    }

    public String getDoorPort() {
        return doorPort;
    }

    public void setDoorPort(String doorPort) {
        this.doorPort = doorPort;
    }

    public String getSpaServerPort() {
        return spaServerPort;
    }

    public void setSpaServerPort(String spaServerPort) {
        this.spaServerPort = spaServerPort;
    }

    public String getSpaSharedSecret() {
        return spaSharedSecret;
    }

    public void setSpaSharedSecret(String spaSharedSecret) {
        this.spaSharedSecret = spaSharedSecret;
    }
}
