/*
 * Defines one enum of fixed string pairs that serve both as controller endpoints and as result or
 * event codes. Each constant stores its two strings in final fields set by the constructor and
 * exposes them through code() and desc(). The same code text recurs across constants, so a code
 * string alone does not identify a constant. When the distinction matters, compare enum constants
 * instead.
 */
package com.Telnelio.TunnelSdk.utils.httpcode;

/**
 * SDK的状态码与描述。
 * API_* 常量：code() 为请求方式，desc() 为控制器接口路径，请求地址 = 保存的基础地址(https://host:port) + desc()；
 * API_TERMINALRULES、API_TWO_CHECKBYPOOLID 后接用户ID/网关ID，API_CONTROLLER 后接 "?username=..."。
 * 其余常量：code() 为回调或 TunnelListen 事件中的状态码，desc() 为提示信息。
 */
public enum HttpCode {

    // 控制器接口（类型一）
    API_GENERATEKEY("GET", "/api/v1/users/client/auth/generateKey"),
    /**
     * Request methods here are GET, POST or PUT, the same strings as GlobalVars' GET_REQ_METHOD,
     * POST_REQ_METHOD and PUT_REQ_METHOD.
     */
    API_LOGIN("POST", "/api/v1/users/client/auth/login"),
    API_LOGOUT("POST", "/api/v1/users/client/auth/logout"),
    /**
     * The trailing slash means the ID is appended directly: user ID "u1" gives
     * "/api/v1/terminal/rules/u1".
     */
    API_TERMINALRULES("GET", "/api/v1/terminal/rules/"),
    API_UPDATEUSERSESSION("PUT", "/api/v1/users/session/virtualIp"),
    API_CLEARVIRTUALIP("PUT", "/api/v1/users/session/clearVirtualIp"),

    // 控制器接口（类型二）
    API_TWO_GENERATEKEY("GET", "/api/v2/users/client/auth/generateKey"),
    API_TWO_LOGIN("POST", "/api/v2/users/client/auth/login"),
    API_TWO_LOGOUT("POST", "/api/v2/users/client/auth/logout"),
    /**
     * Has no trailing slash, unlike API_TERMINALRULES, so the version-two path is used without a
     * suffix.
     */
    API_TWO_TERMINALRULES("GET", "/api/v2/terminal/rules"),
    API_TWO_TERMINALCONTROLRULES("GET", "/api/v2/terminal/controlRules"),
    /**
     * Uses POST, while the version-one API_UPDATEUSERSESSION uses PUT, so the method cannot be
     * inferred from the path's purpose.
     */
    API_TWO_UPDATEUSERSESSION("POST", "/api/v2/users/session/virtualIp"),
    /**
     * Gateway ID "42" gives "/api/v2/gateway/checkByPoolId/42".
     */
    API_TWO_CHECKBYPOOLID("GET", "/api/v2/gateway/checkByPoolId/"),
    API_GATAWAY_CODE("POST", "/api/v2/gateway/code"),
    API_CONNECT("GET", "/api/v2/terminal/connectConfig"),
    /**
     * Username "user1" gives "/api/v2/controller/list?username=user1"; a username containing
     * reserved URL characters must be encoded first.
     */
    API_CONTROLLER("GET", "/api/v2/controller/list"),
    API_MQTT("POST", "/api/v2/mqtt/connect"),
    API_apkRelease("GET", "/api/v2/apk/release"),

    // 结果码
    OK("200", "OK"),
    ERROR("-1", "SDK未初始化，请先调用EnSDK_INIT"),
    ERROR_CODE("-2", "网络连接失败，请检查网络或服务器地址"),
    /**
     * Shares "-2" with ERROR_CODE; only desc() tells them apart.
     */
    ERROR_EXCEPTION("-2", "ConnectException"),
    ERROR_KEY_ERROR("-3", "获取密钥失败"),
    ERROR_ACCOUNT_ERROR("-4", "用户名或密码不能为空"),
    ERROR_NETWORK_UNAVAILABLE("-5", "网络不可用"),

    // 网关认证错误
    tunnelError1("0x8000", "网关认证失败(0x8000)：会话无效"),
    /**
     * These codes are hex text with upper-case digits, so String.equals matching is
     * case-sensitive: "0x800b" does not equal tunnelError3's code.
     */
    tunnelError2("0x8009", "网关认证失败(0x8009)：无权访问该网关"),
    tunnelError3("0x800B", "网关认证失败(0x800B)：认证被网关拒绝"),
    tunnelError4("0x8FFF", "网关认证失败：网关无应答或应答无法识别"),

    // 通道状态（TunnelListen 事件）
    START_SERVICE("200", "零信任通道启动成功"),
    /**
     * Tunnel states use "200" to "204". "200" is shared with OK and SERVICE_START_SUCCESS, and
     * "202" with SERVICE_FAILED and both SETUP_FAILED entries.
     */
    STOP_SERVICE("201", "零信任通道已关闭"),
    STOP_SERVICE_ERROR("202", "零信任通道异常断开"),
    SERVICE_START_FAILED("203", "零信任通道建立失败"),
    SERVICE_LOGOUT("204", "登录已失效，请重新登录"),
    SERVICE_START_SUCCESS("200", "零信任通道重连成功"),
    /**
     * Unlike the other messages here, desc() ends in a colon.
     */
    SERVICE_FAILED("202", "通道数据接收异常："),
    SERVICE_ENTRY_START("0", "应用内启动通道服务"),
    THIRD_PARTY_START_SERVICE("0", "第三方应用启动通道服务"),
    SETUP_VIRTUAL_CARD("0", "设置虚拟网卡"),
    SETUP_VIRTUAL_CARD_ipv6("0", "设置IPv6虚拟网卡"),
    SETUP_FAILED_VIRTUAL_CARD("202", "获取虚拟网卡地址失败"),
    SETUP_FAILED_VIRTUAL_CARD_ipv6("202", "获取IPv6虚拟网卡地址失败"),
    PROCESSING_TIMES("0", "通道重连次数"),
    CLOSING_TUNNEL("0", "重连失败，关闭通道"),

    // 接口调用说明（日志）
    EnSDK_INIT("0", "初始化"),
    /**
     * These name SDK calls and all use code "0", so only the constant or its desc() distinguishes
     * them.
     */
    EnSDK_KEY("0", "获取密钥"),
    EnSDK_LOGIN("0", "登录"),
    EnSDK_LOGINOUT("0", "注销"),
    EnSDK_ISRUNNING("0", "查询通道是否运行"),
    EnSDK_DEBUGMODE("0", "设置调试模式"),
    EnSDK_STARTTUNNEL("0", "启动通道"),
    EnSDK_STOPTUNNEL("0", "停止通道"),
    EnSDK_REOPENTUNNEL("0", "重新打开通道"),
    EnSDK_TUNNELLISTENSIGNUP("0", "订阅通道状态"),
    EnSDK_SETDETCTDATA("0", "设置探测请求"),
    EnSDK_NETWORKCHANGES("0", "监听网络变化");

    /**
     * Both fields are final, so a constant's strings cannot change at run time.
     */
    private final String code;
    private final String desc;

    HttpCode(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String code() {
        return code;
    }

    public String desc() {
        return desc;
    }
}
