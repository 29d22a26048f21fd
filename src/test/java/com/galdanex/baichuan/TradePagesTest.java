/*
 * Drives the older trade pages: the Baichuan web activity, the in-app Baichuan web fragment, the
 * cart fragment, the settings account change and the alert activity. It checks the uploads they
 * send to the replacement server through ListPagesTestBase's server and login for user 10001.
 * server.records maps a request path to the list of parameter maps received there, and the helpers
 * poll it and the clipboard while idling the main looper. Pages are built from the intent the app
 * last started, so each step consumes the start it expects. The tests reset the trade SDK account
 * afterwards.
 */
package com.galdanex.baichuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.data.model.HuigouV1UserAccessModel;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.app.AppContext;
import com.galdanex.base.APPDispatchCenter;
import com.galdanex.fanli.R;
import com.galdanex.ui.dialog.CommonDialogActivity;
import com.galdanex.model.SimpleBackPage;
import com.galdanex.utils.UIHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.galdanex.ListPagesTestBase;

/** The older trade pages through the older trade-SDK stand-in, with the records they upload. */
@RunWith(RobolectricTestRunner.class)
public class TradePagesTest extends ListPagesTestBase {

    @After
    public void resetStandIn() {
        // The account set in the buyer test would otherwise carry into later tests.
        AlibcLogin.setAccount(null);
    }

    /**
     * Idles then reads, up to 200 times 20 ms apart (about 4 s); the first non-null value is
     * returned, else the test fails with "no answer".
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) {
                return v;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer");
    }

    /**
     * Waits until at least index + 1 uploads reached the path, then returns the one at index;
     * index 0 is the first upload.
     */
    private Map<String, String> record(String path, int index) throws InterruptedException {
        return await(() -> {
            List<Map<String, String>> list = server.records.get(path);
            return list != null && list.size() > index ? list.get(index) : null;
        });
    }

    /**
     * Waits until the clipboard has a primary clip and returns the text of its first item.
     */
    private String clip() throws InterruptedException {
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        return await(() -> clip.hasPrimaryClip() ? clip.getPrimaryClip().getItemAt(0).getText().toString() : null);
    }

    /**
     * UIHelper only starts the activity; building it from that intent and idling lets the page
     * load its URL before the test reads it.
     */
    private AliBaichuanWebActivity tradePage(String url) {
        UIHelper.showTaokePage(app, url);
        AliBaichuanWebActivity page = Robolectric.buildActivity(AliBaichuanWebActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static WebView web(AliBaichuanWebActivity page) {
        return page.findViewById(R.id.ali_baichuan_webview);
    }

    @Test
    public void tradePageRecordsThePaidOrderAndCopiesTheShareText() throws Exception {
        AliBaichuanWebActivity page = tradePage("https://s.click.taobao.com/t?e=abc");
        WebView web = web(page);
        assertEquals("https://s.click.taobao.com/t?e=abc", web.getUrl());
        // From this URL the page takes pay_order_id 8888 as order_id and id 5201314 as num_iids;
        // isv_code is "a" followed by the signed-in uid.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://h5.m.taobao.com/detail.htm?id=5201314&pay_order_id=8888");
        Map<String, String> order = record("/v3/record/trade", 0);
        assertEquals("8888", order.get("order_id"));
        assertEquals("5201314", order.get("num_iids"));
        assertEquals("a10001", order.get("isv_code"));

        // The more button opens the bottom dialog whose copy entry puts the share link, built from
        // uid and item id, on the clipboard.
        page.findViewById(R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.baichuan_bottom_dialog_copy_url).performClick();
        assertEquals("http://m.shop.example/taobao/share.html?uid=10001&itemId=5201314", clip());
        // The convert upload carries the last URL the page intercepted, not the one it first
        // opened.
        assertEquals("https://h5.m.taobao.com/detail.htm?id=5201314&pay_order_id=8888",
                server.records.get("/v3/taobao/convert").get(0).get("current_url"));
    }

    @Test
    public void tradeResultsRecordOrdersAndOfferOrderTracking() throws Exception {
        AliBaichuanWebActivity page = tradePage("https://s.click.taobao.com/t?e=abc");
        AlibcTradeResult result = new AlibcTradeResult();
        result.resultType = AlibcResultType.TYPEPAY;
        // Two successful orders give one upload whose order_id is the list text "[11, 22]".
        result.payResult.paySuccessOrders.add(11L);
        result.payResult.paySuccessOrders.add(22L);
        page.processTradeSuccess(result);
        assertEquals("[11, 22]", record("/v3/record/trade", 0).get("order_id"));
        assertEquals(ComplexBackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Code 10010 opens the dialog activity asking to track the order.
        page.processTradeFail(10010, "submitted");
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // The mapping is set before the dialog is built, so its positive button resolves
        // my/order_lists to this web URL.
        APPDispatchCenter.getInstance().setMapping("{\"data\":[{\"native_path\":\"my/order_lists\",\"jsbridge_webview_path\":\"https://m.shop-site.example/orders\"}]}");
        CommonDialogActivity ask = Robolectric.buildActivity(CommonDialogActivity.class, dialog).setup().get();
        ask.findViewById(R.id.miPush_dialog_positive_bt).performClick();
        // The started page carries that URL as "url" in its BUNDLE_KEY_ARGS bundle.
        assertEquals("https://m.shop-site.example/orders", shadowOf(app).getNextStartedActivity().getBundleExtra("BUNDLE_KEY_ARGS").getString("url"));
        assertTrue(ask.isFinishing());
    }

    @Test
    public void loginUrlOpensTheInAppItemPageWhichRecordsAndCopies() throws Exception {
        // Makes URLs on this host count as the marketplace login page.
        AppContext.instance().setProperty("use_baichuan_mini_sdk.taobao_login_url", "login.m.taobao.com");
        AliBaichuanWebActivity trade = tradePage("https://s.click.taobao.com/t?e=abc");
        // Without the marketplace app, the login URL is handled in-app: the page consumes it,
        // finishes, and starts the fragment host.
        trade.setTaobaoAPPInstalled(false);
        WebView tradeWeb = web(trade);
        assertTrue(shadowOf(tradeWeb).getWebViewClient().shouldOverrideUrlLoading(tradeWeb, "https://login.m.taobao.com/login.htm"));
        assertTrue(trade.isFinishing());

        ComplexBackActivity host = Robolectric.buildActivity(ComplexBackActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        HGBaichuanWebViewFragment page = (HGBaichuanWebViewFragment) host.getSupportFragmentManager().findFragmentById(R.id.container);
        WebView web = host.findViewById(R.id.base_webview);
        // The fragment opens the URL the trade page handed over.
        assertEquals("https://login.m.taobao.com/login.htm", web.getUrl());
        // This URL form carries the item as itemId; the page uploads pay_order_id 99 as order_id.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://h5.m.taobao.com/trade?itemId=77&pay_order_id=99");
        assertEquals("99", record("/v3/record/trade", 0).get("order_id"));

        // The fragment reaches the same copy entry through its options menu instead of a button;
        // its share link uses a different host.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_more_item));
        ShadowDialog.getLatestDialog().findViewById(R.id.baichuan_bottom_dialog_copy_url).performClick();
        assertEquals("http://m.app.example/taobao/share.html?uid=10001&itemId=77", clip());
    }

    @Test
    public void changingTheMarketplaceAccountRecordsTheBuyer() throws Exception {
        PackageInfo marketplace = new PackageInfo();
        marketplace.packageName = "com.taobao.taobao";
        // With the marketplace package installed, the settings page offers the account change
        // asked for below.
        shadowOf(app.getPackageManager()).installPackage(marketplace);
        AlibcLogin.setAccount("buyer-7");
        UIHelper.showSystemSetting(app);
        ComplexBackActivity host = Robolectric.buildActivity(ComplexBackActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        host.findViewById(R.id.change_taobao_account).performClick();
        // The confirm dialog appears after idling; its positive button uploads the current trade
        // SDK account as buyer_id.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("buyer-7", record("/v3/member/buyer", 0).get("buyer_id"));
    }

    @Test
    public void cartShowsTheLoginPromptThenTheMiddlePage() {
        // Signed out, the cart shows its login prompt; its positive button asks for the LOGIN
        // page.
        AppContext.instance().cleanLoginInfo();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TaobaoCartFragment cart = new TaobaoCartFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cart).commitNow();
        host.findViewById(R.id.ali_cart_dialog_positive_bt).performClick();
        assertEquals(SimpleBackPage.LOGIN.getValue(), shadowOf(app).getNextStartedActivity().getIntExtra(ComplexBackActivity.BUNDLE_KEY_PAGE, 0));

        HuigouV1UserAccessModel login = new HuigouV1UserAccessModel();
        login.setUid(10001);
        login.setSession_key("k");
        AppContext.instance().saveLoginInfo(login);
        // Called by hand because the fragment is not paused and resumed again here; it sees the
        // new login, hides the prompt and loads the middle page.
        cart.onResume();
        WebView web = host.findViewById(R.id.ali_baichuan_webview);
        assertEquals(View.GONE, host.findViewById(R.id.ali_cart_dialog_layout).getVisibility());
        assertEquals("https://m.cart-helper.example/taobao_cart/middle_page.html", web.getUrl());
        // The middle page's open-trade-page URL is consumed by the page instead of loaded.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://open-trade-page/"));
    }

    @Test
    public void alertClosesOnItsButton() {
        TaobaoAlertActivity alert = Robolectric.buildActivity(TaobaoAlertActivity.class).setup().get();
        alert.findViewById(R.id.alert_i_know_button).performClick();
        assertTrue(alert.isFinishing());
    }
}
