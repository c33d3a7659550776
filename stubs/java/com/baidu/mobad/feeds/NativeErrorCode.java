// Stand-in for the Baidu ad SDK's NativeErrorCode: the one code a failed native load gives.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
