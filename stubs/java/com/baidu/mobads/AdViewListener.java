// Stand-in for the Baidu ad SDK's AdViewListener: the banner callbacks the project overrides.
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
    void onAdSwitch();

    void onAdShow(JSONObject info);

    void onAdFailed(String reason);

    void onAdClick(JSONObject info);

    void onAdReady(AdView adView);

    void onAdClose(JSONObject info);
}
