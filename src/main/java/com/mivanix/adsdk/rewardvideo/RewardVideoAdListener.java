/*
 * Callbacks for a reward video ad: load, caching, show, click, close, failure and video
 * completion.
 */
package com.mivanix.adsdk.rewardvideo;

public interface RewardVideoAdListener {

    void onADLoad(XKXRewardVideoAd rewardVideoAd);

    void onVideoCached(XKXRewardVideoAd rewardVideoAd);

    void onADShow();

    void onAdFailed(AdError adError);

    void onADClick();

    void onADClose();

    void onVideoCacheFailed();

    void onVideoComplete();
}
