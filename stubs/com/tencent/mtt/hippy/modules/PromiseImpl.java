// Stand-in for the Hippy engine SDK (not served): the promise the engine hands to a module method.
// No script runs here, so the answer is kept for the caller (the host, a test) to read.
package com.tencent.mtt.hippy.modules;

import com.tencent.mtt.hippy.HippyEngineContext;

public class PromiseImpl implements Promise {
    private HippyEngineContext context;
    private boolean settled;
    private boolean rejected;
    private Object value;

    public void setContext(HippyEngineContext context) {
        this.context = context;
    }

    @Override
    public synchronized void resolve(Object value) {
        settle(false, value);
    }

    @Override
    public synchronized void reject(Object error) {
        settle(true, error);
    }

    private void settle(boolean rejected, Object value) {
        if (settled) {
            return;
        }
        this.settled = true;
        this.rejected = rejected;
        this.value = value;
    }

    public synchronized boolean isSettled() {
        return settled;
    }

    public synchronized boolean isRejected() {
        return rejected;
    }

    /** The value resolved or rejected with; null while pending. */
    public synchronized Object getValue() {
        return value;
    }
}
