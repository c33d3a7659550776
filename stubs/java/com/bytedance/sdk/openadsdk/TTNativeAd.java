// Stand-in for the CSJ ad SDK's TTNativeAd: plain ad data made from the request, wired to the views it is given.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TTNativeAd {

    private final String title;
    private final List<TTImage> imageList = new ArrayList<>();
    private Bitmap adLogo;

    TTNativeAd(String title) {
        this.title = title;
        // One image without a URL: the project reads the first image unguarded.
        imageList.add(new TTImage(null));
    }

    public String getTitle() {
        return title;
    }

    public List<TTImage> getImageList() {
        return imageList;
    }

    /**
     * A blank 1x1 bitmap stands in for the ad source's logo. It is made on the first call and then
     * reused.
     */
    public Bitmap getAdLogo() {
        if (adLogo == null) {
            adLogo = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return adLogo;
    }

    /**
     * The activity is ignored. The returned dialog shows nothing, and its showDislikeDialog picks
     * the first option at once.
     */
    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike();
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
                                           List<View> creativeViews,
                                           final AdInteractionListener listener) {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked(v, TTNativeAd.this);
                    }
                });
            }
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdCreativeClick(v, TTNativeAd.this);
                    }
                });
            }
        }
        if (container.isAttachedToWindow()) {
            listener.onAdShow(this);
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    listener.onAdShow(TTNativeAd.this);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
                                           List<View> creativeViews, View dislikeView,
                                           AdInteractionListener listener) {
        // The dislike view is left to the caller's own click handling.
        registerViewForInteraction(container, clickViews, creativeViews, listener);
    }

    public interface AdInteractionListener {

        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
