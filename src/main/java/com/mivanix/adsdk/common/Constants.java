/*
 * Holds process-wide static values for the SDK: a mutable application Context slot, version
 * strings, string codes for response and creative types, integer codes for ad sources, delay
 * bounds and boolean feature switches.
 */
package com.mivanix.adsdk.common;

import android.content.Context;

/**
 *
 * 描述: 常量类
 */
public class Constants {

    /**
     * The only non-final field here; it starts null and stays null until assigned, so every reader
     * must handle null.
     */
    public static Context applicationContext = null;

    //SDK
    public static final String SDK_VERSION_CODE = "2";
    public static final String SDK_VERSION_NAME = "android2.4.6";

    public static final String RESP_TYPE_DEFAULT = "0";
    public static final String RESP_TYPE_THIRDPARTY = "1";

    public static final int BAIDU = 1;
    public static final int TENGXUN = 2;
    public static final int CSJ = 3;
    public static final int GOOGLE = 4;
    public static final int QIHU = 5;
    public static final int NMG = 6;
    public static final int DEFAULT_AD = 99;

    // 最大 最小 延迟
    public static final int MAX_DEALY = 10 * 1000;
    public static final int MIN_DEALY = 0;

    /**
     * Creative types are strings, not ints, and the codes skip values: 3 and 5 have no constant in
     * this class.
     */
    public static final String CREATIVE_TYPE_BANNER = "0";
    public static final String CREATIVE_TYPE_PREROLL = "1";
    public static final String CREATIVE_TYPE_FEED = "2";
    public static final String CREATIVE_TYPE_SPLASH = "4";
    public static final String CREATIVE_TYPE_PAUSE = "6";
    public static final String CREATIVE_TYPE_REWARD = "7";
    public static final String CREATIVE_TYPE_INTERSTITIAL = "8";

    /**
     * These switches are compile-time constants, so flipping one needs a rebuild.
     */
    public static final boolean DEFAULT_SWITCH = true;
    public static final boolean BAIDU_SWITCH = true;
    public static final boolean TENCENT_SWITCH = true;
    //是否启用穿山甲
    public static final boolean TT_SWITCH = true;

    public static final String TT_APPID = "YOUR_TT_APP_ID";
    public static final String TT_APPNAME = "ExampleApp";

    public static final boolean KS_SWITCH = true;

}
