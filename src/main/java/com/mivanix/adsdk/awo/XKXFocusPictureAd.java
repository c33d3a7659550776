/*
 * Loads a batch of native "focus picture" ads for one slot and delivers them to an
 * ADFocusLoadListener as AdFocusPictureView instances. loadNativeAd checks the options, may start
 * a timeout timer, and posts a device and slot description to the server through HttpService,
 * which answers through setData or setMessage. The reply either names a third-party platform (the
 * Baidu, Tencent or ByteDance ad SDK) or carries the server's own default creatives, and the
 * matching loader wraps each result. All callbacks share the isTimeOut flag and the timer, so once
 * the timer fires, later results are only recorded as monitoring events. A third-party failure may
 * retry once with the reply's bottom creative.
 */
package com.mivanix.adsdk.awo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.mivanix.adsdk.common.Constants;
import com.mivanix.adsdk.conf.AdOption;
import com.mivanix.adsdk.conf.TTAdManagerHolder;
import com.mivanix.adsdk.conf.TextOption;
import com.mivanix.adsdk.entity.ReturnCode;
import com.mivanix.adsdk.entity.SendCode;
import com.mivanix.adsdk.http.DspBuriedPoint;
import com.mivanix.adsdk.http.HttpService;
import com.mivanix.adsdk.http.ShowData;
import com.mivanix.adsdk.listener.ADFocusLoadListener;
import com.mivanix.adsdk.tools.BaseTimer;
import com.mivanix.adsdk.tools.GetDeviceBeanUtils;
import com.mivanix.adsdk.tools.JsonUtil;
import com.mivanix.adsdk.tools.LogConsole;
import com.mivanix.adsdk.tools.RequestIdInfo;
import com.mivanix.adsdk.widget.AdFocusPictureView;

import java.util.ArrayList;
import java.util.List;

/**
 * 集合第三方聚屏广告
 */

public class XKXFocusPictureAd implements ShowData<ReturnCode> {
    private final String TAG = XKXFocusPictureAd.class.getSimpleName();
    /**
     * Number of ads asked from a platform; set from AdOption.getAmount() and capped at 10.
     */
    private int adCountNum = 0;
    private Context mContext;
    private ADFocusLoadListener mNativeListener;
    private HttpService httpService;
    private String reqtagid;
    private String mediaid;
    private String posid;
    /**
     * Last non-null server reply, kept so loadAdFailed can read its bottom creative for the one
     * fallback attempt.
     */
    private ReturnCode returnCode;
    private int width;
    private int height;
    private int imgWidth;
    private int imgHeight;
    /**
     * Stays 0 until a reply sets it, so failures reported during option checks or before any reply
     * pass 0.
     */
    private int adType;
    private int position;
    /**
     * Style string handed unchanged to every AdFocusPictureView this class builds.
     */
    private String infoStyle = "1";
    private TextOption mTextOption;
    private BaseTimer baseTimer;
    /**
     * Cleared by getData at the start of each request and set only by the timer callback; every
     * result path checks it first.
     */
    private boolean isTimeOut;
    /**
     * Timeout handed to BaseTimer. A value of 0 or less means the caller gave none, which lets
     * setData start a timer from the server's adTimeOut instead.
     */
    private int adDelay = 0;
    private String requestId;
    private String processId;

    //监测的urls
    private boolean isExistBottom;
    /**
     * Passed with each monitor URL to DspBuriedPoint. It and the URL fields below come from
     * whichever creative is current, so the bottom-creative fallback overwrites them.
     */
    private boolean isListen;
    private String listenDspRespUrl;
    private String listenReqUrl;
    private String listenRespUrl;
    private String listenRespFailUrl;
    private String listenRespTimeOutUrl;
    /**
     * Exposure and click URLs from the server reply, copied onto every third-party ad of the
     * batch; default creatives use their own instead.
     */
    private List<String> exposureUrlList;
    private String clickUrl;

    public XKXFocusPictureAd(Context context) {
        mContext = context;
    }

    /**
     * Entry point. Each failed check reports through adListener and returns before any timer
     * starts or request is sent. Only the final branch stores the options in fields, because the
     * async callbacks read them from there.
     */
    public void loadNativeAd(@NonNull AdOption adOption, @NonNull TextOption textOption, @NonNull ADFocusLoadListener adListener) {
        LogConsole.d(TAG, "SDK版本android2.4.6", "ll");
        // A slot is named either by tagId alone or by mediaId plus posId together; failing both
        // ways gives a failure here.
        if (TextUtils.isEmpty(adOption.getTagId()) && (TextUtils.isEmpty(adOption.getMediaId()) || TextUtils.isEmpty(adOption.getPosId()))) {
            //错误码  不够清晰
            adListener.onNativeFail("NoaID or posId se medit", adType, "", position);
        } else if ((TextUtils.isEmpty(adOption.getMediaId()) || TextUtils.isEmpty(adOption.getPosId())) && TextUtils.isEmpty(adOption.getTagId())) {
            //错误码  不够清晰
            adListener.onNativeFail("No tagid set", adType, "", position);
        } else if (adOption.getWidth() == 0 || adOption.getHeight() == 0) {
            // Failures name the slot by tagId when it is set and by posId otherwise; every later
            // failure report follows the same rule.
            if (!TextUtils.isEmpty(adOption.getTagId())) {
                adListener.onNativeFail("No width or height set", adType, adOption.getTagId(), position);
            } else {
                adListener.onNativeFail("No width or height set", adType, adOption.getPosId(), position);
            }
        } else {
            // One id per load, sent with the request and with each count report so they can be
            // matched.
            requestId = RequestIdInfo.getRequestId();
            // The timeout is multiplied by 1000 and truncated; for example 1.5 gives 1500 and
            // 0.0004 gives 0.
            int timeOut = (int) (adOption.getTimeout() * 1000.0);
            // At or below MAX_DEALY the value is kept, but the timer starts only if it is
            // positive; larger values are clamped to MAX_DEALY and always start the timer.
            if (timeOut <= Constants.MAX_DEALY) {
                adDelay = timeOut;
                if (timeOut > 0) {
                    startTimer();
                }
            } else {
                adDelay = Constants.MAX_DEALY;
                startTimer();
            }
            width = adOption.getWidth();
            height = adOption.getHeight();
            imgWidth = adOption.getImgWidth();
            imgHeight = adOption.getImgHeight();
            reqtagid = adOption.getTagId();
            mediaid = adOption.getMediaId();
            posid = adOption.getPosId();
            position = adOption.getPosition();
            processId = adOption.getProcessId();
            mTextOption = textOption;
            //加载数据的统计 记录请求的个数
            DspBuriedPoint.getInstance().listenForCount(mContext, TAG, reqtagid, mediaid, posid, requestId);

            mNativeListener = adListener;
            int adCount = adOption.getAmount();
            // For example, an amount of 15 gives 10 and 3 gives 3; zero or negative amounts are
            // passed on unchanged.
            adCountNum = adCount > 10 ? 10 : adCount;
            int adWidth = adOption.getWidth();
            int adHeight = adOption.getHeight();
            // Only tagId is passed; mediaid and posid are read from the fields set above, so they
            // must be assigned before this call.
            getData(adOption.getTagId(), adWidth, adHeight);
        }
    }

    //开始获取广告数据  上送id  信息
    private void getData(String id, int adWidth, int adHeight) {
        // Resets the flag so a timeout from an earlier load on this instance does not block the
        // new reply.
        isTimeOut = false;
        SendCode sendCode = new SendCode();
        SendCode.Adposition adposition = new SendCode.Adposition();
        adposition.setReqtagid(id);
        adposition.setMediaid(mediaid);
        adposition.setPosid(posid);
        adposition.setWidth(adWidth + "");
        adposition.setHeight(adHeight + "");
        adposition.setCreativetype(Constants.CREATIVE_TYPE_FEED);
        //添加唯一标识对象
        adposition.setRequestid(requestId);
        adposition.setProcessId(processId);

        //添加获取设备信息
        try {
            // If reading device info throws, the error is logged and the request is still sent
            // without a device block.
            GetDeviceBeanUtils getDeviceBeanUtils = new GetDeviceBeanUtils(mContext);
            sendCode.setDevice(getDeviceBeanUtils.getInnerDeviceBean());
        } catch (Exception e) {
            Log.e(TAG, "xkxsdk:get phone info error");
        }

        SendCode.App app = new SendCode.App();
        app.setSdkversion(Constants.SDK_VERSION_NAME);
        sendCode.setApp(app);

        sendCode.setAdposition(adposition);


        // Counts the request sent to the server, separately from the load count made in
        // loadNativeAd.
        DspBuriedPoint.getInstance().listenDPSForCount(mContext, TAG, id, mediaid, posid, requestId);
        String postData = JsonUtil.toJson(sendCode);
        // The service is fetched lazily and then reused for later loads on this instance.
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        // Passing this makes the service answer through setData for a parsed reply or setMessage
        // for an error.
        httpService.getADData(this, postData, mContext);
    }

    /**
     * Reuses one BaseTimer per instance. It runs for adDelay, so adDelay must be set before any
     * call here.
     */
    private void startTimer() {
        if (baseTimer == null) baseTimer = new BaseTimer();
        // When the timer fires first, it reports the timeout URL, raises the flag, tells the
        // listener once and then ends the timer.
        baseTimer.startInterval(adDelay, new BaseTimer.TimerCallBack() {
            @Override
            public void callback() {
                //超时监测
                DspBuriedPoint.getInstance().listenRespTimeOutUrl(mContext, TAG, isListen, listenRespTimeOutUrl);
                // Set before the failure is reported. Every later callback of this request checks
                // this flag and returns before reaching the listener.
                isTimeOut = true;
                LogConsole.d(TAG, "xkxSdk timeOut", "ll");
                if (!TextUtils.isEmpty(reqtagid)) {
                    mNativeListener.onNativeFail("xkxSdk timeOut", adType, reqtagid, position);
                } else {
                    mNativeListener.onNativeFail("xkxSdk timeOut", adType, posid, position);
                }
                // Kills the timer after its first firing, so the timeout is reported only once for
                // this request.
                stopTimer();
            }
        });
    }

    /**
     * Null-safe and only kills a running timer, so every success and failure path can call it even
     * when no timer was started.
     */
    private void stopTimer() {
        if (baseTimer != null) {
            if (baseTimer.isRunning()) {
                baseTimer.killTimer();
            }
        }
    }

    @Override
    public void setData(ReturnCode returnData, String json) {
        // A reply after the timeout is counted as late and dropped; the listener has already been
        // told.
        if (isTimeOut) {
            DspBuriedPoint.getInstance().listenBeforeDPSTimeOut(mContext, TAG, reqtagid, mediaid, posid, requestId);
            return;
        }
        if (returnData == null) {
            if (!TextUtils.isEmpty(reqtagid)) {
                mNativeListener.onNativeFail("return data is null", adType, reqtagid, position);
            } else {
                mNativeListener.onNativeFail("return data is null", adType, posid, position);
            }
            stopTimer();
        } else {
            returnCode = returnData;
            String respType = returnData.getRespType();
            // A third-party reply hands off to a platform SDK, a default reply is rendered
            // directly, and any other respType makes no listener call here, leaving only a running
            // timer to report.
            if (Constants.RESP_TYPE_THIRDPARTY.equals(respType)) {
                LogConsole.d(TAG, "第三方创意");
                // The creative type must be present and non-empty, since it is parsed as the
                // platform code below.
                if (returnData.getThirdPartyCreative() != null && returnData.getThirdPartyCreative().getType() != null
                        && !"".equals(returnData.getThirdPartyCreative().getType())) {
                    // adTimeOut must be a decimal integer string, or Integer.parseInt throws here.
                    int delayTime = Integer.parseInt(returnData.getAdTimeOut());
                    // The server timeout is used only when the caller gave none; for example,
                    // caller timeout 0 and adTimeOut "3000" start a 3000 timer, while caller
                    // timeout 2.0 keeps 2000.
                    if (adDelay <= 0) {
                        adDelay = delayTime;
                        startTimer();
                    }

                    // isExistBottom is set only on this third-party path, so the bottom fallback
                    // never applies to default creatives.
                    isExistBottom = returnData.isExistBottom();
                    isListen = returnData.getThirdPartyCreative().isListen();
                    listenReqUrl = returnData.getThirdPartyCreative().getListenReqUrl();
                    listenRespUrl = returnData.getThirdPartyCreative().getListenRespUrl();
                    listenDspRespUrl = returnData.getThirdPartyCreative().getListenDspRespUrl();
                    listenRespFailUrl = returnData.getThirdPartyCreative().getListenRespFailUrl();
                    listenRespTimeOutUrl = returnData.getThirdPartyCreative().getListenRespTimeOutUrl();
                    exposureUrlList = returnData.getThirdPartyCreative().getExposureUrl();
                    clickUrl = returnData.getThirdPartyCreative().getClickUrl();

                    // The type string becomes the platform code that selectAdType switches on and
                    // that every later listener call reports.
                    adType = Integer.parseInt(returnData.getThirdPartyCreative().getType());
                    DspBuriedPoint.getInstance().listenDspRespUrl(mContext, TAG, isListen, listenDspRespUrl);
                    // The platform tag id and account id come from the reply, not from the
                    // caller's AdOption.
                    selectAdType(adType, returnData.getThirdPartyCreative().getTagId(), returnData.getThirdPartyCreative().getAccountId(), returnData);

                } else {
                    //错误码 错误类型
                    mNativeListener.onNativeFail("return data is null", adType, TextUtils.isEmpty(reqtagid) ? posid : reqtagid, position);
                    stopTimer();
                }
            } else if (Constants.RESP_TYPE_DEFAULT.equals(respType)) {
                // Default creatives are reported with DEFAULT_AD as their type.
                LogConsole.d(TAG, "默认创意");
                adType = Constants.DEFAULT_AD;
                // An empty list fails at once and stops any caller-set timer before the server
                // timeout could start another.
                if (returnData.getDefaultCreativeList().isEmpty()) {
                    stopTimer();
                    //错误码  错误类型  不够清晰
                    if (!TextUtils.isEmpty(reqtagid)) {
                        mNativeListener.onNativeFail("return data is null", adType, reqtagid, position);
                    } else {
                        mNativeListener.onNativeFail("return data is null", adType, posid, position);
                    }
                    return;
                }

                int delayTime = Integer.parseInt(returnData.getAdTimeOut());
                if (adDelay <= 0) {
                    adDelay = delayTime;
                    startTimer();
                }
                // Monitor URLs come from the first creative only, though each creative keeps its
                // own click and exposure URLs.
                ReturnCode.DefaultCreative defaultCreative = returnData.getDefaultCreativeList().get(0);
                isListen = defaultCreative.isListen();
                listenReqUrl = defaultCreative.getListenReqUrl();
                listenRespUrl = defaultCreative.getListenRespUrl();
                listenDspRespUrl = defaultCreative.getListenDspRespUrl();
                listenRespFailUrl = defaultCreative.getListenRespFailUrl();
                listenRespTimeOutUrl = defaultCreative.getListenRespTimeOutUrl();

                DspBuriedPoint.getInstance().listenDspRespUrl(mContext, TAG, isListen, listenDspRespUrl);
                // No SDK request is needed; the creatives in the reply are turned into views right
                // away.
                xkxNativeAd(returnData.getDefaultCreativeList());
            }
        }
    }

    /**
     * The adType parameter takes precedence over the field of the same name; callers pass the
     * field's current value. Each known platform reports its request URL before the SDK call
     * starts.
     */
    private void selectAdType(int adType, String tagId, String accountId, ReturnCode t) {
        switch (adType) {
            case Constants.BAIDU:
                LogConsole.d(TAG, "baidu", "ll");
                DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
                getBdFeedNativeData(tagId, t);
                break;
            case Constants.TENGXUN:
                LogConsole.d(TAG, "tencent", "ll");
                DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
                getTXFeedNativeData(accountId, tagId, t);
                break;
            case Constants.CSJ:
                LogConsole.d(TAG, "csj", "ll");
                DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
                getCSJFeedNativeData(tagId, t);
                break;
            // An unknown code fails the load with the code reported as the type.
            default:
                //错误码 错误类型  不够清晰
                if (!TextUtils.isEmpty(reqtagid)) {
                    mNativeListener.onNativeFail("no third adType", adType, reqtagid, position);
                } else {
                    mNativeListener.onNativeFail("no third adType", adType, posid, position);
                }
                stopTimer();
                break;
        }
    }

    /**
     * Gives ReturnCode as the class for the server reply handed to setData.
     */
    @Override
    public Class<ReturnCode> getDataClass() {
        return ReturnCode.class;
    }

    /**
     * Error path of the server request; the service's message becomes the failure reason unless
     * the timer has already fired.
     */
    @Override
    public void setMessage(String message) {
        if (isTimeOut) {
            DspBuriedPoint.getInstance().listenBeforeDPSTimeOut(mContext, TAG, reqtagid, mediaid, posid, requestId);
            return;
        }
        if (!TextUtils.isEmpty(reqtagid)) {
            mNativeListener.onNativeFail(message, adType, reqtagid, position);
        } else {
            mNativeListener.onNativeFail(message, adType, posid, position);
        }
        stopTimer();
    }

    /**
     * Shared failure path for the three platform loaders. The platform argument is not read. A
     * bottom creative gets one retry; otherwise the listener is told and the timer stopped.
     */
    private void loadAdFailed(String platform, String errorInfo) {
        // The failure URL is reported before the timeout check, so a platform failure that
        // arrives after the timeout is still reported but never reaches the listener.
        DspBuriedPoint.getInstance().listenRespFailUrl(mContext, TAG, isListen, listenRespFailUrl);
        if (isTimeOut) {
            return;
        }
        // isExistBottom is cleared before the retry, so a second platform failure goes to the
        // listener instead of looping.
        if (isExistBottom && returnCode != null) {
            isExistBottom = false;
            ReturnCode.BottomCreativeBean bottomCreativeBean = returnCode.getBottomCreative();

            isListen = bottomCreativeBean.isListen();
            listenReqUrl = bottomCreativeBean.getListenReqUrl();
            listenRespUrl = bottomCreativeBean.getListenRespUrl();
            listenDspRespUrl = bottomCreativeBean.getListenDspRespUrl();
            listenRespFailUrl = bottomCreativeBean.getListenRespFailUrl();
            listenRespTimeOutUrl = bottomCreativeBean.getListenRespTimeOutUrl();
            exposureUrlList = bottomCreativeBean.getExposureUrl();
            clickUrl = bottomCreativeBean.getClickUrl();

            // The bottom creative's type must parse as an integer; the running timer is neither
            // restarted nor extended for the retry.
            adType = Integer.parseInt(bottomCreativeBean.getType());
            selectAdType(adType, bottomCreativeBean.getTagId(), bottomCreativeBean.getAccountId(), returnCode);
        } else {
            //错误码 不够准确
            if (!TextUtils.isEmpty(reqtagid)) {
                mNativeListener.onNativeFail(errorInfo, adType, reqtagid, position);
            } else {
                mNativeListener.onNativeFail(errorInfo, adType, posid, position);
            }
            stopTimer();
        }
    }


    /**
     * Asks the ByteDance SDK for up to adCountNum feed ads with a fixed accepted image size of 640
     * by 320.
     */
    private void getCSJFeedNativeData(String tagId, ReturnCode t) {
        AdSlot mAdSlot = new AdSlot.Builder()
                .setCodeId(tagId)//广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(adCountNum)
                .build();
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(mContext);
        // Both callbacks may arrive after the timer fired; onError goes through loadAdFailed,
        // which checks the flag itself.
        mTTAdNative.loadFeedAd(mAdSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                loadAdFailed("csj", "load error : " + code + ", " + message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // The response URL is reported before the timeout check, so late results are still
                // counted.
                DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG, isListen, listenRespUrl);
                if (isTimeOut) {
                    return;
                }
                // The timer stops before the list is checked, so an empty list fails without the
                // timeout also firing.
                stopTimer();
                if (ads != null && ads.size() > 0) {
                    List<AdFocusPictureView> resList = new ArrayList<>();
                    for (int i = 0; i < ads.size(); i++) {
                        NMGNativeResponse response = new NMGNativeResponse();
                        // Only the first image of each ad is used, so each ad needs at least one
                        // image.
                        response.setImgUrlOne(ads.get(i).getImageList().get(0).getImageUrl());
                        response.setLogoBitmap(ads.get(i).getAdLogo());
                        response.setTitle(ads.get(i).getTitle());
                        response.setTTData(ads.get(i));
                        // Click and exposure URLs come from the server's reply for the creative
                        // being loaded, not from the platform ad, and every ad in the list shares
                        // them.
                        response.setClickUrl(clickUrl);
                        response.setExposureUrl(exposureUrlList);
                        response.setShowAdDesc(true);

                        AdFocusPictureView adFocusPictureView = new AdFocusPictureView(mContext, infoStyle, response, width, height, imgWidth, imgHeight, mTextOption);
                        resList.add(adFocusPictureView);
                    }
                    // Success reports reqtagid as given, while the failure branch below falls back
                    // to posid.
                    mNativeListener.onNativeLoad(resList, adType, reqtagid, position);
                } else {
                    //错误码 错误类型 没有广告数据
                    if (!TextUtils.isEmpty(reqtagid)) {
                        mNativeListener.onNativeFail("csjData is null", adType, reqtagid, position);
                    } else {
                        mNativeListener.onNativeFail("csjData is null", adType, posid, position);
                    }
                }
            }
        });
    }

    /**
     * Asks the Tencent SDK for ads, using the reply's account id as the app id and its tag id as
     * the placement.
     */
    private void getTXFeedNativeData(String accountId, String tagId, ReturnCode t) {
        NativeUnifiedAD mAdManager = new NativeUnifiedAD(mContext, accountId, tagId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG, isListen, listenRespUrl);
                if (isTimeOut) {
                    return;
                }
                stopTimer();
                // Unlike the other loaders, this one never calls setShowAdDesc and sets no logo on
                // the response.
                if (list != null && list.size() > 0) {

                    List<AdFocusPictureView> resList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        NMGNativeResponse nmgNativeResponse = new NMGNativeResponse();
                        nmgNativeResponse.setImgUrlOne(list.get(i).getImgUrl());
                        nmgNativeResponse.setTitle(list.get(i).getTitle());
                        nmgNativeResponse.setTXData(list.get(i));
                        nmgNativeResponse.setClickUrl(clickUrl);
                        nmgNativeResponse.setExposureUrl(exposureUrlList);

                        AdFocusPictureView adFocusPictureView = new AdFocusPictureView(mContext, infoStyle, nmgNativeResponse, width, height, imgWidth, imgHeight, mTextOption);
                        resList.add(adFocusPictureView);
                    }
                    mNativeListener.onNativeLoad(resList, adType, reqtagid, position);
                } else {
                    //错误码 错误类型 不够清晰
                    if (!TextUtils.isEmpty(reqtagid)) {
                        mNativeListener.onNativeFail("tencentData is null", adType, reqtagid, position);
                    } else {
                        mNativeListener.onNativeFail("tencentData is null", adType, posid, position);
                    }

                }
            }

            // A no-ad result counts as a platform failure, so it can trigger the bottom-creative
            // retry.
            @Override
            public void onNoAD(AdError adError) {
                loadAdFailed("tencent", adError.getErrorMsg());
            }

        });
        // The request starts only here, after the listener has been attached in the constructor.
        mAdManager.loadData(adCountNum);
    }

    /**
     * Asks the Baidu SDK for ads on the given tag id; adCountNum is not passed to this SDK.
     */
    private void getBdFeedNativeData(String tagId, ReturnCode t) {
        BaiduNative baiduNative = new BaiduNative(mContext, tagId,
                new BaiduNative.BaiduNativeNetworkListener() {
                    // Error codes are turned into text with toString and go through the shared
                    // failure path.
                    @Override
                    public void onNativeFail(NativeErrorCode nativeErrorCode) {
                        loadAdFailed("baidu", nativeErrorCode.toString());
                    }

                    @Override
                    public void onNativeLoad(List<NativeResponse> nativeResponseList) {
                        // Same order as the other loaders: report the response, drop it if timed
                        // out, stop the timer, then build views.
                        DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG, isListen, listenRespUrl);
                        if (isTimeOut) {
                            return;
                        }
                        stopTimer();
                        if (nativeResponseList != null && nativeResponseList.size() > 0) {
                            List<AdFocusPictureView> resList = new ArrayList<>();
                            for (int i = 0; i < nativeResponseList.size(); i++) {
                                NMGNativeResponse nmgNativeResponse = new NMGNativeResponse();
                                // Baidu ads supply a logo URL instead of the bitmap logo used for
                                // ByteDance ads.
                                nmgNativeResponse.setImgUrlOne(nativeResponseList.get(i).getImageUrl());
                                nmgNativeResponse.setLogoUrl(nativeResponseList.get(i).getBaiduLogoUrl());
                                nmgNativeResponse.setTitle(nativeResponseList.get(i).getTitle());
                                nmgNativeResponse.setBDData(nativeResponseList.get(i));
                                nmgNativeResponse.setClickUrl(clickUrl);
                                nmgNativeResponse.setExposureUrl(exposureUrlList);
                                nmgNativeResponse.setShowAdDesc(true);

                                AdFocusPictureView adFocusPictureView = new AdFocusPictureView(mContext, infoStyle, nmgNativeResponse, width, height, imgWidth, imgHeight, mTextOption);
                                resList.add(adFocusPictureView);
                            }
                            mNativeListener.onNativeLoad(resList, adType, reqtagid, position);
                        } else {
                            //错误码 错误类型    不够清晰
                            if (!TextUtils.isEmpty(reqtagid)) {
                                mNativeListener.onNativeFail("baiduData is null", adType, reqtagid, position);
                            } else {
                                mNativeListener.onNativeFail("baiduData is null", adType, posid, position);
                            }

                        }
                    }
                });
        // The request parameters are built with downloadAppConfirmPolicy set to 1 and sent at
        // once.
        RequestParameters requestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
        baiduNative.makeRequest(requestParameters);

    }

    // 小开信展示接口
    private void xkxNativeAd(List<ReturnCode.DefaultCreative> defaultCreativeList) {
        // Builds views straight from the server's default creatives. The timeout check comes first
        // because setData may have just started a timer from adTimeOut.
        if (isTimeOut) {
            return;
        }
        stopTimer();
        // The response URL is reported before the request URL, both taken from the first creative.
        if (defaultCreativeList != null && defaultCreativeList.size() > 0) {
            DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG, isListen, listenRespUrl);
            DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
            List<AdFocusPictureView> resList = new ArrayList<>();
            for (ReturnCode.DefaultCreative defaultCreative : defaultCreativeList) {
                NMGNativeResponse nmgNativeResponse = new NMGNativeResponse();
                nmgNativeResponse.setImgUrlOne(defaultCreative.getMaterialPathOne());
                nmgNativeResponse.setTitle(defaultCreative.getInfoTitle());
                nmgNativeResponse.setNMGData(defaultCreative);
                // Each creative carries its own click and exposure URLs, unlike third-party ads,
                // which share the reply's URLs.
                nmgNativeResponse.setClickUrl(defaultCreative.getClickUrl());
                nmgNativeResponse.setExposureUrl(defaultCreative.getExposureUrl());
                nmgNativeResponse.setShowAdDesc(true);

                AdFocusPictureView adFocusPictureView = new AdFocusPictureView(mContext, infoStyle, nmgNativeResponse, width, height, imgWidth, imgHeight, mTextOption);
                resList.add(adFocusPictureView);
            }
            mNativeListener.onNativeLoad(resList, adType, reqtagid, position);
        } else {
            if (!TextUtils.isEmpty(reqtagid)) {
                mNativeListener.onNativeFail("xkxData is null", adType, reqtagid, position);
            } else {
                mNativeListener.onNativeFail("xkxData is null", adType, posid, position);
            }
        }


    }
}
