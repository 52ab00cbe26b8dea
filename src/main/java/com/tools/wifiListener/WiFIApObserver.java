/*
 * Fans Wi-Fi and hotspot state out to registered listeners and, in reconnect mode, watches for the
 * device to join the hotspot. NetworkConnectChangedReceiver calls stateChanged. When
 * WiFiApService.isChonglian is true and the state is WIFI_AP_OPEN_SUCCESS, it starts
 * NovatekAPI.checkDeviceConnect, whose onDeviceConnect stores the device IP and notifies the
 * callback and the listeners. It then passes the state to every listener in all cases. Listeners
 * sit in a HashSet, so a duplicate registration is ignored.
 */
package com.tools.wifiListener;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortetec.module.function.NovatekAPI;
import com.tortetec.util.ClientScanResult;
import com.tortetec.util.FinishScanListener;
import com.tortetec.util.Util;
import com.tools.SocketCallback.PostListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class WiFIApObserver implements WiFiApListener {
	private HashSet<WiFiApListener> listenerSet;
	private WifiAdmin mWifiAPUtil;
	Context context;
	boolean isStar=true;
	private WifiApCallback callback;
	public WiFIApObserver(Context context) {
		this.context = context;
		listenerSet=new HashSet<WiFiApListener>();
		mWifiAPUtil = new WifiAdmin(context);
	}
	public void addWiFiAPListener(WiFiApListener listener) {
		if(!listenerSet.contains(listener)) {
			listenerSet.add(listener);
		}
	}
	public void removeWiFiAPListener(WiFiApListener listener) {
		if(listenerSet.contains(listener)) {
			listenerSet.remove(listener);
		}
	}
	public void clearWiFiAPListener() {
		listenerSet.clear();
	}
	@Override
	public void stateChanged(int state) {
		if (WiFiApService.isChonglian) {
			if (state == WIFI_AP_OPEN_SUCCESS) {//wifi热点打开后检查设备是否连上
				// 40000 is passed through to checkDeviceConnect as given.
				NovatekAPI.checkDeviceConnect(context, 40000, new FinishScanListener() {
					@Override
					public void onFinishScan(ArrayList<ClientScanResult> mArrayList) {
					}

					@Override
					public void onDeviceConnect(String deviceIP) {
						boolean connect = false;

						// A found IP is saved under device_ip in device_info preferences and in
						// Util before anyone is notified.
						if (deviceIP != null) {
							SharedPreferences sp_info = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp_info.edit();
							editor.putString("device_ip", deviceIP);
							editor.commit();
							Util.setDeciceIP(deviceIP);

							// The calling thread blocks for about one second on join; connect
							// becomes true even if that wait is interrupted.
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							});
							thread.start();
							try {
								thread.join();
								connect = true;
							} catch (InterruptedException e) {
								e.printStackTrace();
								connect = true;
							}
							if (callback != null) {
								callback.onDeviceConnect();
							}
						}

						// When no IP was found, listeners receive false.
						Iterator<WiFiApListener> iterator = listenerSet.iterator();
						while (iterator.hasNext()) {
							WiFiApListener listener = iterator.next();
							listener.onDeviceConnect(connect);
						}
					}
				}, new PostListener() {
					@Override
					public void onPost(int what) {

					}
				});
			}
		}

		// Runs right after the device check is started, so listeners see the state change before
		// any connection result arrives.
		Iterator<WiFiApListener> iterator=listenerSet.iterator();
		while(iterator.hasNext()) {
			WiFiApListener listener=iterator.next();
			listener.stateChanged(state);
		}
	}

	/**
	 * WiFiApService.setWifiApCallback reaches this only when its observer exists.
	 */
	public void setWifiApCallback(WifiApCallback callback){
		this.callback=callback;
	}

	@Override
	public void onDeviceConnect(boolean connected) {

	}


}
