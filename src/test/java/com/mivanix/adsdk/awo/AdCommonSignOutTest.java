/*
 * Robolectric tests that drive AdCommonSignOut against canned TestServer replies and check three
 * things: the events recorded in an AdEvents list, the bid and listen requests the server saw, and
 * the views left in the layout. Each test, or each loop round, calls fresh to clear the events and
 * build a new view, then sets the next reply with TestServer.reply and calls a showAdView
 * overload. It then blocks in TestServer.waitFor until the expected event or request appears. The
 * static helpers assertBid, waitForEvent, waitForFailure and networkAdShowsAndClicks have package
 * visibility, so other tests in this package can call them.
 */
package com.mivanix.adsdk.awo;

import static com.mivanix.adsdk.TestServer.requests;
import static com.mivanix.adsdk.TestServer.tap;
import static com.mivanix.adsdk.TestServer.waitFor;
import static com.mivanix.adsdk.TestServer.waitForClickSinceShow;
import static com.mivanix.adsdk.TestServer.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.adsdk.AdEvents;
import com.mivanix.adsdk.DownloadEvents;
import com.mivanix.adsdk.R;
import com.mivanix.adsdk.TestServer;
import com.mivanix.adsdk.def.banner.AdSingOut;
import com.mivanix.adsdk.entity.ReturnCode;
import com.mivanix.adsdk.rewardvideo.XKXWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdCommonSignOutTest {
    private Activity activity;
    private AdCommonSignOut signOut;
    /**
     * One list for the whole test instance. It is final, so fresh clears it instead of replacing
     * it, and every showAdView call gets this same object.
     */
    private final AdEvents events = new AdEvents();

    @Before
    public void setUp() throws Exception {
        // The returned base URL is ignored here; expected links are built later from fresh calls
        // to root().
        TestServer.root();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test starts with a new view already set as the activity's content.
        fresh(true);
    }

    /**
     * With onScreen false the view is never attached to the window, so it is not laid out; the
     * timeout test relies on this to keep the ad unexposed.
     */
    private void fresh(boolean onScreen) {
        events.clear();
        signOut = new AdCommonSignOut(activity);
        if (onScreen) {
            // setContentView replaces the previous round's view, so only the newest one is in the
            // window.
            activity.setContentView(signOut);
        }
    }

    /** Calls showAdView overload i (0..7): by tag or media/position, with or without process id and time. */
    private void show(int i) {
        AdCommonSignOut v = signOut;
        String p = "proc1";
        // Even i passes a tag id and odd i passes media and position; i equal to 2 or 3 modulo 4
        // adds proc1, and i >= 4 adds the 3.0 time. For example, i = 6 is tag plus time plus
        // process id.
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

    /** The bid of overload i names the tag or the media and position, the process id if given, and the type. */
    static void assertBid(int i, String creativeType) {
        // Only the first recorded bid body is examined.
        String bid = requests("POST /sdk/bid.do").get(0);
        // Parity picks the ids the same way show does: i = 3 is odd, so the body must hold mediaid
        // and posid.
        String ids = i % 2 == 0 ? "\"reqtagid\":\"tag1\"," : "\"mediaid\":\"media1\",\"posid\":\"pos1\",";
        // The ids must follow the opening brace directly, and width, height and creativetype must
        // follow them in this exact order, so reordering the JSON fields fails this check.
        assertTrue(bid, bid.contains("{" + ids + "\"width\":\"640\",\"height\":\"100\",\"creativetype\":\""
                + creativeType + "\""));
        // (i / 2) % 2 is 1 for i = 2, 3, 6 and 7, the overloads that pass proc1; for every other
        // i, processId must be absent from the body.
        assertEquals(bid, (i / 2) % 2 == 1, bid.contains("\"processId\":\"proc1\""));
    }

    /**
     * Blocks through TestServer.waitFor until the named event appears anywhere in the list. A
     * failure event does not end this wait early.
     */
    static void waitForEvent(final List<String> events, final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    /**
     * Only the last recorded event is checked, so an earlier failure followed by another event
     * does not satisfy this wait.
     */
    static void waitForFailure(final List<String> events) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events.isEmpty() && events.get(events.size() - 1).startsWith("failed");
            }
        });
    }

    /**
     * Draws the network's ad in a view on screen; checks events, exposure and the drawn views,
     * then clicks where the network listens for clicks.
     */
    static void networkAdShowsAndClicks(ViewGroup view, List<String> events, String type) throws Exception {
        waitForEvent(events, "success");
        // The list must be exactly present then success at this point, so no click or failure may
        // come before the exposure check.
        assertEquals(type, Arrays.asList("present:" + type, "success"), events);
        waitForRequest("POST /listen/exposure?id=" + type);
        ViewGroup container = view.findViewById(R.id.banner_container);
        View clicked;
        // Type 2 adds nothing to the banner container and is clicked through the whole sign-out
        // row. Types 1 and 3 inflate a native item whose image and logo views are looked up inside
        // the container's first child.
        if (type.equals("2")) {
            assertEquals(0, container.getChildCount());
            clicked = view.findViewById(R.id.ll_sign_out);
        } else {
            ImageView image = container.getChildAt(0).findViewById(R.id.iv_native_image);
            ImageView logo = container.getChildAt(0).findViewById(R.id.iv_native_logo);
            assertNotNull(image);
            // For type 3 the logo must already have a drawable, and the click goes to the inflated
            // item itself rather than to its image.
            if (type.equals("3")) {
                assertNotNull("CSJ logo drawn", logo.getDrawable());
                clicked = container.getChildAt(0);
            } else {
                assertNotNull(logo);
                clicked = image;
            }
        }
        clicked.performClick();
        // The click request is matched only up to clickX=, so coordinates are not checked for
        // network ads.
        waitForClickSinceShow("POST /listen/click?id=" + type + "&clickX=");
        // The click must be the third event, after present and success.
        assertEquals(type, "click", events.get(2));
    }

    @Test
    public void ownCreativeShowsItsImageAndOpensTheLandingPageFromEachOverload() throws Exception {
        // Runs all eight overloads against the own-creative reply with click type 0. Each round
        // calls fresh(true), so events and the view start empty.
        for (int i = 0; i < 8; i++) {
            fresh(true);
            TestServer.reply(String.format(AdCommonBannerTest.OWN, "0"));
            show(i);
            waitForEvent(events, "success");
            // For the own creative, present reports ad type 99, not a network type.
            assertEquals(Arrays.asList("present:99", "success"), events);
            assertBid(i, "0");
            waitForRequest("POST /listen/exposure?id=1");
            final ImageView image = signOut.findViewById(R.id.iv_native_image);
            // The image drawable arrives some time after success, so the test waits for it before
            // walking the view tree.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return image.getDrawable() != null;
                }
            });
            // The "AD" badge stays over the own creative.
            View own = image;
            // Climbs from the image to the enclosing AdSingOut. The badge is expected to be that
            // group's last child, so adding a child after it breaks the check.
            while (!(own instanceof AdSingOut)) {
                own = (View) own.getParent();
            }
            View badge = ((ViewGroup) own).getChildAt(((ViewGroup) own).getChildCount() - 1);
            assertEquals("AD", ((TextView) badge).getText().toString());
            // The tap lands at (12, 34), and the click URL must carry exactly those numbers as
            // clickX and clickY.
            tap(image, 12, 34);
            waitForRequest("POST /listen/click?id=1&clickX=12&clickY=34&timeInterval=");
            assertEquals(Arrays.asList("present:99", "success", "click"), events);
            // Click type 0 opens XKXWebViewActivity, passing the creative's clickPath as an extra.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(XKXWebViewActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(TestServer.root() + "/app/game.apk", opened.getStringExtra("clickPath"));
        }
        // Calls AdSingOut.showAD directly with an empty default-creative list, which reaches the
        // failure without any server reply.
        ReturnCode empty = new ReturnCode();
        empty.setDefaultCreativeList(new ArrayList<ReturnCode.DefaultCreative>());
        new AdSingOut(activity).showAD(empty, events);
        // Only the last event is compared, because the list still holds the final loop round's
        // three events.
        assertEquals("failed:no ad data", events.get(events.size() - 1));
    }

    @Test
    public void ownDownloadCreativeReportsTheDownloadToTheSetListener() throws Exception {
        // Grants storage write so the download path can enqueue a request in the shadow
        // DownloadManager.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadEvents downloads = new DownloadEvents();
        signOut.setDownloadListener(downloads);
        // Click type 1 in the reply selects the download branch instead of the landing page.
        TestServer.reply(String.format(AdCommonBannerTest.OWN, "1"));
        signOut.showAdView(activity, "tag1", 640, 100, events);
        waitForEvent(events, "success");
        tap(signOut.findViewById(R.id.iv_native_image), 1, 2);
        waitForRequest("POST /listen/dlstart");
        // Exactly one start reaches the listener set on the view.
        assertEquals(Arrays.asList("start"), downloads);
        assertEquals("click", events.get(2));
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(TestServer.root() + "/app/game.apk", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
        // A download click starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachNetworkDrawsItsNativeAdAndReportsItsEvents() throws Exception {
        // Each of types 1, 2 and 3 gets its own fresh on-screen view and the slot id "slot" plus
        // the type.
        for (String type : new String[]{"1", "2", "3"}) {
            fresh(true);
            TestServer.reply(TestServer.third(type, "slot" + type, null));
            signOut.showAdView(activity, "media1", "pos1", 640, 100, events);
            networkAdShowsAndClicks(signOut, events, type);
        }
    }

    @Test
    public void aFailedNetworkFallsBackToTheBottomCreativeOnce() throws Exception {
        // An empty slot id makes network 1 fail. The type 3 bottom creative is shown instead, so
        // present reports 3 and exposure goes to id b.
        TestServer.reply(TestServer.third("1", "", new String[]{"3", "csj1"}));
        signOut.showAdView(activity, "tag1", 640, 100, events);
        waitForEvent(events, "success");
        assertEquals(Arrays.asList("present:3", "success"), events);
        // Both the failed network's fail URL and the bottom creative's exposure URL are hit.
        waitForRequest("POST /listen/fail?id=1");
        waitForRequest("POST /listen/exposure?id=b");

        fresh(true);
        // Here the bottom creative is type 2 with an empty id as well, so the fallback itself
        // fails and nothing further is tried.
        TestServer.reply(TestServer.third("1", "", new String[]{"2", ""}));
        signOut.showAdView(activity, "tag1", 640, 100, events);
        waitForFailure(events);
        waitForRequest("POST /listen/fail?id=b");
        // There is a single failure, carrying the network's error text and ending with the bottom
        // creative's type, 2.
        assertEquals(Arrays.asList("failed:tencent:errorCode=5004;errorMsg=no ad: the position id is empty:2"), events);
        // A failed show leaves the view with no children.
        assertEquals(0, signOut.getChildCount());
    }

    @Test
    public void anAdNotExposedBeforeTheCallersTimeFailsOnceAndLaterClicksAreDropped() throws Exception {
        // fresh(false) keeps the view out of the window, so the ad is never exposed.
        fresh(false);
        TestServer.reply(TestServer.third("2", "gdt1", null));
        // 0.5 is the caller's time limit in seconds; the test later idles 600 ms to pass it.
        signOut.showAdView(activity, "tag1", 640, 100, 0.5, events);
        final View row = signOut.findViewById(R.id.ll_sign_out);
        // Bound, but off screen, so the ad is never exposed.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for the row's click listener shows the network ad has been bound before
                // the clock is moved.
                return row.hasOnClickListeners();
            }
        });
        assertTrue(events.isEmpty());
        // 600 ms passes the 0.5 s limit. The single failure names type 2, and the view is emptied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList("failed:xkxSdk timeOut:2"), events);
        assertEquals(0, signOut.getChildCount());
        // The row still holds its listener, but this click adds no event and sends no click
        // request, even after 5 s more.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, events.size());
        assertTrue(requests("POST /listen/click").isEmpty());
    }

    @Test
    public void harmlessMistakesEndInOneFailure() throws Exception {
        // Each case pairs a reply with the only event expected: an empty own list, a network reply
        // without a creative, the unknown type 7, respType 2 without a body, and a body that is
        // not JSON.
        String[][] cases = {
                {"{'status':'0','adTimeOut':'3000','respType':'0','defaultCreatives':[]}", "failed:return data is null:99"},
                {"{'status':'0','adTimeOut':'3000','respType':'1'}", "failed:return data is error:0"},
                {TestServer.third("7", "x", null), "failed:no third adType:0"},
                {"{'status':'0','adTimeOut':'3000','respType':'2'}", "failed:return data is error:0"},
                {"not json", "failed:json error:0"},
        };
        for (String[] c : cases) {
            fresh(true);
            TestServer.reply(c[0]);
            signOut.showAdView(activity, "tag1", 640, 100, events);
            waitForFailure(events);
            assertEquals(Arrays.asList(c[1]), events);
            // None of these cases reaches an exposure request.
            assertTrue(c[1], requests("POST /listen/exposure").isEmpty());
        }
    }
}
