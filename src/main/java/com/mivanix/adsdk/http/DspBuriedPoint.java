/*
 * Reports ad events to tracking URLs by handing each URL to the HttpService singleton, which posts
 * it on a background thread without waiting for a result. The click, exposure, playback and
 * download methods loop over their URL lists and issue one request per URL; most of them log a
 * null list as an error, and an empty list sends nothing. The counting methods build a SendCount
 * body serialised with JsonUtil and pass it to buriedPoint, as the single-URL stage reports pass
 * their URLs. buriedPoint sends only when its useVipRateUrl flag is true. No method returns a
 * result or waits for the network.
 */
package com.mivanix.adsdk.http;

import android.content.Context;

import com.mivanix.adsdk.common.Constants;
import com.mivanix.adsdk.entity.SendCount;
import com.mivanix.adsdk.tools.JsonUtil;
import com.mivanix.adsdk.tools.LogConsole;
import com.mivanix.adsdk.tools.TimeUtils;

import java.util.List;

public class DspBuriedPoint {
    /**
     * Created lazily by getInstance; the class holds no other state, so all callers share one
     * instance with nothing to reset.
     */
    private static DspBuriedPoint instance;

    private DspBuriedPoint() {
    }

    public static DspBuriedPoint getInstance() {
        if (instance == null) {
            instance = new DspBuriedPoint();
        }
        return instance;
    }

    /**
     * 广告点击
     */
    public void clickAd(final Context context, final String TAG, final String clickUrl, final long showTime, final String clickX, final String clickY) {
        // Taken before the null check. The reported interval is current minus showTime, so
        // showTime must come from TimeUtils.getTimeMillis as well or the difference means nothing.
        long current = TimeUtils.getTimeMillis();
        if (clickUrl != null) {
            LogConsole.d(TAG, "DSP--广告点击 ", "ll");
            // The parameters start with "&", so clickUrl must already have a query string.
            // Example: clickUrl "u?id=1", clickX "12", clickY "34", current 20500, showTime
            // 20000 give "u?id=1&clickX=12&clickY=34&timeInterval=500".
            String url = clickUrl + HttpConstant.CLICK_X + clickX + HttpConstant.CLICK_Y + clickY + HttpConstant.TIME_INTERVAL + (current - showTime);
            // Null data means toPostNoBack2 writes no body, so the click values travel only in the
            // URL.
            HttpService.getInstance().commonPost2(url, null, context);
        } else {
            LogConsole.e(TAG, "clickUrl is null");
        }
    }

    /**
     * 广告曝光
     */
    public void exposureAd(final Context context, final String TAG, final List<String> exposureUrlList) {
        if (exposureUrlList != null) {
            // One POST per URL, each on its own thread, with the debug line logged once per URL.
            for (int i = 0; i < exposureUrlList.size(); i++) {
                LogConsole.d(TAG, "DSP--广告曝光 ", "ll");
                HttpService.getInstance().commonPost2(exposureUrlList.get(i), null, context);
            }
        } else {
            LogConsole.e(TAG, "exposureUrlList is null");
        }
    }

    /**
     * 广告播放完成
     */
    public void palyOverListen(final Context context, final String TAG, final List<String> playOverUrlList) {
        if (playOverUrlList != null) {
            for (int i = 0; i < playOverUrlList.size(); i++) {
                LogConsole.d(TAG, "DSP--广告播放完成 ", "ll");
                // Unlike the other event loops, this one uses listenReqUrl, a POST with no body,
                // and it ignores a null list without logging.
                HttpService.getInstance().listenReqUrl(playOverUrlList.get(i), context);
            }
        }
    }

    /**
     * 视频播放有效时长
     */
    public void validPlayListenUrls(final Context context, final String TAG, final List<String> validPlayListenUrls) {
        if (validPlayListenUrls != null) {
            for (int i = 0; i < validPlayListenUrls.size(); i++) {
                LogConsole.d(TAG, "DSP--视频播放有效时长 ", "ll");
                // commonPost sends a POST with no body, the same as commonPost2 with null data.
                HttpService.getInstance().commonPost(validPlayListenUrls.get(i), context);
            }
        } else {
            LogConsole.e(TAG, "validPlayListenUrls is null");
        }
    }

    /**
     * The five download methods share one shape: pkg appears only in the debug log and never in
     * the request, and each URL gets a POST with no body through commonPost2.
     */
    public void listenDownloadStart(final Context context, final String TAG, final List<String> downloadStartUrlList, final String pkg) {
        if (downloadStartUrlList != null) {
            for (int i = 0; i < downloadStartUrlList.size(); i++) {
                LogConsole.d(TAG, "DSP--开始下载 " + pkg, "ll");
                HttpService.getInstance().commonPost2(downloadStartUrlList.get(i), null, context);
            }
        } else {
            LogConsole.e(TAG, "downloadStartUrlList is null");
        }
    }

    public void listenDownloadPause(final Context context, final String TAG, final List<String> downloadPauseUrlList, final String pkg) {
        if (downloadPauseUrlList != null) {
            for (int i = 0; i < downloadPauseUrlList.size(); i++) {
                LogConsole.d(TAG, "DSP--下载暂停 " + pkg, "ll");
                HttpService.getInstance().commonPost2(downloadPauseUrlList.get(i), null, context);
            }
        } else {
            LogConsole.e(TAG, "downloadPauseUrlList is null");
        }
    }

    public void listenDownloadCompleted(final Context context, final String TAG, final List<String> downloadCompletedUrlList, final String pkg) {
        if (downloadCompletedUrlList != null) {
            for (int i = 0; i < downloadCompletedUrlList.size(); i++) {
                LogConsole.d(TAG, "DSP--下载完成 " + pkg, "ll");
                HttpService.getInstance().commonPost2(downloadCompletedUrlList.get(i), null, context);
            }
        } else {
            LogConsole.e(TAG, "downloadCompletedUrlList is null");
        }
    }

    public void listenDownloadFail(final Context context, final String TAG, final List<String> downloadFailUrlList, final String pkg) {
        if (downloadFailUrlList != null) {
            for (int i = 0; i < downloadFailUrlList.size(); i++) {
                LogConsole.d(TAG, "DSP--下载失败 " + pkg, "ll");
                HttpService.getInstance().commonPost2(downloadFailUrlList.get(i), null, context);
            }
        } else {
            LogConsole.e(TAG, "downloadFailUrlList is null");
        }
    }

    public void listenDownloadInstall(final Context context, final String TAG, final List<String> downloadInstallUrlList, final String pkg) {
        if (downloadInstallUrlList != null) {
            for (int i = 0; i < downloadInstallUrlList.size(); i++) {
                LogConsole.d(TAG, "DSP--安装完成 " + pkg, "ll");
                HttpService.getInstance().commonPost2(downloadInstallUrlList.get(i), null, context);
            }
        } else {
            LogConsole.e(TAG, "downloadInstallUrlList is null");
        }
    }

    public void listenForCount(Context context, final String TAG, String reqtagid, String mediaid, String posid, String requestId) {
        // The fourth argument is the stage string: "1" here, and "2" and "4.1" in the next two
        // methods. It and Constants.SDK_VERSION_NAME go into the JSON body posted to DSP_URL.
        SendCount sendCount = new SendCount(reqtagid, mediaid, posid, "1", Constants.SDK_VERSION_NAME, requestId);
        buriedPoint(context, TAG, "DSP--调用sdk初始化时调用 1 ", true, HttpConstant.DSP_URL, JsonUtil.toJson(sendCount));
    }

    public void listenDPSForCount(Context context, final String TAG, String reqtagid, String mediaid, String posid, String requestId) {
        SendCount sendCount = new SendCount(reqtagid, mediaid, posid, "2", Constants.SDK_VERSION_NAME, requestId);
        // useVipRateUrl is passed as false, so buriedPoint returns before logging or posting and
        // this body is never sent.
        buriedPoint(context, TAG, "DSP--调用sdk初始化时调用 2 ", false, HttpConstant.DSP_URL, JsonUtil.toJson(sendCount));
    }

    public void listenBeforeDPSTimeOut(Context context, final String TAG, String reqtagid, String mediaid, String posid, String requestId) {
        SendCount sendCount = new SendCount(reqtagid, mediaid, posid, "4.1", Constants.SDK_VERSION_NAME, requestId);
        buriedPoint(context, TAG, "DSP--请求dsp后台之前超时的时候 4.1 ", true, HttpConstant.DSP_URL, JsonUtil.toJson(sendCount));
    }

    public void listenDspRespUrl(final Context context, final String TAG, boolean useVipRateUrl, final String dspRespUrl) {
        // The five URL-based stage reports pass a null body, so the POST goes out empty, and only
        // when the caller's useVipRateUrl is true.
        buriedPoint(context, TAG, "DSP--DSP请求成功 5 ", useVipRateUrl, dspRespUrl, null);
    }

    public void toListenReqUrl(final Context context, final String TAG, boolean useVipRateUrl, final String toListenReqUrl) {
        buriedPoint(context, TAG, "DSP--请求第三方前 6 ", useVipRateUrl, toListenReqUrl, null);
    }

    public void toListenRespUrl(final Context context, final String TAG, boolean useVipRateUrl, final String toListenRespUrl) {
        buriedPoint(context, TAG, "DSP--请求第三方成功 7 ", useVipRateUrl, toListenRespUrl, null);
    }

    public void listenRespFailUrl(final Context context, final String TAG, boolean useVipRateUrl, final String listenRespFailUrl) {
        buriedPoint(context, TAG, "DSP--第三方响应失败 8 ", useVipRateUrl, listenRespFailUrl, null);
    }

    public void listenRespTimeOutUrl(final Context context, final String TAG, boolean useVipRateUrl, final String listenTimeOutUrl) {
        buriedPoint(context, TAG, "DSP--第三方响应超时 9 ", useVipRateUrl, listenTimeOutUrl, null);
    }

    /**
     * The flag is checked first, so a false flag also suppresses the null-URL error log. Example:
     * flag true and url null log logMsg followed by " 地址 is null", and nothing is sent.
     */
    public void buriedPoint(final Context context, final String TAG, String logMsg, boolean useVipRateUrl, String url, String data) {
        if (!useVipRateUrl) {
            return;
        }
        if (url != null) {
            LogConsole.d(TAG, logMsg, "ll");
            HttpService.getInstance().commonPost2(url, data, context);
        } else {
            LogConsole.e(TAG, logMsg + " 地址 is null");
        }
    }

}
