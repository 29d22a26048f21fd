/*
 * Exposes device and app utility calls to Hippy scripts under the module name xllUtilsModule. Most
 * calls take a JSON string and parse it with fastjson. They reject malformed input or missing
 * fields through CallBackUtil.callbackWithErrorMessage. They then hand the data to app-wide
 * singletons or to the hosting activity, and resolve the promise with a small JSON object. The
 * engine's context is kept as an Activity, and several calls cast it further to AbsHippyActivity,
 * so those calls need such a host or the cast throws. For clearCache and crawDataInWebview,
 * success is reported as soon as the work has been started.
 */
package com.galdanex.fanli.hippy.module.Utils;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.singleton.LogClient;
import com.galdanex.fanli.app.singleton.RouteMapper;
import com.galdanex.fanli.app.singleton.UrlInterceptHelper;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.hippy.AbsHippyActivity;
import com.galdanex.fanli.weex.module.Utils.badgenumberlibrary.BadgeNumberManager;
import com.galdanex.my.setting.SystemSettingFragment;
import com.galdanex.fanli.hippy.util.CallBackUtil;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.TDevice;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

@HippyNativeModule(name = "xllUtilsModule")
public class XLLUtilsModule extends HippyNativeModuleBase {
    private static final String TAG = "XLLUtilsModule";
    private static final String NAVIGATION = "navigationBarBackground";
    /**
     * Taken from the engine's global configs; the constructor casts it, so a non-Activity context
     * makes construction fail.
     */
    private Activity mActivity;

    public XLLUtilsModule(HippyEngineContext context) {
        super(context);
        mActivity = (Activity) context.getGlobalConfigs().getContext();
    }

    // 该页面是否显示底部的导航栏
    @HippyMethod(name = "isNavigationBarShowing")
    public void isNavigationBarShowing(Promise promise) {
        int height = TDevice.getNavigationBarHeight();
        JSONObject retJson = new JSONObject();
        // 再和目前使用的 插图底部高度 进行比较 此处比较很重要
        if (isNavigationBarExist(mActivity) && height == getInsetBottom()) {
            // Values are sent as strings, not as a number and a boolean.
            retJson.put("height", "" + height);
            retJson.put("isShowing", "true");
        } else {
            retJson.put("height", "0");
            retJson.put("isShowing", "false");
        }
        CallBackUtil.callbackWithSuccess(mContext, promise, retJson);
    }

    // 页面中是否存在导航栏背景视图
    private static boolean isNavigationBarExist(Activity activity) {
        // Only direct children of the decor view are examined.
        ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();
        if (vp != null) {
            for (int i = 0; i < vp.getChildCount(); i++) {
                vp.getChildAt(i).getContext().getPackageName();
                // An id of -1 is View.NO_ID, which has no resource entry name, so it is skipped
                // before the lookup.
                if (vp.getChildAt(i).getId() != -1 && NAVIGATION.equals(activity.getResources().getResourceEntryName(vp.getChildAt(i).getId()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 底部导航栏的高度
     */
    private int getInsetBottom() {
        AbsHippyActivity gActivity = (AbsHippyActivity) mActivity;
        // The cast assumes the host is an AbsHippyActivity.
        return gActivity.getInsetBottom();
    }

    // 判断app是否安装
    @HippyMethod(name = "isPackageExist")
    public void isPackageExist(int callId, String msg, Promise promise) {
        JSONObject resultJson;
        try {
            // parseObject can return null, for example for empty text. The null is turned into the
            // same format error as a parse exception.
            resultJson = JSONObject.parseObject(msg);
            if (resultJson == null) throw new IllegalArgumentException();
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }
        String pkgName = resultJson.getString("packageName");
        // A missing or empty packageName is rejected before any package lookup.
        if (StringUtils.isEmpty(pkgName)) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "包名不能为空");
            return;
        }

        // The result is the string "true" or "false" under data.
        String ret = TDevice.isPackageExist(pkgName) ? "true" : "false";
        JSONObject obj = new JSONObject();
        obj.put("data", ret);
        CallBackUtil.callbackWithSuccess(mContext, promise, obj);
    }

    // 更新 Hybrid Scheme 配置
    @HippyMethod(name = "updateHybridScheme")
    public void updateHybridScheme(int callId, String msg, Promise promise) {
        JSONObject resultJson;
        try {
            resultJson = JSONObject.parseObject(msg);
            if (resultJson == null) throw new IllegalArgumentException();
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }

        // The whole object is saved as a JSON string first and then applied to the in-memory route
        // map.
        KVConfig.setDispatchScheme(resultJson.toJSONString());

        RouteMapper.getInstance().updateSchemeMap(resultJson);

        JSONObject retJson = new JSONObject();
        retJson.put("msg", "更新 scheme 成功");
        CallBackUtil.callbackWithSuccess(mContext, promise, retJson);
    }

    // 更新上报token
    @HippyMethod(name = "updateAliyunSlsToken")
    public void updateAliyunSlsToken(int callId, String msg, Promise promise) {
        JSONObject resultJson;
        try {
            resultJson = JSONObject.parseObject(msg);
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }

        // The parsed object is passed to LogClient as is.
        LogClient.getInstance().updateToken(resultJson);

        JSONObject retJson = new JSONObject();
        retJson.put("msg", "更新 aliyunSlsToken 成功");
        CallBackUtil.callbackWithSuccess(mContext, promise, retJson);
    }

    // 更新 url-intercept 配置
    @HippyMethod(name = "updateUrlInterceptRules")
    public void updateUrlInterceptRules(int callId, String msg, Promise promise) {
        JSONArray rule;
        try {
            // The message must be a JSON array text.
            rule = JSONObject.parseArray(msg);
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }
        // A null or empty array is rejected, so this call cannot clear all rules by sending [].
        if (rule == null || rule.isEmpty()) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "rule 为空");
            return;
        }

        UrlInterceptHelper.getInstance().updateRule(rule);

        JSONObject retJson = new JSONObject();
        retJson.put("msg", "更新 UrlInterceptRules 成功");
        CallBackUtil.callbackWithSuccess(mContext, promise, retJson);
    }


    // 清理图片缓存
    @HippyMethod(name = "clearCache")
    public void clearCache(Promise promise) {
        // Glide requires clearMemory on the main thread and clearDiskCache off it, hence the
        // split. The promise resolves before the disk clear has finished.
        mActivity.runOnUiThread(() -> Glide.get(BaseApplication.context()).clearMemory());

        new Thread(() -> Glide.get(BaseApplication.context()).clearDiskCache()).start();

        // 清理后重置hippy配置
        KVConfig.hippyClear();

        JSONObject retJson = new JSONObject();
        retJson.put("msg", "清理缓存成功");
        CallBackUtil.callbackWithSuccess(mContext, promise, retJson);
    }

    // 获取 图片缓存
    @HippyMethod(name = "getCacheSize")
    public void getCacheSize(Promise promise) {
        String cacheSize;
        try {
            cacheSize = SystemSettingFragment.getTotalCacheSize(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in measuring the cache falls back to reporting "0k".
            cacheSize = "0k";
        }

        JSONObject retJson = new JSONObject();
        retJson.put("size", cacheSize);
        CallBackUtil.callbackWithSuccess(mContext, promise, retJson);
    }

    // 启动 抓取模块
    @HippyMethod(name = "crawDataInWebview")
    public void crawDataInWebview(int callId, String msg, Promise promise) {
        JSONObject resultJson;
        try {
            resultJson = JSONObject.parseObject(msg);
            if (resultJson == null) throw new IllegalArgumentException();
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }

        String url = resultJson.getString("url");
        JSONArray crawRegs = resultJson.getJSONArray("crawRegs");
        // url must be present and crawRegs must be a JSON array; either one missing gives the
        // error.
        if (url == null || crawRegs == null) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "url 或 crawRegs 不能为空");
            return;
        }

        AbsHippyActivity activity = (AbsHippyActivity) mActivity;
        // The full raw msg is forwarded, not only url. The callback is the weex module's
        // CrawCallback type, and it only logs whatever the crawl returns.
        activity.crawDataInWeb(url, msg, new com.galdanex.fanli.weex.module.Utils.XLLUtilsModule.CrawCallback() {
            @Override
            public void invoke(Object obj) {
                Log.e(TAG, "invoke: " + obj);
            }
        });

        JSONObject retJson = new JSONObject();
        retJson.put("msg", "启动抓取成功");
        CallBackUtil.callbackWithSuccess(mContext, promise, retJson);
    }

    // 更新应用icon上的数字
    @HippyMethod(name = "updateIconBadgeNumber")
    public void updateIconBadgeNumber(int callId, String msg, Promise promise) {
        JSONObject resultJson;
        try {
            resultJson = JSONObject.parseObject(msg);
            if (resultJson == null) throw new IllegalArgumentException();
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }
        // getString also turns a numeric badgeNumber into text, so both 5 and "5" are accepted.
        String badgeNumberTxt = resultJson.getString("badgeNumber");
        if (badgeNumberTxt == null) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "badgeNumber 参数不能为空");
            return;
        }
        int badgeNumber = StringUtils.toInt(badgeNumberTxt);

        // The badge is left unchanged when the manufacturer string equals the one named here,
        // ignoring case, but success is still reported.
        if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            // 设置 BadgeNumber
            BadgeNumberManager.from(mActivity).setBadgeNumber(badgeNumber);
        }

        JSONObject retJson = new JSONObject();
        retJson.put("msg", "更新 BadgeNumber 成功");
        CallBackUtil.callbackWithSuccess(mContext, promise, retJson);
    }

    /**
     * Single-method callback carrying an arbitrary result object.
     */
    public interface CrawCallback {
        void invoke(Object obj);
    }
}
