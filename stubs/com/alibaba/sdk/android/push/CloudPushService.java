// Stand-in for the cloud push SDK's service (not served). Nothing is pushed: it keeps its settings,
// whether this device registered, and the aliases bound to it. Registration succeeds with the
// per-install device id; alias calls need a registration first. Callbacks come later on the main thread.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ut.device.UTDevice;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class CloudPushService {

    private final Set<String> aliases = new LinkedHashSet<>();
    private String deviceId;
    private int logLevel;
    private int notificationSmallIcon;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public void setNotificationSmallIcon(int iconId) {
        notificationSmallIcon = iconId;
    }

    public void register(Context context, CommonCallback callback) {
        String id = UTDevice.getUtdid(context);
        synchronized (this) {
            deviceId = id;
        }
        report(callback, id, null);
    }

    public void bindAlias(String alias, CommonCallback callback) {
        String error;
        synchronized (this) {
            error = deviceId == null ? "device not registered" : null;
            if (error == null) {
                aliases.add(alias);
            }
        }
        report(callback, alias, error);
    }

    public void unbindAlias(String alias, CommonCallback callback) {
        String error;
        synchronized (this) {
            error = deviceId == null ? "device not registered" : null;
            if (error == null) {
                aliases.remove(alias);
            }
        }
        report(callback, alias, error);
    }

    /** The aliases bound to this device. */
    public synchronized Set<String> getAliases() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(aliases));
    }

    private static void report(final CommonCallback callback, final String response, final String error) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                callback.onSuccess(response);
            } else {
                callback.onFailed("-1", error);
            }
        });
    }
}
