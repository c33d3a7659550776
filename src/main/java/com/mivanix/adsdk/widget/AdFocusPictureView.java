/*
 * Builds a focus-picture ad view from an NMGNativeResponse in much the same way as the native ad
 * view. The full constructor inflates one of two layouts depending on the ad source, styles the
 * title from a TextOption, sizes and loads the main image and logo, and forwards exposure and
 * click events to an ADNativeListener. registerADListener then lets the response track the
 * inflated view, so it needs the full constructor to have run first.
 */
package com.mivanix.adsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.adsdk.R;
import com.mivanix.adsdk.awo.NMGNativeResponse;
import com.mivanix.adsdk.common.Constants;
import com.mivanix.adsdk.conf.TextOption;
import com.mivanix.adsdk.imageloader.XKXImageLoader;
import com.mivanix.adsdk.listener.ADNativeListener;

/**
 * 焦点图控件
 */
public class AdFocusPictureView extends RelativeLayout{
    private String style;
    private NMGNativeResponse response;
    private View view;
    private Context context;
    private int width;
    private int height;
    private int imgWidth; //图片的宽
    private int imgHeight; //图片的高
    private int adType;
    private ADNativeListener mADNativeListener;
    private TextOption mTextOption;
    /**
     * Both fields are looked up only for the non-TENGXUN layout, so they stay null for TENGXUN
     * ads; later code touches them only in the BAIDU, CSJ and DEFAULT_AD branches.
     */
    ImageView ivLogo;
    TextView tvAdDesc;

    public AdFocusPictureView(Context context, String style,
                              NMGNativeResponse response, int width, int height, int imgWidth, int imgHeight, TextOption textOption) {
        super(context);
        this.style=style;
        this.response=response;
        this.context=context;
        this.width=width;
        this.height=height;
        this.imgWidth=imgWidth;
        this.imgHeight=imgHeight;
        this. mTextOption = textOption;
        adType = response.getDataType();
        initView();
    }

    /**
     * 注册监听时间最好是在布局创建完毕才调用该方法
     */
    public void setADNativeListener(ADNativeListener listener){
        mADNativeListener =listener;
    }

    public void registerADListener(){
        response.registerListener(context,view,view.findViewById(R.id.rl_item)); //必须 view 鼠标监听
        response.setOnclick(context,view);
    }

    public int getAdType() {
        return adType;
    }

    public AdFocusPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdFocusPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView(){
        // TENGXUN ads use their own layout, and the logo and description views are not looked up
        // for it.
        if (adType == Constants.TENGXUN) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.layout_focus_ad_tx, null);
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.layout_focus_ad, null);
            ivLogo= (ImageView)view.findViewById(R.id.iv_logo);
            tvAdDesc= (TextView)view.findViewById(R.id.tv_addesc);
        }
         TextView tv_title=(TextView)view.findViewById(R.id.tv_title);
        ImageView iv=(ImageView)view.findViewById(R.id.iv_feed);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width,height);
        addView(view, lp);

        XKXImageLoader loader = XKXImageLoader.getInstance();
        tv_title.setText(response.getTitle());
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for anything else, so a bad TextOption color fails
        // construction.
        tv_title.setTextColor(Color.parseColor(mTextOption.getTextColor()));
        // The single-argument setTextSize interprets the value in sp.
        tv_title.setTextSize(mTextOption.getTextSize());
        RelativeLayout.LayoutParams tvLayoutParams = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
        // Sets the margins as left and bottom from the option, top 0 and right a fixed 20 pixels.
        tvLayoutParams.setMargins(mTextOption.getLeftMargin(), 0, 20, mTextOption.getBottomMagin());


        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        // 0 means "not given": the image then uses MATCH_PARENT width and WRAP_CONTENT height, and
        // any other value is used in pixels.
        if(imgWidth == 0){
            imageParams.width = LayoutParams.MATCH_PARENT;
        }else{
            imageParams.width = imgWidth;
        }

        if(imgHeight == 0){
            imageParams.height = LayoutParams.WRAP_CONTENT;
        }else{
            imageParams.height = imgHeight;
        }
        //按广告返回的设置显示或隐藏广告描述
        if(adType == Constants.BAIDU || adType == Constants.CSJ || adType == Constants.DEFAULT_AD){
            if(response.isShowAdDesc()){
                tvAdDesc.setVisibility(View.VISIBLE);
            }else{
                tvAdDesc.setVisibility(View.GONE);
            }
        }
        Log.d("AdFocusPictureView",response.getImgUrlOne());
        loader.displayImage(response.getImgUrlOne(), iv, true);
        if(adType==Constants.BAIDU){
            loader.displayImage(response.getLogoUrl(), ivLogo, true);
        }
        if(adType==Constants.CSJ){
            loader.displayBitmap(response.getLogoBitmap(), ivLogo);
        }
        // The callbacks use mADNativeListener directly, so the listener has to be set before the
        // response reports an exposure or a click.
        response.setNativeAdEventListener(new NMGNativeResponse.NativeAdEventListener() {
            @Override
            public void onADExposed() {
                mADNativeListener.onADExposed(adType);
            }
            @Override
            public void onADClicked() {
                mADNativeListener.onADClicked();
            }
        });
    }

}
