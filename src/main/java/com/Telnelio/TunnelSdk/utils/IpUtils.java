/*
 * Decides whether an address lies in a configured IPv4 or IPv6 range. For IPv4, isInIpRange
 * expands the mask text into a "low-high" string through getIpRange and the iputils helpers, then
 * compares numeric values from ipTolong; a bare /32 address is compared as text. For IPv6,
 * isInIpv6Range relies on the IPv6Network library's containment test. The file also holds
 * standalone conversions for hex text, byte sums, dotted masks and 128-bit values.
 */
package com.Telnelio.TunnelSdk.utils;

import android.util.Log;

import com.Telnelio.TunnelSdk.utils.tool.iputils;
import com.googlecode.ipv6.IPv6Network;

public class IpUtils {
    /**
     * Each byte becomes two lowercase hex digits, zero-padded; for example, {0x0a, 0xff} gives
     * "0aff".
     */
    public static String byte2Hex(byte[] bytes) {

        // 字符缓冲区
        StringBuffer stringBuffer = new StringBuffer();
        String temp = null;

        for (int i = 0; i < bytes.length; i++) {

            //将每一个字节的8为取出，转换为16进制数。
            temp = Integer.toHexString(bytes[i] & 0xFF);

            //temp为1位的（即16进制位1位的）补零。
            if (temp.length() == 1) {
                //1得到一位的进行补0操作
                stringBuffer.append("0");
            }

            stringBuffer.append(temp);
        }

        return stringBuffer.toString();


    }

    /**
     * This sums the unsigned byte values rather than combining them by position. For example, {1,
     * 2} gives 3, and {0, 1} and {1, 0} both give 1.
     */
    public static int byteArrayToInt(byte[] b) {
        int intValue = 0;
        for (int i = 0; i < b.length; i++) {
            intValue += (b[i] & 0xFF);
        }
        return intValue;
    }

    protected static String getIpRange(final String cidray) {
        /**
         * 若网络地址为单IP地址
         *
         * 如：1.1.1.1
         *
         * 则需拼接/32
         *
         * 则网络地址变为:1.1.1.1/32
         */
        String Iprange = cidray;
        if (!cidray.contains("/")) {
            Iprange = cidray +"/32";
        }
        String startIp = null;
        String endIp = null;
        String ip1 = null;
        String mask = null;
        if(Iprange != null)
        {
            String[] cidrayarr= Iprange.split("/");
            ip1 = cidrayarr[0];
            mask = cidrayarr[1];
            // A /32 mask returns the bare address with no hyphen, and isInIpRange then compares it
            // as text.
            if ("32".equalsIgnoreCase(mask)){
                return ip1;
            }
            // The bounds come from iputils and are joined as "low-high" after being ordered
            // numerically with ipTolong.
            startIp = iputils.getBeginIpStr(ip1, mask);
            endIp = iputils.getEndIpStr(ip1, mask);

            /**
             * 起始IP可能大于结束IP，需作判断
             *
             * 将大IP作为结束IP
             * 小IP作为起始IP
             *
             */
            if (ipTolong (startIp) > ipTolong (endIp)){
                endIp = endIp + "-"+startIp;
            } else {
                endIp = startIp + "-" + endIp;
            }

        }

        return endIp;

    }

    /**
     * 掩码位数转换为点分掩码
     */

    protected static String getNetMask(String bit_mask)

    {
        // This uses the same algorithm as IpCaculate.getNetMask; for example, "20" gives
        // 255.255.240.0. It returns null for text that is not an integer or for values above 32.
        String netMask = null;

        Integer bitmaskInt = 0;

        int mask=0;

        StringBuilder sb=new StringBuilder();

        try

        {
            bitmaskInt = Integer.parseInt(bit_mask);

        }catch (NumberFormatException e){

            System.out.println(e.getMessage());

            return netMask;

        }

        if(bitmaskInt<=32)

        {
            int num1 = bitmaskInt/8;

            int num2 = bitmaskInt % 8;

            int[]   parts=new int[4];

            for (int i =0;i< num1;i++)

            {
                parts[i] =255;

            }

            for (int i =num1 ;i<4;i++)

            {
                parts[i] = 0 ;

            }

            while(num2>0)

            {

                int t1= 8-num2;

                mask = 1<<t1;

                parts[num1] += mask;

                num2= num2-1;

            }

            for (int i =0;i<4;i++)

            {

                if (i==3)

                {

                    sb.append(parts[i]);

                }

                else

                {

                    sb.append(parts[i]+".");

                }
            }

            netMask = sb.toString();

        }


        return netMask;

    }

    public static boolean isInIpv6Range(String ipMask,String ip)
    {
        Log.i("isInIpv6Range","ipMask: " +ipMask);
        Log.i("isInIpv6Range","ip: " +ip);
        // getIpv6Range always joins its two bounds with a hyphen. So for a parsable ipMask, the
        // containment test below is what decides.
        String ipv6= getIpv6Range (ipMask);

        // A bare address is treated as a single-address /128 network.
        if (!ip.contains ("/"))
        {
            ip=ip+"/128";
        }

        // An exact text match returns true without parsing the address.
        if (!ip.equals (ipMask)){
            if (ipv6.contains ("-"))
            {
                IPv6Network iPv6Network = IPv6Network.fromString(ip);
                // Only the first address of ip's network is tested against the mask network.
                if (!IPv6Network.fromString(ipMask).contains(iPv6Network.getFirst()))
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        return true;
    }

    protected static String getIpv6Range(final String cidray){

        String startIp;
        String endIp;
        // Both bounds are written in full, uncompressed form and joined lower first.
        IPv6Network iPv6Network = IPv6Network.fromString (cidray);
        startIp = iPv6Network.getFirst ().toLongString ();
        endIp = iPv6Network.getLast ().toLongString ();
        Log.i("iPv6Network","iPv6Network: "+startIp+"-"+endIp);
        if (iPv6Network.getFirst ().compareTo (iPv6Network.getLast ()) > 0){
            endIp = endIp + "-"+startIp;
        } else {
            endIp = startIp + "-" + endIp;
        }
        return endIp;
    }


    public static long ipTolong (String host) {

        long [] ip = new long[4];
        int position1 = host.indexOf(".");
        int position2 = host.indexOf(".", position1 + 1);
        int position3 = host.indexOf(".", position2 + 1);
        ip[0] = Long.parseLong(host.substring(0, position1));
        Log.i("ipTolong","ipTolong: " +ip[0]);
        ip[1] = Long.parseLong(host.substring(position1 + 1, position2));
        Log.i("ipTolong","ipTolong: " +ip[1]);
        ip[2] = Long.parseLong(host.substring(position2 + 1, position3));
        Log.i("ipTolong","ipTolong: " +ip[2]);
        ip[3] = Long.parseLong(host.substring(position3 + 1));
        Log.i("ipTolong","ipTolong: " +ip[3]);
        return (ip[0] << 24) + (ip[1] << 16) + (ip[2] << 8) + ip[3];
    }

    //获取返回值
    public static long[] ipv6ToLongs (final String ipv6_string) {
        // Exactly eight colon groups are required. The "::" shorthand splits into fewer parts and
        // is rejected.
        if (ipv6_string == null || ipv6_string.isEmpty ()) {
            throw new IllegalArgumentException ("ipv6_string cannot be null.");
        }
        final String[] arr = ipv6_string.split (":");
        if (arr.length != 8) {
            throw new IllegalArgumentException (ipv6_string+ " is not an ipv6 address.");
        }
        final long[] ul = new long[2]; // 128 bits in 2 longs.
        long l = 0;
        for (int i = 0, shifts = 0; i < 8; ++i, shifts += 16) {
            // ul index ..v.
            // added:         aaaa:bbbb:cccc:dddd:eeee:eeee:ffff:gggg
            // through shift: . . .av. . . . . . . . . . . . bv. . . .
            // achieved:      . . .aaaa bbbb cccc dddd eeee eeee ffff gggg
            l = Long.parseLong (arr[i], 16) << (48 - shifts % 64);
            // Groups 0 to 3 are shifted by 48, 32, 16 and 0 into ul[0], and groups 4 to 7 by the
            // same amounts into ul[1]. For example, "0:0:0:0:0:0:0:1" gives {0, 1}.
            ul[i >> 2] |= l;
        }
        return ul;
    }



    public static   boolean isInIpRange (String ipMask, String ip)
    {
        Log.i("isInIpRange","isInIpRange: " +ipMask);
        Log.i("isInIpRange","isInIpRange: " +ip);
        String Iprange = getIpRange (ipMask);

        if (Iprange.contains ("-"))

        {

            String [] Iparr = Iprange.split ("-");

            long rangeStart = ipTolong (Iparr[0]);

            long rangeEnd = ipTolong (Iparr[1]);

            long ipValue = ipTolong (ip);

            // Both range bounds are inclusive. ip must be a dotted quad for ipTolong.
            if (rangeStart <= ipValue && rangeEnd >= ipValue)

                return true;

        }
        else
        {

            // A single-address range matches only identical text.
            if (ip.equals (Iprange))

                return true;

        }

        return false;

    }
}
