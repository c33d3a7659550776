/*
 * Process-wide image loader: displayImage takes a bitmap from the memory cache at once, else
 * fetches the url on one of three pool threads, decodes it, caches it when asked, and posts it to
 * the main thread to set on the view and tell the listener. A failed or undecodable load is
 * dropped silently, so the view keeps its old image and the listener is not called. displayBitmap
 * only sets a bitmap already in hand.
 */
package com.mivanix.adsdk.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads creative images off the main thread and sets them on it; with cache true a loaded image
 * is kept in memory for the next call with the same url.
 */
public class XKXImageLoader {
    private static XKXImageLoader instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * With the default entry size of one, this cache holds at most 20 bitmaps and evicts the least
     * recently used.
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<>(20);

    public interface LoadImageListener {
        void loadImageSuccess();
    }

    public static synchronized XKXImageLoader getInstance() {
        if (instance == null) {
            instance = new XKXImageLoader();
        }
        return instance;
    }

    public void displayImage(String url, ImageView imageView, boolean cache) {
        displayImage(url, imageView, cache, null);
    }

    public void displayImage(final String url, final ImageView imageView, final boolean cache,
                             final LoadImageListener listener) {
        if (url == null || imageView == null) {
            return;
        }
        // A cache hit sets the view and calls the listener on the calling thread, without posting
        // to the main thread.
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            show(cached, imageView, listener);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                if (cache) {
                    memoryCache.put(url, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(bitmap, imageView, listener);
                    }
                });
            }
        });
    }

    public void displayBitmap(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private void show(Bitmap bitmap, ImageView imageView, LoadImageListener listener) {
        imageView.setImageBitmap(bitmap);
        if (listener != null) {
            listener.loadImageSuccess();
        }
    }

    private Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second connect and read timeouts; a timeout lands in the catch below and gives
            // null.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream gives null for data it cannot decode, which displayImage treats
                // like a failed load.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
