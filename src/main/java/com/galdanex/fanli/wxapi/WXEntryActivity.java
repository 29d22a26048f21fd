/*
 * Receives callbacks from the WeChat Open SDK in a 1x1 pixel window pinned to the top of the
 * screen and turns them into app actions. Each incoming intent is passed to IWXAPI.handleIntent,
 * which calls onReq for messages launched from WeChat and onResp for the results of auth,
 * mini-program and subscribe-message calls. onReq URL-decodes the message extension, parses it as
 * JSON and hands it to processSchemeParams, which saves settings in KVConfig, checks stored values
 * against route conditions and then routes inside the running app or starts WXHomeActivity. Auth
 * and subscribe results are rebroadcast locally, and the activity finishes after every response.
 */
package com.galdanex.fanli.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.lifecycleMonitor.WindowLifecycle;
import com.galdanex.fanli.eventbus.RestoreSceneEvent;
import com.galdanex.fanli.route.Route;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.TDevice;
import com.galdanex.fanli.weex.WXHomeActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Used both to create the API object and to register the app again when the refresh broadcast
     * arrives.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;
    private BroadcastReceiver wechatRegisterReceiver;
    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shrinking the window to one pixel at the top left keeps this callback screen practically
        // invisible.
        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0;
        attributes.y = 0;
        attributes.height = 1;
        attributes.width = 1;
        window.setAttributes(attributes);
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.handleIntent(getIntent(), this);
        // Registers APP_ID again whenever the refresh action in the filter below is broadcast.
        wechatRegisterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp(APP_ID);
            }
        };
        IntentFilter refreshFilter = new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // RECEIVER_EXPORTED exists from API 33 and lets a broadcast sent by another app reach this
        // receiver; older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wechatRegisterReceiver, refreshFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(wechatRegisterReceiver, refreshFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on the tiny window closes the activity.
        finish();
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent instead of the one that
        // created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Only type 4 requests that are ShowMessageFromWX.Req are handled; every other request is
        // ignored.
        if (baseReq.getType() == 4) {
            if (baseReq instanceof ShowMessageFromWX.Req) {
                String msgParams = ((ShowMessageFromWX.Req) baseReq).message.messageExt;
                if (!StringUtils.isEmpty(msgParams)) {
                    try {
                        // If decoding throws, the raw undecoded text goes on to the checks below.
                        msgParams = URLDecoder.decode(msgParams, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                if (!StringUtils.isEmpty(msgParams)) {
                    try {
                        // Text that is not a JSON object, such as shoes, makes Gson throw and
                        // lands in the catch below; any exception thrown inside
                        // processSchemeParams lands there too.
                        HashMap data = new Gson().fromJson(msgParams, HashMap.class);
                        processSchemeParams(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The text is kept under restoreSceneKeywords; when the app is not
                        // started, no event is posted and the text stays only in KVConfig.
                        KVConfig.encode("restoreSceneKeywords", msgParams);
                        if (WindowLifecycle.isAppStart()) {
                            EventBus.getDefault().post(new RestoreSceneEvent(msgParams));
                        } else {
                            Intent intent = new Intent(this, WXHomeActivity.class);
                            Uri referrer = Uri.parse(TDevice.getReferrer(this));
                            intent.putExtra(Intent.EXTRA_REFERRER, referrer);
                            startActivity(intent);
                        }
                    }
                } else {
                    // An empty extension opens the home screen only on a cold start; a running app
                    // is left as it is.
                    if (!WindowLifecycle.isAppStart()) {
                        Intent intent = new Intent(this, WXHomeActivity.class);
                        Uri referrer = Uri.parse(TDevice.getReferrer(this));
                        intent.putExtra(Intent.EXTRA_REFERRER, referrer);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp != null) {
            // Auth results are broadcast as actionWechatAuthResult with errCode and errMsg, plus
            // the auth code only when errCode is 0.
            if (baseResp instanceof SendAuth.Resp) {
                Intent intent = new Intent();
                intent.setAction("actionWechatAuthResult");
                intent.putExtra("errCode", baseResp.errCode);
                intent.putExtra("errMsg", baseResp.errStr);
                if (baseResp.errCode == 0) {
                    intent.putExtra("code", ((SendAuth.Resp) baseResp).code);
                }
                //发送广播数据
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                String extraData = ((WXLaunchMiniProgram.Resp) baseResp).extMsg;
            } else if (baseResp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
                SubscribeMessage.Resp resp = ((SubscribeMessage.Resp) baseResp);
                Intent intent = new Intent();
                intent.setAction("action_wechat_subscribe_message_result");
                // Concatenating with an empty string turns a null field into the text null, so
                // every extra is a non-null string.
                intent.putExtra("openid", "" + resp.openId);
                intent.putExtra("templateId", "" + resp.templateID);
                intent.putExtra("action", "" + resp.action);
                intent.putExtra("reserved", "" + resp.reserved);
                intent.putExtra("scene", "" + resp.scene);
                //发送广播数据
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
        // Runs after every response, including a null one, so the activity never stays open after
        // onResp.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wechatRegisterReceiver);
    }

    /**
     * 处理微信消息携带的参数：保存 setParams，校验 routeCondition 后按 route 跳转
     */
    public void processSchemeParams(HashMap params) {
        // Starts true, so a message without routeCondition is allowed to route.
        boolean isFormatValid = true;
        if (params != null) {
            // Each setParams entry is saved as text, except uid and session_key; Gson parses JSON
            // numbers as Double, so {"a":1} stores "1.0" under a.
            if (params.get("setParams") instanceof Map) {
                Map setValue = (Map) params.get("setParams");
                for (Object key : setValue.keySet()) {
                    if (!"uid".equals(key) && !"session_key".equals(key)) {
                        KVConfig.encode(key + "", setValue.get(key) + "");
                    }
                }
            }

            // Each condition is checked against the stored value: isNotEmpty needs a non-empty
            // value, isEmpty needs null or empty, an empty condition accepts anything, and any
            // other text must match exactly; the first failure stops the loop. For example,
            // {"level":"2"} passes only when level is stored as "2", and a JSON null condition
            // becomes the text null.
            if (params.get("routeCondition") instanceof Map) {
                Map routeCondition = (Map) params.get("routeCondition");
                for (Object key : routeCondition.keySet()) {
                    // May be null when nothing is stored under the key; a null value fails an
                    // exact-match condition.
                    String storeValue = KVConfig.decodeString(key + "");
                    String routeConditionValue = routeCondition.get(key + "") + "";

                    if (routeConditionValue.equals("isNotEmpty")) {
                        if (storeValue == null || storeValue.isEmpty()) {
                            isFormatValid = false;
                            break;
                        }
                    } else if (routeConditionValue.equals("isEmpty")) {
                        if (storeValue != null && !storeValue.isEmpty()) {
                            isFormatValid = false;
                            break;
                        }
                    } else if (!routeConditionValue.isEmpty() && !routeConditionValue.equals(storeValue)) {
                        isFormatValid = false;
                        break;
                    }
                }
            }
        }
        String routeForward = null;
        if (params != null && params.get("route") != null) {
            routeForward = params.get("route") + "";
        }
        if (isFormatValid && routeForward != null) {
            // In a running app, the route is taken after a one-second pause on a new thread, so
            // the UI thread is not blocked, and Route.routeString itself runs back on the UI
            // thread.
            if (WindowLifecycle.isAppStart()) {
                // Copied into an effectively final local so the lambda can capture it.
                String finalRouteForward = routeForward;
                new Thread(() -> {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(() -> {
                        Route.routeString(WXEntryActivity.this, finalRouteForward, true);
                    });
                }).start();
            } else {
                // On a cold start the route is not run here but passed to WXHomeActivity as the
                // routeFromScheme extra.
                Intent intent = new Intent(this, WXHomeActivity.class);
                Uri referrer = Uri.parse(TDevice.getReferrer(this));
                intent.putExtra(Intent.EXTRA_REFERRER, referrer);
                if (routeForward != null) {
                    intent.putExtra("routeFromScheme", routeForward);
                }
                startActivity(intent);
            }
        } else {
            // A failed condition or a missing route opens the home screen without a route, and
            // only on a cold start.
            if (!WindowLifecycle.isAppStart()) {
                Intent intent = new Intent(this, WXHomeActivity.class);
                Uri referrer = Uri.parse(TDevice.getReferrer(this));
                intent.putExtra(Intent.EXTRA_REFERRER, referrer);
                startActivity(intent);
            }
        }
    }
}
