/*
 * Displays a dialog-style screen whose title, body and two button labels come from string extras
 * of the launching Intent. An empty title or button label hides that view, while empty content
 * leaves the layout's own text in place. The negative button only closes the screen. The positive
 * button passes the "posischeme" extra to UIHelper.processScheme and then closes.
 */
package com.galdanex.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdanex.fanli.R;
import com.galdanex.utils.StatusBarCompat;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.UIHelper;

public class CommonDialogActivity extends Activity implements View.OnClickListener {
    private TextView titleTV;

    private TextView contentTV;

    private Button negativeBtn;

    private Button positiveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mipushdialog);

        StatusBarCompat.compat(this, 0x44000000);

        initView();

    }

    private void initView() {
        titleTV = (TextView) findViewById(R.id.miPush_dialog_title_tv);
        contentTV = (TextView) findViewById(R.id.miPush_dialog_content_tv);
        positiveBtn = (Button) findViewById(R.id.miPush_dialog_positive_bt);
        negativeBtn = (Button) findViewById(R.id.miPush_dialog_negative_bt);
        Intent intent = this.getIntent();
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String negtiveButtonText = intent.getStringExtra("negbuttonText");
        String positiveButtonText = intent.getStringExtra("posibuttonText");
        // Without a title, the title view is removed from the layout rather than left blank.
        if (!StringUtils.isEmpty(title)) {
            titleTV.setText(title);
        } else {
            titleTV.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(content)) {
            contentTV.setText(content);
        }

        // Click listeners are attached only to buttons that received text, so hidden buttons never
        // reach onClick.
        if (!StringUtils.isEmpty(negtiveButtonText)) {
            negativeBtn.setText(negtiveButtonText);
            negativeBtn.setOnClickListener(this);
        } else {
            negativeBtn.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(positiveButtonText)) {
            positiveBtn.setText(positiveButtonText);
            positiveBtn.setOnClickListener(this);
        } else {
            positiveBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Both cases end with finish. The positive case reads its scheme from the launching Intent
        // only at click time, not during initView.
        switch (view.getId()) {
            case R.id.miPush_dialog_negative_bt:
                this.finish();
                break;
            case R.id.miPush_dialog_positive_bt:
                Intent intent = getIntent();
                String posiScheme = intent.getStringExtra("posischeme");
                UIHelper.processScheme(this, posiScheme);
                this.finish();
                break;
        }
    }
}
