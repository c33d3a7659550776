package com.mivanix.adsdk;

import com.mivanix.adsdk.def.banner.BannerCallBack;
import com.mivanix.adsdk.listener.AwoAdViewListener;
import com.mivanix.adsdk.listener.AwoPauseAdViewListener;
import com.mivanix.adsdk.listener.AwoSignOutAdViewListener;

import java.util.ArrayList;

/**
 * What an ad view's listener hears, in order, as text: "present:type", "success", "click",
 * "dismissed", "failed:message:type"; an own banner view's: "present", "click", "show",
 * "failed:message".
 */
public class AdEvents extends ArrayList<String>
        implements AwoAdViewListener, AwoSignOutAdViewListener, AwoPauseAdViewListener, BannerCallBack {

    @Override
    public void onAdPresent() {
        add("present");
    }

    @Override
    public void onADClick(String url, int x, int y) {
        add("click");
    }

    @Override
    public void onShow() {
        add("show");
    }

    @Override
    public void onAdFailed(String message) {
        add("failed:" + message);
    }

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
