// Stand-in for the Baidu ad SDK's XAdNativeResponse: plain ad data made from the request.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * A NORMAL (image) ad titled "Baidu ad <id>", duration 0, no video URL and no app download. Like a
 * real image ad it names an image and a logo; their URLs are made from the id on a scheme that
 * reaches no network, so nothing loads them. Impressions, clicks and video events are only
 * written to the log.
 */
public class XAdNativeResponse implements NativeResponse {
    private static final String TAG = "BaiduNative";

    private final String title;
    private final String adPlaceId;

    XAdNativeResponse(String adPlaceId) {
        this.title = "Baidu ad " + adPlaceId;
        this.adPlaceId = adPlaceId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getImageUrl() {
        return "stand-in://baidu/" + adPlaceId + "/image.png";
    }

    @Override
    public String getBaiduLogoUrl() {
        return "stand-in://baidu/logo.png";
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public boolean isDownloadApp() {
        return false;
    }

    @Override
    public MaterialType getMaterialType() {
        return MaterialType.NORMAL;
    }

    @Override
    public void recordImpression(View view) {
        Log.d(TAG, "impression: " + title);
    }

    @Override
    public void handleClick(View view) {
        Log.d(TAG, "click: " + title);
    }

    @Override
    public void onStart(Context context) {
        Log.d(TAG, "video start: " + title);
    }

    @Override
    public void onClose(Context context, int currentPosition) {
        Log.d(TAG, "video close at " + currentPosition + ": " + title);
    }

    @Override
    public void onFullScreen(Context context, int currentPosition) {
        Log.d(TAG, "video full screen at " + currentPosition + ": " + title);
    }

    @Override
    public void onComplete(Context context) {
        Log.d(TAG, "video complete: " + title);
    }

    @Override
    public void onError(Context context, int what, int extra) {
        Log.d(TAG, "video error " + what + "/" + extra + ": " + title);
    }
}
