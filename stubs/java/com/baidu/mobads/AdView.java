// Stand-in for the Baidu ad SDK's AdView: a plain banner View, no network.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Loads on construction, answering on the main thread: an empty ad place id gives onAdFailed,
 * otherwise onAdReady and a title view. Each attach to a window after the load gives onAdShow, a
 * click gives onAdClick. After destroy() nothing is reported.
 */
public class AdView extends FrameLayout {
    private final String adPlaceId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdViewListener listener;
    private boolean loaded;
    private boolean destroyed;

    public AdView(Context context, String adPlaceId) {
        super(context);
        this.adPlaceId = adPlaceId;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && !destroyed && listener != null) {
                    listener.onAdClick(new JSONObject());
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void load() {
        if (destroyed || listener == null) {
            return;
        }
        if (TextUtils.isEmpty(adPlaceId)) {
            listener.onAdFailed("ad place id is empty");
            return;
        }
        TextView title = new TextView(getContext());
        title.setText("Baidu ad " + adPlaceId);
        addView(title);
        loaded = true;
        listener.onAdReady(this);
        if (isAttachedToWindow()) {
            listener.onAdShow(new JSONObject());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && !destroyed && listener != null) {
            listener.onAdShow(new JSONObject());
        }
    }
}
