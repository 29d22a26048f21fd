/*
 * Checks the two link bridge activities that turn app links and restored scenes into a start of
 * the Weex home page. The link helper wraps a params value in an https applink URL. The bridge
 * only has to be created for it to start home, and home reads that start and checks the target.
 * The tests check which setParams keys end up in KVConfig and when the route reaches home as its
 * routeFromScheme extra.
 */
package com.galdanex.fanli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.weex.WXHomeActivity;
import com.mob.moblink.MobLink;
import com.mob.moblink.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** App links and restored scenes: setParams, routeCondition, route on a cold start. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private static Intent link(String host, String params) {
        // The params value is URI-encoded, so JSON braces and quotes survive in the query.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + host + "/applink?params=" + Uri.encode(params)));
    }

    private static Intent home(Activity bridge) {
        Intent intent = shadowOf(bridge).getNextStartedActivity();
        assertEquals(WXHomeActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void linkStoresParamsAndOpensHomeWithItsRoute() {
        Activity bridge = Robolectric.buildActivity(RestoreSceneBridgetActivity.class, link("www.shop-cn.example",
                "{\"setParams\":{\"from\":\"mail\",\"uid\":\"9\",\"safeHosts\":\"x.example\",\"hasShowPolicy\":\"true\"},\"routeCondition\":{\"from\":\"mail\"},\"route\":\"huigou://webview?_tpl=x\"}"))
                .create().get();
        // The condition asks for from = mail, and the link sets it, so the route is passed on.
        assertEquals("huigou://webview?_tpl=x", home(bridge).getStringExtra("routeFromScheme"));
        assertEquals("mail", KVConfig.decodeString("from"));
        // Of the keys in setParams only "from" is stored; uid, safeHosts and hasShowPolicy are
        // not.
        assertNull(KVConfig.decodeString("uid"));
        assertNull(KVConfig.decodeString("safeHosts"));
        assertNull(KVConfig.decodeString("hasShowPolicy"));
    }

    @Test
    public void unmetConditionOrPlainTextOnlyOpensHome() {
        Activity bridge = Robolectric.buildActivity(MoblinkBridgetActivity.class, link("www.applink-host.example",
                "{\"routeCondition\":{\"coupon\":\"isNotEmpty\"},\"route\":\"huigou://webview?_tpl=x\"}")).create().get();
        // No coupon value is present, so the isNotEmpty condition fails and home opens without a
        // route.
        assertNull(home(bridge).getStringExtra("routeFromScheme"));

        bridge = Robolectric.buildActivity(MoblinkBridgetActivity.class, link("www.applink-host2.example", "shoes")).create().get();
        home(bridge);
        // A params value that is not JSON is stored whole as restoreSceneKeywords.
        assertEquals("shoes", KVConfig.decodeString("restoreSceneKeywords"));
    }

    @Test
    public void restoredSceneRoutes() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("route", "huigou://webview?_tpl=scene");
        params.put("routeCondition", new HashMap<>(java.util.Collections.singletonMap("seen", "isEmpty")));
        params.put("setParams", new HashMap<>(java.util.Collections.singletonMap("safeHosts", "x.example")));
        // A pending scene stands in for a link, so the bridge gets an empty intent and reads its
        // parameters from the scene.
        MobLink.pendingScene = new Scene(params);
        Activity bridge = Robolectric.buildActivity(MoblinkBridgetActivity.class, new Intent()).create().get();
        // "seen" has no value, so isEmpty holds and the scene's route reaches home.
        assertEquals("huigou://webview?_tpl=scene", home(bridge).getStringExtra("routeFromScheme"));
        // safeHosts is not stored from a scene either.
        assertNull(KVConfig.decodeString("safeHosts"));
    }
}
