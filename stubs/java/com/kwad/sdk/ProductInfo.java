// Stand-in for the Kuaishou SDK's ProductInfo: the app details the project fills in.
package com.kwad.sdk;

public class ProductInfo {
    public String packageName;
    public String appId;
    public String name;
    public String version;
    public int versionCode;
}
