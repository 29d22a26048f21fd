// Stand-in for the shop trade SDK (newer generation, not served). No shop service is rebuilt: a URL is
// opened by the app's registered navigator or by an installed app that handles it (the chosen shop
// client when one is set); otherwise, and for suite codes, the callback reports failure.
package com.baichuan.nb_trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.alibcprotocol.callback.AlibcTradeCallback;
import com.alibaba.alibcprotocol.param.AlibcBizParams;
import com.alibaba.alibcprotocol.param.AlibcShowParams;
import com.alibaba.alibcprotocol.param.AlibcTaokeParams;
import com.alibaba.alibctriver.AlibcNavigateCenter;

import java.util.Map;

public class AlibcTrade {

    private static final int ERROR_CANNOT_OPEN = -1;

    /**
     * taokeParams and trackParams are ignored here, while the real SDK applies them to the page it
     * opens.
     */
    public static void openByUrl(Context context, String url, AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                                 Map<String, String> trackParams, AlibcTradeCallback callback) {
        AlibcNavigateCenter.IUrlNavigate navigate = AlibcNavigateCenter.getUrlNavigate();
        if (navigate != null && navigate.openUrl(context, url)) {
            report(callback, true, "");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        String clientType = showParams == null ? null : showParams.getClientType();
        if ("taobao".equals(clientType)) {
            intent.setPackage("com.taobao.taobao");
        } else if ("tmall".equals(clientType)) {
            intent.setPackage("com.tmall.wireless");
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            report(callback, true, "");
        } else {
            report(callback, false, "no installed app can open " + url);
        }
    }

    /**
     * Every suite code fails here, whereas the real SDK resolves the code to a shop page and opens
     * it.
     */
    public static void openByCode(Context context, String suiteCode, AlibcBizParams bizParams, AlibcShowParams showParams,
                                  AlibcTaokeParams taokeParams, Map<String, String> trackParams, AlibcTradeCallback callback) {
        report(callback, false, "no shop service can open " + suiteCode);
    }

    private static void report(final AlibcTradeCallback callback, final boolean opened, final String msg) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (opened) {
                callback.onSuccess(0, null);
            } else {
                callback.onFailure(ERROR_CANNOT_OPEN, msg);
            }
        });
    }
}
