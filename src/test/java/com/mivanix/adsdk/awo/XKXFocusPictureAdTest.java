/*
 * Checks XKXFocusPictureAd, which turns own or third-party creatives into a list of
 * AdFocusPictureView items whose titles follow a TextOption. load() queues a reply and waits for
 * the first listener callback. showAndTap() then attaches the first view, swaps in a recording
 * listener and taps it, so exposure and click land in the same events list as the load. Reply
 * builders, option() and the recorder are shared with XKXAdNativeTest.
 */
package com.mivanix.adsdk.awo;

import static com.mivanix.adsdk.TestServer.requests;
import static com.mivanix.adsdk.TestServer.waitFor;
import static com.mivanix.adsdk.TestServer.waitForRequest;
import static com.mivanix.adsdk.awo.XKXAdNativeTest.OWN;
import static com.mivanix.adsdk.awo.XKXAdNativeTest.option;
import static com.mivanix.adsdk.awo.XKXAdNativeTest.third;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.adsdk.R;
import com.mivanix.adsdk.TestServer;
import com.mivanix.adsdk.conf.AdOption;
import com.mivanix.adsdk.conf.TextOption;
import com.mivanix.adsdk.listener.ADFocusLoadListener;
import com.mivanix.adsdk.rewardvideo.XKXWebViewActivity;
import com.mivanix.adsdk.widget.AdFocusPictureView;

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
public class XKXFocusPictureAdTest {
    /**
     * The tests expect a red title with a text size of 18 sp, and title margins of left 10, right
     * 20 and bottom 12.
     */
    private static final TextOption TEXT = new TextOption("#FF0000", 18, 10, 12);

    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * Collects every view of the latest load. load() clears it, so views.get(0) always comes from
     * the current answer.
     */
    private final List<AdFocusPictureView> views = new ArrayList<>();
    private final ADFocusLoadListener listener = new ADFocusLoadListener() {
        @Override
        public void onNativeLoad(List<AdFocusPictureView> list, int adType, String tagId, int position) {
            views.addAll(list);
            events.add("load:" + list.size() + ":" + adType + ":" + tagId + ":" + position);
        }

        @Override
        public void onNativeFail(String message, int adType, String tagId, int position) {
            // Unlike the feed template listener, failures here also carry the position.
            events.add("fail:" + message + ":" + adType + ":" + tagId + ":" + position);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestServer.root();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void load(String reply, AdOption option) throws Exception {
        // Clearing first makes the wait end on this load's first answer.
        events.clear();
        views.clear();
        TestServer.reply(reply);
        new XKXFocusPictureAd(activity).loadNativeAd(option, TEXT, listener);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events.isEmpty();
            }
        });
    }

    /** Shows the first view with a recording listener, then taps it. */
    private void showAndTap() {
        AdFocusPictureView view = views.get(0);
        activity.setContentView(view);
        // The recorder writes into events, so exposure and click follow the load string in one
        // list.
        view.setADNativeListener(XKXAdNativeTest.recorder(events));
        view.registerADListener();
        // Idling lets the exposure happen before the tap, which is the order the assertions
        // expect.
        shadowOf(Looper.getMainLooper()).idle();
        view.findViewById(R.id.rl_item).performClick();
    }

    @Test
    public void ownFocusPicturesUseTheTextOptionAndReportTheirEvents() throws Exception {
        load(String.format(OWN, "0"), option("tag1", 640, 3, 0));
        // The own reply yields two pictures.
        assertEquals(Arrays.asList("load:2:99:tag1:4"), events);
        TextView title = views.get(0).findViewById(R.id.tv_title);
        assertEquals("First", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        // The size is given in sp, so the pixel size is 18 times the scaled density; at a
        // scaledDensity of 1.0 that is 18 px.
        assertEquals(18f * activity.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01f);
        RelativeLayout.LayoutParams margins = (RelativeLayout.LayoutParams) title.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 12), Arrays.asList(margins.leftMargin, margins.rightMargin, margins.bottomMargin));

        showAndTap();
        assertEquals(Arrays.asList("load:2:99:tag1:4", "exposed:99", "clicked"), events);
        waitForRequest("POST /listen/exposure?id=1");
        waitForRequest("POST /listen/click?id=1&clickX=");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(XKXWebViewActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void eachNetworkGivesFocusPicturesThatReportTheirEvents() throws Exception {
        // Each pair is a network type and the number of views it yields: one for network 1 and two
        // each for networks 2 and 3.
        String[][] cases = {{"1", "1"}, {"2", "2"}, {"3", "2"}};
        for (String[] c : cases) {
            load(third(c[0], "slot" + c[0], "1", null), option("tag1", 640, 2, 0));
            assertEquals("load:" + c[1] + ":" + c[0] + ":tag1:4", events.get(0));
            assertEquals(Color.RED, ((TextView) views.get(0).findViewById(R.id.tv_title)).getCurrentTextColor());
            // Only Tencent's views contain native_ad_container.
            assertEquals("2".equals(c[0]), views.get(0).findViewById(R.id.native_ad_container) != null);
            showAndTap();
            assertEquals(Arrays.asList(events.get(0), "exposed:" + c[0], "clicked"), events);
            waitForRequest("POST /listen/exposure?id=" + c[0]);
            waitForRequest("POST /listen/click?id=" + c[0] + "&clickX=");
        }
    }

    @Test
    public void fallbackAndHarmlessMistakesEndInOneAnswer() throws Exception {
        AdOption noHeight = new AdOption.Builder().setMediaId("media1").setPosId("pos1").setAcceptedSize(640, 0).build();
        // Network 1 has an empty slot and falls back to network 3 with slot csj1, which gives one
        // view of type 3.
        load(third("1", "", "1", new String[]{"3", "csj1"}), option("tag1", 640, 1, 0));
        assertEquals(Arrays.asList("load:1:3:tag1:4"), events);
        // The bottom creative's pictures report to it, not to the creative that failed.
        showAndTap();
        waitForRequest("POST /listen/exposure?id=b");
        waitForRequest("POST /listen/click?id=b&clickX=");
        // Nothing is reported under the failed creative's exposure id.
        assertTrue(requests("POST /listen/exposure?id=1").isEmpty());

        // Each case must end in exactly one failure, and the five seconds of looper time after it
        // would reveal any second answer. Options that fail before the request report position 0,
        // and with no media id the tag part is empty even though a posId is set.
        Object[][] cases = {
                {third("1", "", "1", new String[]{"2", ""}), option("tag1", 640, 1, 0),
                        "fail:no ad: the position id is empty:2:tag1:4"},
                {third("7", "x", "1", null), option("tag1", 640, 1, 0), "fail:no third adType:7:tag1:4"},
                {"{}", new AdOption.Builder().setPosId("pos1").setAcceptedSize(640, 300).build(),
                        "fail:NoaID or posId se medit:0::0"},
                {"{}", noHeight, "fail:No width or height set:0:pos1:0"},
        };
        for (Object[] c : cases) {
            load((String) c[0], (AdOption) c[1]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(Arrays.asList(c[2]), events);
        }

        // A reply of another respType calls no listener: only the option's timer (0.5 s) ends it.
        events.clear();
        TestServer.reply("{'status':'0','adTimeOut':'3000','respType':'2'}");
        XKXFocusPictureAd loader = new XKXFocusPictureAd(activity);
        loader.loadNativeAd(option("tag1", 640, 1, 0.5), TEXT, listener);
        // Waiting for the bid request makes sure the reply has been taken before the looper time
        // runs the 0.5 s timer out.
        waitForRequest("POST /sdk/bid.do");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("fail:xkxSdk timeOut:0:tag1:4"), events);
        // The same loader is heard again.
        TestServer.reply(String.format(OWN, "0"));
        loader.loadNativeAd(option("tag1", 640, 1, 0), TEXT, listener);
        // The list was not cleared, so the new load is the second entry.
        waitFor(() -> events.size() > 1);
        assertEquals("load:2:99:tag1:4", events.get(1));
    }
}
