/*
 * Builds the dialog's view in code: a centered vertical layout holding a spinner, then a text view
 * that setMessage fills.
 */
package com.galdanex.fanli.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdanex.fanli.utils.TDevice;

/**
 * A progress dialog with a message under the spinner.
 */
public class WaitDialog extends Dialog {

    private final TextView _messageTv;

    public WaitDialog(Context context) {
        super(context);
        // Back presses and outside taps don't close it, so the code that showed it must dismiss
        // it.
        setCancelable(false);
        // 16 dp converted with the screen density, for example 32 px at density 2.
        int padding = (int) TDevice.dpToPixel(16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        _messageTv = new TextView(context);
        layout.addView(_messageTv);
        setContentView(layout);
    }

    public void setMessage(String message) {
        _messageTv.setText(message);
    }
}
