// Stand-in for Play services' open-source licences screen (play-services-oss-licenses, not served):
// a plain screen that lists the libraries the app is built with.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OssLicensesMenuActivity extends Activity {
    public static final String LIBRARIES = "AndroidX (Apache 2.0)\nMaterial Components (Apache 2.0)\n"
            + "ExoPlayer (Apache 2.0)\nGson (Apache 2.0)\nGlide (BSD, MIT, Apache 2.0)\n"
            + "glide-transformations (Apache 2.0)\nhttp-request (MIT)\nJTransforms (BSD)\n"
            + "Kotlin (Apache 2.0)\nJetpack Compose (Apache 2.0)\nCoil (Apache 2.0)";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(LIBRARIES);
        setContentView(text);
    }
}
