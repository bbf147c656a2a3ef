/*
 * Tests the game shell under Robolectric. They launch the player activity through the package's
 * launcher intent and drive the ad helpers as the game's scripts would. The helpers' messages to
 * Unity are read back from log lines under the tag "Unity", formatted as object, method and
 * argument. The helpers and the ads SDK keep static state, so each test starts by clearing it.
 */
package com.braronex.fruitmatch.casual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialAdListener;
import com.beldedor.ads.wrapper.video.BeldedorRewardVideoAdListener;
import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The activity as the launcher starts it, and the helpers as Unity's scripts call them. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

    private Application app;

    /**
     * Clearing the SDK's context lets the launch test prove the activity sets it. Nulling the
     * reward ad makes IsReady start false. Emptying the interstitial map stops keys from earlier
     * tests answering.
     */
    @Before
    public void resetProcess() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(BeldedorAdsSdk.class, "sContext", null);
        BeldedorRewardVideoAdHelper.beldedorRewardVideoAd = null;
        BeldedorInterstitialAdHelper.beldedorInterstitialAdMap.clear();
    }

    /**
     * Starting from the launcher intent checks that the manifest routes launches to this activity.
     * setup() carries the activity through create, start and resume.
     */
    private ActivityController<BraroNexUnityPlayerActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(BraroNexUnityPlayerActivity.class, launcher).setup();
    }

    /**
     * Messages are returned in the order they were logged, so assertions check both content and
     * order.
     */
    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * The activity becomes UnityPlayer's current activity, and the ads SDK receives the
     * Application rather than the activity.
     */
    @Test
    public void launcherStartsThePlayerActivityAndTheAdsSdk() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(BraroNexUnityPlayerActivity.class.getName(), launcher.getComponent().getClassName());
        Activity activity = launch().get();
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(app, ReflectionHelpers.getStaticField(BeldedorAdsSdk.class, "sContext"));
    }

    /**
     * A new intent carrying a notification extra must start the messaging forwarding service with
     * the RECEIVE action, with the extra copied across unchanged.
     */
    @Test
    public void newIntentIsForwardedToTheMessagingService() {
        ActivityController<BraroNexUnityPlayerActivity> controller = launch();
        controller.newIntent(new Intent().putExtra("gcm.notification.body", "Lives are full"));
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("Lives are full", forwarded.getStringExtra("gcm.notification.body"));
    }

    /**
     * Before Init there is no ad, so IsReady is false and Show returns false. After Init both are
     * true. In this setup, Show alone logs Displayed, Reward and Closed. The listener calls then
     * add DontReward and Clicked, and callbacks without an argument end in a trailing space.
     */
    @Test
    public void rewardVideoCallbacksReachTheUnityObject() {
        assertFalse(BeldedorRewardVideoAdHelper.IsReady());
        assertFalse(BeldedorRewardVideoAdHelper.Show("level-3"));

        BeldedorRewardVideoAdHelper.Init(launch().get(), "AdManager");
        assertTrue(BeldedorRewardVideoAdHelper.IsReady());
        assertTrue(BeldedorRewardVideoAdHelper.Show("level-3"));
        BeldedorRewardVideoAdListener listener = ReflectionHelpers.getField(
                BeldedorRewardVideoAdHelper.beldedorRewardVideoAd, "mListener");
        listener.onVideoAdDontReward("skipped");
        listener.onVideoAdClicked();
        assertEquals(Arrays.asList("AdManager OnRewardVideoAdDisplayed ", "AdManager OnRewardVideoAdReward ",
                "AdManager OnRewardVideoAdClosed ", "AdManager OnRewardVideoAdDontReward skipped",
                "AdManager OnRewardVideoAdClicked "), unityMessages());
    }

    /**
     * Each Init key gets its own ad. An unknown key is not ready and cannot be shown. The "home"
     * ad's listener reports "home" even after "pause" was shown, so each listener keeps its own
     * key.
     */
    @Test
    public void interstitialsAnswerPerKey() {
        Activity activity = launch().get();
        BeldedorInterstitialAdHelper.Init(activity, "AdManager", "home");
        BeldedorInterstitialAdHelper.Init(activity, "AdManager", "pause");
        assertTrue(BeldedorInterstitialAdHelper.IsReady("home"));
        assertFalse(BeldedorInterstitialAdHelper.IsReady("shop"));
        assertFalse(BeldedorInterstitialAdHelper.Show("shop"));

        assertTrue(BeldedorInterstitialAdHelper.Show("pause"));
        BeldedorInterstitialAdListener listener = ReflectionHelpers.getField(
                BeldedorInterstitialAdHelper.beldedorInterstitialAdMap.get("home"), "mListener");
        listener.onClicked();
        assertEquals(Arrays.asList("AdManager OnInterstitialAdDisplayed pause", "AdManager OnInterstitialAdClosed pause",
                "AdManager OnInterstitialAdClicked home"), unityMessages());
    }
}
