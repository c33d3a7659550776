/*
 * Turns touches into taps: it stamps the time of each press and, when the release comes under 800
 * ms later, calls onAction with the release point cast to int. Every event is consumed, tap or
 * not.
 */
package com.mivanix.adsdk.def;

import android.view.MotionEvent;
import android.view.View;

public abstract class AdClickListener implements View.OnTouchListener {
    long last = 0;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                last = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_UP: {
                long dis = System.currentTimeMillis() - last;
                // A press at t=1000 ms with release at 1799 fires; a release at 1800 does not.
                if (dis < 800) {
                    onAction((int) motionEvent.getX(), (int) motionEvent.getY());
                    return true;
                }
                break;
            }

        }
        return true;
    }

    public abstract void onAction(int x, int y);
}
