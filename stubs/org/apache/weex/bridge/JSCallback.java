// Stand-in for the Weex SDK (not served): the page's callback handed to a module method.
package org.apache.weex.bridge;

public interface JSCallback {
    /** Answers once; the callback is used up. */
    void invoke(Object data);

    /** Answers and stays usable for further answers. */
    void invokeAndKeepAlive(Object data);
}
