// Stand-in for the Hippy engine SDK (not served): runs a fetch through the processors in order
// (request side, then the response side back from the processor that completed it). A fetch no
// processor takes ends with ERR_NOT_HANDLED: this stand-in has no loader of its own.
package com.tencent.vfs;

import com.tencent.mtt.hippy.HippyResourceLoader;

import java.util.ArrayList;
import java.util.List;

public class VfsManager {
    public interface ProcessorCallback {
        void goNext();

        void onHandleCompleted();
    }

    public interface FetchResourceCallback {
        void onFetchCompleted(ResourceDataHolder holder);
    }

    private final List<Processor> processors = new ArrayList<>();

    public VfsManager(List<Processor> processors) {
        if (processors != null) {
            this.processors.addAll(processors);
        }
    }

    public void fetchResourceAsync(String uri, FetchResourceCallback callback) {
        ResourceDataHolder holder = new ResourceDataHolder(uri);
        request(holder, 0, callback);
    }

    private void request(ResourceDataHolder holder, int index, FetchResourceCallback callback) {
        if (index >= processors.size()) {
            holder.resultCode = HippyResourceLoader.FetchResultCode.ERR_NOT_HANDLED.ordinal();
            respond(holder, index - 1, callback);
            return;
        }
        Processor processor = processors.get(index);
        if (processor.handleRequestSync(holder)) {
            respond(holder, index, callback);
            return;
        }
        processor.handleRequestAsync(holder, new ProcessorCallback() {
            @Override
            public void goNext() {
                request(holder, index + 1, callback);
            }

            @Override
            public void onHandleCompleted() {
                respond(holder, index, callback);
            }
        });
    }

    private void respond(ResourceDataHolder holder, int index, FetchResourceCallback callback) {
        if (index < 0) {
            callback.onFetchCompleted(holder);
            return;
        }
        Processor processor = processors.get(index);
        processor.handleResponseSync(holder);
        ProcessorCallback next = new ProcessorCallback() {
            @Override
            public void goNext() {
                respond(holder, index - 1, callback);
            }

            @Override
            public void onHandleCompleted() {
                respond(holder, index - 1, callback);
            }
        };
        processor.handleResponseAsync(holder, next);
    }
}
