/*
 * Fills the device part of a bid request from the context's display metrics and the Build fields,
 * making a new object on each call.
 */
package com.mivanix.adsdk.tools;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.mivanix.adsdk.entity.SendCode;

/**
 * The device part of a bid request.
 */
public class GetDeviceBeanUtils {
    private final Context context;

    public GetDeviceBeanUtils(Context context) {
        this.context = context;
    }

    public SendCode.Device getInnerDeviceBean() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        SendCode.Device device = new SendCode.Device();
        device.setOs("android");
        device.setOsversion(Build.VERSION.RELEASE);
        device.setBrand(Build.BRAND);
        device.setModel(Build.MODEL);
        // Sizes are in pixels for the current orientation; the concatenation turns the ints into
        // strings.
        device.setScreenwidth(dm.widthPixels + "");
        device.setScreenheight(dm.heightPixels + "");
        return device;
    }
}
