/*
 * Loads and shows an interstitial ad inside a RelativeLayout. A showAdView overload records the
 * caller's ids and size and sends a counting ping, then getData posts a JSON request through
 * HttpService with this object as the ShowData receiver. setData reads the reply, and for a
 * third-party creative selectAdType starts either the Baidu InterstitialAd or the Tencent
 * UnifiedInterstitialAD; a failed load may retry once with the reply's bottom creative through
 * loadAdFailed. A BaseTimer, armed with the caller's delay or the reply's timeout, removes the ad
 * and reports failure when it fires. Tracking URLs, adType, the timer and isTimeOut are fields
 * shared by all these callbacks, and each new showAdView call overwrites them.
 */
package com.mivanix.adsdk.awo;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdSize;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.mivanix.adsdk.R;
import com.mivanix.adsdk.common.Constants;
import com.mivanix.adsdk.entity.ReturnCode;
import com.mivanix.adsdk.entity.SendCode;
import com.mivanix.adsdk.http.DspBuriedPoint;
import com.mivanix.adsdk.http.HttpService;
import com.mivanix.adsdk.http.ShowData;
import com.mivanix.adsdk.listener.AwoAdViewListener;
import com.mivanix.adsdk.tools.BaseTimer;
import com.mivanix.adsdk.tools.GetDeviceBeanUtils;
import com.mivanix.adsdk.tools.JsonUtil;
import com.mivanix.adsdk.tools.LogConsole;
import com.mivanix.adsdk.tools.RequestIdInfo;
import com.mivanix.adsdk.tools.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 插屏广告
 * 此处我们封装了百度和腾讯广告，来实现插屏广告。
 */
public class AdCommonInterstitialAd extends RelativeLayout implements ShowData<ReturnCode> {

    /**
     * Also passed as the label to each DspBuriedPoint call in this class.
     */
    private final String TAG = "xkxSDK_Interstitial";
    /**
     * Found in the inflated layout; the Baidu branch adds its own child layout here, and remove()
     * clears it for that type.
     */
    private RelativeLayout prerollLayout = null;
    private Activity mActivity = null;
    private InterstitialAd theAd;
    private UnifiedInterstitialAD iad; //腾讯
    private AwoAdViewListener awoAdViewListener;
    private int showH, showW;
    /**
     * Timeout in milliseconds for the BaseTimer. The initial -1, or any non-positive value left by
     * a delay overload, means no caller delay, so setData substitutes the reply's adTimeOut.
     */
    private int adDelay = -1;
    private String mediaid;
    private String posid;
    private String processId;
    private String reqtagid;
    private String requestId;
    private HttpService httpService;
    private ReturnCode dspReturnData;
    private BaseTimer baseTimer;
    /**
     * Set by the timer callback and cleared at the start of getData; while true, setData,
     * setMessage and most ad callbacks return early.
     */
    private boolean isTimeOut;
    private ViewGroup mRootView;
    private ImageView mCloseImageView;
    private TextView mDislikeView;
    private PopupWindow popupWindow;
    private ImageView mAdImageView;
    private TTAdNative mTTAdNative;
    private int adType;
    /**
     * Exposure timestamp; each click report passes it to clickAd.
     */
    private long showTime;
    private long clickTime;
    private String clickX;
    private String clickY;
    /**
     * True when the reply carries a bottom creative; loadAdFailed clears it before using that
     * creative, so at most one fallback is tried per request.
     */
    private boolean isExistBottom;
    private String clickUrl;
    /**
     * This field and the listen URLs below are copied from the creative being tried (the primary
     * one in setData, the bottom one in loadAdFailed), so the SDK callbacks report against the
     * current attempt.
     */
    private List<String> exposureUrlList;
    private boolean isListen;
    private String listenReqUrl;
    private String listenRespUrl;
    private String listenDspRespUrl;
    private String listenRespFailUrl;
    private String listenRespTimeOutUrl;

    public AdCommonInterstitialAd(Context context) {
        this(context, null);
    }

    public AdCommonInterstitialAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout to it, so the lookup below finds
        // show_preroll inside this view.
        View view = inflater.inflate(R.layout.ad_common_interstitial_ad, this);
        prerollLayout = view.findViewById(R.id.show_preroll);
    }

    /**
     * adId
     */
    public void showAdView(Activity activity, String adid, int showH, int showW, AwoAdViewListener awoAdViewListener) {
        mActivity = activity;
        this.awoAdViewListener = awoAdViewListener;
        this.showH = showH;
        this.showW = showW;
        //接入方进行广告请求
        reqtagid = adid;
        // A fresh request id per call ties the counting ping, the request body and the late-reply
        // pings together.
        requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(mActivity, TAG, reqtagid, mediaid, posid, requestId);
        //从自己服务器请求广告数据
        getData(showH, showW);
    }

    /**
     * mediaId\posId
     */
    public void showAdView(Activity activity, String mediaId, String posid, int showH, int showW, AwoAdViewListener awoAdViewListener) {
        mActivity = activity;
        mediaid = mediaId;
        this.posid = posid;
        this.awoAdViewListener = awoAdViewListener;
        this.showH = showH;
        this.showW = showW;
        //接入方进行广告请求
        requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(mActivity, TAG, reqtagid, mediaid, this.posid, requestId);
        //从自己服务器请求广告数据
        getData(showH, showW);
    }

    /**
     * adId
     */
    public void showAdView(Activity activity, String adid, int showH, int showW, double delaySeconds, AwoAdViewListener awoAdViewListener) {
        mActivity = activity;
        this.awoAdViewListener = awoAdViewListener;
        this.showH = showH;
        this.showW = showW;
        //接入方进行广告请求
        reqtagid = adid;
        requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(mActivity, TAG, reqtagid, mediaid, posid, requestId);
        // Seconds become whole milliseconds by truncation: 2.5 gives 2500, and 0.0004 gives 0.
        // Values up to MAX_DEALY are kept as given, and larger ones are capped to MAX_DEALY. A
        // value of 0 or below arms no timer, so setData falls back to the reply's adTimeOut.
        int delayMillis = (int) (delaySeconds * 1000);
        if (delayMillis <= Constants.MAX_DEALY) {
            adDelay = delayMillis;
            if (delayMillis > 0) {
                // The timer starts before the request, so the delay covers the server round trip
                // as well as the SDK load.
                startTimer();
            }
        } else {
            adDelay = Constants.MAX_DEALY;
            startTimer();
        }
        //从自己服务器请求广告数据
        getData(showH, showW);
    }

    /**
     * Media/position keying combined with the delay handling of the adid variant above.
     */
    public void showAdView(Activity activity, String mediaId, String posid, int showH, int showW, double delaySeconds, AwoAdViewListener awoAdViewListener) {
        mActivity = activity;
        mediaid = mediaId;
        this.posid = posid;
        this.awoAdViewListener = awoAdViewListener;
        this.showH = showH;
        this.showW = showW;
        //接入方进行广告请求
        requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(mActivity, TAG, reqtagid, mediaid, this.posid, requestId);
        int delayMillis = (int) (delaySeconds * 1000);
        if (delayMillis <= Constants.MAX_DEALY) {
            adDelay = delayMillis;
            if (delayMillis > 0) {
                startTimer();
            }
        } else {
            adDelay = Constants.MAX_DEALY;
            startTimer();
        }
        //从自己服务器请求广告数据
        getData(showH, showW);
    }


    /**
     * adId
     */
    public void showAdView(Activity activity, String adid, int showH, int showW, String pid, AwoAdViewListener awoAdViewListener) {
        // The process id is stored before delegating because the delegated overload reaches
        // getData, which copies it into the request.
        processId = pid;
        showAdView(activity, adid, showH, showW, awoAdViewListener);
    }

    /**
     * mediaId\posId
     */
    public void showAdView(Activity activity, String mediaId, String adposid, int showH, int showW, String pid, AwoAdViewListener awoAdViewListener) {
        // Same as the adid variant: stores the process id, then delegates.
        processId = pid;
        showAdView(activity, mediaId, adposid, showH, showW, awoAdViewListener);
    }

    /**
     * adId
     */
    public void showAdView(Activity activity, String adid, int showH, int showW, double delaySeconds, String pid, AwoAdViewListener awoAdViewListener) {
        processId = pid;
        showAdView(activity, adid, showH, showW, delaySeconds, awoAdViewListener);
    }

    /**
     * mediaId\posId
     */
    public void showAdView(Activity activity, String mediaId, String adposid, int showH, int showW, double delaySeconds, String pid, AwoAdViewListener awoAdViewListener) {
        processId = pid;
        showAdView(activity, mediaId, adposid, showH, showW, delaySeconds, awoAdViewListener);
    }

    /**
     * 开启定时器
     */
    private void startTimer() {
        // The BaseTimer is created once and reused across requests; startInterval reads adDelay
        // when it is called, so adDelay must already hold the wanted timeout.
        if (baseTimer == null) baseTimer = new BaseTimer();
        baseTimer.startInterval(adDelay, new BaseTimer.TimerCallBack() {
            @Override
            public void callback() {
                //回调函数
                DspBuriedPoint.getInstance().listenRespTimeOutUrl(mActivity, TAG, isListen, listenRespTimeOutUrl);
                LogConsole.d(TAG, "xkxSdk timeOut", "ll");
                // Order matters: the view is removed and the failure reported before isTimeOut is
                // set. From then until the next request, every SDK callback and setData return
                // early.
                remove();
                awoAdViewListener.onAdFailed("xkxSdk timeOut", adType);
                isTimeOut = true;
                baseTimer.killTimer();
            }
        });
    }


    /**
     * 从服务器获取广告数据
     */
    private void getData(int showH, int showW) {
        // Cleared before each request so that a reply to this request is not dropped because an
        // earlier request timed out.
        isTimeOut = false;
        SendCode sendCode = new SendCode();
        SendCode.Adposition adposition = new SendCode.Adposition();
        adposition.setReqtagid(reqtagid);
        adposition.setMediaid(mediaid);
        adposition.setPosid(posid);
        // Sizes are sent as strings; for example, showW 600 becomes "600".
        adposition.setWidth(showW + "");
        adposition.setHeight(showH + "");
        adposition.setCreativetype(Constants.CREATIVE_TYPE_INTERSTITIAL);
        adposition.setRequestid(requestId);
        adposition.setProcessId(processId);

        try {
            // A device-info error is only logged; the request is still sent, with no device set by
            // this code.
            sendCode.setDevice(new GetDeviceBeanUtils(mActivity).getInnerDeviceBean());
        } catch (Exception e) {
            Log.e("xkxSDK_Interstitial", "xkxsdk:get phone info error");
        }
        SendCode.App app = new SendCode.App();
        app.setSdkversion(Constants.SDK_VERSION_NAME);
        sendCode.setApp(app);
        sendCode.setAdposition(adposition);
        String json = JsonUtil.toJson(sendCode);
        DspBuriedPoint.getInstance().listenDPSForCount(mActivity, TAG, reqtagid, mediaid, posid, requestId);
        // HttpService is fetched once and reused; getADData gets this object as the ShowData
        // target for the reply.
        if (httpService == null) httpService = HttpService.getInstance();
        httpService.getADData(this, json, mActivity);  //自己服务器请求广告
    }


    @Override
    public Class<ReturnCode> getDataClass() {
        // Gives the ShowData caller the class of the reply object that setData receives.
        return ReturnCode.class;
    }


    /**
     * 解析广告数据
     */
    @Override
    public void setData(ReturnCode returnCodeData, String message) {
        // A reply that arrives after the timer fired is counted with listenBeforeDPSTimeOut and
        // otherwise ignored, because the listener already got onAdFailed.
        if (isTimeOut) {
            DspBuriedPoint.getInstance().listenBeforeDPSTimeOut(mActivity, TAG, reqtagid, mediaid, posid, requestId);
            return;
        }
        if (returnCodeData == null) {
            awoAdViewListener.onAdFailed("return data is null", adType);
            // Each failure exit in this method stops a running timer, so the timeout cannot report
            // a second failure after this one.
            if (baseTimer != null) {
                if (baseTimer.isRunning()) {
                    baseTimer.killTimer();
                }
            }
            return;
        }
        dspReturnData = returnCodeData;

        String responseType = returnCodeData.getRespType();
        if (Constants.RESP_TYPE_THIRDPARTY.equals(responseType)) {
            LogConsole.d(TAG, "第三方创意");
            // A third-party reply needs a creative with a non-empty type, because that type picks
            // the SDK below.
            if (returnCodeData.getThirdPartyCreative() == null || returnCodeData.getThirdPartyCreative().getType() == null || "".equals(returnCodeData.getThirdPartyCreative().getType())) {
                awoAdViewListener.onAdFailed("return data is null", adType);
                if (baseTimer != null) {
                    if (baseTimer.isRunning()) {
                        baseTimer.killTimer();
                    }
                }
                return;
            }
            String adTimeOutStr = returnCodeData.getAdTimeOut();
            int adTimeOut = Integer.parseInt(adTimeOutStr);
            // The reply's timeout applies only when the caller gave no positive delay. For
            // example, with delaySeconds 3 the 3000 ms timer is already running and adTimeOut is
            // ignored.
            if (adDelay <= 0) {
                adDelay = adTimeOut;
                startTimer();
            }

            // Tracking state is copied into fields before loading because the SDK callbacks and
            // loadAdFailed read the fields, not the reply.
            isExistBottom = returnCodeData.isExistBottom();
            exposureUrlList = returnCodeData.getThirdPartyCreative().getExposureUrl();
            clickUrl = returnCodeData.getThirdPartyCreative().getClickUrl();
            isListen = returnCodeData.getThirdPartyCreative().isListen();
            listenReqUrl = returnCodeData.getThirdPartyCreative().getListenReqUrl();
            listenRespUrl = returnCodeData.getThirdPartyCreative().getListenRespUrl();
            listenDspRespUrl = returnCodeData.getThirdPartyCreative().getListenDspRespUrl();
            listenRespFailUrl = returnCodeData.getThirdPartyCreative().getListenRespFailUrl();
            listenRespTimeOutUrl = returnCodeData.getThirdPartyCreative().getListenRespTimeOutUrl();

            String creativeType = returnCodeData.getThirdPartyCreative().getType();
            // Kept in the field so the listener callbacks and remove() can tell which SDK is in
            // use.
            adType = Integer.parseInt(creativeType);
            DspBuriedPoint.getInstance().listenDspRespUrl(mActivity, TAG, isListen, listenDspRespUrl);
            selectAdType(adType, returnCodeData.getThirdPartyCreative().getTagId(), returnCodeData.getThirdPartyCreative().getAccountId());
        } else if (Constants.RESP_TYPE_DEFAULT.equals(responseType)) {
            // A default creative is not rendered by this class; it is reported as a failure with
            // adType DEFAULT_AD.
            LogConsole.d(TAG, "默认创意");
            adType = Constants.DEFAULT_AD;
            awoAdViewListener.onAdFailed("return data is error", adType);
            if (baseTimer != null) {
                if (baseTimer.isRunning()) {
                    baseTimer.killTimer();
                }
            }

        } else {
            // Any other response type fails with adType unchanged from its previous value (0 on a
            // new instance).
            awoAdViewListener.onAdFailed("return data is error", adType);
            if (baseTimer != null) {
                if (baseTimer.isRunning()) {
                    baseTimer.killTimer();
                }
            }
        }
    }


    /**
     * 选择广告类型
     */
    private void selectAdType(int adType, String tagId, String accountId) {
        // Dispatches on the numeric creative type. For BAIDU, tagId is the placement id; for
        // TENGXUN, accountId is the app id and tagId the position id. Both send the request-listen
        // ping first. Any other type fails with adType 0 and stops the timer, without trying the
        // bottom creative.
        LogConsole.d(TAG, adType + "", "ll");
        if (adType == Constants.BAIDU) {//BAIDU
            DspBuriedPoint.getInstance().toListenReqUrl(mActivity, TAG, isListen, listenReqUrl);
            adBaidu(tagId);
        } else if (adType == Constants.TENGXUN) {//TENCENT
            DspBuriedPoint.getInstance().toListenReqUrl(mActivity, TAG, isListen, listenReqUrl);
            adTencent(accountId, tagId);
        } else {
            awoAdViewListener.onAdFailed("no third adType", 0);
            if (baseTimer != null) {
                if (baseTimer.isRunning()) {
                    baseTimer.killTimer();
                }
            }
        }
    }

    /**
     * 广告加载失败,看是否有打底广告
     */
    private void loadAdFailed(String platform, String errorMsg) {
        // Shared failure path for both SDKs. The fail-listen ping is sent first, even after a
        // timeout, using the URL of the attempt that just failed, before the fields below are
        // overwritten. Example: a BAIDU primary fails with a bottom creative present, so
        // isExistBottom is cleared and the bottom type, say TENGXUN, is loaded. If that also
        // fails, the else branch stops the timer and reports "tencent:" followed by the error
        // text.
        DspBuriedPoint.getInstance().listenRespFailUrl(mActivity, TAG, isListen, listenRespFailUrl);
        if (isTimeOut) return;
        if (isExistBottom && dspReturnData != null) {
            isExistBottom = false;
            ReturnCode.BottomCreativeBean bottomCreativeBean = dspReturnData.getBottomCreative();
            adType = Integer.parseInt(bottomCreativeBean.getType());
            isListen = bottomCreativeBean.isListen();
            exposureUrlList = bottomCreativeBean.getExposureUrl();
            clickUrl = bottomCreativeBean.getClickUrl();
            listenReqUrl = bottomCreativeBean.getListenReqUrl();
            listenRespUrl = bottomCreativeBean.getListenRespUrl();
            listenDspRespUrl = bottomCreativeBean.getListenDspRespUrl();
            listenRespFailUrl = bottomCreativeBean.getListenRespFailUrl();
            listenRespTimeOutUrl = bottomCreativeBean.getListenRespTimeOutUrl();
            selectAdType(Integer.parseInt(bottomCreativeBean.getType()), bottomCreativeBean.getTagId(), bottomCreativeBean.getAccountId());
        } else {
            if (baseTimer != null) {
                if (baseTimer.isRunning()) {
                    baseTimer.killTimer();
                }
            }
            awoAdViewListener.onAdFailed(platform + ":" + errorMsg, adType);
        }
    }

    /**
     * baiduAD
     */
    private void adBaidu(String adPalcementId) {
        // A fresh child layout for each load; the SDK shows into it, and remove() clears all of
        // prerollLayout's children for this type.
        final RelativeLayout baiduLayout = new RelativeLayout(mActivity);
        prerollLayout.addView(baiduLayout);

        theAd = new InterstitialAd(mActivity,
                AdSize.InterstitialForVideoPausePlay, adPalcementId);
        theAd.setListener(new InterstitialAdListener() {

            public void onAdReady() {//广告加载完成
                // The response-listen ping is sent before the timeout check, so a late load is
                // still recorded. Stopping the timer once the ad is ready means a slow display can
                // no longer trigger the timeout.
                DspBuriedPoint.getInstance().toListenRespUrl(mActivity, TAG, isListen, listenRespUrl);
                if (isTimeOut) return;
                if (baseTimer != null) {
                    if (baseTimer.isRunning()) {
                        baseTimer.killTimer();
                    }
                }
                if (theAd.isAdReady()) {
                    theAd.showAdInParentForVideoApp(mActivity, baiduLayout);
                }
            }

            @Override
            public void onAdPresent() {//广告曝光
                if (isTimeOut) return;
                // This one callback reports both onAdPresent and onAdSuccess, while the Tencent
                // branch splits them across onADOpened and onADExposure.
                showTime = TimeUtils.getTimeMillis();
                awoAdViewListener.onAdPresent(adType);
                awoAdViewListener.onAdSuccess();
                DspBuriedPoint.getInstance().exposureAd(mActivity, TAG, exposureUrlList);
            }

            public void onAdClick(InterstitialAd arg0) {
                if (isTimeOut) return;
                clickTime = TimeUtils.getTimeMillis();
                awoAdViewListener.onAdClick();
                DspBuriedPoint.getInstance().clickAd(mActivity, TAG, clickUrl, showTime, clickX, clickY);
            }

            public void onAdDismissed() {//广告关闭
                if (isTimeOut) return;
                awoAdViewListener.onAdDismissed();

            }

            @Override
            public void onAdFailed(String arg0) {//广告加载失败
                // An SDK load failure goes through loadAdFailed, which may switch to the bottom
                // creative.
                loadAdFailed("baidu", arg0);
            }
        });
        // The listener is attached above before loading starts, so onAdReady and onAdFailed reach
        // it; the ad is sized to the caller's width and height.
        theAd.loadAdForVideoApp(showW, showH);
    }

    /**
     * tecentAD
     */
    private void adTencent(String appId, String posId) {
        // Construction and loading are wrapped so that an exception from the SDK also goes through
        // loadAdFailed and can still fall back to the bottom creative.
        try {
            iad = new UnifiedInterstitialAD(mActivity, appId, posId, new UnifiedInterstitialADListener() {


                @Override
                public void onADReceive() {
                    DspBuriedPoint.getInstance().toListenRespUrl(mActivity, TAG, isListen, listenRespUrl);
                    if (isTimeOut) return;
                    if (baseTimer != null) {
                        if (baseTimer.isRunning()) {
                            baseTimer.killTimer();
                        }
                    }
                    Log.e("interstitialAd TX", "onADReceive");
                    // The Tencent ad is shown as a popup window over the activity rather than
                    // inside this view, which is why remove() closes it instead of clearing
                    // prerollLayout.
                    if (iad != null) iad.showAsPopupWindow();
                }

                @Override
                public void onNoAD(AdError adError) {
                    Log.e("interstitialAd TX", "onNoAD");
                    loadAdFailed("tencent", "errorcode:" + adError.getErrorCode() + "; errormsg:" + adError.getErrorMsg());
                }

                @Override
                public void onADOpened() {
                    if (isTimeOut) return;
                    Log.e("interstitialAd TX", "onADOpened");
                    // Opening reports only onAdPresent; success, the show time and the exposure
                    // ping wait for onADExposure below.
                    awoAdViewListener.onAdPresent(adType);
                }

                @Override
                public void onADExposure() {
                    if (isTimeOut) return;
                    Log.e("interstitialAd TX", "onADExposure");
                    awoAdViewListener.onAdSuccess();
                    showTime = TimeUtils.getTimeMillis();
                    DspBuriedPoint.getInstance().exposureAd(mActivity, TAG, exposureUrlList);
                }

                @Override
                public void onADClicked() {
                    Log.e("interstitialAd TX", "onADClicked");
                    if (isTimeOut) return;
                    clickTime = TimeUtils.getTimeMillis();
                    awoAdViewListener.onAdClick();
                    DspBuriedPoint.getInstance().clickAd(mActivity, TAG, clickUrl, showTime, clickX, clickY);
                }

                @Override
                public void onADLeftApplication() {
                    // Only logged; leaving the app triggers no listener call and no ping.
                    Log.e("interstitialAd TX", "onADLeftApplication");
                }

                @Override
                public void onADClosed() {
                    if (isTimeOut) return;
                    Log.e("interstitialAd TX", "onADClosed");
                    awoAdViewListener.onAdDismissed();
                }

            });
            iad.loadAD();
        } catch (Exception ex) {
            Log.e("interstitialAd TX", "Exception message" + ex.getMessage());
            loadAdFailed("tencent", "is exception ");
        }
    }


    private void bindCloseAction() {
        // Needs mCloseImageView and popupWindow to be set first. A tap reports dismissal and
        // closes the popup, unless the timeout has already fired.
        mCloseImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTimeOut) return;
                awoAdViewListener.onAdDismissed();
                popupWindow.dismiss();
            }
        });
    }

    private void bindDislikeAction(final TTNativeAd ad) {
        //使用默认模板中默认dislike弹出样式
        final TTAdDislike ttAdDislike = ad.getDislikeDialog(mActivity);
        if (ttAdDislike != null) {
            ttAdDislike.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    if (isTimeOut) return;
                    awoAdViewListener.onAdDismissed();
                    popupWindow.dismiss();
                }

                @Override
                public void onCancel() {

                }
            });
        }
        mDislikeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ttAdDislike != null) ttAdDislike.showDislikeDialog();
            }
        });
    }

    private void bindViewInteraction(final TTNativeAd ad) {
        //可以被点击的view
        List<View> clickViewList = new ArrayList<>();
        // Taps on mAdImageView inside mRootView are reported as ad clicks; the creative-view list
        // stays empty, so no view is registered for the download or call action.
        clickViewList.add(mAdImageView);
        //触发创意广告的view（点击下载或拨打电话）
        List<View> creativeViewList = new ArrayList<>();
        ad.registerViewForInteraction(mRootView, clickViewList, creativeViewList, mDislikeView, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (isTimeOut) return;
                awoAdViewListener.onAdClick();
                clickTime = TimeUtils.getTimeMillis();
                DspBuriedPoint.getInstance().clickAd(mActivity, TAG, clickUrl, showTime, clickX, clickY);
                Log.e("InteractionCSJ", "onAdClicked");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {

            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                Log.e("InteractionCSJ", "onAdShow");
                // Unlike the other callbacks, onAdShow has no timeout check; it reports present,
                // success and the exposure ping in one step.
                awoAdViewListener.onAdPresent(adType);
                awoAdViewListener.onAdSuccess();
                DspBuriedPoint.getInstance().exposureAd(mActivity, TAG, exposureUrlList);
            }
        });
    }


    private void showAd() {
        if (mActivity.isFinishing()) {
            return;
        }

        // A PopupWindow has to be shown from the main thread, so a call from any other thread
        // throws instead of showing; a finishing activity is skipped without error.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("不能在子线程调用 TTInteractionAd.showInteractionAd");
        }

        // Centred over mRootView's window with no offset.
        popupWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
    }


    @Override
    public void setMessage(String message) {
        if (isTimeOut) {
            DspBuriedPoint.getInstance().listenBeforeDPSTimeOut(mActivity, TAG, reqtagid, mediaid, posid, requestId);
            return;
        }
        Log.e(TAG, message);
        awoAdViewListener.onAdFailed(message, adType);
        if (baseTimer != null) {
            if (baseTimer.isRunning()) {
                baseTimer.killTimer();
            }
        }
    }

    /**
     * 释放广告
     */
    public void remove() {
        // Teardown follows the current adType: BAIDU clears the container, TENGXUN closes the
        // popup ad, and CSJ dismisses popupWindow. Any other value is only logged.
        if (adType == Constants.BAIDU) {
            prerollLayout.removeAllViews();
        } else if (adType == Constants.TENGXUN) {
            if (iad != null) iad.close();
        } else if (adType == Constants.CSJ) {
            if (popupWindow != null) popupWindow.dismiss();
        } else {
            Log.e("InterstitialAd", "remove error.adtype=" + adType);
        }
    }
}
