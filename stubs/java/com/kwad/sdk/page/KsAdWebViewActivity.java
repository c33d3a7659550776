// Stand-in for the Kuaishou SDK's KsAdWebViewActivity: shows the ad's URL as text, loads nothing.
package com.kwad.sdk.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.kwad.sdk.protocol.model.AdTemplateBase;

public class KsAdWebViewActivity extends Activity {
    /** The Intent extra holding the URL. */
    public static final String KEY_URL = "url";

    public static void launch(Context context, String url, AdTemplateBase adTemplateBase) {
        Intent intent = new Intent(context, KsAdWebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView urlView = new TextView(this);
        urlView.setText(getIntent().getStringExtra(KEY_URL));
        setContentView(urlView);
    }
}
