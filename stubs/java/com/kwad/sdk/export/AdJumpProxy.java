// Stand-in for the Kuaishou SDK's AdJumpProxy: the jump handlers the project implements.
package com.kwad.sdk.export;

import android.content.Context;
import android.os.Bundle;

import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.protocol.model.AdTemplateBase;

public interface AdJumpProxy {
    boolean handleAdWebViewJump(Context context, String url, AdTemplateBase adTemplateBase, Bundle bundle);

    boolean handleUserInfoJump(Context context, AdInfo.AdvertiserInfo advertiserInfo, Bundle bundle);
}
