/*
 * Collects the JSON key strings for ad data as public constants, so every reader and writer shares
 * one spelling of each key. Keys are case-sensitive camelCase. Changing a value changes which
 * field is matched, while renaming a constant only breaks callers at compile time.
 */
package com.mivanix.adsdk.common;

/**
 * json节点
 */
public class JsonConstants {

    public static final String CREATIVE_TYPE = "creativeType"; //创意类型
    public static final String CREATIVE_WIDTH = "creativeWidth";
    public static final String CREATIVE_HEIGHT = "creativeHeight";
    public static final String DURATION = "duration";
    public static final String RESP_TYPE = "respType"; //广告返回类型

    public static final String MESSAGE = "message";
    public static final String STATUS = "status";
    public static final String DEFAULT_CREATIVES = "defaultCreatives";
    public static final String EXPOSURE_URL = "exposureUrl";
    public static final String CLICK_PATH = "clickPath";
    public static final String CLICK_URL = "clickUrl";
    public static final String LISTEN_STATUS = "listenStatus"; //接口监控开启状态
    public static final String LISTEN_REQURL = "listenReqUrl";
    public static final String LISTEN_RESPURL = "listenRespUrl";
    public static final String LISTEN_RESPFAIURL = "listenRespFailUrl";
    public static final String LISTEN_DSP_RESPURL = "listenDspRespUrl";
    public static final String THIRD_PARTY_CREATIVE = "thirdPartyCreative";
    public static final String VIDEO_TYPE = "videoType";
    public static final String KEEP_DURATION = "keepDuration";
    public static final String DOWN_APP_PACKAGE = "downAppPackage";
    public static final String DOWN_APP_NAME = "downAppName";
    public static final String DOWN_APP_ICON = "downAppIcon";
    /**
     * AdBanner reads a click type through getClickType() and treats only the string "1" as an app
     * download. Any other value, null included, opens the click path in its web view.
     */
    public static final String CLICK_TYPE = "clickType";
    public static final String BOTTOM_GREATIVE = "bottomCreative";
    public static final String METERIAL_PATH_ONE = "materialPathOne";
    public static final String METERIAL_PATH_TWO = "materialPathTwo";
    public static final String METERIAL_PATH_THREE = "materialPathThree";
    /**
     * Download-monitoring group: AdBanner reads lists with matching names from
     * ReturnCode.DownloadListener and POSTs each URL when the matching download event fires.
     */
    public static final String DOWNLOAD_LISTEN = "downloadListen";
    public static final String DOWNLOAD_START_LISTEN = "downloadStartListens";
    public static final String DOWNLOAD_PAUSE_LISTEN = "downloadPauseListens";
    public static final String DOWNLOAD_COMPLETED_LISTEN = "downloadCompletedListens";
    public static final String DOWNLOAD_FAIL_LISTEN = "downloadFailListens";
    public static final String DOWNLOAD_INSTALL_LISTEN = "downloadInstallListens";

    public static final String ACCOUNT_ID = "accountId";
    public static final String TAG_ID = "tagId";

    public static final String INFO_TITLE = "infoTitle";    // 信息流广告标题

    public static final String TYPE = "type";

    public static final String INFO_FLOW_TYPE = "infoFlowType";     // 信息流广告样式

    /**
     * AdBanner.showAD takes ratio arguments with these names and sets the banner height to width *
     * heightRatio / widthRatio in integer math, e.g. 1040 * 100 / 640 = 162.
     */
    public static final String HEIGHT_RATIO = "heightRatio";     // 比例高
    public static final String WIDTH_RATIO = "widthRatio";     // 比例宽

}
