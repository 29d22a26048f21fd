/*
 * Static factories for the two older dialog kinds, both using the dialog_common style: a common
 * dialog that closes on an outside tap, and a wait dialog preset with a message.
 */
package com.galdanex.ui.dialog;

import android.app.Activity;
import android.content.Context;

import com.galdanex.fanli.R;

/**
 * Builds the older pages' dialogs.
 */
public class DialogHelper {

    public static CommonDialog getPinterestDialogCancelable(Context context) {
        CommonDialog dialog = new CommonDialog(context, R.style.dialog_common);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public static WaitDialog getWaitDialog(Activity activity, String message) {
        WaitDialog dialog = new WaitDialog(activity, R.style.dialog_common);
        dialog.setMessage(message);
        return dialog;
    }
}
