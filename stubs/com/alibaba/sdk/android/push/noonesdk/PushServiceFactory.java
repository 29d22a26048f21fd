// Stand-in for the cloud push SDK's factory (not served): one service per process; init has nothing
// to start, and registration is the service's own step.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {

    private static final CloudPushService SERVICE = new CloudPushService();

    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
