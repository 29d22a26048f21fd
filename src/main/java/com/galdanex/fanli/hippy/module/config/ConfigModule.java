/*
 * Answers synchronous script calls on xllConfigModule with device metrics, identifiers and app
 * version info, every value returned as a String. Each call reads its value fresh from TDevice,
 * Build, BaseApplication or ApiClientHelper, and nothing is cached. The cal* methods rescale a raw
 * height to a layout that is 750 units wide, using height * 750 / screenWidth.
 */
package com.galdanex.fanli.hippy.module.config;

import android.os.Build;

import com.galdanex.fanli.app.ApiClientHelper;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.utils.TDevice;
import com.ta.utdid2.device.UTDevice;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

/**
 * 配置信息获取；
 */
@HippyNativeModule(name = "xllConfigModule")
public class ConfigModule extends HippyNativeModuleBase {

    public ConfigModule(HippyEngineContext context) {
        super(context);
    }

    @HippyMethod(isSync = true)
    public String realDeviceHeight() {
        // Concatenating with "" turns the numeric value into the String the bridge returns, and
        // the same pattern is used throughout.
        return "" + TDevice.getRealHeight();
    }

    @HippyMethod(isSync = true)
    public String realDeviceWidth() {
        return "" + TDevice.getScreenWidth();
    }

    @HippyMethod(isSync = true)
    public String statusBarHeight() {
        return "" + TDevice.getStatusBarHeight();
    }

    @HippyMethod(isSync = true)
    public String softNavigationBarHeight() {
        return "" + TDevice.getNavigationBarHeight();
    }

    @HippyMethod(isSync = true)
    public String navigationBarHeight() {
        // Returns TDevice's title bar height; the soft navigation bar is reported by
        // softNavigationBarHeight instead.
        return "" + TDevice.getTitleBarHeight();
    }

    @HippyMethod(isSync = true)
    public String calStatusBarHeight() {
        // Example: a 72 px status bar on a 1080 px wide screen gives 72 * 750 / 1080 = 50.
        float statusBarHeight = TDevice.getStatusBarHeight() * 750 / TDevice.getScreenWidth();
        // Fall back to 20dp when the status bar height is unknown
        if (statusBarHeight == 0) {
            // The fallback is 20 density units scaled the same way, so density 2 on a 750 px
            // screen gives 40 * 750 / 750 = 40.
            statusBarHeight = TDevice.getDensity() * 20 * 750 / TDevice.getScreenWidth();
        }
        return "" + statusBarHeight;
    }

    @HippyMethod(isSync = true)
    public String calSoftNavigationBarHeight() {
        // Same scaling as calStatusBarHeight, but with no fallback when the height is zero.
        return "" + TDevice.getNavigationBarHeight() * 750 / TDevice.getScreenWidth();
    }

    @HippyMethod(isSync = true)
    public String calNavigationBarHeight() {
        return "" + TDevice.getTitleBarHeight() * 750 / TDevice.getScreenWidth();
    }

    @HippyMethod(isSync = true)
    public String utdid() {
        // The device id is computed for the engine's context, and "" + turns a null result into
        // the text "null".
        return "" + UTDevice.getUtdid(mContext.getGlobalConfigs().getContext());
    }

    @HippyMethod(isSync = true)
    public String channel() {
        return BaseApplication.getChannel();
    }

    @HippyMethod(isSync = true)
    public String userAgent() {
        return ApiClientHelper.getUserAgent();
    }

    @HippyMethod(isSync = true)
    public String brand() {
        return Build.BRAND;
    }

    @HippyMethod(isSync = true)
    public String brandModel() {
        // Avoids repeating the brand: brand "X" with model "X10" gives "X10", while model "Y5"
        // gives "X_Y5". The check ignores case.
        return Build.MODEL.toLowerCase().contains(Build.BRAND.toLowerCase()) ? Build.MODEL : Build.BRAND + "_" + Build.MODEL;
    }

    @HippyMethod(isSync = true)
    public String versionName() {
        return "" + BaseApplication.getPackageInfo().versionName;
    }

    @HippyMethod(isSync = true)
    public String versionCode() {
        return "" + BaseApplication.getPackageInfo().versionCode;
    }
}
