/*
 * Fetches one preroll ad for a placement by sending a JSON request through HttpService and
 * receiving the parsed ReturnCode in setData, or an error in setMessage. A third-party response is
 * loaded through BaiduNative or NativeAD, chosen by the creative type, and falls back once to a
 * bottom creative on failure. A default response is delivered directly from its first creative. An
 * optional BaseTimer runs from the caller's delay or the server's timeout; when it fires it sets
 * isTimeOut, after which late results only reach monitoring URLs and never the listener. After
 * loading, the host forwards video, exposure and click events, which go to the loaded SDK ad and
 * to the stored report URLs, so a getAdPrerollData call must come first.
 */
package com.mivanix.adsdk.awo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.mivanix.adsdk.common.Constants;
import com.mivanix.adsdk.entity.PrerollResponse;
import com.mivanix.adsdk.entity.ReturnCode;
import com.mivanix.adsdk.entity.SendCode;
import com.mivanix.adsdk.http.DspBuriedPoint;
import com.mivanix.adsdk.http.HttpService;
import com.mivanix.adsdk.http.ShowData;
import com.mivanix.adsdk.listener.AppDownloadListener;
import com.mivanix.adsdk.listener.AwoAdDataListener;
import com.mivanix.adsdk.rewardvideo.XKXWebViewActivity;
import com.mivanix.adsdk.tools.BaseTimer;
import com.mivanix.adsdk.tools.GetDeviceBeanUtils;
import com.mivanix.adsdk.tools.JsonUtil;
import com.mivanix.adsdk.tools.LogConsole;
import com.mivanix.adsdk.tools.RequestIdInfo;
import com.mivanix.adsdk.tools.StringUtil;
import com.mivanix.adsdk.tools.TimeUtils;
import com.mivanix.adsdk.tools.XKXDownloadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the ShowData receiver for its own request, so one instance tracks one request at a time,
 * and a new getAdPrerollData call overwrites the fields left by the previous one.
 */
public class AdCommonPrerollNative implements ShowData<ReturnCode> {
    private final String TAG = AdCommonPrerollNative.class.getSimpleName();
    /**
     * Set only by the reqtagid overloads and left as is by the mediaid/posid overloads; mediaid
     * and posid are likewise untouched by the reqtagid overloads, so values from an earlier call
     * on the same instance are still sent.
     */
    private String reqtagid;
    private String mediaid;
    private String posid;
    /**
     * Taken fresh from RequestIdInfo on each call and shared by the request body and every
     * DspBuriedPoint report for that call.
     */
    private String requestId;
    /**
     * Set only by the processId overloads and never cleared, so it stays in later requests made by
     * the same instance.
     */
    private String processId;

    private Context mContext;
    private AwoAdDataListener awoAdDataListener;
    private HttpService httpService;
    /**
     * Null until setData accepts a response; onAdClick uses it as its guard and loadAdFailed reads
     * the bottom creative from it.
     */
    private ReturnCode dspReturnData;

    /**
     * Decides which SDK receives video, exposure and click events: Constants.BAIDU,
     * Constants.TENGXUN or Constants.DEFAULT_AD, taken from the creative type or from the bottom
     * creative after a fallback.
     */
    private int adType;
    private NativeResponse baiduAd;
    private NativeADDataRef tencentAd;
    /**
     * True while a bottom creative may still be tried; loadAdFailed clears it before switching, so
     * the fallback runs at most once per response.
     */
    private boolean isExistBottom;//是否由底创上传
    /**
     * Gates the monitoring reports made through DspBuriedPoint and toListenDspRespUrl, and is
     * refreshed from whichever creative is active.
     */
    private boolean isListen;//是否监测
    private BaseTimer baseTimer;
    /**
     * Timer length in milliseconds; zero or below means the caller gave no delay, and setData then
     * replaces it with the server's adTimeOut.
     */
    private int adDelay = 0;
    /**
     * Set by the timer callback; once true, setData, setMessage and the SDK load callbacks stop
     * calling the listener.
     */
    private boolean isTimeOut;//是否超时标示

    /**
     * Reported by onAdExposure and onAdClick, and replaced together with clickUrl when the bottom
     * creative takes over.
     */
    private List<String> exposureUrlList;
    private String clickUrl;

    /****************************保存上传监测的地址******************************/
    private String listenReqUrl;//拉广告请求地址
    /**
     * Each monitoring URL comes from the active creative and is overwritten on fallback, so
     * reports after a switch go to the bottom creative's URLs.
     */
    private String listenRespUrl;//拉广告成功地址
    private String listenDspRespUrl;//DSP返回监测地址
    private String listenRespFailUrl;//广告返回失败地址
    private String listenRespTimeOutUrl;//广告返回超时地址
    /***************************结束****************************/

    /**
     * 下载监测地址
     */
    private List<String> downloadStartUrlList;
    /**
     * Download lists are filled only from a default creative that carries a download listener;
     * otherwise they stay null and the matching listenDownload method just logs.
     */
    private List<String> downloadPauseUrlList;
    private List<String> downloadCompletedUrlList;
    private List<String> downloadFailUrlList;
    private List<String> downloadInstallUrlList;


    /**
     * Set on exposure and sent with the click report, so it stays 0 if a click comes before any
     * exposure.
     */
    private long showTime;
    private long clickTime;

    /**
     * Placement given by mediaid and posid with no caller delay, so the only timeout is the
     * server's adTimeOut, applied in setData.
     */
    public void getAdPrerollData(Context mContext, String mediaid, String posid, int width, int height, AwoAdDataListener awoAdDataListener) {
        Log.d(TAG, "SDK版本android2.4.6");
        this.mContext = mContext;
        this.awoAdDataListener = awoAdDataListener;
        this.mediaid = mediaid;
        this.posid = posid;
        this.requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(mContext,TAG,reqtagid,mediaid,posid,requestId);
        getData(width, height);
    }

    /**
     * Stores processId for getData, then runs the mediaid/posid path.
     */
    public void getAdPrerollData(Context context, String mediaid, String posid, int width, int height, String processId,
            AwoAdDataListener awoAdDataListener) {
        this.processId = processId;
        getAdPrerollData(context, mediaid, posid, width, height, awoAdDataListener);
    }

    public void getAdPrerollData(Context mContext, String mediaid, String posid, int width, int height, double delay, AwoAdDataListener awoAdDataListener) {
        Log.d(TAG, "SDK版本android2.4.6");
        this.mContext = mContext;
        this.awoAdDataListener = awoAdDataListener;
        this.mediaid = mediaid;
        this.posid = posid;
        this.requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(mContext,TAG,reqtagid,mediaid,posid,requestId);
        // Delay is in seconds and the cast truncates, so 2.5 becomes 2500 ms and 0.0005 becomes 0,
        // which counts as no delay.
        int delayMillis = (int) (delay * 1000);
        // Within Constants.MAX_DEALY the value is used as given and starts the timer only if
        // positive. A larger value is clamped to MAX_DEALY. A zero or negative delay leaves
        // adDelay at or below zero, so setData uses the server timeout.
        if (delayMillis <= Constants.MAX_DEALY) {
            adDelay = delayMillis;
            if (adDelay > 0) {
                startTimer();
            }
        } else {
            adDelay = Constants.MAX_DEALY;
            startTimer();
        }
        getData(width, height);
    }

    /**
     * 获取贴片广告数据
     *
     * @param width              广告位宽度
     * @param height             广告位高度
     * @param awoAdDataListener 回调接口
     */
    public void getAdPrerollData(Context mContext, String reqtagid, int width, int height, AwoAdDataListener awoAdDataListener) {
        Log.d(TAG, "SDK版本android2.4.6");
        this.mContext = mContext;
        this.awoAdDataListener = awoAdDataListener;
        this.reqtagid = reqtagid;
        // Unlike the mediaid overloads, mediaid and posid are not reset here, so whatever an
        // earlier call set is still sent.
        this.requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(mContext,TAG,reqtagid,mediaid,posid,requestId);
        getData(width, height);
    }

    /**
     * Stores processId for getData, then runs the reqtagid path.
     */
    public void getAdPrerollData(Context context, String reqtagid, int width, int height, String processId,
            AwoAdDataListener awoAdDataListener) {
        this.processId = processId;
        getAdPrerollData(context, reqtagid, width, height, awoAdDataListener);
    }


    /**
     * 获取贴片广告数据
     *
     * @param width              广告位宽度
     * @param height             广告位高度
     * @param delay              广告延迟时间 S
     * @param awoAdDataListener 回调接口
     */
    public void getAdPrerollData(Context mContext, String reqtagid, int width, int height, double delay, AwoAdDataListener awoAdDataListener) {
        Log.d(TAG, "SDK版本android2.4.6");
        this.mContext = mContext;
        this.awoAdDataListener = awoAdDataListener;
        this.reqtagid = reqtagid;
        this.requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(mContext,TAG,reqtagid,mediaid,posid,requestId);
        // Same conversion and clamp as the mediaid overload with delay; the timer starts before
        // the request, so it also covers the network round trip.
        int delayMillis = (int) (delay * 1000);
        if (delayMillis <= Constants.MAX_DEALY) {
            adDelay = delayMillis;
            if (adDelay > 0) {
                startTimer();
            }
        } else {
            adDelay = Constants.MAX_DEALY;
            startTimer();
        }
        getData(width, height);
    }

    /**
     * Stores processId, then runs the reqtagid path with a delay.
     */
    public void getAdPrerollData(Context context, String reqtagid, int width, int height, double delay, String processId,
            AwoAdDataListener awoAdDataListener) {
        this.processId = processId;
        getAdPrerollData(context, reqtagid, width, height, delay, awoAdDataListener);
    }


    /**
     * Builds the SendCode body and passes it to HttpService with this object as receiver, so the
     * answer comes back through setData or setMessage.
     */
    private void getData(int width, int height) {
        // Cleared before each request so that a timeout from an earlier request does not block
        // this one's result.
        isTimeOut = false;
        SendCode sendCode = new SendCode();

        SendCode.Adposition adposition = new SendCode.Adposition();
        adposition.setReqtagid(this.reqtagid);
        adposition.setMediaid(this.mediaid);
        adposition.setPosid(this.posid);
        // Width and height go into the request as decimal strings, for example 640 becomes "640".
        adposition.setWidth(width + "");
        adposition.setHeight(height + "");
        adposition.setCreativetype(Constants.CREATIVE_TYPE_PREROLL);
        adposition.setRequestid(this.requestId);//请求标识
        adposition.setProcessId(this.processId);
        // Device info is best effort: if GetDeviceBeanUtils throws, the error is logged and the
        // request goes out without a device section.
        try {
            GetDeviceBeanUtils getDeviceBeanUtils = new GetDeviceBeanUtils(mContext);
            sendCode.setDevice(getDeviceBeanUtils.getInnerDeviceBean());
        } catch (Exception e) {
            Log.e(TAG, "xkxsdk:get phone info error");
        }
        SendCode.App app = new SendCode.App();
        app.setSdkversion(Constants.SDK_VERSION_NAME);
        sendCode.setAdposition(adposition);
        sendCode.setApp(app);

        String requestString = JsonUtil.toJson(sendCode);
        DspBuriedPoint.getInstance().listenDPSForCount(mContext,TAG,this.reqtagid,this.mediaid,this.posid,this.requestId);
        // The HttpService singleton is fetched lazily and reused by getData, toListenDspRespUrl
        // and the download reports.
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        httpService.getADData(this, requestString, mContext);
    }

    @Override
    public Class<ReturnCode> getDataClass() {
        // ReturnCode is the type this receiver accepts in setData.
        return ReturnCode.class;
    }

    @Override
    public void setMessage(String message) {
        // After a timeout the listener has already received onAdFailed from the timer callback, so
        // only the late-arrival report is made.
        if (isTimeOut) {
            DspBuriedPoint.getInstance().listenBeforeDPSTimeOut(mContext,TAG,this.reqtagid,this.mediaid,this.posid,this.requestId);
            return;
        }
        Log.e(TAG, message);
        awoAdDataListener.onAdFailed(message);
        // The timer is stopped after reporting the failure so that it cannot fire a second
        // onAdFailed.
        if (baseTimer != null && baseTimer.isRunning()) {
            baseTimer.killTimer();
        }
    }

    @Override
    public void setData(ReturnCode returnData, String json) {
        // Same timeout guard as setMessage: a response arriving after the timer fired is only
        // reported, never delivered.
        if (isTimeOut) {
            DspBuriedPoint.getInstance().listenBeforeDPSTimeOut(mContext,TAG,this.reqtagid,this.mediaid,this.posid,this.requestId);
            return;
        }
        if (returnData == null) {
            awoAdDataListener.onAdFailed("return data is null");
            if (baseTimer != null && baseTimer.isRunning()) {
                baseTimer.killTimer();
            }
            return;
        }
        this.dspReturnData = returnData;
        String respType = dspReturnData.getRespType();
        // A third-party response is loaded through an SDK. A default response is built locally.
        // Any other respType fails at once.
        if (Constants.RESP_TYPE_THIRDPARTY.equals(respType)) {
            LogConsole.d(TAG, "第三方创意");
            // A missing creative or an empty type fails immediately, since the type decides which
            // SDK to load.
            if (dspReturnData.getThirdPartyCreative() == null || dspReturnData.getThirdPartyCreative().getType() == null ||
                    "".equals(dspReturnData.getThirdPartyCreative().getType())) {
                awoAdDataListener.onAdFailed("xkxsdk:return data is null");
                if (baseTimer != null && baseTimer.isRunning()) {
                    baseTimer.killTimer();
                }
                return;
            }
            // parseInt throws NumberFormatException on a null or non-numeric adTimeOut. The value
            // is used in milliseconds only when no positive caller delay exists; for example,
            // delay 0 and adTimeOut "3000" start a 3000 ms timer here.
            int adTimeOut = Integer.parseInt(dspReturnData.getAdTimeOut());
            if (adDelay <= 0) {
                adDelay = adTimeOut;
                startTimer();
            }
            // Fields are copied before loading so that the SDK callbacks and later event methods
            // read this creative's flags and URLs.
            isExistBottom = dspReturnData.isExistBottom();
            isListen = dspReturnData.getThirdPartyCreative().isListen();
            adType = Integer.parseInt(dspReturnData.getThirdPartyCreative().getType());
            exposureUrlList = dspReturnData.getThirdPartyCreative().getExposureUrl();
            clickUrl = dspReturnData.getThirdPartyCreative().getClickUrl();
            listenReqUrl = dspReturnData.getThirdPartyCreative().getListenReqUrl();
            listenRespUrl = dspReturnData.getThirdPartyCreative().getListenRespUrl();
            listenDspRespUrl = dspReturnData.getThirdPartyCreative().getListenDspRespUrl();
            listenRespFailUrl = dspReturnData.getThirdPartyCreative().getListenRespFailUrl();
            listenRespTimeOutUrl = dspReturnData.getThirdPartyCreative().getListenRespTimeOutUrl();

            // The DSP response report is sent before the SDK request, so it is made even if the
            // load later fails.
            toListenDspRespUrl();
            selectAdType(adType, dspReturnData.getThirdPartyCreative().getTagId(), dspReturnData.getThirdPartyCreative().getAccountId());
        } else if (Constants.RESP_TYPE_DEFAULT.equals(respType)) {
            LogConsole.d(TAG, "默认创意");
            adType = Constants.DEFAULT_AD;
            int adTimeOut = Integer.parseInt(dspReturnData.getAdTimeOut());
            if (adDelay <= 0) {
                adDelay = adTimeOut;
                startTimer();
            }

            // Only the first default creative is used; get(0) throws on an empty list.
            if (dspReturnData.getDefaultCreativeList().get(0).getDownloadListen() != null) {
                ReturnCode.DownloadListener downloadListener = dspReturnData.getDefaultCreativeList().get(0).getDownloadListen();
                downloadStartUrlList = downloadListener.getDownloadStartListens();
                downloadPauseUrlList = downloadListener.getDownloadPauseListens();
                downloadCompletedUrlList = downloadListener.getDownloadCompletedListens();
                downloadFailUrlList = downloadListener.getDownloadFailListens();
                downloadInstallUrlList = downloadListener.getDownloadInstallListens();
            }

            isListen = dspReturnData.getDefaultCreativeList().get(0).isListen();
            listenReqUrl = dspReturnData.getDefaultCreativeList().get(0).getListenReqUrl();
            listenRespUrl = dspReturnData.getDefaultCreativeList().get(0).getListenRespUrl();
            listenDspRespUrl = dspReturnData.getDefaultCreativeList().get(0).getListenDspRespUrl();
            listenRespFailUrl = dspReturnData.getDefaultCreativeList().get(0).getListenRespFailUrl();
            listenRespTimeOutUrl = dspReturnData.getDefaultCreativeList().get(0).getListenRespTimeOutUrl();

            exposureUrlList = dspReturnData.getDefaultCreativeList().get(0).getExposureUrl();
            clickUrl = dspReturnData.getDefaultCreativeList().get(0).getClickUrl();
            toListenDspRespUrl();
            // defaultAd stops the timer that may have been started just above, because delivery
            // happens without waiting.
            defaultAd(dspReturnData.getDefaultCreativeList().get(0));
        } else {
            // Unknown respType values fail and stop the timer.
            awoAdDataListener.onAdFailed("return data is error");
            if (baseTimer != null && baseTimer.isRunning()) {
                baseTimer.killTimer();
            }
        }
    }

    /**
     * Video events are forwarded only to a loaded BaiduNative response; for other ad types these
     * callbacks do nothing.
     */
    public void onVideoStart() {
        if (adType == Constants.BAIDU && baiduAd != null) {
            baiduAd.onStart(mContext);
        }
    }

    public void onVideoPause(int currentPosition) {
    }

    public void onVideoContinue(int currentPosition) {
    }

    /**
     * currentPosition is passed to the SDK unchanged, as are the two error codes in onVideoError.
     */
    public void onVideoClose(int currentPosition) {
        if (adType == Constants.BAIDU && baiduAd != null) {
            baiduAd.onClose(mContext, currentPosition);
        }
    }

    public void onVideoFullScreen(int currentPosition) {
        if (adType == Constants.BAIDU && baiduAd != null) {
            baiduAd.onFullScreen(mContext, currentPosition);
        }
    }

    public void onVideoComplete() {
        if (adType == Constants.BAIDU && baiduAd != null) {
            baiduAd.onComplete(mContext);
        }
    }

    public void onVideoError(int i, int i1) {
        if (adType == Constants.BAIDU && baiduAd != null) {
            baiduAd.onError(mContext, i, i1);
        }
    }

    /**
     * Records the impression with whichever SDK ad is loaded, then stores showTime and reports the
     * exposure URLs; for a default ad only the reporting runs.
     */
    public void onAdExposure(View view) {
        if (adType == Constants.BAIDU && baiduAd != null) {
            baiduAd.recordImpression(view);
        }
        if (adType == Constants.TENGXUN && tencentAd != null) {
            tencentAd.onExposured(view);
        }
        showTime = TimeUtils.getTimeMillis();
        DspBuriedPoint.getInstance().exposureAd(mContext,TAG,exposureUrlList);
    }

    public void onAdClick(View view) {
        // Before setData has accepted a response there is nothing to dispatch, so the click is
        // ignored and not reported.
        if (dspReturnData == null) {
            LogConsole.d(TAG, "dspReturnData is null", "ll");
            return;
        }
        clickTime = TimeUtils.getTimeMillis();
        // The click is reported before dispatch, together with showTime from the last exposure.
        DspBuriedPoint.getInstance().clickAd(mContext,TAG,clickUrl, showTime, "", "");
        if (Constants.RESP_TYPE_THIRDPARTY.equals(dspReturnData.getRespType())) {
            if (adType == Constants.BAIDU && baiduAd != null) {
                baiduAd.handleClick(view);
            } else if (adType == Constants.TENGXUN && tencentAd != null) {
                tencentAd.onClicked(view);
            }
        } else {
            // For a default creative, clickType "1" starts an app download of clickPath; any other
            // value, including null, opens clickPath in XKXWebViewActivity.
            String clickPath = dspReturnData.getDefaultCreativeList().get(0).getClickPath();
            String downAppName = dspReturnData.getDefaultCreativeList().get(0).getDownAppName();
            String downAppPackage = dspReturnData.getDefaultCreativeList().get(0).getDownAppPackage();
            if ("1".equals(dspReturnData.getDefaultCreativeList().get(0).getClickType())) {
                // Runtime permission checks exist only from Android M, so earlier versions
                // download directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkAndRequestPermission(clickPath, downAppName, downAppPackage);
                } else {
                    toDownloadApp(clickPath, downAppName, downAppPackage);
                }
            } else {
                Intent intent = new Intent(mContext, XKXWebViewActivity.class);
                intent.putExtra("clickPath", clickPath);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * If WRITE_EXTERNAL_STORAGE is missing, asks the host Activity with request code 1024 and does
     * not start the download in this call. mContext must be an Activity, or the cast throws
     * ClassCastException.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission(String clickPath, String downAppName, String downAppPackage) {

        List<String> lackedPermission = new ArrayList<String>();
        if (!(mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 权限都已经有了，那么直接调用SDK
        if (lackedPermission.size() == 0) {
            toDownloadApp(clickPath, downAppName, downAppPackage);
        } else {
            // 请求权限方法
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            ((Activity) mContext).requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Passes the APK to XKXDownloadUtils and maps its callbacks onto the download report lists;
     * idle and progress updates are not reported.
     */
    private void toDownloadApp(String clickPath, String downAppName, String downAppPackage) {
        clickPath.substring(clickPath.lastIndexOf("/") + 1);
        // Each callback posts to its own list, so start, pause, complete, fail and install are
        // reported separately.
        XKXDownloadUtils xkxDownloadUtils = new XKXDownloadUtils(mContext, new AppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadStart() {
                listenDownloadStart();
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes) {

            }

            @Override
            public void onDownloadComplete() {
                listenDownloadCompleted();
            }

            @Override
            public void onDownloadInstalled() {
                listenDownloadInstall();
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes) {
                listenDownloadPause();
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes) {
                listenDownloadFail();
            }
        });
        xkxDownloadUtils.downloadApk(clickPath, downAppName, downAppPackage);
    }

    /**
     * 广告超时计时，超时后不再回调广告数据
     */
    private void startTimer() {
        // One BaseTimer is reused per instance; its callback kills it, so each start produces at
        // most one timeout.
        if (baseTimer == null) baseTimer = new BaseTimer();
        baseTimer.startInterval(adDelay, new BaseTimer.TimerCallBack() {
            @Override
            public void callback() {
                LogConsole.d(TAG, "xkxSdk timeOut", "ll");
                // The timeout report uses the listen flag and URL of the creative active when the
                // timer fires.
                DspBuriedPoint.getInstance().listenRespTimeOutUrl(mContext,TAG,isListen,listenRespTimeOutUrl);
                awoAdDataListener.onAdFailed("xkxSdk timeOut");
                // Every result path checks this flag, so a result arriving later is dropped
                // instead of reaching the listener a second time.
                isTimeOut = true;
                baseTimer.killTimer();
            }
        });
    }

    /**
     * Dispatches on the creative type. The request monitoring URL is reported before the SDK load
     * for the BAIDU and TENGXUN types.
     */
    private void selectAdType(int adType, String tagId, String accountId) {
        if (adType == Constants.BAIDU) {
            DspBuriedPoint.getInstance().toListenReqUrl(mContext,TAG,isListen,listenReqUrl);
            LogConsole.d(TAG, "adtype==>baidu", "ll");
            adBaidu(tagId);
        } else if (adType == Constants.QIHU) {
            LogConsole.d(TAG, "adtype==>qihu", "ll");

        } else if (adType == Constants.TENGXUN) {
            DspBuriedPoint.getInstance().toListenReqUrl(mContext,TAG,isListen,listenReqUrl);
            adTencent(accountId, tagId);
        } else {
            LogConsole.d(TAG, adType + "", "ll");
            awoAdDataListener.onAdFailed("no third adType");
            if (baseTimer != null && baseTimer.isRunning()) {
                baseTimer.killTimer();
            }
        }
    }

    /**
     * Common failure path for both SDKs. The fail URL is reported first, even after a timeout.
     * Then a bottom creative is tried once if the response had one. Otherwise the listener gets
     * thirdSDK:errorMessage, for example "tencent:tencent:no ad".
     */
    private void loadAdFailed(String thirdSDK, String errorMessage) {
        DspBuriedPoint.getInstance().listenRespFailUrl(mContext,TAG,isListen,listenRespFailUrl);
        if (isTimeOut) {
            return;
        }
        if (isExistBottom && dspReturnData != null) {
            // Cleared before switching, so a failure of the bottom creative goes to the listener
            // instead of looping back here.
            isExistBottom = false;

            ReturnCode.BottomCreativeBean bottomCreative = dspReturnData.getBottomCreative();
            // The bottom creative's fields replace the active ones, so later exposure, click and
            // monitoring reports use its URLs; parseInt throws if its type is not numeric.
            adType = Integer.parseInt(bottomCreative.getType());
            isListen = bottomCreative.isListen();
            exposureUrlList = bottomCreative.getExposureUrl();
            clickUrl = bottomCreative.getClickUrl();
            listenReqUrl = bottomCreative.getListenReqUrl();
            listenRespUrl = bottomCreative.getListenRespUrl();
            listenDspRespUrl = bottomCreative.getListenDspRespUrl();
            listenRespFailUrl = bottomCreative.getListenRespFailUrl();
            listenRespTimeOutUrl = bottomCreative.getListenRespTimeOutUrl();

            selectAdType(Integer.parseInt(bottomCreative.getType()), bottomCreative.getTagId(), bottomCreative.getAccountId());
        } else {
            awoAdDataListener.onAdFailed(thirdSDK + ":" + errorMessage);
            if (baseTimer != null && baseTimer.isRunning()) {
                baseTimer.killTimer();
            }
        }
    }


    /**
     * Loads a BaiduNative ad for the given code id; the result arrives in onNativeLoad or
     * onNativeFail, and both can come after a timeout.
     */
    private void adBaidu(final String baiduCodeId) {
        BaiduNative baiduNative = new BaiduNative(mContext, baiduCodeId,
                new BaiduNative.BaiduNativeNetworkListener() {
                    @Override
                    public void onNativeFail(NativeErrorCode errorCode) {
                        loadAdFailed("baidu", errorCode.toString());
                    }

                    @Override
                    public void onNativeLoad(List<NativeResponse> list) {
                        // The response URL is reported before the timeout check, so a late load is
                        // still counted.
                        DspBuriedPoint.getInstance().toListenRespUrl(mContext,TAG,isListen,listenRespUrl);
                        if (isTimeOut) {
                            return;
                        }
                        if (list != null && list.size() > 0) {
                            // Only the first response is used, and it is kept in baiduAd for the
                            // later video, exposure and click methods.
                            baiduAd = list.get(0);
                            PrerollResponse prerollResponse = new PrerollResponse();
                            // VIDEO becomes sourceType 0 with a video URL, and NORMAL becomes
                            // sourceType 1 with an image URL. HTML, any other material type, or a
                            // null dspReturnData goes to loadAdFailed.
                            if (baiduAd.getMaterialType() == NativeResponse.MaterialType.VIDEO && dspReturnData != null) {
                                prerollResponse.setSourceType(0);
                                prerollResponse.setVideoUrl(baiduAd.getVideoUrl());
                                prerollResponse.setDuration(baiduAd.getDuration());
                                prerollResponse.setDownloadApp(baiduAd.isDownloadApp());

                                awoAdDataListener.loadAdData(prerollResponse);
                            } else if (baiduAd.getMaterialType() == NativeResponse.MaterialType.NORMAL && dspReturnData != null) {
                                prerollResponse.setSourceType(1);
                                prerollResponse.setImageUrl(baiduAd.getImageUrl());
                                prerollResponse.setDuration(baiduAd.getDuration());
                                prerollResponse.setDownloadApp(baiduAd.isDownloadApp());

                                awoAdDataListener.loadAdData(prerollResponse);
                            } else if (baiduAd.getMaterialType() == NativeResponse.MaterialType.HTML) {
                                loadAdFailed("baidu", list.toString());
                                return;
                            } else {
                                loadAdFailed("baidu", list.toString());
                                return;
                            }
                            // Reached only after a delivery, since every failure branch above
                            // returns.
                            if (baseTimer != null && baseTimer.isRunning()) {
                                baseTimer.killTimer();
                            }
                        } else {
                            loadAdFailed("baidu", String.valueOf(list));
                        }
                    }
                });
        // The request size is 640x360 scaled by screen density: at density 2.0 it asks for
        // 1280x720 pixels, at 1.5 for 960x540. mContext must be an Activity here.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        RequestParameters requestParameters = new RequestParameters.Builder()
                .setWidth((int) (640 * density))
                .setHeight((int) (360 * density))
                .downloadAppConfirmPolicy(1)
                .build();
        baiduNative.makeRequest(requestParameters);
    }

    /**
     * Loads a NativeAD ad, passing the creative's accountId and tagId in that order; loaded ads,
     * no-ad and error results arrive through the listener below.
     */
    private void adTencent(String tencentID, String codeId) {
        NativeAD nativeAD = new NativeAD(mContext, tencentID, codeId, new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                // As with BaiduNative, the response report happens before the timeout check.
                DspBuriedPoint.getInstance().toListenRespUrl(mContext,TAG,isListen,listenRespUrl);
                if (isTimeOut) {
                    return;
                }
                if (list != null && list.size() > 0) {

                    // Kept in tencentAd before the pattern check, so exposure and click forwarding
                    // can reach it.
                    final NativeADDataRef adItem = list.get(0);
                    tencentAd = adItem;
                    // Pattern type 3 fails. Types 1 and 4 both become an image response with
                    // sourceType 1 and duration 0. Any other type also fails.
                    if (adItem.getAdPatternType() == 3) {
                        loadAdFailed("tencent", "tencent:no ad");
                        return;
                    }


                    if (adItem.getAdPatternType() == 1) {
                        PrerollResponse prerollResponse = new PrerollResponse();
                        prerollResponse.setImageUrl(adItem.getImgUrl());
                        prerollResponse.setDownloadApp(adItem.isAPP());
                        prerollResponse.setDuration(0);
                        prerollResponse.setSourceType(1);

                        awoAdDataListener.loadAdData(prerollResponse);
                    } else if (adItem.getAdPatternType() == 4) {
                        PrerollResponse prerollResponse = new PrerollResponse();
                        prerollResponse.setImageUrl(adItem.getImgUrl());
                        prerollResponse.setDownloadApp(adItem.isAPP());
                        prerollResponse.setDuration(0);
                        prerollResponse.setSourceType(1);

                        awoAdDataListener.loadAdData(prerollResponse);
                    } else {
                        loadAdFailed("tencent", "tencent:no ad");
                        return;
                    }


                    // The timer is stopped only after a response was handed to the listener.
                    if (baseTimer != null && baseTimer.isRunning()) {
                        baseTimer.killTimer();
                    }
                } else {
                    loadAdFailed("tencent", "tencent:no ad");
                }
            }

            // No-ad and ad-error results both go to loadAdFailed with the SDK's message, so they
            // can trigger the bottom fallback.
            @Override
            public void onNoAD(AdError adError) {
                loadAdFailed("tencent", adError.getErrorMsg());
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                loadAdFailed("tencent", adError.getErrorMsg());
            }
        });
        // Clicks open in the SDK's inner browser, and loadAD(1) asks for a single ad.
        nativeAD.setBrowserType(BrowserType.Inner);
        nativeAD.loadAD(1);
    }

    /**
     * Builds the response from one default creative without any SDK load, so the timer is stopped
     * first and the listener is called in the same call.
     */
    private void defaultAd(ReturnCode.DefaultCreative defaultCreative) {
        if (baseTimer != null && baseTimer.isRunning()) {
            baseTimer.killTimer();
        }
        PrerollResponse prerollResponse = null;
        if (defaultCreative != null) {
            prerollResponse = new PrerollResponse();
            // videoType 0 gives a video, where a null or empty duration becomes 0 through
            // StringUtil. Types 1 and 2 give an image. Any other value sets only sourceType.
            // parseInt throws on a non-numeric videoType.
            int videoType = Integer.parseInt(defaultCreative.getVideoType());
            prerollResponse.setSourceType(videoType);
            if (videoType == 0) {
                prerollResponse.setVideoUrl(defaultCreative.getMaterialPathOne());
                prerollResponse.setDuration(Integer.parseInt(StringUtil.nullOrEmptyToZero(defaultCreative.getDuration())));
            } else if (videoType == 1) {
                prerollResponse.setImageUrl(defaultCreative.getMaterialPathOne());
            } else if (videoType == 2) {
                prerollResponse.setImageUrl(defaultCreative.getMaterialPathOne());
            }
        }
        // Request and response URLs are both reported here because no separate SDK round trip
        // takes place; a null creative reaches the listener as a null response.
        DspBuriedPoint.getInstance().toListenReqUrl(mContext,TAG,isListen,listenReqUrl);
        DspBuriedPoint.getInstance().toListenRespUrl(mContext,TAG,isListen,listenRespUrl);
        awoAdDataListener.loadAdData(prerollResponse);
    }

    /**
     * 上报DSP返回监测
     */
    private void toListenDspRespUrl() {
        // Nothing is posted unless the active creative asked for monitoring.
        if (!isListen) {
            return;
        }
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        if (listenDspRespUrl != null) {
            LogConsole.d(TAG, "listenDspRespUrl", "ll");
            httpService.commonPost(listenDspRespUrl, mContext);
        } else {
            Log.e(TAG, "listenDspRespUrl is null");
        }
    }

    /**
     * 监听下载
     */
    private void listenDownloadStart() {
        // Posts every URL in downloadStartUrlList. A null list only logs, and an empty list posts
        // nothing. Unlike the DSP report, this does not check isListen.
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
     * 监听下载
     */
    private void listenDownloadPause() {
        // Same pattern as listenDownloadStart, for the pause list.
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
     * 监听下载
     */
    private void listenDownloadCompleted() {
        // Same pattern as listenDownloadStart, for the completion list.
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
     * 监听下载
     */
    private void listenDownloadFail() {
        // Same pattern as listenDownloadStart, for the failure list.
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
     * 监听下载
     */
    private void listenDownloadInstall() {
        // Same pattern as listenDownloadStart, for the install list.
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
