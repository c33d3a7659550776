/*
 * Tests XKXSplashTest, which asks three networks for a splash at once and shows the first one that
 * presents. Each shadow below checks noFill: a named network answers with its own failure
 * callback, posted to the main looper, and any other runs the shadowed class's own code through
 * Shadow.invokeConstructor or a @Direct reflector. Each case then checks the listener's events,
 * which container is visible and that exactly one exposure is sent.
 */
package com.mivanix.adsdk.awo;

import static com.mivanix.adsdk.TestServer.requests;
import static com.mivanix.adsdk.TestServer.waitFor;
import static com.mivanix.adsdk.TestServer.waitForRequest;
import static com.mivanix.adsdk.TestServer.third;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.mivanix.adsdk.AdEvents;
import com.mivanix.adsdk.R;
import com.mivanix.adsdk.TestServer;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * XKXSplashTest asks the three networks with ids of its own, so the stand-ins always fill; these
 * shadows let a test make chosen networks answer "no ad" through their own failure callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {XKXSplashTestTest.BaiduNoFill.class, XKXSplashTestTest.TencentNoFill.class,
        XKXSplashTestTest.CsjNoFill.class})
public class XKXSplashTestTest {
    // Static so that the shadow objects, which Robolectric creates itself, can read it. Each case
    // clears and refills it with names from baidu, tencent and csj.
    static final Set<String> noFill = new HashSet<>();

    // Posting instead of calling at once keeps the failure asynchronous, so it reaches the splash
    // after the load call has returned.
    private static void answer(Runnable failure) {
        new Handler(Looper.getMainLooper()).post(failure);
    }

    @Implements(SplashAd.class)
    public static class BaiduNoFill {
        @RealObject
        private SplashAd real;

        /**
         * The Baidu request goes through the constructor here. Without a no-fill it runs
         * SplashAd's own constructor on the same object; otherwise it only posts onAdFailed.
         */
        @Implementation
        protected void __constructor__(Activity activity, ViewGroup parent, final SplashAdListener listener,
                                       String id, boolean flag) {
            if (!noFill.contains("baidu")) {
                Shadow.invokeConstructor(SplashAd.class, real, from(Activity.class, activity),
                        from(ViewGroup.class, parent), from(SplashAdListener.class, listener),
                        from(String.class, id), from(boolean.class, flag));
                return;
            }
            answer(() -> listener.onAdFailed("no fill"));
        }
    }

    @Implements(SplashAD.class)
    public static class TencentNoFill {
        @RealObject
        private SplashAD real;

        @Implementation
        protected void fetchAndShowIn(ViewGroup container) {
            // The reflector reaches the private listener field and, through @Direct, the
            // fetchAndShowIn that this shadow replaces.
            final TencentSplash splash = reflector(TencentSplash.class, real);
            if (!noFill.contains("tencent")) {
                splash.fetchAndShowIn(container);
                return;
            }
            // Tencent's no-fill uses error code 5004, which the all-fail case expects in its
            // failure message.
            answer(() -> splash.getListener().onNoAD(new AdError(5004, "no fill")));
        }
    }

    // getListener reads SplashAD's listener field, and fetchAndShowIn calls the method past
    // TencentNoFill.
    @ForType(SplashAD.class)
    public interface TencentSplash {
        @Accessor("listener")
        SplashADListener getListener();

        @Direct
        void fetchAndShowIn(ViewGroup container);
    }

    @Implements(TTAdNative.class)
    public static class CsjNoFill {
        @RealObject
        private TTAdNative real;

        @Implementation
        protected void loadSplashAd(AdSlot slot, final TTAdNative.SplashAdListener listener, int timeout) {
            if (!noFill.contains("csj")) {
                reflector(CsjNative.class, real).loadSplashAd(slot, listener, timeout);
                return;
            }
            // The csj failure arrives as onError with code -1.
            answer(() -> listener.onError(-1, "no fill"));
        }
    }

    @ForType(TTAdNative.class)
    public interface CsjNative {
        @Direct
        void loadSplashAd(AdSlot slot, TTAdNative.SplashAdListener listener, int timeout);
    }

    private Activity activity;
    private final AdEvents events = new AdEvents();

    @Before
    public void setUp() throws Exception {
        TestServer.root();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theFirstNetworkToPresentWinsAndFailureWaitsForAllThree() throws Exception {
        // Containers are in network order, so containers[i] belongs to winner i + 1: 1 for Baidu,
        // 2 for Tencent and 3 for csj.
        int[] containers = {R.id.rl_show_splash_bd, R.id.rl_show_splash_tx, R.id.rl_show_splash_csj};
        // Each case lists the networks that fail and the expected winner. csj wins when all three
        // fill, then Baidu, then Tencent, and 0 means all fail.
        Object[][] cases = {
                {new String[]{}, 3},
                {new String[]{"csj"}, 1},
                {new String[]{"csj", "baidu"}, 2},
                {new String[]{"csj", "baidu", "tencent"}, 0},
        };
        for (Object[] c : cases) {
            noFill.clear();
            noFill.addAll(Arrays.asList((String[]) c[0]));
            int winner = (Integer) c[1];
            events.clear();
            // A fresh splash is built and put on screen for each case before showAdView is called.
            XKXSplashTest splash = new XKXSplashTest(activity);
            activity.setContentView(splash);
            TestServer.reply(third("1", "slot1", null));
            splash.showAdView(activity, "tag1", 1080, 1920, events);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !events.isEmpty();
                }
            });
            // The dismissal is sent while csj's splash is showing and before any looper time
            // passes. The events must still show only present:3 and success.
            if (winner == 3) {
                // The hidden Baidu ad ends before the winner; the splash goes on.
                splash.listener.onAdDismissed();
                assertEquals(Arrays.asList("present:3", "success"), events);
            }
            // Six seconds of looper time let the winning splash run to its dismissal, or let all
            // three failures arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            if (winner == 0) {
                // Only one failure is reported, carrying Tencent's message and code 0.
                assertEquals(Arrays.asList("failed:tencent:errorcode:5004; errormsg:no fill:0"), events);
                continue;
            }
            assertEquals("winner " + winner, Arrays.asList("present:" + winner, "success", "dismissed"), events);
            // Only the winner's container stays visible; the other two are gone.
            for (int i = 0; i < 3; i++) {
                assertEquals("winner " + winner + ", container " + (i + 1), i + 1 == winner ? View.VISIBLE : View.GONE,
                        splash.findViewById(containers[i]).getVisibility());
            }
            // tv_addesc is visible only with the csj splash.
            assertEquals(winner == 3 ? View.VISIBLE : View.GONE, splash.findViewById(R.id.tv_addesc).getVisibility());
            waitForRequest("POST /listen/exposure?id=1");
            // Exactly one exposure is recorded for the splash's own id, whichever network wins.
            assertEquals(1, requests("POST /listen/exposure?id=1").size());
        }
    }
}
