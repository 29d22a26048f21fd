// Stand-in for the Hippy engine SDK (not served): one step of the engine's resource fetch chain.
package com.tencent.vfs;

public abstract class Processor {
    public abstract void handleRequestAsync(ResourceDataHolder holder, VfsManager.ProcessorCallback callback);

    public abstract void handleResponseAsync(ResourceDataHolder holder, VfsManager.ProcessorCallback callback);

    public abstract boolean handleRequestSync(ResourceDataHolder holder);

    public abstract void handleResponseSync(ResourceDataHolder holder);
}
