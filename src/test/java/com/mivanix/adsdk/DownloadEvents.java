package com.mivanix.adsdk;

import com.mivanix.adsdk.listener.AwoDownloadListener;

import java.util.ArrayList;

/**
 * What an own creative's download listener hears, in order, as text: "start",
 * "failed:file:app".
 */
public class DownloadEvents extends ArrayList<String> implements AwoDownloadListener {

    @Override
    public void onIdle() {
    }

    @Override
    public void onDownloadStart() {
        add("start");
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        add("failed:" + fileName + ":" + appName);
    }

    @Override
    public void onDownloadComplete(String fileName, String appName) {
    }

    @Override
    public void onDownloadInstalled(String fileName, String appName) {
    }
}
