/*
 * Reports a focus-picture ad load: built views or a failure message, with type, tag, position.
 */
package com.mivanix.adsdk.listener;

import com.mivanix.adsdk.widget.AdFocusPictureView;

import java.util.List;

public interface ADFocusLoadListener {
    void onNativeLoad(List<AdFocusPictureView> adFocusPictureViews, int adType, String tagId, int position);

    void onNativeFail(String message, int adType, String tagId, int position);
}
