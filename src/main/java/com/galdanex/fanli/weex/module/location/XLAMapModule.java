/*
 * Gives script code a one-shot location fix from the AMap SDK. getLocation starts right away if
 * fine location is already granted. Otherwise it asks through PermissionX, with a rationale dialog
 * and a settings dialog, and reports failure if permission is refused. initClient starts a single
 * high-accuracy fix. The listener answers once, then destroyClient releases the client, which
 * onActivityDestroy also does. The client and its current listener are shared fields changed only
 * inside the synchronized initClient and destroyClient.
 */
package com.galdanex.fanli.weex.module.location;

import android.Manifest;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class XLAMapModule extends WXModule {
  private static final String TAG = "XLAMapModule";

  /**
   * Created lazily and set back to null on destroy, so each request after a finished fix builds a
   * new client.
   */
  public AMapLocationClient mLocationClient = null;
  /**
   * Kept so destroyClient can unregister the same listener it registered.
   */
  private AMapLocationListener mListener;

  @JSMethod(uiThread = true)
  public void getLocation(JSCallback callback) {
    if (PermissionX.isGranted(mWXSDKInstance.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
      initClient(new CurrentLocationListener(callback));
    } else {
      // The permission request casts the context, so this path requires the Weex instance to run
      // inside a FragmentActivity.
      PermissionX.init(((FragmentActivity) mWXSDKInstance.getContext()))
        .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
        .explainReasonBeforeRequest()
        .onExplainRequestReason((ExplainScope scope, List<String> deniedList) -> {
          scope.showRequestReasonDialog(deniedList, "“示例商城”需要访问您的位置，为了给您提供附近的商品、服务信息。", "同意", "不同意");
        })
        .onForwardToSettings((ForwardScope scope, List<String> deniedList) -> {
          scope.showForwardToSettingsDialog(deniedList, "“示例商城”需要访问您的位置，请到[设置->示例商城->权限管理->多媒体相关]开启功能", "同意", "不同意");
        })
        .request((boolean allGranted, List<String> grantedList, List<String> deniedList) -> {
          // On refusal the user sees a toast and the caller gets a failed result; no location
          // client is created.
          if (allGranted) {
            initClient(new CurrentLocationListener(callback));
          } else {
            Toast.makeText(mWXSDKInstance.getContext(), "您没有给“示例商城”访问位置的权限。", Toast.LENGTH_LONG).show();
            if (callback != null) {
              Map<String, String> result = new HashMap<>();
              result.put("result", "failed");
              result.put("msg", "您没有给“示例商城”访问位置的权限");
              callback.invoke(result);
            }
          }
        });
    }
  }

  /**
   * An existing client is reused. mListener is overwritten, so destroyClient later unregisters
   * only the most recent listener.
   */
  private synchronized void initClient(AMapLocationListener listener) {
    if (mLocationClient == null) {
      mLocationClient = new AMapLocationClient(mWXSDKInstance.getContext().getApplicationContext());
    }
    //设置定位回调监听
    mLocationClient.setLocationListener(listener);
    mListener = listener;
    AMapLocationClientOption option = defaultLocationClientOption();
    mLocationClient.setLocationOption(option);
    //启动定位
    mLocationClient.startLocation();
  }

  private synchronized void destroyClient() {
    if (mLocationClient != null) {
      mLocationClient.unRegisterLocationListener(mListener);
      mLocationClient.stopLocation();
      mLocationClient.onDestroy();
      mLocationClient = null;
    }
  }

  private static AMapLocationClientOption defaultLocationClientOption() {
    AMapLocationClientOption option = new AMapLocationClientOption();
    option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
    // Stops after a single result. OnceLocationLatest asks the SDK for the most recent fix rather
    // than the first one it gets.
    option.setOnceLocation(true);
    option.setOnceLocationLatest(true);
    return option;
  }

  /**
   * errorCode is included because any non-null location is reported as "success", so callers must
   * check errorCode to tell a real fix from an SDK failure. The address goes out under the key
   * "locationDescribe".
   */
  Map<String, Object> location2map(AMapLocation location) {
    Map<String, Object> map = new HashMap<>();
    map.put("latitude", location.getLatitude());
    map.put("longitude", location.getLongitude());
    map.put("country", location.getCountry());
    map.put("province", location.getProvince());
    map.put("city", location.getCity());
    map.put("cityCode", location.getCityCode());
    map.put("district", location.getDistrict());
    map.put("street", location.getStreet());
    map.put("locationDescribe", location.getAddress());
    map.put("adCode", location.getAdCode());
    map.put("errorCode", location.getErrorCode());

    return map;
  }

  @Override
  public void onActivityDestroy() {
    super.onActivityDestroy();
    destroyClient();
  }

  /**
   * Holds the script callback for one request and sets it to null after answering, so later
   * location events invoke nothing.
   */
  class CurrentLocationListener implements AMapLocationListener {
    JSCallback callback;

    CurrentLocationListener(JSCallback theCallback) {
      callback = theCallback;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
      // A null location gets a failed result, and the client is still released.
      if (location == null) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", "failed");
        map.put("msg", "获取位置失败");
        if (callback != null) {
          callback.invoke(map);
        }
        destroyClient();
        callback = null;
        return;
      }
      // The finally block releases the client and the callback even if building the map or
      // invoking the callback throws.
      try {
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", "success");
        map.put("data", location2map(location));
        if (callback != null) {
          callback.invoke(map);
        }
      } finally {
        // 单次定位结束后释放定位客户端
        destroyClient();
        callback = null;
      }
    }
  }
}
