/*
 * Keeps the SDK's settings and session values in one private SharedPreferences file, stores
 * structured data there as Gson JSON, and posts tunnel status events on EventBus. Access goes
 * through the shared instance. Getters read the file through the given Context, and setters write
 * it synchronously with commit. JSON beans read back as new empty beans when nothing was saved,
 * and login details are stored per account and decrypted on read. It also collects device details:
 * a generated ID, IPv4 addresses, a MAC address and DNS lookups.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.DetctDataBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.LoginInformationBean;
import com.Telnelio.TunnelSdk.utils.Param.LOGINBean;
import com.Telnelio.TunnelSdk.utils.VersionCodeUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;

/**
 * SDK的本地配置（SharedPreferences）、会话数据、JSON解析、日志开关与通道状态通知
 */
public class Utils {
    /**
     * Every get, set and remove here goes through this file name, so renaming it would leave
     * earlier saved values unreachable.
     */
    private static final String PREFS = "EnSDK_config";
    private static final String TAG = "EnSDK";
    private static Utils instance = new Utils();

    /**
     * VPN授权状态：0 申请中，1 已授权，-1 拒绝或认证失败
     */
    public static int ISAUTHORIZATION = 0;
    /**
     * 日志开关（EnSDK_DEBUGMODE）
     */
    public static boolean LOGSWITCH = false;

    private final Gson gson = new Gson();

    public static Utils getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String getString(Context context, String key) {
        // A missing key reads as an empty string, not null. getLOGINBean and getUniqueID rely on
        // this when they test isEmpty.
        return prefs(context).getString(key, "");
    }

    private void putString(Context context, String key, String value) {
        // commit writes synchronously and blocks the calling thread, so the value is stored before
        // the setter returns. Its success result is ignored.
        prefs(context).edit().putString(key, value).commit();
    }

    private void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    public static void LOG_Show(String msg) {
        if (LOGSWITCH) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public void LOG_Show(String tag, String msg) {
        if (LOGSWITCH) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    /**
     * 发送通道状态通知
     */
    public void setTunnelListen(String code, String content) {
        // Subscribers to ReceiveBean.TunnelListen on the default EventBus receive this code and
        // text, for example the network-unavailable pair from NetworkConnectChangedReceiver.
        ReceiveBean.TunnelListen tunnelListen = new ReceiveBean.TunnelListen();
        tunnelListen.setMycontent(code, content);
        EventBus.getDefault().post(tunnelListen);
    }

    /**
     * JSON转对象；不是合法JSON或为空时抛出IOException
     */
    public Object toJson(String json, Class clazz) throws IOException {
        Object object;
        try {
            // Gson reports malformed input as JsonParseException. It is rethrown as IOException so
            // that callers handle a single checked type.
            object = gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            throw new IOException("invalid json: " + e.getMessage(), e);
        }
        // Gson returns null for null or empty input, so an empty string ends here as "empty json"
        // instead of producing a null result.
        if (object == null) {
            throw new IOException("empty json");
        }
        return object;
    }

    public boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public boolean nonEmpty(List list) {
        return !isEmpty(list);
    }

    // ---------------- 控制器地址与类型 ----------------

    public String getSaveBaseUrl(Context context) {
        return getString(context, "base_url");
    }

    public void setSaveBaseUrl(Context context, String url) {
        putString(context, "base_url", url);
    }

    /**
     * 控制器类型：1 或 2，未确定时为0
     */
    public int getSERVERTYPE(Context context) {
        return prefs(context).getInt("server_type", 0);
    }

    public void setSERVERTYPE(Context context, int type) {
        prefs(context).edit().putInt("server_type", type).commit();
    }

    // ---------------- 会话：cookie、凭证、版本、签名 ----------------

    public String getCookie(Context context) {
        return getString(context, "cookie");
    }

    public void setCookie(Context context, String cookie) {
        putString(context, "cookie", cookie);
    }

    public void clearCookie(Context context) {
        remove(context, "cookie");
    }

    public String getToken(Context context) {
        return getString(context, "token");
    }

    public void setToken(Context context, String token) {
        putString(context, "token", token);
    }

    public void clearToken(Context context) {
        remove(context, "token");
    }

    public void setTokenVersion(Context context, String version) {
        putString(context, "token_version", version);
    }

    public void clearTokenVersion(Context context) {
        remove(context, "token_version");
    }

    /**
     * 控制器应答带 Version 头（按网关下发规则的版本）
     */
    public boolean getVersion(Context context) {
        return prefs(context).getBoolean("version", false);
    }

    public void setVersion(Context context, boolean version) {
        prefs(context).edit().putBoolean("version", version).commit();
    }

    public void clearVersion(Context context) {
        remove(context, "version");
    }

    /**
     * 控制器应答带 Current-Version 头（类型一，1.2.0及以上）
     */
    public boolean getCurrent_Version(Context context) {
        return prefs(context).getBoolean("current_version", false);
    }

    public void setCurrent_Version(Context context, boolean currentVersion) {
        prefs(context).edit().putBoolean("current_version", currentVersion).commit();
    }

    public void setFinger(Context context, String finger) {
        putString(context, "finger", finger);
    }

    public void setRequestId(Context context, String requestId) {
        putString(context, "request_id", requestId);
    }

    /**
     * Set-Cookie 头合成 Cookie 请求头：各条的 name=value 以 "; " 连接
     */
    public String encodeCookie(List<String> cookies) {
        StringBuilder sb = new StringBuilder();
        for (String cookie : cookies) {
            // Only the text before the first ';' is kept. For example, "sid=abc; Path=/; HttpOnly"
            // and "lang=zh" give "sid=abc; lang=zh". Blank entries are skipped so no stray
            // separator appears.
            String pair = cookie.split(";")[0].trim();
            if (pair.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(pair);
        }
        return sb.toString();
    }

    /**
     * 应答头的取值（多条时以 "," 连接）
     */
    public String encodeRequestId(List<String> values) {
        // Values " a " and "b" give "a,b", and an empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(value.trim());
        }
        return sb.toString();
    }

    // ---------------- 用户与网关数据（JSON） ----------------

    public CoreDataBean getCoreData(Context context) {
        // An unsaved key reads as an empty string, which Gson turns into null, so a new empty bean
        // is returned instead. Changes to it are stored only after setCoreData. The SpaGateway and
        // Detct getters below work the same way.
        CoreDataBean bean = gson.fromJson(getString(context, "core_data"), CoreDataBean.class);
        return bean == null ? new CoreDataBean() : bean;
    }

    public void setCoreData(Context context, CoreDataBean bean) {
        putString(context, "core_data", gson.toJson(bean));
    }

    public CoreDataBean.SpaGatewayData getSpaGatewayData(Context context) {
        CoreDataBean.SpaGatewayData bean = gson.fromJson(getString(context, "spa_gateway"), CoreDataBean.SpaGatewayData.class);
        return bean == null ? new CoreDataBean.SpaGatewayData() : bean;
    }

    public void setSpaGatewayData(Context context, CoreDataBean.SpaGatewayData bean) {
        putString(context, "spa_gateway", gson.toJson(bean));
    }

    public DetctDataBean getDetctData(Context context) {
        DetctDataBean bean = gson.fromJson(getString(context, "detct_data"), DetctDataBean.class);
        return bean == null ? new DetctDataBean() : bean;
    }

    /**
     * 保存探测请求，并打开通道启动后的探测
     */
    public void setDetctData(Context context, DetctDataBean bean) {
        putString(context, "detct_data", gson.toJson(bean));
        // Each save sets GlobalVars' TanceCode flag to true, even for an empty bean. Reading with
        // getDetctData never sets it.
        GlobalVars.getInstance().setTanceCode(true);
    }

    /**
     * 当前网关地址，格式 "域名:端口||IP:端口||端口"
     */
    public String getGateway_Ip(Context context) {
        return getString(context, "gateway_ip");
    }

    public void setGateway_Ip(Context context, String gatewayIp) {
        putString(context, "gateway_ip", gatewayIp);
    }

    /**
     * 按帐号保存登录信息，供快捷登录使用
     */
    public void setLoginInformation(Context context, LoginInformationBean bean) {
        JsonObject json = gson.toJsonTree(bean).getAsJsonObject();
        // The key is "login_" plus the bean's account field, so saving again for the same account
        // replaces the earlier entry.
        putString(context, "login_" + json.get("account").getAsString(), json.toString());
    }

    /**
     * 取出帐号保存的登录信息并还原密码；没有保存时为null
     */
    public LOGINBean getLOGINBean(Context context, String account) {
        // Reads the same "login_" + account key that setLoginInformation writes. An empty value
        // means nothing was saved for this account.
        String saved = getString(context, "login_" + account);
        if (saved.isEmpty()) {
            return null;
        }
        try {
            JsonObject info = gson.fromJson(saved, JsonObject.class);
            // The AES key is the UTF-8 bytes of the stored "oldkey" string, and the IV is that
            // string reversed, so the IV has the same byte length as the key. CBC needs a 16-byte
            // IV, so only a 16-byte key initialises. Any other length throws here and the method
            // returns null.
            String key = info.get("oldkey").getAsString();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(new StringBuilder(key).reverse().toString().getBytes(StandardCharsets.UTF_8)));
            // The saved password is Base64 without line breaks. A wrong key or damaged text fails
            // the padding check in doFinal, and that failure, like a missing field, is caught
            // below and returns null.
            byte[] plain = cipher.doFinal(Base64.decode(info.get("encryptedpassword").getAsString(), Base64.NO_WRAP));
            JsonObject login = new JsonObject();
            login.addProperty("username", info.get("account").getAsString());
            login.addProperty("password", new String(plain, StandardCharsets.UTF_8));
            // type is copied as the stored JSON element, so LOGINBean receives the value as
            // setLoginInformation saved it.
            login.add("type", info.get("type"));
            return gson.fromJson(login, LOGINBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---------------- 设备信息 ----------------

    public String getVersionName(Context context) {
        return VersionCodeUtil.getVersionName(context);
    }

    /**
     * 设备特征码：首次使用时生成并保存
     */
    public String getUniqueID(Context context) {
        String id = getString(context, "unique_id");
        if (id.isEmpty()) {
            // A random UUID without its dashes is 32 hex characters. Once saved, it is returned on
            // every later call.
            id = UUID.randomUUID().toString().replace("-", "");
            putString(context, "unique_id", id);
        }
        return id;
    }

    /**
     * 本机的IPv4地址（不含回环），多个以 "," 连接；没有时为null
     */
    public static String getIpAddressString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(address.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            // A failure part way through keeps the addresses gathered before it. null is returned
            // only when nothing was found.
            e.printStackTrace();
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * 第一个有硬件地址的网卡的MAC；取不到时为 "02:00:00:00:00:00"
     */
    public String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Interfaces without a hardware address, and loopback interfaces, are passed over,
                // so the first remaining interface in enumeration order supplies the result.
                if (mac == null || mac.length == 0 || ni.isLoopback()) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(":");
                    }
                    // b & 0xFF removes Java's byte sign, so byte -1 prints as "FF" and not as a
                    // negative number. For example, bytes 0x0A and 0x1B give "0A:1B".
                    sb.append(String.format("%02X", b & 0xFF));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same fixed text is returned when no interface qualifies and when listing fails, so
        // callers cannot tell the two cases apart.
        return "02:00:00:00:00:00";
    }

    /**
     * 解析域名为IP地址；失败时为空串
     */
    public String getInetAddress(Context context, String host) {
        try {
            // getByName may block on a DNS lookup and uses the first address found. A literal IP
            // comes back as the same address.
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            LOG_Show("getInetAddress: " + host + " " + e);
            // Any failure, such as an unknown host, returns an empty string instead of null.
            return "";
        }
    }
}
