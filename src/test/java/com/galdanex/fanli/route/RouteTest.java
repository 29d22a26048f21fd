/*
 * Drives Route.routeString with route strings from a plain Robolectric activity and checks which
 * activity each route starts, with which extras, or which prompt it shows first. next() drains the
 * main looper before reading the shadow's next started intent, so starts that a route posts are
 * counted and a dropped route reads as null. handles registers an activity for a URI scheme so
 * that routes to outside apps resolve. Login state and remembered consent live in KVConfig, so
 * later calls in a test see what earlier ones stored; the n parameters keep each prompt route
 * distinct, since an identical route repeated is dropped.
 */
package com.galdanex.fanli.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.R;
import com.galdanex.fanli.activity.BaseWebViewActivity;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.lifecycleMonitor.WindowLifecycle;
import com.galdanex.fanli.app.singleton.RouteMapper;
import com.galdanex.fanli.hippy.HippyPageActivity;
import com.galdanex.fanli.model.SimpleBackPage;
import com.galdanex.fanli.utils.algorithm.MD5;
import com.galdanex.fanli.weex.WXPageActivity;
import com.valbefen.ui.HybridWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Route strings reach their screens and actions. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    /**
     * Launching context for every route; its shadow records the intents the routes start.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so routes start from a resumed activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns null when nothing was started, which the tests use to prove that a route was dropped
     * or cancelled.
     */
    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void handles(String scheme) {
        ComponentName app = new ComponentName("com.example." + scheme, "com.example." + scheme + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // An implicit startActivity only matches filters that declare CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // The component must be known to the package manager before a filter can be attached to
        // it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /**
     * One route per kind: webview, hippy, weex, vip, baichuan and native share_more, each checked
     * against the intent it starts.
     */
    @Test
    public void eachKindOpensItsScreen() {
        assertTrue(Route.routeString(activity, "huigou://webview?_tpl=https%3A%2F%2Fm.example.com%2Fa&_title=T", true));
        Intent web = next();
        assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(SimpleBackPage.SIMPLE_BACK_WEBVIEW.getValue(), web.getIntExtra(BaseWebViewActivity.BUNDLE_KEY_PAGE, 0));
        assertEquals("https://m.example.com/a", web.getBundleExtra("BUNDLE_KEY_ARGS").getString("_tpl"));
        assertEquals("true", web.getBundleExtra("BUNDLE_KEY_ARGS").getString("_page_transition_animated"));

        Route.routeString(activity, "huigou://hippy?_tpl=page.js", true);
        Intent hippy = next();
        assertEquals(HippyPageActivity.class.getName(), hippy.getComponent().getClassName());
        assertEquals("page.js", hippy.getBundleExtra("extra").getString("_tpl"));

        Route.routeString(activity, "huigou://weex?_tpl=page.js", true);
        Intent weex = next();
        assertEquals(WXPageActivity.class.getName(), weex.getComponent().getClassName());
        assertEquals("page.js", weex.getBundleExtra("extra").getString("_tpl"));

        // A url-type vip route starts the decoded _tpl itself as the intent data, with no prompt
        // to answer here.
        handles("vipshop");
        Route.routeString(activity, "huigou://vip?_tpl_type=url&_tpl=vipshop%3A%2F%2Fgoods%2F1&skipAlertActivity=true", true);
        assertEquals(Uri.parse("vipshop://goods/1"), next().getData());

        KVConfig.encode("uid", "42");
        Route.routeString(activity, "huigou://baichuan?_tpl_type=webview&_tpl=https%3A%2F%2Fshop.example%2Fi&skipAlertActivity=true", true);
        Intent trade = next();
        assertEquals(SimpleBackPage.BAICHUAN_WEBVIEW.getValue(), trade.getIntExtra(BaseWebViewActivity.BUNDLE_KEY_PAGE, 0));
        assertEquals("https://shop.example/i?unid=app42", trade.getBundleExtra("BUNDLE_KEY_ARGS").getString("url"));

        // The chooser wraps a send intent whose text is _share_title and _share_url joined by one
        // space: "T" + " " + "U" = "T U".
        Route.routeString(activity, "huigou://native?_tpl_type=share_more&_share_title=T&_share_url=U", true);
        Intent share = next();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("T U", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void repeatedRouteIsIgnoredAndLoginIsAskedFirst() {
        String route = "huigou://webview?_tpl=x";
        // Passing false for the animation flag yields the string "false" in the arguments.
        assertTrue(Route.routeString(activity, route, false));
        assertEquals("false", next().getBundleExtra("BUNDLE_KEY_ARGS").getString("_page_transition_animated"));
        // The same route string a second time returns false and starts nothing.
        assertFalse(Route.routeString(activity, route, false));
        assertNull(next());

        // With no user logged in, needLogin=true opens the login page first; its redirect is the
        // original route with _page_transition_animated=true appended.
        KVConfig.logout();
        Route.routeString(activity, "huigou://webview?_tpl=y&needLogin=true", true);
        Bundle login = next().getBundleExtra("extra");
        assertTrue(login.getString("_tpl").contains("module-login"));
        assertEquals("huigou://webview?_tpl=y&needLogin=true&_page_transition_animated=true", login.getString("redirect"));
    }

    @Test
    public void nativePageTemplatesOpenWeexPages() {
        // Each of these native templates opens a weex page whose _tpl is under the static weex
        // page path.
        String[] templates = {"login", "search_page", "taobao_order_list", "draw_money_list", "bill_detail_list",
                "share_order_list", "draw_money", "taobao_tutorial"};
        for (String template : templates) {
            Route.routeString(activity, "huigou://native?_tpl_type=" + template, true);
            Intent page = next();
            // The template is the assertion message, so a failure names the template that broke.
            assertEquals(template, WXPageActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(template, page.getBundleExtra("extra").getString("_tpl").startsWith("http://static.shop.example/weex/page/"));
        }
    }

    @Test
    public void hybridTemplatesOpenTheOlderHybridPage() {
        // These templates open HybridWebViewActivity, with the page URL in the
        // intent_extra_key_topage string extra instead of a bundle.
        Route.routeString(activity, "huigou://native?_tpl_type=mall_order_list", true);
        Intent page = next();
        assertEquals(HybridWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://m.shop.example/webapp/order/mall.html", page.getStringExtra("intent_extra_key_topage"));
        Route.routeString(activity, "huigou://native?_tpl_type=show_user_info", true);
        assertTrue(next().getStringExtra("intent_extra_key_topage").endsWith("/webapp/user/user_imformation.html"));
    }

    @Test
    public void leaveAppPromptAllowsOnceCancelsOrRemembersAlways() {
        handles("othershop");
        String route = "huigou://native?_tpl_type=open_app&_tpl=othershop%3A%2F%2Fitem%2F1";

        Route.routeString(activity, route + "&n=1", true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The remembered choice is stored under the MD5 of this exact message text, so msg is kept
        // to compute that key.
        String msg = shadowOf(dialog).getMessage().toString();
        assertTrue(msg.startsWith("即将离开惠购网"));
        // The negative button opens the app this time only: the start happens but no "true" is
        // stored under the key.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // allow once
        assertEquals(Uri.parse("othershop://item/1"), next().getData());
        assertNull(KVConfig.decodeString(MD5.getMD5(msg)));

        // The neutral button cancels: nothing is started.
        Route.routeString(activity, route + "&n=2", true);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // cancel
        assertNull(next());

        // The positive button opens the app and stores "true" under MD5 of the message.
        Route.routeString(activity, route + "&n=3", true);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // always
        assertNotNull(next());
        assertEquals("true", KVConfig.decodeString(MD5.getMD5(msg)));

        // With consent stored, the fourth route shows no new dialog (the latest one is the same
        // object) and starts the app straight away.
        Object shown = ShadowAlertDialog.getLatestDialog();
        Route.routeString(activity, route + "&n=4", true);
        assertSame(shown, ShadowAlertDialog.getLatestDialog());
        assertEquals(Uri.parse("othershop://item/1"), next().getData());
    }

    @Test
    public void leaveAppPromptAsActivity() {
        handles("thirdshop");
        // the tracker is a process-wide singleton registered with the first test's application
        WindowLifecycle.getInstance(activity).onActivityResumed(activity);
        // new_activity=true shows the prompt as JumpAlertActivity instead of a dialog.
        Route.routeString(activity, "huigou://native?_tpl_type=open_app&_tpl=thirdshop%3A%2F%2Fa&new_activity=true", true);
        Intent prompt = next();
        assertEquals(JumpAlertActivity.class.getName(), prompt.getComponent().getClassName());
        // Building the prompt from the started intent gives it the same extras the route put
        // there.
        JumpAlertActivity alert = Robolectric.buildActivity(JumpAlertActivity.class, prompt).setup().get();
        // Commit opens the target, finishes the prompt and stores consent like the dialog's
        // positive button.
        alert.findViewById(R.id.jump_alert_button_commit).performClick();
        assertEquals(Uri.parse("thirdshop://a"), shadowOf(alert).getNextStartedActivity().getData());
        assertTrue(alert.isFinishing());
        // The key is the MD5 of the alertTitle extra, the same scheme the dialog uses.
        String msg = prompt.getBundleExtra("extra").getString("alertTitle");
        assertEquals("true", KVConfig.decodeString(MD5.getMD5(msg)));
    }

    /**
     * From the Application rather than an Activity, a vip url route is expected to start the app
     * directly, recorded on the application's shadow, with no prompt to answer.
     */
    @Test
    public void shopLinkFromTheApplicationOpensTheApp() {
        handles("vipshop");
        Application app = RuntimeEnvironment.getApplication();
        Route.routeString(app, "huigou://vip?_tpl_type=url&_tpl=vipshop%3A%2F%2Fgoods%2F2", true);
        assertEquals(Uri.parse("vipshop://goods/2"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void routeMapTakesAnEntryWithoutWeexVersion() {
        // The percent escapes here are lowercase; the lookup must return this string unchanged,
        // not decoded.
        String login = "huigou://weex?_tpl=http%3a%2f%2fstatic.shop.example%2fweex%2fpage%2fmodule-login%2fpage-index%2findex.js&_page_title=登录";
        // The first entry has only paths, no route and no weex_version; the update still accepts
        // the second entry.
        RouteMapper.getInstance().updateSchemeMap(JSONObject.parseObject("{\"data\":["
                + "{\"native_path\":\"my/taobao/order/retrieve\",\"hybrid_path\":\"my/taobao/order/retrieve.html\"},"
                + "{\"native_path\":\"login/login\",\"route\":\"" + login + "\",\"weex_version\":1}]}"));
        // native_path login/login is looked up as login-login.
        assertEquals(login, RouteMapper.getInstance().getRouteString("login-login", activity));
        // The entry's weex_version 1 is stored as the string "1" under weex_online_version.
        assertEquals("1", KVConfig.decodeString("weex_online_version"));
    }
}
