// Stand-in for the Weex SDK (not served): container of a nested instance (type only).
package org.apache.weex.ui.component;

public interface NestedContainer {
}
