/*
 * Callback interface taking an error code and message, used as a lambda by XLLPermissionModule.
 */
package com.galdanex.fanli.hippy.module.permission;

@FunctionalInterface
interface ErrorCallback {
    void onError(String code, String message);
}
