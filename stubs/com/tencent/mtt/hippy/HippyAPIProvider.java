// Stand-in for the Hippy engine SDK (not served): supplies the app's native module classes; the
// engine keeps each under the name in its @HippyNativeModule and builds it on first call.
package com.tencent.mtt.hippy;

import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.util.List;

public interface HippyAPIProvider {
    List<Class<? extends HippyNativeModuleBase>> getNativeModules();
}
