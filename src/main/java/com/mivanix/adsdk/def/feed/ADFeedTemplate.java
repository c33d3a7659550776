/*
 * Turns ad data into feed template views. loadAd reports onDefaultAdLoadError when the data or its
 * creative list is null or empty. Otherwise it builds a view of the given width from the first
 * creative and passes it to onDefaultAdLoaded.
 */
package com.mivanix.adsdk.def.feed;

import android.content.Context;

import com.mivanix.adsdk.entity.ReturnCode;

import java.util.ArrayList;
import java.util.List;

public class ADFeedTemplate {
    private ReturnCode returnCode;
    private FeedTemplateCallBack feedTemplateCallBack;
    private Context mContext;
    private int adWidth;

    public ADFeedTemplate(Context context, int viewWidth, ReturnCode returnCode, FeedTemplateCallBack feedTemplateCallBack) {
        this.mContext = context;
        this.returnCode = returnCode;
        this.feedTemplateCallBack = feedTemplateCallBack;
        this.adWidth = viewWidth;
    }

    public void loadAd() {
        if (returnCode == null || returnCode.getDefaultCreativeList() == null || returnCode.getDefaultCreativeList().size() <= 0) {
            feedTemplateCallBack.onDefaultAdLoadError();
        } else {
            List<ADFeedTemplateView> adFeedTemplateViews = new ArrayList<>();
            // Only the first creative is used, so the list handed over always holds exactly one
            // view.
            ReturnCode.DefaultCreative defaultCreative = returnCode.getDefaultCreativeList().get(0);
            ADFeedTemplateView adFeedTemplateView = new ADFeedTemplateView(mContext, adWidth, defaultCreative, feedTemplateCallBack);
            adFeedTemplateViews.add(adFeedTemplateView);
            feedTemplateCallBack.onDefaultAdLoaded(adFeedTemplateViews);
        }
    }

}
