/*
 * Drives XKXFeedTemplate end to end under Robolectric. Each test queues a reply on TestServer,
 * loads a feed ad through the shared listener and puts the returned FeedTemplateView on screen. It
 * then checks both the events the listener recorded and the report requests the server received.
 * The listener turns every callback into a short string, so a whole sequence can be compared with
 * one assertEquals. Own creatives come from the OWN template and third-party networks from
 * TestServer.third; the cases cover images, video controls, valid-play timing, downloads, fallback
 * to a bottom creative, input mistakes and the timeout.
 */
package com.mivanix.adsdk.awo;

import static com.mivanix.adsdk.TestServer.requests;
import static com.mivanix.adsdk.TestServer.waitFor;
import static com.mivanix.adsdk.TestServer.waitForClickSinceShow;
import static com.mivanix.adsdk.TestServer.waitForRequest;
import static com.mivanix.adsdk.TestServer.third;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.mivanix.adsdk.R;
import com.mivanix.adsdk.TestServer;
import com.mivanix.adsdk.conf.AdOption;
import com.mivanix.adsdk.listener.FeedTemplateAdListener;
import com.mivanix.adsdk.rewardvideo.XKXWebViewActivity;
import com.mivanix.adsdk.widget.FeedTemplateView;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class XKXFeedTemplateTest {
    /** An own creative: infoFlowType, adHeightRatio, clickType. */
    static final String OWN = "{'status':'0','adTimeOut':'3000','respType':'0','defaultCreatives':[{"
            + "'listenStatus':'0','infoFlowType':'%s','infoTitle':'Own ad','adWidthRatio':'16','adHeightRatio':'%s',"
            + "'materialPathOne':'$URL/img.png','materialPathTwo':'$URL/img.png','materialPathThree':'$URL/img.png',"
            + "'clickPath':'$URL/app/game.apk','clickType':'%s','downAppName':'Game','clickUrl':'$URL/listen/click?id=1',"
            + "'exposureUrl':['$URL/listen/exposure?id=1'],'downloadListen':{'downloadStartListens':['$URL/listen/dlstart'],"
            + "'downloadPauseListens':['$URL/listen/dlpause']}}]}";

    private Activity activity;
    /**
     * Only onNativeLoad sets this. load() resets it to null first, so a null after the wait means
     * the load failed.
     */
    private List<FeedTemplateView> views;
    /**
     * Each callback appends one string here. load() clears the list, so indexes such as
     * events.get(2) count from the start of the current load.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Load strings carry the position but failure strings leave it out. For example,
     * "load:99:tag1:4:1" reads as adType 99, runtime id tag1, position 4 and one view.
     */
    private final FeedTemplateAdListener listener = new FeedTemplateAdListener() {
        @Override
        public void onNativeLoad(List<FeedTemplateView> list, int adType, String runtimeId, int position) {
            views = list;
            events.add("load:" + adType + ":" + runtimeId + ":" + position + ":" + list.size());
        }

        @Override
        public void onNativeFail(String m, int code, String runtimeId, int position) {
            events.add("fail:" + m + ":" + code + ":" + runtimeId);
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdPresent(int adType) {
            events.add("present:" + adType);
        }

        @Override
        public void onAdDismissed(int position) {
            events.add("dismissed:" + position);
        }

        @Override
        public void onVideoPause(int adType, int position) {
            events.add("pause:" + adType);
        }

        @Override
        public void onVideoStart(int adType, int position) {
            events.add("start:" + adType);
        }

        @Override
        public void onVideoStop(int adType, int position) {
            events.add("stop:" + adType);
        }
    };

    /**
     * A new activity is built for each test, so content views and started intents from an earlier
     * test are never seen.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.root();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Polls through TestServer.waitFor until any recorded event starts with the prefix, so
     * "present:" accepts the present event of any network.
     */
    private void waitForEvent(final String start) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String event : events) {
                    if (event.startsWith(start)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Loads with the reply, waits for the load or the failure and puts a loaded view on screen. */
    private FeedTemplateView load(String reply, AdOption.Builder option) throws Exception {
        // Clearing first makes the wait below end on this load's first callback rather than on a
        // leftover one.
        events.clear();
        views = null;
        TestServer.reply(reply);
        // The load and dismissed events echo position 4 back. A load built without setPosition
        // reports 0, as the timeout test shows.
        new XKXFeedTemplate(activity).loadNativeAd(option.setPosition(4).setMarginLeftAndRight(40).build(), listener);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events.isEmpty();
            }
        });
        // A failure leaves views null, so the caller gets null and nothing is put on screen.
        if (views == null) {
            return null;
        }
        activity.setContentView(views.get(0));
        // 100 ms of looper time lets the work the view posts on attaching run before the caller
        // inspects it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return views.get(0);
    }

    private static AdOption.Builder tag() {
        return new AdOption.Builder().setTagId("tag1").setAcceptedSize(640, 360);
    }

    @Test
    public void ownImageCreativesShowReportAndOpenTheLandingPage() throws Exception {
        // Runs once with a single image and once with three, both with height ratio 9 and
        // clickType 0.
        for (String type : new String[]{"0", "1"}) {
            FeedTemplateView view = load(String.format(OWN, type, "9", "0"), tag());
            waitForRequest("POST /listen/exposure?id=1");
            // Own creatives report adType 99. An image needs no player step, so present follows
            // load directly.
            assertEquals(Arrays.asList("load:99:tag1:4:1", "present:99"), events);
            int[] images = "0".equals(type) ? new int[]{R.id.media_img}
                    : new int[]{R.id.media_img1, R.id.media_img2, R.id.media_img3};
            for (int id : images) {
                ImageView image = view.findViewById(id);
                assertNotNull(type, image.getDrawable());
                // With the accepted width 640, one image takes all of it. Three images share it at
                // 640 / 3 - 10 = 213 - 10 = 203 each, using integer division.
                assertEquals(type, "0".equals(type) ? 640 : 640 / 3 - 10, image.getLayoutParams().width);
            }
            assertEquals("Own ad", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());

            view.findViewById(R.id.rl_item).performClick();
            waitForClickSinceShow("POST /listen/click?id=1&clickX=");
            // The click is the third event, after load and present.
            assertEquals("click", events.get(2));
            // An image has no video: the video controls leave it alone.
            view.stopVideo();
            view.resume();
            assertEquals(3, events.size());
            // With clickType 0, clickPath opens in XKXWebViewActivity even though it points at an
            // .apk.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(XKXWebViewActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(TestServer.root() + "/app/game.apk", opened.getStringExtra("clickPath"));
        }
    }

    @Test
    public void ownVideoCreativePlaysMutesCountsDownAndObeysTheControls() throws Exception {
        FeedTemplateView view = load(String.format(OWN, "2", "9", "0"), tag());
        // A video is not counted as shown until its player is prepared, so only the load event is
        // there yet.
        assertEquals(Arrays.asList("load:99:tag1:4:1"), events);
        ImageView play = view.findViewById(R.id.iv_play);
        ImageView voice = view.findViewById(R.id.iv_voice);
        VideoView video = view.findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(video);
        // The player takes materialPathOne as its video path.
        assertEquals(TestServer.root() + "/img.png", player.getVideoPath());
        assertEquals(View.VISIBLE, play.getVisibility());

        // The player is ready: the ad counts as shown and the time left appears.
        player.setDuration(75000);
        player.getOnPreparedListener().onPrepared(null);
        waitForRequest("POST /listen/exposure?id=1");
        assertEquals(Arrays.asList("load:99:tag1:4:1", "present:99"), events);
        TextView time = view.findViewById(R.id.tv_playtime);
        // A duration of 75000 ms shows as 01:15, that is one minute and fifteen seconds left.
        assertEquals("01:15", time.getText().toString());
        assertEquals(View.VISIBLE, voice.getVisibility());

        // The tap on the play cover starts the player and hides the cover.
        play.performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.GONE, play.getVisibility());
        // The time and the sound icon keep to the video's frame while the cover is hidden.
        for (View control : new View[]{time, voice}) {
            assertEquals(R.id.rl_adview, ((RelativeLayout.LayoutParams) control.getLayoutParams())
                    .getRule(RelativeLayout.ALIGN_BOTTOM));
        }
        // After a seek to 15000 and one second of looper time, the countdown shows 75000 - 15000 =
        // 60000 ms as 01:00.
        video.seekTo(15000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("01:00", time.getText().toString());
        voice.performClick();
        assertEquals(R.drawable.dsp_voice, shadowOf(voice.getDrawable()).getCreatedFromResId());

        // Pausing brings back the play cover. resume() then leaves a paused video paused instead
        // of restarting it.
        view.pauseVideo();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        assertEquals(View.VISIBLE, play.getVisibility());
        view.resume();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        view.startVideo();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // stopVideo pauses and rewinds to 0 rather than stopping the player, so startVideo can
        // play again. Only destory stops it, and after that startVideo has no effect.
        view.stopVideo();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        assertEquals(0, video.getCurrentPosition());
        view.destory();
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
        view.startVideo();
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
        assertTrue(view.isAdVideo());
    }

    @Test
    public void onlyPlayingCountsAsAValidPlayAndTheClockStopsWhenDetached() throws Exception {
        // Adds keepDuration '1' and a valid-play report URL by inserting them just before
        // downloadListen in the own reply.
        FeedTemplateView view = load(String.format(OWN, "2", "9", "0").replace("'downloadListen'",
                "'keepDuration':'1','validPlayListenUrls':['$URL/listen/valid'],'downloadListen'"), tag());
        ShadowVideoView player = shadowOf((VideoView) view.findViewById(R.id.video_view));
        player.getOnPreparedListener().onPrepared(null);
        // Not played (no wifi here) for over the keep duration, then scrolled away and back.
        Thread.sleep(1100);
        // After 1.1 s of wall time with the video prepared but not playing, detaching the view
        // must leave no "run" callback pending on its handler.
        activity.setContentView(new View(activity));
        Handler clock = ReflectionHelpers.getField(view.getView(), "handler");
        assertFalse(clock.hasCallbacks(ReflectionHelpers.getField(view.getView(), "run")));
        // Reattaching and idling brings the view back. startVideo then plays for just over the
        // keep duration.
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        view.startVideo();
        Thread.sleep(1100);
        // While the view is still attached, the valid-play report has not been sent even though
        // enough play time has passed.
        assertTrue(requests("POST /listen/valid").isEmpty());
        // Detaching now is what sends the report.
        activity.setContentView(new View(activity));
        waitForRequest("POST /listen/valid");
    }

    @Test
    public void ownDownloadCreativeReportsTheStartAndThePause() throws Exception {
        // The download path runs only with storage permission granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric numbers downloads from 0, which the SDK takes for none: a device's ids are above it.
        manager.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://127.0.0.1/other.apk")));
        FeedTemplateView view = load(String.format(OWN, "0", "9", "1"), tag());
        waitForEvent("present:99");
        view.findViewById(R.id.rl_item).performClick();
        waitForRequest("POST /listen/dlstart");
        // The earlier request plus the SDK's own make two. The SDK's request is at index 1.
        assertEquals(2, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(1);
        assertEquals(TestServer.root() + "/app/game.apk", shadowOf(request).getUri().toString());
        // Marking the request paused and then running two seconds of looper time lets the SDK see
        // the new status and report the pause.
        shadowOf(request).setStatus(DownloadManager.STATUS_PAUSED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForRequest("POST /listen/dlpause");
        // A download click starts no activity, unlike clickType 0.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachNetworkFillsTheFeedAndReportsItsEvents() throws Exception {
        // Network types 1, 2 and 3, each with its own slot id.
        for (String type : new String[]{"1", "2", "3"}) {
            FeedTemplateView view = load(third(type, "slot" + type, null), tag());
            waitForEvent("present:");
            // Each network reports its own type as adType.
            assertEquals(type, Arrays.asList("load:" + type + ":tag1:4:1", "present:" + type), events);
            waitForRequest("POST /listen/exposure?id=" + type);
            // Tencent's view takes clicks on ll_click; the other networks take them on the whole
            // view.
            View target = "2".equals(type) ? view.findViewById(R.id.ll_click) : view.getView();
            target.performClick();
            waitForClickSinceShow("POST /listen/click?id=" + type + "&clickX=");
            assertEquals("click", events.get(2));
            // Only network 3 turns a long click into a dismissal. That adds a fourth event
            // carrying position 4.
            if ("3".equals(type)) {
                view.getView().performLongClick();
                assertEquals("dismissed:4", events.get(3));
            }
            assertEquals(type, "3".equals(type) ? 4 : 3, events.size());
        }
    }

    @Test
    public void tencentVideoControlsReachTheListener() throws Exception {
        // With slot "slotvideo" the Tencent ad is a video, drawn in gdt_media_view.
        FeedTemplateView view = load(third("2", "slotvideo", null), tag());
        waitForEvent("present:2");
        assertTrue(view.isAdVideo());
        assertEquals(View.VISIBLE, view.findViewById(R.id.gdt_media_view).getVisibility());
        view.startVideo();
        view.pauseVideo();
        view.resume();
        view.stopVideo();
        view.destory();
        view.startVideo();
        // Unlike the own video, resume() on a Tencent video reports start again. After destory(),
        // startVideo adds no event.
        assertEquals(Arrays.asList("load:2:tag1:4:1", "present:2", "start:2", "pause:2", "start:2", "stop:2"), events);
    }

    @Test
    public void aFailedFillFallsBackToTheBottomCreativeOnce() throws Exception {
        // Network 1 gets an empty slot, so the reply's bottom creative fills instead and reports
        // type 3. That bottom creative is network 3 with slot csj1.
        load(third("1", "", new String[]{"3", "csj1"}), tag());
        waitForEvent("present:3");
        assertEquals(Arrays.asList("load:3:tag1:4:1", "present:3"), events);
        // The bottom creative reports its exposure under id b, and the failed network 1 is
        // reported through its fail URL.
        waitForRequest("POST /listen/exposure?id=b");
        waitForRequest("POST /listen/fail?id=1");

        // When the bottom creative's slot is empty too, the load fails once with code 2, the
        // bottom's network. Five seconds of looper time confirm that no further fallback or
        // callback follows.
        load(third("1", "", new String[]{"2", ""}), tag());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("fail:no ad: the position id is empty:2:tag1"), events);
    }

    /** Tencent answers with an empty list, which its stand-in never does. */
    @Implements(NativeUnifiedAD.class)
    public static class TencentEmpty {
        @RealObject
        private NativeUnifiedAD real;

        @Implementation
        protected void loadData(int count) {
            // Reads the listener that NativeUnifiedAD was built with from its private field. It
            // answers on the main looper, so the empty result arrives after loadData returns, as a
            // network reply would.
            final NativeADUnifiedListener listener = ReflectionHelpers.getField(real, "listener");
            new Handler(Looper.getMainLooper()).post(() -> listener.onADLoaded(new ArrayList<>()));
        }
    }

    @Test
    @Config(shadows = TencentEmpty.class)
    public void anEmptyTencentFillFails() throws Exception {
        // An empty Tencent list is reported as one failure with code 2.
        load(third("2", "slot2", null), tag());
        assertEquals(Arrays.asList("fail:tengxun ad Data is null:2:tag1"), events);
    }

    @Test
    public void harmlessMistakesEndInOneFailure() throws Exception {
        // These options fail before any request is made. The events are checked right after
        // loadNativeAd with no wait, so the failure arrives before the call returns. With no tag
        // id the runtime id is the posId, p1, and with neither it is empty.
        Object[][] cases = {
                {new AdOption.Builder().setAcceptedSize(640, 360), "fail:NoaID or posId se medit:0:"},
                {new AdOption.Builder().setTagId("tag1"), "fail:No width or height set:0:tag1"},
                {new AdOption.Builder().setMediaId("m1").setPosId("p1").setAcceptedSize(640, 0),
                        "fail:No width or height set:0:p1"},
        };
        for (Object[] c : cases) {
            events.clear();
            new XKXFeedTemplate(activity).loadNativeAd(((AdOption.Builder) c[0]).build(), listener);
            assertEquals(Arrays.asList(c[1]), events);
        }
        // These replies do reach the server and fail once it answers. The failure code is 99 for
        // own replies and the network type, 7 here, for a third-party one.
        String[][] replies = {
                {"{'status':'0','adTimeOut':'3000','respType':'0','defaultCreatives':[]}",
                        "fail:defaultCreative data is error:99:tag1"},
                {third("7", "x", null), "fail:no third adType:7:tag1"},
                // An own image without a height ratio cannot be laid out; own replies carry no bottom.
                {String.format(OWN, "0", "0", "0"), "fail:onDefaultRenderFail:99:tag1"},
                // An unknown infoFlowType has no layout.
                {String.format(OWN, "5", "9", "0"), "fail:onDefaultRenderFail:99:tag1"},
        };
        for (String[] r : replies) {
            load(r[0], tag());
            assertEquals(Arrays.asList(r[1]), events);
        }
    }

    @Test
    public void noReplyBeforeTheTimeoutFailsOnceAndTheLateReplyIsDroppedButTheLoaderServesAgain() throws Exception {
        // The server holds the reply, so the 0.5 s timeout fires first within the 600 ms of looper
        // time and fails with code 0.
        TestServer.holdReply();
        XKXFeedTemplate loader = new XKXFeedTemplate(activity);
        loader.loadNativeAd(tag().setTimeOut(0.5).build(), listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList("fail:xkxSdk timeOut:0:tag1"), events);
        // Releasing the held reply after the timeout must add no load, no present and no exposure
        // report.
        TestServer.release(String.format(OWN, "0", "9", "0"));
        TestServer.waitForLateCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, events.size());
        assertTrue(requests("POST /listen/exposure").isEmpty());

        // The same loader still serves after a timeout. Without setPosition the load reports
        // position 0, and since events was not cleared it sits at index 1.
        TestServer.reply(String.format(OWN, "0", "9", "0"));
        loader.loadNativeAd(tag().build(), listener);
        waitForEvent("load:");
        assertEquals("load:99:tag1:0:1", events.get(1));
    }
}
