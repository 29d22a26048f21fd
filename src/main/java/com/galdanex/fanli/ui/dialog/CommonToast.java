/*
 * Builds and shows a toast with a custom view; the values made through the setters are applied
 * only when show is called.
 */
package com.galdanex.fanli.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdanex.fanli.R;

/**
 * A toast in the app's look (layout v2_view_toast): message, optional icon, gravity and duration
 * in milliseconds (up to 2000 is short, longer is long).
 */
public class CommonToast {

    /**
     * Used to inflate the layout; the toast itself is created with this context's application
     * context.
     */
    private final Context _context;
    private String _message;
    private int _icon;
    private int _gravity = Gravity.CENTER;
    private int _duration = 2000;

    public CommonToast(Context context) {
        _context = context;
    }

    public void setMessage(String message) {
        _message = message;
    }

    public void setMessageIc(int icon) {
        _icon = icon;
    }

    public void setLayoutGravity(int gravity) {
        _gravity = gravity;
    }

    public void setDuration(int duration) {
        _duration = duration;
    }

    public void show() {
        View view = LayoutInflater.from(_context).inflate(R.layout.v2_view_toast, null);
        ((TextView) view.findViewById(R.id.title_tv)).setText(_message);
        // An icon of 0, the default, means no icon, so the icon view keeps the visibility its
        // layout gives it.
        if (_icon != 0) {
            ImageView icon = view.findViewById(R.id.icon_iv);
            icon.setImageResource(_icon);
            icon.setVisibility(View.VISIBLE);
        }
        Toast toast = new Toast(_context.getApplicationContext());
        toast.setView(view);
        toast.setGravity(_gravity, 0, 0);
        // A toast has only two lengths, so the milliseconds pick one: 2000 (the default) or less
        // gives short, and 2001 or more gives long.
        toast.setDuration(_duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
