/*
 * Request body with three parts, a device, an app and an ad position, each set through a setter
 * and kept as a nested class of string fields.
 */
package com.mivanix.adsdk.entity;

/**
 * The body of a bid request: the device, the app and the ad position asked for.
 */
public class SendCode {
    /**
     * Each part stays null until its setter runs; a setter replaces the part, it does not merge
     * into it.
     */
    private Device device;
    private App app;
    private Adposition adposition;

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public void setAdposition(Adposition adposition) {
        this.adposition = adposition;
    }

    /**
     * The ad position asked for: request tag, media and position ids, the creative size and type,
     * and the ids of this request and process.
     */
    public static class Adposition {
        private String reqtagid;
        private String mediaid;
        private String posid;
        /**
         * Width and height are held as text, like every other field in this body.
         */
        private String width;
        private String height;
        private String creativetype;
        private String requestid;
        private String processId;

        public void setReqtagid(String reqtagid) {
            this.reqtagid = reqtagid;
        }

        public void setMediaid(String mediaid) {
            this.mediaid = mediaid;
        }

        public void setPosid(String posid) {
            this.posid = posid;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public void setCreativetype(String creativetype) {
            this.creativetype = creativetype;
        }

        public void setRequestid(String requestid) {
            this.requestid = requestid;
        }

        public void setProcessId(String processId) {
            this.processId = processId;
        }
    }

    /**
     * The app part carries only the SDK version.
     */
    public static class App {
        private String sdkversion;

        public void setSdkversion(String sdkversion) {
            this.sdkversion = sdkversion;
        }
    }

    /**
     * The device part: operating system and its version, brand, model, and screen width and
     * height, all as strings.
     */
    public static class Device {
        private String os;
        private String osversion;
        private String brand;
        private String model;
        private String screenwidth;
        private String screenheight;

        public void setOs(String os) {
            this.os = os;
        }

        public void setOsversion(String osversion) {
            this.osversion = osversion;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setScreenwidth(String screenwidth) {
            this.screenwidth = screenwidth;
        }

        public void setScreenheight(String screenheight) {
            this.screenheight = screenheight;
        }
    }
}
