// Stand-in for the Weex SDK (not served): the application the engine was initialised with.
package org.apache.weex;

import android.app.Application;

public class WXEnvironment {
    static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }
}
