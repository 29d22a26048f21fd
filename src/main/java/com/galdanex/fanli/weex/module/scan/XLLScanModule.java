/*
 * Forwards a JS scan request to the host context when it implements IXLLScan: the onScan callback
 * is handed to the host, while the first callback only hears at once whether the forward happened,
 * as result success or failed.
 */
package com.galdanex.fanli.weex.module.scan;

import java.util.HashMap;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class XLLScanModule extends WXModule {
    @JSMethod(uiThread = true)
    public void onScan(JSCallback callback, JSCallback onScan) {
        if (mWXSDKInstance.getContext() instanceof IXLLScan) {
            ((IXLLScan) mWXSDKInstance.getContext()).onScan(onScan);
            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {{
                    put("result", "success");
                }});
            }
        } else {
            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {{
                    put("result", "failed");
                }});
            }
        }
    }
}
