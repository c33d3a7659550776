/*
 * Robolectric tests for XKXAdNative.loadNativeAd. Each test sets a reply and loads with an
 * AdOption from option, and the shared listener copies the returned ADNativeView list into views
 * and records one load or fail line with ad type, tag id and position. Views are then passed to
 * show, which attaches them, registers a recorder on the same events list and idles the looper, so
 * exposure and click lines follow the load line in order. The class keeps its own two-creative OWN
 * reply and a third builder for network replies that carry fail URLs.
 */
package com.mivanix.adsdk.awo;

import static com.mivanix.adsdk.TestServer.requests;
import static com.mivanix.adsdk.TestServer.waitFor;
import static com.mivanix.adsdk.TestServer.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.adsdk.R;
import com.mivanix.adsdk.TestServer;
import com.mivanix.adsdk.conf.AdOption;
import com.mivanix.adsdk.listener.ADNativeListener;
import com.mivanix.adsdk.listener.ADNativeLoadListener;
import com.mivanix.adsdk.rewardvideo.XKXWebViewActivity;
import com.mivanix.adsdk.widget.ADNativeView;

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
public class XKXAdNativeTest {
    /** Two own creatives; %s is the click type. */
    static final String OWN = "{'status':'0','adTimeOut':'3000','respType':'0','defaultCreatives':["
            + "{'listenStatus':'0','infoTitle':'First','materialPathOne':'$URL/img.png','clickType':'%s',"
            + "'clickPath':'$URL/app/game.apk','downAppName':'Game','clickUrl':'$URL/listen/click?id=1',"
            + "'exposureUrl':['$URL/listen/exposure?id=1'],'listenReqUrl':'$URL/listen/req',"
            + "'downloadListen':{'downloadStartListens':['$URL/listen/dlstart']}},"
            + "{'infoTitle':'Second','clickUrl':'$URL/listen/click?id=2','exposureUrl':[]}]}";

    private Activity activity;
    /**
     * Written by both the load listener and each view's recorder, so one list shows the full
     * order, such as a load line, then exposed, then clicked.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Grows with every load; tests that load twice clear it first, so index 0 is the newest view.
     */
    private final List<ADNativeView> views = new ArrayList<>();
    /**
     * Each callback adds one colon-joined line; for example, load:2:99:tag1:4 means two views of
     * type 99 for tag1 at position 4.
     */
    private final ADNativeLoadListener listener = new ADNativeLoadListener() {
        @Override
        public void onNativeLoad(List<ADNativeView> list, int adType, String tagId, int position) {
            views.addAll(list);
            events.add("load:" + list.size() + ":" + adType + ":" + tagId + ":" + position);
        }

        @Override
        public void onNativeFail(String message, int adType, String tagId, int position) {
            events.add("fail:" + message + ":" + adType + ":" + tagId + ":" + position);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestServer.root();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A third-party reply with a fail URL; bottom is null or the type and tag id of a bottom creative. */
    static String third(String type, String tagId, String style, String[] bottom) {
        String creative = "'tagId':'%s','type':'%s','accountId':'app1','infoStyle':'" + style + "','listenStatus':'0',"
                + "'clickUrl':'$URL/listen/click?id=%s','exposureUrl':['$URL/listen/exposure?id=%s'],"
                + "'listenRespFailUrl':'$URL/listen/fail?id=%s'";
        // isExistBottomCreative is 1 when bottom is null and 0 when a bottom creative is given.
        String reply = "{'status':'0','adTimeOut':'3000','respType':'1','isExistBottomCreative':'"
                + (bottom == null ? "1" : "0") + "','thirdPartyCreative':{"
                + String.format(creative, tagId, type, type, type, type) + "}";
        if (bottom != null) {
            // The bottom creative's URLs all use id b, which lets tests tell its reports apart
            // from those of the failed creative.
            reply += ",'bottomCreative':{" + String.format(creative, bottom[1], bottom[0], "b", "b", "b") + "}";
        }
        return reply + "}";
    }

    /**
     * Height is fixed at 300 and position at 4; timeout is in seconds, so 0.5 means 500 ms on the
     * looper clock.
     */
    static AdOption option(String tagId, int width, int amount, double timeout) {
        return new AdOption.Builder().setTagId(tagId).setAcceptedSize(width, 300).setAmount(amount)
                .setTimeOut(timeout).setPosition(4).build();
    }

    private void waitForEvents(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Uses at least rather than exactly, so the later checks are what pin the count.
                return events.size() >= count;
            }
        });
    }

    /** A listener that records the view's events. */
    public static ADNativeListener recorder(final List<String> events) {
        return new ADNativeListener() {
            @Override
            public void onADExposed(int adType) {
                events.add("exposed:" + adType);
            }

            @Override
            public void onADClicked() {
                events.add("clicked");
            }
        };
    }

    /** Puts the view on screen and registers a listener that records into events. */
    private void show(ADNativeView view) {
        // The view must be attached before registering, so that idling can lead to exposure.
        activity.setContentView(view);
        view.setADNativeListener(recorder(events));
        view.registerADListener();
        // Idles the looper so an exposure line is recorded before the test reads events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ownCreativesGiveOneViewEach() throws Exception {
        TestServer.reply(String.format(OWN, "0"));
        // Three are asked for, but the reply holds two creatives, so two views come back.
        new XKXAdNative(activity).loadNativeAd(option("tag1", 640, 3, 0), listener);
        waitForEvents(1);
        assertEquals(Arrays.asList("load:2:99:tag1:4"), events);
        String bid = requests("POST /sdk/bid.do").get(0);
        // The native loader asks for creativetype 2.
        assertTrue(bid, bid.contains("\"reqtagid\":\"tag1\"") && bid.contains("\"creativetype\":\"2\""));
        assertEquals("First", ((TextView) views.get(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Second", ((TextView) views.get(1).findViewById(R.id.tv_title)).getText().toString());
        // Only the first creative has an image path, so only its image view is waited on.
        final ImageView image = views.get(0).findViewById(R.id.iv_feed);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
    }

    @Test
    public void ownViewReportsExposureAndClickAndOpensThePageOrDownloads() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestServer.reply(String.format(OWN, "0"));
        // Asking for one still returns both own creatives.
        new XKXAdNative(activity).loadNativeAd(option("tag1", 640, 1, 0), listener);
        waitForEvents(1);
        show(views.get(0));
        assertEquals(Arrays.asList("load:2:99:tag1:4", "exposed:99"), events);
        waitForRequest("POST /listen/exposure?id=1");
        views.get(0).findViewById(R.id.rl_item).performClick();
        assertEquals("clicked", events.get(2));
        // performClick carries no touch, so clickX and clickY are empty in the click URL.
        waitForRequest("POST /listen/click?id=1&clickX=&clickY=&timeInterval=");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(XKXWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(TestServer.root() + "/app/game.apk", opened.getStringExtra("clickPath"));

        views.clear();
        TestServer.reply(String.format(OWN, "1"));
        new XKXAdNative(activity).loadNativeAd(option("tag1", 640, 1, 0), listener);
        // Four means the three earlier lines (load, exposed, clicked) plus the second load.
        waitForEvents(4);
        show(views.get(0));
        views.get(0).findViewById(R.id.rl_item).performClick();
        waitForRequest("POST /listen/dlstart");
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(TestServer.root() + "/app/game.apk", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
        // The download click starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachNetworkGivesViewsInTheServersStyleThatReportTheirEvents() throws Exception {
        // type, infoStyle, views expected for 12 asked (the Baidu stand-in gives one per request)
        String[][] cases = {{"1", "1", "1"}, {"2", "2", "10"}, {"3", "2", "10"}};
        for (String[] c : cases) {
            events.clear();
            views.clear();
            TestServer.reply(third(c[0], "slot" + c[0], c[1], null));
            new XKXAdNative(activity).loadNativeAd(option("tag1", 640, 12, 0), listener);
            waitForEvents(1);
            assertEquals("load:" + c[2] + ":" + c[0] + ":tag1:4", events.get(0));
            ADNativeView view = views.get(0);
            TextView title = view.findViewById(R.id.tv_title);
            // The title ends with the slot id, so the drawn ad came from the slot named in the
            // reply.
            assertTrue(title.getText().toString(), title.getText().toString().endsWith("ad slot" + c[0]));
            // infoStyle 1 places the title below the image, and style 2 places it to the image's
            // right.
            int rule = "1".equals(c[1]) ? RelativeLayout.BELOW : RelativeLayout.RIGHT_OF;
            assertEquals(R.id.iv_feed, ((RelativeLayout.LayoutParams) title.getLayoutParams()).getRule(rule));
            // Only type 2 views contain native_ad_container.
            assertEquals("2".equals(c[0]), view.findViewById(R.id.native_ad_container) != null);
            show(view);
            // Exposure reports the network's own type, not 99.
            assertEquals(Arrays.asList(events.get(0), "exposed:" + c[0]), events);
            waitForRequest("POST /listen/exposure?id=" + c[0]);
            view.findViewById(R.id.rl_item).performClick();
            assertEquals("clicked", events.get(2));
            waitForRequest("POST /listen/click?id=" + c[0] + "&clickX=");
        }
    }

    @Test
    public void aFailedNetworkFallsBackToTheBottomCreativeOnceThenFails() throws Exception {
        // An empty tag id makes network 1 fail. The type 3 bottom creative loads two views,
        // reported as type 3.
        TestServer.reply(third("1", "", "1", new String[]{"3", "csj1"}));
        new XKXAdNative(activity).loadNativeAd(option("tag1", 640, 2, 0), listener);
        waitForEvents(1);
        assertEquals(Arrays.asList("load:2:3:tag1:4"), events);
        assertEquals(3, views.get(0).getAdType());
        waitForRequest("POST /listen/fail?id=1");
        // The bottom creative's ads report to the bottom creative, not to the one that failed.
        show(views.get(0));
        views.get(0).findViewById(R.id.rl_item).performClick();
        waitForRequest("POST /listen/exposure?id=b");
        waitForRequest("POST /listen/click?id=b&clickX=");
        assertTrue(requests("POST /listen/exposure?id=1").isEmpty());

        // In the first case the type 2 bottom creative also has an empty id, so the fallback
        // fails. In the second, type 3 with an empty tag and no bottom fails directly.
        String[][] cases = {
                {third("1", "", "1", new String[]{"2", ""}), "fail:no ad: the position id is empty:2:tag1:4"},
                {third("3", "", "1", null), "fail:load error : -1, code id is null or empty:3:tag1:4"},
        };
        for (String[] c : cases) {
            events.clear();
            TestServer.reply(c[0]);
            new XKXAdNative(activity).loadNativeAd(option("tag1", 640, 2, 0), listener);
            waitForEvents(1);
            // Five seconds of idling shows that no second fail line follows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(Arrays.asList(c[1]), events);
        }
    }

    @Test
    public void harmlessMistakesEndInOneFailure() throws Exception {
        // Media id without posId.
        AdOption noPos = new AdOption.Builder().setMediaId("media1").setAcceptedSize(640, 300).setPosition(4).build();
        AdOption noHeight = new AdOption.Builder().setMediaId("media1").setPosId("pos1").setAcceptedSize(640, 0).build();
        // These option errors are recorded during the loadNativeAd call itself, so events are
        // checked right after it without waiting. The media-and-position option reports pos1 where
        // the tag id goes.
        Object[][] early = {
                {noPos, "fail:NoaID or posId se medit:0::0"},
                {option("tag1", 0, 1, 0), "fail:No width or height set:0:tag1:0"},
                {noHeight, "fail:No width or height set:0:pos1:0"},
        };
        // A reply is queued, so any bid that were sent would be answered; the check after the loop
        // finds none.
        TestServer.reply("{}");
        for (Object[] c : early) {
            events.clear();
            new XKXAdNative(activity).loadNativeAd((AdOption) c[0], listener);
            assertEquals(Arrays.asList(c[1]), events);
        }
        // Runs queued looper work so that any request would have been made before the emptiness
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(requests("POST /sdk/bid.do").isEmpty());

        String[][] replies = {
                {third("7", "x", "1", null), "fail:no third adType:0:tag1:4"},
                {"{'status':'0','adTimeOut':'3000','respType':'0','defaultCreatives':[]}", "fail:return data is null:99:tag1:4"},
                {"not json", "fail:json error:0:tag1:4"},
        };
        for (String[] c : replies) {
            events.clear();
            TestServer.reply(c[0]);
            new XKXAdNative(activity).loadNativeAd(option("tag1", 640, 1, 0), listener);
            waitForEvents(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(Arrays.asList(c[1]), events);
        }
    }

    @Test
    public void theTimerEndsARequestThatNothingAnswersOnceAndTheSameLoaderServesAgain() throws Exception {
        // A reply of another respType calls no listener: only the option's timer (0.5 s) ends it.
        TestServer.reply("{'status':'0','adTimeOut':'3000','respType':'2'}");
        XKXAdNative loader = new XKXAdNative(activity);
        loader.loadNativeAd(option("tag1", 640, 1, 0.5), listener);
        waitForRequest("POST /sdk/bid.do");
        // 499 ms stays just under the 0.5 s limit, and one more millisecond reaches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("fail:xkxSdk timeOut:0:tag1:4"), events);
        // Five more seconds add no second fail line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, events.size());

        // The same loader instance serves a new load after its timeout, and the load line becomes
        // the second event.
        TestServer.reply(String.format(OWN, "0"));
        loader.loadNativeAd(option("tag1", 640, 1, 0), listener);
        waitForEvents(2);
        assertEquals("load:2:99:tag1:4", events.get(1));
    }
}
