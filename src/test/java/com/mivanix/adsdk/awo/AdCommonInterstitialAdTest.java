/*
 * Drives AdCommonInterstitialAd under Robolectric against canned TestServer bid replies, and
 * checks the listener callbacks that each showAdView overload produces. Each test starts from an
 * ad built by newAd, which clears the shared events list and sets the view as the activity's
 * content. It then queues one reply with TestServer.reply, calls showAdView, and polls with
 * waitForEvents or waitForRequest before asserting. The bid body and the exposure, click and fail
 * reports the server recorded are checked alongside the events. The main looper's clock is moved
 * by hand with idleFor, so delays and timeouts fire only when a test lets them.
 */
package com.mivanix.adsdk.awo;

import static com.mivanix.adsdk.TestServer.requests;
import static com.mivanix.adsdk.TestServer.waitFor;
import static com.mivanix.adsdk.TestServer.waitForRequest;
import static com.mivanix.adsdk.TestServer.third;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.mivanix.adsdk.AdEvents;
import com.mivanix.adsdk.R;
import com.mivanix.adsdk.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdCommonInterstitialAdTest {
    private Activity activity;
    private AdCommonInterstitialAd ad;
    /**
     * Passed as the listener in every showAdView call and shared by every ad a test builds; newAd
     * clears it so each case's assertions see only that case's callbacks.
     */
    private final AdEvents events = new AdEvents();

    @Before
    public void setUp() throws Exception {
        TestServer.root();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        newAd();
    }

    /**
     * Loops call this per case so the ad, its view tree and the events list start empty; the view
     * must be the activity's content because tests look up R.id.show_preroll inside it and read
     * the frame's layout params.
     */
    private void newAd() {
        events.clear();
        ad = new AdCommonInterstitialAd(activity);
        activity.setContentView(ad);
    }

    /**
     * Polls until at least count events have arrived; using >= means extra events never stall the
     * wait, so tests still compare the exact list afterwards.
     */
    private void waitForEvents(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.size() >= count;
            }
        });
    }

    @Test
    public void eachOverloadBidsWidthAndHeightAndShowsTheBaiduAdInThePreroll() throws Exception {
        // Eight iterations cover the eight overloads: even i pass a tag and odd i a media and
        // position id, i 2, 3, 6 and 7 add a 2.0 second delay, and i 4 to 7 add proc1.
        for (int i = 0; i < 8; i++) {
            newAd();
            TestServer.reply(third("1", "bd1", null));
            // Height 360 comes before width 640 in every overload.
            switch (i) {
                case 0: ad.showAdView(activity, "tag1", 360, 640, events); break;
                case 1: ad.showAdView(activity, "media1", "pos1", 360, 640, events); break;
                case 2: ad.showAdView(activity, "tag1", 360, 640, 2.0, events); break;
                case 3: ad.showAdView(activity, "media1", "pos1", 360, 640, 2.0, events); break;
                case 4: ad.showAdView(activity, "tag1", 360, 640, "proc1", events); break;
                case 5: ad.showAdView(activity, "media1", "pos1", 360, 640, "proc1", events); break;
                case 6: ad.showAdView(activity, "tag1", 360, 640, 2.0, "proc1", events); break;
                default: ad.showAdView(activity, "media1", "pos1", 360, 640, 2.0, "proc1", events); break;
            }
            // The two events present:1 and success mark the type 1 ad as shown.
            waitForEvents(2);
            String bid = requests("POST /sdk/bid.do").get(0);
            assertTrue(bid, bid.contains("\"width\":\"640\"") && bid.contains("\"height\":\"360\"")
                    && bid.contains("\"creativetype\":\"8\""));
            // i % 2 picks the id form; for example i = 3 must send posid pos1, and i = 2 must send
            // reqtagid tag1.
            assertTrue(bid, bid.contains(i % 2 == 0 ? "\"reqtagid\":\"tag1\"" : "\"posid\":\"pos1\""));
            // Only overloads 4 to 7 pass proc1, so for i = 2 the bid must not contain processId.
            assertEquals(bid, i >= 4, bid.contains("\"processId\":\"proc1\""));
            waitForRequest("POST /listen/exposure?id=1");

            // The ad frame sits two levels under show_preroll, and its layout params must carry
            // the bid's 640 width and 360 height.
            ViewGroup frame = (ViewGroup) ((ViewGroup) ((ViewGroup) ad.findViewById(R.id.show_preroll))
                    .getChildAt(0)).getChildAt(0);
            assertEquals(640, frame.getLayoutParams().width);
            assertEquals(360, frame.getLayoutParams().height);
            // Child 0 is clicked as the ad, which must send the click report; child 1 is clicked
            // as the close control, which must report dismissed and detach the frame.
            frame.getChildAt(0).performClick();
            waitForRequest("POST /listen/click?id=1&clickX=");
            frame.getChildAt(1).performClick();
            assertEquals("overload " + i, Arrays.asList("present:1", "success", "click", "dismissed"), events);
            assertEquals(null, frame.getParent());
            // The delay of the showtime overloads was stopped by the load.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(4, events.size());
        }
    }

    @Test
    public void tencentInterstitialPopsUpReportsAndRemoveClosesIt() throws Exception {
        // A type 2 ad appears in a dialog rather than in the preroll frame, which is why the test
        // finds it with ShadowDialog.getLatestDialog.
        TestServer.reply(third("2", "gdt1", null));
        ad.showAdView(activity, "media1", "pos1", 360, 640, events);
        waitForEvents(2);
        assertEquals(Arrays.asList("present:2", "success"), events);
        waitForRequest("POST /listen/exposure?id=2");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());

        ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0).performClick();
        waitForRequest("POST /listen/click?id=2&clickX=");
        // remove must close the popup and add the dismissed event.
        ad.remove();
        waitForEvents(4);
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("present:2", "success", "click", "dismissed"), events);
    }

    @Test
    public void aFailedNetworkFallsBackToTheBottomCreativeOnce() throws Exception {
        // The primary type 1 network has an empty slot and fails, and the reply's bottom creative,
        // type 2 with gdt1, is shown. The fail report goes to id=1 and the exposure to id=b, while
        // none goes to id=2.
        TestServer.reply(third("1", "", new String[]{"2", "gdt1"}));
        ad.showAdView(activity, "tag1", 360, 640, events);
        waitForEvents(2);
        assertEquals(Arrays.asList("present:2", "success"), events);
        waitForRequest("POST /listen/fail?id=1");
        waitForRequest("POST /listen/exposure?id=b");
        assertTrue(requests("POST /listen/exposure?id=2").isEmpty());

        newAd();
        // Both slots are empty, so only one failure is expected, naming the bottom network; two
        // idle seconds pass the 1.0 second delay to show that no timeout adds a second event.
        TestServer.reply(third("1", "", new String[]{"2", ""}));
        ad.showAdView(activity, "tag1", 360, 640, 1.0, events);
        waitForEvents(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("failed:tencent:errorcode:5004; errormsg:no ad: the position id is empty:2"), events);
        waitForRequest("POST /listen/fail?id=b");
    }

    @Test
    public void repliesWithoutANetworkAdFailOnceAsTheCodeSays() throws Exception {
        // Each pair is a reply and the single failed event it must cause; no case may send an
        // exposure report.
        String[][] cases = {
                {"{'status':'0','adTimeOut':'3000','respType':'0','defaultCreatives':[]}", "failed:return data is error:99"},
                {third("3", "csj1", null), "failed:no third adType:0"},
                {"{'status':'0','adTimeOut':'3000','respType':'1'}", "failed:return data is null:0"},
                {"{'status':'0','adTimeOut':'3000','respType':'2'}", "failed:return data is error:0"},
                {"not json", "failed:json error:0"},
        };
        for (String[] c : cases) {
            newAd();
            TestServer.reply(c[0]);
            ad.showAdView(activity, "tag1", 360, 640, 1.0, events);
            waitForEvents(1);
            // The failure stopped the delay, so no timeout follows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(Arrays.asList(c[1]), events);
            assertTrue(c[1], requests("POST /listen/exposure").isEmpty());
        }
    }

    @Test
    public void theServerTimeoutFailsOnceAndTheLateAdIsNotShownButTheViewServesAgain() throws Exception {
        // A zero adTimeOut fires before the network's answer, which is queued after it.
        TestServer.reply(third("1", "bd1", null).replace("'adTimeOut':'3000'", "'adTimeOut':'0'"));
        ad.showAdView(activity, "tag1", 360, 640, events);
        waitForEvents(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five idle seconds show that the timeout fires once and that the network's later answer
        // adds neither present nor success.
        assertEquals(Arrays.asList("failed:xkxSdk timeOut:1"), events);
        ViewGroup preroll = ad.findViewById(R.id.show_preroll);
        // The late ad must not be attached to show_preroll after the timeout.
        assertEquals(0, preroll.getChildCount());
        assertTrue(requests("POST /listen/exposure").isEmpty());

        // The same view asks twice with a delay of one second; the first delay must not fire.
        events.clear();
        TestServer.reply(third("1", "bd1", null));
        ad.showAdView(activity, "tag1", 360, 640, 1.0, events);
        ad.showAdView(activity, "tag1", 360, 640, 1.0, events);
        waitForEvents(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("present:1", "success"), events.subList(0, 2));
        assertFalse(events.toString(), events.toString().contains("failed"));
        // show_preroll must still be the view's first child and hold the new ad, so the earlier
        // timeout left the view able to serve again.
        assertEquals(preroll, ad.getChildAt(0));
        assertTrue(preroll.getChildCount() > 0);
    }
}
