package com.mivanix.adsdk.tools;

import java.util.UUID;

public class RequestIdInfo {

    /**
     * A fresh id for each ad request.
     */
    public static String getRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
