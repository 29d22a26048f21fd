/*
 * Opens Hippy pages through their route intent and checks what the engine loaded, what the
 * activity shows and how many engines stay alive. The launcher test follows the first activity's
 * redirect to the Hippy home. The alert test checks that the back key becomes a script event
 * instead of closing the screen. The server and the open and await helpers come from
 * HippyTestSupport, so each test starts from a page whose served bundle is already on disk.
 */
package com.galdanex.fanli.hippy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdanex.fanli.R;
import com.galdanex.fanli.activity.FirstActivity;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.base.BaseApplication;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HippyPageTest extends HippyTestSupport {

    @Test
    public void pageFromItsRouteIntentLoadsThroughTheEngine() throws Exception {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE, "_page_title", "Tabs");
        // first from assets (none here), then from the bundle the static server sent
        await(() -> page.hippyEngine.getLoadedModule().jsFilePath != null);

        HippyEngine.ModuleLoadParams module = page.hippyEngine.getLoadedModule();
        // The PAGE template has no android/v2 segment, so the engine's bundleUrl is a rewritten
        // path and not the intent value copied through.
        assertEquals("https://static.example/hippy/android/v2/pages/main-tabs/index.js", module.jsParams.getString("bundleUrl"));
        assertEquals("Tabs", module.jsParams.getString("_page_title"));
        // jsFilePath names a local copy, so reading the file back shows the served bytes were
        // loaded rather than an asset.
        assertTrue(new String(Files.readAllBytes(new File(module.jsFilePath).toPath())).contains("page bundle"));
        assertEquals("Tabs", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        // Exactly one child means the replacing engine's view took the place of the first one
        // instead of being added beside it.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.container)).getChildCount());

        // the engine core script is fetched beside it and kept for the next engine
        File core = new File(page.getFilesDir(), "hippy-" + BaseApplication.getPackageInfo().versionCode + "hippy-android-vendor-android-js");
        await(core::exists);
        assertTrue(new String(Files.readAllBytes(core.toPath())).contains("core script"));
    }

    @Test
    public void engineReplacedByTheServedBundleIsDestroyed() {
        int live = HippyEngine.liveEngines().size();
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        // Growth of exactly one shows that the first engine, replaced when the served bundle
        // arrived, is no longer counted as live.
        assertEquals(live + 1, HippyEngine.liveEngines().size());
        assertTrue(HippyEngine.liveEngines().contains(page.hippyEngine));
    }

    @Test
    public void launcherOpensTheHippyHomeForAHippyUser() {
        // Both flags are stored before the launcher is built, because it picks its next screen
        // during setup.
        KVConfig.configEncode("hasShowPolicy", "true");
        KVConfig.encode("hippy_config_user", "true");
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(HippyHomeActivity.class.getName(), next.getComponent().getClassName());

        HippyHomeActivity home = Robolectric.buildActivity(HippyHomeActivity.class, next).setup().get();
        await(() -> home.hippyEngine.getLoadedModule().jsFilePath != null);
        assertEquals("https://static.example/hippy/android/v2/pages/main-tabs/index.js",
                home.hippyEngine.getLoadedModule().jsParams.getString("bundleUrl"));
        // Opening the Hippy home also leaves need_weex_to_hippy set to "true" in the key-value
        // config.
        assertEquals("true", KVConfig.decodeString("need_weex_to_hippy"));
    }

    @Test
    public void alertPageHandsTheBackKeyToItsScript() {
        HippyAlertActivity alert = open(HippyAlertActivity.class, "_tpl", PAGE, "_background_color", "#66000000");
        alert.onBackPressed();

        List<EventDispatcher.Event> events = alert.hippyEngine.getEngineContext().getModuleManager()
                .getJavaScriptModule(EventDispatcher.class).getEvents();
        EventDispatcher.Event last = events.get(events.size() - 1);
        assertEquals("onBackPressed", last.name);
        // The event params carry the engine id. isFinishing stays false, so the back press is
        // handed on and does not finish the activity.
        assertEquals(alert.hippyEngine.getEngineId(), ((Map<?, ?>) last.params).get("id"));
        assertFalse(alert.isFinishing());
    }
}
