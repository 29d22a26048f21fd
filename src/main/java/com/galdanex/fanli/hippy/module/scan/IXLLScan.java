/*
 * Contract letting an Activity receive and settle the scan module's promise.
 */
package com.galdanex.fanli.hippy.module.scan;

import com.tencent.mtt.hippy.modules.Promise;

/**
 * @ Description: 实现扫码接口
 */
public interface IXLLScan {

    void onScan(Promise promise);
}
