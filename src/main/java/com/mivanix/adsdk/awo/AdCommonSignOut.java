/*
 * Shows an exit-screen ad inside a RelativeLayout. A showAdView overload records the identifiers
 * and may start a timeout, then getData posts a JSON request through HttpService, and the reply
 * comes back to setData or setMessage. setData either fills the view with the server's own
 * creative through AdSingOut or, for a third-party reply, lets selectAdType load one ad from the
 * Tencent, bytedance or Baidu native SDK named by the reply's type. A failed third-party load goes
 * through loadAdFailed, which can retry once with the reply's bottom creative. The timer sets the
 * shared isTimeOut flag, which makes the load, show and click callbacks return early, while shown,
 * clicked and failed steps hand the tracking URLs held in fields to DspBuriedPoint.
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
import com.mivanix.adsdk.def.banner.AdSingOut;
import com.mivanix.adsdk.def.banner.BannerCallBack;
import com.mivanix.adsdk.entity.ReturnCode;
import com.mivanix.adsdk.entity.SendCode;
import com.mivanix.adsdk.http.DspBuriedPoint;
import com.mivanix.adsdk.http.HttpService;
import com.mivanix.adsdk.http.ShowData;
import com.mivanix.adsdk.imageloader.XKXImageLoader;
import com.mivanix.adsdk.listener.AwoDownloadListener;
import com.mivanix.adsdk.listener.AwoSignOutAdViewListener;
import com.mivanix.adsdk.tools.BaseTimer;
import com.mivanix.adsdk.tools.GetDeviceBeanUtils;
import com.mivanix.adsdk.tools.JsonUtil;
import com.mivanix.adsdk.tools.LogConsole;
import com.mivanix.adsdk.tools.RequestIdInfo;
import com.mivanix.adsdk.tools.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class AdCommonSignOut extends RelativeLayout implements ShowData<ReturnCode>, View.OnClickListener {

    /**
     * Set by every showAdView overload and read later by the SDK loaders and DspBuriedPoint, so no
     * loading method may run before showAdView.
     */
    private Context mContext;
    /**
     * A position is named either by reqtagid or by the mediaid and posid pair. Each overload sets
     * only its own scheme and getData sends all three, so the other scheme keeps its earlier value
     * (null on a fresh view). requestId is renewed on every showAdView call.
     */
    private String reqtagid, mediaid, posid, requestId;
    /**
     * Created lazily by startTimer and reused across calls; its callback is the only place
     * isTimeOut is set.
     */
    private BaseTimer baseTimer;
    /**
     * These tracking URLs come from whichever creative is active (third-party, default or bottom),
     * and loadAdFailed replaces them when it switches to the bottom creative.
     */
    private List<String> exposureUrlList;
    /**
     * clickX and clickY are filled only by a tap on the server's own creative; the other platforms
     * pass whatever they currently hold to clickAd.
     */
    private String clickUrl, clickX, clickY, listenReqUrl, listenRespUrl, listenRespFailUrl, listenRespTimeOutUrl,
            listenDspRespUrl;
    /**
     * isTimeOut is never cleared once set; isExistBottom allows one fallback and is cleared when
     * it is used; isShowCSJ keeps the bytedance onAdShow from reporting twice.
     */
    private boolean isListen, isExistBottom, isTimeOut, isShowCSJ;
    /**
     * showTime is stamped when an ad is displayed and sent with each click report.
     */
    private long showTime, clickTime;
    /**
     * Platform code from the reply, compared with Constants.TENGXUN, CSJ, BAIDU and DEFAULT_AD. It
     * goes out with onAdFailed and onAdPresent, so it is still 0 if a failure comes before any
     * reply.
     */
    private int adType;
    private HttpService httpService;
    private final String TAG = "xkxSDK_SignOut";


    //百度售卖广告的时候需要使用此变量
    private NativeResponse nativeResponse;
    //腾讯广告使用的变量
    private NativeUnifiedADData mAdData;

    //xkx广告
    private ReturnCode returnCode;
    /**
     * mContainer, ivSignOut and llSingOut are used only by the Tencent path; the other paths draw
     * into mBannerContainer.
     */
    private NativeAdContainer mContainer;
    private ImageView ivSignOut;
    private LinearLayout llSingOut;
    private FrameLayout mBannerContainer;
    /**
     * Caller timeout in milliseconds. A value at or below zero means the caller gave none, so
     * setData starts the timer from the server's adTimeOut instead.
     */
    private int adDelay = -1;
    /**
     * Receives every outcome and is called without a null check, so showAdView must be given a
     * non-null listener.
     */
    private AwoSignOutAdViewListener awoSignOutAdViewListener;
    /**
     * Optional. It is used only by the server's own creative, which forwards download events to
     * it.
     */
    private AwoDownloadListener awoDownloadListener;

    /**
     * Sent as the position's processId. Only the overloads that take it set it, so other calls
     * send whatever an earlier call stored.
     */
    private String processId;

    public AdCommonSignOut(Context context) {
        this(context, null);
    }

    /**
     * Inflates ad_common_sign_out into this layout and keeps four of its child views. The timeout
     * later calls removeAllViews, which drops these children, so a view that timed out shows
     * nothing afterwards.
     */
    public AdCommonSignOut(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.ad_common_sign_out, this);
        mContainer = view.findViewById(R.id.native_ad_container);
        ivSignOut = view.findViewById(R.id.iv_sign_out);
        llSingOut = view.findViewById(R.id.ll_sign_out);
        mBannerContainer = view.findViewById(R.id.banner_container);
    }


    /**
     * Uses the reqtagid scheme with no caller timeout, so adDelay keeps its value (-1 on a fresh
     * view) and setData starts the timer from the server's adTimeOut.
     */
    public void showAdView(Context context, String reqtagid, int width, int height,
                           AwoSignOutAdViewListener awoSignOutAdViewListener) {
        Log.d(TAG, "SDK\u7248\u672candroid2.4.6");
        this.mContext = context;
        this.awoSignOutAdViewListener = awoSignOutAdViewListener;
        this.reqtagid = reqtagid;
        requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(context, TAG, this.reqtagid, mediaid, posid, requestId);
        getData(width, height);
    }

    /**
     * Same flow as the reqtagid overload, but the position is named by mediaid and posid while
     * reqtagid is left as it was.
     */
    public void showAdView(Context context, String mediaid, String posid, int width, int height,
                           AwoSignOutAdViewListener awoSignOutAdViewListener) {
        Log.d(TAG, "SDK\u7248\u672candroid2.4.6");
        this.mContext = context;
        this.awoSignOutAdViewListener = awoSignOutAdViewListener;
        this.mediaid=mediaid;
        this.posid=posid;
        requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(context, TAG, reqtagid, this.mediaid, this.posid, requestId);
        getData(width, height);
    }

    /**
     * processId is stored before delegating so that getData, reached through the delegate, sends
     * it.
     */
    public void showAdView(Context context, String reqtagid, int width, int height, String processId,
                           AwoSignOutAdViewListener awoSignOutAdViewListener) {
        this.processId = processId;
        showAdView(context, reqtagid, width, height, awoSignOutAdViewListener);
    }

    public void showAdView(Context context, String mediaid, String posid, int width, int height, String processId,
                           AwoSignOutAdViewListener awoSignOutAdViewListener) {
        this.processId = processId;
        showAdView(context, mediaid, posid, width, height, awoSignOutAdViewListener);
    }

    /**
     * customTime is in seconds. For example, 2.5 becomes 2500 ms and starts the timer at once,
     * before the request goes out. A value above Constants.MAX_DEALY is clamped to it, and 0 or a
     * negative value starts no timer here, leaving setData to use the server's adTimeOut.
     */
    public void showAdView(Context context, String reqtagid, int width, int height, double customTime,
                           AwoSignOutAdViewListener awoSignOutAdViewListener) {
        Log.d(TAG, "SDK\u7248\u672candroid2.4.6");
        this.mContext = context;
        this.awoSignOutAdViewListener = awoSignOutAdViewListener;
        this.reqtagid = reqtagid;
        requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(context, TAG, this.reqtagid, mediaid, posid, requestId);
        // The cast truncates, so 0.0009 seconds gives 0 ms and counts as no caller timeout.
        int delayMillis = (int) (customTime * 1000);
        if (delayMillis > Constants.MAX_DEALY) {
            this.adDelay = Constants.MAX_DEALY;
            startTimer();
        } else {
            this.adDelay = delayMillis;
            if (delayMillis > 0) {
                startTimer();
            }
        }
        getData(width, height);
    }

    /**
     * Same timeout rules as the reqtagid overload with customTime, but for the mediaid and posid
     * scheme.
     */
    public void showAdView(Context context, String mediaid, String posid, int width, int height, double customTime, AwoSignOutAdViewListener awoSignOutAdViewListener) {
        Log.d(TAG, "SDK\u7248\u672candroid2.4.6");
        this.mContext = context;
        this.awoSignOutAdViewListener = awoSignOutAdViewListener;
        this.mediaid=mediaid;
        this.posid=posid;
        requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(context, TAG, reqtagid, this.mediaid, this.posid, requestId);

        int delayMillis = (int) (customTime * 1000);
        if (delayMillis > Constants.MAX_DEALY) {
            this.adDelay = Constants.MAX_DEALY;
            startTimer();
        } else {
            this.adDelay = delayMillis;
            if (delayMillis > 0) {
                startTimer();
            }
        }
        getData(width, height);
    }

    public void showAdView(Context context, String reqtagid, int width, int height, double customTime, String processId,
                           AwoSignOutAdViewListener awoSignOutAdViewListener) {
        this.processId = processId;
        showAdView(context, reqtagid, width, height, customTime, awoSignOutAdViewListener);
    }

    /**
     * processId is stored first so the delegated request carries it.
     */
    public void showAdView(Context context, String mediaid, String posid, int width, int height, double customTime, String processId, AwoSignOutAdViewListener awoSignOutAdViewListener) {
        this.processId = processId;
        showAdView(context, mediaid, posid, width, height, customTime, awoSignOutAdViewListener);
    }

    /**
     * Can be called before or after showAdView, because the forwarding listener in xkxSingOut
     * reads this field only when an event arrives.
     */
    public void setDownloadListener(AwoDownloadListener awoDownloadListener) {
        this.awoDownloadListener = awoDownloadListener;
    }

    /**
     * The one BaseTimer is reused, so each call stops the timer that an earlier call started.
     */
    private void startTimer() {
        if (baseTimer == null) baseTimer = new BaseTimer();
        // On expiry the timeout URL is reported and isTimeOut is set, which blocks later load,
        // show and click callbacks. The layout is then emptied and the caller gets onAdFailed with
        // the current adType.
        baseTimer.startInterval(adDelay, new BaseTimer.TimerCallBack() {
            @Override
            public void callback() {
                DspBuriedPoint.getInstance().listenRespTimeOutUrl(mContext, TAG, isListen, listenRespTimeOutUrl);
                isTimeOut = true;
                Log.d(TAG, "xkxSdk timeOut");
                removeAllViews();
                awoSignOutAdViewListener.onAdFailed("xkxSdk timeOut", adType);
                stopTimer();
            }
        });
    }

    /**
     * Does nothing when no timer exists or it has already stopped, so each outcome path can call
     * it without checking first.
     */
    private void stopTimer() {
        if (baseTimer != null && baseTimer.isRunning()) {
            baseTimer.killTimer();
        }
    }


    //调取网络请求获取广告数据
    private void getData(int width, int height) {

        // Builds the request body from the position (either identifier scheme, the size as decimal
        // strings, the banner creative type, requestId and processId), the device data and the SDK
        // version, then serialises it with JsonUtil.
        SendCode sendCode = new SendCode();
        SendCode.Adposition adposition = new SendCode.Adposition();
        adposition.setReqtagid(reqtagid);
        adposition.setMediaid(mediaid);
        adposition.setPosid(posid);
        adposition.setWidth(width + "");
        adposition.setHeight(height + "");
        adposition.setCreativetype(Constants.CREATIVE_TYPE_BANNER);
        adposition.setRequestid(requestId);
        adposition.setProcessId(processId);


        // If device data cannot be read, the error is only logged and the request goes out without
        // a device section.
        try {
            GetDeviceBeanUtils deviceBeanUtils = new GetDeviceBeanUtils(mContext);
            sendCode.setDevice(deviceBeanUtils.getInnerDeviceBean());
        } catch (Exception e) {
            Log.e(TAG, "xkxsdk:get phone info error");
        }
        SendCode.App appBean = new SendCode.App();
        appBean.setSdkversion(Constants.SDK_VERSION_NAME);
        sendCode.setApp(appBean);
        sendCode.setAdposition(adposition);
        String json = JsonUtil.toJson(sendCode);
        DspBuriedPoint.getInstance().listenDPSForCount(mContext, TAG, reqtagid, mediaid, posid, requestId);
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        // This view is passed as the ShowData receiver, so the reply is handled by the setData or
        // setMessage override.
        httpService.getADData(this, json, mContext);
    }

    //xkx返回数据
    @Override
    public void setData(ReturnCode returnCode, String message) {

        // A reply that arrives after the timer fired only reports its late arrival, and only when
        // reqtagid is set; nothing is shown.
        if (isTimeOut) {
            if (reqtagid != null) {
                DspBuriedPoint.getInstance().listenBeforeDPSTimeOut(mContext, TAG, reqtagid, mediaid, posid, requestId);
            }
            return;
        }
        // The timer is stopped on each failure here so it cannot report a second failure through
        // the timeout.
        if (returnCode == null) {
            awoSignOutAdViewListener.onAdFailed("return data is null", adType);
            stopTimer();
            return;
        }
        this.returnCode = returnCode;
        String respType = returnCode.getRespType();
        // For a third-party reply, the type must be a non-empty string holding one of the platform
        // codes that selectAdType knows.
        if (Constants.RESP_TYPE_THIRDPARTY.equals(respType)) {
            if (returnCode.getThirdPartyCreative() == null || returnCode.getThirdPartyCreative().getType() == null ||
                    "".equals(returnCode.getThirdPartyCreative().getType())) {
                awoSignOutAdViewListener.onAdFailed("return data is error", adType);
                stopTimer();
                return;
            }
            // The server timeout is used only when the caller gave none. For example, customTime 3
            // gave adDelay 3000 and this step is skipped, while with no customTime adDelay is -1
            // and the parsed adTimeOut goes to the timer unchanged.
            int adTimeOutInt = Integer.parseInt(returnCode.getAdTimeOut());
            if (adDelay <= 0) {
                this.adDelay = adTimeOutInt;
                startTimer();
            }

            // isExistBottom arms the single fallback in loadAdFailed. The tracking URLs are taken
            // from the third-party creative and are replaced if that fallback runs.
            isExistBottom = returnCode.isExistBottom();
            exposureUrlList = returnCode.getThirdPartyCreative().getExposureUrl();
            clickUrl = returnCode.getThirdPartyCreative().getClickUrl();
            isListen = returnCode.getThirdPartyCreative().isListen();
            listenReqUrl = returnCode.getThirdPartyCreative().getListenReqUrl();
            listenRespUrl = returnCode.getThirdPartyCreative().getListenRespUrl();
            listenDspRespUrl = returnCode.getThirdPartyCreative().getListenDspRespUrl();
            listenRespFailUrl = returnCode.getThirdPartyCreative().getListenRespFailUrl();
            listenRespTimeOutUrl = returnCode.getThirdPartyCreative().getListenRespTimeOutUrl();
            adType = Integer.parseInt(returnCode.getThirdPartyCreative().getType());
            // The DSP response is reported before the SDK request is made, and then the load is
            // dispatched by type.
            DspBuriedPoint.getInstance().listenDspRespUrl(mContext, TAG, isListen, listenDspRespUrl);

            String tagId = returnCode.getThirdPartyCreative().getTagId();
            String accountId = returnCode.getThirdPartyCreative().getAccountId();
            selectAdType(adType, tagId, accountId);
        } else if (Constants.RESP_TYPE_DEFAULT.equals(respType)) {
            adType = Constants.DEFAULT_AD;
            if (!returnCode.getDefaultCreativeList().isEmpty()) {
                int adTimeOutInt = Integer.parseInt(returnCode.getAdTimeOut());
                if (adDelay <= 0) {
                    this.adDelay = adTimeOutInt;
                    startTimer();
                }
                LogConsole.d(TAG, "xkx", "ll");
                ReturnCode.DefaultCreative defaultCreative = returnCode.getDefaultCreativeList().get(0);
                exposureUrlList = defaultCreative.getExposureUrl();
                clickUrl = defaultCreative.getClickUrl();
                isListen = defaultCreative.isListen();
                listenReqUrl = defaultCreative.getListenReqUrl();
                listenRespUrl = defaultCreative.getListenRespUrl();
                listenDspRespUrl = defaultCreative.getListenDspRespUrl();
                listenRespFailUrl = defaultCreative.getListenRespFailUrl();
                listenRespTimeOutUrl = defaultCreative.getListenRespTimeOutUrl();
                DspBuriedPoint.getInstance().listenDspRespUrl(mContext, TAG, isListen, listenDspRespUrl);
                xkxSingOut();
            } else {
                // An empty creative list stops the timer before failing, so the caller gets one
                // failure only.
                stopTimer();
                awoSignOutAdViewListener.onAdFailed("return data is null", adType);
            }
        } else {
            awoSignOutAdViewListener.onAdFailed("return data is error", adType);
            stopTimer();
        }

    }

    /**
     * Each known platform first reports its request URL and then starts an asynchronous SDK load.
     * Any other code fails with type 0 rather than the parsed code.
     */
    private void selectAdType(int adType, String tagId, String accountId) {
        if (adType == Constants.TENGXUN) {
            DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
            LogConsole.d(TAG, "tencent", "ll");
            adTencent(accountId, tagId);
        } else if (adType == Constants.CSJ) {
            DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
            LogConsole.d(TAG, "csj", "ll");
            adCSJ(tagId);
        } else if (adType == Constants.BAIDU) {
            DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
            LogConsole.d(TAG, "baidu", "ll");
            adBaidu(tagId);
        } else {
            awoSignOutAdViewListener.onAdFailed("no third adType", 0);
            stopTimer();
        }
    }

    /**
     * The failure URL is reported before the timeout check and before the fields are replaced, so
     * it always belongs to the creative that just failed.
     */
    private void loadAdFailed(String platform, String errorMsg) {
        DspBuriedPoint.getInstance().listenRespFailUrl(mContext, TAG, isListen, listenRespFailUrl);
        if (isTimeOut) {
            return;
        }
        // Only one fallback is allowed, because isExistBottom is cleared before retrying. For
        // example, if a Tencent load fails and the bottom creative is of type CSJ, that loads
        // next; if it also fails, this method runs again with isExistBottom false, empties the
        // layout and reports "csj:..." to the caller.
        if (isExistBottom && returnCode != null) {
            isExistBottom = false;
            ReturnCode.BottomCreativeBean bottomCreative = this.returnCode.getBottomCreative();
            isListen = bottomCreative.isListen();
            exposureUrlList = bottomCreative.getExposureUrl();
            clickUrl = bottomCreative.getClickUrl();
            listenReqUrl = bottomCreative.getListenReqUrl();
            listenRespUrl = bottomCreative.getListenRespUrl();
            listenDspRespUrl = bottomCreative.getListenDspRespUrl();
            listenRespFailUrl = bottomCreative.getListenRespFailUrl();
            listenRespTimeOutUrl = bottomCreative.getListenRespTimeOutUrl();
            // adType is replaced too, so the later onAdPresent and failure reports carry the
            // bottom creative's platform.
            adType = Integer.parseInt(bottomCreative.getType());
            selectAdType(adType, bottomCreative.getTagId(), bottomCreative.getAccountId());
        } else {
            removeAllViews();
            awoSignOutAdViewListener.onAdFailed(platform + ":" + errorMsg, adType);
            stopTimer();
        }
    }


    //百度广告加载
    private void adBaidu(String placementID) {
        // The Baidu load reports the response URL on every load callback, even one that arrives
        // after the timeout.
        BaiduNative bdNative = new BaiduNative(mContext, placementID, new BaiduNative.BaiduNativeNetworkListener() {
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
                // Only the first response is used, and it needs both an image URL and a logo URL.
                if (responses == null || responses.size() == 0 || responses.get(0).getImageUrl() == null ||
                        responses.get(0).getBaiduLogoUrl() == null) {
                    loadAdFailed("baidu", "bdResponse is null.");
                    return;
                }


                // Uses the same layout as the bytedance path, inflated without attaching so that
                // it is added only after the checks pass.
                View bannerView = LayoutInflater.from(mContext).inflate(R.layout.sign_out_csj_native_ad, mBannerContainer, false);
                if (bannerView == null) {
                    loadAdFailed("baidu", "Banner View is null.");
                    return;
                }
                // The timer stops only once a view is ready. Earlier failures reach loadAdFailed
                // with the timer still running, so any bottom-creative load stays bounded by it.
                stopTimer();
                mBannerContainer.removeAllViews();
                mBannerContainer.addView(bannerView);
                //百度的点击手势发送变量参数需要求辅View参数传递,容器
                initBaiduAd(mBannerContainer, responses.get(0));
            }
        });

        RequestParameters requestParameters = new RequestParameters.Builder().
                downloadAppConfirmPolicy(1).
                build();
        bdNative.makeRequest(requestParameters);
    }


    //设置百度需要的view数据
    private void initBaiduAd(View bdView, NativeResponse response) {

        //1.创建管理图片加载对象
        XKXImageLoader imageLoader = XKXImageLoader.getInstance();

        //2.创建控件对象
        ImageView ivNativeImage = (ImageView) bdView.findViewById(R.id.iv_native_image);
        // bdView is mBannerContainer, so these lookups search its freshly added child for the
        // image and logo views.
        ImageView ivNativeLogo = (ImageView) bdView.findViewById(R.id.iv_native_logo);
        //2.1百度给的点击事件上报
        ivNativeImage.setOnClickListener(AdCommonSignOut.this);

        //3.设置加载图片
        imageLoader.displayImage(response.getImageUrl(), ivNativeImage, true);
        imageLoader.displayImage(response.getBaiduLogoUrl(), ivNativeLogo, true);

        //4.监听数据
        awoSignOutAdViewListener.onAdPresent(adType);
        awoSignOutAdViewListener.onAdSuccess();

        //5.显示相应信息
        this.nativeResponse = response;
        // The impression is recorded on the same container that onClick later passes to
        // handleClick. Unlike the other paths, present, success and exposure are reported right
        // away rather than on an SDK show callback.
        nativeResponse.recordImpression(bdView);
        showTime = TimeUtils.getTimeMillis();
        DspBuriedPoint.getInstance().exposureAd(mContext, TAG, exposureUrlList);
    }

    //腾讯广告加载
    private void adTencent(String appId, String posId) {
        // appId comes from the reply's accountId and posId from its tagId.
        NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(mContext, appId, posId, new NativeADUnifiedListener() {

            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG, isListen, listenRespUrl);
                if (isTimeOut) {
                    return;
                }
                if (list != null && list.size() > 0) {

                    // Only the first ad is checked. Any other pattern type goes to loadAdFailed
                    // and can reach the bottom creative.
                    int patternType = list.get(0).getAdPatternType();
                    // 只接受图文类型的广告
                    if (patternType == 4 || patternType == 1) {
                        mAdData = list.get(0);

                        initTencentAd(mAdData);
                    } else {
                        loadAdFailed("tencent", "not NATIVE_1IMAGE_2TEXT and NATIVE_2IMAGE_2TEXT");
                    }
                } else {
                    loadAdFailed("tencent", "return NativeUnifiedADData is null");
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                loadAdFailed("tencent", "errorCode=" + adError.getErrorCode() + ";errorMsg=" + adError.getErrorMsg());
            }
        });

        // Ad pages open in the in-app browser, and loadData asks for a single ad.
        nativeUnifiedAD.setBrowserType(BrowserType.Inner);
        // 拉取广告，成功调用时，会回调 onADLoaded；失败调用时，会回调 onNoAD
        nativeUnifiedAD.loadData(1);
    }

    //设置腾讯需要的view数据
    private void initTencentAd(NativeUnifiedADData ad) {
        // The image goes into ivSignOut, and llSingOut is bound inside mContainer as the clickable
        // view. The timer keeps running until the SDK reports an exposure, so an ad that is never
        // exposed ends in the timeout.
        XKXImageLoader imageLoader = XKXImageLoader.getInstance();
        imageLoader.displayImage(ad.getImgUrl(), ivSignOut, true);

        List<View> container = new ArrayList<>();
        container.add(llSingOut);
        ad.bindAdToView(mContext, mContainer, null, container);
        ad.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                // Exposure is the success point for this path: it stops the timer, notifies the
                // caller and fires the exposure URLs.
                if (isTimeOut) {
                    return;
                }
                stopTimer();
                awoSignOutAdViewListener.onAdPresent(adType);
                awoSignOutAdViewListener.onAdSuccess();
                showTime = TimeUtils.getTimeMillis();
                DspBuriedPoint.getInstance().exposureAd(mContext, TAG, exposureUrlList);
            }

            @Override
            public void onADClicked() {
                if (isTimeOut) {
                    return;
                }
                awoSignOutAdViewListener.onAdClick();
                DspBuriedPoint.getInstance().clickAd(mContext, TAG, clickUrl, showTime, clickX, clickY);
            }

            @Override
            public void onADError(AdError adError) {
                if (isTimeOut) {
                    return;
                }
                // A render error that comes after loading still goes through loadAdFailed.
                loadAdFailed("tencent", "errorcode:" + adError.getErrorCode() + ",errormsg:" + adError.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {
            }
        });

    }

    //穿山甲广告加载
    private void adCSJ(String codeId) {
        // Requests one native ad with deep links allowed and an accepted image size of 600 by 257,
        // using the reply's tag id as the code id.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId).setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .setNativeAdType(1)
                .setAdCount(1)
                .build();
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(mContext);
        mTTAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int i, String s) {
                loadAdFailed("csj", "code=" + i + ",message=" + s);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                // The response URL is reported on each load callback, even one that arrives after
                // the timeout.
                DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG, isListen, listenRespUrl);
                if (isTimeOut) {
                    return;
                }
                if (list == null || list.isEmpty() || list.get(0) == null) {
                    loadAdFailed("csj", "return TTNativeAd is null.");
                    return;
                }

                View bannerView = LayoutInflater.from(mContext).inflate(R.layout.sign_out_csj_native_ad, mBannerContainer, false);
                if (bannerView == null) {
                    loadAdFailed("csj", "SignOut View is null.");
                    return;
                }
                // Reaching this point means the data and the view are both present, so the timeout
                // is no longer needed.
                stopTimer();
                mBannerContainer.removeAllViews();
                mBannerContainer.addView(bannerView);
                //设置广告数据
                setCSJAdData(bannerView, list.get(0));
            }
        });
    }

    //穿山甲设置广告数据
    private void setCSJAdData(View bannerView, TTNativeAd ad) {
        //1.创建管理图片加载对象
        XKXImageLoader imageLoader = XKXImageLoader.getInstance();

        //2.创建控件对象
        ImageView ivNativeImage = (ImageView) bannerView.findViewById(R.id.iv_native_image);
        // A missing image list or logo ends the load directly with onAdFailed, so this case gets
        // no bottom-creative fallback and no failure URL. The caller has already stopped the timer
        // at this point.
        ImageView ivNativeLogo = (ImageView) bannerView.findViewById(R.id.iv_native_logo);
        //3.设置图片数据
        if (ad.getImageList() == null || ad.getImageList().isEmpty() || ad.getAdLogo() == null) {
            removeAllViews();
            awoSignOutAdViewListener.onAdFailed("csj:return TTNativeAd is null.", adType);
            return;
        }
        TTImage image = ad.getImageList().get(0);
        // An invalid first image leaves the image view empty, but the ad is still shown with its
        // logo.
        if (image != null && image.isValid()) {
            imageLoader.displayImage(image.getImageUrl(), ivNativeImage, true);
        }

        imageLoader.displayBitmap(ad.getAdLogo(), ivNativeLogo);
        // onAdPresent fires here, but onAdSuccess and the exposure report wait for the SDK's
        // onAdShow.
        awoSignOutAdViewListener.onAdPresent(adType);


        List<View> clickViews = new ArrayList<>();
        clickViews.add(bannerView);
        // creativeViews stays empty, so bannerView is registered only as a click view.
        ArrayList<View> creativeViews = new ArrayList<>();

        ad.registerViewForInteraction((ViewGroup) bannerView,
                clickViews,
                creativeViews,
                new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                        if (isTimeOut) {
                            return;
                        }
                        awoSignOutAdViewListener.onAdClick();
                        DspBuriedPoint.getInstance().clickAd(mContext, TAG, clickUrl, showTime, clickX, clickY);
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                        if (isTimeOut) {
                            return;
                        }
                        awoSignOutAdViewListener.onAdClick();
                        DspBuriedPoint.getInstance().clickAd(mContext, TAG, clickUrl, showTime, clickX, clickY);
                    }

                    @Override
                    public void onAdShow(TTNativeAd ttNativeAd) {
                        if (isTimeOut) {
                            return;
                        }
                        // isShowCSJ is never cleared, so on this instance success and exposure are
                        // reported for the first show only.
                        if (!isShowCSJ) {
                            awoSignOutAdViewListener.onAdSuccess();
                            showTime = TimeUtils.getTimeMillis();
                            DspBuriedPoint.getInstance().exposureAd(mContext, TAG, exposureUrlList);
                        }
                        isShowCSJ = true;
                    }
                });
    }

    //xkx退出广告数据填充
    private void xkxSingOut() {

        // AdSingOut renders the server's creative from the whole returnCode and reports through
        // BannerCallBack. Its view is added to mBannerContainer at the end without clearing the
        // container first.
        AdSingOut xkxAdView = new AdSingOut(mContext);
        xkxAdView.showAD(returnCode, new BannerCallBack() {
            @Override
            public void onADClick(String url, int x, int y) {
                if (isTimeOut) {
                    return;
                }
                // Tap coordinates are stored as strings and sent with this click report and any
                // later ones.
                clickX = x + "";
                clickY = y + "";
                DspBuriedPoint.getInstance().clickAd(mContext, TAG, clickUrl,
                        showTime, clickX, clickY);
                awoSignOutAdViewListener.onAdClick();
            }

            @Override
            public void onAdFailed(String message) {
                // Follows the same failure path as the SDK loads, then stops the timer.
                loadAdFailed("xkx", "errormsg:" + message);
                stopTimer();
            }

            @Override
            public void onShow() {
                if (isTimeOut) {
                    return;
                }
                // Display stops the timer and reports exposure and success; onAdPresent may
                // already have stopped it.
                stopTimer();
                showTime = TimeUtils.getTimeMillis();
                DspBuriedPoint.getInstance().exposureAd(mContext, TAG, exposureUrlList);
                awoSignOutAdViewListener.onAdSuccess();
            }

            @Override
            public void onAdPresent() {
                // Both the response URL and the request URL are reported when the creative is
                // presented, before the timeout check.
                DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG, isListen, listenRespUrl);
                DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
                if (isTimeOut) {
                    return;
                }
                stopTimer();
                awoSignOutAdViewListener.onAdPresent(adType);
            }
        });
        // Forwards each download event to the listener given through setDownloadListener and drops
        // the event when none is set.
        xkxAdView.setDownloadListener(new AwoDownloadListener() {
            @Override
            public void onDownloadStart() {
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadStart();
                }
            }

            @Override
            public void onDownloadComplete(String fileName, String appName) {
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadComplete(fileName, appName);
                }
            }

            @Override
            public void onDownloadInstalled(String fileName, String appName) {
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadInstalled(fileName, appName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadPaused(totalBytes, currBytes, fileName, appName);
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadFailed(totalBytes, currBytes, fileName, appName);
                }
            }

            @Override
            public void onIdle() {
                if (awoDownloadListener != null) {
                    awoDownloadListener.onIdle();
                }
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadActive(totalBytes, currBytes, fileName, appName);
                }
            }
        });
        mBannerContainer.addView(xkxAdView);
    }

    /**
     * Tells the ShowData caller to parse the reply into ReturnCode.
     */
    @Override
    public Class<ReturnCode> getDataClass() {
        return ReturnCode.class;
    }

    //xkx 错误信息填充
    @Override
    public void setMessage(String message) {
        // Error reply. After a timeout, only the late arrival is reported, for either identifier
        // scheme, unlike in setData. Otherwise the message goes to the caller and the timer stops.
        if (isTimeOut) {
            DspBuriedPoint.getInstance().listenBeforeDPSTimeOut(mContext, TAG, reqtagid, mediaid, posid, requestId);
            return;
        }
        Log.e(TAG, message);
        awoSignOutAdViewListener.onAdFailed(message, adType);
        stopTimer();
    }


    /**
     * Only the Baidu image view is wired to this listener. The click goes to the SDK with the same
     * container that recorded the impression, and is then reported to the caller and the click
     * URL.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_native_image && adType == Constants.BAIDU) {

            if (isTimeOut) {
                return;
            }

            if (nativeResponse != null && mBannerContainer != null) {
                nativeResponse.handleClick(mBannerContainer);
                awoSignOutAdViewListener.onAdClick();
                DspBuriedPoint.getInstance().clickAd(mContext, TAG, clickUrl, showTime, clickX, clickY);
            }
        }
    }
}
