/*
 * Weex module that JS calls to open the phone dialer and to check whether an app package is
 * installed. dialPhone reads a stored permission flag; if one is set it opens the dialer at once,
 * otherwise it shows a three-choice prompt whose answer may store that flag for later calls. Each
 * method reports through an optional JS callback with a map holding "result" and, on success or
 * failure, "data" or "msg". Both methods are declared to run on the UI thread.
 */
package com.galdanex.fanli.weex.module.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.lifecycleMonitor.WindowLifecycle;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.TDevice;
import com.galdanex.fanli.utils.algorithm.MD5;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

/**
 *  打开某个应用的动作
 */

public class XLLActionModule extends WXModule {
    /**
     * Called from JS. Answers {result: "success"} once the dialer is opened, {result: "failed"}
     * when the prompt is cancelled, and {result: "failed", msg} on invalid input, when a callback
     * was passed.
     */
    @JSMethod(uiThread = true)
    public void dialPhone(JSONObject params, JSCallback onResult){
        // A null params object fails with the generic "参数错误" message at the else branch below.
        if(params != null){
            String phone = params.getString("phoneNumber");
            if(!StringUtils.isEmpty(phone)){
                // The activity is looked up only so the prompt dialog has a window to attach to.
                Activity activity = WindowLifecycle.getInstance(mWXSDKInstance.getContext()).getCurrentActivity();
                // The "always allow" choice is stored under the MD5 of the prompt text
                String tip = MD5.getMD5("即将离开惠购网，打开“电话”");
                // Any non-empty stored value counts as permission, though only "true" is ever
                // written here.
                String callFlag = KVConfig.decodeString(tip);
                if(!StringUtils.isEmpty(callFlag)){
                    // ACTION_DIAL opens the dialer with the number filled in; the user still has
                    // to place the call.
                    Uri uri = Uri.parse("tel:" + phone);
                    Intent intent = new Intent(Intent.ACTION_DIAL,uri);
                    mWXSDKInstance.getContext().startActivity(intent);
                    answer(onResult, "success");
                }else{
                    // Built on the current activity rather than the Weex context.
                    new AlertDialog.Builder(activity)
                            .setMessage("即将离开惠购网，打开“电话”")
                            .setPositiveButton("始终允许", (dialog, which) -> {
                                // The flag is saved before dialing, so every later dialPhone call
                                // skips the prompt and goes straight to the dialer.
                                KVConfig.encode(tip, "true");
                                Uri uri = Uri.parse("tel:" + phone);
                                Intent intent = new Intent(Intent.ACTION_DIAL,uri);
                                mWXSDKInstance.getContext().startActivity(intent);
                                dialog.dismiss();
                                answer(onResult, "success");
                            }).setNeutralButton("取消", (dialog, which) -> {
                                // dismiss() does not fire the cancel listener, so each button path
                                // answers the callback once; the cancel listener covers back-press
                                // or outside taps.
                                dialog.dismiss();
                                answer(onResult, "failed");
                            })
                            .setOnCancelListener(dialog -> answer(onResult, "failed"))
                            .setNegativeButton("允许一次", (dialog, which) -> {
                                // "Allow once" dials without storing the flag, so the next call
                                // prompts again.
                                Uri uri = Uri.parse("tel:" + phone);
                                Intent intent = new Intent(Intent.ACTION_DIAL,uri);
                                mWXSDKInstance.getContext().startActivity(intent);
                                dialog.dismiss();
                                answer(onResult, "success");
                            }).show();
                }
            }else{
                // An empty or missing "phoneNumber" fails with its own message.
                Map<String,Object> result = new HashMap<>(2);
                result.put("result","failed");
                result.put("msg","电话号码不能为空");
                if(onResult != null){
                    onResult.invoke(result);
                }
            }
        }else{
            Map<String,Object> result = new HashMap<>(2);
            result.put("result","failed");
            result.put("msg","参数错误");
            if(onResult != null){
                onResult.invoke(result);
            }
        }
    }

    /**
     * Shared success/failure reply for the dialer paths; it sends no "msg" and does nothing when
     * JS passed no callback.
     */
    private void answer(JSCallback onResult, String outcome) {
        if (onResult != null) {
            Map<String, Object> result = new HashMap<>(2);
            result.put("result", outcome);
            onResult.invoke(result);
        }
    }

    /**
     * Reports installation as "result":"success" with "data" holding the string "true" or "false",
     * not a boolean.
     */
    @JSMethod(uiThread = true)
    public void isPackageExist(JSONObject params, JSCallback onResult){
        if(params != null){
            String packName = params.getString("packageName");
            if(!StringUtils.isEmpty(packName)){
                // For example, a package that TDevice does not report as installed gives {result:
                // "success", data: "false"}.
                String localExist = TDevice.isPackageExist(packName) ? "true" : "false";
                Map<String, Object> result = new HashMap<>(2);
                result.put("result","success");
                result.put("data",localExist);
                if(onResult != null){
                    onResult.invoke(result);
                }
            }else{
                // An empty or missing "packageName" fails with a package-specific message rather
                // than the generic one.
                Map<String,Object> result = new HashMap<>(2);
                result.put("result","failed");
                result.put("msg","包名不能为空");
                if(onResult != null){
                    onResult.invoke(result);
                }
            }
        }else{
            Map<String,Object> result = new HashMap<>(2);
            result.put("result","failed");
            result.put("msg","参数错误");
            if(onResult != null){
                onResult.invoke(result);
            }
        }
    }
}
