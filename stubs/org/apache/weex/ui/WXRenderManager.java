// Stand-in for the Weex SDK (not served): finds a component of a live instance by its ref.
package org.apache.weex.ui;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.component.WXComponent;

import java.util.Map;

public class WXRenderManager {
    private final Map<String, WXSDKInstance> instances;

    public WXRenderManager(Map<String, WXSDKInstance> instances) {
        this.instances = instances;
    }

    public WXComponent getWXComponent(String instanceId, String ref) {
        WXSDKInstance instance = instanceId == null ? null : instances.get(instanceId);
        return instance == null ? null : instance.getComponent(ref);
    }
}
