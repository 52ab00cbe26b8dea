/*
 * Runs a firmware update for a device that the phone reaches over Wi-Fi. On open, a background
 * thread asks the device for its SSID, passphrase and current firmware version, and an
 * UpdateChecker supplies a firmware version and download URL, which are kept in static fields. The
 * upgrade button compares the two versions. It then either uploads an existing FW55WIFI.bin from
 * external storage or first fetches it with FirmwareDownloader. The download and upload threads
 * report through progressHandler, which drives the download dialog. Leaving by back or the
 * title-bar button tries to rejoin the device's SSID when the phone is on another network.
 */
package com.tutk.RTSP.P2PCam264.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.naveco.dvr.R;
import com.tortetec.module.function.NovatekAPI;
import com.tortetec.module.function.XmlParser;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;
import com.tools.wifiListener.WifiAdmin;
import com.tutk.RTSP.P2PCam264.DELUX.LiveViewActivity;
import com.tutk.RTSP.dialog.Custom_Download_Dialog;
import com.tutk.RTSP.dialog.Custom_OkCancle_Dialog;
import com.tutk.RTSP.dialog.Custom_Ok_Dialog;
import com.tutk.RTSP.dialog.Custom_Prompt_Dialog;

import app.update.UpdateChecker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Implements OkDialogListener so that dialogs which register this activity route their button
 * presses to onDialogButton.
 */
public class OTAUpGradeActivity extends Activity implements Custom_Ok_Dialog.OkDialogListener {

	private final String logTag 			= "OTA";
	/**
	 * Message codes for progressHandler: MSG_PROGRESS (0x199, 409) is sent once per transferred
	 * chunk, and MSG_DOWNLOAD_DONE (0x200, 512) once after a finished download. progressHandler
	 * also handles the literal 100, meaning "leave"; the three reserved codes have no case there.
	 */
	public static final int MSG_PROGRESS 				= 0x199;
	public static final int MSG_DOWNLOAD_DONE 			= 0x200;
	public static final int MSG_RESERVED_513			= 0x201;
	public static final int MSG_RESERVED_514 			= 0x202;
	public static final int MSG_RESERVED_515 			= 0x203;
			
	public TextView titleText;
	/**
	 * Static so the anonymous callback built in initOtaHelper can reach it as
	 * OTAUpGradeActivity.otaHelper; each call to initOtaHelper replaces it.
	 */
	public static UpdateChecker otaHelper = null;
	
	public Custom_Download_Dialog downloadDialog = null;
	public Custom_Ok_Dialog okDialog = null;
	
	public TextView versionText;
	public ImageButton upgradeButton;
	public boolean unusedFlag = false;
	public long  lastRecordedMillis = 0;
	public String firmwarePath = null;
	/**
	 * Set true when a server query is started and false when values cached from an earlier query
	 * are reused.
	 */
	public boolean upgradeInProgress = false;
	public FirmwareDownloader downloader = null;
	private final int pollIntervalMs = 1000;
	/**
	 * Gates the network-error dialog in onError. Leaving paths clear it so that an error reported
	 * after the user has chosen to leave shows no dialog.
	 */
	private boolean showNetworkPrompt = true;
	/**
	 * Static, so a version and URL found once stay set for later openings of this screen in the
	 * same process, and onCreate can skip the server query.
	 */
	public static String firmwareUrl = null;
	public static String firmwareVersion = null;
	public static String firmwareDescription = null;
	public static String firmwareDate = null;
	public static String firmwareSize = null;
	public static String offeredVersion = null;
	WifiAdmin wifiAdmin;

	/**
	 * Written by the background thread started in onCreate and null until that query returns. This
	 * is why both leaving paths check mSSID != null before comparing SSIDs.
	 */
	private String mSSID = null;
	private String passphrase = null;
	/**
	 * Set after the device accepts the upgrade. It makes the title-bar button and the back key do
	 * nothing, so the only exit is the delayed finish with RESULT_OK.
	 */
	boolean upgradeJumped = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is a custom action-bar view. Its views are found before setContentView
		// because they live in the window decor, not in the content layout.
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.tutk_titlebar);
        TextView TV_partialTilte = (TextView)findViewById(R.id.bar_text);
        TV_partialTilte.setText(getText(R.string.otaupgrade_up));
        TV_partialTilte.setTextColor(getResources().getColor(R.color.app_title));
		ImageButton TBBT_left = (ImageButton)findViewById(R.id.bar_left_ibtn);
        TBBT_left.setVisibility(View.VISIBLE);
        TBBT_left.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {		
			
			// Same leave rule as the back key. Example: device SSID "DVR_1234" while the phone
			// reports "\"HomeNet\"". The quotes are stripped and "HomeNet" does not start with
			// "DVR_1234", so message 100 triggers a reconnect through finishWithResult(false). In
			// every other case the activity finishes with RESULT_CANCELED.
			Log.d("dev", " wifiAdmin " +wifiAdmin.getSSID() + "    mSSID = "+mSSID);
			
			if( upgradeJumped)
				return;
			
			String bssid = wifiAdmin.getBSSID();
			
			if( !LiveViewActivity.debugMode && ( bssid != null && mSSID != null && !wifiAdmin.getSSID().replace("\"", "").startsWith(mSSID)))
			{
				progressHandler.obtainMessage(100).sendToTarget();
			}
			else
			{
				
		    	showNetworkPrompt = false;
				setResult(RESULT_CANCELED);
				OTAUpGradeActivity.this.finish();
			}
	
		}
	});
		wifiAdmin = new WifiAdmin(this);	
		setContentView(R.layout.ota_activity);
		
		versionText = (TextView) findViewById(R.id.tvVer);
		upgradeButton = (ImageButton) findViewById(R.id.btnUPgrade);
		upgradeButton.setOnClickListener(upgradeClickListener);
		upgradeButton.setVisibility(View.VISIBLE);
		
		// Runs the NVTKitModel queries off the UI thread. The version text is posted back with
		// runOnUiThread because views may only be changed on the UI thread.
		Thread serviceThread = new Thread ( new Runnable() {				
			@Override
			public void run() {
				
				Map SSID = NVTKitModel.qrySSID();
				mSSID = SSID.get("ssid").toString();
				passphrase = SSID.get("passphrase").toString();
				Log.i("dev SmartDVR", "mSSID "+mSSID);
											
				final String tempVersion = NVTKitModel.qryFWVersion();				
				OTAUpGradeActivity.this.runOnUiThread(new Runnable() {			
					@Override
					public void run() {				
						Log.i("dev SmartDVR", "ver "+tempVersion);
						versionText.setText(tempVersion);
						
					}
				});		
			}
		});
		serviceThread.start();
    	
		
		
		// The firmware file sits at the root of external storage. Without mounted storage the
		// upgrade button is hidden. With storage but no network, no query starts, firmwareVersion
		// stays null, and a click only shows a toast.
		if( LiveViewActivity.isStorageMounted())
        {
			firmwarePath = Environment.getExternalStorageDirectory().toString()+"/FW55WIFI.bin";
			
			if( isNetworkAvailable(this)){
				// Cached static values from an earlier query skip a new UpdateChecker round trip.
				if( OTAUpGradeActivity.firmwareUrl != null && OTAUpGradeActivity.firmwareVersion != null)
				{
					upgradeButton.setVisibility(View.VISIBLE);
					versionText.setText( OTAUpGradeActivity.firmwareVersion );
					
					upgradeInProgress = false;
				}
				else
				{
					initOtaHelper();
					upgradeInProgress = true;
				}
							
			}			
		} else {
			
			Toast.makeText(this, getString(R.string.txt_ota_remind06), Toast.LENGTH_SHORT).show();
			upgradeButton.setVisibility(View.INVISIBLE);
      }

	}

	/**
	 * Builds a fresh UpdateChecker, starts fetching when a network is up, and installs the
	 * callback that fills the static version and URL. It is also called again as a retry from the
	 * network-error dialog.
	 */
	private void initOtaHelper() {
				  		Log.i("dev", "initOTAHelper " );
				  		otaHelper = new UpdateChecker(this);
				  		otaHelper.loadPreferences(this);

				  		if(isNetworkAvailable(this))
				  		{
				  			otaHelper.fetchFromAllServers();
				  		}
				  		
				  		otaHelper.setCallback ( new UpdateChecker.UpdateCallback() {

				  			@Override
				  			public void onVersionFound(final String app_ver, final String description, final String summary,final String url, 
				  										final String ver,final String app_date,final String app_size) throws Exception {
				  			
				  				
				  				// Called on the callback's own thread before the UI update is
				  				// posted.
				  				OTAUpGradeActivity.otaHelper.selectUpdatable();				  				
				  				
				  				OTAUpGradeActivity.this.runOnUiThread (new Runnable() {
									@Override
									public void run() {
										
										Log.i("dev", "app_ver "+app_ver + " url "+url + "ver " + ver);
										
										// The null checks guard the views.
										if(   OTAUpGradeActivity.this.versionText != null )
										{
											OTAUpGradeActivity.this.versionText.setText(ver);
										}										
										
										
										// Storing these statically lets the upgrade click handler
										// and later openings use them; firmwareVersion being
										// non-null is what enables the upgrade path.
										OTAUpGradeActivity.firmwareVersion =  ver;								
										OTAUpGradeActivity.firmwareUrl = url;
										
										if( upgradeButton != null )
										{
											upgradeButton.setVisibility(View.VISIBLE);											
										}
										
										
									}
								
								});
				  				
				  			}
				  			
				  			@Override
				  			public void onError() {
				  				
				  				OTAUpGradeActivity.this.runOnUiThread (new Runnable() {
									@Override
									public void run() {
										// The error dialog registers this activity, so its OK
										// button (BUTTON_POSITIVE) reaches onDialogButton, which
										// retries the query.
										if( showNetworkPrompt ){

										Custom_Ok_Dialog dlg_err = new Custom_Ok_Dialog( OTAUpGradeActivity.this , getString(R.string.otaupgrade_network),getString(R.string.ok) );
												dlg_err.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
										dlg_err.show();
										Custom_Ok_Dialog.registDialogListener(OTAUpGradeActivity.this);
										}
									}								
				  					});
				  					}

				  			} );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Check if network is available
	 * 
	 * @param context
	 * @return if is network connected
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns true only when an active network exists and is both connected and available;
		// with no active network, getActiveNetworkInfo gives null and the result is false.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {
			return ni.isAvailable();
		}
		return false;
	}


	/**
	 * Can be called from any thread because the work is posted to the UI thread. It closes the
	 * transfer dialog and shows the message. Registering a null listener keeps the OK press from
	 * reaching an earlier listener such as this activity's retry logic.
	 */
	private void showFailure(final int msgId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (downloadDialog != null)
					downloadDialog.dismiss();
				Custom_Ok_Dialog dlg_err = new Custom_Ok_Dialog( OTAUpGradeActivity.this , getString(msgId) , getString(R.string.ok));
				Window wnd = dlg_err.getWindow();
				if(wnd != null )
					wnd.setWindowAnimations(R.style.setting_dailog_animstyle);
				Custom_Ok_Dialog.registDialogListener(null);
				dlg_err.show();
			}
		});
	}

	public View.OnClickListener upgradeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Compares against whatever versionText holds at click time, trimmed and ignoring
			// case. For example, "V1.2 " and "v1.2" count as equal and give the "newest" dialog.
			String versionNO = versionText.getText().toString().trim();
			Log.i("dev SmartDVR", "ver "+firmwareVersion +" OTAVerson "+versionNO);

			// firmwareVersion stays null until a server query has succeeded.
			if( firmwareVersion == null )
			{
				Toast.makeText(OTAUpGradeActivity.this, getString(R.string.otaupgrade_network), Toast.LENGTH_SHORT).show();
				return;
			}

			if( firmwareVersion.equalsIgnoreCase(versionNO))
			{
				Custom_Ok_Dialog dlg_ok = new Custom_Ok_Dialog( OTAUpGradeActivity.this , getString(R.string.otaupgrade_newest) , getString(R.string.ok));
						dlg_ok.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				Custom_Ok_Dialog.registDialogListener(null);
				dlg_ok.show();
			}
			else
			{
				String msg = String.format(getString(R.string.otaupgrade_test),firmwareVersion);
				
				Custom_OkCancle_Dialog cl_dialog = new Custom_OkCancle_Dialog( OTAUpGradeActivity.this , msg );
						cl_dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				cl_dialog.show();
				
				Custom_OkCancle_Dialog.SetDialogListener( new Custom_OkCancle_Dialog.OkCancelListener() {
					@Override
					public void onOk() {
						// An existing file is uploaded without downloading. This is why a rejected
						// upgrade deletes the file: the next attempt must fetch a fresh copy.
						String path_FW_name = Environment.getExternalStorageDirectory().toString()+"/FW55WIFI.bin";
				        File file = new File(path_FW_name);
				        
				        if(file.exists()){			        	
				        	new Thread(uploadThread).start();
				        	// With no download running, the dialog gets no listener to cancel.
				        	Custom_Download_Dialog.SetDialogListener(null);
				        }else {				       				       	
				        	
				        	// Saves to the storage root, the same path that this check and
				        	// uploadThread read.
				        	downloader = new FirmwareDownloader( OTAUpGradeActivity.firmwareUrl, Environment.getExternalStorageDirectory().toString() );
					        downloader.start();
					        // Both buttons only clear the downloader's running flag. The loop
					        // stops at its next chunk, and the partial file is deleted.
					        Custom_Download_Dialog.SetDialogListener( new Custom_Download_Dialog.DownloadListener() {					
								@Override
								public void onConfirm() {
										downloader.cancel();
										
								}

								@Override
								public void onCancel() {
										downloader.cancel();
										
								}
							});					      
				        }
					    
				        // The same dialog serves both paths; MSG_PROGRESS from either the
				        // downloader or the upload thread updates it.
				        downloadDialog = new Custom_Download_Dialog(OTAUpGradeActivity.this , "" , true );
			    		int pgs[] = new int[]{1 , 1 , 0 , 0};
			    		
			    		downloadDialog.init(pgs[0] , pgs[1] , pgs[2] , pgs[3]);
			    		Window wnd = downloadDialog.getWindow();
			    		if(wnd != null )
			    			wnd.setWindowAnimations(R.style.setting_dailog_animstyle);

			    		// Not cancelable, so the back key cannot dismiss it in the middle of a
			    		// transfer.
			    		downloadDialog.setCancelable(false);
			    		downloadDialog.show();
					}

					@Override
					public void onCancel() {
						
					}
				});
			}

		}

	
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key follows the same leave rule as the title-bar button. ret stays false on
		// that path, and super.onKeyDown is called only for other keys.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK :
			{
			    
			    // Returning true swallows back while the device switches networks after a
			    // successful upgrade.
			    if( upgradeJumped ) // jumping network ;
			    {
			    	ret = true;
			    	break ;
			    }
			    	    
			    String bssid = wifiAdmin.getBSSID();
				
				if( !LiveViewActivity.debugMode && (bssid != null && mSSID != null && !wifiAdmin.getSSID().replace("\"", "").startsWith(mSSID)))
				{
					progressHandler.obtainMessage(100).sendToTarget();
				}
				else
				{
					showNetworkPrompt = false;
					setResult(RESULT_CANCELED);
					OTAUpGradeActivity.this.finish();
				}
			}
			break;

			default :
	            ret = super.onKeyDown(keyCode, event);
	         break;
		}
		return ret;
	}

	/**
	 * Cancels any download, then tries to rejoin the device SSID. If that succeeds, the result
	 * depends on flag. If it fails but the phone is already on a network whose SSID starts with
	 * mSSID, the activity finishes with RESULT_CANCELED. Otherwise the activity stays open. bssid
	 * is read before connectWifi runs.
	 */
	public void finishWithResult(boolean flag)
	{
		if( downloader != null)
		{
			downloader.cancel();
		}
		if (upgradeInProgress == true)
		{
		}
		
		showNetworkPrompt = false;
		
		Log.i("dev SmartDVR", "flag  "+flag );
		
		String bssid = wifiAdmin.getBSSID();
		if(connectWifi(mSSID,passphrase))
		{
			if(flag)
			{
				setResult(RESULT_OK);
			}
			else
			{
				setResult(RESULT_CANCELED);
			}
			OTAUpGradeActivity.this.finish();
		}
		else if(wifiAdmin.getBSSID() != null &&  (bssid != null && wifiAdmin.getSSID().replace("\"", "").startsWith(mSSID)))
		{			
			setResult(RESULT_CANCELED);
			OTAUpGradeActivity.this.finish();
		}
	}
	
	
	/**
	 * Returns true once the device network has been added through WifiAdmin. It does not wait for
	 * the phone to actually associate.
	 */
	private boolean connectWifi(String ssid , String passwd )
	{			
		boolean flag = false;
		
		wifiAdmin.startScan();
		
		boolean wifiConnected = false;

		/*Scan wifi list by name , than select the same*/
		String aSSID[] = wifiAdmin.getWifiListsSSID();
				
		// Needs an exact match, unlike the startsWith tests elsewhere. For a list ["HomeNet",
		// "DVR_1234"] and ssid "DVR_1234", the second entry matches.
		for( String s_aSSID : aSSID)
		{		
			if(s_aSSID.equals(ssid))
			{
				wifiConnected = true;
				break;
			}
		}
				
		if(wifiConnected == false )
		{
			Log.d( logTag,"Can not scan the SSID" );
		}
		else
		{						
			WifiConfiguration mWifiConfig = null;
			// The third argument to CreateWifiInfo is chosen by whether the passphrase is empty.
			if( passwd.length() == 0 )
				mWifiConfig = wifiAdmin.CreateWifiInfo( ssid , "" , 1);
			else
				mWifiConfig = wifiAdmin.CreateWifiInfo( ssid , passwd , 3);

			if( mWifiConfig != null )
			{     
				// Wi-Fi is switched on before the configuration is added.
				wifiAdmin.openWifi();
				boolean ok = wifiAdmin.addNetwork(mWifiConfig, false);
				if ( !ok ) {
					Log.d( logTag,"Can not ADD the SSID" );
				}
				else
				{
					flag = true;
					Log.d( logTag,"Change WiFi success" );
				}
			}
			else
			{
				Log.d( logTag,"WiFiAdmin err");
			}
		}
		
		return flag ;
	}
	
	
	@Override
	public void onDialogButton(int type) {
		// BUTTON_POSITIVE comes from the network-error dialog registered in initOtaHelper and
		// restarts the server query.
		if (type == DialogInterface.BUTTON_POSITIVE)
		{
			initOtaHelper();
			upgradeInProgress  = true;					
		}
		else if(type == 2)
		{
			Log.i("dev SmartDVR", "mSSID "+mSSID +" wifi "+wifiAdmin.getSSID());
			if( (wifiAdmin.getBSSID() != null) && wifiAdmin.getSSID().replace("\"", "").startsWith(mSSID))
				{
					new Thread(uploadThread).start();
				}
				else
				{
					Custom_Ok_Dialog dlg_ok = new Custom_Ok_Dialog( OTAUpGradeActivity.this , getString(R.string.otaupgrade_download_ok), getString(R.string.ok) , 2);
					dlg_ok.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					dlg_ok.show();
					Custom_Ok_Dialog.registDialogListener(this);
				}
		}
	}
	
	/**
	 * Used only as a Runnable wrapped by new Thread(uploadThread), so run executes on a fresh
	 * thread each time. Starting this Thread object itself a second time would throw
	 * IllegalThreadStateException.
	 */
	Thread uploadThread = new Thread(new Runnable()
	{
		/*
		 * Upgrade Firmware
		 */
		@Override						
		public void run() 
		{
			String path_FW_name = Environment.getExternalStorageDirectory().toString()+"/FW55WIFI.bin";			

			// The upload proceeds only when command 3026 returns XML that XmlParser turns into a
			// non-null result. Otherwise run returns without touching the dialog.
			String varResult = NovatekAPI.sendCommand(3026, new String[]{}, false);
		    
		    ParseResult fota_url = varResult != null ? XmlParser.parse(new ByteArrayInputStream(varResult.getBytes())) : null;
			if(fota_url != null) {
								    
				String end = "\r\n";
				String twoHyphens = "--";
			    String boundary = UUID.randomUUID().toString();
			    HttpURLConnection con = null;
			    InputStreamReader in = null;
			    OutputStream dos = null;
			    DataInputStream dis = null;
			    String retStr = null;
			    
				try {
					
					// The file is POSTed to the root of the device's IP as multipart/form-data
					// under the field name "uploadfile".
					URL url = new URL( "http://"+ Util.getDeciceIP());
					
					Log.d("dev2" , "response = "+url.toString());
					
					con = (HttpURLConnection) url.openConnection();
					con.setRequestMethod("POST");
					con.setDoInput(true);
					con.setDoOutput(true);
					con.setUseCaches(false);
					con.setRequestProperty("connection", "keep-alive");
					con.setRequestProperty("Charsert", "UTF-8");
					con.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ boundary);
						
					long total = 0;
					int flag = 0;
					File file = new File(path_FW_name);
					long fileLen = file.length();
					
					StringBuffer splite = new StringBuffer();
					// Part header: with boundary "abc", the body starts
					// "--abc\r\nContent-Disposition: form-data; name=\"uploadfile\";
					// filename=\"FW55WIFI.bin\"\r\n", followed by the content-type line and a
					// blank line.
					splite.append(twoHyphens).append(boundary).append(end)
					.append("Content-Disposition: form-data; name=\"uploadfile\"; filename=\""
						+ file.getName() + "\"" + end)
					.append("Content-Type: application/octet-stream; charset="
						+ "utf-8" + end)
					.append(end);
				 
					dos = con.getOutputStream();
					dos.write(splite.toString().getBytes());
					dis = new DataInputStream(new FileInputStream(file));
					byte[] buffer = new byte[1024];
					
					// Each message carries the size of one chunk plus the file length, not a
					// running total. A 2500-byte file typically gives 1024, 1024 and 452.
					while ((flag = dis.read(buffer)) != -1)
					{
						dos.write(buffer, 0, flag);
						total += flag;
						
						Bundle bundle = new Bundle();
						bundle.putInt("read", flag);
						bundle.putLong("long", fileLen);
						Message msg = progressHandler.obtainMessage();
						msg.what = MSG_PROGRESS;
						msg.setData(bundle);
						OTAUpGradeActivity.this.progressHandler.sendMessage(msg);
					}
					
					/*ota end*/
					dis.close();
					// Closes the part with CRLF and then the final "--abc--\r\n" delimiter, so the
					// server can find the end of the file bytes.
					dos.write(end.getBytes());
					splite = new StringBuffer();
					splite.append(twoHyphens).append(boundary).append(twoHyphens).append(end);
					dos.write(splite.toString().getBytes());
					dos.flush();
					
					dos.close();
					// getResponseCode sends the request. The reply is then read line by line and
					// joined without line breaks.
					Log.e("dev", "response code:" + con.getResponseCode());
					in = new InputStreamReader(con.getInputStream());
					BufferedReader buffer1 = new BufferedReader(in);
					StringBuilder strBuilder = new StringBuilder();
					String line = null;
					
					while ((line = buffer1.readLine()) != null) {
						strBuilder.append(line);
					}
					retStr = strBuilder.toString();
					
				} catch (IOException e) {
					e.printStackTrace();					
				} finally{
					if( dis != null)
					{
						try {
							dis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if( dos != null)
					{
						try {
							dos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(con != null)
						con.disconnect();
					if( in != null)
					{
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}
				}
				// retStr stays null after an IOException, which leads to the failure dialog in the
				// outer else.
				if( retStr != null ) {
					Log.d(" dev XML Response My", retStr);
					 ParseResult result = XmlParser.parse(new ByteArrayInputStream(retStr.getBytes()));
			            if(result != null) {
			                result.getStatus();
			                
			                // After the upload reply parses, command 3013 is sent, and only status
			                // "0" counts as success.
			                ParseResult results = NovatekAPI.getParseResult(NovatekAPI.sendCommand(3013, new String[]{}, false));
			                
			            	if( results != null && results.getStatus().equals("0"))
			                {
			                	NVTKitModel.removeWifiEventListener();
			                	OTAUpGradeActivity.this.runOnUiThread(new Runnable() {			
			        				@Override
			        				public void run() {
			        				
			        					downloadDialog.dismiss();							
			        					Custom_Ok_Dialog dlg_ok = new Custom_Ok_Dialog( OTAUpGradeActivity.this , getString(R.string.otaupgrade_up_ok) , getString(R.string.ok), 5);
			    		 				Window wnd = dlg_ok.getWindow();
			    		 				if(wnd != null )
			    		 					wnd.setWindowAnimations(R.style.setting_dailog_animstyle);
			    		 				dlg_ok.show();
			    		 				// The success dialog uses type 5. Its OK sets
			    		 				// upgradeJumped, shows the jump prompt, turns off the
			    		 				// phone's hotspot if it is on, and after 1000 ms finishes
			    		 				// with RESULT_OK.
			    		 				Custom_Ok_Dialog.registDialogListener( new Custom_Ok_Dialog.OkDialogListener() {
			    		 					
			    							@Override
			    							public void onDialogButton(int type) {
			    								if (type == 5)
			    								{
			    									
			    									upgradeJumped = true;
			    									
			    									final Custom_Prompt_Dialog dlg_show = new Custom_Prompt_Dialog( OTAUpGradeActivity.this , getString(R.string.otaupgrade_jump) );
			    									dlg_show.show();
			    									
			    									if( wifiAdmin.isWifiApEnabled() )
	        										{
	        											wifiAdmin.closeWifiAp();
	        										}
			    									new Handler().postDelayed(new Runnable(){	    									
			    											@Override
			    											public void run() {	 	    								
			    												
			    												dlg_show.show();
			        											setResult(RESULT_OK);
			    												OTAUpGradeActivity.this.finish();	
			    											}}, 1000);
			    									}
			    								}
			    		 					});
			        				}
			        			});
			                        	
			                }else
			                {
			                	// On rejection, firmwareVersion is saved under "FWVersion" in the
			                	// "device_info" preferences, and the local file is deleted so the
			                	// next attempt downloads it again instead of reusing it.
			                	String path_FW_name_error = Environment.getExternalStorageDirectory().toString()+"/FW55WIFI.bin";
			                	File file_error = new File(path_FW_name_error);
			                	
			                	//save current FW version , when error is happen;
			                	SharedPreferences.Editor shared = OTAUpGradeActivity.this.getSharedPreferences("device_info", Activity.MODE_PRIVATE).edit();					
								shared.putString("FWVersion", firmwareVersion);
								shared.commit();				    		
			            		
			                	if(file_error.exists()){
			                		file_error.delete();
			                	}
			                	showFailure(R.string.otaupgrade_up_Error);
			                }
				} else {
					showFailure(R.string.otaupgrade_up_Error);
				}
			}
		}
		}

	});
		
 /**
  * Created during field initialisation on the UI thread, so handleMessage runs there. The bundle
  * is read for every message; message 100 carries no data and reads as 0 and 0.
  */
 private Handler progressHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			int size = msg.getData().getInt("read");
			long fileLen = msg.getData().getLong("long");
					    
		    Log.i("dev SmartDVR", "msg.what  "+msg.what);
			switch (msg.what)
		    {
		    			    
				case MSG_PROGRESS:
				{
			
				    if (downloadDialog!=  null)
				    {
				    	// updateStatus receives the size of one chunk and the total length; for a
				    	// download, the total is -1 when the server sends no Content-Length.
				    	downloadDialog.updateStatus(size,fileLen);
				    }
				}break;
				
				// Type 2 on this dialog sends its OK to onDialogButton, which checks the network
				// before uploading.
				case MSG_DOWNLOAD_DONE:
				{
					downloadDialog.dismiss();
					Custom_Ok_Dialog dlg_ok = new Custom_Ok_Dialog( OTAUpGradeActivity.this , getString(R.string.otaupgrade_download_ok), getString(R.string.ok) , 2);
			 		dlg_ok.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			 		dlg_ok.show();
			 		Custom_Ok_Dialog.registDialogListener(OTAUpGradeActivity.this);
				}break;					

				// reconnect to the device Wi-Fi and leave
				case 100:
				{
					OTAUpGradeActivity.this.finishWithResult(false);
				} break;
			}
		}
	};
	
	/**
	 * A download thread that writes firmwareUrl to saveDir/FW55WIFI.bin and posts progress and
	 * completion to progressHandler.
	 */
	public class FirmwareDownloader extends Thread {
		  public String url;
		  public String saveDir;
		  /**
		   * Set true at construction and cleared by cancel or at the end of run. The read loop and
		   * the final check both test it.
		   */
		  public boolean running = false;
		 
		  public FirmwareDownloader(String url,String save_dir) {	  
			  this.url = url;
			  this.saveDir = save_dir;
			  running = true;
		  }
		  
		  public void cancel()
		  {
			  running = false;
		  }
		  @Override
		  public void run() {
			  super.run();
			  InputStream in = null;
				
				// Only http and https URLs, per URLUtil.isNetworkUrl, are fetched; any other URL
				// makes run return without messages.
				if (URLUtil.isNetworkUrl(url)) {
					URL findurl = null;
					try {
						findurl = new URL(url);
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
						showFailure(R.string.otaupgrade_network);
						return;
					}

					HttpURLConnection conn = null;
					try {
						conn = (HttpURLConnection) findurl.openConnection();
					} catch (IOException e) {
						e.printStackTrace();
						showFailure(R.string.otaupgrade_network);
						return;
					}
					try {
						conn.connect();
					} catch (IOException e) {
						e.printStackTrace();
						conn.disconnect();
						showFailure(R.string.otaupgrade_network);
						return;
					}

					long fileLen = conn.getContentLength();
					String path ="";
					
					//creat file
					path = saveDir;
					// Any older file is removed first, so bytes from an earlier download never mix
					// with the new ones.
					File filepath = new File(path+"/FW55WIFI.bin");
					
					if (filepath.exists()) {
						filepath.delete();
					}
					try {
						filepath.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(filepath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					byte buf[] = new byte[1024];
					long lenTotal = 0;
					boolean done = false;
					int readLenght;
					try {
						in = conn.getInputStream();
					} catch (IOException e) {
						e.printStackTrace();
						showFailure(R.string.otaupgrade_network);
					}
					if (in != null) {
					BufferedInputStream bin = new BufferedInputStream(in);
					try {
						while (true) {
							readLenght = bin.read(buf);
							// The loop ends at end of stream (read returns -1) or as soon as
							// cancel has cleared running.
							if (readLenght<=0 || running != true) {
								break;
						     }
						try {
								fos.write(buf, 0, readLenght);
						} catch (IOException e) {
								e.printStackTrace();
								throw e;
						}
						lenTotal += readLenght;
						Bundle data = new Bundle();
						data.putInt("read", (int) readLenght);
						data.putLong("long", fileLen);
						Message msg = progressHandler.obtainMessage();
						msg.what = MSG_PROGRESS;
						msg.setData(data);
						progressHandler.sendMessage(msg);
						 }
						 
						// After a 200 ms pause, MSG_DOWNLOAD_DONE is posted only if no cancel
						// arrived. A cancel during the pause leaves done false.
						sleep(200);
						if( running )
						{
							Bundle data = new Bundle();
							data.putLong("FW_size", lenTotal);
							Message msg = progressHandler.obtainMessage();
							msg.what = MSG_DOWNLOAD_DONE;
							msg.setData(data);
							progressHandler.sendMessage(msg);
							done = true;
						 }
					} catch (IOException e) {
						e.printStackTrace();
						showFailure(R.string.otaupgrade_network);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					 try {
							fos.flush();
							fos.close();
						} catch(Exception ex) {
				            System.out.println("error: " + ex.getMessage());
				        }
					  Log.i("dev MarchOTA", "OTA OK" + lenTotal);
					  // Marks the download finished so a later cancel has no effect.
					  running = false;
	                 }
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					conn.disconnect();
					// done is false after a cancel, an IOException or an interruption, and the
					// partial file is deleted so the upgrade click handler does not mistake it for
					// a complete download.
					if (!done) {
						filepath.delete();
					}
				}
		  }
	}
}
