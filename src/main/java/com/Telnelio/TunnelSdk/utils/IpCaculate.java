/*
 * Provides IPv4 helpers built on string octets. getNetMask turns a prefix length into a dotted
 * mask. getStartIp ANDs each address octet with that mask to get the network address, or the
 * network address plus one. getEndIp starts from getStartIp's plus-one result and adds the block
 * size with manual carries between octets. Failures print a message and yield null or a shorter
 * string instead of throwing.
 */
package com.Telnelio.TunnelSdk.utils;

import java.net.InetAddress;

public class IpCaculate {

    public static long ipTolong(java.net.InetAddress inetAddr) {

        long ipAddress = 0;

        byte[] addr = inetAddr.getAddress();

        for (int i = 0, n = addr.length; i < n; i++) {
            ipAddress = (ipAddress << 8) | (addr[i] & 0xff);
        }

        return ipAddress;
    }

    /**
     * 掩码位数转换为点分掩码
     */
    public static String getNetMask(String bit_mask)

    {
        // Stays null when the text is not an integer or the prefix exceeds 32.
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
            // num1 full 255 octets are followed by num2 bits set from the high bit down. For a
            // prefix of 20, that is 2 full octets plus 128+64+32+16 = 240, giving 255.255.240.0. A
            // prefix of 32 leaves num2 at 0, so parts[4] is never touched.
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

    /**
     * 参数一：CIDR地址段：如：192.168.1.1/24
     *
     * **参数二：0和1,0表示输出这个网段的网络地址，1表示输出网络地址加1
     */
    public static String getStartIp(String cidray,String p)

    {
        StringBuffer sb=new StringBuffer();

        String ip1 = null;

        String mask1 = null;

        int[] t1=new int[4];

        int[] t2=new int[4];

        String result = null;

        if(cidray != null)
        {
            // The input must contain a slash; otherwise cidrayarr[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] cidrayarr=cidray.split("/");

            ip1= cidrayarr[0];

            mask1=getNetMask(cidrayarr[1]);

            // If the address does not have four dotted parts, or the mask is null, the result is
            // null.
            if (4 == ip1.split("\\.").length && mask1 != null) {
                for (int i = 0; i < 4; i++) {
                    try {
                        t1[i] = Integer.parseInt(ip1.split("\\.")[i]);
                        t2[i] = Integer.parseInt(mask1.split("\\.")[i]);
                        // An out-of-range octet returns null at once and discards the octets built
                        // so far.
                        if (t1[i] > 255 || t1[i] < 0 || t2[i] > 255 || t2[i] < 0) {
                            return result;
                        } else {
                            t1[i] &=t2[i];
                            if (i == 3) {
                                if ("0".equals(p))
                                    sb.append(t1[i]);
                                if ("1".equals(p))
                                    sb.append(t1[i] + 1);
                            } else {
                                sb.append(t1[i] + ".");
                            }
                        }
                    } catch (NumberFormatException e) {
                        // A non-numeric octet is skipped after printing, so the result has fewer
                        // than four octets.
                        System.out.println(e.getMessage());
                    }
                }
                result = sb.toString();
            }
        }
        return result;
    }

    /**
     * 参数：CIDR地址段：如：192.168.1.1/24
     *
     * **输出这个网段的结束IP
     */
    public static String getEndIp(final String cidray) {
        StringBuffer sb = new StringBuffer();
        // startIp is network + 1. The loop below subtracts that 1 again from the last octet.
        String startIp = getStartIp(cidray, "1");
        String bit=null;
        String result = null;
        int[] t1 = new int[4];

        if (cidray != null) {
            String[] cidrayarr = cidray.split("/");
            bit=cidrayarr[1];
            try {
                Integer s = 32 - Integer.parseInt(bit);
                int num = 1 << s;
                for(int i=0;i<4;i++)
                {
                    int intip=Integer.parseInt(startIp.split("\\.")[i]);
                    t1[i]=intip;
                    if(i==3)
                    {
                        t1[i]=t1[i]-1;
                        break;
                    }
                }
                // Adding the block size minus one puts the broadcast value in the last octet
                // before carrying. For /24 that is 0 + 256 - 1 = 255.
                t1[3] = t1[3] + num - 1;
            }catch (NumberFormatException e)

            {
                System.out.println(e.getMessage());
            }

            if (t1[3] > 255) {
                int num = t1[3] / 256;
                t1[3] = t1[3] % 256;
                t1[2] = t1[2] + num;
            }

            if (t1[2] > 255) {
                int num = t1[2] / 256;
                t1[2] = t1[2] % 256;
                t1[1] = t1[1] + num;
                if (t1[1] > 255)
                {
                    int num1 = t1[1] / 256;
                    t1[1] = t1[1] % 256;
                    t1[0] = t1[0] + num1;
                }

            }

            for (int i = 0; i < 4; i++)
            {
                if (i == 3)
                {
                    t1[i]=t1[i]-1;
                }
                // A dot goes before every octet except the first.
                if (""!=sb.toString())
                {
                    if (sb.length()==0)
                    {
                        sb.append(t1[i]);
                    }else
                        {
                        sb.append("." + t1[i]);
                    }

                } else

                {
                    sb.append(t1[i]);
                }
            }
            result = sb.toString();
        }
        return result;
    }

}
