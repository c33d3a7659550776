// Stand-in for the Tencent ad SDK's NativeADDataRef: plain image-ad data that logs the clicks and exposures reported to it.
package com.qq.e.ads.nativ;

import android.util.Log;
import android.view.View;

public class NativeADDataRef {
    // An image-and-text ad: the project renders pattern types 1 and 4, rejects 3.
    private static final int PATTERN_IMAGE = 1;

    private static final String TAG = "TencentNative";

    NativeADDataRef() {
    }

    public int getAdPatternType() {
        return PATTERN_IMAGE;
    }

    public String getImgUrl() {
        return null;
    }

    public boolean isAPP() {
        return false;
    }

    public void onExposured(View view) {
        Log.d(TAG, "exposure");
    }

    public void onClicked(View view) {
        Log.d(TAG, "click");
    }
}
