/*
 * Runs the reward video ad from load to close under Robolectric, against the local test server. It
 * covers own creatives in portrait and landscape, third-party networks, and failures from options,
 * replies, fallback and timeout, then checks the video proxy cache on its own. Each listener
 * callback is appended to events as a short string, so tests assert the exact sequence and count.
 * loadAndPlay is the shared path: it serves a reply, waits for load and cache, calls show, builds
 * the started player activity from its intent, reads the proxy url and fires onPrepared by hand.
 */
package com.mivanix.adsdk.rewardvideo;

import static com.mivanix.adsdk.TestServer.requests;
import static com.mivanix.adsdk.TestServer.third;
import static com.mivanix.adsdk.TestServer.waitFor;
import static com.mivanix.adsdk.TestServer.waitForRequest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.mivanix.adsdk.R;
import com.mivanix.adsdk.TestServer;
import com.mivanix.adsdk.conf.AdOption;
import com.mivanix.adsdk.eventbus.XKXEventBus;
import com.mivanix.adsdk.rewardvideo.cache.CacheListener;
import com.mivanix.adsdk.rewardvideo.cache.HttpProxyCacheServer;
import com.mivanix.adsdk.tools.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XKXRewardVideoAdTest {
    /**
     * 40,000 bytes of the repeating pattern 0..255, served as every test video so proxy output can
     * be compared byte for byte.
     */
    private static final byte[] VIDEO = new byte[40000];

    static {
        for (int i = 0; i < VIDEO.length; i++) {
            VIDEO[i] = (byte) i;
        }
    }

    private Activity activity;
    /**
     * Controller of the player activity built in loadAndPlay, kept so tests can pause, resume and
     * destroy that activity.
     */
    private ActivityController<? extends Activity> player;
    private final List<String> events = new ArrayList<>();
    private final RewardVideoAdListener listener = new RewardVideoAdListener() {
        @Override
        public void onADLoad(XKXRewardVideoAd rewardVideoAd) {
            events.add("load");
        }

        @Override
        public void onVideoCached(XKXRewardVideoAd rewardVideoAd) {
            events.add("cached");
        }

        @Override
        public void onADShow() {
            events.add("show");
        }

        @Override
        public void onAdFailed(AdError adError) {
            // Joins the ad type, message and code, e.g. "failed:0:json error:2002".
            events.add("failed:" + adError.getAdType() + ":" + adError.getErrorMsg() + ":" + adError.getErrorCode());
        }

        @Override
        public void onADClick() {
            events.add("click");
        }

        @Override
        public void onADClose() {
            events.add("close");
        }

        @Override
        public void onVideoCacheFailed() {
            events.add("cacheFailed");
        }

        @Override
        public void onVideoComplete() {
            events.add("complete");
        }
    };

    @Before
    public void setUp() throws Exception {
        TestServer.root();
        // The process keeps one proxy in a static; each test's application has its own cache folder.
        Field proxy = HttpProxyCacheServerInstance.class.getDeclaredField("instance");
        proxy.setAccessible(true);
        // Nulling the static field makes the next getInstance build a proxy for this test's
        // application.
        proxy.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** An own-creative reply with the given fields added to its creative. */
    private static String own(String fields) {
        // The creative has a 5 second duration, listenStatus "0", an apk clickPath, and click,
        // exposure, request, play-over and download-start report urls; the caller's fields go
        // first and must end with a comma.
        return "{'status':'0','adTimeOut':'3000','respType':'0','defaultCreatives':[{" + fields
                + "'listenStatus':'0','duration':'5','creativeTitle':'Game','creativeDesc':'Play it',"
                + "'clickPath':'$URL/app/game.apk','clickUrl':'$URL/listen/click?id=1',"
                + "'exposureUrl':['$URL/listen/exposure?id=1'],'listenReqUrl':'$URL/listen/req',"
                + "'playOverListenUrls':['$URL/listen/over'],"
                + "'downloadListen':{'downloadStartListens':['$URL/listen/dlstart']}}]}";
    }


    private static AdOption option(int width, int height) {
        // A width or height of 0 triggers the size errors in badOptionsFailAtOnce.
        return new AdOption.Builder().setTagId("tag1").setAcceptedSize(width, height).build();
    }

    private void waitForEvent(final String event) throws Exception {
        // Polls until the listener has recorded the given event.
        waitFor(() -> events.contains(event));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Loads the own creative with the given fields, shows it and prepares its video. */
    private Activity loadAndPlay(String fields, Class<? extends Activity> expected) throws Exception {
        TestServer.reply(own(fields));
        XKXRewardVideoAd ad = new XKXRewardVideoAd(activity, option(1080, 1920), listener);
        waitForEvent("cached");
        // Nothing but load and then cached may be recorded before show.
        assertEquals(Arrays.asList("load", "cached"), events);
        ad.show();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start, so the intent is replayed into a real activity
        // controller.
        player = Robolectric.buildActivity(expected, intent).setup();
        Activity screen = player.get();
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.vv_ad));
        // The player gets the proxy url as its "proxyUrl" extra and plays exactly that path.
        String proxyUrl = intent.getStringExtra("proxyUrl");
        assertEquals(proxyUrl, video.getVideoPath());
        assertArrayEquals(VIDEO, read(new URL(proxyUrl).openStream()));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Robolectric never prepares media, so onPrepared is fired by hand; idling then runs what
        // it posted, which hides the progress bar.
        video.getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        // After a successful show the ad stays registered on the process-wide event bus.
        assertTrue(XKXEventBus.getDefault().isRegistered(ad));
        return screen;
    }

    private static int icon(Activity screen) {
        // The mipmap the sound icon was made from tells muted from unmuted.
        return shadowOf(((ImageView) screen.findViewById(R.id.iv_sound)).getDrawable()).getCreatedFromResId();
    }

    private static String countdown(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_downtime)).getText().toString();
    }

    @Test
    public void ownVideoPlaysPortraitCountsDownAndCompletes() throws Exception {
        TestServer.file("portrait.mp4", VIDEO);
        Activity screen = loadAndPlay("'materialPathOne':'$URL/portrait.mp4','videoScreenDirection':'1',",
                RewardVideoVerticalScreenActivity.class);
        // The first bid request carries creativetype "7".
        assertTrue(requests("POST /sdk/bid.do").get(0).contains("\"creativetype\":\"7\""));
        assertEquals(Arrays.asList("load", "cached", "show"), events);
        waitForRequest("POST /listen/exposure?id=1");
        waitForRequest("POST /listen/req");
        // The countdown starts at the creative's duration, 5.
        assertEquals("5", countdown(screen));

        assertEquals(R.mipmap.icon_sound, icon(screen));
        screen.findViewById(R.id.iv_sound).performClick();
        assertEquals(R.mipmap.icon_mute, icon(screen));
        // Paused by a dialog over it and resumed, the video goes on.
        VideoView video = screen.findViewById(R.id.vv_ad);
        // With a position of 1000 ms set, pausing and resuming the activity leaves the video
        // playing.
        video.seekTo(1000);
        player.pause().resume();
        assertTrue(video.isPlaying());

        // The close icon asks; the video and the countdown wait while it does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("3", countdown(screen));
        screen.findViewById(R.id.iv_close).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.mivanix.adsdk.widget.AdCloseDialog && dialog.isShowing());
        assertFalse(video.isPlaying());
        // Ten seconds pass with the dialog up and the countdown stays at 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("3", countdown(screen));
        dialog.findViewById(R.id.ll_keep).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(video.isPlaying());

        // With no clickType in this creative, tapping the bottom bar posts the click and opens
        // clickPath in XKXWebViewActivity.
        screen.findViewById(R.id.rl_ad_bottom).performClick();
        waitForRequest("POST /listen/click?id=1&clickX=");
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(XKXWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(TestServer.root() + "/app/game.apk", opened.getStringExtra("clickPath"));

        // 3.1 seconds covers the remaining 3 of the countdown, so the completion layout replaces
        // the timer and the play-over url is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_paly_completed).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_countDownTimer).getVisibility());
        waitForRequest("POST /listen/over");
        // The left close on the completion screen finishes the activity without a dialog.
        screen.findViewById(R.id.iv_close_left).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("load", "cached", "show", "click", "complete", "close"), events);
        // Destroying the player and idling adds no late callbacks, so the count stays at 6.
        player.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, events.size());
    }

    @Test
    public void ownVideoPlaysLandscapeMutedDownloadsAndClosesThroughTheDialog() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestServer.file("landscape.mp4", VIDEO);
        // videoMuteStatus "0" starts the video muted, and clickType "1" turns the bottom bar into
        // a download.
        Activity screen = loadAndPlay("'materialPathOne':'$URL/landscape.mp4','clickType':'1','videoMuteStatus':'0',",
                RewardVideoHorizontalScreenActivity.class);
        assertEquals(R.mipmap.icon_mute, icon(screen));
        VideoView video = screen.findViewById(R.id.vv_ad);
        video.seekTo(1000);
        player.pause().resume();
        assertTrue(video.isPlaying());

        screen.findViewById(R.id.rl_ad_bottom).performClick();
        waitForRequest("POST /listen/dlstart");
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        // The download is of clickPath, and no activity is opened.
        assertEquals(TestServer.root() + "/app/game.apk", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.iv_close).performClick();
        // Choosing close in the dialog finishes the screen at once, and without completion no
        // "complete" event is recorded.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_close).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("load", "cached", "show", "click", "close"), events);
        player.destroy();
    }

    @Test
    public void eachNetworkLoadsAndPlaysItsRewardVideo() throws Exception {
        for (String type : new String[]{"1", "2", "3"}) {
            events.clear();
            // For each network type 1 to 3 the ad loads, caches, shows, completes and closes, and
            // the exposure is posted with the type as its id.
            TestServer.reply(third(type, "slot" + type, null));
            XKXRewardVideoAd ad = new XKXRewardVideoAd(activity, option(1080, 1920), listener);
            waitForEvent("cached");
            assertEquals(type, Arrays.asList("load", "cached"), events);
            ad.show();
            waitForEvent("close");
            assertEquals(type, Arrays.asList("load", "cached", "show", "complete", "close"), events);
            waitForRequest("POST /listen/exposure?id=" + type);
        }
    }

    @Test
    public void badOptionsFailAtOnce() {
        // Each bad option fails synchronously in the constructor with ad type 0 and codes 1001 to
        // 1004, before any reply.
        Object[][] cases = {
                {null, "failed:0:AdOption is null:1001"},
                {new AdOption.Builder().setAcceptedSize(1080, 1920).build(), "failed:0:NoaID or posId se medit:1002"},
                {option(0, 1920), "failed:0:Ad Width Setting Error:1003"},
                {option(1080, 0), "failed:0:Ad Height Setting Error:1004"},
        };
        for (Object[] c : cases) {
            events.clear();
            new XKXRewardVideoAd(activity, (AdOption) c[0], listener);
            assertEquals(Arrays.asList(c[1]), events);
        }
    }

    @Test
    public void badRepliesFailOnceAndShowThenDoesNothingMore() throws Exception {
        // The bad replies: an empty object, text that is not JSON, respType 1 with no third-party
        // creative, an unknown network type 7, and an own creative with no video url. The last one
        // loads first, and show then adds a second failure.
        String[][] cases = {
                {"{}", "failed:0:return data is null:2003"},
                {"not json", "failed:0:json error:2002"},
                {"{'status':'0','adTimeOut':'3000','respType':'1'}", "failed:0:XKXSDK:Data is Error:2004"},
                {third("7", "x", null), "failed:7:XKXSDK:No type of Ad:2005"},
                {own(""), "load,failed:99:VideoUrl is null:2008,failed:99:start video is failed:3001"},
        };
        for (String[] c : cases) {
            events.clear();
            TestServer.reply(c[0]);
            XKXRewardVideoAd ad = new XKXRewardVideoAd(activity, option(1080, 1920), listener);
            // Waits until the last event is a failure, because the own-creative case records load
            // before failing.
            waitFor(() -> !events.isEmpty() && events.get(events.size() - 1).startsWith("failed"));
            ad.show();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[1], String.join(",", events));
            assertNull(shadowOf(activity).getNextStartedActivity());
            // A failed show leaves the ad off the process-wide bus, so it hears nothing of the next.
            assertFalse(XKXEventBus.getDefault().isRegistered(ad));
        }
    }

    @Test
    public void aNetworkWithoutFillFallsBackToTheBottomCreativeOnce() throws Exception {
        // With an empty second argument network 2 has no fill; the bottom creative {"3", "csj1"}
        // then loads and caches, and the id=2 fail url is posted.
        TestServer.reply(third("2", "", new String[]{"3", "csj1"}));
        new XKXRewardVideoAd(activity, option(1080, 1920), listener);
        waitForEvent("cached");
        assertEquals(Arrays.asList("load", "cached"), events);
        waitForRequest("POST /listen/fail?id=2");

        events.clear();
        // With the bottom creative's id also empty, one type-3 failure is reported and both fail
        // urls, id=2 and id=b, are posted.
        TestServer.reply(third("2", "", new String[]{"3", ""}));
        new XKXRewardVideoAd(activity, option(1080, 1920), listener);
        waitFor(() -> !events.isEmpty());
        assertEquals(Arrays.asList("failed:3:code id is null or empty:-1"), events);
        waitForRequest("POST /listen/fail?id=2");
        waitForRequest("POST /listen/fail?id=b");
    }

    @Test
    public void noReplyBeforeTheTimeoutFailsOnceAndTheLateReplyIsOnlyCounted() throws Exception {
        TestServer.file("late.mp4", VIDEO);
        TestServer.holdReply();
        // A 0.5 second timeout with 600 ms of looper time makes failure 2001 fire before the held
        // reply is released.
        new XKXRewardVideoAd(activity, new AdOption.Builder().setTagId("tag1").setAcceptedSize(1080, 1920)
                .setTimeOut(0.5).build(), listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList("failed:0:xkxSdk timeOut:2001"), events);
        // The late reply is only counted: no second event follows and the video is never fetched.
        TestServer.release(own("'materialPathOne':'$URL/late.mp4',"));
        TestServer.waitForLateCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, events.size());
        assertTrue(requests("GET /late.mp4").isEmpty());
    }

    @Test
    public void theCacheStreamsTheVideoKeepsItAndServesTheWholeFile() throws Exception {
        TestServer.file("cache.mp4", VIDEO);
        String url = TestServer.root() + "/cache.mp4";
        HttpProxyCacheServer proxy = HttpProxyCacheServerInstance.getInstance(activity);
        final List<Integer> percents = new ArrayList<>();
        // Progress callbacks must arrive on the main looper, rise strictly and end at 100, with
        // more than two of them for this 40,000-byte file.
        proxy.registerCacheListener(new CacheListener() {
            @Override
            public void onCacheAvailable(File cacheFile, String cachedUrl, int percentsAvailable) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                percents.add(percentsAvailable);
            }
        }, url);
        assertFalse(proxy.isCached(url));
        String proxyUrl = proxy.getProxyUrl(url);
        assertTrue(proxyUrl, proxyUrl.startsWith("http://127.0.0.1:"));
        assertArrayEquals(VIDEO, read(new URL(proxyUrl).openStream()));
        waitFor(() -> percents.contains(100));
        for (int i = 1; i < percents.size(); i++) {
            assertTrue(percents.toString(), percents.get(i - 1) < percents.get(i));
        }
        assertEquals(100, (int) percents.get(percents.size() - 1));
        assertTrue(percents.size() > 2);
        assertTrue(proxy.isCached(url));
        // Once cached, getProxyUrl returns a file url, so later plays skip the loopback proxy.
        assertTrue(proxy.getProxyUrl(url).startsWith("file://"));
        assertArrayEquals(VIDEO, read(new URL(proxy.getProxyUrl(url)).openStream()));
        assertEquals(1, requests("GET /cache.mp4").size());

        // A range from the whole file comes from the cache; a missing video is a 502 and is not kept.
        HttpURLConnection range = (HttpURLConnection) new URL(proxyUrl).openConnection();
        // Bytes 100 to 109 inclusive: a 206 with exactly 10 bytes, served from the cache without a
        // second GET.
        range.setRequestProperty("Range", "bytes=100-109");
        assertEquals(206, range.getResponseCode());
        assertArrayEquals(Arrays.copyOfRange(VIDEO, 100, 110), read(range.getInputStream()));
        String missing = TestServer.root() + "/missing.mp4";
        // A missing source makes the proxy answer 502, and nothing is cached for it.
        assertEquals(502, ((HttpURLConnection) new URL(proxy.getProxyUrl(missing)).openConnection()).getResponseCode());
        assertFalse(proxy.isCached(missing));
        assertEquals(1, requests("GET /cache.mp4").size());

        // Clearing the cache folder makes the url uncached again, so it is proxied over loopback
        // once more.
        FileUtils.cleanVideoCacheDir(activity);
        assertFalse(proxy.isCached(url));
        assertTrue(proxy.getProxyUrl(url).startsWith("http://127.0.0.1:"));
    }
}
