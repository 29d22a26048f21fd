/*
 * Tests ShareUtil's share sheet inside a plain FragmentActivity, and the app introduction. The
 * share tests first run initAfterAcceptPolicy, then click the QQ, copy or short-message entry of
 * the newest dialog. They check the QQ share fields, the clipboard text and the smsto intent. The
 * intro test opens the intro through UIHelper and moves its pager to item 3 to click the tutorial
 * button. It then checks that a second showHomeIntroToUser starts nothing, and that after a login
 * is saved the intro finishes on resume.
 */
package com.galdanex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.data.model.HuigouV1UserAccessModel;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.app.AppContext;
import com.galdanex.appintro.APPIntroductionActivity;
import com.galdanex.fanli.R;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.model.SimpleBackPage;
import com.galdanex.utils.UIHelper;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The older share sheet and the app introduction. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndIntroTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        Tencent.qqAccount = null;
    }

    @Test
    public void shareSheetSharesToQqAndCopiesTheLink() throws Exception {
        // Set before sharing; reset clears this static field so later tests start without a QQ
        // account.
        Tencent.qqAccount = new JSONObject("{\"openid\":\"q1\"}");
        ((BaseApplication) app).initAfterAcceptPolicy(); // the user agreed: SDKs set up
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareUtil share = new ShareUtil(host);
        share.showShare("邀请好友", "一起拿返利", "http://j.example/invite");
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_qq).performClick();
        assertEquals("http://j.example/invite", Tencent.lastShare.getString("targetUrl"));
        assertEquals(2, Tencent.lastShare.getInt("cflag"));

        // A new sheet is shown for the copy entry, and the newest dialog is the one clicked.
        share.showShare("邀请好友", "一起拿返利", "http://j.example/invite");
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_copy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the title followed directly by the link, with no separator.
        assertEquals("邀请好友http://j.example/invite", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shortMessageOpensTheMessagesAppWithTheLink() {
        ((BaseApplication) app).initAfterAcceptPolicy(); // the user agreed: SDKs set up
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new ShareUtil(host).showShare("邀请好友", "一起拿返利", "http://j.example/invite");
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_short_message).performClick();
        Intent sms = shadowOf(host).getNextStartedActivity();
        // smsto: names no recipient, so only the body is filled.
        assertEquals(Uri.parse("smsto:"), sms.getData());
        assertEquals("邀请好友http://j.example/invite", sms.getStringExtra("sms_body"));
    }

    /**
     * Depth-first walk of the view tree that returns the first ViewPager found, or null when there
     * is none.
     */
    private static ViewPager pager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager found = pager(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void introLeadsToTheTutorialOnceAndClosesAfterLogin() {
        AppContext.instance().cleanLoginInfo();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        UIHelper.showHomeIntroToUser(home);
        ActivityController<APPIntroductionActivity> intro = Robolectric.buildActivity(APPIntroductionActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // The pager is moved to item 3 and the looper idled before the tutorial button is clicked.
        pager(intro.get().getWindow().getDecorView()).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        intro.get().findViewById(R.id.appintro_tutorial_button).performClick();
        assertEquals(SimpleBackPage.TAOBAO_TUTORIAL_WEBVIEW.getValue(),
                shadowOf(app).getNextStartedActivity().getIntExtra(ComplexBackActivity.BUNDLE_KEY_PAGE, 0));
        UIHelper.showHomeIntroToUser(home);
        // The second call starts nothing, so the intro is shown only once.
        assertNull(shadowOf(home).getNextStartedActivity());

        HuigouV1UserAccessModel login = new HuigouV1UserAccessModel();
        login.setUid(10001);
        login.setSession_key("k");
        AppContext.instance().saveLoginInfo(login);
        // pause then resume makes the intro check the login again; with a login saved, it
        // finishes.
        intro.pause().resume();
        assertTrue(intro.get().isFinishing());
    }
}
