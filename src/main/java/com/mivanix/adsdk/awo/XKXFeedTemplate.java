/*
 * Loads one feed template ad for a slot. It checks the AdOption, posts a JSON request to the ad
 * server through HttpService, and gets the reply back through the ShowData callbacks setData or
 * setMessage. The reply either names a third-party network, which selectAdType sends to the Baidu,
 * tx or csj loader, or carries default creatives that ADFeedTemplate renders. Each loader wraps
 * its result in FeedTemplateView objects and reports loads, exposures, clicks and failures to the
 * FeedTemplateAdListener, while DspBuriedPoint sends tracking pings using URLs copied from the
 * chosen creative into shared fields. A BaseTimer bounds the exchange: once it fires, isTimeOut
 * makes setData, setMessage, loadAdFailed and the networks' load and render callbacks return
 * early, and loadAdFailed can retry once with the reply's bottom creative. loadNativeAd must run
 * first, because it sets the listener and slot fields that every callback reads.
 */
package com.mivanix.adsdk.awo;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobad.feeds.XAdNativeResponse;
import com.baidu.mobads.component.FeedNativeView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.mivanix.adsdk.common.Constants;
import com.mivanix.adsdk.conf.AdOption;
import com.mivanix.adsdk.conf.TTAdManagerHolder;
import com.mivanix.adsdk.def.feed.ADFeedTemplate;
import com.mivanix.adsdk.def.feed.ADFeedTemplateView;
import com.mivanix.adsdk.def.feed.FeedTemplateCallBack;
import com.mivanix.adsdk.entity.ReturnCode;
import com.mivanix.adsdk.entity.SendCode;
import com.mivanix.adsdk.http.DspBuriedPoint;
import com.mivanix.adsdk.http.HttpService;
import com.mivanix.adsdk.http.ShowData;
import com.mivanix.adsdk.listener.FeedTemplateAdListener;
import com.mivanix.adsdk.tools.BaseTimer;
import com.mivanix.adsdk.tools.GetDeviceBeanUtils;
import com.mivanix.adsdk.tools.JsonUtil;
import com.mivanix.adsdk.tools.LogConsole;
import com.mivanix.adsdk.tools.RequestIdInfo;
import com.mivanix.adsdk.tools.StringUtil;
import com.mivanix.adsdk.tools.TimeUtils;
import com.mivanix.adsdk.widget.FeedTemplateView;
import com.mivanix.adsdk.widget.TxFeedTemplateView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The fields hold the state of the current load between the server reply and the SDK callbacks, so
 * a second loadNativeAd on the same instance overwrites them.
 */
public class XKXFeedTemplate implements ShowData<ReturnCode> {
    /**
     * Public and static, so changing the value affects every instance and every later load.
     */
    public static int marginLeftAndRightBaidu = 20;

    /**
     * getCSJFeedData subtracts this from marginLeftAndRight before converting to pixels: a margin
     * of 40 leaves 8 dp to take off the screen width.
     */
    public static int marginLeftAndRightTT = 32;

    private final String TAG = XKXFeedTemplate.class.getSimpleName();

    /**
     * Must be an Activity whenever a csj ad is loaded, because bindDislike casts it.
     */
    private Context mContext;

    /**
     * Treated as pixels: the tx path subtracts dpToPx(marginLeftAndRight) from it.
     */
    private int adWidth;

    private int adHeight;

    private String mediaid;
    private String posid;
    /**
     * Failure reports prefer reqtagid as the slot id and fall back to posid only when reqtagid is
     * empty.
     */
    private String reqtagid;

    /**
     * Set in loadNativeAd and dereferenced by every result path, including the timer callback.
     */
    private FeedTemplateAdListener feedTemplateAdListener;

    /**
     * Taken lazily from the HttpService singleton on the first getData.
     */
    private HttpService httpService;

    private NativeExpressADView nativeExpressADView;

    //Request type
    private int adType;

    //Frequency advertising duration 单位ms
    private int adDelay = 0;

    /**
     * Caller-supplied position, echoed back unchanged in listener calls.
     */
    private int position;

    //Length of banner display
    private long showTime;

    //Click point
    private long clickTime;

    //Exposure tracking URLs of the creative
    private List<String> exposureUrlList;

    //Click tracking URL of the creative
    private String clickUrl;

    //Listen switch
    private boolean isListen;

    /**
     * Request monitor URL, pinged when a network load starts in selectAdType or when default
     * creatives have loaded.
     */
    private String listenReqUrl;

    /**
     * Response monitor URL, pinged when a network SDK or ADFeedTemplate hands back ads, before the
     * timeout check.
     */
    private String listenRespUrl;

    /**
     * Pinged in setData once a third-party or default reply has been accepted.
     */
    private String listenDspRespUrl;

    /**
     * Pinged by loadAdFailed before any bottom creative replaces the current URLs, so it belongs
     * to the creative that failed.
     */
    private String listenRespFailUrl;

    /**
     * Pinged from the timer callback with whatever value the fields hold when it fires.
     */
    private String listenRespTimeOutUrl;

    //Play timeout Timer
    private BaseTimer baseTimer;

    //Whether a fallback (bottom) creative exists
    private boolean isExistBottom;

    //Determine whether to return data has timed out
    private boolean isTimeOut;

    /**
     * Last server reply; loadAdFailed reads its bottom creative and defaultAd passes it to
     * ADFeedTemplate.
     */
    private ReturnCode returnCode;

    /**
     * Copied from AdOption and sent in the request built by getData.
     */
    private String processId;

    //请求唯一标识
    private String requestId;

    /**
     * Caller's horizontal margin in dp; the csj and tx paths convert it with dpToPx, and it is
     * also passed into each FeedTemplateView.
     */
    private int marginLeftAndRight;

    /**
     * Holds the last view built by the csj or default path.
     */
    private FeedTemplateView adNativeView;

    //Whether the csj ad has already been reported as shown
    private boolean isCsjAdShow;

    /**
     * Only stores the context; nothing is requested until loadNativeAd.
     */
    public XKXFeedTemplate(Context context) {
        mContext = context;
    }

    /**
     * Start loading ads
     *
     * @param adOption AdOption
     */
    public void loadNativeAd(AdOption adOption, FeedTemplateAdListener feedTemplateAdListener) {
        Log.d(TAG, "SDK版本android2.4.6");
        // Fails when no tagId is given and either mediaId or posId is missing, so either a tagId
        // alone or mediaId plus posId lets the load go on.
        if (TextUtils.isEmpty(adOption.getTagId()) && (TextUtils.isEmpty(adOption.getMediaId()) || TextUtils.isEmpty(adOption.getPosId()))) {
            //adOption NoaID or posId se medit
            feedTemplateAdListener.onNativeFail("NoaID or posId se medit", adType,"",position);
            return;
        }
        if ((TextUtils.isEmpty(adOption.getMediaId()) || TextUtils.isEmpty(adOption.getPosId())) && TextUtils.isEmpty(adOption.getTagId())) {
            //No tagid set
            feedTemplateAdListener.onNativeFail("No tagid set", adType,"",position);
            return;
        }
        // A zero width or height fails at once, reporting the tagId if one is set and otherwise
        // the posId.
        if (adOption.getWidth() == 0 || adOption.getHeight() == 0) {
            //No width or height set
            if (!TextUtils.isEmpty(adOption.getTagId())) {
                feedTemplateAdListener.onNativeFail("No width or height set", adType,adOption.getTagId(),position);
            } else {
                feedTemplateAdListener.onNativeFail("No width or height set", adType,adOption.getPosId(),position);
            }
            return;
        }

        // New id for this load, sent in the request and in each DspBuriedPoint count call.
        requestId = RequestIdInfo.getRequestId();
        // AdOption gives the timeout in seconds: 1.5 becomes 1500 ms, and the int cast drops any
        // fraction of a millisecond.
        int delayMillis = (int) (adOption.getTimeout() * 1000.0);

        // Up to the cap, a positive value starts the timer now, while 0 or less keeps adDelay
        // non-positive so setData later starts it with the server's adTimeOut; anything above the
        // cap is clamped to the cap and timed.
        if (delayMillis <= Constants.MAX_DEALY) {
            adDelay = delayMillis;
            if (adDelay > 0) {
                startTimer();
            }
        } else {
            //拉去时长最大10秒
            adDelay = Constants.MAX_DEALY;
            startTimer();
        }
        // These are stored before getData, which reads mediaid, posid and processId from the
        // fields rather than from its parameters.
        adWidth = adOption.getWidth();
        adHeight = adOption.getHeight();
        reqtagid = adOption.getTagId();
        mediaid = adOption.getMediaId();
        posid = adOption.getPosId();
        position = adOption.getPosition();
        processId = StringUtil.nullToEmpty(adOption.getProcessId());
        marginLeftAndRight = adOption.getMarginLeftAndRight();
        this.feedTemplateAdListener = feedTemplateAdListener;

        // Counts the load attempt; getData makes a second count call just before posting the
        // request.
        DspBuriedPoint.getInstance().listenForCount(mContext, TAG, reqtagid, mediaid, posid, requestId);
        getData(reqtagid, adWidth, adHeight);
    }

    private void getData(String reqtagid, int adWidth, int adHeight) {
        // Cleared for every request so that a timeout from an earlier load does not drop this
        // reply.
        isTimeOut = false;
        SendCode sendCode = new SendCode();
        SendCode.Adposition adposition = new SendCode.Adposition();
        adposition.setReqtagid(reqtagid);
        adposition.setMediaid(mediaid);
        adposition.setPosid(posid);
        adposition.setWidth(adWidth + "");
        adposition.setHeight(adHeight + "");
        adposition.setCreativetype(Constants.CREATIVE_TYPE_FEED);
        adposition.setRequestid(requestId);
        adposition.setProcessId(processId);
        // Device info is optional: if collecting it throws, the error is logged and the request
        // goes out without a device.
        try {
            sendCode.setDevice(new GetDeviceBeanUtils(mContext).getInnerDeviceBean());
        } catch (Exception e){
            Log.e(TAG, "xkxsdk:get phone info error");
        }
        SendCode.App app = new SendCode.App();
        app.setSdkversion(Constants.SDK_VERSION_NAME);
        sendCode.setApp(app);
        sendCode.setAdposition(adposition);
        DspBuriedPoint.getInstance().listenDPSForCount(mContext, TAG, reqtagid, mediaid, posid, requestId);
        String json = JsonUtil.toJson(sendCode);
        // The HttpService is obtained once per instance and reused for later requests.
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        // This object is passed as the ShowData receiver, so the reply comes back through
        // getDataClass, setData and setMessage.
        httpService.getADData(this, json, mContext);
    }

    /**
     * 自定义倒计时
     */
    private void startTimer() {
        // Created on first use and reused when the timer is started again after the server reply.
        if (baseTimer == null) baseTimer = new BaseTimer();
        // adDelay is in milliseconds: with 3000, a reply or ad arriving after 3 s finds isTimeOut
        // set and is dropped.
        baseTimer.startInterval(adDelay, new BaseTimer.TimerCallBack() {
            @Override
            public void callback() {
                // Runs before isTimeOut is set, using the listen fields of the current creative;
                // before any reply they still hold their defaults.
                DspBuriedPoint.getInstance().listenRespTimeOutUrl(mContext, TAG, isListen, listenRespTimeOutUrl);
                // From here the load and render paths return early, so the listener gets this one
                // timeout failure and not a late success.
                isTimeOut = true;
                Log.d(TAG, "xkxSdk timeOut");
                if (!TextUtils.isEmpty(reqtagid)) {
                    feedTemplateAdListener.onNativeFail("xkxSdk timeOut", adType,reqtagid,position);
                } else {
                    feedTemplateAdListener.onNativeFail("xkxSdk timeOut", adType,posid,position);
                }
                // The callback kills its own timer so the timeout is reported once.
                stopTimer();
            }
        });
    }

    /**
     * 暂停自定义计时
     */
    private void stopTimer() {
        // Does nothing when no timer exists or it is not running, so every path may call it more
        // than once.
        if (baseTimer != null && baseTimer.isRunning()) {
            baseTimer.killTimer();
        }
    }

    @Override
    public Class<ReturnCode> getDataClass() {
        // Type of the reply object that setData receives.
        return ReturnCode.class;
    }

    @Override
    public void setData(ReturnCode returnData, String json) {
        // A reply after the timeout is only counted and never shown, because the listener already
        // got the timeout failure.
        if (isTimeOut) {
            if (reqtagid != null) {
                DspBuriedPoint.getInstance().listenBeforeDPSTimeOut(mContext, TAG, reqtagid, mediaid, posid, requestId);
            }
            return;
        }
        if (returnData != null) {
            // Kept so that loadAdFailed can later fall back to its bottom creative.
            returnCode = returnData;
            String respType = returnData.getRespType();
            if (Constants.RESP_TYPE_THIRDPARTY.equals(respType)) {
                //请求三方创意
                LogConsole.d(TAG, "第三方创意", "ll");
                // A third-party reply needs a creative whose type is present and not empty;
                // otherwise the load fails here.
                if (returnData.getThirdPartyCreative() == null || returnData.getThirdPartyCreative().getType() == null || "".equals(returnData.getThirdPartyCreative().getType())) {
                    //defaultCreative data is error
                    feedTemplateAdListener.onNativeFail("defaultCreative data is error",adType,reqtagid,position);
                    stopTimer();
                    return;
                }
                // adTimeOut must parse as an integer, or parseInt throws NumberFormatException out
                // of setData.
                int adTimeOut = Integer.parseInt(returnData.getAdTimeOut());
                // The server timeout is used only when the caller gave none: with an AdOption
                // timeout of 0 and adTimeOut 3000, a 3000 ms timer starts now, while a caller
                // value of 2000 keeps its own running timer.
                if (adDelay <= 0) {
                    adDelay = adTimeOut;
                    startTimer();
                }
                isExistBottom = returnData.isExistBottom();
                // The exposure, click and monitor calls of whichever network serves the ad read
                // these fields later.
                exposureUrlList = returnData.getThirdPartyCreative().getExposureUrl();
                clickUrl = returnData.getThirdPartyCreative().getClickUrl();

                isListen = returnData.getThirdPartyCreative().isListen();
                listenReqUrl = returnData.getThirdPartyCreative().getListenReqUrl();
                listenRespUrl = returnData.getThirdPartyCreative().getListenRespUrl();
                listenDspRespUrl = returnData.getThirdPartyCreative().getListenDspRespUrl();
                listenRespFailUrl = returnData.getThirdPartyCreative().getListenRespFailUrl();
                listenRespTimeOutUrl = returnData.getThirdPartyCreative().getListenRespTimeOutUrl();

                // The creative type chooses the network in selectAdType and must parse as an
                // integer.
                adType = Integer.parseInt(returnData.getThirdPartyCreative().getType());
                DspBuriedPoint.getInstance().listenDspRespUrl(mContext, TAG, isListen, listenDspRespUrl);

                selectAdType(adType, returnData.getThirdPartyCreative().getTagId(), returnData.getThirdPartyCreative().getAccountId(),returnData);

            } else if (Constants.RESP_TYPE_DEFAULT.equals(respType)) {
                //请求默认创意
                LogConsole.d(TAG, "默认创意", "ll");
                // Set before the empty-list check, so even that failure reports the default type.
                adType = Constants.DEFAULT_AD;
                if (returnData.getDefaultCreativeList() == null || returnData.getDefaultCreativeList().size() <= 0) {
                    //defaultCreative data is error
                    if (!TextUtils.isEmpty(reqtagid)) {
                        feedTemplateAdListener.onNativeFail("defaultCreative data is error", adType,reqtagid,position);
                    } else {
                        feedTemplateAdListener.onNativeFail("defaultCreative data is error", adType,posid,position);
                    }
                    stopTimer();
                } else {
                    int adTimeOut = Integer.parseInt(returnData.getAdTimeOut());
                    if (adDelay <= 0) {
                        adDelay = adTimeOut;
                        startTimer();
                    }
                    isExistBottom = returnData.isExistBottom();

                    // Only the first default creative supplies the tracking URLs, while defaultAd
                    // hands the whole reply to ADFeedTemplate.
                    ReturnCode.DefaultCreative defaultCreative = returnData.getDefaultCreativeList().get(0);
                    exposureUrlList = defaultCreative.getExposureUrl();
                    clickUrl = defaultCreative.getClickUrl();

                    isListen = defaultCreative.isListen();
                    listenReqUrl = defaultCreative.getListenReqUrl();
                    listenRespUrl = defaultCreative.getListenRespUrl();
                    listenDspRespUrl = defaultCreative.getListenDspRespUrl();
                    listenRespFailUrl = defaultCreative.getListenRespFailUrl();
                    listenRespTimeOutUrl = defaultCreative.getListenRespTimeOutUrl();
                    DspBuriedPoint.getInstance().listenDspRespUrl(mContext, TAG, isListen, listenDspRespUrl);

                    defaultAd();
                }
                stopTimer();
            } else {
                //no third adType
                if (!TextUtils.isEmpty(reqtagid)) {
                    feedTemplateAdListener.onNativeFail("no third adType", adType,reqtagid,position);
                } else {
                    feedTemplateAdListener.onNativeFail("no third adType", adType,posid,position);
                }
                stopTimer();
            }
        } else {
            //return data is null
            if (!TextUtils.isEmpty(reqtagid)) {
                feedTemplateAdListener.onNativeFail("return data is null", adType,reqtagid,position);
            } else {
                feedTemplateAdListener.onNativeFail("return data is null", adType,posid,position);
            }
            stopTimer();
        }
    }

    /**
     * Each known type pings the request monitor and starts that network's load; an unknown type
     * fails straight to the listener without trying the bottom creative.
     */
    private void selectAdType(int adType, String tagId, String accountId,ReturnCode returnData){
        if (adType == Constants.BAIDU) {
            //百度adType
            DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
            LogConsole.d(TAG, "baidu", "ll");
            getBdFeedData(tagId);
        } else if (adType == Constants.TENGXUN) {
            //腾讯adType
            DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
            LogConsole.d(TAG, "tencent", "ll");
            // accountId is used as the tx app id and tagId as its placement id.
            getTxData(accountId, tagId);
        } else if (adType == Constants.CSJ) {
            // 穿山甲adType
            DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
            LogConsole.d(TAG, "csj", "ll");
            getCSJFeedData(tagId);
        } else {
            //no third adType
            if (!TextUtils.isEmpty(reqtagid)) {
                feedTemplateAdListener.onNativeFail("no third adType", adType,reqtagid,position);
            } else {
                feedTemplateAdListener.onNativeFail("no third adType", adType,posid,position);
            }
            stopTimer();
        }
    }

    @Override
    public void setMessage(String message) {
        // An error after the timeout is only counted, since the timeout failure was already
        // reported.
        if (isTimeOut) {
            DspBuriedPoint.getInstance().listenBeforeDPSTimeOut(mContext, TAG, reqtagid, mediaid, posid, requestId);
            return;
        }
        //返回报错信息
        if (!TextUtils.isEmpty(reqtagid)) {
            // The server's error message reaches the listener unchanged as the failure reason.
            feedTemplateAdListener.onNativeFail(message, adType,reqtagid, position);
        } else {
            feedTemplateAdListener.onNativeFail(message, adType,posid, position);
        }
        stopTimer();
    }

    /**
     * Called when a network load or render fails; error becomes the listener's reason if no
     * fallback remains.
     */
    private void loadAdFailed(String failName, String error) {
        // Pinged before the timeout check and before the bottom creative swaps in its own URLs.
        DspBuriedPoint.getInstance().listenRespFailUrl(mContext, TAG, isListen, listenRespFailUrl);
        if (isTimeOut) {
            return;
        }
        // Falls back at most once: isExistBottom is cleared before the bottom creative's URLs and
        // type replace the current ones, so if the bottom creative also fails the else branch
        // reports the failure.
        if (isExistBottom && returnCode != null) {
            isExistBottom = false;
            ReturnCode.BottomCreativeBean bottomCreative = returnCode.getBottomCreative();
            isListen = bottomCreative.isListen();
            exposureUrlList = bottomCreative.getExposureUrl();
            clickUrl = bottomCreative.getClickUrl();

            listenReqUrl = bottomCreative.getListenReqUrl();
            listenRespUrl = bottomCreative.getListenRespUrl();
            listenDspRespUrl = bottomCreative.getListenDspRespUrl();
            listenRespFailUrl = bottomCreative.getListenRespFailUrl();
            listenRespTimeOutUrl = bottomCreative.getListenRespTimeOutUrl();

            // The bottom creative's type must parse as an integer and name a known network, or
            // selectAdType fails the load.
            adType = Integer.parseInt(bottomCreative.getType());
            selectAdType(adType, bottomCreative.getTagId(), bottomCreative.getAccountId(),returnCode);
        } else {
            if (!TextUtils.isEmpty(reqtagid)) {
                feedTemplateAdListener.onNativeFail(error, adType,reqtagid, position);
            } else {
                feedTemplateAdListener.onNativeFail(error, adType,posid, position);
            }
            stopTimer();
        }
    }

    /**
     * csj
     */
    private int px2dip(Context context, float pxValue) {
        // Rounds to the nearest dp: 1080 px at density 3.0 gives 360.5, cut to 360; at density
        // 2.75 it gives about 393.2, cut to 393.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    private int dpToPx(int dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        // 16 dp at density 2.75 is 44 px.
        return Math.round(dp * density);
    }

    private void getCSJFeedData(String codeId){
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Starts from the full display width in pixels.
        int width = wm.getDefaultDisplay().getWidth();
        // Margin 40 at density 3.0 gives 1080 - dpToPx(8) = 1056 px; a margin of 0 skips this, and
        // a margin below 32 gives a negative difference that widens the request.
        if (marginLeftAndRight != 0) {
            width = width - dpToPx(marginLeftAndRight - marginLeftAndRightTT);
        }
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        TTAdNative mTTAdNative = ttAdManager.createAdNative(mContext);
        // The width goes back to dp for the express view size, so 1056 px at density 3.0 asks for
        // 352 dp; one ad is requested.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(px2dip(mContext, width), 0)
                .setImageAcceptedSize(640, 320)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                loadAdFailed("csj", "load error : " + code + ", " + message);
            }

            @Override
            public void onNativeExpressAdLoad(final List<TTNativeExpressAd> ads) {
                // The response ping goes out before the timeout check, so a late response is
                // pinged too.
                DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG, isListen, listenRespUrl);
                if (isTimeOut) {
                    return;
                }
                // An empty result fails directly, without trying the bottom creative.
                if (ads == null || ads.size() == 0) {
                    if (!TextUtils.isEmpty(XKXFeedTemplate.this.reqtagid)) {
                        feedTemplateAdListener.onNativeFail("csj ad Data is null", adType,XKXFeedTemplate.this.reqtagid,position);
                    } else {
                        feedTemplateAdListener.onNativeFail("csj ad Data is null", adType,posid,position);
                    }
                    stopTimer();
                    return;
                }
                // Only the first ad is used, which matches setAdCount(1).
                TTNativeExpressAd mTTAdFinal = ads.get(0);
                mTTAdFinal.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        feedTemplateAdListener.onAdClick();
                        //点击追踪
                        DspBuriedPoint.getInstance().clickAd(mContext, TAG, clickUrl, showTime, "", "");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // isCsjAdShow is never cleared on this instance, so exposure is reported
                        // once even if the SDK signals the show again.
                        if (!isCsjAdShow) {
                            feedTemplateAdListener.onAdPresent(adType);
                            // The show time is later passed along with the click tracking.
                            showTime = TimeUtils.getTimeMillis();
                            //曝光追踪
                            DspBuriedPoint.getInstance().exposureAd(mContext, TAG, exposureUrlList);
                            isCsjAdShow = true;
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        loadAdFailed("csj", "load error : " + code + ", " + msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The timer stops only on render success, so slow rendering still counts
                        // toward the timeout.
                        if (isTimeOut) {
                            return;
                        }
                        stopTimer();
                        List<FeedTemplateView> adNativeViewList = new ArrayList<>();
                        adNativeView = new FeedTemplateView(mContext, view, adType,adWidth, mTTAdFinal,marginLeftAndRight);
                        adNativeViewList.add(adNativeView);
                        feedTemplateAdListener.onNativeLoad(adNativeViewList, adType,XKXFeedTemplate.this.reqtagid, position);
                    }
                });
                // The dislike callback and interaction listener are bound before render(), whose
                // result comes back in onRenderSuccess or onRenderFail.
                bindDislike(mTTAdFinal);
                mTTAdFinal.render();
            }
        });
    }

    private void bindDislike(TTNativeExpressAd ad){
        // mContext must be an Activity, or this cast throws ClassCastException.
        ad.setDislikeCallback((Activity) mContext, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                // Dismissal uses this instance's position field, not the SDK's position argument,
                // which shadows it.
                feedTemplateAdListener.onAdDismissed(XKXFeedTemplate.this.position);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * tx
     */
    private void getTxData(String appId, String posId) {

            // The NativeUnifiedAD is a local, and its results come back in onNoAD or onADLoaded.
            NativeUnifiedAD mAdManager = new NativeUnifiedAD(mContext, appId, posId, new NativeADUnifiedListener() {
                @Override
                public void onNoAD(AdError error) {
                    loadAdFailed("tengxun", error.getErrorMsg());
                }

                @Override
                public void onADLoaded(List<NativeUnifiedADData> list) {
                    DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG, isListen, listenRespUrl);
                    if (isTimeOut) {
                        return;
                    }
                    // The timer stops before the empty check, so a bottom creative tried through
                    // loadAdFailed runs without the timeout.
                    stopTimer();
                    if (list == null || list.size() <= 0) {
                        loadAdFailed("tengxun", "tengxun ad Data is null");
                        return;
                    }

                    List<FeedTemplateView> adNativeViewList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        // Each ad gets its own view of width adWidth minus the margin in pixels:
                        // 1000 px minus 16 dp at density 2.5 (40 px) gives 960 px.
                        TxFeedTemplateView txNativeAdView = new TxFeedTemplateView(mContext, adWidth - dpToPx(marginLeftAndRight), adHeight, list.get(i), new TxFeedTemplateView.TXFeedListener() {
                            @Override
                            public void onTXFeedExposed() {
                                showTime = TimeUtils.getTimeMillis();
                                DspBuriedPoint.getInstance().exposureAd(mContext, TAG, exposureUrlList);
                                feedTemplateAdListener.onAdPresent(adType);
                                stopTimer();
                            }

                            @Override
                            public void onTXFeedClick() {
                                DspBuriedPoint.getInstance().clickAd(mContext, TAG, clickUrl, showTime, "", "");
                                feedTemplateAdListener.onAdClick();
                            }

                            @Override
                            public void onTXADError(String msg) {
                                // A view error goes straight to the listener and does not go
                                // through loadAdFailed.
                                feedTemplateAdListener.onNativeFail(msg, adType,XKXFeedTemplate.this.reqtagid,position);
                            }

                            @Override
                            public void onTXVideoStart() {
                                feedTemplateAdListener.onVideoStart(adType,position);
                            }

                            @Override
                            public void onTXVideoPause() {
                                feedTemplateAdListener.onVideoPause(adType,position);
                            }

                            @Override
                            public void onTXVideoStop() {
                                feedTemplateAdListener.onVideoStop(adType,position);
                            }
                        });
                        adNativeViewList.add(new FeedTemplateView(mContext, txNativeAdView, adType, adWidth,marginLeftAndRight));
                    }
                    feedTemplateAdListener.onNativeLoad(adNativeViewList, adType,XKXFeedTemplate.this.reqtagid, position);
                }

            });
            // The play policy depends on the video option and the current network.
            mAdManager.setVideoPlayPolicy(getVideoPlayPolicy(mContext));
            mAdManager.setVideoADContainerRender(1);//设置广告视频区域由 SDK 渲染
            mAdManager.loadData(1);//加载广告
    }

    /**
     * 获取视频播放配置
     */
    public int getVideoPlayPolicy(Context context) {
        // Returns 1 when no option is available or the option's policy is 1.
        VideoOption option = getVideoOption();
        if (null == option) {
            return 1;
        }
        int autoPlayPolicy = option.getAutoPlayPolicy();
        if (autoPlayPolicy == 1) {
            return 1;
        } else if (autoPlayPolicy == 0) {
            // Policy 0 returns 1 when Wi-Fi is connected and 2 otherwise; getVideoOption sets
            // policy 0, so this is the branch taken here.
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (null != info && info.isConnected()) {
                return 1;
            } else {
                return 2;
            }
        } else if (autoPlayPolicy == 2) {
            // Policy 2 returns 2 before 22:00 local time and 1 from 22:00 until midnight.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            if (cal.get(Calendar.HOUR_OF_DAY) < 22) {
                return 2;
            }
            return 1;
        }
        // Any other policy value gives 0.
        return 0;
    }

    /**
     * 设置视频相关属性
     *
     * @return VideoOption
     */
    @Nullable
    public static VideoOption getVideoOption() {
        // Built fresh on each call; getVideoPlayPolicy reads only its auto-play policy.
        VideoOption.Builder builder = new VideoOption.Builder();
        //自动播放策略
        builder.setAutoPlayPolicy(0);
        //视频自动播放失败是否需要显示封面
        builder.setNeedCoverImage(true);
        //自定义视频播放时是否显示获取显示进度条
        builder.setNeedProgressBar(true);
        //是否支持视频详情页(点击后打开视频详情页面，课屏蔽广告业务详情页)
        builder.setEnableDetailPage(true);
        //是否支持用户控制视频播放(点击可暂停或播放，课屏蔽)
        builder.setEnableUserControl(false);
        return builder.build();
    }

    /**
     * baidu
     */
    private void getBdFeedData(String tagId){
        // The Baidu loader's results arrive in onNativeFail, which can fall back, or onNativeLoad.
        BaiduNative baiduNative = new BaiduNative(mContext, tagId, new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                loadAdFailed("baidu", errorCode.toString());
            }

            @Override
            public void onNativeLoad(List<NativeResponse> responses) {
                DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG, isListen, listenRespUrl);
                if (isTimeOut) {
                    return;
                }
                // Stopped before the empty check, and an empty list fails directly without trying
                // the bottom creative.
                stopTimer();
                if (responses == null || responses.size() <= 0) {
                    if (!TextUtils.isEmpty(XKXFeedTemplate.this.reqtagid)) {
                        feedTemplateAdListener.onNativeFail("baiduData is null", adType,XKXFeedTemplate.this.reqtagid, position);
                    } else {
                        feedTemplateAdListener.onNativeFail("baiduData is null", adType,posid, position);
                    }
                    return;
                }
                List<FeedTemplateView> adNativeViewList = new ArrayList<>();
                for (int i = 0; i < responses.size(); i++) {
                    // A new FeedNativeView is made for each response, so one list item holds one
                    // ad.
                    FeedNativeView feedView = new FeedNativeView(mContext);
                    if (feedView.getParent() != null) {
                        ((ViewGroup) feedView.getParent()).removeView(feedView);
                    }
                    NativeResponse baiduNativeResponse = responses.get(i);
                    // Each response must be an XAdNativeResponse, or this cast throws
                    // ClassCastException.
                    feedView.setAdData((XAdNativeResponse) baiduNativeResponse);

                    adNativeViewList.add(new FeedTemplateView(mContext, feedView, adType, new FeedTemplateView.BaiduADListener() {
                        @Override
                        public void baiduImpression() {
                            // The impression is recorded on the Baidu response before the listener
                            // and tracking calls; the click handler below follows the same order.
                            baiduNativeResponse.recordImpression(null);
                            feedTemplateAdListener.onAdPresent(adType);
                            showTime = TimeUtils.getTimeMillis();
                            //曝光监测
                            DspBuriedPoint.getInstance().exposureAd(mContext, TAG, exposureUrlList);
                        }

                        @Override
                        public void baiduAdClicik() {
                            baiduNativeResponse.handleClick(null);
                            feedTemplateAdListener.onAdClick();
                            //点击监测
                            DspBuriedPoint.getInstance().clickAd(mContext, TAG, clickUrl, showTime, "", "");
                        }
                    }, adWidth,marginLeftAndRight));
                }
                feedTemplateAdListener.onNativeLoad(adNativeViewList, adType,XKXFeedTemplate.this.reqtagid, position);
            }
        });
        RequestParameters requestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
        // The request goes out only after the listener above is attached.
        baiduNative.makeRequest(requestParameters);
    }

    //默认创意
    private void defaultAd() {
        // ADFeedTemplate builds views from the stored reply, and its results arrive in the
        // callbacks below.
        ADFeedTemplate defaultAd = new ADFeedTemplate(mContext, adWidth, returnCode, new FeedTemplateCallBack() {
            @Override
            public void onDefaultAdLoaded(List<ADFeedTemplateView> defaultAdList) {
                //请求监测
                DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
                //响应监测
                DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG, isListen, listenRespUrl);
                // Both monitor pings go out before the timeout check, but a late load is then not
                // rendered.
                if (isTimeOut) {
                    return;
                }
                // Only the first view is rendered, so the list must not be empty; the result comes
                // back in onDefaultRenderSuccess or onDefaultRenderFail.
                ADFeedTemplateView defaultAdView = defaultAdList.get(0);
                defaultAdView.render();
            }

            @Override
            public void onDefaultRenderSuccess(ADFeedTemplateView view) {
                if (isTimeOut) {
                    return;
                }
                stopTimer();
                List<FeedTemplateView> adNativeViewList = new ArrayList<>();
                adNativeView = new FeedTemplateView(mContext, view, adType,adWidth, marginLeftAndRight);
                adNativeViewList.add(adNativeView);
                feedTemplateAdListener.onNativeLoad(adNativeViewList, adType,reqtagid, position);
            }

            @Override
            public void onDefaultRenderFail() {
                if (isTimeOut) {
                    return;
                }
                // The timer stops before the fallback, so a bottom creative started by
                // loadAdFailed runs without the timeout.
                stopTimer();
                loadAdFailed("Default", "onDefaultRenderFail");
            }

            @Override
            public void onDefaultAdShow() {
                // A show after the timeout is neither reported nor tracked.
                if (isTimeOut) {
                    return;
                }
                feedTemplateAdListener.onAdPresent(adType);
                showTime = TimeUtils.getTimeMillis();
                //曝光监测
                DspBuriedPoint.getInstance().exposureAd(mContext, TAG, exposureUrlList);
            }

            @Override
            public void onDefaultAdClick() {
                // Clicks are not checked against isTimeOut; they are always forwarded and tracked.
                feedTemplateAdListener.onAdClick();
                //点击监测
                DspBuriedPoint.getInstance().clickAd(mContext, TAG, clickUrl, showTime, "", "");
            }

            @Override
            public void onDefaultAdLoadError() {
                // Unlike a render failure, this keeps the timer running, so a bottom creative's
                // load still races the timeout.
                loadAdFailed("Default", "onDefaultAdLoadError");
            }
        });
        // Starts the default load, which leads to onDefaultAdLoaded or onDefaultAdLoadError.
        defaultAd.loadAd();
    }

}
