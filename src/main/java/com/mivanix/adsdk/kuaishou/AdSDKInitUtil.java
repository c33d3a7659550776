/*
 * Sets up the Kuaishou ad SDK with the fixed app id and name plus this app's package and version,
 * and turns on the SDK's debug log. It routes the SDK's web-view ad jumps to KsAdWebViewActivity
 * and registers a login user whose id is a hash of a fixed string.
 */
package com.mivanix.adsdk.kuaishou;

import android.content.Context;
import android.os.Bundle;

import com.kwad.sdk.AdUserInfo;
import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.ProductInfo;
import com.kwad.sdk.export.AdJumpProxy;
import com.kwad.sdk.page.KsAdWebViewActivity;
import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.protocol.model.AdTemplateBase;
import com.kwad.sdk.utils.SystemUtils;

public final class AdSDKInitUtil {
    public static final String KS_APPNAME = "快手测试";
    public static final String KS_APPID = "90001";
    private static final String APPNAME = KS_APPNAME;
    private static final String APPID = KS_APPID;

    private AdSDKInitUtil() {

    }

    public static void initSDK(Context context) {

        ProductInfo productInfo = new ProductInfo();
        productInfo.packageName = context.getPackageName();
        productInfo.appId = APPID;
        productInfo.name = APPNAME;
        productInfo.version = SystemUtils.getAppVersionName(context);
        productInfo.versionCode = SystemUtils.getAppVersioncode(context);

        KsAdSDK.setDebugLogEnable(true);

        KsAdSDK.init(context, productInfo, null);

        // Both handlers return true; web-view jumps open KsAdWebViewActivity, while
        // advertiser-info jumps do nothing more.
        KsAdSDK.setProxyForAdJump(new AdJumpProxy() {
            @Override
            public boolean handleAdWebViewJump(Context context, String url, AdTemplateBase adTemplateBase, Bundle bundle) {
                KsAdWebViewActivity.launch(context, url, adTemplateBase);
                return true;
            }

            @Override
            public boolean handleUserInfoJump(Context context, AdInfo.AdvertiserInfo advertiserInfo, Bundle bundle) {
                return true;
            }
        });

        AdUserInfo adUserInfo = new AdUserInfo();
        String uuid = "123321";
        // toHash("123321") gives -5115, and Math.abs turns it into the id "5115".
        adUserInfo.userId = "" + Math.abs(toHash(uuid));
        KsAdSDK.setLoginUserInfo(adUserInfo);
    }

    /**
     * Each char adds (char - 96) to the hash shifted left by 5, reduced mod 11113, and Java's %
     * keeps the sign, so digits (below 96) drive it negative: '1' gives -47, then '2' gives
     * (-47*32 - 46) % 11113 = -1550. The magnitude stays under 11113, so the shift cannot
     * overflow.
     */
    private static int toHash(String key) {
        int hash = 0;
        if (key.length() == 0) {
            return 0;
        }
        for (int i = 0; i < key.length(); i++) {
            hash = ((hash << 5) + (key.charAt(i) - 96)) % 11113;
        }
        return hash;
    }

}
