// Stand-in for the Baidu ad SDK's BaiduNative: native ad requests answered locally, no network.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * makeRequest answers on the main thread: an empty ad place id gives
 * onNativeFail(LOAD_AD_FAILED), otherwise onNativeLoad with one ad made from the id.
 */
public class BaiduNative {
    private final String adPlaceId;
    private final BaiduNativeNetworkListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adPlaceId)) {
                    listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
                    return;
                }
                List<NativeResponse> responses = new ArrayList<NativeResponse>();
                responses.add(new XAdNativeResponse(adPlaceId));
                listener.onNativeLoad(responses);
            }
        });
    }

    public interface BaiduNativeNetworkListener {
        void onNativeFail(NativeErrorCode errorCode);

        void onNativeLoad(List<NativeResponse> responses);
    }
}
