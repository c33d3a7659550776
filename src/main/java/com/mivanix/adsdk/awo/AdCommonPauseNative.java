/*
 * Requests one pause-screen ad from the ad server, then shows either the server's own default
 * creative or an ad loaded from the Baidu or Tencent native SDK named in the reply, and reports
 * the outcome through an AwoPauseAdDataListener. A getPauseNativeData overload stores the context,
 * listener and ids, may arm a timeout timer, and getData posts a JSON request; the reply comes
 * back through the ShowData callbacks setData (parsed ReturnCode) or setMessage (error text).
 * setData picks a branch by response type and copies the creative's tracking URLs into fields that
 * the exposure, click, download and beacon steps read later. The isTimeOut flag, set by the timer,
 * turns any late reply into a no-op, and the success and failure endings stop the timer.
 */
package com.mivanix.adsdk.awo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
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
import com.mivanix.adsdk.entity.PauseResponse;
import com.mivanix.adsdk.entity.ReturnCode;
import com.mivanix.adsdk.entity.SendCode;
import com.mivanix.adsdk.http.DspBuriedPoint;
import com.mivanix.adsdk.http.HttpService;
import com.mivanix.adsdk.http.ShowData;
import com.mivanix.adsdk.listener.AppDownloadListener;
import com.mivanix.adsdk.listener.AwoPauseAdDataListener;
import com.mivanix.adsdk.rewardvideo.XKXWebViewActivity;
import com.mivanix.adsdk.tools.BaseTimer;
import com.mivanix.adsdk.tools.GetDeviceBeanUtils;
import com.mivanix.adsdk.tools.JsonUtil;
import com.mivanix.adsdk.tools.LogConsole;
import com.mivanix.adsdk.tools.RequestIdInfo;
import com.mivanix.adsdk.tools.TimeUtils;
import com.mivanix.adsdk.tools.XKXDownloadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All per-request state lives in fields, so a second request on the same instance overwrites the
 * first one's ids, tracking URLs and loaded ad.
 */
public class AdCommonPauseNative implements ShowData<ReturnCode> {

    /**
     * Used as the source label in logs and in every DspBuriedPoint call.
     */
    private final String TAG = AdCommonPauseNative.class.getSimpleName();

    private Context mContext;
    private AwoPauseAdDataListener awoPauseAdDataListener;
    private HttpService httpService;
    private String mediaid, posid;
    /**
     * Last reply accepted by setData; it stays null until then, and onAdClick does nothing while
     * it is null.
     */
    private ReturnCode dspReturnData;
    /**
     * Client timeout handed to BaseTimer; 0 means no client timeout, and in that case setData arms
     * the timer with the server's adTimeOut instead.
     */
    private int adDelay = 0;
    /**
     * Which source serves the current ad, compared against Constants.BAIDU, Constants.TENGXUN and
     * Constants.DEFAULT_AD; it is parsed from the creative's type string.
     */
    private int adType;
    private BaseTimer baseTimer;
    /**
     * isTimeOut is set by the timer callback and cleared in getData; isListen gates the listen
     * beacons; isExistBottom allows a single retry with the reply's bottom creative.
     */
    private boolean isTimeOut, isListen, isExistBottom;
    private String reqtagid, requestId, processId;
    /**
     * Download event URL lists, filled only from a default creative that carries download listen
     * data; on a new instance they stay null until then.
     */
    private List<String> exposureUrlList, downloadStartUrlList, downloadPauseUrlList, downloadCompletedUrlList,
            downloadFailUrlList, downloadInstallUrlList;
    private String clickUrl;
    /**
     * showTime is stamped on exposure and sent along with the click beacon.
     */
    private long showTime, clickTime;
    private String listenReqUrl, listenRespUrl, listenDspRespUrl, listenRespFailUrl, listenRespTimeOutUrl;

    /**
     * First ad returned by each SDK, kept so that onAdExposure and onAdClick can forward to the
     * SDK that served it.
     */
    private NativeResponse baiduAd;
    private NativeADDataRef tencentAd;

    /**
     * reqtagid request without a client timeout; mediaid and posid keep whatever values the
     * instance already had and go into the request as they are.
     */
    public void getPauseNativeData(Context context, String reqtagid, int width, int height, AwoPauseAdDataListener awoPauseAdDataListener) {
        LogConsole.d(TAG, "SDK版本android2.4.6", "ll");
        mContext = context;
        this.awoPauseAdDataListener = awoPauseAdDataListener;
        this.reqtagid = reqtagid;
        requestId = RequestIdInfo.getRequestId();
        // The request is counted before getData runs, so it is counted even if the network call
        // later fails.
        DspBuriedPoint.getInstance().listenForCount(mContext, TAG, reqtagid, mediaid, posid, requestId);
        getData(width, height);
    }

    /**
     * mediaid/posid request without a client timeout; reqtagid keeps its earlier value on this
     * instance.
     */
    public void getPauseNativeData(Context context, String mediaid, String posid, int width, int height, AwoPauseAdDataListener awoPauseAdDataListener) {
        LogConsole.d(TAG, "SDK版本android2.4.6", "ll");
        mContext = context;
        this.awoPauseAdDataListener = awoPauseAdDataListener;
        this.mediaid = mediaid;
        this.posid = posid;
        requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(mContext, TAG, reqtagid, mediaid, posid, requestId);
        getData(width, height);
    }

    /**
     * processId must be set before delegating, because the delegate ends in getData, which copies
     * processId into the request body.
     */
    public void getPauseNativeData(Context context, String reqtagid, int width, int height, String processId, AwoPauseAdDataListener awoPauseAdDataListener) {
        this.processId = processId;
        getPauseNativeData(context, reqtagid, width, height, awoPauseAdDataListener);
    }

    public void getPauseNativeData(Context context, String mediaid, String posid, int width, int height, String processId, AwoPauseAdDataListener awoPauseAdDataListener) {
        this.processId = processId;
        getPauseNativeData(context, mediaid, posid, width, height, awoPauseAdDataListener);
    }

    /**
     * timeOut is given in seconds and converted to milliseconds; for example 1.5 becomes 1500,
     * which arms the timer if it is within Constants.MAX_DEALY.
     */
    public void getPauseNativeData(Context context, String reqtagid, int width, int height, double timeOut, AwoPauseAdDataListener awoPauseAdDataListener) {
        LogConsole.d(TAG, "SDK版本android2.4.6", "ll");
        mContext = context;
        this.awoPauseAdDataListener = awoPauseAdDataListener;
        this.reqtagid = reqtagid;
        requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(mContext, TAG, reqtagid, mediaid, posid, requestId);
        // The cast truncates, so 0.0004 seconds becomes 0 and no client timer is armed; setData
        // then falls back to the server's timeout.
        int adTimeOut = (int) (timeOut * 1000);
        // Zero or negative values arm no timer here; values above the cap are clamped to MAX_DEALY
        // and still arm it.
        if (adTimeOut <= Constants.MAX_DEALY) {
            adDelay = adTimeOut;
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
     * Same timeout handling as the reqtagid variant, keyed by mediaid and posid instead.
     */
    public void getPauseNativeData(Context context, String mediaid, String posid, int width, int height, double timeOut, AwoPauseAdDataListener awoPauseAdDataListener) {
        LogConsole.d(TAG, "SDK版本android2.4.6", "ll");
        mContext = context;
        this.awoPauseAdDataListener = awoPauseAdDataListener;
        this.mediaid = mediaid;
        this.posid = posid;
        requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(mContext, TAG, reqtagid, mediaid, posid, requestId);
        int adTimeOut = (int) (timeOut * 1000);
        if (adTimeOut <= Constants.MAX_DEALY) {
            adDelay = adTimeOut;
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
     * Stores processId first, so the delegate's getData sends it along with the request.
     */
    public void getPauseNativeData(Context context, String reqtagid, int width, int height, double timeOut, String processId, AwoPauseAdDataListener awoPauseAdDataListener) {
        this.processId = processId;
        getPauseNativeData(context, reqtagid, width, height, timeOut, awoPauseAdDataListener);
    }

    /**
     * Stores processId first, so the delegate's getData sends it along with the request.
     */
    public void getPauseNativeData(Context context, String mediaid, String posid, int width, int height, double timeOut, String processId, AwoPauseAdDataListener awoPauseAdDataListener) {
        this.processId = processId;
        getPauseNativeData(context, mediaid, posid, width, height, timeOut, awoPauseAdDataListener);
    }

    /**
     * The host calls this when the shown ad is tapped. It sends the click beacon with the earlier
     * showTime. Third-party ads are handed to their SDK's click handler. For a default creative,
     * clickType "1" starts an app download (after a storage permission check on Android M and
     * later), and any other value opens clickPath in XKXWebViewActivity.
     */
    public void onAdClick(View successView) {
        if (dspReturnData == null) {
            LogConsole.d(TAG, "dspReturnData is null", "ll");
            return;
        }
        clickTime = TimeUtils.getTimeMillis();
        DspBuriedPoint.getInstance().clickAd(mContext, TAG, clickUrl, showTime, "", "");
        // Third-party click handling is forwarded only when the stored SDK ad matches adType;
        // otherwise the click is only beaconed.
        if (Constants.RESP_TYPE_THIRDPARTY.equals(dspReturnData.getRespType())) {
            if (adType == Constants.BAIDU && baiduAd != null) {
                baiduAd.handleClick(successView);
            } else if (adType == Constants.TENGXUN && tencentAd != null) {
                tencentAd.onClicked(successView);
            }
        } else {
            // Only the first default creative is used here, so the list must be non-empty.
            String clickPath = dspReturnData.getDefaultCreativeList().get(0).getClickPath();
            String downAppName = dspReturnData.getDefaultCreativeList().get(0).getDownAppName();
            String downAppPackage = dspReturnData.getDefaultCreativeList().get(0).getDownAppPackage();
            if ("1".equals(dspReturnData.getDefaultCreativeList().get(0).getClickType())) {
                // From Android M on, storage permission is a runtime permission and is checked
                // before downloading.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkAndRequestPermission(clickPath, downAppName, downAppPackage);
                } else {
                    toDownloadApp(clickPath, downAppName, downAppPackage);
                }
            } else {
                // No intent flags are added, so mContext needs to be an Activity for this start to
                // work.
                Intent intent = new Intent(mContext, XKXWebViewActivity.class);
                intent.putExtra("clickPath", clickPath);
                mContext.startActivity(intent);

            }

        }


    }

    /**
     * The host calls this when the ad view is shown. The SDK impression call runs only when adType
     * matches that SDK and its ad was loaded. It then stamps showTime for the later click beacon
     * and posts the exposure URLs of the current creative.
     */
    public void onAdExposure(View successView) {
        if (adType == Constants.BAIDU) {
            if (baiduAd != null) {
                baiduAd.recordImpression(successView);
            }
        }
        if (adType == Constants.TENGXUN) {
            if (tencentAd != null) {
                tencentAd.onExposured(successView);
            }
        }
        showTime = TimeUtils.getTimeMillis();
        DspBuriedPoint.getInstance().exposureAd(mContext, TAG, exposureUrlList);
    }

    /**
     * The timer is created lazily and reused. When it fires, it sends the timeout beacon, fails
     * the listener, sets isTimeOut so that later server and SDK callbacks return early, and kills
     * itself so the failure is reported once.
     */
    private void startTimer() {
        if (baseTimer == null) baseTimer = new BaseTimer();
        baseTimer.startInterval(adDelay, new BaseTimer.TimerCallBack() {
            @Override
            public void callback() {
                LogConsole.d(TAG, "xkxSdk timeOut", "ll");
                DspBuriedPoint.getInstance().listenRespTimeOutUrl(mContext, TAG, isListen, listenRespTimeOutUrl);
                awoPauseAdDataListener.onAdFailed("xkxSdk timeOut");
                // The flag is raised after onAdFailed, so the listener sees the failure before
                // late callbacks start being ignored.
                isTimeOut = true;
                baseTimer.killTimer();
            }
        });
    }

    /**
     * Builds the SendCode body (ad position, device, app version) and serialises it with JsonUtil.
     * HttpService.getADData then sends it with this instance as the ShowData that receives the
     * reply.
     */
    private void getData(int width, int height) {
        // Cleared here so that a timeout from an earlier request on this instance does not swallow
        // the new reply.
        isTimeOut = false;
        SendCode sendCodeBody = new SendCode();
        SendCode.Adposition adposition = new SendCode.Adposition();
        adposition.setReqtagid(reqtagid);
        adposition.setMediaid(mediaid);
        adposition.setPosid(posid);
        // Width and height are sent as decimal strings, for example 640 becomes "640".
        adposition.setWidth(width + "");
        adposition.setHeight(height + "");
        adposition.setCreativetype(Constants.CREATIVE_TYPE_FEED);
        adposition.setRequestid(requestId);
        adposition.setProcessId(processId);
        // If device info cannot be gathered, the error is logged and the request still goes out
        // without a device section.
        try {
            GetDeviceBeanUtils deviceBeanUtils = new GetDeviceBeanUtils(mContext);
            sendCodeBody.setDevice(deviceBeanUtils.getInnerDeviceBean());
        } catch (Exception e) {
            Log.e(TAG, "xkxsdk:get phone info error");
        }
        SendCode.App app = new SendCode.App();
        app.setSdkversion(Constants.SDK_VERSION_NAME);

        sendCodeBody.setAdposition(adposition);
        sendCodeBody.setApp(app);
        String data = JsonUtil.toJson(sendCodeBody);
        // The DSP request is counted just before sending.
        DspBuriedPoint.getInstance().listenDPSForCount(mContext, TAG, reqtagid, mediaid, posid, requestId);
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        httpService.getADData(this, data, mContext);
    }

    @Override
    public Class<ReturnCode> getDataClass() {
        return ReturnCode.class;
    }

    @Override
    public void setData(ReturnCode data, String json) {
        // A reply after the timeout is dropped: the listener already got the timeout failure, so
        // only the late-arrival beacon is sent.
        if (isTimeOut) {
            DspBuriedPoint.getInstance().listenBeforeDPSTimeOut(mContext, TAG, reqtagid, mediaid, posid, requestId);
            return;
        }

        if (data == null) {
            awoPauseAdDataListener.onAdFailed("return data is null");
            if (baseTimer != null && baseTimer.isRunning()) {
                baseTimer.killTimer();
            }
            return;
        }
        // Stored before branching, because onAdClick and the bottom-creative fallback in
        // loadAdFailed read it later.
        dspReturnData = data;
        String respType = data.getRespType();
        if (Constants.RESP_TYPE_THIRDPARTY.equals(respType)) {
            LogConsole.d(TAG, "第三方创意");
            // A missing or empty third-party type fails at once, since selectAdType needs a
            // numeric type.
            if (data.getThirdPartyCreative() == null || data.getThirdPartyCreative().getType() == null ||
                    "".equals(data.getThirdPartyCreative().getType())) {
                awoPauseAdDataListener.onAdFailed("xkxsdk:return data is null");
                if (baseTimer != null && baseTimer.isRunning()) {
                    baseTimer.killTimer();
                }
            } else {
                // Integer.parseInt throws on a non-numeric adTimeOut. The server value is used
                // only when no client timer was armed; for example, a caller timeout of 0 plus a
                // server value of "3000" arms a 3000 timer.
                int adTimeOut = Integer.parseInt(data.getAdTimeOut());
                if (adDelay <= 0) {
                    adDelay = adTimeOut;
                    startTimer();
                }
                // The fields are filled before selectAdType, so the beacons and SDK callbacks that
                // follow read this creative's URLs.
                isExistBottom = data.isExistBottom();
                isListen = data.getThirdPartyCreative().isListen();
                adType = Integer.parseInt(data.getThirdPartyCreative().getType());
                exposureUrlList = data.getThirdPartyCreative().getExposureUrl();
                clickUrl = data.getThirdPartyCreative().getClickUrl();
                listenReqUrl = data.getThirdPartyCreative().getListenReqUrl();
                listenRespUrl = data.getThirdPartyCreative().getListenRespUrl();
                listenDspRespUrl = data.getThirdPartyCreative().getListenDspRespUrl();
                listenRespFailUrl = data.getThirdPartyCreative().getListenRespFailUrl();
                listenRespTimeOutUrl = data.getThirdPartyCreative().getListenRespTimeOutUrl();
                // The DSP response beacon is sent before any SDK load starts.
                toListenDspRespUrl();
                selectAdType(adType, data.getThirdPartyCreative().getTagId(), data.getThirdPartyCreative().getAccountId());
            }
        } else if (Constants.RESP_TYPE_DEFAULT.equals(respType)) {
            LogConsole.d(TAG, "默认创意");
            adType = Constants.DEFAULT_AD;
            int adTimeOut = Integer.parseInt(data.getAdTimeOut());
            if (adDelay <= 0) {
                adDelay = adTimeOut;
                startTimer();
            }
            // When the creative has no download listen data, the download lists keep their earlier
            // values.
            if (data.getDefaultCreativeList().get(0).getDownloadListen() != null) {
                ReturnCode.DownloadListener downloadListener = data.getDefaultCreativeList().get(0).getDownloadListen();
                downloadStartUrlList = downloadListener.getDownloadStartListens();
                downloadPauseUrlList = downloadListener.getDownloadPauseListens();
                downloadCompletedUrlList = downloadListener.getDownloadCompletedListens();
                downloadFailUrlList = downloadListener.getDownloadFailListens();
                downloadInstallUrlList = downloadListener.getDownloadInstallListens();
            }
            isListen = data.getDefaultCreativeList().get(0).isListen();
            exposureUrlList = data.getDefaultCreativeList().get(0).getExposureUrl();
            clickUrl = data.getDefaultCreativeList().get(0).getClickUrl();
            listenReqUrl = data.getDefaultCreativeList().get(0).getListenReqUrl();
            listenRespUrl = data.getDefaultCreativeList().get(0).getListenRespUrl();
            listenDspRespUrl = data.getDefaultCreativeList().get(0).getListenDspRespUrl();
            listenRespFailUrl = data.getDefaultCreativeList().get(0).getListenRespFailUrl();
            listenRespTimeOutUrl = data.getDefaultCreativeList().get(0).getListenRespTimeOutUrl();
            exposureUrlList = data.getDefaultCreativeList().get(0).getExposureUrl();
            toListenDspRespUrl();
            // Field setup has to finish before defaultAd, which sends beacons from those fields.
            defaultAd();
        } else {
            // Any other respType, including null, fails the request.
            awoPauseAdDataListener.onAdFailed("return data is error");
            if (baseTimer != null && baseTimer.isRunning()) {
                baseTimer.killTimer();
            }
        }
    }

    @Override
    public void setMessage(String msg) {
        if (isTimeOut) {
            DspBuriedPoint.getInstance().listenBeforeDPSTimeOut(mContext, TAG, reqtagid, mediaid, posid, requestId);
            return;
        }
        Log.e(TAG, msg);
        awoPauseAdDataListener.onAdFailed(msg);
        if (baseTimer != null && baseTimer.isRunning()) {
            baseTimer.killTimer();
        }
    }

    /**
     * Sends the request beacon, then starts the matching SDK load. It is called from setData and,
     * for the bottom creative, from loadAdFailed. An unknown type fails the listener.
     */
    private void selectAdType(int adType, String tagId, String accountId) {
        if (adType == Constants.BAIDU) {
            LogConsole.d(TAG, "baidu", "ll");
            DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
            adBaidu(tagId);
        } else if (adType == Constants.TENGXUN) {
            LogConsole.d(TAG, "tencent", "ll");
            DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
            adTencent(accountId, tagId);
        } else {
            LogConsole.d(TAG, adType + "", "ll");
            awoPauseAdDataListener.onAdFailed("no third adType");
            if (baseTimer != null && baseTimer.isRunning()) {
                baseTimer.killTimer();
            }
        }
    }

    /**
     * Every SDK failure sends the failure beacon, even after a timeout. Then, once per request, it
     * retries with the reply's bottom creative. isExistBottom is cleared before the retry, so if
     * the bottom creative also fails, the error goes to the listener, for example as
     * "tencent:errorCode:...".
     */
    private void loadAdFailed(String platform, String msg) {
        DspBuriedPoint.getInstance().listenRespFailUrl(mContext, TAG, isListen, listenRespFailUrl);
        if (isTimeOut) {
            return;
        }
        if (isExistBottom && dspReturnData != null) {
            isExistBottom = false;
            // The bottom creative's tracking URLs replace the ones from the failed creative, so
            // later exposure and click beacons report the fallback.
            ReturnCode.BottomCreativeBean bc = dspReturnData.getBottomCreative();
            adType = Integer.parseInt(bc.getType());
            isListen = bc.isListen();
            exposureUrlList = bc.getExposureUrl();
            clickUrl = bc.getClickUrl();
            listenReqUrl = bc.getListenReqUrl();
            listenRespUrl = bc.getListenRespUrl();
            listenDspRespUrl = bc.getListenDspRespUrl();
            listenRespFailUrl = bc.getListenRespFailUrl();
            listenRespTimeOutUrl = bc.getListenRespTimeOutUrl();
            selectAdType(Integer.parseInt(bc.getType()), bc.getTagId(), bc.getAccountId());
        } else {
            awoPauseAdDataListener.onAdFailed(platform + ":" + msg);
            if (baseTimer != null && baseTimer.isRunning()) {
                baseTimer.killTimer();
            }
        }
    }

    /**
     * Loads from the Baidu native SDK with the given tag id. The callbacks show the first result
     * or pass errors to loadAdFailed.
     */
    private void adBaidu(String tagId) {
        BaiduNative baidu = new BaiduNative(mContext, tagId,
                new BaiduNative.BaiduNativeNetworkListener() {

                    @Override
                    public void onNativeFail(NativeErrorCode errorCode) {
                        loadAdFailed("baidu", errorCode.toString());
                    }

                    @Override
                    public void onNativeLoad(List<NativeResponse> responses) {
                        // The response beacon is sent before the timeout check, so a late SDK
                        // answer is still reported.
                        DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG, isListen, listenRespUrl);
                        if (isTimeOut) {
                            return;
                        }
                        if (responses != null && responses.size() > 0) {
                            baiduAd = responses.get(0);
                            PauseResponse pauseResponse = new PauseResponse();
                            // Only NORMAL material is shown, and only while dspReturnData is set.
                            // A NORMAL ad without dspReturnData falls through to the "Other"
                            // failure.
                            if (baiduAd.getMaterialType() == NativeResponse.MaterialType.NORMAL && dspReturnData != null) {
                                pauseResponse.setSourceType(1);
                                pauseResponse.setImageUrl(baiduAd.getImageUrl());
                                // Duration is taken from the Baidu ad; the Tencent and default
                                // paths set 0.
                                pauseResponse.setDuration(baiduAd.getDuration());
                                pauseResponse.setDownloadApp(baiduAd.isDownloadApp());
                                awoPauseAdDataListener.loadAdData(pauseResponse);
                                if (baseTimer != null && baseTimer.isRunning()) {
                                    baseTimer.killTimer();
                                }

                            } else if (baiduAd.getMaterialType() == NativeResponse.MaterialType.HTML) {
                                loadAdFailed("baidu", "return data type is HTML");
                            } else {
                                loadAdFailed("baidu", "return data type is Other");
                            }
                        } else {
                            loadAdFailed("baidu", "return data is null");
                        }
                    }
                });
        baidu.makeRequest(new RequestParameters.Builder()
                .downloadAppConfirmPolicy(1)
                .build());
    }

    /**
     * Loads from the Tencent native SDK with the given account and tag ids. Pattern types are
     * filtered below, and failures go through loadAdFailed.
     */
    private void adTencent(String accountId, String tagId) {
        NativeAD nativeAD = new NativeAD(mContext, accountId, tagId, new NativeAD.NativeAdListener() {
            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                loadAdFailed("tencent", "errorCode:" + adError.getErrorCode()
                        + ";errorMsg:" + adError.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeADDataRef> data) {
                // As on the Baidu path, the response beacon is sent before the timeout check.
                DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG, isListen, listenRespUrl);
                if (isTimeOut) {
                    return;
                }
                if (data != null && data.size() > 0) {
                    NativeADDataRef adItem = data.get(0);
                    // Kept even when the pattern check below rejects it, so a later click or
                    // exposure can still reach this item.
                    tencentAd = adItem;
                    // pattern types 1 and 4 are shown, 3 and any other are rejected
                    if (adItem.getAdPatternType() == 3) {
                        loadAdFailed("tencent", "tencent:no ad");
                        return;
                    } else if (adItem.getAdPatternType() == 1) {
                        PauseResponse pauseResponse = new PauseResponse();
                        pauseResponse.setImageUrl(adItem.getImgUrl());
                        pauseResponse.setDownloadApp(adItem.isAPP());
                        pauseResponse.setDuration(0);
                        pauseResponse.setSourceType(1);
                        awoPauseAdDataListener.loadAdData(pauseResponse);
                    } else if (adItem.getAdPatternType() == 4) {
                        PauseResponse pauseResponse = new PauseResponse();
                        pauseResponse.setImageUrl(adItem.getImgUrl());
                        pauseResponse.setDownloadApp(adItem.isAPP());
                        pauseResponse.setDuration(0);
                        pauseResponse.setSourceType(1);
                        awoPauseAdDataListener.loadAdData(pauseResponse);
                    } else {
                        loadAdFailed("tencent", "tencent:no ad");
                        return;
                    }

                    // The timer is stopped only after a successful load; the reject branches
                    // return before this point and leave it to loadAdFailed.
                    if (baseTimer != null && baseTimer.isRunning()) {
                        baseTimer.killTimer();
                    }
                } else {
                    loadAdFailed("tencent", "tencent:no ad");
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                loadAdFailed("tencent", "errorCode:" + adError.getErrorCode()
                        + ";errorMsg:" + adError.getErrorMsg());
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
            }
        });
        // Landing pages open in the SDK's inner browser, and loadAD(1) asks for a single ad.
        nativeAD.setBrowserType(BrowserType.Inner);
        nativeAD.loadAD(1);
    }

    /**
     * Shows the server's default creative. The request beacon goes out first, and then the timeout
     * check runs. The timer is stopped before the creative is checked, so both the success and the
     * failure paths here leave it stopped.
     */
    private void defaultAd() {
        DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
        if (isTimeOut) {
            return;
        }
        if (baseTimer != null && baseTimer.isRunning()) {
            baseTimer.killTimer();
        }
        PauseResponse pauseResponse;
        ReturnCode.DefaultCreative defaultCreative = dspReturnData.getDefaultCreativeList().get(0);
        // Only infoFlowType 0 is shown. A null creative, a missing type or any other number fails
        // with the DSP response beacon, and a non-numeric type makes parseInt throw.
        if (defaultCreative == null || defaultCreative.getInfoFlowType() == null) {
            DspBuriedPoint.getInstance().listenDspRespUrl(mContext, TAG, isListen, listenDspRespUrl);
            awoPauseAdDataListener.onAdFailed("return data error");
        } else if (Integer.parseInt(defaultCreative.getInfoFlowType()) == 0) {
            DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG, isListen, listenRespUrl);
            pauseResponse = new PauseResponse();
            pauseResponse.setDuration(0);
            pauseResponse.setSourceType(1);
            pauseResponse.setImageUrl(defaultCreative.getMaterialPathOne());
            // clickType "0" marks a non-download ad; any other value, including null, is reported
            // as a download.
            if ("0".equals(defaultCreative.getClickType())) {
                pauseResponse.setDownloadApp(false);
            } else {
                pauseResponse.setDownloadApp(true);
            }
            awoPauseAdDataListener.loadAdData(pauseResponse);
        } else {
            DspBuriedPoint.getInstance().listenDspRespUrl(mContext, TAG, isListen, listenDspRespUrl);
            awoPauseAdDataListener.onAdFailed("return data error");
        }
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE. If it is granted, the download starts now. Otherwise the
     * permission is requested with code 1024 and the method returns without downloading, because
     * nothing in this class resumes after the grant. A later click runs the check again. mContext
     * must be an Activity for the cast.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission(final String clickPath, final String downAppName, final String downAppPackage) {
        List<String> lackedPermission = new ArrayList<>();
        if (!(mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 权限都已经有了，直接下载
        if (lackedPermission.size() == 0) {
            toDownloadApp(clickPath, downAppName, downAppPackage);
        } else {
            // 请求所缺少的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            ((Activity) mContext).requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Starts the APK download through XKXDownloadUtils. Its start, complete, install, pause and
     * fail events are mapped to the matching beacon lists; progress and idle events are ignored.
     */
    private void toDownloadApp(String clickPath, String downAppName, String downAppPackage) {
        clickPath.substring(clickPath.lastIndexOf("/") + 1);
        XKXDownloadUtils xkxDownloadUtils = new XKXDownloadUtils(mContext, new AppDownloadListener() {

            @Override
            public void onDownloadStart() {
                listenDownloadStart();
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
            public void onDownloadActive(long totalBytes, long currBytes) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes) {
                listenDownloadPause();
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes) {
                listenDownloadFail();
            }

            @Override
            public void onIdle() {
            }
        });
        xkxDownloadUtils.downloadApk(clickPath, downAppName, downAppPackage);
    }

    /**
     * Posts the single DSP response URL only when the current creative has listening enabled; a
     * null URL is just logged.
     */
    private void toListenDspRespUrl() {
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
     * Each download event posts every URL of its list once, in list order. A null list, meaning
     * the creative had no download listen data, is only logged.
     */
    private void listenDownloadStart() {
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
     * Same pattern for pause events; a pause fires again on each repeated pause the downloader
     * reports.
     */
    private void listenDownloadPause() {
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
     * Same pattern for completed downloads.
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
     * Same pattern for failed downloads.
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
     * Same pattern for installs reported by the downloader.
     */
    private void listenDownloadInstall() {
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
