/*
 * Exposes native device and app utilities to Weex JavaScript pages as a module. Each JS-callable
 * method checks its arguments and then calls app singletons, Glide, device helpers or the hosting
 * activity. It reports back through the optional JSCallback with a map whose "result" key is
 * "success" or "failed", plus a "data" or "msg" entry. The inherited mWXSDKInstance is the shared
 * state: its context decides which features can run, since several need an Activity or an
 * AbsWeexActivity and otherwise fall back to a default. The static ref lookups find a rendered
 * component of this instance for the view-capture methods.
 */
package com.galdanex.fanli.weex.module.Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.singleton.LogClient;
import com.galdanex.fanli.app.singleton.RouteMapper;
import com.galdanex.fanli.app.singleton.UrlInterceptHelper;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.TDevice;
import com.galdanex.fanli.weex.AbsWeexActivity;
import com.galdanex.fanli.weex.module.Utils.badgenumberlibrary.BadgeNumberManager;
import com.galdanex.fanli.weex.module.image.ImageUtilModule;
import com.galdanex.my.setting.SystemSettingFragment;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXSDKManager;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.apache.weex.ui.component.WXComponent;

/**
 *  weex扩展实现
 */
public class XLLUtilsModule extends WXModule {
    /**
     * Log tag, used when the crawl callback logs the data it receives.
     */
    private static final String TAG = "XLLUtilsModule";

    /**
     * Resource entry name a direct child of the decor view must carry to count as the navigation
     * bar.
     */
    private static final String NAVIGATION = "navigationBarBackground";

    /**
     * Reports the bar as showing only when both checks agree: the decor view has a navigation-bar
     * child, and the device bar height equals the bottom inset from the host activity. For
     * example, height 126 with inset 126 gives {"height":"126","isShowing":"true"}. The same
     * height with inset 0 gives height "0" and "false".
     */
    @JSMethod(uiThread = true)
    public void isNavigationBarShowing(final JSCallback callback){
        int navigationBarHeight = TDevice.getNavigationBarHeight();
        // A context that is not an Activity has no window to inspect, so a failed result with a
        // message is sent instead of the data map.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Map<String,String> options = new HashMap<>();

            if (isNavigationBarExist((Activity)mWXSDKInstance.getContext()) && navigationBarHeight == getInsetBottom()) {
                options.put("height", "" + navigationBarHeight);
                options.put("isShowing", "true");
            } else {
                options.put("height", "0");
                options.put("isShowing", "false");
            }
            Map<String,Object> result = new HashMap<>();
            result.put("result", "success");
            result.put("data", options);


            if (callback != null) {
                callback.invoke(result);
            }
        } else {
            Map<String,String> result = new HashMap<>();
            result.put("result", "failed");
            result.put("msg", "获取失败");

            if (callback != null) {
                callback.invoke(result);
            }
        }
    }
    /**
     * Looks only at the direct children of the decor view and matches them by resource entry name
     * rather than by class, returning on the first match.
     */
    private static boolean isNavigationBarExist(Activity activity) {

        ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();
        if (vp != null) {
            for (int i = 0; i < vp.getChildCount(); i++) {
                vp.getChildAt(i).getContext().getPackageName();
                // Children with id -1 have no resource id, so they are skipped before Resources is
                // asked for an entry name.
                if (vp.getChildAt(i).getId() != -1 && NAVIGATION.equals(activity.getResources().getResourceEntryName(vp.getChildAt(i).getId()))) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Inset comes from AbsWeexActivity only; any other context yields 0, which matches only a bar
     * height of 0.
     */
    private int getInsetBottom(){
        if (mWXSDKInstance.getContext() instanceof AbsWeexActivity) {
            return ((AbsWeexActivity) mWXSDKInstance.getContext()).getInsetBottom();
        }
        return 0;
    }
    /**
     * Three outcomes: null params gives "参数错误", and an empty packageName gives a failure message.
     * Otherwise "data" holds the string "true" or "false", not a boolean.
     */
    @JSMethod(uiThread = true)
    public void isPackageExist(JSONObject params,final JSCallback callback){
        if(params!=null){
            String packageName = params.getString("packageName");
            if(!StringUtils.isEmpty(packageName)){
                String ret = TDevice.isPackageExist(packageName) ?"true" :"false";

                Map<String,String> result = new HashMap<>(2);
                result.put("result", "success");
                result.put("data", ret);


                if (callback != null) {
                    callback.invoke(result);
                }
            }else{
                Map<String,String> result = new HashMap<>(2);
                result.put("result", "failed");
                result.put("msg", "包名不能为空");

                if (callback != null) {
                    callback.invoke(result);
                }
            }
        }else{
            Map<String,String> result = new HashMap<>(2);
            result.put("result", "failed");
            result.put("msg", "参数错误");

            if (callback != null) {
                callback.invoke(result);
            }
        }

    }

    /**
     * Only echoes envKey back as a string and changes no state; a null key comes back as "null"
     * through string concatenation.
     */
    @JSMethod(uiThread = true)
    public void updateEnvironment(String envKey,final JSCallback callback){

        Map<String,String> result = new HashMap<>(2);
        result.put("result", "success");
        result.put("data", envKey + "");


        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * Accepts the scheme as a JSON string or as an already parsed JSONObject. Any other type
     * returns at once with an "更新失败" message. A string that parses to null also ends in that
     * message branch.
     */
    @JSMethod(uiThread = true)
    public void updateHybridScheme(Object dispatchScheme, final JSCallback callback){
        JSONObject scheme = null;
        if (dispatchScheme instanceof String) {
            scheme = JSONObject.parseObject(dispatchScheme.toString());
        } else if (dispatchScheme instanceof JSONObject) {
            scheme = (JSONObject) dispatchScheme;
        } else {
            Map<String,String> result = new HashMap<>(2);
            result.put("result", "success");
            result.put("msg", "更新失败： " + dispatchScheme);


            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }
        if (scheme != null) {
            // The serialized scheme is persisted through KVConfig first, then the in-memory route
            // map of RouteMapper is updated from the same object.
            KVConfig.setDispatchScheme(scheme.toJSONString());
            RouteMapper.getInstance().updateSchemeMap(scheme);

            Map<String,String> result = new HashMap<>(2);
            result.put("result", "success");
            result.put("data", "更新成功");


            if (callback != null) {
                callback.invoke(result);
            }
        } else {
            Map<String,String> result = new HashMap<>(2);
            result.put("result", "success");
            result.put("msg", "更新失败： " + dispatchScheme);


            if (callback != null) {
                callback.invoke(result);
            }
        }
    }

    /**
     * Same accept-string-or-object pattern as the scheme update. A parsed token is handed to the
     * LogClient singleton, and the raw argument is echoed in any message.
     */
    @JSMethod(uiThread = true)
    public void updateAliyunSlsToken(Object aliyunSlsToken, final JSCallback callback){

        JSONObject token = null;
        if (aliyunSlsToken instanceof String) {
            token = JSONObject.parseObject(aliyunSlsToken.toString());
        } else if (aliyunSlsToken instanceof JSONObject) {
            token = (JSONObject) aliyunSlsToken;
        } else {
            Map<String,String> result = new HashMap<>(2);
            result.put("result", "success");
            result.put("msg", "更新失败： " + aliyunSlsToken);


            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }
        if (token != null) {
            LogClient.getInstance().updateToken(token);

            Map<String,String> result  = new HashMap<>(2);
            result.put("result", "success");
            result.put("data", "更新成功");


            if (callback != null) {
                callback.invoke(result);
            }
        } else {
            Map<String,String> result =  new HashMap<>(2);
            result.put("result", "success");
            result.put("msg", "更新失败： " + aliyunSlsToken);


            if (callback != null) {
                callback.invoke(result);
            }
        }
    }

    /**
     * The parameter must be a JSON array string or a JSONArray, whatever its name. Only a
     * non-empty array reaches UrlInterceptHelper, so an empty array ends in the "更新失败" message
     * branch.
     */
    @JSMethod(uiThread = true)
    public void updateUrlInterceptRules(Object aliyunSlsToken, final JSCallback callback){
        JSONArray rules = null;
        if (aliyunSlsToken instanceof String) {
            rules = JSONArray.parseArray(aliyunSlsToken.toString());
        } else if (aliyunSlsToken instanceof JSONArray) {
            rules = (JSONArray) aliyunSlsToken;
        } else {
            Map<String,String> result = new HashMap<>(2);
            result.put("result", "success");
            result.put("msg", "更新失败： " + aliyunSlsToken);


            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }
        if (rules != null && rules.size() > 0) {
            UrlInterceptHelper.getInstance().updateRule(rules);

            Map<String,String> result = new HashMap<>(2);
            result.put("result", "success");
            result.put("data", "更新成功");


            if (callback != null) {
                callback.invoke(result);
            }
        } else {
            Map<String,String> result  = new HashMap<>(2);
            result.put("result", "success");
            result.put("msg", "更新失败： " + aliyunSlsToken);


            if (callback != null) {
                callback.invoke(result);
            }
        }
    }


    /**
     * Clears Glide's memory cache on the calling UI thread and the weex data held by KVConfig. The
     * callback reports success right away, without waiting for the disk cache clear to finish.
     */
    @JSMethod(uiThread = true)
    public void clearCache(final JSCallback callback) {

        Glide glide = Glide.get(BaseApplication.context());
        glide.clearMemory();
        // Glide requires clearDiskCache to run off the main thread, so it gets its own short-lived
        // thread.
        new Thread(() -> Glide.get(BaseApplication.context()).clearDiskCache()).start();

        KVConfig.weexClear();

        Map<String,String> result = new HashMap<>(2);
        result.put("result", "success");
        result.put("data", "缓存清理成功");


        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * Marked uiThread = false, so the cache size is computed off the UI thread. If the computation
     * throws, the default "0k" is still reported as success.
     */
    @JSMethod(uiThread = false)
    public void getCacheSize(JSCallback callback) {
        String totoalCacheSize = "0k";
        try {
            totoalCacheSize = SystemSettingFragment.getTotalCacheSize(mWXSDKInstance.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String,String> result = new HashMap<>(2);
        result.put("result", "success");
        result.put("data", totoalCacheSize);


        if (callback != null) {
            callback.invoke(result);
        }
    }


    /**
     * After checking options, url and crawRegs, it delegates to AbsWeexActivity.crawDataInWeb. The
     * JS callback is invoked only for the validation failures. Data delivered to the CrawCallback
     * goes to the log. For a context that is not an AbsWeexActivity, nothing further happens.
     */
    @JSMethod(uiThread = true)
    public void crawDataInWebview(JSONObject options, final JSCallback callback) {
        if (options == null) {
            Map<String, String> result = new HashMap<>();
            result.put("result", "failed");
            result.put("msg", "options 不能为空");


            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }
        String url = options.getString("url");
        JSONArray crawRegs = options.getJSONArray("crawRegs");

        // Both keys are required; a missing or null value for either one gives the same combined
        // message.
        if (url == null || crawRegs == null) {
            Map<String, String> result = new HashMap<>();
            result.put("result", "failed");
            result.put("msg", "url 或 crawRegs 不能为空");


            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }

        if (mWXSDKInstance.getContext() instanceof AbsWeexActivity) {
            ((AbsWeexActivity) mWXSDKInstance.getContext()).crawDataInWeb(url, crawRegs, new CrawCallback() {
                @Override
                public void invoke(Object data) {
                    Log.e(TAG, "invoke: "+data );
                }
            });
        }
    }

    /**
     * The badge number arrives as a string and is converted with StringUtils.toInt before being
     * applied. The reply's "data" echoes the original string, not the converted int.
     */
    @JSMethod(uiThread = true)
    public void updateIconBadgeNumber(JSONObject options, final JSCallback callback) {
        if (options == null) {
            Map<String, String> result = new HashMap<>();
            result.put("result", "failed");
            result.put("msg", "options 不能为空");


            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }
        String badgeNumber = options.getString("badgeNumber");
        if (badgeNumber == null) {
            Map<String, String> result = new HashMap<>();
            result.put("result", "failed");
            result.put("msg", "badgeNumber 参数不能为空");


            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }
        int number = StringUtils.toInt(badgeNumber);
        // When Build.MANUFACTURER matches this name, ignoring case, no badge is set, yet success
        // is still reported.
        if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            BadgeNumberManager.from(mWXSDKInstance.getContext()).setBadgeNumber(number);
        }
        Map<String, String> result = new HashMap<>();
        result.put("result", "success");
        result.put("data", badgeNumber);


        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * Alias that forwards both arguments unchanged, so either method name gives the same
     * behaviour.
     */
    @JSMethod(uiThread = true)
    public void saveViewAsImage(JSONObject options, final JSCallback callback) {
        saveViewToImage(options, callback);
    }

    /**
     * Resolves viewRef to the host view of a component in this instance, then captures it through
     * the drawing cache. The bitmap is saved with ImageUtilModule, and the returned image URL is
     * sent as "data". An unknown ref or a missing bitmap gives "保存图片失败".
     */
    @JSMethod(uiThread = true)
    public void saveViewToImage(JSONObject options, final JSCallback callback) {

        if (options == null) {
            Map<String, String> result = new HashMap<>();
            result.put("result", "failed");
            result.put("msg", "options 不能为空");


            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }
        String viewRef = options.getString("viewRef");
        if (viewRef == null) {
            Map<String, String> result = new HashMap<>();
            result.put("result", "failed");
            result.put("msg", "viewRef 不能为空");


            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }

        View view = findViewByRef(mWXSDKInstance.getInstanceId(), viewRef);
        Bitmap bitmap = null;
        if (view != null) {
            // getDrawingCache returns a bitmap only once the drawing cache is enabled, so this
            // must come first. The cache is left enabled afterwards.
            view.setDrawingCacheEnabled(true);
            bitmap = view.getDrawingCache();
        }

        // A single result map serves both branches below, since each fills only its own keys.
        Map<String, String> result = new HashMap<>();

        if (bitmap != null) {
            String imageUrl = ImageUtilModule.saveBitmapToGallery(mWXSDKInstance.getContext(), bitmap, null);

            result.put("result", "success");
            result.put("data", imageUrl);


            if (callback != null) {
                callback.invoke(result);
            }
        } else {
            result.put("result", "failed");
            result.put("msg", "保存图片失败");


            if (callback != null) {
                callback.invoke(result);
            }
        }
    }

    /**
     * Returns null when no component has this ref in the instance; otherwise it returns the
     * component's host view.
     */
    public static View findViewByRef(String instanceId, String ref) {
        WXComponent component = findComponentByRef(instanceId, ref);
        return component == null ? null : component.getHostView();
    }

    /**
     * Lookup goes through the global WXSDKManager render manager, keyed by instance id and
     * component ref.
     */
    public static WXComponent findComponentByRef(String instanceId, String ref) {
        return WXSDKManager.getInstance().getWXRenderManager().getWXComponent(instanceId, ref);
    }

    /**
     * Receiver for the data that AbsWeexActivity.crawDataInWeb produces for a crawl request.
     */
    public interface CrawCallback{
        void invoke(Object data);
    }

}
