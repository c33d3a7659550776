package com.mivanix.adsdk.rewardvideo.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The video cache: a local HTTP proxy on 127.0.0.1. A GET of a proxy url streams the original
 * video to the player while writing it to a cache file; once the file is whole, getProxyUrl
 * gives the file itself. Range requests are served from a whole file, and passed on to the
 * original server while the file is not whole. The download that fills the cache goes on when
 * its player disconnects.
 */
public class HttpProxyCacheServer {

    private static final String TEMP_SUFFIX = ".download";

    private final File cacheDir;
    private final int port;
    /** Urls whose cache file is being written. */
    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());
    private final ConcurrentHashMap<String, List<CacheListener>> listeners = new ConcurrentHashMap<String, List<CacheListener>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpProxyCacheServer(Context context) {
        cacheDir = getCacheDirectory(context);
        final ServerSocket serverSocket;
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the video cache proxy", e);
        }
        port = serverSocket.getLocalPort();
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread connection = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "video-cache-connection");
                        connection.setDaemon(true);
                        connection.start();
                    } catch (IOException e) {
                        // A failed accept leaves the server listening.
                    }
                }
            }
        }, "video-cache-proxy");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /**
     * The folder of the cache files: {@code <cache dir>/video-cache}.
     */
    public static File getCacheDirectory(Context context) {
        return new File(context.getCacheDir(), "video-cache");
    }

    /**
     * The "file://" url of the cache file once it is whole, else the proxy url
     * {@code http://127.0.0.1:<port>/<url-encoded url>}.
     */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            return "file://" + file.getAbsolutePath();
        }
        try {
            return "http://127.0.0.1:" + port + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    /**
     * Adds a listener for the next download of url, once. The listeners of a url are dropped once
     * it is whole, and none is kept for a url already cached.
     */
    public void registerCacheListener(CacheListener listener, String url) {
        if (isCached(url)) {
            return;
        }
        List<CacheListener> fresh = new CopyOnWriteArrayList<CacheListener>();
        List<CacheListener> list = listeners.putIfAbsent(url, fresh);
        ((CopyOnWriteArrayList<CacheListener>) (list != null ? list : fresh)).addIfAbsent(listener);
    }

    public void unregisterCacheListener(CacheListener listener) {
        for (List<CacheListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    private File cacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format(Locale.US, "%02x", b));
            }
            return new File(cacheDir, name.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            String requestLine = reader.readLine();
            String range = null;
            String line;
            while ((line = reader.readLine()) != null && line.length() > 0) {
                if (line.toLowerCase(Locale.US).startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length < 2 || !"GET".equals(parts[0]) || !parts[1].startsWith("/")) {
                writeHead(out, "400 Bad Request", 0, null, null);
            } else {
                String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
                File file = cacheFile(url);
                if (file.exists()) {
                    serveFile(file, range, out);
                } else if ((range == null || range.replace(" ", "").equals("bytes=0-")) && downloading.add(url)) {
                    try {
                        download(url, file, out);
                    } finally {
                        downloading.remove(url);
                    }
                } else {
                    relay(url, range, out);
                }
            }
            out.flush();
        } catch (IOException e) {
            // The player went away or the request was broken; nothing to keep.
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Serves a whole cache file, or the part a "bytes=start-end" or "bytes=start-" range asks for.
     */
    private void serveFile(File file, String range, OutputStream out) throws IOException {
        long total = file.length();
        long start = 0;
        long end = total - 1;
        boolean partial = false;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).trim().split("-", -1);
            try {
                start = Long.parseLong(bounds[0]);
                if (bounds[1].length() > 0) {
                    end = Math.min(end, Long.parseLong(bounds[1]));
                }
                partial = true;
            } catch (RuntimeException e) {
                // Other ranges (a suffix, several ranges) get the whole file.
                start = 0;
                end = total - 1;
            }
        }
        if (partial && start > end) {
            writeHead(out, "416 Range Not Satisfiable", 0, null, "bytes */" + total);
            return;
        }
        if (partial) {
            writeHead(out, "206 Partial Content", end - start + 1, null, "bytes " + start + "-" + end + "/" + total);
        } else {
            writeHead(out, "200 OK", total, null, null);
        }
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(start);
            byte[] buffer = new byte[8192];
            long left = end - start + 1;
            int n;
            while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                out.write(buffer, 0, n);
                left -= n;
            }
        } finally {
            in.close();
        }
    }

    /**
     * Streams the whole video to the player and into a temp file, renamed to the cache file
     * when whole. Listeners hear the percentage as it changes and 100 at the end.
     */
    private void download(String url, File file, OutputStream out) throws IOException {
        HttpURLConnection connection = open(url, null, out);
        if (connection == null) {
            return;
        }
        File temp = new File(cacheDir, file.getName() + TEMP_SUFFIX);
        boolean whole = false;
        OutputStream fileOut = null;
        try {
            long length = contentLength(connection);
            InputStream in = connection.getInputStream();
            cacheDir.mkdirs();
            fileOut = new FileOutputStream(temp);
            boolean playerOpen = true;
            try {
                writeHead(out, "200 OK", length, connection.getContentType(), null);
            } catch (IOException e) {
                playerOpen = false;
            }
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                fileOut.write(buffer, 0, n);
                done += n;
                if (playerOpen) {
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        // Keep filling the cache without the player.
                        playerOpen = false;
                    }
                }
                if (length > 0) {
                    int percent = (int) Math.min(99, done * 100 / length);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notifyListeners(temp, url, percent);
                    }
                }
            }
            fileOut.close();
            fileOut = null;
            if ((length < 0 || done == length) && temp.renameTo(file)) {
                whole = true;
                notifyListeners(file, url, 100);
                listeners.remove(url);
            }
        } finally {
            if (fileOut != null) {
                fileOut.close();
            }
            if (!whole) {
                temp.delete();
            }
            connection.disconnect();
        }
    }

    /**
     * Passes a request straight to the original server, with its range, caching nothing.
     */
    private void relay(String url, String range, OutputStream out) throws IOException {
        HttpURLConnection connection = open(url, range, out);
        if (connection == null) {
            return;
        }
        try {
            boolean whole = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            writeHead(out, whole ? "200 OK" : "206 Partial Content",
                    contentLength(connection), connection.getContentType(), connection.getHeaderField("Content-Range"));
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Listeners hear it on the main thread, as they call the app. */
    private void notifyListeners(final File file, final String url, final int percent) {
        final List<CacheListener> list = listeners.get(url);
        if (list != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (CacheListener listener : list) {
                        listener.onCacheAvailable(file, url, percent);
                    }
                }
            });
        }
    }

    /**
     * Opens the original url, with the range if any; when it cannot be reached or answers
     * other than 200 or 206, answers 502 to the player and gives null.
     */
    private static HttpURLConnection open(String url, String range, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        int code;
        try {
            code = connection.getResponseCode();
        } catch (IOException e) {
            code = -1;
        }
        if (code == HttpURLConnection.HTTP_OK || (range != null && code == HttpURLConnection.HTTP_PARTIAL)) {
            return connection;
        }
        connection.disconnect();
        writeHead(out, "502 Bad Gateway", 0, null, null);
        return null;
    }

    /** The Content-Length header, or -1 when missing (getContentLengthLong needs API 24). */
    private static long contentLength(HttpURLConnection connection) {
        try {
            return Long.parseLong(connection.getHeaderField("Content-Length"));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Writes the status line and headers; a negative length sends no Content-Length. */
    private static void writeHead(OutputStream out, String status, long length, String contentType,
                                  String contentRange) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        if (length >= 0) {
            head.append("Content-Length: ").append(length).append("\r\n");
        }
        if (contentType != null) {
            head.append("Content-Type: ").append(contentType).append("\r\n");
        }
        if (contentRange != null) {
            head.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes("ISO-8859-1"));
    }
}
