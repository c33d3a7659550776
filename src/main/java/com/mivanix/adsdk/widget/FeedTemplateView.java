/*
 * Wraps one ad view from one of several ad sources in a RelativeLayout, with the source chosen by
 * the adType code given at construction. Each constructor stores its arguments and then calls
 * initView. initView detaches the ad view from any earlier parent, sizes it to the display width
 * with optional side margins, and adds it as this layout's child. On the Baidu path, the view's
 * clicks and a single impression on the first window attach go to a BaiduADListener. The video and
 * lifecycle methods switch on the same adType and cast the stored view to TxFeedTemplateView or
 * ADFeedTemplateView, so the view passed in must match its adType.
 */
package com.mivanix.adsdk.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.mivanix.adsdk.awo.XKXFeedTemplate;
import com.mivanix.adsdk.common.Constants;
import com.mivanix.adsdk.def.feed.ADFeedTemplateView;

public class FeedTemplateView extends RelativeLayout {
    private View view;
    private int adType;
    private Context context;
    private TTNativeExpressAd mTTAd;
    private BaiduADListener baiduADListener;
    private int width;
    private int marginLeftAndRight;
    /**
     * Starts true and is cleared on the first Baidu attach, so baiduImpression fires at most once
     * per instance even if the view is detached and attached again.
     */
    private boolean impressionFlag = true;

    public FeedTemplateView(Context context, View view, int adType, int width, int marginLeftAndRight) {
        super(context);
        this.context = context;
        this.adType = adType;
        this.view = view;
        this.width = width;
        this.marginLeftAndRight = marginLeftAndRight;
        initView();
    }

    /**
     * 当广告类型为头条的时候使用
     */
    public FeedTemplateView(Context context, View view, int adType, int width, TTNativeExpressAd mTTAd, int marginLeftAndRight) {
        super(context);
        this.context = context;
        this.adType = adType;
        this.view = view;
        this.width = width;
        // Only isAdVideo reads this, and only when adType is CSJ. The other constructors leave it
        // null, so for CSJ built through them isAdVideo returns false.
        this.mTTAd = mTTAd;
        this.marginLeftAndRight = marginLeftAndRight;
        initView();
    }

    /**
     * 当广告类型为百度的时候使用
     */
    public FeedTemplateView(Context context, View view, int adType, BaiduADListener baiduADListener, int width, int marginLeftAndRight) {
        super(context);
        this.context = context;
        this.adType = adType;
        this.view = view;
        // Must be non-null when adType is BAIDU, since initView's click handler and
        // onAttachedToWindow call it directly.
        this.baiduADListener = baiduADListener;
        this.width = width;
        this.marginLeftAndRight = marginLeftAndRight;
        initView();
    }


    public View getView() {
        return view;
    }

    public int getAdType() {
        return adType;
    }



    /**
     * Runs at the end of every constructor, after all fields are set, because the branch choice
     * and the margin math read them.
     */
    private void initView() {

        // Routes each tap on a Baidu view to baiduAdClicik; no other ad type gets a click listener
        // here.
        if (getAdType() == Constants.BAIDU){
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    baiduADListener.baiduAdClicik();
                }
            });
        }

        // A view may have only one parent and addView throws IllegalStateException if it already
        // has one, so the old parent is emptied first; this removes every child of that parent,
        // not just the ad view.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }

        // Every branch gives the ad the full default-display width in pixels and lets the height
        // wrap its content.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int displayWidth = wm.getDefaultDisplay().getWidth();

        if (adType == Constants.CSJ) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (marginLeftAndRight != 0) {
                // Each side gets half of marginLeftAndRight after subtracting the CSJ offset from
                // XKXFeedTemplate, in dp; integer division drops an odd remainder before dpToPx
                // converts to pixels.
                int marginLeft = dpToPx((marginLeftAndRight -XKXFeedTemplate.marginLeftAndRightTT) /2);
                int marginRight = dpToPx((marginLeftAndRight -XKXFeedTemplate.marginLeftAndRightTT) /2);
                layoutParams.setMargins(marginLeft, 0, marginRight, 0);
            }
            this.addView(view, layoutParams);

        } else if (adType == Constants.BAIDU) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (marginLeftAndRight != 0) {
                // Same split as the CSJ branch, but it subtracts the Baidu offset instead.
                int marginLeft = dpToPx( (marginLeftAndRight -XKXFeedTemplate.marginLeftAndRightBaidu)/2);
                int marginRight = dpToPx( (marginLeftAndRight -XKXFeedTemplate.marginLeftAndRightBaidu)/2);
                layoutParams.setMargins(marginLeft, 0, marginRight, 0);
            }
            this.addView(view, layoutParams);

        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (marginLeftAndRight != 0) {
                // Other sources split the whole margin evenly: 30 gives 15 dp per side, 31 also
                // gives 15 dp, and at density 2.0 that is 30 px each.
                int marginLeft = dpToPx(marginLeftAndRight / 2);
                int marginRight = dpToPx(marginLeftAndRight / 2);
                layoutParams.setMargins(marginLeft, 0, marginRight, 0);
            }
            this.addView(view, layoutParams);
        }
    }

    /**
     * Scales dp by the screen density and rounds to the nearest pixel: 15 dp at density 2.75 is
     * 41.25, which becomes 41 px.
     */
    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    @Override
    protected void onAttachedToWindow() {
        // Reports the Baidu impression only on the first attach, before the superclass handles the
        // attach.
        if (impressionFlag&&adType == Constants.BAIDU){
            impressionFlag=false;
            baiduADListener.baiduImpression();
        }
        super.onAttachedToWindow();
    }

    /**
     * Baidu ads get no view class of their own here, so their click comes from the view's click
     * listener and their impression from the first window attach.
     */
    public interface BaiduADListener {
        void baiduAdClicik();
        void baiduImpression();
    }


    /**
     * Tencent and default ads ask their wrapped view. CSJ returns true only when the TT ad exists
     * and its image mode is 5. Baidu and any other type return false.
     */
    public boolean isAdVideo() {
        if (adType == Constants.TENGXUN) {
            return ((TxFeedTemplateView) this.view).isAdVideo();
        } else if (adType == Constants.DEFAULT_AD) {
            return ((ADFeedTemplateView) this.view).isAdVideo();
        } else if (adType == Constants.CSJ) {
            if (mTTAd != null) {
                if (mTTAd.getImageMode() == 5)
                    return true;
            }

        }
        return false;
    }

    /**
     * 开始播放视频
     */
    public void startVideo() {
        // Only Tencent and default ads have video control, so for CSJ and Baidu this and stopVideo
        // do nothing.
        if (adType == Constants.TENGXUN) {
            ((TxFeedTemplateView) this.view).startVideo();
        }
        if (adType == Constants.DEFAULT_AD) {
            ((ADFeedTemplateView) this.view).startVideo();
        }
    }

    /**
     * 停止播放视频
     */
    public void stopVideo() {
        if (adType == Constants.TENGXUN) {
            ((TxFeedTemplateView) this.view).stopVideo();
        }
        if (adType == Constants.DEFAULT_AD) {
            ((ADFeedTemplateView) this.view).stopVideo();
        }
    }

    /**
     * Resumes Tencent and default views, whereas pause below acts only on default ads.
     */
    public void resume(){
        if (adType == Constants.DEFAULT_AD) {
            ((ADFeedTemplateView) this.view).resume();
        }else if (adType == Constants.TENGXUN) {
            ((TxFeedTemplateView)this.view).resume();
        }

    }


    public void pause() {
        if (adType == Constants.DEFAULT_AD) {
            ((ADFeedTemplateView) this.view).pause();
        }
    }

    /**
     * 暂停播放视频
     */
    public void pauseVideo(){
        // For Tencent this calls TxFeedTemplateView.pause, which pauses that ad's video.
        if (adType == Constants.DEFAULT_AD) {
            ((ADFeedTemplateView) this.view).pauseVideo();
        }else if (adType == Constants.TENGXUN) {
            ((TxFeedTemplateView)this.view).pause();
        }
    }

    /**
     * 释放资源
     */
    public void destory(){
        // Releases the wrapped ad only for default and Tencent types; CSJ and Baidu take no action
        // here.
        if (adType == Constants.DEFAULT_AD) {
            ((ADFeedTemplateView)this.view).destory();
        }else if (adType == Constants.TENGXUN){
            ((TxFeedTemplateView)this.view).destory();
        }
    }
}
