/*
 * Loads and shows one splash ad inside this layout. A showAdView overload stores the caller's ids
 * and listener and may start a timeout timer; getData then posts a JSON request through
 * HttpService, which answers through setData or setMessage. setData either hands a third-party
 * creative to selectAdType, which starts the Baidu, Tencent or TTAdNative splash loader, or
 * renders a default creative with AdSplash in adXKX. Every path reports to the shared
 * awoAdViewListener and fires DspBuriedPoint tracking with the monitoring URLs held in fields at
 * that moment. A failed load can fall back once to the bottom creative, and the isTimeOut flag set
 * by the timer keeps later callbacks from reaching the listener.
 */
package com.mivanix.adsdk.awo;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.MainThread;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.mivanix.adsdk.R;
import com.mivanix.adsdk.common.Constants;
import com.mivanix.adsdk.conf.TTAdManagerHolder;
import com.mivanix.adsdk.def.splash.AdSplash;
import com.mivanix.adsdk.def.splash.SplashListener;
import com.mivanix.adsdk.entity.ReturnCode;
import com.mivanix.adsdk.entity.SendCode;
import com.mivanix.adsdk.http.DspBuriedPoint;
import com.mivanix.adsdk.http.HttpService;
import com.mivanix.adsdk.http.ShowData;
import com.mivanix.adsdk.listener.AwoAdViewListener;
import com.mivanix.adsdk.listener.AwoDownloadListener;
import com.mivanix.adsdk.tools.BaseTimer;
import com.mivanix.adsdk.tools.GetDeviceBeanUtils;
import com.mivanix.adsdk.tools.JsonUtil;
import com.mivanix.adsdk.tools.LogConsole;
import com.mivanix.adsdk.tools.RequestIdInfo;
import com.mivanix.adsdk.tools.TimeUtils;

import java.util.List;

/**
 * @Description: 普通开屏
 */
public class AdCommonSplash extends RelativeLayout implements ShowData<ReturnCode> {

    /**
     * Used as the log tag and passed as the source name to every DspBuriedPoint call.
     */
    private final String TAG = AdCommonSplash.class.getSimpleName();

    /**
     * Container taken from the inflated layout; the Baidu and Tencent SDKs render into it, the
     * TTAdNative view and AdSplash are added to it, and the timeout hides it.
     */
    private RelativeLayout showSplash;

    /**
     * Set by every showAdView overload and called without null checks, so a listener must be
     * supplied before any result can arrive.
     */
    private AwoAdViewListener awoAdViewListener;

    /**
     * Optional; only the default-creative path in adXKX forwards download events to it, and only
     * when it is non-null.
     */
    private AwoDownloadListener awoDownloadListener;
    //http数据请求
    private HttpService httpService;

    /**
     * Context for device info, HTTP, tracking and the constructors of each ad SDK.
     */
    private Activity mActivity;

    //广告请求参数 请求器id
    private String reqtagid;
    /**
     * Sent with reqtagid in the request; set only by the overloads that take mediaid and posid, so
     * it stays null on the reqtagid path of a fresh instance.
     */
    private String mediaid;
    private String posid;
    //广告请求id
    private String requestId;
    //是否存在打底创意
    private boolean isExistBottom;

    /**
     * Exposure and click URLs of the creative currently in use; loadAdFailed swaps them for the
     * bottom creative's, so reports match the creative actually shown.
     */
    private List<String> exposureUrlList;
    private String clickUrl;

    /**
     * Monitoring URLs for request, response, DSP response, failure and timeout; each is passed to
     * DspBuriedPoint together with isListen.
     */
    private String listenReqUrl;
    private String listenRespUrl;
    private String listenDspRespUrl;
    private String listenRespFailUrl;
    private String listenRespTimeOutUrl;
    /**
     * Time in milliseconds when exposure was reported; stays 0 until an exposure callback sets it
     * and is sent with every click report.
     */
    private long showTime;
    /**
     * Click coordinates as strings; only the default-creative click sets them, so other clicks
     * send whatever was stored before, null on a fresh instance.
     */
    private String clickX;
    private String clickY;
    //广告来源
    private int adType;
    //csj判断事件是否触发
    private boolean isShowCSJ;
    //获取广告参数
    private ReturnCode returnCode;
    //是否第三方监测
    private boolean isListen;

    //发送统计码
    private String processId;
    //广告请求超时时间
    private int adDelay = 0;
    //超时定时器
    private BaseTimer baseTimer;
    /**
     * Set to true only by the timer callback and never reset here, so once the timer fires this
     * instance ignores every later result.
     */
    private boolean isTimeOut;

    /**
     * Delegates so the layout is inflated the same way whether built in code or from XML.
     */
    public AdCommonSplash(Context context) {
        this(context, null);
    }

    /**
     * Inflating into this must run before any showAdView call, because the ad paths all use
     * showSplash.
     */
    public AdCommonSplash(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ad_common_splash, this);
        showSplash = findViewById(R.id.rl_show_splash);
    }

    /**
     * 显示广告
     *
     * @param mActivity          当前页面 使用activity.this
     * @param reqtagid           请求码
     * @param adposwidth         广告位宽度
     * @param adposheight        广告位高度
     * @param awoAdViewListener 回调
     */
    public void showAdView(Activity mActivity, String reqtagid, int adposwidth, int adposheight, AwoAdViewListener awoAdViewListener) {
        // This overload starts no timer; on this path a timeout exists only if setData later
        // starts one from the server's adTimeOut.
        LogConsole.d(TAG, "SDK版本android2.4.6");
        this.mActivity = mActivity;
        this.awoAdViewListener = awoAdViewListener;
        this.reqtagid = reqtagid;
        //请求id
        requestId = RequestIdInfo.getRequestId();
        //用户开始接收请求
        DspBuriedPoint.getInstance().listenForCount(this.mActivity, TAG, reqtagid, this.mediaid, this.posid, requestId);
        // mediaid and posid are sent as whatever an earlier call left in the fields, null on a
        // fresh instance.
        getData(reqtagid, adposwidth, adposheight);
    }

    /**
     * 显示广告
     *
     * @param mActivity          当前页面 使用activity.this
     * @param mediaid            应用id
     * @param posid              广告位id
     * @param adposwidth         广告位宽度
     * @param adposheight        广告位高度
     * @param awoAdViewListener 回调
     */
    public void showAdView(Activity mActivity, String mediaid, String posid, int adposwidth, int adposheight, AwoAdViewListener awoAdViewListener) {
        // Same flow as the reqtagid overload but records mediaid and posid; the request uses the
        // reqtagid field as it stands, with no timer started here.
        LogConsole.d(TAG, "SDK版本android2.4.6");
        this.mActivity = mActivity;
        this.awoAdViewListener = awoAdViewListener;
        this.mediaid = mediaid;
        this.posid = posid;
        //请求id
        requestId = RequestIdInfo.getRequestId();
        //用户开始接收请求
        DspBuriedPoint.getInstance().listenForCount(this.mActivity, TAG, reqtagid, this.mediaid, this.posid, requestId);
        // Passes the stored reqtagid field, not a parameter, so its value depends on earlier
        // calls.
        getData(reqtagid, adposwidth, adposheight);
    }

    /**
     * 显示广告
     *
     * @param mActivity          当前页面 使用activity.this
     * @param reqtagid           请求码
     * @param adposwidth         广告位宽度
     * @param adposheight        广告位高度
     * @param processId          统计码
     * @param awoAdViewListener 回调
     */
    public void showAdView(Activity mActivity, String reqtagid, int adposwidth, int adposheight, String processId, AwoAdViewListener awoAdViewListener) {
        // processId must be stored before delegating, because getData reads the field when
        // building the request.
        this.processId = processId;
        showAdView(mActivity, reqtagid, adposwidth, adposheight, awoAdViewListener);
    }

    /**
     * 显示广告
     *
     * @param mActivity          当前页面 使用activity.this
     * @param mediaid            应用id
     * @param posid              广告位id
     * @param adposwidth         广告位宽度
     * @param adposheight        广告位高度
     * @param processId          统计码
     * @param awoAdViewListener 回调
     */
    public void showAdView(Activity mActivity, String mediaid, String posid, int adposwidth, int adposheight, String processId, AwoAdViewListener awoAdViewListener) {
        // Stores processId first so the delegated call's getData includes it.
        this.processId = processId;
        showAdView(mActivity, mediaid, posid, adposwidth, adposheight, awoAdViewListener);
    }

    /**
     * 显示广告 开屏
     *
     * @param mActivity          当前页面 使用activity.this
     * @param mediaid            应用id
     * @param posid              广告位id
     * @param adposwidth         广告位宽度
     * @param adposheight        广告位高度
     * @param adDelay            开屏超时时间
     * @param awoAdViewListener 回调
     */
    public void showAdView(Activity mActivity, String mediaid, String posid, int adposwidth, int adposheight, double adDelay, AwoAdViewListener awoAdViewListener) {
        // Variant with a caller timeout in seconds; it is converted to milliseconds and may start
        // the timer before the request is sent.
        LogConsole.d(TAG, "SDK版本android2.4.6");
        this.mActivity = mActivity;
        this.awoAdViewListener = awoAdViewListener;
        this.mediaid = mediaid;
        this.posid = posid;
        //请求id
        requestId = RequestIdInfo.getRequestId();

        //用户开始接收请求
        DspBuriedPoint.getInstance().listenForCount(this.mActivity, TAG, reqtagid, this.mediaid, this.posid, requestId);
        // The cast truncates; for example 2.5 gives 2500 and 0.0004 gives 0.
        int delayMillis = (int) (adDelay * 1000);
        // Within the cap the value is kept; a positive value starts the timer, while 0 or a
        // negative value starts none and leaves setData to use the server's adTimeOut.
        if (delayMillis <= Constants.MAX_DEALY) { // 当延迟时间不超过10s时
            this.adDelay = delayMillis;
            if (delayMillis > 0) {
                startTimer();
            }
        } else {
            // Values above Constants.MAX_DEALY are clamped to it, and the timer always starts in
            // this branch.
            this.adDelay = Constants.MAX_DEALY;
            startTimer();
        }
        getData(reqtagid, adposwidth, adposheight);
    }


    /**
     * 显示广告 开屏
     *
     * @param mActivity          当前页面 使用activity.this
     * @param reqtagid           请求码
     * @param adposwidth         广告位宽度
     * @param adposheight        广告位高度
     * @param adDelay            开屏超时时间
     * @param awoAdViewListener 回调
     */
    public void showAdView(Activity mActivity, String reqtagid, int adposwidth, int adposheight, double adDelay, AwoAdViewListener awoAdViewListener) {
        // reqtagid counterpart of the timed overload above, with the same conversion, clamping and
        // timer rules.
        LogConsole.d(TAG, "SDK版本android2.4.6");
        this.mActivity = mActivity;
        this.awoAdViewListener = awoAdViewListener;
        this.reqtagid = reqtagid;
        //请求id
        requestId = RequestIdInfo.getRequestId();

        //用户开始接收请求
        DspBuriedPoint.getInstance().listenForCount(this.mActivity, TAG, reqtagid, this.mediaid, this.posid, requestId);

        // Example: 3.0 gives 3000 ms; if that is within Constants.MAX_DEALY it becomes adDelay and
        // the timer starts before getData runs.
        int delayMillis = (int) (adDelay * 1000);
        if (delayMillis <= Constants.MAX_DEALY) { // 当延迟时间不超过10s时
            this.adDelay = delayMillis;
            if (delayMillis > 0) {
                startTimer();
            }
        } else {
            this.adDelay = Constants.MAX_DEALY;
            startTimer();
        }

        getData(reqtagid, adposwidth, adposheight);
    }

    /**
     * 显示广告 开屏
     *
     * @param mActivity          当前页面 使用activity.this
     * @param reqtagid           请求码
     * @param adposwidth         广告位宽度
     * @param adposheight        广告位高度
     * @param adDelay            开屏超时时间
     * @param processId          统计码
     * @param awoAdViewListener 回调
     */
    public void showAdView(Activity mActivity, String reqtagid, int adposwidth, int adposheight, double adDelay, String processId, AwoAdViewListener awoAdViewListener) {
        // Stores processId, then delegates to the timed reqtagid overload.
        this.processId = processId;
        showAdView(mActivity, reqtagid, adposwidth, adposheight, adDelay, awoAdViewListener);
    }

    /**
     * 显示广告 开屏
     *
     * @param mActivity          当前页面 使用activity.this
     * @param mediaid            应用id
     * @param posid              广告位id
     * @param adposwidth         广告位宽度
     * @param adposheight        广告位高度
     * @param adDelay            开屏超时时间
     * @param processId          统计码
     * @param awoAdViewListener 回调
     */
    public void showAdView(Activity mActivity, String mediaid, String posid, int adposwidth, int adposheight, double adDelay, String processId, AwoAdViewListener awoAdViewListener) {
        // Stores processId, then delegates to the timed mediaid and posid overload.
        this.processId = processId;
        showAdView(mActivity, mediaid, posid, adposwidth, adposheight, adDelay, awoAdViewListener);
    }

    /**
     * 设置下载bar回调
     *
     * @param awoDownloadListener 下载回调
     */
    public void setDownloadListener(AwoDownloadListener awoDownloadListener) {
        // Must be set before adXKX runs to receive download events; each relay checks this field
        // at event time, so it can also be set or cleared later.
        this.awoDownloadListener = awoDownloadListener;
    }

    /**
     * 启动定时器
     */
    private void startTimer() {
        // One BaseTimer is created lazily and reused, so a timer started from setData replaces the
        // use of the same object.
        if (baseTimer == null) baseTimer = new BaseTimer();
        // adDelay is in milliseconds here and is read when the timer starts, so it must be set
        // before this call.
        baseTimer.startInterval(adDelay, new BaseTimer.TimerCallBack() {
            @Override
            public void callback() {
                LogConsole.d(TAG, "xkxSdk timeOut");
                // Timeout tracking fires first, with whatever timeout URL the current creative has
                // set, possibly null if no response arrived yet.
                DspBuriedPoint.getInstance().listenRespTimeOutUrl(mActivity, TAG, isListen, listenRespTimeOutUrl);
                showSplash.setVisibility(View.GONE);
                // Clears every child of this layout, including the inflated content that holds
                // showSplash, so a late SDK render has no visible place.
                removeAllViews();
                // adType is still 0 if the timeout fires before setData assigns it.
                awoAdViewListener.onAdFailed("xkxSdk timeOut", adType);
                // From here on every gated callback returns early, so the listener hears only this
                // failure.
                isTimeOut = true;
                baseTimer.killTimer();
            }
        });
    }

    /**
     * 关闭定时器
     */
    private void stopTimer() {
        // Safe to call when no timer was ever created or it has already stopped.
        if ((baseTimer != null) && baseTimer.isRunning()) {
            baseTimer.killTimer();
        }
    }

    /**
     * 获取数据
     *
     * @param reqtagid    请求码
     * @param adposwidth  宽
     * @param adposheight 高
     */
    private void getData(String reqtagid, int adposwidth, int adposheight) {
        // Builds the request: ids, sizes as strings (320 becomes "320"), splash creative type,
        // requestId and processId.
        SendCode sendCode = new SendCode();
        SendCode.Adposition adposition = new SendCode.Adposition();
        //应用请求码
        adposition.setReqtagid(reqtagid);
        //应用id
        adposition.setMediaid(mediaid);
        //广告位id
        adposition.setPosid(posid);
        //广告位宽
        adposition.setWidth(adposwidth + "");
        //广告位高
        adposition.setHeight(adposheight + "");
        //素材类型
        adposition.setCreativetype(Constants.CREATIVE_TYPE_SPLASH);
        //请求id
        adposition.setRequestid(requestId);
        //统计码
        adposition.setProcessId(processId);
        // Failure to read device info is only logged; the request is still sent without a device
        // block.
        try {
            GetDeviceBeanUtils getDeviceBeanUtils = new GetDeviceBeanUtils(mActivity);
            SendCode.Device device = getDeviceBeanUtils.getInnerDeviceBean();
            sendCode.setDevice(device);
        } catch (Exception e) {
            LogConsole.e(TAG, "xkxsdk:get phone info error");
        }
        SendCode.App app = new SendCode.App();
        //sdk版本
        app.setSdkversion(Constants.SDK_VERSION_NAME);
        sendCode.setApp(app);

        sendCode.setAdposition(adposition);
        //服务器收到广告请求
        DspBuriedPoint.getInstance().listenDPSForCount(mActivity, TAG, reqtagid, mediaid, posid, requestId);
        String json = JsonUtil.toJson(sendCode);
        // HttpService is fetched lazily; getADData takes this as the ShowData target, parses into
        // getDataClass() and reports back through setData or setMessage.
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        httpService.getADData(this, json, mActivity);
    }

    @Override
    public void setData(ReturnCode data, String json) {
        // A response after the timeout only records a late-arrival count, and only when reqtagid
        // is set; the listener is not called again.
        if (isTimeOut) {
            if (reqtagid != null)
                DspBuriedPoint.getInstance().listenBeforeDPSTimeOut(mActivity, TAG, reqtagid, mediaid, posid, this.requestId);
            return;
        }
        // An empty response fails immediately and stops any running timer.
        if (data == null) {
            awoAdViewListener.onAdFailed("return data is null", adType);
            stopTimer();
            return;
        }

        // Kept so loadAdFailed can read the bottom creative and adXKX can pass the whole response
        // to AdSplash.
        this.returnCode = data;
        String respType = data.getRespType();
        // The third-party branch requires a creative with a non-empty type; otherwise it fails and
        // stops the timer.
        if (Constants.RESP_TYPE_THIRDPARTY.equals(respType)) {
            LogConsole.d(TAG, "第三方创意");
            if ((data.getThirdPartyCreative() != null) && (data.getThirdPartyCreative().getType() != null) && (!"".equals(data.getThirdPartyCreative().getType()))) {
                int adTimeOut = Integer.parseInt(data.getAdTimeOut());
                // The server timeout applies only when the caller gave none: a call with 0 seconds
                // leaves adDelay at 0, so the parsed adTimeOut is used; a call with 3.0 keeps
                // 3000.
                if (adDelay <= 0) {
                    adDelay = adTimeOut;
                    startTimer();
                }
                // Tracking fields are replaced with the third-party creative's before any SDK is
                // started, so every later report uses them.
                isExistBottom = data.isExistBottom();
                exposureUrlList = data.getThirdPartyCreative().getExposureUrl();
                clickUrl = data.getThirdPartyCreative().getClickUrl();
                isListen = data.getThirdPartyCreative().isListen();
                listenReqUrl = data.getThirdPartyCreative().getListenReqUrl();
                listenRespUrl = data.getThirdPartyCreative().getListenRespUrl();
                listenDspRespUrl = data.getThirdPartyCreative().getListenDspRespUrl();
                listenRespFailUrl = data.getThirdPartyCreative().getListenRespFailUrl();
                listenRespTimeOutUrl = data.getThirdPartyCreative().getListenRespTimeOutUrl();

                // The numeric type is compared in selectAdType against Constants.BAIDU, TENGXUN
                // and CSJ.
                adType = Integer.parseInt(data.getThirdPartyCreative().getType());
                //服务器返回广告
                DspBuriedPoint.getInstance().listenDspRespUrl(mActivity, TAG, isListen, listenDspRespUrl);
                selectAdType(adType, data.getThirdPartyCreative().getTagId(), data.getThirdPartyCreative().getAccountId());
            } else {
                awoAdViewListener.onAdFailed("xkxsdk:return data is null", adType);
                stopTimer();
            }
        } else if (Constants.RESP_TYPE_DEFAULT.equals(respType)) {//默认创意
            LogConsole.d(TAG, "默认创意");
            adType = Constants.DEFAULT_AD;
            LogConsole.d(TAG, "xkx", "ll");
            if (data.getDefaultCreativeList().isEmpty()) {
                stopTimer();
                awoAdViewListener.onAdFailed("return data is null", adType);
                return;
            }
            // Same rule as the third-party branch: the server timeout starts the timer only if the
            // caller supplied none.
            int adTimeOut = Integer.parseInt(data.getAdTimeOut());
            if (adDelay <= 0) {
                adDelay = adTimeOut;
                startTimer();
            }
            isExistBottom = data.isExistBottom();
            ReturnCode.DefaultCreative defaultCreative = data.getDefaultCreativeList().get(0);
            exposureUrlList = defaultCreative.getExposureUrl();
            clickUrl = defaultCreative.getClickUrl();
            isListen = defaultCreative.isListen();
            listenReqUrl = defaultCreative.getListenReqUrl();
            listenRespUrl = defaultCreative.getListenRespUrl();
            listenDspRespUrl = defaultCreative.getListenDspRespUrl();
            listenRespFailUrl = defaultCreative.getListenRespFailUrl();
            listenRespTimeOutUrl = defaultCreative.getListenRespTimeOutUrl();

            //默认创意数据 服务器返回广告
            DspBuriedPoint.getInstance().listenDspRespUrl(mActivity, TAG, isListen, listenDspRespUrl);
            // Rendering goes to AdSplash, which reads the stored returnCode.
            adXKX();
        } else {
            // Any other respType is treated as an error and stops the timer.
            awoAdViewListener.onAdFailed("return data is error", adType);
            stopTimer();
        }
    }

    /**
     * 选择广告类型
     *
     * @param adType    广告来源
     * @param tagId     第三方广告位id
     * @param accountId 第三方账号id
     */
    private void selectAdType(int adType, String tagId, String accountId) {

        // Baidu and Tencent make the container visible before loading, since they draw into it;
        // the CSJ path adds its own view when loaded.
        LogConsole.d(TAG, adType + "", "ll");
        if (adType == Constants.BAIDU) {//百度
            LogConsole.d(TAG, "baidu", "ll");
            DspBuriedPoint.getInstance().toListenReqUrl(mActivity, TAG, isListen, listenReqUrl);
            showSplash.setVisibility(VISIBLE);
            adBaidu(tagId);
        } else if (adType == Constants.TENGXUN) {//腾讯
            LogConsole.d(TAG, "Tencent", "ll");
            DspBuriedPoint.getInstance().toListenReqUrl(mActivity, TAG, isListen, listenReqUrl);
            showSplash.setVisibility(VISIBLE);
            adTencent(accountId, tagId);
        } else if (adType == Constants.CSJ) {//穿山甲
            LogConsole.d(TAG, "Tencent", "ll");
            DspBuriedPoint.getInstance().toListenReqUrl(mActivity, TAG, isListen, listenReqUrl);
            adCsj(tagId);
        } else {
            // An unknown type reports with 0 as the source and kills the timer directly; it does
            // not go through loadAdFailed, so no bottom fallback happens.
            awoAdViewListener.onAdFailed("no third adType", 0);
            if ((baseTimer != null) && baseTimer.isRunning()) {
                baseTimer.killTimer();
            }
        }
    }

    /**
     * 广告加载失败
     *
     * @param platform   失败类型
     * @param errorMsg 错误内容
     */
    private void loadAdFailed(String platform, String errorMsg) {
        // Failure tracking fires even after the timeout, before the flag is checked.
        DspBuriedPoint.getInstance().listenRespFailUrl(mActivity, TAG, isListen, listenRespFailUrl);
        if (isTimeOut) return;
        // Fallback runs once: clearing isExistBottom first means that if the bottom creative also
        // fails, the next call reports onAdFailed instead of retrying.
        if (isExistBottom && (returnCode != null)) {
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
            // Tracking fields and adType now belong to the bottom creative, which is loaded by the
            // same selectAdType dispatch.
            adType = Integer.parseInt(bottomCreativeBean.getType());
            selectAdType(adType, bottomCreativeBean.getTagId(), bottomCreativeBean.getAccountId());
        } else {
            // The message joins platform and error text, for example "csj:cjs timeOut", and adType
            // names the last creative tried.
            awoAdViewListener.onAdFailed(platform + ":" + errorMsg, adType);
            stopTimer();
        }
    }


    /**
     * 百度广告
     *
     * @param appId
     */
    private void adBaidu(String appId) {
        // Response tracking runs before the timeout check; on presentation the timer stops and
        // present, success and exposure are reported together.
        SplashAdListener splashAdListener = new SplashAdListener() {
            @Override
            public void onAdDismissed() {
                if (isTimeOut) return;
                awoAdViewListener.onAdDismissed();
            }

            @Override
            public void onAdFailed(String s) {
                loadAdFailed("baidu", s);
            }

            @Override
            public void onAdPresent() {
                DspBuriedPoint.getInstance().toListenRespUrl(mActivity, TAG, isListen, listenRespUrl);
                if (isTimeOut) return;
                stopTimer();
                awoAdViewListener.onAdPresent(adType);
                awoAdViewListener.onAdSuccess();
                showTime = TimeUtils.getTimeMillis();
                DspBuriedPoint.getInstance().exposureAd(mActivity, TAG, exposureUrlList);
            }

            @Override
            public void onAdClick() {
                if (isTimeOut) return;
                awoAdViewListener.onAdClick();
                DspBuriedPoint.getInstance().clickAd(mActivity, TAG, clickUrl, showTime, clickX, clickY);
            }
        };
        // The Baidu SplashAd is given the container and listener and reports through the callbacks
        // above.
        new SplashAd(mActivity, showSplash, splashAdListener, appId, true);
    }

    /**
     * 腾讯广告
     *
     * @param appId
     * @param posId
     */
    private void adTencent(String appId, String posId) {
        // Presentation stops the timer, but success, showTime and exposure wait for onADExposure;
        // fetchDelay is passed as 0.
        fetchSplashAD(mActivity, showSplash, null, appId, posId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                if (isTimeOut) return;
                awoAdViewListener.onAdDismissed();
            }

            @Override
            public void onNoAD(AdError adError) {
                // The SDK error code and message are combined into one text, then the shared
                // failure path decides on fallback.
                loadAdFailed("tencent", "errorcode:" + adError.getErrorCode() + "; errormsg:" + adError.getErrorMsg());
            }

            @Override
            public void onADPresent() {
                DspBuriedPoint.getInstance().toListenRespUrl(mActivity, TAG, isListen, listenRespUrl);
                if (isTimeOut) return;
                awoAdViewListener.onAdPresent(adType);
                stopTimer();
            }

            @Override
            public void onADClicked() {
                if (isTimeOut) return;
                awoAdViewListener.onAdClick();
                DspBuriedPoint.getInstance().clickAd(mActivity, TAG, clickUrl, showTime, clickX, clickY);
            }

            @Override
            public void onADTick(long l) {
            }

            @Override
            public void onADExposure() {
                if (isTimeOut) return;
                awoAdViewListener.onAdSuccess();
                showTime = TimeUtils.getTimeMillis();
                DspBuriedPoint.getInstance().exposureAd(mActivity, TAG, exposureUrlList);
            }
        }, 0);

    }

    /**
     * 腾讯广告加载
     *
     * @param activity
     * @param adContainer
     * @param skipContainer
     * @param appId
     * @param posId
     * @param adListener
     * @param fetchDelay
     */
    private void fetchSplashAD(Activity activity, ViewGroup adContainer,
                               View skipContainer, String appId, String posId,
                               SplashADListener adListener, int fetchDelay) {
        // No skip view is supplied, and fetchAndShowIn renders into the given container.
        SplashAD splashAD = new SplashAD(activity, skipContainer, appId, posId, adListener, fetchDelay);
        splashAD.fetchAndShowIn(adContainer);
    }

    /**
     * 穿山甲广告
     *
     * @param appId
     */
    private void adCsj(String appId) {
        // Requests one splash with deep-link support and a 1080x1920 image size; the 1500 passed
        // to loadSplashAd is the SDK's load timeout.
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(mActivity);
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder().setCodeId(appId).setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).build();
        //请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                // Both SDK errors and the SDK's own timeout use the shared failure path, so the
                // bottom fallback applies here too.
                loadAdFailed("csj", "errorcode:" + code + "; " + "errormsg:" + message);
            }

            @MainThread
            @Override
            public void onTimeout() {
                loadAdFailed("csj", "cjs timeOut");
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                LogConsole.d(TAG, "开屏广告请求成功", "ll");
                DspBuriedPoint.getInstance().toListenRespUrl(mActivity, TAG, isListen, listenRespUrl);

                // After the timeout the loaded ad is discarded; a null ad counts as a failure.
                if (isTimeOut) return;
                if (ad == null) {
                    loadAdFailed("csj", "csj ad null");
                    return;
                }
                LogConsole.e("intype", "intype =" + ad.getInteractionType());
                //获取SplashView
                View view = ad.getSplashView();
                //把SplashView 添加到ViewGroup中
                showSplash.removeAllViews();
                showSplash.addView(view);
                //设置开屏广告互动监听回调
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (isTimeOut) return;
                        LogConsole.d(TAG, "onAdClicked", "ll");
                        awoAdViewListener.onAdClick();
                        DspBuriedPoint.getInstance().clickAd(mActivity, TAG, clickUrl, showTime, clickX, clickY);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogConsole.d(TAG, "onAdShow", "ll");
                        if (isTimeOut) return;
                        stopTimer();
                        // isShowCSJ ensures present, success and exposure are reported once even
                        // if onAdShow fires again; it is never reset.
                        if (!isShowCSJ) {
                            awoAdViewListener.onAdPresent(adType);
                            //广告展示成功
                            awoAdViewListener.onAdSuccess();
                            showTime = TimeUtils.getTimeMillis();
                            //上报广告曝光
                            DspBuriedPoint.getInstance().exposureAd(mActivity, TAG, exposureUrlList);
                        }
                        isShowCSJ = true;
                    }

                    @Override
                    public void onAdSkip() {
                        LogConsole.d(TAG, "onAdSkip", "ll");
                        // Skip and countdown end both dismiss without checking isTimeOut.
                        awoAdViewListener.onAdDismissed();
                    }

                    @Override
                    public void onAdTimeOver() {
                        LogConsole.d(TAG, "onAdTimeOver", "ll");
                        awoAdViewListener.onAdDismissed();
                    }
                });
            }
        }, 1500);
    }

    /**
     * 默认创意广告
     */
    public void adXKX() {
        // AdSplash receives the whole response; onAdPresent sends both request and response
        // tracking, then stops the timer unless it already fired.
        AdSplash adSplash = new AdSplash(mActivity, returnCode, new SplashListener() {
            @Override
            public void onAdSuccess(AdSplash splash) {
                if (isTimeOut) return;
                awoAdViewListener.onAdSuccess();
                showTime = TimeUtils.getTimeMillis();
                //上报广告曝光
                DspBuriedPoint.getInstance().exposureAd(mActivity, TAG, exposureUrlList);
            }

            @Override
            public void onAdFailed(String message) {
                // Failure is labelled "99" and still passes through loadAdFailed, so a bottom
                // creative can follow.
                loadAdFailed("99", message);
            }

            @Override
            public void onAdClick(int x, int y) {
                if (isTimeOut) return;
                // Coordinates are stored before the click report so it carries them, for example x
                // 120 becomes "120".
                clickX = x + "";
                clickY = y + "";
                DspBuriedPoint.getInstance().clickAd(mActivity, TAG, clickUrl, showTime, clickX, clickY);
                awoAdViewListener.onAdClick();
            }

            @Override
            public void onAdDismissed() {
                if (isTimeOut) return;
                awoAdViewListener.onAdDismissed();
            }

            @Override
            public void onAdPresent() {
                DspBuriedPoint.getInstance().toListenReqUrl(mActivity, TAG, isListen, listenReqUrl);
                DspBuriedPoint.getInstance().toListenRespUrl(mActivity, TAG, isListen, listenRespUrl);
                if (isTimeOut) return;
                awoAdViewListener.onAdPresent(adType);
                stopTimer();
            }

            @Override
            public void onClickSkip() {
                if (isTimeOut) return;
                awoAdViewListener.onAdDismissed();
            }

            @Override
            public void onCountDown(int second) {
            }
        });
        // Relays every download event to the caller's listener, read at event time and skipped
        // while null.
        adSplash.setDownloadListener(new AwoDownloadListener() {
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

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadFailed(totalBytes, currBytes, fileName, appName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadPaused(totalBytes, currBytes, fileName, appName);
                }
            }

            @Override
            public void onDownloadComplete(String fileName, String appName) {
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadComplete(fileName, appName);
                }
            }

            @Override
            public void onDownloadStart() {
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadStart();
                }
            }

            @Override
            public void onDownloadInstalled(String fileName, String appName) {
                if (awoDownloadListener != null) {
                    awoDownloadListener.onDownloadInstalled(fileName, appName);
                }
            }
        });
        // showSplash visibility is not changed here, so the AdSplash shows only if the container
        // is already visible.
        showSplash.addView(adSplash);
    }

    @Override
    public Class<ReturnCode> getDataClass() {
        // Tells HttpService which type to parse the response into before calling setData.
        return ReturnCode.class;
    }

    @Override
    public void setMessage(String message) {
        // Error text arriving after the timeout only records the late count, as in setData.
        if (isTimeOut) {
            if (reqtagid != null)
                DspBuriedPoint.getInstance().listenBeforeDPSTimeOut(mActivity, TAG, reqtagid, mediaid, posid, requestId);
            return;
        }
        LogConsole.e(TAG, message);
        // Other errors reach the listener with the current adType, then any running timer is
        // stopped.
        awoAdViewListener.onAdFailed(message, adType);
        stopTimer();
    }
}
