/*
 * Builds a native ad view inside a RelativeLayout from an NMGNativeResponse. The full constructor
 * reads the ad source type, inflates a vertical or horizontal layout chosen by style and source,
 * then fills in the title, main image, logo and description. It also forwards the response's
 * exposure and click events to an ADNativeListener. registerADListener hands the inflated view to
 * the response for tracking, so it works only after the full constructor has run; the AttributeSet
 * constructors never inflate a view.
 */
package com.mivanix.adsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.adsdk.R;
import com.mivanix.adsdk.awo.NMGNativeResponse;
import com.mivanix.adsdk.common.Constants;
import com.mivanix.adsdk.imageloader.XKXImageLoader;
import com.mivanix.adsdk.listener.ADNativeListener;

public class ADNativeView extends RelativeLayout {
    private static final String TAG = "ADNativeView";
    private String style;
    private NMGNativeResponse response;
    private View view;
    private Context context;
    private int width;  //信息流控件的宽
    private int height; //信息流控件的高
    private int imgWidth; //图片的宽
    private int imgHeight; //图片的高
    private ADNativeListener mADNativeListener;
    private int adType; //广告类型(1:awo dsp 3:推啊dsp)
    /**
     * adType is read before initView because the layout choice and the logo handling depend on it.
     */
    public ADNativeView(Context context,String style,
                        NMGNativeResponse response, int width, int height, int imgWidth, int imgHeight){
        super(context);
        this.style=style;
        this.response=response;
        this.context=context;
        this.width=width;
        this.height=height;
        this.imgWidth=imgWidth;
        this.imgHeight=imgHeight;
        adType = response.getDataType();
        initView();
    }

    public ADNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 注册广告位的监听
     */
    public void setADNativeListener(ADNativeListener listener){
        mADNativeListener =listener;
    }

    /**
     * 广告注册监听
     */
    public void registerADListener(){
        // Uses the view inflated in initView, which exists only for instances created with the
        // full constructor.
        response.registerListener(context,view,view.findViewById(R.id.rl_item)); //必须 view 鼠标监听
        response.setOnclick(context,view);
    }

    /**
     * 获取广告类型
     */
    public int getAdType() {
        return adType;
    }

    private void initView(){
        // Only the string "1" selects the vertical layouts; any other value, including null, falls
        // through to the horizontal ones.
        if("1".equals(style)){
            //竖版广告
            view = LayoutInflater.from(getContext())
                    .inflate(adType == Constants.TENGXUN ?
                            R.layout.item_native_vertical_tx : R.layout.item_native_vertical,
                            null);
        }else{
            //横版
            view = LayoutInflater.from(getContext())
                    .inflate(adType == Constants.TENGXUN ?
                            R.layout.item_native_horizontal_tx : R.layout.item_native_horizontal,
                            null);
        }
        // The requested width and height size the inflated root inside this layout.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width,height);
        addView(view, lp);
        XKXImageLoader loader = XKXImageLoader.getInstance();
        TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
        ImageView iv = (ImageView)view.findViewById(R.id.iv_feed);
        ImageView ivLogo = (ImageView)view.findViewById(R.id.iv_logo);
        TextView tvAdDesc = (TextView)view.findViewById(R.id.tv_addesc);
        tv_title.setText(response.getTitle());
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        // A value of 0 means "not given": width falls back to MATCH_PARENT and height to
        // WRAP_CONTENT, while any other value, for example 300, is used directly in pixels.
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
        if(adType == Constants.BAIDU||adType == Constants.CSJ||adType == Constants.DEFAULT_AD){
            if(response.isShowAdDesc()){
                tvAdDesc.setVisibility(View.VISIBLE);
            }else{
                tvAdDesc.setVisibility(View.GONE);
            }
        }
        loader.displayImage(response.getImgUrlOne(), iv, true);
        if(adType == Constants.BAIDU){
            loader.displayImage(response.getLogoUrl(), ivLogo, true);
        }
        if(adType == Constants.CSJ){//推啊广告
            loader.displayBitmap(response.getLogoBitmap(), ivLogo);
        }
        // The callbacks call mADNativeListener without a null check, so setADNativeListener must
        // be called before the response can report an exposure or a click.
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
