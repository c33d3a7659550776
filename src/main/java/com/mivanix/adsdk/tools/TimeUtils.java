package com.mivanix.adsdk.tools;

public class TimeUtils {

    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }
}
