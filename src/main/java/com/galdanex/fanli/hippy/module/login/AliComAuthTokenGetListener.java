/*
 * Callback pair that reports either an obtained auth token or a failure description.
 */
package com.galdanex.fanli.hippy.module.login;

public interface AliComAuthTokenGetListener {
    void onGetAuthTokenSuccess(String token);
    void onGetAuthTokenFail(String errorCodeInfo);
}
