// Stand-in for the one-tap phone number auth SDK (not served): token result listener; both carry a TokenRet JSON string.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
