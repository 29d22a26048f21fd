/*
 * Receives a broadcast, asks AppContext whether the network is connected, and passes that boolean
 * on through AppContext.sendNetworkBroadcast.
 */
package com.galdanex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdanex.app.AppContext;

/**
 * 网络状态广播接收器
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean networkStatus = AppContext.instance().isNetworkConnected();
		AppContext.instance().sendNetworkBroadcast(networkStatus);
	}

}
