/*
 * Sends one UDP SPA packet whose content comes from the native sendSPAPacket in the EnSDK library.
 * Each entry point first sets the public fields access_str, resolved_ip, server_port and
 * passwd_str. The controller path takes them from preferences and the gateway path from saved
 * gateway data. Each then sends from a new thread, which reads resolved_ip and server_port from
 * this shared singleton when it runs.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.Telnelio.TunnelSdk.R;
import com.Telnelio.TunnelSdk.utils.Bean.StringUtils;
import com.Telnelio.TunnelSdk.utils.SecurityUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SendSpa {
    public String access_str = null;
    public String resolved_ip = null;
    public String server_port = null;
    public String passwd_str = null;
    /**
     * Implemented natively; a null result means no packet is sent, in both senders.
     */
    public native String sendSPAPacket();
    public static SendSpa sendSpa = new SendSpa();
    private SendSpa() {
    }
    public static SendSpa getInstance(){
        return sendSpa;
    }
    /**
     * Controller variant: preferences supply the host, comma-separated knock ports, and the SPA
     * server port and encrypted password.
     */
    public void doSpaInController(Context context) {
        //控制器
        SharedPreferences sharedPreferences = context.getSharedPreferences("jzz", Context.MODE_PRIVATE);
        String dress = sharedPreferences.getString("dress", "");
        String dress_Port = sharedPreferences.getString("dress_Port", "");
        String door_Port = sharedPreferences.getString("door_Port", "");
        String serverPort = sharedPreferences.getString("ServerPort", "");
        String passwdStr = sharedPreferences.getString("PasswdStr", "");
        try {
            // If decryption throws, the stored text is kept and used as is.
            passwdStr = EncryptUtils.getInstance().decrypt(passwdStr);
            Log.i("SpaSaSharedSecret", "passwdStr decrypted");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!StringUtils.isEmpty(dress) && !StringUtils.isEmpty(door_Port)) {
            // e.g. "80,443" becomes "tcp/80,tcp/443", and "22" becomes "tcp/22".
            if (door_Port.contains(",")) {
                String[] ss = door_Port.split("[,]");
                access_str = "tcp/" + TextUtils.join(",tcp/", ss);
            } else {
                access_str = "tcp/" + door_Port;
            }
            resolved_ip = dress;
        } else {
            // Without both host and ports, only access_str is cleared; resolved_ip keeps whatever
            // value it had before.
            access_str = null;
        }
        if (!StringUtils.isEmpty(serverPort) && !StringUtils.isEmpty(passwdStr)) {
            server_port = serverPort;
            passwd_str = passwdStr;
        } else {
            // A missing port or password falls back to resource defaults, with the default
            // password MD5-hashed in lower case.
            server_port = context.getString(R.string.spa_default_port);
            passwd_str = SecurityUtils.lowerCaseMd5Encode(context.getString(R.string.spa_default_password));
        }
        try {
            System.loadLibrary("EnSDK");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        new Thread(new Runnable() {
            InetAddress address = null;

            @Override
            public void run() {
                try {
                    InetAddress[] addrs = InetAddress.getAllByName(resolved_ip);
                    if (addrs.length <= 0) return;
                    // Only the first resolved address is used.
                    address = addrs[0];
                    String spaPkt = sendSPAPacket();//发包
                    if (spaPkt != null) {
                        // The packet text goes out as bytes in the platform default charset; a
                        // non-numeric server_port throws, and the outer catch logs it.
                        byte[] SpaBuff = spaPkt.getBytes();
                        DatagramPacket spaDgramPkt = new DatagramPacket(
                                SpaBuff, SpaBuff.length, address, Integer.parseInt(server_port));
                        DatagramSocket sock = new DatagramSocket();
                        try {
                            sock.send(spaDgramPkt);
                        } catch (IOException e) {
                            MyLog.v("doSpaInController", "IOException: " + e.getMessage());
                        }
                        sock.close();
                    }
                } catch (Exception e) {
                    MyLog.v("doSpaInController", "IOException: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Gateway variant: all four fields come from the saved gateway data, with a single TCP port in
     * access_str.
     */
    public void doSpaInGateway(Context context) {
        //网关
        CoreDataBean.SpaGatewayData spaGatewayBean = Utils.getInstance().getSpaGatewayData(context);
        access_str = "tcp/" + spaGatewayBean.getTelnelioPort();
        resolved_ip = spaGatewayBean.getTelnelioIp();
        server_port = spaGatewayBean.getSpaPort();
        passwd_str = spaGatewayBean.getSpaPassword();
        try {
            System.loadLibrary("EnSDK");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        new Thread(new Runnable() {
            InetAddress address = null;

            @Override
            public void run() {
                String spaPkt;
                try {
                    InetAddress[] addrs = InetAddress.getAllByName(resolved_ip);
                    if (addrs.length <= 0) return;
                    address = addrs[0];

                    spaPkt = sendSPAPacket();//发包
                    if (spaPkt == null) return;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.v("sendspa", "run: " + e.toString());
                    return;
                }
                // Resolution and packet creation are caught apart from sending, so either failure
                // ends the thread before any socket is opened.
                try {
                    byte[] SpaBuff = spaPkt.getBytes();
                    DatagramPacket spaDgramPkt = new DatagramPacket(
                            SpaBuff, SpaBuff.length, address, Integer.parseInt(server_port));
                    DatagramSocket sock = new DatagramSocket();
                    try {
                        sock.send(spaDgramPkt);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    sock.close();
                } catch (Exception e) {
                    try {
                        MyLog.v("doSpaInGateway", "IOException: " + e.getMessage());
                    } catch (Exception el) {
                        el.printStackTrace();
                        Log.v("sendspa", "run: " + el.toString());
                    }
                }
            }
        }).start();
    }
}
