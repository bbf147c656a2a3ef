// Stand-in for the Beldedor reward video ad (an ad service, not rebuilt): one per process; show
// tells the listener displayed, reward, then closed.
package com.beldedor.ads;

import android.app.Activity;

import com.beldedor.ads.wrapper.video.BeldedorRewardVideoAdListener;

public class BeldedorRewardVideoAd {

    private static BeldedorRewardVideoAd sInstance;
    private BeldedorRewardVideoAdListener mListener;

    public static BeldedorRewardVideoAd getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new BeldedorRewardVideoAd();
        }
        return sInstance;
    }

    public void setBeldedorVideoAdListener(BeldedorRewardVideoAdListener listener) {
        mListener = listener;
    }

    public boolean isReady() {
        return BeldedorAdsSdk.sContext != null;
    }

    public void show(String param) {
        mListener.onVideoAdDisplayed();
        mListener.onVideoAdReward();
        mListener.onVideoAdClosed();
    }
}
