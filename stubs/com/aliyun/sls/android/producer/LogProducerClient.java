// Stand-in for the log service producer SDK (not served): nothing is sent over the network; added
// logs are kept in memory (readable with getAddedLogs) and the callback reports each one as sent.
package com.aliyun.sls.android.producer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogProducerClient {

    private static final List<Log> ADDED = Collections.synchronizedList(new ArrayList<>());

    private final LogProducerConfig config;
    private final LogProducerCallback callback;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    public LogProducerResult addLog(Log log, int flush) {
        if (log == null) {
            return LogProducerResult.LOG_PRODUCER_INVALID;
        }
        ADDED.add(log);
        if (callback != null) {
            int bytes = log.getContent().toString().length();
            callback.onCall(0, "", "", bytes, bytes);
        }
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    /** Every log added through any client of this process, oldest first. */
    public static List<Log> getAddedLogs() {
        synchronized (ADDED) {
            return new ArrayList<>(ADDED);
        }
    }
}
