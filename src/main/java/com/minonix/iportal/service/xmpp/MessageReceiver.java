/*
 * Receives JPush broadcasts and dispatches them by action. A registration id is rebroadcast with
 * the "jpushId" extra. Custom messages are handled by PushInvoke on one static single-thread
 * executor, so they run one at a time in arrival order, while goAsync keeps each broadcast pending
 * until its work ends. Notification received and opened events only log their fields. PushInvoke
 * parses the message, drops ids already stored, notifies for chat messages or hands other types to
 * MessageExplainer, then rebroadcasts the message as JSON on EventListenerCall.FLAG_RECEIVER_PUSH.
 */
package com.minonix.iportal.service.xmpp;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Message;
import com.minonix.iportal.db.msg.PushMessage;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.service.js.EventListenerCall;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends BroadcastReceiver {

    private static final String TAG = "MessageReceiver";
    private NotificationManager nm;
    public static final String RECEIVE_NEW_MSG = MessageReceiver.class.getName()+"_receive_new_msg";
    /**
     * Static, so all receiver instances share this one worker thread.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    static {
        Log.d(TAG, MessageReceiver.class.getName() + ".class loaded");
    }
    @Override
    public void onReceive(Context context, Intent intent) {

        if (null == nm) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.d(TAG, "JPush用户注册成功");
            String registrationId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "JPush用户注册成功" + registrationId);
            Intent jpushIdIntent = new Intent("com.minonix.iportal.util.SeuMobileUtil_jpushId");
            jpushIdIntent.putExtra("jpushId",registrationId);
            context.sendBroadcast(jpushIdIntent);

       } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {//透传消息
            Log.e(TAG, "接收到推送下来的自定义消息");
            // 保存消息，处理消息时保存到本地, 处理完才结束广播
            final PendingResult pending = goAsync();
            final PushInvoke invoke = new PushInvoke(context, intent);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        invoke.run();
                    } finally {
                        pending.finish();
                    }
                }
            });
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {//通知
            Log.d(TAG, "接收到推送下来的通知");
            receivingNotification(context,bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "用户点击打开了通知");
            openNotification(context,bundle);
        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    private void openNotification(Context context, Bundle bundle){
         String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        System.out.println(extras);
    }

    private void receivingNotification(Context context, Bundle bundle){
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        Log.d(TAG, " title : " + title);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        Log.d(TAG, "message : " + message);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Log.d(TAG, "extras : " + extras);
    }


    class PushInvoke implements Runnable {
        private Context context;
        private Intent intent;

        public PushInvoke(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run() {//启动的另一个线程
            Bundle bundle = intent.getExtras();
            SeuLogUtil.debug("pushMsg", bundle.toString());
            User user = SeuMobileUtil.getCurrentUser();
            if (user == null) {
                return;
            }
            Message message = null;
            PushMessage pushMessage = null;
            String messageContent	= bundle.getString(JPushInterface.EXTRA_MESSAGE);
            // EXTRA_EXTRA must be JSON with an int "xmpptype" and an optional "extras" string.
            String messageExtras	= bundle.getString(JPushInterface.EXTRA_EXTRA);//数据存放位置
            String extras ="";
            // The default message only carries the raw body. For xmpptype 0 it is replaced by
            // Message.fromJson of the body. Example: {"xmpptype":0,"extras":"x"} gives a chat
            // message parsed from the body, with extras "x".
            message = new Message();
            message.setContent(messageContent);
            try {
                JSONObject obj = new JSONObject(messageExtras);
                int xmppType = obj.getInt("xmpptype");
                if (xmppType == 0) {
                    message = Message.fromJson(messageContent);
                }
                if (obj.has("extras"))
                    extras = obj.getString("extras");

                message.setXmppType(obj.getInt("xmpptype"));
            }catch (Exception e){
                SeuLogUtil.error(e);
                return;
            }

            // 重复消息
            try {
                // The push table is keyed by message id. A message already stored is dropped, so a
                // message delivered twice is handled once.
                pushMessage = DBHelper.getInstance(this.context).getPushDao().queryForId(message.getId());
                if(pushMessage != null){
                    return;
                }

                pushMessage = new PushMessage();
                pushMessage.setId(message.getId());
                pushMessage.setTimeStamp(System.currentTimeMillis());
                // The id is recorded before notifying, so a later duplicate is recognized.
                DBHelper.getInstance(this.context).getPushDao().createOrUpdate(pushMessage);
            } catch (SQLException | IllegalArgumentException e) { // a non-chat push has no id to check
                e.printStackTrace();
            }
            message.setPushed(true);
            if (message.getXmppType() == 0){
                String notificationStr = "您有新消息";
                // Only content type 0 shows the message text. Other types show the generic text,
                // and both get the sender prefix.
                if(message.getContentType() == 0) notificationStr = message.getContent();
                notificationStr = MessageFormat.format("{0}:{1}", message.getFromName(), notificationStr);
                if (SeuLogUtil.isLogDebug(context))
                    notificationStr += "-来自push";
                // im_mute为1时不提醒
                boolean mute=false;
                try {
                    // im_mute equal to 1 sets mute, which is passed as voiceTip and so suppresses
                    // the notice. A missing key, another value or a JSON error leaves it false.
                    if(message.getAttributes().has("im_mute")){
                        if(message.getAttributes().getInt("im_mute")==1){
                            mute=true;
                        }else{
                            mute=false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MNotification.getInstance().notice(this.context, notificationStr,"消息提醒", notificationStr,mute);

                // pushFeedback runs on the main thread with the extras string, which stays empty
                // when the push had none.
                this.context.sendBroadcast(new Intent(RECEIVE_NEW_MSG));
                final  String tempExtras =extras;
                AsyncUtil.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        ChatOperationUtil.pushFeedback(tempExtras);
                    }
                });
            } else {
                // Non-chat types go to MessageExplainer and raise no notification here.
                MessageExplainer.getInstance().explainMessage(message, this.context);
            }
            // Every message that passed the checks above, chat or not, is rebroadcast as fastjson
            // JSON under "data".
            Intent pushIntent = new Intent(EventListenerCall.FLAG_RECEIVER_PUSH);
            pushIntent.putExtra("data", JSON.toJSONString(message));
            this.context.sendBroadcast(pushIntent);

        }

    }
}
