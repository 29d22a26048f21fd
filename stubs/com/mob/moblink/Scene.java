// Stand-in for MobLink's restored scene (com.mob.moblink.Scene): the parameters a link carried.
package com.mob.moblink;

import java.util.HashMap;

public class Scene {
    public HashMap<String, Object> params;

    public Scene(HashMap<String, Object> params) {
        this.params = params;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }
}
