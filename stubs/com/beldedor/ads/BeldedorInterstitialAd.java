// Stand-in for the Beldedor interstitial ad (an ad service, not rebuilt): show tells the
// listener displayed, then closed.
package com.beldedor.ads;

import android.app.Activity;

import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialAdListener;

public class BeldedorInterstitialAd {

    private BeldedorInterstitialAdListener mListener;

    public BeldedorInterstitialAd(Activity activity, String key) {
    }

    public void setBeldedorInterstitialAdListener(BeldedorInterstitialAdListener listener) {
        mListener = listener;
    }

    public boolean isReady() {
        return BeldedorAdsSdk.sContext != null;
    }

    public void show() {
        mListener.onDisplayed();
        mListener.onClosed();
    }
}
