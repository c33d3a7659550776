// Stand-in for the Tencent ad SDK's NativeUnifiedADData: plain image- or video-ad data that wires the views it is bound to.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public class NativeUnifiedADData {
    // An image-and-text ad: the project renders pattern types 1 and 4 as images, 2 as video.
    private static final int PATTERN_IMAGE = 1;
    // A position id that ends in "video" fills a video ad.
    private static final int PATTERN_VIDEO = 2;

    private final String title;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeADEventListener eventListener;
    private MediaView mediaView;
    private VideoOption videoOption;
    private NativeADMediaListener mediaListener;
    private boolean exposed;
    private boolean videoPrepared;
    private boolean videoPlaying;
    private boolean videoPaused;
    private boolean videoMute;
    private boolean destroyed;

    NativeUnifiedADData(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * This is always null here, while the real SDK returns the ad image's address, so an image
     * loader gets nothing to fetch.
     */
    public String getImgUrl() {
        return null;
    }

    public int getAdPatternType() {
        return title.endsWith("video") ? PATTERN_VIDEO : PATTERN_IMAGE;
    }

    /**
     * This is a fixed 0, so startVideo's onVideoLoaded reports a zero duration; the real SDK gives
     * the video's length.
     */
    public int getVideoDuration() {
        return 0;
    }

    /**
     * The context and logoParams are ignored, so no ad logo is added to the container, while the
     * real SDK places its logo with these params.
     */
    public void bindAdToView(Context context, NativeAdContainer container,
                             FrameLayout.LayoutParams logoParams, List<View> clickViews) {
        if (clickViews != null) {
            for (View view : clickViews) {
                if (view == null) {
                    continue;
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!destroyed && eventListener != null) {
                            eventListener.onADClicked();
                        }
                    }
                });
            }
        }
        if (container == null) {
            return;
        }
        if (container.isAttachedToWindow()) {
            // Posted, so that a listener set right after binding hears it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    expose();
                }
            });
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    expose();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    private void expose() {
        if (!exposed && !destroyed && eventListener != null) {
            exposed = true;
            eventListener.onADExposed();
        }
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.eventListener = listener;
    }

    public void bindMediaView(MediaView mediaView, VideoOption videoOption,
                              NativeADMediaListener mediaListener) {
        this.mediaView = mediaView;
        this.videoOption = videoOption;
        this.mediaListener = mediaListener;
        if (mediaView != null) {
            mediaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!destroyed && NativeUnifiedADData.this.mediaListener != null) {
                        NativeUnifiedADData.this.mediaListener.onVideoClicked();
                    }
                }
            });
        }
    }

    /**
     * The mute flag is stored but never read, since no sound plays.
     */
    public void setVideoMute(boolean mute) {
        this.videoMute = mute;
    }

    /**
     * No video plays; on the first start, the init, loading, loaded and ready callbacks all fire
     * at once, before onVideoStart.
     */
    public void startVideo() {
        if (destroyed || videoPlaying) {
            return;
        }
        videoPlaying = true;
        videoPaused = false;
        if (mediaListener == null) {
            return;
        }
        if (!videoPrepared) {
            videoPrepared = true;
            mediaListener.onVideoInit();
            mediaListener.onVideoLoading();
            mediaListener.onVideoLoaded(getVideoDuration());
            mediaListener.onVideoReady();
        }
        mediaListener.onVideoStart();
    }

    public void pauseVideo() {
        if (destroyed || !videoPlaying) {
            return;
        }
        videoPlaying = false;
        videoPaused = true;
        if (mediaListener != null) {
            mediaListener.onVideoPause();
        }
    }

    public void resume() {
        if (destroyed || !videoPaused) {
            return;
        }
        videoPlaying = true;
        videoPaused = false;
        if (mediaListener != null) {
            mediaListener.onVideoResume();
        }
    }

    public void stopVideo() {
        if (destroyed || (!videoPlaying && !videoPaused)) {
            return;
        }
        videoPlaying = false;
        videoPaused = false;
        if (mediaListener != null) {
            mediaListener.onVideoStop();
        }
    }

    public void destroy() {
        destroyed = true;
        videoPlaying = false;
        videoPaused = false;
        handler.removeCallbacksAndMessages(null);
    }
}
