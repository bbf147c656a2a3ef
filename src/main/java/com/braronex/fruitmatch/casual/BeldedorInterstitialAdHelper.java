package com.braronex.fruitmatch.casual;

import android.app.Activity;
import android.util.Log;

import com.beldedor.ads.BeldedorInterstitialAd;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialAdListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

/* A utility class help to interact with Beldedor interstitial ad */
public class BeldedorInterstitialAdHelper {

    /**
     * Keyed by the key given to Init. A second Init with the same key replaces the earlier ad, so
     * only the latest one can be reached.
     */
    public static HashMap<String, BeldedorInterstitialAd> beldedorInterstitialAdMap = new HashMap<String, BeldedorInterstitialAd>();
    public static String TAG = "beldedor";
    
    /**
     * Init the interstitial ad object
     * @param activity the Activity hosting the ad
     * @param unityObjectName the name of Unity GameObject to send message to 
     * @param key the key to identification
     */
    public static void Init(Activity activity, final String unityObjectName, final String key)
    {
    	final BeldedorInterstitialAd beldedorInterstitialAd = new BeldedorInterstitialAd(activity, key);
    	beldedorInterstitialAdMap.put(key, beldedorInterstitialAd);
    	beldedorInterstitialAd.setBeldedorInterstitialAdListener(new BeldedorInterstitialAdListener() {
			
			@Override
			public void onDisplayed() {
				Log.w(TAG, "Beldedor interstitial AD called onDisplayed");
				Log.w(TAG, "插屏广告触发广告展示的回调");
				 
         	    // The key is the message payload, so a single Unity handler can tell which
         	    // interstitial raised the event.
         	    UnityPlayer.UnitySendMessage(unityObjectName, "OnInterstitialAdDisplayed", key);
			}
			
			@Override
			public void onClosed() {
				Log.w(TAG, "Beldedor interstitial AD called onClosed");
				Log.w(TAG, "插屏广告触发广告关闭的回调");
				 
	        	UnityPlayer.UnitySendMessage(unityObjectName, "OnInterstitialAdClosed", key);
			}
			
			@Override
			public void onClicked() {
				Log.w(TAG, "Beldedor interstitial AD called onClicked");
				Log.w(TAG, "插屏广告触发广告点击的回调");
				 
	        	UnityPlayer.UnitySendMessage(unityObjectName, "OnInterstitialAdClicked", key);
			}
		});
    }
    
    /**
     * Indicates whether  an interstitial ad corresponding to a key identification value is ready 
     * to be shown
     * @param key  the key to identify an specific interstitial ad
     */
    public static boolean IsReady(String key)
    {
    	boolean isReady = false;
    	// A key that was never initialised, or one mapped to null, gives false rather than an
    	// exception.
    	if (beldedorInterstitialAdMap.containsKey(key)) {
			if (beldedorInterstitialAdMap.get(key) != null) {
				Log.w(TAG, "Beldedor interstitial AD with key " + key + " isReady = " + beldedorInterstitialAdMap.get(key).isReady());
				isReady = beldedorInterstitialAdMap.get(key).isReady();
			} else {
				Log.w(TAG, "Beldedor interstitial AD with key " + key + " is NULL");
			}
		} else {
			Log.w(TAG, "Beldedor interstitial AD map don't have a key named " + key);
		}
    	
    	return isReady;
    }
    
    /**
     * Show an interstitial ad
     * @param key the key to identify an specific interstitial ad
     */
    public static boolean Show(String key)
    {
    	boolean showResult;
    	if (beldedorInterstitialAdMap.containsKey(key)) {
    		BeldedorInterstitialAd beldedorInterstitialAd = beldedorInterstitialAdMap.get(key);
    		
    		// Showing requires both a non-null entry and isReady(). A true result only means
    		// show() was called. The actual display is reported later through
    		// OnInterstitialAdDisplayed.
    		if (beldedorInterstitialAd != null && beldedorInterstitialAd.isReady()) {
    			Log.w(TAG, "Beldedor interstitial AD show");
    			
    			beldedorInterstitialAd.show();
    			showResult = true;
    		}  else {
    			Log.w(TAG, "Beldedor interstitial AD with key " + key + " is NULL or NOT ready");
    			showResult = false;
    		}
		}  else {
			Log.w(TAG, "Beldedor interstitial AD map don't have a key named " + key);
			showResult = false;
		}
    	
    	return showResult;
    }
}
