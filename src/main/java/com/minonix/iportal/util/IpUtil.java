/*
 * Decides whether the device's IP lies in any of the IPv4 ranges stored under the "Anau_getIp"
 * preference. ipIsInRange returns false while mobile data is connected; otherwise it splits the
 * stored value on "#" into "begin-end" sections and tests SeuMobileUtil.getIP against each with
 * ipExistsInRange, which compares the long values from getIp2long.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class IpUtil {

	
	/**
	 * 判断ip是否在该网段中
	 */
	public static boolean ipExistsInRange(String ip, String ipSection){
		ipSection = ipSection.trim();
		if (ip == null || ip.length() == 0) {
			return false;
		}
		//判断该IP在不在这个网段里面
		int idx = ipSection.indexOf('-');
		if (idx == -1) {
			return false;
		}
		String beginIP = ipSection.substring(0, idx);
		String endIP = ipSection.substring(idx + 1);
		return getIp2long(beginIP) <= getIp2long(ip.trim()) && getIp2long(ip.trim()) <= getIp2long(endIP);
	}
	
	
	
	/**
	 * IPv4地址转换为long（移位方式）
	 */
	public static long getIp2long(String ip){
	    ip = ip.trim();
	    String[] ips = ip.split("\\."); 
	    long ip2long = 0l;
	    for (int i = 0; i < 4; ++i) {
	      ip2long = ip2long << 8 | Integer.parseInt(ips[i]);
	    }
	    return ip2long;
	}
	
	/**
	 * IPv4地址转换为long（乘法方式）
	 */
	public static long getIp2long2(String ip){
		ip = ip.trim();
		String[] ips = ip.split("\\."); 
		long ip1 = Integer.parseInt(ips[0]);
		long ip2 = Integer.parseInt(ips[1]);
		long ip3 = Integer.parseInt(ips[2]);
		long ip4 = Integer.parseInt(ips[3]);
		// Yields the same value as getIp2long, computed with powers of 256.
		long ip2long = 1l * ip1 * 256 * 256 * 256 + ip2 * 256 * 256 + ip3 * 256 + ip4;
		return ip2long;
	}
	
	/**
	 * 判断手机的IP是否在范围内，包含wifi和4g
	 */
	public static boolean ipIsInRange(Context context){
		//判断是否在4g网络，如果在的话直接返回false
		boolean inRange = false;
		// While mobile data is connected, inRange stays false and no range is checked.
		if(checkNetworkConnection(context))
		{
			Log.e("Kim", "4g:".concat(""+checkNetworkConnection(context)));
		}else
		{
			Log.e("Kim", "WIFI:"+checkNetworkConnection(context));
			//如果是wifi，判断IP在范围内吗
			String ipSection=  PreferenceUtil.getInstance(context).queryPersistSysString("Anau_getIp");
			String[] ips = ipSection.trim().split("\\#");
			boolean matches = false;
			if(ips != null&&ips.length > 0)
			{
				 for(String section: ips)
				 {
					String ip = SeuMobileUtil.getIP(context);
					matches = IpUtil.ipExistsInRange(ip,section);
					// Returns on the first matching section; otherwise matches holds the result of
					// the last section.
					if(matches)
					{
						return matches;
					}
				 }
			}
			inRange = matches;
		}
		return inRange;
	}
	
	
	/**
	 * 检测移动网络是否已连接
	 */
	public static boolean checkNetworkConnection(Context context) { 
		// True only when the TYPE_MOBILE network reports CONNECTED; any exception, such as from a
		// null network info, is logged and gives false.
		boolean is4gconnected = false;//4g信号状态 
        try{
        	ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
             if (connMgr != null) { 
        	 //获取移动网络连接的信息
                 NetworkInfo.State state = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                 if (null != state && NetworkInfo.State.CONNECTED == state) { 
                 	Log.i("通知", "GPRS网络已连接"); 
                     is4gconnected = true;          
                 }
                                      
             }   
        }catch(Exception e){
            SeuLogUtil.error(e);
        }        
		return is4gconnected;
	} 
}
