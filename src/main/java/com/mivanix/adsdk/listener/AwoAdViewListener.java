/*
 * Ad view events: present and failure carry the ad type; the others carry nothing.
 */
package com.mivanix.adsdk.listener;

public interface AwoAdViewListener {
    void onAdPresent(int adType);

    void onAdSuccess();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String message, int adType);
}
