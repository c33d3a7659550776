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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.mivanix.adsdk.tools.XKXDownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class AdSingOut extends FrameLayout {
    private final String TAG = AdSingOut.class.getSimpleName();
    private Context mContext;
    private XKXImageLoader mImageLoader;
    private String clickPath;
    private String appName;
    private String appPackageName;
    private AwoDownloadListener awoDownloadListener;//下载状态监听
    private HttpService httpService;//与服务器交互使用的工具累
    // 下载开始事件监听地址
    private List<String> downloadStartUrlList;
    // 下载暂停事件监听地址
    private List<String> downloadPauseUrlList;
    // 下载完成事件监听地址
    private List<String> downloadCompletedUrlList;
    // 下载失败事件监听地址
    private List<String> downloadFailUrlList;
    // 安装完成事件监听地址
    private List<String> downloadInstallUrlList;

    /**
     * Delegates to the two-argument constructor, so the badge is already added before this
     * returns.
     */
    public AdSingOut(Context context) {
        this(context, null);
        this.mContext = context;
    }

    public AdSingOut(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here; mContext is kept for showAD, the click handler and the download
     * code, which all run after construction.
     */
    public AdSingOut(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView(context, attrs);
    }

    /**
     * Adds the corner badge as a child. removeAllViews in showAD drops it along with the old ad,
     * so showAD calls this again to restore it.
     */
    protected void initView(Context context, AttributeSet attrs) {
        mImageLoader = XKXImageLoader.getInstance();
        //右下角角标样式
        FrameLayout.LayoutParams horizontalIconParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        horizontalIconParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // The badge wraps its content and is pinned to the bottom-right corner; showAD puts the ad
        // beneath it.
        this.addView(LayoutInflater.from(context).inflate(R.layout.dsp_adicon, null, false), horizontalIconParams);
    }

    /**
     * @param awoDownloadListener 设置来自Ad窗口类下载监听事件
     */
    public void setDownloadListener(AwoDownloadListener awoDownloadListener) {
        this.awoDownloadListener = awoDownloadListener;
    }

    /**
     * dp转px
     */
    protected int dp2px(int dpValue) {
        // Uses the system display metrics rather than this view's context; for example 10 dp at
        // density 2.0 gives 20 px, truncated to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, Resources.getSystem()
                .getDisplayMetrics());
    }

    /**
     * @param returnCode 广告数据
     * @param callBack   广告状态回调
     * @description 展示广告
     */
    public void showAD(final ReturnCode returnCode, final BannerCallBack callBack) {
        // Without a callback no failure can be reported, so the call returns silently and nothing
        // is shown.
        if (null == callBack) {
            return;
        }
        // A null ReturnCode or an empty creative list is reported as onAdFailed; only the first
        // creative of the list is used below.
        if (returnCode == null || returnCode.getDefaultCreativeList().isEmpty()) {
            callBack.onAdFailed("no ad data");
            return;
        }
        //重新获取下载监听事件url地址
        if (returnCode.getDefaultCreativeList().get(0).getDownloadListen() != null) {
            //解析新数据
            ReturnCode.DownloadListener downloadListen = returnCode.getDefaultCreativeList().get(0).getDownloadListen();
            // The tracking lists are replaced only when the first creative carries a download
            // listener; otherwise lists from an earlier showAD stay in place and receive later
            // download events.
            downloadStartUrlList = downloadListen.getDownloadStartListens();
            downloadPauseUrlList = downloadListen.getDownloadPauseListens();
            downloadCompletedUrlList = downloadListen.getDownloadCompletedListens();
            downloadFailUrlList = downloadListen.getDownloadFailListens();
            downloadInstallUrlList = downloadListen.getDownloadInstallListens();
        }
        //移除fra spl adview 数据, 角标重新加上
        removeAllViews();
        // removeAllViews above clears the previous ad and the badge alike, so the badge is added
        // back here.
        initView(mContext, null);
        // onAdPresent fires before the image is loaded, so it can be followed by either onShow or
        // onAdFailed.
        callBack.onAdPresent();
        //获取广告内容样式的视图和控件
        View nativeAdView = LayoutInflater.from(mContext).inflate(R.layout.sign_out_csj_native_ad, null, false);
        ImageView imageView = (ImageView) nativeAdView.findViewById(R.id.iv_native_image);
        // Errors from loading the image or attaching the click handler are reported as onAdFailed,
        // and the ad is not shown.
        try {
            mImageLoader.displayImage(returnCode.getDefaultCreativeList().get(0).getMaterialPathOne(), imageView, true);
            imageView.setOnTouchListener(new AdClickListener() {
                @Override
                public void onAction(int x, int y) {
                    //主回调函数
                    if (callBack != null){
                        // The app's callback gets the click path and the touch point before any
                        // download or page is opened.
                        callBack.onADClick(returnCode.getDefaultCreativeList().get(0).getClickPath(),x,y);
                    }
                    //业务相关
                    clickPath = returnCode.getDefaultCreativeList().get(0).getClickPath();
                    appName = returnCode.getDefaultCreativeList().get(0).getDownAppName();
                    appPackageName = returnCode.getDefaultCreativeList().get(0).getDownAppPackage();
                    // A click type of "1" means a download; any other value, including null, opens
                    // the click path in XKXWebViewActivity.
                    if ("1".equals(returnCode.getDefaultCreativeList().get(0).getClickType())) {
                        // On API 23 and above the storage permission is checked at runtime first;
                        // older versions grant it at install time, so the download starts at once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkAndRequestPermission();
                        } else {
                            toDownloadApp();
                        }
                    } else {
                        Intent intent = new Intent(mContext, XKXWebViewActivity.class);
                        intent.putExtra("clickPath", clickPath);
                        mContext.startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            callBack.onAdFailed("Ad resource error");
            return;
        }
        //填充新内容
        this.addView(nativeAdView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        callBack.onShow();
    }

    /**
     * 检查存储权限，未授权时申请，已授权时直接下载
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // Only WRITE_EXTERNAL_STORAGE is checked, so the list holds zero or one entry.
        List<String> needPermissionList = new ArrayList<>();
        if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            needPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        //判断list长度
        if (needPermissionList.size() == 0) {
            toDownloadApp();
        } else {
            // The request goes to the hosting Activity with request code 1024, so mContext must be
            // an Activity for this cast; this branch does not start the download itself.
            String[] permissions = new String[needPermissionList.size()];
            needPermissionList.toArray(permissions);
            ((Activity) mContext).requestPermissions(permissions, 1024);
        }
    }

    /**
     * 后台下载
     */
    private void toDownloadApp() {
        // The file name is the text after the last slash: for "a/b/game.apk" lastIndexOf gives 3,
        // index is 4 and fileName is "game.apk"; with no slash lastIndexOf returns -1, index is 0
        // and the whole path is used.
        int index = clickPath.lastIndexOf("/") + 1;
        final String fileName = clickPath.substring(index);
        // Each download event first posts to its tracking URLs, then forwards to
        // awoDownloadListener if one is set; idle and active progress are only forwarded, with no
        // tracking post.
        XKXDownloadUtils downloadUtils = new XKXDownloadUtils(mContext, new AppDownloadListener() {
            @Override
            public void onDownloadStart() {
                listenDownloadStart();
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadStart();
                }
            }

            @Override
            public void onDownloadComplete() {
                //业务相关
                listenDownloadCompleted();
                //主回调
                if (awoDownloadListener != null) {
                    // fileName was fixed when this download began, but appName is read from the
                    // field when the event arrives, so a later click can change it.
                    awoDownloadListener.onDownloadComplete(fileName, appName);
                }
            }

            @Override
            public void onDownloadInstalled() {
                listenDownloadInstall();
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadInstalled(fileName, appName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currentBytes) {
                listenDownloadPause();
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadPaused(totalBytes, currentBytes, fileName, appName);
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currentBytes) {
                //业务相关
                listenDownloadFail();
                //主回调
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadFailed(totalBytes, currentBytes, fileName, appName);
                }
            }

            @Override
            public void onIdle() {
                if (awoDownloadListener != null) {
                    awoDownloadListener.onIdle();
                }
            }

            @Override
            public void onDownloadActive(long totalBytes, long currentBytes) {
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadActive(totalBytes, currentBytes, fileName, appName);
                }
            }
        });
        downloadUtils.downloadApk(clickPath, appName, appPackageName);
    }

    /**
     * 监听下载开始的方法，传入参数后台下载事件监听url
     */
    private void listenDownloadStart() {
        // HttpService is fetched on the first tracking event and kept for later ones; all five
        // listen methods share this field.
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        if (downloadStartUrlList != null) {
            // Each URL in the list gets its own post; an empty list sends nothing and logs
            // nothing.
            for (int i = 0; i < downloadStartUrlList.size(); i++) {
                Log.e(TAG, "listenDownloadStart");
                httpService.commonPost(downloadStartUrlList.get(i), mContext);
            }
        } else {
            Log.e(TAG, "downloadStartUrlList is null");
        }
    }

    /**
     * 监听下载暂停的方法，传入参数后台下载事件监听url
     */
    private void listenDownloadPause() {
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        // Same pattern as listenDownloadStart, over the pause URLs from the latest creative that
        // had a download listener.
        if (downloadPauseUrlList != null) {
            for (int i = 0; i < downloadPauseUrlList.size(); i++) {
                Log.e(TAG, "listenDownloadPause");
                httpService.commonPost(downloadPauseUrlList.get(i), mContext);
            }
        } else {
            Log.e(TAG, "downloadPauseUrlList is null");
        }
    }

    /**
     * 监听下载完成的方法，传入参数后台下载事件监听url
     */
    private void listenDownloadCompleted() {
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        if (downloadCompletedUrlList != null) {
            for (int i = 0; i < downloadCompletedUrlList.size(); i++) {
                Log.e(TAG, "listenDownloadCompleted");
                httpService.commonPost(downloadCompletedUrlList.get(i), mContext);
            }
        } else {
            Log.e(TAG, "downloadCompletedUrlList is null");
        }
    }

    /**
     * 监听下载失败的方法，传入参数后台下载事件监听url
     */
    private void listenDownloadFail() {
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        if (downloadFailUrlList != null) {
            for (int i = 0; i < downloadFailUrlList.size(); i++) {
                Log.e(TAG, "listenDownloadFail");
                httpService.commonPost(downloadFailUrlList.get(i), mContext);
            }
        } else {
            Log.e(TAG, "downloadFailUrlList is null");
        }
    }

    /**
     * 监听安装完成的方法，传入参数后台下载事件监听url
     */
    private void listenDownloadInstall() {
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        // Reached from onDownloadInstalled; a null list is only logged, and no request is sent.
        if (downloadInstallUrlList != null) {
            for (int i = 0; i < downloadInstallUrlList.size(); i++) {
                Log.e(TAG, "listenDownloadInstall");
                httpService.commonPost(downloadInstallUrlList.get(i), mContext);
            }
        } else {
            Log.e(TAG, "downloadInstallUrlList is null");
        }
    }

}
