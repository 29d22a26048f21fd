// Stand-in for the Weex SDK (not served): what a component is created from.
package org.apache.weex.ui.action;

import org.apache.weex.dom.WXAttr;

import java.util.Map;

public class BasicComponentData {
    public final String mRef;
    public final String mComponentType;
    private final WXAttr attrs = new WXAttr();

    public BasicComponentData(String ref, String componentType, Map<String, Object> attrs) {
        this.mRef = ref;
        this.mComponentType = componentType;
        if (attrs != null) {
            this.attrs.putAll(attrs);
        }
    }

    public WXAttr getAttrs() {
        return attrs;
    }
}
