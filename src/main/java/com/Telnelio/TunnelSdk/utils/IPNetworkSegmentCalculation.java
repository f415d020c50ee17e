/*
 * Splits a dotted IP and a dotted mask into octets and builds the lowest address of the segment
 * octet by octet. It also builds a per-octet upper address and a prefix length, but those two are
 * only printed to standard output. The three private helpers work on the binary text of each mask
 * octet.
 */
package com.Telnelio.TunnelSdk.utils;

public class IPNetworkSegmentCalculation {
    /**
     * Returns 2 to the power len by recursion; for example, sub(3) = 8.
     */
    private static int sub(int len){
        if(len == 0){
            return 1;
        }else{
            return 2 * sub(len-1);
        }

    }
    /**
     * ips must have at least as many parts as masks, and every part must be numeric, or indexing
     * or Integer.valueOf throws. Only minip is returned.
     */
    public static String findMask(String ip,String mask) {
        String[] ips = null;
        String[] masks = null;
        ips = ip.split("[.]");
        masks = mask.split("[.]");
        String minip = "";
        String maxip = "";
        int mask0 = 0;
        for(int i =0 ; i<masks.length;i++){
            int m = Integer.valueOf(masks[i]) & Integer.valueOf(ips[i]);
            // A 255 mask octet copies the IP octet to both bounds and adds 8 bits to the prefix.
            // Any other octet uses the helpers below.
            if( (Integer.valueOf(ips[i]) == m) && (Integer.valueOf(masks[i])==255) ){
                minip = minip + Integer.valueOf(ips[i]) + ".";
                maxip = maxip + Integer.valueOf(ips[i]) + ".";
                mask0 = mask0 + 8;
            }else{
                minip = minip + m + ".";
                maxip = maxip + (maxNetSeg(Integer.toBinaryString(Integer.valueOf(masks[i])),m))+ ".";
                mask0 = mask0 + subMaskNum(Integer.toBinaryString(Integer.valueOf(masks[i]))) ;
            }
        }
        minip = minip.substring(0, minip.length()-1);
        maxip = maxip.substring(0, maxip.length()-1);
        System.out.println("minip "+minip);
        System.out.println("maxip "+maxip);
        System.out.println("mask "+mask0);
        return minip;
    }
    /**
     * Reverses the binary text to find k, the position of the lowest set bit, and returns decimal
     * + 2^k. For example, a mask octet of 192 ("11000000") gives k = 6, so 128 becomes 192. An
     * all-zero octet ("0") returns 255.
     */
    private static Integer maxNetSeg(String bin,int decimal){
        StringBuffer strbuf = new StringBuffer(bin);
        strbuf=strbuf.reverse();
        String str = strbuf.toString();
        if(str.indexOf("1")!=-1){
            return decimal + IPNetworkSegmentCalculation.sub(str.indexOf("1"));
        }else{
            return 255;
        }
    }
    /**
     * Counts the bits up to the last 1 in the binary text; for example, 192 ("11000000") gives 2.
     * A zero octet gives 0.
     */
    private static Integer subMaskNum(String bin){
        if(bin.lastIndexOf("1")!=-1){
            return bin.lastIndexOf("1")+1;
        }else{
            return 0;
        }

    }

}
