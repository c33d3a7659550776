package com.mivanix.adsdk.rewardvideo;

/**
 * An event posted on XKXEventBus: a state name and, for failures, a message.
 */
public class MessageEvent {
    private final String state;
    private String msg;

    public MessageEvent(String state) {
        this.state = state;
    }

    public MessageEvent(String state, String msg) {
        this.state = state;
        this.msg = msg;
    }

    public String getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }
}
