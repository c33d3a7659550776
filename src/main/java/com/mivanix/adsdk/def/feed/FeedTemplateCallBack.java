/*
 * Callback contract for template feed ads: one call delivers the loaded ADFeedTemplateView list,
 * others report load failure, render success or failure per view, and ad clicks and shows.
 */
package com.mivanix.adsdk.def.feed;

import java.util.List;

public interface FeedTemplateCallBack {
    /**
     * 模板加载失败
     */
    public void onDefaultAdLoadError();

    /**
     * 模板广告加载完成的回调
     *
     * @param templateView
     */
    public void onDefaultAdLoaded(List<ADFeedTemplateView> templateView);

    /**
     * 模板渲染失败
     */
    public void onDefaultRenderFail();

    /**
     * 模板渲染成功
     *
     * @param templateView
     */
    public void onDefaultRenderSuccess(ADFeedTemplateView templateView);

    /**
     * 广告点击时回调
     */
    public void onDefaultAdClick();

    /**
     * 广告显示时回调
     */
    public void onDefaultAdShow();


}
