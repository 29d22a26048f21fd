// Stand-in for the MobLink deep-link service (com.mob.moblink.MobLink). The scene the service
// would restore for this device is the plain state pendingScene (a test may set it); it is handed
// once to the SceneRestorable activity that asks. With none, nothing is restored.
package com.mob.moblink;

import android.app.Activity;
import android.content.Intent;

public class MobLink {
    /** The scene waiting to be restored; null = none. */
    public static Scene pendingScene;

    public static void updateNewIntent(Intent intent, Activity activity) {
        Scene scene = pendingScene;
        if (scene != null && activity instanceof SceneRestorable) {
            pendingScene = null;
            ((SceneRestorable) activity).onReturnSceneData(scene);
        }
    }
}
