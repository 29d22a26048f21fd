/*
 * Base for list-page tests that start the replacement server before each test, point the app at it
 * through the "fanli.server" system property, and store a login for user 10001 whose session key
 * the server issued. After each test the property is cleared and the server stopped. The helpers
 * pump the main looper until a condition holds, build the activity the app last started, read the
 * page number it was asked for, and collect the visible texts under a view.
 */
package com.galdanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.data.model.HuigouV1UserAccessModel;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.app.AppContext;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/** The older list pages against the replacement server, with user 10001 signed in as after login. */
public abstract class ListPagesTestBase {

    protected ReplacementServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start();
        // Set before any page is built, so requests made by the pages go to this server.
        System.setProperty("fanli.server", server.url());
        app = RuntimeEnvironment.getApplication();
        HuigouV1UserAccessModel login = new HuigouV1UserAccessModel();
        login.setUid(10001);
        // A key from newSession, so signs the app computes from it are accepted by the server.
        login.setSession_key(server.newSession(server.users.get("10001")));
        AppContext.instance().saveLoginInfo(login);
    }

    @After
    public void stopServer() {
        System.clearProperty("fanli.server");
        server.stop();
    }

    /** Idles the main looper until the condition holds (answers arrive there). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 150 tries 20 ms apart, about 3 s; the extra idle after the loop runs anything
        // posted after the last check before the final assert.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts the activity the app last asked for. */
    protected <T extends Activity> T openStarted(Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the next
        // start, or null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The page value of the last ComplexBackActivity the app asked for. */
    protected int startedPage() {
        // Idles first so a start posted to the main looper has happened before the intent is read;
        // a missing page extra reads as 0.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent.getIntExtra(ComplexBackActivity.BUNDLE_KEY_PAGE, 0);
    }

    /** Every text shown under the view. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false when the view or any ancestor is hidden, so texts inside hidden groups
        // are left out.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static boolean shows(Activity activity, String text) {
        // Matches a whole text exactly, not part of one.
        return texts(activity.getWindow().getDecorView()).contains(text);
    }
}
