// Stand-in for the Tencent ad SDK's NativeExpressADView: a plain FrameLayout (the project only declares a field of this type).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }
}
