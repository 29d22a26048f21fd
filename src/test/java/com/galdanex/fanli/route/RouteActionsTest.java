package com.galdanex.fanli.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.galdanex.fanli.R;
import com.galdanex.fanli.activity.BaseActivity;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.share.sdk.ShareUtil;
import com.galdanex.fanli.ui.dialog.WaitDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Native actions, the shop and JD kinds, and the share dialog. */
@RunWith(RobolectricTestRunner.class)
public class RouteActionsTest {

    /**
     * A fresh bare Activity per test gives Route a context without app-specific screens.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String clip() {
        // Reads the first item of the primary clip; when nothing was copied, getPrimaryClip
        // returns null and this throws.
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void nativeActions() {
        // The copy kind puts _share_content on the clipboard unchanged.
        Route.routeString(activity, "huigou://native?_tpl_type=copy_text_to_clip_board&_share_content=code123", true);
        assertEquals("code123", clip());

        // A service phone number is stored first so the contact kind has a number for its dialog.
        KVConfig.encode("service_phone", "10086");
        Route.routeString(activity, "huigou://native?_tpl_type=contact_service", true);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);

        // uid and session_key are set so the logout has a session to end; after it and an idle,
        // isLogin reads false.
        KVConfig.encode("uid", "5");
        KVConfig.encode("session_key", "k");
        Route.routeString(activity, "huigou://native?_tpl_type=logout", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!KVConfig.isLogin());
    }

    @Test
    public void shopAndJdKinds() {
        // A uid is set so the shop route proceeds as a signed-in user; with no shop app, the
        // failure dialog's title is read after idling.
        KVConfig.encode("uid", "42");
        Route.routeString(activity, "huigou://baichuan?_tpl_type=itemid&_tpl=123&skipAlertActivity=true", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("打开商品失败了", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());

        Route.routeString(activity, "huigou://native?_tpl_type=change_taobao_account", true);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The account switch asks before leaving the app, and the prompt is an AlertDialog whose
        // message is checked.
        assertEquals("即将离开惠购网，打开“淘宝”", shadowOf(prompt).getMessage().toString());

        ComponentName jd = new ComponentName("com.jingdong.app.mall", "com.jingdong.app.mall.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // Registering an activity with an https VIEW filter under the jd package makes it
        // resolvable, so the route can target that package.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(jd);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(jd, filter);
        Route.routeString(activity, "huigou://jd?_tpl_type=url&_tpl=https%3A%2F%2Fitem.jd.example%2F1&skipAlertActivity=true", true);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jingdong.app.mall", open.getPackage());
    }

    @Test
    public void waitDialogClosesWhenTheShopFailsAndWhenThePagePauses() {
        ActivityController<BaseActivity> page = Robolectric.buildActivity(BaseActivity.class).setup();
        KVConfig.encode("uid", "42");
        Route.routeString(page.get(), "huigou://baichuan?_tpl_type=itemid&_tpl=124&skipAlertActivity=true", true);
        shadowOf(Looper.getMainLooper()).idle();
        // The failing shop open must not leave its wait dialog showing.
        assertFalse(waitDialogShown());
        page.get().showWaitDialog();
        page.pause();
        // A wait dialog shown by hand is expected to be dismissed when the page pauses.
        assertFalse(waitDialogShown());
    }

    private static boolean waitDialogShown() {
        // Scans every dialog the shadow has seen, since dismissed ones stay in the list; only a
        // WaitDialog that is still showing counts.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof WaitDialog && d.isShowing());
    }

    @Test
    public void shareDialogTargets() {
        ((BaseApplication) RuntimeEnvironment.getApplication()).initAfterAcceptPolicy(); // the user agreed: SDKs set up
        new ShareUtil(activity).showShare("Title", "text", "https://s.example/x");
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_copy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The copy target joins title and url with nothing between them and leaves out the text.
        assertEquals("Titlehttps://s.example/x", clip());

        new ShareUtil(activity).showShare("Title", "text", "https://s.example/x");
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_short_taobao).performClick();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // allow once: the shop page opens by its url
        // uid is set after the click but before the idle, so the queued shop open runs as a
        // signed-in user.
        KVConfig.encode("uid", "42");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity()); // no shop app here: the trade SDK reports it
        assertEquals("打开商品失败了", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
    }
}
