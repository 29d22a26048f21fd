/*
 * Checks that ComplexBackActivity hosts the fragment each SimpleBackPage names. The page helper
 * builds the host from an intent and reads the fragment in R.id.container. One test goes through
 * UIHelper and the started intent. The other builds an intent for every enum value by hand.
 */
package com.galdanex.activity.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.data.model.HuigouV1UserAccessModel;
import com.galdanex.app.AppContext;
import com.galdanex.fanli.R;
import com.galdanex.model.SimpleBackPage;
import com.galdanex.my.setting.SystemAboutUsFragment;
import com.galdanex.utils.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComplexBackActivityTest {

    /**
     * setup runs the full create-start-resume cycle, so the fragment is attached by the time the
     * container is queried.
     */
    private static Fragment page(Intent intent) {
        ComplexBackActivity host = Robolectric.buildActivity(ComplexBackActivity.class, intent).setup().get();
        return host.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void uiHelperOpensAPageOfTheTableInTheHost() {
        Application app = RuntimeEnvironment.getApplication();
        UIHelper.showSystemAboutUs(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ComplexBackActivity.class.getName(), intent.getComponent().getClassName());
        // The page travels as its int value under BUNDLE_KEY_PAGE; 0 is returned if the extra is
        // missing.
        assertEquals(SimpleBackPage.SYSTEM_ABOUT_US.getValue(), intent.getIntExtra(ComplexBackActivity.BUNDLE_KEY_PAGE, 0));
        assertEquals(SystemAboutUsFragment.class, page(intent).getClass());
    }

    @Test
    public void everyPageAttachesInTheHost() {
        // A stored login, so pages that need a signed-in user still attach.
        HuigouV1UserAccessModel login = new HuigouV1UserAccessModel();
        login.setUid(1);
        login.setSession_key("k");
        AppContext.instance().saveLoginInfo(login);
        for (SimpleBackPage p : SimpleBackPage.values()) {
            // url, tpUrl and title are given to every page, so pages that read them from their
            // arguments have values to use.
            Bundle args = new Bundle();
            args.putString("url", "about:blank");
            args.putString("tpUrl", "about:blank");
            args.putString("title", p.name());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplexBackActivity.class)
                    .putExtra(ComplexBackActivity.BUNDLE_KEY_PAGE, p.getValue())
                    .putExtra(ComplexBackActivity.BUNDLE_KEY_DTITLE, p.name())
                    .putExtra("BUNDLE_KEY_ARGS", args);
            // The page name is the failure message, so a mismatch names the page.
            assertEquals(p.name(), p.getClz(), page(intent).getClass());
        }
    }
}
