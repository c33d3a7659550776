package com.mivanix.adsdk.http;

public class HttpConstant {
    /**
     * The ad server's root (scheme://host:port): the system property adsdk.server, else the
     * SDK's own host.
     */
    public static final String SERVER = System.getProperty("adsdk.server", "https://bid.adsdk.example");
    public static final String BASE_URL = SERVER + "/sdk/bid.do";
    public static final String ALY_BASE_URL = SERVER + "/listen/sdk/bidcount.do";

    /**
     * Each begins with "&" and is appended after an existing query string.
     */
    public static final String CLICK_X = "&clickX=";
    public static final String CLICK_Y = "&clickY=";
    public static final String TIME_INTERVAL = "&timeInterval=";

    public static final String DSP_URL = SERVER + "/listen/sdk/bidcount.do";


}
