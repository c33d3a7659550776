/*
 * Shows one banner ad inside this layout, taking the creative from an ad server reply. The server
 * may send its own creative, drawn by AdBanner, or name a Baidu, Tencent or csj (TTAdNative)
 * banner to load. A showAdView overload stores the ids, context and listener, may start a timeout
 * timer, and calls getData. getData sends the request through HttpService with this view as the
 * ShowData callback, so the reply arrives in setData, or in setMessage on error. setData fills the
 * shared tracking fields and either draws the first-party creative or calls selectAdType to load a
 * network banner. Network failures go to loadAdFailed, which can retry once with a bottom
 * creative, and the isTimeOut flag set by the timer makes later callbacks drop their results.
 */
package com.mivanix.adsdk.awo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.AppActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.mivanix.adsdk.R;
import com.mivanix.adsdk.common.Constants;
import com.mivanix.adsdk.conf.TTAdManagerHolder;
import com.mivanix.adsdk.def.banner.AdBanner;
import com.mivanix.adsdk.def.banner.BannerCallBack;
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

import org.json.JSONObject;

/**
 * Implementing ShowData<ReturnCode> lets HttpService parse the reply into ReturnCode
 * (getDataClass) and hand it back through setData, or hand back an error text through setMessage.
 */
public class AdCommonBanner extends RelativeLayout implements ShowData<ReturnCode> {
    private final String TAG = AdCommonBanner.class.getSimpleName();
    private FrameLayout bannerLayout;
    private TextView tvAddesc;
    private Context mContext;
    private String reqtagid;
    private String mediaid;
    private String posid;

    /**
     * -1 means the caller gave no delay. When the reply arrives, setData replaces any value of 0
     * or less with the server's adTimeOut, and startTimer passes this value to
     * BaseTimer.startInterval.
     */
    private int adDelay = -1;
    private BaseTimer baseTimer;
    private AwoAdViewListener awoAdViewListener;
    /**
     * Set on the first Baidu onAdShow. From then on onAdPresent is not repeated and any later
     * Baidu onAdFailed is ignored.
     */
    private boolean isBaiduAdShow = false;
    /**
     * Only the first-party onADClick sets clickX and clickY. Clicks on a network banner send
     * whatever they hold, which is null until a first-party click has happened.
     */
    private String clickX;
    private String clickY;
    private String clickUrl;
    /**
     * Replaced each time a creative is chosen, including the bottom fallback, so exposure and
     * click reports always use the creative currently loading.
     */
    private List<String> exposureUrlList;
    /**
     * Sent with every onAdFailed and onAdPresent. It stays at the int default 0 until setData or
     * loadAdFailed assigns it.
     */
    private int adType;
    /**
     * Lets the csj onAdShow report presence, success and exposure only the first time it fires.
     */
    private boolean isShowCSJ;
    /**
     * Only the timer callback sets this. Once it is set, the reply handlers and the SDK callbacks
     * that check it return early, so a result that arrives late never reaches the listener.
     */
    private boolean isTimeOut;
    private String processId;
    private HttpService httpService;
    private String requestId;
    private UnifiedBannerView txBanner;
    private AdView bdBanner;
    /**
     * isListen and the five listen*Url fields are passed to DspBuriedPoint at the request,
     * response, DSP response, failure and timeout points. They are overwritten whenever a new
     * creative is chosen.
     */
    private boolean isListen;
    private String listenReqUrl;
    private String listenRespUrl;
    private String listenDspRespUrl;
    private String listenRespFailUrl;
    private String listenRespTimeOutUrl;
    /**
     * The whole reply is kept so that loadAdFailed can read the bottom creative and adXKX can pass
     * it to AdBanner.showAD.
     */
    private ReturnCode returnCode;
    /**
     * loadAdFailed clears this before trying the bottom creative, so a second failure reaches the
     * listener and is not retried again.
     */
    private boolean isExistBottom;
    private long clickTime;
    /**
     * Set when an exposure is reported and passed to clickAd, so a click report carries the time
     * the ad was shown.
     */
    private long showTime;
    private AwoDownloadListener awoDownloadListener;
    private int width;
    private int height;
    /**
     * The csj download listener sets this on the first onDownloadActive. Nothing else in this
     * class reads it.
     */
    private boolean mHasShowDownloadActive;
    private int marginWidth;//横屏时的margin值

    public AdCommonBanner(Context context) {
        this(context, null);
    }

    /**
     * Inflates ad_common_banner into this view. bannerLayout receives the ad view. tvAddesc is
     * hidden when a network type is selected and shown again only after a csj banner loads.
     */
    public AdCommonBanner(Context context, AttributeSet attribute) {
        super(context, attribute);
        mHasShowDownloadActive = false;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.ad_common_banner, this);
        bannerLayout = (FrameLayout) view.findViewById(R.id.show_banner);
        tvAddesc = (TextView) view.findViewById(R.id.tv_addesc);
    }

    /**
     * 显示广告（reqtagid）
     *
     * @param context          上下文
     * @param reqtagid         广告位id
     * @param width            广告素材宽
     * @param height           广告素材高
     * @param marginWidth      使用于横屏
     * @param awoAdViewListener 广告回调
     */
    public void showAdView(Context context, String reqtagid, int width, int height, int marginWidth,
                           AwoAdViewListener awoAdViewListener) {
        LogConsole.d(TAG, "SDK版本android2.4.6");
        this.mContext = context;
        this.awoAdViewListener = awoAdViewListener;
        this.reqtagid = reqtagid;
        this.marginWidth = marginWidth;
        // Each call gets a new requestId. It ties the count event, the ad request and the timeout
        // reports to this one attempt.
        requestId = RequestIdInfo.getRequestId();
        // The count event is sent before getData, so it is recorded even if building or sending
        // the request fails.
        DspBuriedPoint.getInstance().listenForCount(context, TAG, reqtagid, mediaid, posid,
                requestId);
        getData(reqtagid, mediaid, posid, width, height);
    }

    /**
     * 显示广告（mediaid + posid）
     *
     * @param context          上下文
     * @param mediaid          媒体id
     * @param posid            广告位id
     * @param width            广告素材宽
     * @param height           广告素材高
     * @param marginWidth      使用于横屏
     * @param awoAdViewListener 广告回调
     */
    public void showAdView(Context context, String mediaid, String posid, int width,
                           int height, int marginWidth, AwoAdViewListener awoAdViewListener) {
        // Same flow as the reqtagid overload, except that this one fills mediaid and posid and
        // leaves the reqtagid field as it was.
        LogConsole.d(TAG, "SDK版本android2.4.6", "ll");
        this.mContext = context;
        this.awoAdViewListener = awoAdViewListener;
        this.mediaid = mediaid;
        this.posid = posid;
        this.marginWidth = marginWidth;
        requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(context, TAG, reqtagid, mediaid, posid,
                requestId);
        getData(reqtagid, mediaid, posid, width, height);
    }

    /**
     * 显示广告（reqtagid）
     *
     * @param mContext          上下文
     * @param reqtagid         广告位id
     * @param width            广告素材宽
     * @param height           广告素材高
     * @param marginWidth      使用于横屏
     * @param delay            广告延迟时间（秒） 小于10秒
     * @param awoAdViewListener 广告回调
     */
    public void showAdView(Context mContext, String reqtagid, int width, int height,
                           int marginWidth, double delay, AwoAdViewListener awoAdViewListener) {
        LogConsole.d(TAG, "SDK版本android2.4.6", "ll");
        this.mContext = mContext;
        this.awoAdViewListener = awoAdViewListener;
        this.reqtagid = reqtagid;
        this.marginWidth = marginWidth;
        requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(mContext, TAG, reqtagid, mediaid, posid,
                requestId);
        // The delay is converted from seconds to the timer's milliseconds and truncated by the int
        // cast. For example, 2.5 becomes 2500, which is stored and starts the timer if it is
        // within MAX_DEALY. A delay of 0 or less is stored without starting a timer, so setData
        // later uses the server timeout. A delay above the cap is clamped to MAX_DEALY and the
        // timer starts.
        int intDelay = (int) (delay * 1000);
        if (intDelay <= Constants.MAX_DEALY) {
            adDelay = intDelay;
            if (intDelay > 0) {
                startTimer();
            }
        } else {
            adDelay = Constants.MAX_DEALY;
            startTimer();
        }
        getData(reqtagid, mediaid, posid, width, height);
    }

    /**
     * 显示广告（mediaid + posid）
     *
     * @param mContext          上下文
     * @param mediaid          媒体id
     * @param posid            广告位id
     * @param width            广告素材宽
     * @param height           广告素材高
     * @param marginWidth      使用于横屏
     * @param delay            广告延迟时间（秒） 小于10秒
     * @param awoAdViewListener 广告回调
     */
    public void showAdView(@NonNull Context mContext, String mediaid, String posid,
                           int width, int height, int marginWidth, double delay,
                           AwoAdViewListener awoAdViewListener) {
        LogConsole.d(TAG, "SDK版本android2.4.6", "ll");
        this.mContext = mContext;
        this.awoAdViewListener = awoAdViewListener;
        this.mediaid = mediaid;
        this.posid = posid;
        this.marginWidth = marginWidth;
        requestId = RequestIdInfo.getRequestId();
        DspBuriedPoint.getInstance().listenForCount(mContext, TAG, reqtagid, mediaid, posid,
                requestId);
        // Same delay handling as the reqtagid overload. The timer is started before getData, so
        // the time spent on the network request counts toward the timeout.
        int intDelay = (int) (delay * 1000);
        if (intDelay <= Constants.MAX_DEALY) {
            adDelay = intDelay;
            if (intDelay > 0) {
                startTimer();
            }
        } else {
            adDelay = Constants.MAX_DEALY;
            startTimer();
        }
        getData(reqtagid, mediaid, posid, width, height);
    }

    /**
     * 显示广告（reqtagid）
     *
     * @param context          上下文
     * @param reqtagid         广告位id
     * @param width            广告素材宽
     * @param height           广告素材高
     * @param marginWidth      使用于横屏
     * @param processId        开发者本程序自己的Id 无法校验
     * @param awoAdViewListener 广告回调
     */
    public void showAdView(Context context, String reqtagid, int width, int height, int marginWidth,
                           String processId, AwoAdViewListener awoAdViewListener) {
        // processId has to be stored before delegating, because getData reads it from the field
        // when it builds the request.
        this.processId = processId;
        showAdView(context, reqtagid, width, height, marginWidth, awoAdViewListener);
    }

    /**
     * 显示广告（mediaid + posid）
     *
     * @param context          上下文
     * @param mediaid          媒体id
     * @param posid            广告位id
     * @param width            广告素材宽
     * @param height           广告素材高
     * @param marginWidth      使用于横屏
     * @param processId        开发者本程序自己的Id 无法校验
     * @param awoAdViewListener 广告回调
     */
    public void showAdView(Context context, String mediaid, String posid, int width,
                           int height, int marginWidth, String processId, AwoAdViewListener awoAdViewListener) {
        // The delegate has no delay, so adDelay keeps its current value and setData decides on the
        // timer from the server timeout.
        this.processId = processId;
        showAdView(context, mediaid, posid, width, height, marginWidth,awoAdViewListener);
    }

    /**
     * 显示广告（reqtagid）
     *
     * @param context          上下文
     * @param reqtagid         广告位id
     * @param width            广告素材宽
     * @param height           广告素材高
     * @param marginWidth      使用于横屏
     * @param delay            广告延迟时间（秒） 小于10秒
     * @param processId        开发者本程序自己的Id 无法校验
     * @param awoAdViewListener 广告回调
     */
    public void showAdView(Context context, String reqtagid, int width, int height, int marginWidth,
                           double delay, String processId, AwoAdViewListener awoAdViewListener) {
        // Same as the reqtagid overload, but it routes through the delay overload, which clamps
        // the delay and may start the timer.
        this.processId = processId;
        showAdView(context, reqtagid, width, height, marginWidth,delay, awoAdViewListener);
    }

    /**
     * 显示广告（mediaid + posid）
     *
     * @param context          上下文
     * @param mediaid          媒体id
     * @param posid            广告位id
     * @param width            广告素材宽
     * @param height           广告素材高
     * @param marginWidth      使用于横屏
     * @param delay            广告延迟时间（秒） 小于10秒
     * @param processId        开发者本程序自己的Id 无法校验
     * @param awoAdViewListener 广告回调
     */
    public void showAdView(Context context, String mediaid, String posid, int width,
                           int height, int marginWidth, double delay, String processId,
                           AwoAdViewListener awoAdViewListener) {
        this.processId = processId;
        showAdView(context, mediaid, posid, width, height, marginWidth,delay, awoAdViewListener);
    }



    /**
     * Only the forwarder in adXKX passes events on to this listener, and each forward checks for
     * null, so leaving it unset is allowed. csj download events are not forwarded to it.
     */
    public void setDownloadListener(AwoDownloadListener awoDownloadListener) {
        this.awoDownloadListener = awoDownloadListener;
    }

    /**
     * remove对象
     */
    public void remove() {
        // Children are removed first, then whichever third-party banners were created are
        // destroyed. Either may be null if that network was never loaded. A pending timer stops.
        stopTimer();
        // removeAllViews drops the inflated layout itself, not just the ad inside bannerLayout.
        this.removeAllViews();
        if (txBanner != null) {
            txBanner.destroy();
        }
        if (bdBanner != null) {
            bdBanner.destroy();
        }
    }

    /**
     * Builds a SendCode containing the ad position, the device info and the app's SDK version,
     * serialises it to JSON and sends it. The width and height are sent as strings, and the
     * creative type is fixed to banner.
     */
    private void getData(String reqtagid, String mediaid, String posid, int width, int height) {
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
        // If collecting the device info throws, the error is only logged, and the request is still
        // sent without a device section.
        try {
            GetDeviceBeanUtils getDeviceBeanUtils = new GetDeviceBeanUtils(mContext);
            sendCode.setDevice(getDeviceBeanUtils.getInnerDeviceBean());
        } catch (Exception e) {
            LogConsole.e(TAG, "xkxsdk:get phone info error");
        }

        SendCode.App app = new SendCode.App();
        app.setSdkversion(Constants.SDK_VERSION_NAME);
        sendCode.setApp(app);
        sendCode.setAdposition(adposition);
        String json = JsonUtil.toJson(sendCode);
        // Marks the DSP request for this requestId just before it is sent.
        DspBuriedPoint.getInstance().listenDPSForCount(mContext, TAG, reqtagid, mediaid, posid,
                requestId);
        // HttpService is fetched lazily from its singleton the first time and reused on later
        // calls.
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        // Passing this as the ShowData target means the result comes back through setData or
        // setMessage, not as a return value.
        httpService.getADData(this, json, mContext);
    }

    @Override
    public Class<ReturnCode> getDataClass() {
        // Tells HttpService which class to parse the JSON reply into.
        return ReturnCode.class;
    }

    @Override
    public void setData(ReturnCode data, String message) {
        // If the timer fired before the reply arrived, only a late-reply event is sent for this
        // requestId and nothing is shown.
        if (isTimeOut) {
            DspBuriedPoint.getInstance().listenBeforeDPSTimeOut(mContext, TAG, reqtagid, mediaid,
                    posid, requestId);
            return;
        }
        // A null reply is reported with the current adType, and any running timer is stopped so
        // that it cannot also report a timeout.
        if (data == null) {
            awoAdViewListener.onAdFailed("return data is null", adType);
            stopTimer();
            return;
        }
        returnCode = data;
        String respType = data.getRespType(); //0:default 1:thridParty
        // For a thirdParty reply, a third-party creative with a non-empty type is required. A
        // missing one fails at once.
        if (Constants.RESP_TYPE_THIRDPARTY.equals(respType)) {
            LogConsole.d(TAG, "第三方创意");
            if (data.getThirdPartyCreative() == null ||
                    data.getThirdPartyCreative().getType() == null ||
                    "".equals(data.getThirdPartyCreative().getType())) {
                awoAdViewListener.onAdFailed("return data is error", adType);
                stopTimer();
                return;
            }
            // The server timeout is parsed as an int, and text that is not a number throws
            // NumberFormatException out of setData. For example, with a caller delay of 0, adDelay
            // is 0, so the timer starts here with the server value. With a caller delay of 3 s,
            // 3000 is kept and the running timer is not restarted.
            int timeOut = Integer.parseInt(data.getAdTimeOut());
            if (adDelay <= 0) {
                adDelay = timeOut;
                startTimer();
            }
            isExistBottom = data.isExistBottom();
            exposureUrlList = data.getThirdPartyCreative().getExposureUrl();
            clickUrl = data.getThirdPartyCreative().getClickUrl();
            isListen = data.getThirdPartyCreative().isListen();
            listenReqUrl = data.getThirdPartyCreative().getListenReqUrl();
            listenRespUrl = data.getThirdPartyCreative().getListenRespUrl();
            listenDspRespUrl = data.getThirdPartyCreative().getListenDspRespUrl();
            listenRespFailUrl = data.getThirdPartyCreative().getListenRespFailUrl();
            listenRespTimeOutUrl = data.getThirdPartyCreative().getListenRespTimeOutUrl();
            // adType is parsed before the load starts, so every later present or failure report
            // carries the network's type.
            adType = Integer.parseInt(data.getThirdPartyCreative().getType());
            // The DSP response event is sent once per reply, before any network request event from
            // selectAdType.
            DspBuriedPoint.getInstance().listenDspRespUrl(mContext, TAG, isListen,
                    listenDspRespUrl);
            selectAdType(adType, data.getThirdPartyCreative().getTagId(),
                    data.getThirdPartyCreative().getAccountId(),
                    data.getThirdPartyCreative().getWidthRatio(),
                    data.getThirdPartyCreative().getHeightRatio(),
                    data.getThirdPartyCreative().getWidthHeightRatioEnum());
        } else if (Constants.RESP_TYPE_DEFAULT.equals(respType)) {
            // adType is set before the empty-list check so that this failure is already reported
            // with the first-party type.
            adType = Constants.DEFAULT_AD;
            if (data.getDefaultCreativeList().isEmpty()) {
                stopTimer();
                awoAdViewListener.onAdFailed("return data is null", adType);
                return;
            }
            int timeOut = Integer.parseInt(data.getAdTimeOut());
            if (adDelay <= 0) {
                adDelay = timeOut;
                startTimer();
            }
            LogConsole.d(TAG, "xkx", "ll");
            // Only the first creative in the list is used, and its tracking URLs replace the
            // shared fields.
            ReturnCode.DefaultCreative defaultCreative = data.getDefaultCreativeList().get(0);
            exposureUrlList = defaultCreative.getExposureUrl();
            clickUrl = defaultCreative.getClickUrl();
            isListen = defaultCreative.isListen();
            listenReqUrl = defaultCreative.getListenReqUrl();
            listenRespUrl = defaultCreative.getListenRespUrl();
            listenDspRespUrl = defaultCreative.getListenDspRespUrl();
            listenRespFailUrl = defaultCreative.getListenRespFailUrl();
            listenRespTimeOutUrl = defaultCreative.getListenRespTimeOutUrl();
            DspBuriedPoint.getInstance().listenDspRespUrl(mContext, TAG, isListen,
                    listenDspRespUrl);
            // Both ratios must parse as ints. A 0 makes adXKX return without adding a view and
            // without calling the listener, so only a running timer will report the failure.
            adXKX(Integer.parseInt(defaultCreative.getAdWidthRatio()),
                    Integer.parseInt(defaultCreative.getAdHeightRatio()));
        } else {
            // A respType that is neither default nor thirdParty counts as a malformed reply.
            awoAdViewListener.onAdFailed("return data is error", adType);
            stopTimer();
        }
    }

    private void startTimer() {
        // A single BaseTimer is created lazily and reused by every later startTimer call.
        if (baseTimer == null) baseTimer = new BaseTimer();
        baseTimer.startInterval(adDelay, new BaseTimer.TimerCallBack() {
            @Override
            public void callback() {
                // The timeout URL is reported, then isTimeOut is set before the views are cleared
                // and the listener is told. Any SDK callback that runs afterwards sees the flag
                // and returns early.
                DspBuriedPoint.getInstance().listenRespTimeOutUrl(mContext, TAG, isListen,
                        listenRespTimeOutUrl);
                isTimeOut = true;
                LogConsole.d(TAG, "xkxSdk timeOut", "ll");
                bannerLayout.removeAllViews();
                AdCommonBanner.this.removeAllViews();
                awoAdViewListener.onAdFailed("xkxSdk timeOut", adType);
                // The timer is stopped from inside its own callback, so the timeout is reported
                // only once.
                baseTimer.killTimer();
            }
        });
    }

    /**
     * Does nothing if no timer was ever created or it is no longer running. Every path that
     * reaches a final success or failure calls it.
     */
    private void stopTimer() {
        if (baseTimer != null) {
            if (baseTimer.isRunning()) {
                baseTimer.killTimer();
            }
        }
    }

    /**
     * The adType parameter shadows the field. Every caller passes the field's value, but the
     * unknown-type branch reports 0 instead.
     */
    private void selectAdType(int adType, String tagId, String accountId,
                              String widthRatio, String heightRatio, String widthHeightRatioEnum) {
        // The description text is hidden while the network banner loads. Only the csj path makes
        // it visible again.
        tvAddesc.setVisibility(GONE);
        if (adType == Constants.BAIDU) {
            // Each network branch sends the request URL event before calling its loader, so that
            // event comes before any response event.
            DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
            LogConsole.d(TAG, "baidu", "ll");
            adBaidu(tagId, widthRatio, heightRatio);
        } else if (adType == Constants.TENGXUN) {
            DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
            LogConsole.d(TAG, "tencent", "ll");
            adTencent(accountId, tagId);
        } else if (adType == Constants.CSJ) {
            DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen, listenReqUrl);
            LogConsole.d(TAG, "csj", "ll");
            adCSJ(tagId, widthHeightRatioEnum);
        } else {
            awoAdViewListener.onAdFailed("no third adType", 0);
            stopTimer();
        }
    }

    /**
     * 监控广告失败
     *
     * @param platform 第三方平台
     * @param s        失败原因
     */
    private void loadAdFailed(String platform, String s) {
        // The failure URL is sent even after a timeout. Only the fallback and the listener
        // notification are skipped in that case.
        DspBuriedPoint.getInstance().listenRespFailUrl(mContext, TAG, isListen,
                listenRespFailUrl);
        if (isTimeOut) {
            return;
        }
        // The bottom creative is tried only once. Clearing the flag first makes a second failure
        // fall to the else branch. Example: csj fails, the bottom creative is Baidu, and its
        // tracking fields and type replace the current ones. If Baidu then fails too, the listener
        // gets "baidu:<reason>".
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
            adType = Integer.parseInt(bottomCreative.getType());
            selectAdType(adType, bottomCreative.getTagId(), bottomCreative.getAccountId(),
                    bottomCreative.getWidthRatio(), bottomCreative.getHeightRatio(),
                    bottomCreative.getWidthHeightRatioEnum());
        } else {
            // Removes the inflated layout from this view before reporting the failure and stopping
            // the timer.
            removeAllViews();
            awoAdViewListener.onAdFailed(platform + ":" + s, adType);
            stopTimer();
        }

    }

    /**
     * Maps the ratio code to the image size requested from csj. The default is 600x300. For
     * example, "1" gives 640x100, "6" gives 690x388 and "2" gives 600x150, while "5" and any
     * unlisted code keep 600x300. A null code throws NullPointerException at the switch.
     */
    private void adCSJ(String tagId, String widthHeightRatioEnum) {
        int supportWidth = 600;
        int supportHeight = 300;
        switch (widthHeightRatioEnum) {
            case "0":
                supportHeight = 90;
                break;
            case "1":
                supportWidth = 640;
                supportHeight = 100;
                break;
            case "2":
                supportHeight = 150;
                break;
            case "3":
                supportHeight = 260;
                break;
            case "5":
                break;
            case "6":
                supportWidth = 690;
                supportHeight = 388;
                break;
            case "7":
                supportHeight = 400;
                break;
            case "8":
                supportHeight = 500;
                break;
            default:
                break;
        }
        // A new TTAdNative is created from the shared TTAdManagerHolder each time a banner is
        // loaded.
        TTAdNative wmAdNative = TTAdManagerHolder.get().createAdNative(mContext);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(tagId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(supportWidth, supportHeight)
                .build();
        wmAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                loadAdFailed("csj", "errorcode:" + code + "; errormsg:" + message);
            }

            @Override
            public void onBannerAdLoad(final TTBannerAd ad) {
                // The response event is sent before the timeout check, so a late load is still
                // recorded as a response.
                DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG, isListen,
                        listenRespUrl);
                if (isTimeOut) {
                    return;
                }
                if (ad == null) {
                    loadAdFailed("csj", "ad is null");
                    return;
                }
                View bannerView = ad.getBannerView();
                if (bannerView == null) {
                    loadAdFailed("csj", "bannerView is null");
                    return;
                }
                // The timer is stopped before the view is added, so a timeout can no longer clear
                // a banner that is already shown.
                stopTimer();
                bannerLayout.removeAllViews();
                bannerLayout.addView(bannerView);
                tvAddesc.setVisibility(VISIBLE);
                ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        // Clicks report clickX and clickY, which only a first-party click fills
                        // in, along with showTime from the first exposure.
                        if (isTimeOut) {
                            return;
                        }
                        awoAdViewListener.onAdClick();
                        DspBuriedPoint.getInstance().clickAd(mContext, TAG,
                                clickUrl, showTime, clickX, clickY);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        if (isTimeOut) {
                            return;
                        }
                        // isShowCSJ makes presence, success and exposure fire once even when csj
                        // calls onAdShow again.
                        if (!isShowCSJ) {
                            awoAdViewListener.onAdPresent(adType);
                            awoAdViewListener.onAdSuccess();
                            showTime = TimeUtils.getTimeMillis();
                            DspBuriedPoint.getInstance().exposureAd(mContext, TAG,
                                    exposureUrlList);
                        }
                        isShowCSJ = true;
                    }
                });
                bindDownloadListener(ad);
                ad.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        // Choosing a dislike reason removes the banner from bannerLayout and
                        // reports a dismissal. Cancelling does nothing.
                        bannerLayout.removeAllViews();
                        awoAdViewListener.onAdDismissed();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }


    /**
     * Only the first onDownloadActive is recorded in mHasShowDownloadActive. None of the csj
     * download events are passed to awoDownloadListener.
     */
    private void bindDownloadListener(TTBannerAd bannerAd) {
        bannerAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                                         String appName) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                                         String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                                         String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    private void adBaidu(String tagId, String widthRatio, String heightRatio) {
        // The Baidu action bar theme is a static setting, so it applies to every Baidu landing
        // activity, not just this banner.
        AppActivity.setActionBarColorTheme(AppActivity.ActionBarColorTheme.ACTION_BAR_WHITE_THEME);
        bdBanner = new AdView(mContext, tagId);
        bdBanner.setListener(new AdViewListener() {
            @Override
            public void onAdSwitch() {
                LogConsole.d(TAG, "onAdSwitch", "ll");
            }

            @Override
            public void onAdShow(JSONObject jsonObject) {
                // After a timeout, show events are dropped and the timer has already been stopped.
                if (isTimeOut) {
                    return;
                }
                // onAdPresent fires once, but each onAdShow still reports the response URL,
                // success and an exposure, and refreshes showTime.
                if (!isBaiduAdShow){
                    awoAdViewListener.onAdPresent(adType);
                }
                isBaiduAdShow = true;
                DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG, isListen,
                        listenRespUrl);
                stopTimer();
                awoAdViewListener.onAdSuccess();
                showTime = TimeUtils.getTimeMillis();
                DspBuriedPoint.getInstance().exposureAd(mContext, TAG, exposureUrlList);
            }

            @Override
            public void onAdFailed(String s) {
                // Once the banner has shown, a later Baidu failure is ignored, so it cannot
                // replace a visible ad with the bottom creative.
                if (!isBaiduAdShow){
                    loadAdFailed("baidu", s);
                }

            }

            @Override
            public void onAdClick(JSONObject jsonObject) {
                if (isTimeOut) {
                    return;
                }
                awoAdViewListener.onAdClick();
                DspBuriedPoint.getInstance().clickAd(mContext, TAG, clickUrl, showTime,
                        clickX, clickY);
            }

            @Override
            public void onAdReady(AdView adView) {

            }

            @Override
            public void onAdClose(JSONObject jsonObject) {
                awoAdViewListener.onAdDismissed();
            }
        });
        // The view is sized from the short screen side minus marginWidth, with its height scaled
        // by the server ratio. For example, on a 1080x2340 screen with margin 40 and ratio 20:3,
        // the width is 1040 and the height is 1040*3/20 = 156. Multiplying before dividing keeps
        // integer precision, and a width ratio of 0 throws ArithmeticException.
        int supportWidth = Integer.parseInt(widthRatio);
        int supportHeight = Integer.parseInt(heightRatio);
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(dm);
        // Taking the minimum gives the same width in portrait and landscape.
        int screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        int showWidth = screenWidth - marginWidth;
        int showHeight = showWidth * supportHeight / supportWidth;
        LayoutParams layoutParams = new LayoutParams(showWidth, showHeight);
        bannerLayout.addView(bdBanner, layoutParams);
    }

    private void adTencent(String accountId, String posId) {
        // mContext is cast to Activity, so a non-Activity context throws ClassCastException here.
        txBanner = new UnifiedBannerView((Activity) mContext, accountId,
                posId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                // The failed banner is destroyed before loadAdFailed, which may then load the
                // bottom creative into bannerLayout.
                txBanner.destroy();
                loadAdFailed("tencent", "BannerNoAD,eCode=" + error.getErrorCode() +
                        ",eMsg=" + error.getErrorMsg());
            }

            @Override
            public void onADReceive() {
                // Receiving an ad counts as presence and stops the timer. Success and exposure
                // wait for onADExposure.
                if (isTimeOut) {
                    return;
                }
                stopTimer();
                DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG, isListen,
                        listenRespUrl);
                awoAdViewListener.onAdPresent(adType);
            }

            @Override
            public void onADExposure() {
                if (isTimeOut) {
                    return;
                }
                // Stopping the timer again is harmless, because stopTimer checks isRunning.
                stopTimer();
                awoAdViewListener.onAdSuccess();
                showTime = TimeUtils.getTimeMillis();
                DspBuriedPoint.getInstance().exposureAd(mContext, TAG, exposureUrlList);
            }

            @Override
            public void onADClosed() {
                awoAdViewListener.onAdDismissed();
            }

            @Override
            public void onADClicked() {
                if (isTimeOut) {
                    return;
                }
                awoAdViewListener.onAdClick();
                DspBuriedPoint.getInstance().clickAd(mContext, TAG, clickUrl, showTime,
                        clickX, clickY);
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADOpenOverlay() {
            }

            @Override
            public void onADCloseOverlay() {
            }
        });
        // The view is attached with its computed size before the refresh is set and loadAD is
        // called.
        bannerLayout.addView(txBanner, getUnifiedBannerLayoutParams());
        txBanner.setRefresh(0);
        txBanner.loadAD();
    }

    /**
     * The width is the short screen side minus marginWidth, and the height is that width divided
     * by 6.4, rounded. For example, a 1080x2340 portrait screen with margin 0 gives 1080x169,
     * since 168.75 rounds up, and a 2340x1080 landscape screen uses y=1080 for the same result.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getSize(screenSize);
        if (screenSize.x > screenSize.y) {
            return new FrameLayout.LayoutParams(screenSize.y - marginWidth, Math.round(
                    (screenSize.y - marginWidth) / 6.4f));
        }
        return new FrameLayout.LayoutParams(screenSize.x - marginWidth, Math.round(
                (screenSize.x - marginWidth) / 6.4f));
    }

    /**
     * Width and height are the server ratios parsed in setData. Either one being 0 returns before
     * any view is created.
     */
    private void adXKX(int width, int height) {
        if (width == 0) {
            return;
        }
        if (height == 0) {
            return;
        }
        AdBanner adBanner = new AdBanner(mContext);
        // AdBanner gets the whole reply together with the ratios and marginWidth, and draws the
        // creative itself.
        adBanner.showAD(returnCode, width, height, marginWidth,
                new BannerCallBack() {
            @Override
            public void onADClick(String url, int x, int y) {
                if (isTimeOut) {
                    return;
                }
                // Coordinates are kept as strings and reused by clickAd on every platform.
                clickX = x + "";
                clickY = y + "";
                DspBuriedPoint.getInstance().clickAd(mContext, TAG, clickUrl, showTime,
                        clickX, clickY);
                awoAdViewListener.onAdClick();
            }

            @Override
            public void onAdFailed(String s) {
                // First-party failures go through the same bottom-creative fallback as network
                // failures.
                loadAdFailed("xkx", "errormsg:" + s);
            }

            @Override
            public void onShow() {
                if (isTimeOut) {
                    return;
                }
                // showTime is set before the exposure report, so any click that follows measures
                // from this exposure.
                showTime = TimeUtils.getTimeMillis();
                DspBuriedPoint.getInstance().exposureAd(mContext, TAG, exposureUrlList);
                awoAdViewListener.onAdSuccess();
            }

            @Override
            public void onAdPresent() {
                // The request and response URLs are both sent here, because the first-party path
                // never goes through selectAdType, where the request event is normally sent.
                DspBuriedPoint.getInstance().toListenReqUrl(mContext, TAG, isListen,
                        listenReqUrl);
                DspBuriedPoint.getInstance().toListenRespUrl(mContext, TAG, isListen,
                        listenRespUrl);
                if (isTimeOut) {
                    return;
                }
                // Presence is reported only if the timer has not fired, and the timer is stopped
                // first so that it cannot fire afterwards.
                stopTimer();
                awoAdViewListener.onAdPresent(adType);
            }
        });
        // Every AdBanner download event is forwarded unchanged to the caller's listener, if one
        // has been set.
        adBanner.setDownloadListener(new AwoDownloadListener() {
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
        // Added last, after both listeners are attached, so AdBanner has its callbacks in place by
        // the time it is in the view tree.
        bannerLayout.addView(adBanner);
    }

    @Override
    public void setMessage(String message) {
        // Error replies get the same late-reply handling as setData. Otherwise the message is
        // logged, passed to the listener with the current adType, and the timer is stopped.
        if (isTimeOut) {
            DspBuriedPoint.getInstance().listenBeforeDPSTimeOut(mContext, TAG, reqtagid, mediaid,
                    posid, requestId);
            return;
        }
        LogConsole.e(TAG, message);
        awoAdViewListener.onAdFailed(message, adType);
        stopTimer();
    }
}
