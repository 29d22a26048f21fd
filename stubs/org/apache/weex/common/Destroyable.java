// Stand-in for the Weex SDK (not served): a module the engine destroys with its instance.
package org.apache.weex.common;

public interface Destroyable {
    void destroy();
}
