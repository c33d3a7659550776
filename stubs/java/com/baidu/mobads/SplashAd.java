// Stand-in for the Baidu ad SDK's SplashAd: a plain View put in the given container, no network.
package com.baidu.mobads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Loads on construction, answering on the main thread: an empty ad place id gives onAdFailed,
 * otherwise a title view is added to the container and onAdPresent is called. A click on it calls
 * onAdClick; DISPLAY_MILLIS after presenting, onAdDismissed is called.
 */
public class SplashAd {
    static final long DISPLAY_MILLIS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashAd(final Activity activity, final ViewGroup adsParent, final SplashAdListener listener,
                    final String adPlaceId, boolean flag) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adPlaceId)) {
                    listener.onAdFailed("ad place id is empty");
                    return;
                }
                TextView adView = new TextView(activity);
                adView.setText("Baidu ad " + adPlaceId);
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick();
                    }
                });
                adsParent.addView(adView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onAdPresent();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdDismissed();
                    }
                }, DISPLAY_MILLIS);
            }
        });
    }
}
