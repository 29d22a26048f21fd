/*
 * Exposes native actions to Hippy scripts as xllActionModule: opening the phone dialer, switching
 * to the Weex home screen, and checking whether a package is installed. Methods that take
 * arguments parse a JSON string with fastjson, answer unparsable input through CallBackUtil, and
 * otherwise resolve the promise with a JSON string whose result field is success or failed. The
 * dialer path keeps a persisted flag in KVConfig, so once the user picks the always-allow button,
 * later calls skip the confirmation dialog. Results built here are resolved only when the promise
 * is a PromiseImpl, after its context is set to this module's context.
 */
package com.galdanex.fanli.hippy.module.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.hippy.util.CallBackUtil;
import com.galdanex.fanli.utils.MethodsCompat;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.TDevice;
import com.galdanex.fanli.utils.algorithm.MD5;
import com.galdanex.fanli.weex.WXHomeActivity;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.PromiseImpl;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

@HippyNativeModule(name = "xllActionModule")
public class XLLActionModule extends HippyNativeModuleBase {
    public static final String TAG = "XLLActionModule";

    /**
     * Host activity taken from the engine's global config context; the constructor casts it, so a
     * context that is not an Activity throws ClassCastException there.
     */
    private Activity mActivity;

    public XLLActionModule(HippyEngineContext context) {
        super(context);
        mActivity = (Activity) context.getGlobalConfigs().getContext();
    }

    @HippyMethod(name = "dialPhone")
    public void dialPhone(int callbackId, String paramsJson, Promise promise) {
        JSONObject params = null;
        // A parse exception and a null parse result both end in the same error callback and return
        // before any other work.
        try {
            params = JSONObject.parseObject(paramsJson);
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }
        if (params == null) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }
        final String phoneNumber = params.getString("phoneNumber");
        if(!StringUtils.isEmpty(phoneNumber)) {
            // The consent flag is keyed by the MD5 of the prompt text, so changing that text makes
            // earlier always-allow choices stop matching and the dialog appears again.
            String encode = MD5.getMD5("即将离开惠购网，打开“电话”");
            // Any non-empty stored value counts as consent; the always-allow button below stores
            // "true".
            if (!StringUtils.isEmpty(KVConfig.decodeString(encode))) {
                // 有标记
                Uri uri = Uri.parse("tel:" + phoneNumber);
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                mActivity.startActivity(intent);
                resolveResult(promise, "success");
            }else {
                // 确认框
                new AlertDialog.Builder(mActivity).setMessage("即将离开惠购网，打开“电话”")
                        .setPositiveButton("始终允许", (dialog, which) -> {
                            // 始终允许，记录标记
                            KVConfig.encode(encode, "true");

                            Uri uri = Uri.parse("tel:" + phoneNumber);
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            mActivity.startActivity(intent);

                            dialog.dismiss();
                            resolveResult(promise, "success");
                        })
                        .setNeutralButton("取消", (dialog, which) -> {
                            dialog.dismiss();
                            resolveResult(promise, "failed");
                        })
                        .setOnCancelListener(dialog -> resolveResult(promise, "failed"))
                        .setNegativeButton("允许一次", (dialog, which) -> {
                            Uri uri = Uri.parse("tel:" + phoneNumber);
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            mActivity.startActivity(intent);

                            dialog.dismiss();
                            resolveResult(promise, "success");
                        })
                        .show();
            }
        }else{
            // An empty or missing phoneNumber resolves failed with a message and shows no dialog.
            JSONObject resultJSO = new JSONObject();
            resultJSO.put("result","failed");
            resultJSO.put("msg", "电话号码不能为空");
            if (promise instanceof PromiseImpl) {
                PromiseImpl promiseImpl = (PromiseImpl) promise;
                promiseImpl.setContext(mContext);
                promise.resolve(resultJSO.toJSONString());
            }
        }

    }

    /**
     * Wraps a single result field, e.g. resolveResult(p, "failed") resolves the string
     * {"result":"failed"}; a promise that is not a PromiseImpl receives nothing.
     */
    private void resolveResult(Promise promise, String result) {
        JSONObject resultJSO = new JSONObject();
        resultJSO.put("result", result);
        if (promise instanceof PromiseImpl) {
            ((PromiseImpl) promise).setContext(mContext);
            promise.resolve(resultJSO.toJSONString());
        }
    }

    @HippyMethod(name = "gotoWeexHome")
    public void gotoWeexHome(int callbackId, Promise promise) {
        ActivityUtils.startActivity(new Intent(mActivity, WXHomeActivity.class));
        // Passing 0, 0 suppresses the enter and exit animations of the activity switch just
        // started; the host activity is then finished so it leaves the back stack.
        MethodsCompat.overridePendingTransition(mActivity, 0, 0);
        mActivity.finish();
    }

    @HippyMethod(name = "isPackageExist")
    public void isPackageExist(int callbackId, String paramsJson, Promise promise) {
        JSONObject params = null;
        try {
            params = JSONObject.parseObject(paramsJson);
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }
        if (params == null) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }
        final String packageName = params.getString("packageName");
        if(!StringUtils.isEmpty(packageName)) {
            // data carries the answer as the string "true" or "false", not as a JSON boolean.
            String returnValue = TDevice.isPackageExist(packageName) ? "true":"false";
            JSONObject resultJSO = new JSONObject();
            resultJSO.put("result","success");
            resultJSO.put("data", returnValue);
            if (promise instanceof PromiseImpl) {
                PromiseImpl promiseImpl = (PromiseImpl) promise;
                promiseImpl.setContext(mContext);
                promise.resolve(resultJSO.toJSONString());
            }
        }else{
            // An empty or missing packageName resolves failed with a message instead of querying
            // the device.
            JSONObject resultJSO = new JSONObject();
            resultJSO.put("result", "failed");
            resultJSO.put("msg", "包名不能为空");
            if (promise instanceof PromiseImpl) {
                PromiseImpl promiseImpl = (PromiseImpl) promise;
                promiseImpl.setContext(mContext);
                promise.resolve(resultJSO.toJSONString());
            }
        }
    }
}
