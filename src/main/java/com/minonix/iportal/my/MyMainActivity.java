/*
 * Builds and runs a profile and settings list screen: onCreate sets up the action bar, fills the
 * items list with MyItem rows and hands that same list to a MyAdapter on the ListView. Which rows
 * appear depends on static flags in Urls and on MainActivity.isLogin. Each row carries one of the
 * click listeners held as fields below, and most of those send a logged-out user to the login
 * screen instead of the target screen. Later changes edit rows in place, found by their title
 * string, then call notifyDataSetChanged, while onActivityResult rebuilds the whole list. Bus
 * events reach the two @Subscribe handlers only between onResume and onPause.
 */
package com.minonix.iportal.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.Telnelio.TunnelSdk.utils.VersionCodeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.adapters.my.MyAdapter;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.events.HttpQueryConvsEvent;
import com.minonix.iportal.events.ReceiveChatMsgEvent;
import com.minonix.iportal.model.my.MyItem;
import com.minonix.iportal.msg.file.MsgFileSelectActivity;
import com.minonix.iportal.my.favorite.MyFavoriteActivity;
import com.minonix.iportal.ui.common.CommonActionBar;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.ContactUtilNew;
import com.minonix.iportal.util.MyUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.SeuActionBarView;

import java.util.ArrayList;
import java.util.List;

public class MyMainActivity extends SudyActivity{
    private ListView mListView;
    private MyAdapter mAdapter;
    /**
     * Set only in initItems, and only when NeedMsg is 0 and the user is logged in; otherwise it
     * stays 0, and getMsgFromNet sends it as a decimal string.
     */
    private long userId;
    /**
     * Whether a saved error log exists. It is read from SeuLogUtil each time the log row is built
     * and replaced by the submit callback's data, and it decides both the row's tip and whether a
     * tap submits anything. When TargetType is 241 the log row is never built and this stays
     * false.
     */
    private boolean hasErrorLog = false;
    /**
     * Shared by reference with mAdapter and never reassigned, so rows edited or rebuilt here show
     * after notifyDataSetChanged without creating a new adapter.
     */
    private List<MyItem> items = new ArrayList<MyItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        mListView = (ListView) findViewById(R.id.my_id_listview);

        initActionBar();
        // initItems must run before the adapter is created so the adapter starts with the full row
        // list.
        initItems();

        mAdapter = new MyAdapter(this, items);
        mListView.setAdapter(mAdapter);
    }

    private void initItems() {
        // Clearing first lets onActivityResult call this again without duplicating rows. Example:
        // with NeedMsg 0, TargetType not 241, NeedContact non-zero and NanWaiTeacher not 1, the
        // list ends with 14 rows: header, photo, separator, messages, favorites, files, separator,
        // contacts, separator, advanced settings, separator, log, about, footer.
        items.clear();
        MyItem item = new MyItem();
        // header
        item.setViewType(1);
        items.add(item);

        // content
        MyItem itemPhoto = new MyItem();
        itemPhoto.setViewType(0);
        itemPhoto.setmItemClickListener(loginListener);
        items.add(itemPhoto);

        // separate
        MyItem itemSep = new MyItem();
        // This one separator object is added again further down, so every middle separator row is
        // the same instance and its setShowBottomSep(false) applies to all of them.
        itemSep.setViewType(1);
        itemSep.setShowBottomSep(false);
        items.add(itemSep);

        // With NeedMsg 0 the messages row is added and, for a logged-in user, a conversation query
        // starts at once; the row's tip is set later by onResume and the event handlers, not here.
        if (Urls.NeedMsg == 0) {
            MyItem itemMsg = new MyItem();
            itemMsg.setViewType(2);
            itemMsg.setLeftIcon(R.drawable.setup_msg_icon);
            itemMsg.setmItemClickListener(myMsgListener);
            itemMsg.setTitle(getString(R.string.my_msg_part));
            items.add(itemMsg);
            if (MainActivity.isLogin) {
                userId = SeuMobileUtil.getCurrentUserId();
                getMsgFromNet();
            }
        }
        // 我的收藏
        MyItem itemFav = new MyItem();
        itemFav.setViewType(2);
        itemFav.setLeftIcon(R.drawable.setup_fav);
        itemFav.setmItemClickListener(favlistener);
        itemFav.setTitle(getString(R.string.my_fav));
        items.add(itemFav);

        // 我的文件
        if (Urls.TargetType != 241 && Urls.NanWaiTeacher != 1) {
            MyItem itemFile = new MyItem();
            itemFile.setViewType(2);
            itemFile.setLeftIcon(R.drawable.my_file_logo);
            itemFile.setmItemClickListener(fileListener);
            itemFile.setTitle(getString(R.string.msg_my_file));
            items.add(itemFile);
        }

        // The contacts row and the separator before it need both TargetType not 241 and
        // NeedContact non-zero.
        if (Urls.TargetType != 241 && Urls.NeedContact != 0) {
            // separate
            items.add(itemSep);

            // 更新通讯录
            MyItem itemContact = new MyItem();
            itemContact.setViewType(2);
            itemContact.setLeftIcon(R.drawable.setup_update);
            itemContact.setmItemClickListener(updateContactListener);
            itemContact.setTitle(getString(R.string.my_updateContact));
            itemContact.setShowArrow(false);
            items.add(itemContact);
        }

        // With TargetType 241 the contact, file and log rows and these separators are all skipped.
        // Example with NeedMsg 0: header, photo, separator, messages, favorites, advanced
        // settings, about, upgrade, help, footer, giving 10 rows.
        if (Urls.TargetType != 241) {
            items.add(itemSep);
        }

        //高级设置
        MyItem itemSenior = new MyItem();
        itemSenior.setViewType(2);
        itemSenior.setLeftIcon(R.drawable.setup_senior_setting);
        itemSenior.setmItemClickListener(seniorSettingListener);
        itemSenior.setTitle(getString(R.string.senior_setting));
        items.add(itemSenior);

        if (Urls.TargetType != 241) {
            items.add(itemSep);
        }

        // 提交日志
        if (Urls.TargetType != 241) {
            MyItem itemLog = new MyItem();
            itemLog.setViewType(2);
            itemLog.setLeftIcon(R.drawable.setup_log_send);
            itemLog.setmItemClickListener(sendLogListener);
            itemLog.setShowArrow(false);
            itemLog.setTitle(getString(R.string.submit_error_log));
            // The error-log check runs on every rebuild, so the tip reflects the log state at the
            // moment the rows are built.
            hasErrorLog = SeuLogUtil.checkHasErrorLog();
            itemLog.setShowTip(hasErrorLog);
            items.add(itemLog);
        }


        // 关于我们
        MyItem itemAbout = new MyItem();
        itemAbout.setViewType(2);
        itemAbout.setLeftIcon(R.drawable.setup_about_us);
        itemAbout.setmItemClickListener(aboutUslistener);
        itemAbout.setTitle(getString(R.string.about_all));
        items.add(itemAbout);

        if (Urls.TargetType == 241) {
            // 升级软件
            String sudy_version = PreferenceUtil.getInstance(this).queryPersistSysString("sudy_version");
            MyItem itemVersion = new MyItem();
            itemVersion.setLeftIcon(R.drawable.setup_update_app);
            itemVersion.setViewType(2);
            itemVersion.setTitle(getString(R.string.my_updateApp));
            itemVersion.setSubTitle("当前版本是 " + VersionCodeUtil.getVersionName(this));
            itemVersion.setmItemClickListener(updateAppListener);
            itemVersion.setShowArrow(false);

            if (sudy_version != null && sudy_version.equals("1")) {
                itemVersion.setShowTip(true);
            } else {
                itemVersion.setShowTip(false);
            }
            items.add(itemVersion);

            //帮助
            MyItem itemHelp = new MyItem();
            itemHelp.setLeftIcon(R.drawable.setup_user_help);
            itemHelp.setViewType(2);
            itemHelp.setmItemClickListener(appHelpListener);
            itemHelp.setTitle(getString(R.string.assist_use));
            items.add(itemHelp);
        }


        // footer
        MyItem itemSep2 = new MyItem();
        itemSep2.setViewType(1);
        // Unlike itemSep, the footer is its own object, so its bottom separator can be shown
        // without affecting the middle separators.
        itemSep2.setShowBottomSep(true);
        items.add(itemSep2);

    }

    private void initActionBar() {
        // actionbar
        SeuActionBarView.ActionBarBuilder builder = new SeuActionBarView.ActionBarBuilder(this);
        builder.leftViewOptions(R.drawable.nav_back_white, R.drawable.app_bg, backListener);
        builder.centerViewOptions(0, null);
        builder.centerTextViewOptions("我", 0);
        // The QR-code button and its listener are added only when NanWaiTeacher is 0.
        if (Urls.NanWaiTeacher == 0) {
            builder.rightViewOptions(R.drawable.app_bg, rightListener);
            builder.rightImageViewOptions(R.drawable.setup_my_qrcode);
        }
        builder.actionBarBackgroundOptions(R.drawable.actionbar_bg_my);
        SeuActionBarView actionBarView = new SeuActionBarView(this, null);
        actionBarView.init(builder);
        CommonActionBar.getInstance().setActionBar(this, actionBarView, getResources().getDrawable(R.drawable.actionbar_bg_my));
    }

    // 我的消息
    private View.OnClickListener myMsgListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(MyMainActivity.this, MyMsgActivity.class);
            // Like the profile, favorites, files and contacts rows, this checks
            // MainActivity.isLogin at tap time and starts the login screen for a logged-out user
            // instead of the target. onActivityResult rebuilds the rows for any request code that
            // comes back with RESULT_OK.
            if (!MainActivity.isLogin) {
                SeuMobileUtil.startLoginActivityForResult(MyMainActivity.this);
            } else {
                startActivity(intent);
            }
        }
    };

    // 返回
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    // 我的二维码
    private View.OnClickListener rightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MyMainActivity.this, MyCodeActivity.class);
            if (!MainActivity.isLogin) {
                SeuMobileUtil.startLoginActivityForResult(MyMainActivity.this);
            } else {
                startActivity(intent);
            }
        }
    };

    /**
     * 更新通讯录.
     */
    private View.OnClickListener updateContactListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!MainActivity.isLogin) {
                SeuMobileUtil.startLoginActivityForResult(MyMainActivity.this);
            } else {
                ContactUtilNew.initContactFomeNet(MyMainActivity.this, true);
            }
        }
    };

    private View.OnClickListener seniorSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MyMainActivity.this.activity, SeniorSettingActivity.class);
            startActivity(intent);
        }
    };

    /**
     *  查看用户详细信息.
     */
    private View.OnClickListener loginListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(MyMainActivity.this, UserDetailActivity.class);
            if (!MainActivity.isLogin) {
                SeuMobileUtil.startLoginActivityForResult(MyMainActivity.this);
            } else {
                // Request code 3029 is the one onActivityResult checks before logging; the rows
                // are rebuilt for any RESULT_OK whatever the code.
                startActivityForResult(intent, 3029);
            }
        }
    };

    private View.OnClickListener favlistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent intent = new Intent(MyMainActivity.this, MyFavoriteActivity.class);
            if (!MainActivity.isLogin) {
                SeuMobileUtil.startLoginActivityForResult(MyMainActivity.this);
            } else {
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener aboutUslistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(MyMainActivity.this, MyAboutActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener fileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!MainActivity.isLogin) {
                SeuMobileUtil.startLoginActivityForResult(MyMainActivity.this);
            } else {
                MsgFileSelectActivity.startActivity(MyMainActivity.this, 2, null);
            }

        }
    };

    /**
     * Blocks a second submit while one is in progress. It is cleared only inside the callback, so
     * until the callback runs, further taps do nothing.
     */
    private boolean submiting = false;
    private View.OnClickListener sendLogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // hasErrorLog is read when the rows are built and updated after each submit.
            if (!hasErrorLog) {
                toast("暂无日志可以提交");
                return;
            }
            if (!submiting) {
                submiting = true;
                MyUtil.getInstance().submitErrorLog(MyMainActivity.this, new MyUtil.MyCallback() {
                    @Override
                    public void callback(boolean result, String msg, Object data) {
                        submiting = false;
                        if (msg != null) toast(msg);
                        // data, when not null, must be a Boolean saying whether a log is still
                        // left; null data keeps the previous flag, and setLogChange redraws the
                        // log row's tip either way.
                        if (data != null) hasErrorLog = (Boolean) data;
                        setLogChange();
                    }
                });
            }
        }
    };

    // 版本升级
    private View.OnClickListener updateAppListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The callback's result becomes the upgrade row's tip, and msg, when present, is shown
            // as a toast.
            MyUtil.getInstance().checkVersionUpdate(activity, new MyUtil.MyCallback() {
                @Override
                public void callback(boolean result, String msg, Object data) {
                    setVersionShow(result);
                    if (msg != null) {
                        toast(msg);
                    }
                }
            });
        }
    };

    // app帮助
    private View.OnClickListener appHelpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MyMainActivity.this, AppUseHelperActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Only starts the conversation query for userId; nothing here reads its result.
     */
    private void getMsgFromNet() {
        ChatOperationUtil.httpQueryCons(this, userId + "");
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, the same as the action bar back button.
        finish();
    }

    @Override
    public void onResume() {
        ImageLoader.getInstance().resume();
        // Registering here and unregistering in onPause limits bus events to the time the screen
        // is in the foreground.
        BusProvider.getInstance().register(this);

        // The first pass sets the messages tip to the login state. When NeedMsg is 0 and the user
        // is logged in, the block below overrides it with whether the local conversation count is
        // above 0, so a count of 0 clears the tip even for a logged-in user.
        for (MyItem item : items) {
            if (item.getTitle() != null && item.getTitle().equals(getString(R.string.my_msg_part))) {
                item.setShowTip(MainActivity.isLogin);
                break;
            }
        }

        if (Urls.NeedMsg == 0 && MainActivity.isLogin) {
            long count = ChatOperationUtil.localQueryConvCount(getApplicationContext());
            for (MyItem item : items) {
                if (item.getTitle() != null && item.getTitle().equals(getString(R.string.my_msg_part))) {
                    item.setShowTip(count > 0);
                    break;
                }
            }
            // Only this branch notifies the adapter; when it is skipped, the first pass's tip
            // change is not redrawn here.
            mAdapter.notifyDataSetChanged();
        }

        super.onResume();
    }

    /**
     * 收到聊天消息时在我的消息条目上显示提示.
     *
     * @param event
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onReciveChat(final ReceiveChatMsgEvent event) {
        // runOnUiThread makes the row change and adapter refresh run on the UI thread, whichever
        // thread posted the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Urls.NeedMsg == 0) {
                    for (MyItem item : items) {
                        if (item.getTitle() != null && item.getTitle().equals(getString(R.string.my_msg_part))) {
                            // Any received chat message sets the tip to true without checking the
                            // count.
                            item.setShowTip(true);
                            break;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * This handler shows the tip after any conversation query, whether or not NeedMsg is 0, when
     * the count it reads is above 0.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onReciveChat(HttpQueryConvsEvent event) {
        // The count comes from local storage rather than from the event; for example, a count of 3
        // shows the tip and 0 hides it.
        long count = ChatOperationUtil.localQueryConvCount(getApplicationContext());
        for (MyItem item : items) {
            if (item.getTitle() != null && item.getTitle().equals(getString(R.string.my_msg_part))) {
                item.setShowTip(count > 0);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        ImageLoader.getInstance().pause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any request that returns RESULT_OK rebuilds every row. That re-reads the login state and
        // the error-log and version flags, and restarts the conversation query when NeedMsg is 0
        // and the user is logged in; other result codes change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3029) {
                Log.e("UserDActivity_ForResult", "注销成功");
            }
            initItems();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows are found by comparing titles with the current string resource and only the first match
     * is updated. If the log row was never added, the loop changes nothing but the adapter is
     * still refreshed.
     */
    private void setLogChange() {
        for (MyItem item : items) {
            if (item.getTitle() != null && item.getTitle().equals(getString(R.string.submit_error_log))) {
                item.setShowTip(hasErrorLog);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Same title lookup as setLogChange, applied to the upgrade row, which exists only when
     * TargetType is 241.
     */
    private void setVersionShow(boolean show) {
        for (MyItem item : items) {
            if (item.getTitle() != null && item.getTitle().equals(getString(R.string.my_updateApp))) {
                item.setShowTip(show);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

}
