package com.mivanix.adsdk.tools;

import android.content.Context;

import com.mivanix.adsdk.rewardvideo.cache.HttpProxyCacheServer;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Deletes the files in the video cache folder (see HttpProxyCacheServer.getCacheDirectory).
     *
     * @throws IOException if a file cannot be deleted
     */
    public static void cleanVideoCacheDir(Context context) throws IOException {
        File[] files = HttpProxyCacheServer.getCacheDirectory(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.delete() && file.exists()) {
                throw new IOException("Cannot delete " + file.getAbsolutePath());
            }
        }
    }
}
