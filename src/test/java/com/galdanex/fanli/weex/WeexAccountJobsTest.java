/*
 * Opens weex pages with WeexTestSupport.open and calls their modules through
 * WXSDKEngine.callModuleMethod by registered module and method name, with a JSON array string as
 * arguments, as a page script would. Methods that answer at once are read with call; methods that
 * wait on the user or another screen go through send, which returns an Answers collector, and
 * first waits for its first reply. The tests then supply the outside input, a dialog button,
 * permission result, activity result or WXEntryActivity response, and expect the pending call to
 * be answered. install and grant change the application's package manager and permissions for the
 * rest of the test.
 */
package com.galdanex.fanli.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alibaba.alibclogin.AlibcLogin;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.utils.algorithm.MD5;
import com.galdanex.fanli.weex.module.qrcode.QrcodeScanActivity;
import com.galdanex.fanli.wxapi.WXEntryActivity;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.randy.alibcextend.auth.TopAuth;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.apache.weex.WXSDKEngine;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/** Weex modules called by their registered names. */
@RunWith(RobolectricTestRunner.class)
public class WeexAccountJobsTest extends WeexTestSupport {

    /**
     * Only the package name is set; the tests use it so that checks for com.tencent.mm and the
     * others find the package.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Granted on the application, so permission checks from any page in the test pass.
     */
    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Calls without waiting for an answer (methods that answer later or never). */
    static Answers send(AbsWeexActivity page, String module, String method, String args, Answers... more) {
        // Callback order matters: the returned Answers is the first callback the module gets and
        // more follow as the second and later, as hostScanHandsTheBarcodeToTheSecondCallback
        // relies on.
        Answers answers = new Answers();
        Answers[] all = new Answers[more.length + 1];
        all[0] = answers;
        System.arraycopy(more, 0, all, 1, more.length);
        // mInstance is the page's weex instance; the method is looked up under the module's
        // registered name.
        WXSDKEngine.callModuleMethod(page.mInstance, module, method, args, all);
        // The condition is already true, so the Answers is handed back whether or not a reply has
        // arrived.
        await(() -> true);
        return answers;
    }

    static void clickLatestDialog(int button) {
        // Clicks the button on the latest shown dialog; the named button constant picks positive,
        // negative or neutral.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        await(() -> true);
    }

    static Map<?, ?> first(Answers answers) {
        // Waits until at least one reply exists and casts it to Map, so it fits only replies that
        // are maps; a bare string reply is read from list directly.
        await(() -> !answers.list.isEmpty());
        return (Map<?, ?>) answers.list.get(0);
    }

    @Test
    public void dialAsksOnceThenDialsWithStandingConsent() {
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        // Dialing waits on the consent dialog, so send is used and the dialog is answered next.
        send(page, "xllActionModule", "dialPhone", "[{\"phoneNumber\":\"4008001234\"}]");
        // The positive button dials and remembers the consent, giving tel:4008001234.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        // "always allow" is remembered: the next call dials without asking
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        send(page, "xllActionModule", "dialPhone", "[{\"phoneNumber\":\"4008001234\"}]");
        // The latest dialog is still the same object, so no new prompt was shown for the second
        // call.
        assertEquals(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
        // With no phoneNumber in the argument object, the call answers at once with a msg.
        assertEquals("电话号码不能为空", ((Map<?, ?>) call(page, "xllActionModule", "dialPhone", "[{}]")).get("msg"));
    }

    @Test
    public void tradeLoginKeepsASessionUntilLogout() {
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        // isLogin answers with the string "false" under data.
        assertEquals("false", ((Map<?, ?>) call(page, "alibcLoginModule", "isLogin", "[]")).get("data"));
        Map<String, String> account = new HashMap<>();
        account.put("userId", "tb-778");
        account.put("nick", "buyer778");
        account.put("topAccessToken", "top-token");
        // This account is what the login that follows is expected to report.
        AlibcLogin.setAccount(account);

        Answers login = send(page, "alibcLoginModule", "login", "[]");
        // Login waits on a dialog; its positive button lets it go on.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        Map<?, ?> session = (Map<?, ?>) first(login).get("data");
        assertEquals("buyer778", session.get("nick"));
        assertEquals("top-token", session.get("topAccessToken"));
        // getSession reports the account's userId, tb-778, as openId.
        assertEquals("tb-778", ((Map<?, ?>) ((Map<?, ?>) call(page, "alibcLoginModule", "getSession", "[]")).get("data")).get("openId"));

        // oauth2 is called with the package installed and a grant set; its accessToken is the
        // grant's first value.
        install("com.taobao.taobao");
        TopAuth.setGrant("access-1", "86400");
        Map<?, ?> oauth2 = (Map<?, ?>) call(page, "alibcLoginModule", "oauth2", "[{\"appkey\":\"k1\"}]");
        assertEquals("access-1", ((Map<?, ?>) oauth2.get("data")).get("accessToken"));

        // After logout, isLogin answers "false" again.
        assertEquals("success", ((Map<?, ?>) call(page, "alibcLoginModule", "logout", "[]")).get("result"));
        assertEquals("false", ((Map<?, ?>) call(page, "alibcLoginModule", "isLogin", "[]")).get("data"));
    }

    @Test
    public void loginModuleGetsPhoneQqTradeAndWechatAuth() throws Exception {
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        // no carrier (no SIM data): the page's SMS login route opens instead
        send(page, "loginModule", "phoneNumberLogin", "[\"huigou://native?_tpl_type=login\"]");
        assertTrue(shadowOf(page).getNextStartedActivity() != null);
        PhoneNumberAuthHelper.setCarrierToken("carrier-token-1");
        // With a carrier token set, the same call answers at once with that token.
        assertEquals("carrier-token-1", ((Map<?, ?>) call(page, "loginModule", "phoneNumberLogin", "[\"huigou://native?_tpl_type=login\"]")).get("data"));

        install("com.tencent.mobileqq");
        // With the package installed and this account set, qqAuth answers with its openid.
        Tencent.qqAccount = new JSONObject("{\"openid\":\"qq-1\",\"access_token\":\"qt\"}");
        assertEquals("qq-1", ((Map<?, ?>) ((Map<?, ?>) call(page, "loginModule", "qqAuth", "[]")).get("data")).get("openid"));

        install("com.taobao.taobao");
        Map<String, String> account = new HashMap<>();
        account.put("userId", "tb-9");
        account.put("nick", "nine");
        AlibcLogin.setAccount(account);
        assertEquals("nine", ((Map<?, ?>) ((Map<?, ?>) call(page, "loginModule", "taobaoAuth", "[]")).get("data")).get("nick"));

        install("com.tencent.mm");
        // wechatAuth stays pending until WXEntryActivity gets a response; that response's code,
        // wx-code-5, is the answer.
        Answers wechat = send(page, "loginModule", "wechatAuth", "[]");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-5";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        assertEquals("wx-code-5", first(wechat).get("data"));

        // asked at the system prompt: the user's answer comes back through the page
        Answers asked = send(page, "loginModule", "requestNeededPermission", "[]");
        // -1 is PackageManager.PERMISSION_DENIED, so the pending call answers with a msg.
        page.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        assertEquals("用户没有开启相关权限", first(asked).get("msg"));
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once both permissions are granted, the call answers success at once.
        assertEquals("success", ((Map<?, ?>) call(page, "loginModule", "requestNeededPermission", "[]")).get("result"));
    }

    @Test
    public void wechatAuthResultLeavesOtherPagesAlone() {
        WXPageActivity other = open(WXPageActivity.class, "_tpl", PAGE);
        // Without the package installed, qqAuth fails on this page.
        assertEquals("failed", ((Map<?, ?>) call(other, "loginModule", "qqAuth", "[]")).get("result"));
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        install("com.tencent.mm");
        // The wechatAuth response is expected on the page that made the call, with another page
        // open.
        Answers wechat = send(page, "loginModule", "wechatAuth", "[]");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-6";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        assertEquals("wx-code-6", first(wechat).get("data"));
    }

    @Test
    public void qrScanAnswersWithTheScannedText() {
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        grant(Manifest.permission.CAMERA);
        // With camera permission granted, scan starts QrcodeScanActivity and waits for its result.
        Answers answers = send(page, "xlQrcodeModule", "scan", "[]");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(QrcodeScanActivity.class.getName(), started.getComponent().getClassName());

        QRCodeView.cameraContent = "https://shop.example/coupon/42";
        QrcodeScanActivity scan = Robolectric.buildActivity(QrcodeScanActivity.class, started).setup().get();
        // Lets the scan screen's posted work run before its finishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        assertTrue(scan.isFinishing());
        // The scan's result code and intent are delivered back to the page, which answers with the
        // scanned text.
        shadowOf(page).receiveResult(started, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("https://shop.example/coupon/42", first(answers).get("data"));
    }

    @Test
    public void hostScanHandsTheBarcodeToTheSecondCallback() {
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        Answers onScan = new Answers();
        // The first callback answers success once capture starts; the barcode goes to the second
        // callback, onScan.
        Answers started = send(page, "xllScanModule", "onScan", "[]", onScan);
        assertEquals("success", first(started).get("result"));
        Intent capture = shadowOf(page).getNextStartedActivity();
        // The capture intent must resolve to the scanner library's CaptureActivity.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", page.getPackageManager().resolveActivity(capture, 0).activityInfo.name);
        // SCAN_RESULT carries the barcode that onScan should receive as a bare string.
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "6901234567892"));
        await(() -> !onScan.list.isEmpty());
        assertEquals("6901234567892", onScan.list.get(0));
    }

    @Test
    public void wechatSubscribeMessageAnswersWithTheUsersChoice() {
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        // Without com.tencent.mm installed, subscribeMessage answers with a msg.
        assertEquals("没有安装微信", ((Map<?, ?>) call(page, "xlWechatModule", "subscribeMessage", "[{\"templateId\":\"T1\"}]")).get("msg"));

        install("com.tencent.mm");
        // Stores "true" under the MD5 of this exact prompt text, as the positive "always" button
        // does, so the call goes on without a dialog to answer.
        KVConfig.encode(MD5.getMD5("即将离开惠购网，打开“微信”"), "true");
        Answers answers = send(page, "xlWechatModule", "subscribeMessage", "[{\"scene\":\"7\",\"templateId\":\"T1\"}]");
        SubscribeMessage.Resp resp = new SubscribeMessage.Resp();
        resp.openId = "wx-open-1";
        resp.templateID = "T1";
        resp.action = "confirm";
        // scene 7 and templateID T1 match the call's arguments, and the response's action and
        // openId come back in data.
        resp.scene = 7;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        Map<?, ?> data = (Map<?, ?>) first(answers).get("data");
        assertEquals("confirm", data.get("action"));
        assertEquals("wx-open-1", data.get("openid"));
    }
}
