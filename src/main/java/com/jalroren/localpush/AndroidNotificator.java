/*
 * Schedules local notifications for a Unity game and shows them when they come due. startAlarm
 * sets a wake-up alarm whose broadcast comes back to this receiver carrying the text, the package
 * name and an id. onReceive then builds a notification that opens the Unity player activity. The
 * same id serves as the PendingIntent request code and as the notification id, which is how
 * cancelNotification drops a pending alarm and clearNotification removes a shown notification. The
 * static methods need UnityPlayer.currentActivity to be set.
 */
package com.jalroren.localpush;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class AndroidNotificator extends BroadcastReceiver {

    /**
     * The fire time is the current wall clock plus seconds; for example, seconds = 3600 fires one
     * hour after the call.
     */
    public static void startAlarm(String name, String title, String label, String packageName, int seconds, int id) {
        Activity act = UnityPlayer.currentActivity;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.SECOND, seconds);
        long alarmTime = c.getTimeInMillis();
        AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(act, AndroidNotificator.class);
        alarmIntent.putExtra("name", name);
        alarmIntent.putExtra("title", title);
        alarmIntent.putExtra("label", label);
        alarmIntent.putExtra("id", id);
        alarmIntent.putExtra("packageName", packageName);
        // With request code id and FLAG_UPDATE_CURRENT, a second call with the same id updates the
        // extras of the existing PendingIntent, and set replaces that PendingIntent's earlier
        // alarm, so each id has at most one pending alarm.
        am.set(
                AlarmManager.RTC_WAKEUP,
                alarmTime,
                PendingIntent.getBroadcast(act, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        Log.i("LocalPush", "set" + Integer.toString(id));
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        // The keys match those written by startAlarm, and id falls back to 0 if it is absent.
        Bundle extras = intent.getExtras();
        String name = extras.getString("name");
        String title = extras.getString("title");
        String label = extras.getString("label");
        String packageName = extras.getString("packageName");
        int id = extras.getInt("id", 0);

        Class<?> c;
        try {
            // This is the activity the notification opens; if it cannot be loaded, no notification
            // is posted.
            c = context.getClassLoader().loadClass("com.unity3d.player.UnityPlayerActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            // The manifest icon of packageName is the fallback small icon; an unknown package ends
            // the method without posting anything.
            applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        int appIconResId = applicationInfo.icon;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.i("LocalPush", "iconLolliPop");
            // getIdentifier returns 0 when no drawable named ic_launcher exists, and in that case
            // the manifest icon stays.
            int iconId = context.getResources().getIdentifier("ic_launcher", "drawable", packageName);
            if (iconId == 0) {
                Log.i("LocalPush", "icon not found");
            } else {
                appIconResId = iconId;
            }
        }

        Intent notificationIntent = new Intent(context, c);
        // This lets the launched activity see which notification opened it.
        notificationIntent.putExtra("notificationId", id);

        // Using id as the request code keeps each notification's tap intent separate instead of
        // sharing one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification;
        // From Android O a notification must name a channel; creating a channel that already
        // exists with the same values does nothing, so doing it on every receive is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId="puzzleworks.notification";
            CharSequence channelName="PuzzleWorks";
            String desc = "puzzleworks notification channel";
            int importance=NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel=new NotificationChannel(channelId,channelName,importance);
            channel.setDescription(desc);
            manager.createNotificationChannel(channel);
            Notification.Builder builder=new Notification.Builder(context,channelId);
            builder.setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(label)
                    .setSmallIcon(appIconResId);
            // A ticker is set only for a non-empty name; otherwise none is shown.
            if (name != null && name.length() > 0) {
                builder.setTicker(name);
            }

            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(label)
                    .setSmallIcon(appIconResId);
            if (name != null && name.length() > 0) {
                builder.setTicker(name);
            }
            notification = builder.build();
        }
        // Posting again with an id that is already shown replaces that notification.
        manager.notify(id, notification);
        Log.i("LocalPush", "receive" + Integer.toString(id));
    }

    /**
     * Removes a notification that is already shown; a pending alarm for the same id still fires.
     */
    public static void clearNotification(int id) {
        NotificationManager nManager = ((NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE));
        nManager.cancel(id);
        Log.i("LocalPush", "clear" + Integer.toString(id));
    }

    public static void clearAll() {
        NotificationManager nManager = ((NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE));
        nManager.cancelAll();
    }

    /**
     * PendingIntent matching ignores extras, so an intent with the same component and request code
     * id finds the one startAlarm made; cancelling it and the alarm stops the future broadcast.
     */
    public static void cancelNotification(int id) {
        Log.i("LocalPush", "cancel" + Integer.toString(id));
        Activity activity = UnityPlayer.currentActivity;
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(activity, AndroidNotificator.class);
        PendingIntent pi = PendingIntent.getBroadcast(activity, id, i, PendingIntent.FLAG_UPDATE_CURRENT);

        pi.cancel();
        am.cancel(pi);
    }
}
