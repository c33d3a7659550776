package com.mivanix.adsdk;

import com.mivanix.adsdk.listener.AwoAdViewListener;
import com.mivanix.adsdk.listener.AwoPauseAdViewListener;
import com.mivanix.adsdk.listener.AwoSignOutAdViewListener;

import java.util.ArrayList;

/**
 * What an ad view's listener hears, in order, as text: "present:type", "success", "click",
 * "dismissed", "failed:message:type".
 */
public class AdEvents extends ArrayList<String>
        implements AwoAdViewListener, AwoSignOutAdViewListener, AwoPauseAdViewListener {

    @Override
    public void onAdPresent(int adType) {
        add("present:" + adType);
    }

    @Override
    public void onAdSuccess() {
        add("success");
    }

    @Override
    public void onAdClick() {
        add("click");
    }

    @Override
    public void onAdDismissed() {
        add("dismissed");
    }

    @Override
    public void onAdFailed(String message, int adType) {
        add("failed:" + message + ":" + adType);
    }
}
