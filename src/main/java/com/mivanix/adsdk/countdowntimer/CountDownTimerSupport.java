package com.mivanix.adsdk.countdowntimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main thread that can be paused and resumed.
 * onTick gets the time left at the start and after each interval while a whole interval is
 * left; the last part shorter than an interval passes without a tick, then onFinish runs.
 */
public class CountDownTimerSupport {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCountDownTimerListener listener;

    private boolean running;
    private boolean paused;
    /** SystemClock.elapsedRealtime() at which the countdown ends, while running and not paused. */
    private long endTime;
    /** Time left when paused. */
    private long millisLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                millisLeft = 0;
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            if (left < countDownInterval) {
                handler.postDelayed(this, left);
                return;
            }
            long tickStart = SystemClock.elapsedRealtime();
            if (listener != null) {
                listener.onTick(left);
            }
            if (!running || paused) {
                // The listener stopped or paused the timer.
                return;
            }
            // Keep ticks on the interval even when onTick takes time.
            long delay = countDownInterval - (SystemClock.elapsedRealtime() - tickStart);
            while (delay < 0) {
                delay += countDownInterval;
            }
            handler.postDelayed(this, delay);
        }
    };

    public CountDownTimerSupport(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
        this.listener = listener;
    }

    /**
     * Starts (or restarts) the countdown from the full time; the first tick is posted at once.
     */
    public void start() {
        handler.removeCallbacks(tick);
        running = true;
        paused = false;
        endTime = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(tick);
    }

    /**
     * Stops the ticks and keeps the time left; does nothing unless running.
     */
    public void pause() {
        if (!running || paused) {
            return;
        }
        handler.removeCallbacks(tick);
        millisLeft = Math.max(0, endTime - SystemClock.elapsedRealtime());
        paused = true;
    }

    /**
     * Continues a paused countdown from the time left, with a tick at once; does nothing unless
     * paused (so not before start, nor after stop or the finish).
     */
    public void resume() {
        if (!running || !paused) {
            return;
        }
        paused = false;
        endTime = SystemClock.elapsedRealtime() + millisLeft;
        handler.post(tick);
    }

    /**
     * Cancels the countdown; onFinish is not called.
     */
    public void stop() {
        handler.removeCallbacks(tick);
        running = false;
        paused = false;
    }
}
