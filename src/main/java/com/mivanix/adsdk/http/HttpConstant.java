package com.mivanix.adsdk.http;

public class HttpConstant {
    public static final String BASE_URL = " https://bid.adsdk.example/sdk/bid.do";
    public static final String ALY_BASE_URL = "https://bid.adsdk.example/listen/sdk/bidcount.do";

    /**
     * Each begins with "&" and is appended after an existing query string.
     */
    public static final String CLICK_X = "&clickX=";
    public static final String CLICK_Y = "&clickY=";
    public static final String TIME_INTERVAL = "&timeInterval=";

    public static final String DSP_URL = "https://bid.adsdk.example/listen/sdk/bidcount.do";


}
