// Stand-in for the cloud push SDK's vivo vendor channel (not served): the vendor push service exists only on that maker's
// devices; here none is present, so registering does nothing and the cloud channel alone is used.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class VivoRegister {

    public static void register(Context context) {
    }
}
