/*
 * Implemented by the host context to take the callback XLLScanModule forwards.
 */
package com.galdanex.fanli.weex.module.scan;

import org.apache.weex.bridge.JSCallback;

public interface IXLLScan {
    void onScan(JSCallback callback);
}
