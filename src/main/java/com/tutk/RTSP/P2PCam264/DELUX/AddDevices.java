/*
 * Links the phone to a camera device by checking the phone's Wi-Fi and hotspot state, then reuses
 * a saved device, waits for the camera's network, or sends the phone's hotspot credentials to the
 * camera so it joins as a client. onResume schedules a delayed check that branches on
 * WifiAdmin.isDavWiFi() or on the hotspot state, and NetworkChangeReceiver repeats that branching
 * when connectivity changes. Slow work runs on plain threads (apConnectTask, loadSavedDevice),
 * which report back only by posting numbered messages to messageHandler. That handler runs on the
 * main thread, clears the loading animation, then shows a dialog or opens the next Activity. The
 * receiver and the delayed check are registered in onResume and removed in onPause, so the fields
 * holding them are null or current between those calls.
 */
package com.tutk.RTSP.P2PCam264.DELUX;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tortetec.module.function.NovatekAPI;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ClientScanResult;
import com.tortetec.util.FinishScanListener;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;
import com.tencent.bugly.crashreport.CrashReport;
import com.tools.SocketCallback.PostListener;
import com.tools.encryption.SimpleCrypto;
import com.tools.verify.CheckSN;
import com.tools.wifiListener.WIFI_AP_STATE;
import com.tools.wifiListener.WiFiApService;
import com.tools.wifiListener.WifiAdmin;
import com.tutk.RTSP.P2PCam264.settings.SecurityPasswordActivity;
import com.tutk.RTSP.dialog.Custom_Ok_Dialog;
import com.tutk.utils.WifiAPMgr;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class AddDevices extends Activity {
	public final String logTag = "lee AddDevices";
	/**
	 * Network name that NetworkChangeReceiver last acted on, so repeated connectivity broadcasts
	 * for the same network are ignored.
	 */
	private String lastSsid = "";
	private WifiAdmin wifiAdmin;
	/**
	 * Non-null only while registered; onPause and the receiver's own 0 branch unregister it and
	 * null the field, so unregisterReceiver is not called twice.
	 */
	private NetworkChangeReceiver receiver;
	/**
	 * When true, onResume skips the delayed check and reconnects directly.
	 */
	private boolean apSetupPending = false;
	/**
	 * Kept so that onPause can cancel the delayed check that onResume posts before it runs.
	 */
	private Runnable resumeCheck;
	/**
	 * Passed to NovatekAPI.checkDeviceConnect as the wait for the device to appear: 65 seconds.
	 */
	private final static int SCAN_TIMEOUT_MS = 65000;
	private ProgressDialog progressDialog;
	/**
	 * Values stored under "Edition" in the "Record" preferences; onResume reads them (default
	 * rtsp) to choose between loadSavedDevice and enterApp.
	 */
	private final static String EDITION_IOTC = "iotc";
	private final static String EDITION_RTSP = "rtsp";
	/**
	 * Set only when loading starts, so setLoadingState(false) checks it for null before stopping.
	 */
	private AnimationDrawable animation;
	private ImageView statusImage;
	private TextView versionText;
	private TextView versionInfoText;
	/**
	 * Decided once in onCreate; only when true does the title bar show a working back button.
	 */
	private boolean showBackButton = false;
	/**
	 * Reads the first line of /proc/<pid>/cmdline to get the process name; returns null if the
	 * file cannot be read or any error is thrown.
	 */
	private static String getProcessName(int pid){
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
			String processName = bufferedReader.readLine();
			// readLine gives null for an empty file, hence the check; trim strips the trailing NUL
			// padding of cmdline, since String.trim removes every character up to U+0020.
			if (!TextUtils.isEmpty(processName)) {
				processName = processName.trim();
			}
			return processName;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * true starts the frame animation held in the image background and shows the processing text;
	 * false stops it and restores the static picture. messageHandler calls it with false before
	 * handling each message.
	 */
	private void setLoadingState(boolean isLoading) {
		if(isLoading){
			statusImage.setBackgroundResource(R.drawable.ani_blue_onlineing);
			animation = (AnimationDrawable) statusImage.getBackground();
			animation.start();
			versionText.setText(getString(R.string.txt_processing));
			versionInfoText.setVisibility(View.GONE);
		}else {
			if(animation!=null) {
				animation.stop();
			}
			statusImage.setBackgroundResource(R.drawable.pic01);
		}
	}
	/**
	 * Casts the context to Activity and reports whether it is neither finishing nor destroyed;
	 * every dialog case in messageHandler checks this first.
	 */
	private boolean isActivityValid(Context context) {
		boolean validActivity = false;
		Activity activity = (Activity)context;
		if (!activity.isDestroyed() && !activity.isFinishing()) {
			validActivity = true;
		} else {
			Log.i("JDL", "Activity is invalid. isDestoryed-->" + activity.isDestroyed() + " isFinishing-->" + activity.isFinishing());
		}
		return validActivity;
	}
	/**
	 * Reacts to connectivity broadcasts while onResume's check is waiting for the phone to join
	 * the device's network, using the same isDavWiFi branching as the delayed check.
	 */
	public class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The name is read only when a BSSID exists; otherwise id stays null and nothing below
			// runs. Android wraps SSIDs in double quotes, so they are stripped.
			String id = wifiAdmin.getBSSID();
			if (id != null) {
				id = wifiAdmin.getSSID().replace("\"", "");
			}
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				switch (wifiState) {
					default:
						break;
				}
			}
			// The network info extra is not on every broadcast; without it the broadcast is
			// ignored.
			Parcelable extra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (extra != null) {
				NetworkInfo wifiInfo = (NetworkInfo) extra;
				NetworkInfo.State state = wifiInfo.getState();
				Log.i(logTag, "onReceive state == " + state + "  ssid == " + id);
				if (state == NetworkInfo.State.CONNECTED) {
					if (wifiInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						// Only a newly connected Wi-Fi network with a different name is handled;
						// lastSsid is updated first so a second broadcast for it does nothing.
						if (id != null && !id.equals(lastSsid)) {
							lastSsid = id;
							// Result 1 prompts with dialog 48 for two specific package names, else
							// enters the IOTC path; -1 prompts after 2 seconds; 0 starts the
							// hotspot setup.
							switch(wifiAdmin.isDavWiFi()) {
								case 1:
									String pkgname = getPackageName();
									if(pkgname.equalsIgnoreCase("com.naveco.dvr") || pkgname.equalsIgnoreCase("com.novatek.rtsp")) {
										Bundle bundle = new Bundle();
										Message msg = messageHandler.obtainMessage();
										msg.what = 48;
										msg.setData(bundle);
										messageHandler.sendMessage(msg);
									}
									else {
										enterApp();
									}
									break;
								case -1:
									Bundle bundle = new Bundle();
									Message msg = messageHandler.obtainMessage();
									msg.what = 48;
									msg.setData(bundle);
									messageHandler.sendMessageDelayed(msg, 2000);
									break;
								// The receiver unregisters itself before apConnectTask starts, so
								// later broadcasts cannot start a second setup thread.
								case 0:
									if (receiver != null) {
										AddDevices.this.unregisterReceiver(receiver);
										receiver = null;
									}
									setLoadingState(true);
									new Thread(apConnectTask).start();
									break;
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Records the IOTC edition, then opens the guide on first start (default true when unset) or
	 * the live view through an implicit intent whose category and MIME type come from the appCheck
	 * string. It finishes this Activity in both cases.
	 */
	public void enterApp() {
		SharedPreferences prefs = getSharedPreferences("UserGuide", 0);
		SharedPreferences.Editor editor = prefs.edit();
		Boolean stas = prefs.getBoolean("FirstStart", true);
		SharedPreferences peditor = getSharedPreferences("Record", 0);
		SharedPreferences.Editor prorecord = peditor.edit();
		prorecord.putString("Edition", EDITION_IOTC);
		prorecord.commit();
		if (stas) {
			Intent gotoapp = new Intent(AddDevices.this, GuideActivity.class);
			startActivity(gotoapp);
		} else {
			Intent intent = new Intent();
			intent.setAction("com.tutk.IOTC.P2PCam264.DELUX.LiveViewActivity");
			intent.addCategory(getResources().getString(R.string.appCheck));
			intent.setType(getResources().getString(R.string.appCheck)+"/"+EDITION_IOTC);
			startActivity(intent);
		}
		AddDevices.this.finish();
	}
	/**
	 * Reuses the device IP saved by an earlier successful setup; with none saved it posts 50 at
	 * once.
	 */
	public void loadSavedDevice() {
		SharedPreferences peditor = getSharedPreferences("device_info", 0);
    	final String device_ip = peditor.getString("device_ip", null);
		Log.e("lee device_ip", "  "+device_ip);
    	if (device_ip == null) {
			Log.e(logTag, "timeout!!");
			Bundle bundle = new Bundle();
			Message msg = messageHandler.obtainMessage();
			msg.what = 50;
			msg.setData(bundle);
			messageHandler.sendMessage(msg);
		} else {
			Util.setDeciceIP(device_ip);
			// The serial check runs off the main thread and reports by message: 42 opens the live
			// view, and 50 follows command 3036.
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (CheckSN.check()) {
						LiveViewActivity.debugMode = true;
	                    Bundle bundle = new Bundle();
	                    Message msgm = messageHandler.obtainMessage();
	                    msgm.what = 42;
	                    msgm.setData(bundle);
	                    messageHandler.sendMessage(msgm);
					} else {
						NovatekAPI.sendCommand(3036,new String[]{},false);
	                    Bundle bundle = new Bundle();
	                    Message msgm = messageHandler.obtainMessage();
	                    msgm.what = 50;
	                    msgm.setData(bundle);
	                    messageHandler.sendMessage(msgm);
					}
				}
			}).start();
		}
	}
    /**
     * Background setup: sends command 3035, authenticates, then lets checkDeviceConnect call
     * onPost, where the credentials are sent, and onDeviceConnect, where the result arrives. A
     * null command result posts 50, and a failed authentication sends 3036 and posts 46.
     */
    Runnable apConnectTask = new Runnable() {

		@Override
		public void run() {
            String result = NovatekAPI.sendCommand(3035,new String[] {},false);
            if(result==null) {
            	Bundle bundle = new Bundle();
                Message msg = messageHandler.obtainMessage();
                msg.what = 50;
                msg.setData(bundle);
                messageHandler.sendMessage(msg);
            }
            else if (CheckSN.authenticateSN(0)) {
                Log.d(logTag, "NVTKitModel ok");
                // Put back with resetWifiEventListener only on the two success branches further
                // down.
                NVTKitModel.removeWifiEventListener();
                Log.d(logTag, "checkDeviceConnect ");
                // Both listeners are handed over in this one call; the scan-result callback is
                // left empty.
                NovatekAPI.checkDeviceConnect(AddDevices.this, SCAN_TIMEOUT_MS, new FinishScanListener() {

                    @Override
                    public void onFinishScan(final ArrayList<ClientScanResult> clients) {
                    }

                    @Override
                    public void onDeviceConnect(String newip) {
                        // null means no device appeared within SCAN_TIMEOUT_MS: the hotspot is
                        // turned off if on and dialog 50 follows after 2 seconds.
                        if (newip == null) {
                            Log.e(logTag, "timeout!!");
                            if(wifiAdmin.isWifiApEnabled()) {
                            	wifiAdmin.closeWifiAp();
                            }
                            Bundle bundle = new Bundle();
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 50;
                            msg.setData(bundle);
                            messageHandler.sendMessageDelayed(msg, 2000);
                            return;
                        }
                        Log.d(logTag, "  dssss " + wifiAdmin.getWifiInfo());
                        // The new IP is set for Util, written to device_info so loadSavedDevice
                        // can reuse it, and the hotspot key mode is saved under "hotspot" for
                        // onPost.
                        Util.setDeciceIP(newip);
                        LiveViewActivity.debugMode = true;
        		        SharedPreferences peditor = AddDevices.this.getSharedPreferences("device_info", 0);
                        SharedPreferences.Editor edit = peditor.edit();
                        edit.putString("device_ip", newip);
                        edit.commit();
                        Log.e(logTag, "switch to AP mode, device new ip = " + newip);
        				SharedPreferences hotspotSave = AddDevices.this.getSharedPreferences("hotspot"
        						, 0);
        				hotspotSave.edit().putInt("keymode", wifiAdmin.getWifiApKey())
        						.apply();
                    	 // Started and then joined, so this callback does not return until the
                    	 // time sync and SSID check finish or fail.
                    	 Thread t = new Thread(new Runnable() {

         					@Override
         					public void run() {
         						try {
         							// Waits 1.5 seconds before the serial check.
         							Thread.sleep(1500);
         						} catch (InterruptedException e) {
         							e.printStackTrace();
         						}
         						if (CheckSN.check()) {
         					        // The formatter uses the device's default zone, so the string
         					        // is local time; e.g. a local time of 09:05:30 becomes times
         					        // {"09","05","30"}, and the date part splits on '-' the same
         					        // way into year, month and day.
         					        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
         					        cal.setTimeInMillis(System.currentTimeMillis());
         					        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
         					        sdf.setTimeZone(TimeZone.getDefault());
         					        String timestr = sdf.format(cal.getTime());
         					        String[] wyear = timestr.split(" ");
         					        String date = wyear[0];
         					        String time = wyear[1];
         					        String[] dates = date.split("-");
         					        String[] times = time.split(":");
                                    Log.d(logTag, "  "+timestr);
                                    NovatekAPI.sendCommand(3005,dates,false);
                                    NovatekAPI.sendCommand(3006,times,false);
         				            // The device's passphrase decides the result: non-null leads
         				            // to 42, null to 50.
         				            Map<String, String> ssidmap = NVTKitModel.qrySSID();
         				            ssidmap.get("ssid");
         				            String passwrod = ssidmap.get("passphrase");
         				            if(passwrod != null) {
         				            	// A passphrase equal to this fixed value also stores a
         				            	// fixed PASSWORD in device_info; both branches then wait 2
         				            	// seconds, restore the Wi-Fi event listener and post 42.
         				            	if(passwrod.equalsIgnoreCase("ead062b23d092c7b71971d2055f23ee0")) {
		        							SharedPreferences peditor = getSharedPreferences("device_info", 0);
		        	                		SharedPreferences.Editor edit = peditor.edit();
		        	                		edit.putString("PASSWORD", "12345678");
		        	                		edit.commit();
		        							try {
		        								Thread.sleep(2000);
		        							} catch (InterruptedException e) {
		        								e.printStackTrace();
		        							}
		        							NVTKitModel.resetWifiEventListener();
		                                    Bundle bundle = new Bundle();
		                                    Message msgm = messageHandler.obtainMessage();
		                                    msgm.what = 42;
		                                    msgm.setData(bundle);
		                                    messageHandler.sendMessage(msgm);
         				            	}
         				            	else {
		        							try {
		        								Thread.sleep(2000);
		        							} catch (InterruptedException e) {
		        								e.printStackTrace();
		        							}
		        							NVTKitModel.resetWifiEventListener();
		                                    Bundle bundle = new Bundle();
		                                    Message msgm = messageHandler.obtainMessage();
		                                    msgm.what = 42;
		                                    msgm.setData(bundle);
		                                    messageHandler.sendMessage(msgm);
         				            	}
         				            }
         				            else {
         	                            // No passphrase reported: shows the no-Wi-Fi dialog.
         	                            Bundle bundle = new Bundle();
         	                            Message msgm = messageHandler.obtainMessage();
         	                            msgm.what = 50;
         	                            msgm.setData(bundle);
         	                            messageHandler.sendMessage(msgm);
         				            }
         						}
         						else {
         	                        // Serial check failed after the device connected: posts 46,
         	                        // the failure dialog.
         	                        Bundle bundle = new Bundle();
         	                        Message msgm = messageHandler.obtainMessage();
         	                        msgm.what = 46;
         	                        msgm.setData(bundle);
         	                        messageHandler.sendMessage(msgm);
         						}
         					}
         				});
         		        t.start();
         		        try {
         					t.join();
         				} catch (InterruptedException e1) {
         					e1.printStackTrace();
         				}
                    }

                }, new PostListener() {

                    @Override
                    public void onPost(final int timeOut) {
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                    				WifiAPMgr apmgr = new WifiAPMgr(AddDevices.this);
                    				String brand = Build.BRAND.toLowerCase();
                    	            // Command 8020 carries the timeout given to onPost.
                    	            NovatekAPI.sendCommand(8020,new String[] {String.valueOf(timeOut)},false);
                                	String ssid0 = SimpleCrypto.encrypt(wifiAdmin.getWifiApSSID());
                                	String pwd0 = wifiAdmin.getWifiApPWD();	
                                	// An empty or null hotspot password is sent as the literal
                                	// string "null" rather than encrypted.
                                	String pwd1 = (pwd0!=null && pwd0.length()>0) ? SimpleCrypto.encrypt(pwd0) : "null";
                                	// On one specific brand the key mode comes from the value
                                	// saved in "hotspot" (default 1); elsewhere it is read live.
                                	// E.g. a stored 2 is sent as "2".
                                	String sKey = String.valueOf((brand.contains("vivo")) 
                        					? AddDevices.this.getSharedPreferences("hotspot", 0).getInt("keymode", 1)
                        					: wifiAdmin.getWifiApKey());
                                	Log.d(logTag, " key "+sKey);
                                	// Encrypted SSID, password and key mode go out in that order
                                	// as the three arguments of command 3032.
                                	NovatekAPI.sendCommand(3032,new String[] {ssid0,pwd1,sKey},false);
                                    // The 500 ms pauses space out station mode, reconnect and
                                    // closing Wi-Fi, so each step follows the one before it.
                                    Thread.sleep(500);
                                	NVTKitModel.set_station_mode(true);
                                    Thread.sleep(500);
                                	NVTKitModel.netReConnect();
                                    Thread.sleep(500); 
                 					wifiAdmin.closeWifi();
                                    Thread.sleep(1500);
        	            			// String concatenation puts the digits side by side: a timeOut
        	            			// of 30 logs "6500030", not 65030.
        	            			Log.e(logTag, "is AP Success  timeOut "+SCAN_TIMEOUT_MS + timeOut);
        	            			Log.d(logTag, " brand "+brand+", ssid:"+wifiAdmin.getWifiApSSID()+", pwd:"+wifiAdmin.getWifiApPWD());
        							boolean retval;
        							// On the same brand the hotspot is reconfigured with the
        							// current SSID and password; elsewhere it is simply enabled.
        							if (brand.contains("vivo")) {
        								Log.d(logTag, "######enableWifiAp");
        								retval = apmgr.reconfigureHotspot(AddDevices.this, 
        					                   wifiAdmin.getWifiApSSID(), wifiAdmin.getWifiApPWD());
        							} else {
        								retval = WifiAdmin.setWifiApEnabled(null, true);
        							}
        	            			Log.e(logTag, "is AP Success " + retval+ " timeOut "+SCAN_TIMEOUT_MS);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    messageHandler.sendEmptyMessage(50);
                                }
                            }
                        });
                        t.start();
                        try {
                            t.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
            	// Authentication failed: command 3036, then failure dialog 46.
            	NovatekAPI.sendCommand(3036,new String[]{},false);
                Bundle bundle = new Bundle();
                Message msg = messageHandler.obtainMessage();
                msg.what = 46;
                msg.setData(bundle);
                messageHandler.sendMessage(msg);
            }
        }
    };
	/**
	 * Sets up crash reporting with one of two app IDs chosen by package name.
	 */
	private void initCrashReport() {
		Context context = getApplicationContext();
		String packageName = context.getPackageName();
		String processName = getProcessName(android.os.Process.myPid());
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(
				context);
		// Reports are uploaded only from the main process, whose name equals the package name, or
		// when the process name could not be read.
		strategy.setUploadProcess(processName == null || processName.equals(packageName));
		if(packageName.equals("com.sl.smartdvr")) {
			CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID_1", false,strategy); 
		}else {
			CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID_2", false,strategy); 
		}
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back button is shown unless the launching component's class name equals, ignoring
        // case, one of these two names.
        String cls = getIntent().getComponent().getClassName();
        if(!cls.equalsIgnoreCase("SplashScreenActivity")
        		&& !cls.equalsIgnoreCase("GuideActivity") ) {
        	showBackButton = true;
        }
		Bundle bundle = getIntent().getExtras();
		// Any "OTA" extra, whatever its value, sets the OTA flag that onResume checks.
		if (bundle != null) {
			String nMode = bundle.getString("OTA");
			if (nMode != null) {
				WiFiApService.setOTA();
			}
		}
        // Keeps the screen on while setup runs, since setup can wait up to SCAN_TIMEOUT_MS.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.tutk_titlebar);
        actionBar.show();
        TextView title = (TextView) findViewById(R.id.bar_text);
        title.setText(getText(R.string.tutk_edit_device_name));
        title.setTextColor(getResources().getColor((R.color.app_title)));
        ImageButton back = (ImageButton) findViewById(R.id.bar_left_ibtn);
        
        if(showBackButton) {
            back.setVisibility(View.VISIBLE);
        	back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Removes the Wi-Fi event listener and stops the heartbeat before leaving.
					NVTKitModel.removeWifiEventListener();
					SocketHBModel.getSingleton().SocketHBStop();
					AddDevices.this.finish();
				}
        	});
        }
        // Must exist before onResume, which uses it and recreates it if null.
        wifiAdmin = new WifiAdmin(this);
    	initCrashReport();
        setContentView(R.layout.add_devices);
        versionText = (TextView) findViewById(R.id.tvVersion);
        versionInfoText = (TextView) findViewById(R.id.tvVersionInfo);
        statusImage = (ImageView)findViewById(R.id.img);
        WiFiApService.startService(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Dismisses any open OK dialog, then either shows the OTA reboot dialog or starts the
        // connection check.
        super.onResume();
        Log.i(logTag, "onResume");
        if(Custom_Ok_Dialog.getInstance() != null) {
        	Custom_Ok_Dialog.getInstance().dismiss();
        }
        if(WiFiApService.getOTA()) {
        	Bundle bundle = new Bundle();
        	Message msg = messageHandler.obtainMessage();
            msg.what = 2;
            msg.setData(bundle);
            messageHandler.sendMessage(msg);
        }
        else {
	        if(wifiAdmin == null) {
	        	wifiAdmin = new WifiAdmin(this);
	        }
	        // Direct reconnect: with isDavWiFi() == 0 it sends 3035 and authenticates on a worker
	        // thread; any other result prompts with dialog 48.
	        if(apSetupPending) {
	        	if(wifiAdmin.isDavWiFi()==0) {
	        		setLoadingState(true);
				    new Thread(new Runnable() {
		                 public void run() {
	                        NovatekAPI.sendCommand(3035,new String[] {},false);
	                        if (CheckSN.authenticateSN(0)) {
	                            Log.d(logTag, "NVTKitModel ok");
	                            
	                            // Creating NVTKitModel and starting LiveViewActivity are done on
	                            // the UI thread; the animation is stopped only if the heartbeat is
	                            // already running.
	                            runOnUiThread(new Runnable() {

	                            	public void run() {
	                				    new NVTKitModel(getApplicationContext());
	                            		if (NVTKitModel.isHeartbeat) {
		        	                        setLoadingState(false);
	                            		}
										Intent gotoapp = new Intent(
												AddDevices.this,
												LiveViewActivity.class);
										startActivity(gotoapp);
										AddDevices.this.finish();
									}
								});
	        	            } 
	        	            else {    	
	        	                NovatekAPI.sendCommand(3036,new String[] {},false);
	                            Bundle bundle = new Bundle();
	                            Message msgm = messageHandler.obtainMessage();
	                            msgm.what = 46;
	                            msgm.setData(bundle);
	                            messageHandler.sendMessage(msgm);
	        	            }
	        	         }        	         
	    			}).start();
	        	}
	        	else {
                    Bundle bundle = new Bundle();
                    Message msgm = messageHandler.obtainMessage();
                    msgm.what = 48;
                    msgm.setData(bundle);
                    messageHandler.sendMessage(msgm);
	        	}
	        }
	        else {
		        // Runs 2 seconds later unless onPause cancels it through resumeCheck.
		        messageHandler.postDelayed(resumeCheck = new Runnable() {
		        	@Override
		        	public void run() {
	        	// With the phone's hotspot already on, the recorded edition decides the path; an
	        	// edition matching neither constant does nothing after the animation starts.
	        	if(wifiAdmin.getWifiApState().equals(WIFI_AP_STATE.WIFI_AP_STATE_ENABLED)) {
			        setLoadingState(true);
	        		SharedPreferences peditor = getSharedPreferences("Record", 0);
		        	String edition = peditor.getString("Edition", EDITION_RTSP);
		        	if (edition.equals(EDITION_RTSP)) {
	        			loadSavedDevice();
		        	} else if(edition.equals(EDITION_IOTC)) {
	        			enterApp();	
	        		}
	        	}
	        	else {
		        	// Same three-way branching as NetworkChangeReceiver, but here the receiver is
		        	// registered for 1 (the two package names) and for -1, so a later change of
		        	// network is caught.
		        	switch(wifiAdmin.isDavWiFi()) {
			        	case 1:
			        		String pkgname = getPackageName();
			        		if(!(pkgname.equalsIgnoreCase("com.naveco.dvr") 
			        				|| pkgname.equalsIgnoreCase("com.novatek.rtsp"))) {
			        			enterApp();
			        		}
			        		else {
			                    Bundle bundle = new Bundle();
			                    Message msgm = messageHandler.obtainMessage();
			                    msgm.what = 48;
			                    msgm.setData(bundle);
			                    messageHandler.sendMessage(msgm);
			                    // waits for the phone to join the camera's Wi-Fi
			                    registerReceiver(receiver = new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			        		}
			        		break;
			        	case -1:
				            Bundle bundle = new Bundle();
				            Message msgm = messageHandler.obtainMessage();
				            msgm.what = 48;
				            msgm.setData(bundle);
				            messageHandler.sendMessageDelayed(msgm, 2000);
				            registerReceiver(receiver = new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				            break;
			        	// 0 starts the hotspot setup at once without registering the receiver.
			        	case 0:
			                setLoadingState(true);
			                new Thread(apConnectTask).start();
			        		break;
		        	}
	        	}
		        	}
		        }, 2000);
	        }
        }
    }

    @Override
    protected void onPause() {
        // Cancels the pending OTA and prompt messages, the delayed check and the receiver, so
        // nothing posted by onResume fires while paused.
        super.onPause();
        Log.i(logTag, "onPause");
        messageHandler.removeMessages(2);
        messageHandler.removeMessages(48);
        if(resumeCheck != null) {
        	messageHandler.removeCallbacks(resumeCheck);
        }
        if(receiver != null) {
        	unregisterReceiver(receiver);
        	receiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.i(logTag, "onWindowFocusChanged "+hasFocus);
    }

	/**
	 * Created during construction on the main thread, so its messages run there. Every message
	 * first stops the loading animation, then the code picks the dialog or next screen; the
	 * avChannel and data values read above are unused.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int avChannelIndex = bundle.getInt("avChannel");
			byte[] data = bundle.getByteArray("data");
			setLoadingState(false);
			Log.i(logTag, "IOCTR "+msg.what);
			switch (msg.what) {
			case 1:
	            // Opens the password screen with request code 1.
	            Intent intent = new Intent(AddDevices.this,
	                    SecurityPasswordActivity.class);
	            intent.putExtra("change_pwe", true);
	            AddDevices.this.startActivityForResult(intent, 1);
				break;
			case 2:
				// OTA reboot notice; its OK leads to message 50.
				if(!isActivityValid(AddDevices.this)) break; 
				if(Custom_Ok_Dialog.getInstance() != null && Custom_Ok_Dialog.getInstance().isShowing()) {
					Custom_Ok_Dialog.getInstance().dismiss();
				}
				Custom_Ok_Dialog custom_dialog = new Custom_Ok_Dialog(AddDevices.this,getString(R.string.otaupgrade_reboot_up),getString(R.string.ok));
				Custom_Ok_Dialog.registDialogListener(new Custom_Ok_Dialog.OkDialogListener() {
					@Override
					public void onDialogButton(int which) {
						// its OK leads on to the no-Wi-Fi dialog
						messageHandler.sendEmptyMessage(50);
					}
				});
				Log.d(logTag, " "+wifiAdmin.getWifiApState());
				custom_dialog.show();
				break;
			case 50:
				// No-Wi-Fi dialog; its OK opens the LAN Wi-Fi search with request code 1.
				if(!isActivityValid(AddDevices.this)) break; 
				if(Custom_Ok_Dialog.getInstance() != null && Custom_Ok_Dialog.getInstance().isShowing()) {
					Custom_Ok_Dialog.getInstance().dismiss();
				}
				custom_dialog = new Custom_Ok_Dialog(AddDevices.this,getString(R.string.txt_add_devices_nowifi),getString(R.string.ok));
				Custom_Ok_Dialog.registDialogListener(new Custom_Ok_Dialog.OkDialogListener() {
					@Override
					public void onDialogButton(int which) {
						Intent mlanintent = new Intent(AddDevices.this, LanWifiSearchActivity.class);
		        		AddDevices.this.startActivityForResult(mlanintent, 1);
					}
				});
				Log.d(logTag, " "+wifiAdmin.getWifiApState());
				custom_dialog.show();
				break;
			case 48:
				// Prompt to add a device; its OK also opens the LAN Wi-Fi search.
				if(!isActivityValid(AddDevices.this)) break; 
				if(Custom_Ok_Dialog.getInstance() != null && Custom_Ok_Dialog.getInstance().isShowing()) {
					Custom_Ok_Dialog.getInstance().dismiss();
				}
				custom_dialog = new Custom_Ok_Dialog(AddDevices.this,getString(R.string.txt_add_devices),getString(R.string.ok));
				Custom_Ok_Dialog.registDialogListener(new Custom_Ok_Dialog.OkDialogListener() {
					@Override
					public void onDialogButton(int which) {
						Intent mlanintent = new Intent(AddDevices.this, LanWifiSearchActivity.class);
		        		AddDevices.this.startActivityForResult(mlanintent, 1);
					}
				});
				Log.d(logTag, " "+wifiAdmin.getWifiApState());
				custom_dialog.show();
				break;
			case 46:
				// Failure dialog; the text comes from the "message" extra, else the default
				// failure string. The progress dialog is reused only to show a message with an OK
				// button.
				String MessageStr = bundle.getString("message", getString(R.string.Device_fali));
				progressDialog = new ProgressDialog(AddDevices.this);
				progressDialog.setMessage(MessageStr);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						getText(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				progressDialog.show();
				break;
			case 47:
				// Shown for an illegal device; its OK finishes this Activity.
				if(!isActivityValid(AddDevices.this)) break; 
				if(Custom_Ok_Dialog.getInstance() != null && Custom_Ok_Dialog.getInstance().isShowing()) {
					Custom_Ok_Dialog.getInstance().dismiss();
				}
				custom_dialog = new Custom_Ok_Dialog(AddDevices.this,getString(R.string.Illegal_equipment),getString(R.string.ok));
				Custom_Ok_Dialog.registDialogListener(new Custom_Ok_Dialog.OkDialogListener() {
					@Override
					public void onDialogButton(int which) {
						AddDevices.this.finish();
					}
				});
				Log.d(logTag, " "+wifiAdmin.getWifiApState());
				custom_dialog.show();
				break;
			case 42:
				// Success: records the RTSP edition so the next onResume takes the saved-device
				// path, then opens the live view and finishes.
				SharedPreferences peditor1 = getSharedPreferences("Record", 0);
				SharedPreferences.Editor prorecord = peditor1.edit();
				prorecord.putString("Edition", EDITION_RTSP);
				prorecord.commit();
				Intent gotoapp = new Intent(AddDevices.this, LiveViewActivity.class);
				startActivity(gotoapp);
				AddDevices.this.finish();
				break;
			case 43:
				// Same as 46 but with the no-device string as default text.
				MessageStr = bundle.getString("message", getString(R.string.Live_NOT_Device));
				progressDialog = new ProgressDialog(AddDevices.this);
				progressDialog.setMessage(MessageStr);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						getText(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				progressDialog.show();
				break;
			case 41:
				// Expects the new IP as a String in msg.obj, applies it, then forwards the same
				// bundle as 42.
				String newip = (String) msg.obj;
				Util.setDeciceIP(newip);
				Log.e(logTag, "switch to AP mode, device new ip = " + newip);
				Message msgm = messageHandler.obtainMessage();
				msgm.what = 42;
				msgm.setData(bundle);
                messageHandler.sendMessage(msgm);
				break;
			default:
				break;
			}
			return false;
		}
	});
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(logTag, "onActivityResult");
		if (requestCode == 1) {
			Log.i(logTag, "quit " + resultCode);
			switch (resultCode) {
			case Activity.RESULT_OK:
				if(Custom_Ok_Dialog.getInstance() != null) {
					Custom_Ok_Dialog.getInstance().dismiss();
				}
				break;
			case 5: {
				Log.i(logTag, "quit");
				break;
			}
			default:
				break;
			}
		}
		else if (requestCode == 1) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				String bundle = data.getStringExtra("new");
				break;
			default:
				break;
			}
		}
	}
}
