/*
 * Checks the own-creative native view in its single-image and three-image layouts against the
 * local test server. show builds a creative plus a response carrying the click and exposure urls,
 * then attaches the view to a fresh activity. Only after that does it set the recording listener
 * and call registerADListener. Each test waits for the images, checks the exposure report and
 * clicks the item. Click type "0" opens clickPath with an ACTION_VIEW intent, click type "1" hands
 * it to DownloadManager, and each test checks that the action happens exactly once.
 */
package com.mivanix.adsdk.def.feed;

import static com.mivanix.adsdk.TestServer.waitFor;
import static com.mivanix.adsdk.TestServer.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.adsdk.R;
import com.mivanix.adsdk.TestServer;
import com.mivanix.adsdk.awo.NMGNativeResponse;
import com.mivanix.adsdk.awo.XKXAdNativeTest;
import com.mivanix.adsdk.entity.ReturnCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class XKXADNativeViewTest {
    private Activity activity;
    private String root;
    /**
     * Filled by the recorder from XKXAdNativeTest with entries such as "exposed:99" and "clicked";
     * JUnit builds a new instance per test, so each test starts empty.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        root = TestServer.root();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestServer.reply("{}");
    }

    /** An own creative as the server sends it, put on screen with a recording listener. */
    private XKXADNativeView show(String infoFlowType, String clickType) {
        ReturnCode.DefaultCreative creative = new ReturnCode.DefaultCreative();
        creative.setInfoFlowType(infoFlowType);
        creative.setInfoTitle("Own ad");
        // All three material slots point at the same image, so either layout has something to
        // load.
        creative.setMaterialPathOne(root + "/img.png");
        creative.setMaterialPathTwo(root + "/img.png");
        creative.setMaterialPathThree(root + "/img.png");
        creative.setClickType(clickType);
        creative.setClickPath(root + "/app/game.apk");
        creative.setDownAppName("Game");
        ReturnCode.DownloadListener monitors = new ReturnCode.DownloadListener();
        monitors.setDownloadStartListens(Collections.singletonList(root + "/listen/dlstart"));
        creative.setDownloadListen(monitors);
        // The click and exposure urls travel on the response, not on the creative.
        NMGNativeResponse response = new NMGNativeResponse();
        response.setNMGData(creative);
        response.setClickUrl(root + "/listen/click?id=1");
        response.setExposureUrl(Collections.singletonList(root + "/listen/exposure?id=1"));

        XKXADNativeView view = new XKXADNativeView(activity, response, 640, 300, 0, 0);
        // The listener is set only after attaching, yet the tests still see the exposure event, so
        // this order does not lose it.
        activity.setContentView(view);
        view.setADNativeListener(XKXAdNativeTest.recorder(events));
        view.registerADListener();
        return view;
    }

    /**
     * Image loading is asynchronous, so this polls until the ImageView has a drawable.
     */
    private static void waitForImage(final ImageView image) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
    }

    @Test
    public void singleImageCreativeShowsAndReportsExposureAndClickOpeningThePageOnce() throws Exception {
        XKXADNativeView view = show("0", "0");
        assertEquals("Own ad", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        // The single-image layout has no media_img1, so its absence confirms which layout
        // infoFlowType "0" picked.
        assertNull(view.findViewById(R.id.media_img1));
        waitForImage((ImageView) view.findViewById(R.id.media_img));
        assertEquals(Arrays.asList("exposed:99"), events);
        waitForRequest("POST /listen/exposure?id=1");

        view.findViewById(R.id.rl_item).performClick();
        assertEquals(Arrays.asList("exposed:99", "clicked"), events);
        waitForRequest("POST /listen/click?id=1&clickX=&clickY=&timeInterval=");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(root + "/app/game.apk", opened.getDataString());
        // A second lookup returning null proves the click opened the page exactly once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void threeImageCreativeDownloadsTheAppOnce() throws Exception {
        // Only the write permission is granted, and that is enough for the download to start.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XKXADNativeView view = show("1", "1");
        assertNull(view.findViewById(R.id.media_img));
        for (int id : new int[]{R.id.media_img1, R.id.media_img2, R.id.media_img3}) {
            waitForImage((ImageView) view.findViewById(id));
        }
        view.findViewById(R.id.rl_item).performClick();
        // Idling the main looper runs the work the click posted before the events and the download
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("exposed:99", "clicked"), events);
        waitForRequest("POST /listen/dlstart");
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        // No started activity shows that with click type "1" the download replaces page opening
        // rather than adding to it.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
