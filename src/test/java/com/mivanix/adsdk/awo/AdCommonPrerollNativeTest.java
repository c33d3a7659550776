/*
 * Tests AdCommonPrerollNative, which fetches preroll data, video or image, and passes it to an
 * AwoAdDataListener. The caller then reports exposure, clicks and player events back to it. The
 * listener records each callback as one colon-joined line of source type, video URL, image URL,
 * duration and download flag. The file reuses waitForEvents and networkHeard from
 * AdCommonPauseNativeTest, fills OWN with videoType, material file name and clickType, and grants
 * storage permission in setUp so download clicks go ahead at once.
 */
package com.mivanix.adsdk.awo;

import static com.mivanix.adsdk.TestServer.requests;
import static com.mivanix.adsdk.TestServer.waitForRequest;
import static com.mivanix.adsdk.awo.AdCommonPauseNativeTest.networkHeard;
import static com.mivanix.adsdk.awo.AdCommonPauseNativeTest.waitForEvents;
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
import com.mivanix.adsdk.entity.PrerollResponse;
import com.mivanix.adsdk.listener.AwoAdDataListener;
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

@RunWith(RobolectricTestRunner.class)
public class AdCommonPrerollNativeTest {
    /** An own creative; %s are the videoType, the material's name and the clickType. */
    static final String OWN = "{'status':'0','adTimeOut':'3000','respType':'0','defaultCreatives':[{"
            + "'listenStatus':'0','videoType':'%s','duration':'15','materialPathOne':'$URL/%s','clickType':'%s',"
            + "'clickPath':'$URL/app/game.apk','downAppName':'Game','clickUrl':'$URL/listen/click?id=1',"
            + "'exposureUrl':['$URL/listen/exposure?id=1'],'listenReqUrl':'$URL/listen/req',"
            + "'listenRespUrl':'$URL/listen/resp','downloadListen':{'downloadStartListens':['$URL/listen/dlstart']}}]}";

    private Activity activity;
    private View adView;
    private final List<String> events = new ArrayList<>();
    private final AwoAdDataListener listener = new AwoAdDataListener() {
        @Override
        public void loadAdData(PrerollResponse r) {
            events.add("data:" + r.getSourceType() + ":" + r.getVideoUrl() + ":" + r.getImageUrl() + ":"
                    + r.getDuration() + ":" + r.isDownloadApp());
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
        // Granted up front, unlike in the pause test, so a clickType 1 click downloads without a
        // permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void ownVideoOrImageIsDeliveredReportedAndClicked() throws Exception {
        String root = TestServer.root();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // videoType, material, clickType, expected data
        String[][] cases = {
                {"0", "ad.mp4", "0", "data:0:" + root + "/ad.mp4:null:15:false"},
                {"1", "img.png", "1", "data:1:null:" + root + "/img.png:0:false"},
        };
        for (String[] c : cases) {
            events.clear();
            TestServer.reply(String.format(OWN, c[0], c[1], c[2]));
            AdCommonPrerollNative ad = new AdCommonPrerollNative();
            ad.getAdPrerollData(activity, "tag1", 640, 360, "proc1", listener);
            waitForEvents(events, 1);
            assertEquals(Arrays.asList(c[3]), events);
            String bid = requests("POST /sdk/bid.do").get(0);
            // creativetype 1 in the bid marks a preroll request, where the pause request sends 2.
            assertTrue(bid, bid.contains("\"reqtagid\":\"tag1\"") && bid.contains("\"creativetype\":\"1\"")
                    && bid.contains("\"processId\":\"proc1\""));
            waitForRequest("POST /listen/req");
            waitForRequest("POST /listen/resp");
            ad.onAdExposure(adView);
            waitForRequest("POST /listen/exposure?id=1");
            // The first case's clickType 0 opens a web page and the second case's clickType 1
            // starts a download.
            ad.onAdClick(adView);
            waitForRequest("POST /listen/click?id=1&clickX=&clickY=&timeInterval=");
        }
        // Checked after the loop: exactly one started activity, the landing page from the first
        // case, and one download with its start report from the second case.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(XKXWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(root + "/app/game.apk", opened.getStringExtra("clickPath"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        waitForRequest("POST /listen/dlstart");
        assertEquals(1, shadowOf(manager).getRequestCount());
    }

    @Test
    public void eachNetworkDeliversItsDataAndBaiduHearsThePlayer() throws Exception {
        // Each case gives the adType, then every log line the network must record, in order; type
        // 2 records only exposure and click, so its player calls must log nothing.
        String[][] cases = {
                {"1", "impression: Baidu ad slot1", "click: Baidu ad slot1", "video start: Baidu ad slot1",
                        "video close at 5: Baidu ad slot1", "video full screen at 6: Baidu ad slot1",
                        "video complete: Baidu ad slot1", "video error 1/2: Baidu ad slot1"},
                {"2", "exposure", "click"},
        };
        for (String[] c : cases) {
            events.clear();
            ShadowLog.clear();
            TestServer.reply(TestServer.third(c[0], "slot" + c[0], null));
            AdCommonPrerollNative ad = new AdCommonPrerollNative();
            ad.getAdPrerollData(activity, "media1", "pos1", 640, 360, "proc1", listener);
            waitForEvents(events, 1);
            // The stand-ins give image ads with no duration or download flag, Tencent's with no URL.
            assertEquals(c[0], Arrays.asList("data:1:null:" + ("1".equals(c[0]) ? "stand-in://baidu/slot1/image.png" : "null")
                    + ":0:false"), events);
            ad.onAdExposure(adView);
            waitForRequest("POST /listen/exposure?id=" + c[0]);
            ad.onAdClick(adView);
            waitForRequest("POST /listen/click?id=" + c[0] + "&clickX=");
            // Player events pass their positions and codes through; for example onVideoClose(5)
            // must reach type 1 as the line video close at 5.
            ad.onVideoStart();
            ad.onVideoClose(5);
            ad.onVideoFullScreen(6);
            ad.onVideoComplete();
            ad.onVideoError(1, 2);
            assertEquals(c[0], Arrays.asList(c).subList(1, c.length), networkHeard());
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void failuresAndTheBottomCreativeEndInOneCallback() throws Exception {
        // The same cases as in the pause test, except that the Tencent failure text has no
        // error-code part and there is no own-creative case.
        String[][] cases = {
                {"{'status':'0','adTimeOut':'3000','respType':'1'}", "failed:xkxsdk:return data is null"},
                {TestServer.third("7", "x", null), "failed:no third adType"},
                {TestServer.third("1", "", null), "failed:baidu:LOAD_AD_FAILED"},
                {TestServer.third("1", "", new String[]{"2", ""}),
                        "failed:tencent:no ad: the position id is empty"},
                {TestServer.third("2", "", new String[]{"1", "bd1"}), "data:1:null:stand-in://baidu/bd1/image.png:0:false"},
                {"{'status':'0','adTimeOut':'3000','respType':'2'}", "failed:return data is error"},
                {"not json", "failed:json error"},
        };
        for (String[] c : cases) {
            events.clear();
            TestServer.reply(c[0]);
            new AdCommonPrerollNative().getAdPrerollData(activity, "tag1", 640, 360, 0.0, "proc1", listener);
            waitForEvents(events, 1);
            // Five idle seconds would reveal a second callback from a timer left running.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(c[1], Arrays.asList(c[1]), events);
        }
    }

    @Test
    public void noReplyBeforeTheDelayFailsOnceAndTheLateReplyIsOnlyCounted() throws Exception {
        // delay in seconds, clock move in ms: a delay above ten seconds is cut to ten
        double[][] cases = {{0.5, 600}, {20, 10100}};
        for (double[] c : cases) {
            events.clear();
            TestServer.holdReply();
            new AdCommonPrerollNative().getAdPrerollData(activity, "media1", "pos1", 640, 360, c[0], listener);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) c[1]));
            assertEquals(Arrays.asList("failed:xkxSdk timeOut"), events);
            // The late reply must not add a second callback to the timeout.
            TestServer.release(String.format(OWN, "1", "img.png", "0"));
            TestServer.waitForLateCount();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(1, events.size());
        }
    }
}
