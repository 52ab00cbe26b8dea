package com.tortetec.nvtkit;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.tools.wifiListener.WifiAdmin;
import com.tortetec.util.FinishScanListener;
import com.tortetec.util.Util;

/**
 * Holds the application context for the kit's Wi-Fi and hotspot calls (handed on to WifiAdmin)
 * and for its client checks: ClientConnectionWaiter waits for the camera to call back, and
 * ArpTableScanner lists the hotspot's clients. Both report on the main looper.
 */
class AppContextHolder {
	/** How long ClientConnectionWaiter waits for the camera to call back, in milliseconds. */
	private static final int CONNECT_TIMEOUT_MS = 40000;

	static Context context;

	AppContextHolder(Context context) {
		AppContextHolder.context = context.getApplicationContext();
	}

	private static WifiAdmin wifiAdmin() {
		return new WifiAdmin(context);
	}

	static boolean setWifiEnabled(boolean enabled) {
		return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enabled);
	}

	static boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
		// WifiAdmin's static switch works with the context its last instance was made with
		wifiAdmin();
		return WifiAdmin.setWifiApEnabled(wifiConfig, enabled);
	}

	static Util.WIFI_AP_STATE getWifiApState() {
		return Util.WIFI_AP_STATE.valueOf(wifiAdmin().getWifiApState().name());
	}

	static String getWifiApSSID() {
		return wifiAdmin().getWifiApSSID();
	}

	static String getWifiApPWD() {
		return wifiAdmin().getWifiApPWD();
	}

	static String getDeviceMac() {
		return wifiAdmin().getDeviceMac();
	}

	/**
	 * Waits on the phone's port 7777 for the camera at remoteIp to call back and say its address;
	 * the listener gets that address, or null when none came in time.
	 */
	static void checkDeviceConnect(String remoteIp, int remotePort, FinishScanListener listener) {
		new Thread(new ClientConnectionWaiter(CONNECT_TIMEOUT_MS, listener)).start();
	}

	static void getClientList(boolean isOnlyReachables, int timeOutMillis, FinishScanListener listener) {
		new Thread(new ArpTableScanner(timeOutMillis, isOnlyReachables, listener)).start();
	}
}
