/*
 * Wraps a result for a Hippy Promise as a JSON string whose result field is success or failed,
 * with msg on failure or data on success. Every method acts only when the promise is a
 * PromiseImpl, binding the engine context to it before resolving. Any other Promise type is left
 * unsettled.
 */
package com.galdanex.fanli.hippy.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.PromiseImpl;

public class CallBackUtil {

    public static void callbackWithErrorMessage(HippyEngineContext context, Promise promise, String errMsg) {
        // Failure is reported by resolving, not rejecting, so callers tell outcomes apart by the
        // result field, e.g. {"result":"failed","msg":"timeout"}.
        if (promise instanceof PromiseImpl) {
            ((PromiseImpl) promise).setContext(context);
            JSONObject object = new JSONObject();
            object.put("result", "failed");
            object.put("msg", errMsg);
            promise.resolve(object.toJSONString());
        }
    }

    public static void callbackWithSuccess(HippyEngineContext context, Promise promise, JSONObject data) {
        if (promise instanceof PromiseImpl) {
            ((PromiseImpl) promise).setContext(context);
            JSONObject object = new JSONObject();
            object.put("result", "success");
            // A null data object leaves the data key out entirely.
            if (data != null) {
                object.put("data", data);
            }
            promise.resolve(object.toJSONString());
        }
    }

    public static void callbackWithSuccess(HippyEngineContext context, Promise promise, JSONArray data) {
        if (promise instanceof PromiseImpl) {
            ((PromiseImpl) promise).setContext(context);
            JSONObject object = new JSONObject();
            object.put("result", "success");
            if (data != null) {
                object.put("data", data);
            }
            promise.resolve(object.toJSONString());
        }
    }

    public static void callbackWithSuccess(HippyEngineContext context, Promise promise) {
        // Passes an empty object, so the output still carries data:
        // {"result":"success","data":{}}.
        callbackWithSuccess(context, promise, new JSONObject());
    }
}
