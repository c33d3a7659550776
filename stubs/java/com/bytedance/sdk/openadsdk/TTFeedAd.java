// Stand-in for the CSJ ad SDK's TTFeedAd: a native ad from a feed request.
package com.bytedance.sdk.openadsdk;

public class TTFeedAd extends TTNativeAd {

    TTFeedAd(String title) {
        super(title);
    }
}
