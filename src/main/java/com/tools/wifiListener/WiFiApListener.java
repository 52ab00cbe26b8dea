package com.tools.wifiListener;

/**
 * Callbacks for hotspot state and device connection; WiFIApObserver acts on the state value 13.
 */
public interface WiFiApListener {
	/**WIFI_AP热点关闭中*/
	int WIFI_AP_CLOSEING = 10;
	/**WIFI_AP热点关闭成功*/
	int WIFI_AP_CLOSE_SUCCESS = 11;
	/**WIFI_AP热点开启中*/
	int WIFI_AP_OPENING = 12;
	/**WIFI_AP热点开启成功*/
	int WIFI_AP_OPEN_SUCCESS=13;

	void onDeviceConnect(boolean connected);

	void stateChanged(int state);

}
