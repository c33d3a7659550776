/*
 * Loads and shows one rewarded video ad for an Activity. The ad comes either from a third-party
 * SDK chosen by the server or from a server-supplied default creative that plays through a local
 * caching proxy. The constructor checks AdOption, arms a timeout timer, posts count pings and
 * sends the ad request through HttpService, which answers via setData or setMessage. A third-party
 * response goes through selectAdType to the BAIDU, TENGXUN or CSJ loaders, with one fallback to
 * the bottom creative in loadAdFailed. A default response pre-caches the video and later launches
 * a player Activity whose events return through onMessageEvent. The shared flags isTimeOut,
 * adLoaded and videoCached gate later callbacks and show(), and the tracking URL fields always
 * hold the endpoints of the creative in use.
 */
package com.mivanix.adsdk.rewardvideo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.mivanix.adsdk.common.Constants;
import com.mivanix.adsdk.conf.AdOption;
import com.mivanix.adsdk.conf.TTAdManagerHolder;
import com.mivanix.adsdk.entity.ReturnCode;
import com.mivanix.adsdk.entity.SendCode;
import com.mivanix.adsdk.entity.SendCount;
import com.mivanix.adsdk.eventbus.Subscribe;
import com.mivanix.adsdk.eventbus.ThreadMode;
import com.mivanix.adsdk.eventbus.XKXEventBus;
import com.mivanix.adsdk.http.DspBuriedPoint;
import com.mivanix.adsdk.http.HttpConstant;
import com.mivanix.adsdk.http.HttpService;
import com.mivanix.adsdk.http.ShowData;
import com.mivanix.adsdk.listener.AppDownloadListener;
import com.mivanix.adsdk.rewardvideo.cache.CacheListener;
import com.mivanix.adsdk.rewardvideo.cache.HttpProxyCacheServer;
import com.mivanix.adsdk.tools.BaseTimer;
import com.mivanix.adsdk.tools.GetDeviceBeanUtils;
import com.mivanix.adsdk.tools.JsonUtil;
import com.mivanix.adsdk.tools.LogConsole;
import com.mivanix.adsdk.tools.RequestIdInfo;
import com.mivanix.adsdk.tools.TimeUtils;
import com.mivanix.adsdk.tools.XKXDownloadUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Implements ShowData so HttpService can hand back the parsed ReturnCode or an error message, and
 * CacheListener so the caching proxy can report download progress of the default video.
 */
public class XKXRewardVideoAd implements ShowData<ReturnCode>, CacheListener {

    private static String TAG = "XKXRewardVideoAd";
    /**
     * Shared proxy from HttpProxyCacheServerInstance, set only on the default-creative path;
     * proxyUrl is the local address it serves videoUrl from, and show() fails with 3001 while
     * proxyUrl is empty.
     */
    private HttpProxyCacheServer proxy;
    private String proxyUrl;
    private RewardVideoAdListener mRewardVideoAdListener;
    private Activity mActivity;
    private RewardVideoAD tencentAD;
    private RewardVideoAd baiduAD;
    private TTRewardVideoAd toutiaoAD;
    private TTAdNative mTTAdNative;
    /**
     * Current ad source, compared with Constants.BAIDU, TENGXUN, CSJ and DEFAULT_AD. It stays 0
     * until setData parses a response, so AdError objects built earlier carry 0, and loadAdFailed
     * may replace it with the bottom creative's type.
     */
    private int adType;
    private String posid;
    private String mediaid;
    private String reqtagid;
    /**
     * Set when the current source reports its ad ready; show() checks it on the TENGXUN, CSJ and
     * default paths, and load() clears it before starting a third-party load.
     */
    private boolean adLoaded;
    private boolean videoCached;
    private String clickType;
    private String videoMuteStatus;
    private String creativeTitle;
    private String creativeDesc;
    private String creativeCover;
    private String videoScreenDirection;
    private String duration;
    /**
     * Taken from the current creative; when false, every listen URL helper near the end of the
     * class returns without sending anything.
     */
    private boolean isListen;
    private String clickPath;
    private List<String> playOverListenUrls;
    /**
     * True while a bottom creative can still be tried; loadAdFailed clears it before switching, so
     * the fallback runs at most once per response.
     */
    private boolean isExistBottom;
    /**
     * Last parsed response, kept so loadAdFailed can read its bottom creative after the first SDK
     * fails.
     */
    private ReturnCode returnCode;
    private String requestId;
    private String appPackageName;
    private String clickX;
    private String clickY;
    /**
     * Millisecond stamps from TimeUtils, set by clickAd and exposureAd; their difference is
     * appended to the click URL.
     */
    private long clickTime;
    private long showTime;


    private String clickUrl;
    private String videoUrl;
    private List<String> exposureUrlList;

    /**
     * Tracking endpoints of the current creative, posted at request, DSP response, load response,
     * failure and timeout respectively; setData and the bottom fallback overwrite all five when
     * they switch creative.
     */
    private String listenReqUrl;
    private String listenRespUrl;
    private String listenDspRespUrl;
    private String listenRespFailUrl;
    private String listenRespTimeOutUrl;

    /**
     * Per-event URL lists reported by startDownload's callbacks; they keep their earlier values
     * when a creative carries no download listener.
     */
    private List<String> downloadStartUrlList;
    private List<String> downloadPauseUrlList;
    private List<String> downloadCompletedUrlList;
    private List<String> downloadFailUrlList;
    private List<String> downloadInstallUrlList;


    //超时标志
    private boolean isTimeOut;
    //视频缓存标志
    private boolean isCaching;
    //定时器
    private BaseTimer baseTimer;
    //获取广告数据的服务
    private HttpService httpService;

    /**
     * Active timeout in milliseconds, -1 until the constructor derives it. A value at or below
     * minDealy means the constructor started no timer, and setData then uses the server's timeout
     * instead.
     */
    private int adDelay = -1;
    /**
     * Bounds from Constants in milliseconds, compared with the timeout the constructor derives
     * from AdOption.
     */
    private final int maxDelay = Constants.MAX_DEALY;
    private final int minDealy = Constants.MIN_DEALY;


    /**
     * Checks the options, fixes the timeout and then sends the stage-1 count before the ad
     * request. Any failed check reports through the listener and returns without a request, so the
     * listener must be non-null: it is called on every failure path, including the catch.
     */
    public XKXRewardVideoAd(Activity activity, AdOption adOption, RewardVideoAdListener rewardVideoAdListener) {
        try {
            this.mRewardVideoAdListener = rewardVideoAdListener;
            this.mActivity = activity;

            // A null AdOption fails with 1001 before anything but the listener and Activity has
            // been stored.
            if (adOption == null) {
                this.mRewardVideoAdListener.onAdFailed(new AdError(adType, "AdOption is null", 1001));
                return;
            }

            // Together with the next check, this accepts a request only when a tag id is set or
            // both media id and position id are set. For example, an empty tag id with a media id
            // but no position id fails with 1002.
            if (TextUtils.isEmpty(adOption.getTagId())) {
                if (TextUtils.isEmpty(adOption.getMediaId()) || TextUtils.isEmpty(adOption.getPosId())) {
                    this.mRewardVideoAdListener.onAdFailed(new AdError(adType, "NoaID or posId se medit", 1002));
                    return;
                }
            }

            if (TextUtils.isEmpty(adOption.getMediaId()) || TextUtils.isEmpty(adOption.getPosId())) {
                if (TextUtils.isEmpty(adOption.getTagId())) {
                    this.mRewardVideoAdListener.onAdFailed(new AdError(adType, "No tagid set", 1002));
                    return;
                }
            }

            // Zero width or height is rejected with 1003 or 1004; any nonzero value, negative
            // included, goes into the request.
            if (adOption.getWidth() == 0) {
                this.mRewardVideoAdListener.onAdFailed(new AdError(adType, "Ad Width Setting Error", 1003));
                return;
            }

            if (adOption.getHeight() == 0) {
                this.mRewardVideoAdListener.onAdFailed(new AdError(adType, "Ad Height Setting Error", 1004));
                return;
            }

            this.reqtagid = adOption.getTagId();
            this.mediaid = adOption.getMediaId();
            this.posid = adOption.getPosId();
            // Generated once per instance and reused by every count ping and by the ad request
            // body.
            this.requestId = RequestIdInfo.getRequestId();

            // Converts seconds to milliseconds with truncation, so a timeout of 2.5 gives 2500.
            int userTime = (int) (adOption.getTimeout() * 1000.0);

            //剔除非法超时时间
            if (userTime <= maxDelay) {
                // Values up to maxDelay are kept as they are, but the timer starts only above
                // minDealy. Anything larger is clamped to maxDelay with the timer started, so a
                // very long user timeout still ends at maxDelay.
                adDelay = userTime;

                if (userTime > minDealy) {
                    startTimer();
                }
            } else {
                adDelay = maxDelay;
                startTimer();
            }

            //预请求：广告请求之前发送计数
            listenForCount(reqtagid);

            //获取广告数据
            getData(reqtagid, adOption.getWidth(), adOption.getHeight());

        } catch (Exception e) {
            // Any unexpected exception becomes a 1002 failure and cancels a timer that may already
            // be running.
            Log.e(TAG, "Exception=" + e.getMessage());
            this.mRewardVideoAdListener.onAdFailed(new AdError(adType, "XKXRewardVideoAd init error", 1002));
            stopTimer();
        }
    }

    /**
     * Returns the id generated in the constructor and sent with every count ping and with the ad
     * request.
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * Builds the SendCode body: position size as strings, reward creative type, request id, device
     * info and SDK version. It then posts the stage-2 count and sends the request; HttpService
     * answers later through setData or setMessage. Errors here are only logged, so the caller
     * hears nothing unless a running timer fires.
     */
    private void getData(String tagid, int width, int height) {
        try {
            SendCode sendCode = new SendCode();
            SendCode.Adposition adposition = new SendCode.Adposition();
            adposition.setReqtagid(tagid);
            adposition.setWidth("" + width);
            adposition.setHeight("" + height);
            adposition.setCreativetype(Constants.CREATIVE_TYPE_REWARD);
            adposition.setRequestid(requestId);
            sendCode.setDevice(new GetDeviceBeanUtils(mActivity).getInnerDeviceBean());
            SendCode.App app = new SendCode.App();
            app.setSdkversion(Constants.SDK_VERSION_NAME);
            sendCode.setApp(app);
            sendCode.setAdposition(adposition);

            //广告请求发送计数
            listenDPSForCount(tagid);

            String jsonObj = JsonUtil.toJson(sendCode);

            // Every sender in this class fetches httpService lazily, because any of them may be
            // the first to need it.
            if (httpService == null) {
                httpService = HttpService.getInstance();
            }
            httpService.getADData(this, jsonObj, this.mActivity);

        } catch (Exception e) {
            LogConsole.e(TAG, "xkxsdk:get phone info error");
        }
    }

    /**
     * Starts a BaseTimer for adDelay ms. When it fires, the timeout tracking URL is posted,
     * isTimeOut is set, and the listener gets a 2001 failure. Later results check isTimeOut and
     * stop reporting, so an ad that arrives after this is dropped.
     */
    private void startTimer() {
        baseTimer = new BaseTimer();
        baseTimer.startInterval(adDelay, new BaseTimer.TimerCallBack() {
            @Override
            public void callback() {
                //超时
                listenRespTimeOutUrl();
                isTimeOut = true;
                LogConsole.d(TAG, "xkxSdk timeOut");
                mRewardVideoAdListener.onAdFailed(new AdError(adType, "xkxSdk timeOut", 2001));
                // Kills itself inside the callback, so the interval timer fires only once.
                baseTimer.killTimer();
            }
        });
    }

    /**
     * Can be called repeatedly or before any timer exists; it only kills a timer that is still
     * running.
     */
    private void stopTimer() {
        if (baseTimer != null && baseTimer.isRunning()) {
            baseTimer.killTimer();
        }
    }

    /**
     * Receives HttpService's parsed response. After a timeout it only sends the stage-4.1 count. A
     * third-party response copies the creative's tracking URLs, may start the server-defined
     * timer, posts the DSP response ping and hands off to selectAdType. A default response copies
     * the first default creative, reports onADLoad at once and starts caching. Any other respType
     * does nothing, and exceptions become a 2004 failure.
     */
    @Override
    public void setData(ReturnCode object, String json) {
        try {
            if (isTimeOut) {
                if (this.reqtagid != null) {
                    //超时后发送计数
                    listenBeforeDPSTimeOut(this.reqtagid);
                }
                return;
            }

            if (object == null) {
                mRewardVideoAdListener.onAdFailed(new AdError(adType, "return data is null", 2003));
                stopTimer();
                return;
            }
            this.returnCode = object;
            //判断数据请求类型
            String respType = object.getRespType();
            if (Constants.RESP_TYPE_THIRDPARTY.equals(respType)) {
                LogConsole.d(TAG, "第三方创意");

                // A missing or empty creative type fails with 2004, because the type decides which
                // SDK to use.
                if (object.getThirdPartyCreative() == null || object.getThirdPartyCreative().getType() == null || "".equals(object.getThirdPartyCreative().getType())) {
                    mRewardVideoAdListener.onAdFailed(new AdError(adType, "XKXSDK:Data is Error", 2004));
                    stopTimer();
                    return;
                }

                //服务端返回的超时
                int adTimeOut = Integer.parseInt(object.getAdTimeOut());
                //如果未设置超时，使用服务端返回的超时
                if (adDelay <= minDealy) {
                    // The server timeout becomes adDelay only when the constructor left adDelay at
                    // or below minDealy. The server value is parsed even when unused, so a
                    // non-numeric adTimeOut throws into the 2004 catch.
                    adDelay = adTimeOut;
                    startTimer();
                }

                isExistBottom = object.isExistBottom();
                isListen = object.getThirdPartyCreative().isListen();
                clickUrl = object.getThirdPartyCreative().getClickUrl();
                listenReqUrl = object.getThirdPartyCreative().getListenReqUrl();
                listenRespUrl = object.getThirdPartyCreative().getListenRespUrl();
                exposureUrlList = object.getThirdPartyCreative().getExposureUrl();

                listenDspRespUrl = object.getThirdPartyCreative().getListenDspRespUrl();
                listenRespFailUrl = object.getThirdPartyCreative().getListenRespFailUrl();
                listenRespTimeOutUrl = object.getThirdPartyCreative().getListenRespTimeOutUrl();

                // Download tracking lists are replaced only when the creative has a download
                // listener.
                if (object.getThirdPartyCreative().getDownloadListen() != null) {
                    ReturnCode.DownloadListener downloadListener = object.getThirdPartyCreative().getDownloadListen();
                    downloadStartUrlList = downloadListener.getDownloadStartListens();
                    downloadPauseUrlList = downloadListener.getDownloadPauseListens();
                    downloadCompletedUrlList = downloadListener.getDownloadCompletedListens();
                    downloadFailUrlList = downloadListener.getDownloadFailListens();
                    downloadInstallUrlList = downloadListener.getDownloadInstallListens();
                }


                // Posted once this creative's tracking URLs are in place and before the SDK is
                // chosen.
                listenDspRespUrl();

                adType = Integer.parseInt(object.getThirdPartyCreative().getType());
                // Passes the creative's own tag id and account id, not reqtagid, to the SDK
                // loaders.
                selectAdType(adType, object.getThirdPartyCreative().getTagId(), object.getThirdPartyCreative().getAccountId());

            } else if (Constants.RESP_TYPE_DEFAULT.equals(respType)) {
                LogConsole.d(TAG, "默认创意");

                adType = Constants.DEFAULT_AD;
                // Only the first default creative is used; a null or empty list throws into the
                // 2004 catch.
                ReturnCode.DefaultCreative defaultCreative = object.getDefaultCreativeList().get(0);

                isListen = defaultCreative.isListen();
                exposureUrlList = defaultCreative.getExposureUrl();
                videoUrl = defaultCreative.getMaterialPathOne();
                clickType = defaultCreative.getClickType();
                videoMuteStatus = defaultCreative.getVideoMuteStatus();
                creativeTitle = defaultCreative.getCreativeTitle();
                creativeDesc = defaultCreative.getCreativeDesc();
                creativeCover = defaultCreative.getCreativeCover();
                videoScreenDirection = defaultCreative.getVideoScreenDirection();
                playOverListenUrls = defaultCreative.getPlayOverListenUrls();
                duration = defaultCreative.getDuration();
                clickPath = defaultCreative.getClickPath();

                listenReqUrl = defaultCreative.getListenReqUrl();
                listenRespUrl = defaultCreative.getListenRespUrl();
                listenDspRespUrl = defaultCreative.getListenDspRespUrl();
                listenRespFailUrl = defaultCreative.getListenRespFailUrl();
                listenRespTimeOutUrl = defaultCreative.getListenRespTimeOutUrl();

                if (defaultCreative.getDownloadListen() != null) {
                    ReturnCode.DownloadListener downloadListener = defaultCreative.getDownloadListen();
                    downloadStartUrlList = downloadListener.getDownloadStartListens();
                    downloadPauseUrlList = downloadListener.getDownloadPauseListens();
                    downloadCompletedUrlList = downloadListener.getDownloadCompletedListens();
                    downloadFailUrlList = downloadListener.getDownloadFailListens();
                    downloadInstallUrlList = downloadListener.getDownloadInstallListens();
                }


                clickUrl = defaultCreative.getClickUrl();
                //响应成功即视为加载完成
                adLoaded = true;
                appPackageName = defaultCreative.getDownAppPackage();

                //加载完成
                mRewardVideoAdListener.onADLoad(this);

                listenDspRespUrl();
                LogConsole.d(TAG, "XKXSDK:Ad type xkx");

                // Caching starts after onADLoad has been delivered, so the caller learns of the
                // load before onVideoCached.
                loadXkxAD();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e.getMessage());
            mRewardVideoAdListener.onAdFailed(new AdError(adType, "XKXSDK:Data is Error", 2004));
            stopTimer();
        }
    }

    /**
     * Creates the SDK object for the given type and posts the request tracking URL. BAIDU and
     * TENGXUN then go through load(). CSJ requests directly in ttAD, with orientation 1 for
     * portrait or 2 for landscape; any other orientation sends no request. An unknown type fails
     * with 2005.
     */
    private void selectAdType(int adType, String tagid, String accountId) {
        if (adType == Constants.BAIDU) {
            LogConsole.d(TAG, "baidu");
            baiduAD(tagid);

            //监测，百度
            toListenReqUrl();
            load();
        } else if (adType == Constants.TENGXUN) {
            LogConsole.d(TAG, "tencent");
            tencentAD(accountId, tagid);

            //监测，腾讯
            toListenReqUrl();
            load();

        } else if (adType == Constants.CSJ) {
            LogConsole.d(TAG, "csj");

            // Permission handling runs on the shared TTAdManager with the Activity, and the native
            // loader is then built from the application context.
            TTAdManager ttAdManager = TTAdManagerHolder.get();
            TTAdManagerHolder.get().requestPermissionIfNecessary(mActivity);
            mTTAdNative = ttAdManager.createAdNative(mActivity.getApplicationContext());

            //监测，穿山甲
            toListenReqUrl();

            int orientation = mActivity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ttAD(tagid, 1);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ttAD(tagid, 2);
            }

        } else {
            LogConsole.d(TAG, "XKXSDK:Ad type error");
            mRewardVideoAdListener.onAdFailed(new AdError(adType, "XKXSDK:No type of Ad", 2005));
            stopTimer();
        }
    }

    //xkx广告缓存
    private void loadXkxAD() {
        // Prepares the default video. Without loaded data or a videoUrl it fails, and it stays
        // silent after a timeout. Otherwise it takes the shared proxy, reports onVideoCached at
        // once if a full cache exists, registers for progress, pre-fetches on a fresh thread pool
        // and stores the proxy URL for show(). The timer is stopped before pre-fetching, so
        // download time never counts toward the timeout.
        try {
            if (!adLoaded) {
                if (isTimeOut) {
                    return;
                }
                mRewardVideoAdListener.onAdFailed(new AdError(adType, "Ad data not loaded", 0));
                return;
            }

            if (TextUtils.isEmpty(videoUrl)) {
                if (isTimeOut) {
                    return;
                }
                mRewardVideoAdListener.onAdFailed(new AdError(adType, "VideoUrl is null", 2008));
                return;
            }

            proxy = HttpProxyCacheServerInstance.getInstance(mActivity.getApplicationContext());

            //是否正在预加载中
            isCaching = true;

            //判断是否存在完整缓存
            if (proxy.isCached(videoUrl)) {
                LogConsole.d(TAG, "cached");

                // With a full cache the caller is told immediately; the listener and the pre-fetch
                // below are still set up.
                isCaching = false;
                stopTimer();
                mRewardVideoAdListener.onVideoCached(this);

                videoCached = true;
            } else {
                LogConsole.d(TAG, "no cache");
            }

            // Registered before preCache starts, so progress from the pre-fetch reaches
            // onCacheAvailable.
            proxy.registerCacheListener(this, videoUrl);

            stopTimer();
            preCache(newCachedThreadPool(), proxy, videoUrl);
            proxyUrl = proxy.getProxyUrl(videoUrl);


        } catch (Exception e) {
            Log.e(TAG, "Exception=" + e.getMessage());
        }
    }

    //预下载的方法
    public void preCache(Executor executor, final HttpProxyCacheServer proxy, final String videoUrl) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(proxy.getProxyUrl(videoUrl)).openStream();
                    byte[] buffer = new byte[1024];
                    while (in.read(buffer) != -1) {
                    }
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    stopTimer();
                    mRewardVideoAdListener.onVideoCacheFailed();
                }
            }
        });
    }

    /**
     * Pool with no core threads, no upper bound and a SynchronousQueue: each task gets an idle
     * thread or a new one at once, and idle threads end after 60 seconds. loadXkxAD makes a new
     * pool on every call.
     */
    public ExecutorService newCachedThreadPool() {
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());
    }

    //进度
    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        // Only the 100 percent report counts, so partial progress such as 40 is ignored; the
        // cached flags change here.
        if (percentsAvailable == 100) {
            LogConsole.d(TAG, "cached");

            videoCached = true;
            isCaching = false;

            mRewardVideoAdListener.onVideoCached(this);
        }
    }

    /**
     * Builds the CSJ AdSlot with the creative's code id, a 1080x1920 image size, fixed reward
     * name, amount, user id and extra, and the orientation from selectAdType, then loads. onError
     * goes to loadAdFailed for the bottom fallback. A successful load stores the ad, wires show,
     * click, close and completion to tracking and the caller, and reports onADLoad.
     */
    private void ttAD(String tagid, int orientation) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(tagid)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(orientation) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();

        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                LogConsole.i(TAG, s);
                loadAdFailed(s, i);
            }

            @Override
            public void onRewardVideoCached() {
                LogConsole.i(TAG, "onRewardVideoCached");

                videoCached = true;
                mRewardVideoAdListener.onVideoCached(XKXRewardVideoAd.this);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                try {
                    LogConsole.i(TAG, "onRewardVideoAdLoad");

                    // The response tracking URL is posted before the timeout check, so it goes out
                    // even for an ad that arrives too late.
                    toListenRespUrl();

                    stopTimer();
                    if (isTimeOut) {
                        return;
                    }

                    // adLoaded is set only for a non-null ad; show() needs both it and toutiaoAD.
                    if (ttRewardVideoAd != null) {
                        toutiaoAD = ttRewardVideoAd;
                        adLoaded = true;
                    }

                    //设置广告的交互监听回调
                    toutiaoAD.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            LogConsole.i(TAG, "onAdShow");

                            exposureAd();

                            mRewardVideoAdListener.onADShow();
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            LogConsole.i(TAG, "onAdVideoBarClick");

                            clickAd();

                            mRewardVideoAdListener.onADClick();
                        }

                        @Override
                        public void onAdClose() {
                            LogConsole.i(TAG, "onAdClose");

                            mRewardVideoAdListener.onADClose();
                        }

                        @Override
                        public void onVideoComplete() {
                            LogConsole.i(TAG, "onVideoComplete");

                            mRewardVideoAdListener.onVideoComplete();

                        }

                        @Override
                        public void onVideoError() {
                            LogConsole.i(TAG, "onVideoError");
                        }

                        @Override
                        public void onRewardVerify(boolean b, int i, String s) {

                        }

                        @Override
                        public void onSkippedVideo() {
                            LogConsole.i(TAG, "onSkippedVideo");
                        }
                    });

                    toutiaoAD.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                    mRewardVideoAdListener.onADLoad(XKXRewardVideoAd.this);
                } catch (Exception e) {
                    Log.e(TAG, "Exception=" + e.getMessage());
                }
            }
        });
    }

    /**
     * Creates the TENGXUN RewardVideoAD from the account id and tag id; the load itself starts
     * later in load(). onADLoad stops the timer and reports the load, exposure and click go to
     * tracking, and onError enters loadAdFailed for the bottom fallback.
     */
    private void tencentAD(String accountId, String tagid) {

        tencentAD = new RewardVideoAD(mActivity, accountId, tagid, new RewardVideoADListener() {

            @Override
            public void onADLoad() {
                LogConsole.i(TAG, "onADLoad");

                // adLoaded is set and the response URL posted before the timeout check, so a late
                // load still marks the ad loaded, although show() returns early after a timeout.
                adLoaded = true;

                toListenRespUrl();
                if (isTimeOut) {
                    return;
                }

                stopTimer();


                String expireMessage = "load ad success ! expireTime = " + new Date(System.currentTimeMillis() + tencentAD.getExpireTimestamp()
                        - SystemClock.elapsedRealtime());

                mRewardVideoAdListener.onADLoad(XKXRewardVideoAd.this);
            }

            //视频缓存完成标志
            @Override
            public void onVideoCached() {
                LogConsole.i(TAG, "onVideoCached");

                videoCached = true;
                mRewardVideoAdListener.onVideoCached(XKXRewardVideoAd.this);
            }

            //视频开始显示
            @Override
            public void onADShow() {
                LogConsole.i(TAG, "onADShow");

                mRewardVideoAdListener.onADShow();
            }

            @Override
            public void onADExpose() {
                LogConsole.i(TAG, "onADExpose");

                exposureAd();
            }

            @Override
            public void onReward() {
                LogConsole.i(TAG, "onReward");
            }

            @Override
            public void onADClick() {
                LogConsole.i(TAG, "onADClick");

                clickAd();
                mRewardVideoAdListener.onADClick();
            }

            @Override
            public void onVideoComplete() {
                LogConsole.i(TAG, "onVideoComplete");

                mRewardVideoAdListener.onVideoComplete();
            }

            @Override
            public void onADClose() {
                LogConsole.i(TAG, "onADClose");

                mRewardVideoAdListener.onADClose();
            }

            @Override
            public void onError(com.qq.e.comm.util.AdError adError) {
                loadAdFailed(adError.getErrorMsg(), adError.getErrorCode());
            }
        });
    }

    /**
     * Creates the BAIDU RewardVideoAd, then stops the timer and reports onADLoad at once, before
     * load() clears adLoaded and calls baiduAD.load(). onVideoDownloadSuccess is the callback that
     * posts the response URL and reports onVideoCached; onAdFailed enters loadAdFailed with code
     * 2006.
     */
    private void baiduAD(String tagid) {
        baiduAD = new RewardVideoAd(mActivity, tagid, new RewardVideoAd.RewardVideoAdListener() {

            @Override
            public void onVideoDownloadSuccess() {
                LogConsole.i(TAG, "onVideoDownloadSuccess");

                toListenRespUrl();

                if (isTimeOut) {
                    return;
                }
                stopTimer();

                videoCached = true;
                mRewardVideoAdListener.onVideoCached(XKXRewardVideoAd.this);
            }

            @Override
            public void onVideoDownloadFailed() {
                LogConsole.i(TAG, "onVideoDownloadFailed");

                mRewardVideoAdListener.onVideoCacheFailed();
            }

            @Override
            public void playCompletion() {
                LogConsole.d(TAG, "playCompletion");

                mRewardVideoAdListener.onVideoComplete();
            }

            @Override
            public void onAdShow() {
                LogConsole.i(TAG, "onAdShow");

                exposureAd();
                mRewardVideoAdListener.onADShow();
            }

            @Override
            public void onAdClick() {
                LogConsole.i(TAG, "onAdClick");

                clickAd();

                mRewardVideoAdListener.onADClick();
            }

            @Override
            public void onAdClose(float playScale) {
                LogConsole.i(TAG, "onAdClose" + playScale);

                mRewardVideoAdListener.onADClose();
            }

            @Override
            public void onAdFailed(String reason) {
                LogConsole.i(TAG, reason);

                loadAdFailed(reason, 2006);
            }
        });
        stopTimer();
        mRewardVideoAdListener.onADLoad(XKXRewardVideoAd.this);
    }

    /**
     * Starts the load for the current type. It first clears adLoaded, and videoCached for TENGXUN
     * and CSJ, so flags from an earlier creative, such as the one before a bottom fallback, are
     * not reused. For CSJ it only clears flags, because ttAD has already requested.
     */
    private void load() {
        if (adType == Constants.BAIDU && baiduAD != null) {
            adLoaded = false;
            baiduAD.load();
        } else if (adType == Constants.TENGXUN && tencentAD != null) {
            adLoaded = false;
            videoCached = false;
            tencentAD.loadAD();
        } else if (adType == Constants.CSJ) {
            adLoaded = false;
            videoCached = false;
        } else if (adType == Constants.DEFAULT_AD) {
            loadXkxAD();
        }
    }


    /**
     * Shows the loaded ad by type and does nothing after a timeout. BAIDU shows whenever its
     * object exists. TENGXUN also needs adLoaded and an ad that has not been shown and has not
     * expired. CSJ shows once and then drops its ad, so a second call fails with 2007. The default
     * path launches a player Activity with the creative's fields.
     */
    public void show() {
        try {
            if (isTimeOut) {
                return;
            }
            if (adType == Constants.BAIDU) {//百度广告
                if (baiduAD != null)
                    baiduAD.show();
                else {
                    mRewardVideoAdListener.onAdFailed(new AdError(adType, "Ad load data is null", 2007));
                }
            } else if (adType == Constants.TENGXUN) {//腾讯广告
                if (adLoaded && tencentAD != null) {
                    if (!tencentAD.hasShown()) {
                        long delta = 1000;//建议给广告过期时间加个buffer，误差1s

                        //广告是否过期
                        if (SystemClock.elapsedRealtime() < (tencentAD.getExpireTimestamp() - delta)) {
                            // Expiry uses the elapsed-realtime clock with a 1000 ms margin: for an
                            // ad expiring at 600000, showing is allowed only while elapsedRealtime
                            // is below 599000.
                            tencentAD.showAD();
                        } else {
                            mRewardVideoAdListener.onAdFailed(new AdError(adType, "激励视频广告已过期，请再次请求广告后进行广告展示", 0));
                        }
                    } else {
                        mRewardVideoAdListener.onAdFailed(new AdError(adType, "此条广告已经展示过，请再次请求广告后进行广告展示", 0));
                    }
                } else {
                    mRewardVideoAdListener.onAdFailed(new AdError(adType, "Ad load data is null", 2007));
                }
            } else if (adType == Constants.CSJ) {//穿山甲
                if (adLoaded && toutiaoAD != null) {
                    toutiaoAD.showRewardVideoAd(mActivity);
                    toutiaoAD = null;
                } else {
                    mRewardVideoAdListener.onAdFailed(new AdError(adType, "Ad load data is null", 2007));
                }
            } else if (adType == Constants.DEFAULT_AD) {//默认创意广告
                if (!adLoaded) {
                    mRewardVideoAdListener.onAdFailed(new AdError(adType, "Ad load data is null", 2007));
                    stopTimer();
                } else {
                    if (TextUtils.isEmpty(proxyUrl)) {
                        mRewardVideoAdListener.onAdFailed(new AdError(adType, "start video is failed", 3001));
                        stopTimer();
                        return;
                    }
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("proxyUrl", proxyUrl);
                        intent.putExtra("clickType", clickType);
                        intent.putExtra("videoMuteStatus", videoMuteStatus);
                        intent.putExtra("creativeTitle", creativeTitle);
                        intent.putExtra("creativeDesc", creativeDesc);
                        intent.putExtra("creativeCover", creativeCover);
                        intent.putExtra("creativeCover", creativeCover);
                        intent.putExtra("duration", duration);
                        intent.putExtra("clickPath", clickPath);
                        // The cast requires playOverListenUrls to be an ArrayList or null.
                        intent.putStringArrayListExtra("playOverListenUrls", (ArrayList<String>) playOverListenUrls);


                        // A videoScreenDirection of "1" selects the vertical Activity; any other
                        // value, null included, selects the horizontal one.
                        if ("1".equals(videoScreenDirection)) {
                            intent.setClass(mActivity, RewardVideoVerticalScreenActivity.class);
                        } else {
                            intent.setClass(mActivity, RewardVideoHorizontalScreenActivity.class);
                        }
                        //注册默认创意事件总线
                        if (!XKXEventBus.getDefault().isRegistered(this)) {
                            // Checking registration first keeps repeated show() calls from
                            // subscribing twice; the player's "onDestroy" event unregisters.
                            LogConsole.d(TAG, "注册 XKXEventBus");
                            XKXEventBus.getDefault().register(this);
                        }
                        mActivity.startActivity(intent);
                    } catch (NullPointerException e) {
                        mRewardVideoAdListener.onAdFailed(new AdError(adType, "Ad load data is null", 2007));
                        stopTimer();
                    }
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "Exception=" + e.getMessage());
        }

    }

    /**
     * Only the BAIDU ad receives pause and resume; for every other type these calls do nothing.
     */
    public void pause() {
        if (adType == Constants.BAIDU && baiduAD != null) {
            baiduAD.pause();
        }
    }

    public void resume() {
        if (adType == Constants.BAIDU && baiduAD != null) {
            baiduAD.resume();
        }
    }

    /**
     * Shared failure path for the third-party SDKs. It posts the failure tracking URL and stays
     * silent after a timeout. Otherwise it tries the bottom creative once, replacing isListen,
     * every tracking field and adType before calling selectAdType again. With no bottom creative,
     * or on the second failure, the timer stops and the caller gets msg and errCode.
     */
    private void loadAdFailed(String msg, int errCode) {
        try {
            //请求广告失败
            listenRespFailUrl();
            if (isTimeOut) {
                return;
            }
            //如果有底下广告 继续执行底下二轮请求
            if (isExistBottom && returnCode != null) {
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

                if (bottomCreativeBean.getDownloadListen() != null) {
                    ReturnCode.DownloadListener downloadListener = bottomCreativeBean.getDownloadListen();
                    downloadStartUrlList = downloadListener.getDownloadStartListens();
                    downloadPauseUrlList = downloadListener.getDownloadPauseListens();
                    downloadCompletedUrlList = downloadListener.getDownloadCompletedListens();
                    downloadFailUrlList = downloadListener.getDownloadFailListens();
                    downloadInstallUrlList = downloadListener.getDownloadInstallListens();
                }

                // The bottom creative may name a different SDK, so the type is parsed again before
                // dispatching.
                adType = Integer.parseInt(bottomCreativeBean.getType());

                selectAdType(adType, bottomCreativeBean.getTagId(), bottomCreativeBean.getAccountId());
            } else {
                stopTimer();
                mRewardVideoAdListener.onAdFailed(new AdError(adType, msg, errCode));
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception=" + e.getMessage());
        }
    }

    //默认创意页面的事件回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Handles events from the default player Activity, delivered on the main thread by
        // XKXEventBus, and ignores them all after a timeout. The default path sends its request
        // and response tracking URLs only on "onADShow", together with exposure.
        if (isTimeOut) {
            return;
        }
        switch (messageEvent.getState()) {
            case "onADShow":
                exposureAd();
                toListenReqUrl();
                toListenRespUrl();
                mRewardVideoAdListener.onADShow();
                stopTimer();
                break;
            case "onVideoComplete":
                // Every play-over URL is pinged before the caller is told of completion.
                palyOverListen();
                mRewardVideoAdListener.onVideoComplete();
                break;
            case "onADClick":
                clickAd();
                mRewardVideoAdListener.onADClick();
                break;
            case "onAdFailed":
                mRewardVideoAdListener.onAdFailed(new AdError(adType, messageEvent.getMsg(), 0));
                stopTimer();
                break;
            case "onADClose":
                mRewardVideoAdListener.onADClose();
                break;
            case "onDestroy":
                // Pairs with the registration in show(), so a later show() registers again.
                XKXEventBus.getDefault().unregister(this);
                break;
            case "startDownload":
                startDownload();
                break;
        }
    }

    /**
     * HttpService's error path for the ad request. After a timeout it sends the stage-4.1 count as
     * setData does; otherwise it stops the timer and fails with 2002, carrying the message.
     */
    @Override
    public void setMessage(String message) {
        //超时后发送计数
        if (isTimeOut) {
            listenBeforeDPSTimeOut(this.reqtagid);
            return;
        }
        LogConsole.e(TAG, message);
        stopTimer();
        mRewardVideoAdListener.onAdFailed(new AdError(adType, message, 2002));
    }

    /**
     * Runs on the player's "startDownload" event. It downloads the APK at clickPath with the
     * creative title and package name, and reports start, pause, completion, failure and install
     * to the matching URL lists through DspBuriedPoint.
     */
    private void startDownload() {
        try {
            // Copied into a local so the reports keep the title from when the download began, even
            // if a later creative changes creativeTitle.
            String title = creativeTitle;

            XKXDownloadUtils downloadUtils = new XKXDownloadUtils(mActivity, new AppDownloadListener() {
                @Override
                public void onIdle() {
                }

                @Override
                public void onDownloadStart() {
                    DspBuriedPoint.getInstance().listenDownloadStart(mActivity, TAG, downloadStartUrlList, title);
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes) {
                }

                @Override
                public void onDownloadComplete() {
                    DspBuriedPoint.getInstance().listenDownloadCompleted(mActivity, TAG, downloadCompletedUrlList, title);
                }

                @Override
                public void onDownloadInstalled() {
                    DspBuriedPoint.getInstance().listenDownloadInstall(mActivity, TAG, downloadInstallUrlList, title);
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes) {
                    DspBuriedPoint.getInstance().listenDownloadPause(mActivity, TAG, downloadPauseUrlList, title);
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes) {
                    DspBuriedPoint.getInstance().listenDownloadFail(mActivity, TAG, downloadFailUrlList, title);
                }
            });
            downloadUtils.downloadApk(clickPath, creativeTitle, appPackageName);
        } catch (Exception e) {
            Log.e(TAG, "Exception=" + e.getMessage());
        }
    }

    //发送计数
    private void listenForCount(String reqtagid) {
        // Count pings share one shape: a SendCount of tag id, media id, position id, a stage
        // string, SDK version and request id, serialized to JSON. This one uses stage "1" and runs
        // before the ad request.
        LogConsole.d(TAG, "listenForCount===>1");

        SendCount sendCount = new SendCount(reqtagid, mediaid, posid, "1", Constants.SDK_VERSION_NAME, requestId);
        String jsonObj = JsonUtil.toJson(sendCount);
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        httpService.listenForCount(jsonObj, mActivity);
    }

    private void listenDPSForCount(String reqtagid) {
        LogConsole.d(TAG, "listenDPSForCount===>2");

        // Stage "2", sent from getData once the request body is built.
        SendCount sendCount = new SendCount(reqtagid, mediaid, posid, "2", Constants.SDK_VERSION_NAME, requestId);
        String jsonObj = JsonUtil.toJson(sendCount);
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        httpService.listenDPSForCount(jsonObj, mActivity);
    }

    private void listenBeforeDPSTimeOut(String reqtagid) {
        LogConsole.d(TAG, "listenBeforeDPSTimeOut===>4.1");

        // Stage "4.1", sent when a response or error arrives after the timeout; it uses the same
        // listenDPSForCount endpoint as stage 2.
        SendCount sendCount = new SendCount(reqtagid, mediaid, posid, "4.1", Constants.SDK_VERSION_NAME, requestId);
        String jsonObj = JsonUtil.toJson(sendCount);
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        httpService.listenDPSForCount(jsonObj, mActivity);
    }

    /**
     * 广告展示
     */
    private void exposureAd() {
        // Records showTime for the click interval and sends one exposure request per URL. Each
        // SDK's show or expose callback and the player's "onADShow" event lead here.
        showTime = TimeUtils.getTimeMillis();
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }

        if (exposureUrlList != null) {
            for (int i = 0; i < exposureUrlList.size(); i++) {
                LogConsole.e(TAG, "exposureAd");
                httpService.AdExposure(exposureUrlList.get(i), mActivity);
            }
        } else {
            LogConsole.e(TAG, "exposureUrlList is null");
        }
    }

    private void palyOverListen() {

        // Each play-over URL goes through listenReqUrl, the same HttpService call used for request
        // tracking.
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }

        if (playOverListenUrls != null) {
            for (int i = 0; i < playOverListenUrls.size(); i++) {
                LogConsole.e(TAG, "palyOverListen");
                httpService.listenReqUrl(playOverListenUrls.get(i), mActivity);
            }
        } else {
            LogConsole.e(TAG, "playOverListenUrls is null");
        }
    }

    /**
     * 点击投放方接口
     */
    private void clickAd() {
        // Appends x, y and the time since exposure after HttpConstant's markers: shown at 10000 ms
        // and clicked at 12500 ms gives an interval of 2500. Before any exposure showTime is 0, so
        // the interval equals the raw click time.
        clickTime = TimeUtils.getTimeMillis();
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }

        if (clickUrl != null) {
            LogConsole.e(TAG, "clickAd");
            long timeInterval = clickTime - showTime;
            String clickUrlNew = clickUrl + HttpConstant.CLICK_X + clickX + HttpConstant.CLICK_Y + clickY + HttpConstant.TIME_INTERVAL + timeInterval;
            httpService.AdClick(clickUrlNew, mActivity);
        } else {
            LogConsole.e(TAG, "clickUrl is null");
        }
    }

    /**
     * 第三方广告兑点-请求发出接口
     */
    private void toListenReqUrl() {
        // Each listen helper from here down checks isListen, posts its URL once if set and only
        // logs when it is null; they differ in the URL field and the HttpService call they use.
        if (!isListen) {
            return;
        }
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        if (listenReqUrl != null) {
            LogConsole.d(TAG, "toListenReqUrl===>6");
            httpService.listenReqUrl(listenReqUrl, mActivity);
        } else {
            LogConsole.e(TAG, "toListenReqUrl is null");
        }
    }

    /**
     * 第三方广告兑点-请求响应接口
     */
    private void toListenRespUrl() {
        if (!isListen) {
            return;
        }
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        if (listenRespUrl != null) {
            LogConsole.d(TAG, "toListenRespUrl===>7");
            httpService.listenRespUrl(listenRespUrl, mActivity);
        } else {
            LogConsole.e(TAG, "listenRespUrl is null");
        }
    }

    /**
     * 第三方广告兑点-接口返回信息
     */
    private void listenDspRespUrl() {
        // Called from setData for the first creative only; the bottom fallback in loadAdFailed
        // does not post it again.
        if (!isListen) {
            return;
        }
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        if (listenDspRespUrl != null) {
            LogConsole.d(TAG, "listenDspRespUrl===>5");
            httpService.commonPost(listenDspRespUrl, mActivity);
        } else {
            LogConsole.e(TAG, "listenDspRespUrl is null");
        }
    }

    /**
     * 第三方广告兑点-请求未收到响应接口
     */
    private void listenRespFailUrl() {
        // Called at the start of loadAdFailed, before the timeout check and before fields are
        // replaced, so it reports the creative that failed, even after a timeout.
        if (!isListen) {
            return;
        }
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        if (listenRespFailUrl != null) {
            LogConsole.d(TAG, "listenRespFailUrl===>8");
            httpService.commonPost(listenRespFailUrl, mActivity);
        } else {
            LogConsole.e(TAG, "listenRespFailUrl is null");
        }
    }

    /**
     * 第三方广告兑点-请求响应超时接口
     */
    private void listenRespTimeOutUrl() {
        // Called from the timer callback with the URL of whichever creative is current when time
        // runs out.
        if (!isListen) {
            return;
        }
        if (httpService == null) {
            httpService = HttpService.getInstance();
        }
        if (listenRespTimeOutUrl != null) {
            LogConsole.d(TAG, "listenRespTimeOutUrl===>9");
            httpService.commonPost(listenRespTimeOutUrl, mActivity);
        } else {
            LogConsole.e(TAG, "listenRespTimeOutUrl is null");
        }
    }

    @Override
    public Class<ReturnCode> getDataClass() {
        // Returns null; setData receives the response already typed as ReturnCode.
        return null;
    }
}
