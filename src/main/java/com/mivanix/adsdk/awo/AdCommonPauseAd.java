/*
 * Shows a pause ad inside this RelativeLayout. It first asks the SDK's own server which
 * third-party network to use, then loads and renders an ad from Baidu, Tencent or CSJ. A
 * showAdView overload records the ids and listener and may start a timeout timer; getData then
 * posts a JSON request through HttpService, which answers through setData or setMessage. setData
 * stores the creative's tracking URLs in fields, and selectAdType dispatches to the matching
 * network loader. A load failure falls back once to a bottom creative when the server supplied
 * one. Once the timer sets isTimeOut, later callbacks stop before touching the view or the
 * listener.
 */
package com.mivanix.adsdk.awo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.mivanix.adsdk.R;
import com.mivanix.adsdk.common.Constants;
import com.mivanix.adsdk.conf.TTAdManagerHolder;
import com.mivanix.adsdk.entity.ReturnCode;
import com.mivanix.adsdk.entity.SendCode;
import com.mivanix.adsdk.http.DspBuriedPoint;
import com.mivanix.adsdk.http.HttpService;
import com.mivanix.adsdk.http.ShowData;
import com.mivanix.adsdk.imageloader.XKXImageLoader;
import com.mivanix.adsdk.listener.AwoPauseAdViewListener;
import com.mivanix.adsdk.tools.BaseTimer;
import com.mivanix.adsdk.tools.GetDeviceBeanUtils;
import com.mivanix.adsdk.tools.JsonUtil;
import com.mivanix.adsdk.tools.LogConsole;
import com.mivanix.adsdk.tools.RequestIdInfo;
import com.mivanix.adsdk.tools.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class AdCommonPauseAd extends RelativeLayout implements ShowData<ReturnCode>, View.OnClickListener{
    /**
     * Passed to every DspBuriedPoint call and log line, so all reports from this view carry the
     * same label.
     */
    private final String TAG = "xkxSDK_PauseAd";

    private Context mContext;
    private LinearLayout llSingOut;
    private ImageView ivSignOut;
    private AwoPauseAdViewListener awoPauseAdViewListener;
    private FrameLayout mBannerContainer;
    /**
     * Tencent ad data kept after a successful load; it is bound to mContainer in initTencentAd.
     */
    private NativeUnifiedADData mAdData;
    /**
     * Container from the inflated layout that the Tencent ad is bound to; Baidu and CSJ render
     * into mBannerContainer instead.
     */
    private NativeAdContainer mContainer;

    /**
     * Either reqtagid or mediaid and posid are filled, depending on the overload used; all three
     * are copied into the request and into the tracking calls.
     */
    private String reqtagid;
    private String mediaid;
    private String posid;
    /**
     * A new value is taken on each showAdView call and sent with the request and with every
     * counting event.
     */
    private String requestId;

    /**
     * Cleared after the first fallback attempt, so a second failure ends the chain instead of
     * retrying again.
     */
    private boolean isExistBottom;// 是否存在轮选
    private String clickUrl;
    private long showTime;
    private String clickX;
    private String clickY;
    private long clickTime;

    /**
     * Tracking switch and URLs for the creative being loaded; loadAdFailed overwrites them with
     * the bottom creative's values, so later reports go to the fallback's URLs.
     */
    private boolean isListen;
    private String listenReqUrl;
    private String listenRespUrl;
    private String listenDspRespUrl;
    private String listenRespFailUrl;
    private String listenRespTimeOutUrl;

    /**
     * Impression URLs reported through exposureAd once an ad is shown.
     */
    private List<String> exposureUrlList;

    /**
     * Kept so onClick can forward a click on the Baidu image to this response.
     */
    private NativeResponse nativeResponse;
    private boolean isShowCSJ;// CSJ广告的展现会调用多次，先用这个做一个控制

    /**
     * Set only by the timer callback and never cleared, so a timed-out view ignores every later ad
     * result.
     */
    private boolean isTimeOut;
    /**
     * In milliseconds; -1 means the caller gave no timeout, in which case setData takes the value
     * sent by the server.
     */
    private int adDelay = -1;// 超时时间
    /**
     * Starts at 0, so failures reported before the server reply carry type 0.
     */
    private int adType;// 广告类型

    private BaseTimer baseTimer;// 计算超时
    private HttpService httpService;

    private ReturnCode returnCode;// 轮选中使用

    private boolean isClickCSJ;

    /**
     * Set only by the overloads that take it, then sent in the request by getData.
     */
    private String processId;

    public AdCommonPauseAd(Context context) {
        this(context,null);
    }

    /**
     * Inflates the layout into this view and caches its children: the Tencent path uses
     * mContainer, ivSignOut and llSingOut, while Baidu and CSJ render into mBannerContainer.
     */
    public AdCommonPauseAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        final View view = LayoutInflater.from(context).inflate(R.layout.ad_common_pause_ad,this);
        mContainer = (NativeAdContainer) view.findViewById(R.id.native_ad_container);
        ivSignOut = (ImageView) view.findViewById(R.id.iv_sign_out);
        llSingOut = (LinearLayout) view.findViewById(R.id.ll_sign_out);
        mBannerContainer = (FrameLayout) view.findViewById(R.id.banner_container);
    }

    /**
     * No client timeout here, so adDelay stays -1 and the timer waits for the server's value in
     * setData.
     */
    public void showAdView(Context activity , String rtId , int width, int height,
                           AwoPauseAdViewListener listener) {
        Log.d(TAG,"SDK版本android2.4.6");
        mContext = activity;
        awoPauseAdViewListener = listener;
        reqtagid = rtId;
        requestId = RequestIdInfo.getRequestId();
        // Counted before the request is built, so every attempt is recorded even if the request
        // later fails.
        DspBuriedPoint.getInstance().listenForCount(activity, TAG, reqtagid, mediaid, posid, requestId);
        getData(width,height);
    }

    /**
     * Same flow keyed by media and position ids; reqtagid keeps whatever value it already had.
     */
    public void showAdView(Context activity , String mediaid,  String posid, int width, int height,
                           AwoPauseAdViewListener listener) {
        Log.d(TAG,"SDK版本android2.4.6");
        mContext = activity;
        awoPauseAdViewListener = listener;
        this.mediaid = mediaid;
        this.posid = posid;
        requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(activity, TAG, reqtagid, mediaid, posid, requestId);
        getData(width, height);
    }

    public void showAdView(Context activity , String rtId , int width, int height, String processId,
                           AwoPauseAdViewListener listener) {
        // Stored before delegating because getData reads the field when it builds the request.
        this.processId = processId;
        this.showAdView(activity, rtId, width, height, listener);
    }

    public void showAdView(Context activity , String mediaid,  String posid, int width, int height, String processId,
                           AwoPauseAdViewListener listener) {
        this.processId = processId;
        this.showAdView(activity, mediaid, posid, width, height, listener);
    }

    /**
     * Like the plain rtId overload, but with a caller timeout given in seconds.
     */
    public void showAdView(Context activity , String rtId , int width, int height, double delaySeconds,
                           AwoPauseAdViewListener listener) {
        Log.d(TAG,"SDK版本android2.4.6");
        mContext = activity;
        awoPauseAdViewListener = listener;
        reqtagid = rtId;
        requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(activity, TAG, reqtagid, mediaid, posid, requestId);
        // Seconds become milliseconds with truncation: 2.5 gives 2500, while 0.0004 gives 0, which
        // leaves no timer here and lets setData use the server timeout.
        int delayMillis = (int) (delaySeconds * 1000);
        // Values up to MAX_DEALY are used as they are, but only positive ones start the timer;
        // anything larger is capped at MAX_DEALY. Example: 2500 under the cap starts a 2500 ms
        // timer.
        if (delayMillis <= Constants.MAX_DEALY) {
            adDelay = delayMillis;
            if (adDelay > 0)
                this.startTimer();
        } else {
            adDelay = Constants.MAX_DEALY;
            this.startTimer();
        }
        // The timer is already running at this point, so the server round trip counts toward the
        // timeout.
        getData(width,height);
    }

    /**
     * The mediaid/posid counterpart of the timeout overload above, with the same conversion and
     * capping.
     */
    public void showAdView(Context activity , String mediaid,  String posid, int width, int height,
                           double delaySeconds, AwoPauseAdViewListener listener) {
        Log.d(TAG,"SDK版本android2.4.6");
        mContext = activity;
        awoPauseAdViewListener = listener;
        this.mediaid = mediaid;
        this.posid = posid;
        requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(activity, TAG, reqtagid, mediaid, posid, requestId);
        int delayMillis = (int) (delaySeconds * 1000);
        if (delayMillis <= Constants.MAX_DEALY) {
            adDelay = delayMillis;
            if (adDelay > 0)
                this.startTimer();
        } else {
            adDelay = Constants.MAX_DEALY;
            this.startTimer();
        }
        getData(width,height);
    }

    public void showAdView(Context activity , String rtId , int width, int height,
                           double delaySeconds, String processId, AwoPauseAdViewListener listener) {
        // processId must be set before delegating, since the delegate goes on to getData.
        this.processId = processId;
        this.showAdView(activity, rtId, width, height, delaySeconds, listener);
    }

    public void showAdView(Context activity , String mediaid,  String posid, int width, int height,
                           double delaySeconds, String processId, AwoPauseAdViewListener listener) {
        this.processId = processId;
        this.showAdView(activity, mediaid, posid, width, height, delaySeconds, listener);
    }

    /**
     * Clears every child of this layout, including the containers the ad networks render into.
     */
    public void closeAd() {
        removeAllViews();
    }

    /**
     * Creates one BaseTimer on first use and reuses it. When it fires, it reports the timeout,
     * sets isTimeOut, clears the views, tells the listener with the current adType and then kills
     * the timer.
     */
    private void startTimer() {
        if (baseTimer == null) baseTimer = new BaseTimer();
        baseTimer.startInterval(adDelay, new BaseTimer.TimerCallBack() {
            @Override
            public void callback() {
                DspBuriedPoint.getInstance().listenRespTimeOutUrl(mContext,TAG,isListen,listenRespTimeOutUrl);
                // Set before the listener call, so any network callback that arrives afterwards
                // returns early.
                isTimeOut = true;
                Log.d(TAG, "xkxSdk timeOut");
                removeAllViews();
                awoPauseAdViewListener.onAdFailed("xkxSdk timeOut", adType);
                baseTimer.killTimer();
            }
        });
    }

    /**
     * Called on each success and on each final failure; it does nothing when no timer exists or
     * the timer is no longer running.
     */
    private void stopTimer() {
        if (baseTimer != null && baseTimer.isRunning())
            baseTimer.killTimer();
    }

    /**
     * Builds the request: position ids, size as strings, the pause creative type, requestId and
     * processId, plus device and app version. Passing this to getADData makes the reply come back
     * through getDataClass, setData or setMessage.
     */
    private void getData(int width, int height){
        SendCode sendCode = new SendCode();
        SendCode.Adposition adposition = new SendCode.Adposition();
        adposition.setReqtagid(reqtagid);
        adposition.setMediaid(mediaid);
        adposition.setPosid(posid);
        adposition.setWidth(""+width);
        adposition.setHeight(""+height);
        adposition.setCreativetype(Constants.CREATIVE_TYPE_PAUSE);
        adposition.setRequestid(requestId);
        adposition.setProcessId(processId);
        // A device lookup failure is only logged, and the request is still sent without device
        // data.
        try {
            sendCode.setDevice(new GetDeviceBeanUtils(mContext).getInnerDeviceBean());
        } catch (Exception e) {
            Log.e(TAG,"xkxsdk:get phone info error");
        }
        SendCode.App app = new SendCode.App();
        app.setSdkversion(Constants.SDK_VERSION_NAME);
        sendCode.setApp(app);
        sendCode.setAdposition(adposition);
        String sendJson = JsonUtil.toJson(sendCode);
        // 埋点 将要请求DPS
        DspBuriedPoint.getInstance().listenDPSForCount(mContext, TAG, reqtagid, mediaid, posid, requestId);
        // Fetched on first use and kept for later requests from this view.
        if (httpService == null)
            httpService = HttpService.getInstance();
        httpService.getADData(this, sendJson, mContext);
    }

    /**
     * Handles the server reply. After a timeout it only records a late-response event. Only a
     * third-party reply whose creative has a non-empty type goes on to load an ad; a null reply, a
     * default reply or any other type fails at once.
     */
    @Override
    public void setData(ReturnCode returnCode, String message) {
        if (isTimeOut) {
            DspBuriedPoint.getInstance().listenBeforeDPSTimeOut(mContext, TAG, reqtagid, mediaid, posid, requestId);
            return;
        }
        if (returnCode == null) {
            awoPauseAdViewListener.onAdFailed("return data is null", adType);
            stopTimer();
        } else {
            this.returnCode = returnCode;
            String respType = returnCode.getRespType();
            if (Constants.RESP_TYPE_THIRDPARTY.equals(respType)){
                if (returnCode.getThirdPartyCreative() == null || returnCode.getThirdPartyCreative().getType() == null
                    ||  "".equals(returnCode.getThirdPartyCreative().getType())) {
                    awoPauseAdViewListener.onAdFailed("return data is error", adType);
                    stopTimer();
                } else {
                    // The server timeout applies only when the caller gave none. Example: caller
                    // passed 3 s, so adDelay is 3000 and the server value is ignored; caller
                    // passed nothing, so adDelay is -1 and is replaced here, and the timer starts
                    // now.
                    int delay = Integer.parseInt(returnCode.getAdTimeOut());
                    if (adDelay<=0) {
                        adDelay = delay;
                        startTimer();
                    }

                    isExistBottom = returnCode.isExistBottom();

                    // Copied into fields because the network callbacks and loadAdFailed read them
                    // later, and a fallback replaces them.
                    exposureUrlList = returnCode.getThirdPartyCreative().getExposureUrl();
                    clickUrl = returnCode.getThirdPartyCreative().getClickUrl();

                    isListen = returnCode.getThirdPartyCreative().isListen();
                    listenReqUrl = returnCode.getThirdPartyCreative().getListenReqUrl();
                    listenRespUrl = returnCode.getThirdPartyCreative().getListenRespUrl();
                    listenDspRespUrl = returnCode.getThirdPartyCreative().getListenDspRespUrl();
                    listenRespFailUrl = returnCode.getThirdPartyCreative().getListenRespFailUrl();
                    listenRespTimeOutUrl = returnCode.getThirdPartyCreative().getListenRespTimeOutUrl();

                    // Compared in selectAdType against Constants.TENGXUN, CSJ and BAIDU.
                    adType = Integer.parseInt(returnCode.getThirdPartyCreative().getType());

                    // 埋点 返回DSP广告数据
                    DspBuriedPoint.getInstance().listenDspRespUrl(mContext, TAG,
                            isListen, listenDspRespUrl);

                    selectAdType(adType, returnCode.getThirdPartyCreative().getTagId(),
                            returnCode.getThirdPartyCreative().getAccountId());
                }
            } else if (Constants.RESP_TYPE_DEFAULT.equals(respType)) {
                // 埋点 DSP广告无返回数据
                awoPauseAdViewListener.onAdFailed("return data is error", adType);
                stopTimer();
            } else {
                awoPauseAdViewListener.onAdFailed("return data is error", adType);
                stopTimer();
            }
        }
    }

    /**
     * Each known network first fires the request-tracking URL and then starts its loader. An
     * unknown type fails with type 0 rather than the stored adType.
     */
    private void selectAdType(int adType, String tagId, String accountId) {
        if (adType == Constants.TENGXUN) {
            // 埋点 将要请求第三方广告
            DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
            LogConsole.d(TAG,"tencent","ll");
            adTencent(accountId, tagId);
        } else if (adType == Constants.CSJ) {
            // 埋点 将要请求第三方广告
            DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
            LogConsole.d(TAG,"csj","ll");
            adCSJ(tagId);
        } else if (adType == Constants.BAIDU) {
            // 埋点 将要请求第三方广告
            DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
            LogConsole.d(TAG,"baidu","ll");
            adBaidu(tagId);
        } else {
            awoPauseAdViewListener.onAdFailed("no third adType",0);
            stopTimer();
        }
    }

    /**
     * Shared failure path for all three networks. The failure URL is reported even after a
     * timeout. Example: Tencent fails while isExistBottom is true, so the bottom creative's URLs
     * and type replace the current ones and selectAdType runs again; if that load also fails, the
     * else branch reports onAdFailed with the bottom creative's adType.
     */
    private void loadAdFailed(String platform, String errorMsg) {
        // 埋点 第三方广告无返回数据
        DspBuriedPoint.getInstance().listenRespFailUrl(mContext, TAG, isListen, listenRespFailUrl);
        if (isTimeOut)
            return;
        if (isExistBottom && returnCode != null) {
            // Cleared before retrying, so the fallback can run only once.
            isExistBottom = false;
            ReturnCode.BottomCreativeBean bottomCreativeBean = returnCode.getBottomCreative();

            isListen = bottomCreativeBean.isListen();

            exposureUrlList = bottomCreativeBean.getExposureUrl();
            clickUrl = bottomCreativeBean.getClickUrl();

            listenReqUrl = bottomCreativeBean.getListenReqUrl();
            listenRespUrl = bottomCreativeBean.getListenRespUrl();
            listenDspRespUrl = bottomCreativeBean.getListenDspRespUrl();
            listenRespFailUrl = bottomCreativeBean.getListenRespFailUrl();
            listenRespTimeOutUrl = bottomCreativeBean.getListenRespTimeOutUrl();
            this.adType = Integer.parseInt(bottomCreativeBean.getType());
            selectAdType(this.adType, bottomCreativeBean.getTagId(), bottomCreativeBean.getAccountId());
        } else {
            // No fallback left: the view is cleared and the listener gets the platform name and
            // the error joined by a colon.
            removeAllViews();
            awoPauseAdViewListener.onAdFailed(platform + ":" + errorMsg, this.adType);
            stopTimer();
        }
    }

    /**
     * 百度
     */
    private void adBaidu(String adPlaceId) {
        // adPlaceId is the tagId from the server. A load counts only if the first response has
        // both an image URL and a logo URL.
        BaiduNative baiduNative = new BaiduNative(mContext, adPlaceId,
                new BaiduNative.BaiduNativeNetworkListener() {

                    @Override
                    public void onNativeFail(NativeErrorCode nativeErrorCode) {
                        loadAdFailed("baidu", nativeErrorCode.toString());
                    }

                    @Override
                    public void onNativeLoad(List<NativeResponse> list) {
                        // 埋点 第三方广告返回数据
                        DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG,
                                isListen, listenRespUrl);
                        if (isTimeOut)
                            return;
                        if (list == null || list.size() == 0 ||
                                list.get(0).getImageUrl() == null ||
                                list.get(0).getBaiduLogoUrl() == null) {
                            loadAdFailed("baidu","bdResponse is null.");
                            return;
                        }
                        // Inflated without attaching, so it can be checked before being added;
                        // Baidu and CSJ share this layout.
                        View bannerImageView = LayoutInflater.from(mContext)
                                .inflate(R.layout.pause_ad_csj_native_ad, mBannerContainer, false);
                        if (bannerImageView == null) {
                            loadAdFailed("baidu","Banner View is null.");
                            return;
                        }
                        // The timer stops only once the view is ready, just before initBaiduAd
                        // reports success.
                        stopTimer();
                        mBannerContainer.removeAllViews();
                        mBannerContainer.addView(bannerImageView);
                        initBaiduAd(mBannerContainer, list.get(0));
                    }
                });
        baiduNative.makeRequest(new RequestParameters.Builder().
                downloadAppConfirmPolicy(1).build());
    }

    /**
     * Reports present and success as soon as the images are set, unlike Tencent, which waits for
     * exposure. Clicks do not come from a Baidu listener; they arrive through onClick on the
     * image. showTime is stored for click tracking.
     */
    private void initBaiduAd(View baiduView, NativeResponse nativeResponse) {
        XKXImageLoader imageLoader = XKXImageLoader.getInstance();
        ImageView nativeImage = (ImageView) baiduView.findViewById(R.id.iv_native_image);
        ImageView iconImage = (ImageView) baiduView.findViewById(R.id.iv_native_logo);
        nativeImage.setOnClickListener(this);
        imageLoader.displayImage(nativeResponse.getImageUrl(), nativeImage, true);
        imageLoader.displayImage(nativeResponse.getBaiduLogoUrl(), iconImage, true);
        awoPauseAdViewListener.onAdPresent(adType);
        awoPauseAdViewListener.onAdSuccess();
        this.nativeResponse = nativeResponse;
        nativeResponse.recordImpression(baiduView);
        showTime = TimeUtils.getTimeMillis();
        // 曝光埋点
        DspBuriedPoint.getInstance().exposureAd(mContext, TAG, exposureUrlList);
    }

    /**
     * 腾讯广点通
     */
    private void adTencent(String appId, String codeId) {
        // appId is the creative's accountId and codeId is its tagId, as passed from selectAdType.
        NativeUnifiedAD mAdManager = new NativeUnifiedAD(mContext,
                appId, codeId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // 埋点 第三方广告返回数据
                DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG,
                        isListen, listenRespUrl);
                if (isTimeOut)
                    return;
                // Only the first item is used, and only pattern types 4 and 1 are accepted; any
                // other type goes to loadAdFailed.
                if (list != null && list.size() > 0) {
                    int patternType = list.get(0).getAdPatternType();
                    if (patternType == 4
                            || patternType == 1) {
                        mAdData = list.get(0);
                        initTencentAd(mAdData);
                    } else
                        loadAdFailed("tencent","not NATIVE_1IMAGE_2TEXT and NATIVE_2IMAGE_2TEXT");
                } else
                    loadAdFailed("tencent","return NativeUnifiedADData is null");
            }

            @Override
            public void onNoAD(AdError adError) {
                loadAdFailed("tencent","errorCode=" + adError.getErrorCode() + ";errorMsg="+adError.getErrorMsg());
            }
        });
        // 内置浏览器
        mAdManager.setBrowserType(BrowserType.Inner);
        // 载入广告
        mAdManager.loadData(1);
    }

    /**
     * Shows the image in ivSignOut and makes llSingOut the clickable view inside mContainer. The
     * timer keeps running after binding and stops only in onADExposed, so a timeout can still fire
     * between load and exposure.
     */
    private void initTencentAd(NativeUnifiedADData data) {
        XKXImageLoader.getInstance().displayImage(data.getImgUrl(), ivSignOut, true);
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(llSingOut);

        data.bindAdToView(mContext, mContainer, null, clickableViews);
        data.setNativeAdEventListener(new NativeADEventListener() {

            @Override
            public void onADExposed() {
                // Success, the show time and exposure tracking are all tied to the SDK's exposure
                // event rather than to loading.
                if (isTimeOut) {
                    return;
                }
                stopTimer();
                awoPauseAdViewListener.onAdPresent(adType);
                awoPauseAdViewListener.onAdSuccess();
                showTime = TimeUtils.getTimeMillis();
                // 曝光埋点
                DspBuriedPoint.getInstance().exposureAd(mContext, TAG, exposureUrlList);
            }

            @Override
            public void onADClicked() {
                if (isTimeOut) {
                    return;
                }
                awoPauseAdViewListener.onAdClick();
                DspBuriedPoint.getInstance().clickAd(mContext, TAG, clickUrl,
                        showTime, clickX, clickY);
            }

            @Override
            public void onADError(AdError adError) {
                if (isTimeOut) {
                    return;
                }
                // An error after binding takes the same path as a load failure, so it may start
                // the bottom fallback.
                loadAdFailed("tencent","errorcode:" + adError.getErrorCode() + ",errormsg:"+adError.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {

            }
        });
    }

    /**
     * 穿山甲
     */
    private void adCSJ(String codeId) {
        // Requests a single native ad, using the server tagId as the code id.
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(mContext);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .setNativeAdType(1)
                .setAdCount(1)
                .build();

        mTTAdNative.loadNativeAd(adSlot,new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int i, String s) {
                loadAdFailed("csj","code=" + i + ",message=" + s);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                // 埋点 第三方广告返回数据
                DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG,
                        isListen, listenRespUrl);
                if (isTimeOut)
                    return;
                // Only the first ad is used; an empty list or a null first item counts as a
                // failure and may trigger the fallback.
                if (list == null || list.isEmpty() || list.get(0) == null) {
                    loadAdFailed("csj","return TTNativeAd is null.");
                    return;
                }
                View bannerImageView = LayoutInflater.from(mContext)
                        .inflate(R.layout.pause_ad_csj_native_ad, mBannerContainer, false);
                if (bannerImageView == null) {
                    loadAdFailed("csj","PauseAd View is null.");
                    return;
                }
                // Stopped before setCSJAdData, which can still reject the ad when its images or
                // logo are missing.
                stopTimer();
                mBannerContainer.removeAllViews();
                mBannerContainer.addView(bannerImageView);
                setCSJAdData(bannerImageView, list.get(0));
            }
        });
    }

    /**
     * Checks the material and shows the first image only when it is valid, then draws the logo
     * bitmap. onAdPresent fires right away, but onAdSuccess waits for the first onAdShow. The
     * whole inflated view is registered as clickable, and the creative list is empty.
     */
    private void setCSJAdData(View adView, TTNativeAd csjAd) {
        XKXImageLoader imageLoader = XKXImageLoader.getInstance();
        ImageView nativeImage = (ImageView) adView.findViewById(R.id.iv_native_image);
        ImageView iconImage = (ImageView) adView.findViewById(R.id.iv_native_logo);
        // 判断素材是否有值
        if (csjAd.getImageList() == null || csjAd.getImageList().isEmpty() || csjAd.getAdLogo() == null) {
            loadAdFailed("csj", "return TTNativeAd is null.");
            return;
        }
        // 封面图片显示
        TTImage image = csjAd.getImageList().get(0);
        if (image != null && image.isValid()) {
            imageLoader.displayImage(image.getImageUrl(), nativeImage, true);
        }
        // icon显示
        imageLoader.displayBitmap(csjAd.getAdLogo(),iconImage);
        awoPauseAdViewListener.onAdPresent(adType);

        List<View> clickViews = new ArrayList<>();
        clickViews.add(adView);
        List<View> creativeViews = new ArrayList<>();
        TTNativeAd.AdInteractionListener adInteractionListener = new TTNativeAd.AdInteractionListener() {

            // Both click callbacks share the same guard, listener call and tracking, so either
            // kind of click is counted in the same way.
            @Override
            public void onAdClicked(View view, TTNativeAd tTNativeAd) {
                if (isTimeOut) {
                    return;
                }
                awoPauseAdViewListener.onAdClick();
                DspBuriedPoint.getInstance().clickAd(mContext, TAG, clickUrl,
                        showTime, clickX, clickY);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd tTNativeAd) {
                if (isTimeOut) {
                    return;
                }
                awoPauseAdViewListener.onAdClick();
                DspBuriedPoint.getInstance().clickAd(mContext, TAG, clickUrl,
                        showTime, clickX, clickY);
            }

            @Override
            public void onAdShow(TTNativeAd tTNativeAd) {
                if (isTimeOut) {
                    return;
                }
                if (!isShowCSJ) {
                    awoPauseAdViewListener.onAdSuccess();
                    showTime = TimeUtils.getTimeMillis();
                    // 曝光埋点
                    DspBuriedPoint.getInstance().exposureAd(mContext, TAG, exposureUrlList);
                }
                // Set after the check, so only the first onAdShow reports success and exposure.
                isShowCSJ = true;
            }
        };
        csjAd.registerViewForInteraction((ViewGroup) adView, clickViews, creativeViews,null,adInteractionListener);
    }

    /**
     * Tells HttpService which type to parse the server reply into before it calls setData.
     */
    @Override
    public Class<ReturnCode> getDataClass() {
        return ReturnCode.class;
    }

    /**
     * Receives a request-level error message; after a timeout it only records the late event.
     * Otherwise it logs the message, reports the failure and stops the timer.
     */
    @Override
    public void setMessage(String message) {
        if (isTimeOut) {
            DspBuriedPoint.getInstance().listenBeforeDPSTimeOut(mContext, TAG, reqtagid, mediaid, posid, requestId);
            return;
        }
        Log.e(TAG, message);
        awoPauseAdViewListener.onAdFailed(message, adType);
        stopTimer();
    }

    /**
     * Only clicks on the Baidu image are handled, because the other networks report clicks through
     * their own listeners. The click goes to nativeResponse with the banner container, then to the
     * listener and to click tracking with showTime.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_native_image && adType == Constants.BAIDU) {
            if (isTimeOut) {
                return;
            }
            if (nativeResponse == null || mBannerContainer == null) {
                return;
            }
            nativeResponse.handleClick(mBannerContainer);
            awoPauseAdViewListener.onAdClick();
            DspBuriedPoint.getInstance().clickAd(mContext, TAG, clickUrl,
                    showTime, clickX, clickY);
        }
    }
}
