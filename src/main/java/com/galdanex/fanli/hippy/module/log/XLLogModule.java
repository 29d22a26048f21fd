/*
 * Exposes a Hippy native module named "xllLogModule" through which script code submits log
 * records. send parses a JSON string with fastjson, passes the parsed map to the shared LogClient
 * singleton, and resolves the promise with result "success". Bad input resolves the promise with
 * result "failed" and a message rather than rejecting it. createWebSocket only ever produces that
 * failure answer. Every answer sets the promise's context to mContext first, and is sent only when
 * the promise is a PromiseImpl.
 */
package com.galdanex.fanli.hippy.module.log;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.app.singleton.LogClient;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.PromiseImpl;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.runtime.builtins.JSObject;

@HippyNativeModule(name = "xllLogModule")
public class XLLogModule extends HippyNativeModuleBase {

    private static final String TAG = "XLLogModule";
    private Activity mActivity;

    public XLLogModule(HippyEngineContext context) {
        super(context);
        // The cast throws ClassCastException if the engine's global context is not an Activity, so
        // the module can only be built under an Activity.
        mActivity = (Activity) context.getGlobalConfigs().getContext();
    }

    @HippyMethod(name = "send")
    public void send(int callbackId, String json, Promise promise) {

        // Null input, a parse exception and a null parse result all end with the same failure
        // message and return before anything reaches LogClient.
        if (json == null) {
            callbackWithErrorMessage(promise, "参数不能为空");
            return;
        }

        JSONObject logjson;

        try {
            logjson = JSON.parseObject(json);
        } catch (Exception e) {
            callbackWithErrorMessage(promise, "参数不能为空");
            return;
        }

        if (logjson == null) {
            callbackWithErrorMessage(promise, "参数不能为空");
            return;
        }

        // The parsed object's backing map is passed on, so LogClient receives the top-level keys
        // exactly as parsed.
        LogClient.getInstance().send(logjson.getInnerMap());
        //通过Promise回调结果
        if (promise instanceof PromiseImpl) {
            PromiseImpl promiseImpl = (PromiseImpl) promise;
            promiseImpl.setContext(mContext);
            promise.resolve(new JSObject() {
                {
                    set("result", "success");
                }
            });
        }

    }

    @HippyMethod(name = "createWebSocket")
    public void createWebSocket(int callbackId, Promise promise) {
      callbackWithErrorMessage(promise, "不支持 web socket 调试");
    }

    /**
     * Failures are reported through resolve with result "failed", so callers must check the result
     * field instead of relying on a rejection.
     */
    private void callbackWithErrorMessage(Promise promise, String errorMessage) {

        if (promise instanceof PromiseImpl) {
            PromiseImpl promiseImpl = (PromiseImpl) promise;
            promiseImpl.setContext(mContext);
            promise.resolve(new JSObject() {
                {
                    set("result", "failed");
                    set("msg", errorMessage);
                }
            });
        }
    }
}
