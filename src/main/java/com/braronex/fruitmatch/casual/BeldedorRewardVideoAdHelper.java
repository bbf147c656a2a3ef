package com.braronex.fruitmatch.casual;

import android.app.Activity;
import android.util.Log;

import com.beldedor.ads.BeldedorRewardVideoAd;
import com.beldedor.ads.wrapper.video.BeldedorRewardVideoAdListener;
import com.unity3d.player.UnityPlayer;

/* A utility class help to interact with Beldedor reward video ad */
public class BeldedorRewardVideoAdHelper {

	/**
	 * One shared instance comes from getInstance. It stays null until Init runs, so IsReady and
	 * Show return false before then.
	 */
	public static BeldedorRewardVideoAd beldedorRewardVideoAd = null;
	public static String TAG = "beldedor";
	
	/**
	 * Init the Beldedor reward video object
	 * @param activity the Activity used to obtain the ad instance
	 * @param unityObjectName Unity GameObject to send messages to
	 */
	public static void Init(Activity activity, final String unityObjectName) {
		Log.w(TAG, "Beldedor reward video AD init invoked");
		beldedorRewardVideoAd = BeldedorRewardVideoAd.getInstance(activity);
		beldedorRewardVideoAd.setBeldedorVideoAdListener(new BeldedorRewardVideoAdListener() {
			
			@Override
			public void onVideoAdReward() {
				Log.w(TAG, "Beldedor reward video AD called onAdReward");
				Log.w(TAG, "激励视频广告触发广告可以发放奖励的回调");

	            // The payload is empty. Only OnRewardVideoAdDontReward carries text, which is the
	            // SDK's message.
	            UnityPlayer.UnitySendMessage(unityObjectName, "OnRewardVideoAdReward", "");
			}
			
			@Override
			public void onVideoAdDontReward(String message) {
				Log.w(TAG, "Beldedor reward video AD called onAdDontReward");
				Log.w(TAG, "激励视频广告触发广告不发放奖励的回调");

				UnityPlayer.UnitySendMessage(unityObjectName, "OnRewardVideoAdDontReward", message);
			}
			
			@Override
			public void onVideoAdDisplayed() {
				Log.w(TAG, "Beldedor reward video AD called onDisplayed");
				Log.w(TAG, "激励视频广告触发广告展示的回调");

				UnityPlayer.UnitySendMessage(unityObjectName, "OnRewardVideoAdDisplayed", "");
			}
			
			@Override
			public void onVideoAdClosed() {
				Log.w(TAG, "Beldedor reward video AD called onClosed");
				Log.w(TAG, "激励视频广告触发广告关闭的回调");

				UnityPlayer.UnitySendMessage(unityObjectName, "OnRewardVideoAdClosed", "");
			}
			
			@Override
			public void onVideoAdClicked() {
				Log.w(TAG, "Beldedor reward video AD called onClicked");
				Log.w(TAG, "激励视频广告触发广告点击的回调");

				UnityPlayer.UnitySendMessage(unityObjectName, "OnRewardVideoAdClicked", "");
			}
		});
	}
	
	/**
	 * Indicates whether the an reward video is ready to be shown
	 */
	public static boolean IsReady() {
		
		boolean isReady = false;
		
		if (beldedorRewardVideoAd != null) {

			Log.w(TAG, "Beldedor reward video AD isReady = " + beldedorRewardVideoAd.isReady());
			isReady = beldedorRewardVideoAd.isReady();
		} else {
			Log.w(TAG, "Beldedor reward video AD is NULL");
		}
		
		return isReady;
	}
	
	/**
	 * Show a reward video ad
	 * @param param the parameter passed on to the ad's show call
	 */
	public static boolean Show(String param) {
		boolean showResult;
		
		// A true result only means show(param) was invoked. Whether to grant the reward arrives
		// later as OnRewardVideoAdReward or OnRewardVideoAdDontReward.
		if (beldedorRewardVideoAd != null && beldedorRewardVideoAd.isReady()) {

			Log.w(TAG, "Beldedor reward video AD show with param " + param);
			beldedorRewardVideoAd.show(param);
			showResult = true;
		} else {
			Log.w(TAG, "Beldedor reward video AD is NULL or NOT ready , param = " + param);
			
			showResult = false;
		}
		
		return showResult;
	}
	
}
