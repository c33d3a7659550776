/*
 * Banner ad callbacks: click url and coordinates, failure, show, present.
 */
package com.mivanix.adsdk.def.banner;

public interface BannerCallBack {
    void onADClick(String url, int x, int y);

    void onAdFailed(String message);

    void onShow();

    void onAdPresent();
}
