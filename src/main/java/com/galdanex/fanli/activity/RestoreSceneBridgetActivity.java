/*
 * Handles deep links whose path begins with "/applink" and that carry a JSON "params" query value,
 * turning them into stored key-values and an optional in-app route. The activity shows nothing: it
 * processes the launch intent and finishes, and handles later intents in onNewIntent. Parsed
 * params go to processSchemeParams, which writes allowed keys and checks route conditions against
 * stored values. It then routes directly in a running app, or starts the Weex home with the route
 * as an extra. Params that fail to parse are stored as keywords instead.
 */
package com.galdanex.fanli.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.lifecycleMonitor.WindowLifecycle;
import com.galdanex.fanli.eventbus.RestoreSceneEvent;
import com.galdanex.fanli.route.Route;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.TDevice;
import com.galdanex.fanli.weex.WXHomeActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class RestoreSceneBridgetActivity extends Activity {

    private static final String TAG = "RestoreSceneBridgetActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Finishing before super.onCreate keeps the bridge from ever appearing; all work happens
        // synchronously in processSceneData.
        processSceneData(getIntent());
        finish();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processSceneData(intent);
    }

    private void processSceneData(Intent intent) {
        if (intent != null) {
            if (intent.getData() != null) {
                Uri uri = intent.getData();
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String path = uri.getPath();
                // Only huigou, http or https links for the two listed hosts with an "/applink"
                // path are acted on; anything else is ignored and launches nothing.
                if ("huigou".equals(scheme) || "http".equals(scheme) || "https".equals(scheme)) {
                    if ("www.shop-cn.example".equals(host) || "www.shop-com.example".equals(host)) {
                        if (path != null && path.startsWith("/applink")) {
                            String params = uri.getQueryParameter("params");
                            if (!StringUtils.isEmpty(params)) {
                                // Any exception, from bad JSON or from processSchemeParams itself,
                                // falls back to treating the raw params as keywords. They are
                                // saved, then posted as an event to the running app or handed to a
                                // newly started home screen.
                                try {
                                    Gson gson = new Gson();
                                    HashMap data = gson.fromJson(params, HashMap.class);
                                    processSchemeParams(data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    KVConfig.encode("restoreSceneKeywords", params);
                                    if (WindowLifecycle.isAppStart()) {
                                        EventBus.getDefault().post(new RestoreSceneEvent(params));
                                    }else {
                                        Intent intent1 = new Intent(this, WXHomeActivity.class);
                                        intent1.putExtra(Intent.EXTRA_REFERRER, Uri.parse(TDevice.getReferrer(this)));
                                        startActivity(intent1);
                                    }
                                }
                            }else {
                                // Without params only a cold start needs handling, by opening the
                                // home screen.
                                if (!WindowLifecycle.isAppStart()) {
                                    Intent intent1 = new Intent(this, WXHomeActivity.class);
                                    intent1.putExtra(Intent.EXTRA_REFERRER, Uri.parse(TDevice.getReferrer(this)));
                                    startActivity(intent1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gson reads numbers as doubles, so a setParams value of 5 is stored as "5.0". The keys uid,
     * session_key, safeHosts and hasShowPolicy are never overwritten. setParams is applied first,
     * so conditions see values just written.
     */
    public void processSchemeParams(HashMap data) {

        boolean conditionResult = true;// 默认成功
        if (data != null) {
            if (data.get("setParams") instanceof Map) {
                // 设置keyValue
                Map setParams = (Map) data.get("setParams");
                Iterator iterator = setParams.keySet().iterator();
                while (iterator.hasNext()) {
                    Object key = iterator.next();
                    if (!"uid".equals(key) && !"session_key".equals(key) && !"safeHosts".equals(key) && !"hasShowPolicy".equals(key)) {
                        KVConfig.encode("" + key, setParams.get(key) + "");
                    }
                }
            }

            if (data.get("routeCondition") instanceof Map) {
                Map routeCondition = (Map) data.get("routeCondition");
                Iterator iterator1 = routeCondition.keySet().iterator();
                while (iterator1.hasNext()) {
                    Object key = iterator1.next();
                    // For each stored key, "isNotEmpty" fails on a null or empty value and
                    // "isEmpty" fails on a non-empty one. An empty condition always passes, and
                    // any other text must equal the value exactly. The first failure stops the
                    // loop; e.g. {"coupon":"isNotEmpty"} with nothing stored gives false.
                    String value = KVConfig.decodeString(key + "");
                    String condition = routeCondition.get(key + "") + "";
                    if (condition.equals("isNotEmpty")) {
                        if (value == null || value.isEmpty()) {
                            conditionResult = false;
                            break;
                        }
                    } else if (condition.equals("isEmpty")) {
                        if (value != null && !value.isEmpty()) {
                            conditionResult = false;
                            break;
                        }
                    } else {
                        if (condition.isEmpty() || condition.equals(value)) {
                        } else {
                            conditionResult = false;
                            break;
                        }
                    }
                }
            }
        }

        String routeString = null;
        if (data != null && data.get("route") != null) {
            routeString = data.get("route") + "";
        }
        // Conditions default to true, so a missing routeCondition never blocks; null data or no
        // route takes the else branch.
        if (conditionResult && routeString != null) {
            if (WindowLifecycle.isAppStart()) {// 在app内部
                String finalRouteString = routeString;
                new Thread(() -> {//启个子线程给界面添加点延时
                    try {
                        // The wait happens on a worker thread, and the route call is posted back
                        // to the UI thread.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    RestoreSceneBridgetActivity.this.runOnUiThread(() -> Route.routeString(RestoreSceneBridgetActivity.this, finalRouteString, true));
                }).start();
            }else {
                Intent intent1 = new Intent(this, WXHomeActivity.class);
                if (routeString != null) {
                    intent1.putExtra("routeFromScheme", routeString);
                }
                intent1.putExtra(Intent.EXTRA_REFERRER, Uri.parse(TDevice.getReferrer(this)));
                startActivity(intent1);
            }
        } else {
            // A skipped route in a running app does nothing; on a cold start the home screen still
            // opens, without a route.
            if (!WindowLifecycle.isAppStart()) {
                Intent intent1 = new Intent(this, WXHomeActivity.class);
                intent1.putExtra(Intent.EXTRA_REFERRER, Uri.parse(TDevice.getReferrer(this)));
                startActivity(intent1);
            }
        }

    }

}
