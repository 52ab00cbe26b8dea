/*
 * Lists nearby Wi-Fi networks whose SSID contains "SGM_DVR", joins the one the user taps and then
 * searches the LAN for a device, handing the first UID found to AddDeviceActivity. onCreate starts
 * a scan and calls init, which filters the scan list into an SSIDAdapter and wires the row click;
 * the refresh button rescans and reruns init two seconds later. startThread searches on a
 * background thread and reports through myhandler with code 80 (joining failed), 90 (nothing
 * found) or 100 (found). myhandler always dismisses the loading dialog first. A RESULT_OK from
 * AddDeviceActivity is passed on to this activity's caller.
 */
package com.tutk.IOTC.P2PCam264.DELUX;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tools.wifiListener.WifiAdmin;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.dialog.Custom_OkCancle_Dialog;
import com.tutk.IOTC.dialog.Custom_Ok_Dialog;
import com.tutk.IOTC.dialog.Custom_Prompt_Dialog;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanWifiSearchActivity extends Activity {
	
	private WifiAdmin wifiAdmin;
	private SSIDAdapter mAdapter;
	
	/**
	 * Filled by the search thread and read on the main thread by myhandler case 100, which takes
	 * element 0.
	 */
	private List<SearchResult> list = new ArrayList<SearchResult>();
	private ListView lvNickname;
	
	private Custom_Prompt_Dialog Loadingdlg = null;
	/**
	 * SSID whose row shows the check mark: set in onCreate to the current connection, then to the
	 * tapped row's SSID.
	 */
	private String mSSID = "";
	/**
	 * Set true by the search thread; onBackPressed clears it so the retry loop stops at its next
	 * check.
	 */
	private boolean mRunning = false;
	
	/**
	 * Can run again from the refresh button, so it first closes any prompt dialog still showing
	 * before it rebuilds the list from the latest scan.
	 */
	private void init() {
		if((Custom_Prompt_Dialog.getInstance() != null) && Custom_Prompt_Dialog.getInstance().isShowing())
			Custom_Prompt_Dialog.getInstance().dismiss();
		
		final List<ScanResult> uselist = new ArrayList<ScanResult>();
		List<ScanResult> mlist = wifiAdmin.getWifiList();
		for(ScanResult list: mlist) {
			
			Log.i("Dana", "ssid="+list.SSID + "     enctype="+list.capabilities);
			// Rows with a null or empty SSID, or one without "SGM_DVR", are dropped.
			if (list.SSID != null && !list.SSID.equals("") && list.SSID.contains("SGM_DVR")) {
				uselist.add(list);
			}
		}
		
		// With no match the previous adapter, if any, stays on the list and only a dialog is
		// shown.
		if (uselist.size() == 0) {
			Custom_Ok_Dialog dialog;
			dialog = new Custom_Ok_Dialog(LanWifiSearchActivity.this,
			        getString(R.string.txt_scanning_no_result),
			        getString(R.string.ok));
			dialog.setCanceledOnTouchOutside(false);		
			dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			dialog.show();
		} else {
			// uselist is captured by the click listener below, so a click position indexes the
			// same list the adapter shows.
			mAdapter = new SSIDAdapter(LanWifiSearchActivity.this, uselist);
			lvNickname.setAdapter(mAdapter);
			
			lvNickname.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					
					// With Wi-Fi off, the user is offered the system Wi-Fi settings instead of a
					// join attempt.
					if( isFinishing() == false && !wifiAdmin.isWifi() ) {
						Custom_OkCancle_Dialog dlg = new Custom_OkCancle_Dialog(LanWifiSearchActivity.this, getString(R.string.txt_open_wifi));
						dlg.setCanceledOnTouchOutside(false);
						dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						dlg.show();				
						
						Custom_OkCancle_Dialog.SetDialogListener(new Custom_OkCancle_Dialog.OkCancelDialogListener() {

							@Override
							public void ok() {
								Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
								startActivity(intent);
							}

							@Override
							public void cancel() {
								
							}
							
						});
					} else {
						
						if((Custom_Prompt_Dialog.getInstance() != null) && Custom_Prompt_Dialog.getInstance().isShowing())
							Custom_Prompt_Dialog.getInstance().dismiss();
						
						Loadingdlg = new Custom_Prompt_Dialog(LanWifiSearchActivity.this, getString(R.string.txt_add_wifi));
						Loadingdlg.show();
						
						mSSID = uselist.get(position).SSID;		
						
						// The platform returns the SSID in double quotes, so they are stripped
						// before comparing; already being on the tapped network skips the join.
						if( wifiAdmin.getSSID().replace("\"", "").equals(mSSID) ) {										
							startThread();
						} else {
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Joining blocks, so it runs off the main thread; the network
									// is built with an empty password.
									WifiConfiguration wifiInfo = wifiAdmin.CreateWifiInfo(  mSSID, "" , 1);

									if( wifiInfo != null ) {
										if( wifiAdmin.addNetwork(wifiInfo, true) ) {
											startThread();
										} else {
											// The thread cannot touch the UI, so the failure goes
											// to myhandler.
											myhandler.obtainMessage(80).sendToTarget();
										}
									}

								}
							}).start();
						}						
					}
				}			
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Keys on resultCode alone, so any child result of RESULT_OK closes this screen and
		// forwards the child's extras.
		switch(resultCode)
		{
			case RESULT_OK:
				Bundle bundle = data.getExtras();
				Intent intent = new Intent();
				intent.putExtras(bundle);
				LanWifiSearchActivity.this.setResult(RESULT_OK, intent);
				LanWifiSearchActivity.this.finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Clearing mRunning ends the search thread's loop, so it posts no further messages to this
		// activity.
		setResult(RESULT_CANCELED);
		mRunning = false;
	    finish();  
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.tutk_titlebar);
		TextView title = (TextView) this.findViewById(R.id.bar_text);
		title.setText(this.getString(R.string.txt_select_wifi));
		title.setTextColor(this.getResources().getColor(R.color.app_title));	
		ImageButton ib = (ImageButton) findViewById(R.id.bar_left_ibtn);
		ib.setVisibility(View.VISIBLE);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});	
		ImageButton ib1 = (ImageButton) findViewById(R.id.bar_right_imgBtn);
		ib1.setVisibility(View.VISIBLE);
		ib1.setBackgroundResource(R.drawable.tutk_btn_refresh_switch);
		ib1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				// wifiAdmin is set later in onCreate, so the check covers a click before it
				// exists.
				if(wifiAdmin != null) {
					
					wifiAdmin.scanWifi();
					
					if((Custom_Prompt_Dialog.getInstance() != null) && Custom_Prompt_Dialog.getInstance().isShowing())
						Custom_Prompt_Dialog.getInstance().dismiss();
					
					Loadingdlg = new Custom_Prompt_Dialog(LanWifiSearchActivity.this, getString(R.string.txt_scanning_network));
					Loadingdlg.show();
					
					// The two-second delay gives the scan time to produce results; a finishing
					// activity skips init so no dialog is shown on it.
					myhandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (isFinishing())
								return;
							wifiAdmin.startScan();
							init();
						}
					}, 2000);		
				}
			}
		});
		
		setContentView(R.layout.tutk_nickname_list);
		lvNickname = (ListView) this.findViewById(R.id.lstNickname);
		
		wifiAdmin = new WifiAdmin(this);
		wifiAdmin.startScan();
		// Preselecting the current network puts the check mark on its row when the list first
		// appears.
		if(wifiAdmin.isWifi()) {
			if(wifiAdmin.getBSSID() != null) {	
				mSSID =wifiAdmin.getSSID().toString().replace("\"", "");
			}			
		}
		
		Loadingdlg = new Custom_Prompt_Dialog(LanWifiSearchActivity.this, getString(R.string.txt_scanning_network));
		Loadingdlg.show();		
		
		init();
	}
	
	/**
	 * The port argument is accepted but not stored.
	 */
	private class SearchResult {
		public String UID;
		public String IP;
		
		public SearchResult(String uid, String ip, int port)
		{
			this.UID =uid;
			this.IP =ip;
		}
	}
	
	public class SSIDAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<ScanResult> myList;

		public SSIDAdapter(Context context, List<ScanResult> list) {
			this.mInflater = LayoutInflater.from(context);
			this.myList = list;
		}

		@Override
		public int getCount() {
			return (this.myList != null) ? myList.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return myList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			ViewHolder holder = null;
			View checkView = null;
			
			if (myList != null) {
				// Reuses a recycled row and its ViewHolder when one is passed in, inflating only
				// when arg1 is null.
				if (arg1 == null) {
					checkView = mInflater.inflate(R.layout.tutk_item_nickname, null);
					holder = new ViewHolder();
					holder.Nickname = (TextView) checkView.findViewById(R.id.txtName);
					holder.imgCheck = (ImageView) checkView.findViewById(R.id.imgRight);
					checkView.setTag(holder);
				} else {
					holder = (ViewHolder) arg1.getTag();
					checkView = arg1;
				}

				if (holder != null) {
					holder.Nickname.setText(myList.get(arg0).SSID);
					// Marks the row whose SSID equals mSSID, so the mark follows the last tapped
					// or current network on redraw.
					if(mSSID.equals(myList.get(arg0).SSID))
						holder.imgCheck.setVisibility(View.VISIBLE);
					else
						holder.imgCheck.setVisibility(View.GONE);
				}
			}

			return checkView;
		}

		public class ViewHolder {
			public TextView Nickname;
			public ImageView imgCheck;
		}
	}
	
	/**
	 * Runs up to nSearchSecond (5) LAN searches on a new thread, waiting two seconds after each
	 * empty one, so the longest wait is about ten seconds plus search time.
	 */
	public void startThread()
	{
		new Thread(new Runnable()
		{
			st_LanSearchInfo[] LanSearchInfo = null;
			int iSearchCount = 0;
			int nSearchSecond =5;
			
			@Override
			public void run() {
				
				mRunning = true;
				
				while(iSearchCount<nSearchSecond && mRunning)
				{	
					iSearchCount++;
					Log.i("SmartDVR", "Star "+iSearchCount+" Search");
					
					// Cleared before each attempt so only the latest search's devices are kept.
					list.clear();
	        	
					LanSearchInfo = Camera.SearchLAN();
					if( LanSearchInfo != null && LanSearchInfo.length > 0 )
					{
						for( st_LanSearchInfo info : LanSearchInfo )
						{
							// UID and IP are held in fixed buffers, so trim() drops padding around
							// the text.
							SearchResult result = new SearchResult(new String(info.UID).trim(), new String(info.IP).trim(), info.port);
							list.add(result);
							Log.i("SmartDVR", "Star "+iSearchCount+" Search ok "+Arrays.toString(info.UID));
						}
						
						myhandler.obtainMessage(100).sendToTarget();
						
						// The first non-empty search ends the loop; code 100 then opens the first
						// device found.
						break;
					}
					else
					{ 
						Log.i("SmartDVR", "st_LanSearchInfo = null");
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}	
					}					
				}
				// Report failure only when the last search found nothing
				if(iSearchCount==5 && (LanSearchInfo == null || LanSearchInfo.length == 0))
				{
					// Reached only after all five attempts; if mRunning was cleared sooner the
					// count is lower and nothing is sent.
					myhandler.obtainMessage(90).sendToTarget();
				}
				
			}
		}).start();
	}
	
	/**
	 * Built as a field initializer while the activity is created, so it runs messages on the main
	 * thread where dialogs and activities may be started.
	 */
	private Handler myhandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			
			if(Loadingdlg != null)
				Loadingdlg.dismiss();
			
			switch(msg.what)
			{
				case 80:
				{
					if( isFinishing() == false ) {
						Custom_Ok_Dialog dialog;
						dialog = new Custom_Ok_Dialog(LanWifiSearchActivity.this,
						        getString(R.string.txt_add_wifi_fail),
						        getString(R.string.ok));
						dialog.setCanceledOnTouchOutside(false);
						dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						dialog.show();
						Custom_Ok_Dialog.registDialogListener(new Custom_Ok_Dialog.DialogListener() {
							
							@Override
							public void click(int which) {
								
							}
						});
					}
				}

				break;
				
				case 90:
				{
					if( isFinishing() == false ) {
						new Custom_Ok_Dialog(LanWifiSearchActivity.this,
				        getString(R.string.txt_add_device_fail),
				        getString(R.string.ok)).show();
						
						Custom_Ok_Dialog.registDialogListener(new Custom_Ok_Dialog.DialogListener() {
							
							@Override
							public void click(int which) {
							}
						});
					}
				}
				
				break;
				
				case 100:
				{
					if( isFinishing() == false ) {
						// Only the first search result is used even when several devices answered.
						SearchResult result = list.get(0);
						
						Intent intent = new Intent();					
						Bundle bundle = new Bundle();
						bundle.putString("uid", result.UID);
						
						Log.i ("SmartDVR", "onItemOnclick"+result.UID);
						
						intent.putExtras(bundle);
						intent.setClass(LanWifiSearchActivity.this, AddDeviceActivity.class);
						// Request code 0; the outcome comes back through onActivityResult.
						startActivityForResult(intent, 0);
					}
				}
				
				break;
			} 
			
			super.handleMessage(msg);
		}		
	};
}
