// Stand-in for the Weex SDK (not served): layout measurement of a component (no layout engine here).
package org.apache.weex.layout.measurefunc;

import org.apache.weex.ui.component.WXComponent;

public class TextContentBoxMeasurement {
    public TextContentBoxMeasurement(WXComponent component) {
    }
}
