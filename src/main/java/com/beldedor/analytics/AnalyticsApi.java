/*
 * Forwards analytics calls to the StatsCore singleton and starts its built-in statistics once per
 * process, unless StatsConfig reports a standalone SDK.
 */
package com.beldedor.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.tool.LogHelper;

import java.util.Map;

public class AnalyticsApi {
	/**
	 * Set only from the return of StatsLoader.load, so a failed load is retried on the next
	 * initStats call.
	 */
	private static boolean configLoaded = false;
	/**
	 * Stays false when keys are empty or core.init fails, so later calls try again.
	 */
	private static boolean internalStatsStarted = false;

	public static String getChannel(Context context) {
		return StatsCore.getInstance().getChannel(context);
	}

	public static void initStats(Context context, String appKey, String channelKey) {
		Context applicationContext = context.getApplicationContext();
		if (StatsConfig.hasStandaloneSdk()) {
			LogHelper.log("已经单独接入了统计SDK，不使用内部统计");
		} else {
			LogHelper.log("没有单独接入统计SDK，使用内部统计");
			if (!configLoaded) {
				configLoaded = StatsLoader.getInstance().load();
			}
			if (!internalStatsStarted) {
				StatsCore core = StatsCore.getInstance();
				// A stored configuration overrides the keys passed in
				if (!TextUtils.isEmpty(core.getSavedConfig(applicationContext))) {
					appKey = core.getSavedAppKey(applicationContext);
					channelKey = core.getSavedChannelKey(applicationContext);
				}
				// Both keys must be non-empty, or nothing starts and no "_CI" event is sent.
				if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(channelKey)) {
					internalStatsStarted = core.init(applicationContext, appKey, channelKey,
							StatsConfig.getInitConfig(applicationContext));
					// Sent after each init attempt with valid keys, even when init returned false.
					core.trackEvent(applicationContext, "_CI");
				}
			}
		}
	}

	public static void onEvent(Context context, String eventName, Map<String, String> data) {
		StatsCore.getInstance().trackEvent(context, eventName, data);
	}

	public static void setDebugMode(boolean debug) {
		StatsCore.getInstance().setDebugMode(debug);
		if (debug) {
			LogHelper.log("聚合广告内置统计包，开启debug模式！！！");
		} else {
			LogHelper.log("聚合广告内置统计包，关闭debug模式！！！");
		}
	}
}
