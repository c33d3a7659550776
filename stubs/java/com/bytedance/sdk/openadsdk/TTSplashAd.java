// Stand-in for the CSJ ad SDK's TTSplashAd: a plain view with a skip label that counts down 3 s once shown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTSplashAd {

    private static final int INTERACTION_TYPE = 0;
    private static final long COUNTDOWN_MILLIS = 3000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final FrameLayout splashView;
    private AdInteractionListener interactionListener;

    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            if (interactionListener != null) {
                interactionListener.onAdTimeOver();
            }
        }
    };

    TTSplashAd(Context context, String title) {
        splashView = new FrameLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Posted, so that a listener set right after addView still hears the show.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (interactionListener != null) {
                            interactionListener.onAdShow(splashView, INTERACTION_TYPE);
                        }
                    }
                });
                mainHandler.postDelayed(timeOver, COUNTDOWN_MILLIS);
            }

            @Override
            protected void onDetachedFromWindow() {
                mainHandler.removeCallbacks(timeOver);
                super.onDetachedFromWindow();
            }
        };
        splashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interactionListener != null) {
                    interactionListener.onAdClicked(v, INTERACTION_TYPE);
                }
            }
        });

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        splashView.addView(titleView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView skipView = new TextView(context);
        skipView.setText("Skip");
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainHandler.removeCallbacks(timeOver);
                if (interactionListener != null) {
                    interactionListener.onAdSkip();
                }
            }
        });
        splashView.addView(skipView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    public View getSplashView() {
        return splashView;
    }

    /**
     * Every splash ad gives this same fixed type here, whereas the real SDK reports the loaded
     * ad's own interaction type.
     */
    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public interface AdInteractionListener {

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
