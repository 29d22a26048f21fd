/*
 * Gives Hippy scripts a single location fix through the AMap location SDK. getLocation checks
 * fine-location permission and, when it is missing, requests it through PermissionX on the UI
 * thread; once it is granted, initClient configures a one-shot high-accuracy client and starts it.
 * A CurrentLocationListener then resolves the script's promise with the fields from location2map
 * or with a failure, and tears the client down through destroyClient. mLocationClient and
 * mListener are shared by these steps, and initClient and destroyClient are both synchronized on
 * the module, so starting and tearing down the client cannot interleave.
 */
package com.galdanex.fanli.hippy.module.location;

import android.Manifest;
import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.PromiseImpl;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.runtime.builtins.JSObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@HippyNativeModule(name = "xllAMapModule")
public class XLAMapModule extends HippyNativeModuleBase {

    private static final String TAG = "XLAMapModule";

    /**
     * Created lazily by initClient and set back to null by destroyClient, so a request after a
     * teardown builds a fresh client.
     */
    public AMapLocationClient mLocationClient = null;
    /**
     * Kept so destroyClient can unregister the listener that initClient installed most recently.
     */
    private AMapLocationListener mListener;

    private Activity mActivity;

    public XLAMapModule(HippyEngineContext context) {
        super(context);
        mActivity = (Activity) context.getGlobalConfigs().getContext();
    }

    /**
     * Bound to one request's promise, which is nulled after the first callback, so any later
     * callback fails the PromiseImpl checks and resolves nothing.
     */
    class CurrentLocationListener implements AMapLocationListener {
        Promise promise;

        CurrentLocationListener(Promise promise) {
            this.promise = promise;
        }
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                try{
                    if (promise instanceof PromiseImpl) {
                        PromiseImpl promiseImpl = (PromiseImpl) promise;
                        promiseImpl.setContext(mContext);

                        Map<String, Object> result = location2map(loc);
                        if(result != null) {
                            // The HashMap goes through Gson to text and back into a fastjson
                            // object so it can be nested under data.
                            JSONObject resultJSO = JSONObject.parseObject(new Gson().toJson(result));

                            // A non-null location resolves as success even when the SDK reports an
                            // error; callers must read data.errorCode to tell a real fix from a
                            // failed one.
                            JSONObject wrapJSO = new JSONObject();
                            wrapJSO.put("result", "success");;
                            wrapJSO.put("data", resultJSO);

                            if (promise instanceof PromiseImpl) {
                                PromiseImpl promiseImpl2 = (PromiseImpl) promise;
                                promiseImpl2.setContext(mContext);
                                promise.resolve(wrapJSO.toJSONString());
                            }

                        }
                    }
                }finally {
                    // Teardown sits in finally so the client is stopped after this first callback
                    // even if the conversion throws.
                    destroyClient();
                    promise = null;
                }
            }else {
                if (promise instanceof PromiseImpl) {
                    PromiseImpl promiseImpl = (PromiseImpl) promise;
                    promiseImpl.setContext(mContext);
                    // Unlike the success path, which resolves a JSON string, the failure path
                    // resolves a JSObject.
                    promise.resolve(new JSObject() {{
                        set("result", "failed");
                        set("msg", "获取位置失败");
                    }});
                }
                destroyClient();
                promise = null;
            }
        }
    }

    @HippyMethod(name = "getLocation")
    public void getLocation(int id, Promise promise) {
        // With permission already granted the client starts on the calling thread; otherwise
        // PermissionX is initialised on the UI thread with the host activity cast to
        // FragmentActivity, which throws if the host is not one.
        if(PermissionX.isGranted(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            initClient(new CurrentLocationListener(promise));
        }else {
            mActivity.runOnUiThread(() -> {
                PermissionX
                        .init((FragmentActivity)mActivity)
                        .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
                        .explainReasonBeforeRequest()
                        .onExplainRequestReason((ExplainScope scope, List<String> deniedList) -> {
                            // Shown before the system prompt to explain why location is needed.
                            scope.showRequestReasonDialog(deniedList, "“惠购网”需要访问您的位置，为了给您提供附近的商品、服务信息。", "同意", "不同意");
                        })
                        .onForwardToSettings((ForwardScope scope, List<String> deniedList) -> {
                            // Used when the request can no longer be shown and the user must
                            // enable the permission in system settings.
                            scope.showForwardToSettingsDialog(deniedList, "“惠购网”需要访问您的位置，请到[设置->惠购网->权限管理->多媒体相关]开启功能", "同意", "不同意");
                        })
                        .request((boolean allGranted, List<String> grantedList, List<String> deniedList) -> {
                            if (allGranted) {
                                initClient(new CurrentLocationListener(promise));
                            } else {
                                // A denial both shows a toast and resolves the promise as failed.
                                Toast.makeText(mActivity, "您没有给“惠购网”访问位置的权限。", Toast.LENGTH_LONG).show();
                                callbackWithErrorMessage(promise, "您没有给“惠购网”访问位置的权限");
                            }
                        });
            });
        }
    }


    private synchronized void initClient(AMapLocationListener listener) {
        if (null == mLocationClient) {
            mLocationClient = new AMapLocationClient(mActivity.getApplicationContext());
        }
        mLocationClient.setLocationListener(listener);

        // Overwritten on every call, so if two requests overlap, destroyClient unregisters only
        // the later listener.
        this.mListener = listener;

        AMapLocationClientOption option = defaultLocationClientOption();
        mLocationClient.setLocationOption(option);

        mLocationClient.startLocation(); // 启动定位
    }

    private synchronized void destroyClient() {
        if (null != mLocationClient) {
            mLocationClient.unRegisterLocationListener(mListener);
            mLocationClient.stopLocation(); // 停止定位
            mLocationClient.onDestroy();
            mLocationClient = null; // 销毁定位客户端
        }
    }

    private static AMapLocationClientOption defaultLocationClientOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); // 设置定位模式为高精度模式
        // One-shot mode stops the client after a single result, which matches the listener's
        // teardown after its first callback.
        option.setOnceLocation(true); // 获取一次性定位
        option.setOnceLocationLatest(true);

        return option;
    }

    /**
     * Copies the address fields into a map, storing getAddress under the key locationDescribe; it
     * never returns null, and coordinates stay boxed doubles while errorCode stays an int.
     */
    Map<String, Object> location2map(AMapLocation location) {
        Map<String, Object> ret = new HashMap<>();
        ret.put("latitude", location.getLatitude());
        ret.put("longitude", location.getLongitude());
        ret.put("country", location.getCountry());
        ret.put("province", location.getProvince());
        ret.put("city", location.getCity());
        ret.put("cityCode", location.getCityCode());
        ret.put("district", location.getDistrict());
        ret.put("street", location.getStreet());
        ret.put("locationDescribe", location.getAddress());
        ret.put("adCode", location.getAdCode());
        ret.put("errorCode", location.getErrorCode());
        return ret;
    }

    @Override
    public void destroy() {
        // Engine teardown stops and destroys any client still running.
        destroyClient();
    }

    /**
     * Resolves a JSObject carrying result failed and msg; only the permission-denied path uses it.
     */
    private void callbackWithErrorMessage(Promise promise, String msg) {
        if (promise instanceof PromiseImpl) {
            PromiseImpl promiseImpl = (PromiseImpl) promise;
            promiseImpl.setContext(mContext);
            promise.resolve(new JSObject() {{
                set("result", "failed");
                set("msg", msg);
            }});
        }
    }
}
