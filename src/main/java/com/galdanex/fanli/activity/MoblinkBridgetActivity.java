/*
 * Invisible relay activity that turns an incoming deep link, or a scene restored through MobLink,
 * into stored key-values and an in-app route. processSceneData checks the link URI and parses its
 * JSON "params" query into a map; the MobLink callback onReturnSceneData supplies the scene's map
 * instead. Both paths meet in processSchemeParams. That method copies "setParams" into MMKV,
 * checks "routeCondition" against MMKV and then routes. If the app is already running it routes in
 * place; otherwise it launches WXHomeActivity with the route attached. A params string that is not
 * valid JSON is kept as search keywords.
 */
package com.galdanex.fanli.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.mob.moblink.MobLink;
import com.mob.moblink.Scene;
import com.mob.moblink.SceneRestorable;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.lifecycleMonitor.WindowLifecycle;
import com.galdanex.fanli.eventbus.RestoreSceneEvent;
import com.galdanex.fanli.route.Route;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.TDevice;
import com.galdanex.fanli.weex.WXHomeActivity;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * MobLink非视图中转页面
 */
public class MoblinkBridgetActivity extends Activity implements SceneRestorable {

    private static final String TAG = "MoblinkBridgetActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity handles the intent and then finishes at once, so it shows no screen of its
        // own.
        Intent intent = getIntent();
        processSceneData(intent);
        finish();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processSceneData(intent);
    }

    private void processSceneData(Intent intent) {
        // A null intent, or one without a data URI, goes to MobLink so it can restore a scene for
        // this SceneRestorable.
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            // The scheme, the host and the "/applink" path prefix must all match. A link that
            // fails any check gets no action, and the activity still finishes.
            if ("huigou".equals(scheme) || "http".equals(scheme) || "https".equals(scheme)) {
                if ("www.applink-host.example".equals(host) || "www.applink-host2.example".equals(host)) {
                    if (path != null && path.startsWith("/applink")) {
                        String params = uri.getQueryParameter("params");
                        if (!StringUtils.isEmpty(params)) {
                            try {
                                // Gson reads nested JSON objects as Map instances and all numbers
                                // as Double, which the instanceof Map checks in
                                // processSchemeParams depend on.
                                HashMap map = new Gson().fromJson(params, HashMap.class);
                                processSchemeParams(map);
                            } catch (Exception e) {
                                e.printStackTrace();
                                KVConfig.encode("restoreSceneKeywords", params);
                                if (WindowLifecycle.isAppStart()) {
                                    EventBus.getDefault().post(new RestoreSceneEvent(params));
                                } else {
                                    Intent i = new Intent(this, WXHomeActivity.class);
                                    i.putExtra(Intent.EXTRA_REFERRER, Uri.parse(TDevice.getReferrer(this)));
                                    startActivity(i);
                                }
                            }
                        } else {
                            // With no params the home screen is started only when the app is not
                            // already running.
                            if (!WindowLifecycle.isAppStart()) {
                                Intent i = new Intent(this, WXHomeActivity.class);
                                i.putExtra(Intent.EXTRA_REFERRER, Uri.parse(TDevice.getReferrer(this)));
                                startActivity(i);
                            }
                        }
                    }
                }
            }
        } else {
            MobLink.updateNewIntent(intent, this);
        }
    }

    /**
     * 获取场景恢复数据
     *
     * @param scene 场景
     */
    @Override
    public void onReturnSceneData(Scene scene) {
        processSchemeParams(scene.getParams());
    }

    /**
     * The map may be null, in which case nothing is stored and the home screen opens only if the
     * app is not running.
     */
    public void processSchemeParams(HashMap map) {
        // This starts true, so a map with no "routeCondition" never blocks the route.
        boolean isRouteActiveResult = true;

        if (map != null) {
            MMKV mmkv = MMKV.defaultMMKV();

            if (map.get("setParams") instanceof Map) {
                Map setData = (Map) map.get("setParams");
                for (Object key : setData.keySet()) {
                    // These four keys are never written from a link, so they keep their stored
                    // values.
                    if ("uid".equals(key) || "session_key".equals(key) || "safeHosts".equals(key) || "hasShowPolicy".equals(key)) {
                        continue;
                    }
                    // Every value is stored as its string form, so a JSON number 3 is stored as
                    // "3.0" and a null value as "null".
                    mmkv.encode(key + "", setData.get(key) + "");
                }
            }

            // Each entry names an MMKV key and a condition. "isNotEmpty" needs a stored non-empty
            // value, and "isEmpty" needs the value absent or empty. Any other non-empty string
            // needs an exact match, so {"level":"2"} passes only when "level" holds "2", and ""
            // checks nothing. The first failure stops the loop.
            if (map.get("routeCondition") instanceof Map) {
                Map map1 = (Map) map.get("routeCondition");
                for (Object key : map1.keySet()) {
                    String data = mmkv.decodeString(key + "");
                    String conditionKey = map1.get(key + "") + "";
                    if (conditionKey.equals("isNotEmpty")) {
                        if (data == null || data.isEmpty()) {
                            isRouteActiveResult = false;
                            break;
                        }
                    } else if (conditionKey.equals("isEmpty")) {
                        if (data != null && !data.isEmpty()) {
                            isRouteActiveResult = false;
                            break;
                        }
                    } else if (!conditionKey.isEmpty() && !conditionKey.equals(data)) {
                        isRouteActiveResult = false;
                        break;
                    }
                }
            }
        }

        String routeString = null;
        if (map != null && map.get("route") != null) {
            routeString = map.get("route").toString();
        }

        if (isRouteActiveResult && routeString != null) {
            // The app is running, so a new thread waits 1000 ms and then routes on the UI thread.
            // An interrupt only cuts the wait short.
            if (WindowLifecycle.isAppStart()) {
                String finalRouteString = routeString;
                new Thread(() -> {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(() -> Route.routeString(this, finalRouteString, true));
                }).start();
            } else {
                // The app is not running, so the route goes to the home screen as the
                // "routeFromScheme" extra, along with the referrer.
                Intent i = new Intent(this, WXHomeActivity.class);
                if (routeString != null) {
                    i.putExtra("routeFromScheme", routeString);
                }
                i.putExtra(Intent.EXTRA_REFERRER, Uri.parse(TDevice.getReferrer(this)));
                startActivity(i);
            }
        } else {
            // The route is blocked or absent: a running app is left as it is, and otherwise the
            // home screen opens without a route.
            if (!WindowLifecycle.isAppStart()) {
                Intent i = new Intent(this, WXHomeActivity.class);
                i.putExtra(Intent.EXTRA_REFERRER, Uri.parse(TDevice.getReferrer(this)));
                startActivity(i);
            }
        }
    }
}
