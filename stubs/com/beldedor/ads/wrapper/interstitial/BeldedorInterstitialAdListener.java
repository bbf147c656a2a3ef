// Stand-in for the Beldedor ads SDK's interstitial listener (an ad service, not rebuilt).
package com.beldedor.ads.wrapper.interstitial;

public interface BeldedorInterstitialAdListener {
    void onDisplayed();

    void onClosed();

    void onClicked();
}
