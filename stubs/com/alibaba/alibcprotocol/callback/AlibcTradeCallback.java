// Stand-in for the shop trade SDK protocol (newer generation, not served): result of opening a shop page.
package com.alibaba.alibcprotocol.callback;

public interface AlibcTradeCallback {
    void onSuccess(int openType, Object data);

    void onFailure(int code, String msg);
}
