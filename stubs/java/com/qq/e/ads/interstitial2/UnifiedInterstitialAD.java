// Stand-in for the Tencent ad SDK's UnifiedInterstitialAD: a Dialog holding a plain View, no network.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private Dialog dialog;

    /**
     * The appId is ignored here, while the real SDK uses it to identify the app that requests the
     * ad.
     */
    public UnifiedInterstitialAD(Activity activity, String appId, String posId,
                                 UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(5004, "no ad: the position id is empty"));
                    return;
                }
                loaded = true;
                listener.onADReceive();
            }
        });
    }

    public void showAsPopupWindow() {
        if (!loaded || dialog != null) {
            return;
        }
        TextView adView = new TextView(activity);
        adView.setText("Tencent ad " + posId);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        final Dialog shown = new Dialog(activity);
        shown.setContentView(adView);
        shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dialog == shown) {
                    dialog = null;
                    listener.onADClosed();
                }
            }
        });
        dialog = shown;
        shown.show();
        listener.onADOpened();
        listener.onADExposure();
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
