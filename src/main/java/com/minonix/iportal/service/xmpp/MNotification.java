/*
 * Builds the single local new-message notification, id 52, for chat messages. startNotification
 * schedules a one-shot task 500 ms later on a shared Timer. The task reads unread statistics
 * through MessageSaveUtil, composes a title and content, and calls notice. isRunning makes calls
 * that arrive while a task is pending return without scheduling another, and the task clears the
 * flag when done. notice posts on the "CHAT" channel, which createNotificationCategory creates on
 * Android 8 and later. Every post reuses the same id, so a new notice replaces the previous one,
 * and clearNotification removes it.
 */
package com.minonix.iportal.service.xmpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.util.MessageSaveUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

public class MNotification {
    private static final int NOTIFICATION_ID = 52;
    private static final MNotification INSTANCE = new MNotification();
    private boolean isRunning;
    private long userId = 0;
    /**
     * One Timer thread runs every scheduled task, so the task body runs off the calling thread.
     */
    private Timer timer = new Timer();

    public static MNotification getInstance() {
        return MNotification.INSTANCE;
    }

    public void startNotification(final Context context) {
        // Debounces: bursts of calls within the 500 ms delay collapse into one notification.
        if (this.isRunning) return;
        this.isRunning = true;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    NewMessageNotice statistic = MessageSaveUtil.getFromConversation(context);
                    int count = statistic.getMsgCount();
                    // When nothing is unread the task returns early, and the finally block still
                    // clears isRunning.
                    if (count == 0) return;
                    String format = context.getResources().getString(R.string.new_msg_notice_format1);
                    String title = MessageFormat.format(format, statistic.getFromName(), count);
                    // With a single conversation, format1 gets the sender name and message count.
                    // With more than one, format2 replaces it with the conversation and message
                    // counts. Example: 3 messages over 2 conversations give format2 with (2, 3).
                    if (statistic.getConversationCount() > 1) {
                        format = context.getResources().getString(R.string.new_msg_notice_format2);
                        title = MessageFormat.format(format, statistic.getConversationCount(), count);
                    }
                    String content = statistic.getLastMessageContent();
                    // Content longer than 20 characters is cut: a 25-character message becomes its
                    // first 20 characters plus "...".
                    if (content != null && content.length() > 20) content = content.substring(0, 20) + "...";
                    // 有会话摘要时以摘要为内容
                    Chat chat = getChatById(statistic.getLastMessageId());
                    String summary = chat == null ? null : chat.getSummary();
                    // A non-empty chat summary replaces the content outright, so it is not
                    // truncated.
                    if (summary != null && summary.length() > 0) content = summary;

                    // The result reads "sender:content".
                    content = MessageFormat.format("{0}:{1}", statistic.getFromName(), content);
                    String statusTitle = context.getResources().getString(R.string.new_msg_notice_title_format);
                    statusTitle = MessageFormat.format(statusTitle, statistic.getFromName());
                    // The sender name goes in as statusTitle, which notice formats into the ticker
                    // text.
                    MNotification.this.notice(context, statistic.getFromName(), title, content, statistic.isVoiceTip());
                } finally {
                    MNotification.this.isRunning = false;
                }

            }
            private Chat getChatById(String id) {
                Chat chat = null;
                try {
                    // A null id becomes "-1" so queryForId still gets a key. SQL errors are logged
                    // and treated as no chat.
                    if (id == null) id = "-1";
                    chat = DBHelper.getInstance(context).getChatDao().queryForId(id);
                } catch (SQLException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
                return chat;
            }
        }, 500);
    }

    public void notice(Context context, String statusTitle, String contentTitle, String contentText, boolean voiceTip) {
        // When voiceTip is true, nothing is posted.
        if (!voiceTip) {
            userId = SeuMobileUtil.getCurrentUserId();
            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.drawable.ic_launcher);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder.setChannelId("CHAT");
            String statusTitleFormat = context.getResources().getString(R.string.new_msg_notice_title_format);
            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);
            Log.e("模拟", "本地模拟：" + contentText);
            String msgVoiceConfig = PreferenceUtil.getInstance(context).queryPersistUserString("msgVoiceConfig");
            // A missing or empty msgVoiceConfig counts as "0", which is silent. Only 1 turns on
            // the default sound.
            if(msgVoiceConfig==null||msgVoiceConfig.equals("")){
                msgVoiceConfig="0";
            }
            if(Integer.parseInt(msgVoiceConfig)==1){//默认为静音  传递参数为1传值生效
                builder.setDefaults(Notification.DEFAULT_SOUND);
                if (!voiceTip) {
                    builder.setDefaults(Notification.DEFAULT_SOUND);// 调用系统提示音
                } else {
                    builder.setDefaults(0);
                }
            }else{
                builder.setDefaults(0);
            }

            // 点击打开对应的activity
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("showType", "1");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            // Plain assignment replaces any flags the builder set, leaving auto-cancel alone.
            notification.flags = Notification.FLAG_AUTO_CANCEL;//点击之后，自动清除通知栏内容
            notification.tickerText = MessageFormat.format(statusTitleFormat, statusTitle);

            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(NOTIFICATION_ID, notification);
        }

    }

    public void createNotificationCategory(Context context) {
        // Channel APIs exist only from API 26. Calling this again with the same id does not create
        // a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel
                    ("CHAT", "聊天消息", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(true);
            notificationChannel.enableLights(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public static void clearNotification(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID);
    }

    /**
     * Holds the unread-message statistics that the timer task reads. voiceTip true makes notice
     * post nothing.
     */
    public static class NewMessageNotice {
        private int msgCount;
        private int conversationCount;
        private String lastMessageContent;
        private String lastMessageId;
        private String fromName;
        private boolean voiceTip;

        public int getMsgCount() {
            return msgCount;
        }

        public void setMsgCount(int msgCount) {
            this.msgCount = msgCount;
        }

        public String getLastMessageContent() {
            return lastMessageContent;
        }

        public void setLastMessageContent(String lastMessageContent) {
            this.lastMessageContent = lastMessageContent;
        }

        public int getConversationCount() {
            return conversationCount;
        }

        public void setConversationCount(int conversationCount) {
            this.conversationCount = conversationCount;
        }

        public String getFromName() {
            return fromName;
        }

        public void setFromName(String fromName) {
            this.fromName = fromName;
        }

        public boolean isVoiceTip() {
            return voiceTip;
        }

        public void setVoiceTip(boolean voiceTip) {
            this.voiceTip = voiceTip;
        }

        public void setLastMessageId(String lastMessageId) {
            this.lastMessageId = lastMessageId;
        }

        public String getLastMessageId() {
            return lastMessageId;
        }

    }
}
