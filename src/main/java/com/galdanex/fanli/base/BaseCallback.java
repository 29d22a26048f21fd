/*
 * Serializable callback that reports a string result or a failure code with a message.
 */
package com.galdanex.fanli.base;

import java.io.Serializable;

public interface BaseCallback extends Serializable {

    void onSuccess(String res);
    void onFailure(int code, String msg);
}
