package com.mivanix.adsdk.eventbus;

public enum ThreadMode {
    /** The subscriber runs on the main thread. */
    MAIN
}
