package com.lordemex.ui.thirdparty.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.util.concurrent.atomic.AtomicInteger;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.mall.AutoAdapter;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Message;
import com.lordemex.ui.bean.entity.NMsg;

/**
 * Posts system notifications from one shared, lazily created instance. showDef builds a
 * notification with NotificationCompat, giving each one a new id so it does not replace earlier
 * ones. showWeb builds a notification with a custom RemoteViews layout under the fixed id 0. Both
 * methods store the notification manager they fetch in a field, and showWeb also stores its views,
 * intent and pending intent in fields.
 */
public class WQXNotification {
    private Intent updateIntent;
    private PendingIntent pendingIntent;
    private NotificationManager notificationManager;
    private RemoteViews contentView;
    private static WQXNotification sInstance;
    /**
     * Starts at the current time in whole seconds, so an instance created at second N hands out
     * ids N, N+1 and so on.
     */
    private final AtomicInteger nextDefId = new AtomicInteger((int) (System.currentTimeMillis() / 1000L));


    /**
     * The method is synchronized, so two threads calling it at the same time cannot each create an
     * instance.
     */
    public static synchronized WQXNotification getInstance() {
        if (sInstance == null) {
            sInstance = new WQXNotification();
        }
        return sInstance;
    }

     public void showDef(NMsg msg){
         // Messages whose isnotify is anything other than 1 are ignored without posting a
         // notification.
         if(msg.isnotify == 1) {
             notificationManager = (NotificationManager) App.getsInstance().getSystemService(Context.NOTIFICATION_SERVICE);
             // Build the notification using NotificationCompat.Builder.
             NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(App.getsInstance())
                     .setSmallIcon(R.mipmap.ic_logo)
                     .setContentTitle("示例应用")
                     .setContentText(msg.title);

             mBuilder.setTicker("新消息");
             Intent resultIntent = AutoAdapter.getActionIntent(App.getsInstance(), msg.ac);
             // The same id is used as the PendingIntent request code and the notification id. Each
             // notification therefore gets its own pending intent, and FLAG_UPDATE_CURRENT only
             // refreshes an intent that shares that code.
             int id = nextDefId.getAndIncrement();

             //参数：2、请求码,可以通过PendingIntent取消等操作  3、跳转Intent对象  4、PendingIntent行为
             if (resultIntent != null) {
                 PendingIntent resultPendingIntent = PendingIntent.getActivity(App.getAppContext(), id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                 mBuilder.setContentIntent(resultPendingIntent);
             }

             Notification notification = mBuilder.build();
             // Plain assignment replaces any flags the builder set with auto-cancel alone, so a
             // tap dismisses the notification.
             notification.flags = Notification.FLAG_AUTO_CANCEL;
             //参数：1：通知的Id(可以取消,更新这个通知),2:用通知管理去发送通知
             notificationManager.notify(id, notification);
         }
    }



    public void showWeb(Message msg){
        try {
            //获取系统通知服务
            notificationManager = (NotificationManager) App.getsInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            // This builds the notification through the old Notification fields instead of a
            // builder.
            Notification notification = new Notification();
            notification.icon = R.mipmap.ic_logo;
            notification.tickerText = "示例应用";
            notification.when = System.currentTimeMillis();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            //RemoteView，使用自定义的通知布局
            contentView = new RemoteViews(App.getsInstance().getPackageName(), R.layout.item_notification_layout);
            //将RemoteViews赋予Notification
            notification.contentView = contentView;
            //为通知指定PendingIntent
            updateIntent = new Intent();
            // Request code 0 and fixed id 0 make each call reuse one pending intent and replace
            // the previous notification from this method.
            pendingIntent = PendingIntent.getActivity(App.getsInstance(), 0, updateIntent, 0);
            notification.contentIntent = pendingIntent;
            //通知管理器显示通知
            notificationManager.notify(0, notification);
        } catch (Exception e) {
            // Any failure is only printed, and the caller gets no sign of it.
            e.printStackTrace();
        }
    }
}
