/*
 * Runs one repeating callback on the main thread: startInterval drops any earlier run and posts
 * the first call one interval later, then each run posts the next one before calling back, until
 * killTimer removes it.
 */
package com.mivanix.adsdk.tools;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls back every interval on the main thread until killTimer.
 */
public class BaseTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick;

    public interface TimerCallBack {
        void callback();
    }

    public void startInterval(final int interval, final TimerCallBack timerCallBack) {
        killTimer();
        tick = new Runnable() {
            @Override
            public void run() {
                // The next run is posted before the callback, so a callback that calls killTimer
                // removes that post and ends the timer.
                handler.postDelayed(this, interval);
                timerCallBack.callback();
            }
        };
        handler.postDelayed(tick, interval);
    }

    public void killTimer() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }

    public boolean isRunning() {
        return tick != null;
    }
}
