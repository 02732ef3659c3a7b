// Stand-in for the Alipay SDK's com.alipay.sdk.app.H5PayActivity (billing, not the real SDK): only declared in the manifest.
package com.alipay.sdk.app;

import android.app.Activity;

public class H5PayActivity extends Activity {
}
