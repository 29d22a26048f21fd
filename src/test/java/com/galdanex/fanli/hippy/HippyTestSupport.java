/*
 * Shared base for the Hippy tests. It starts one server per test class and points the app at it
 * through the fanli.server system property. It opens an activity from route extras and waits until
 * its engine has loaded a served bundle. It also turns module calls that answer by promise into
 * plain return values. Waiting idles the main looper between short sleeps, so background work and
 * posted callbacks both get their turn.
 */
package com.galdanex.fanli.hippy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.modules.PromiseImpl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/** Replacement server up, pages opened by their intent, async answers awaited. */
public abstract class HippyTestSupport {
    /**
     * Template URL every page test passes as _tpl.
     */
    static final String PAGE = "https://static.example/hippy/pages/main-tabs/index.js";
    static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start();
        // Cleared again in stopServer before the server stops, so later classes do not see a stale
        // address.
        System.setProperty("fanli.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("fanli.server");
        server.stop();
    }

    static <T extends AbsHippyActivity> T open(Class<T> cls, String... extras) {
        Bundle extra = new Bundle();
        // Extras are read as key/value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // at the last key.
        for (int i = 0; i < extras.length; i += 2) {
            extra.putString(extras[i], extras[i + 1]);
        }
        // All pairs travel in one Bundle under the key "extra".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("extra", extra);
        T page = Robolectric.buildActivity(cls, intent).setup().get();
        // the bundle from the static server re-renders the page in a new engine: wait for it
        await(() -> page.hippyEngine.getLoadedModule() != null && page.hippyEngine.getLoadedModule().jsFilePath != null);
        return page;
    }

    static void await(BooleanSupplier condition) {
        // At most 200 rounds of idle plus a 25 ms sleep, about 5 seconds. A condition still false
        // after that does not fail here; the caller's assertions report it.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once and skips the final idle.
                return;
            }
        }
        // One more idle after the loop flushes tasks posted while the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a module method as the page's script would and returns what it answered. */
    static Object call(AbsHippyActivity page, String module, String method, String args) {
        Object result = HippyEngine.invoke(page.hippyEngine, module, method, args);
        // Synchronous answers are returned as they are; only a PromiseImpl is awaited and
        // unwrapped to its value.
        if (!(result instanceof PromiseImpl)) {
            return result;
        }
        PromiseImpl promise = (PromiseImpl) result;
        await(promise::isSettled);
        return promise.getValue();
    }
}
