/*
 * Collects the device password, connects to the device named by the "uid" extra, asks it to join a
 * hotspot, and then opens that hotspot on this phone. doOK either connects or, when already
 * connected, sends the phone-type and hotspot requests at once. The IOTC callbacks feed every
 * result into one Handler keyed by result code. On message 835 the handler drops the device
 * session, starts the soft AP and launches LanSearchUIDThread, which polls the LAN until the same
 * UID appears, stores it and returns its settings with RESULT_OK. A 60-second timer started by
 * doOK aborts the whole flow unless an error case or a successful search cancels it first.
 */
package com.tutk.IOTC.P2PCam264.DELUX;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tools.wifiListener.WifiAdmin;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.P2PCam264.object.MyCamera;
import com.tutk.IOTC.PackageManage.DatabaseManager;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.command.CustomCommand;
import com.tutk.IOTC.dialog.Custom_Ok_Dialog;
import com.tutk.IOTC.dialog.Custom_Prompt_Dialog;
import com.tutk.IOTC.st_LanSearchInfo;

import java.lang.reflect.Method;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AddDeviceActivity extends Activity implements IRegisterIOTCListener
{
	private EditText edt_password;
	private Custom_Prompt_Dialog mPromptDialog = null;
	private LanSearchUIDThread mLanSearchUIDThread = null;
	private Timer mTimer;
	private TimerTask mTimerTask = null;
	private MyCamera myCamera = null;
    private  WifiAdmin mWifiAdmin;
    private String mWifiSSID;
    private String mWifiPassword;
    private String dev_uid;
    private String dev_nickname="";
    private String view_pwd;
    /**
     * Used both as the key sent to the device and as the soft AP key in stratWifiAp, so the two
     * stay equal.
     */
    private String hotspotpwd="123456789";
    /**
     * onCreate replaces this with a name built from the MAC and a random number. The same value
     * goes to the device, to the AP config and to the "Hotspot" preferences.
     */
    private String hotspotid="TEST_123";
    /**
     * Passed back as "wifi_enc". onCreate sets it to 1 for a null or empty encryption type, 6 when
     * the type contains "WPA2", and 4 otherwise; it stays 4 when the phone is not on Wi-Fi.
     */
    private int wifi_enc=4;

	/**
	 * Created on the main thread, so callbacks that post here have their results handled on the UI
	 * thread. Session codes, channel codes and IO control types all share this one switch on
	 * msg.what.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			Bundle bundle = msg.getData();
			// Only IO control messages carry "data"; for session and channel messages this is
			// null, and only case 835 reads it.
			byte[] data = bundle.getByteArray("data");

			switch (msg.what)
			{
			case 2:
				Log.i("Kim", " hotspotid == " + hotspotid);

				// Channel 0 and the session must both be up before the two requests go out. This
				// is the same pair doOK sends when it finds the camera already connected.
				if(myCamera.isChannelConnected(0)&&myCamera.isSessionConnected()){
					Log.i("Kim", " ok Command ");
					myCamera.sendIOCtrl(0,
							1856,
							CustomCommand.SMsgAVIoctrlPhoneType.parseContent(0,(byte)1));
					myCamera.sendIOCtrl(0,
							834,
							CustomCommand.SMsgAVIoctrlSetWifiReq.parseContent(
									hotspotid.getBytes(),
									hotspotpwd.getBytes(),
									(byte) 0,
									(byte) 3));
				}

				break;
			// These error cases cancel the 60-second timer, so the timeout dialog never follows
			// the error dialog.
			case 5:
				stopTimeOutThread();
				dismissLoadingdlg();
				myCamera.disconnect();
				showDlg(getString(R.string.txt_error_password), 1);
				break;
			case 6:
				stopTimeOutThread();
				myCamera.disconnect();
				dismissLoadingdlg();
				showDlg(getString(R.string.txt_error_connect), 1);
				break;
			case 8:
				stopTimeOutThread();
				dismissLoadingdlg();
				myCamera.disconnect();
				break;
			case 10:
				stopTimeOutThread();
				myCamera.disconnect();
				dismissLoadingdlg();
				showDlg(getString(R.string.txt_error_password), 1);
				break;

            case 835:
                Log.i("Kim", " 2 result = "
                        + Packet.byteArrayToInt_Little(data, 0));

                // The listener is removed and the session closed before stratWifiAp turns client
                // Wi-Fi off.
                myCamera.unregisterIOTCListener(AddDeviceActivity.this);
                myCamera.disconnect();

                if (mPromptDialog != null) {
                    mPromptDialog
                            .updatestatus(getString(R.string.txt_add02));
                }
                // When the AP fails to start nothing more happens here; the still-running timer
                // later shows the timeout dialog.
                if (stratWifiAp()) {
                    saveHotspot(hotspotid);
                    startSearchThraed();
                }
                break;

			default:
				break;
			}
		}
	};

	/**
	 * Returns RESULT_CANCELED with an empty intent; the timeout dialog's button calls this.
	 */
	private void doCancel() {

		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	private void saveHotspot(String hotspot) {
		// Stores the hotspot name under "HotspotString" in the "Hotspot" preferences; commit
		// writes synchronously.
		SharedPreferences p = getSharedPreferences("Hotspot", 0);
		SharedPreferences.Editor e = p.edit();
		e.putString("HotspotString", hotspot);
		e.commit();
	}
	/**
	 * The range includes both ends. For 1000..9999, nextInt(9000) gives 0..8999, and adding 1000
	 * gives 1000..9999.
	 */
	private int getRandom(int min, int max){
		int number=0;
		Random rand=new Random();
		number=rand.nextInt(max-min+1)+min;
		return number;
	}

	private void doOK() {

		view_pwd = edt_password.getText().toString().trim();

		// An empty password returns before the timer or the connection starts.
		if (view_pwd.length() == 0) {

			showDlg(getResources().getText(R.string.tips_dev_security_code)
					.toString(), 1);
			dismissLoadingdlg();
			return;

		}

		// Starts the 60-second abort timer before any network work begins.
		startTimeOutThread();
		if (mPromptDialog == null) {
			mPromptDialog = new Custom_Prompt_Dialog(AddDeviceActivity.this,
					getString(R.string.txt_add01));
			mPromptDialog.setCanceledOnTouchOutside(false);
			mPromptDialog.setCancelable(false);
		}
		mPromptDialog.show();
		mPromptDialog.updatestatus(getString(R.string.txt_add01));

		// The camera is created once, with the password typed at that moment, and reused on later
		// taps.
		if (myCamera == null) {
			myCamera = new MyCamera(dev_nickname, dev_uid, "admin", view_pwd);
			myCamera.LastAudioMode = 1;

		}
		boolean connect_status = myCamera.isChannelConnected(0);
		boolean connect = myCamera.isSessionConnected();
		Log.i("Kim", " 1 channelConnected === " + connect_status);
		Log.i("Kim", " 1 sessionConnected === " + connect);
		if (connect_status&&connect) {
			myCamera.sendIOCtrl(0,
					1856,
					CustomCommand.SMsgAVIoctrlPhoneType.parseContent(0,(byte)1));
			myCamera.sendIOCtrl(0,
					834,
					CustomCommand.SMsgAVIoctrlSetWifiReq.parseContent(
							hotspotid.getBytes(),
							hotspotpwd.getBytes(),
							(byte) 0,
							(byte) 3));
		} else {
			// Registering first lets session and channel results reach the handler, where case 2
			// then sends the requests.
			myCamera.registerIOTCListener(this);
			myCamera.connect(dev_uid);
			myCamera.start(0, "admin", view_pwd);
		}
	}

	private void dismissLoadingdlg() {
		if (mPromptDialog != null)
			mPromptDialog.dismiss();

	}

    @SuppressLint("NewApi")
	private void showDlg(final String msg, final int wifi_set) {

		// Nothing is shown once the activity is finishing. Posting to the UI thread lets
		// background threads call this.
		if (!isFinishing()) {

			runOnUiThread(new Runnable() {
				public void run() {

					Custom_Ok_Dialog mCustomDialog = new Custom_Ok_Dialog(
							AddDeviceActivity.this, msg, getText(R.string.ok).toString(), wifi_set);
					mCustomDialog.setCanceledOnTouchOutside(false);
					mCustomDialog.getWindow().setWindowAnimations(
							R.style.setting_dailog_animstyle);
					mCustomDialog.show();
				}
			});
		}

	}

	/**
	 * Polls the LAN for the device after the soft AP starts. stopThread only clears the flag, so
	 * the loop exits at its next check, up to one sleep later.
	 */
	private class LanSearchUIDThread extends Thread {
		private boolean isContinueSearch = true;

		private void stopThread() {
			isContinueSearch = false;
		}

		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!isFinishing()) {
						if (mPromptDialog != null) {
							mPromptDialog
									.updatestatus(getString(R.string.txt_add03));
						}
					}

				}
			});


			Log.i("Kim", " 3 ");

			// Each pass searches the LAN, compares only the first result's UID with dev_uid, then
			// waits 1.5 seconds.
			while (isContinueSearch) {
				st_LanSearchInfo[] arrUID = Camera.SearchLAN();
				if (arrUID == null || arrUID.length == 0) {
					Log.i("Kim", "add device " + "---arrResp---" + " null ");
				} else {
					Log.i("Kim",
							"add device "
									+ "---arrResp---"
									+ new String(arrUID[0].UID).trim());
				}

				// The match turns the untrimmed UID bytes into a String, so they must equal
				// dev_uid exactly.
				if (arrUID != null && arrUID.length > 0
						&& dev_uid.equals(new String(arrUID[0].UID))) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (!isFinishing()) {
								if (mPromptDialog != null) {
									mPromptDialog
											.updatestatus(getString(R.string.txt_add04));
								}
							}

						}
					});
					// Cancelling the timer here keeps it from firing during the 5-second wait or
					// after finish.
					stopTimeOutThread();

					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					DatabaseManager mDatabaseManager = new DatabaseManager(AddDeviceActivity.this);
					mDatabaseManager.deleteData();
					// deleteData is called first. The row id that addDevice returns is passed back
					// as "db_id".
					long id = mDatabaseManager.addDevice(dev_nickname, dev_uid, "", "", "admin", view_pwd, 3, 0);
					// Account "admin", video quality 3 and channel 0 match what addDevice stored.
					// "dev_pwd" is left empty and the password goes in "view_pwd".
					Bundle bundle = new Bundle();
					bundle.putLong("db_id", id);
					bundle.putString("dev_nickname", dev_nickname);
					bundle.putString("dev_uid", dev_uid);
					bundle.putString("dev_name", "");
					bundle.putString("dev_pwd", "");
					bundle.putString("wifi_ssid", mWifiSSID);
					bundle.putString("wifi_password", mWifiPassword);
					bundle.putInt("wifi_enc", wifi_enc);
					bundle.putString("view_acc", "admin");
					bundle.putString("view_pwd", view_pwd);
					bundle.putInt("video_quality", 3);
					bundle.putInt("camera_channel", 0);

					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
					// Leaves the loop once the activity has been told to finish.
					break;
				}
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void startSearchThraed() {
		mLanSearchUIDThread = new LanSearchUIDThread();
		mLanSearchUIDThread.start();
	}

	private void stopSearchThraed() {
		if (mLanSearchUIDThread != null) {
			mLanSearchUIDThread.stopThread();
			mLanSearchUIDThread = null;
		}
	}

	/**
	 * Each call makes a new Timer whose task fires once after 60000 ms. It stops the search, then
	 * on the UI thread closes the progress dialog, stops and disconnects the camera, and shows a
	 * timeout dialog whose button calls doCancel.
	 */
	private void startTimeOutThread() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				stopSearchThraed();
				AddDeviceActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!isFinishing()) {
							dismissLoadingdlg();
							if (myCamera != null) {
								myCamera.stop(0);
								myCamera.disconnect();
								myCamera
										.unregisterIOTCListener(AddDeviceActivity.this);
							}

							Custom_Ok_Dialog mCustomDialog = new Custom_Ok_Dialog(
									AddDeviceActivity.this, getString(R.string.txt_time_out01)+"\n"+getString(R.string.txt_time_out02), getString(R.string.ok));
							mCustomDialog.getWindow().setWindowAnimations(
									R.style.setting_dailog_animstyle);
							mCustomDialog.setCanceledOnTouchOutside(false);
							mCustomDialog.show();
							// The listener is set through a static method, so it is registered on
							// the dialog class rather than on this instance.
							Custom_Ok_Dialog
									.registDialogListener(new Custom_Ok_Dialog.DialogListener() {

										@Override
										public void click(int value) {
											doCancel();

										}
									});

						}

					}
				});

			}
		};
		mTimer.schedule(mTimerTask, 60000);
	}

	/**
	 * Both fields are nulled after cancel, so repeated calls do nothing.
	 */
	private void stopTimeOutThread() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title bar is set before setContentView, and its views are found through the
		// activity's findViewById.
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.tutk_titlebar1);
		TextView tv = (TextView) findViewById(R.id.bar_text);
		tv.setTextColor(getResources().getColor(R.color.black));
		tv.setText(getString(R.string.txt_input_password));
		ImageButton btn = (ImageButton) findViewById(R.id.bar_right_imgBtn);
		btn.setBackgroundResource(R.drawable.tutk_btn_check);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doOK();
			}
		});

		ImageButton back_btn = (ImageButton) findViewById(R.id.bar_left_imgBtn);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setBackgroundResource(R.drawable.tutk_btn_back);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		setContentView(R.layout.add_device);
		edt_password = (EditText) findViewById(R.id.edt_password);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			dev_uid = bundle.getString("uid");
            mWifiAdmin = new WifiAdmin(AddDeviceActivity.this);
			Log.i("search", dev_uid);
		}


		// For example, if the colon-free MAC ends in "7C" and getRandom returns 4321, the name
		// becomes "GM_DVR 7C4321_s".
		String mac_address=mWifiAdmin.getMacAddress().toString().replace(":", "");
		mac_address=mac_address.substring(mac_address.length()-2,mac_address.length());
		hotspotid="GM_DVR "+mac_address+getRandom(1000,9999)+"_s";

		if (mWifiAdmin.getSSID().toString() != null) {
			if (mWifiAdmin.isWifi()) {
				// Quotes are stripped from the SSID before its encryption type is looked up.
				String wifi_ssid = mWifiAdmin.getSSID().toString()
						.replace("\"", "");
				String enc_ = mWifiAdmin.getEncType(wifi_ssid);
				if (enc_ == null) {
					wifi_enc = 1;
				} else if (enc_.length() == 0) {
					wifi_enc = 1;
				} else {
					if (enc_.contains("WPA2")) {
						wifi_enc = 6;
					} else {

						wifi_enc = 4;
					}
				}

			}
		}

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}
    /**
     * Client Wi-Fi is turned off first and stays off even when the reflective call fails.
     * getWifiApConfiguration and startSoftAp are hidden WifiManager methods. Any exception,
     * including a null config, yields false.
     */
    public Boolean stratWifiAp() {
        WifiManager mWifimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mWifimanager.setWifiEnabled(false);
        Boolean ret;
        try {
            Method method = mWifimanager.getClass().getMethod(
                    "getWifiApConfiguration");
            WifiConfiguration config = (WifiConfiguration) method
                    .invoke(mWifimanager);
            // Reuses the current AP configuration and replaces only the name and key, with the
            // same values already sent to the device.
            config.SSID = hotspotid;
            config.preSharedKey = hotspotpwd;

            config.status = WifiConfiguration.Status.ENABLED;
            Method method2 = mWifimanager.getClass().getMethod("startSoftAp",
                    WifiConfiguration.class);
            ret = (Boolean) method2.invoke(mWifimanager, config);

        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

	@Override
	protected void onDestroy() {
		// Teardown runs in this order: dialog, timer, search flag, then camera stop, disconnect
		// and unregister.
		super.onDestroy();
		dismissLoadingdlg();
		stopTimeOutThread();
		stopSearchThraed();
		if (myCamera != null) {
			myCamera.stop(0);

			myCamera.disconnect();
			myCamera.unregisterIOTCListener(this);
		}

	}

	/**
	 * Builds a config of type 1 when the saved password is empty and type 3 otherwise, then turns
	 * Wi-Fi on and adds the network.
	 */
	private void reconnectWifi(){
		WifiConfiguration wifi_;
		if (mWifiPassword.equals("")) {
			wifi_ = mWifiAdmin.CreateWifiInfo(mWifiSSID,
					mWifiPassword, 1);
		} else {
			wifi_ = mWifiAdmin.CreateWifiInfo(mWifiSSID,
					mWifiPassword, 3);
		}
		if (wifi_ != null) {
			mWifiAdmin.openWifi();
			mWifiAdmin.addNetwork(wifi_,Boolean.valueOf("true"));
		}
	}
	@Override
	public void receiveFrameData(final Camera camera, int avChannel,
			Bitmap bmp, boolean userTakenPicture) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) 
	{}

	/**
	 * Wraps the result code as msg.what, with the camera's UUID, so the handler processes it on
	 * the UI thread.
	 */
	@Override
	public void receiveSessionInfo(final Camera camera, int resultCode) {

		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

		Bundle bundle = new Bundle();
		bundle.putInt("avChannel", avChannel);

		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Forwards the IO control type as msg.what and the payload under "data", which case 835 reads.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int resultCode,
			byte[] data) {

		Bundle bundle = new Bundle();
		bundle.putInt("avChannel", avChannel);
		bundle.putByteArray("data", data);

		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
			boolean isIframe, int codecId) {
		
	}
}
