// Stand-in for the Baidu ad SDK's FeedNativeView: a plain View showing the ad's title.
package com.baidu.mobads.component;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.XAdNativeResponse;

/**
 * Shows the title of the ad data it is given. It sets no click listener of its own: the project
 * sets one and reports clicks and impressions through the ad data.
 */
public class FeedNativeView extends FrameLayout {
    private final TextView titleView;
    private XAdNativeResponse adData;

    public FeedNativeView(Context context) {
        super(context);
        titleView = new TextView(context);
        addView(titleView);
    }

    public void setAdData(XAdNativeResponse adData) {
        this.adData = adData;
        titleView.setText(adData.getTitle());
    }
}
