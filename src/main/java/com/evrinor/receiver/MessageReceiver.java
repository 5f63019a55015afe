/*
 * Receives push broadcasts from the JPush library and turns them into stored notices, system
 * notifications or a launched notice screen, and also stores chat messages that callers hand to
 * response(). onReceive dispatches on the broadcast action: it parses the optional JSON extras for
 * a type and order number, then saves a trade or system Notice through saveNotice, which also
 * records the latest text and time in shared preferences. The context and database are static and
 * are set only by onReceive, so response, sendNotifaction, isTopActivity and isChattingActivity
 * depend on some broadcast having arrived first. The static type value carries a choice from a
 * "notification received" broadcast to the later "notification opened" broadcast.
 */
package com.evrinor.receiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.evrinor.activity.MainSlideFragmentActivity;
import com.evrinor.activity.NoticeActivity;
import com.evrinor.business.AccountManager;
import com.evrinor.network.bean.Account;
import com.evrinor.network.bean.ChatMessageBean;
import com.evrinor.network.bean.JPushExtraMsg;
import com.evrinor.network.bean.Notice;
import com.evrinor.network.bean.OfflineMessage;
import com.evrinor.util.SharedPreferencesManager;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageReceiver extends BroadcastReceiver {

    /**
     * Static so that the getInstance() object, which never receives a broadcast itself, can reach
     * the context captured by the last onReceive call.
     */
    private static Context mContext;
    private static DbUtils dbUtils;
    /**
     * Scratch state written by response() and read by saveListChatMessageBeans(), so those two
     * calls must happen in that order.
     */
    private OfflineMessage offlineMessage;
    private ChatMessageBean chaMessageBean;
    private Account data;
    private static MessageReceiver instance;
    /**
     * Overwritten only when a push carries non-empty extras; otherwise the previous order number
     * stays and is written into the next saved chat row.
     */
    private String mOrdersn = null;//订单ID

    OfflineMessage messagemodel;

    /**
     * 0 when the last received notification had no type, 1 when it was "trade"; it starts at 1 and
     * is sent as the "params" extra when a notification is opened.
     */
    private static int type = 1;

    /**
     * Lazy singleton guarded by the class lock; it is separate from any receiver object the system
     * creates for broadcasts.
     */
    public static synchronized MessageReceiver getInstance() {
        if (instance == null) {
            instance = new MessageReceiver();
        }
        return instance;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // The database handle is re-created on every broadcast, so any later database write uses
        // the most recent one.
        dbUtils = DbUtils.create(context, "person.db");
        dbUtils.configDebug(true);
        dbUtils.configAllowTransaction(true);

        // Stays null when the extras are missing or empty, which then selects the system-notice
        // path below.
        String mType = null;
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String jpushCotent = intent.getExtras().getString(JPushInterface.EXTRA_MESSAGE);
            String extras = intent.getExtras().getString(JPushInterface.EXTRA_EXTRA);
            if (extras != null && !extras.equals("")) {
                JPushExtraMsg jPushExtraMsgBean = WQXUtil.GsonResolve(extras, JPushExtraMsg.class);
                mType = jPushExtraMsgBean.type;
                mOrdersn = jPushExtraMsgBean.ordersn;
            }

            // A trade push is stored only while a member id exists and raises no notification;
            // every other type is stored as a system notice and is also shown with its own
            // notification.
            if (mType != null && mType.equals("trade")) {
                if (AccountManager.getInstance().getMemberId() != null) {
                    saveNotice(jpushCotent, true, mOrdersn);
                }
            } else {
                saveNotice(jpushCotent, false,null);
                sendNotifaction(jpushCotent, "武曲星");
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // For displayed notifications, the visible text comes from EXTRA_ALERT rather than
            // EXTRA_MESSAGE.
            String jpushMsg = intent.getExtras().getString(JPushInterface.EXTRA_ALERT);
            String extras = intent.getExtras().getString(JPushInterface.EXTRA_EXTRA);
            if (extras != null && !extras.equals("")){
                JPushExtraMsg jPushExtraMsgBean = WQXUtil.GsonResolve(extras, JPushExtraMsg.class);
                mType = jPushExtraMsgBean.type;
                mOrdersn = jPushExtraMsgBean.ordersn;
            }
            // Null type gives a system notice and type 0, and "trade" gives a trade notice and
            // type 1; any other type stores nothing and leaves type unchanged.
            if (mType == null) {
                type = 0;
                saveNotice(jpushMsg, false,null);
            } else if (mType.equals("trade")) {
                type = 1;
                if (AccountManager.getInstance().getMemberId() != null) {
                    saveNotice(jpushMsg, true, mOrdersn);
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent i = new Intent(context, NoticeActivity.class);
            Bundle bundle = intent.getExtras();
            // Forwards all push extras to NoticeActivity, plus "params" as the text "0" or "1".
            i.putExtras(bundle);
            i.putExtra("params", type + "");
            // NEW_TASK is required because the activity is started from a receiver context rather
            // than from an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }
    }

    public interface MessageListener {
        public void onReceived(String msg);
    }

    //接受并处理消息
    public void response(ChatMessageBean chatMessageBean) {
        // Every routed message is marked as received ("1") before storage. "friendResponeMessage"
        // and unknown types are marked but never saved. The two Weike types already match the
        // first save branch, so the final branch adds only "jpushResponeMessage" and
        // "jpushResponeMessageTrade".
        if (chatMessageBean != null) {
            String messagetype = chatMessageBean.getMsgType();
            chaMessageBean = chatMessageBean;

            if (messagetype.equals("friendRequestMessage")) {//加好友申请
                // A friend request uses an empty model, so its saved row gets no icon, content or
                // time from the message.
                messagemodel = new OfflineMessage();
            } else if (messagetype.equals("jpushResponeMessage") || messagetype.equals("systemWeikeDraftNotificationMessage") || messagetype.equals("sysWeikePayNotificationMessage")) {//普通系统信息
                messagemodel = chatMessageBean.getMessage();
            } else {//正常聊天信息
                messagemodel = chatMessageBean.getMessage();
            }
            messagemodel.setMessageReceiveOrSendType("1");//1是接受，2是发送
            chatMessageBean.setMessage(messagemodel);

            if (messagetype.equals("friendRequestMessage") || messagetype.equals("sysWeikePayNotificationMessage") || messagetype.equals("systemWeikeDraftNotificationMessage")) {
                data = chatMessageBean.getData();
                saveListChatMessageBeans(messagetype);
            } else if (messagetype.equals("friendResponeMessage")) {
            } else if (messagetype.equals("chatMessage")) {
                data = chatMessageBean.getData();
                saveListChatMessageBeans(messagetype);
                // Notifies only when the app's package is not in front and the "is_message_notice"
                // preference is on; the text reads "name :content".
                if (!isTopActivity() && SharedPreferencesManager.getInstance().getBoolean("is_message_notice")) {
                    sendNotifaction(chatMessageBean.getData().member_name + " :"
                            + chatMessageBean.getMessage().getContent(), "好友消息");
                }
            } else if (messagetype.equals("jpushResponeMessage") || messagetype.equals("sysWeikePayNotificationMessage") || messagetype.equals("systemWeikeDraftNotificationMessage") || messagetype.equals("jpushResponeMessageTrade")) {
                data = chatMessageBean.getData();
                saveListChatMessageBeans(messagetype);
            }
        }
    }

    //存储数据到聊天消息表
    public void saveListChatMessageBeans(String msgType) {
        try {
            // Creates the table on first use so the save below always has a table.
            dbUtils.createTableIfNotExist(OfflineMessage.class);
            offlineMessage = new OfflineMessage();
            offlineMessage.setIcon(messagemodel.getIcon());
            offlineMessage.setContent(messagemodel.getContent());
            offlineMessage.setTime(messagemodel.getTime());
            offlineMessage.setMessageReceiveOrSendType(messagemodel.getMessageReceiveOrSendType());
            offlineMessage.setChatMessageContentType(messagemodel.getChatMessageContentType());
            // Called from response, data is the same Account as chaMessageBean.getData(), so the
            // rows below rewrite the id fields with the same values.
            if (data != null) {
                offlineMessage.setMember_name(data.member_name);
                offlineMessage.setMember_image(data.member_image);
                offlineMessage.setMember_id(data.member_id);
                offlineMessage.setMember_send(data.member_id);
            }
            // Requires chaMessageBean and its data to be non-null, so response() must have run
            // first.
            offlineMessage.setReceiver_name(chaMessageBean.getData().member_name);
            offlineMessage.setMember_id(chaMessageBean.getData().member_id);
            offlineMessage.setMember_send(chaMessageBean.getData().member_id);
            offlineMessage.setMember_receive(AccountManager.getInstance().getMemberId());
            offlineMessage.setReceiver_image(messagemodel.getIcon());

            offlineMessage.setIsReading("0");
            offlineMessage.setMsgType(msgType);
            // Groups the conversation by the local member id combined with the sender's member id.
            offlineMessage.setMember_group(AccountManager.getInstance().getMemberId() + chaMessageBean.getData().member_id);
            offlineMessage.setOrdersn(mOrdersn);//设置交易ID

            // A DbException is only printed, so the message is dropped without notice to the
            // caller.
            dbUtils.save(offlineMessage);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void sendNotifaction(String message, String title) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
        // Built only to supply the timestamp and default sound to the builder below, which then
        // replaces it.
        Notification notification = new Notification(R.drawable.logo, message, System.currentTimeMillis());
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(mContext, MainSlideFragmentActivity.class);
        // The "message" extra "2" tells MainSlideFragmentActivity why it was opened.
        intent.putExtra("message", "2");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The app_name resource serves as both the request code and the notify id, so each new
        // notification replaces the last one, and FLAG_UPDATE_CURRENT refreshes the pending
        // intent's extras.
        PendingIntent pedddingIntent = PendingIntent.getActivity(mContext, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setLatestEventInfo is gone from the SDK: the builder fills in the same title, text and intent.
        notification = new Notification.Builder(mContext).setSmallIcon(R.drawable.logo).setTicker(message).setWhen(notification.when)
                .setContentTitle(title).setContentText(message).setContentIntent(pedddingIntent)
                .setDefaults(notification.defaults).setAutoCancel(true).build();
        notificationManager.notify(R.string.app_name, notification);
    }

    /**
     * Compares the package of the frontmost task's top activity with the app package; an empty
     * task list counts as not on top.
     */
    protected boolean isTopActivity() {
        String packageName = "com.lordemex.ui";
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            System.out.println("---------------包名-----------"
                    + tasksInfo.get(0).topActivity.getPackageName());
            //应用程序位于堆栈的顶层
            if (packageName.equals(tasksInfo.get(0).topActivity
                    .getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 消息存库
     */
    @SuppressLint("SimpleDateFormat")
    private void saveNotice(String message, boolean ordersOrsystem,String ordersn) {
        // Stamps the notice with the current local time in "yyyy-MM-dd HH:mm:ss" form.
        Notice bean = new Notice();
        bean.content = message;
        bean.date = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date()));

        if (ordersOrsystem) {// 订单通知
            // Appending the member id keeps each account's trade notices under a separate type.
            // The latest text and date go to preferences and "trade_gone" is reset to false.
            bean.type = "trade_notice"
                    + AccountManager.getInstance().getMemberId();
            bean.ordersn = ordersn;
            SharedPreferencesManager.getInstance().setString(
                    "trade_notice_lasted_msg", bean.content);
            SharedPreferencesManager.getInstance().setString(
                    "trade_notice_lasted_date", bean.date);
            SharedPreferencesManager.getInstance()
                    .setBoolean("trade_gone", false);
        } else {// 平台通知
            // System notices share one type across accounts; the latest date and text are saved,
            // and "sys_gone" is cleared.
            bean.type = "system_notice";
            SharedPreferencesManager.getInstance().setString(
                    "system_notice_lasted_date", bean.date);
            SharedPreferencesManager.getInstance().setString(
                    "system_notice_lasted_msg", bean.content);
            SharedPreferencesManager.getInstance().setBoolean("sys_gone", false);
        }

        try {
            // As with chat rows, a failed save is only printed.
            dbUtils.save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static check on the full class name of the front task's top activity; it needs mContext to
     * be set by an earlier onReceive.
     */
    public static boolean isChattingActivity() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        String activityName = "com.evrinor.activity.ChattingActivity";
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            String className = tasksInfo.get(0).topActivity.getClassName();
            if (className.equals(activityName)) {
                return true;
            }
        }
        return false;
    }
}
