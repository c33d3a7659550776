package com.mivanix.adsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import adserver.AdServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The ad-server stand-in, started once per test JVM on a free port; the SDK reaches it through the
 * adsdk.server property. A reply's "$URL" stands for the server's root.
 */
public final class TestServer {
    /** A 1x1 PNG, served as the creative image "img.png". */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
    private static AdServer server;
    private static File folder;
    private static int mark;

    private TestServer() {
    }

    public static synchronized String root() throws IOException {
        if (server == null) {
            folder = Files.createTempDirectory("adserver").toFile();
            Files.write(new File(folder, "img.png").toPath(), PNG);
            server = new AdServer(0, new File(folder, "reply.json"));
            server.start();
            System.setProperty("adsdk.server", "http://127.0.0.1:" + server.getPort());
        }
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Sets the bid reply and forgets the requests made so far. */
    public static void reply(String json) throws IOException {
        String root = root();
        Files.deleteIfExists(new File(folder, "reply.json").toPath());
        Files.write(new File(folder, "reply.json").toPath(),
                json.replace("'", "\"").replace("$URL", root).getBytes(StandardCharsets.UTF_8));
        mark = server.requests().size();
    }

    /**
     * Holds the next bid reply back until release(): the reply file becomes a pipe, so the
     * server's read of it waits for the test to write.
     */
    public static void holdReply() throws Exception {
        reply("");
        File pipe = new File(folder, "reply.json");
        Files.delete(pipe.toPath());
        assertTrue(new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor() == 0);
    }

    /** Lets the held reply go with the given content. */
    public static void release(String json) throws IOException {
        Files.write(new File(folder, "reply.json").toPath(),
                json.replace("'", "\"").replace("$URL", root()).getBytes(StandardCharsets.UTF_8));
    }

    /** Waits for the count that a reply arriving after the timeout sends (stage 4.1). */
    public static void waitForLateCount() throws Exception {
        waitFor(() -> requests("POST /listen/sdk/bidcount.do").toString().contains("\"stage\":\"4.1\""));
    }

    /** Writes a file that GET /name serves. */
    public static void file(String name, byte[] data) throws IOException {
        root();
        Files.write(new File(folder, name).toPath(), data);
    }

    /** The request lines since the last reply() that start with the given text. */
    public static List<String> requests(String start) {
        List<String> all = server.requests();
        List<String> found = new ArrayList<>();
        for (String line : all.subList(mark, all.size())) {
            if (line.startsWith(start)) {
                found.add(line);
            }
        }
        return found;
    }

    /**
     * Waits for the click report that starts with the given text; its timeInterval must be the
     * time since the show (under a minute here), not the time since 0.
     */
    public static void waitForClickSinceShow(String start) throws Exception {
        waitForRequest(start);
        long interval = Long.parseLong(requests(start).get(0).split("timeInterval=")[1].trim());
        assertTrue(start + " timeInterval=" + interval, interval >= 0 && interval < 60000);
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a request line that starts with the given text. */
    public static void waitForRequest(final String start) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !requests(start).isEmpty();
            }
        });
    }

    /** Third-party reply; bottom is null or the type and tag id of a bottom creative. */
    public static String third(String type, String tagId, String[] bottom) {
        String creative = "'tagId':'%s','type':'%s','accountId':'app1','widthRatio':'20','heightRatio':'3',"
                + "'widthHeightRatioEnum':'1','listenStatus':'0','clickUrl':'$URL/listen/click?id=%s',"
                + "'exposureUrl':['$URL/listen/exposure?id=%s'],'listenRespFailUrl':'$URL/listen/fail?id=%s'";
        String reply = "{'status':'0','adTimeOut':'3000','respType':'1','isExistBottomCreative':'"
                + (bottom == null ? "1" : "0") + "','thirdPartyCreative':{"
                + String.format(creative, tagId, type, type, type, type) + "}";
        if (bottom != null) {
            reply += ",'bottomCreative':{" + String.format(creative, bottom[1], bottom[0], "b", "b", "b") + "}";
        }
        return reply + "}";
    }

    /** A short tap at (x, y), as a finger gives it. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
