/*
 * Hippy native module that passes a JavaScript scan request to the hosting Activity when that
 * Activity implements IXLLScan. Otherwise it settles the promise with a scan-failure message
 * through CallBackUtil.
 */
package com.galdanex.fanli.hippy.module.scan;

import android.app.Activity;

import com.galdanex.fanli.hippy.util.CallBackUtil;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

@HippyNativeModule(name = "xllScanModule")
public class XLLScanModule extends HippyNativeModuleBase {

    public static final String TAG = "XLLScanModule";
    private Activity mActivity;

    public XLLScanModule(HippyEngineContext context) {
        super(context);
        // The engine's context is cast to Activity at construction, so the module must be created
        // with an Activity context or this cast throws.
        mActivity = (Activity) context.getGlobalConfigs().getContext();
    }

    @HippyMethod(name = "onScan")
    public void onScan(Promise promise) {
        if (mActivity instanceof IXLLScan) {
            ((IXLLScan) mActivity).onScan(promise);
        } else {
            // 没有实现接口回调错误
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "扫码失败");
        }
    }
}
