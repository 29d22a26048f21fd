/*
 * Shows a push message as a two-button dialog screen. The title and content come from the
 * launching intent's extras, and the intent's data URI carries the action. The positive button
 * passes the whole launching intent to UIHelper.processSchemeIntent and closes the screen. The
 * negative button only closes it.
 */
package com.galdanex.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdanex.fanli.R;
import com.galdanex.utils.UIHelper;

/**
 * 推送消息弹出的对话框Activity
 */
public class MiPushDialogActivity extends Activity implements View.OnClickListener {

    private TextView titleTV, contentTV;
    private Button positiveBtn, negativeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mipushdialog);
        initView();
    }

    private void initView() {
        titleTV = (TextView) findViewById(R.id.miPush_dialog_title_tv);
        contentTV = (TextView) findViewById(R.id.miPush_dialog_content_tv);
        positiveBtn = (Button) findViewById(R.id.miPush_dialog_positive_bt);
        negativeBtn = (Button) findViewById(R.id.miPush_dialog_negative_bt);

        // This is the intent built by showPushDialog in the push handlers, with title and content
        // extras and the action as its data.
        Intent intent = getIntent();

        titleTV.setText(intent.getStringExtra("title"));
        contentTV.setText(intent.getStringExtra("content"));

        negativeBtn.setText("取消");
        positiveBtn.setText("查看");

        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, and the view id picks the branch.
        switch (v.getId()) {
        case R.id.miPush_dialog_negative_bt:
            finish();
            break;

        case R.id.miPush_dialog_positive_bt: {
            // The original intent is passed unchanged, so processSchemeIntent sees the action URI
            // set by the push handler. finish() follows, so the dialog does not stay on the back
            // stack.
            UIHelper.processSchemeIntent(this, getIntent());
            finish();
            break;
        }
        default:
            break;
        }
    }
}
