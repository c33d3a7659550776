// Stand-in for the Baidu ad SDK's NativeResponse: the members of a native ad the project uses.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.view.View;

public interface NativeResponse {
    String getTitle();

    String getImageUrl();

    String getBaiduLogoUrl();

    String getVideoUrl();

    int getDuration();

    boolean isDownloadApp();

    MaterialType getMaterialType();

    void recordImpression(View view);

    void handleClick(View view);

    void onStart(Context context);

    void onClose(Context context, int currentPosition);

    void onFullScreen(Context context, int currentPosition);

    void onComplete(Context context);

    void onError(Context context, int what, int extra);

    enum MaterialType {
        NORMAL,
        VIDEO,
        HTML
    }
}
