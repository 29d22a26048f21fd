/*
 * Links and unlinks the push alias to the uid stored by KVConfig, and logs the result of each
 * call.
 */
package com.galdanex.fanli.aliyunpush;

import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.utils.StringUtils;

/**
 * Binds the push alias to the signed-in user's uid, so that pushes can be sent to the user.
 */
public class AliyunPushHelper {
    private static final String TAG = "AliyunPushHelper";

    public static void bindAlias() {
        String uid = KVConfig.decodeString("uid");
        // No stored uid means no signed-in user, so nothing is bound.
        if (StringUtils.isEmpty(uid)) {
            return;
        }
        PushServiceFactory.getCloudPushService().bindAlias(uid, new LogCallback("bindAlias"));
    }

    /**
     * Reads the same uid, so it has to run before KVConfig.logout removes it; after that it
     * returns without unbinding.
     */
    public static void unBindAlias() {
        String uid = KVConfig.decodeString("uid");
        if (StringUtils.isEmpty(uid)) {
            return;
        }
        PushServiceFactory.getCloudPushService().unbindAlias(uid, new LogCallback("unbindAlias"));
    }

    /**
     * Only logs the outcome; a failed bind or unbind is not retried.
     */
    private static class LogCallback implements CommonCallback {
        private final String action;

        LogCallback(String action) {
            this.action = action;
        }

        @Override
        public void onSuccess(String response) {
            Log.d(TAG, action + " success: " + response);
        }

        @Override
        public void onFailed(String errorCode, String errorMessage) {
            Log.d(TAG, action + " failed: " + errorCode + " " + errorMessage);
        }
    }
}
