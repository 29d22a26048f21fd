/*
 * Tests WXEntryActivity by handing it intents shaped as WeChat delivers them. fromWeChat adds the
 * token, content, SDK version, package and checksum extras around a request or response Bundle.
 * The first test sends an auth response and a subscribe-message result. Through local receivers
 * registered by listen, it checks that each is rebroadcast with its fields. The second test checks
 * that a message whose extension holds a route starts WXHomeActivity with that route.
 */
package com.galdanex.fanli.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdanex.fanli.weex.WXHomeActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** WeChat hands its responses and messages to WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Filled by the receivers from listen, in arrival order. The assertions index into it, so the
     * auth result must arrive first and the subscribe result second.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    /** The intent as the WeChat app delivers it (the opensdk checks the token and checksum). */
    private static Intent fromWeChat(Bundle message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(message);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdkVersion = 0x28000000;
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        // Computed from the same content, sdkVersion and package values stored just above. Any
        // change to them must go through these variables so the checksum keeps matching.
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, "com.tencent.mm"));
        return intent;
    }

    /** A message from WeChat (also how it reports a subscribe-message result). */
    private static Bundle message(String messageExt) {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(new WXAppExtendObject());
        // messageExt carries the test's payload: either a subscribe-result query string or a JSON
        // route.
        req.message.messageExt = messageExt;
        Bundle b = new Bundle();
        req.toBundle(b);
        return b;
    }

    private void listen(String action) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(action));
    }

    @Test
    public void authAndSubscribeResultsAreBroadcast() {
        listen("actionWechatAuthResult");
        listen("action_wechat_subscribe_message_result");
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        auth.errStr = "denied";
        Bundle b = new Bundle();
        auth.toBundle(b);
        // The entry activity finishes after handling the response. That is checked before the
        // second activity is built.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(b)).setup().get().isFinishing());

        // openid=o1 and action=confirm from this query string are the values read back from the
        // second broadcast.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(message(
                "weixin://x?wx_internal_resptype=subscribemessage&ret=0&openid=o1&template_id=t1&action=confirm&scene=1"))).setup();
        // LocalBroadcastManager.sendBroadcast delivers through a main-thread handler, so the
        // looper is idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(BaseResp.ErrCode.ERR_AUTH_DENIED, broadcasts.get(0).getIntExtra("errCode", 0));
        assertEquals("denied", broadcasts.get(0).getStringExtra("errMsg"));
        assertEquals("o1", broadcasts.get(1).getStringExtra("openid"));
        assertEquals("confirm", broadcasts.get(1).getStringExtra("action"));
    }

    @Test
    public void messageFromWeChatRoutes() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(message("{\"route\":\"huigou://webview?_tpl=wx\"}"))).setup().get();
        // Takes the first activity started and not yet consumed, which here is the route's target.
        Intent home = shadowOf(entry).getNextStartedActivity();
        assertEquals(WXHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("huigou://webview?_tpl=wx", home.getStringExtra("routeFromScheme"));
    }
}
