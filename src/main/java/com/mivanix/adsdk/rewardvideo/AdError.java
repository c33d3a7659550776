package com.mivanix.adsdk.rewardvideo;

/**
 * What RewardVideoAdListener.onAdFailed hands the app: the ad type that failed (99 for the own
 * creative, 1 Baidu, 2 Tencent, 3 CSJ, 0 before a reply), a message and an error code.
 */
public class AdError {
    private final int adType;
    private final String errorMsg;
    private final int errorCode;

    public AdError(int adType, String errorMsg, int errorCode) {
        this.adType = adType;
        this.errorMsg = errorMsg;
        this.errorCode = errorCode;
    }

    public int getAdType() {
        return adType;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
