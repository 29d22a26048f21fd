/*
 * Hippy native module, registered as "xllNavigatorModule", that lets script pages open routes,
 * close pages and register anchors on the hosting Activity. Every exposed method takes a JSON
 * string, reports a malformed string through CallBackUtil, and otherwise answers with a JSON
 * object holding "result" and sometimes "msg". open is an alias for push and pop an alias for
 * close, so all navigation runs through those two methods. All of them act on the single Activity
 * captured in the constructor, and replies are only resolved when the promise is a PromiseImpl,
 * after its context has been set.
 */
package com.galdanex.fanli.hippy.module.navigator;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.eventbus.FinishActivityEvent;
import com.galdanex.fanli.hippy.AbsHippyActivity;
import com.galdanex.fanli.hippy.util.CallBackUtil;
import com.galdanex.fanli.route.Route;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.PromiseImpl;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import org.greenrobot.eventbus.EventBus;

@HippyNativeModule(name = "xllNavigatorModule")
public class XLLNavigatorModule extends HippyNativeModuleBase {
    /**
     * Log tag used by setPageAnchor's diagnostics.
     */
    private static final String TAG = "Navigator";

    /**
     * 构造方法
     *
     * @param hippyEngineContext 全局的 {@link HippyEngineContext} 上下文对象
     */
    public XLLNavigatorModule(HippyEngineContext hippyEngineContext) {
        super(hippyEngineContext);
        // The engine's global context is cast to Activity here, so building this module throws
        // ClassCastException if that context is not an Activity.
        mActivity = (Activity) hippyEngineContext.getGlobalConfigs().getContext();
    }

    @HippyMethod(name = "setPageAnchor")
    public void setPageAnchor(int callBackId, String params, Promise promise) {
        JSONObject paramsObject;
        try {
            paramsObject = JSONObject.parseObject(params);
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }

        try {
            // If parsing produced a null object this call throws, and the catch below turns that
            // into a "parse exception" reply.
            String anchor = paramsObject.getString("anchors");
            JSONObject returnObject = new JSONObject();
            if (TextUtils.isEmpty(anchor)) {
                returnObject.put("result", "failed");
                returnObject.put("msg", "设置 anchor 错误，anchor 长度不能为 0");

                // Every reply in this module is resolved only for a PromiseImpl; any other Promise
                // gets no answer.
                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                    promise.resolve(returnObject.toJSONString());
                }
                return;
            }
            // When the host Activity is not an AbsHippyActivity no anchor is stored, yet the
            // method still falls through to the "success" reply.
            if (mActivity instanceof AbsHippyActivity) {
                AbsHippyActivity absHippyActivity = (AbsHippyActivity) mActivity;
                // String.split drops trailing empty strings, so "a,b" gives two anchors, "," gives
                // an empty array (caught by the next check), and "a,,b" gives three entries
                // including an empty one.
                String[] anchors = anchor.split(",");
                Log.e(TAG, "setPageAnchor: " + anchors.length);
                if (anchors.length == 0) {
                    returnObject.put("result", "failed");
                    returnObject.put("msg", "设置 anchor 错误，anchor 长度不能为 0");
                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        promise.resolve(returnObject.toJSONString());
                    }
                    return;
                }
                for (int i = 0; i < anchors.length; i++) {
                    absHippyActivity.addAnchor(anchors[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject returnObject = new JSONObject();
            returnObject.put("result", "failed");
            returnObject.put("msg", "parse exception");
            if (promise instanceof PromiseImpl) {
                ((PromiseImpl) promise).setContext(mContext);
                promise.resolve(returnObject.toJSONString());
            }
            return;
        }
        Log.e(TAG, "setPageAnchor: " + params);
        JSONObject returnObject = new JSONObject();
        returnObject.put("result", "success");
        if (promise instanceof PromiseImpl) {
            ((PromiseImpl) promise).setContext(mContext);
            promise.resolve(returnObject.toJSONString());
        }
    }


    @HippyMethod(name = "open")
    public void open(int callBackId, String params, Promise promise) {
        push(callBackId, params, promise);
    }

    @HippyMethod(name = "close")
    public void close(int callBackId, String params, Promise promise) {

        JSONObject paramsObject;
        try {
            paramsObject = JSONObject.parseObject(params);
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }

        if (paramsObject != null) {
            try {
                String anchor = paramsObject.getString("anchor");
                if (!TextUtils.isEmpty(anchor)) {
                    EventBus.getDefault().post(new FinishActivityEvent(anchor));
                } else {
                    mActivity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();

                JSONObject returnObject = new JSONObject();
                returnObject.put("result", "failed");
                returnObject.put("msg", "parse exception");
                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                    promise.resolve(returnObject.toJSONString());
                }
                return;
            }
        } else {
            mActivity.finish();
        }

        JSONObject returnObject = new JSONObject();
        returnObject.put("result", "success");
        if (promise instanceof PromiseImpl) {
            ((PromiseImpl) promise).setContext(mContext);
            promise.resolve(returnObject.toJSONString());
        }
    }

    @HippyMethod(name = "push")
    public void push(int callBackId, String params, Promise promise) {
        JSONObject paramsObject;
        try {
            paramsObject = JSONObject.parseObject(params);
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }

        JSONObject resObj = new JSONObject();
        resObj.put("result", "success");
        try {
            String route = paramsObject.getString("route");
            boolean animated = true;
            if ("false".equals(paramsObject.getString("animated"))) {
                animated = false;
            }
            String finishContext = paramsObject.getString("finishCurrentContext");
            boolean finishContextb = "true".equals(finishContext);
            if (finishContextb && needShowAlert(route)) {
                // 交给目标页面处理关闭当前页面，这里不再直接关闭
                route += (route.contains("?") ? "&" : "?") + "finish_current_context=true";
                finishContext = "false";
            }
            if (TextUtils.isEmpty(route)) {
                resObj.put("result", "failed");
                resObj.put("msg", "route error:" + params);
                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                    promise.resolve(resObj.toJSONString());
                }
                return;
            }
            // A false return from Route.routeString only marks the reply as failed; it does not
            // stop the finish step that follows.
            boolean result = Route.routeString(mActivity, route, animated);
            if (!result) {
                resObj.put("result", "failed");
                resObj.put("msg", "route error:" + params);
            }
            // Runs after routing, so the current page is finished even when the route could not be
            // opened.
            if ("true".equals(finishContext)) {
                mActivity.finish();
            }
        } catch (Exception e) {
            resObj.put("result", "failed");
            resObj.put("msg", "route error:" + e.getMessage());
            e.printStackTrace();
        }

        if (promise instanceof PromiseImpl) {
            ((PromiseImpl) promise).setContext(mContext);
            promise.resolve(resObj.toJSONString());
        }
    }

    @HippyMethod(name = "pop")
    public void pop(int callBackId, String params, Promise promise) {
        close(callBackId, params, promise);
    }


    /**
     * finish current context 的时候，判断该路由类型是否需要弹窗提示
     */
    public boolean needShowAlert(String route) {
        Uri routUri = Uri.parse(route);
        String host = routUri.getHost();
        if ("baichuan".equals(host)) {
            return true;
        } else if ("jd".equals(host)) {
            return true;
        } else if ("native".equals(host)) {
            String template = routUri.getQueryParameter("_tpl_type");
            // A native route without _tpl_type needs no alert.
            if (template == null) {
                return false;
            }
            switch (template) {
                case "change_taobao_account":
                case "open_app":
                case "open_wechat_mini_program":
                case "wechat_subscribe_message":
                case "rating_app":
                case "open_app_package_name":
                    return true;
                default:
                    break;
            }
        }
        return false;
    }


    /**
     * The page this module controls, set once in the constructor and shared by every method.
     */
    private Activity mActivity;
}
