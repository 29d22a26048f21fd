/*
 * Checks that login and user info saved through the AppContext singleton are stored, not only kept
 * in memory. A freshly constructed AppContext reads them back. Clearing through that new instance
 * is seen through the singleton.
 */
package com.galdanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.data.model.HuigouV1UserAccessModel;
import com.data.model.HuigouV1UserInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void loginAndUserInfoOutliveTheInstance() {
        HuigouV1UserAccessModel login = new HuigouV1UserAccessModel();
        login.setUid(7);
        login.setSession_key("key7");
        AppContext.instance().saveLoginInfo(login);
        HuigouV1UserInfoModel user = new HuigouV1UserInfoModel();
        user.setMoney("12.5");
        AppContext.instance().saveUserInfo(user);

        // A new instance has none of the singleton's fields, so these reads come from storage.
        AppContext restarted = new AppContext();
        assertTrue(restarted.isLogin());
        assertEquals(7, restarted.getLoginInfo().getUid());
        // The session key is also readable by the key "user.sessionKey".
        assertEquals("key7", restarted.getUserInfo("user.sessionKey"));
        assertEquals("12.5", restarted.getUserInfo().getMoney());

        // Cleared on one instance, seen as cleared through the other, which shows both read the
        // same storage.
        restarted.cleanLoginInfo();
        assertFalse(AppContext.instance().isLogin());
        assertNull(AppContext.instance().getLoginInfo().getSession_key());
    }
}
