/*
 * Drives each sign-in bridge and reads the outcome it posts on the default EventBus, collected in
 * arrival order by this test instance. The cases are missing apps, a shop account sign-in, the
 * password web page flow through activity results, and phone login with and without mobile
 * authentication. Most bridges are started through the type extra and then the main looper is
 * idled so posted events reach the list before assertions.
 */
package com.galdanex.fanli.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.alibclogin.AlibcLogin;
import com.galdanex.fanli.R;
import com.galdanex.fanli.activity.BaseWebViewActivity;
import com.galdanex.fanli.model.SimpleBackPage;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Sign-in bridges post their outcome as GetTokenSuccessEvent. */
@RunWith(RobolectricTestRunner.class)
public class LoginBridgeTest {

    /**
     * Filled by onEvent in posting order, so index 0 is the first outcome within the current test.
     */
    public final List<Map> results = new ArrayList<>();

    @Subscribe
    public void onEvent(TransparentLoginActivity.GetTokenSuccessEvent event) {
        results.add((Map) event.data);
    }

    @Before
    public void register() {
        // Registering per test and unregistering after it keeps an earlier test instance from
        // collecting later tests' events.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The type extra picks the sign-in kind, and the idle delivers anything the bridge posted
     * during setup.
     */
    private LoginBridgeActivity bridge(String type) {
        Intent intent = new Intent().putExtra("type", type);
        LoginBridgeActivity activity = Robolectric.buildActivity(LoginBridgeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void appsNotInstalledAreReported() {
        // No app packages are installed here, so both bridges finish at once and each posts a
        // failure: first for wechat, then for qq.
        assertTrue(bridge("wechat").isFinishing());
        assertTrue(bridge("qq").isFinishing());
        assertEquals("您还没有安装微信", results.get(0).get("msg"));
        assertEquals("qq", results.get(1).get("authType"));
        assertEquals("failed", results.get(1).get("result"));
    }

    @Test
    public void shopAccountSignsIn() {
        PackageInfo shopApp = new PackageInfo();
        shopApp.packageName = "com.taobao.taobao";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(shopApp);
        Map<String, String> account = new HashMap<>();
        account.put("userId", "u1");
        account.put("nick", "buyer");
        // The account supplies userId and nick; the posted data maps userId to openId and keeps
        // nick.
        AlibcLogin.setAccount(account);

        bridge("taobao");
        assertEquals("success", results.get(0).get("result"));
        assertEquals("buyer", ((Map) results.get(0).get("data")).get("nick"));
        assertEquals("u1", ((Map) results.get(0).get("data")).get("openId"));
    }

    @Test
    public void passwordLoginRunsTheWebPageAndReturnsItsCode() {
        LoginBridgeActivity bridge = bridge("password");
        // The password bridge starts the web page for a result, so the page's result has to be fed
        // back by hand later.
        Intent pageIntent = shadowOf(bridge).getNextStartedActivityForResult().intent;
        assertEquals(SimpleBackPage.RENREN_LOGIN.getValue(), pageIntent.getIntExtra(BaseWebViewActivity.BUNDLE_KEY_PAGE, 0));
        String tpUrl = pageIntent.getBundleExtra("BUNDLE_KEY_ARGS").getString("tpUrl");

        BaseWebViewActivity page = Robolectric.buildActivity(BaseWebViewActivity.class, pageIntent).setup().get();
        WebView webView = ((PullToRefreshWebView) page.findViewById(R.id.tp_webview)).getRefreshableView();
        assertEquals(tpUrl, shadowOf(webView).getLastLoadedUrl());
        // A URL carrying a code parameter is caught by the page's WebViewClient, which returns
        // true and finishes the page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, tpUrl + "?code=abc"));
        assertTrue(page.isFinishing());

        // Robolectric does not pass results between activities by itself, so the page's result
        // code and intent are handed to the bridge here.
        shadowOf(bridge).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("success", results.get(0).get("result"));
        assertEquals("abc", results.get(0).get("data"));
    }

    @Test
    public void phoneLoginFallsBackToLoginPageWithoutMobileAuth() {
        TransparentLoginActivity login = Robolectric.buildActivity(TransparentLoginActivity.class).setup().get();
        // Without mobile authentication the activity finishes and starts a page whose _tpl names
        // module-login.
        assertTrue(login.isFinishing());
        Intent page = shadowOf(login).getNextStartedActivity();
        assertTrue(page.getBundleExtra("extra").getString("_tpl").contains("module-login"));
    }

    @Test
    public void phoneLoginPostsTheCarrierToken() {
        // With a carrier token set, login completes and the idle delivers an event carrying that
        // token with the phoneAuthToken type.
        PhoneNumberAuthHelper.setCarrierToken("tok");
        WXPhoneNumberAuthHelper.getInstance().login();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tok", results.get(0).get("data"));
        assertEquals("phoneAuthToken", results.get(0).get("authType"));
    }
}
