package com.galdanex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdanex.base.BaseApplication;

/**
 * The current program's device facts, and what the older lists add: page size, connectivity.
 */
public class TDevice extends com.galdanex.fanli.utils.TDevice {

    /** Rows per page of the older lists. */
    public static int getPageSize() {
        return 10;
    }

    public static boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.context()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }
}
