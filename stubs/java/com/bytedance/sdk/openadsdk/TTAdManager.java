// Stand-in for the CSJ ad SDK's TTAdManager: hands out ad loaders, needs no app id, no network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    public void requestPermissionIfNecessary(Context context) {
        // The stand-in needs no permission.
    }
}
