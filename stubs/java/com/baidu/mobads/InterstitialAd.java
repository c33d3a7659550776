// Stand-in for the Baidu ad SDK's InterstitialAd: a plain View shown in the given parent, no network.
package com.baidu.mobads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * loadAdForVideoApp answers on the main thread: an empty ad place id gives onAdFailed, otherwise
 * the ad is ready and onAdReady is called. showAdInParentForVideoApp adds a title view of the
 * loaded size, with a close view on it, to the parent and calls onAdPresent; a click on the title
 * calls onAdClick(this), a click on the close view takes the ad out of the parent and calls
 * onAdDismissed.
 */
public class InterstitialAd {
    private final String adPlaceId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean ready;
    private int width;
    private int height;

    public InterstitialAd(Activity activity, AdSize adSize, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void loadAdForVideoApp(int width, int height) {
        this.width = width;
        this.height = height;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(adPlaceId)) {
                    listener.onAdFailed("ad place id is empty");
                    return;
                }
                ready = true;
                listener.onAdReady();
            }
        });
    }

    public void showAdInParentForVideoApp(Activity activity, final RelativeLayout parent) {
        if (!ready) {
            return;
        }
        TextView adView = new TextView(activity);
        adView.setText("Baidu ad " + adPlaceId);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick(InterstitialAd.this);
                }
            }
        });
        final FrameLayout frame = new FrameLayout(activity);
        frame.addView(adView);
        TextView closeView = new TextView(activity);
        closeView.setText("X");
        closeView.setContentDescription("close");
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.removeView(frame);
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }
        });
        frame.addView(closeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.addView(frame, params);
        if (listener != null) {
            listener.onAdPresent();
        }
    }
}
