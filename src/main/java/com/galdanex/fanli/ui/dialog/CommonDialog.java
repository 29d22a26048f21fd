/*
 * An AlertDialog built with a theme resource, with a shorthand for setting the positive button's
 * text and click listener.
 */
package com.galdanex.fanli.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog in the given style.
 */
public class CommonDialog extends AlertDialog {

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }
}
