/*
 * Gets pause ad data for the app's player, or a failure message.
 */
package com.mivanix.adsdk.listener;

import com.mivanix.adsdk.entity.PauseResponse;

public interface AwoPauseAdDataListener {
    void loadAdData(PauseResponse pauseResponse);

    void onAdFailed(String message);
}
