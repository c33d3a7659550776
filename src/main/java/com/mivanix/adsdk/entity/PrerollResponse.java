package com.mivanix.adsdk.entity;

/**
 * Pre-roll ad data handed to the app, which plays it in its own player: sourceType 0 is a video
 * (videoUrl), 1 and 2 an image (imageUrl).
 */
public class PrerollResponse {
    private int sourceType;
    private String videoUrl;
    private String imageUrl;
    private int duration;
    private boolean downloadApp;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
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
