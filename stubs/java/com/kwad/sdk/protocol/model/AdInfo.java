// Stand-in for the Kuaishou SDK's AdInfo: only the nested AdvertiserInfo type is named.
package com.kwad.sdk.protocol.model;

public class AdInfo {
    public static class AdvertiserInfo {
    }
}
