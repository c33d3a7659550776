/*
 * Pause ad view events; present and failure carry the ad type.
 */
package com.mivanix.adsdk.listener;

public interface AwoPauseAdViewListener {
    void onAdPresent(int adType);

    void onAdSuccess();

    void onAdClick();

    void onAdFailed(String message, int adType);
}
