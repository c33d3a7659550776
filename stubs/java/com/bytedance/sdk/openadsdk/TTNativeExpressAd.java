// Stand-in for the CSJ ad SDK's TTNativeExpressAd: render() hands back a plain TextView that reports when shown and clicked, and a long click on it stands for the dislike button.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class TTNativeExpressAd {

    private static final int INTERACTION_TYPE = 0;
    // A plain image ad (the project treats mode 5 as video).
    private static final int IMAGE_MODE = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextView expressView;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener interactionListener;
    private Activity dislikeActivity;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    TTNativeExpressAd(Context context, String title, float width, float height) {
        this.width = width;
        this.height = height;
        expressView = new TextView(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (interactionListener != null) {
                            interactionListener.onAdShow(expressView, INTERACTION_TYPE);
                        }
                    }
                });
            }
        };
        expressView.setText(title);
        expressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interactionListener != null) {
                    interactionListener.onAdClicked(v, INTERACTION_TYPE);
                }
            }
        });
        expressView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Like TTAdDislike's dialog, the first option is picked at once.
                if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, "dislike");
                }
                return dislikeCallback != null;
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        // The activity is stored but not used, since no dislike dialog is ever shown.
        this.dislikeActivity = activity;
        this.dislikeCallback = callback;
    }

    /**
     * Rendering always succeeds here, one main-thread turn later, and onRenderFail is never
     * called. If no listener is set yet when that turn runs, the success is lost.
     */
    public void render() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (interactionListener != null) {
                    interactionListener.onRenderSuccess(expressView, width, height);
                }
            }
        });
    }

    public int getImageMode() {
        return IMAGE_MODE;
    }

    public interface ExpressAdInteractionListener {

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
