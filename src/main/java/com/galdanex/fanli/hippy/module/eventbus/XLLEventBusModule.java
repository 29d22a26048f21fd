/*
 * Lets Hippy scripts broadcast named events to native code: emit reads eventName and data from a
 * JSON string, wraps them in an EventBusData and posts it on the process-wide default EventBus,
 * then resolves the promise with a JSON string whose result is success or failed. Exceptions
 * thrown while parsing or posting are caught and reported as failed with their message instead of
 * propagating to the engine.
 */
package com.galdanex.fanli.hippy.module.eventbus;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.utils.StringUtils;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import org.greenrobot.eventbus.EventBus;

@HippyNativeModule(name = "xllEventBusModule")
public class XLLEventBusModule extends HippyNativeModuleBase {

    public static final String TAG = "XLLEventBusModule";

    private Activity mActivity;

    public XLLEventBusModule(HippyEngineContext context) {
        super(context);
        mActivity = (Activity) context.getGlobalConfigs().getContext();
    }

    /**
     * Every emitted event shares this one type, and EventBus dispatches by type, so a subscriber
     * taking EventBusData receives all events and must compare eventName to pick its own.
     */
    public static class EventBusData {
        public String eventName; // 事件名
        /**
         * Payload taken from the data key; fastjson's getJSONObject returns null when the key is
         * absent, so subscribers can receive a null payload.
         */
        public JSONObject data;

        public EventBusData(String eventName, JSONObject data) {
            this.eventName = eventName;
            this.data = data;
        }
    }

    @HippyMethod(name = "emit")
    public void emit(int id, String paramsJson, Promise promise) {
        try {
            // An empty string is rejected before parsing and resolves failed.
            if (StringUtils.isEmpty(paramsJson)) {
                JSONObject resultJSO = new JSONObject();
                resultJSO.put("result", "failed");
                resultJSO.put("msg", "params");
                promise.resolve(resultJSO.toJSONString());
                return;
            }

            JSONObject paramsJsonObject = JSONObject.parseObject(paramsJson);
            String eventName = paramsJsonObject.getString("eventName");
            JSONObject data = paramsJsonObject.getJSONObject("data");

            if (!StringUtils.isEmpty(eventName)) {
                EventBusData eventBusData = new EventBusData(eventName, data);

                // EventBus runs subscribers that use the posting thread mode on this thread before
                // post returns, so their work finishes before the promise below is resolved.
                EventBus.getDefault().post(eventBusData);

                JSONObject resultJSO = new JSONObject();
                resultJSO.put("result", "success");

                promise.resolve(resultJSO.toJSONString());
            } else {
                JSONObject resultJSO = new JSONObject();
                resultJSO.put("result", "failed");
                resultJSO.put("msg", "eventName 不能为空");

                promise.resolve(resultJSO.toJSONString());
            }

        } catch (Exception e) {
            // Text that is not JSON lands here, and its parser message is appended to the failure
            // message.
            JSONObject resultJSO = new JSONObject();
            resultJSO.put("result", "failed");
            resultJSO.put("msg", "emit事件失败: " + e.getMessage());
            promise.resolve(resultJSO.toJSONString());
        }
    }

}
