/*
 * Shows a full-screen portrait reward video ad from the data in the launching Intent. The video
 * plays from a proxy URL in a VideoView, and a countdown drives the ring progress bar and the
 * seconds text. The first onPrepared starts the countdown, which pauses during buffering, on
 * errors, while the close dialog is open and in onPause. When it finishes, the completion panel
 * appears and the player is torn down. Ad events (show, complete, click, close, failure, destroy,
 * startDownload) are posted as MessageEvent objects on XKXEventBus, and a click opens
 * XKXWebViewActivity or, for clickType "1", posts startDownload once storage permission is
 * settled.
 */
package com.mivanix.adsdk.rewardvideo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.mivanix.adsdk.R;
import com.mivanix.adsdk.countdowntimer.CountDownTimerSupport;
import com.mivanix.adsdk.countdowntimer.OnCountDownTimerListener;
import com.mivanix.adsdk.eventbus.XKXEventBus;
import com.mivanix.adsdk.imageloader.XKXImageLoader;
import com.mivanix.adsdk.tools.FileUtils;
import com.mivanix.adsdk.widget.AdCloseDialog;
import com.mivanix.adsdk.widget.RoundProgressBar;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RewardVideoVerticalScreenActivity extends Activity implements View.OnClickListener {
    public String permissionsWRITE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private ProgressBar mProgressBar;
    private ImageView ivClose, ivColseLeft;
    private ImageView ivSound;
    private RelativeLayout rlPlayCompleted;
    private RelativeLayout rlCountDownTimer;
    private String clickPath;//点击广告跳转地址
    private String creativeTitle;//广告主标题
    private String creativeCover;//广告主图
    /**
     * Set only in onPause, and only when the video was actually playing, so onResume restarts only
     * playback this activity stopped itself.
     */
    private boolean isPause;//是否被暂停
    private String clickType;//广告点击模式
    private String proxyUrl;//视频播放代理链接
    /**
     * True while AdCloseDialog is open; onResume returns early then, so neither the video nor the
     * countdown restarts behind the dialog.
     */
    private boolean isDialog;//弹框是否显示
    /**
     * Set by startVideo and cleared on the first onPrepared, so a later prepare of the same
     * activity cannot post onADShow again or create a second countdown.
     */
    private boolean isFirstPlay;//是否第一次播放视频
    private CountDownTimerSupport countDownTimer;
    private TextView tvCountDownTimer;
    private RoundProgressBar mRoundProgressBar;
    /**
     * Whole seconds parsed from the "duration" extra; stays 0 when that extra is empty or missing.
     */
    private int countdownTime;//倒计时总时间
    /**
     * Milliseconds from VideoView.getCurrentPosition, captured in onPause and used by onResume to
     * seek back.
     */
    private int currentPosition = 0;//暂停时记录当前播放位置
    private boolean isMute = false;//是否静音
    private VideoView mVideoView;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_reward_video_v);
        // initView must come first: it reads proxyUrl from the Intent and installs the prepared,
        // error and info listeners that startVideo's playback relies on.
        initView();
        startVideo();
    }

    /**
     * 初始化播放视频
     */
    private void startVideo() {
        isFirstPlay = true;
        // A null or empty URL only posts onAdFailed; no playback starts, so onPrepared never
        // fires, the spinner stays visible and no countdown is created.
        if (!TextUtils.isEmpty(proxyUrl)) {
            mVideoView.setVideoPath(proxyUrl);
            mVideoView.start();
        } else {
            onAdFailed("url is null");
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountDownTimer() {
        // Total time in milliseconds plus 50, ticking every 100 ms; with countdownTime 15 the
        // timer runs for 15050 ms.
        countDownTimer = new CountDownTimerSupport(countdownTime * 1000 + 50, 100);
        countDownTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates toward zero, so 14950 ms left shows 14 and anything
                // under 1000 ms shows 0.
                int s = (int) (millisUntilFinished / 1000);
                if (s < 0) {
                    tvCountDownTimer.setText("0");
                } else {
                    tvCountDownTimer.setText("" + s);
                }
                // Percent of the ad time still left, computed in long because millisUntilFinished
                // is long: 7500 ms of a 15 s ad gives 750000 / 15000 = 50, and the extra 50 ms at
                // the start gives 1505000 / 15000 = 100.
                mRoundProgressBar.setProgress((int) (millisUntilFinished * 100 / (countdownTime * 1000)));
            }

            @Override
            public void onFinish() {
                // Finishing the countdown is what completes the reward: the completion panel
                // replaces the timer and the dialog-opening close button is hidden.
                tvCountDownTimer.setText("0");
                rlPlayCompleted.setVisibility(View.VISIBLE);
                rlCountDownTimer.setVisibility(View.GONE);
                ivClose.setVisibility(View.GONE);
                // mVideoView is set to null after stopping, so onPause, onResume, onDestroy,
                // doKeep and the iv_close branch all skip the released player from then on.
                if (mVideoView != null) {
                    onVideoComplete();
                    mVideoView.stopPlayback();
                    mVideoView = null;
                }
            }
        });
        countDownTimer.start();
    }

    /**
     * 初始化圆环倒计时
     */
    private void initRoundProgressBar() {
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        // Track colour is a translucent grey and progress is white; the ring's own text is turned
        // off because tv_downtime shows the seconds.
        mRoundProgressBar.setStyle(0);
        mRoundProgressBar.setCircleColor(0x66D8D8D8);
        mRoundProgressBar.setCircleProgressColor(Color.WHITE);
        mRoundProgressBar.setTextIsDisplayable(false);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initView() {
        Intent intent = getIntent();
        String videoMuteStatus = intent.getStringExtra("videoMuteStatus");//0静音；1播放
        // Only "0" mutes; any other value, or a missing extra, keeps sound on.
        if ("0".equals(videoMuteStatus)) {
            isMute = true;
        }
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        clickType = intent.getStringExtra("clickType");//0点击跳转链接；1点击下载文件
        creativeTitle = intent.getStringExtra("creativeTitle");//广告主标题
        String creativeDesc = intent.getStringExtra("creativeDesc");//描述
        creativeCover = intent.getStringExtra("creativeCover");//广告主图
        proxyUrl = intent.getStringExtra("proxyUrl");//视频播放代理链接
        clickPath = intent.getStringExtra("clickPath");//落地页
        String duration = intent.getStringExtra("duration");//广告时长
        if (!TextUtils.isEmpty(duration)) {
            // A non-numeric duration makes Integer.parseInt throw NumberFormatException out of
            // onCreate.
            countdownTime = Integer.parseInt(duration);
        }

        initRoundProgressBar();
        tvCountDownTimer = (TextView) findViewById(R.id.tv_downtime);
        //播放完成后界面
        rlPlayCompleted = (RelativeLayout) findViewById(R.id.rl_paly_completed);
        RelativeLayout rlPlayCompletedClick = (RelativeLayout) findViewById(R.id.rl_paly_completed_click);
        rlPlayCompletedClick.setOnClickListener(this);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        ivColseLeft = (ImageView) findViewById(R.id.iv_close_left);
        ivColseLeft.setOnClickListener(this);
        ivSound = (ImageView) findViewById(R.id.iv_sound);
        ivSound.setOnClickListener(this);
        rlCountDownTimer = (RelativeLayout) findViewById(R.id.rl_countDownTimer);
        mVideoView = (VideoView) findViewById(R.id.vv_ad);
        //底部广告
        RelativeLayout rlAdBottom = (RelativeLayout) findViewById(R.id.rl_ad_bottom);
        rlAdBottom.setOnClickListener(this);
        TextView tvTitleBottom = (TextView) findViewById(R.id.tv_title_bottom);
        TextView tvDesBottom = (TextView) findViewById(R.id.tv_des_bottom);
        ImageView ivTitleBottom = (ImageView) findViewById(R.id.iv_title_bottom);
        ImageView ivCompleteAd = (ImageView) findViewById(R.id.iv_complete_ad);
        TextView tvCompleteTitle = (TextView) findViewById(R.id.tv_complete_title);
        TextView tvCompleteDes = (TextView) findViewById(R.id.tv_complete_des);

        if (!TextUtils.isEmpty(creativeTitle)) {
            tvTitleBottom.setText(creativeTitle);
            tvCompleteTitle.setText(creativeTitle);
        }
        if (!TextUtils.isEmpty(creativeDesc)) {
            tvCompleteDes.setText(creativeDesc);
            tvDesBottom.setText(creativeDesc);
        }
        XKXImageLoader xkxImageLoader = XKXImageLoader.getInstance();
        // The same cover image goes to both the bottom bar and the completion panel.
        xkxImageLoader.displayImage(creativeCover, ivTitleBottom, true);
        xkxImageLoader.displayImage(creativeCover, ivCompleteAd, true);
        // Restarting with looping on keeps the video running until the countdown ends, so the
        // reward depends on the timer rather than on the clip's length.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
                mp.setLooping(true);
            }
        });
        //当播放或者准备过程中出现错误调用
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("VideoView", "onError");
                // Posts the failure and freezes the countdown; returning false leaves VideoView to
                // run its own error handling afterwards.
                onAdFailed("VideoView Error");
                if (countDownTimer != null) {
                    countDownTimer.pause();
                }
                return false;
            }
        });
        //播放过程中开始或结束缓冲时暂停或恢复倒计时
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.d("VideoView", String.valueOf(what));
                // Buffering pauses the countdown and the end of buffering resumes it, so the
                // reward time advances only while video is actually shown.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    Log.d("VideoView", "缓冲");
                    if (countDownTimer != null) {
                        countDownTimer.pause();
                    }
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (countDownTimer != null) {
                        countDownTimer.resume();
                    }
                }
                // Returning false marks the info event as not handled here.
                return false;
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Volume is reapplied on every prepare because a newly prepared MediaPlayer plays
                // at full volume regardless of isMute.
                selectMute();//设置静音
                Log.d("VideoView", "onPrepared");
                if (isFirstPlay) {
                    isFirstPlay = false;
                    // Hides the loading spinner once the first frame can play, then posts the show
                    // event and starts the countdown.
                    if (mProgressBar.getVisibility() == View.VISIBLE) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    onADShow();
                    startCountDownTimer();
                }
            }
        });

    }

    /**
     * 选择是否要静音
     */
    private void selectMute() {
        // The icon always reflects the current isMute state, so toggling and re-preparing stay in
        // sync.
        if (isMute) {
            ivSound.setImageResource(R.mipmap.icon_mute);
            setVolume(0.0f, mVideoView);
        } else {
            ivSound.setImageResource(R.mipmap.icon_sound);
            setVolume(1.0f, mVideoView);
        }
    }

    /**
     * 设置音量
     *
     * @param volume     0为静音，1为正常声音
     * @param videoView  VideoView控件
     */
    private void setVolume(float volume, Object videoView) {
        try {
            // VideoView offers no public volume call, so its private mMediaPlayer field is read by
            // reflection. If the field is missing or null, or videoView is null after onFinish,
            // the exception is caught and printed and the volume stays as it was.
            Field f = Class.forName("android.widget.VideoView").getDeclaredField("mMediaPlayer");
            f.setAccessible(true);
            ((MediaPlayer) f.get(videoView)).setVolume(volume, volume);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_sound) {//选择静音和正常模式
            // Flips the flag and applies it immediately to the running player.
            isMute = !isMute;
            selectMute();
        } else if (id == R.id.rl_paly_completed_click) {//视频播放完成界面广告
            // The completion panel and the bottom bar lead to the same click handling.
            onADClick();
        } else if (id == R.id.rl_ad_bottom) {//点击底部广告
            onADClick();
        } else if (id == R.id.iv_close_left) {//关闭广告
            // The left close button ends the ad at once without a dialog; onDestroy then posts
            // onDestroy after this onADClose.
            onADClose();
            finish();
        } else if (id == R.id.iv_close) {//弹框提示
            //正在播放时关闭
            if (mVideoView != null && mVideoView.isPlaying()) {
                mVideoView.pause();
            }
            if (countDownTimer != null) {
                countDownTimer.pause();
            }
            final AdCloseDialog dialog = new AdCloseDialog(this);
            dialog.show();
            // Marks the dialog as open so a background/foreground round trip does not resume
            // playback under it.
            isDialog = true;
            dialog.setClicklistener(new AdCloseDialog.ClickListenerInterface() {
                @Override
                public void doColse() {//关闭广告
                    RewardVideoVerticalScreenActivity.this.onADClose();
                    dialog.cancel();
                    isDialog = false;
                    finish();
                }

                @Override
                public void doKeep() {//继续观看
                    // Continue watching clears the dialog flag and restarts both the video and the
                    // countdown from where they were paused.
                    dialog.cancel();
                    isDialog = false;
                    if (mVideoView != null) {
                        mVideoView.start();
                    }
                    if (countDownTimer != null) {
                        countDownTimer.resume();
                    }
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        // onDestroy is posted before the timer and the player are stopped.
        XKXEventBus.getDefault().post(new MessageEvent("onDestroy"));
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * 清除缓存
     */
    public void clearCahce() {
        try {
            // Deletes the cached video files; an IOException is only printed.
            FileUtils.cleanVideoCacheDir(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否缺少对应的权限
     */
    private boolean lacksPermission(Context context, String permission) {
        // Returns true only when the permission is explicitly denied for the given context.
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    /**
     * 广告展示回调消息
     */
    private void onADShow() {
        MessageEvent msg = new MessageEvent("onADShow");
        XKXEventBus.getDefault().post(msg);
    }

    /**
     * 视频播放完成回调消息
     */
    private void onVideoComplete() {
        MessageEvent msg = new MessageEvent("onVideoComplete");
        XKXEventBus.getDefault().post(msg);
    }

    /**
     * Request code used to match this activity's permission request in onRequestPermissionsResult.
     */
    private static final int PERMISSION_CODE = 0x0400;

    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // Any single denial returns false; an empty array returns true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The warning appears only for this request code with a denial; any other outcome,
        // including other request codes, posts startDownload.
        if (requestCode == PERMISSION_CODE && !hasAllPermissionsGranted(grantResults)) {
            //警示
            Toast.makeText(this, "应用缺少必要的权限！", Toast.LENGTH_LONG).show();
        } else {
            MessageEvent msg = new MessageEvent("startDownload");
            XKXEventBus.getDefault().post(msg);
        }
    }

    /**
     * 广告点击回调消息
     */
    private void onADClick() {
        // The click is reported before acting on it, whichever path follows.
        MessageEvent msg = new MessageEvent("onADClick");
        XKXEventBus.getDefault().post(msg);
        // "1" means download; any other value, including null, opens the landing page in
        // XKXWebViewActivity.
        if ("1".equals(clickType)) {
            // Runtime permission checks exist only from Android M; older versions start the
            // download directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkAndRequestPermission();
            } else {
                MessageEvent msgDown = new MessageEvent("startDownload");
                XKXEventBus.getDefault().post(msgDown);
            }
        } else {
            Intent intent = new Intent(this, XKXWebViewActivity.class);
            intent.putExtra("clickPath", clickPath);
            startActivity(intent);
        }
    }

    /**
     * 6.0权限申请
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        // Only external-storage write access is checked and requested here.
        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 权限都已经有了，直接开始下载
        if (lackedPermission.size() == 0) {
            MessageEvent msg = new MessageEvent("startDownload");
            XKXEventBus.getDefault().post(msg);
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // The outcome arrives asynchronously in onRequestPermissionsResult, which decides
            // whether to post startDownload.
            requestPermissions(requestPermissions, PERMISSION_CODE);
        }
    }


    /**
     * 广告播放错误回调消息
     */
    private void onAdFailed(String message) {
        // Failures carry a reason string along with the event name.
        MessageEvent msg = new MessageEvent("onAdFailed", message);
        XKXEventBus.getDefault().post(msg);
    }

    /**
     * 广告关闭回调消息
     */
    private void onADClose() {
        MessageEvent msg = new MessageEvent("onADClose");
        XKXEventBus.getDefault().post(msg);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // With the dialog open, the method returns before the countdown resume too, so doKeep
        // stays the only path that restarts playback and timer.
        if (isDialog) {
            return;
        }
        //设置视频暂停后从上次暂停时间播放
        if (mVideoView != null && !mVideoView.isPlaying() && isPause) {
            // A remembered position is seeked to first. A player that was only paused is still
            // prepared and starts at once; a reopened one sets the volume when prepared and starts
            // again once the seek completes. VideoView holds the seek until it is prepared.
            if (currentPosition > 0) {
                mVideoView.seekTo(currentPosition);
                // This replaces the listener installed in initView for the rest of the activity's
                // life, so later prepares only reapply mute and register the seek-complete start.
                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        selectMute();
                        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(MediaPlayer mp) {
                                mVideoView.start();
                            }
                        });
                    }
                });
                mVideoView.start();
            } else {
                mVideoView.start();
            }
            // Cleared so a later resume without a new onPause does not restart or seek again.
            isPause = false;
        }
        // Runs on every resume without the dialog; before the first onPrepared the timer is still
        // null and nothing happens.
        if (countDownTimer != null) {
            countDownTimer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null && mVideoView.isPlaying()) {
            // The position is saved only while playing; a video already paused by the close dialog
            // keeps its earlier position and leaves isPause unchanged.
            currentPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
            isPause = true;
        }
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
    }

    @Override
    public void onBackPressed() {

    }
}
