package com.mivanix.adsdk.countdowntimer;

/**
 * Hears a {@link CountDownTimerSupport}; both methods run on the main thread.
 */
public interface OnCountDownTimerListener {

    /**
     * Called at the start and then once per interval while at least one interval is left.
     */
    void onTick(long millisUntilFinished);

    /**
     * Called once when the time is up; not called after stop().
     */
    void onFinish();
}
