package com.mivanix.adsdk.rewardvideo.cache;

import java.io.File;

/**
 * Hears how much of a video {@link HttpProxyCacheServer} has cached. Called on the main
 * thread.
 */
public interface CacheListener {

    /**
     * @param cacheFile         the file being written, or the whole cache file at 100
     * @param url               the original video url
     * @param percentsAvailable 0..99 while filling (when the length is known), 100 once whole
     */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
