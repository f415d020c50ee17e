/*
 * Hosts the app's main screen. A footer of tab buttons drives loadFragment, which swaps one
 * fragment at a time into the content area and tracks it in currentFragment, while static flags
 * such as isLogin, From_Type and showType carry state between calls. onCreate wires the footer,
 * hides tabs according to Urls build settings, starts the XMPP manager and, for a logged-in user,
 * initialises the EnSDK tunnel; onResume logs the tunnel in when needed and refreshes the message
 * badge and the app-update dot. Newly published apps are fetched on create, and otherwise at most
 * once a day on resume. They are kept as comma-separated id and name lists in persistent
 * preferences, which drive a prompt dialog and the footer red dot.
 */
package com.minonix.iportal;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.Telnelio.TunnelSdk.callback.Callback2;
import com.Telnelio.TunnelSdk.prenser.EnSDK;
import com.Telnelio.TunnelSdk.utils.Bean.LoginOutBean;
import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.ResultBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GenerateKey;
import com.Telnelio.TunnelSdk.utils.Param.INITBean;
import com.Telnelio.TunnelSdk.utils.Param.LOGINBean;
import com.Telnelio.TunnelSdk.utils.httpcode.HttpCode;
import com.actionbarsherlock.app.SherlockFragment;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.app.AppAddActivity;
import com.minonix.iportal.app.AppGenFragment;
import com.minonix.iportal.app.AppListFragment;
import com.minonix.iportal.app.AppMainFragment;
import com.minonix.iportal.app.contact.ContactFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.db.rss.NavigationRss;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.events.AppUpdateEvent;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.events.CollectAppEvent;
import com.minonix.iportal.events.FragmentBackEvent;
import com.minonix.iportal.events.HttpQueryConvsEvent;
import com.minonix.iportal.events.ReceiveChatMsgEvent;
import com.minonix.iportal.events.RefreshMainActivityEvent;
import com.minonix.iportal.events.ReloadConvFragmentEvent;
import com.minonix.iportal.events.WidgetGetNewsEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.ConversationFragment;
import com.minonix.iportal.msg.MsgMainFragment;
import com.minonix.iportal.msg.ShtvuMsgFrament;
import com.minonix.iportal.msg.dialog.DialogPersonActivity;
import com.minonix.iportal.news.NewsActivity;
import com.minonix.iportal.news.NewsFragment;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.service.net.WifiProcess;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.service.xmpp.PersistentService;
import com.minonix.iportal.service.xmpp.XMPPManager;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.AESOperator;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.IpUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.QueryNetListener;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.UpdateAppUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.ViewUtil;
import com.minonix.iportal.view.FooterView;

import java.util.List;

import org.apache.http.Header;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新版首页/App中心
 */
@SuppressLint("CutPasteId")
public class MainActivity extends SudyActivity {

    /**
     * Values for From_Type; onCreate and onNewIntent set it to From_Type_Normal when an intent
     * opens the message tab.
     */
    public static final int From_Type_Normal = 1;
    public static final int From_Type_Todo = 2;
    public static final int From_Type_Friend = 3;
    /**
     * Static, and refreshed from SeuMobileUtil.getCurrentUser() in onCreate and onResume; it is
     * also written to and read back from the saved instance state.
     */
    public static boolean isLogin = false;
    public static boolean isKick = false;
    /**
     * Set to From_Type_Normal only on the message-tab paths in onCreate and onNewIntent.
     */
    public static int From_Type = 0;
    /**
     * Static, so a value parsed in onNewIntent stays when a later intent has no "showType" extra;
     * 1 selects the message tab and 2 the index tab.
     */
    public static int showType = 0;

    /**
     * The fragment last put into R.id.content_main by switchFragment. switchFragment compares it
     * by identity, and a cancelled login tests it with instanceof to restore the footer selection.
     */
    private SherlockFragment currentFragment;
    private ContactFragment contactFragment;//通讯录界面
    private ActivityFragment activityFragment;//动态界面
    private ShopFragment shopFragment;//商城
    private MsgMainFragment msgFragment;//提醒
    private AppGenFragment appGenFragment; // app首页
    private AppMainFragment appMainFragment; // app首页
    private AppListFragment appListFragment; //app列表
    private IndexNoCardFragment indexNoCardFragment; // 无卡片的首页
    private IndexFragment indexFragment;
    private NewsFragment newsFragment;//新闻
    private ShtvuMsgFrament shtvuMsgFrament;

    private FooterView footerView;

    /**
     * The footer item last chosen in loadFragment; after a successful login, onActivityResult
     * checks this button again so the requested tab opens.
     */
    public static int radioBtnItemId;
    private LinearLayout linear_main_view;
    /**
     * Static because the static showRedDot, called from network callbacks, toggles it; it is
     * assigned in onCreate, so showRedDot expects onCreate to have run.
     */
    private static ImageView appUpdateView;
    /**
     * True while an app screen with an edit mode is shown; the content click listener and the back
     * key leave app edit mode only when this is set.
     */
    private boolean appFragmentBack = false;
    /**
     * Set by loadIndexFragment; lets the content click and the back key clear the shared index
     * edit flag.
     */
    private boolean indexFragmentBack = false;
    /** Set when onCreate queries the new apps, so the onResume right after it does not query again. */
    private boolean newAppsQueried = false;

    /**
     * Shown during tunnel login; it is closed by the back key listener, by a failed login result,
     * or by TunnelListen once the tunnel reports it has started.
     */
    private ProgressDialog vpnProgressDialog = null;
    private ProgressDialog progressDialog = null;

    /**
     * 使用新vpn监听返回键事件
     */
    private DialogInterface.OnKeyListener onVpnKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the key-down half of a back press dismisses the dialog, and returning false
            // lets the dialog go on with its own key handling; the tunnel login request itself is
            // not cancelled here.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
                vpnProgressDialog.dismiss();
            }
            return false;
        }
    };

    /**
     * Routes each footer selection to loadFragment with the chosen item id.
     */
    private FooterView.FooterOnSelectedListerner listener = new FooterView.FooterOnSelectedListerner() {
        public void onNavSelected(int itemId) {
            loadFragment(itemId);
        }
    };

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Integer.valueOf throws NumberFormatException if the extra is not a number; an absent or
        // empty extra keeps the previous static showType.
        String show = intent.getStringExtra("showType");
        if (show != null && show.length() > 0) {
            showType = Integer.valueOf(show);
        }
        if (showType == 1) {
            From_Type = MainActivity.From_Type_Normal;
            // Only the radio button is checked here; this method loads no fragment directly.
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup_footer);
            RadioButton titleRadioBtn = radioGroup.findViewById(R.id.msg_footer);
            titleRadioBtn.setChecked(true);
        } else if (showType == 2) {
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup_footer);
            RadioButton titleRadioBtn = radioGroup.findViewById(R.id.index_footer);
            titleRadioBtn.setChecked(true);
        }
    }

    @Override
    protected void onCreate(Bundle saveBundle) {
        super.onCreate(saveBundle);
        // Started on every create, before any check of the current user.
        XMPPManager.getInstance().start();
        // The WifiProcess service is started only when the package name equals this one value.
        if (getPackageName().equals("com.example.campus.iportal")) {
            startService(new Intent(this, WifiProcess.class));
        }
        setContentView(R.layout.activity_main);
        linear_main_view = (LinearLayout) findViewById(R.id.linear_main);
        footerView = (FooterView) findViewById(R.id.footerview);
        footerView.setFooterOnSelectedListerner(listener);
        ViewUtil.setFooterViewHeight(footerView);

        isLogin = SeuMobileUtil.getCurrentUser() != null;
        String show = getIntent().getStringExtra("showType");
        // Only the exact string "1" selects the message tab here, whereas onNewIntent also handles
        // 2. Any other value loads the news screen when Urls.IndexBarType is 0, or else the index
        // screen.
        if (show != null && show.equals("1")) {
            From_Type = From_Type_Normal;
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup_footer);
            RadioButton titleRadioBtn = radioGroup.findViewById(R.id.msg_footer);
            titleRadioBtn.setChecked(true);
        } else {
            if(Urls.IndexBarType == 0) {
                loadNewsFragment("rtl");
            } else {
                loadIndexFragment("rtl");
            }
        }

        User user = SeuMobileUtil.getCurrentUser();
        // The tunnel is set up only for a logged-in user; with no user, the else branch only logs.
        if (user != null) {
            //开启新vpn方法
            enSDK = EnSDK.getInstance();
            enSDK.EnSDK_DEBUGMODE(true);
            // Must come after enSDK is assigned, because initNewVpn calls through that field.
            initNewVpn();
            //加上监听的广播
            enSDK.EnSDK_TUNNELLISTENSIGNUP(this);
            // 处于校园网内时，关闭已运行的vpn
            if (Urls.TargetType == 251 && IpUtil.ipIsInRange(activity)) {
                // When Urls.TargetType is 251 and IpUtil finds the device address in range, a
                // tunnel that is found running is logged out. The callback value is cast to
                // boolean, so it must be a non-null Boolean.
                EnSDK.getInstance().EnSDK_ISRUNNING(new Callback2() {
                    @Override
                    public void cack(Object o) {
                        if ((boolean) o) {
                            EnSDK.getInstance().EnSDK_LOGINOUT(activity, new Callback2<LoginOutBean>() {
                                @Override
                                public void cack(LoginOutBean loginOutBean) {
                                }
                            });
                        }
                    }
                });
            }
        } else {
            Log.e("TE", "有更新，暂不连接vpn");
        }

        // Saves the fixed "Base_Line" preference on every create.
        initSysData();

        LinearLayout content_main = (LinearLayout) findViewById(R.id.content_main);
        content_main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A tap on the content area first leaves app edit mode; only if that does not
                // apply does it clear the shared index edit flag.
                if (appFragmentBack && appMainFragment != null && appMainFragment.getAppEdit()) {
                    appMainFragment.recoverAppEdit();
                }
                else if (indexFragmentBack && SeuMobileAppliaction.indexAppEdit) {
                    SeuMobileAppliaction.indexAppEdit = false;
                }
            }
        });

        appUpdateView = (ImageView) findViewById(R.id.app_footer_update);
        // Sets up the footer by Urls.IndexBarType. With 0, only the news tab is checked, and the
        // message and index tabs are hidden with their cover views. With 2, only the news tab is
        // hidden. Other values leave the inflated layout unchanged.
        if (Urls.IndexBarType == 0) {
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup_footer);
            RadioButton newsRadioBtn = radioGroup.findViewById(R.id.news_footer);
            RadioButton msgRadioBtn = radioGroup.findViewById(R.id.msg_footer);
            RadioButton indexRadioBtn = radioGroup.findViewById(R.id.index_footer);
            newsRadioBtn.setChecked(true);
            msgRadioBtn.setVisibility(View.GONE);
            indexRadioBtn.setVisibility(View.GONE);
            findViewById(R.id.news_footer_cover).setVisibility(View.GONE);
            findViewById(R.id.msg_footer_cover).setVisibility(View.GONE);
        } else if (Urls.IndexBarType == 2) {
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup_footer);
            RadioButton newsRadioBtn = radioGroup.findViewById(R.id.news_footer);
            newsRadioBtn.setVisibility(View.GONE);
            findViewById(R.id.news_footer_cover).setVisibility(View.GONE);
        }

        // With Urls.TargetType 231, the activity and shop tabs and their dots are shown and the
        // message tab is hidden.
        if (Urls.TargetType == 231) {
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup_footer);
            RadioButton activityRadioBtn = radioGroup.findViewById(R.id.activity_footer);
            RadioButton shopRadioBtn = radioGroup.findViewById(R.id.shop_footer);
            RadioButton msgRadioBtn = radioGroup.findViewById(R.id.msg_footer);
            View activityDot = findViewById(R.id.activity_cover);
            View shopDot = findViewById(R.id.shop_cover);
            View msgDot = findViewById(R.id.msg_footer_cover);
            activityRadioBtn.setVisibility(View.VISIBLE);
            shopRadioBtn.setVisibility(View.VISIBLE);
            msgRadioBtn.setVisibility(View.GONE);
            activityDot.setVisibility(View.VISIBLE);
            shopDot.setVisibility(View.VISIBLE);
            msgDot.setVisibility(View.GONE);
        }

        // Urls.NeedContact 0 hides the message tab, whatever the settings above did.
        if (Urls.NeedContact == 0) {
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup_footer);
            RadioButton msgRadioBtn = radioGroup.findViewById(R.id.msg_footer);
            msgRadioBtn.setVisibility(View.GONE);
            findViewById(R.id.msg_footer_cover).setVisibility(View.GONE);
        }
        // Runs after isLogin is set, which it requires. It also sets newAppsQueried, so the
        // onResume that follows does not query again.
        queryNewAppsOncreate();
        checkMiui();

        // Second listener on the message tab: tapping it while the message screen is already shown
        // can ask for a conversation reload.
        RadioButton msgRadioBtn = footerView.findViewById(R.id.msg_footer);
        msgRadioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts ReloadConvFragmentEvent only when isLogin is set and the inner fragment of
                // MsgMainFragment is not a ConversationFragment.
                if (isLogin && currentFragment instanceof MsgMainFragment) {
                    // 如果显示在首页是消息界面点击则刷新消息
                    SherlockFragment msgFragment = ((MsgMainFragment) currentFragment).getCurrentFragment();
                    if (!(msgFragment instanceof ConversationFragment)) {
                        BusProvider.getInstance().post(new ReloadConvFragmentEvent());
                    }
                }
            }
        });
    }

    /**
     * Assigned in onCreate only for a logged-in user; initNewVpn uses this field, while the other
     * tunnel calls go through EnSDK.getInstance().
     */
    private EnSDK enSDK;

    /**
     * 初始化vpn的方法
     */
    private void initNewVpn() {
        // Host, ports and shared secret all come from Urls; the init callback result is not used.
        INITBean initBean = new INITBean();
        initBean.setEnsbrainHost(Urls.VpnHost);
        initBean.setEnsbrainPort(Urls.VpnPort);
        initBean.setDoorPort(Urls.VpnDoorPort);
        initBean.setSpaServerPort(Urls.VpnSpaPort);
        initBean.setSpaSharedSecret(Urls.VpnSpaSecret);
        enSDK.EnSDK_INIT(activity, initBean, new Callback2<GenerateKey>() {
            @Override
            public void cack(GenerateKey generateKey) {
            }
        });
    }

    /**
     * vpn的登录
     */
    private void loginNewVpn() {
        // The dialog is created before the login request so that the failure callback and
        // TunnelListen have something to close.
        vpnProgressDialog = CommonProgressDialog.createVpnLoginProgressDialog(MainActivity.this, progressDialog);
        vpnProgressDialog.setOnKeyListener(onVpnKeyListener);
        LOGINBean loginBean = new LOGINBean();
        // Reads the username and password from persistent preferences and decrypts them with
        // AESOperator before putting them on the login bean.
        String user = AESOperator.getInstance().decrypt(PreferenceUtil.getInstance(activity).queryPersistSysString("userName"));
        String passwd = AESOperator.getInstance().decrypt(PreferenceUtil.getInstance(activity).queryPersistSysString("password"));
        loginBean.setUsername(user);
        loginBean.setPassword(passwd);

        EnSDK.getInstance().EnSDK_LOGIN(activity, loginBean, new Callback2<ResultBean>() {
            @Override
            public void cack(final ResultBean o) {
                // Handles only a non-null result whose code differs from HttpCode.OK; on success
                // the dialog stays open for TunnelListen. The dismissal and the toast are run on
                // the main thread through AsyncUtil.
                if (o != null && !o.getCode().equals(HttpCode.OK.code())) {
                    AsyncUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (vpnProgressDialog != null) {
                                vpnProgressDialog.dismiss();
                            }
                            toast("vpn登录失败：" + o.getMessages());
                        }
                    });
                }
            }
        });
    }

    /**
     * vpn通道状态回调，通道启动后关闭登录进度框
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void TunnelListen(ReceiveBean.TunnelListen tunnelListen) {
        Log.e("EnSDK_result", "tunnelListen: " + tunnelListen);
        // Uses the greenrobot EventBus annotation with MAIN thread mode, unlike the otto handlers
        // below. The dialog closes only when the code is OK and the content contains the
        // tunnel-started text; other statuses are only logged.
        if (tunnelListen.getCode().equals(HttpCode.OK.code()) && tunnelListen.getMycontent().contains("零信任通道启动") && vpnProgressDialog != null) {
            vpnProgressDialog.dismiss();
        }
    }

    /**
     * 根据手机厂商提示开启推送和自启动权限
     */
    private void checkMiui() {
        // 检查是否第一次运行
        boolean isUpdate = PreferenceUtil.getInstance(this).queryPersistUpdateBoolean("IS_UPDATE");
        // A false IS_UPDATE means this has not run before; the flag is then saved as true on every
        // call, so the manufacturer tip shows at most once.
        if (!isUpdate) {
            if (Build.MANUFACTURER.equalsIgnoreCase("nubia")) {
                showDialog("为了能够接收推送消息，请到设置→通知中心→应用管理→允许应用通知；长按home键，锁定该应用；在手机管理里添加自启动；在智能省电模式中将其加入白名单");
            }
        }
        PreferenceUtil.getInstance(this).savePersistUpdate("IS_UPDATE", true);

        // The auto-start tip runs once. A non-empty vendor ROM version property selects one text;
        // otherwise a Build.MANUFACTURER check may select another. MIUI_TIP is saved as true
        // either way.
        boolean checkMiui = PreferenceUtil.getInstance(this).queryPersistSysBoolean("MIUI_TIP");
        if (!checkMiui) {
            String miui = SeuMobileUtil.getSystemProperty("ro.miui.ui.version.name");
            Log.e("checkMiui", miui);
            if (miui != null && miui.length() > 0) {
                showDialog("请到安全中心→授权管理→自启动管理中，设置\"" + getResources().getString(R.string.app_name) + "\"APP开机启动");
            } else {
                if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
                    showDialog("请到设置→常规→安全→纯净后台→添加程序中，设置\"" + getResources().getString(R.string.app_name) + "\"APP开机启动");
                }
            }
            PreferenceUtil.getInstance(this).savePersistSys("MIUI_TIP", true);
        }
    }

    /**
     * Instance overload for the permission tips; confirming opens the system security settings
     * through SeuMobileUtil. The static overload that takes a SudyActivity is the new-app prompt.
     */
    private void showDialog(String title) {
        AlertDialogUtil.alert(activity, new AlertDialogConfirmListener() {
            @Override
            public void onConfirm() {
                SeuMobileUtil.startSecurity(getApplicationContext());
            }
        }, title);
    }

    /**
     * Urls.NeedMsg 0 forces the badge to zero; otherwise the badge shows the count of
     * conversations stored locally.
     */
    public void filterMsg() {
        if (Urls.NeedMsg == 0) {//不显示
            footerView.setBadgeViewText(0L);
        } else {
            long count = ChatOperationUtil.localQueryConvCount(getApplicationContext());
            footerView.setBadgeViewText(count);
        }
    }

    /**
     * 加载全站内容界面
     *
     */
    public void loadNewsFragment(String ani) {
        // Each load method sets the top margin first: 0 for the news, index, message and app
        // screens, and 48 dp for the activity and shop screens.
        setMarginTop(0);
        // With Urls.TargetType 241, the news tab shows the contact screen instead. Each call
        // creates a new fragment, so switchFragment always replaces.
        if (Urls.TargetType == 241) {
            contactFragment = ContactFragment.newInstance();
            switchFragment(contactFragment);
        } else {
            newsFragment = NewsFragment.newInstance();
            newsFragment.needQueryOnNet = true;
            switchFragment(newsFragment);
        }
    }

    /**
     * 加载首页
     *
     */
    public void loadIndexFragment(String ani) {
        setMarginTop(0);
        // Urls.IndexCardType 0 selects the card-less index. indexFragmentBack is then set so the
        // back key and content taps can leave index edit mode.
        if (Urls.IndexCardType == 0) {
            indexNoCardFragment = IndexNoCardFragment.newInstance();
            switchFragment(indexNoCardFragment);
        } else {
            indexFragment = IndexFragment.newInstance();
            switchFragment(indexFragment);
        }
        indexFragmentBack = true;
    }

    public void loadMsgFragment(String ani) {
        setMarginTop(0);
        // Target types 241 and 49 use ShtvuMsgFrament. Otherwise, Urls.NeedMsg 1 selects
        // MsgMainFragment, and any other value selects the contact list.
        if (Urls.TargetType == 241 || Urls.TargetType == 49) {
            shtvuMsgFrament = ShtvuMsgFrament.newInstance();
            switchFragment(shtvuMsgFrament);
        } else {
            if (Urls.NeedMsg == 1) {
                msgFragment = MsgMainFragment.newInstance();
                switchFragment(msgFragment);
            } else {
                contactFragment = ContactFragment.newInstance();
                switchFragment(contactFragment);
            }
        }
    }

    /**
     * 加载活动界面
     *
     */
    public void loadActivityFragment(String ani) {
        // The 48 dp value becomes a negative top margin that shifts the whole main layout up for
        // the activity and shop screens; see setMarginTop.
        setMarginTop(48);
        activityFragment = ActivityFragment.newInstance();
        switchFragment(activityFragment);
    }

    /**
     * 加载商城界面
     *
     */
    public void loadShopFragment(String ani) {
        setMarginTop(48);
        shopFragment = ShopFragment.newInstance();
        switchFragment(shopFragment);
    }

    /**
     * 加载应用界面
     *
     */
    public void loadAppFragment(String ani) {
        setMarginTop(0);
        // These five target types get AppGenFragment. Otherwise, Urls.AppItemHasDelete 1 selects
        // AppListFragment, the only branch here that clears appFragmentBack.
        if (Urls.TargetType == 231
                || Urls.TargetType == 271
                || Urls.TargetType == 141
                || Urls.TargetType == 313
                || Urls.TargetType == 46) {
            appGenFragment = AppGenFragment.newInstance();
            switchFragment(appGenFragment);
            appFragmentBack = true;
        } else {
            if (Urls.AppItemHasDelete == 1) {
                appListFragment = AppListFragment.newInstance();
                switchFragment(appListFragment);
                appFragmentBack = false;
            } else {
                appMainFragment = AppMainFragment.newInstance();
                switchFragment(appMainFragment);
                appFragmentBack = true;
            }
        }
    }

    public void switchFragment(SherlockFragment to) {
        // Replacing is skipped only when the same instance is requested again.
        if (currentFragment != to) {
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_main, to);
            // commitAllowingStateLoss lets a switch made after the state was saved, such as one
            // from onActivityResult, go through without an exception, though that change is then
            // not kept in the saved state.
            ft.commitAllowingStateLoss();
            currentFragment = to;
        }
    }

    /**
     * radioBtnItemId is saved before the switch so that, if the login screen is started,
     * onActivityResult can reopen this tab.
     */
    private void loadFragment(int itemId) {
        radioBtnItemId = itemId;
        switch (itemId) {
            case R.id.news_footer:
                // The message tab always needs a logged-in user, and the news tab needs one under
                // TargetType 241. Without a user, the login screen is started for a result and the
                // current fragment stays.
                if (Urls.TargetType == 241) {//没登录不显示内容
                    if (isLogin) {
                        loadNewsFragment("rtl");
                    } else {
                        SeuMobileUtil.startLoginActivityForResult(this);
                    }
                } else {
                    loadNewsFragment("rtl");
                }
                break;
            case R.id.index_footer:
                loadIndexFragment("rtl");
                break;
            case R.id.msg_footer:
                if (isLogin) {
                    loadMsgFragment("rtl");
                } else {
                    SeuMobileUtil.startLoginActivityForResult(this);
                }
                break;
            case R.id.activity_footer:
                loadActivityFragment("rt1");
                break;
            case R.id.app_footer:
                loadAppFragment("rtl");
                break;
            case R.id.shop_footer:
                loadShopFragment("rt1");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first; only the cancelled-login path below sets it again, and only for app
        // screens.
        appFragmentBack = false;
        if (resultCode == RESULT_OK) {
            if (requestCode == 3002) {
                // 如果注册登录成功, 那么加载所选中的fragment
                User u = SeuMobileUtil.getCurrentUser();
                if (u == null) {
                    return;
                }
                // On success, the tab saved in radioBtnItemId is checked again, and the message or
                // contact screen is loaded directly, whichever tab asked for the login.
                RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup_footer);
                RadioButton titleRadioBtn = radioGroup.findViewById(radioBtnItemId);
                titleRadioBtn.setChecked(true);
                setMarginTop(0);
                // currentFragment is pointed at the old instance before a new one is made;
                // switchFragment still replaces it, because the new instance always differs.
                if (Urls.TargetType == 241 || Urls.TargetType == 49) {
                    if (radioBtnItemId == R.id.msg_footer) {
                        currentFragment = shtvuMsgFrament;
                        shtvuMsgFrament = ShtvuMsgFrament.newInstance();
                        switchFragment(shtvuMsgFrament);
                    } else {
                        currentFragment = contactFragment;
                        contactFragment = ContactFragment.newInstance();
                        switchFragment(contactFragment);
                    }
                } else {
                    if (Urls.NeedMsg == 1) {
                        currentFragment = msgFragment;
                        msgFragment = MsgMainFragment.newInstance();
                        switchFragment(msgFragment);
                    } else {
                        currentFragment = contactFragment;
                        contactFragment = ContactFragment.newInstance();
                        switchFragment(contactFragment);
                    }
                }
            } else if (requestCode == 3045) {
                // Request code 3045 opens the chat screen for the "b"/"0" address, titled as
                // system information.
                Intent intent = new Intent(this, DialogPersonActivity.class);
                intent.putExtra("targetId", new Address("b", "0").toString());
                intent.putExtra("targetName", "系统信息");
                startActivity(intent);
            } else if (requestCode == 5004) {
                loadIndexFragment("rtl");
            }
        } else {
            // A cancelled or failed login (3002) puts the footer check back on the tab that
            // matches currentFragment, or on the index tab when nothing is shown. It also
            // re-enables appFragmentBack for the app screens. Message and contact fragments match
            // no branch and leave the check unchanged.
            if (requestCode == 3002) {
                RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup_footer);
                if (currentFragment != null) {
                    if (currentFragment instanceof NewsFragment) {
                        RadioButton titleRadioBtn = radioGroup.findViewById(R.id.news_footer);
                        titleRadioBtn.setChecked(true);
                    } else if (currentFragment instanceof AppMainFragment) {
                        RadioButton titleRadioBtn = radioGroup.findViewById(R.id.app_footer);
                        titleRadioBtn.setChecked(true);
                        appFragmentBack = true;
                    } else if (currentFragment instanceof AppListFragment) {
                        RadioButton titleRadioBtn = radioGroup.findViewById(R.id.app_footer);
                        titleRadioBtn.setChecked(true);
                        appFragmentBack = true;
                    } else if (currentFragment instanceof AppGenFragment) {
                        RadioButton titleRadioBtn = radioGroup.findViewById(R.id.app_footer);
                        titleRadioBtn.setChecked(true);
                        appFragmentBack = true;
                    } else if (currentFragment instanceof IndexFragment) {
                        RadioButton titleRadioBtn = radioGroup.findViewById(R.id.index_footer);
                        titleRadioBtn.setChecked(true);
                    } else if (currentFragment instanceof IndexNoCardFragment) {
                        RadioButton titleRadioBtn = radioGroup.findViewById(R.id.index_footer);
                        titleRadioBtn.setChecked(true);
                    }
                } else {
                    RadioButton titleRadioBtn = radioGroup.findViewById(R.id.index_footer);
                    titleRadioBtn.setChecked(true);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    /**
     * Only finishes this activity; the back-key path in onKeyDown is what stops PersistentService
     * and ends the process.
     */
    public void exitActivity() {
        this.finish();// 只结束当前的activity
    }

    @com.squareup.otto.Subscribe
    public void onFragmentBack(FragmentBackEvent event) {
        // FragmentBackEvent names "msg", "my" and "app" close the activity, and any other name is
        // ignored; fragmentName must not be null.
        if (event.fragmentName.equals("msg")
                || event.fragmentName.equals("my")
                || event.fragmentName.equals("app")) {
            exitActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Registration lasts from onResume to onPause, so the otto-annotated handlers below miss
        // events posted while the activity is paused.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        User user = SeuMobileUtil.getCurrentUser();
        if (user != null) {
            // 不在校园网内且vpn未运行时登录vpn
            if (Urls.TargetType == 251 && !IpUtil.ipIsInRange(activity)) {
                // The reverse of the onCreate check: with TargetType 251 and an address outside
                // the IpUtil range, a tunnel that is not running is logged in on every resume.
                EnSDK.getInstance().EnSDK_ISRUNNING(new Callback2() {
                    @Override
                    public void cack(Object o) {
                        if (!(boolean) o) {
                            loginNewVpn();
                        }
                    }
                });
            }
        }

        // Refreshed on every resume so that the new-app query and the footer handlers see the
        // current user.
        isLogin = SeuMobileUtil.getCurrentUser() != null;
        filterMsg();
        // Must run after isLogin is updated, since it checks isLogin.
        queryNewAppsOnresume();

        // Runs the update query for installed apps and refreshes the dot when it is done, whatever
        // the result list holds.
        UpdateAppUtil uTool = new UpdateAppUtil(activity);
        uTool.setQueryNetListener(new QueryNetListener<UpdateApp>() {
            @Override
            public void queryDone(List<UpdateApp> result) {
                showRedDot(activity);
            }
        });
        uTool.query();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 首页指示
        if (hasFocus && Urls.IndexCardType != 0 && Urls.IndexBarType != 0) {
            // The help overlay is requested each time the window gains focus, but only for a
            // card-type index with a footer type other than 0.
            SeuUtil.addHelpPage(this, R.layout.popwindow_homepage_helper, "app_helper_page");
        }
    }

    @com.squareup.otto.Subscribe
    public void onReciveChat(final ReceiveChatMsgEvent event) {
        // The view work is posted to the UI thread, because the event may be posted from another
        // thread.
        this.runOnUiThread(new Runnable() {
            public void run() {
                filterMsg();
            }
        });
    }

    @com.squareup.otto.Subscribe
    public void onReciveChat(final RefreshMainActivityEvent event) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                filterMsg();
            }
        });
    }

    @com.squareup.otto.Subscribe
    public void onReciveChat(HttpQueryConvsEvent event) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                filterMsg();
            }
        });
    }

    @com.squareup.otto.Subscribe
    public void onReciveChat(final WidgetGetNewsEvent event) {
        // siteId and columnId must be numeric strings, or Long.parseLong throws
        // NumberFormatException.
        final String siteId = event.siteId;
        final String columnId = event.columnId;
        String columnName = event.columnName;
        NavigationRss rss = new NavigationRss();
        rss.setSort(-1);
        rss.setColumnId(Long.parseLong(columnId));
        rss.setName(columnName);
        rss.setSiteId(Long.parseLong(siteId));
        // The built column is put on this activity's own intent as well as on the NewsActivity
        // intent below.
        getIntent().putExtra("tempRss", rss);
        // Under TargetType 241, NewsActivity is opened; elsewhere the news tab is checked on the
        // UI thread.
        if (Urls.TargetType == 241) {
            Intent intent = new Intent(this, NewsActivity.class);
            intent.putExtra("tempRss", rss);
            startActivity(intent);
        } else {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup_footer);
                    RadioButton radioButton = radioGroup.findViewById(R.id.news_footer);
                    radioButton.setChecked(true);
                }
            });
        }
    }

    @com.squareup.otto.Subscribe
    public void onReciveChat(final CollectAppEvent event) {
        // Checks the app tab on the UI thread; no fragment is loaded directly here.
        this.runOnUiThread(new Runnable() {
            public void run() {
                RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup_footer);
                RadioButton titleRadioBtn = radioGroup.findViewById(R.id.app_footer);
                titleRadioBtn.setChecked(true);
            }
        });
    }

    @com.squareup.otto.Subscribe
    public void onAppUpdateComplete(AppUpdateEvent event) {
        // Only msg "ok" re-runs the update query and refreshes the dot; other messages are
        // ignored.
        if (event.msg.equals("ok")) {
            UpdateAppUtil uTool = new UpdateAppUtil(activity);
            uTool.setQueryNetListener(new QueryNetListener<UpdateApp>() {
                @Override
                public void queryDone(List<UpdateApp> result) {
                    showRedDot(activity);
                }
            });
            uTool.query();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The back key first leaves the app edit mode, then the general app edit mode, then
            // index edit mode, and only after those the two-press exit. Every back key-down is
            // consumed.
            if (appFragmentBack && appMainFragment != null && appMainFragment.getAppEdit()) {
                appMainFragment.recoverAppEdit();
            }
            else if (appFragmentBack && appGenFragment != null && SeuMobileAppliaction.genAppEdit) {
                appGenFragment.recoverAppEdit();
            } else if (indexFragmentBack && SeuMobileAppliaction.indexAppEdit) {
                SeuMobileAppliaction.indexAppEdit = false;
                if (indexNoCardFragment != null) {
                    indexNoCardFragment.setDelImageState();
                } else {
                    // indexFragment is used when indexNoCardFragment was never created.
                    indexFragment.setDelImageState();
                }
            } else if (System.currentTimeMillis() - exitTime > 2000) {
                // Two presses within 2000 ms exit. With exitTime 0, a first press at 10000 ms
                // shows the toast and stores 10000; a second press at 11500 ms is 1500 ms later
                // and exits, while one at 12500 ms shows the toast again.
                toast("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                // Stops the persistent service, finishes, and then ends the whole process with
                // System.exit(0).
                stopService(new Intent(this, PersistentService.class));
                finish();
                System.exit(0);
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Time of the last "press again to exit" toast, in milliseconds. Starting at 0 makes the first
     * back press always show the toast.
     */
    private long exitTime = 0;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only isLogin is saved; onRestoreInstanceState copies it back into the static field.
        outState.putBoolean("isLogin", isLogin);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isLogin = savedInstanceState.getBoolean("isLogin");
    }

    private void initSysData() {
        // Writes the same fixed value on every create.
        PreferenceUtil.getInstance(this).savePersistSys("Base_Line", "23.9");
    }

    private void queryNewAppsOnresume() {
        if (Urls.NewAppType != 0) { // 新应用更新内容提示，每天最多查询一次
            long checkedTime = PreferenceUtil.getInstance(getApplicationContext()).queryCacheSysLong("QUERY_CHECKED_TIME");
            // Queries only when the user is logged in, this is not the resume right after
            // onCreate's query, and QUERY_CHECKED_TIME is not on the same day as now. The request
            // starts from the saved NEW_APPS_TIME.
            if (isLogin && !newAppsQueried && !DateUtil.isInOneDay(checkedTime, System.currentTimeMillis())) {
                long time = PreferenceUtil.getInstance(getApplicationContext()).queryPersistSysLong("NEW_APPS_TIME");
                queryNewAppsFromNet(this, time);
            }
        }
        // Reset on every resume, so only the first resume after create is skipped.
        newAppsQueried = false;
    }

    private void queryNewAppsOncreate() {
        // Unlike the resume path, this query ignores the once-a-day check.
        if (Urls.NewAppType != 0 && isLogin) {
            long time = PreferenceUtil.getInstance(getApplicationContext()).queryPersistSysLong("NEW_APPS_TIME");
            queryNewAppsFromNet(this, time);
            newAppsQueried = true;
        }
    }

    public static void queryNewAppsFromNet(final SudyActivity context, long timeStamp) {
        if (Urls.NewAppType != 0) { // 新应用更新内容提示
            RequestParams params = new RequestParams();
            // fromTime is the lastPubTime saved from a previous reply; the request is marked as
            // needing a logged-in session.
            params.put("fromTime", timeStamp);
            params.put("clientType", "android");
            params.setNeedLogin(true);
            SeuHttpClient.getClient().post(context, Urls.Query_New_Apps, params, new SudyJsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The check time is saved before parsing, so any successful HTTP reply counts
                    // as today's check, even one whose result is not "1" or whose JSON fails to
                    // parse.
                    PreferenceUtil.getInstance(context).saveCacheSys("QUERY_CHECKED_TIME", System.currentTimeMillis()); // 本次查询缓存起来
                    try {
                        if (response != null) {
                            if (response.getString("result").equals("1")) {
                                JSONObject data = response.getJSONObject("data");
                                // 后台时间
                                long time = data.getLong("lastPubTime");
                                // lastPubTime is saved below as the next fromTime.
                                JSONArray apps = data.getJSONArray("apps");
                                String tempNewIds = PreferenceUtil.getInstance(context).queryPersistSysString("NEW_APPS_IDS");
                                String tempNewNames = PreferenceUtil.getInstance(context).queryPersistSysString("NEW_APPS_NAMES");
                                // Appends the new ids and names to the stored lists. For example,
                                // stored ids "3" plus apps 5 and 7 give "3,5,7"; with nothing
                                // stored, ",5,7" has its leading comma trimmed to "5,7".
                                for (int i = 0; i < apps.length(); i++) {
                                    JSONObject app = apps.getJSONObject(i);
                                    tempNewIds += ("," + app.getString("appId"));
                                    tempNewNames += ("," + app.getString("appName"));
                                }
                                if (tempNewIds.startsWith(",")) {
                                    tempNewIds = tempNewIds.substring(1, tempNewIds.length());
                                }
                                if (tempNewNames.startsWith(",")) {
                                    tempNewNames = tempNewNames.substring(1, tempNewNames.length());
                                }
                                // Names, time and ids are all saved before the dialog and the dot,
                                // so both read the new lists.
                                PreferenceUtil.getInstance(context).savePersistSys("NEW_APPS_NAMES", tempNewNames);
                                PreferenceUtil.getInstance(context).savePersistSys("NEW_APPS_TIME", time); // 保存时间
                                PreferenceUtil.getInstance(context).savePersistSys("NEW_APPS_IDS", tempNewIds); // 新应用id

                                // The dialog lists every stored name, including earlier ones, not
                                // only those in this reply.
                                if (tempNewNames.length() > 0) {
                                    showDialog(context, tempNewNames); // 弹框提示
                                }

                                // The dot reads the saved names list, so it shows whenever any
                                // new-app name is stored.
                                showRedDot(context);

                            } else {
                                SeuLogUtil.error(toString(), response.getString("reason"));
                            }
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    /**
     * 删除新应用id
     */
    public static void deleteNewApp(Context context, long newAppId) {
        // Removes one id from the stored list. The list is wrapped in commas so the first and last
        // ids match too: "3,5,7" with id 5 becomes ",3,5,7,", then ",3,7,", then "3,7".
        if (Urls.NewAppType != 0) {
            String tempNewIds = PreferenceUtil.getInstance(context).queryPersistSysString("NEW_APPS_IDS");
            if (tempNewIds.length() > 0) {
                tempNewIds = "," + tempNewIds + ",";
            }
            // replaceAll takes a regular expression, but this pattern holds only commas and the
            // digits of a long, so it matches literally.
            tempNewIds = tempNewIds.replaceAll("," + newAppId + ",", ",");
            if (tempNewIds.startsWith(",")) {
                tempNewIds = tempNewIds.substring(1, tempNewIds.length());
            }
            if (tempNewIds.endsWith(",")) {
                tempNewIds = tempNewIds.substring(0, tempNewIds.length() - 1);
            }
            PreferenceUtil.getInstance(context).savePersistSys("NEW_APPS_IDS", tempNewIds); // 保留本次新应用id
        }
    }

    /**
     * 新应用发布提示框
     */
    private static void showDialog(final SudyActivity context, String names) {
        if (Urls.NewAppType != 0) {
            // Fewer than four names are shown in full; otherwise the title shows the first three
            // names and the total count. For example, "A,B,C,D,E" gives "有A,B,C等5个新应用发布啦，".
            String[] appNames = names.split(",");
            if (appNames == null || appNames.length == 0) {
                return;
            } else {
                String title = "";
                if (appNames.length < 4) {
                    title = names + "发布啦，";
                } else {
                    String firstNames = "";
                    for (int i = 0; i < appNames.length; i++) {
                        if (i < 3) {
                            firstNames += (appNames[i] + ",");
                        }
                    }
                    if (firstNames.endsWith(",")) {
                        firstNames = firstNames.substring(0, firstNames.length() - 1);
                    }
                    title = "有" + firstNames + "等" + appNames.length + "个新应用发布啦，";
                }
                // Confirming opens AppAddActivity.
                AlertDialogUtil.confirm(context, new AlertDialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(context, AppAddActivity.class);
                        context.startActivity(intent);
                    }
                }, new String[]{title + "快来看看吧！", "", "查看详情"});
            }
        }
    }

    /**
     * 应用管理的升级提示
     */
    private static void showRedDot(Context context) {
        try {
            // The dot shows when the local UpdateApp table has any rows or the stored new-app
            // names are non-empty, except under Urls.TargetType 231, where it is always hidden.
            // Any exception, including a database error, is only logged.
            Dao<UpdateApp, Long> updateAppDao = DBHelper.getInstance(context).getUpdateAppDao();
            List<UpdateApp> apps = updateAppDao.queryForAll();
            String tempNewNames = PreferenceUtil.getInstance(context).queryPersistSysString("NEW_APPS_NAMES");
            if ((apps.size() > 0)
                    || (tempNewNames.length() > 0)) { // 新增应用或者有升级应用时，在应用管理上显示点
                if (Urls.TargetType == 231) {
                    appUpdateView.setVisibility(View.GONE);
                } else {
                    appUpdateView.setVisibility(View.VISIBLE);
                }
            } else {
                appUpdateView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    private void setMarginTop(int top) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Converts the dp value through UICommonUtil.dp2px and applies it as a negative top margin
        // to the whole main layout, so 0 resets it. New FrameLayout params replace the old ones,
        // and the layout keeps filling its parent in both directions.
        int mar_top = UICommonUtil.dp2px(this, top);
        lp.setMargins(0, -mar_top, 0, 0);
        linear_main_view.setLayoutParams(lp);
    }
}
