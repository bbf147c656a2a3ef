// Stand-in for the Beldedor ads SDK's reward video listener (an ad service, not rebuilt).
package com.beldedor.ads.wrapper.video;

public interface BeldedorRewardVideoAdListener {
    void onVideoAdReward();

    void onVideoAdDontReward(String message);

    void onVideoAdDisplayed();

    void onVideoAdClosed();

    void onVideoAdClicked();
}
