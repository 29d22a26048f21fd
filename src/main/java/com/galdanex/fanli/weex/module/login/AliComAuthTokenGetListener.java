/*
 * Callback pair for a token request: success gets the token, failure a message.
 */
package com.galdanex.fanli.weex.module.login;

public interface AliComAuthTokenGetListener {
    void onGetAuthTokenSuccess(String token);
    void onGetAuthTokenFail(String msg);
}
