/*
 * Posted to the main thread, this passes the waiter's clientAddress to onDeviceConnect; that
 * address is null when no client matched.
 */
package com.tortetec.nvtkit;

import com.tortetec.util.FinishScanListener;

class ConnectNotifier implements Runnable {
	private final FinishScanListener listener;
	final ClientConnectionWaiter owner;

	ConnectNotifier(ClientConnectionWaiter owner, FinishScanListener listener) { 
		this.owner = owner;
		this.listener = listener;
	}

	public void run() {
		listener.onDeviceConnect(owner.clientAddress);
	}
}
