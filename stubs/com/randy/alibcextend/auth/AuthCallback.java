// Stand-in for the shop open-platform authorization extension (not served): authorization result.
package com.randy.alibcextend.auth;

public interface AuthCallback {
    void onSuccess(String accessToken, String expireTime);

    void onError(String code, String msg);
}
