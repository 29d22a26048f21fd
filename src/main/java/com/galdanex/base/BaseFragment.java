/*
 * Gives the older pages no-op click and back handlers to override. Wait-dialog calls are forwarded
 * to the host activity when it implements DialogControl, so a page never owns a dialog itself.
 */
package com.galdanex.base;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galdanex.fanli.R;
import com.galdanex.ui.dialog.DialogControl;
import com.galdanex.ui.dialog.WaitDialog;

/**
 * Base of the older pages: click handling, back handling and the host's wait dialog.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    protected static final int STATE_NONE = 0;
    protected static final int STATE_REFRESH = 1;
    protected static final int STATE_LOADMORE = 2;

    /**
     * Load state for subclasses, one of the STATE_ constants; it starts at STATE_NONE.
     */
    protected int mState = STATE_NONE;

    @Override
    public void onClick(View v) {
    }

    /** True when the page consumed the back press; hides any wait dialog first. */
    public boolean onBackPressed() {
        // Hiding first means a back press never leaves a loading dialog over the page.
        hideWaitDialog();
        return false;
    }

    protected WaitDialog showWaitDialog() {
        return showWaitDialog(R.string.loading);
    }

    protected WaitDialog showWaitDialog(int resid) {
        FragmentActivity activity = getActivity();
        // A host that is not a DialogControl, or no host after detach, yields null and shows
        // nothing.
        if (activity instanceof DialogControl) {
            return ((DialogControl) activity).showWaitDialog(resid);
        }
        return null;
    }

    protected WaitDialog showWaitDialog(String text) {
        FragmentActivity activity = getActivity();
        if (activity instanceof DialogControl) {
            return ((DialogControl) activity).showWaitDialog(text);
        }
        return null;
    }

    protected void hideWaitDialog() {
        FragmentActivity activity = getActivity();
        if (activity instanceof DialogControl) {
            ((DialogControl) activity).hideWaitDialog();
        }
    }

    protected void showToast(String msg) {
        // Skips the toast when the fragment is detached.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
