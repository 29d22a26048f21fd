// Stand-in for the shop login SDK protocol (newer generation, not served): login/logout result.
package com.alibaba.alibcprotocol.callback;

public interface AlibcLoginCallback {
    void onSuccess(String userId, String nick);

    void onFailure(int code, String msg);
}
