/*
 * Reports a native ad load: built views or a failure message, with type, tag, position.
 */
package com.mivanix.adsdk.listener;

import com.mivanix.adsdk.widget.ADNativeView;

import java.util.List;

public interface ADNativeLoadListener {
    void onNativeLoad(List<ADNativeView> adNativeViews, int adType, String tagId, int position);

    void onNativeFail(String message, int adType, String tagId, int position);
}
