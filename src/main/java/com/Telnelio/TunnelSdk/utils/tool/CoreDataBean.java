/*
 * Holds a signed-in user's profile fields, and in a nested static class the gateway address, port,
 * SPA port and SPA password. Every value is a plain String except strongPass. Nothing is parsed or
 * checked, so ports arrive as text such as "443" and unset fields are null or false. Only user_Id,
 * user_Name and user_Token have getters in the outer class; the other nine fields are set-only
 * here.
 */
package com.Telnelio.TunnelSdk.utils.tool;

/**
 * 登录用户的核心数据；SpaGatewayData 为网关SPA敲门所需的地址、端口与密码
 */
public class CoreDataBean {
    /**
     * user_Id and user_Name are separate from the name and account fields below; setting one does
     * not update the other.
     */
    private String user_Id;
    private String user_Name;
    private String user_Token;
    private String user_Rank;
    private String name;
    private String account;
    private String email;
    /**
     * md5Email and md5Mobile are stored as given. Nothing here derives them from email or mobile,
     * so they can fall out of step with those fields.
     */
    private String md5Email;
    private String mobile;
    private String md5Mobile;
    private String strategyCode;
    /**
     * Defaults to false when never set.
     */
    private boolean strongPass;

    public String getUser_Id() {
        return user_Id;
    }

    public void setUser_Id(String user_Id) {
        this.user_Id = user_Id;
    }

    public String getUser_Name() {
        return user_Name;
    }

    public void setUser_Name(String user_Name) {
        this.user_Name = user_Name;
    }

    public String getUser_Token() {
        return user_Token;
    }

    public void setUser_Token(String user_Token) {
        this.user_Token = user_Token;
    }

    public void setUser_Rank(String user_Rank) {
        this.user_Rank = user_Rank;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMd5Email(String md5Email) {
        this.md5Email = md5Email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMd5Mobile(String md5Mobile) {
        this.md5Mobile = md5Mobile;
    }

    public void setStrategyCode(String strategyCode) {
        this.strategyCode = strategyCode;
    }

    public void setStrongPass(boolean strongPass) {
        this.strongPass = strongPass;
    }

    /**
     * Static, so an instance exists apart from any CoreDataBean; the outer class holds no field of
     * this type.
     */
    public static class SpaGatewayData {
        private String telnelioIp;
        private String telnelioPort;
        /**
         * Both ports are strings; Integer.parseInt on them throws NumberFormatException for null,
         * empty or non-numeric text.
         */
        private String spaPort;
        private String spaPassword;

        public String getTelnelioIp() {
            return telnelioIp;
        }

        public void setTelnelioIp(String telnelioIp) {
            this.telnelioIp = telnelioIp;
        }

        public String getTelnelioPort() {
            return telnelioPort;
        }

        public void setTelnelioPort(String telnelioPort) {
            this.telnelioPort = telnelioPort;
        }

        public String getSpaPort() {
            return spaPort;
        }

        public void setSpaPort(String spaPort) {
            this.spaPort = spaPort;
        }

        public String getSpaPassword() {
            return spaPassword;
        }

        public void setSpaPassword(String spaPassword) {
            this.spaPassword = spaPassword;
        }
    }
}
