/*
 * Keeps the app in the foreground by posting a notification that opens MainActivity when tapped.
 * onStartCommand builds this notification. On Android 8.0 and later it first registers a
 * high-importance channel and attaches it. It then promotes the service and asks to be restarted
 * if killed.
 */
package com.telnolor.prsadapter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class ForgroundService extends Service {

    private static final String TAG = "ForgroundService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");

        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        Intent nfIntent = new Intent(this, MainActivity.class);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentTitle("PRS Adapter")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("正在运行。。。")
                .setWhen(System.currentTimeMillis());

        // Notification channels exist from API 26, and there a notification needs a channel ID, so
        // the channel is created and attached before build().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "com.telnolor.prsadapter";//渠道id
            String CHANNEL_NAME = "Channel One";//渠道名称
            //设置渠道属性
            //IMPORTANCE_NONE 关闭通知
            //IMPORTANCE_MIN 开启通知，不会弹出，但没有提示音，状态栏中无显示
            //IMPORTANCE_LOW 开启通知，不会弹出，不发出提示音，状态栏中显示
            //IMPORTANCE_DEFAULT 开启通知，不会弹出，发出提示音，状态栏中显示
            //IMPORTANCE_HIGH 开启通知，会弹出，发出提示音，状态栏中显示
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true); //是否开启通知指示灯
            notificationChannel.setLightColor(Color.RED); //指示灯颜色
            notificationChannel.setShowBadge(true); //是否在久按桌面图标时显示此渠道的通知
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notifiManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Recreating a channel with an existing ID does not add a second channel, so repeating
            // this on every start is harmless.
            notifiManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(CHANNEL_ID);
        }

        Notification notifiction = builder.build();
        // These sound defaults matter on older releases; from API 26 the channel's settings decide
        // the sound.
        notifiction.defaults = Notification.DEFAULT_SOUND;
        // startForeground needs a non-zero ID. Reusing the same ID on each start replaces the
        // notification rather than stacking a new one.
        startForeground(110, notifiction);

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

}
