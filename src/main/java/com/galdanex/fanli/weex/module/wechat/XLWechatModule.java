/*
 * Lets Weex JavaScript ask WeChat for a subscribe-message authorization and receive the outcome.
 * subscribeMessage checks that WeChat is installed, builds a SubscribeMessage.Req with a scene and
 * a hashed reserved value, and stores a listener. It may then ask the user to confirm leaving the
 * app before sending the request. The result comes back as a local broadcast with
 * ACTION_WECHAT_SUBSCRIBE_MESSAGE_RESULT; ModuleReceiver hands it to the stored listener, which
 * invokes the JavaScript callback. The receiver is registered when the module is constructed and
 * removed in destroy.
 */
package com.galdanex.fanli.weex.module.wechat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.lifecycleMonitor.WindowLifecycle;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.algorithm.MD5;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXEnvironment;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.Destroyable;
import org.apache.weex.common.WXModule;

public class XLWechatModule extends WXModule implements Destroyable {
    public final String TAG = "XLWechatModule";
    /**
     * Built by the field initializer so that it already exists when the constructor registers it.
     */
    private ModuleReceiver mModuleReceiver = new ModuleReceiver(this);

    /**
     * The sender of the subscription result must use this action for ModuleReceiver to pick it up.
     */
    public static final String ACTION_WECHAT_SUBSCRIBE_MESSAGE_RESULT = "action_wechat_subscribe_message_result";

    public XLWechatModule() {
        // Registration happens once per module instance, and the receiver stays registered until
        // destroy() removes it.
        LocalBroadcastManager.getInstance(WXEnvironment.getApplication()).registerReceiver(
                mModuleReceiver,
                new IntentFilter(ACTION_WECHAT_SUBSCRIBE_MESSAGE_RESULT));
    }

    /**
     * Hook through which ModuleReceiver hands the raw result intent to the pending
     * subscribeMessage call.
     */
    public interface WechatSubscribeMessageListener {
        void callback(Intent intent);
    }

    @Override
    public void destroy() {
        LocalBroadcastManager.getInstance(WXEnvironment.getApplication()).unregisterReceiver(mModuleReceiver);
    }

    @JSMethod(uiThread = false)
    public void subscribeMessage(JSONObject options, final JSCallback callback) {
        if (options == null) {
            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {{
                    put("result", "failed");
                    put("msg", "options should not be none");
                }});
            }
            return;
        }
        // The IWXAPI is created on each call and captured by the dialog handlers, which use it to
        // send the request later.
        final IWXAPI api = WXAPIFactory.createWXAPI(mWXSDKInstance.getContext(), "YOUR_WECHAT_APP_ID", false);
        if (api.isWXAppInstalled()) {
            String scene;
            String templateId;
            String reserved;

            scene = options.getString("scene");
            templateId = options.getString("templateId");

            reserved = options.getString("reserved");

            final SubscribeMessage.Req req = new SubscribeMessage.Req();
            // With no scene, a random one from 0 to 9999 is used. Math.random() * 10000 lies in
            // [0, 10000) and the int cast truncates, so 0.12345 gives 1234.
            req.scene = StringUtils.isEmpty(scene) ? (int) (Math.random() * 10000) : StringUtils.toInt(scene);
            req.templateID = templateId;
            String reservedString = reserved;
            // With no caller value, a seed is built around the current time in milliseconds, so
            // separate requests get different reserved values.
            if (StringUtils.isEmpty(reservedString)) {
                reservedString = "47ba5852fcb09e06247f5" + System.currentTimeMillis() + "b5669805cebaf22b49a";
            }
            String reservedEncoded;
            try {
                // The seed is MD5-hashed and URL-encoded before use. If that throws, the unhashed
                // time-based string is used instead, even when the caller supplied reserved.
                reservedEncoded = URLEncoder.encode(MD5.getMD5(reservedString), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                reservedEncoded = "47ba5852fcb09e06247f5" + System.currentTimeMillis() + "b5669805cebaf22b49a";
            }
            req.reserved = reservedEncoded;
            //监听微信订阅消息结果广播
            setWechatAuthListener(new WechatSubscribeMessageListener() {
                @Override
                public void callback(Intent intent) {
                    if (callback == null) {
                        return;
                    }
                    // A null intent is answered as failed. Otherwise the five extras are copied as
                    // strings, and any missing extra comes through as null.
                    if (intent == null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("result", "failed");
                        map.put("msg", "没有获取到数据");
                        callback.invoke(map);
                    } else {
                        Map<String, String> map = new HashMap<>();
                        map.put("openid", intent.getStringExtra("openid"));
                        map.put("templateId", intent.getStringExtra("templateId"));
                        map.put("action", intent.getStringExtra("action"));
                        map.put("reserved", intent.getStringExtra("reserved"));
                        map.put("scene", intent.getStringExtra("scene"));
                        Map<String, Object> callbackMap = new HashMap<>();
                        callbackMap.put("result", "success");
                        callbackMap.put("data", map);
                        callback.invoke(callbackMap);
                    }
                }
            });
            Activity activity = WindowLifecycle.getInstance(mWXSDKInstance.getContext()).getCurrentActivity();
            final String loginText = "即将离开惠购网，打开“微信”";
            final String md5Text = MD5.getMD5(loginText);
            // The confirmation key is the MD5 of the prompt text. Once "always allow" stores
            // "true" under it, later calls skip the dialog and send straight away.
            if (StringUtils.isEmpty(KVConfig.decodeString(md5Text))) {
                new AlertDialog.Builder(activity)
                        .setMessage(loginText)
                        .setPositiveButton("始终允许", (dialog, which) -> {
                            KVConfig.encode(md5Text, "true");
                            dialog.dismiss();
                            api.sendReq(req);
                        })
                        .setNeutralButton("取消", (dialog, which) -> {
                            // Cancel answers failed without sending, so no broadcast and no
                            // listener call follow.
                            dialog.dismiss();
                            if (callback != null) {
                                Map<String, String> map = new HashMap<>();
                                map.put("result", "failed");
                                map.put("msg", "用户取消");
                                callback.invoke(map);
                            }
                        })
                        .setNegativeButton("允许一次", (dialog, which) -> {
                            // This button sends the request without saving the choice, so the
                            // dialog appears again on the next call.
                            dialog.dismiss();
                            api.sendReq(req);
                        })
                        .show();
            } else {
                api.sendReq(req);
            }
        } else {
            // When WeChat is not installed, the call answers failed at once and no listener is
            // set.
            HashMap<String, String> map = new HashMap<>();
            map.put("result", "failed");
            map.put("msg", "没有安装微信");
            if (callback != null) {
                callback.invoke(map);
            }
        }
    }

    /**
     * Set by subscribeMessage and never cleared, so any later result broadcast reaches the last
     * listener set.
     */
    private WechatSubscribeMessageListener wechatSubscribeMessageListener;

    public void setWechatAuthListener(WechatSubscribeMessageListener wechatSubscribeMessageListener) {
        this.wechatSubscribeMessageListener = wechatSubscribeMessageListener;
    }

    class ModuleReceiver extends BroadcastReceiver {
        /**
         * Keeps the module so the receiver reads its current listener at receive time rather than
         * at registration.
         */
        private XLWechatModule mModule;

        ModuleReceiver(XLWechatModule module) {
            mModule = module;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the subscribe-result action is handled; any other action is ignored.
            switch (action) {
                case ACTION_WECHAT_SUBSCRIBE_MESSAGE_RESULT:
                    if (mModule.wechatSubscribeMessageListener != null) {
                        mModule.wechatSubscribeMessageListener.callback(intent);
                    }
                    break;
            }
        }
    }
}
