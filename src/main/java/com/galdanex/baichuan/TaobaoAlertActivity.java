/*
 * Full-screen notice activity that shows the alert layout under a tinted status bar and closes
 * itself when its one button is pressed.
 */
package com.galdanex.baichuan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.galdanex.fanli.R;
import com.galdanex.utils.StatusBarCompat;

/**
 * 淘宝提示界面，点击按钮后关闭。
 */
public class TaobaoAlertActivity extends Activity implements View.OnClickListener{

	private ImageButton i_know_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baichuan_alert_layout);
		StatusBarCompat.compat(this, 0xCC000000);
		initView();
	}

	private void initView() {
		i_know_btn = (ImageButton) findViewById(R.id.alert_i_know_button);
		i_know_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Only the alert button is registered, so any other id falls through and does nothing.
		switch (v.getId()) {
			case R.id.alert_i_know_button:
				finish();
				break;
		}
	}
}
