/*
 * Opens Weex pages the way the app does: through Route, the launcher, the home activity and the
 * alert page. Each test waits until the served bundle is rendered into the page's container.
 * rendered reads the newest child of that container, whose content description is weex: followed
 * by the bundle URL. The tests drive activities with Robolectric and read the intents they start.
 */
package com.galdanex.fanli.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdanex.fanli.R;
import com.galdanex.fanli.activity.FirstActivity;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.route.Route;
import com.galdanex.fanli.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeexPageTest extends WeexTestSupport {

    /**
     * Returns the newest child of the page's container, or null while nothing has been added;
     * tests poll it until a render appears.
     */
    private static View rendered(AbsWeexActivity page) {
        ViewGroup container = page.getContainer();
        return container.getChildCount() == 0 ? null : container.getChildAt(container.getChildCount() - 1);
    }

    @Test
    public void routeOpensAPageThatRendersItsBundleThroughTheEngine() {
        Application app = RuntimeEnvironment.getApplication();
        // The bundle URL is encoded so its slashes and query stay inside _tpl, and _page_title
        // supplies the toolbar title checked below.
        assertTrue(Route.routeString(app, "huigou://weex?_tpl=" + android.net.Uri.encode(PAGE) + "&_page_title=Search", true));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPageActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric only records the start, so the recorded intent is used to build the
        // activity.
        WXPageActivity page = Robolectric.buildActivity(WXPageActivity.class, intent).setup().get();
        await(() -> rendered(page) != null);

        assertEquals("weex:" + PAGE, rendered(page).getContentDescription());
        assertEquals("Search", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        // The progress view is hidden once rendering is done.
        assertEquals(View.GONE, page.findViewById(R.id.progress).getVisibility());
        // the bundle from the static server is kept with its etag for the next start
        assertFalse(StringUtils.isEmpty(KVConfig.weexDecodeString("-weex-page-page-search-index-index.js-1-etag")));
    }

    @Test
    public void alertRouteOpensTheAlertPage() {
        Application app = RuntimeEnvironment.getApplication();
        // A _tpl_type of weex_alert picks WXAlertActivity instead of WXPageActivity.
        Route.routeString(app, "huigou://weex?_tpl_type=weex_alert&_tpl=" + android.net.Uri.encode(PAGE), true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXAlertActivity.class.getName(), intent.getComponent().getClassName());

        WXAlertActivity alert = Robolectric.buildActivity(WXAlertActivity.class, intent).setup().get();
        await(() -> rendered(alert) != null);
        assertEquals("weex:" + PAGE, rendered(alert).getContentDescription());
    }

    @Test
    public void backClosesAnAlertPageThatHasNothingRendered() {
        // Built without an intent, so nothing renders, yet back must still finish it.
        WXAlertActivity alert = Robolectric.buildActivity(WXAlertActivity.class).setup().get();
        alert.onBackPressed();
        assertTrue(alert.isFinishing());
    }

    @Test
    public void homeRoutesItsSchemeRouteOnceThoughRecreated() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WXHomeActivity.class)
                .putExtra("routeFromScheme", "huigou://weex?_tpl=" + android.net.Uri.encode(PAGE));
        // recreate builds a second instance from the same intent, and that second instance must
        // not route the scheme again.
        Robolectric.buildActivity(WXHomeActivity.class, intent).setup().recreate();
        Thread.sleep(1500); // the home routes a second after it is created
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int pages = 0;
        // Drains every recorded start and counts only the WXPageActivity ones, so other starts do
        // not change the count.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (WXPageActivity.class.getName().equals(next.getComponent().getClassName())) {
                pages++;
            }
        }
        assertEquals(1, pages);
    }

    @Test
    public void launcherOpensTheWeexHome() {
        // The policy is marked as already shown, so the launcher goes straight to the home.
        KVConfig.configEncode("hasShowPolicy", "true");
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(WXHomeActivity.class.getName(), next.getComponent().getClassName());

        WXHomeActivity home = Robolectric.buildActivity(WXHomeActivity.class, next).setup().get();
        await(() -> rendered(home) != null);
        // The home renders the main-tabs bundle, whose URL ends its content description.
        assertTrue(String.valueOf(rendered(home).getContentDescription()).endsWith("/weex/page/main-tabs/index.js"));
    }
}
