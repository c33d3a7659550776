/*
 * Turns a JSON ad response string into a ReturnCode object and hands either that object or an
 * error text to a ShowData callback, on the thread whose Looper was current when this object was
 * built. onSuccess parses the text into ReturnCode fields, including third-party, bottom and
 * default creative sections chosen by respType, then posts message 1 to one Handler, which calls
 * setData. Parse errors and onFailure store a fixed text and post message 1 to a second Handler,
 * which calls setMessage. The messages carry no payload: both Handlers read the shared fields
 * returnCode, json and messageContent at the moment they run.
 */
package com.mivanix.adsdk.http;

import android.os.Handler;
import android.os.Message;

import com.mivanix.adsdk.common.Constants;
import com.mivanix.adsdk.entity.ReturnCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance keeps the result of its latest response in fields, so results reach showData only
 * through those fields and never through the Message objects that are posted.
 */
public class ByteResponseHandler<T> implements ResponseHandler {

    /**
     * Stays null until a response with a non-null status is parsed; a later response lacking
     * status does not reset it, so setData receives whatever an earlier call stored, or null on
     * first use.
     */
    private ReturnCode returnCode = null;
    private ShowData showData;
    /**
     * Text for setMessage; set to one of two fixed strings just before handlerMessage is posted.
     */
    private String messageContent = null;
    /**
     * Raw response text, stored before parsing starts so setData gets the exact string that was
     * parsed, even when returnCode stays null.
     */
    private String json;
    /**
     * Built with the no-argument Handler constructor during construction, so it binds to the
     * constructing thread's Looper; handleMessage therefore runs on that thread, not on the thread
     * that called onSuccess.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only what == 1 is acted on; it forwards returnCode and json as they stand when
                // this runs, not as they stood when the message was sent.
                case 1:
                    showData.setData(returnCode, json);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Second Handler bound the same way; it serves both error paths and passes only
     * messageContent, so a failed parse never calls setData.
     */
    private Handler handlerMessage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    showData.setMessage(messageContent);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Field initializers run before this body, so both Handlers are created here; the constructing
     * thread must have a Looper, or the Handler constructor throws a RuntimeException. showData is
     * used by every delivery path inside handleMessage.
     */
    public ByteResponseHandler(ShowData showData) {
        this.showData = showData;
    }

    @Override
    public void onSuccess(String response) {
        // Overwritten on every call, including calls whose text later fails to parse.
        json = response;
        try {
            // Text that is not a JSON object, such as an empty string or a bare array, makes this
            // constructor throw JSONException, which goes straight to the catch block and the json
            // error message.
            JSONObject returnTemp = new JSONObject(response);
            // isNull is true both for a missing key and for an explicit JSON null, so {} or
            // {"status":null} skips all parsing yet still posts the success message, and setData
            // receives the previous returnCode, or null on first use.
            if (!returnTemp.isNull("status")) {
                returnCode = new ReturnCode();
                // status and adTimeOut are read without a guard: once status is present, a missing
                // adTimeOut makes getString throw, and the whole response is reported as json
                // error even though returnCode was already replaced.
                returnCode.setStatus(returnTemp.getString("status"));
                returnCode.setAdTimeOut(returnTemp.getString("adTimeOut"));
                // Optional scalars share one pattern: the setter runs only when the key holds a
                // non-null value, so an absent key leaves that bean field as the ReturnCode
                // constructor left it.
                if (!returnTemp.isNull("respType")) returnCode.setRespType(returnTemp.getString("respType"));
                if (!returnTemp.isNull("creativeType"))
                    returnCode.setCreativeType(returnTemp.getString("creativeType"));
                if (!returnTemp.isNull("message"))
                    returnCode.setMessage(returnTemp.getString("message"));
                // The constant is on the left so a respType that was never set (null) compares
                // false instead of throwing; a respType matching neither constant leaves only the
                // top-level fields filled.
                if (Constants.RESP_TYPE_THIRDPARTY.equals(returnCode.getRespType())) {
                    // Only stored here; bottomCreative below is parsed whenever its key is
                    // present, whatever this flag holds.
                    if (!returnTemp.isNull("isExistBottomCreative"))
                        returnCode.setIsExistBottomCreative(returnTemp.getString("isExistBottomCreative"));
                    if (!returnTemp.isNull("thirdPartyCreative")) {
                        // getJSONObject throws if the value is not an object, for example a
                        // string, which sends the whole response to the json error path.
                        JSONObject thirdPartyCreative = returnTemp.getJSONObject("thirdPartyCreative");
                        ReturnCode.ThirdPartyCreativeBean thirdPartyCreativeBean = new ReturnCode.ThirdPartyCreativeBean();
                        // The guarded-getter pattern repeats for each scalar key of the
                        // third-party creative; the bottom creative block further down reads the
                        // same key list, so a key added to one block is not read by the other
                        // unless added there too.
                        if (!thirdPartyCreative.isNull("listenRespTimeOutUrl"))
                            thirdPartyCreativeBean.setListenRespTimeOutUrl(thirdPartyCreative.getString("listenRespTimeOutUrl"));
                        if (!thirdPartyCreative.isNull("widthHeightRatioEnum"))
                            thirdPartyCreativeBean.setWidthHeightRatioEnum(thirdPartyCreative.getString("widthHeightRatioEnum"));
                        if (!thirdPartyCreative.isNull("infoStyle"))
                            thirdPartyCreativeBean.setInfoStyle(thirdPartyCreative.getString("infoStyle"));
                        if (!thirdPartyCreative.isNull("accountId"))
                            thirdPartyCreativeBean.setAccountId(thirdPartyCreative.getString("accountId"));
                        if (!thirdPartyCreative.isNull("tagId"))
                            thirdPartyCreativeBean.setTagId(thirdPartyCreative.getString("tagId"));
                        if (!thirdPartyCreative.isNull("type"))
                            thirdPartyCreativeBean.setType(thirdPartyCreative.getString("type"));
                        if (!thirdPartyCreative.isNull("listenStatus"))
                            thirdPartyCreativeBean.setListenStatus(thirdPartyCreative.getString("listenStatus"));
                        if (!thirdPartyCreative.isNull("clickType"))
                            thirdPartyCreativeBean.setClickType(thirdPartyCreative.getString("clickType"));
                        if (!thirdPartyCreative.isNull("widthRatio"))
                            thirdPartyCreativeBean.setWidthRatio(thirdPartyCreative.getString("widthRatio"));
                        if (!thirdPartyCreative.isNull("heightRatio"))
                            thirdPartyCreativeBean.setHeightRatio(thirdPartyCreative.getString("heightRatio"));
                        if (!thirdPartyCreative.isNull("clickUrl"))
                            thirdPartyCreativeBean.setClickUrl(thirdPartyCreative.getString("clickUrl"));
                        if (!thirdPartyCreative.isNull("listenReqUrl"))
                            thirdPartyCreativeBean.setListenReqUrl(thirdPartyCreative.getString("listenReqUrl"));
                        if (!thirdPartyCreative.isNull("listenRespUrl"))
                            thirdPartyCreativeBean.setListenRespUrl(thirdPartyCreative.getString("listenRespUrl"));
                        if (!thirdPartyCreative.isNull("listenDspRespUrl"))
                            thirdPartyCreativeBean.setListenDspRespUrl(thirdPartyCreative.getString("listenDspRespUrl"));
                        if (!thirdPartyCreative.isNull("listenRespFailUrl"))
                            thirdPartyCreativeBean.setListenRespFailUrl(thirdPartyCreative.getString("listenRespFailUrl"));
                        if (!thirdPartyCreative.isNull("exposureUrl")) {
                            // optJSONArray returns null when the value is present but not an
                            // array, e.g. "exposureUrl":"x"; the length call below then throws
                            // NullPointerException, which the catch block turns into json error.
                            JSONArray exposureUrlJson = thirdPartyCreative.optJSONArray("exposureUrl");
                            List<String> exposureUrls = new ArrayList<>();
                            // Copies elements in order with duplicates kept: ["u1","u2","u1"]
                            // becomes the three-element list u1, u2, u1; an empty array still sets
                            // an empty list rather than leaving the field unset.
                            for (int i = 0; i < exposureUrlJson.length(); i++) {
                                String exposureUrl = exposureUrlJson.getString(i);
                                exposureUrls.add(exposureUrl);
                            }
                            thirdPartyCreativeBean.setExposureUrl(exposureUrls);
                        }
                        if (!thirdPartyCreative.isNull("downloadListen")) {
                            // downloadListen must be an object; inside it five optional arrays
                            // (start, pause, completed, fail, install) are each copied into their
                            // own list under the same null and type rules as exposureUrl.
                            JSONObject downloadListenJson = thirdPartyCreative.getJSONObject("downloadListen");
                            ReturnCode.DownloadListener downloadListener = new ReturnCode.DownloadListener();
                            if (!downloadListenJson.isNull("downloadStartListens")) {
                                JSONArray downloadStartListensJson = downloadListenJson.optJSONArray("downloadStartListens");
                                List<String> downloadStartListens = new ArrayList<>();
                                for (int i = 0; i < downloadStartListensJson.length(); i++) {
                                    String downloadStartListen = downloadStartListensJson.getString(i);
                                    downloadStartListens.add(downloadStartListen);
                                }
                                downloadListener.setDownloadStartListens(downloadStartListens);
                            }
                            if (!downloadListenJson.isNull("downloadPauseListens")) {
                                JSONArray downloadPauseListensJson = downloadListenJson.optJSONArray("downloadPauseListens");
                                List<String> downloadPauseListens = new ArrayList<>();
                                for (int i = 0; i < downloadPauseListensJson.length(); i++) {
                                    String downloadPauseListen = downloadPauseListensJson.getString(i);
                                    downloadPauseListens.add(downloadPauseListen);
                                }
                                downloadListener.setDownloadPauseListens(downloadPauseListens);
                            }
                            if (!downloadListenJson.isNull("downloadCompletedListens")) {
                                JSONArray downloadCompletedListensJson = downloadListenJson.optJSONArray("downloadCompletedListens");
                                List<String> downloadCompletedListens = new ArrayList<>();
                                for (int i = 0; i < downloadCompletedListensJson.length(); i++) {
                                    String downloadCompletedListen = downloadCompletedListensJson.getString(i);
                                    downloadCompletedListens.add(downloadCompletedListen);
                                }
                                downloadListener.setDownloadCompletedListens(downloadCompletedListens);
                            }
                            if (!downloadListenJson.isNull("downloadFailListens")) {
                                JSONArray downloadFailListensJson = downloadListenJson.optJSONArray("downloadFailListens");
                                List<String> downloadFailListens = new ArrayList<>();
                                for (int i = 0; i < downloadFailListensJson.length(); i++) {
                                    String downloadFailListen = downloadFailListensJson.getString(i);
                                    downloadFailListens.add(downloadFailListen);
                                }
                                downloadListener.setDownloadFailListens(downloadFailListens);
                            }
                            if (!downloadListenJson.isNull("downloadInstallListens")) {
                                JSONArray downloadInstallListensJson = downloadListenJson.optJSONArray("downloadInstallListens");
                                List<String> downloadInstallListens = new ArrayList<>();
                                for (int i = 0; i < downloadInstallListensJson.length(); i++) {
                                    String downloadInstallListen = downloadInstallListensJson.getString(i);
                                    downloadInstallListens.add(downloadInstallListen);
                                }
                                downloadListener.setDownloadInstallListens(downloadInstallListens);
                            }
                            // Attached even when none of the five arrays was present, so a present
                            // but empty downloadListen object yields a listener with no lists set.
                            thirdPartyCreativeBean.setDownloadListen(downloadListener);
                        }
                        // Attached only after all its fields are read; an exception midway leaves
                        // returnCode without a third-party creative and the response goes to the
                        // error path.
                        returnCode.setThirdPartyCreative(thirdPartyCreativeBean);
                    }
                    // Read only under the third-party respType, as a sibling of
                    // thirdPartyCreative; the two sections are checked independently, so either,
                    // both or neither may end up set.
                    if (!returnTemp.isNull("bottomCreative")) {
                        JSONObject bottomCreative = returnTemp.getJSONObject("bottomCreative");
                        ReturnCode.BottomCreativeBean bottomCreativeBean = new ReturnCode.BottomCreativeBean();
                        if (!bottomCreative.isNull("listenRespTimeOutUrl"))
                            bottomCreativeBean.setListenRespTimeOutUrl(bottomCreative.getString("listenRespTimeOutUrl"));
                        if (!bottomCreative.isNull("widthHeightRatioEnum"))
                            bottomCreativeBean.setWidthHeightRatioEnum(bottomCreative.getString("widthHeightRatioEnum"));
                        if (!bottomCreative.isNull("infoStyle"))
                            bottomCreativeBean.setInfoStyle(bottomCreative.getString("infoStyle"));
                        if (!bottomCreative.isNull("accountId"))
                            bottomCreativeBean.setAccountId(bottomCreative.getString("accountId"));
                        if (!bottomCreative.isNull("tagId"))
                            bottomCreativeBean.setTagId(bottomCreative.getString("tagId"));
                        if (!bottomCreative.isNull("type")) bottomCreativeBean.setType(bottomCreative.getString("type"));
                        if (!bottomCreative.isNull("listenStatus"))
                            bottomCreativeBean.setListenStatus(bottomCreative.getString("listenStatus"));
                        if (!bottomCreative.isNull("clickType"))
                            bottomCreativeBean.setClickType(bottomCreative.getString("clickType"));
                        if (!bottomCreative.isNull("widthRatio"))
                            bottomCreativeBean.setWidthRatio(bottomCreative.getString("widthRatio"));
                        if (!bottomCreative.isNull("heightRatio"))
                            bottomCreativeBean.setHeightRatio(bottomCreative.getString("heightRatio"));
                        if (!bottomCreative.isNull("clickUrl"))
                            bottomCreativeBean.setClickUrl(bottomCreative.getString("clickUrl"));
                        if (!bottomCreative.isNull("listenReqUrl"))
                            bottomCreativeBean.setListenReqUrl(bottomCreative.getString("listenReqUrl"));
                        if (!bottomCreative.isNull("listenRespUrl"))
                            bottomCreativeBean.setListenRespUrl(bottomCreative.getString("listenRespUrl"));
                        if (!bottomCreative.isNull("listenDspRespUrl"))
                            bottomCreativeBean.setListenDspRespUrl(bottomCreative.getString("listenDspRespUrl"));
                        if (!bottomCreative.isNull("listenRespFailUrl"))
                            bottomCreativeBean.setListenRespFailUrl(bottomCreative.getString("listenRespFailUrl"));
                        // Same array rules as the third-party exposureUrl: a non-array value
                        // throws inside the loop and the response becomes json error.
                        if (!bottomCreative.isNull("exposureUrl")) {
                            JSONArray exposureUrlJson = bottomCreative.optJSONArray("exposureUrl");
                            List<String> exposureUrls = new ArrayList<>();
                            for (int i = 0; i < exposureUrlJson.length(); i++) {
                                String exposureUrl = exposureUrlJson.getString(i);
                                exposureUrls.add(exposureUrl);
                            }
                            bottomCreativeBean.setExposureUrl(exposureUrls);
                        }
                        // Mirrors the third-party downloadListen parsing field for field,
                        // producing a separate DownloadListener instance for the bottom creative.
                        if (!bottomCreative.isNull("downloadListen")) {
                            JSONObject downloadListenJson = bottomCreative.getJSONObject("downloadListen");
                            ReturnCode.DownloadListener downloadListener = new ReturnCode.DownloadListener();
                            if (!downloadListenJson.isNull("downloadStartListens")) {
                                JSONArray downloadStartListensJson = downloadListenJson.optJSONArray("downloadStartListens");
                                List<String> downloadStartListens = new ArrayList<>();
                                for (int i = 0; i < downloadStartListensJson.length(); i++) {
                                    String downloadStartListen = downloadStartListensJson.getString(i);
                                    downloadStartListens.add(downloadStartListen);
                                }
                                downloadListener.setDownloadStartListens(downloadStartListens);
                            }
                            if (!downloadListenJson.isNull("downloadPauseListens")) {
                                JSONArray downloadPauseListensJson = downloadListenJson.optJSONArray("downloadPauseListens");
                                List<String> downloadPauseListens = new ArrayList<>();
                                for (int i = 0; i < downloadPauseListensJson.length(); i++) {
                                    String downloadPauseListen = downloadPauseListensJson.getString(i);
                                    downloadPauseListens.add(downloadPauseListen);
                                }
                                downloadListener.setDownloadPauseListens(downloadPauseListens);
                            }
                            if (!downloadListenJson.isNull("downloadCompletedListens")) {
                                JSONArray downloadCompletedListensJson = downloadListenJson.optJSONArray("downloadCompletedListens");
                                List<String> downloadCompletedListens = new ArrayList<>();
                                for (int i = 0; i < downloadCompletedListensJson.length(); i++) {
                                    String downloadCompletedListen = downloadCompletedListensJson.getString(i);
                                    downloadCompletedListens.add(downloadCompletedListen);
                                }
                                downloadListener.setDownloadCompletedListens(downloadCompletedListens);
                            }
                            if (!downloadListenJson.isNull("downloadFailListens")) {
                                JSONArray downloadFailListensJson = downloadListenJson.optJSONArray("downloadFailListens");
                                List<String> downloadFailListens = new ArrayList<>();
                                for (int i = 0; i < downloadFailListensJson.length(); i++) {
                                    String downloadFailListen = downloadFailListensJson.getString(i);
                                    downloadFailListens.add(downloadFailListen);
                                }
                                downloadListener.setDownloadFailListens(downloadFailListens);
                            }
                            if (!downloadListenJson.isNull("downloadInstallListens")) {
                                JSONArray downloadInstallListensJson = downloadListenJson.optJSONArray("downloadInstallListens");
                                List<String> downloadInstallListens = new ArrayList<>();
                                for (int i = 0; i < downloadInstallListensJson.length(); i++) {
                                    String downloadInstallListen = downloadInstallListensJson.getString(i);
                                    downloadInstallListens.add(downloadInstallListen);
                                }
                                downloadListener.setDownloadInstallListens(downloadInstallListens);
                            }
                            bottomCreativeBean.setDownloadListen(downloadListener);
                        }
                        returnCode.setBottomCreative(bottomCreativeBean);
                    }
                }
                // Checked after, not instead of, the third-party branch; it needs both the default
                // respType and a non-null defaultCreatives, so a default response without that key
                // gets no creative list at all, not an empty one.
                if (Constants.RESP_TYPE_DEFAULT.equals(returnCode.getRespType()) && !returnTemp.isNull("defaultCreatives")) {
                    // getJSONArray throws if defaultCreatives is present but not an array, taking
                    // the json error path.
                    JSONArray creatives = returnTemp.getJSONArray("defaultCreatives");
                    List<ReturnCode.DefaultCreative> creativeList = new ArrayList<>();
                    // One DefaultCreative per array element, in array order: an array of three
                    // objects yields a list of size three whose entry at index 1 came from element
                    // 1.
                    for (int i = 0; i < creatives.length(); i++) {
                        ReturnCode.DefaultCreative defaultCreative = new ReturnCode.DefaultCreative();
                        // Each element must be a JSON object; a null or string element makes
                        // getJSONObject throw and discards the whole response, not just that
                        // element.
                        JSONObject creative = creatives.getJSONObject(i);
                        if (!creative.isNull("listenStatus"))
                            defaultCreative.setListenStatus(creative.getString("listenStatus"));
                        if (!creative.isNull("creativeWidth"))
                            defaultCreative.setCreativeWidth(creative.getString("creativeWidth"));
                        if (!creative.isNull("creativeHeight"))
                            defaultCreative.setCreativeHeight(creative.getString("creativeHeight"));
                        if (!creative.isNull("materialPathOne"))
                            defaultCreative.setMaterialPathOne(creative.getString("materialPathOne"));
                        if (!creative.isNull("clickPath"))
                            defaultCreative.setClickPath(creative.getString("clickPath"));
                        if (!creative.isNull("infoTitle"))
                            defaultCreative.setInfoTitle(creative.getString("infoTitle"));
                        if (!creative.isNull("infoFlowType"))
                            defaultCreative.setInfoFlowType(creative.getString("infoFlowType"));
                        if (!creative.isNull("materialPathTwo"))
                            defaultCreative.setMaterialPathTwo(creative.getString("materialPathTwo"));
                        if (!creative.isNull("materialPathThree"))
                            defaultCreative.setMaterialPathThree(creative.getString("materialPathThree"));
                        if (!creative.isNull("clickUrl"))
                            defaultCreative.setClickUrl(creative.getString("clickUrl"));
                        if (!creative.isNull("exposureUrl")) {
                            JSONArray exposureUrlJson = creative.optJSONArray("exposureUrl");
                            List<String> exposureUrls = new ArrayList<>();
                            // Nested loops use j because i from the enclosing loop is still in
                            // scope and Java forbids redeclaring it.
                            for (int j = 0; j < exposureUrlJson.length(); j++) {
                                String exposureUrl = exposureUrlJson.getString(j);
                                exposureUrls.add(exposureUrl);
                            }
                            defaultCreative.setExposureUrl(exposureUrls);
                        }
                        if (!creative.isNull("duration"))
                            defaultCreative.setDuration(creative.getString("duration"));
                        if (!creative.isNull("keepDuration"))
                            defaultCreative.setKeepDuration(creative.getString("keepDuration"));
                        if (!creative.isNull("videoType"))
                            defaultCreative.setVideoType(creative.getString("videoType"));
                        if (!creative.isNull("clickType"))
                            defaultCreative.setClickType(creative.getString("clickType"));
                        if (!creative.isNull("videoMuteStatus"))
                            defaultCreative.setVideoMuteStatus(creative.getString("videoMuteStatus"));
                        if (!creative.isNull("creativeTitle"))
                            defaultCreative.setCreativeTitle(creative.getString("creativeTitle"));
                        if (!creative.isNull("creativeDesc"))
                            defaultCreative.setCreativeDesc(creative.getString("creativeDesc"));
                        if (!creative.isNull("creativeCover"))
                            defaultCreative.setCreativeCover(creative.getString("creativeCover"));
                        if (!creative.isNull("videoScreenDirection"))
                            defaultCreative.setVideoScreenDirection(creative.getString("videoScreenDirection"));
                        if (!creative.isNull("listenReqUrl"))
                            defaultCreative.setListenReqUrl(creative.getString("listenReqUrl"));
                        if (!creative.isNull("listenRespUrl"))
                            defaultCreative.setListenRespUrl(creative.getString("listenRespUrl"));
                        if (!creative.isNull("listenDspRespUrl"))
                            defaultCreative.setListenDspRespUrl(creative.getString("listenDspRespUrl"));
                        if (!creative.isNull("listenRespFailUrl"))
                            defaultCreative.setListenRespFailUrl(creative.getString("listenRespFailUrl"));
                        if (!creative.isNull("listenRespTimeOutUrl"))
                            defaultCreative.setListenRespTimeOutUrl(creative.getString("listenRespTimeOutUrl"));
                        // playOverListenUrls and validPlayListenUrls follow the exposureUrl rules:
                        // present non-array values throw, empty arrays give empty lists, order and
                        // duplicates are kept.
                        if (!creative.isNull("playOverListenUrls")) {
                            JSONArray playOverListenUrlsJson = creative.optJSONArray("playOverListenUrls");
                            List<String> playOverListenUrls = new ArrayList<>();
                            for (int j = 0; j < playOverListenUrlsJson.length(); j++) {
                                String playOverListenUrl = playOverListenUrlsJson.getString(j);
                                playOverListenUrls.add(playOverListenUrl);
                            }
                            defaultCreative.setPlayOverListenUrls(playOverListenUrls);
                        }
                        if (!creative.isNull("validPlayListenUrls")) {
                            JSONArray validPlayListenUrlsJson = creative.optJSONArray("validPlayListenUrls");
                            List<String> validPlayListenUrls = new ArrayList<>();
                            for (int j = 0; j < validPlayListenUrlsJson.length(); j++) {
                                String validPlayListenUrl = validPlayListenUrlsJson.getString(j);
                                validPlayListenUrls.add(validPlayListenUrl);
                            }
                            defaultCreative.setValidPlayListenUrls(validPlayListenUrls);
                        }
                        if (!creative.isNull("infoStyle"))
                            defaultCreative.setInfoStyle(creative.getString("infoStyle"));
                        if (!creative.isNull("adWidthRatio"))
                            defaultCreative.setAdWidthRatio(creative.getString("adWidthRatio"));
                        if (!creative.isNull("adHeightRatio"))
                            defaultCreative.setAdHeightRatio(creative.getString("adHeightRatio"));
                        if (!creative.isNull("downAppName"))
                            defaultCreative.setDownAppName(creative.getString("downAppName"));
                        if (!creative.isNull("downAppIcon"))
                            defaultCreative.setDownAppIcon(creative.getString("downAppIcon"));
                        if (!creative.isNull("downAppPackage"))
                            defaultCreative.setDownAppPackage(creative.getString("downAppPackage"));
                        // Built like the download listeners of the third-party and bottom
                        // sections, with a new DownloadListener per creative element.
                        if (!creative.isNull("downloadListen")) {
                            JSONObject downloadListenJson = creative.getJSONObject("downloadListen");
                            ReturnCode.DownloadListener downloadListener = new ReturnCode.DownloadListener();
                            if (!downloadListenJson.isNull("downloadStartListens")) {
                                JSONArray downloadStartListensJson = downloadListenJson.optJSONArray("downloadStartListens");
                                List<String> downloadStartListens = new ArrayList<>();
                                for (int j = 0; j < downloadStartListensJson.length(); j++) {
                                    String downloadStartListen = downloadStartListensJson.getString(j);
                                    downloadStartListens.add(downloadStartListen);
                                }
                                downloadListener.setDownloadStartListens(downloadStartListens);
                            }
                            if (!downloadListenJson.isNull("downloadPauseListens")) {
                                JSONArray downloadPauseListensJson = downloadListenJson.optJSONArray("downloadPauseListens");
                                List<String> downloadPauseListens = new ArrayList<>();
                                for (int j = 0; j < downloadPauseListensJson.length(); j++) {
                                    String downloadPauseListen = downloadPauseListensJson.getString(j);
                                    downloadPauseListens.add(downloadPauseListen);
                                }
                                downloadListener.setDownloadPauseListens(downloadPauseListens);
                            }
                            if (!downloadListenJson.isNull("downloadCompletedListens")) {
                                JSONArray downloadCompletedListensJson = downloadListenJson.optJSONArray("downloadCompletedListens");
                                List<String> downloadCompletedListens = new ArrayList<>();
                                for (int j = 0; j < downloadCompletedListensJson.length(); j++) {
                                    String downloadCompletedListen = downloadCompletedListensJson.getString(j);
                                    downloadCompletedListens.add(downloadCompletedListen);
                                }
                                downloadListener.setDownloadCompletedListens(downloadCompletedListens);
                            }
                            if (!downloadListenJson.isNull("downloadFailListens")) {
                                JSONArray downloadFailListensJson = downloadListenJson.optJSONArray("downloadFailListens");
                                List<String> downloadFailListens = new ArrayList<>();
                                for (int j = 0; j < downloadFailListensJson.length(); j++) {
                                    String downloadFailListen = downloadFailListensJson.getString(j);
                                    downloadFailListens.add(downloadFailListen);
                                }
                                downloadListener.setDownloadFailListens(downloadFailListens);
                            }
                            if (!downloadListenJson.isNull("downloadInstallListens")) {
                                JSONArray downloadInstallListensJson = downloadListenJson.optJSONArray("downloadInstallListens");
                                List<String> downloadInstallListens = new ArrayList<>();
                                for (int j = 0; j < downloadInstallListensJson.length(); j++) {
                                    String downloadInstallListen = downloadInstallListensJson.getString(j);
                                    downloadInstallListens.add(downloadInstallListen);
                                }
                                downloadListener.setDownloadInstallListens(downloadInstallListens);
                            }
                            defaultCreative.setDownloadListen(downloadListener);
                        }
                        // Added only after every field of this element is read; any exception
                        // leaves the loop before setDefaultCreativeList runs, so no partial list
                        // is stored.
                        creativeList.add(defaultCreative);
                    }
                    returnCode.setDefaultCreativeList(creativeList);
                }
            }

            // Reached whenever parsing did not throw, including when status was missing; only what
            // is set, since the receiving Handler takes its data from fields.
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        } catch (Exception e) {
            // Any exception from the try block lands here, whether JSONException, a
            // NullPointerException after optJSONArray, or one thrown by a setter; work already
            // stored in returnCode is not delivered because only handlerMessage is posted.
            messageContent = "json error";
            Message msg = new Message();
            msg.what = 1;
            handlerMessage.sendMessage(msg);
        }
    }

    @Override
    public void onFailure() {
        // Network failures reuse handlerMessage with a different fixed text, so showData can tell
        // the two failure kinds apart only by the string passed to setMessage.
        messageContent = "net message error";
        Message msg = new Message();
        msg.what = 1;
        handlerMessage.sendMessage(msg);
    }

    @Override
    public void onException() {

    }
}
