// Stand-in for the shop trade SDK (older generation, not served): init has nothing to load and reports
// success later on the main thread; the ISV code is kept.
package com.alibaba.baichuan.android.trade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

    private static String isvCode;

    public static void asyncInit(Context context, final AlibcTradeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    public static void setISVCode(String code) {
        isvCode = code;
    }
}
