/*
 * Shows a splash ad by asking the ad server for a placement reply, then loading three ad networks
 * (CSJ, Baidu and Tencent) at once and showing whichever presents first. showAdView records the
 * activity and listener and sends the request through getData, and the reply comes back through
 * the ShowData methods setData or setMessage. A valid third-party reply sets up the timeout timer
 * and starts all three loads. Their callbacks share successCount, failCount and adType to pick a
 * single winner, hide the other containers and report present, success, click and dismissal to the
 * AwoAdViewListener. If nothing shows in time, the timer reports failure and sets isTimeOut, which
 * makes the callbacks that check it return early.
 */
package com.mivanix.adsdk.awo;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.MainThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.mivanix.adsdk.entity.ReturnCode;
import com.mivanix.adsdk.entity.SendCode;
import com.mivanix.adsdk.http.DspBuriedPoint;
import com.mivanix.adsdk.http.HttpService;
import com.mivanix.adsdk.http.ShowData;
import com.mivanix.adsdk.listener.AwoAdViewListener;
import com.mivanix.adsdk.tools.BaseTimer;
import com.mivanix.adsdk.tools.GetDeviceBeanUtils;
import com.mivanix.adsdk.tools.JsonUtil;
import com.mivanix.adsdk.tools.RequestIdInfo;
import com.mivanix.adsdk.tools.TimeUtils;

import java.util.List;

/**
 * Implements ShowData so HttpService can hand the server reply back to this view through setData,
 * setMessage and getDataClass.
 */
public class XKXSplashTest extends RelativeLayout implements ShowData<ReturnCode> {
    private final String TAG = XKXSplashTest.class.getSimpleName();
    private Activity mActivity;
    private RelativeLayout showSplashBd;
    private RelativeLayout showSplashTx;
    private RelativeLayout showSplashCsj;
    private TextView tvAddesc;
    private AwoAdViewListener awoAdViewListener;
    private ReturnCode returnCode;
    private BaseTimer baseTimer;
    /**
     * Stays 0 until a caller's delay or the server's adTimeOut sets it. A value of 0 or less is
     * what tells setData to use the server value.
     */
    private int adDelay = 0;
    private String reqtagid;
    private HttpService httpService;
    private boolean isExistBottom;
    /**
     * Winning network constant, written only by setVisibilityAd. Until a network presents it holds
     * its default 0, and that is the value failure reports carry.
     */
    private int adType;
    /**
     * Set when the timer fires. setData, setMessage, loadAdFailed and most network callbacks check
     * it, so nothing more is reported after the timeout failure.
     */
    private boolean isTimeOut;
    /**
     * Counts presents across all three networks. The callback that brings it to 1 wins, and later
     * presents only bump the count.
     */
    private int successCount;
    /**
     * Counts failures across all three networks. loadAdFailed reports an overall failure when it
     * reaches 3 with no success.
     */
    private int failCount;
    private List<String> exposureUrlList;
    /**
     * Shared dismissal guard, so the listener hears onAdDismissed at most once, whichever
     * network's end callback fires.
     */
    private boolean isDismiss;
    /**
     * Set only when Tencent wins the present race. Its later onADExposure reports success and
     * exposure only in that case.
     */
    private boolean isPresent;
    private String requestId;

    /**
     * Monitoring URLs taken from the third-party creative in setData. They are passed with
     * isListen to DspBuriedPoint at the request, response, failure and timeout points.
     */
    private String listenReqUrl;
    private boolean isListen;
    private String listenRespUrl;
    private String listenDspRespUrl;
    private String listenRespFailUrl;
    private String listenRespTimeOutUrl;

    private long showTime;
    private String clickX;
    private String clickY;
    private String clickUrl;
    private long clickTime;
    /**
     * Optional. Set only by the overloads that take it, and sent in the ad position of the
     * request.
     */
    private String processId;

    private final int maxDelay=Constants.MAX_DEALY;
    private final int minDealy=Constants.MIN_DEALY;

    /**
     * Starts false, is set on the first CSJ onAdShow after CSJ has won, and is never reset in this
     * class.
     */
    private boolean isShowCSJ;

    public XKXSplashTest(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this view and keeps the three network containers and the
     * description label for setVisibilityAd and the CSJ path.
     */
    public XKXSplashTest(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.ad_common_splash_test, this);
        showSplashBd = (RelativeLayout) view.findViewById(R.id.rl_show_splash_bd);
        showSplashTx = (RelativeLayout) view.findViewById(R.id.rl_show_splash_tx);
        showSplashCsj = (RelativeLayout) view.findViewById(R.id.rl_show_splash_csj);
        tvAddesc = (TextView) view.findViewById(R.id.tv_addesc);
    }

    /**
     * Starts no timer here. On a fresh view adDelay is still 0, so setData later starts the timer
     * with the server's adTimeOut.
     */
    public void showAdView(Activity activity, String requestTagId, int width, int height,
                           AwoAdViewListener listener) {
        Log.d(TAG,"SDK版本android2.4.6");
        mActivity = activity;
        awoAdViewListener = listener;
        reqtagid = requestTagId;
        requestId = RequestIdInfo.getRequestId();
        getData(requestTagId, width, height);
    }

    /**
     * Stores processId before delegating, so getData puts it into the ad position.
     */
    public void showAdView(Activity activity, String requestTagId, int width, int height, String processId,
                           AwoAdViewListener listener) {
        this.processId = processId;
        showAdView(activity, requestTagId, width, height, listener);
    }

    /**
     * Like the plain overload, but takes a client timeout in seconds and may start the timer
     * before the request is sent.
     */
    public void showAdView(Activity activity, String requestTagId, int width, int height, double time,
                           AwoAdViewListener listener) {
        Log.d(TAG,"SDK版本android2.4.6");
        mActivity = activity;
        awoAdViewListener = listener;
        reqtagid = requestTagId;
        requestId = RequestIdInfo.getRequestId();
        // The caller's seconds become milliseconds: 2.5 gives 2500. Anything above 10000 is
        // clamped, so 12.0 gives 10000. Zero or negative starts no timer here, and setData then
        // falls back to the server's adTimeOut.
        int delayMillis = (int) (time * 1000);
        // A positive delay at or under minDealy is kept in adDelay but starts no timer. Because
        // adDelay is then positive, setData starts none either.
        if (delayMillis <= maxDelay) {
            adDelay = delayMillis;
            if (adDelay > minDealy) {
                startTimer();
            }
        } else {//大于10秒
            adDelay = maxDelay;
            startTimer();
        }
        getData(requestTagId, width, height);
    }

    public void showAdView(Activity activity, String requestTagId, int width, int height, double time, String processId,
                           AwoAdViewListener listener) {
        this.processId = processId;
        showAdView(activity, requestTagId, width, height, time, listener);
    }

    //启动超时计时器，到时后回调失败
    private void startTimer() {
        // The timer is created once and reused by later calls.
        if (baseTimer == null) baseTimer = new BaseTimer();
        // On expiry it hides all three containers, reports failure with the current adType, then
        // sets isTimeOut so late network callbacks stay silent.
        baseTimer.startInterval(adDelay, new BaseTimer.TimerCallBack() {
            @Override
            public void callback() {
                Log.d(TAG,"xkxSdk timeOut");
                DspBuriedPoint.getInstance().listenRespTimeOutUrl(mActivity, TAG, isListen, listenRespTimeOutUrl);
                showSplashBd.setVisibility(GONE);
                showSplashTx.setVisibility(GONE);
                showSplashCsj.setVisibility(GONE);
                // Detaches the inflated containers from this view, so an ad that finishes loading
                // later has no attached place to appear.
                removeAllViews();
                awoAdViewListener.onAdFailed("xkxSdk timeOut",adType);
                isTimeOut = true;
                baseTimer.killTimer();
            }
        });
    }

    private void stopTimer() {
        // Kills the timer only while it runs, so the several paths that call this (present,
        // onAdShow, failures, null replies) can repeat it harmlessly.
        if (baseTimer != null && baseTimer.isRunning()) {
            baseTimer.killTimer();
        }
    }

    /**
     * Builds the SendCode request (ad position, device, app version), serialises it with JsonUtil
     * and hands it to HttpService with this view as the ShowData receiver.
     */
    private void getData(final String requestTagId, final int width, final int height) {
        SendCode sendCode = new SendCode();
        SendCode.Adposition adposition = new SendCode.Adposition(); // 广告位信息
        adposition.setReqtagid(requestTagId);
        adposition.setWidth(width + "");
        adposition.setHeight(height + "");
        adposition.setCreativetype(Constants.CREATIVE_TYPE_SPLASH);
        adposition.setRequestid(requestId);
        adposition.setProcessId(processId);
        // A failure reading device info is only logged, and the request still goes out without a
        // device section.
        try {
            GetDeviceBeanUtils deviceBeanUtils = new GetDeviceBeanUtils(mActivity);
            sendCode.setDevice(deviceBeanUtils.getInnerDeviceBean()); // 手机、用户等信息
        } catch (Exception e) {
            Log.e(TAG,"xkxsdk:get phone info error");
        }
        SendCode.App app = new SendCode.App();
        app.setSdkversion(Constants.SDK_VERSION_NAME);
        sendCode.setApp(app);
        sendCode.setAdposition(adposition);
        final String sendString = JsonUtil.toJson(sendCode);
        // The HttpService instance is fetched lazily and kept for later requests from this view.
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        httpService.getADData(this, sendString, mActivity);
    }

    @Override
    public void setData(ReturnCode serverData, String json) {
        // A reply that arrives after the timer has fired is dropped, because failure was already
        // reported.
        if (isTimeOut) {
            return;
        }
        if (serverData == null) {
            awoAdViewListener.onAdFailed("return data is null",adType);
            stopTimer();
            return;
        }
        returnCode = serverData;
        String respType = serverData.getRespType();
        if (Constants.RESP_TYPE_THIRDPARTY.equals(respType)) {
            // A third-party reply needs a creative with a non-empty type. Otherwise it is reported
            // as a failure and the timer is stopped.
            if (serverData.getThirdPartyCreative() == null || serverData.getThirdPartyCreative().getType() == null || "".equals(serverData.getThirdPartyCreative().getType())) {
                awoAdViewListener.onAdFailed("xkxsdk:return data is null",adType);
                stopTimer();
            } else {
                // adTimeOut must be an integer string, otherwise parseInt throws. It only becomes
                // the timer delay when the caller gave no positive delay.
                int adTimeOut = Integer.parseInt(returnCode.getAdTimeOut());
                if (adDelay <= 0) {
                    adDelay = adTimeOut;
                    startTimer();
                }
                // These values are stored before the loads start, because the network callbacks
                // read them for exposure, click and monitoring reports.
                isExistBottom = returnCode.isExistBottom();
                exposureUrlList = serverData.getThirdPartyCreative().getExposureUrl();
                clickUrl = serverData.getThirdPartyCreative().getClickUrl();
                isListen = serverData.getThirdPartyCreative().isListen();
                listenReqUrl = serverData.getThirdPartyCreative().getListenReqUrl();
                listenRespUrl = serverData.getThirdPartyCreative().getListenRespUrl();
                listenDspRespUrl = serverData.getThirdPartyCreative().getListenDspRespUrl();
                listenRespFailUrl = serverData.getThirdPartyCreative().getListenRespFailUrl();
                listenRespTimeOutUrl = serverData.getThirdPartyCreative().getListenRespTimeOutUrl();
                DspBuriedPoint.getInstance().listenDspRespUrl(mActivity, TAG, isListen, listenDspRespUrl);
                // Starts all three networks. The adType passed here is the field's current value.
                selectAdType(adType, serverData.getThirdPartyCreative().getTagId(), serverData.getThirdPartyCreative().getAccountId());
            }
        } else if (Constants.RESP_TYPE_DEFAULT.equals(respType)) {
            awoAdViewListener.onAdFailed("no third adType",adType);
            stopTimer();
        } else {
            awoAdViewListener.onAdFailed("return data is error",adType);
            stopTimer();
        }
    }

    private void selectAdType(int adType, String tagId, String accountId) {
        // Hides the description label, which only the CSJ win shows again.
        tvAddesc.setVisibility(View.GONE);
        DspBuriedPoint.getInstance().toListenReqUrl(mActivity, TAG, isListen, listenReqUrl);
        // The three loads start back to back without waiting, and their callbacks race through
        // successCount and failCount. Example: CSJ errors, Baidu presents, Tencent finds no ad,
        // giving failCount 2 and successCount 1, so Baidu is shown and no failure is reported.
        adCsj("YOUR_CSJ_CODE_ID");
        adBaidu("YOUR_BAIDU_AD_PLACE_ID");
        adTencent("YOUR_TENCENT_APP_ID", "YOUR_TENCENT_POS_ID");
    }

    private void loadAdFailed(String platform, String error) {
        // Failure monitoring is sent for every network failure, even after the timeout, because it
        // runs before the isTimeOut check.
        DspBuriedPoint.getInstance().listenRespFailUrl(mActivity, TAG, isListen, listenRespFailUrl);
        if (isTimeOut) {
            return;
        }
        failCount++;
        // Reaching 3 needs one failure from each network, for example a CSJ timeout, a Baidu error
        // and no Tencent ad. The platform and error reported are those of whichever failed last.
        if (failCount==3&&successCount==0) {//如果没有渲染，就回调失败，并提示，成功了但是失败进来剔除
            awoAdViewListener.onAdFailed(platform + ":" + error,adType);
            stopTimer();
        }
    }

    private void adBaidu(final String adPlaceId) {
        // Kept in the listener field and passed to the SplashAd constructor, which loads into
        // showSplashBd.
        listener = new SplashAdListener() {//splash ad listener
            @Override
            public void onAdDismissed() {//Play end, jump to app's content screen
                if (isTimeOut) {
                    return;
                }
                // Only the winner's end is reported (a hidden loser may end first), and isDismiss
                // makes sure onAdDismissed is reported only once.
                if (!isDismiss && adType == Constants.BAIDU) {
                    awoAdViewListener.onAdDismissed();
                    isDismiss = true;
                }
            }

            @Override
            public void onAdFailed(String error) {//request or Play error
                loadAdFailed("baidu", error);
            }

            @Override
            public void onAdPresent() {//Success preload，can jump to app's content screen
                if (isTimeOut) {
                    return;
                }
                successCount++;
                // The first network to present wins. Later ones still increment successCount but do
                // nothing, so their containers stay hidden.
                if (successCount==1) {
                    // setVisibilityAd runs first, so adType is already BAIDU when onAdPresent
                    // receives it.
                    setVisibilityAd(Constants.BAIDU);
                    awoAdViewListener.onAdPresent(adType);
                    awoAdViewListener.onAdSuccess();
                    // Baidu reports present, success and exposure together at present time, while
                    // Tencent waits for exposure and CSJ waits for onAdShow.
                    showTime = TimeUtils.getTimeMillis();
                    DspBuriedPoint.getInstance().exposureAd(mActivity, TAG, exposureUrlList);
                    stopTimer();
                }
            }

            @Override
            public void onAdClick() {//Click
                if (isTimeOut) {
                    return;
                }
                awoAdViewListener.onAdClick();
                DspBuriedPoint.getInstance().clickAd(mActivity, TAG, clickUrl, showTime, clickX, clickY);
            }
        };
        new SplashAd(mActivity, showSplashBd, listener, adPlaceId, true);
    }

    private void adTencent(String appId, String posId) {
        // Tencent loads into showSplashTx with no custom skip view and a fetch delay of 0.
        fetchSplashAD(mActivity, showSplashTx, null, appId, posId, new SplashADListener() {
            @Override
            public void onADDismissed() {//结束
                if (isTimeOut) {
                    return;
                }
                if (!isDismiss && adType == Constants.TENGXUN) {
                    awoAdViewListener.onAdDismissed();
                    isDismiss = true;
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                loadAdFailed("tencent", "errorcode:" + adError.getErrorCode() + "; errormsg:" + adError.getErrorMsg());
            }

            @Override
            public void onADPresent() {//成功
                if (isTimeOut) {
                    return;
                }
                // On a win Tencent reports only present here. Success and exposure wait for
                // onADExposure, gated by isPresent.
                successCount++;
                if (successCount==1) {
                    isPresent = true;
                    setVisibilityAd(Constants.TENGXUN);
                    awoAdViewListener.onAdPresent(adType);
                    stopTimer();
                }
            }

            @Override
            public void onADClicked() {//点击
                if (isTimeOut) {
                    return;
                }
                awoAdViewListener.onAdClick();
                DspBuriedPoint.getInstance().clickAd(mActivity, TAG, clickUrl, showTime, clickX, clickY);

            }

            @Override
            public void onADTick(long l) {
            }

            @Override
            public void onADExposure() {//成功 曝光
                if (isTimeOut) {
                    return;
                }
                // isPresent is true only if Tencent won, so an exposure from a losing Tencent ad
                // reports nothing.
                if (isPresent) {
                    awoAdViewListener.onAdSuccess();
                    showTime = TimeUtils.getTimeMillis();
                    DspBuriedPoint.getInstance().exposureAd(mActivity, TAG, exposureUrlList);
                }
            }
        }, 0);
    }

    /**
     * Creates the SplashAD and at once fetches and shows it in adContainer.
     */
    private void fetchSplashAD(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId, SplashADListener adListener, int fetchDelay) {
        SplashAD splashAD = new SplashAD(activity, skipContainer, appId, posId, adListener, fetchDelay);
        splashAD.fetchAndShowIn(adContainer);
    }

    private void adCsj(String codeId) {
        // Gets a native loader from the shared TTAdManagerHolder and requests a 1080x1920 splash
        // with deep links allowed. The trailing 1500 is the load timeout argument.
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(mActivity);
        mTTAdNative.loadSplashAd(new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build(), new TTAdNative.SplashAdListener() {


            @MainThread
            @Override
            public void onError(int code, String message) {//失败
                loadAdFailed("csj", "errorcode:" + code + "; errormsg:" + message);
            }

            @MainThread
            @Override
            public void onTimeout() {//超时
                // A CSJ timeout counts as one failure, like onError.
                loadAdFailed("csj", "cjs timeOut");
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {//成功
                Log.d(TAG, "开屏广告请求成功");
                if (isTimeOut) {
                    return;
                }
                // A null ad counts as a CSJ failure toward the three needed for an overall failure
                // report.
                if (ad == null) {
                    loadAdFailed("csj", "csj ad null");
                    return;
                }
                Log.e("intype", "intype =" + ad.getInteractionType());
                successCount++;
                // CSJ wins at load rather than at present. The splash view is attached, the label
                // shown and adType set here, while present and success wait for onAdShow.
                if (successCount==1) {
                    stopTimer();
                    //获取SplashView
                    View splashView = ad.getSplashView();
                    //把SplashView 添加到ViewGroup中
                    showSplashCsj.removeAllViews();
                    showSplashCsj.addView(splashView);
                    tvAddesc.setVisibility(View.VISIBLE);
                    setVisibilityAd(Constants.CSJ);
                }
                // The interaction listener is set even when CSJ lost. Its show, skip and time-over
                // handlers check adType, so a losing CSJ ad reports nothing through them.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (isTimeOut) {
                            return;
                        }
                        Log.d(TAG, "onAdClicked");
                        awoAdViewListener.onAdClick();
                        DspBuriedPoint.getInstance().clickAd(mActivity, TAG, clickUrl, showTime, clickX, clickY);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        //在这里:csj开屏广告实现曝光
                        Log.d(TAG, "onAdShow");
                        if (isTimeOut) {
                            return;
                        }
                        // For this network, present, success and exposure are reported on
                        // onAdShow, not on load. They are reported only if this network won
                        // (adType 3), and isShowCSJ keeps a repeated onAdShow from reporting twice.
                        if (adType == Constants.CSJ) {
                            // Stops the timer again after the load-time stop, which does nothing
                            // if the timer no longer runs.
                            stopTimer();
                            if (!isShowCSJ) {
                                awoAdViewListener.onAdPresent(adType);
                                awoAdViewListener.onAdSuccess();
                                showTime = TimeUtils.getTimeMillis();
                                DspBuriedPoint.getInstance().exposureAd(mActivity, TAG, exposureUrlList);
                            }
                            isShowCSJ = true;
                        }
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG, "onAdSkip");
                        // Skip and time-over share the isDismiss guard with the other networks, so
                        // the dismissal is reported once, and only when this network won.
                        if (!isDismiss && adType == Constants.CSJ) {
                            awoAdViewListener.onAdDismissed();
                            isDismiss = true;
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver");
                        if (!isDismiss && adType == Constants.CSJ) {
                            awoAdViewListener.onAdDismissed();
                            isDismiss = true;
                        }
                    }
                });
            }
        }, 1500);
    }

    /**
     * Records the winner in adType and shows only its container. An unknown value changes no
     * visibility but still sets adType.
     */
    private void setVisibilityAd(int visibilityAd) {
        adType = visibilityAd;
        switch (visibilityAd) {
            case Constants.BAIDU:
                showSplashBd.setVisibility(VISIBLE);
                showSplashTx.setVisibility(GONE);
                showSplashCsj.setVisibility(GONE);
                break;
            case Constants.TENGXUN:
                showSplashTx.setVisibility(VISIBLE);
                showSplashBd.setVisibility(GONE);
                showSplashCsj.setVisibility(GONE);
                break;
            case Constants.CSJ:
                showSplashCsj.setVisibility(VISIBLE);
                showSplashBd.setVisibility(GONE);
                showSplashTx.setVisibility(GONE);
                break;
        }
    }

    @Override
    public Class<ReturnCode> getDataClass() {
        return ReturnCode.class;
    }

    @Override
    public void setMessage(final String message) {
        if (isTimeOut) {
            return;
        }
        Log.e(TAG, message);
        awoAdViewListener.onAdFailed(message,adType);
        if (baseTimer != null && baseTimer.isRunning()) {
            baseTimer.killTimer();
        }
    }

    /**
     * Holds the Baidu listener built in adBaidu, replaced on each call.
     */
    SplashAdListener listener;
}
