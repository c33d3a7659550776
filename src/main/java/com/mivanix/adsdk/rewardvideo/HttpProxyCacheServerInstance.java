/*
 * Lazily builds one HttpProxyCacheServer on the first call, under the class lock, from the
 * application context so no activity is held.
 */
package com.mivanix.adsdk.rewardvideo;

import android.content.Context;

import com.mivanix.adsdk.rewardvideo.cache.HttpProxyCacheServer;

/**
 * Holds the one video cache proxy of the process.
 */
public class HttpProxyCacheServerInstance {

    private static HttpProxyCacheServer instance;

    public static synchronized HttpProxyCacheServer getInstance(Context context) {
        if (instance == null) {
            instance = new HttpProxyCacheServer(context.getApplicationContext());
        }
        return instance;
    }
}
