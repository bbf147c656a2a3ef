/*
 * Runs the whole startup once against the local server replacement: launch, ad helpers, a local
 * notification fired through the alarm shadow, then channel init and one event. It prints results
 * instead of asserting, so it shows what happens rather than failing on a difference.
 */
package com.braronex.fruitmatch.casual;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.calsario.channel.ChannelS;
import com.calsario.channel.ChannelTestBase;
import com.jalroren.localpush.AndroidNotificator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The start: the game as Android launches it and its Unity scripts drive it, once. Kept out of the
 * default test run; run it with `mvn test -Dtest=StartExample`.
 */
public class StartExample extends ChannelTestBase {

    @Test
    public void start() throws Exception {
        // The channel server replacement, on this machine; its key config sends GAME_START at once.
        startServer("{\"config_ver\":\"1\",\"keys\":{\"GAME_START\":{\"open\":\"1\",\"time\":\"0\",\"net\":\"9\"}}}");
        Activity activity = Robolectric.buildActivity(BraroNexUnityPlayerActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        System.out.println("launched " + activity.getClass().getName());

        BeldedorRewardVideoAdHelper.Init(activity, "AdManager");
        System.out.println("reward video ready " + BeldedorRewardVideoAdHelper.IsReady()
                + ", shown " + BeldedorRewardVideoAdHelper.Show("extra-lives"));
        BeldedorInterstitialAdHelper.Init(activity, "AdManager", "level-end");
        System.out.println("interstitial ready " + BeldedorInterstitialAdHelper.IsReady("level-end")
                + ", shown " + BeldedorInterstitialAdHelper.Show("level-end"));

        // Firing the next scheduled alarm directly skips the wait. Idling the main looper lets the
        // alarm's receiver run before notification 1 is read back.
        AndroidNotificator.startAlarm("Lives", "Fruit Match", "Your lives are full", app.getPackageName(), 1800, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);

        // The one-second run lets the worker threads finish the work init starts before the event
        // is sent.
        ChannelS.getInstance().init(app, "fruitmatch", "googleplay", 1);
        run(Duration.ofSeconds(1));
        ChannelS.getInstance().onEvent(app, "GAME_START", "level 1");
        // This polls for up to 60 simulated seconds and stops as soon as the server's batches hold
        // the event. If the event never arrives, the loop simply ends.
        for (int i = 0; i < 60 && !received().contains("GAME_START=level 1"); i++) {
            run(Duration.ofSeconds(1));
        }

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity message: " + item.msg);
        }
        System.out.println("Notification 1: " + shadowOf(notification).getContentTitle() + " / "
                + shadowOf(notification).getContentText() + " / ticker " + notification.tickerText);
        // This id comes from the server replacement, which the provider test shows storing
        // "100001".
        System.out.println("User id: " + ChannelS.getInstance().getUserId(app));
        System.out.println("Server received: " + received());
    }
}
