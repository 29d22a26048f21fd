package com.galdanex.fanli.hippy.module.login;

import android.content.Intent;

/**
 * Event carrying a QQ login/share activity result from the Hippy page to EventBus subscribers.
 */
public class QQLoginSuccessEvent {
    public final int requestCode;
    public final int resultCode;
    public final Intent data;

    public QQLoginSuccessEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
