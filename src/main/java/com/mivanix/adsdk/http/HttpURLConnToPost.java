/*
 * Sends HTTP POST requests on a new thread per call, so the caller never blocks on the network.
 * Each method stores its URL, and where it has one its body, in instance fields that the thread
 * reads when it runs; HttpService creates a new instance for every request. Only toPost reports
 * back, through a ResponseHandler: onSuccess with the response text on HTTP 200, onFailure on any
 * other status or exception. The other methods read or ignore the response and swallow exceptions,
 * and every started request disconnects in a finally block.
 */
package com.mivanix.adsdk.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpURLConnToPost {
    /**
     * Charset used both to encode the request body and to decode the response.
     */
    private final String ENCODE = "UTF-8";
    /**
     * 10 000 ms, the connect timeout of every method except toPost.
     */
    private final int TIME_OUT_NUMBER = 10 * 1000;
    /**
     * 1 000 ms, the read timeout everywhere and also toPost's connect timeout.
     */
    private final int TIME_OUT_GETDATA = 1 * 1000;
    /**
     * Body to send. toPost, toPostNoBack and toPostNoBack2 set it, and their worker threads read
     * it after start.
     */
    private String data;
    /**
     * Target URL. Each method sets it before its thread starts, and the thread reads it inside
     * run().
     */
    private String pathUrl;
    /**
     * toPost sets this field, but the worker thread reads the method parameter of the same name,
     * which shadows it.
     */
    private ResponseHandler byteResponseHandler;


    /**
     * The String named body is the JSON body. A null body returns at once without calling the
     * handler, so the handler gets neither onSuccess nor onFailure.
     */
    public void toPost(final String body, final String url, ResponseHandler byteResponseHandler) {
        // The outer try guards only the setup and the thread start; failures inside the worker go
        // to the inner catch.
        try {
            // 建立连接
            if (body == null) {
                return;
            }
            this.byteResponseHandler = byteResponseHandler;
            this.data = body;
            this.pathUrl = url;

            new Thread() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        URL httpurl = new URL(pathUrl);
                        connection = (HttpURLConnection) httpurl.openConnection();
                        connection.setRequestMethod("POST");
                        // 设置是否从HttpURLConnection输入，默认true
                        connection.setDoInput(true);
                        // 设置是否向HttpURLConnection输出
                        connection.setDoOutput(true);
                        // 设置通用的请求属性
                        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                        // 设置连接超时为1秒
                        connection.setConnectTimeout(TIME_OUT_GETDATA);
                        // The other methods keep this 1 s read limit but allow 10 s to connect.
                        connection.setReadTimeout(TIME_OUT_GETDATA);
                        // 得到请求的输出流对象
                        DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                        // 把数据写入请求的Body
                        dos.write(data.getBytes(ENCODE));
                        dos.flush();
                        // Closing the stream ends the body; getResponseCode below then waits for
                        // the status.
                        dos.close();
                        // 从服务器获得回复
                        int responseCode = connection.getResponseCode();
                        if (responseCode == 200) {
                            // 获取响应的输入流对象
                            StringBuffer buffer = new StringBuffer();
                            String line;
                            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), ENCODE));
                            // Each line gets a trailing "\n", so the text passed to onSuccess ends
                            // with a newline even for a one-line reply: {"a":1} becomes {"a":1}
                            // followed by a newline.
                            while ((line = reader.readLine()) != null) {
                                buffer.append(line);
                                buffer.append("\n");
                            }
                            reader.close();
                            // Only status 200 counts as success; any other status, other 2xx codes
                            // included, goes to onFailure.
                            if (byteResponseHandler != null)
                                byteResponseHandler.onSuccess(buffer.toString());
                        } else {
                            // 返回码不对
                            if (byteResponseHandler != null)
                                byteResponseHandler.onFailure();
                        }
                    } catch (Exception e) {
                        // Connect or read timeouts, a malformed URL and other I/O errors land here
                        // and become onFailure. An exception thrown by onSuccess is caught here
                        // too, so the handler then also receives onFailure.
                        Log.e("post exception", "message is :" + e.getMessage());
                        if (byteResponseHandler != null)
                            byteResponseHandler.onFailure();
                    } finally {
                        if (connection != null)
                            connection.disconnect();
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.e("HttpURLConnToPost", "Exception=" + e.getMessage());
        }
    }

    /**
     * Same request as toPost but with a 10 s connect timeout and no handler. A null body sends
     * nothing.
     */
    public void toPostNoBack(final String body, final String url) {
        // 建立连接
        if (body == null) {
            return;
        }
        this.data = body;
        this.pathUrl = url;

        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL httpurl = new URL(pathUrl);
                    connection = (HttpURLConnection) httpurl.openConnection();
                    connection.setRequestMethod("POST");
                    // 设置是否从HttpURLConnection输入，默认true
                    connection.setDoInput(true);
                    // 设置是否向HttpURLConnection输出
                    connection.setDoOutput(true);
                    // 设置通用的请求属性
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    // 设置连接超时为10秒
                    connection.setConnectTimeout(TIME_OUT_NUMBER);
                    connection.setReadTimeout(TIME_OUT_GETDATA);
                    // 得到请求的输出流对象
                    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                    // 把数据写入请求的Body
                    dos.write(data.getBytes(ENCODE));
                    dos.flush();
                    dos.close();
                    // 从服务器获得回复
                    int responseCode = connection.getResponseCode();
                    // On 200 the reply is read in full and dropped; other statuses and exceptions
                    // are ignored.
                    if (responseCode == 200) {
                        // 获取响应的输入流对象
                        StringBuffer buffer = new StringBuffer();
                        String line;
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), ENCODE));
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line);
                            buffer.append("\n");
                        }
                        reader.close();
                    }
                } catch (Exception e) {
                    // 上报失败时忽略
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
            }
        }.start();
    }

    /**
     * POST with no body. No output stream is opened, and getResponseCode is the call that sends
     * the request.
     */
    public void toAdExposure(final String url) {
        this.pathUrl = url;
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL httpurl = new URL(pathUrl);
                    connection = (HttpURLConnection) httpurl.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    connection.setConnectTimeout(TIME_OUT_NUMBER);
                    connection.setReadTimeout(TIME_OUT_GETDATA);
                    int responseCode = connection.getResponseCode();
                    if (responseCode == 200) {
                        // Success is logged at error level; other statuses and exceptions leave no
                        // trace.
                        Log.e("HttpUrlConn", "AdExposure success");
                    }
                } catch (Exception e) {
                    // 上报失败时忽略
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
            }
        }.start();
    }
    /**
     * toAdClick, listenReqUrl, listenRespUrl and commonPost make the same POST with no body. Each
     * fetches the status only to complete the exchange, then ignores it.
     */
    public void toAdClick(final String url) {
        this.pathUrl = url;
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL httpurl = new URL(pathUrl);
                    connection = (HttpURLConnection) httpurl.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    connection.setConnectTimeout(TIME_OUT_NUMBER);
                    connection.setReadTimeout(TIME_OUT_GETDATA);
                    connection.getResponseCode();
                } catch (Exception e) {
                    // 上报失败时忽略
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
            }
        }.start();

    }

    public void listenReqUrl(final String url) {
        this.pathUrl = url;
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL httpurl = new URL(pathUrl);
                    connection = (HttpURLConnection) httpurl.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    connection.setConnectTimeout(TIME_OUT_NUMBER);
                    connection.setReadTimeout(TIME_OUT_GETDATA);
                    connection.getResponseCode();
                } catch (Exception e) {
                    // 上报失败时忽略
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
            }
        }.start();
    }
    public void listenRespUrl(final String url) {
        this.pathUrl = url;
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL httpurl = new URL(pathUrl);
                    connection = (HttpURLConnection) httpurl.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    connection.setConnectTimeout(TIME_OUT_NUMBER);
                    connection.setReadTimeout(TIME_OUT_GETDATA);
                    connection.getResponseCode();
                } catch (Exception e) {
                    // 上报失败时忽略
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
            }
        }.start();
    }

    public void commonPost(final String url) {
        this.pathUrl = url;
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL httpurl = new URL(pathUrl);
                    connection = (HttpURLConnection) httpurl.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    connection.setConnectTimeout(TIME_OUT_NUMBER);
                    connection.setReadTimeout(TIME_OUT_GETDATA);
                    connection.getResponseCode();
                } catch (Exception e) {
                    // 上报失败时忽略
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
            }
        }.start();
    }

    public void toPostNoBack2(final String body, final String url) {
        // A null url starts no thread and gives no sign of it.
        if (url != null) {
            this.data = body;
            this.pathUrl = url;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        URL httpurl = new URL(pathUrl);
                        connection = (HttpURLConnection) httpurl.openConnection();
                        connection.setRequestMethod("POST");
                        // 设置是否从HttpURLConnection输入，默认true
                        connection.setDoInput(true);
                        // 设置是否向HttpURLConnection输出
                        connection.setDoOutput(true);
                        // 设置通用的请求属性
                        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                        // 设置连接超时为10秒
                        connection.setConnectTimeout(TIME_OUT_NUMBER);
                        connection.setReadTimeout(TIME_OUT_GETDATA);
                        // 得到请求的输出流对象
                        if (!TextUtils.isEmpty(data)) {
                            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                            // 把数据写入请求的Body
                            dos.write(data.getBytes(ENCODE));
                            dos.flush();
                            dos.close();
                        }
                        // 从服务器获得回复
                        int responseCode = connection.getResponseCode();
                        // As in toPostNoBack, the status only decides whether the reply is read,
                        // and the reply is then discarded.
                        if (responseCode == 200) {
                            // 获取响应的输入流对象
                            StringBuffer buffer = new StringBuffer();
                            String line;
                            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), ENCODE));
                            while ((line = reader.readLine()) != null) {
                                buffer.append(line);
                                buffer.append("\n");
                            }
                            reader.close();
                        }
                    } catch (Exception e) {
                        // 上报失败时忽略
                    } finally {
                        if (connection != null)
                            connection.disconnect();
                    }
                }
            }).start();
        }
    }
}
