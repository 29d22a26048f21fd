/*
 * Reports through a callback whether the device service behind a permission code is switched on.
 * checkServiceStatus answers synchronously, once per call: an error for a null context, location
 * provider state for codes 3, 4 and 5, SIM readiness for code 8, and status 2 for every other
 * code.
 */
package com.galdanex.fanli.weex.module.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

/**
 * Whether the system service behind a permission code (see PermissionUtils) is on.
 * Status: 0 disabled, 1 enabled, 2 not applicable to the code.
 */
public class ServiceManager {

    @FunctionalInterface
    public interface SuccessCallback {
        void onSuccess(int serviceStatus);
    }

    public void checkServiceStatus(int code, Context context, SuccessCallback successCallback, ErrorCallback errorCallback) {
        if (context == null) {
            errorCallback.onError("ServiceManager", "Android context cannot be null.");
            return;
        }
        if (code == 3 || code == 4 || code == 5) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Location counts as on when either the GPS or the network provider is enabled; a
            // missing service counts as off.
            boolean enabled = locationManager != null
                    && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            successCallback.onSuccess(enabled ? 1 : 0);
            return;
        }
        if (code == 8) {
            PackageManager pm = context.getPackageManager();
            // A device without telephony hardware reports 2 rather than 0, so callers can tell
            // "absent" from "disabled".
            if (!pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                successCallback.onSuccess(2);
                return;
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only a ready SIM counts as on; any other SIM state, such as absent, reports 0.
            boolean enabled = telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
            successCallback.onSuccess(enabled ? 1 : 0);
            return;
        }
        successCallback.onSuccess(2);
    }
}
