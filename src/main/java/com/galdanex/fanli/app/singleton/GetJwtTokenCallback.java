/*
 * Callback through which JwtHelper reports a token or a failure message.
 */
package com.galdanex.fanli.app.singleton;

public interface GetJwtTokenCallback {
    void onSuccess(String token);
    void onFail(String errorMsg);
}
