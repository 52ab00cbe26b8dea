/*
 * Holds the shared observer and receiver in static fields and keeps the receiver registered while
 * the service runs. startService must come first: it stores the context, creates a new
 * WiFIApObserver, which replaces any earlier observer and its listeners, and starts the service.
 * onCreate registers the receiver for hotspot and connectivity broadcasts, and onDestroy
 * unregisters it and clears the listeners. The static listener methods use the observer directly,
 * so it must already exist.
 */
package com.tools.wifiListener;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

public class WiFiApService extends Service {
	private static String TAG = "WiFiAPService";
	private static WiFIApObserver wiFiAPObserver;
	private static NetworkConnectChangedReceiver wifiReceiver;
	public static String ACTION_START_SERVICE = "action_start_service";
	public static String ACTION_STOP_SERVICE = "action_stop_service";
	private static boolean OTA=false;
	public static boolean isChonglian=false;
	/**
	 * LicenseAsyncTask clears this flag, so the license check runs at most once per process.
	 */
	public static boolean isSNCheck = true;
	private static WifiApCallback callback;
	private static Context context;

	static {
		// One receiver instance for the life of the class, so register and unregister always act
		// on the same object.
		wifiReceiver = new NetworkConnectChangedReceiver();
	}

	public static void startService(Context context) {
		WiFiApService.context=context;
		wiFiAPObserver=new WiFIApObserver(context);
		Intent intent=new Intent(context, WiFiApService.class);
		intent.setAction(ACTION_START_SERVICE);
		context.startService(intent);
	}
	public static void stopService(Context context) {
		Intent intent=new Intent(context, WiFiApService.class);
		intent.setAction(ACTION_STOP_SERVICE);
		context.startService(intent);
	}
	public static void addWiFiAPListener(WiFiApListener wiFiAPListener) {
		wiFiAPObserver.addWiFiAPListener(wiFiAPListener);
	}
	public static void removeWiFiAPListener(WiFiApListener wiFiAPListener) {
		wiFiAPObserver.removeWiFiAPListener(wiFiAPListener);
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		//注冊WIFI熱點狀態監聽
		IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  // the network: starts the licence check
		// Only hotspot and connectivity actions are registered here.
		registerReceiver(wifiReceiver, filter);
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		unregisterReceiver(wifiReceiver);
		if (wiFiAPObserver != null) {
			wiFiAPObserver.clearWiFiAPListener();
		}
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// The start action only keeps the service running; the stop action calls stopSelf, which
		// leads to onDestroy.
		if (intent.getAction().equals(ACTION_START_SERVICE)) {
		}else if (intent.getAction().equals(ACTION_STOP_SERVICE)) {
			stopSelf();
		}
		// Asks the system to redeliver the last start intent if the process is killed.
		return START_REDELIVER_INTENT;

	}
	public static WiFIApObserver getWiFIApObserver() {
		return wiFiAPObserver;
	}

	public static void setWifiApCallback(WifiApCallback callback){
		if(wiFiAPObserver!=null){
			wiFiAPObserver.setWifiApCallback(callback);
		}
	}

	/**
	 * Once set, OTA stays true; nothing here clears it.
	 */
	public static void setOTA(){
		OTA=true;
	}

	public static boolean getOTA(){
		return OTA;
	}

	public static Context getContext(){
		return context;
	}


}
