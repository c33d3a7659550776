/*
 * Holds a server response for an ad request as a tree of plain mutable beans. ReturnCode is the
 * root and carries the status, message, timeout and a bottom-creative flag. It also holds three
 * kinds of creative: a list of DefaultCreative, one ThirdPartyCreativeBean and one
 * BottomCreativeBean, and each of these may carry a DownloadListener of string lists. Apart from
 * accessors, the only logic is three flag helpers that treat the string "0" as true. Nothing is
 * validated or defaulted, so every field stays null until its setter runs, and readers must
 * null-check each level.
 */
package com.mivanix.adsdk.entity;

import java.util.List;

/**
 * 返回的json字符串
 */

public class ReturnCode {
    /**
     * Kept as a raw string and never compared to a fixed set here, so any value the setter
     * receives, including null, is stored unchanged.
     */
    private String creativeType;
    private String message;
    private String respType;
    /**
     * Like message and respType, status is a plain string that no method in this class inspects;
     * whatever meaning it has is decided by the code reading it.
     */
    private String status;
    /**
     * Stored as text, not a number; a caller that needs a numeric timeout must convert it and
     * handle null or non-numeric text itself, for example Integer.parseInt throws
     * NumberFormatException on "abc" and on null.
     */
    private String adTimeOut;
    /**
     * Raw flag string; isExistBottom is the boolean view of it, and getIsExistBottomCreative
     * returns the untouched text.
     */
    private String isExistBottomCreative;
    /**
     * A single object rather than a list, and null when no value was set, so callers check it
     * before reading its fields.
     */
    private ThirdPartyCreativeBean thirdPartyCreative;
    /**
     * Has the same field set as thirdPartyCreative but is a separate type, so code handling one
     * cannot take the other without conversion.
     */
    private BottomCreativeBean bottomCreative;

    public String getAdTimeOut() {
        return adTimeOut;
    }

    public void setAdTimeOut(String adTimeOut) {
        this.adTimeOut = adTimeOut;
    }

    /**
     * True only when the flag is exactly the string "0"; null, "1", " 0" or any other text gives
     * false. Calling equals on the literal keeps a null flag from throwing NullPointerException.
     */
    public boolean isExistBottom(){
        return "0".equals(isExistBottomCreative);
    }

    /**
     * Declared after some methods, which changes nothing in Java; a null list and an empty list
     * are distinct states here, and neither is replaced by a default.
     */
    private List<DefaultCreative> defaultCreativeList;

    /**
     * Returns the held reference with no copy, so a caller that adds or removes entries changes
     * the list this object holds.
     */
    public List<DefaultCreative> getDefaultCreativeList() {
        return defaultCreativeList;
    }

    /**
     * Stores the given reference as is; later changes the caller makes to that list show through
     * getDefaultCreativeList.
     */
    public void setDefaultCreativeList(List<DefaultCreative> defaultCreativeList) {
        this.defaultCreativeList = defaultCreativeList;
    }

    public String getCreativeType() {
        return creativeType;
    }

    public void setCreativeType(String creativeType) {
        this.creativeType = creativeType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRespType() {
        return respType;
    }

    public void setRespType(String respType) {
        this.respType = respType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsExistBottomCreative() {
        return isExistBottomCreative;
    }

    /**
     * No cached boolean exists, so isExistBottom reflects a new value from this setter on its very
     * next call.
     */
    public void setIsExistBottomCreative(String isExistBottomCreative) {
        this.isExistBottomCreative = isExistBottomCreative;
    }

    public ThirdPartyCreativeBean getThirdPartyCreative() {
        return thirdPartyCreative;
    }

    public void setThirdPartyCreative(ThirdPartyCreativeBean thirdPartyCreative) {
        this.thirdPartyCreative = thirdPartyCreative;
    }

    public BottomCreativeBean getBottomCreative() {
        return bottomCreative;
    }

    public void setBottomCreative(BottomCreativeBean bottomCreative) {
        this.bottomCreative = bottomCreative;
    }

    /**
     * One entry of defaultCreativeList: display text, sizes, material paths and several URL fields
     * and lists, all as strings, plus an optional DownloadListener. Its only logic is isListen,
     * which follows the same "0" rule as ReturnCode.isExistBottom.
     */
    public static class DefaultCreative {

        private String creativeCover;
        private String listenReqUrl;
        /**
         * Kept as text like duration below; no unit or range is enforced here, so any parsing and
         * bounds checks belong to the caller.
         */
        private String keepDuration;
        private String listenRespTimeOutUrl;
        private String creativeTitle;
        private String duration;
        private String infoFlowType;
        private String listenDspRespUrl;
        private String downAppPackage;
        private String clickUrl;
        private String listenRespUrl;
        /**
         * Read as a boolean through isListen; the raw text stays available from getListenStatus.
         */
        private String listenStatus;
        private String downAppIcon;
        private String listenRespFailUrl;
        /**
         * Width and height are strings, not ints, so a missing value arrives as null rather than
         * 0, and callers must parse and null-check before any layout math.
         */
        private String creativeWidth;
        private String videoScreenDirection;
        private String clickPath;
        private String clickType;
        private String creativeDesc;
        private String downAppName;
        private String creativeHeight;
        /**
         * Optional nested bean shared in shape with the other two creative types; null when none
         * was set.
         */
        private DownloadListener downloadListen;
        /**
         * Ratio values are held as separate width and height strings; nothing here combines them
         * or divides one by the other, so a zero or missing part is left for the caller to reject.
         */
        private String adHeightRatio;
        private String videoMuteStatus;
        private String adWidthRatio;
        private String infoStyle;
        /**
         * The three material path slots are independent fields, not a list; any of them may be
         * null while the others are set, and nothing keeps them in order.
         */
        private String materialPathOne;
        private String materialPathTwo;
        private String materialPathThree;
        private String infoTitle;
        /**
         * Each of the three lists that follow may be null, empty, or hold repeated strings; no
         * deduplication or ordering is applied.
         */
        private List<String> playOverListenUrls;
        private List<String> validPlayListenUrls;
        private List<String> exposureUrl;

        public List<String> getValidPlayListenUrls() {
            return validPlayListenUrls;
        }

        public void setValidPlayListenUrls(List<String> validPlayListenUrls) {
            this.validPlayListenUrls = validPlayListenUrls;
        }

        public String getKeepDuration() {
            return keepDuration;
        }

        public void setKeepDuration(String keepDuration) {
            this.keepDuration = keepDuration;
        }

        public String getInfoStyle() {
            return infoStyle;
        }

        public void setInfoStyle(String infoStyle) {
            this.infoStyle = infoStyle;
        }

        public String getAdWidthRatio() {
            return adWidthRatio;
        }

        public void setAdWidthRatio(String adWidthRatio) {
            this.adWidthRatio = adWidthRatio;
        }

        public String getAdHeightRatio() {
            return adHeightRatio;
        }

        public void setAdHeightRatio(String adHeightRatio) {
            this.adHeightRatio = adHeightRatio;
        }

        public String getDownAppName() {
            return downAppName;
        }

        public void setDownAppName(String downAppName) {
            this.downAppName = downAppName;
        }

        public String getDownAppIcon() {
            return downAppIcon;
        }

        public void setDownAppIcon(String downAppIcon) {
            this.downAppIcon = downAppIcon;
        }

        public String getDownAppPackage() {
            return downAppPackage;
        }

        public void setDownAppPackage(String downAppPackage) {
            this.downAppPackage = downAppPackage;
        }


        public DownloadListener getDownloadListen() {
            return downloadListen;
        }

        public void setDownloadListen(DownloadListener downloadListen) {
            this.downloadListen = downloadListen;
        }

        public String getListenReqUrl() {
            return listenReqUrl;
        }

        public void setListenReqUrl(String listenReqUrl) {
            this.listenReqUrl = listenReqUrl;
        }

        public String getListenRespUrl() {
            return listenRespUrl;
        }

        public void setListenRespUrl(String listenRespUrl) {
            this.listenRespUrl = listenRespUrl;
        }

        public String getListenDspRespUrl() {
            return listenDspRespUrl;
        }

        public void setListenDspRespUrl(String listenDspRespUrl) {
            this.listenDspRespUrl = listenDspRespUrl;
        }

        public String getListenRespFailUrl() {
            return listenRespFailUrl;
        }

        public void setListenRespFailUrl(String listenRespFailUrl) {
            this.listenRespFailUrl = listenRespFailUrl;
        }

        public String getListenRespTimeOutUrl() {
            return listenRespTimeOutUrl;
        }

        public void setListenRespTimeOutUrl(String listenRespTimeOutUrl) {
            this.listenRespTimeOutUrl = listenRespTimeOutUrl;
        }

        /**
         * True only for the exact string "0" in listenStatus; null or any other value yields false
         * without throwing, because equals is called on the literal.
         */
        public boolean isListen(){
            return "0".equals(listenStatus);
        }

        public String getListenStatus() {
            return listenStatus;
        }

        /**
         * Changing the status here changes what isListen returns at once, since the boolean is
         * computed on every call.
         */
        public void setListenStatus(String listenStatus) {
            this.listenStatus = listenStatus;
        }

        public String getClickType() {
            return clickType;
        }

        public void setClickType(String clickType) {
            this.clickType = clickType;
        }

        public String getVideoMuteStatus() {
            return videoMuteStatus;
        }

        public void setVideoMuteStatus(String videoMuteStatus) {
            this.videoMuteStatus = videoMuteStatus;
        }

        public String getCreativeTitle() {
            return creativeTitle;
        }

        public void setCreativeTitle(String creativeTitle) {
            this.creativeTitle = creativeTitle;
        }

        public String getCreativeDesc() {
            return creativeDesc;
        }

        public void setCreativeDesc(String creativeDesc) {
            this.creativeDesc = creativeDesc;
        }

        public String getCreativeCover() {
            return creativeCover;
        }

        public void setCreativeCover(String creativeCover) {
            this.creativeCover = creativeCover;
        }

        public String getVideoScreenDirection() {
            return videoScreenDirection;
        }

        public void setVideoScreenDirection(String videoScreenDirection) {
            this.videoScreenDirection = videoScreenDirection;
        }


        public List<String> getPlayOverListenUrls() {
            return playOverListenUrls;
        }

        public void setPlayOverListenUrls(List<String> playOverListenUrls) {
            this.playOverListenUrls = playOverListenUrls;
        }


        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        /**
         * A field declared in the middle of the methods; its position has no effect, and it
         * behaves like every other string field, starting as null.
         */
        private String videoType;

        public String getVideoType() {
            return videoType;
        }

        public void setVideoType(String videoType) {
            this.videoType = videoType;
        }

        /**
         * Hands back the stored list reference itself, so edits through the result alter this
         * creative's list.
         */
        public List<String> getExposureUrl() {
            return exposureUrl;
        }

        public void setExposureUrl(List<String> exposureUrl) {
            this.exposureUrl = exposureUrl;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        public String getCreativeWidth() {
            return creativeWidth;
        }

        public void setCreativeWidth(String creativeWidth) {
            this.creativeWidth = creativeWidth;
        }

        public String getCreativeHeight() {
            return creativeHeight;
        }

        public void setCreativeHeight(String creativeHeight) {
            this.creativeHeight = creativeHeight;
        }



        public String getMaterialPathOne() {
            return materialPathOne;
        }

        public void setMaterialPathOne(String materialPathOne) {
            this.materialPathOne = materialPathOne;
        }

        public String getClickPath() {
            return clickPath;
        }

        public void setClickPath(String clickPath) {
            this.clickPath = clickPath;
        }

        public String getInfoTitle() {
            return infoTitle;
        }

        public void setInfoTitle(String infoTitle) {
            this.infoTitle = infoTitle;
        }

        public String getInfoFlowType() {
            return infoFlowType;
        }

        public void setInfoFlowType(String infoFlowType) {
            this.infoFlowType = infoFlowType;
        }

        public String getMaterialPathTwo() {
            return materialPathTwo;
        }

        public void setMaterialPathTwo(String materialPathTwo) {
            this.materialPathTwo = materialPathTwo;
        }

        public String getMaterialPathThree() {
            return materialPathThree;
        }

        public void setMaterialPathThree(String materialPathThree) {
            this.materialPathThree = materialPathThree;
        }

    }
    /**
     * A single creative object with ratio, tag, account and click fields, a listen status, URL
     * strings, an optional DownloadListener and a list of exposure strings. It has exactly the
     * same seventeen fields and the same isListen rule as BottomCreativeBean, but the two types
     * are not related, so a change to one is not carried to the other.
     */
    public static class ThirdPartyCreativeBean {

        private String clickUrl;
        private String listenReqUrl;
        private String listenRespTimeOutUrl;
        private String accountId;
        private String listenDspRespUrl;
        private String widthRatio;
        private String tagId;
        /**
         * Stored as a string in spite of its name; no enum type or value check applies, so any
         * text or null passes through.
         */
        private String widthHeightRatioEnum;
        private String type;
        private String listenRespFailUrl;
        private String clickType;
        private String infoStyle;
        private String heightRatio;
        private String listenStatus;
        private String listenRespUrl;
        private DownloadListener downloadListen;
        private List<String> exposureUrl;

        public DownloadListener getDownloadListen() {
            return downloadListen;
        }

        public void setDownloadListen(DownloadListener downloadListen) {
            this.downloadListen = downloadListen;
        }

        public String getInfoStyle() {
            return infoStyle;
        }

        public void setInfoStyle(String infoStyle) {
            this.infoStyle = infoStyle;
        }

        public String getWidthHeightRatioEnum() {
            return widthHeightRatioEnum;
        }

        public void setWidthHeightRatioEnum(String widthHeightRatioEnum) {
            this.widthHeightRatioEnum = widthHeightRatioEnum;
        }

        public String getListenRespTimeOutUrl() {
            return listenRespTimeOutUrl;
        }

        public void setListenRespTimeOutUrl(String listenRespTimeOutUrl) {
            this.listenRespTimeOutUrl = listenRespTimeOutUrl;
        }

        /**
         * Same rule as the other isListen helpers: only the exact string "0" counts as true, and a
         * null status gives false instead of an exception.
         */
        public boolean isListen(){
            return "0".equals(listenStatus);
        }

        public String getClickType() {
            return clickType;
        }

        public void setClickType(String clickType) {
            this.clickType = clickType;
        }

        public String getHeightRatio() {
            return heightRatio;
        }

        public void setHeightRatio(String heightRatio) {
            this.heightRatio = heightRatio;
        }

        public String getWidthRatio() {
            return widthRatio;
        }

        public void setWidthRatio(String widthRatio) {
            this.widthRatio = widthRatio;
        }

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        public String getListenStatus() {
            return listenStatus;
        }

        public void setListenStatus(String listenStatus) {
            this.listenStatus = listenStatus;
        }

        public String getListenReqUrl() {
            return listenReqUrl;
        }

        public void setListenReqUrl(String listenReqUrl) {
            this.listenReqUrl = listenReqUrl;
        }

        public String getListenRespUrl() {
            return listenRespUrl;
        }

        public void setListenRespUrl(String listenRespUrl) {
            this.listenRespUrl = listenRespUrl;
        }

        public String getListenDspRespUrl() {
            return listenDspRespUrl;
        }

        public void setListenDspRespUrl(String listenDspRespUrl) {
            this.listenDspRespUrl = listenDspRespUrl;
        }

        public String getListenRespFailUrl() {
            return listenRespFailUrl;
        }

        public void setListenRespFailUrl(String listenRespFailUrl) {
            this.listenRespFailUrl = listenRespFailUrl;
        }

        public String getTagId() {
            return tagId;
        }

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Returns the stored reference with no defensive copy; a null list stays null rather than
         * becoming empty.
         */
        public List<String> getExposureUrl() {
            return exposureUrl;
        }

        public void setExposureUrl(List<String> exposureUrl) {
            this.exposureUrl = exposureUrl;
        }

    }
    /**
     * Same field set as ThirdPartyCreativeBean, held in ReturnCode.bottomCreative.
     * ReturnCode.isExistBottom reads only the ReturnCode flag and never looks at whether this
     * object is null, so the two can disagree, and callers must check both.
     */
    public static class BottomCreativeBean {

        private String clickUrl;
        private String listenReqUrl;
        private String listenRespTimeOutUrl;
        private String accountId;
        private String listenDspRespUrl;
        private String widthRatio;
        private String tagId;
        private String widthHeightRatioEnum;
        private String type;
        private String listenRespFailUrl;
        private String clickType;
        private  String infoStyle ;
        private String heightRatio;
        private String listenStatus;
        private String listenRespUrl;
        private DownloadListener downloadListen;
        private List<String> exposureUrl;

        public DownloadListener getDownloadListen() {
            return downloadListen;
        }

        public void setDownloadListen(DownloadListener downloadListen) {
            this.downloadListen = downloadListen;
        }

        public String getInfoStyle() {
            return infoStyle;
        }

        public void setInfoStyle(String infoStyle) {
            this.infoStyle = infoStyle;
        }

        public String getWidthHeightRatioEnum() {
            return widthHeightRatioEnum;
        }

        public void setWidthHeightRatioEnum(String widthHeightRatioEnum) {
            this.widthHeightRatioEnum = widthHeightRatioEnum;
        }

        /**
         * Computed from listenStatus on each call with the same "0" comparison, so it needs no
         * separate setter and cannot drift from the stored text.
         */
        public boolean isListen(){
            return "0".equals(listenStatus);
        }

        public String getListenRespTimeOutUrl() {
            return listenRespTimeOutUrl;
        }

        public void setListenRespTimeOutUrl(String listenRespTimeOutUrl) {
            this.listenRespTimeOutUrl = listenRespTimeOutUrl;
        }

        public String getHeightRatio() {
            return heightRatio;
        }

        public void setHeightRatio(String heightRatio) {
            this.heightRatio = heightRatio;
        }

        public String getWidthRatio() {
            return widthRatio;
        }

        public void setWidthRatio(String widthRatio) {
            this.widthRatio = widthRatio;
        }

        public String getClickType() {
            return clickType;
        }

        public void setClickType(String clickType) {
            this.clickType = clickType;
        }

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        public String getListenStatus() {
            return listenStatus;
        }

        public void setListenStatus(String listenStatus) {
            this.listenStatus = listenStatus;
        }

        public String getListenReqUrl() {
            return listenReqUrl;
        }

        public void setListenReqUrl(String listenReqUrl) {
            this.listenReqUrl = listenReqUrl;
        }

        public String getListenRespUrl() {
            return listenRespUrl;
        }

        public void setListenRespUrl(String listenRespUrl) {
            this.listenRespUrl = listenRespUrl;
        }

        public String getListenDspRespUrl() {
            return listenDspRespUrl;
        }

        public void setListenDspRespUrl(String listenDspRespUrl) {
            this.listenDspRespUrl = listenDspRespUrl;
        }

        public String getListenRespFailUrl() {
            return listenRespFailUrl;
        }

        public void setListenRespFailUrl(String listenRespFailUrl) {
            this.listenRespFailUrl = listenRespFailUrl;
        }

        public String getTagId() {
            return tagId;
        }

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * As with the other list getters, the caller receives the live list, and changes to it are
         * changes to this bean.
         */
        public List<String> getExposureUrl() {
            return exposureUrl;
        }

        public void setExposureUrl(List<String> exposureUrl) {
            this.exposureUrl = exposureUrl;
        }

    }


    /**
     * Five independent string lists grouped under one object, referenced by the downloadListen
     * field of all three creative types. Any list may be null or empty on its own, and nothing
     * here keeps them the same length or in any relation to each other.
     */
    public static class DownloadListener {
        /**
         * Fields are plain, with no synchronization or volatile, so an instance filled on one
         * thread needs an external handoff before another thread reads it.
         */
        private List<String> downloadStartListens;
        private List<String> downloadPauseListens;
        private List<String> downloadCompletedListens;
        private List<String> downloadFailListens;
        private List<String> downloadInstallListens;

        /**
         * Returns the held list reference; a null result means the list was never set, which is
         * distinct from an empty list that was set.
         */
        public List<String> getDownloadStartListens() {
            return downloadStartListens;
        }

        /**
         * Stores the caller's list reference, so the caller and this bean share one list after the
         * call.
         */
        public void setDownloadStartListens(List<String> downloadStartListens) {
            this.downloadStartListens = downloadStartListens;
        }

        public List<String> getDownloadPauseListens() {
            return downloadPauseListens;
        }

        public void setDownloadPauseListens(List<String> downloadPauseListens) {
            this.downloadPauseListens = downloadPauseListens;
        }

        public List<String> getDownloadCompletedListens() {
            return downloadCompletedListens;
        }

        public void setDownloadCompletedListens(List<String> downloadCompletedListens) {
            this.downloadCompletedListens = downloadCompletedListens;
        }

        public List<String> getDownloadFailListens() {
            return downloadFailListens;
        }

        public void setDownloadFailListens(List<String> downloadFailListens) {
            this.downloadFailListens = downloadFailListens;
        }

        public List<String> getDownloadInstallListens() {
            return downloadInstallListens;
        }

        public void setDownloadInstallListens(List<String> downloadInstallListens) {
            this.downloadInstallListens = downloadInstallListens;
        }
    }
}
