// Stand-in for the Hippy engine SDK (not served): the answer a module gives to a page's call.
package com.tencent.mtt.hippy.modules;

public interface Promise {
    void resolve(Object value);

    void reject(Object error);
}
