/*
 * Receives a string reply sent back across the JavaScript bridge.
 */
package com.handmark.pulltorefresh.library.jsbridge;

public interface CallBackFunction {
	void onCallBack(String data);
}
