/*
 * Drives the sign-in, third-party login, registration and password-reset pages in their
 * ComplexBackActivity host against the replacement server that the base class starts. Each test
 * opens a page from a UIHelper launch or a hand-built intent, types into fields, clicks, and idles
 * the main looper until the page finishes or a toast or dialog appears. Results are checked on
 * both sides: the login info AppContext keeps, and the user records and request records the server
 * holds. Chained flows take the intent a finishing page starts with started() and open it to
 * assert which page comes next.
 */
package com.galdanex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.app.AppContext;
import com.galdanex.fanli.R;
import com.galdanex.model.SimpleBackPage;
import com.galdanex.utils.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Older sign-in screens in their host, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AccountTesting {

    /**
     * Tencent.qqAccount is static, so the account set in the QQ test would otherwise make the QQ
     * button succeed in later tests in the same JVM.
     */
    @After
    public void noQQ() {
        Tencent.qqAccount = null;
    }

    /**
     * UIHelper.showLogin starts the host from the application context, so the intent is read from
     * the application's shadow rather than from an activity, and open() fails unless it carries
     * the LOGIN page value.
     */
    private static ComplexBackActivity loginPage() {
        UIHelper.showLogin(RuntimeEnvironment.getApplication());
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), SimpleBackPage.LOGIN);
    }

    /**
     * Clicks without waiting, so the caller chooses what to expect: a toast from a local check,
     * which is already visible after click's idle, or a later answer from the server.
     */
    private static ComplexBackActivity passwordLogin(String username, String password) {
        ComplexBackActivity page = loginPage();
        type(page, R.id.et_username, username);
        type(page, R.id.et_password, password);
        click(page, R.id.btn_login);
        return page;
    }

    /**
     * Returns as soon as any alert dialog exists, including one left over from an earlier step in
     * the same test.
     */
    private static AlertDialog dialog() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void passwordLoginKeepsTheSession() throws Exception {
        ComplexBackActivity page = passwordLogin("tester", "test1234");
        // waitFor gives up silently after 250 tries, so the assertTrue below is what turns a
        // timeout into a failure.
        waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
        assertEquals(10001, AppContext.instance().getLoginInfo().getUid());
        // The stored session key must be one the server issued to user 10001, which shows the
        // client kept the key the server returned.
        assertTrue(server.users.get("10001").sessions.contains(AppContext.instance().getLoginInfo().getSession_key()));
    }

    @Test
    public void loginRefusalsAndEmptyFields() throws Exception {
        // An empty password is refused before any request, so the toast is checked right after the
        // click with no wait.
        ComplexBackActivity page = passwordLogin("tester", "");
        assertEquals("请输入密码", toast());

        page = passwordLogin("tester", "wrong");
        AlertDialog wrong = dialog();
        assertEquals("密码错误", shadowOf(wrong).getMessage().toString());
        // The wrong-password dialog's positive button leads to the reset-password page, which
        // started() takes from the login page's started intents.
        wrong.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        open(started(page), SimpleBackPage.RESET_PASSWORD);

        // The frozen flag is set on the server's user record directly, and this login uses a
        // mobile number as the username.
        server.users.get("10001").frozen = true;
        passwordLogin("13800000001", "test1234");
        // The wrong-password dialog stays the latest until the new answer arrives, so waiting for
        // a non-null dialog would return at once; comparing against wrong waits for the new one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != wrong);
        assertEquals("账号已冻结，请联系客服", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        passwordLogin("nobody", "x");
        // An unknown user gets a toast rather than a dialog, and no login info is saved.
        waitForToast("用户不存在");
        assertFalse(AppContext.instance().isLogin());
    }

    @Test
    public void qqLoginSignsInAndFetchesTheMemberInfo() throws Exception {
        ComplexBackActivity page = loginPage();
        click(page, R.id.qqButton);
        // With no qqAccount set, the click is refused before any request, so the toast is already
        // there.
        assertEquals("授权错误", toast());

        // With an openid and access token available, the login reaches the server; the server's
        // user under the returned uid must carry that openid, and AppContext must hold it under
        // user.openid from the member info fetched after login.
        Tencent.qqAccount = new JSONObject().put("openid", "qq-openid-1").put("access_token", "qq-token");
        click(page, R.id.qqButton);
        waitFor(page::isFinishing);
        String uid = String.valueOf(AppContext.instance().getLoginInfo().getUid());
        assertEquals("qq-openid-1", server.users.get(uid).info.get("openid").getAsString());
        assertEquals("qq-openid-1", AppContext.instance().getUserInfo("user.openid"));
        // After a QQ login, the login page goes on to start the fill-mobile page.
        open(started(page), SimpleBackPage.FILL_MOBILE);
    }

    @Test
    public void thirdPartyWebLoginSignsInWithTheReturnedCode() throws Exception {
        click(loginPage(), R.id.renrenButton);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ComplexBackActivity page = open(intent, SimpleBackPage.TP_LOGIN);
        WebView web = ((PullToRefreshWebView) page.findViewById(R.id.tp_webview)).getRefreshableView();
        String tpUrl = shadowOf(web).getLastLoadedUrl();
        // The third-party page loads its auth address from the replacement server, so the whole
        // exchange stays local.
        assertEquals(server.url() + "/v1/auth/renren", tpUrl);
        assertEquals("人人登录", page.getSupportActionBar().getTitle());

        // Returning true means the client handled the redirect itself; the code rr-42 is sent on,
        // and the server records it as rr_id on the user it signs in.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tpUrl + "?code=rr-42"));
        waitFor(() -> AppContext.instance().isLogin());
        String uid = String.valueOf(AppContext.instance().getLoginInfo().getUid());
        assertEquals("rr-42", server.users.get(uid).info.get("rr_id").getAsString());
        // The host must finish with result code 1000 after this login.
        assertEquals(1000, shadowOf(page).getResultCode());
    }

    @Test
    public void thirdPartyWebLoginFindsTheCodeAfterOtherParameters() throws Exception {
        click(loginPage(), R.id.renrenButton);
        ComplexBackActivity page = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), SimpleBackPage.TP_LOGIN);
        WebView web = ((PullToRefreshWebView) page.findViewById(R.id.tp_webview)).getRefreshableView();
        // The code is found after another parameter: from ?state=s1&code=rr-43 only rr-43 is
        // taken, and the server stores it as rr_id.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl() + "?state=s1&code=rr-43"));
        waitFor(() -> AppContext.instance().isLogin());
        String uid = String.valueOf(AppContext.instance().getLoginInfo().getUid());
        assertEquals("rr-43", server.users.get(uid).info.get("rr_id").getAsString());
    }

    @Test
    public void renrenAuthPageHandsTheCodeBackOrCancels() {
        // The intent is built by hand with the extras UIHelper uses: the page value under
        // BUNDLE_KEY_PAGE and a bundle under "BUNDLE_KEY_ARGS" holding tpUrl and callback.
        android.os.Bundle args = new android.os.Bundle();
        args.putString("tpUrl", "https://api.service.example/v1/auth/renren");
        args.putString("callback", "cb1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplexBackActivity.class)
                .putExtra(ComplexBackActivity.BUNDLE_KEY_PAGE, SimpleBackPage.RENREN_LOGIN.getValue())
                .putExtra("BUNDLE_KEY_ARGS", args);
        ComplexBackActivity page = open(intent, SimpleBackPage.RENREN_LOGIN);
        WebView web = ((PullToRefreshWebView) page.findViewById(R.id.tp_webview)).getRefreshableView();
        // A URL that does not lead back to tpUrl is left for the web view to load, so the result
        // is false.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://renren.example/oauth"));
        // A redirect back to tpUrl with a code is handled by the page, which returns the whole URL
        // under "url" with result code 0.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, args.getString("tpUrl") + "?code=c9"));
        assertEquals(0, shadowOf(page).getResultCode());
        assertEquals(args.getString("tpUrl") + "?code=c9", shadowOf(page).getResultIntent().getStringExtra("url"));

        // A fresh page is used for the back press: cancelling sets result -1 and returns the
        // callback value cb1 unchanged.
        page = open(intent, SimpleBackPage.RENREN_LOGIN);
        page.onBackPressed();
        assertEquals(-1, shadowOf(page).getResultCode());
        assertEquals("cb1", shadowOf(page).getResultIntent().getStringExtra("callback"));
    }

    @Test
    public void registerWithAnSmsCodeThenImproveTheInfo() throws Exception {
        UIHelper.showRegiste(RuntimeEnvironment.getApplication());
        ComplexBackActivity page = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), SimpleBackPage.REGISTE);
        type(page, R.id.registe_et_mobile, "13900000002");
        // The code is read from the server's SMS records, as the phone would receive it; smsCode
        // waits until a record for this mobile exists.
        click(page, R.id.registe_tv_get_verifycode);
        type(page, R.id.registe_et_verifycode, smsCode("13900000002"));
        type(page, R.id.registe_et_password, "pw-2");
        click(page, R.id.registe_submit_btn);
        waitFor(page::isFinishing);
        // The new account is looked up by the uid the client now holds, and it must carry the
        // typed mobile and password.
        String uid = String.valueOf(AppContext.instance().getLoginInfo().getUid());
        assertEquals("13900000002", server.users.get(uid).info.get("mobile").getAsString());
        assertEquals("pw-2", server.users.get(uid).password);

        // Registration leads on to the improve-info page, where an empty username is refused
        // locally before the real submit.
        ComplexBackActivity improve = open(started(page), SimpleBackPage.IMPROVE_USER_INFO);
        click(improve, R.id.improve_user_info_submit_btn);
        assertEquals("请输入用户名", toast());
        type(improve, R.id.improve_user_info_et_username, "newbie");
        type(improve, R.id.improve_user_info_et_qq, "123456");
        type(improve, R.id.improve_user_info_et_alipay, "newbie@pay.example");
        click(improve, R.id.improve_user_info_submit_btn);
        waitFor(improve::isFinishing);
        assertEquals("newbie", server.users.get(uid).info.get("username").getAsString());
        assertEquals("newbie@pay.example", server.users.get(uid).info.get("alipay").getAsString());
        // The username is checked both on the server and in AppContext's stored user info.
        assertEquals("newbie", AppContext.instance().getUserInfo("user.username"));
    }

    @Test
    public void registerRefusesAWrongCodeAndAKnownMobile() throws Exception {
        UIHelper.showRegiste(RuntimeEnvironment.getApplication());
        ComplexBackActivity page = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), SimpleBackPage.REGISTE);
        click(page, R.id.registe_tv_get_verifycode);
        // With an empty mobile, the get-code button is refused before any request.
        assertEquals("手机号不能为空", toast());
        type(page, R.id.registe_et_mobile, "13800000001");
        click(page, R.id.registe_tv_get_verifycode);
        // Picks a code that differs from the one sent: 111111 if the real code is 000000,
        // otherwise 000000.
        type(page, R.id.registe_et_verifycode, "000000".equals(smsCode("13800000001")) ? "111111" : "000000");
        type(page, R.id.registe_et_password, "pw");
        click(page, R.id.registe_submit_btn);
        waitForToast("验证码错误");

        // With the right code the code check passes, and the server then refuses a mobile it
        // already holds, answering with a dialog.
        type(page, R.id.registe_et_verifycode, smsCode("13800000001"));
        click(page, R.id.registe_submit_btn);
        assertEquals("该手机号已存在", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void resetPasswordSignsInBySmsCodeThenSetsANewPassword() throws Exception {
        click(loginPage(), R.id.forgetText);
        ComplexBackActivity page = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), SimpleBackPage.RESET_PASSWORD);
        type(page, R.id.reset_password_mobile_et, "13800000001");
        click(page, R.id.reset_password_verify_tv_get_verifycode);
        type(page, R.id.reset_password_verify_et, smsCode("13800000001"));
        // Mobile and SMS code alone sign user 10001 in, before any new password is set.
        click(page, R.id.reset_password_submit_btn);
        waitFor(page::isFinishing);
        assertEquals(10001, AppContext.instance().getLoginInfo().getUid());

        ComplexBackActivity change = open(started(page), SimpleBackPage.CHANGE_PASSWORD);
        type(change, R.id.change_password_new_et, "new-pass");
        // The two entries differ by one character, so the page refuses them locally with a toast.
        type(change, R.id.change_password_verify_et, "new-pas");
        click(change, R.id.change_password_submit_btn);
        assertEquals("两次输入不一致，请重新输入!", toast());
        type(change, R.id.change_password_verify_et, "new-pass");
        click(change, R.id.change_password_submit_btn);
        waitFor(change::isFinishing);
        // Once the entries match, the new password is saved on the server's user record.
        assertEquals("new-pass", server.users.get("10001").password);
    }
}
