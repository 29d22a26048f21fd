/*
 * Exposes native functions to JavaScript in a WebView through dsbridge. Each @JavascriptInterface
 * method takes the page's message and answers through a CompletionHandler with a map whose
 * "result" is "success" or "failed", plus "data" or "msg". Every method reaches its host screen
 * through a weak reference to a Fragment, and when that reference is empty it takes its
 * no-fragment path. Reading the session key, fetching a JWT and changing the whitelist first
 * resolve the host of the fragment's current URL and ask BaseWebViewFragment.isHostSafe. sendLog
 * instead compares the host and the stored uid against fixed values.
 */
package com.galdanex.fanli.web;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.singleton.GetJwtTokenCallback;
import com.galdanex.fanli.app.singleton.JwtHelper;
import com.galdanex.fanli.app.singleton.LogClient;
import com.galdanex.fanli.route.Route;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.TDevice;
import com.ta.utdid2.device.UTDevice;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import wendu.dsbridge.CompletionHandler;

public class JsBaseAPi {
    public final String TAG = JsBaseAPi.class.getSimpleName();


    /**
     * The reference is weak so the bridge does not keep the fragment or its activity from being
     * collected, which is why every method checks get() for null before use.
     */
    private WeakReference<Fragment> fragment;

    public JsBaseAPi(Fragment f) {
        this.fragment = new WeakReference<>(f);
    }

    /**
     * Echo for the bridge's asynchronous path: it completes at once with the message unchanged.
     */
    @JavascriptInterface
    public void asyn(Object msg, CompletionHandler<Object> handler) {
        handler.complete(msg);
    }


    /**
     * Synchronous echo: the value goes straight back to JavaScript as the call's return value.
     */
    @JavascriptInterface
    public Object syn(Object msg) throws JSONException {
        return msg;
    }


    @JavascriptInterface
    public void callRoute(Object msg, CompletionHandler<Object> handler) {
        // Only a non-empty String is accepted; any other type or an empty string gets "failed"
        // with a parameter-error message.
        if ((msg instanceof String) && !StringUtils.isEmpty(msg.toString())) {
            if (fragment != null && fragment.get() != null) {
                FragmentActivity activity = fragment.get().getActivity();
                // Routing touches views, and JavascriptInterface calls arrive off the main thread,
                // so the route is posted to the UI thread.
                if (activity != null) activity.runOnUiThread(() -> Route.routeString(activity, msg.toString(), true));
            }
            // Success is sent once the route is queued, without waiting for it to run, and also
            // when no fragment or activity was available.
            Map<String, String> map = new HashMap<>();
            map.put("result", "success");
            handler.complete(map);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("result", "failed");
            map.put("msg", "参数错误");
            handler.complete(map);
        }

    }


    @JavascriptInterface
    public void getUserInfo(Object msg, CompletionHandler<Object> handler) {

        Map<String, String> map_result = new HashMap<String, String>();

        // Splitting yields two keys, "uid" and "session_key"; each value is read from KVConfig
        // under that same key name.
        String[] userKeys = "uid,session_key".split(",");

        for (String key : userKeys) {
            // The session key is added only when the page's host passes isHostSafe; otherwise the
            // key is left out of the map entirely rather than set to null, and the loop moves on.
            if ("session_key".equals(key)) {
                if (fragment != null && fragment.get() != null && fragment.get() instanceof BaseWebViewFragment) {
                    String host = Uri.parse(((BaseWebViewFragment) fragment.get()).getCurrentUrl()).getHost();
                    if (((BaseWebViewFragment) fragment.get()).isHostSafe(host)) {
                        map_result.put(key, KVConfig.decodeString(key));
                    }
                }
                continue;
            }
            map_result.put(key, KVConfig.decodeString(key));
        }


        // Per-key values are nested under "data", so a page reads data.uid and, when allowed,
        // data.session_key.
        Map<String, Object> map = new HashMap<>();
        map.put("result", "success");
        map.put("data", map_result);
        handler.complete(map);

    }

    @JavascriptInterface
    public void isPackageExist(Object msg, CompletionHandler<Object> handler) {

        // Expects a JSON string such as {"packageName":"x"}; the installed check's boolean is sent
        // back as the text "true" or "false".
        if (null != msg && msg instanceof String) {
            JSONObject object = JSONObject.parseObject(msg.toString());
            if (null != object) {
                String str_packageName = object.getString("packageName");
                // A missing or empty packageName gets "failed" with a message that the package
                // name must not be empty.
                if (!StringUtils.isEmpty(str_packageName)) {
                    boolean isPackageExist = TDevice.isPackageExist(str_packageName);
                    Map<String, String> map = new HashMap<>(2);
                    map.put("result", "success");
                    map.put("data", isPackageExist ? "true" : "false");
                    if (null != handler) {
                        handler.complete(map);
                    }
                } else {
                    Map<String, String> map = new HashMap<>(2);
                    map.put("result", "failed");
                    map.put("msg", "包名不能为空");
                    if (null != handler) {
                        handler.complete(map);
                    }
                }
            }
        } else {
            Map<String, String> map = new HashMap<>(2);
            map.put("result", "failed");
            map.put("msg", "参数错误");
            if (null != handler) {
                handler.complete(map);
            }
        }


    }

    @JavascriptInterface
    public void getUtdid(Object msg, CompletionHandler<Object> handler) {

        // The UTDID lookup needs a Context, so the fragment must still be attached to an activity;
        // the "" + prefix turns a null id into the text "null".
        if (null != fragment && null != fragment.get() && null != fragment.get().getActivity()) {
            FragmentActivity context = fragment.get().getActivity();
            Map<String, String> map = new HashMap<>(2);
            map.put("result", "success");
            map.put("data", "" + UTDevice.getUtdid(context));
            if (null != handler) {
                handler.complete(map);
            }
        } else {
            Map<String, String> map = new HashMap<>(2);
            map.put("result", "failed");
            map.put("msg", "系统错误，获取 context 实例失败");
            if (null != handler) {
                handler.complete(map);
            }
        }
    }

    @JavascriptInterface
    public void getJwtToken(Object msg, CompletionHandler<Object> handler) {
        // isHandle records that the request passed the host check and went to JwtHelper, whose
        // callback completes the handler later; it stops the permission reply below from also
        // being sent.
        boolean isHandle = false;
        if (fragment != null && fragment.get() != null && fragment.get() instanceof BaseWebViewFragment) {
            String host = Uri.parse(((BaseWebViewFragment) fragment.get()).getCurrentUrl()).getHost();
            if (((BaseWebViewFragment) fragment.get()).isHostSafe(host)) {
                isHandle = true;
                // refresh defaults to "false" when the field is absent, and thresholdTime stays
                // null unless given; both are passed on as strings.
                String refresh = "false";
                String thresholdTime = null;
                if (null != msg && msg instanceof String) {
                    JSONObject object = JSONObject.parseObject(msg.toString());
                    if (null != object) {
                        if (null != object.getString("refresh")) {
                            refresh = object.getString("refresh");
                        }

                        thresholdTime = object.getString("thresholdTime");

                    }
                }
                // The handler is completed inside the callback, possibly after this method has
                // already returned.
                JwtHelper.getInstance().getToken(refresh, thresholdTime, new GetJwtTokenCallback() {
                    @Override
                    public void onSuccess(String token) {
                        Map<String, String> map = new HashMap<>(2);
                        map.put("result", "success");
                        map.put("data", token);
                        if (null != handler) {
                            handler.complete(map);
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        Map<String, String> map = new HashMap<>(2);
                        map.put("result", "failed");
                        map.put("msg", errorMsg);
                        if (null != handler) {
                            handler.complete(map);
                        }
                    }
                });
            }

        }
        // Reached when there is no BaseWebViewFragment or its current host fails isHostSafe.
        if (!isHandle) {
            Map<String, String> map = new HashMap<>(2);
            map.put("result", "failed");
            map.put("msg", "没有权限");
            if (null != handler) {
                handler.complete(map);
            }
        }


    }

    @JavascriptInterface
    public void sendLog(Object msg, CompletionHandler<Object> handler) {
        boolean isHandle = false;
        if (fragment != null && fragment.get() != null && fragment.get() instanceof BaseWebViewFragment) {
            String host = Uri.parse(((BaseWebViewFragment) fragment.get()).getCurrentUrl()).getHost();
            String uid = KVConfig.decodeString("uid");
            // Logging is allowed when the page's host is one of two fixed names or the stored uid
            // matches one of three fixed ids; the message must also be a String.
            if (("portal.example".equals(host)
                    || "portal-cn.example".equals(host)
                    || "306016".equals(uid)
                    || "280668".equals(uid)
                    || "244027".equals(uid))
                    ) {
                if (null != msg && msg instanceof String) {
                    // isHandle is set before parsing, so a message that parses to null gets its
                    // own failure reply rather than the permission one.
                    isHandle = true;
                    JSONObject object = JSONObject.parseObject(msg.toString());
                    if (null != object) {
                        // The parsed object's backing map is handed to LogClient as the log
                        // fields.
                        LogClient.getInstance().send(object.getInnerMap());
                        if (null != handler) {
                            handler.complete(new HashMap<String, String>() {
                                {
                                    put("result", "success");
                                }
                            });
                        }
                    } else {
                        if (null != handler) {
                            handler.complete(new HashMap<String, String>() {
                                {
                                    put("result", "failed");
                                    put("msg", "options should not be none");
                                }
                            });
                        }

                    }
                }
            }

        }
        if (!isHandle) {
            Map<String, String> map = new HashMap<>(2);
            map.put("result", "failed");
            map.put("msg", "没有权限");
            if (null != handler) {
                handler.complete(map);
            }
        }
    }

    @JavascriptInterface
    public void registerInterceptRuleList(Object msg, CompletionHandler<Object> handler) {
        // No host check is made here, nor in registerBlackFilter or checkUrl; all of these reply
        // success whether or not the fragment received the string.
        if (msg instanceof String) {
            if (fragment != null && fragment.get() != null && fragment.get() instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) fragment.get()).registerInterceptRuleList(msg.toString());
            }
        }

        Map<String, String> map_result = new HashMap<String, String>();
        map_result.put("result", "success");

        handler.complete(map_result);

    }

    @JavascriptInterface
    public void registerWhiteList(Object msg, CompletionHandler<Object> handler) {
        if (msg instanceof String) {
            if (fragment != null && fragment.get() != null && fragment.get() instanceof BaseWebViewFragment) {
                String host = Uri.parse(((BaseWebViewFragment) fragment.get()).getCurrentUrl()).getHost();
                // Whitelist changes go through only for a page whose host passes isHostSafe, yet
                // the reply is success either way.
                if (((BaseWebViewFragment) fragment.get()).isHostSafe(host)) {
                    ((BaseWebViewFragment) fragment.get()).registerWhiteList(msg.toString());
                }
            }
        }

        Map<String, String> map_result = new HashMap<String, String>();
        map_result.put("result", "success");

        handler.complete(map_result);

    }

    @JavascriptInterface
    public void registerBlackFilter(Object msg, CompletionHandler<Object> handler) {
        if (msg instanceof String) {
            if (fragment != null && fragment.get() != null && fragment.get() instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) fragment.get()).registerBlackFilter(msg.toString());
            }
        }

        Map<String, String> map_result = new HashMap<String, String>();
        map_result.put("result", "success");

        handler.complete(map_result);

    }

    @JavascriptInterface
    public void checkUrl(Object msg, CompletionHandler<Object> handler) {
        if (msg instanceof String) {
            if (fragment != null && fragment.get() != null && fragment.get() instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) fragment.get()).checkUrl(msg.toString());
            }
        }

        Map<String, String> map_result = new HashMap<String, String>();
        map_result.put("result", "success");

        handler.complete(map_result);

    }

}
