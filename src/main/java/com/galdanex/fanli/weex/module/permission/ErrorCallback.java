package com.galdanex.fanli.weex.module.permission;

/**
 * Callback for reporting permission errors.
 */
@FunctionalInterface
public interface ErrorCallback {

    /**
     * Single abstract method, so a lambda can serve as the callback.
     */
    public void onError(String action, String message);
}
