// Stand-in for the shop login SDK's activity-result hook (not served): the stand-in login starts no activity, so no result is ever its own.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {

    /** Returns true when the result belonged to the login SDK; here that is never the case. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
