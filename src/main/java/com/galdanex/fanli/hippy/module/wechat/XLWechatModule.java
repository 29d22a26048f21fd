/*
 * Asks WeChat for a subscribe-message authorization and returns WeChat's answer to Hippy
 * JavaScript. subscribeMessage validates the JSON options, builds a SubscribeMessage request and
 * stores a listener. It then sends the request, first showing a leave-app confirmation unless the
 * user earlier chose always allow. The answer comes back as a local broadcast carrying
 * ACTION_WECHAT_SUBSCRIBE_MESSAGE_RESULT. The receiver registered in the constructor passes that
 * broadcast to the stored listener, which resolves the promise. destroy unregisters the receiver,
 * after which such broadcasts no longer reach the module.
 */
package com.galdanex.fanli.hippy.module.wechat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.lifecycleMonitor.WindowLifecycle;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.algorithm.MD5;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.PromiseImpl;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.runtime.builtins.JSObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

@HippyNativeModule(name = "xllWechatModule")
public class XLWechatModule extends HippyNativeModuleBase {

    private static final String TAG = "XLWechatModule";
    /**
     * Action the result broadcast must carry; the receiver ignores any other action.
     */
    public static final String ACTION_WECHAT_SUBSCRIBE_MESSAGE_RESULT = "action_wechat_subscribe_message_result";

    private Activity mActivity;


    public XLWechatModule(HippyEngineContext context) {
        super(context);
        mActivity = (Activity) context.getGlobalConfigs().getContext();
        // The receiver is registered with the local broadcast manager for the module's lifetime
        // and unregistered in destroy.
        mModuleReceiver = new ModuleReceiver(this);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
        localBroadcastManager.registerReceiver(mModuleReceiver, new IntentFilter(ACTION_WECHAT_SUBSCRIBE_MESSAGE_RESULT));
    }


    @Override
    public void destroy() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
        localBroadcastManager.unregisterReceiver(mModuleReceiver);

    }


    @HippyMethod(name = "subscribeMessage")
    public void subscribeMessage(int id, String param, Promise promise) {
        // Null, unparseable and JSON-null options all settle the promise with the same failed
        // message.
        if (param == null) {
            callbackWithErrorMessage(promise, "参数不能为空");
            return;
        }
        JSONObject object;
        try {
            object = JSON.parseObject(param);
        } catch (Exception e) {
            callbackWithErrorMessage(promise, "参数不能为空");
            return;
        }
        if (object == null) {
            callbackWithErrorMessage(promise, "参数不能为空");
            return;
        }

        IWXAPI iwxapi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID", false);

        if (iwxapi.isWXAppInstalled()) {
            String scene = object.getString("scene");
            String templateId = object.getString("templateId");
            String reserved = object.getString("reserved");
            SubscribeMessage.Req wxSub = new SubscribeMessage.Req();
            if (StringUtils.isEmpty(scene)) {
                // Without a scene option a random scene in 0..9999 is used, e.g. Math.random()
                // returning 0.42317 gives 4231.
                wxSub.scene = (int) (Math.random() * 10000);
            } else {
                wxSub.scene = StringUtils.toInt(scene);
            }
            wxSub.templateID = templateId;
            // Without a reserved option a timestamped value is built, so each request gets its own
            // reserved string.
            if (StringUtils.isEmpty(reserved)) {
                reserved = "YOUR_RESERVED_PREFIX" + System.currentTimeMillis()
                        + "YOUR_RESERVED_SUFFIX";
            }
            try {
                // The reserved value is MD5-hashed and URL-encoded as UTF-8; if that throws, a
                // fresh timestamped value is used without hashing.
                reserved = URLEncoder.encode(MD5.getMD5(reserved), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                reserved = "YOUR_RESERVED_PREFIX" + System.currentTimeMillis()
                        + "YOUR_RESERVED_SUFFIX";
            }
            wxSub.reserved = reserved;
            // B、打开微信回调的监听
            setWechatAuthListener(intent -> {
                if (intent == null) {
                    callbackWithErrorMessage(promise, "没有获取到数据");
                    return;
                }
                {
                    // Broadcast extras are copied into a map and resolved as {result: success,
                    // data: {...}}; nothing is resolved unless promise is a PromiseImpl.
                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        String openid = intent.getStringExtra("openid");
                        String templateId1 = intent.getStringExtra("templateId");
                        String action = intent.getStringExtra("action");
                        String wechatReserved = intent.getStringExtra("reserved");
                        String wechatScene = intent.getStringExtra("scene");

                        Map dataMap = new HashMap() {
                            {
                                put("openid", openid);
                                put("templateId", templateId1);
                                put("action", action);
                                put("reserved", wechatReserved);
                                put("scene", wechatScene);
                            }
                        };

                        JSObject jsObject = new JSObject() {
                            {
                                set("result", "success");
                                set("data", dataMap);
                            }
                        };

                        promise.resolve(jsObject);
                    }
                }
            });
            // A、发起微信订阅消息请求
            Activity currentActivity = WindowLifecycle.getInstance(mActivity).getCurrentActivity();
            String key = MD5.getMD5("即将离开惠购网，打开“微信”");
            // Approval is remembered under the MD5 of the dialog text; any non-empty stored value
            // counts as approved and sends the request without prompting.
            boolean hasApproved = !StringUtils.isEmpty(KVConfig.decodeString(key));
            if (hasApproved) {
                iwxapi.sendReq(wxSub);
            }else {
                // The dialog is built on the activity WindowLifecycle reports as current, not on
                // the module's own Activity.
                new AlertDialog.Builder(currentActivity)
                        .setMessage("即将离开惠购网，打开“微信”")
                        .setPositiveButton("始终允许", (dialog, which) -> {
                            // Always allow stores "true" under the approval key before sending, so
                            // later calls skip the dialog.
                            KVConfig.encode(key, "true");
                            dialog.dismiss();
                            iwxapi.sendReq(wxSub);
                        })
                        .setNeutralButton("取消", ((dialog, which) -> {
                            dialog.dismiss();
                            // Cancel settles the promise as failed and never sends the request.
                            callbackWithErrorMessage(promise, "用户取消");
                        }))
                        .setNegativeButton("允许一次", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Allow once sends the request without storing approval, so the
                                // dialog shows again next time.
                                iwxapi.sendReq(wxSub);
                            }
                        }).show();
            }
        } else {
            // Without WeChat installed the promise fails at once and no listener is stored.
            callbackWithErrorMessage(promise, "没有安装微信");
        }
    }


    // 第一步：声明参数用来接收消息
    private WechatSubscribeMessageListener wechatSubscribeMessageListener;
    /**
     * Kept so destroy unregisters the same receiver object the constructor registered.
     */
    private ModuleReceiver mModuleReceiver;

    // 第二步：获得回调的消息
    public interface WechatSubscribeMessageListener {
        /**
         * Receives the result broadcast intent, invoked from the receiver's onReceive.
         */
        void callback(Intent intent);
    }

    // 第三步：设置回调的消息
    public void setWechatAuthListener(WechatSubscribeMessageListener wechatSubscribeMessageListener) {
        // Replaces any listener set by an earlier subscribeMessage call.
        this.wechatSubscribeMessageListener = wechatSubscribeMessageListener;
    }

    /**
     * Holds an explicit module reference and reads the module's current listener when each
     * broadcast is delivered.
     */
    class ModuleReceiver extends BroadcastReceiver {

        private XLWechatModule mModule;

        ModuleReceiver(XLWechatModule module) {
            super();
            mModule = module;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case ACTION_WECHAT_SUBSCRIBE_MESSAGE_RESULT:
                    // 消息结果
                    if (mModule.wechatSubscribeMessageListener != null) {
                        mModule.wechatSubscribeMessageListener.callback(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Failures are resolved, not rejected, as {result: failed, msg}, after binding the promise to
     * this module's context; only PromiseImpl promises are resolved.
     */
    private void callbackWithErrorMessage(Promise promise, String errorMsg) {
        if (promise instanceof PromiseImpl) {
            ((PromiseImpl) promise).setContext(mContext);
            String msg = errorMsg;
            promise.resolve(new JSObject() {
                {
                    set("result", "failed");
                    set("msg", msg);
                }
            });
        }
    }
}
