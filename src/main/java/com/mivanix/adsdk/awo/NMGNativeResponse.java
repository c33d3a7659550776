/*
 * Wraps one native feed ad that may come from any of several ad network SDK objects or from the
 * SDK's own default creative, and reports its impressions, clicks and app-download progress to
 * tracking URLs. getDataType picks the source from whichever data field is set, and
 * registerListener and setOnclick branch on that result to hook up views and network callbacks.
 * Each exposure and click goes through exposureAd and clickAd, which notify the optional
 * NativeAdEventListener and fire HttpService requests. showTime, set in exposureAd, feeds the
 * interval that clickAd sends. For the default creative, setOnclick must run before a click so
 * that mContext and the download tracking lists are filled for the download and permission paths.
 */
package com.mivanix.adsdk.awo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobad.feeds.NativeResponse;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.mivanix.adsdk.R;
import com.mivanix.adsdk.common.Constants;
import com.mivanix.adsdk.entity.ReturnCode;
import com.mivanix.adsdk.http.HttpConstant;
import com.mivanix.adsdk.http.HttpService;
import com.mivanix.adsdk.listener.AppDownloadListener;
import com.mivanix.adsdk.rewardvideo.XKXWebViewActivity;
import com.mivanix.adsdk.tools.LogConsole;
import com.mivanix.adsdk.tools.TimeUtils;
import com.mivanix.adsdk.tools.XKXDownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class NMGNativeResponse {

    /**
     * Log tag; setTAG replaces it for every later log line in this class.
     */
    private String TAG = NMGNativeResponse.class.getSimpleName();
    private TTFeedAd TTData;
    private NativeResponse BDData;
    private NativeUnifiedADData TXData;
    /**
     * Default creative from the SDK's own server data; read only in the DEFAULT_AD branches, for
     * click type, click path and download tracking.
     */
    private ReturnCode.DefaultCreative NMGData;
    private String accountId, tagId, infoFlowType, type, clickUrl, title, imgUrlOne, imgUrlTwo, imgUrlThree;
    private String logoUrl;
    private Bitmap logoBitmap;
    /**
     * Holds the last result of getDataType; rewritten on every call rather than fixed once.
     */
    private int adType;
    /**
     * Impression tracking URLs, each hit once per exposureAd call; exposureAd iterates this list
     * directly, so it must be set before any exposure.
     */
    private List<String> exposureUrl;
    /**
     * Millisecond timestamps from TimeUtils; clickAd subtracts showTime from clickTime to get the
     * interval it reports.
     */
    private long clickTime, showTime;
    /**
     * Obtained lazily from HttpService.getInstance by whichever reporting method runs first.
     */
    HttpService httpService;
    private NativeAdEventListener mNativeListener;
    /**
     * Set by setOnclick and used by the permission check, the download and the web view launch, so
     * those paths need setOnclick to have run.
     */
    private Context mContext;

    /**
     * Download tracking URL lists, copied from the creative's download listen data in setOnclick;
     * each stays null when that data is absent, and the matching listen method then only logs.
     */
    private List<String> downloadStartUrlList;//APP下载监测-开始
    private List<String> downloadPauseUrlList;//APP下载监测-停止
    private List<String> downloadCompletedUrlList;//APP下载监测-完成
    private List<String> downloadFailUrlList;//APP下载监测-失败
    private List<String> downloadInstallUrlList;//APP下载监测-安装
    private String appName;//APP名称
    private String appPackageName;//APP包名
    private boolean isShowAdDesc;

    public void setNativeAdEventListener(NativeAdEventListener listener) {
        this.mNativeListener = listener;
    }

    /**
     * Callbacks fired by exposureAd and clickAd before their tracking requests, so impressions and
     * clicks from every source reach the host the same way.
     */
    public interface NativeAdEventListener {
        void onADExposed();

        void onADClicked();
    }

    public boolean isShowAdDesc() {
        return isShowAdDesc;
    }

    public void setShowAdDesc(boolean showAdDesc) {
        isShowAdDesc = showAdDesc;
    }

    public Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    public void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public TTFeedAd getTTData() {
        return TTData;
    }

    public void setTTData(TTFeedAd TTData) {
        this.TTData = TTData;

    }

    public NativeResponse getBDData() {
        return BDData;
    }

    public void setBDData(NativeResponse bdData) {
        this.BDData = bdData;
    }

    public NativeUnifiedADData getTXData() {
        return TXData;
    }

    public void setTXData(NativeUnifiedADData TXData) {
        this.TXData = TXData;
    }

    public ReturnCode.DefaultCreative getNMGData() {
        return NMGData;
    }

    public void setNMGData(ReturnCode.DefaultCreative NMGData) {
        this.NMGData = NMGData;
    }

    public String getImgUrlOne() {
        return imgUrlOne;
    }

    public void setImgUrlOne(String imgUrlOne) {
        this.imgUrlOne = imgUrlOne;
    }

    public String getImgUrlTwo() {
        return imgUrlTwo;
    }

    public void setImgUrlTwo(String imgUrlTwo) {
        this.imgUrlTwo = imgUrlTwo;
    }

    public String getImgUrlThree() {
        return imgUrlThree;
    }

    public void setImgUrlThree(String imgUrlThree) {
        this.imgUrlThree = imgUrlThree;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfoFlowType() {
        return infoFlowType;
    }

    public void setInfoFlowType(String infoFlowType) {
        this.infoFlowType = infoFlowType;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public List<String> getExposureUrl() {
        return exposureUrl;
    }

    public void setExposureUrl(List<String> exposureUrl) {
        this.exposureUrl = exposureUrl;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    /**
     * 1 百度，2 广点通，3 穿山甲，99 默认
     */
    public int getDataType() {
        // Checks run in a fixed order, so if more than one field is set the first wins; e.g. with
        // both TXData and TTData set the result is TENGXUN, and with none set it falls back to
        // DEFAULT_AD.
        if (BDData != null) {
            adType = Constants.BAIDU;
        } else if (TXData != null) {
            adType = Constants.TENGXUN;
        } else if (TTData != null) {
            adType = Constants.CSJ;
        } else {
            adType = Constants.DEFAULT_AD;
        }

        return adType;
    }

    /**
     * Hooks impression and click reporting for the ad's source; view is the rendered ad, and
     * btnDownload is the only clickable view in the TENGXUN branch.
     */
    public void registerListener(Context context, View view, View btnDownload) {

        LogConsole.d("广告类型", getDataType() + "");
        switch (getDataType()) {
            case Constants.BAIDU:
                // The impression is recorded with the SDK and reported at once on registration,
                // not on a later show callback.
                BDData.recordImpression(view);
                exposureAd(context);
                break;

            case Constants.TENGXUN:
                List<View> clickableViewList = new ArrayList<>();
                clickableViewList.add(btnDownload);
                // view must contain a NativeAdContainer with id native_ad_container; only
                // btnDownload is registered as clickable, and the listener below drives exposure
                // and click reporting.
                TXData.bindAdToView(context, (NativeAdContainer) view.findViewById(R.id.native_ad_container), null, clickableViewList);
                TXData.setNativeAdEventListener(new NativeADEventListener() {
                    @Override
                    public void onADExposed() {
                        exposureAd(context);
                    }

                    @Override
                    public void onADStatusChanged() {

                    }

                    @Override
                    public void onADError(AdError adError) {
                        LogConsole.d(TAG, "onADError error code :" + adError.getErrorCode()
                                + "  error msg: " + adError.getErrorMsg());
                    }

                    @Override
                    public void onADClicked() {
                        clickAd(context);
                    }
                });
                break;

            case Constants.CSJ:
                List<View> clickViews = new ArrayList<>();
                // The whole ad view is the clickable view, and it must be a ViewGroup for the cast
                // on the next call.
                clickViews.add(view);
                TTData.registerViewForInteraction((ViewGroup) view, clickViews, null, new TTNativeAd.AdInteractionListener() {

                    // Plain clicks and creative clicks both report through clickAd, so each of
                    // these callbacks counts as one click.
                    @Override
                    public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                        if (ttNativeAd != null) {
                            clickAd(context);
                        }
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                        if (ttNativeAd != null) {
                            clickAd(context);
                        }
                    }

                    @Override
                    public void onAdShow(TTNativeAd ttNativeAd) {
                        if (ttNativeAd != null) {
                            // isShowCSJ lets only the first show callback report exposure on this
                            // instance; later callbacks only set the flag again.
                            if (!isShowCSJ) {
                                exposureAd(context);
                            }
                            isShowCSJ = true;
                        }
                    }
                });
                break;

            case Constants.DEFAULT_AD:
                //默认支持
                exposureAd(context);
                break;
        }

    }

    /**
     * 广告曝光统一调用，广告展示，汇报已曝光
     */
    public void exposureAd(Context context) {
        // The host listener hears of the exposure before any tracking request is sent.
        if (mNativeListener != null) {
            mNativeListener.onADExposed();
        }

        // Stored so that a later clickAd can report the time from show to click.
        showTime = TimeUtils.getTimeMillis();
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        // One AdExposure request per URL, in list order; an empty list sends nothing.
        for (int i = 0; i < exposureUrl.size(); i++) {
            httpService.AdExposure(exposureUrl.get(i), context);
        }
    }

    /**
     * Set by the CSJ show callback and never reset in this class, so one instance reports at most
     * one CSJ exposure.
     */
    private boolean isShowCSJ;

    /**
     * 广告点击，汇报已点击
     */
    public void clickAd(Context context) {

        if (mNativeListener != null) {
            mNativeListener.onADClicked();
        }

        clickTime = TimeUtils.getTimeMillis();
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        // If no exposure happened, showTime is still 0 and the interval equals the raw click
        // timestamp; e.g. shown at 1000 and clicked at 3500 gives 2500.
        long intervalTime = clickTime - showTime;

        // The request is built as clickUrl followed by CLICK_X, CLICK_Y, TIME_INTERVAL and the
        // interval, with no separators added here.
        httpService.AdClick(clickUrl + HttpConstant.CLICK_X + HttpConstant.CLICK_Y + HttpConstant.TIME_INTERVAL + intervalTime, context);
    }

    /**
     * 设置点击
     */
    public void setOnclick(final Context context, View view) {
        // Saved for the default-creative paths that launch activities and downloads, which read
        // mContext rather than the parameter.
        mContext = context;

        switch (getDataType()) {
            case Constants.BAIDU:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click is reported first; then the Baidu SDK handles it, receiving
                        // the outer view rather than the clicked v.
                        clickAd(context);

                        BDData.handleClick(view);
                    }
                });
                break;

            case Constants.TENGXUN:
                // TENGXUN and CSJ clicks are reported by the SDK listeners set in
                // registerListener, so nothing is bound here.
                break;

            case Constants.CSJ:
                break;

            case Constants.DEFAULT_AD:
                //默认支持

                if (NMGData.getDownloadListen() != null) {
                    // Tracking lists and app details are copied once, now, so the download
                    // callbacks can reach them later; without download listen data these fields
                    // keep their earlier values.
                    ReturnCode.DownloadListener data = NMGData.getDownloadListen();
                    downloadStartUrlList = data.getDownloadStartListens();
                    downloadPauseUrlList = data.getDownloadPauseListens();
                    downloadCompletedUrlList = data.getDownloadCompletedListens();
                    downloadFailUrlList = data.getDownloadFailListens();
                    downloadInstallUrlList = data.getDownloadInstallListens();

                    appName = NMGData.getDownAppName();
                    appPackageName = NMGData.getDownAppPackage();
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //1为应用下载，否则内部跳转
                        if ("1".equals(NMGData.getClickType())) {
                            // On API 23 and later the storage permission is checked first; older
                            // versions download directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkAndRequestPermission();
                            } else {
                                toDownloadApp();
                            }
                        } else {
                            // Any click type other than "1" opens the click path in
                            // XKXWebViewActivity under the extra key clickPath.
                            Intent intent = new Intent(mContext, XKXWebViewActivity.class);
                            intent.putExtra("clickPath", NMGData.getClickPath());
                            mContext.startActivity(intent);

                        }
                        // The click is reported after either branch, even when the download waits
                        // on a permission request.
                        clickAd(context);
                    }
                });
                break;
        }
    }

    /**
     * android 6.0 以上需要动态申请权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        // Only WRITE_EXTERNAL_STORAGE is checked.
        if (!(mContext.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 权限都已经有了，那么直接下载
        if (lackedPermission.size() == 0) {
            // Every checked permission is granted, so the download starts in this call.
            toDownloadApp();
        } else {
            // 请求权限方法
            String[] requestPermissions = new String[lackedPermission.size()];
            // Otherwise the permission is requested with code 1024 and no download starts here;
            // mContext must be an Activity, or the cast throws ClassCastException.
            lackedPermission.toArray(requestPermissions);
            ((Activity) mContext).requestPermissions(requestPermissions, 1024);
        }

    }

    private void toDownloadApp() {
        // The click path is the download URL handed to XKXDownloadUtils.
        String path = NMGData.getClickPath();
        String apkName = path.substring(path.lastIndexOf("/") + 1);
        // Each download callback maps to one listen method that posts to its tracking list;
        // progress and idle callbacks report nothing.
        XKXDownloadUtils utils = new XKXDownloadUtils(mContext, new AppDownloadListener() {
            @Override
            public void onDownloadStart() {
                listenDownloadStart();
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes) {
                listenDownloadPause();
            }

            @Override
            public void onDownloadComplete() {
                listenDownloadCompleted();
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes) {
                listenDownloadFail();
            }

            @Override
            public void onDownloadInstalled() {
                listenDownloadInstall();
            }

            @Override
            public void onIdle() {

            }
        });
        // appName and appPackageName come from setOnclick and are null when the creative had no
        // download listen data.
        utils.downloadApk(path, appName, appPackageName);
    }

    /**
     * APP下载-开始
     */
    private void listenDownloadStart() {
        // Posts every start URL with commonPost and logs once per URL; a null list only logs.
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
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
     * APP下载-暂停
     */
    private void listenDownloadPause() {
        // Same pattern as the start report, applied to the pause list.
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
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
     * APP下载-完成
     */
    private void listenDownloadCompleted() {
        // Sends the completion reports; a null list only writes a log line.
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
     * APP下载-失败
     */
    private void listenDownloadFail() {
        // Sends the failure reports, one commonPost per URL in list order.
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
     * APP下载-安装
     */
    private void listenDownloadInstall() {
        // Sends the install reports; like the other download reports, it reads mContext, so
        // setOnclick must have run first.
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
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
