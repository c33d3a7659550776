/*
 * Checks the DspBuriedPoint singleton's report posts against the local test server. A stage report
 * goes out only when its listen flag is true and a url is given. The bid count post carries the
 * stage, request id and tag. A click url gets the click coordinates and the time elapsed since
 * show appended.
 */
package com.mivanix.adsdk.http;

import static com.mivanix.adsdk.TestServer.requests;
import static com.mivanix.adsdk.TestServer.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mivanix.adsdk.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DspBuriedPointTest {
    private Context context;
    private String root;

    @Before
    public void setUp() throws Exception {
        root = TestServer.root();
        context = RuntimeEnvironment.getApplication();
        TestServer.reply("{}");
    }

    @Test
    public void stageReportsAreSentOnlyWhenListeningIsOn() throws Exception {
        DspBuriedPoint point = DspBuriedPoint.getInstance();
        // Listening off: no post for this url.
        point.toListenReqUrl(context, "t", false, root + "/listen/off");
        // With these null arguments this call adds no post, since exactly two posts arrive in
        // total.
        point.listenDPSForCount(context, "t", "tag", null, null, "r1");
        // Listening on but with a null url: no post either.
        point.toListenRespUrl(context, "t", true, null);
        point.toListenRespUrl(context, "t", true, root + "/listen/on");
        point.listenForCount(context, "t", "广告位", null, null, "r1");
        waitForRequest("POST /listen/on");
        waitForRequest("POST /listen/sdk/bidcount.do");
        // The pause lets any unexpected extra post arrive before the count of exactly two is
        // taken.
        Thread.sleep(200);
        assertEquals(2, requests("POST").size());
        String count = requests("POST /listen/sdk/bidcount.do").get(0);
        assertTrue(count, count.contains("\"stage\":\"1\"") && count.contains("\"requestid\":\"r1\"")
                && count.contains("\"reqtagid\":\"广告位\""));
    }

    @Test
    public void aClickCarriesItsPlaceAndTheTimeSinceTheShow() throws Exception {
        DspBuriedPoint.getInstance().clickAd(context, "t", root + "/listen/click?id=7", System.currentTimeMillis() - 1500, "3", "4");
        waitForRequest("POST /listen/click?id=7&clickX=3&clickY=4&timeInterval=");
        // The interval is whatever follows timeInterval= in the recorded request; the show time
        // was 1500 ms ago, so it must be at least that, with room left for slow runs.
        long interval = Long.parseLong(requests("POST").get(0).split("timeInterval=")[1].trim());
        assertTrue(String.valueOf(interval), interval >= 1500 && interval < 5000);
    }
}
