// Stand-in for the shop login SDK (older generation, not served): login/logout result.
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {
    void onSuccess(int code);

    void onFailure(int code, String msg);
}
