package com.mivanix.adsdk.entity;

/**
 * The body of a count report: which position, which stage of the request.
 */
public class SendCount {
    private String reqtagid;
    private String mediaid;
    private String posid;
    private String stage;
    private String sdkversion;
    private String requestid;

    public SendCount(String reqtagid, String mediaid, String posid, String stage, String sdkversion,
                     String requestid) {
        this.reqtagid = reqtagid;
        this.mediaid = mediaid;
        this.posid = posid;
        this.stage = stage;
        this.sdkversion = sdkversion;
        this.requestid = requestid;
    }
}
