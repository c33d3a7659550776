/*
 * Tells whether the active network is connected Wi-Fi, using the app context saved in Constants.
 */
package com.mivanix.adsdk.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivanix.adsdk.common.Constants;

public class DeviceUtils {

    /**
     * Whether the active network is a connected Wi-Fi; false when Constants.applicationContext
     * is not set yet.
     */
    public static boolean isWifiConnected() {
        Context context = Constants.applicationContext;
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can give null for an unknown service, so this is counted as no Wi-Fi.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A mobile connection, or no active network at all, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
