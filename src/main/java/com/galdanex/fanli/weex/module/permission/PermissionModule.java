/*
 * Exposes Android runtime-permission checks and requests to Weex JavaScript through PermissionX.
 * There are two families of entry points. hasPermission and requestPermission take a JSON string
 * with a "permissionString" name and answer with result/msg or result/data maps.
 * requestPermissions and checkPermissionStatus take JSON objects carrying an integer code, map it
 * to manifest names via PermissionUtils, and answer with a {code: status} map. Every request flow
 * casts the Weex instance's context to FragmentActivity, so that context must be one, or the cast
 * throws before any dialog appears.
 */
package com.galdanex.fanli.weex.module.permission;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.permissionx.guolindev.PermissionX;
import com.galdanex.fanli.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class PermissionModule extends WXModule {
    private static final String TAG = "PermissionModule";

    /**
     * 判断权限是否已经被授予
     */
    @JSMethod(uiThread = true)
    public void hasPermission(String permissionString, JSCallback jsCallback) {
        // A raw map is used so values of mixed kinds can be put; each exit path below fills it and
        // then invokes the callback.
        Map paramHash = new HashMap();
        JSONObject jsonObject;
        try {
            // A malformed string makes fastjson throw; that is reported as result failed, with the
            // raw input echoed after 参数错误 in msg.
            jsonObject = JSON.parseObject(permissionString);
        } catch (Exception e) {
            paramHash.put("result", "failed");
            paramHash.put("msg", "参数错误" + permissionString);
            if (jsCallback != null) {
                jsCallback.invoke(paramHash);
            }
            return;
        }
        // Only the "permissionString" key is read, e.g.
        // {"permissionString":"android.permission.CAMERA"} yields that manifest name; a missing or
        // empty value fails the same way as bad JSON.
        String permissionName = jsonObject.getString("permissionString");
        if (TextUtils.isEmpty(permissionName)) {
            paramHash.put("result", "failed");
            paramHash.put("msg", "参数错误" + permissionString);
            if (jsCallback != null) {
                jsCallback.invoke(paramHash);
            }
            return;
        }
        String hasPermission;
        // Two pseudo-names get their own branches and answer success/failed with a msg, unlike the
        // generic branch below.
        if ("ACCESS_NOTIFICATION".equals(permissionName)) {
            // For notifications PermissionX reports whether the app's notifications are enabled,
            // not a manifest permission grant.
            boolean hasPermisssion = PermissionX.areNotificationsEnabled(mWXSDKInstance.getContext());
            if (hasPermisssion) {
                paramHash.put("result", "success");
                paramHash.put("msg", "已授权");
                if (jsCallback != null) {
                    jsCallback.invoke(paramHash);
                }
            } else {
                paramHash.put("result", "failed");
                paramHash.put("msg", "未授权");
                if (jsCallback != null) {
                    jsCallback.invoke(paramHash);
                }
            }

        } else if ("ACCESS_LOCATION".equals(permissionName)) {
            // ACCESS_LOCATION is judged by fine location alone, so a grant of coarse location only
            // reports failed.
            boolean hasPermisssion = PermissionX.isGranted(mWXSDKInstance.getContext(),
                    "android.permission.ACCESS_FINE_LOCATION");
            if (hasPermisssion) {
                paramHash.put("result", "success");
                paramHash.put("msg", "已授权");
                if (jsCallback != null) {
                    jsCallback.invoke(paramHash);
                }
            } else {
                paramHash.put("result", "failed");
                paramHash.put("msg", "未授权");
                if (jsCallback != null) {
                    jsCallback.invoke(paramHash);
                }
            }
        } else {
            // Any other string is passed unchanged to PermissionX as a manifest permission name.
            boolean hasPermisssion = PermissionX.isGranted(mWXSDKInstance.getContext(), permissionName);
            // Here result is always success and the grant state travels as the string "true" or
            // "false" under data, so callers must read data rather than result.
            hasPermission = hasPermisssion ? "true" : "false";
            paramHash.put("result", "success");
            paramHash.put("data", hasPermission);
            if (jsCallback != null) {
                jsCallback.invoke(paramHash);
            }
        }
    }

    /**
     * 申请系统权限
     */
    @JSMethod(uiThread = true)
    public void requestPermission(String permissionString, JSCallback jsCallback) {
        Map paramHash = new HashMap();
        JSONObject jsonObject;
        try {
            jsonObject = JSON.parseObject(permissionString);
        } catch (Exception e) {
            paramHash.put("result", "failed");
            paramHash.put("msg", "参数错误" + permissionString);
            if (jsCallback != null) {
                jsCallback.invoke(paramHash);
            }
            return;
        }
        // Same validation as hasPermission; only ACCESS_NOTIFICATION gets its own flow, and every
        // other value is handed on unchanged as the permission to request.
        String permissionName = jsonObject.getString("permissionString");
        if (TextUtils.isEmpty(permissionName)) {
            paramHash.put("result", "failed");
            paramHash.put("msg", "参数错误" + permissionString);
            if (jsCallback != null) {
                jsCallback.invoke(paramHash);
            }
            return;
        }
        if ("ACCESS_NOTIFICATION".equals(permissionName)) {
            // 申请通知
            this.requestPermissionNotification(jsCallback);
        } else {
            this.requestPermissionOther(permissionName, jsCallback);
        }
    }

    /**
     * 申请通知权限
     *
     * @param jsCallback 回调，返回格式：{result: 'success', data: '已授权'} 或 {result: 'failed', msg: 'xxxxx'}
     */
    private void requestPermissionNotification(JSCallback jsCallback) {
        // Filled only on the granted path inside the lambda; the denied path builds its own map.
        Map paramHash = new HashMap();
        //申请通知权限
        FragmentActivity fragmentActivity = (FragmentActivity) mWXSDKInstance.getContext();
        // Shows a reason dialog before asking for POST_NOTIFICATIONS, and a dialog offering the
        // settings screen when PermissionX reports the permission can no longer be requested
        // normally; the final lambda runs once the whole flow ends.
        PermissionX.init(fragmentActivity).permissions(Manifest.permission.POST_NOTIFICATIONS)
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList,
                        "“惠购网”需要获取推送通知权限，为了更方便通知您返利到账和可取信息", "同意", "不同意"))
                .onForwardToSettings((thisScope, deniedList) -> thisScope.showForwardToSettingsDialog(
                        deniedList,
                        "“惠购网”需要获取推送通知权限，请到[设置->惠购网->权限管理->多媒体相关]开启功能", "同意", "不同意"))
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        paramHash.put("result", "success");
                        paramHash.put("data", "已授权");
                        if (jsCallback != null) {
                            jsCallback.invoke(paramHash);
                        }
                    } else {
                        if (jsCallback != null) {
                            Map failedHash = new HashMap();
                            failedHash.put("result", "failed");
                            failedHash.put("msg", "您没有给“惠购网”想要获取推送通知权限");
                            jsCallback.invoke(failedHash);
                        }
                    }
                });
    }

    /**
     * 申请其他权限
     *
     * @param jsCallback 回调，返回格式：{result: 'success'} 或 {result: 'failed', msg: 'xxxxx'}
     */
    private void requestPermissionOther(String permission, JSCallback jsCallback) {
        //申请其他权限，提示文案按定位权限给出
        FragmentActivity fragmentActivity = (FragmentActivity) mWXSDKInstance.getContext();
        // The dialog texts speak of location whatever permission is passed, so they only read
        // correctly for location requests.
        PermissionX.init(fragmentActivity).permissions(permission)
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList,
                        "“惠购网”需要访问您的位置，为了给您提供附近的商品的优惠信息、商品搜索排序", "同意", "不同意"))
                .onForwardToSettings((thisScope, deniedList) -> thisScope.showForwardToSettingsDialog(
                        deniedList,
                        "“惠购网”需要访问您的位置，请到[设置->惠购网->权限管理->多媒体相关]开启功能", "同意", "不同意"))
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        Map paramHash = new HashMap();
                        paramHash.put("result", "success");
                        if (jsCallback != null) {
                            jsCallback.invoke(paramHash);
                        }
                    } else {
                        // On denial a long toast is shown as well, so the user gets feedback even
                        // when no callback was supplied.
                        Toast.makeText(mWXSDKInstance.getContext(), "您没有给“惠购网”访问位置的权限。", Toast.LENGTH_LONG)
                                .show();
                        if (jsCallback != null) {
                            Map paramHash = new HashMap();
                            paramHash.put("result", "failed");
                            paramHash.put("msg", "您没有给“惠购网”访问位置的权限");
                            jsCallback.invoke(paramHash);
                        }
                    }
                });
    }

    /**
     * 按权限码申请权限，一次只支持一种权限，
     * 权限申请完成后，回调函数返回权限的申请结果
     */
    @JSMethod(uiThread = true)
    public void requestPermissions(JSONObject permission, JSCallback callback) {
        // Expects {"requestPermissions":[code]} plus optional "permissionTitle" and
        // "permissionReason"; a null object or a missing or empty array fails with 参数错误.
        JSONArray jsonArray = permission == null ? null : permission.getJSONArray("requestPermissions");
        if (jsonArray == null || jsonArray.size() == 0) {
            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {
                    {
                        put("result", "failed");
                        put("msg", "参数错误");
                    }
                });
            }
            return;
        }

        // Only a single code is accepted; an array of two codes fails without requesting anything.
        if (jsonArray.size() > 1) {
            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {
                    {
                        put("result", "failed");
                        put("msg", "不支持一次获取多种权限");
                    }
                });
            }
            return;
        }
        // The first element is converted to Integer and its manifest names are looked up before
        // the notification check, although that branch does not use them.
        int code = jsonArray.getObject(0, Integer.class);
        List<String> permissions = PermissionUtils.getManifestNames(mWXSDKInstance.getContext(), code);
        // Code 16 is served by a dedicated POST_NOTIFICATIONS flow with fixed texts, answering
        // {16: 1} when granted and {16: 0} otherwise.
        if (jsonArray.contains(16)) {
            FragmentActivity fragmentActivity = (FragmentActivity) mWXSDKInstance.getContext();
            PermissionX.init(fragmentActivity).permissions(Manifest.permission.POST_NOTIFICATIONS)
                    .explainReasonBeforeRequest().onExplainRequestReason(
                            (scope, deniedList) -> scope.showRequestReasonDialog(deniedList,
                            "“惠购网”需要获取推送通知权限，为了更方便通知您返利到账和可取信息。", "同意", "不同意"))
                    .onForwardToSettings((thisScope, deniedList) -> thisScope.showForwardToSettingsDialog(deniedList,
                            "“惠购网”需要获取推送通知权限，请到[设置->惠购网->权限管理->多媒体相关]开启功能。", "同意", "不同意"))
                    .request((allGranted, grantedList, deniedList) -> {
                        if (allGranted) {
                            Map paramHash = new HashMap();
                            paramHash.put(16, 1);
                            if (callback != null) {
                                callback.invoke(paramHash);
                            }
                        } else {
                            Map paramHash = new HashMap();
                            paramHash.put(16, 0);
                            if (callback != null) {
                                callback.invoke(paramHash);
                            }
                        }
                    });
            // Returning here keeps the generic flow below from running a second request for code
            // 16.
            return;
        }

        // Caller-supplied texts take precedence; defaults are considered only when both are empty.
        String permissionTitle = permission.getString("permissionTitle");
        String permissionReason = permission.getString("permissionReason");
        // Defaults come from the first matching manifest name in this order: fine location,
        // camera, write calendar, write external storage; e.g. a code whose names include CAMERA
        // gets title 相机 and the scan-and-photo reason.
        if (StringUtils.isEmpty(permissionTitle) && StringUtils.isEmpty(permissionReason)) {
            if (permissions.contains("android.permission.ACCESS_FINE_LOCATION")) {
                permissionTitle = "位置";
                permissionReason = "为了给您提供附近的商品的优惠信息";
            } else if (permissions.contains("android.permission.CAMERA")) {
                permissionTitle = "相机";
                permissionReason = "为了帮您扫描二维码或者拍摄照片修改头像等功能";
            } else if (permissions.contains("android.permission.WRITE_CALENDAR")) {
                permissionTitle = "日历";
                permissionReason = "为了帮您添加日历提醒事件";
            } else if (permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                permissionTitle = "手机存储";
                permissionReason = "为了帮您实现保存图片到您的相册的功能";
            }
        }

        // If only one of the two texts was supplied, or no default matched, the request is refused
        // because the dialogs cannot be worded.
        if (StringUtils.isEmpty(permissionTitle) || StringUtils.isEmpty(permissionReason)) {
            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {
                    {
                        put("result", "failed");
                        put("msg", "请填写申请权限的原因");
                    }
                });
            }
            return;
        }

        // The title and reason are inserted into fixed sentences; the settings-screen text uses
        // only the title.
        String reasonText = "“惠购网”需要有使用" + permissionTitle + "权限，" + permissionReason + "。";
        String forwardToSettingsText = "“惠购网”需要有使用" + permissionTitle + "权限，请到[设置->惠购网->权限管理->多媒体相关]开启功能。";
        FragmentActivity fragmentActivity = (FragmentActivity) mWXSDKInstance.getContext();
        // All manifest names for the code are requested together and allGranted needs every one of
        // them; the callback receives {code: 1} when all are granted and {code: 0} otherwise.
        PermissionX.init(fragmentActivity).permissions(permissions).explainReasonBeforeRequest()
                .onExplainRequestReason(
                        (scope, deniedList) -> scope.showRequestReasonDialog(deniedList, reasonText, "同意", "不同意"))
                .onForwardToSettings((thisScope, deniedList) -> thisScope.showForwardToSettingsDialog(deniedList,
                        forwardToSettingsText, "同意", "不同意"))
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        if (callback != null) {
                            callback.invoke(new HashMap<Integer, Integer>() {
                                {
                                    put(code, 1);
                                }
                            });
                        }
                    } else {
                        if (callback != null) {
                            callback.invoke(new HashMap<Integer, Integer>() {
                                {
                                    put(code, 0);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * 检查权限申请状态
     *
     * @param permission 权限码
     * @param callback   回调：{权限码: 1} 已授权，{权限码: 3} 未授权，{权限码: -1} 未知权限码
     */
    @JSMethod(uiThread = true)
    public void checkPermissionStatus(JSONObject permission, JSCallback callback) {
        // getIntValue yields 0 when the key is missing, and that 0 then goes through the lookup
        // like any other code.
        int code = permission.getIntValue("checkPermissionStatus");
        List<String> permissions = PermissionUtils.getManifestNames(mWXSDKInstance.getContext(), code);
        Map paramHash = new HashMap();
        // Code 16 checks whether notifications are enabled instead of manifest permissions; here a
        // negative answer is 3, whereas requestPermissions reports 0.
        if (code == 16) {
            boolean allGranted = PermissionX.areNotificationsEnabled(mWXSDKInstance.getContext());
            if (allGranted) {
                if (callback != null) {
                    callback.invoke(new HashMap<Integer, Integer>() {
                        {
                            put(code, 1);
                        }
                    });
                }
            } else {
                if (callback != null) {
                    callback.invoke(new HashMap<Integer, Integer>() {
                        {
                            put(code, 3);
                        }
                    });
                }
            }
            return;
        }

        // A code whose lookup returns null or an empty list is reported as -1.
        if (permissions != null && permissions.size() > 0) {
            boolean allGranted = true;
            // The loop stops at the first permission not granted; e.g. two names with only the
            // first granted report {code: 3}.
            for (String name : permissions) {
                boolean m = PermissionX.isGranted(mWXSDKInstance.getContext(), name);
                if (!m) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                if (callback != null) {
                    paramHash.put(code, 1);
                    callback.invoke(paramHash);
                }
            } else {
                if (callback != null) {
                    paramHash.put(code, 3);
                    callback.invoke(paramHash);
                }
            }
        } else {
            if (callback != null) {
                paramHash.put(code, -1);
                callback.invoke(paramHash);
            }
        }
    }

    /**
     * 检测服务状态
     */
    @JSMethod(uiThread = true)
    public void checkServiceStatus(JSONObject permission, JSCallback callback) {
        // Service checks are delegated to ServiceManager; the status from its success callback is
        // returned as {code: status}, while its failure callback's code and message are dropped in
        // favour of {code: -1}.
        int code = permission.getIntValue("checkServiceStatus");
        Map paramHash = new HashMap();
        ServiceManager serviceManager = new ServiceManager();
        serviceManager.checkServiceStatus(code, mWXSDKInstance.getContext(), st -> {
            if (callback != null) {
                paramHash.put(code, st);
                callback.invoke(paramHash);
            }
        }, (c, msg) -> {
            if (callback != null) {
                paramHash.put(code, -1);
                callback.invoke(paramHash);
            }
        });
    }

    /**
     * 打开APP对应的权限设置
     */
    @JSMethod(uiThread = true)
    public void openAppSettings(JSCallback callback) {
        // Opens the system app-details settings screen for this package so the user can change
        // permissions there.
        try {
            Intent it = new Intent();
            it.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            it.addCategory(Intent.CATEGORY_DEFAULT);
            it.setData(Uri.parse("package:" + mWXSDKInstance.getContext().getPackageName()));
            // NEW_TASK allows the start from a context that is not an Activity; NO_HISTORY and
            // EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and the recents
            // list.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            it.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            mWXSDKInstance.getContext().startActivity(it);
            // true only means the settings activity was started and says nothing about what the
            // user changes there; any exception while building or starting the intent gives false
            // instead.
            if (callback != null) {
                callback.invoke(true);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.invoke(false);
            }
        }
    }
}
