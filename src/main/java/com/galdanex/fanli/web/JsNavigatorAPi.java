/*
 * Gives web pages two navigation calls over the bridge: one closes the hosting activity, the other
 * routes to a new screen from a JSON message and can then close the current one. Both reach the
 * activity through a weak reference to the fragment and reply with a map whose "result" is
 * "success" unless handling throws.
 */
package com.galdanex.fanli.web;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.route.Route;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;

public class JsNavigatorAPi {
    public final String TAG = JsNavigatorAPi.class.getSimpleName();


    private WeakReference<Fragment> fragment;

    public JsNavigatorAPi(Fragment f) {
        this.fragment = new WeakReference<>(f);
    }


    @JavascriptInterface
    public void callClose(Object msg, CompletionHandler<Object> handler) {
        // finish() runs only while the fragment is attached; success is reported either way.
        if (fragment != null && fragment.get() != null && fragment.get().getActivity() != null) {
            fragment.get().getActivity().finish();
        }

        Map<String, String> map_result = new HashMap<String, String>();
        map_result.put("result", "success");

        handler.complete(map_result);

    }


    @JavascriptInterface
    public void callPush(Object msg, CompletionHandler<Object> handler) {

        Map<String, String> map_result = new HashMap<String, String>();
        map_result.put("result", "success");

        Log.d(TAG, "push: -----------" + msg);
        if (null != msg && msg instanceof String) {
            JSONObject object = null;
            try {
                object = JSON.parseObject(msg.toString());
                if (null != object) {
                    String route = object.getString("route");
                    // Animation is on unless the field is exactly "false"; a missing field counts
                    // as on.
                    boolean animated = !"false".equals(object.getString("animated"));
                    String finishCurrentContext = object.getString("finishCurrentContext");

                    if (!TextUtils.isEmpty(route)) {
                        // When Route.routeString returns false, result stays "success" but a "msg"
                        // carrying the raw message is added.
                        if (fragment != null && fragment.get() != null && !Route.routeString(fragment.get().getActivity(), route, animated)) {
                            map_result.put("msg", "route error:" + msg);
                        }

                    }

                    // Closing the current activity happens after the route has been started.
                    if ("true".equals(finishCurrentContext)) {
                        fragment.get().getActivity().finish();
                    }
                }
            } catch (Exception e) {
                // Any exception, from parsing or navigation, switches result to "failed" and
                // returns early, so the handler is completed only once.
                e.printStackTrace();
                map_result.put("result", "failed");
                map_result.put("msg", "参数错误");

                handler.complete(map_result);
                return;
            }

        }

        handler.complete(map_result);

    }


}
