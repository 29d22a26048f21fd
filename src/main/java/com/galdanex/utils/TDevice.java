package com.galdanex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.galdanex.base.BaseApplication;

/**
 * Device facts: network, installed packages, screen metrics, dialing.
 */
public class TDevice {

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

    public static boolean isPackageExist(String pckName) {
        try {
            return BaseApplication.context().getPackageManager().getPackageInfo(pckName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openDial(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static float getDensity() {
        return BaseApplication.context().getResources().getDisplayMetrics().density;
    }

    public static float dpToPixel(float dp) {
        return dp * getDensity();
    }

    public static float getScreenWidth() {
        return BaseApplication.context().getResources().getDisplayMetrics().widthPixels;
    }
}
