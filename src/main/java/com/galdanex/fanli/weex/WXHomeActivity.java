package com.galdanex.fanli.weex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galdanex.fanli.app.singleton.RouteMapper;
import com.galdanex.fanli.eventbus.OnMoveToForegroundEvent;
import com.galdanex.fanli.eventbus.RestoreSceneEvent;
import com.galdanex.fanli.route.Route;
import com.galdanex.fanli.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * App home page (Weex): loads the main-tabs bundle, routes a route handed over from a link or a
 * chat app ("routeFromScheme"), and forwards foreground and restore events to the page.
 */
public class WXHomeActivity extends WXPageActivity {
    private static final String TAG = "WXHomeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String stringExtra = getIntent().getStringExtra("routeFromScheme");
        if (savedInstanceState == null && stringExtra != null) {
            processRouteFromScheme(stringExtra);
        }
    }

    @Override
    protected void initPageUI() {
        super.initPageUI();
        String home = RouteMapper.getInstance().getRouteString("home", this);
        // Default bundle, replaced when the "home" route has a non-empty _tpl query parameter.
        String _tpl = "http://static.shop.example/weex/page/main-tabs/index.js";
        if (home != null) {
            String _tplTmp = Uri.parse(home).getQueryParameter("_tpl");
            if (!StringUtils.isEmpty(_tplTmp)) {
                _tpl = _tplTmp;
            }
        }
        setLayoutFullScreen("true");
        hide();
        loadUrl(_tpl);
    }

    @Override
    public void onBackPressed() {
        // send the app to the background instead of closing the home page
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OnMoveToForegroundEvent event) {
        fireHomeEvent("moveForeground");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RestoreSceneEvent event) {
        fireHomeEvent("restoreScene");
    }

    private void fireHomeEvent(String eventName) {
        if (mInstance == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("id", mInstance.getInstanceId());
        mInstance.fireGlobalEventCallback(eventName, params);
    }

    public void processRouteFromScheme(String routeString) {
        // wait a moment so the home page is up before routing
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            runOnUiThread(() -> Route.routeString(WXHomeActivity.this, routeString, true));
        }).start();
    }
}
