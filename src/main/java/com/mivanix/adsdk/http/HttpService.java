/*
 * Checks the Context and network state before each report or ad request, then creates a fresh
 * HttpURLConnToPost and starts one background request. A null Context or a failed
 * UtilsTool.isConnected check drops the request. Only getADData tells its caller, through
 * requestListener.setMessage, and some other methods write a debug log. getADData is the one path
 * that returns data: it passes a ByteResponseHandler wrapping the listener to toPost, aimed at
 * BASE_URL. Every other method fires the request and does not wait.
 */
package com.mivanix.adsdk.http;

import android.content.Context;
import android.util.Log;

import com.mivanix.adsdk.common.Constants;
import com.mivanix.adsdk.entity.ReturnCode;
import com.mivanix.adsdk.tools.UtilsTool;

public class HttpService {
    private static HttpService httpService;

    private HttpService() {

    }

    public static HttpService getInstance() {
        if (httpService == null) {
            httpService = new HttpService();
        }
        return httpService;

    }

    /**
     * Returns true for a null Context and skips the connectivity check. Each caller rejects a null
     * Context itself, so a null Context still sends nothing.
     */
    private boolean isNeworkConnect(Context context) {
        if (context != null)
            return UtilsTool.isConnected(context);
        return true;
    }


    /**
     * The String named body is the JSON request body, not an Android Context.
     */
    public void getADData(ShowData<ReturnCode> requestListener, String body, Context mContext) {
        // 无网时不做接口请求
        boolean isNetwork = isNeworkConnect(mContext);
        // A null Context and lost connectivity both give the listener the same "network not
        // connect" message.
        if (mContext == null || !isNetwork) {
            requestListener.setMessage("network not connect");
            return;
        }
        // Stores the application Context globally before the request starts, as a side effect of
        // each accepted ad request.
        Constants.applicationContext = mContext.getApplicationContext();
        HttpURLConnToPost connPost = new HttpURLConnToPost();
        // The handler wraps the listener; toPost calls its onSuccess or onFailure from the worker
        // thread, not from the caller's thread.
        ByteResponseHandler<ReturnCode> handle = new ByteResponseHandler<>(requestListener);
        connPost.toPost(body, HttpConstant.BASE_URL, handle);
    }

    public void listenForCount(String body, Context mContext) {
        // 无网时不做接口请求
        boolean isNetwork = isNeworkConnect(mContext);
        if (mContext == null || !isNetwork) {
            Log.d("listenForCount","network not connect");
            return;
        }
        HttpURLConnToPost connPost = new HttpURLConnToPost();
        // Same endpoint and body handling as listenDPSForCount. Both get toPostNoBack's 10 s
        // connect and 1 s read timeouts.
        connPost.toPostNoBack(body, HttpConstant.DSP_URL);
    }
    public void listenDPSForCount(String body, Context mContext) {
        // 无网时不做接口请求
        boolean isNetwork = isNeworkConnect(mContext);
        if (mContext == null || !isNetwork) {
            Log.d("listenForCount","network not connect");
            return;
        }
        HttpURLConnToPost connPost = new HttpURLConnToPost();
        connPost.toPostNoBack(body, HttpConstant.DSP_URL);
    }

    public void AdExposure(String url, Context mContext) {
        // 无网时不做接口请求
        boolean isNetwork = isNeworkConnect(mContext);
        if (mContext == null || !isNetwork) {
            Log.d("AdExposure","network not connect");
            return;
        }
        HttpURLConnToPost connPost = new HttpURLConnToPost();
        connPost.toAdExposure(url);
    }
    public void AdClick(String url, Context mContext) {
        // 无网时不做接口请求
        boolean isNetwork = isNeworkConnect(mContext);
        if (mContext == null || !isNetwork) {
            Log.d("AdClick","network not connect");
            return;
        }
        HttpURLConnToPost connPost = new HttpURLConnToPost();
        connPost.toAdClick(url);
    }

    public void listenReqUrl(String url, Context mContext) {
        // 无网时不做接口请求
        boolean isNetwork = isNeworkConnect(mContext);
        if (mContext == null || !isNetwork) {
            return;
        }
        HttpURLConnToPost connPost = new HttpURLConnToPost();
        connPost.listenReqUrl(url);
    }
    public void listenRespUrl(String url, Context mContext) {
        // 无网时不做接口请求
        boolean isNetwork = isNeworkConnect(mContext);
        if (mContext == null || !isNetwork) {
            return;
        }
        HttpURLConnToPost connPost = new HttpURLConnToPost();
        connPost.listenRespUrl(url);
    }

    /**
     * commonPost never sends a body. commonPost2 passes data through, and toPostNoBack2 writes it
     * only when it is not empty.
     */
    public void commonPost(String url, Context mContext) {
        // 无网时不做接口请求
        boolean isNetwork = isNeworkConnect(mContext);
        if (mContext == null || !isNetwork) {
            return;
        }
        HttpURLConnToPost connPost = new HttpURLConnToPost();
        connPost.commonPost(url);
    }
    public void commonPost2(String url, String data, Context mContext) {
        // 无网时不做接口请求
        boolean isNetwork = isNeworkConnect(mContext);
        if (mContext == null || !isNetwork) {
            return;
        }
        HttpURLConnToPost connPost = new HttpURLConnToPost();
        // The argument order flips here: toPostNoBack2 takes the body first and the URL second.
        connPost.toPostNoBack2(data, url);
    }

}
