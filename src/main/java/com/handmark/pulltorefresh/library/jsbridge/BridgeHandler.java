/*
 * Handles a bridge message's data, replying through the given CallBackFunction.
 */
package com.handmark.pulltorefresh.library.jsbridge;

public interface BridgeHandler {

	void handler(String data, CallBackFunction function);

}
