/*
 * Splash ad callbacks: loaded AdSplash, failure, click coordinates, dismissal, present, skip, each
 * countdown second.
 */
package com.mivanix.adsdk.def.splash;

public interface SplashListener {
    void onAdSuccess(AdSplash splash);

    void onAdFailed(String message);

    void onAdClick(int x, int y);

    void onAdDismissed();

    void onAdPresent();

    void onClickSkip();

    void onCountDown(int second);
}
