/*
 * Starts one-tap phone-number login through WXPhoneNumberAuthHelper when the helper reports the
 * network allows it; otherwise it routes to the Weex login page and closes. While waiting it shows
 * a spinner, which it hides when a GetTokenSuccessEvent arrives on EventBus, such as the one
 * LoginBridgeActivity posts. The first onResume only marks that login has started, and any later
 * resume finishes the activity. onDestroy unregisters from EventBus, closes the helper's auth page
 * and hides the spinner.
 */
package com.galdanex.fanli.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.galdanex.fanli.route.Route;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransparentLoginActivity extends Activity {
    private static final String TAG = "TransLoginActivity";

    private ProgressDialog mProgressDialog;
    /**
     * Stays false until the first onResume, so only a return to this screen closes it.
     */
    private boolean isStartLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        login();

    }

    public void login() {
        //判断网络状态是否符合需求
        if (!WXPhoneNumberAuthHelper.getInstance().isCan4GAuth()) {
            Route.routeString(TransparentLoginActivity.this, "huigou://weex?_tpl=http%3a%2f%2fstatic.app.example%2fweex%2fpage%2fmodule-login%2fpage-index%2findex.js&_page_title=登录", true);
            finish();
        } else {
            WXPhoneNumberAuthHelper.getInstance().login();
            showLoadingDialog("正在请求登录Token");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (isStartLogin) {
            finish();
        } else {
            isStartLogin = true;
        }

    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        //授权页面存在场景必须调用
        WXPhoneNumberAuthHelper.getInstance().quiteAuthActivity();
        hideLoadingDialog();

        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GetTokenSuccessEvent event) {
        hideLoadingDialog();
    }


    public void showLoadingDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    public void hideLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Carries whatever object the sender passes; LoginBridgeActivity sends its result map.
     */
    public static class GetTokenSuccessEvent {

        public GetTokenSuccessEvent(Object data) {
            this.data = data;
        }

        public final Object data;
    }


    public interface AuthResultListener {

        void onResult(Object param);

    }


}
