package com.mivanix.adsdk.conf;

import com.bytedance.sdk.openadsdk.TTAdManager;

/**
 * The one CSJ ad manager of the process.
 */
public class TTAdManagerHolder {
    private static TTAdManager manager;

    public static synchronized TTAdManager get() {
        if (manager == null) {
            manager = new TTAdManager();
        }
        return manager;
    }
}
