/*
 * Overlay that shows one of four states by toggling its own children, all built in code.
 * setErrorType records the state and decides which of spinner, picture, text and button are
 * visible. For the error state it fills in fixed error texts; for the no-data state it reads the
 * resource ids that setNoDataContent stored in the views' tags. The layout starts hidden.
 */
package com.galdanex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * State overlay of the older lists: network error, loading, no data, or hidden.
 */
public class EmptyLayout extends LinearLayout {

    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;

    private final ProgressBar mLoading;
    private final ImageView mImage;
    private final TextView mText;
    private final Button mButton;
    private int mErrorType = HIDE_LAYOUT;

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mLoading = new ProgressBar(context);
        mImage = new ImageView(context);
        mText = new TextView(context);
        mButton = new Button(context);
        addView(mLoading);
        addView(mImage);
        addView(mText);
        addView(mButton);
        setErrorType(HIDE_LAYOUT);
    }

    /** Text, button title and picture shown when there is no data (0 = none). */
    public void setNoDataContent(int text, int button, int image) {
        // The ids are kept in tags and read only by setErrorType, so call this before switching to
        // NODATA, or it has no effect until the next switch.
        mText.setTag(text);
        mButton.setTag(button);
        mImage.setTag(image);
    }

    public void setOnLayoutClickListener(OnClickListener listener) {
        // One listener serves both the retry button of the error state and the no-data button.
        mButton.setOnClickListener(listener);
    }

    public int getErrorType() {
        return mErrorType;
    }

    public void setErrorType(int type) {
        mErrorType = type;
        // Any type other than the four constants, for example 0, leaves the layout visible with
        // all four children hidden.
        setVisibility(type == HIDE_LAYOUT ? GONE : VISIBLE);
        mLoading.setVisibility(type == NETWORK_LOADING ? VISIBLE : GONE);
        boolean message = type == NETWORK_ERROR || type == NODATA;
        mText.setVisibility(message ? VISIBLE : GONE);
        mButton.setVisibility(message ? VISIBLE : GONE);
        mImage.setVisibility(type == NODATA && res(mImage) != 0 ? VISIBLE : GONE);
        if (type == NETWORK_ERROR) {
            mText.setText(com.galdanex.fanli.R.string.error_view_network_error);
            mButton.setText(com.galdanex.fanli.R.string.error_view_retry);
        } else if (type == NODATA) {
            setText(mText, res(mText));
            setText(mButton, res(mButton));
            // In the no-data state the button shows only when its title id is non-zero, overriding
            // the visibility set just above.
            mButton.setVisibility(res(mButton) != 0 ? VISIBLE : GONE);
            if (res(mImage) != 0) {
                mImage.setImageResource(res(mImage));
            }
        }
    }

    private static int res(View v) {
        // Missing or non-integer tags read as 0, meaning none.
        return v.getTag() instanceof Integer ? (Integer) v.getTag() : 0;
    }

    private static void setText(TextView view, int res) {
        if (res != 0) {
            view.setText(res);
        } else {
            view.setText("");
        }
    }
}
