/*
 * Tests AdCommonPauseNative, which fetches pause-ad data and passes it to an
 * AwoPauseAdDataListener instead of drawing a view. The caller reports exposure and clicks back
 * through onAdExposure and onAdClick with its own View. The listener turns each callback into one
 * colon-joined string, so a single assertEquals checks source type, image URL, duration and
 * download flag together. Own creatives are built from OWN, network replies come from
 * TestServer.third, and networkHeard gathers log lines to show what each network object was told.
 * AdCommonPrerollNativeTest reuses waitForEvents and networkHeard.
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
import android.view.View;

import com.mivanix.adsdk.TestServer;
import com.mivanix.adsdk.entity.PauseResponse;
import com.mivanix.adsdk.listener.AwoPauseAdDataListener;
import com.mivanix.adsdk.rewardvideo.XKXWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdCommonPauseNativeTest {
    /** An own creative; %s are the infoFlowType and the clickType. */
    static final String OWN = "{'status':'0','adTimeOut':'3000','respType':'0','defaultCreatives':[{"
            + "'listenStatus':'0','infoFlowType':'%s','materialPathOne':'$URL/img.png','clickType':'%s',"
            + "'clickPath':'$URL/app/game.apk','downAppName':'Game','clickUrl':'$URL/listen/click?id=1',"
            + "'exposureUrl':['$URL/listen/exposure?id=1'],'listenReqUrl':'$URL/listen/req',"
            + "'listenRespUrl':'$URL/listen/resp','downloadListen':{'downloadStartListens':['$URL/listen/dlstart']}}]}";

    private Activity activity;
    private View adView;
    /**
     * Every callback is appended; tests clear it per case and expect exactly one entry, because
     * each request must end in a single callback.
     */
    private final List<String> events = new ArrayList<>();
    private final AwoPauseAdDataListener listener = new AwoPauseAdDataListener() {
        @Override
        public void loadAdData(PauseResponse r) {
            // For example, an own image creative with clickType 0 is recorded as
            // data:1:<root>/img.png:0:false.
            events.add("data:" + r.getSourceType() + ":" + r.getImageUrl() + ":" + r.getDuration() + ":" + r.isDownloadApp());
        }

        @Override
        public void onAdFailed(String message) {
            events.add("failed:" + message);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestServer.root();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adView = new View(activity);
        activity.setContentView(adView);
    }

    /**
     * Static so the preroll tests can share it; it waits until the list holds at least count
     * entries.
     */
    static void waitForEvents(final List<String> events, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.size() >= count;
            }
        });
    }

    /** What the Baidu and Tencent stand-ins were told, from their log lines. */
    static List<String> networkHeard() {
        List<String> heard = new ArrayList<>();
        // Lines from the BaiduNative tag come before those from the TencentNative tag; callers
        // clear ShadowLog before each case so earlier cases do not leak in.
        for (String tag : new String[]{"BaiduNative", "TencentNative"}) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                heard.add(item.msg);
            }
        }
        return heard;
    }

    @Test
    public void ownCreativeDeliversItsDataReportsAndOpensTheLandingPage() throws Exception {
        // infoFlowType 0 with clickType 0 is expected to give source 1, the image URL, duration 0
        // and no download.
        TestServer.reply(String.format(OWN, "0", "0"));
        AdCommonPauseNative ad = new AdCommonPauseNative();
        ad.getPauseNativeData(activity, "tag1", 640, 360, listener);
        waitForEvents(events, 1);
        String root = TestServer.root();
        assertEquals(Arrays.asList("data:1:" + root + "/img.png:0:false"), events);
        String bid = requests("POST /sdk/bid.do").get(0);
        assertTrue(bid, bid.contains("\"reqtagid\":\"tag1\"") && bid.contains("\"creativetype\":\"2\""));
        waitForRequest("POST /listen/req");
        waitForRequest("POST /listen/resp");
        // Loading alone sends no exposure report; only onAdExposure does.
        assertTrue(requests("POST /listen/exposure").isEmpty());

        ad.onAdExposure(adView);
        waitForRequest("POST /listen/exposure?id=1");
        ad.onAdClick(adView);
        waitForRequest("POST /listen/click?id=1&clickX=&clickY=&timeInterval=");
        // With clickType 0 the click opens XKXWebViewActivity, and the clickPath extra carries the
        // app URL.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(XKXWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(root + "/app/game.apk", opened.getStringExtra("clickPath"));
    }

    @Test
    public void ownDownloadCreativeAsksForStorageThenDownloadsTheApp() throws Exception {
        // clickType 1 makes the creative a download, so isDownloadApp is true.
        TestServer.reply(String.format(OWN, "0", "1"));
        AdCommonPauseNative ad = new AdCommonPauseNative();
        ad.getPauseNativeData(activity, "media1", "pos1", 640, 360, "proc1", listener);
        waitForEvents(events, 1);
        assertEquals(Arrays.asList("data:1:" + TestServer.root() + "/img.png:0:true"), events);
        String bid = requests("POST /sdk/bid.do").get(0);
        assertTrue(bid, bid.contains("\"mediaid\":\"media1\"") && bid.contains("\"processId\":\"proc1\""));
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        // Without WRITE_EXTERNAL_STORAGE the first click only requests the permission and queues
        // no download.
        ad.onAdClick(adView);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, shadowOf(manager).getRequestCount());
        shadowOf(activity).getNextStartedActivity(); // the permission dialog

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the grant, a second click queues exactly one DownloadManager request for
        // clickPath, sends the download start report and opens no page.
        ad.onAdClick(adView);
        waitForRequest("POST /listen/dlstart");
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(TestServer.root() + "/app/game.apk", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachNetworkDeliversItsDataAndHearsTheExposureAndClick() throws Exception {
        // Each case gives the adType, then the log lines that network must record for exposure and
        // for click.
        String[][] cases = {
                {"1", "impression: Baidu ad slot1", "click: Baidu ad slot1"},
                {"2", "exposure", "click"},
        };
        for (String[] c : cases) {
            events.clear();
            ShadowLog.clear();
            TestServer.reply(TestServer.third(c[0], "slot" + c[0], null));
            AdCommonPauseNative ad = new AdCommonPauseNative();
            ad.getPauseNativeData(activity, "media1", "pos1", 640, 360, 0.0, listener);
            waitForEvents(events, 1);
            // The stand-ins pass no duration or download flag, and Tencent no image URL.
            assertEquals(c[0], Arrays.asList("data:1:" + ("1".equals(c[0]) ? "stand-in://baidu/slot1/image.png" : "null")
                    + ":0:false"), events);
            ad.onAdExposure(adView);
            // Network ads send their exposure and click reports to the id equal to their type.
            waitForRequest("POST /listen/exposure?id=" + c[0]);
            ad.onAdClick(adView);
            waitForRequest("POST /listen/click?id=" + c[0] + "&clickX=");
            assertTrue(c[0], networkHeard().containsAll(Arrays.asList(c[1], c[2])));
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
            // The server's adTimeOut started a timer, which the data stopped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(1, events.size());
        }
    }

    @Test
    public void failuresAndTheBottomCreativeEndInOneCallback() throws Exception {
        // Each reply must end in exactly its one listed callback. Type 7 is unknown, an empty slot
        // makes a network fail, an own creative with infoFlowType 1 is rejected, and a type 2
        // reply with an empty slot falls back to its bottom type 1 ad, giving data.
        String[][] cases = {
                {"{'status':'0','adTimeOut':'3000','respType':'1'}", "failed:xkxsdk:return data is null"},
                {TestServer.third("7", "x", null), "failed:no third adType"},
                {TestServer.third("1", "", null), "failed:baidu:LOAD_AD_FAILED"},
                {TestServer.third("1", "", new String[]{"2", ""}),
                        "failed:tencent:errorCode:5004;errorMsg:no ad: the position id is empty"},
                {TestServer.third("2", "", new String[]{"1", "bd1"}), "data:1:stand-in://baidu/bd1/image.png:0:false"},
                {String.format(OWN, "1", "0"), "failed:return data error"},
                {"{'status':'0','adTimeOut':'3000','respType':'2'}", "failed:return data is error"},
                {"not json", "failed:json error"},
        };
        for (String[] c : cases) {
            events.clear();
            TestServer.reply(c[0]);
            new AdCommonPauseNative().getPauseNativeData(activity, "tag1", 640, 360, 0.0, "proc1", listener);
            waitForEvents(events, 1);
            // Five idle seconds pass the reply's 3000 ms adTimeOut, so a timer left running would
            // add a second entry.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(c[1], Arrays.asList(c[1]), events);
        }
    }

    @Test
    public void noReplyBeforeTheDelayFailsOnceAndTheLateReplyIsOnlyCounted() throws Exception {
        TestServer.holdReply();
        new AdCommonPauseNative().getPauseNativeData(activity, "media1", "pos1", 640, 360, 0.5, "proc1", listener);
        // With the reply held, 600 ms passes the 0.5 second delay and must yield exactly one
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList("failed:xkxSdk timeOut"), events);
        // The late own creative must produce no data callback and no req report; the test waits
        // for waitForLateCount before checking.
        TestServer.release(String.format(OWN, "0", "0"));
        TestServer.waitForLateCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, events.size());
        assertTrue(requests("POST /listen/req").isEmpty());
    }
}
