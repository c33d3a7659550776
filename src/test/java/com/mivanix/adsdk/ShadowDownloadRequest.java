package com.mivanix.adsdk;

import android.app.DownloadManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Robolectric accepts only the bare standard directory names ("Download"); a device also takes
 * the SDK's "/Download/", so the slashes are dropped before Robolectric's check.
 */
@Implements(DownloadManager.Request.class)
public class ShadowDownloadRequest extends ShadowDownloadManager.ShadowRequest {

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath)
            throws Exception {
        return super.setDestinationInExternalPublicDir(dirType.replace("/", ""), subPath);
    }
}
