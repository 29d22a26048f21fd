// Stand-in for the Weex SDK (not served): makes the host's websocket adapters.
package org.apache.weex.appfram.websocket;

public interface IWebSocketAdapterFactory {
    IWebSocketAdapter createWebSocketAdapter();
}
