/*
 * Download state callbacks: idle, start, total and current bytes while active, paused or failed,
 * then complete and installed.
 */
package com.mivanix.adsdk.listener;

/**
 * Download progress as XKXDownloadUtils reports it.
 */
public interface AppDownloadListener {
    void onIdle();

    void onDownloadStart();

    void onDownloadActive(long total, long current);

    void onDownloadPaused(long total, long current);

    void onDownloadFailed(long total, long current);

    void onDownloadComplete();

    void onDownloadInstalled();
}
