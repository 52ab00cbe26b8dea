package com.tortetec.nvtkit;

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
