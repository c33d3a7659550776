/*
 * Shows a one-image banner ad built from the first creative of a ReturnCode and handles taps on
 * it. showAD clears the view, re-adds the corner ad icon through initView, loads the image, sizes
 * it from the screen width and the given ratio, and reports through BannerCallBack. A tap opens
 * the click path in XKXWebViewActivity; for click type "1" it instead downloads an app, after a
 * storage-permission check on API 23 and up. Download start, pause, complete, fail and install
 * events go to an optional AwoDownloadListener and are also POSTed to the monitoring URL lists
 * that showAD captured.
 */
package com.mivanix.adsdk.def.banner;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivanix.adsdk.R;
import com.mivanix.adsdk.def.AdClickListener;
import com.mivanix.adsdk.entity.ReturnCode;
import com.mivanix.adsdk.http.HttpService;
import com.mivanix.adsdk.imageloader.XKXImageLoader;
import com.mivanix.adsdk.listener.AppDownloadListener;
import com.mivanix.adsdk.listener.AwoDownloadListener;
import com.mivanix.adsdk.rewardvideo.XKXWebViewActivity;
import com.mivanix.adsdk.tools.LogConsole;
import com.mivanix.adsdk.tools.XKXDownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class AdBanner extends FrameLayout {
    private final String TAG = AdBanner.class.getSimpleName();
    /**
     * checkAndRequestPermission casts this to Activity, so the download path on API 23 and up
     * needs an Activity context.
     */
    private Context mContext;
    /**
     * Uses the system display metrics rather than this view's context, and the cast truncates: at
     * density 2.75, dp2px(10) gives 27.5, stored as 27.
     */
    protected int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
    private XKXImageLoader mImageLoader;
    private HttpService httpService;
    private String clickPath;
    private String appName;
    private String appPackageName;
    private AwoDownloadListener awoDownloadListener;

    //接口监控
    private List<String> downloadStartUrlList;
    private List<String> downloadPauseUrlList;
    private List<String> downloadCompletedUrlList;
    private List<String> downloadFailUrlList;
    private List<String> downloadInstallUrlList;

    /**
     * The other constructors chain down to this one, so initView adds the ad icon once during
     * construction.
     */
    public AdBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context,attrs);
    }



    public AdBanner(Context context) {
        this(context,null);
        mContext = context;
    }

    public AdBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attribute set is ignored. showAD calls removeAllViews before calling this again, so only
     * one icon is present after each rebuild; it sits bottom-right at its own size.
     */
    protected void initView(Context context, AttributeSet attrs) {
        mImageLoader = XKXImageLoader.getInstance();
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        View icon = LayoutInflater.from(context).inflate(R.layout.dsp_adicon, null, false);
        addView(icon, lp);
    }

    /**
     * A null listener returns before anything else happens. Only creative 0 is used, even when the
     * list holds more. Any failure past the empty-data check arrives after onAdPresent has already
     * been sent; onShow comes last on success.
     */
    public void showAD(final ReturnCode returnCode, int widthRatio, int heightRatio, final int margin, final BannerCallBack listener) {
        if (listener == null) return;
        if (returnCode == null || returnCode.getDefaultCreativeList().isEmpty()) {
            listener.onAdFailed("no ad data");
            return;
        }
        //接口监控字段
        if(returnCode.getDefaultCreativeList().get(0).getDownloadListen() != null){
            ReturnCode.DownloadListener downloadListen = returnCode.getDefaultCreativeList().get(0).getDownloadListen();
            downloadStartUrlList = downloadListen.getDownloadStartListens();
            downloadPauseUrlList = downloadListen.getDownloadPauseListens();
            downloadCompletedUrlList = downloadListen.getDownloadCompletedListens();
            downloadFailUrlList = downloadListen.getDownloadFailListens();
            downloadInstallUrlList = downloadListen.getDownloadInstallListens();
        }

        // Clearing first drops the previous banner and icon; initView then restores the icon
        // before the new item is added.
        removeAllViews();
        initView(mContext, null);
        listener.onAdPresent();
        View item = LayoutInflater.from(mContext).inflate(R.layout.dsp_banner_item, null, false);
        ImageView iv = (ImageView) item.findViewById(R.id.banner_img);

        // Only loading the image and attaching the touch listener are guarded here. Exceptions
        // thrown later inside onAction escape this try.
        try {
            mImageLoader.displayImage(returnCode.getDefaultCreativeList().get(0).getMaterialPathOne(), iv, true);
            iv.setOnTouchListener(new AdClickListener() {
                @Override
                public void onAction(int x, int y) {
                    clickPath = returnCode.getDefaultCreativeList().get(0).getClickPath();
                    appName = returnCode.getDefaultCreativeList().get(0).getDownAppName();
                    appPackageName = returnCode.getDefaultCreativeList().get(0).getDownAppPackage();
                    listener.onADClick(clickPath, x, y);
                    // Comparing from the literal side makes a null click type fall to the web-view
                    // branch instead of throwing.
                    if("1".equals(returnCode.getDefaultCreativeList().get(0).getClickType())){//下载
                        // Runtime permissions exist from API 23, so only there is the storage
                        // permission checked first.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkAndRequestPermission();
                        }else{
                            toDownloadApp();
                        }
                    }else {
                        //打开内置浏览器
                        Intent intent = new Intent(mContext, XKXWebViewActivity.class);
                        intent.putExtra("clickPath",clickPath);
                        mContext.startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            listener.onAdFailed("Ad resource error");
            return;
        }

        // The width comes from the whole default display, not from this view's parent.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getMetrics(dm);
        int screenWidthPx = dm.widthPixels;
        int screenHeightPx = dm.heightPixels;

        // margin is subtracted once from the full width: a 1080 px screen with margin 40 gives
        // 1040. At zero or below, the item is never added.
        int width = screenWidthPx - margin ;
        if(width <= 0){
            listener.onAdFailed(" marginWidth error");
            return;
        }
        // h/w=c_h/c_w => h=c_h*w/c_w
        int height = width * heightRatio / widthRatio;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        // Index 0 places the banner beneath the icon, since FrameLayout draws later children on
        // top.
        addView(item, 0, lp);
        listener.onShow();
    }

    /**
     * 设置下载监听
     */
    public void setDownloadListener(AwoDownloadListener awoDownloadListener) {
        // The callbacks test this field when each event fires, so a listener set after a download
        // starts still gets the later events.
        this.awoDownloadListener = awoDownloadListener;
    }


    /**
     * 监测权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        if (!(mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 权限都已经有了，直接下载
        if (lackedPermission.size() == 0) {
            toDownloadApp();
        } else {
            // 请求所缺少的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            ((Activity)mContext).requestPermissions(requestPermissions, 1024);
        }

    }

    /**
     * 跳转下载app  下载到本地位置
     */
    private void toDownloadApp(){
        // Takes the text after the last '/': "a/b/app.apk?v=2" gives "app.apk?v=2". With no slash,
        // lastIndexOf returns -1, so index 0 keeps the whole path. A null clickPath throws here.
        final String fileName = clickPath.substring(clickPath.lastIndexOf("/") + 1);
        // fileName is fixed for this download, but appName is read from the field when each
        // callback runs, so a newer tap can change the name reported.
        XKXDownloadUtils downloadUtils = new XKXDownloadUtils(mContext, new AppDownloadListener() {
            @Override
            public void onDownloadStart() {
                // The monitoring POSTs are sent before the app listener hears of the event.
                listenDownloadStart();//监控接口
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadStart();
                }
            }

            @Override
            public void onDownloadComplete() {
                listenDownloadCompleted();//监控接口
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadComplete(fileName,appName);
                }
            }

            @Override
            public void onDownloadInstalled() {
                listenDownloadInstall();//监控接口
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadInstalled(fileName,appName);
                }
            }

            @Override
            public void onDownloadPaused(long total, long downloaded) {
                listenDownloadPause();//监控接口
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadPaused(total,downloaded,fileName,appName);
                }
            }

            @Override
            public void onDownloadFailed(long total, long downloaded) {
                listenDownloadFail();//监控接口
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadFailed(total,downloaded,fileName,appName);
                }
            }

            // Idle and progress events are only forwarded; they have no monitoring URLs.
            @Override
            public void onIdle() {
                if (awoDownloadListener != null) {
                    awoDownloadListener.onIdle();
                }
            }

            @Override
            public void onDownloadActive(long total, long current) {
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadActive(total,current,fileName,appName);
                }
            }
        });


        downloadUtils
                .downloadApk(clickPath,
                        appName,appPackageName);
    }

    // 监控接口 Download
    private void listenDownloadStart(){
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        if(downloadStartUrlList != null){
            for(int i = 0;i < downloadStartUrlList.size(); i++){
                LogConsole.e(TAG,"listenDownloadStart");
                httpService.commonPost(downloadStartUrlList.get(i),mContext);
            }
        }else{
            LogConsole.e(TAG,"downloadStartUrlList is null");
        }
    }

    private void listenDownloadPause(){
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        if(downloadPauseUrlList != null){
            for(int i = 0;i < downloadPauseUrlList.size(); i++){
                LogConsole.e(TAG,"listenDownloadPause");
                httpService.commonPost(downloadPauseUrlList.get(i),mContext);
            }
        }else{
            LogConsole.e(TAG,"downloadPauseUrlList is null");
        }
    }

    private void listenDownloadCompleted(){
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        if(downloadCompletedUrlList != null){
            for(int i = 0;i < downloadCompletedUrlList.size(); i++){
                LogConsole.e(TAG,"listenDownloadCompleted");
                httpService.commonPost(downloadCompletedUrlList.get(i),mContext);
            }
        }else{
            LogConsole.e(TAG,"downloadCompletedUrlList is null");
        }
    }

    private void listenDownloadFail(){
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        if(downloadFailUrlList != null){
            for(int i = 0;i < downloadFailUrlList.size(); i++){
                LogConsole.e(TAG,"listenDownloadFail");
                httpService.commonPost(downloadFailUrlList.get(i),mContext);
            }
        }else{
            LogConsole.e(TAG,"downloadFailUrlList is null");
        }
    }

    private void listenDownloadInstall(){
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        // An empty list posts and logs nothing; only a null list reaches the else branch.
        if(downloadInstallUrlList != null){
            for(int i = 0;i < downloadInstallUrlList.size(); i++){
                LogConsole.e(TAG,"listenDownloadInstall");
                httpService.commonPost(downloadInstallUrlList.get(i),mContext);
            }
        }else{
            LogConsole.e(TAG,"downloadInstallUrlList is null");
        }
    }

}
