package com.galdanex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.data.model.HuigouV1UserAccessModel;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.app.AppContext;
import com.galdanex.fanli.R;
import com.galdanex.model.SimpleBackPage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/** The older account screens against the replacement server: open a page, type, click, wait. */
public abstract class AccountTesting {

    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start();
        System.setProperty("fanli.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("fanli.server");
        server.stop();
    }

    /** Signs the seeded user 10001 in, as a login would have. */
    protected String signIn() {
        HuigouV1UserAccessModel login = new HuigouV1UserAccessModel();
        login.setUid(10001);
        login.setSession_key(server.newSession(server.users.get("10001")));
        AppContext.instance().saveLoginInfo(login);
        return login.getSession_key();
    }

    /** Builds the page the activity (or application) started, checking it is the expected one. */
    protected static ComplexBackActivity open(Intent intent, SimpleBackPage page) {
        assertNotNull("no page started", intent);
        assertEquals(page.getValue(), intent.getIntExtra(ComplexBackActivity.BUNDLE_KEY_PAGE, 0));
        return Robolectric.buildActivity(ComplexBackActivity.class, intent).setup().get();
    }

    /** Opens a page in its host as UIHelper does (page value as extra). */
    protected static ComplexBackActivity open(SimpleBackPage page) {
        return open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ComplexBackActivity.class)
                .putExtra(ComplexBackActivity.BUNDLE_KEY_PAGE, page.getValue()), page);
    }

    protected static Intent started(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void type(Activity page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    protected static void click(Activity page, int id) {
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (answers arrive on it), at most 5 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast (the app's toasts carry it in title_tv), or "". */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : String.valueOf(((TextView) toast.getView().findViewById(R.id.title_tv)).getText());
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> toast().contains(text));
        assertEquals(text, toast());
    }

    /** The last SMS code the server sent to the mobile, as the phone receives it. */
    protected String smsCode(String mobile) throws InterruptedException {
        waitFor(() -> server.records.containsKey("/v1/sms/verify_code"));
        String code = null;
        for (java.util.Map<String, String> sms : server.records.get("/v1/sms/verify_code")) {
            if (mobile.equals(sms.get("mobile"))) {
                code = sms.get("code");
            }
        }
        assertNotNull(code);
        return code;
    }
}
