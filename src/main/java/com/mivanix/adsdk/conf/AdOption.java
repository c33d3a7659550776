/*
 * Carries the settings for one ad request: string ids (tag, media, position, process), requested
 * ad and image sizes, amount, info length, position, side margin and a timeout. It can be filled
 * through plain setters or through the nested Builder, whose build() returns a fresh copy, so a
 * built option does not change when the builder is modified later. Nothing here checks values.
 * Fields left unset stay null for strings, 0 for ints and 0.0 for the timeout.
 */
package com.mivanix.adsdk.conf;

public class AdOption {

    /**
     * Every field is a String or a primitive, so the field-by-field copy in the copy constructor
     * yields an instance that shares no mutable state with its source.
     */
    private String tagId;
    private String mediaId;
    private String posId;
    private String processId;

    private int width;
    private int height;
    private int imgWidth;
    private int imgHeight;
    private int amount;
    private int infolength;
    private int position;
    private int marginLeftAndRight;
    private double timeout;

    public AdOption() {

    }

    /**
     * Copies all thirteen fields. A new field must be added here as well, or build() will drop it.
     * A null argument throws NullPointerException.
     */
    public AdOption(AdOption adOptions) {
        this.tagId = adOptions.tagId;
        this.mediaId = adOptions.mediaId;
        this.posId = adOptions.posId;
        this.width = adOptions.width;
        this.height = adOptions.height;
        this.amount = adOptions.amount;
        this.timeout = adOptions.timeout;
        this.imgWidth = adOptions.imgWidth;
        this.imgHeight = adOptions.imgHeight;
        this.position = adOptions.position;
        this.processId = adOptions.processId;
        this.infolength = adOptions.infolength;
        this.marginLeftAndRight = adOptions.marginLeftAndRight;
    }

    public int getMarginLeftAndRight() {
        return marginLeftAndRight;
    }

    public void setMarginLeftAndRight(int marginLeftAndRight) {
        this.marginLeftAndRight = marginLeftAndRight;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public int getInfolength() {
        return infolength;
    }

    public void setInfolength(int infolength) {
        this.infolength = infolength;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public double getTimeout() {
        return timeout;
    }

    public void setTimeout(double timeout) {
        this.timeout = timeout;
    }

    /**
     * Writes into one private AdOption that lives as long as the builder. Values persist across
     * build() calls, so building twice without changes gives two equal but separate objects.
     */
    public static class Builder {
        private AdOption mAdOption;

        public Builder() {
            mAdOption = new AdOption();
        }

        public Builder setTagId(String TagId) {
            mAdOption.tagId = TagId;
            return this;
        }

        /**
         * Sets both request dimensions at once; zero or negative values are stored as given.
         */
        public Builder setAcceptedSize(int width, int height) {
            mAdOption.width = width;
            mAdOption.height = height;
            return this;
        }

        /**
         * The image size is kept apart from the ad size above; the two pairs are set
         * independently.
         */
        public Builder setImageAcceptedSize(int width, int height) {
            mAdOption.imgWidth = width;
            mAdOption.imgHeight = height;
            return this;
        }

        public Builder setAmount(int amount) {
            mAdOption.amount = amount;
            return this;
        }

        /**
         * The timeout is stored as a double exactly as passed; this class attaches no unit to it.
         */
        public Builder setTimeOut(double timeOut) {
            mAdOption.timeout = timeOut;
            return this;
        }

        public Builder setPosition(int position){
            mAdOption.position = position;
            return this;
        }

        public Builder setProcessId(String processId){
            mAdOption.processId = processId;
            return this;
        }

        public Builder setInfolength(int infolength){
            mAdOption.infolength = infolength;
            return this;
        }

        public Builder setMediaId(String mediaId) {
            mAdOption.mediaId = mediaId;
            return this;
        }

        public Builder setPosId(String posId) {
            mAdOption.posId = posId;
            return this;
        }

        public Builder setMarginLeftAndRight(int marginLeftAndRight) {
            mAdOption.marginLeftAndRight = marginLeftAndRight;
            return this;
        }

        /**
         * Returns a copy rather than mAdOption itself, so later setter calls on this Builder do
         * not reach options already built.
         */
        public AdOption build() {
            return new AdOption(mAdOption);
        }
    }
}
