package com.minonix.iportal.util;

/**
 * The portal's request paths (relative to the portal base URL, see {@link SeuHttpClient}) and the
 * configuration switches of this build. All are plain static fields so a run can set them.
 */
public class Urls {
    // 配置项
    public static int TargetType = 251;
    public static int NeedMsg = 1;
    public static int NeedContact = 1;
    public static int IndexBarType = 1;
    public static int IndexCardType = 1;
    public static int AppItemHasDelete = 0;
    public static int NewAppType = 1;
    public static int LoginType = 0;
    public static int YiBan = 0;
    public static int NanWaiTeacher = 0;
    // VPN控制器与SPA (the INITBean of LoginActivity and MainActivity); a run may point them at another controller
    public static String VpnHost = "127.0.0.1";
    public static String VpnPort = "443";
    public static String VpnDoorPort = "443";
    public static String VpnSpaPort = "62201";
    public static String VpnSpaSecret = "SPA_SHARED_SECRET";

    // 客户端初始化配置
    public static String URL_APP_INITCONFIG = "mobile/clientConfig";
    // 登录与登录状态
    public static String Login_URL = "mobile/login";
    public static String Check_Auth_URL = "mobile/checkAuth";
    // 当前登录用户
    public static String Get_Logined_User_URL = "mobile/user/current";
    public static String Save_User_Mobile_URL = "mobile/user/saveMobile";
    // 消息与群消息配置
    public static String GET_MSG_CONFIG = "mobile/msg/config";
    public static String GROUP_GET_MSG_CONFIG = "mobile/msg/groupConfig";
    // 应用
    public static String Query_New_Apps = "mobile/app/queryNew";
    public static String Open_App_Method_Url = "mobile/app/open";
    public static String App_Category_URL = "mobile/app/categorys";
    // 应用安装、卸载、访问统计、升级查询; 会话、推送回执、好友、头像; 错误日志
    public static String Install_App_URL = "mobile/app/install";
    public static String Uninstall_App_URL = "mobile/app/uninstall";
    public static String Visit_App_URL = "mobile/app/visit";
    public static String Query_Update_Apps_URL = "mobile/app/queryUpdate";
    public static String Query_Conversations_URL = "mobile/msg/conversations";
    public static String Push_Feedback_URL = "mobile/msg/pushFeedback";
    public static String Query_Friends_URL = "mobile/contact/friends";
    public static String Submit_Error_Log_URL = "mobile/log/submit";
}
