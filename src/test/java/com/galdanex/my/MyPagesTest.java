/*
 * Tests the me tab of MainActivity and the member pages that UIHelper opens. Each page is hosted
 * in a ComplexBackActivity taken from the started intents by open. Pages load from the server
 * inherited from ListPagesTestBase. Several tests change its data or users, or wrap an endpoint
 * with server.on to hold, fail or count requests before passing them to the endpoint's own handle.
 * Assertions use shown text, the page code of the next started activity, and dialog text gathered
 * by dialogText.
 */
package com.galdanex.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galdanex.ListPagesTestBase;
import com.galdanex.activity.MainActivity;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseListFragment;
import com.galdanex.fanli.R;
import com.galdanex.model.SimpleBackPage;
import com.galdanex.ui.EmptyLayout;
import com.galdanex.utils.UIHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import server.ReplacementServer;

/** The "me" page and the member pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class MyPagesTest extends ListPagesTestBase {

    /**
     * The Runnable runs first, so the activity it starts is the one openStarted picks up.
     */
    private ComplexBackActivity open(Runnable show) {
        show.run();
        return openStarted(ComplexBackActivity.class);
    }

    private static String dialogText() {
        // Joins every text in the newest dialog's window with "|", so one contains check can match
        // across title and message.
        return String.join("|", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void meTabShowsBalancesAndOpensMemberPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabHost().setCurrentTab(1);
        waitFor(() -> shows(main, "312.00"));
        assertTrue(shows(main, "tester"));
        main.findViewById(R.id.my_bill_detail_layout).performClick();
        assertEquals(SimpleBackPage.MY_BILL_DETAIL.getValue(), startedPage());
        main.findViewById(R.id.my_taobao_order_layout).performClick();
        assertEquals(SimpleBackPage.MY_TAOBAO_ORDER.getValue(), startedPage());
        main.findViewById(R.id.btnSetting).performClick();
        assertEquals(SimpleBackPage.SYSTEM_SETTING.getValue(), startedPage());
    }

    @Test
    public void meTabClosedBeforeItsInfoArrives() throws Exception {
        Semaphore asked = new Semaphore(0);
        Semaphore closed = new Semaphore(0);
        // The original endpoint is fetched before server.on replaces it, so the wrapper can still
        // answer with the usual data.
        ReplacementServer.Endpoint info = server.endpoint("/v1/member/info");
        // The wrapper releases asked once the request arrives, then blocks on closed. The reply is
        // sent only after the test lets it go.
        server.on("/v1/member/info", r -> {
            asked.release();
            closed.acquireUninterruptibly();
            return info.handle(r);
        });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().getTabHost().setCurrentTab(1);
        waitFor(() -> asked.availablePermits() > 0);
        // The activity is torn down while its request is held. Releasing closed then lets the
        // reply reach a page that no longer exists.
        main.pause().stop().destroy();
        closed.release();
        // The late reply must still be stored in AppContext without breaking anything; tester is
        // the username it carries.
        waitFor(() -> "tester".equals(AppContext.instance().getUserInfo().getUsername()));
    }

    @Test
    public void billList() throws Exception {
        ComplexBackActivity page = open(() -> UIHelper.showMyBillDetail(app));
        waitFor(() -> shows(page, "+3.20元"));
        assertTrue(shows(page, "-10.00元"));
        assertTrue(shows(page, "+50个集分宝"));
    }

    @Test
    public void billPageThatFailedLoadsWhenScrolledToTheEndAgain() throws Exception {
        JsonArray bills = new JsonArray();
        for (int i = 1; i <= 26; i++) { // one full page of 25, and one more row
            bills.add(JsonParser.parseString("{\"type\": 0, \"event\": \"购物返利\", \"memo\": \"m\", \"money\": \"" + i + ".00\", \"addtime\": \"1700000000\"}"));
        }
        // Replaces the server's bill list before the page opens. With 26 rows, page 1 holds 25 and
        // page 2 holds the 26th.
        server.data.getAsJsonObject("lists").add("bill", bills);
        ReplacementServer.Endpoint bill = server.endpoint("/v1/bill");
        AtomicInteger secondPageAsked = new AtomicInteger();
        server.on("/v1/bill", r -> {
            // Counts every request for page 2. Only the first, at count 1, throws; later ones go
            // to the real handler.
            if ("2".equals(r.get("page")) && secondPageAsked.incrementAndGet() == 1) {
                throw new IOException("busy"); // the first try of page 2 fails
            }
            return bill.handle(r);
        });
        ComplexBackActivity page = open(() -> UIHelper.showMyBillDetail(app));
        ListView list = page.findViewById(R.id.listview);
        BaseListFragment rows = (BaseListFragment) page.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> list.getAdapter().getCount() == 26); // header + page 1
        waitFor(() -> {
            // Called inside the condition so each poll reports the list's end again. The first
            // call asks for page 2 and fails, a later call asks again, and polling stops once that
            // second request is counted.
            rows.onScroll(list, 0, 26, 26); // at the list's end
            return secondPageAsked.get() == 2;
        });
        // 27 = header + 25 rows of page 1 + the one row of page 2.
        waitFor(() -> list.getAdapter().getCount() == 27);
    }

    @Test
    public void drawListOpensDetailWithStatusHelp() throws Exception {
        ComplexBackActivity page = open(() -> UIHelper.showMyDrawDetail(app));
        waitFor(() -> shows(page, "已经到账"));
        assertTrue(shows(page, "-50个集分宝") && shows(page, "处理失败") && shows(page, "正在处理"));
        ListView list = page.findViewById(R.id.listview);
        // Position 2 is the second row after the header, the failed 50 集分宝 withdrawal checked on
        // the detail page.
        list.performItemClick(null, 2, 2);
        ComplexBackActivity detail = openStarted(ComplexBackActivity.class);
        assertTrue(shows(detail, "集分宝") && shows(detail, "50个") && shows(detail, "处理失败"));
        detail.findViewById(R.id.my_draw_detail_cell_status_button).performClick();
        assertTrue(dialogText().contains("tester@mail.example未注册"));
    }

    @Test
    public void mallOrders() throws Exception {
        ComplexBackActivity page = open(() -> UIHelper.showMyMallOrder(app));
        waitFor(() -> shows(page, "+3.20元[已结算]"));
        assertTrue(shows(page, "+1.10元[未结算]") && shows(page, "+0.80元[无效订单]") && shows(page, "示例商城甲"));
    }

    private static TextView statusButton(ListView list, int row) {
        // Binds a fresh row view with nothing to reuse, so the button text reflects that row's
        // data whatever is on screen.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.my_taobao_order_header_button);
    }

    @Test
    public void marketplaceOrdersByTabWithStatusButtons() throws Exception {
        ComplexBackActivity page = open(() -> UIHelper.showMyTaobaoOrder(app, 0));
        Fragment pager = page.getSupportFragmentManager().findFragmentById(R.id.container);
        // Child fragments are taken in the manager's order: the first is the all tab, the second
        // the to-pay tab.
        ListView all = pager.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.listview);
        ListView toPay = pager.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.listview);
        waitFor(() -> all.getAdapter().getCount() == 4 && toPay.getAdapter().getCount() == 2); // header + rows
        assertTrue(shows(page, "T1001") && shows(page, "示例商品一"));
        assertEquals("点击付款", statusButton(toPay, 1).getText().toString());
        assertEquals("等待结算", statusButton(all, 3).getText().toString());
        TextView details = statusButton(all, 2);
        assertEquals("查看详情", details.getText().toString());
        details.performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleBackPage.SIMPLE_BACK_WEBVIEW.getValue(), web.getIntExtra("BUNDLE_KEY_PAGE", 0));
        String url = web.getBundleExtra("BUNDLE_KEY_ARGS").getString("url");
        // Only the uid, the order id and the presence of the sign parameter are matched, not the
        // sign's value.
        assertTrue(url.startsWith("https://") && url.contains("uid=10001&order_id=T1002&sign="));
    }

    @Test
    public void settingsCacheTradeAccountPagesAndLogout() throws Exception {
        ComplexBackActivity page = open(() -> UIHelper.showSystemSetting(app));
        assertTrue(shows(page, "10001") && shows(page, "0KB"));
        page.findViewById(R.id.system_setting_clear_cache).performClick();
        page.findViewById(R.id.change_taobao_account).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText().contains("退出淘宝账号成功"));
        // button1 is the dialog's positive button; confirming leads to the Taobao login page.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals(SimpleBackPage.TAOBAO_LOGIN_WEBVIEW.getValue(), startedPage());
        page.findViewById(R.id.system_setting_about_us).performClick();
        assertEquals(SimpleBackPage.SYSTEM_ABOUT_US.getValue(), startedPage());
        page.findViewById(R.id.system_setting_course).performClick();
        assertEquals(SimpleBackPage.TAOBAO_TUTORIAL_WEBVIEW.getValue(), startedPage());
        page.findViewById(R.id.system_setting_rating).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://details?id="));
        // Logout clears the login in AppContext, starts the login page and finishes settings.
        page.findViewById(R.id.system_setting_logout).performClick();
        assertFalse(AppContext.instance().isLogin());
        assertEquals(SimpleBackPage.LOGIN.getValue(), startedPage());
        assertTrue(page.isFinishing());
    }

    @Test
    public void listRules() throws Exception {
        // a stale session: the sign is refused and the list stays empty
        server.users.get("10001").sessions.clear();
        ComplexBackActivity refused = open(() -> UIHelper.showMyBillDetail(app));
        EmptyLayout refusedState = refused.findViewById(R.id.error_layout);
        waitFor(() -> refusedState.getErrorType() == EmptyLayout.NODATA);
        // 1 is the header alone: the refused request left no rows.
        assertEquals(1, ((ListView) refused.findViewById(R.id.listview)).getAdapter().getCount());

        // an empty list shows its no-data text
        startServer();
        // An empty mall_order list drives the page into the same NODATA state, with the mall-order
        // no-data text.
        server.data.getAsJsonObject("lists").add("mall_order", new JsonArray());
        ComplexBackActivity empty = open(() -> UIHelper.showMyMallOrder(app));
        EmptyLayout emptyState = empty.findViewById(R.id.error_layout);
        waitFor(() -> emptyState.getErrorType() == EmptyLayout.NODATA);
        assertTrue(shows(empty, app.getString(R.string.error_view_no_data_mall_order)));

        // not logged in: the page asks to log in, and the login page replaces it
        AppContext.instance().cleanLoginInfo();
        ComplexBackActivity page = open(() -> UIHelper.showMyMallOrder(app));
        // The dialog is read straight after opening, with no wait, so it must be shown while the
        // page opens.
        assertTrue(dialogText().contains("请先登录再查看"));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals(SimpleBackPage.LOGIN.getValue(), startedPage());
        assertTrue(page.isFinishing());
    }
}
