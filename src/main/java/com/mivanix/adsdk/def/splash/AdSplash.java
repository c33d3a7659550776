/*
 * Shows a full-screen splash ad from the first creative of a ReturnCode and runs a skip countdown.
 * initView attaches the layout. Once a SplashListener is present and data exists, it copies the
 * download-tracking URLs, reports onAdPresent, starts the timer and loads the image, then reports
 * success or failure. A touch on the image reports onAdClick and then either opens
 * XKXWebViewActivity with the click path or, for click type "1", downloads the app. Both the skip
 * area and the end of the timer remove the content. Download events post tracking URLs through
 * HttpService and are forwarded to an optional AwoDownloadListener.
 */
package com.mivanix.adsdk.def.splash;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.adsdk.R;
import com.mivanix.adsdk.countdowntimer.CountDownTimerSupport;
import com.mivanix.adsdk.countdowntimer.OnCountDownTimerListener;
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

public class AdSplash extends FrameLayout{
    private final String TAG = AdSplash.class.getSimpleName();

    private CountDownTimerSupport countDownTimer;
    /**
     * Countdown length in seconds; it is read once, when startCountDownTimer creates the timer.
     */
    private int countdownTime = 5;
    /**
     * Skip label, rewritten on every tick with the remaining seconds.
     */
    private TextView skiptv;

    private Context mContext;

    /**
     * May be null. initView then stops right after attaching the layout, so no timer, image or
     * click handler is set up.
     */
    private SplashListener mSplashListener;

    /**
     * Filled from the first creative's download listener; the lists stay null when it has none,
     * and the listenDownload methods then only log.
     */
    private List<String> downloadStartUrlList;
    private List<String> downloadPauseUrlList;
    private List<String> downloadCompletedUrlList;
    private List<String> downloadFailUrlList;
    private List<String> downloadInstallUrlList;
    private HttpService httpService;
    private AwoDownloadListener awoDownloadListener;
    private String clickPath;
    private String appName,appPackageName;

    public AdSplash(@NonNull Context context, @NonNull final ReturnCode returnCode, SplashListener splashListener) {
        super(context);
        mContext = context;
        this.mSplashListener = splashListener;
        initView(context,returnCode);

    }

    public void setDownloadListener(AwoDownloadListener downloadListener) {
        this.awoDownloadListener = downloadListener;
    }

    /**
     * The layout is added before any check, so it stays attached even when the listener is missing
     * or the data is null.
     */
    protected void initView(Context context, final ReturnCode returnCode){
        View view = LayoutInflater.from(context).inflate(R.layout.dsp_splashview,null,false);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        ImageView splashImage = (ImageView)view.findViewById(R.id.splash_bg);
        skiptv = (TextView)view.findViewById(R.id.splash_skip);
        RelativeLayout rlSkip = (RelativeLayout)view.findViewById(R.id.rl_skip);

        addView(view,params);

        XKXImageLoader mImageLoader = XKXImageLoader.getInstance();

        if (mSplashListener==null) {
            return;
        }
        // A null ReturnCode fails with onAdFailed before any creative is read. A non-null one must
        // hold at least one creative, since get(0) is used throughout.
        if (returnCode==null){
            mSplashListener.onAdFailed("no ad data");
            return;
        }

        if (returnCode.getDefaultCreativeList().get(0).getDownloadListen() != null) {
            ReturnCode.DownloadListener dll = returnCode.getDefaultCreativeList().get(0).getDownloadListen();
            downloadStartUrlList = dll.getDownloadStartListens();
            downloadPauseUrlList = dll.getDownloadPauseListens();
            downloadCompletedUrlList = dll.getDownloadCompletedListens();
            downloadFailUrlList = dll.getDownloadFailListens();
            downloadInstallUrlList = dll.getDownloadInstallListens();
        }

        // The timer starts before the image load because the catch block below calls
        // countDownTimer.stop() and needs it to exist.
        mSplashListener.onAdPresent();
        startCountDownTimer();
        // Any exception from displayImage or onAdSuccess halts the countdown and reports
        // onAdFailed instead. The click and skip handlers are then never installed.
        try {
            mImageLoader.displayImage(returnCode.getDefaultCreativeList().get(0).getMaterialPathOne(), splashImage, true);
            mSplashListener.onAdSuccess(this);
        }catch (Exception e){
            countDownTimer.stop();
            mSplashListener.onAdFailed("Ad resource error");
            return;
        }

        // AdClickListener supplies tap coordinates through onAction, and they are passed to
        // onAdClick before the click is acted on.
        splashImage.setOnTouchListener(new AdClickListener() {
            @Override
            public void onAction(int x, int y) {
                if (mSplashListener != null) {
                    mSplashListener.onAdClick(x,y);
                }
                clickPath = returnCode.getDefaultCreativeList().get(0).getClickPath();
                appName = returnCode.getDefaultCreativeList().get(0).getDownAppName();
                appPackageName = returnCode.getDefaultCreativeList().get(0).getDownAppPackage();
                if ("1".equals(returnCode.getDefaultCreativeList().get(0).getClickType())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        checkAndRequestPermission();
                        return;
                    }
                    toDownloadApp();
                } else {
                    // Other click types open the in-SDK web activity, passing the URL under the
                    // extra key clickPath.
                    Intent intent = new Intent(mContext, XKXWebViewActivity.class);
                    intent.putExtra("clickPath", clickPath);
                    mContext.startActivity(intent);
                }
            }
        });

        rlSkip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSplashListener!=null){
                    mSplashListener.onClickSkip();
                }

                // Skip clears the content and halts the timer; this handler does not call
                // onAdDismissed.
                removeAllViews();
                countDownTimer.pause();
                countDownTimer.stop();
            }
        });
    }

    private void startCountDownTimer() {
        // Total time is 5 * 1000 + 50 = 5050 ms with a 1000 ms interval. The extra 50 ms keeps the
        // shown second whole when a tick lands a little late: 5040 / 1000 = 5, where 4990 / 1000
        // would give 4.
        countDownTimer = new CountDownTimerSupport(countdownTime * 1000 + 50, 1000);
        countDownTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so 2999 ms shows 2.
                int sec = (int) (millisUntilFinished / 1000);
                mSplashListener.onCountDown(sec);
                skiptv.setText("点击跳过 " + sec);
            }

            @Override
            public void onFinish() {
                // Content is removed before onAdDismissed, so the host sees an empty view when it
                // handles the dismissal.
                removeAllViews();
                mSplashListener.onAdDismissed();
            }
        });

        countDownTimer.start();

    }

    /**
     * Called only on API 23 and above. mContext must be an Activity when the permission is
     * missing, because of the cast below.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        //借助权限控制
        List<String> lackedPermission = new ArrayList<String>();
        if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // With the permission held, the download starts at once. Otherwise the request goes out
        // with code 1024 and the result reaches the Activity, so this method does not start the
        // download in that case.
        if (lackedPermission.size() == 0) {
            toDownloadApp();

        } else {
            // 请求所缺少的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            ((Activity)mContext).requestPermissions(requestPermissions, 1024);
        }
    }


    private void toDownloadApp() {
        // The file name is the text after the last slash: "files/app.apk" gives lastIndexOf 5 and
        // so "app.apk". With no slash the index is -1 and the whole clickPath is kept.
        final String fileName = clickPath.substring(clickPath.lastIndexOf("/") + 1);

        // Each lifecycle callback first posts that event's tracking URLs, then forwards to
        // awoDownloadListener with fileName and appName added. onIdle and onDownloadActive only
        // forward.
        XKXDownloadUtils eGridDownloadUtils = new XKXDownloadUtils(mContext, new AppDownloadListener() {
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
        // Receives the raw click URL together with the app name and package captured at tap time.
        eGridDownloadUtils.downloadApk(clickPath, appName, appPackageName);
    }


    private void listenDownloadStart() {
        // HttpService is looked up on first use and cached for the other tracking methods.
        if (httpService == null)
            httpService = HttpService.getInstance();
        // Posts each URL once and logs once per post. An empty list posts and logs nothing; a null
        // list only logs.
        if (downloadStartUrlList != null) {
            for (int i = 0; i < downloadStartUrlList.size(); i++) {
                Log.e(TAG, "listenDownloadStart");
                httpService.commonPost(downloadStartUrlList.get(i), mContext);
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
                httpService.commonPost(downloadPauseUrlList.get(i), mContext);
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
                httpService.commonPost(downloadCompletedUrlList.get(i), mContext);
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
                httpService.commonPost(downloadFailUrlList.get(i), mContext);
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
                httpService.commonPost(downloadInstallUrlList.get(i), mContext);
            }
        } else {
            Log.e(TAG, "downloadInstallUrlList is null");
        }
    }
}
