/*
 * Turns system network broadcasts into calls on the shared observer, and starts the license check
 * service when a mobile or Wi-Fi network is connected. onReceive branches on the intent action.
 * Wi-Fi and hotspot broadcasts pass the integer state from the extra to the observer held by
 * WiFiApService. A network-state broadcast passes the ordinal of its NetworkInfo state. A
 * connectivity broadcast asks ConnectivityManager for both network types. The field is refreshed
 * from WiFiApService only in the Wi-Fi and hotspot branches, so the network-state branch uses
 * whatever observer was stored last.
 */
package com.tools.wifiListener;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    WiFIApObserver wiFiAPObserver;
	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		switch (action) {
		
			case WifiManager.WIFI_STATE_CHANGED_ACTION:   //wifi状态改变
				int wifiState=intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				// The observer is looked up again on each broadcast because
				// WiFiApService.startService replaces it; it stays null until that has run, hence
				// the check.
				wiFiAPObserver=WiFiApService.getWiFIApObserver();
				if(null!=wiFiAPObserver) {
					wiFiAPObserver.stateChanged(wifiState);
				}
				switch(wifiState){
					default:
						break;
				}
				break;
		
			case WifiManager.NETWORK_STATE_CHANGED_ACTION://网络连接状态改变
		
		
				Parcelable parcelableExtra=intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				//wifi连接上与否
				if(null!=parcelableExtra){
					NetworkInfo networkInfo=(NetworkInfo) parcelableExtra;
					State state=networkInfo.getState();
					boolean connected=(state== State.CONNECTED);
					if(null!=wiFiAPObserver) {
						// Listeners receive the position of the State enum rather than a
						// WifiManager code; for example, CONNECTED arrives as 1.
						wiFiAPObserver.stateChanged(state.ordinal());
					}
				}
		
				break;
			case "android.net.wifi.WIFI_AP_STATE_CHANGED"://wifi热点的开关状态改变
				// The hotspot state is read under the EXTRA_WIFI_STATE key and falls back to 0
				// when the extra is absent.
				int wifiApState=intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				wiFiAPObserver=WiFiApService.getWiFIApObserver();
				if(null!=wiFiAPObserver) {
					wiFiAPObserver.stateChanged(wifiApState);
				}
				break;

			case ConnectivityManager.CONNECTIVITY_ACTION:
				/**
				 *descriptton：网络改变
				 */
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				// 设备可能没有移动网络，此时 getNetworkInfo 返回 null
				if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())) {

				} else {
					// Reached only when at least one of the two networks reports connected;
					// CHECK_RECEIVE_TAG is the one action that RTSP_Check_IntentService passes on
					// to its service.
					Intent intent2 = new Intent();
					intent2.setAction(RTSP_Check_IntentService.CHECK_RECEIVE_TAG);
					RTSP_Check_IntentService.runIntentInService(context, intent2);
					// The result code matters only to a sender of an ordered broadcast.
					setResult(Activity.RESULT_OK, null, null);
				}

				break;
			default:
				break;
			}
	
	
	
	}
	
	/**
	 * Any observer injected here is overwritten by WiFiApService's observer at the next Wi-Fi or
	 * hotspot broadcast.
	 */
	public void setWiFIApObserver(WiFIApObserver wiFiAPObserver){
		this.wiFiAPObserver=wiFiAPObserver;
	}

}
