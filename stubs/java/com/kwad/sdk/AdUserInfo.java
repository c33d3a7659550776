// Stand-in for the Kuaishou SDK's AdUserInfo: the logged-in user's id.
package com.kwad.sdk;

public class AdUserInfo {
    public String userId;
}
