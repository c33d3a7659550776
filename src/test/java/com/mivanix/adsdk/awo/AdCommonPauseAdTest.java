/*
 * Checks AdCommonPauseAd, a view that bids for an ad and draws the chosen network's ad, and reuses
 * assertion helpers from AdCommonSignOutTest. fresh builds a new pause ad, clears the shared
 * events and can place the view on screen; show maps an index to one of eight showAdView
 * overloads. Each test queues a TestServer reply, requests an ad, and checks the events, the
 * server's recorded requests and the view's children. The main looper's clock is moved to trigger
 * timeouts or to rule them out.
 */
package com.mivanix.adsdk.awo;

import static com.mivanix.adsdk.TestServer.requests;
import static com.mivanix.adsdk.TestServer.waitFor;
import static com.mivanix.adsdk.TestServer.waitForRequest;
import static com.mivanix.adsdk.awo.AdCommonSignOutTest.assertBid;
import static com.mivanix.adsdk.awo.AdCommonSignOutTest.networkAdShowsAndClicks;
import static com.mivanix.adsdk.awo.AdCommonSignOutTest.waitForEvent;
import static com.mivanix.adsdk.awo.AdCommonSignOutTest.waitForFailure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.mivanix.adsdk.AdEvents;
import com.mivanix.adsdk.R;
import com.mivanix.adsdk.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdCommonPauseAdTest {
    private Activity activity;
    private AdCommonPauseAd pauseAd;
    private final AdEvents events = new AdEvents();

    @Before
    public void setUp() throws Exception {
        TestServer.root();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        fresh(true);
    }

    /**
     * onScreen false leaves the view detached; the time-cap test uses this so the ad is never
     * exposed and only the timeout can end the request.
     */
    private void fresh(boolean onScreen) {
        events.clear();
        pauseAd = new AdCommonPauseAd(activity);
        if (onScreen) {
            activity.setContentView(pauseAd);
        }
    }

    /** Calls showAdView overload i (0..7), in the order of AdCommonSignOutTest. */
    private void show(int i) {
        AdCommonPauseAd v = pauseAd;
        String p = "proc1";
        // Every call uses width 640 and height 100; even i pass tag1 and odd i pass media1 and
        // pos1, i 2, 3, 6 and 7 add proc1, and i 4 to 7 add a 3.0 delay.
        switch (i) {
            case 0: v.showAdView(activity, "tag1", 640, 100, events); break;
            case 1: v.showAdView(activity, "media1", "pos1", 640, 100, events); break;
            case 2: v.showAdView(activity, "tag1", 640, 100, p, events); break;
            case 3: v.showAdView(activity, "media1", "pos1", 640, 100, p, events); break;
            case 4: v.showAdView(activity, "tag1", 640, 100, 3.0, events); break;
            case 5: v.showAdView(activity, "media1", "pos1", 640, 100, 3.0, events); break;
            case 6: v.showAdView(activity, "tag1", 640, 100, 3.0, p, events); break;
            default: v.showAdView(activity, "media1", "pos1", 640, 100, 3.0, p, events);
        }
    }

    @Test
    public void eachOverloadDrawsTheNetworksAdAndCloseAdRemovesIt() throws Exception {
        for (int i = 0; i < 8; i++) {
            // Types cycle 1, 2, 3, 1, 2, 3, 1, 2 so the networks are spread across the overloads;
            // for example i = 4 uses type 2 with slot2.
            String type = String.valueOf(1 + i % 3);
            fresh(true);
            TestServer.reply(TestServer.third(type, "slot" + type, null));
            show(i);
            networkAdShowsAndClicks(pauseAd, events, type);
            // Overload i's bid is checked with creative type 6.
            assertBid(i, "6");
            // closeAd must leave the view with no children.
            pauseAd.closeAd();
            assertEquals(0, pauseAd.getChildCount());
        }
    }

    @Test
    public void aFailedNetworkFallsBackToTheBottomCreativeOnce() throws Exception {
        // Type 1 with an empty slot fails, so the bottom creative of type 3 is shown, with the
        // fail report at id=1 and the exposure at id=b.
        TestServer.reply(TestServer.third("1", "", new String[]{"3", "csj1"}));
        pauseAd.showAdView(activity, "tag1", 640, 100, events);
        waitForEvent(events, "success");
        assertEquals(Arrays.asList("present:3", "success"), events);
        waitForRequest("POST /listen/fail?id=1");
        waitForRequest("POST /listen/exposure?id=b");

        fresh(true);
        // Both slots are empty, so the single failure names the bottom network, type 1 here, and
        // the view keeps no child.
        TestServer.reply(TestServer.third("3", "", new String[]{"1", ""}));
        pauseAd.showAdView(activity, "tag1", 640, 100, events);
        waitForFailure(events);
        waitForRequest("POST /listen/fail?id=b");
        assertEquals(Arrays.asList("failed:baidu:LOAD_AD_FAILED:1"), events);
        assertEquals(0, pauseAd.getChildCount());
    }

    @Test
    public void aCallersTimeOverTenSecondsIsCappedAndFailsOnce() throws Exception {
        fresh(false);
        TestServer.reply(TestServer.third("2", "gdt1", null));
        // Asks for 15 seconds, which the test expects to be capped at ten: no event by 9.9 seconds
        // and one timeout by 10.1 seconds.
        pauseAd.showAdView(activity, "media1", "pos1", 640, 100, 15, events);
        final View row = pauseAd.findViewById(R.id.ll_sign_out);
        // Bound, but off screen, so the ad is never exposed; the reply's 3000 ms are not used.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row.hasOnClickListeners();
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList("failed:xkxSdk timeOut:2"), events);
        assertEquals(0, pauseAd.getChildCount());
        // A click on the still-bound row after the timeout must add no event and send no click
        // report, even twenty seconds later.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(1, events.size());
        assertTrue(requests("POST /listen/click").isEmpty());
    }

    @Test
    public void anOwnCreativeAndHarmlessMistakesEndInOneFailure() throws Exception {
        // The second field of each case is the only event expected for that reply.
        String[][] cases = {
                // The pause ad shows no own creative: respType "0" fails.
                {String.format(AdCommonBannerTest.OWN, "0"), "failed:return data is error:0"},
                {"{'status':'0','adTimeOut':'3000','respType':'1'}", "failed:return data is error:0"},
                {TestServer.third("7", "x", null), "failed:no third adType:0"},
                {"not json", "failed:json error:0"},
        };
        for (String[] c : cases) {
            fresh(true);
            TestServer.reply(c[0]);
            pauseAd.showAdView(activity, "tag1", 640, 100, events);
            waitForFailure(events);
            assertEquals(Arrays.asList(c[1]), events);
            // No case may reach an exposure report.
            assertTrue(c[1], requests("POST /listen/exposure").isEmpty());
        }
    }
}
