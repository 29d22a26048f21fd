// Stand-in for the shop trade SDK (newer generation, not served): init has nothing to load, so it reports success on the main thread, later, as the real asynchronous init does.
package com.baichuan.nb_trade.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baichuan.nb_trade.callback.AlibcTradeInitCallback;

import java.util.Map;

public class AlibcTradeSDK {

    public static void asyncInit(Context context, Map<String, Object> params, final AlibcTradeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }
}
