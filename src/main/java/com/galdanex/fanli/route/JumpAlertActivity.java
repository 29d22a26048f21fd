/*
 * Asks the user to confirm before leaving for another route, and remembers an "always allow"
 * answer in KVConfig under the MD5 of the alert message. showJumpAlert is the entry point: a
 * remembered answer skips the prompt, and otherwise it either starts this activity as a
 * full-screen prompt or shows an AlertDialog. Both prompts end in openPage, which flags the bundle
 * and hands it to the Route method matching routeType. This activity reads the extra bundle that
 * showJumpAlert fills with alertTitle and routeType.
 */
package com.galdanex.fanli.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galdanex.fanli.R;
import com.galdanex.fanli.activity.BaseActivity;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.lifecycleMonitor.WindowLifecycle;
import com.galdanex.fanli.utils.StatusBarCompat;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.algorithm.MD5;
import com.galdanex.fanli.weex.WXPageActivity;

public class JumpAlertActivity extends BaseActivity {

    public static final String TAG = "JumpAlertActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any mode other than "light", as here, clears the light-status-bar flag so icons are
        // dark. The layout then extends under the status bar, and the color string gets a # prefix
        // before parsing.
        setStatusBarMode("dart");
        setLayoutFullScreen("true");
        setStatusBarColor("00000000");
        setContentView(R.layout.jump_alert_activity);
        // Precondition: the activity is started by showJumpAlert, which puts alertTitle and
        // routeType in this extra bundle; without the bundle, the next line throws.
        Bundle bundle = getIntent().getBundleExtra("extra");
        String msg = bundle.getString("alertTitle");
        String routeType = bundle.getString("routeType");
        TextView textView = findViewById(R.id.jump_alert_title);
        textView.setText(msg);
        findViewById(R.id.jump_alert_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The neutral button opens the page once without storing anything, so the prompt returns
        // next time.
        findViewById(R.id.jump_alert_button_neutral).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(JumpAlertActivity.this, bundle, routeType);
                finish();
            }
        });
        findViewById(R.id.jump_alert_button_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same key as showJumpAlert, because alertTitle holds the original
                // message, so later calls for this message skip the prompt.
                KVConfig.encode(MD5.getMD5(msg), "true");
                openPage(JumpAlertActivity.this, bundle, routeType);
                finish();
            }
        });
    }

    /**
     * 设置状态栏背景状态
     *
     * @param colorStr 状态栏颜色值 #aarrggbb
     * @return 颜色值为空时返回 false
     */

    public boolean setStatusBarColor(String colorStr) {
        // Returns false only for an empty string; an unparsable color is printed and still returns
        // true.
        if (TextUtils.isEmpty(colorStr)) {
            return false;
        }

        if (!colorStr.startsWith("#")) {
            colorStr = "#" + colorStr;
        }
        try {
            int color = Color.parseColor(colorStr);
            StatusBarCompat.setStatusBarColor(this, color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 设置状态栏字体图标颜色
     *
     * @param mode light 时为浅色图标，其他为深色图标
     * @return 总是返回 true
     */
    public boolean setStatusBarMode(String mode) {
        // The light-status-bar flag exists only from M onward, so earlier versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                // Reads the current flags and toggles just one bit, so visibility flags set
                // elsewhere are kept.
                int vis = decorView.getSystemUiVisibility();
                if ("light".equals(mode)) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
        return true;
    }

    /**
     * 是否全面屏
     *
     * @param isFullScreen "true" 时布局延伸到状态栏下
     * @return 总是返回 true
     */
    public boolean setLayoutFullScreen(String isFullScreen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if ("true".equals(isFullScreen)) {
                    vis |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
        return true;
    }

    public static void showJumpAlert(Activity activity, String msg, String routeType, Bundle bundle) {
        activity.runOnUiThread(() -> {
            // Only the exact string "true" enables either option; null or any other value means
            // false.
            String newActivity = "true".equals(bundle.getString("new_activity")) ? "true" : "false";
            String finishCurrentContext = "false";
            if ("true".equals(bundle.getString("finish_current_context"))) {
                finishCurrentContext = "true";
            }

            String md5 = MD5.getMD5(msg);
            // Any non-empty stored value counts as a remembered approval, so the page opens with
            // no prompt.
            if (!StringUtils.isEmpty(KVConfig.decodeString(md5))) {
                openPage(activity, bundle, routeType);
                if (activity instanceof WXPageActivity) {
                    ((WXPageActivity) activity).setAnimated("false");
                }
                if ("true".equals(finishCurrentContext)) {
                    activity.finish();
                }
                return;
            }

            if ("true".equals(newActivity)) {
                if (activity instanceof WXPageActivity) {
                    ((WXPageActivity) activity).setAnimated("false");
                }
                if ("true".equals(finishCurrentContext)) {
                    activity.finish();
                }
                // The intent starts from whichever activity WindowLifecycle reports as current,
                // not necessarily the caller, which may already be finishing.
                Activity currentActivity = WindowLifecycle.getInstance(activity).getCurrentActivity();
                Intent intent = new Intent();
                // These are the keys onCreate reads back; the caller's bundle itself is modified.
                bundle.putString("alertTitle", msg);
                bundle.putString("routeType", routeType);
                bundle.putString("background", "jumpActivityBackground");
                intent.putExtra("extra", bundle);
                intent.setClass(currentActivity, JumpAlertActivity.class);
                currentActivity.startActivity(intent);
                return;
            }

            // A final copy is needed because the lambdas below cannot capture the reassigned
            // local.
            String finalFinishCurrentContext = finishCurrentContext;
            // The positive button stores the approval and then opens the page, the neutral button
            // only closes, and the negative button opens once without storing.
            new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton("始终允许",
                    (dialog, which) -> {
                        KVConfig.encode(md5, "true");
                        dialog.dismiss();
                        openPage(activity, bundle, routeType);
                        if (activity instanceof WXPageActivity) {
                            ((WXPageActivity) activity).setAnimated("false");
                        }
                        if ("true".equals(finalFinishCurrentContext)) {
                            activity.finish();
                        }
                    }).setNeutralButton("取消",
                    (dialog, which) -> {
                        dialog.dismiss();
                        if ("true".equals(finalFinishCurrentContext)) {
                            activity.finish();
                        }
                    }).setNegativeButton("允许一次",
                    ((dialog, which) -> {
                        dialog.dismiss();
                        openPage(activity, bundle, routeType);
                        if (activity instanceof WXPageActivity) {
                            ((WXPageActivity) activity).setAnimated("false");
                        }

                        if ("true".equals(finalFinishCurrentContext)) {
                            activity.finish();
                        }
                    })).show();
        });
    }

    /**
     * Marks the bundle with skipAlertActivity before dispatch. A routeType outside the four cases
     * does nothing, and a null routeType makes the String switch throw a NullPointerException.
     */
    public static void openPage(Activity activity, Bundle bundle, String routeType) {
        bundle.putString("skipAlertActivity", "true");
        switch (routeType) {
            case "native":
                Route.routeNative(activity, bundle);
                break;
            case "jd":
                Route.routeJD(activity, bundle);
                break;
            case "vip":
                Route.routeVip(activity, bundle);
                break;
            case "baichuan":
                Route.routeBaichuan(activity, bundle);
                break;
        }
    }
}
