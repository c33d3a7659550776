package com.mivanix.adsdk.tools;

public class StringUtil {

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Gives "0" for null or "", else the string itself (for Integer.parseInt).
     */
    public static String nullOrEmptyToZero(String s) {
        return s == null || s.length() == 0 ? "0" : s;
    }
}
