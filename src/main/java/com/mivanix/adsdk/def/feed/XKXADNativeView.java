/*
 * Builds a feed ad view from an NMGNativeResponse. The constructor stores the sizes and the
 * creative, then initView inflates a single-image or three-image layout, loads the images and the
 * title, copies the download-tracking URLs and installs the response's event listener. Exposure
 * and click events from the response are relayed to the ADNativeListener. A click either opens the
 * click URL with ACTION_VIEW or, for click type "1", starts an APK download. Download progress
 * from XKXDownloadUtils posts the matching tracking URLs through HttpService and is forwarded,
 * with the file and app names added, to an optional AwoDownloadListener. registerADListener is
 * called after construction to hook the inflated view up to the response.
 */
package com.mivanix.adsdk.def.feed;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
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
import com.mivanix.adsdk.entity.ReturnCode;
import com.mivanix.adsdk.http.HttpService;
import com.mivanix.adsdk.imageloader.XKXImageLoader;
import com.mivanix.adsdk.listener.ADNativeListener;
import com.mivanix.adsdk.listener.AppDownloadListener;
import com.mivanix.adsdk.listener.AwoDownloadListener;
import com.mivanix.adsdk.tools.XKXDownloadUtils;
import com.mivanix.adsdk.widget.ADNativeView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 封装信息流广告
 */
public class XKXADNativeView extends RelativeLayout {

    /**
     * Log tag used by the listenDownload methods; it takes the simple name of ADNativeView, not of
     * this class.
     */
    private String TAG = ADNativeView.class.getSimpleName();

    private NMGNativeResponse response;
    private Context context;

    private XKXImageLoader mImageLoader;

    private View view;

    /**
     * Width and height become the layout params of the inflated child in initView.
     */
    private int width, height, imgWidth, imgHeight;

    /**
     * Both are copied from the response at construction. adType is passed to onADExposed, and
     * mCreative supplies the click type, click path, app name, package and tracking lists.
     */
    private int adType;
    private ReturnCode.DefaultCreative mCreative;
    private String clickPath;
    private String appName,appPackageName;

    //下载监控
    private List<String> downloadStartUrlList;
    private List<String> downloadPauseUrlList;
    private List<String> downloadCompletedUrlList;
    private List<String> downloadFailUrlList;
    private List<String> downloadInstallUrlList;
    /**
     * Fetched through getInstance on the first tracking post and reused by every listenDownload
     * method after that.
     */
    private HttpService httpService;
    private AwoDownloadListener awoDownloadListener;

    /**
     * Receives exposure and click events. The callbacks set in initView call it without a null
     * check, so it must be set before the response reports any event.
     */
    private ADNativeListener mADNativeListener;

    public XKXADNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XKXADNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only this constructor fills response and builds content; the attribute-set constructors
     * leave the view empty. registerADListener and click handling therefore need an instance made
     * here.
     */
    public XKXADNativeView(Context context, NMGNativeResponse response, int width, int height, int imgWidth, int imgHeight) {
        super(context);
        this.response = response;
        this.context = context;
        this.width = width;
        this.height = height;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        adType = response.getDataType();
        mCreative = response.getNMGData();
        initView();

    }

    public void setDownloadListener(AwoDownloadListener downloadListener) {
        this.awoDownloadListener = downloadListener;
    }

    public void setADNativeListener(ADNativeListener mADNativeListener) {
        this.mADNativeListener = mADNativeListener;
    }


    /**
     * Hands the inflated root and its rl_item child to the response, then makes any tap on the
     * root report through clickAd. It relies on view, which initView creates during construction.
     */
    public void registerADListener() {
        response.registerListener(context, view, view.findViewById(R.id.rl_item));
        //自点监测 (the listener set in initView opens the page or downloads, so only the click is reported here)
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                response.clickAd(context);
            }
        });
    }



    private void initView() {
        removeAllViews();
        mImageLoader = XKXImageLoader.getInstance();

        ReturnCode.DefaultCreative creative = response.getNMGData();
        // Info-flow type "0" picks the single-image layout; any other value, including null, picks
        // the three-image layout.
        boolean isSingle = "0".equals(creative.getInfoFlowType());

        int resID = isSingle ?R.layout.dsp_mediaview_singleimg:R.layout.dsp_mediaview_moreimg;
        // Inflated without a parent, so the root's own layout params are dropped and the params
        // built below decide its size.
        view = LayoutInflater.from(getContext()).inflate(resID,null);


        ViewGroup.LayoutParams params= new ViewGroup.LayoutParams(width,height);

        addView(view,params);

        //下载监测
        if (mCreative.getDownloadListen() != null) {
            // When the creative has no download listener, all five lists stay null and download
            // events only log.
            ReturnCode.DownloadListener dll = mCreative.getDownloadListen();
            downloadStartUrlList = dll.getDownloadStartListens();
            downloadPauseUrlList = dll.getDownloadPauseListens();
            downloadCompletedUrlList = dll.getDownloadCompletedListens();
            downloadFailUrlList = dll.getDownloadFailListens();
            downloadInstallUrlList = dll.getDownloadInstallListens();
        }

        clickPath = mCreative.getClickPath();
        appName = mCreative.getDownAppName();
        appPackageName = mCreative.getDownAppPackage();

        if (isSingle){
            ImageView mImageViews = (ImageView)view.findViewById(R.id.media_img);
            mImageLoader.displayImage(creative.getMaterialPathOne(), mImageViews,true);
        }else {
            ImageView mImageViews1= (ImageView)view.findViewById(R.id.media_img1);
            ImageView mImageViews2 = (ImageView)view.findViewById(R.id.media_img2);
            ImageView mImageViews3 = (ImageView)view.findViewById(R.id.media_img3);

            // The three-image layout fills media_img1 to media_img3 from the creative's first,
            // second and third material paths.
            mImageLoader.displayImage(creative.getMaterialPathOne(), mImageViews1,true);
            mImageLoader.displayImage(creative.getMaterialPathTwo(), mImageViews2,true);
            mImageLoader.displayImage(creative.getMaterialPathThree(), mImageViews3,true);
        }

        TextView tvTitle= (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(creative.getInfoTitle());


        // Exposure is forwarded with the ad type read in the constructor. A click is forwarded
        // first and then acted on.
        response.setNativeAdEventListener(new NMGNativeResponse.NativeAdEventListener() {
            @Override
            public void onADExposed() {
                mADNativeListener.onADExposed(adType);
            }

            @Override
            public void onADClicked() {
                mADNativeListener.onADClicked();

                if ("1".equals(mCreative.getClickType())){
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        checkAndRequestPermission();
                        return;
                    }
                    toDownloadApp();
                }else {
                    // Any other click type opens clickPath with ACTION_VIEW, leaving it to
                    // whichever app handles that URI.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(clickPath));
                    context.startActivity(intent);
                }
            }

        });
    }

    /**
     * Reached only on API 23 and above from the click handler. context must be an Activity for the
     * request branch, because of the cast below.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        //借助权限控制
        List<String> lackedPermission = new ArrayList<String>();
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // With the permission already held, the download starts at once. Otherwise the request
        // goes to the Activity under code 1024, and its result is delivered to that Activity, so
        // this method does not start the download in that case.
        if (lackedPermission.size() == 0) {
            toDownloadApp();

        } else {
            // 请求所缺少的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            ((Activity)context).requestPermissions(requestPermissions, 1024);
        }
    }


    private void toDownloadApp() {
        // The file name is the text after the last slash: "files/app.apk" gives lastIndexOf 5 and
        // so "app.apk". With no slash the index is -1, and substring(0) keeps the whole clickPath.
        final String fileName = clickPath.substring(clickPath.lastIndexOf("/") + 1);

        // Each lifecycle callback first posts that event's tracking URLs, then forwards to
        // awoDownloadListener with fileName and appName added. onIdle and onDownloadActive only
        // forward and post nothing.
        XKXDownloadUtils eGridDownloadUtils = new XKXDownloadUtils(context, new AppDownloadListener() {
            @Override
            public void onDownloadStart() {
                listenDownloadStart();
                if(awoDownloadListener != null){
                    awoDownloadListener.onDownloadStart();
                }
            }

            @Override
            public void onDownloadComplete() {
                listenDownloadCompleted();
                if(awoDownloadListener != null){
                    awoDownloadListener.onDownloadComplete(fileName, appName);
                }
            }

            @Override
            public void onDownloadInstalled() {
                listenDownloadInstall();
                if(awoDownloadListener != null){
                    awoDownloadListener.onDownloadInstalled(fileName, appName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long downloadedBytes) {
                listenDownloadPause();
                if(awoDownloadListener != null){
                    awoDownloadListener.onDownloadPaused(totalBytes, downloadedBytes, fileName, appName);
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long downloadedBytes) {
                listenDownloadFail();
                if(awoDownloadListener != null){
                    awoDownloadListener.onDownloadFailed(totalBytes, downloadedBytes, fileName, appName);
                }
            }

            @Override
            public void onIdle() {
                if(awoDownloadListener != null){
                    awoDownloadListener.onIdle();
                }
            }

            @Override
            public void onDownloadActive(long totalBytes, long downloadedBytes) {
                if(awoDownloadListener != null){
                    awoDownloadListener.onDownloadActive(totalBytes, downloadedBytes, fileName, appName);
                }
            }
        });
        // downloadApk receives the raw click URL together with the app name and package read in
        // initView.
        eGridDownloadUtils.downloadApk(clickPath, appName, appPackageName);
    }


    private void listenDownloadStart() {
        // HttpService is looked up on first use and cached in the field for the other tracking
        // methods.
        if (httpService == null)
            httpService = HttpService.getInstance();
        // Posts each URL once and logs once per post. An empty list posts and logs nothing; a null
        // list only logs.
        if (downloadStartUrlList != null) {
            for (int i = 0; i < downloadStartUrlList.size(); i++) {
                Log.e(TAG, "listenDownloadStart");
                httpService.commonPost(downloadStartUrlList.get(i), context);
            }
        } else {
            Log.e(TAG, "downloadStartUrlList is null");
        }
    }

    /**
     * Same pattern as listenDownloadStart, applied to the pause URLs.
     */
    private void listenDownloadPause() {
        if (httpService == null)
            httpService = HttpService.getInstance();
        if (downloadPauseUrlList != null) {
            for (int i = 0; i < downloadPauseUrlList.size(); i++) {
                Log.e(TAG, "listenDownloadPause");
                httpService.commonPost(downloadPauseUrlList.get(i), context);
            }
        } else {
            Log.e(TAG, "downloadPauseUrlList is null");
        }
    }

    /**
     * Same pattern as listenDownloadStart, applied to the completed URLs.
     */
    private void listenDownloadCompleted() {
        if (httpService == null)
            httpService = HttpService.getInstance();
        if (downloadCompletedUrlList != null) {
            for (int i = 0; i < downloadCompletedUrlList.size(); i++) {
                Log.e(TAG, "listenDownloadCompleted");
                httpService.commonPost(downloadCompletedUrlList.get(i), context);
            }
        } else {
            Log.e(TAG, "downloadCompletedUrlList is null");
        }
    }

    /**
     * Same pattern as listenDownloadStart, applied to the failure URLs.
     */
    private void listenDownloadFail() {
        if (httpService == null)
            httpService = HttpService.getInstance();
        if (downloadFailUrlList != null) {
            for (int i = 0; i < downloadFailUrlList.size(); i++) {
                Log.e(TAG, "listenDownloadFail");
                httpService.commonPost(downloadFailUrlList.get(i), context);
            }
        } else {
            Log.e(TAG, "downloadFailUrlList is null");
        }
    }

    /**
     * Same pattern as listenDownloadStart, applied to the install URLs.
     */
    private void listenDownloadInstall() {
        if (httpService == null)
            httpService = HttpService.getInstance();
        if (downloadInstallUrlList != null) {
            for (int i = 0; i < downloadInstallUrlList.size(); i++) {
                Log.e(TAG, "listenDownloadInstall");
                httpService.commonPost(downloadInstallUrlList.get(i), context);
            }
        } else {
            Log.e(TAG, "downloadInstallUrlList is null");
        }
    }
}
