// Stand-in for the Tencent ad SDK's BrowserType: how a landing page would be opened.
package com.qq.e.ads.cfg;

public enum BrowserType {
    Inner
}
