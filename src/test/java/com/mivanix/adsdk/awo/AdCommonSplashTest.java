/*
 * Robolectric tests for AdCommonSplash. Each test sets the reply TestServer will send, calls a
 * showAdView overload on a splash placed as the activity's content, and checks the recorded
 * events, the bid and listen requests, the skip label and the views. Time is moved by idling the
 * main looper, which runs the countdown, the dismiss at its end, and the caller's time limit.
 * newSplash clears the shared event list and installs a new view, so loops call it before each
 * round. The own-creative reply OWN comes from AdCommonBannerTest.
 */
package com.mivanix.adsdk.awo;

import static com.mivanix.adsdk.TestServer.requests;
import static com.mivanix.adsdk.TestServer.third;
import static com.mivanix.adsdk.TestServer.tap;
import static com.mivanix.adsdk.TestServer.waitFor;
import static com.mivanix.adsdk.TestServer.waitForClickSinceShow;
import static com.mivanix.adsdk.TestServer.waitForRequest;
import static com.mivanix.adsdk.awo.AdCommonBannerTest.OWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.adsdk.AdEvents;
import com.mivanix.adsdk.R;
import com.mivanix.adsdk.TestServer;
import com.mivanix.adsdk.rewardvideo.XKXWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdCommonSplashTest {
    private Activity activity;
    private AdCommonSplash splash;
    /**
     * Final and shared across rounds; newSplash clears it rather than replacing it.
     */
    private final AdEvents events = new AdEvents();

    @Before
    public void setUp() throws Exception {
        // The returned base URL is ignored here; expected links are built later from fresh calls
        // to root().
        TestServer.root();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        newSplash();
    }

    /**
     * setContentView replaces the previous splash, so each round works on a new attached view.
     */
    private void newSplash() {
        events.clear();
        splash = new AdCommonSplash(activity);
        activity.setContentView(splash);
    }

    private void waitForEvent(final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    /**
     * Advances the main looper clock by millis and runs every task that falls due in that window,
     * such as countdown ticks.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The splash's content holder; after an ad is shown, its first child is the group that holds
     * the drawn ad.
     */
    private ViewGroup container() {
        return splash.findViewById(R.id.rl_show_splash);
    }

    /**
     * The skip label, whose text ends with the seconds left.
     */
    private String skipText() {
        return ((TextView) splash.findViewById(R.id.splash_skip)).getText().toString();
    }

    @Test
    public void ownCreativeShowsFullSizeCountsDownOpensThePageAndEnds() throws Exception {
        TestServer.reply(String.format(OWN, "0"));
        splash.showAdView(activity, "tag1", 1080, 1920, events);
        waitForEvent("success");
        assertEquals(Arrays.asList("present:99", "success"), events);
        // The splash asks for creativetype 4.
        assertTrue(requests("POST /sdk/bid.do").get(0).contains("\"creativetype\":\"4\""));
        waitForRequest("POST /listen/exposure?id=1");
        View image = splash.findViewById(R.id.splash_bg);
        // A positive width shows the splash was laid out, and the image must fill it in both
        // directions.
        assertTrue(splash.getWidth() > 0);
        assertEquals(splash.getWidth(), image.getWidth());
        assertEquals(splash.getHeight(), image.getHeight());

        // The label starts at 5 and drops by one each second, so after 1000 ms it reads 4.
        assertEquals("点击跳过 5", skipText());
        idle(1000);
        assertEquals("点击跳过 4", skipText());
        tap(image, 12, 34);
        waitForRequest("POST /listen/click?id=1&clickX=12&clickY=34&timeInterval=");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(XKXWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(TestServer.root() + "/app/game.apk", opened.getStringExtra("clickPath"));

        // The server's 3 s timeout has passed without a failure: showing stopped it.
        idle(3950);
        // 1000 + 3950 ms is 4.95 s after success, so the label reads 1 and no dismiss has come
        // yet.
        assertEquals("点击跳过 1", skipText());
        assertEquals(Arrays.asList("present:99", "success", "click"), events);
        // Another 100 ms crosses 5 s and ends the ad with a single dismissed event.
        idle(100);
        assertEquals(Arrays.asList("present:99", "success", "click", "dismissed"), events);
        // After the dismiss, the group inside the container has no children left.
        assertEquals(0, ((ViewGroup) container().getChildAt(0)).getChildCount());
    }

    @Test
    public void skipEndsTheAdOnceAndStopsTheCountdown() throws Exception {
        TestServer.reply(String.format(OWN, "0"));
        splash.showAdView(activity, "media1", "pos1", 1080, 1920, events);
        waitForEvent("success");
        idle(2000);
        // Skip at 2 s dismisses at once, with no idling needed.
        splash.findViewById(R.id.rl_skip).performClick();
        assertEquals(Arrays.asList("present:99", "success", "dismissed"), events);
        // Six more seconds pass the point where the countdown would have ended, yet no second
        // dismissed arrives.
        idle(6000);
        assertEquals(3, events.size());
    }

    @Test
    public void ownDownloadCreativeEnqueuesTheApp() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestServer.reply(String.format(OWN, "1"));
        splash.showAdView(activity, "tag1", 1080, 1920, events);
        waitForEvent("success");
        // With click type 1, a tap on the full-size image enqueues a download instead of opening a
        // page.
        tap(splash.findViewById(R.id.splash_bg), 1, 2);
        waitForRequest("POST /listen/dlstart");
        assertEquals("click", events.get(2));
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(TestServer.root() + "/app/game.apk", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void everyOverloadSendsItsIdsAndShows() throws Exception {
        // Entries 0 and 1 are the two id forms, chosen by parity; entry 2 is the process id.
        String[] wanted = {"\"reqtagid\":\"tag1\"", "\"mediaid\":\"m1\",\"posid\":\"p1\"", "\"processId\":\"proc1\""};
        for (int i = 0; i < 8; i++) {
            newSplash();
            TestServer.reply(String.format(OWN, "0"));
            switch (i) {
                case 0: splash.showAdView(activity, "tag1", 1080, 1920, events); break;
                case 1: splash.showAdView(activity, "m1", "p1", 1080, 1920, events); break;
                case 2: splash.showAdView(activity, "tag1", 1080, 1920, "proc1", events); break;
                case 3: splash.showAdView(activity, "m1", "p1", 1080, 1920, "proc1", events); break;
                case 4: splash.showAdView(activity, "tag1", 1080, 1920, 2.0, events); break;
                case 5: splash.showAdView(activity, "m1", "p1", 1080, 1920, 2.0, events); break;
                case 6: splash.showAdView(activity, "tag1", 1080, 1920, 2.0, "proc1", events); break;
                default: splash.showAdView(activity, "m1", "p1", 1080, 1920, 2.0, "proc1", events); break;
            }
            waitForEvent("success");
            assertEquals("overload " + i, Arrays.asList("present:99", "success"), events);
            String bid = requests("POST /sdk/bid.do").get(0);
            // i % 4 >= 2 holds for i = 2, 3, 6 and 7, the overloads that pass proc1. For example,
            // i = 5 must carry m1 and p1 and no processId. The 2.0 time is not checked in the bid.
            assertTrue(bid, bid.contains(wanted[i % 2]) && bid.contains(wanted[2]) == (i % 4 >= 2));
        }
    }

    @Test
    public void eachNetworkShowsInTheSplashAndReportsItsEvents() throws Exception {
        for (String type : new String[]{"1", "2", "3"}) {
            newSplash();
            TestServer.reply(third(type, "slot" + type, null));
            splash.showAdView(activity, "tag1", 1080, 1920, events);
            waitForEvent("success");
            assertEquals(type, Arrays.asList("present:" + type, "success"), events);
            waitForRequest("POST /listen/exposure?id=" + type);
            // The network ad is drawn as the container's first child, and the click goes there.
            container().getChildAt(0).performClick();
            waitForClickSinceShow("POST /listen/click?id=" + type + "&clickX=");
            // Five seconds of idling runs the countdown out, so dismissed follows click.
            idle(5000);
            assertEquals(type, Arrays.asList("present:" + type, "success", "click", "dismissed"), events);
        }
    }

    @Test
    public void aFailedNetworkFallsBackToTheBottomCreativeOnce() throws Exception {
        // An empty slot id makes network 1 fail. The type 3 bottom creative then shows, with its
        // exposure sent to id b.
        TestServer.reply(third("1", "", new String[]{"3", "csj1"}));
        splash.showAdView(activity, "tag1", 1080, 1920, events);
        waitForEvent("success");
        assertEquals(Arrays.asList("present:3", "success"), events);
        waitForRequest("POST /listen/fail?id=1");
        waitForRequest("POST /listen/exposure?id=b");

        newSplash();
        TestServer.reply(third("1", "", new String[]{"2", ""}));
        splash.showAdView(activity, "tag1", 1080, 1920, events);
        // Waits for any event, not only a failure, then idles 5 s to show that no second event
        // follows.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events.isEmpty();
            }
        });
        idle(5000);
        // There is a single failure in the splash's own error text format, ending with the bottom
        // creative's type, 2.
        assertEquals(Arrays.asList("failed:tencent:errorcode:5004; errormsg:no ad: the position id is empty:2"), events);
    }

    @Test
    public void noReplyBeforeTheDelayFailsOnceAndClearsTheView() throws Exception {
        // The bid stays unanswered, so only the caller's 0.5 s limit can end the show.
        TestServer.holdReply();
        splash.showAdView(activity, "tag1", 1080, 1920, 0.5, events);
        idle(600);
        // After 600 ms the failure reports type 0, and the splash has lost all its children.
        assertEquals(Arrays.asList("failed:xkxSdk timeOut:0"), events);
        assertEquals(0, splash.getChildCount());
        // The held reply is then sent with a valid creative; even after it arrives and 6 more
        // seconds pass, no event is added.
        TestServer.release(String.format(OWN, "0"));
        TestServer.waitForLateCount();
        idle(6000);
        assertEquals(1, events.size());
    }

    @Test
    public void harmlessMistakesEndInOneFailure() throws Exception {
        // Each case pairs a reply with the only event expected: an empty own list, the unknown
        // type 7, respType 1 without a creative, and the unhandled respType 5.
        String[][] cases = {
                {"{'status':'0','adTimeOut':'3000','respType':'0','defaultCreatives':[]}", "failed:return data is null:99"},
                {third("7", "x", null), "failed:no third adType:0"},
                {"{'status':'0','adTimeOut':'3000','respType':'1'}", "failed:xkxsdk:return data is null:0"},
                {"{'status':'0','adTimeOut':'3000','respType':'5'}", "failed:return data is error:0"},
        };
        for (String[] c : cases) {
            newSplash();
            TestServer.reply(c[0]);
            splash.showAdView(activity, "tag1", 1080, 1920, events);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !events.isEmpty();
                }
            });
            // Four seconds of idling gives any second event, such as a timer or countdown event,
            // time to appear before the single-event check.
            idle(4000);
            assertEquals(Arrays.asList(c[1]), events);
            // None of these cases reaches an exposure request.
            assertTrue(c[1], requests("POST /listen/exposure").isEmpty());
        }
    }
}
