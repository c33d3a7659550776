// Stand-in for the Baidu ad SDK's RewardVideoAd: no video, no network; reports load and play in order.
package com.baidu.mobads.rewardvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * load() answers on the main thread: an empty ad place id gives onAdFailed, otherwise
 * onVideoDownloadSuccess. show() of a loaded ad reports onAdShow, playCompletion and
 * onAdClose(1.0f), each in its own main-thread turn; show() before a load gives onAdFailed.
 */
public class RewardVideoAd {
    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public RewardVideoAd(Activity activity, String adPlaceId, RewardVideoAdListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adPlaceId)) {
                    listener.onAdFailed("ad place id is empty");
                    return;
                }
                loaded = true;
                listener.onVideoDownloadSuccess();
            }
        });
    }

    public void show() {
        if (!loaded) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailed("ad is not loaded");
                }
            });
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.playCompletion();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClose(1.0f);
            }
        });
    }

    public void pause() {
        // Nothing plays here, so there is nothing to pause.
    }

    public void resume() {
        // Nothing plays here, so there is nothing to resume.
    }

    public interface RewardVideoAdListener {
        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String reason);
    }
}
