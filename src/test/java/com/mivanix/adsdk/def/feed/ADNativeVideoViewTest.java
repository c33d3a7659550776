/*
 * Drives one own video feed ad from attach to download under Robolectric, against the local test
 * server. The view is built from a creative with a video material, click type "1" and report urls,
 * then attached to an activity. The test then checks, in order, the exposure, the cache-listener
 * bookkeeping across detach and reattach, proxied playback, the completion panel and the download
 * button. Order matters: the end panel only appears after the completion callback is fired by
 * hand, and the download only starts once the storage permissions are granted.
 */
package com.mivanix.adsdk.def.feed;

import static com.mivanix.adsdk.TestServer.requests;
import static com.mivanix.adsdk.TestServer.waitFor;
import static com.mivanix.adsdk.TestServer.waitForRequest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.mivanix.adsdk.R;
import com.mivanix.adsdk.TestServer;
import com.mivanix.adsdk.entity.ReturnCode;
import com.mivanix.adsdk.rewardvideo.HttpProxyCacheServerInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ADNativeVideoViewTest {

    @Test
    public void ownVideoPlaysThroughTheCacheReportsAndDownloadsFromTheEndPanel() throws Exception {
        // 50,000 bytes of the repeating pattern 0..255, since the cast wraps at 256, so a byte the
        // proxy drops or reorders fails the array comparison.
        byte[] clip = new byte[50000];
        for (int i = 0; i < clip.length; i++) {
            clip[i] = (byte) i;
        }
        TestServer.file("feedclip.mp4", clip);
        TestServer.reply("{}");
        String root = TestServer.root();
        ReturnCode.DefaultCreative creative = new ReturnCode.DefaultCreative();
        // Click type "1" is what makes the end panel's download button hand clickPath to
        // DownloadManager, as checked near the end.
        creative.setInfoFlowType("2");
        creative.setClickType("1");
        creative.setInfoTitle("Clip");
        creative.setMaterialPathOne(root + "/feedclip.mp4");
        creative.setClickPath(root + "/app/game.apk");
        creative.setDownAppName("Game");
        creative.setClickUrl(root + "/listen/click?id=v");
        creative.setExposureUrl(Arrays.asList(root + "/listen/exposure?id=v"));
        ReturnCode.DownloadListener downloadListen = new ReturnCode.DownloadListener();
        downloadListen.setDownloadStartListens(Arrays.asList(root + "/listen/dlstart"));
        creative.setDownloadListen(downloadListen);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        // The last argument, 99, comes back as the ad type in onADExposed.
        ADNativeVideoView view = new ADNativeVideoView(activity, creative, 640, 360, true, 0, 0, 99);
        view.setNativeAdEventListener(new ADNativeVideoView.NativeAdEventListener() {
            @Override
            public void onADExposed(int adType) {
                events.add("exposed:" + adType);
            }

            @Override
            public void onADClicked() {
                events.add("click");
            }
        });
        activity.setContentView(view);
        // Exposure is recorded during setContentView itself, with no looper idling, so the
        // listener has to be set before attaching.
        assertEquals(Arrays.asList("exposed:99"), events);
        waitForRequest("POST /listen/exposure?id=v");
        // Detached, the view leaves no listener with the app-wide cache; attached again, it listens.
        Map<String, List<?>> listeners = ReflectionHelpers.getField(HttpProxyCacheServerInstance.getInstance(activity), "listeners");
        activity.setContentView(new View(activity));
        assertTrue(listeners.get(root + "/feedclip.mp4").isEmpty());
        activity.setContentView(view);
        // One listener after reattaching shows that detach unregisters and attach registers once,
        // so repeated attach cycles do not pile up listeners.
        assertEquals(1, listeners.get(root + "/feedclip.mp4").size());

        // The player is given the proxy url; reading it fills the cache from the server.
        ShadowVideoView player = shadowOf((VideoView) view.findViewById(R.id.video_view));
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // The path is the local proxy on the loopback address, not the server, so playback goes
        // through the cache.
        assertTrue(player.getVideoPath(), player.getVideoPath().startsWith("http://127.0.0.1:"));
        // Reading the proxy url in full both checks the bytes and drives the fetch that fills the
        // cache.
        assertArrayEquals(clip, read(player.getVideoPath()));
        final String url = root + "/feedclip.mp4";
        final Activity context = activity;
        // The cache may not be marked complete when the read returns, so isCached is polled
        // instead of asserted at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HttpProxyCacheServerInstance.getInstance(context).isCached(url);
            }
        });
        // A single GET on the server proves the player was served from the proxy's one fetch.
        assertEquals(1, requests("GET /feedclip.mp4").size());

        View cover = view.findViewById(R.id.iv_icon);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // Robolectric does not prepare media, so the prepared and completion callbacks are fired
        // by hand with a null player.
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.loading).getVisibility());

        // At the end the replay/download panel shows and a tap on the video does nothing.
        View panel = view.findViewById(R.id.rl_replay_download);
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, cover.getVisibility());
        // After completion a tap on the video body is not reported as a click, so the events still
        // hold only the exposure.
        view.performClick();
        assertEquals(Arrays.asList("exposed:99"), events);

        // Without the storage permission the click is reported but nothing downloads.
        view.findViewById(R.id.rl_download_check).performClick();
        // The toast shows the view's missing-permission text and DownloadManager has no request,
        // yet this click is still reported, as the two "click" entries later show.
        assertEquals("缺少必要的写入权限,无法下载", ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());

        // Both storage permissions are granted before the second tap.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view.findViewById(R.id.rl_download_check).performClick();
        waitForRequest("POST /listen/dlstart");
        assertEquals(Arrays.asList("exposed:99", "click", "click"), events);
        // Each of the two download taps posts the click url with empty clickX, clickY and
        // timeInterval, so two matching requests are expected.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests("POST /listen/click?id=v&clickX=&clickY=&timeInterval=").size() == 2;
            }
        });
        assertEquals(1, shadowOf(manager).getRequestCount());
        // The one download is of clickPath, the apk url, not of the click-report url.
        assertEquals(Uri.parse(root + "/app/game.apk"), shadowOf(shadowOf(manager).getRequest(0)).getUri());

        // Replay hides the panel and starts the same player again.
        view.findViewById(R.id.rl_replay).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    /**
     * Copies the whole response body of url into memory in 8 KB chunks until end of stream; here
     * it pulls the full clip through the proxy.
     */
    private static byte[] read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
