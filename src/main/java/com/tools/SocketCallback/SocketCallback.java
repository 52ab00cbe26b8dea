/*
 * Runnable posted to the main thread that passes the SocketRunnable's verified client address, or
 * null if none was verified, to FinishScanListener.onDeviceConnect.
 */
package com.tools.SocketCallback;

import com.tortetec.util.FinishScanListener;

public class SocketCallback implements Runnable {

	FinishScanListener finishScanListener;
	SocketRunnable socketRunnable;

	SocketCallback(SocketRunnable socketRunnable,
			FinishScanListener finishScanListener) {
		this.socketRunnable = socketRunnable;
		this.finishScanListener = finishScanListener;
	}

	@Override
	public void run() {
		finishScanListener.onDeviceConnect(socketRunnable.ip);
	}

}
