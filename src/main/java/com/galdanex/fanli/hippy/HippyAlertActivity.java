/*
 * Hosts a Hippy JavaScript page in a full-screen window. onCreate loads an icon font, sets the
 * status bar and layout flags, and inflates the layout. initView then binds the views, and
 * initPageUI reads the template address and optional styling from the "extra" bundle and passes
 * the address to loadUrl. A reload control appears only when a stored config value reads "open".
 * Back presses go to the running engine as an "onBackPressed" event. Permission results are
 * rebroadcast inside the process, and a cancelled zxing scan shows a toast.
 */
package com.galdanex.fanli.hippy;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galdanex.fanli.R;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.utils.ColorUtil;
import com.galdanex.fanli.utils.StatusBarCompat;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;

import java.util.HashMap;
import java.util.Map;

public class HippyAlertActivity extends AbsHippyActivity {
	private static final String TAG = "HippyAlertActivity";
	private ProgressBar mProgressBar;
	private TextView mTipView;
	private TextView mReloadButton;
	private LinearLayout mReloadButtonLayout;
	private Typeface typeface;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setReloadButton reuses this font, so it must be loaded before initView runs.
		typeface = Typeface.createFromAsset(getAssets(),"font/iconfont2.ttf");
		// setStatusBarMode sets the light-status-bar flag only for "light", so this value clears
		// it.
		setStatusBarMode("dart");
		setLayoutFullScreen("true");
		// This becomes "#00000000". Color.parseColor reads eight digits as AARRGGBB, so the colour
		// has zero alpha.
		setStatusBarColor("00000000");
		// The layout must be inflated before initView, because every findViewById there depends on
		// it.
		setContentView(R.layout.hippy_activity_alert);
		initView();
	}
	private void initView() {
		// mContainer must be assigned before initPageUI, which may set its background colour.
		mContainer = (ViewGroup) findViewById(R.id.container);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mTipView = (TextView) findViewById(R.id.index_tip);
		mReloadButton = findViewById(R.id.toolbar_reload);
		mReloadButtonLayout = findViewById(R.id.toolbar_reload_layout);
		initPageUI();
		String status = KVConfig.weexDecodeString("hippy_help_status");
		// Calling equals on the constant keeps a missing (null) value from throwing and leaves the
		// button hidden.
		if ("open".equals(status)) {
			setReloadButton();
		}
	}
	private void setReloadButton() {
		mReloadButton.setTypeface(typeface);
		// The glyph only renders with the font applied on the line above.
		mReloadButton.setText("\ue79b");
		mReloadButtonLayout.setVisibility(View.VISIBLE);
		mReloadButtonLayout.setOnClickListener(view -> refreshHippy());
	}

	protected void initPageUI() {
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("extra");
		// Without the bundle, no styling is applied and no page is loaded.
		if(bundle == null){
			return;
		}
		String _tpl = bundle.getString("_tpl");
		String _status_bar_model = bundle.getString("_status_bar_model");
		String _background_color = bundle.getString("_background_color");
		if (!TextUtils.isEmpty(_status_bar_model)) {
			setStatusBarMode(_status_bar_model);
		}
		if (!TextUtils.isEmpty(_background_color)) {
			mContainer.setBackgroundColor(ColorUtil.parseColor(_background_color));
		}
		// The page loads whether or not either styling key is present; only a missing bundle skips
		// it.
		loadUrl(_tpl);
	}

	@Override
	protected void preRenderPage() {
		super.preRenderPage();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Receivers registered in this process for the "requestPermission" action get the request
		// code, permission names and grant results unchanged.
		Intent intent = new Intent("requestPermission");
		intent.putExtra("REQUEST_PERMISSION_CODE", requestCode);
		intent.putExtra("permissions", permissions);
		intent.putExtra("grantResults", grantResults);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	public boolean setStatusBarColor(String color) {
		if (TextUtils.isEmpty(color))
			return false;
		// For example, "fff000" becomes "#fff000", while "#fff000" is left as it is.
		if (!color.startsWith("#")) {
		    color = "#" + color;
        }
		// A parse failure such as "#xyz" is caught and printed, and the method still returns true,
		// so false means only empty input.
		try {
			int colorInt = Color.parseColor(color);
			StatusBarCompat.setStatusBarColor(this, colorInt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	public boolean setStatusBarMode(String mode) {

		// Below API 23 the flags are left untouched, but the method still returns true.
		if(android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.M) {
			View decorView = getWindow().getDecorView();
			if (decorView != null) {
				// Reading, modifying and writing back the visibility bits keeps every other system
				// UI flag as it was.
				int i = decorView.getSystemUiVisibility();
				if ("light".equals(mode)) {
					i |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				} else {
					i &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				}
				decorView.setSystemUiVisibility(i);
			}
		}
		return true;
	}
	public boolean setLayoutFullScreen(String fullScreen) {

		if(android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.M) {
			View decorView = getWindow().getDecorView();
			if (decorView != null) {
				int i = decorView.getSystemUiVisibility();
				// Only the exact string "true" sets the flag; anything else, null included, clears
				// it.
				if ("true".equals(fullScreen)) {
					i = i | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
				} else {
					i &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
				}
				decorView.setSystemUiVisibility(i);
			}
		}
		return true;
	}
	@Override
	public void onBackPressed() {
		// let the JS page handle back presses while the engine is running
		if (hippyEngine != null && hippyEngine.getEngineContext() != null) {
			// The activity is not finished on this path, so closing is left to the page that
			// receives the event.
			Map<String, Object> expandParams = new HashMap<>();
			expandParams.put("id",hippyEngine.getEngineId());
			hippyEngine.getEngineContext().getModuleManager().getJavaScriptModule(EventDispatcher.class).receiveNativeEvent("onBackPressed", expandParams);
		} else {
			finish();
		}
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// parseActivityResult returns null for request codes the integrator did not start, so
		// those results skip the toast and still reach super.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (result != null) {
			// Null contents mean the scan ended without a result.
			if (result.getContents() == null) {
				Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
