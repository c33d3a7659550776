package com.mivanix.adsdk.entity;

/**
 * Pause ad data handed to the app, which shows it in its own player: sourceType 1 is an image.
 */
public class PauseResponse {
    private int sourceType;
    private String imageUrl;
    private int duration;
    private boolean downloadApp;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isDownloadApp() {
        return downloadApp;
    }

    public void setDownloadApp(boolean downloadApp) {
        this.downloadApp = downloadApp;
    }
}
