// Stand-in for the Baidu ad SDK's AdSize: the one size the project names.
package com.baidu.mobads;

public enum AdSize {
    InterstitialForVideoPausePlay
}
