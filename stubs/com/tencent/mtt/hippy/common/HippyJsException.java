// Stand-in for the Hippy engine SDK (not served): an error thrown by a page script.
package com.tencent.mtt.hippy.common;

public class HippyJsException extends Exception {
    public HippyJsException(String message) {
        super(message);
    }
}
