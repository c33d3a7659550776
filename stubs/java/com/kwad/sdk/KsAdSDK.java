// Stand-in for the Kuaishou SDK's KsAdSDK: keeps what it is given, no network.
package com.kwad.sdk;

import android.content.Context;

import com.kwad.sdk.export.AdJumpProxy;

public class KsAdSDK {
    private static boolean debugLogEnable;
    private static Context context;
    private static ProductInfo productInfo;
    private static AdJumpProxy proxyForAdJump;
    private static AdUserInfo loginUserInfo;

    private KsAdSDK() {
    }

    public static void setDebugLogEnable(boolean enable) {
        debugLogEnable = enable;
    }

    /** The project passes null as the third argument; it is not used here. */
    public static void init(Context appContext, ProductInfo info, Object extra) {
        context = appContext.getApplicationContext();
        productInfo = info;
    }

    public static void setProxyForAdJump(AdJumpProxy proxy) {
        proxyForAdJump = proxy;
    }

    public static void setLoginUserInfo(AdUserInfo userInfo) {
        loginUserInfo = userInfo;
    }

    public static boolean isDebugLogEnable() {
        return debugLogEnable;
    }

    public static ProductInfo getProductInfo() {
        return productInfo;
    }

    public static AdJumpProxy getProxyForAdJump() {
        return proxyForAdJump;
    }

    public static AdUserInfo getLoginUserInfo() {
        return loginUserInfo;
    }
}
