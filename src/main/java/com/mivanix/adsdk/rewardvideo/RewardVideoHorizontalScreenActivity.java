/*
 * Plays a reward video ad full screen from the proxyUrl intent extra and runs a countdown of the
 * duration extra, in seconds, that must run out before the completion panel appears. Each outcome
 * (show, click, close, failure, completion, download start, destroy) is posted as a MessageEvent
 * on XKXEventBus rather than returned to a caller. The countdown starts on the first prepare and
 * pauses during buffering, errors, onPause and the close dialog. When it finishes, it shows the
 * completed panel, reports completion and stops the VideoView. Lifecycle handlers share isPause,
 * currentPosition and isDialog to decide whether onResume restarts playback.
 */
package com.mivanix.adsdk.rewardvideo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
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

public class RewardVideoHorizontalScreenActivity extends Activity implements View.OnClickListener {

    public String permissionsWRITE = "android.permission.READ_EXTERNAL_STORAGE";
    private VideoView mVideoView;
    private ProgressBar mProgressBar;
    private RelativeLayout rlPlayCompleted;
    private RelativeLayout rlCountDownTimer;
    private RoundProgressBar mRoundProgressBar;

    private TextView tvCountDownTimer;
    private ImageView ivClose;
    private ImageView ivColseLeft;
    private ImageView ivSound;
    private String clickType;
    private String creativeTitle;
    private String creativeDesc;
    private String creativeCover;
    private String proxyUrl;
    private String clickPath;
    /**
     * True when sound is off; set from the videoMuteStatus extra, flipped by the sound button, and
     * applied by selectMute.
     */
    private boolean isMute;
    /**
     * Required viewing time in seconds from the duration extra; stays 0 when the extra is empty.
     */
    private int countdownTime;
    /**
     * Lets only the first prepare start the countdown and report the show.
     */
    private boolean isFirstPlay;
    /**
     * Set only when onPause actually paused a playing video, so onResume restarts playback just in
     * that case.
     */
    private boolean isPause;
    private CountDownTimerSupport countDownTimer;
    /**
     * True while the close dialog is open; onResume then returns early so the video and timer stay
     * paused until the user chooses.
     */
    private boolean isDialog;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal and the fullscreen flags must be set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_reward_video_h);
        initView();
        // initView must run first: it reads proxyUrl and installs the prepared listener that
        // starts the countdown.
        startVideo();
    }

    private void startVideo() {
        isFirstPlay = true;
        // Without a URL the failure is reported and nothing plays, so no prepare happens and the
        // countdown never starts.
        if (TextUtils.isEmpty(proxyUrl)) {
            onAdFailed("url is null");
            return;
        }
        mVideoView.setVideoPath(proxyUrl);
        mVideoView.start();
    }

    private void startCountDownTimer() {
        // The total time gets 50 ms on top of the whole seconds, with a tick every 100 ms; for a
        // duration of 15 that is 15050 ms, and a tick at 15050 ms left shows 15 with the ring at
        // 15050*100/15000 = 100.
        countDownTimer = new CountDownTimerSupport(countdownTime * 1000 + 50, 100);
        countDownTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors, so 14999 ms left shows 14.
                int secondsLeft = (int) (millisUntilFinished / 1000);
                if (secondsLeft < 0) {
                    tvCountDownTimer.setText("0");
                } else {
                    tvCountDownTimer.setText(secondsLeft + "");
                }
                // The ring value falls from 100 toward 0 as time runs out; 7500 ms left of 15 s
                // gives 50.
                mRoundProgressBar.setProgress((int) (millisUntilFinished * 100 / (countdownTime * 1000)));
            }

            @Override
            public void onFinish() {
                tvCountDownTimer.setText("0");
                rlPlayCompleted.setVisibility(View.VISIBLE);
                rlCountDownTimer.setVisibility(View.GONE);
                ivClose.setVisibility(View.GONE);
                // Nulling mVideoView after stopping it makes onPause, onResume, onDestroy and the
                // dialog handlers skip the stopped player.
                if (null != mVideoView) {
                    onVideoComplete();
                    mVideoView.stopPlayback();
                    mVideoView = null;
                }
            }
        });
        countDownTimer.start();
    }

    private void initRoundProgressBar() {
        mRoundProgressBar = findViewById(R.id.roundProgressBar);
        mRoundProgressBar.setStyle(0);
        mRoundProgressBar.setCircleColor(0xffd8d8d8);
        mRoundProgressBar.setCircleProgressColor(0xffffffff);
        mRoundProgressBar.setTextIsDisplayable(false);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initView() {
        Intent intent = getIntent();
        String videoMuteStatus = intent.getStringExtra("videoMuteStatus");
        // Only the string "0" mutes; a missing or other value leaves the sound on.
        if ("0".equals(videoMuteStatus)) {
            isMute = true;
        }
        mProgressBar = findViewById(R.id.progressBar);
        clickType = intent.getStringExtra("clickType");
        creativeTitle = intent.getStringExtra("creativeTitle");
        creativeDesc = intent.getStringExtra("creativeDesc");
        creativeCover = intent.getStringExtra("creativeCover");
        proxyUrl = intent.getStringExtra("proxyUrl");
        clickPath = intent.getStringExtra("clickPath");
        String duration = intent.getStringExtra("duration");
        if (!TextUtils.isEmpty(duration)) {
            countdownTime = Integer.parseInt(duration);
        }
        initRoundProgressBar();
        tvCountDownTimer = findViewById(R.id.tv_downtime);

        rlPlayCompleted = findViewById(R.id.rl_paly_completed);
        RelativeLayout rlPlayCompletedClick = findViewById(R.id.rl_paly_completed_click);
        rlPlayCompletedClick.setOnClickListener(this);
        rlPlayCompleted.setOnClickListener(this);

        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        ivColseLeft = findViewById(R.id.iv_close_left);
        ivColseLeft.setOnClickListener(this);

        ivSound = findViewById(R.id.iv_sound);
        ivSound.setOnClickListener(this);
        rlCountDownTimer = findViewById(R.id.rl_countDownTimer);

        mVideoView = findViewById(R.id.vv_ad);
        RelativeLayout rlAdBottom = findViewById(R.id.rl_ad_bottom);
        rlAdBottom.setOnClickListener(this);

        TextView tvTitleBottom = findViewById(R.id.tv_title_bottom);
        TextView tvDesBottom = findViewById(R.id.tv_des_bottom);
        ImageView ivTitleBottom = findViewById(R.id.iv_title_bottom);
        ImageView ivCompleteAd = findViewById(R.id.iv_complete_ad);
        TextView tvCompleteTitle = findViewById(R.id.tv_complete_title);
        TextView tvCompleteDes = findViewById(R.id.tv_complete_des);

        if (!TextUtils.isEmpty(creativeTitle)) {
            tvTitleBottom.setText(creativeTitle);
            tvCompleteTitle.setText(creativeTitle);
        }
        if (!TextUtils.isEmpty(creativeDesc)) {
            tvCompleteDes.setText(creativeDesc);
            tvDesBottom.setText(creativeDesc);
        }
        // The same cover image fills both the bottom bar and the completion panel.
        XKXImageLoader.getInstance().displayImage(creativeCover, ivTitleBottom, true);
        XKXImageLoader.getInstance().displayImage(creativeCover, ivCompleteAd, true);
        // Restarting on completion keeps the video looping, so a clip shorter than the countdown
        // plays again until the timer finishes.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.start();
                mp.setLooping(true);
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("VideoView", "onError");
                // The failure is reported and the timer paused, so the reward time does not run
                // while nothing plays.
                onAdFailed("VideoView Error");
                if (countDownTimer != null) {
                    countDownTimer.pause();
                }
                return false;
            }
        });
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                Log.d("VideoView", i + "");
                // A buffering stall pauses the countdown and its end resumes it, so only played
                // time counts.
                if (i == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    Log.d("VideoView", "缓冲");
                    if (countDownTimer != null) {
                        countDownTimer.pause();
                    }
                }
                if (i == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (countDownTimer != null) {
                        countDownTimer.resume();
                    }
                }
                return false;
            }
        });
        // 准备监听器
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Volume is set on every prepare, since setVolume acts on whichever MediaPlayer
                // the VideoView holds at that moment.
                selectMute();
                Log.d("VideoView", "onPrepared");
                // Later prepares skip this block, so the show event and the countdown start only
                // once.
                if (isFirstPlay) {
                    isFirstPlay = false;
                    if (mProgressBar.getVisibility() == View.VISIBLE) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    onADShow();
                    startCountDownTimer();
                }
            }
        });
    }

    private void selectMute() {
        if (isMute) {
            ivSound.setImageResource(R.mipmap.icon_mute);
            setVolume(0f, mVideoView);
        } else {
            ivSound.setImageResource(R.mipmap.icon_sound);
            setVolume(1f, mVideoView);
        }
    }

    /**
     * Reads VideoView's private mMediaPlayer field by reflection and sets both channels to value
     * (0 silences, 1 is full volume); any failure, such as the field missing or holding null, is
     * only printed and leaves the volume as it was.
     */
    private void setVolume(float value, Object videoView) {
        try {
            Class<?> c = Class.forName("android.widget.VideoView");
            Field mediaPlayerField = c.getDeclaredField("mMediaPlayer");
            mediaPlayerField.setAccessible(true);
            MediaPlayer mediaPlayer = (MediaPlayer) mediaPlayerField.get(videoView);
            mediaPlayer.setVolume(value, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_sound) {//声音
            // The flag is toggled and then reapplied, so the icon and the volume stay in step with
            // isMute.
            isMute = !isMute;
            selectMute();
        } else if (viewId == R.id.rl_paly_completed_click) {//点击广告
            onADClick();
        } else if (viewId == R.id.rl_ad_bottom) {//点击广告
            onADClick();
        } else if (viewId == R.id.iv_close_left) {//关闭
            // The left close button ends at once, with no confirmation dialog.
            onADClose();
            finish();
        } else if (viewId == R.id.iv_close) {//关闭
            // The video and timer are paused before the dialog, so the viewing time does not run
            // while the user decides.
            if (mVideoView != null && mVideoView.isPlaying()) {
                mVideoView.pause();
            }
            if (countDownTimer != null) {
                countDownTimer.pause();
            }
            final AdCloseDialog closeDialog = new AdCloseDialog(this);
            closeDialog.show();
            isDialog = true;
            closeDialog.setClicklistener(new AdCloseDialog.ClickListenerInterface() {
                // Closing reports the close event before finishing; onDestroy then posts its own
                // event.
                public void doColse() {
                    onADClose();
                    closeDialog.cancel();
                    isDialog = false;
                    finish();
                }

                public void doKeep() {
                    closeDialog.cancel();
                    isDialog = false;
                    // The null check covers a player already stopped by the countdown's finish.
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

    /**
     * Back is swallowed, so the ad can only be left through the close controls.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        // The destroy event is posted before the timer and the player are stopped.
        XKXEventBus.getDefault().post(new MessageEvent("onDestroy"));
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
        if (null != mVideoView) {
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Deletes the video cache directory through FileUtils; an IOException is printed and ignored.
     */
    public void clearCahce() {
        try {
            FileUtils.cleanVideoCacheDir(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the permission is denied; any other result counts as held.
     */
    private boolean lacksPermission(Context context, String s) {
        return ContextCompat.checkSelfPermission(context, s) == PackageManager.PERMISSION_DENIED;
    }

    private void onADShow() {
        XKXEventBus.getDefault().post(new MessageEvent("onADShow"));
    }

    private void onVideoComplete() {
        XKXEventBus.getDefault().post(new MessageEvent("onVideoComplete"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial is reported only for request code 1024; any other code, or all permissions
        // granted, falls through to posting startDownload, and an empty result array counts as all
        // granted.
        if (requestCode == 1024 && !hasAllPermissionsGranted(grantResults)) {
            Toast.makeText(this, "应用缺少必要的权限！", Toast.LENGTH_LONG).show();
        } else {
            XKXEventBus.getDefault().post(new MessageEvent("startDownload"));
        }
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The click event is always posted first; clickType "1" then starts a download, and any other
     * value opens clickPath in XKXWebViewActivity.
     */
    private void onADClick() {
        XKXEventBus.getDefault().post(new MessageEvent("onADClick"));
        if ("1".equals(clickType)) {
            // Runtime permissions exist from Android M on, so earlier versions post the download
            // straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkAndRequestPermission();
            } else {
                XKXEventBus.getDefault().post(new MessageEvent("startDownload"));
            }
        } else {
            Intent intent = new Intent(this, XKXWebViewActivity.class);
            intent.putExtra("clickPath", clickPath);
            startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<>();

        // Only write access to external storage is checked.
        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // 权限都已经有了，直接开始下载
        if (lackedPermission.size() == 0) {
            XKXEventBus.getDefault().post(new MessageEvent("startDownload"));
        } else {

            // 请求所缺少的权限，结果在onRequestPermissionsResult中处理
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // Request code 1024 must match the check in onRequestPermissionsResult.
            requestPermissions(requestPermissions, 1024);
        }
    }

    private void onAdFailed(String message) {
        XKXEventBus.getDefault().post(new MessageEvent("onAdFailed", message));
    }

    private void onADClose() {
        XKXEventBus.getDefault().post(new MessageEvent("onADClose"));
    }

    /**
     * Playback position in ms saved by onPause; 0 means resume without seeking.
     */
    private int currentPosition = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // While the close dialog is open, the video and timer stay paused until doKeep resumes
        // them.
        if (isDialog) {
            return;
        }
        if (mVideoView != null && !mVideoView.isPlaying() && isPause) {
            if (currentPosition > 0) {
                mVideoView.seekTo(currentPosition);
                // This replaces the first-play prepared listener, so later prepares set the volume
                // and restart playback once the seek completes. A player that was only paused is
                // still prepared and starts at once.
                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        selectMute();
                        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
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
            isPause = false;
        }
        // The countdown resumes on every resume outside the dialog, whether or not playback was
        // restarted above.
        if (countDownTimer != null) {
            countDownTimer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved and isPause set only when the video was actually playing; the
        // timer pauses in either case.
        if (mVideoView != null && mVideoView.isPlaying()) {
            currentPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
            isPause = true;
        }
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
    }
}
