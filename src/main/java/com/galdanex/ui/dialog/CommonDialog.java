/*
 * Dialog whose content is built in code as a vertical stack: title, message, one content slot and
 * a row of buttons. Title and message stay hidden until set. The content slot holds at most one
 * view, replaced by each setContent or item list. Buttons are appended to the row in call order
 * and share its width equally.
 */
package com.galdanex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The older pages' dialog: title, message or custom content or a list of items, and up to two
 * buttons. A button without a listener just dismisses the dialog.
 */
public class CommonDialog extends Dialog {

    private final TextView mTitle;
    private final TextView mMessage;
    private final FrameLayout mContent;
    private final LinearLayout mButtons;

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, so its visible size varies with screen density.
        root.setPadding(30, 30, 30, 30);
        mTitle = new TextView(context);
        mMessage = new TextView(context);
        mContent = new FrameLayout(context);
        mButtons = new LinearLayout(context);
        mTitle.setVisibility(View.GONE);
        mMessage.setVisibility(View.GONE);
        root.addView(mTitle);
        root.addView(mMessage);
        root.addView(mContent);
        root.addView(mButtons);
        setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        // The text is resolved through getText, so any styling in the resource is kept.
        setTitle(getContext().getText(titleId));
    }

    public void setMessage(String message) {
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
    }

    public void setContent(View view, int padding, ViewGroup.LayoutParams params) {
        // Clearing first keeps a single content view; the padding applies to all four sides.
        mContent.removeAllViews();
        mContent.setPadding(padding, padding, padding, padding);
        mContent.addView(view, params);
    }

    /** A plain list of items; a tap calls the listener with the item's position. */
    public void setItemsWithoutChk(String[] items, AdapterView.OnItemClickListener listener) {
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        // The listener gets the tapped position; the dialog stays open unless the listener
        // dismisses it.
        list.setOnItemClickListener(listener);
        setContent(list, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // Each call adds another button rather than replacing one, so calling this twice yields
        // two positive buttons.
        addButton(text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setPositiveButton(int text, DialogInterface.OnClickListener listener) {
        setPositiveButton(getContext().getText(text), listener);
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        addButton(text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    public void setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        setNegativeButton(getContext().getText(text), listener);
    }

    private void addButton(CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            // With a listener the dialog is not dismissed automatically; the listener receives
            // this dialog plus BUTTON_POSITIVE or BUTTON_NEGATIVE to tell the buttons apart.
            if (listener != null) {
                listener.onClick(CommonDialog.this, which);
            } else {
                dismiss();
            }
        });
        // Zero width with weight 1 splits the row evenly; for example, two buttons take half each.
        mButtons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }
}
