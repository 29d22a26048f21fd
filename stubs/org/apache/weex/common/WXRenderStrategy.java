// Stand-in for the Weex SDK (not served): render strategy option.
package org.apache.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC
}
