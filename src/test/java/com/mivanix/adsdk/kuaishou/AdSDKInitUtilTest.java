/*
 * Checks that AdSDKInitUtil.initSDK configures KsAdSDK from the application. Product info comes
 * from the package manager's entry for the app, debug logging is on, and a jump proxy is installed
 * that opens ad pages in KsAdWebViewActivity.
 */
package com.mivanix.adsdk.kuaishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.ProductInfo;
import com.kwad.sdk.page.KsAdWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdSDKInitUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initSdkHandsTheAppAndTheUserToTheSdk() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionName = "3.1";
        info.versionCode = 31;
        // The app's package entry is reinstalled with a known version name and code, so the values
        // copied into ProductInfo can be compared.
        shadowOf(app.getPackageManager()).installPackage(info);

        AdSDKInitUtil.initSDK(app);

        ProductInfo product = KsAdSDK.getProductInfo();
        assertEquals(app.getPackageName(), product.packageName);
        assertEquals(AdSDKInitUtil.KS_APPID, product.appId);
        assertEquals(AdSDKInitUtil.KS_APPNAME, product.name);
        assertEquals("3.1", product.version);
        assertEquals(31, product.versionCode);
        assertTrue(KsAdSDK.isDebugLogEnable());
        // The login user id the SDK reports after init is a fixed value, not taken from the app.
        assertEquals("5115", KsAdSDK.getLoginUserInfo().userId);
    }

    @Test
    public void theJumpProxyOpensAdPagesAndAcceptsAdvertiserJumps() {
        AdSDKInitUtil.initSDK(app);
        // handleAdWebViewJump returns true and starts KsAdWebViewActivity with the url as an
        // extra; handleUserInfoJump also returns true, even with null arguments.
        assertTrue(KsAdSDK.getProxyForAdJump().handleAdWebViewJump(app, "http://127.0.0.1/ad", null, null));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(KsAdWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1/ad", opened.getStringExtra(KsAdWebViewActivity.KEY_URL));
        assertTrue(KsAdSDK.getProxyForAdJump().handleUserInfoJump(app, null, null));
    }
}
