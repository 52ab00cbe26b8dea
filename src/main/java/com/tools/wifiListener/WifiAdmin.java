package com.tools.wifiListener;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.tortetec.util.Util;
import com.tutk.utils.WifiAPMgr;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi over Android's WifiManager: the connection, scans and networks to join, and
 * whether the phone is on the camera's Wi-Fi. The hotspot part hands on to WifiAPMgr.
 */
public class WifiAdmin {
	private static final String TAG = "WifiAdmin";
	/** The context of the last instance; the static hotspot switch works with it. */
	private static Context appContext;

	private WifiManager mWifiManager;
	private List<ScanResult> mWifiList;

	public WifiAdmin(Context context) {
		appContext = context.getApplicationContext();
		mWifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
	}

	/* ---- hotspot ---- */

	/**
	 * Turns the hotspot on with wifiConfig's name and key, or with its current ones when wifiConfig
	 * is null, or turns it off.
	 */
	public static boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
		WifiAPMgr apMgr = new WifiAPMgr(appContext);
		if (!enabled)
			return apMgr.disableWifiAp(appContext);
		if (wifiConfig == null)
			wifiConfig = getWifiApConfiguration(appContext);
		return wifiConfig != null && apMgr.createHotspot(appContext, wifiConfig.SSID, wifiConfig.preSharedKey);
	}

	public boolean isWifiApEnabled() {
		return new WifiAPMgr(appContext).isWifiApOn();
	}

	public void closeWifiAp() {
		new WifiAPMgr(appContext).disableWifiAp(appContext);
	}

	public WIFI_AP_STATE getWifiApState() {
		return WIFI_AP_STATE.valueOf(new WifiAPMgr(appContext).getWifiApState().name());
	}

	public String getWifiApSSID() {
		WifiConfiguration config = getWifiApConfiguration(appContext);
		return config == null ? null : config.SSID;
	}

	public String getWifiApPWD() {
		WifiConfiguration config = getWifiApConfiguration(appContext);
		return config == null ? null : config.preSharedKey;
	}

	/** The hotspot's key management (a WifiConfiguration.KeyMgmt value). */
	public int getWifiApKey() {
		WifiConfiguration config = getWifiApConfiguration(appContext);
		if (config == null || config.allowedKeyManagement.isEmpty())
			return WifiConfiguration.KeyMgmt.NONE;
		return config.allowedKeyManagement.nextSetBit(0);
	}

	/** The hotspot's configuration, which WifiManager keeps behind a hidden method. */
	private static WifiConfiguration getWifiApConfiguration(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
			Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
			return (WifiConfiguration) method.invoke(wifiManager);
		} catch (Exception e) {
			Log.e(TAG, "no hotspot configuration: " + e);
			return null;
		}
	}

	/* ---- Wi-Fi ---- */

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled())
			mWifiManager.setWifiEnabled(true);
	}

	public void closeWifi() {
		if (mWifiManager.isWifiEnabled())
			mWifiManager.setWifiEnabled(false);
	}

	/** True when the phone is connected over Wi-Fi. */
	public boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	/**
	 * 0 when the phone is on the camera's Wi-Fi (its gateway is the camera), 1 when on another
	 * Wi-Fi, -1 when on none.
	 */
	public int isDavWiFi() {
		if (!isWifi())
			return -1;
		int gateway = mWifiManager.getDhcpInfo().gateway;
		String address = (gateway & 0xff) + "." + (gateway >> 8 & 0xff) + "." + (gateway >> 16 & 0xff) + "." + (gateway >> 24 & 0xff);
		return address.equals(Util.getDeciceIP()) ? 0 : 1;
	}

	public WifiInfo getWifiInfo() {
		return mWifiManager.getConnectionInfo();
	}

	/** The network's name, in quotes as Android gives it. */
	public String getSSID() {
		return mWifiManager.getConnectionInfo().getSSID();
	}

	/** The access point's address, null when not connected. */
	public String getBSSID() {
		return mWifiManager.getConnectionInfo().getBSSID();
	}

	/** The phone's own Wi-Fi address. */
	public String getMacAddress() {
		return mWifiManager.getConnectionInfo().getMacAddress();
	}

	/** The address of the access point the phone is on: the camera's, on the camera's Wi-Fi. */
	public String getDeviceMac() {
		return getBSSID();
	}

	/* ---- scans and networks ---- */

	/** Asks for a new scan. */
	public void scanWifi() {
		mWifiManager.startScan();
	}

	/** Asks for a new scan and takes the results there are now. */
	public void startScan() {
		mWifiManager.startScan();
		mWifiList = mWifiManager.getScanResults();
	}

	public List<ScanResult> getWifiList() {
		if (mWifiList == null)
			mWifiList = mWifiManager.getScanResults();
		return mWifiList;
	}

	public String[] getWifiListsSSID() {
		List<String> names = new ArrayList<String>();
		for (ScanResult result : getWifiList())
			names.add(result.SSID);
		return names.toArray(new String[0]);
	}

	/** "WPA2", "WPA", "WEP" or "" (open) for a scanned network, null when it was not seen. */
	public String getEncType(String ssid) {
		for (ScanResult result : getWifiList()) {
			if (result.SSID.equals(ssid)) {
				String caps = result.capabilities;
				if (caps.contains("WPA2") || caps.contains("RSN"))
					return "WPA2";
				if (caps.contains("WPA"))
					return "WPA";
				return caps.contains("WEP") ? "WEP" : "";
			}
		}
		return null;
	}

	/** A network to join: type 1 is open, 3 is WPA with the password. */
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (type == 3) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	/** Adds the network and enables it, leaving the others enabled unless disableOthers. */
	public boolean addNetwork(WifiConfiguration config, boolean disableOthers) {
		int netId = mWifiManager.addNetwork(config);
		return netId != -1 && mWifiManager.enableNetwork(netId, disableOthers);
	}
}
