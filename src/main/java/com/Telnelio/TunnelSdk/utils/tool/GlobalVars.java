/*
 * Holds SDK-wide mutable state in one eagerly created instance reached through getInstance(). The
 * state covers init and login parameters, controller addresses, the chosen gateway and its lists,
 * tunnel rules and DNS, and retry and probe settings. Every accessor reads or writes a plain field
 * with no validation, copying or locking, so a value set by one caller is seen as-is by all
 * others. No field is volatile, so callers that use it from several threads must add their own
 * synchronization. Fields never set keep Java defaults of null, false or 0, except the three given
 * initial values.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.TunnelBean;
import com.Telnelio.TunnelSdk.utils.Param.INITBean;
import com.Telnelio.TunnelSdk.utils.Param.LOGINBean;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK运行期的全局状态：初始化与登录参数、控制节点、当前网关、通道规则与DNS、重连与探测配置
 */
public class GlobalVars {
    /**
     * These match the code() strings of HttpCode's API constants: GET, POST and PUT.
     */
    public static final String GET_REQ_METHOD = "GET";
    public static final String POST_REQ_METHOD = "POST";
    public static final String PUT_REQ_METHOD = "PUT";

    /**
     * Created when the class loads, and every getInstance() call returns this same object. No
     * method here resets it, so its state lasts for the life of the process.
     */
    private static GlobalVars instance = new GlobalVars();

    private String username;
    /**
     * Stored by reference, so later changes to the caller's LOGINBean are visible here.
     */
    private LOGINBean loginBeans;
    /**
     * The two INITBean lists are separate: setting one leaves the other unchanged, and both are
     * null until set.
     */
    private List<INITBean> initBeans;
    private List<INITBean> initBeans_one;
    /**
     * Independent of ENSBRAIN_SERVER; updating one host does not update the other.
     */
    private String ensbrainHost_mqtt;
    /**
     * ENSBRAIN_SERVER and GATEWAY_SERVER each have a JSON companion. Each pair is set separately,
     * so nothing here keeps a value and its JSON in step.
     */
    private String ENSBRAIN_SERVER;
    private String ENSBRAIN_SERVER_JSON;
    private String GATEWAY_SERVER;
    private String GATEWAY_SERVER_JSON;
    /**
     * The current gateway's domain name, IP and ID are three independent fields, so switching
     * gateways means setting each one.
     */
    private String gateway_domain_name;
    private String gateway_ip;
    private String gateway_id;
    private String gateWay_Name;
    /**
     * gateWay_List, gateWay_Name, GATEWAY_SERVER and GATEWAY_SERVER_JSON have setters only in this
     * class.
     */
    private List<TunnelBean.DataBean.GatewayListBean> gateWay_List;
    private List<String> gateWay_InIpList;
    private List<String> gateWay_InDomainFilter;
    /**
     * The only list created up front, so getTunnel_ip() returns an empty list rather than null
     * until setTunnel_ip replaces it.
     */
    private List<List<TunnelBean.DataBean.GatewayListBean>> tunnel_ip = new ArrayList<>();
    private String tunnel_DNS;
    private String tunnel_DNSResolveStatus;
    private String connect_json;
    /**
     * The defaults 3 and 3000 apply until the setters overwrite them; the other numeric fields
     * start at 0.
     */
    private int connect_count = 3;
    private long connect_time = 3000;
    private String RETRY_CONF;
    /**
     * These share their names with the four ints in Tunnel_ConnectBean.DataBean. All stay 0 until
     * their setters run, so a 0 here can mean never configured.
     */
    private int retryTimes;
    private int retryInterval;
    private int detectTimes;
    private int detectInterval;
    /**
     * All flags start false; REGATE, LOGIN_OUT, VPN_flag and log_flag can be set but have no
     * getter here.
     */
    private boolean tanceCode;
    private boolean VPN_COUNT;
    private boolean RELOGIN;
    private boolean REGATE;
    private boolean LOGIN_OUT;
    private boolean VPN_flag;
    private boolean log_flag;
    private int recodetime;
    /**
     * token, userInputUrl, userInputPort, recodetime and diagnose_ms are also set-only in this
     * class.
     */
    private String token;
    private String userInputUrl;
    private int userInputPort;
    private List<String> diagnose_ms;

    public static GlobalVars getInstance() {
        return instance;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public LOGINBean getLoginBeans() {
        return loginBeans;
    }

    public void setLoginBeans(LOGINBean loginBeans) {
        this.loginBeans = loginBeans;
    }

    public List<INITBean> getInitBeans() {
        return initBeans;
    }

    public void setInitBeans(List<INITBean> initBeans) {
        this.initBeans = initBeans;
    }

    public List<INITBean> getInitBeans_one() {
        return initBeans_one;
    }

    public void setInitBeans_one(List<INITBean> initBeans_one) {
        this.initBeans_one = initBeans_one;
    }

    public String getEnsbrainHost_mqtt() {
        return ensbrainHost_mqtt;
    }

    public void setEnsbrainHost_mqtt(String ensbrainHost_mqtt) {
        this.ensbrainHost_mqtt = ensbrainHost_mqtt;
    }

    public String getENSBRAIN_SERVER() {
        return ENSBRAIN_SERVER;
    }

    public void setENSBRAIN_SERVER(String ENSBRAIN_SERVER) {
        this.ENSBRAIN_SERVER = ENSBRAIN_SERVER;
    }

    public String getENSBRAIN_SERVER_JSON() {
        return ENSBRAIN_SERVER_JSON;
    }

    public void setENSBRAIN_SERVER_JSON(String ENSBRAIN_SERVER_JSON) {
        this.ENSBRAIN_SERVER_JSON = ENSBRAIN_SERVER_JSON;
    }

    public void setGATEWAY_SERVER(String GATEWAY_SERVER) {
        this.GATEWAY_SERVER = GATEWAY_SERVER;
    }

    public void setGATEWAY_SERVER_JSON(String GATEWAY_SERVER_JSON) {
        this.GATEWAY_SERVER_JSON = GATEWAY_SERVER_JSON;
    }

    public String getGateway_domain_name() {
        return gateway_domain_name;
    }

    public void setGateway_domain_name(String gateway_domain_name) {
        this.gateway_domain_name = gateway_domain_name;
    }

    public String getGateway_ip() {
        return gateway_ip;
    }

    public void setGateway_ip(String gateway_ip) {
        this.gateway_ip = gateway_ip;
    }

    public String getGateway_id() {
        return gateway_id;
    }

    public void setGateway_id(String gateway_id) {
        this.gateway_id = gateway_id;
    }

    public void setGateWay_Name(String gateWay_Name) {
        this.gateWay_Name = gateWay_Name;
    }

    public void setGateWay_List(List<TunnelBean.DataBean.GatewayListBean> gateWay_List) {
        this.gateWay_List = gateWay_List;
    }

    public List<String> getGateWay_InIpList() {
        return gateWay_InIpList;
    }

    public void setGateWay_InIpList(List<String> gateWay_InIpList) {
        this.gateWay_InIpList = gateWay_InIpList;
    }

    public List<String> getGateWay_InDomainFilter() {
        return gateWay_InDomainFilter;
    }

    public void setGateWay_InDomainFilter(List<String> gateWay_InDomainFilter) {
        this.gateWay_InDomainFilter = gateWay_InDomainFilter;
    }

    public List<List<TunnelBean.DataBean.GatewayListBean>> getTunnel_ip() {
        // Returns the stored list itself, not a copy, so adding to it changes the shared state
        // that every other reader sees.
        return tunnel_ip;
    }

    public void setTunnel_ip(List<List<TunnelBean.DataBean.GatewayListBean>> tunnel_ip) {
        // Accepts null, after which getTunnel_ip() returns null too.
        this.tunnel_ip = tunnel_ip;
    }

    public String getTunnel_DNS() {
        return tunnel_DNS;
    }

    public void setTunnel_DNS(String tunnel_DNS) {
        this.tunnel_DNS = tunnel_DNS;
    }

    public String getTunnel_DNSResolveStatus() {
        return tunnel_DNSResolveStatus;
    }

    public void setTunnel_DNSResolveStatus(String tunnel_DNSResolveStatus) {
        this.tunnel_DNSResolveStatus = tunnel_DNSResolveStatus;
    }

    public String getConnect_json() {
        return connect_json;
    }

    public void setConnect_json(String connect_json) {
        this.connect_json = connect_json;
    }

    public int getConnect_count() {
        return connect_count;
    }

    public void setConnect_count(int connect_count) {
        // No range check, so 0 or a negative count is stored as given.
        this.connect_count = connect_count;
    }

    public long getConnect_time() {
        return connect_time;
    }

    public void setConnect_time(long connect_time) {
        // Also unchecked: any long, including 0 or a negative one, is stored as given.
        this.connect_time = connect_time;
    }

    public String getRETRY_CONF() {
        return RETRY_CONF;
    }

    public void setRETRY_CONF(String RETRY_CONF) {
        // RETRY_CONF is a string kept apart from the four int settings; setting it does not update
        // them.
        this.RETRY_CONF = RETRY_CONF;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    public int getDetectTimes() {
        return detectTimes;
    }

    public void setDetectTimes(int detectTimes) {
        this.detectTimes = detectTimes;
    }

    public int getDetectInterval() {
        return detectInterval;
    }

    public void setDetectInterval(int detectInterval) {
        this.detectInterval = detectInterval;
    }

    public boolean isTanceCode() {
        return tanceCode;
    }

    public void setTanceCode(boolean tanceCode) {
        this.tanceCode = tanceCode;
    }

    public boolean isVPN_COUNT() {
        return VPN_COUNT;
    }

    public void setVPN_COUNT(boolean VPN_COUNT) {
        this.VPN_COUNT = VPN_COUNT;
    }

    public boolean isRELOGIN() {
        return RELOGIN;
    }

    public void setRELOGIN(boolean RELOGIN) {
        this.RELOGIN = RELOGIN;
    }

    public void setREGATE(boolean REGATE) {
        this.REGATE = REGATE;
    }

    public void setLOGIN_OUT(boolean LOGIN_OUT) {
        this.LOGIN_OUT = LOGIN_OUT;
    }

    public void setVPN_flag(boolean VPN_flag) {
        this.VPN_flag = VPN_flag;
    }

    public void setLog_flag(boolean log_flag) {
        this.log_flag = log_flag;
    }

    public void setRecodetime(int recodetime) {
        this.recodetime = recodetime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserInputUrl(String userInputUrl) {
        this.userInputUrl = userInputUrl;
    }

    public void setUserInputPort(int userInputPort) {
        this.userInputPort = userInputPort;
    }

    public void setDiagnose_ms(List<String> diagnose_ms) {
        this.diagnose_ms = diagnose_ms;
    }
}
