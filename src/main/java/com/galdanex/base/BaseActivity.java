/*
 * Sets up every older host in a fixed order: image loader, content view, toolbar, then the
 * subclass's init, so init can find views and use the action bar. A visibility flag kept by
 * onResume and onPause gates the single wait dialog, and pausing dismisses and drops that dialog.
 */
package com.galdanex.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galdanex.fanli.R;
import com.galdanex.ui.dialog.DialogControl;
import com.galdanex.ui.dialog.DialogHelper;
import com.galdanex.ui.dialog.WaitDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base of the older hosts: content from getLayoutId, the layout's toolbar as action bar (with a
 * back arrow when hasBackButton, and a close button a web page can show), then init. Hosts the
 * pages' wait dialog.
 */
public class BaseActivity extends AppCompatActivity implements DialogControl {

    private WaitDialog mWaitDialog;
    private TextView mCloseBtn;
    protected boolean _isVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image loader is a process-wide singleton, so only the first activity created
        // configures it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        // A layout id of 0 skips setContentView.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        View toolbar = findViewById(R.id.toolbar);
        // A layout without a Toolbar under R.id.toolbar gets no close button, so showCloseBtn does
        // nothing there.
        if (toolbar instanceof Toolbar) {
            setSupportActionBar((Toolbar) toolbar);
            ActionBar actionBar = getSupportActionBar();
            // getSupportActionBar is non-null right after setSupportActionBar, so it needs no
            // check.
            actionBar.setDisplayHomeAsUpEnabled(hasBackButton());
            ((Toolbar) toolbar).setNavigationOnClickListener(v -> onBackPressed());
            mCloseBtn = new TextView(this);
            mCloseBtn.setText(R.string.actionbar_close);
            mCloseBtn.setPadding(20, 0, 20, 0);
            mCloseBtn.setVisibility(View.GONE);
            // The back arrow goes through onBackPressed, but the close button finishes the
            // activity at once.
            mCloseBtn.setOnClickListener(v -> finish());
            ((Toolbar) toolbar).addView(mCloseBtn);
        }
        // init runs last so subclasses find the content view and toolbar already in place.
        init(savedInstanceState);
    }

    protected int getLayoutId() {
        return 0;
    }

    protected boolean hasBackButton() {
        return false;
    }

    protected void init(Bundle savedInstanceState) {
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setActionBarTitle(int resId) {
        // An id of 0 is ignored, so the current title stays.
        if (resId != 0) {
            setActionBarTitle(getString(resId));
        }
    }

    /** Shows the button that closes the whole page (beside the back arrow). */
    public void showCloseBtn(boolean show) {
        if (mCloseBtn != null) {
            mCloseBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        _isVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        _isVisible = false;
        hideWaitDialog();
    }

    @Override
    public WaitDialog showWaitDialog() {
        return showWaitDialog(R.string.loading);
    }

    @Override
    public WaitDialog showWaitDialog(int resid) {
        return showWaitDialog(getString(resid));
    }

    @Override
    public WaitDialog showWaitDialog(String text) {
        // Returns null while paused, so callers must allow for having no dialog.
        if (!_isVisible) {
            return null;
        }
        // One dialog is reused while it is shown, and setMessage updates its text on repeat calls.
        if (mWaitDialog == null) {
            mWaitDialog = DialogHelper.getWaitDialog(this, text);
        }
        mWaitDialog.setMessage(text);
        mWaitDialog.show();
        return mWaitDialog;
    }

    @Override
    public void hideWaitDialog() {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            // Dropping the reference means the next show builds a fresh dialog.
            mWaitDialog = null;
        }
    }
}
