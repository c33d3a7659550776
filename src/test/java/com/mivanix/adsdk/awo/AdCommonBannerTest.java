package com.mivanix.adsdk.awo;

import static com.mivanix.adsdk.TestServer.requests;
import static com.mivanix.adsdk.TestServer.third;
import static com.mivanix.adsdk.TestServer.tap;
import static com.mivanix.adsdk.TestServer.waitFor;
import static com.mivanix.adsdk.TestServer.waitForClickSinceShow;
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
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.adsdk.AdEvents;
import com.mivanix.adsdk.DownloadEvents;
import com.mivanix.adsdk.R;
import com.mivanix.adsdk.TestServer;
import com.mivanix.adsdk.def.banner.AdBanner;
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
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdCommonBannerTest {
    static final String OWN = "{'status':'0','adTimeOut':'3000','respType':'0','defaultCreatives':[{"
            + "'listenStatus':'0','adWidthRatio':'20','adHeightRatio':'3','materialPathOne':'$URL/img.png',"
            + "'clickPath':'$URL/app/game.apk','clickType':'%s','downAppName':'Game','clickUrl':'$URL/listen/click?id=1',"
            + "'exposureUrl':['$URL/listen/exposure?id=1'],'listenReqUrl':'$URL/listen/req',"
            + "'downloadListen':{'downloadStartListens':['$URL/listen/dlstart']}}]}";

    private Activity activity;
    private AdCommonBanner banner;
    private final AdEvents events = new AdEvents();

    @Before
    public void setUp() throws Exception {
        TestServer.root();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new AdCommonBanner(activity);
        activity.setContentView(banner);
    }


    private void waitForEvent(final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    private View bannerChild() {
        return ((ViewGroup) banner.findViewById(R.id.show_banner)).getChildAt(0);
    }

    @Test
    public void ownCreativeShowsReportsAndOpensTheLandingPage() throws Exception {
        TestServer.reply(String.format(OWN, "0"));
        banner.showAdView(activity, "tag1", 640, 100, 40, events);
        waitForEvent("success");
        assertEquals(Arrays.asList("present:99", "success"), events);
        String bid = requests("POST /sdk/bid.do").get(0);
        assertTrue(bid, bid.contains("\"reqtagid\":\"tag1\"") && bid.contains("\"width\":\"640\"")
                && bid.contains("\"creativetype\":\"0\""));
        waitForRequest("POST /listen/exposure?id=1");
        waitForRequest("POST /listen/req");

        View image = banner.findViewById(R.id.banner_img);
        int width = activity.getResources().getDisplayMetrics().widthPixels - 40;
        assertEquals(width, ((View) image.getParent()).getLayoutParams().width);
        assertEquals(width * 3 / 20, ((View) image.getParent()).getLayoutParams().height);

        tap(image, 12, 34);
        waitForRequest("POST /listen/click?id=1&clickX=12&clickY=34&timeInterval=");
        assertEquals(Arrays.asList("present:99", "success", "click"), events);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(XKXWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(TestServer.root() + "/app/game.apk", opened.getStringExtra("clickPath"));
    }

    @Test
    public void ownDownloadCreativeEnqueuesTheAppAndReportsTheStart() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadEvents downloads = new DownloadEvents();
        banner.setDownloadListener(downloads);
        TestServer.reply(String.format(OWN, "1"));
        banner.showAdView(activity, "tag1", 640, 100, 0, events);
        waitForEvent("success");
        tap(banner.findViewById(R.id.banner_img), 1, 2);
        waitForRequest("POST /listen/dlstart");
        assertEquals(Arrays.asList("start"), downloads);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(TestServer.root() + "/app/game.apk", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachNetworkFillsTheBannerAndReportsItsEvents() throws Exception {
        for (String type : new String[]{"1", "2", "3"}) {
            events.clear();
            banner = new AdCommonBanner(activity);
            activity.setContentView(banner);
            TestServer.reply(third(type, "slot" + type, null));
            banner.showAdView(activity, "media1", "pos1", 640, 100, 0, events);
            waitForEvent("success");
            assertEquals(type, Arrays.asList("present:" + type, "success"), events);
            waitForRequest("POST /listen/exposure?id=" + type);
            bannerChild().performClick();
            waitForClickSinceShow("POST /listen/click?id=" + type + "&clickX=");
            assertEquals("click", events.get(2));
        }
    }

    @Test
    public void aFailedNetworkFallsBackToTheBottomCreativeOnce() throws Exception {
        TestServer.reply(third("2", "", new String[]{"2", "gdt1"}));
        banner.showAdView(activity, "tag1", 640, 100, 0, events);
        waitForEvent("success");
        assertEquals(Arrays.asList("present:2", "success"), events);
        waitForRequest("POST /listen/fail?id=2");
        waitForRequest("POST /listen/exposure?id=b");

        events.clear();
        banner = new AdCommonBanner(activity);
        activity.setContentView(banner);
        TestServer.reply(third("1", "", new String[]{"2", ""}));
        banner.showAdView(activity, "tag1", 640, 100, 0, events);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events.isEmpty();
            }
        });
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("failed:tencent:BannerNoAD,eCode="));
        assertTrue(events.get(0), events.get(0).endsWith(":2"));
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void noReplyBeforeTheDelayFailsOnceAndTheLateReplyIsOnlyCounted() throws Exception {
        TestServer.holdReply();
        banner.showAdView(activity, "media1", "pos1", 640, 100, 0, 0.5, "进程1", events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList("failed:xkxSdk timeOut:0"), events);
        waitForRequest("POST /sdk/bid.do");
        // The body is sent as the UTF-8 that its header names.
        assertTrue(requests("POST /sdk/bid.do").get(0).contains("\"processId\":\"进程1\""));
        TestServer.release(String.format(OWN, "0"));
        TestServer.waitForLateCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, events.size());
    }

    @Test
    public void aTencentBannerAnsweringAfterTheServerTimeoutIsNotReported() throws Exception {
        TestServer.reply(third("2", "gdt1", null).replace("'adTimeOut':'3000'", "'adTimeOut':'0'"));
        banner.showAdView(activity, "tag1", 640, 100, 0, events);
        waitForEvent("failed:xkxSdk timeOut:2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("failed:xkxSdk timeOut:2"), events);
        assertTrue(requests("POST /listen/exposure").isEmpty());
    }

    @Test
    public void harmlessMistakesEndInOneFailure() throws Exception {
        String[][] cases = {
                {String.format(OWN, "0"), "5000", "failed:xkx:errormsg: marginWidth error:99"},
                {third("7", "x", null), "0", "failed:no third adType:0"},
                {"{'status':'0','adTimeOut':'3000','respType':'0','defaultCreatives':[]}", "0",
                        "failed:return data is null:99"},
                {"{'status':'0','adTimeOut':'3000','respType':'1'}", "0", "failed:return data is error:0"},
                {"not json", "0", "failed:json error:0"},
        };
        for (String[] c : cases) {
            events.clear();
            banner = new AdCommonBanner(activity);
            TestServer.reply(c[0]);
            banner.showAdView(activity, "tag1", 640, 100, Integer.parseInt(c[1]), events);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !events.isEmpty() && events.get(events.size() - 1).startsWith("failed");
                }
            });
            assertEquals(c[2], events.get(events.size() - 1));
            assertTrue(c[2], requests("POST /listen/exposure").isEmpty());
        }
    }

    @Test
    public void aBannerViewFromALayoutShowsTheCreativeUnderItsBadgeAndAnEmptyListFails() throws Exception {
        ReturnCode.DefaultCreative creative = new ReturnCode.DefaultCreative();
        creative.setMaterialPathOne(TestServer.root() + "/img.png");
        ReturnCode data = new ReturnCode();
        data.setDefaultCreativeList(new ArrayList<>(Arrays.asList(creative)));
        AdBanner view = new AdBanner(activity, null);
        activity.setContentView(view);
        view.showAD(data, 20, 3, 0, events);
        assertEquals(Arrays.asList("present", "show"), events);
        assertEquals(2, view.getChildCount());
        assertEquals("AD", ((TextView) view.getChildAt(1)).getText().toString());

        data.getDefaultCreativeList().clear();
        view.showAD(data, 20, 3, 0, events);
        assertEquals("failed:no ad data", events.get(2));
    }

    @Test
    public void removeClearsTheBanner() throws Exception {
        TestServer.reply(third("2", "gdt1", null));
        banner.showAdView(activity, "tag1", 640, 100, 0, events);
        waitForEvent("success");
        banner.remove();
        assertEquals(0, banner.getChildCount());
    }
}
