package com.mivanix.adsdk.http;

/**
 * Receives the outcome of one post made by HttpURLConnToPost, on the worker thread.
 */
public interface ResponseHandler {
    void onSuccess(String response);

    void onFailure();

    void onException();
}
