/*
 * Makes a WaitDialog for an activity with its message already set; the caller still has to show
 * it.
 */
package com.galdanex.fanli.ui.dialog;

import android.app.Activity;

public class DialogHelper {

    public static WaitDialog getWaitDialog(Activity activity, String message) {
        WaitDialog dialog = new WaitDialog(activity);
        dialog.setMessage(message);
        return dialog;
    }
}
