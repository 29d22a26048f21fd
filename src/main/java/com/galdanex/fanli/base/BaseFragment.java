/*
 * Gives fragments shared helpers for wait dialogs, toasts, a message dialog and navigation bar
 * setup, most of which forward to the host activity. Each forwarding helper checks at call time
 * whether getActivity() implements DialogControl or NaviBarControl, and does nothing when it does
 * not. A fragment therefore runs under any host, but only gets these features from hosts that
 * implement those interfaces. A back press clears any wait dialog and returns false.
 */
package com.galdanex.fanli.base;

import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galdanex.fanli.R;
import com.galdanex.fanli.ui.dialog.CommonDialog;
import com.galdanex.fanli.ui.dialog.CommonToast;
import com.galdanex.fanli.ui.dialog.DialogControl;
import com.galdanex.fanli.ui.dialog.WaitDialog;
import com.galdanex.fanli.ui.navibar.NaviBarControl;
import com.galdanex.fanli.ui.navibar.XLCallback;

import java.util.HashMap;

public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Load states meant for mState: no load running, a refresh, or a load of more items.
     */
    protected static final int STATE_NONE = 0;
    protected static final int STATE_REFRESH = 1;
    protected static final int STATE_LOADMORE = 2;

    /**
     * Starts at STATE_NONE and is meant to hold one of the three constants above.
     */
    protected int mState = STATE_NONE;

    /**
     * When the fragment is detached, getActivity() is null, the instanceof check fails and nothing
     * happens.
     */
    protected void hideWaitDialog() {
        FragmentActivity activity = getActivity();
        if (activity instanceof DialogControl) {
            ((DialogControl) activity).hideWaitDialog();
        }
    }

    protected WaitDialog showWaitDialog() {
        return showWaitDialog(R.string.loading);
    }

    /**
     * Returns the host's dialog, or null when the fragment is detached or the host does not
     * implement DialogControl, so callers must allow for null.
     */
    protected WaitDialog showWaitDialog(int resid) {
        FragmentActivity activity = getActivity();
        if (activity instanceof DialogControl) {
            return ((DialogControl) activity).showWaitDialog(resid);
        }
        return null;
    }

    /**
     * Builds a new CommonToast on every call, with duration 2000 and placed at the top of the
     * screen.
     */
    protected void showToast(String msg) {
        CommonToast mToast = new CommonToast(getActivity());
        mToast.setMessage(msg);
        mToast.setDuration(2000);
        mToast.setLayoutGravity(Gravity.TOP);
        mToast.show();
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Always returns false after hiding the wait dialog; subclasses can override this to report a
     * different result.
     */
    public boolean onBackPressed() {
        hideWaitDialog();
        return false;
    }

    /**
     * Shows a cancelable dialog in the dialog_common style with the given message and one
     * fixed-label positive button that has no listener attached.
     */
    public void showDialog(String message) {
        CommonDialog dialog = new CommonDialog(getActivity(), R.style.dialog_common);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setPositiveButton("确定", null);
        dialog.show();
    }

    /**
     * activity代理事件
     */
    public boolean showNavBar() {
        // Returns true whether or not the host implements NaviBarControl, so the result does not
        // show whether the bar was actually shown.
        FragmentActivity fa = getActivity();
        if (fa instanceof NaviBarControl) {
            ((NaviBarControl) fa).show();
        }
        return true;
    }

    /**
     * Like showNavBar, returns true even when there was no navigation bar to hide.
     */
    public boolean hideNavBar() {
        FragmentActivity fa = getActivity();
        if (fa instanceof NaviBarControl) {
            ((NaviBarControl) fa).hide();
        }
        return true;
    }

    /**
     * Passes all six arguments through unchanged; the subtitle colour goes both as an int and as a
     * string.
     */
    protected void setNavBarTitle(String title, int titleColor, String subtitle, int subtitleColor,
                                  String subTitleColorStr, XLCallback callback) {
        FragmentActivity fa = getActivity();
        if (fa instanceof NaviBarControl) {
            ((NaviBarControl) fa).setNavBarTitle(title, titleColor, subtitle, subtitleColor, subTitleColorStr,
                    callback);
        }
    }

    /**
     * This overload builds the right item from text, colour, font size and one icon.
     */
    protected void setNavBarRightOneItem(CharSequence text, int color, float fontSize, String normalIcon,
                                         XLCallback callback) {
        FragmentActivity fa = getActivity();
        if (fa instanceof NaviBarControl) {
            ((NaviBarControl) fa).setNavBarRightOneItem(text, color, fontSize, normalIcon, callback);
        }
    }

    /**
     * This overload builds the right item from a normal and a pressed icon only.
     */
    protected void setNavBarRightOneItem(String normalIcon, String pressedIcon, XLCallback callback) {
        FragmentActivity fa = getActivity();
        if (fa instanceof NaviBarControl) {
            ((NaviBarControl) fa).setNavBarRightOneItem(normalIcon, pressedIcon, callback);
        }
    }

    protected void setNavBarRightMoreItem(CharSequence text, int color, float fontSize, String normalIcon,
                                          XLCallback callback) {
        FragmentActivity fa = getActivity();
        if (fa instanceof NaviBarControl) {
            ((NaviBarControl) fa).setNavBarRightMoreItem(text, color, fontSize, normalIcon, callback);
        }
    }

    protected void setNavBarCloseItem(CharSequence text, int color, float fontSize, String normalIcon,
                                      XLCallback callback) {
        FragmentActivity fa = getActivity();
        if (fa instanceof NaviBarControl) {
            ((NaviBarControl) fa).setNavBarCloseItem(text, color, fontSize, normalIcon, callback);
        }
    }

    /**
     * page man 需要的属性
     */
    public HashMap<String, String> getPageManProperties() {
        // By default no properties are supplied; subclasses override this to return them.
        return null;
    }
}
