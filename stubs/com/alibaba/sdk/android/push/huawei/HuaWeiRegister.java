// Stand-in for the cloud push SDK's Huawei vendor channel (not served): the vendor push service exists only on that maker's
// devices; here none is present, so registering does nothing and the cloud channel alone is used.
package com.alibaba.sdk.android.push.huawei;

import android.content.Context;

public class HuaWeiRegister {

    public static void register(Context context) {
    }
}
