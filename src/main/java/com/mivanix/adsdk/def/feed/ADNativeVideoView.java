/*
 * Renders one native ad creative inside a RelativeLayout, as a single image, a three-image group
 * or a video played through a local HTTP caching proxy, and sends its tracking requests. The
 * constructor reads the creative's info-flow type and inflates the matching layout, and every
 * layout routes clicks into viewClick. Attaching to a window reports the impression once and
 * starts video, and detaching pauses it, reports valid play and drops the cache listener. The
 * flags play, preparedFlag, startTime and showTime carry state between the MediaPlayer callbacks,
 * the lifecycle hooks and the reporting methods.
 */
package com.mivanix.adsdk.def.feed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.mivanix.adsdk.R;
import com.mivanix.adsdk.entity.ReturnCode;
import com.mivanix.adsdk.http.HttpConstant;
import com.mivanix.adsdk.http.HttpService;
import com.mivanix.adsdk.imageloader.XKXImageLoader;
import com.mivanix.adsdk.listener.AppDownloadListener;
import com.mivanix.adsdk.rewardvideo.HttpProxyCacheServerInstance;
import com.mivanix.adsdk.rewardvideo.cache.CacheListener;
import com.mivanix.adsdk.rewardvideo.cache.HttpProxyCacheServer;
import com.mivanix.adsdk.tools.LogConsole;
import com.mivanix.adsdk.tools.TimeUtils;
import com.mivanix.adsdk.tools.XKXDownloadUtils;

import java.io.File;
import java.util.List;

/**
 * 联盟渲染(视频 单图+组图) 渲染页面
 */

public class ADNativeVideoView extends RelativeLayout {
    private final String TAG = ADNativeVideoView.class.getSimpleName();
    /**
     * Set true only by start() and false by pause(), stop() and playback completion; onPrepared
     * hides the cover only when it is true, and clicks on a video ad open the target only when it
     * is true.
     */
    private boolean play;//判断视频是否播放
    private int width;
    private int height;
    private VideoView mVideoView;
    private ProgressBar progressBar;
    private int adType;
    private TextView tvTitle;
    private ImageView ivCover;
    private View view;
    // 视频重新播放
    private RelativeLayout rl_replay;
    private RelativeLayout rl_download_check;
    private ImageView iv_download_check;
    private TextView tv_download_check;
    private RelativeLayout rlAdview;
    private RelativeLayout rl_replay_download;
    /**
     * Permission that viewClick checks before starting an APK download; if it is not granted, a
     * toast is shown and no download starts.
     */
    public String permissionsWRITE = "android.permission.READ_EXTERNAL_STORAGE";
    private String appName = "";
    private HttpService httpService;
    private Context mContext;
    /**
     * Set when the impression is reported; clickAd subtracts it from the click time, so a click
     * before any impression measures from 0.
     */
    private long showTime;//获取广告的展现时间
    private long clickTime;
    private NativeAdEventListener mNativeListener;
    /**
     * Set by onPrepared and cleared by pause(), stop() and onAttachedToWindow; start() hides the
     * cover at once only when it is true.
     */
    private boolean preparedFlag = false;//视频准备完成
    /**
     * Starts true and is cleared on the first attach, so the impression is reported once per
     * instance even if the view is detached and re-attached.
     */
    private boolean impressionFlag = true;//是否需要曝光
    private String keepDuration;//有效播放时长
    private List<String> validPlayListenUrls;//有效播放监听接口
    private List<String> downloadStartUrlList; // 开始下载
    private List<String> downloadPauseUrlList; // 下载暂停
    private List<String> downloadCompletedUrlList; // 下载完成
    private List<String> downloadFailUrlList; // 下载失败
    private List<String> downloadInstallUrlList; // 安装完成
    /**
     * Set in onPrepared; 0 means no playback is being timed, and validPlayListenUrls resets it to
     * 0 after each check so a play period is reported at most once.
     */
    private long startTime = 0;//视频播放开始时间
    private long endTime;//视频播放结束时间

    /**
     * The XML constructors set no creative and inflate no layout, so the view stays empty.
     */
    public ADNativeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADNativeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ReturnCode.DefaultCreative creative;

    private int imgWidth, imgHeight;

    /**
     * width and height size the cover and container (a 0 in either skips that sizing for video),
     * and imgWidth/imgHeight size the single image, where 0 falls back to width/height; mute is
     * not read here.
     */
    public ADNativeVideoView(Context context, ReturnCode.DefaultCreative creative, int width, int height,
                             boolean mute, int imgWidth, int imgHeight, int adType) {
        super(context);
        this.adType = adType;
        this.creative = creative;
        this.mContext = context;
        this.width = width;
        this.height = height;
        // Stays -1 for any info-flow type other than "0", "1" or "2", which matches no case below,
        // so nothing is inflated.
        int infoFlowType = -1;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;

        keepDuration = creative.getKeepDuration(); // 有效播放时长
        validPlayListenUrls = creative.getValidPlayListenUrls(); // 有效播放监听接口

        // Without download listen data all five lists stay null, and each listenDownload* method
        // then only logs.
        if (creative.getDownloadListen() != null) {
            ReturnCode.DownloadListener downloadListen = creative.getDownloadListen();
            downloadStartUrlList = downloadListen.getDownloadStartListens(); // 开始下载
            downloadPauseUrlList = downloadListen.getDownloadPauseListens(); // 下载暂停
            downloadCompletedUrlList = downloadListen.getDownloadCompletedListens(); // 下载完成
            downloadFailUrlList = downloadListen.getDownloadFailListens(); // 下载失败
            downloadInstallUrlList = downloadListen.getDownloadInstallListens(); // 安装完成
        }

        switch (creative.getInfoFlowType()) { // 广告类型：0-单图; 1-组图; 2-视频
            case "0": // 单图
                infoFlowType = 0;
                break;
            case "1": // 组图
                infoFlowType = 1;
                break;
            case "2": // 视频
                infoFlowType = 2;
                break;
        }

        switch (infoFlowType) {
            case 0:
            case 1:
                LogConsole.d(TAG, "InfoFlowType: 单图+组图");
                initViewImage();
                break;
            case 2:
                LogConsole.d(TAG, "InfoFlowType: 视频");
                initViewVideo();
                break;
        }
    }

    public void setNativeAdEventListener(NativeAdEventListener listener) {
        this.mNativeListener = listener;
    }

    /**
     * 视频播放
     */
    private void initViewVideo() {
        // Clears existing children so the inflated layout is the only child.
        removeAllViews();
        view = LayoutInflater.from(mContext).inflate(R.layout.item_native_video, null);

        progressBar = (ProgressBar) view.findViewById(R.id.loading);
        ivCover = (ImageView) view.findViewById(R.id.iv_icon);
        rlAdview = view.findViewById(R.id.rl_adview);
        mVideoView = view.findViewById(R.id.video_view);
        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(creative.getInfoTitle());

        rl_replay_download = view.findViewById(R.id.rl_replay_download);
        rl_replay = view.findViewById(R.id.rl_replay);
        rl_download_check = view.findViewById(R.id.rl_download_check);
        iv_download_check = view.findViewById(R.id.iv_download_check);
        tv_download_check = view.findViewById(R.id.tv_download_check);

        // Click type "0" labels the button as a landing page and "1" as a download; any other
        // value keeps the layout's default text and icon.
        switch (creative.getClickType()) {   // 点击类型：0-落地页，1-下载
            case "0": // 落地页
                tv_download_check.setText("查看详情");
                iv_download_check.setBackgroundResource(R.mipmap.check);
                break;
            case "1": // 下载
                tv_download_check.setText("免费下载");
                iv_download_check.setBackgroundResource(R.mipmap.download_icon);
                break;
        }

        // One LayoutParams object is given to both the cover and the ad container, so both become
        // width x height and centred in their parent.
        if (height != 0 && width != 0) {
            LayoutParams layoutParams = (LayoutParams) ivCover.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.height = height;
            layoutParams.width = width;
            ivCover.setLayoutParams(layoutParams);
            rlAdview.setLayoutParams(layoutParams);
        }
        //添加监听事件
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogConsole.d(TAG, "视频播放完成 setOnCompletionListener");
                play = false;
                ivCover.setVisibility(View.VISIBLE);
                rl_replay_download.setVisibility(VISIBLE);
            }
        });
        // Preparation starts the valid-play timer; if start() already set play, the cover is
        // hidden here, otherwise it stays until start() runs with preparedFlag set.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LogConsole.d(TAG, "视频准备完成 setOnPreparedListener");
                startTime = System.currentTimeMillis();
                preparedFlag = true;
                if (play) {
                    ivCover.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.GONE);
            }
        });
        // Returning false tells MediaPlayer the error was not handled, which makes it call the
        // completion listener, so an error also shows the cover and the replay overlay.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogConsole.d(TAG, "视频错误 setOnErrorListener");
                progressBar.setVisibility(GONE);
                return false;
            }
        });

        //获得缓存url的方法
        try {

            String url = creative.getMaterialPathOne();

            // The proxy is one shared instance built from the application context; the listener is
            // kept in a field so onAttachedToWindow and onDetachedFromWindow can register and
            // unregister the same object.
            proxy = HttpProxyCacheServerInstance.getInstance(
                    mContext.getApplicationContext());
            proxy.registerCacheListener(cacheListener = new CacheListener() {
                @Override
                public void onCacheAvailable(File cacheFile, String url,
                                             int percentsAvailable) {
                    if (percentsAvailable == 100) {
                        LogConsole.d(TAG, "缓存成功");
                    }

                }
            }, url);
            //根据原生地址获取缓存地址
            String proxyUrl = proxy.getProxyUrl(url);
            mVideoView.setVideoPath(proxyUrl);
            XKXImageLoader.getInstance().displayImage(creative.getCreativeCover(), ivCover, true);

        } catch (Exception e) {
        }

        // Replay calls start() on the player's current source; start() hides the replay overlay.
        rl_replay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新播放
                start();
            }
        });

        // The button calls viewClick directly, so unlike a click on the whole view it works even
        // while the video is not playing.
        rl_download_check.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击类型：0-落地页，1-下载
                viewClick();
            }
        });


        // The video layout fills the parent's width and wraps its height; its inner size comes
        // from the width/height rule above.
        final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(view, lp);

        viewOnClick();
    }


    /**
     * 单图和组图
     */
    private void initViewImage() {
        removeAllViews();
        XKXImageLoader imageLoader = XKXImageLoader.getInstance();
        // Only type "0" uses the single-image layout; type "1" reaches this method too and gets
        // the three-image layout.
        boolean isSingleImage = "0".equals(creative.getInfoFlowType());
        view = LayoutInflater.from(getContext()).inflate(isSingleImage ? R.layout.dsp_mediaview_singleimg :
                R.layout.dsp_mediaview_moreimg, null);

        // Unlike the video layout, the image layout is added at exactly width x height.
        final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
        addView(view, lp);

        if (isSingleImage) {
            ImageView mediaImg = (ImageView) view.findViewById(R.id.media_img);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaImg.getLayoutParams();
            // A 0 means "use the container size": with imgWidth 0 and width 720 the image is 720
            // wide, with imgWidth 300 it is 300 wide, and the height is picked the same way.
            if (imgWidth == 0) {
                params.width = width;
            } else {
                params.width = imgWidth;
            }
            if (imgHeight == 0) {
                params.height = height;
            } else {
                params.height = imgHeight;
            }
            mediaImg.setLayoutParams(params);
            imageLoader.displayImage(creative.getMaterialPathOne(), mediaImg, true);
        } else {
            // The group layout has exactly three slots, filled from material paths one, two and
            // three in order.
            ImageView mediaImg1 = (ImageView) view.findViewById(R.id.media_img1);
            ImageView mediaImg2 = (ImageView) view.findViewById(R.id.media_img2);
            ImageView mediaImg3 = (ImageView) view.findViewById(R.id.media_img3);
            imageLoader.displayImage(creative.getMaterialPathOne(), mediaImg1, true);
            imageLoader.displayImage(creative.getMaterialPathTwo(), mediaImg2, true);
            imageLoader.displayImage(creative.getMaterialPathThree(), mediaImg3, true);
        }

        TextView textView = (TextView) view.findViewById(R.id.tv_title);
        textView.setText(creative.getInfoTitle());

        viewOnClick();
    }

    private HttpProxyCacheServer proxy;
    /** Registered with the proxy while the view is attached. */
    private CacheListener cacheListener;

    /**
     * Sets the click handler on the whole view; image ads always go to viewClick, while video ads
     * go there only while play is true, so clicks on the cover or a paused video are ignored.
     */
    private void viewOnClick() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (creative.getInfoFlowType()) { // 广告类型：0-单图; 1-组图; 2-视频
                    case "0": // 单图
                    case "1": // 组图
                        LogConsole.d(TAG, "viewOnClick: 单图+组图");
                        viewClick();
                        break;
                    case "2": // 视频
                        LogConsole.d(TAG, "viewOnClick: 视频");
                        if (play) { // 播放视频的时候才可以点击跳转
                            viewClick();
                        }
                        break;
                }
            }
        });
    }

    /**
     * The click is reported before the click type is checked, so it is counted even when the
     * download is then refused for lack of permission.
     */
    private void viewClick() {
        clickAd(mContext);
        if ("1".equals(creative.getClickType())) {   // 点击类型：0-落地页，1-下载
            if (lacksPermission(mContext, permissionsWRITE)) {
                Toast.makeText(mContext, "缺少必要的写入权限,无法下载", Toast.LENGTH_SHORT).show();
            } else {
                appName = creative.getDownAppName();
                // Download events are forwarded to their tracking URL lists; idle and progress
                // callbacks are ignored.
                new XKXDownloadUtils(mContext, new AppDownloadListener() {
                    @Override
                    public void onDownloadStart() {
                        listenDownloadStart(); // 开始下载
                    }

                    @Override
                    public void onDownloadPaused(long max, long progress) {
                        listenDownloadPause(); // 下载暂停
                    }

                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onDownloadComplete() {
                        listenDownloadCompleted(); // 下载完成
                    }

                    @Override
                    public void onDownloadInstalled() {
                        listenDownloadInstall(); // 安装完成
                    }

                    @Override
                    public void onDownloadFailed(long max, long progress) {
                        listenDownloadFail(); // 下载失败
                    }

                    @Override
                    public void onDownloadActive(long total, long received) {

                    }
                }).downloadApk(creative.getClickPath(), appName, creative.getDownAppPackage());
            }
        } else {
            // Any click type other than "1" opens the click path with ACTION_VIEW, letting the
            // system choose the handler.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(creative.getClickPath());
            intent.setData(content_url);
            mContext.startActivity(intent);
        }

    }

    /**
     * 检测是否缺少权限
     *
     * @param context
     * @param permission
     * @return
     */
    private boolean lacksPermission(Context context, String permission) {
        // Compares with PERMISSION_DENIED, so any result other than denied counts as granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Has an effect only for video ads; play is set before the null check, so after stop() it
     * still becomes true although no player is left to start.
     */
    private void start() {
        switch (creative.getInfoFlowType()) { // 广告类型：0-单图; 1-组图; 2-视频
            case "2": // 视频
                play = true;
                if (mVideoView != null) {
                    LogConsole.d(TAG, "视频开始 view start");
                    // If the player is already prepared the cover is hidden now; otherwise it
                    // stays visible and onPrepared hides it, because play is already true by then.
                    if (preparedFlag) {
                        ivCover.setVisibility(View.GONE);
                        rl_replay_download.setVisibility(GONE);
                    } else {
                        ivCover.setVisibility(View.VISIBLE);
                        rl_replay_download.setVisibility(GONE);
                    }
                    mVideoView.start();
                }
                break;
        }
    }

    /**
     * Besides pausing, this clears preparedFlag and shows the cover and progress bar; in this
     * class only onPrepared hides the progress bar again, and start() keeps the cover up while
     * preparedFlag is false.
     */
    public void pause() {
        switch (creative.getInfoFlowType()) { // 广告类型：0-单图; 1-组图; 2-视频
            case "2": // 视频
                if (mVideoView != null) {
                    LogConsole.d(TAG, "视频暂停 view pause");
                    mVideoView.pause();
                }
                play = false;
                preparedFlag = false;
                ivCover.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Releases the player and sets mVideoView to null, after which start() and pause() skip all
     * player calls; nothing in this class creates a new player.
     */
    public void stop() {
        switch (creative.getInfoFlowType()) { // 广告类型：0-单图; 1-组图; 2-视频
            case "2": // 视频
                if (mVideoView != null) {
                    LogConsole.d(TAG, "视频停止 view stop");
                    mVideoView.stopPlayback();
                    mVideoView = null;
                    play = false;
                }
                play = false;
                preparedFlag = false;
                ivCover.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    private void impression() {
        LogConsole.d(TAG, "曝光 impression");
        exposureAd(mContext);
    }

    /**
     * Records showTime, notifies the listener with the constructor's adType and sends one exposure
     * request per URL in the creative's exposure list, in order.
     */
    private void exposureAd(Context context) {
        if (creative == null) {
            return;
        }

        showTime = TimeUtils.getTimeMillis();

        // 给用户反馈广告曝光
        if (mNativeListener != null) {
            mNativeListener.onADExposed(adType);
        }

        if (httpService == null)
            httpService = HttpService.getInstance();
        for (int i = 0; i < creative.getExposureUrl().size(); i++) {
            LogConsole.d(TAG, "DSP--广告曝光  " + creative.getInfoTitle(), "ll");
            httpService.AdExposure(creative.getExposureUrl().get(i), context);
        }
    }

    /**
     * The listener is told first, then the click is sent with the time since exposure appended
     * after the three HttpConstant fragments; e.g. showTime 10000 and clickTime 13500 append 3500,
     * in whatever unit TimeUtils returns.
     */
    private void clickAd(Context context) {
        if (creative == null) {
            return;
        }

        if (mNativeListener != null) {
            mNativeListener.onADClicked();
        }

        clickTime = TimeUtils.getTimeMillis();

        if (httpService == null)
            httpService = HttpService.getInstance();
        LogConsole.d(TAG, "DSP--广告点击  " + creative.getInfoTitle(), "lr");
        long timeInterval = clickTime - showTime;
        String clickUrl = creative.getClickUrl() + HttpConstant.CLICK_X + HttpConstant.CLICK_Y + HttpConstant.TIME_INTERVAL + timeInterval;
        httpService.AdClick(clickUrl, context);
    }


    /**
     * 监听可见 不可见情况
     */
    private void exposure() {
        // 获取View在屏幕的位置
        int[] location = new int[2];
        ADNativeVideoView.this.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        if (x == 0 && y == 0) {
            // 不可见 暂停播放
            LogConsole.d(TAG, "x = " + x + "  y = " + y + " ===== " + ADNativeVideoView.this.getTag() + "不可见 暂停 播放");
            pause();
        } else {
            // 可见 播放
            LogConsole.d(TAG, "x = " + x + "  y = " + y + " ===== " + ADNativeVideoView.this.getTag() + " 可见 恢复 播放");
            start();
        }
    }

    /**
     * Re-registers the cache listener removed on detach, reports the impression on the first
     * attach only, then clears preparedFlag before start() so the cover stays up until the player
     * reports it is prepared.
     */
    @Override
    protected void onAttachedToWindow() {
        LogConsole.d(TAG, "onAttachedToWindow " + ADNativeVideoView.this.getTag());
        if (proxy != null) proxy.registerCacheListener(cacheListener, creative.getMaterialPathOne());
        if (impressionFlag) {
            LogConsole.d(TAG, "onAttachedToWindow: impressionFlag = true");
            impressionFlag = false;
            impression();
        } else {
            LogConsole.d(TAG, "onAttachedToWindow: impressionFlag = false");
        }
        preparedFlag = false;
        start();
        super.onAttachedToWindow();
    }

    /**
     * pause() runs first so playback stops before the valid-play check measures from startTime;
     * the cache listener is unregistered last.
     */
    @Override
    protected void onDetachedFromWindow() {
        LogConsole.d(TAG, "onDetcchedFromWindow " + ADNativeVideoView.this.getTag());
        pause();
        validPlayListenUrls(); // 判断有效播放时长
        if (proxy != null) proxy.unregisterCacheListener(cacheListener);
        super.onDetachedFromWindow();
    }

    /**
     * 可见后继续播放
     */
    public void resume() {
        switch (creative.getInfoFlowType()) { // 广告类型：0-单图; 1-组图; 2-视频
            case "2": // 视频
                exposure();
                break;
        }
    }

    /**
     * 监听开始下载
     */
    private void listenDownloadStart() {
        if (httpService == null)
            httpService = HttpService.getInstance();
        if (downloadStartUrlList != null) {
            for (int i = 0; i < downloadStartUrlList.size(); i++) {
                LogConsole.d(TAG, "DSP--开始下载 " + appName, "ll");
                httpService.commonPost(downloadStartUrlList.get(i), mContext);
            }
        } else {
            LogConsole.d(TAG, "downloadStartUrlList is null");
        }
    }

    /**
     * 监听下载暂停
     */
    private void listenDownloadPause() {
        if (httpService == null)
            httpService = HttpService.getInstance();
        if (downloadPauseUrlList != null) {
            for (int i = 0; i < downloadPauseUrlList.size(); i++) {
                LogConsole.d(TAG, "DSP--下载暂停 " + appName, "ll");
                httpService.commonPost(downloadPauseUrlList.get(i), mContext);
            }
        } else {
            LogConsole.d(TAG, "downloadPauseUrlList is null");
        }
    }

    /**
     * 监听下载完成
     */
    private void listenDownloadCompleted() {
        if (httpService == null)
            httpService = HttpService.getInstance();
        if (downloadCompletedUrlList != null) {
            for (int i = 0; i < downloadCompletedUrlList.size(); i++) {
                LogConsole.d(TAG, "DSP--下载完成 " + appName, "ll");
                httpService.commonPost(downloadCompletedUrlList.get(i), mContext);
            }
        } else {
            LogConsole.d(TAG, "downloadCompletedUrlList is null");
        }
    }

    /**
     * 监听下载失败
     */
    private void listenDownloadFail() {
        if (httpService == null)
            httpService = HttpService.getInstance();
        if (downloadFailUrlList != null) {
            for (int i = 0; i < downloadFailUrlList.size(); i++) {
                LogConsole.d(TAG, "DSP--下载失败 " + appName, "ll");
                httpService.commonPost(downloadFailUrlList.get(i), mContext);
            }
        } else {
            LogConsole.d(TAG, "downloadFailUrlList is null");
        }
    }

    /**
     * 监听安装完成
     */
    private void listenDownloadInstall() {
        if (httpService == null)
            httpService = HttpService.getInstance();
        if (downloadInstallUrlList != null) {
            for (int i = 0; i < downloadInstallUrlList.size(); i++) {
                LogConsole.d(TAG, "DSP--安装完成 " + appName, "ll");
                httpService.commonPost(downloadInstallUrlList.get(i), mContext);
            }
        } else {
            LogConsole.d(TAG, "downloadInstallUrlList is null");
        }
    }

    /**
     * 判断有效播放时长，上报有效播放
     */
    private void validPlayListenUrls() {
        // Reports valid play when the time since onPrepared strictly exceeds keepDuration seconds:
        // with keepDuration "5" the threshold is 5000 ms, so 6200 ms reports and 5000 ms does not;
        // an empty keepDuration never reports and a non-numeric one makes Integer.parseInt throw.
        if (startTime > 0) {
            endTime = System.currentTimeMillis();
            long playDuration = endTime - startTime;
            // The logged seconds use integer division, so 6200 ms appears as 6.
            LogConsole.d(TAG, "有效播放时间：" + playDuration / 1000 + " 秒"
                    + " 服务器有效播放时间：" + keepDuration + " 秒");
            if (!TextUtils.isEmpty(keepDuration) &&
                    playDuration > Integer.parseInt(keepDuration) * 1000) {
                //有效播放监听接口
                if (httpService == null) httpService = HttpService.getInstance();
                if (validPlayListenUrls != null) {
                    for (int i = 0; i < validPlayListenUrls.size(); i++) {
                        LogConsole.d(TAG, "DSP--视频播放有效时长 ", "ll");
                        httpService.commonPost(validPlayListenUrls.get(i), mContext);
                    }
                } else {
                    LogConsole.e(TAG, "validPlayListenUrls is null");
                }
            }
            // Reset even when nothing was reported, so a later detach without a new onPrepared
            // sends nothing.
            startTime = 0;
        }
    }

    /**
     * 广告显示与点击监听事件
     */
    public interface NativeAdEventListener {
        /**
         * 原生广告元素上报事件：广告展示
         *
         * @param adType
         */
        void onADExposed(int adType);

        /**
         * 原生广告元素上报事件：广告点击
         */
        void onADClicked();
    }

}
