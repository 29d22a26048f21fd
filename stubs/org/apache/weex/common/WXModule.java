// Stand-in for the Weex SDK (not served): base of native modules; the engine sets the instance.
package org.apache.weex.common;

import android.content.Intent;

import org.apache.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityDestroy() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
