// Stand-in for the Baidu ad SDK's SplashAdListener: the callbacks the project overrides.
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick();
}
