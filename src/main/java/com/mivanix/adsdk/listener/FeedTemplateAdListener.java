/*
 * Callbacks for feed template ads: a load delivers a list of FeedTemplateView with position,
 * runtime and account ids, a failure carries a message and code, and the rest report clicks,
 * display and video playback positions.
 */
package com.mivanix.adsdk.listener;

import com.mivanix.adsdk.widget.FeedTemplateView;

import java.util.List;

public interface FeedTemplateAdListener {

    void onNativeLoad(List<FeedTemplateView> feedTemplateViewList, int posId, String runtimeId, int accountId);

    void onNativeFail(String m, int code, String runtimeId, int accountId);

    void onAdClick();

    void onAdPresent(int posId);

    void onAdDismissed(int posId);

    void onVideoPause(int posId, int currentPosition);

    void onVideoStart(int posId, int currentPosition);

    void onVideoStop(int posId, int currentPosition);
}
