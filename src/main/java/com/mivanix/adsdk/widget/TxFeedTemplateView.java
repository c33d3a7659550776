/*
 * Builds the view for one Tencent unified native ad. It inflates a layout holding a poster image,
 * a media view, a mute button, a title and a clickable area, fills them from the
 * NativeUnifiedADData, and binds the ad to its container. Construction runs initView, which
 * inflates and sizes the layout, and then setDataView, which loads the content and calls
 * setAdListener. setAdListener attaches event callbacks and, for video ads, media callbacks. These
 * log each event and forward exposure, click, error and video start, pause and stop to an optional
 * TXFeedListener, while the public video and lifecycle methods delegate to the ad object and do
 * nothing when it is null.
 */
package com.mivanix.adsdk.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.mivanix.adsdk.R;
import com.mivanix.adsdk.imageloader.XKXImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TxFeedTemplateView extends RelativeLayout {
    private Context mContext;
    private NativeUnifiedADData ad;

    private View view;

    public ImageView poster;
    public MediaView mediaView;
    public RelativeLayout adInfoContainer;
    public TextView name;
    public TextView title;
    public NativeAdContainer container;

    private View btnsContainer;
    private ImageView ivVoice;
    private LinearLayout llClick;
    private int imgWidth;
    private int imgHeight;
    private String TAG=TxFeedTemplateView.class.getSimpleName();
    /**
     * Holds the state the mute button last set; since it starts true, the first tap unmutes and
     * shows dsp_voice.
     */
    private boolean isMute=true;
    private int position;
    private int adForm;
    /**
     * Stays null when the four-argument constructor is used; every forward checks for null, so in
     * that case events are only logged.
     */
    private TXFeedListener txFeedListener;

    public TxFeedTemplateView(Context mContext, int imgWidth, int imgHeight, NativeUnifiedADData ad) {
        super(mContext);
        this.mContext = mContext;
        this.ad=ad;
        this.imgWidth=imgWidth;
        this.imgHeight=imgHeight;
        this.position=position;
        initView();
        setDataView();

    }

    public TxFeedTemplateView(Context mContext, int imgWidth, int imgHeight, NativeUnifiedADData ad, TXFeedListener txFeedListener) {
        super(mContext);
        this.mContext = mContext;
        this.ad=ad;
        this.imgWidth=imgWidth;
        this.imgHeight=imgHeight;
        this.position=position;
        this.txFeedListener=txFeedListener;
        initView();
        setDataView();
    }

    /**
     * Must run before setDataView, which writes into the views looked up here.
     */
    private void initView() {
        removeAllViews();
        // With no root, the layout root's own layout attributes are dropped, so the addView call
        // below supplies WRAP_CONTENT for both sides.
        view = LayoutInflater.from(getContext()).inflate(R.layout.item_ad_unified, null);
        mediaView = (MediaView) view.findViewById(R.id.gdt_media_view);
        poster = (ImageView) view.findViewById(R.id.img_poster);
        ivVoice = (ImageView) view.findViewById(R.id.iv_voice);
        //静音还是开启声音
        ivVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // State and icon change only when ad is non-null, so without an ad a tap changes
                // nothing and isMute still matches the icon.
                if (isMute){
                    if (ad!=null){
                        ad.setVideoMute(false);
                        ivVoice.setImageResource(R.drawable.dsp_voice);
                        isMute=false;
                    }

                }else {
                    if (ad!=null){
                        ad.setVideoMute(true);
                        ivVoice.setImageResource(R.drawable.dsp_novoice);
                        isMute=true;
                    }
                }
            }
        });
        poster.setScaleType(ImageView.ScaleType.FIT_XY);
        // The cast assumes the poster sits directly inside a RelativeLayout in item_ad_unified. A
        // zero size means no override: width 0 becomes MATCH_PARENT and height 0 becomes
        // WRAP_CONTENT. Any other value is used as pixels, so 600 by 300 fixes the poster at that
        // size.
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) poster.getLayoutParams();
        if (imgWidth==0) {
            relativeLayoutParams.width= ViewGroup.LayoutParams.MATCH_PARENT;
        }else {
            relativeLayoutParams.width=imgWidth;
        }
        if (imgHeight==0){
            relativeLayoutParams.height= ViewGroup.LayoutParams.WRAP_CONTENT;
        }else {
            relativeLayoutParams.height=imgHeight;
        }
        name = (TextView) view.findViewById(R.id.text_title);
        container = (NativeAdContainer) view.findViewById(R.id.native_ad_container);
        llClick = (LinearLayout) view.findViewById(R.id.ll_click);
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(view, layoutParams);
    }

    /**
     * Needs initView to have run and ad to be non-null.
     */
    private void setDataView() {
        XKXImageLoader instance = XKXImageLoader.getInstance();
        name.setText(ad.getTitle());
        List<View> clickableViews = new ArrayList<View>();
        // Only the ll_click area is passed to bindAdToView as a clickable view.
        clickableViews.add(llClick);
        // The poster image is requested for every ad, including video ads whose poster is hidden
        // just below.
        instance.displayImage(ad.getImgUrl(), poster,true);

        // 2: 视频广告
        if (ad.getAdPatternType() == 2) {
            ivVoice.setVisibility(View.VISIBLE);
            poster.setVisibility(View.GONE);
            mediaView.setVisibility(View.VISIBLE);
        } else {
            poster.setVisibility(View.VISIBLE);
            // Non-video ads hide mediaView with INVISIBLE rather than GONE, so it still takes up
            // layout space, and ivVoice keeps the visibility the layout gives it.
            mediaView.setVisibility(View.INVISIBLE);
        }
        // The ad is bound to its container before setAdListener runs, so the media view is always
        // bound after the ad itself.
        ad.bindAdToView(mContext, container, null /* NativeAdContainer的LayoutParams */, clickableViews);
        setAdListener(ad);
    }

    private void setAdListener(final NativeUnifiedADData ad) {
        ad.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                if (txFeedListener != null) {
                    txFeedListener.onTXFeedExposed();
                }
                Log.d(TAG, "onADExposed: " + ad.getTitle());
            }

            @Override
            public void onADClicked() {
                if (txFeedListener != null) {
                    txFeedListener.onTXFeedClick();
                }
                Log.d(TAG, "onADClicked: " + ad.getTitle());
            }

            @Override
            public void onADError(AdError error) {
                if (txFeedListener != null) {
                    // The error text joins code and message, so code 100 with message fail gives
                    // "onADError error code :100  error msg: fail".
                    txFeedListener.onTXADError("onADError error code :" + error.getErrorCode()
                            + "  error msg: " + error.getErrorMsg());
                }
                Log.d(TAG, "onADError error code :" + error.getErrorCode()
                        + "  error msg: " + error.getErrorMsg());
            }

            // Status changes are ignored.
            @Override
            public void onADStatusChanged() {
            }
        });
        // Media callbacks are bound only for video ads, using the same pattern type 2 test as
        // setDataView.
        if (ad.getAdPatternType() == 2) {
            VideoOption option;
            VideoOption.Builder builder = new VideoOption.Builder();
            builder.setAutoPlayPolicy(0);
            builder.setNeedCoverImage(true);//设置视频在不播放时是否需要封面图片
            builder.setNeedProgressBar(true);//设置在视频开播时是否需要进度条
            builder.setEnableDetailPage(true);//在视频播放结束时，是否允许跳到详情页
            builder.setEnableUserControl(false);//设置视频开播时是否显示用户控制面板
            option = builder.build();

            // Of the media events, only start, resume, pause and stop reach txFeedListener; the
            // rest are only logged.
            ad.bindMediaView(mediaView, option, new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                    Log.d(TAG, "onVideoInit: ");
                }

                @Override
                public void onVideoLoading() {
                    Log.d(TAG, "onVideoLoading: ");
                }

                @Override
                public void onVideoReady() {
                    Log.d(TAG, "onVideoReady: " + "duration:"
                            + ad.getVideoDuration());
                }

                @Override
                public void onVideoLoaded(int i) {
                    Log.d(TAG, "onVideoLoaded: ");
                }

                @Override
                public void onVideoStart() {
                    if (txFeedListener != null) {
                        txFeedListener.onTXVideoStart();
                    }
                    Log.d(TAG, "onVideoStart: " + "duration:"
                            + ad.getVideoDuration());
                }

                @Override
                public void onVideoPause() {
                    if (txFeedListener != null) {
                        txFeedListener.onTXVideoPause();
                    }
                    Log.d(TAG, "onVideoPause: ");
                }

                @Override
                public void onVideoResume() {
                    // A resume is reported as onTXVideoStart, so the listener cannot tell a fresh
                    // start from a resume.
                    if (txFeedListener != null) {
                        txFeedListener.onTXVideoStart();
                    }
                    Log.d(TAG, "onVideoResume: ");
                }

                @Override
                public void onVideoCompleted() {
                    Log.d(TAG, "onVideoCompleted: ");
                }

                @Override
                public void onVideoError(AdError adError) {
                    Log.d(TAG, "onVideoError: ");
                }

                @Override
                public void onVideoStop() {
                    if (txFeedListener != null) {
                        txFeedListener.onTXVideoStop();
                    }
                    Log.d(TAG, "onVideoStop");
                }

                @Override
                public void onVideoClicked() {
                    Log.d(TAG, "onVideoClicked");
                }
            });
        }
    }

    /**
     * 播放资源是否为video
     */
    public boolean isAdVideo() {
        // Uses the same pattern type 2 test that setDataView uses to show the media view.
        return this.ad.getAdPatternType()==2;
    }

    /**
     * 开始播放视频
     */
    public void startVideo() {
        // Like the other controls below, this does nothing when ad is null.
        if (ad!=null){
            ad.startVideo();
        }
    }

    /**
     * 停止播放视频
     */
    public void stopVideo() {
        if (ad!=null){
            ad.stopVideo();
        }
    }

    public void resume(){
        if (ad!=null){
            ad.resume();
        }
    }


    /**
     * 暂停播放视频
     */
    public void pause() {
        // Despite its name, this pauses the video through ad.pauseVideo, and
        // FeedTemplateView.pauseVideo relies on it for Tencent ads.
        if (ad!=null){
            ad.pauseVideo();
        }
    }

    /**
     * 释放资源
     */
    public void destory(){
        // Releases the SDK ad object through its destroy call.
        if (ad!=null){
            ad.destroy();
        }
    }

    /**
     * Receives the events forwarded by the SDK listeners set in setAdListener. Start is reported
     * both for a first start and for a resume, and errors arrive as one formatted code-and-message
     * string.
     */
    public interface TXFeedListener {

        void onTXFeedExposed();

        void onTXFeedClick();

        void onTXADError(String error);

        void onTXVideoStart();

        void onTXVideoStop();

        void onTXVideoPause();

    }
}
