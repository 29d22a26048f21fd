/*
 * Base activity that tracks whether it is in the foreground, shows plain or icon toasts, and owns
 * one reusable wait dialog. The _isVisible flag is set in onResume and cleared in onPause, and it
 * gates both showing and hiding the dialog, so a dialog only appears while the activity is
 * resumed. A decor-view insets listener, installed in onCreate, keeps the latest bottom system
 * inset for subclasses to read through getInsetBottom.
 */
package com.galdanex.fanli.activity;

import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galdanex.fanli.R;
import com.galdanex.fanli.ui.dialog.CommonToast;
import com.galdanex.fanli.ui.dialog.DialogControl;
import com.galdanex.fanli.ui.dialog.DialogHelper;
import com.galdanex.fanli.ui.dialog.WaitDialog;

import java.util.HashMap;

public class BaseActivity extends AppCompatActivity implements DialogControl {

    protected boolean _isVisible = false;

    private WaitDialog _waitDialog;

    private int insetBottom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addWindowInsetsListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the hide call below because hideWaitDialog does nothing while _isVisible is
        // false, so a dialog left from before the pause would otherwise stay up.
        this._isVisible = true;
        hideWaitDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must run while _isVisible is still true; swapping these two lines would turn the hide
        // into a no-op and leave the dialog showing.
        hideWaitDialog();
        this._isVisible = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here without the visibility check, so a dialog that is still held is released
        // before the window goes away.
        if (_waitDialog != null) {
            _waitDialog.dismiss();
            _waitDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Checked after super.finish so that a zero/zero transition replaces the exit animation
        // whenever a subclass returns true.
        if (finishUnAnimated()) {
            overridePendingTransition(0, 0);
        }
    }

    protected boolean finishUnAnimated() {
        return false;
    }

    /**
     * show short toast
     */
    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId, int srcId, int gravity) {
        showToast(this.getString(resId), srcId, gravity);
    }

    /**
     * show toast 带有图片的提示
     */
    public void showToast(String msg, int srcId, int gravity) {
        CommonToast commonToast = new CommonToast(this);
        commonToast.setMessage(msg);
        commonToast.setMessageIc(srcId);
        commonToast.setLayoutGravity(gravity);
        commonToast.show();
    }

    public boolean isVisible() {
        return _isVisible;
    }

    public void addWindowInsetsListener() {
        // The insets listener API exists from API level 20 on; on older devices insetBottom stays
        // 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
                if (insets != null) {
                    setInsetBottom(insets.getSystemWindowInsetBottom());
                }
                // Handing the insets back to the view keeps the platform's default insets handling
                // after the bottom value is recorded.
                return v.onApplyWindowInsets(insets);
            });
        }
    }

    @Override
    public WaitDialog showWaitDialog() {
        return showWaitDialog(R.string.loading);
    }

    @Override
    public WaitDialog showWaitDialog(int resId) {
        return showWaitDialog(getString(resId));
    }

    @Override
    public WaitDialog showWaitDialog(String message) {
        // Returns null while paused; otherwise one dialog is created once and reused, with only
        // its message updated on each call.
        if (_isVisible) {
            if (_waitDialog == null) {
                _waitDialog = DialogHelper.getWaitDialog(this, message);
            }
            if (_waitDialog != null) {
                _waitDialog.setMessage(message);
                _waitDialog.show();
            }
            return _waitDialog;
        }
        return null;
    }

    @Override
    public void hideWaitDialog() {
        if (_isVisible) {
            if (_waitDialog != null) {
                try {
                    _waitDialog.dismiss();
                    // Cleared so the next showWaitDialog builds a fresh dialog rather than reusing
                    // a dismissed one.
                    _waitDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getInsetBottom() {
        return insetBottom;
    }

    private void setInsetBottom(int bottom) {
        insetBottom = bottom;
    }

    /**
     * Null by default; subclasses override it to supply their own properties.
     */
    protected HashMap<String, String> getPageManProperties() {
        return null;
    }

}
