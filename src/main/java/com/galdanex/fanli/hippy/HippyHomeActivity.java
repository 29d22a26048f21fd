/*
 * This is the app's home Hippy page. onCreate stores a config flag, starts statistics, processes
 * any scheme in the launching intent, schedules routing of a "routeFromScheme" extra on a fresh
 * start, and registers with the WeChat SDK. initPageUI takes the template from the _tpl query
 * parameter of the mapped "home" route and falls back to a fixed address. onResume acts on an
 * "aliyunPush" bundle once. Main-thread EventBus events are forwarded to the JS engine as named
 * native events carrying the engine id, and back sends the app to the launcher instead of
 * finishing.
 */
package com.galdanex.fanli.hippy;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.baidu.mobstat.StatService;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.singleton.RouteMapper;
import com.galdanex.fanli.eventbus.OnMoveToForegroundEvent;
import com.galdanex.fanli.eventbus.ReceivePushNotificationEvent;
import com.galdanex.fanli.eventbus.RestoreSceneEvent;
import com.galdanex.fanli.route.Route;
import com.galdanex.fanli.utils.StatusBarCompat;
import com.galdanex.fanli.utils.StringUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HippyHomeActivity extends HippyPageActivity {
	private static final String TAG = "HippyHomeActivity";
	/**
	 * This code links the requestPermissions call to the check in onRequestPermissionsResult.
	 */
	private static final int REQUEST_CODE = 17;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;
	/**
	 * All five permissions are requested together, and the result arrays follow this order.
	 */
	private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_SETTINGS,
			Manifest.permission.ACCESS_WIFI_STATE,
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This writes "true" under this key every time the activity is created.
		KVConfig.encode("need_weex_to_hippy","true");
		StatusBarCompat.setStatusBarColor(this,0xFFFFFF);
		StatService.start(this);
		processScheme(getIntent());
		String stringExtra = getIntent().getStringExtra("routeFromScheme");
		// A null savedInstanceState means a fresh start, so a recreated activity does not route
		// the same scheme again.
		if (savedInstanceState == null && stringExtra!=null) {
			processRouteFromScheme(stringExtra);
		}
		regToWx();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The bundle is read from the intent the activity currently holds; onNewIntent here only
		// calls super.
		Bundle b = getIntent().getBundleExtra("aliyunPush");
		if (b!=null) {
			String action = b.getString("action");
			if (!TextUtils.isEmpty(action)) {
				Route.routeString(this, action, true);
				// The extra is removed only after a non-empty action is routed, so later resumes,
				// such as returning from another screen, do not route it again.
				getIntent().removeExtra("aliyunPush");
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// send the app to the background instead of closing the home page
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		// The launcher starts in its own task, which is why NEW_TASK is set; this activity stays
		// alive behind it.
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);

	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void processScheme(Intent _intent) {
		Route.processSchemeIntent(this, _intent, null);
	}

	@Override
	protected void initPageUI() {
		super.initPageUI();
		String home = RouteMapper.getInstance().getRouteString("home",this);
		String _tpl="https://static.example/hippy/pages/main-tabs/index.js";

		if(home!=null) {
			// The mapped "home" route string is parsed as a URI only to read its _tpl query
			// parameter.
			Uri uri = Uri.parse(home);
			String _tplTmp = uri.getQueryParameter("_tpl");
			if (!StringUtils.isEmpty(_tplTmp)) {
				_tpl = _tplTmp;
			}
		}
		setLayoutFullScreen("true");
		hide();
		loadUrl(_tpl);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(OnMoveToForegroundEvent event) {
		// Events that arrive before the engine exists are dropped without being queued.
		if (hippyEngine == null) {
			return;
		}
		Map<String, Object> expandParams = new HashMap<>();
		expandParams.put("id",hippyEngine.getEngineId());
		hippyEngine.getEngineContext().getModuleManager().getJavaScriptModule(EventDispatcher.class).receiveNativeEvent("moveForeground", expandParams);
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ReceivePushNotificationEvent event) {
		if (hippyEngine == null) {
			return;
		}
		Map<String, Object> expandParams = new HashMap<>();
		expandParams.put("id",hippyEngine.getEngineId());
		// Only non-null fields are added, so the JS side sees absent keys rather than null values.
		if (event.title!=null) {
			expandParams.put("title", event.title);
		}
		if (event.content!=null) {
			expandParams.put("content", event.content);
		}
		if (event.extraMap!=null) {
			expandParams.put("extraMap",event.extraMap);
		}

		hippyEngine.getEngineContext().getModuleManager().getJavaScriptModule(EventDispatcher.class).receiveNativeEvent("onReceivePushNotification", expandParams);
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(RestoreSceneEvent event) {
		if (hippyEngine == null) {
			return;
		}
		Map<String, Object> expandParams = new HashMap<>();
		expandParams.put("id",hippyEngine.getEngineId());
		hippyEngine.getEngineContext().getModuleManager().getJavaScriptModule(EventDispatcher.class).receiveNativeEvent("restoreScene", expandParams);
	}
	public void processRouteFromScheme(String routeString) {
		// wait a moment so the home page is up before routing
		Runnable runnable = () -> {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt only cuts the wait short; routing still happens.
				e.printStackTrace();
			}
			runOnUiThread(() -> Route.routeString(HippyHomeActivity.this, routeString, true));
		};
		new Thread(runnable).start();
	}
	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);

		api.registerApp(APP_ID);
		// On each refresh broadcast from WeChat, the receiver calls registerApp again with the
		// same id.
		registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				api.registerApp(APP_ID);
			}
		}, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

	}
	private void requestPermission() {
		// API 23 is where runtime permission requests begin. Only two of the five permissions are
		// checked, but if either is missing, all five are requested.
		if (Build.VERSION.SDK_INT >= 23) {
			PackageManager pm = getPackageManager();
			boolean permission_write = (PackageManager.PERMISSION_GRANTED ==
					pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()));
			boolean permission_phone = (PackageManager.PERMISSION_GRANTED ==
					pm.checkPermission("android.permission.READ_PHONE_STATE", getPackageName()));

			if (!permission_write || !permission_phone) {
				// 申请权限

				ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Results for other request codes are ignored here once super has handled them.
		if(requestCode == REQUEST_CODE) {
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					int phone = grantResults[1];
				}
			}
		}
	}

}
