/*
 * Wraps the carrier phone-number auth SDK as a process-wide singleton that runs one-tap login and
 * reports its outcome through EventBus. init registers a token listener, asks for notification
 * permission before the environment check, and applies the auth screen style. login calls init
 * again, builds a custom panel of other login buttons, registers it with the SDK and then requests
 * a token. Each token outcome, success or failure, becomes a map posted as
 * TransparentLoginActivity.GetTokenSuccessEvent, and the shared mDynamicView is rebuilt for each
 * login and cleared when a result arrives or the screen is quit.
 */
package com.galdanex.fanli.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.InitResult;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.utils.TDevice;
import com.yanzhenjie.permission.AndPermission;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WXPhoneNumberAuthHelper {

    /**
     * Created lazily by getInstance; destroy sets it back to null so the next getInstance builds a
     * fresh helper and SDK binding.
     */
    private static WXPhoneNumberAuthHelper instance;

    /**
     * SDK handle set by init and nulled by destroy, so no method may be called on this object
     * after destroy.
     */
    private PhoneNumberAuthHelper mAlicomAuthHelper;

    /**
     * Stays null until notification permission is granted, because the environment check only runs
     * in the onGranted callback.
     */
    private InitResult mAutCheckResult;

    /**
     * Panel of other login buttons shown inside the SDK screen; rebuilt by each login and cleared
     * on token success, token failure or quit.
     */
    private LinearLayout mDynamicView;


    /**
     * Synchronized so two threads calling at once on first use still get a single instance.
     */
    public static synchronized WXPhoneNumberAuthHelper getInstance() {

        if (instance == null) {
            instance = new WXPhoneNumberAuthHelper();
        }
        return instance;
    }

    private WXPhoneNumberAuthHelper() {
        init(BaseApplication.context());

    }

    /**
     * Runs from the constructor and again at the start of every login, so each login re-registers
     * the listener, asks for permission again and reapplies the UI config.
     */
    private void init(final Context context) {

        mAlicomAuthHelper = PhoneNumberAuthHelper.getInstance(context, new TokenResultListener() {
            @Override
            public void onTokenSuccess(final String s) {

                mDynamicView = null;
                mAlicomAuthHelper.hideLoginLoading();

                // Only code "600000" counts as success, e.g. that code yields {result: success,
                // authType: phoneAuthToken, data: token}; any other code, or a null parse, posts
                // {result: failed, msg: the raw string}.
                TokenRet ret = JSON.parseObject(s, TokenRet.class);
                if (ret != null && "600000".equals(ret.getCode())) {
                    Map map = new HashMap<>();
                    map.put("result", "success");
                    map.put("authType", "phoneAuthToken");
                    map.put("data", ret.getToken());
                    // Both branches post the same event type, so subscribers must read the
                    // "result" key to tell success from failure.
                    EventBus.getDefault().post(new TransparentLoginActivity.GetTokenSuccessEvent(map));
                } else {
                    Map map = new HashMap<>();
                    map.put("result", "failed");
                    map.put("authType", "phoneAuthToken");
                    map.put("msg", s);
                    EventBus.getDefault().post(new TransparentLoginActivity.GetTokenSuccessEvent(map));
                }
            }

            @Override
            public void onTokenFailed(final String s) {
                mDynamicView = null;
                mAlicomAuthHelper.hideLoginLoading();
                // Starts a new prefetch via preLogin before the failure event is posted.
                WXPhoneNumberAuthHelper.this.preLogin();
                Map map = new HashMap<>();
                map.put("result", "failed");
                map.put("authType", "phoneAuthToken");
                map.put("msg", s);
                EventBus.getDefault().post(new TransparentLoginActivity.GetTokenSuccessEvent(map));
            }
        });

        // The empty rationale callback leaves the permission flow to the library; on denial only a
        // toast asking for the permissions is shown and mAutCheckResult stays null.
        AndPermission.with(context).notification().permission()
                .rationale((rationaleContext, data, executor) -> {
                })
                .onGranted(data -> mAutCheckResult = mAlicomAuthHelper.checkAuthEnvEnable())
                .onDenied(data -> Toast.makeText(context, "请允许相关权限", Toast.LENGTH_LONG).show())
                .start();

        // Auth screen style: launcher logo by resource name, white status and nav bars, black nav
        // text, and the agreement checkbox hidden.
        mAlicomAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setLogoImgPath("ic_launcher")//logo图标
                .setPrivacyState(true)
                //状态栏
                .setStatusBarColor(Color.parseColor("#FFFFFFFF"))
                .setNavColor(Color.parseColor("#FFFFFFFF"))
                .setLightColor(true)
                //导航栏
                .setNavTextColor(Color.parseColor("#FF000000"))
                .setCheckboxHidden(true)
                .create());


    }


    public boolean isCan4GAuth() {
        // Returns false until a check result exists, so callers see "cannot auth" before
        // permission is granted.
        return mAutCheckResult != null ? mAutCheckResult.isCan4GAuth() : false;
    }

    /**
     * Both callbacks are empty, so the prefetch outcome is never reported; 5 is passed to the SDK
     * as its timeout argument.
     */
    public void preLogin() {
        //预登录
        mAlicomAuthHelper.preLogin(5, new PreLoginResultListener() {


            @Override
            public void onTokenSuccess(String s) {
            }

            @Override
            public void onTokenFailed(String s, String s1) {
            }
        });
    }

    /**
     * Order matters: init, then build mDynamicView, then register it, because setView reads the
     * field at the moment of registration; only then is the token requested with a 5000 timeout.
     */
    public void login() {

        init(BaseApplication.context());
        initDynamicView(BaseApplication.context());
        // Registered under the key "my_tv" with root view id 0; a fresh panel is built and
        // registered on each call.
        mAlicomAuthHelper.addAuthRegistViewConfig("my_tv", new AuthRegisterViewConfig.Builder()
                .setView(mDynamicView)
                .setRootViewId(0)
                .build());

        mAlicomAuthHelper.getLoginToken(5000);
    }

    /**
     * Clears the panel reference so a stale view is not reused, then closes the SDK auth screen.
     */
    public void quiteAuthActivity() {
        mDynamicView = null;
        mAlicomAuthHelper.quitAuthActivity();
    }

    public void destroy() {
        instance = null;
        mAlicomAuthHelper.onDestroy();
        mAlicomAuthHelper = null;
    }


    /**
     * Builds a vertical container pinned 100dp above the parent bottom: a divider row with the
     * centred label between two lines, then a row of four login buttons.
     */
    private void initDynamicView(final Context context) {
        mDynamicView = new LinearLayout(context);
        mDynamicView.setGravity(Gravity.CENTER_HORIZONTAL);
        mDynamicView.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams bootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which turns the rule on.
        bootLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        bootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        bootLayoutParams.setMargins(0, 0, 0, (int) TDevice.dpToPixel(100));
        mDynamicView.setLayoutParams(bootLayoutParams);

        LinearLayout mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llLayoutParams.setMargins((int) TDevice.dpToPixel(20), (int) TDevice.dpToPixel(10), (int) TDevice.dpToPixel(20), 0);
        mLayout.setLayoutParams(llLayoutParams);


        ImageView leftLine = new ImageView(context);
        leftLine.setBackgroundColor(0xffdddddd);
        // Width 0 with weight 1 on both lines makes them split the row width left over by the
        // label equally.
        LinearLayout.LayoutParams leftLineParam = new LinearLayout.LayoutParams(0, 1);
        leftLineParam.weight = 1;
        leftLine.setLayoutParams(leftLineParam);
        mLayout.addView(leftLine);

        TextView centerText = new TextView(context);
        LinearLayout.LayoutParams centerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        centerParam.setMargins((int) TDevice.dpToPixel(16), 0, (int) TDevice.dpToPixel(16), 0);
        centerText.setText("其他登录方式");
        centerText.setTextColor(0xff999999);
        centerText.setTextSize(14);
        centerText.setLayoutParams(centerParam);
        mLayout.addView(centerText);

        ImageView rightLine = new ImageView(context);
        rightLine.setBackgroundColor(0xffdddddd);
        LinearLayout.LayoutParams rightLineParam = new LinearLayout.LayoutParams(0, 1);
        rightLineParam.weight = 1;
        rightLine.setLayoutParams(rightLineParam);
        mLayout.addView(rightLine);
        mDynamicView.addView(mLayout);


        LinearLayout loginLayout = new LinearLayout(context);
        // Each button opens LoginBridgeActivity with a "type" extra of taobao, qq, wechat or
        // password.
        loginLayout.addView(getLoginButton(context, "淘宝登录", "\ue933", 0xffff6242, v -> {
            Intent intent = new Intent(context, LoginBridgeActivity.class);
            intent.putExtra("type", "taobao");
            // A non-Activity context, such as the application context that login passes in, needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity, so the flag is added in that case.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }));
        loginLayout.addView(getLoginButton(context, "QQ 登录", "\ue94f", 0xff1296db, v -> {
            Intent intent = new Intent(context, LoginBridgeActivity.class);
            intent.putExtra("type", "qq");
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }));
        loginLayout.addView(getLoginButton(context, "微信登录", "\ue956", 0xff51c332, v -> {
            Intent intent = new Intent(context, LoginBridgeActivity.class);
            intent.putExtra("type", "wechat");
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }));
        loginLayout.addView(getLoginButton(context, "账号密码登录", "\ue90b", 0xff1296db, v -> {
            Intent intent = new Intent(context, LoginBridgeActivity.class);
            intent.putExtra("type", "password");
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }));

        LinearLayout.LayoutParams LoginLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LoginLayoutParam.setMargins((int) TDevice.dpToPixel(10),
                (int) TDevice.dpToPixel(20), (int) TDevice.dpToPixel(10), 0);
        mDynamicView.addView(loginLayout, LoginLayoutParam);
    }


    /**
     * One button: a weighted column, so the four share the row width, holding a 50dp bordered box
     * with an icon glyph and a title below it.
     */
    private LinearLayout getLoginButton(final Context context, String title, CharSequence text, int color, View.OnClickListener listener) {
        LinearLayout loginLayout = new LinearLayout(context);
        loginLayout.setOrientation(LinearLayout.VERTICAL);
        loginLayout.setGravity(Gravity.CENTER);
        loginLayout.setOnClickListener(listener);
        LinearLayout.LayoutParams LoginLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LoginLayoutParam.setMargins(0, (int) TDevice.dpToPixel(10), 0, 0);
        LoginLayoutParam.weight = 1;
        loginLayout.setLayoutParams(LoginLayoutParam);

        GradientDrawable bac = new GradientDrawable();
        // Radius 25dp is half the 50dp box, so the border draws as a circle.
        bac.setCornerRadius(TDevice.dpToPixel(25));
        bac.setStroke(2, color);

        LinearLayout llayout = new LinearLayout(context);
        llayout.setGravity(Gravity.CENTER);
        llayout.setBackground(bac);
        llayout.setLayoutParams(new LinearLayout.LayoutParams((int) TDevice.dpToPixel(50), (int) TDevice.dpToPixel(50)));
        TextView tv = new TextView(context);
        // The icon text is a glyph code from this asset font and shows only when this typeface is
        // set.
        tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/iconfont2.ttf"));
        tv.setText(text);
        tv.setTextSize(30);
        tv.setTextColor(color);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llayout.addView(tv);
        loginLayout.addView(llayout);

        TextView tv1 = new TextView(context);
        LinearLayout.LayoutParams lparams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams4.setMargins(0, (int) TDevice.dpToPixel(10), 0, 0);
        tv1.setText(title);
        tv1.setTextColor(0xff333333);
        tv1.setTextSize(12);
        tv1.setLayoutParams(lparams4);
        loginLayout.addView(tv1);
        return loginLayout;
    }

    /**
     * Rounds rather than truncates by adding 0.5 before the cast, e.g. 10dp at density 2.75 gives
     * 27.5 + 0.5 = 28; if reading the density throws, the dp value comes back unchanged.
     */
    public static int dp2px(Context context, float dpValue) {
        float density;
        try {
            density = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) dpValue;
        }
        return (int) (dpValue * density + 0.5f);
    }

}
