// Stand-in for the Hippy engine SDK (not served): base of the native modules a page can call.
package com.tencent.mtt.hippy.modules.nativemodules;

import com.tencent.mtt.hippy.HippyEngineContext;

public class HippyNativeModuleBase {
    protected HippyEngineContext mContext;

    public HippyNativeModuleBase(HippyEngineContext context) {
        mContext = context;
    }

    /** Called when the engine is destroyed. */
    public void destroy() {
    }
}
