/*
 * Lists neighbouring hosts from the kernel ARP table on a worker thread. run reads /proc/net/arp,
 * keeps rows whose fourth column looks like a MAC address and probes each IP with isReachable. It
 * then posts the gathered list to the listener through a Handler on the main looper of
 * AppContextHolder.context.
 */
package com.tortetec.nvtkit;

import android.os.Handler;
import android.util.Log;

import com.tortetec.util.ClientScanResult;
import com.tortetec.util.FinishScanListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

class ArpTableScanner implements Runnable {
	private final int reachTimeout;
	private final boolean skipUnreachable;
	private final FinishScanListener listener;

	ArpTableScanner(int reachTimeout, boolean skipUnreachable, FinishScanListener listener) { 
		this.reachTimeout = reachTimeout;
		this.skipUnreachable = skipUnreachable;
		this.listener = listener;
	}
	
	public void run() {
		ArrayList<ClientScanResult> scanResults = new ArrayList<ClientScanResult>();
		BufferedReader br = null;
		
		try {
			br = new BufferedReader(new FileReader("/proc/net/arp"));
			String line = null;
			while ((line = br.readLine()) != null) {
				String[] splitted = line.split(" +");
				if ((splitted != null) && splitted.length >= 4) {
					String ipAddress = splitted[0];
					
					String macAddress = splitted[3];
					// The header line splits into "IP", "address", "HW", "type" and so on, so its
					// fourth field "type" fails this pattern and the header is never taken for a
					// host.
					if (macAddress.matches("..:..:..:..:..:..")) {
						boolean isReachable = InetAddress.getByName(ipAddress).isReachable(reachTimeout);
						if ((skipUnreachable) && (!isReachable))
							continue;
						ClientScanResult clientScanResult = new ClientScanResult(splitted[0], splitted[3], splitted[5], isReachable);
						scanResults.add(clientScanResult);
					}
				}
			}
		} catch (Exception e) {
			Log.e(getClass().toString(), e.toString());
		} finally {
			// the reader stays null when the ARP table could not be opened
			if (br != null) {
				try {
					br.close();
				} catch (IOException e2) {
					Log.e(getClass().toString(), e2.getMessage());
				}
			}
		}
		// This runs after the read ends normally or by an exception, such as one thrown by a
		// single probe, so the listener still gets whatever was gathered, possibly an empty list.
		new Handler(AppContextHolder.context.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onFinishScan(scanResults);
			}
		});
	}
}
