/*
 * Hippy native module, registered as "xllPermissionModule", that requests permissions, reports
 * their status, checks a service state and opens the app's system settings page. Scripts pass a
 * numeric permission code that PermissionUtils maps to manifest permission names; code 19 is
 * answered as granted without asking, and code 16 goes through the notification-specific path.
 * Answers are JSON objects keyed by the code as a string, e.g. {"16":1}, sent through
 * CallBackUtil; refusal is reported as a successful callback with a status value rather than as an
 * error. PermissionX drives the dialogs on the UI thread using the Activity captured in the
 * constructor.
 */
package com.galdanex.fanli.hippy.module.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.permissionx.guolindev.PermissionX;
import com.galdanex.fanli.hippy.util.CallBackUtil;
import com.galdanex.fanli.utils.StringUtils;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.util.HashMap;
import java.util.List;

@HippyNativeModule(name = "xllPermissionModule")
public class XLLPermissionModule extends HippyNativeModuleBase {

    /**
     * Log tag for this module.
     */
    private static final String TAG = "XLLPermissionModule";

    public XLLPermissionModule(HippyEngineContext hippyEngineContext) {
        super(hippyEngineContext);
        // The global context is cast to Activity, and the request paths later cast it again to
        // FragmentActivity, which PermissionX.init needs.
        mActivity = (Activity) hippyEngineContext.getGlobalConfigs().getContext();
    }


    @HippyMethod(name = "requestPermissions")
    public void requestPermissions(int callBackId, String params, Promise promise) {
        JSONObject paramsObject;
        try {
            paramsObject = JSONObject.parseObject(params);
            // A params string that parses to null is treated as malformed, so the lookups below
            // never see a null object.
            if (paramsObject == null) throw new IllegalArgumentException("empty params");
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }

        // fastjson's getIntValue gives 0 when the key is missing, so an absent permission is
        // handled as code 0.
        int permission = paramsObject.getIntValue("permission");//权限
        List<String> models = PermissionUtils.getManifestNames(mActivity, permission);
        String subTitle = paramsObject.getString("permissionTitle");//权限名字：比如：相机、通知
        String reason = paramsObject.getString("permissionReason");//申请原因：为了给您提供附近的商品的优惠信息

        // Defaults are filled only when both texts are empty, and the first matching manifest name
        // wins: a list holding both location and camera gets the location wording.
        if (StringUtils.isEmpty(subTitle) && StringUtils.isEmpty(reason)) {
            if (models.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                subTitle = "位置";
                reason = "为了给您提供附近的商品的优惠信息";
            } else if (models.contains(Manifest.permission.CAMERA)) {
                subTitle = "相机";
                reason = "为了帮您扫描二维码或者拍摄照片修改头像等功能";
            } else if (models.contains(Manifest.permission.WRITE_CALENDAR)) {
                subTitle = "日历";
                reason = "为了帮您添加日历提醒事件";
            } else if (models.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                subTitle = "手机存储";
                reason = "为了帮您实现保存图片到您的相册的功能";
            } else if (permission == 16) {
                subTitle = "通知";
                reason = "为了更方便通知您返利到账和可取信息";
            }
        }
        // Both dialog texts are built before branching; if subTitle or reason is still null,
        // string concatenation inserts "null" into the text.
        String requestTitle = "“惠购网”需要有使用" + subTitle + "权限，" + reason + "。";
        String toSettingsTitle = "“惠购网”需要有使用" + subTitle + "权限，请到[设置->惠购网->权限管理->多媒体相关]开启功能。";

        // Code 19 is answered as granted immediately, with no dialog.
        if (permission == 19) {//无需申请，直接返回成功
            JSONObject returnObject = new JSONObject();
            returnObject.put(String.valueOf(permission), 1);
            CallBackUtil.callbackWithSuccess(mContext, promise, returnObject);
        } else if (permission == 16) {//通知权限单独申请
            // PermissionX must run on the UI thread, so the request is posted there and the
            // promise is answered later from the request callback.
            mActivity.runOnUiThread(() -> PermissionX.init((FragmentActivity) mActivity)
                    .permissions(Manifest.permission.POST_NOTIFICATIONS)
                    .explainReasonBeforeRequest()
                    .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList, requestTitle, "同意", "不同意"))
                    .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, toSettingsTitle, "同意", "不同意"))
                    .request((allGranted, grantedList, deniedList) -> {
                        // The reply is keyed by 16 directly; either outcome uses the success
                        // callback, with 1 meaning granted and 0 meaning denied.
                        if (allGranted) {
                            JSONObject returnObject = new JSONObject();
                            returnObject.put(String.valueOf(16), 1);
                            CallBackUtil.callbackWithSuccess(mContext, promise, returnObject);
                        } else {
                            JSONObject returnObject = new JSONObject();
                            returnObject.put(String.valueOf(16), 0);
                            CallBackUtil.callbackWithSuccess(mContext, promise, returnObject);
                        }
                    }));
        } else { //其他权限
            // Outside codes 16 and 19, a dialog text is required; if neither the caller nor the
            // defaults above supplied both title and reason, the request is rejected before any
            // dialog is shown.
            if (StringUtils.isEmpty(subTitle) || StringUtils.isEmpty(reason)) {
                CallBackUtil.callbackWithErrorMessage(mContext, promise, "请填写申请权限的原因");
                return;
            }

            mActivity.runOnUiThread(() -> PermissionX.init((FragmentActivity) mActivity)
                    .permissions(models)
                    .explainReasonBeforeRequest()
                    .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList, requestTitle, "同意", "不同意"))
                    .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, toSettingsTitle, "同意", "不同意"))
                    .request((allGranted, grantedList, deniedList) -> {
                        // allGranted is false when even one of the mapped permissions is denied,
                        // so partial grants are reported as 0.
                        if (allGranted) {
                            JSONObject returnObject = new JSONObject();
                            returnObject.put(String.valueOf(permission), 1);
                            CallBackUtil.callbackWithSuccess(mContext, promise, returnObject);
                        } else {
                            JSONObject returnObject = new JSONObject();
                            returnObject.put(String.valueOf(permission), 0);
                            CallBackUtil.callbackWithSuccess(mContext, promise, returnObject);
                        }
                    }));
        }
    }

    @HippyMethod(name = "checkPermissionStatus")
    public void checkPermissionStatus(int callBackId, String params, Promise promise) {
        JSONObject paramsObject;
        try {
            paramsObject = JSONObject.parseObject(params);
            if (paramsObject == null) throw new IllegalArgumentException("empty params");
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }
        int permission = paramsObject.getIntValue("permission");//权限
        List<String> models = PermissionUtils.getManifestNames(mActivity, permission);
        new HashMap<>();

        if (permission == 19) {//无需检查，直接返回已允许
            JSONObject returnObject = new JSONObject();
            returnObject.put(String.valueOf(permission), 1);
            CallBackUtil.callbackWithSuccess(mContext, promise, returnObject);
        } else if (permission == 16) {
                // Notification status is read from PermissionX's notification check rather than
                // from a manifest permission.
                if (PermissionX.areNotificationsEnabled(mActivity)) {
                    JSONObject returnObject = new JSONObject();
                    returnObject.put(String.valueOf(permission), 1);
                    CallBackUtil.callbackWithSuccess(mContext, promise, returnObject);
                } else {
                    JSONObject returnObject = new JSONObject();
                    returnObject.put(String.valueOf(permission), 3);
                    CallBackUtil.callbackWithSuccess(mContext, promise, returnObject);
                }
        } else {
            int isAllow = 0;
            // A null or empty mapping cannot be checked, so it is reported as -1 instead of being
            // treated as granted.
            if (models != null && models.size() > 0) {
                isAllow = 1;
                // Stops at the first permission not granted; all must be granted for a 1.
                for (String model : models) {
                    if (!PermissionX.isGranted(mActivity, model)) {
                        isAllow = 0;
                        break;
                    }
                }

                if (isAllow == 1) {
                    JSONObject returnObject = new JSONObject();
                    returnObject.put(String.valueOf(permission), 1);
                    CallBackUtil.callbackWithSuccess(mContext, promise, returnObject);
                } else {
                    JSONObject returnObject = new JSONObject();
                    returnObject.put(String.valueOf(permission), 3);
                    CallBackUtil.callbackWithSuccess(mContext, promise, returnObject);
                }
            } else {
                JSONObject returnObject = new JSONObject();
                returnObject.put(String.valueOf(permission), -1);
                CallBackUtil.callbackWithSuccess(mContext, promise, returnObject);
            }
        }
    }

    @HippyMethod(name = "checkServiceStatus")
    public void checkServiceStatus(int callBackId, String params, Promise promise) {
        JSONObject paramsObject;
        try {
            paramsObject = JSONObject.parseObject(params);
            if (paramsObject == null) throw new IllegalArgumentException("empty params");
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }
        int checkServiceStatus = paramsObject.getIntValue("checkServiceStatus");
        new HashMap<>();
        ServiceManager serviceManager = new ServiceManager();

        serviceManager.checkServiceStatus(checkServiceStatus, mActivity, value -> {
            JSONObject returnObject = new JSONObject();
            returnObject.put(String.valueOf(checkServiceStatus), value);
            CallBackUtil.callbackWithSuccess(mContext, promise, returnObject);
        }, (code, message) -> {
            JSONObject returnObject = new JSONObject();
            returnObject.put(String.valueOf(checkServiceStatus), -1);
            CallBackUtil.callbackWithSuccess(mContext, promise, returnObject);
        });
    }

    @HippyMethod(name = "openAppSettings")
    public void openAppSettings(int callBackId, Promise promise) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The "package:" URI points the details screen at this app's own package name.
            intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
            // The added flags start the settings screen in a new task, keep it out of history and
            // keep it out of the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            mActivity.startActivity(intent);
            CallBackUtil.callbackWithSuccess(mContext, promise);
        } catch (Exception e) {
            // Any failure, such as no activity able to handle the intent, is answered with the
            // exception's message as an error.
            CallBackUtil.callbackWithErrorMessage(mContext, promise, e.getMessage());
        }
    }


    /**
     * The Activity captured at construction; every permission call and dialog uses it.
     */
    private Activity mActivity;


}
