// Stand-in for the Hippy engine SDK (not served): result codes of a resource fetch.
package com.tencent.mtt.hippy;

public interface HippyResourceLoader {
    enum FetchResultCode {
        OK,
        ERR_REMOTE_REQUEST_FAILED,
        ERR_NOT_HANDLED
    }
}
