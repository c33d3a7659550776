/*
 * Hears a native ad's exposure, with its ad type, and clicks.
 */
package com.mivanix.adsdk.listener;

public interface ADNativeListener {
    void onADExposed(int adType);

    void onADClicked();
}
