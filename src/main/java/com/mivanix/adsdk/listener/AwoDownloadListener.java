package com.mivanix.adsdk.listener;

/**
 * Download progress of an own-creative app download, as the app hears it.
 */
public interface AwoDownloadListener {
    void onIdle();

    void onDownloadStart();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadComplete(String fileName, String appName);

    void onDownloadInstalled(String fileName, String appName);
}
