/*
 * Builds and drives one feed ad view from a creative: the constructor inflates a single-image,
 * three-image or video layout according to the info-flow type, and render() then loads the images
 * or prepares the video. Results go back through FeedTemplateCallBack as render success or
 * failure, show and click. render() must follow construction, since it uses the child views that
 * initView() looked up. For video, window attach and detach, the play and mute buttons and the
 * public pause, resume and stop methods toggle isCanPlay and the visibility of the cover, spinner
 * and play button, while a Handler ticks the remaining-time label. Clicks either open a web page
 * or download an APK, and download events and an effective-play duration are reported by POSTing
 * to tracking URL lists taken from the creative.
 */
package com.mivanix.adsdk.def.feed;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.mivanix.adsdk.R;
import com.mivanix.adsdk.entity.ReturnCode;
import com.mivanix.adsdk.http.HttpService;
import com.mivanix.adsdk.imageloader.XKXImageLoader;
import com.mivanix.adsdk.listener.AppDownloadListener;
import com.mivanix.adsdk.rewardvideo.XKXWebViewActivity;
import com.mivanix.adsdk.tools.DeviceUtils;
import com.mivanix.adsdk.tools.LogConsole;
import com.mivanix.adsdk.tools.StringUtil;
import com.mivanix.adsdk.tools.UtilsTool;
import com.mivanix.adsdk.tools.XKXDownloadUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements LoadImageListener so that the image loads started in initViewImage() call back
 * loadImageSuccess() on this view.
 */
public class ADFeedTemplateView extends RelativeLayout implements XKXImageLoader.LoadImageListener {
    private final String TAG = ADFeedTemplateView.class.getSimpleName();
    private Context mContext;
    private ReturnCode.DefaultCreative defaultCreative;
    private int adWidth;
    private TextView feedTitle;
    private ImageView imageView, imageView1, imageView2, imageView3;
    private XKXImageLoader xkxImageLoader;
    private boolean isSingle;
    /**
     * Starts true and is cleared on the first show callback, so onDefaultAdShow fires at most once
     * per view, whether from onAttachedToWindow (images) or onPrepared (video).
     */
    private boolean impressionFlag = true;
    private int renderNum = 0;   //多图渲染成功计数器
    private int IMAGE_NUMBER = 3;//多图片个数
    private View view;
    /**
     * Cleared once the valid-play URLs have been posted, so that report is sent at most once per
     * view.
     */
    private boolean keepDurationFlag = true;
    /**
     * A startTime of zero means no play interval is being timed; validPlayListenUrls() measures
     * from startTime and then resets it to 0.
     */
    private long startTime = 0, endTime;
    private FeedTemplateCallBack feedTemplateCallBack;
    private String clickPath, appName, appPackageName;
    private ProgressBar progressBar;
    private VideoView mVideoView;
    // 视频状态： 播放0、暂停1、停止2
    private int PLAY = 0, PAUSE = 1, STOP = 2;
    private TextView tvTitle;   //标题
    private RelativeLayout rlAdview;
    private ImageView ivCover, ivPlay, ivVoice;   //视频默认图像, 播放按钮, 静音按钮
    private TextView tvPlaytime;
    /**
     * Set by startVideo and on the first attach over Wi-Fi; cleared by pauseVideo and stopVideo.
     * onPrepared and resume act on playback only while it is true.
     */
    private boolean isCanPlay;  // 能否播放视频
    private boolean isMute = true;    //是否静音
    /**
     * Ensures the Wi-Fi autoplay check in onAttachedToWindow runs only on the first attach.
     */
    private boolean isFirst = true;
    /**
     * Holds a number of seconds as text; it is parsed and multiplied by 1000 in
     * validPlayListenUrls.
     */
    private String keepDuration; //有效播放时长
    private List<String> validPlayListenUrls;
    /**
     * These five lists stay null when the creative has no download listener; each listenDownload
     * method then logs and posts nothing.
     */
    private List<String> downloadStartUrlList;
    private List<String> downloadPauseUrlList;
    private List<String> downloadCompletedUrlList;
    private List<String> downloadFailUrlList;
    private List<String> downloadInstallUrlList;
    /**
     * Fetched lazily from HttpService.getInstance() by whichever tracking method runs first.
     */
    private HttpService httpService;

    /**
     * constructor with param
     */
    public ADFeedTemplateView(Context context, int adWidth, ReturnCode.DefaultCreative defaultCreative, FeedTemplateCallBack feedTemplateCallBack) {
        super(context);
        this.mContext = context;
        this.defaultCreative = defaultCreative;
        this.feedTemplateCallBack = feedTemplateCallBack;
        this.adWidth = adWidth;

        // initView runs here, so the child views exist before render() is called. For an unknown
        // type it reports onDefaultRenderFail at once and sets no click listener.
        initView();
    }

    /**
     * Dispatches on the same info-flow type as initView: 0 and 1 load images, 2 prepares the
     * video. Any other type does nothing here, because the constructor has already reported the
     * failure.
     */
    public void render() {
        switch (defaultCreative.getInfoFlowType()) {
            case "0":
            case "1":
                LogConsole.d(TAG, "InfoFlowType: " + (isSingle ? "单图" : "组图"));
                initViewImage();
                break;
            case "2":
                LogConsole.d(TAG, "InfoFlowType: 视频");
                initViewVideo();
                break;
            default:
                break;
        }
    }

    /**
     * Caches the tracking data, clears existing children, then inflates the layout for the type
     * and adds it, adWidth wide for images and match-parent for video.
     */
    private void initView() {
        keepDuration = defaultCreative.getKeepDuration();
        validPlayListenUrls = defaultCreative.getValidPlayListenUrls();
        if (defaultCreative.getDownloadListen() != null) {
            ReturnCode.DownloadListener downloadListener = defaultCreative.getDownloadListen();
            downloadStartUrlList = downloadListener.getDownloadStartListens();
            downloadPauseUrlList = downloadListener.getDownloadPauseListens();
            downloadCompletedUrlList = downloadListener.getDownloadCompletedListens();
            downloadFailUrlList = downloadListener.getDownloadFailListens();
            downloadInstallUrlList = downloadListener.getDownloadInstallListens();
        }
        // Clearing first keeps exactly one inflated layout inside this view.
        removeAllViews();
        // Only type "0" is single; type "1" uses the three-image layout.
        isSingle = "0".equals(defaultCreative.getInfoFlowType());
        switch (defaultCreative.getInfoFlowType()) {
            case "0":
            case "1":
                LogConsole.d(TAG, "InfoFlowType: " + (isSingle ? "单图" : "组图"));
                view = LayoutInflater.from(getContext()).inflate(isSingle ? R.layout.dsp_mediaview_singleimg : R.layout.dsp_mediaview_moreimg, null);
                feedTitle = view.findViewById(R.id.tv_title);
                if (isSingle) {
                    imageView = view.findViewById(R.id.media_img);
                } else {
                    imageView1 = view.findViewById(R.id.media_img1);
                    imageView2 = view.findViewById(R.id.media_img2);
                    imageView3 = view.findViewById(R.id.media_img3);
                }

                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(adWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.addView(view, layoutParams);
                break;
            case "2":
                LogConsole.d(TAG, "InfoFlowType: 视频");
                //视频布局
                view = LayoutInflater.from(mContext).inflate(R.layout.item_template_video, null);
                progressBar = view.findViewById(R.id.loading);
                ivCover = view.findViewById(R.id.iv_icon);
                rlAdview = view.findViewById(R.id.rl_adview);
                ivPlay = view.findViewById(R.id.iv_play);
                tvPlaytime = view.findViewById(R.id.tv_playtime);
                ivPlay.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startVideo();
                    }
                });

                ivVoice = view.findViewById(R.id.iv_voice);
                // Toggles between full volume (1f) and silence (0f) through reflection and swaps
                // the icon. isMute is read again in onPrepared, so the chosen state is reapplied
                // whenever the player prepares.
                ivVoice.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isMute) {
                            setVolume(1f, mVideoView);
                            ivVoice.setImageResource(R.drawable.dsp_voice);
                            isMute = false;
                        } else {
                            setVolume(0f, mVideoView);
                            ivVoice.setImageResource(R.drawable.dsp_novoice);
                            isMute = true;
                        }
                    }
                });
                mVideoView = view.findViewById(R.id.video_view);
                tvTitle = view.findViewById(R.id.tv_title);
                tvTitle.setText(defaultCreative.getInfoTitle());

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.addView(view, params);
                break;
            default:
                feedTemplateCallBack.onDefaultRenderFail();
                return;
        }

        // Both branches go through viewClick(). ivVoice is only looked up in the video layout, so
        // for images it is normally null and the hide step is skipped.
        view.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                switch (defaultCreative.getInfoFlowType()) {
                    case "0":
                    case "1":
                        LogConsole.d(TAG, "viewOnClick: " + (isSingle ? "单图" : "组图"));
                        viewClick();
                        if (ivVoice != null) {
                            ivVoice.setVisibility(GONE);
                        }
                        break;
                    case "2":
                        LogConsole.d(TAG, "viewOnClick: 视频");
                        viewClick();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Sizes the image views from the creative's aspect ratio and starts the loads. Success is
     * reported later from loadImageSuccess, while any exception here, including a missing, zero or
     * non-numeric ratio, reports onDefaultRenderFail.
     */
    private void initViewImage() {
        try {
            String adTitle = defaultCreative.getInfoTitle();
            feedTitle.setText(adTitle);
            int widthRatio = Integer.parseInt(StringUtil.nullOrEmptyToZero(defaultCreative.getAdWidthRatio()));
            int heightRatio = Integer.parseInt(StringUtil.nullOrEmptyToZero(defaultCreative.getAdHeightRatio()));
            // A zero ratio is turned into an exception so that the catch block reports failure
            // instead of a division by zero.
            if (0 == widthRatio || 0 == heightRatio) {
                throw new Exception();
            } else {
                xkxImageLoader = XKXImageLoader.getInstance();
                isSingle = "0".equals(defaultCreative.getInfoFlowType());
                if (isSingle) {
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.width = adWidth;
                    // Height follows the ratio with integer division; for example adWidth 900 and
                    // ratio 16:9 give 900 * 9 / 16 = 506.
                    layoutParams.height = adWidth * heightRatio / widthRatio;
                    imageView.setLayoutParams(layoutParams);
                    xkxImageLoader.displayImage(defaultCreative.getMaterialPathOne(), imageView, true, this);
                } else {
                    ViewGroup.LayoutParams layoutParams1 = imageView1.getLayoutParams();
                    ViewGroup.LayoutParams layoutParams2 = imageView2.getLayoutParams();
                    ViewGroup.LayoutParams layoutParams3 = imageView3.getLayoutParams();

                    // Each of the three images gets a third of the width minus 10 px; for example
                    // adWidth 900 and ratio 3:2 give width 290 and height 2 * 290 / 3 = 193.
                    int width = adWidth / 3 - 10;
                    int height = heightRatio * width / widthRatio;
                    layoutParams1.width = width;
                    layoutParams1.height = height;
                    layoutParams2.width = width;
                    layoutParams2.height = height;
                    layoutParams3.width = width;
                    layoutParams3.height = height;

                    imageView1.setLayoutParams(layoutParams1);
                    imageView2.setLayoutParams(layoutParams2);
                    imageView3.setLayoutParams(layoutParams3);
                    // Each successful load calls loadImageSuccess, which counts up to IMAGE_NUMBER
                    // before reporting success.
                    xkxImageLoader.displayImage(defaultCreative.getMaterialPathOne(), imageView1, true, this);
                    xkxImageLoader.displayImage(defaultCreative.getMaterialPathTwo(), imageView2, true, this);
                    xkxImageLoader.displayImage(defaultCreative.getMaterialPathThree(), imageView3, true, this);
                }
            }
        } catch (Exception e) {
            feedTemplateCallBack.onDefaultRenderFail();
        }
    }

    /**
     * Shows the spinner, sizes the cover and container, registers the player listeners, sets the
     * video path and cover, then reports render success without waiting for preparation.
     */
    private void initViewVideo() {
        progressBar.setVisibility(VISIBLE);
        try {
            // With adWidth 0 the inflated sizes are kept. A zero width ratio makes the division
            // throw ArithmeticException, which the outer catch reports as a render failure.
            if (0 != adWidth) {
                int widthRatio = Integer.parseInt(StringUtil.nullOrEmptyToZero(defaultCreative.getAdWidthRatio()));
                int heightRatio = Integer.parseInt(StringUtil.nullOrEmptyToZero(defaultCreative.getAdHeightRatio()));
                RelativeLayout.LayoutParams params = (LayoutParams) ivCover.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                params.height = adWidth * heightRatio / widthRatio;
                params.width = adWidth;
                ivCover.setLayoutParams(params);
                // The same params object is applied to both the cover and rlAdview, so both get
                // the computed size and the CENTER_IN_PARENT rule.
                rlAdview.setLayoutParams(params);
            }
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    LogConsole.d(TAG,"视频播放完成 setOnCompletionListener");
                    // On completion the video is paused and rewound to the start, then the elapsed
                    // play time is checked against keepDuration.
                    stopVideo();
                    validPlayListenUrls();
                }
            });
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The first preparation counts as the show for a video ad.
                    if (impressionFlag) {
                        impressionFlag = false;
                        feedTemplateCallBack.onDefaultAdShow();
                    }
                    tvPlaytime.setText(UtilsTool.formatTextViewDuration(mVideoView.getDuration()));
                    // Removing before posting keeps a single ticking runnable when the player
                    // prepares more than once.
                    handler.removeCallbacks(run);
                    handler.postDelayed(run, 1000);
                    LogConsole.d(TAG,"视频准备完成 setOnPreparedListener");
                    ivVoice.setVisibility(VISIBLE);
                    if (isMute) {
                        setVolume(0f, mVideoView);
                    } else {
                        setVolume(1f, mVideoView);
                    }
                    // Preparation only starts the timing and hides the cover when playback is
                    // allowed; it does not call start() itself.
                    if (isCanPlay) {
                        startTime = System.currentTimeMillis();
                        setPlayState(PLAY);
                    }
                }
            });
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogConsole.d(TAG,"视频错误 setOnErrorListener");
                    setPlayState(STOP);
                    return false;
                }
            });
            // Failures setting the path or the cover are swallowed here, so render success is
            // still reported.
            try {
                mVideoView.setVideoPath(defaultCreative.getMaterialPathOne());
                XKXImageLoader.getInstance().displayImage(defaultCreative.getCreativeCover(), ivCover, true);
            } catch (Exception e) {
            }
            feedTemplateCallBack.onDefaultRenderSuccess(this);
        } catch (Exception e) {
            feedTemplateCallBack.onDefaultRenderFail();
        }
    }

    /**
     * 设置视频状态
     */
    private void setPlayState(int state) {
        // PLAY hides the cover, spinner and play button. PAUSE hides the spinner and shows the
        // play button but leaves the cover as it is. STOP also shows the cover.
        switch (state) {
            case 0:
                ivCover.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                ivPlay.setVisibility(View.GONE);
                break;
            case 1:
                progressBar.setVisibility(View.GONE);
                ivPlay.setVisibility(View.VISIBLE);
                break;
            case 2:
                ivCover.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                ivPlay.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 信息流点击事件
     */
    private void viewClick() {
        // Reports the click before acting on it. Click type "1" downloads the APK at clickPath,
        // with a storage permission check on Android 6 and later; any other type opens clickPath
        // in XKXWebViewActivity.
        feedTemplateCallBack.onDefaultAdClick();
        clickPath = defaultCreative.getClickPath();
        appName = defaultCreative.getDownAppName();
        appPackageName = defaultCreative.getDownAppPackage();
        // 1:直接下载； 其他：内嵌网页打开
        if ("1".equals(defaultCreative.getClickType())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkAndRequestPermission();
            } else {
                toDownloadApp();
            }
        } else {
            Intent intent = new Intent(mContext, XKXWebViewActivity.class);
            intent.putExtra("clickPath", clickPath);
            mContext.startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> list = new ArrayList<String>();

        int hasWriteStoragePermission = mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (list.size() == 0) {
            toDownloadApp();
        } else {
            String[] permissions = new String[list.size()];
            list.toArray(permissions);
            ((Activity) mContext).requestPermissions(permissions, 1024);
        }
    }

    /**
     * Connects each download event to its tracking POSTs; active-progress and idle events are not
     * reported.
     */
    private void toDownloadApp() {
        String subName = clickPath.substring(clickPath.lastIndexOf("/") + 1);
        XKXDownloadUtils downloadUtils = new XKXDownloadUtils(mContext, new AppDownloadListener() {

            @Override
            public void onDownloadStart() {
                listenDownloadStart();
            }

            @Override
            public void onDownloadPaused(long totalLength, long progress) {
                listenDownloadPause();
            }

            @Override
            public void onDownloadComplete() {
                listenDownloadCompleted();
            }

            @Override
            public void onDownloadFailed(long totalLength, long progress) {
                listenDownloadFail();
            }

            @Override
            public void onDownloadActive(long totalLength, long progress) {

            }

            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadInstalled() {
                listenDownloadInstall();
            }
        });

        // 下载地址 下载完成时要显示的应用名字 应用包名
        downloadUtils.downloadApk(clickPath, appName, appPackageName);
    }

    /**
     * 设置音量
     *
     * @param volume
     * @param vv         (VideoView)Object
     */
    private void setVolume(float volume, Object vv) {
        try {
            Class<?> c_videoView = Class.forName("android.widget.VideoView");
            Field f_mMediaPlayer = c_videoView.getDeclaredField("mMediaPlayer");
            f_mMediaPlayer.setAccessible(true);
            Object mp = f_mMediaPlayer.get(vv);
            ((MediaPlayer) mp).setVolume(volume, volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadImageSuccess() {
        renderNum++; //多图计数
        if (isSingle) {
            renderNum = 0;
            feedTemplateCallBack.onDefaultRenderSuccess(this);
        } else {
            if (renderNum == IMAGE_NUMBER) {   //多图片全部加载成功才回调渲染成功
                renderNum = 0;
                feedTemplateCallBack.onDefaultRenderSuccess(this);
            }
        }

    }

    /**
     * 是否视频广告
     */
    public boolean isAdVideo() {
        // Type "2" is the video layout.
        return defaultCreative.getInfoFlowType().equals("2");
    }

    /**
     * 暂停视频（保留可播放状态）
     */
    public void pause() {
        // Unlike pauseVideo, this leaves isCanPlay unchanged, so a later resume() or attach starts
        // playback again.
        if (defaultCreative.getInfoFlowType().equals("2") && mVideoView != null) {
            LogConsole.d(TAG,"视频暂停 view pause");
            setPlayState(PAUSE);
            mVideoView.pause();
        }
    }

    /**
     * 暂停视频
     */
    public void pauseVideo() {
        // Clears isCanPlay, so neither resume() nor a later preparation starts playback until
        // startVideo runs.
        if (defaultCreative.getInfoFlowType().equals("2") && mVideoView != null) {
            isCanPlay = false;
            LogConsole.d(TAG,"视频暂停 view pause");
            setPlayState(PAUSE);
            mVideoView.pause();
        }
    }

    /**
     * 停止视频
     */
    public void destory() {
        // Releases the player and nulls mVideoView; afterwards pause, pauseVideo and startVideo
        // skip playback through their null checks. The play button and cover are shown again.
        if (defaultCreative.getInfoFlowType().equals("2")) {
            if (mVideoView != null) {
                LogConsole.d(TAG,"视频停止 view stop");
                mVideoView.stopPlayback();
                mVideoView = null;
            }
            ivPlay.setVisibility(View.VISIBLE);
            ivCover.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 停止视频并回到开头
     */
    public void stopVideo() {
        if (!defaultCreative.getInfoFlowType().equals("2")) {
            return;
        }
        // Pauses through pauseVideo, which also updates the state views, then rewinds to position
        // 0.
        isCanPlay = false;
        pauseVideo();
        mVideoView.seekTo(0);
    }

    /**
     * 恢复视频
     */
    public void resume() {
        // Shows the cover first. Plays only when allowed and when the view is on screen; otherwise
        // it pauses and clears isCanPlay.
        if (!defaultCreative.getInfoFlowType().equals("2")) {
            return;
        }
        ivCover.setVisibility(View.VISIBLE);
        if (!isCanPlay) {
            return;
        }
        if (defaultCreative.getInfoFlowType().equals("2") && isOnWindow()) {
            progressBar.setVisibility(View.VISIBLE);
            ivPlay.setVisibility(View.GONE);
            LogConsole.d(TAG,"视频开始 view start");
            mVideoView.start();
        } else {
            pauseVideo();
        }
    }

    //开始视频
    public void startVideo() {
        // Sets isCanPlay even when playback cannot start now; in the else branch pauseVideo clears
        // it again.
        isCanPlay = true;
        if (defaultCreative.getInfoFlowType().equals("2") && isOnWindow() && mVideoView != null) {
            // Only the first start sets startTime, so a resumed play keeps timing from the
            // original start until validPlayListenUrls resets it.
            if (startTime == 0) startTime = System.currentTimeMillis();
            setPlayState(PLAY);
            LogConsole.d(TAG,"视频开始 view start");
            mVideoView.start();
        } else {
            pauseVideo();
        }
    }


    /**
     * Handler() binds to the Looper of the thread that constructs this view, so the ticks run on
     * that thread.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself every 1000 ms and shows duration minus position; for example a 30000 ms video
     * at 12000 ms shows 18000 ms left. It is removed only in onPrepared before reposting and in
     * onDetachedFromWindow.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            //已播放的时长距离结束的时间
            if (mVideoView != null) {
                tvPlaytime.setText(UtilsTool.formatTextViewDuration(mVideoView.getDuration() - mVideoView.getCurrentPosition()));
            }
            handler.postDelayed(run, 1000);
        }
    };


    /**
     * Treats a screen position of exactly (0, 0) as off screen; any other position counts as on
     * screen, even if the view is only partly visible.
     */
    private boolean isOnWindow() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        if (x == 0 && y == 0) {
            return false;
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 图片创意没有视频控件: 展示即曝光
        if (!isAdVideo()) {
            if (impressionFlag) {
                impressionFlag = false;
                feedTemplateCallBack.onDefaultAdShow();
            }
            return;
        }
        if (isFirst) {
            if (DeviceUtils.isWifiConnected()) {
                isCanPlay = true;
            }
            isFirst = false;
        }
        // 在window上那次 开始播放
        if (isCanPlay) {
            resume();
        } else {
            setPlayState(STOP);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        LogConsole.d(TAG,"onDetcchedFromWindow " + getTag());
        validPlayListenUrls();
        handler.removeCallbacks(run);
        super.onDetachedFromWindow();
    }

    /**
     * 开始下载
     */
    private void listenDownloadStart() {
        // Each listenDownload method lazily gets the HttpService singleton and POSTs once to every
        // URL in its list, logging when the list is null.
        if (httpService == null)
            httpService = HttpService.getInstance();
        if (downloadStartUrlList != null) {
            for (int i = 0; i < downloadStartUrlList.size(); i++) {
                Log.e(TAG, "listenDownloadStart");
                httpService.commonPost(downloadStartUrlList.get(i), mContext);
            }
        } else {
            Log.e(TAG, "downloadStartUrlList is null");
        }
    }

    /**
     * 下载暂停
     */
    private void listenDownloadPause() {
        // Fires on every pause callback, so repeated pauses post the pause URLs again.
        if (httpService == null)
            httpService = HttpService.getInstance();
        if (downloadPauseUrlList != null) {
            for (int i = 0; i < downloadPauseUrlList.size(); i++) {
                Log.e(TAG, "listenDownloadPause");
                httpService.commonPost(downloadPauseUrlList.get(i), mContext);
            }
        } else {
            Log.e(TAG, "downloadPauseUrlList is null");
        }
    }

    /**
     * 下载完成
     */
    private void listenDownloadCompleted() {
        if (httpService == null)
            httpService = HttpService.getInstance();
        if (downloadCompletedUrlList != null) {
            for (int i = 0; i < downloadCompletedUrlList.size(); i++) {
                Log.e(TAG, "listenDownloadCompleted");
                httpService.commonPost(downloadCompletedUrlList.get(i), mContext);
            }
        } else {
            Log.e(TAG, "downloadCompletedUrlList is null");
        }
    }

    /**
     * 下载失败
     */
    private void listenDownloadFail() {
        if (httpService == null)
            httpService = HttpService.getInstance();
        if (downloadFailUrlList != null) {
            for (int i = 0; i < downloadFailUrlList.size(); i++) {
                Log.e(TAG, "listenDownloadFail");
                httpService.commonPost(downloadFailUrlList.get(i), mContext);
            }
        } else {
            Log.e(TAG, "downloadFailUrlList is null");
        }
    }

    /**
     * 安装完成
     */
    private void listenDownloadInstall() {
        if (httpService == null)
            httpService = HttpService.getInstance();
        if (downloadInstallUrlList != null) {
            for (int i = 0; i < downloadInstallUrlList.size(); i++) {
                Log.e(TAG, "listenDownloadInstall");
                httpService.commonPost(downloadInstallUrlList.get(i), mContext);
            }
        } else {
            Log.e(TAG, "downloadInstallUrlList is null");
        }
    }

    /**
     * 有效播放监测
     */
    private void validPlayListenUrls() {
        // Runs on completion and on detach. While timing is active and the report is still
        // pending, it computes the milliseconds since startTime and posts to every valid-play URL
        // once that reaches keepDuration seconds; for example "5" needs at least 5000 ms.
        if (keepDurationFlag && startTime > 0) {
            endTime = System.currentTimeMillis();
            long playDuration = endTime - startTime;
            LogConsole.d(TAG,"有效播放时间：" + playDuration / 1000 + " 秒 " + "服务器有效播放时间：" + keepDuration + " 秒");
            // An empty keepDuration never qualifies, so no valid-play report is sent.
            if (!TextUtils.isEmpty(keepDuration) && playDuration >= Integer.parseInt(keepDuration) * 1000) {
                if (httpService == null)
                    httpService = HttpService.getInstance();
                if (validPlayListenUrls != null) {
                    // The flag is cleared only when a URL list exists, so with a null list the
                    // check repeats on later intervals.
                    keepDurationFlag = false;
                    for (int i = 0; i < validPlayListenUrls.size(); i++) {
                        LogConsole.d(TAG,"DSP--视频播放有效时长 ", "ll");
                        httpService.commonPost(validPlayListenUrls.get(i), mContext);
                    }
                } else {
                    LogConsole.e(TAG, "validPlayListenUrls is null");
                }
            }
            // Reset whether or not the threshold was met, so the next interval starts timing from
            // the next start or preparation.
            startTime = 0;
        }

    }
}
