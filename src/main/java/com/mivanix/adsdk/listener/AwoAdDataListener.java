/*
 * Gets pre-roll data for the app's player, or a failure message.
 */
package com.mivanix.adsdk.listener;

import com.mivanix.adsdk.entity.PrerollResponse;

public interface AwoAdDataListener {
    void loadAdData(PrerollResponse prerollResponse);

    void onAdFailed(String message);
}
