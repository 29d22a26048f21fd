// Stand-in for the Weex SDK (not served): the engine here needs no native library, so every CPU is supported.
package org.apache.weex.utils;

public class WXSoInstallMgrSdk {

    public static boolean isCPUSupport() {
        return true;
    }
}
