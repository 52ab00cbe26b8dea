/*
 * Looks up firmware update info from a list of servers, tracks which named items are selected for
 * update, and shows the related dialogs. fetchFromAllServers starts one background thread per
 * server URL. The needsRequest flag, taken under the instance lock, lets only the first thread
 * whose connection succeeds read its reply. parseVersionJson pulls the productmodel object out of
 * that reply, keeps the Android version, file size and firmware version in fields, and reports
 * through the callback on that background thread. selectUpdatable compares the kept firmware
 * version with each item's version, and the dialog methods post their work to the activity's UI
 * thread.
 */
package app.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tutk.RTSP.P2PCam264.DELUX.UpdateServers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
	
	public static long lastCheckTime = 0;

	
	/**
	 * Both methods are called on a fetch thread, not the UI thread. onError may fire once for each
	 * server that fails and again when parsing fails.
	 */
	public interface UpdateCallback{
		public void onVersionFound(String androidVersion,String description,String summary, final String url, final String version, final String updateDate, final String fileSize) throws Exception;
		public void onError();
	}
	
	private Activity activity = null;	
	public ArrayList<UpdateItem> items = new ArrayList<UpdateItem>();
	/**
	 * Used for both the connect timeout and the read timeout, 20 000 ms each.
	 */
	private int timeoutMs = 20*1000;
	/**
	 * Set by a successful parse or by loadPreferences, whichever runs last; selectUpdatable
	 * compares item versions against it.
	 */
	private String firmwareVersion="";
	private String minAndroidVersion = "";
	private String fileSize = "";
	
	public String appVersionName="1.0.0.0"; 
	public int minimumVersion = Integer.MAX_VALUE;

	/**
	 * Cleared by the first thread that connects and never set back in this class, so a second
	 * fetch on the same instance reads no reply.
	 */
	private boolean needsRequest = true;
	private UpdateCallback callback = null;
	
	private final String keyProductModel = "productmodel";

	/**
	 * This is the key read for the minimum Android version; its value also becomes the text shown
	 * in the app update dialog.
	 */
	private final String keyAndroidVersionUnderscore = "android_Version";
	private final String keyDescription = "description";
	private final String keySummary = "summary";
	private final String keyUrl = "url";
	private final String keyVersion = "version";
	private final String keyUpdateDate = "updateDate";
	private final String keyFileSize = "file_size";
	private final String keyAndroidVersion = "androidVersion";
	

	
	public UpdateChecker(Activity activity){
		this.activity = activity;
		this.items.clear();
	}
	
	/**
	 * Copies the stream into memory through 8 KB reads until read returns nothing more, then
	 * closes the input. On an IOException it returns null, which makes the caller's String
	 * constructor throw and end in onError.
	 */
	private byte[] readStream(InputStream inputStream) {		
		byte[] resultByte = null;			
		BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outStream);
		byte buffer[] = new byte[1024 * 8];
		int len = 0;		
		try{		
			while((len = bufferedInputStream.read(buffer)) > 0){				
				bufferedOutputStream.write(buffer, 0, len);							
			}		
			bufferedOutputStream.flush();		
			resultByte = outStream.toByteArray();			
		}catch (IOException e){			
			e.printStackTrace();			
		}finally{				
			try {   
				bufferedOutputStream.close();			
			} catch (IOException e) {
				e.printStackTrace();
			}        
			try {  
	            bufferedInputStream.close();
	        } catch (IOException e) {	       
	                e.printStackTrace();			        
	        }			
		}
		return resultByte;
	}			
	/**
	 * Opens the connection before claiming the flag, so the first server to connect wins. If that
	 * reply later fails to read or parse, no other server's reply is tried.
	 */
	private void fetchOtaInfo(final String url){	
		  Log.i("shen"," OTA UP getOTAVersion ");
		   new Thread(new Runnable() {
		       public void run() {
		           HttpURLConnection conn = null;
		           try {
		        	   conn = (HttpURLConnection)new URL(url).openConnection();
		        	   conn.setReadTimeout(timeoutMs);
		        	   conn.setConnectTimeout(timeoutMs);
		        	   conn.connect();
		        	   // only the first server response is parsed
		        	   boolean first;
		        	   synchronized (UpdateChecker.this) {
		        		   first = needsRequest;
		        		   needsRequest = false;
		        	   }
		        	   if(first){
			        	   InputStream is = conn.getInputStream();
			        	   byte[] data = readStream(is);
			        	   String jsonArry = "";
			   			try {
			   				jsonArry = new String(data, "UTF-8");
			   			} catch (UnsupportedEncodingException e) {
			   				e.printStackTrace();
			   			}
			   			Log.i("shen"," OTA UP getOTAVersion " + jsonArry);
			   			parseVersionJson(jsonArry);
						
			            is.close(); 

		        	   }

		               
		           } catch (Exception e) {
		               e.printStackTrace();
						// Any failure here, such as a server that cannot be reached, reports
						// onError even when another server's thread succeeds, so a callback may
						// receive both calls.
						callback.onError();		               
		           }
		           finally{
		               if (conn != null) {
		                   conn.disconnect();
		               }
		           }
		       }
		   }).start();		
				
	}	
			 
	
	/**
	 * Expects a root object whose productmodel member is itself an object with the string fields
	 * android_Version, description, summary, url, version, updateDate and file_size. For example,
	 * a productmodel with version "2.0" sets firmwareVersion to "2.0" before onVersionFound runs.
	 */
	private void parseVersionJson(String updatedJson) {			
		if(updatedJson!=null && updatedJson.length() != 0){		
			JSONObject jsonROOT = null;		
			try {		
					jsonROOT = new JSONObject(updatedJson);	
					// A missing key falls through to onError. Any value that is not an object,
					// including the text "null", ends in onError either through this check or
					// through the exception thrown by getJSONObject, as does a missing string
					// field.
					if(jsonROOT.has(keyProductModel) && !jsonROOT.get(keyProductModel).equals("null")){
						
						JSONObject pm = jsonROOT.getJSONObject(keyProductModel);
						if (pm != null) {				
							minAndroidVersion = pm.getString(keyAndroidVersionUnderscore);
							String description = pm.getString(keyDescription);
							String summary = pm.getString(keySummary);
							String url = pm.getString(keyUrl);
							String version = pm.getString(keyVersion);
							String updateDate = pm.getString(keyUpdateDate);
							fileSize = pm.getString(keyFileSize);
							firmwareVersion = version;
							
							if(callback!=null)
								callback.onVersionFound(minAndroidVersion, description, summary, url, version, updateDate, fileSize);							
							// Returning here keeps onError from running after a successful report.
							// If onVersionFound itself throws, the catch below runs and onError
							// follows.
							return;
						}
					}	
					
			}catch (JSONException e) {
						e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			if(callback!=null)
				callback.onError();
		}
		else{
			// Null or empty text, for example from an empty reply, goes straight to onError.
			callback.onError();
		}	
		
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void loadPreferences(Activity activity){
		SharedPreferences sharedPref = activity.getSharedPreferences("OTAinfo", activity.MODE_PRIVATE);
		appVersionName = sharedPref.getString("APPVerName", "1.0.0");
		firmwareVersion	= sharedPref.getString("FWVersion", "1.0.0.0");
	}
	
	public void setCallback(UpdateCallback callback) {
		this.callback = callback;
	}

	/**
	 * Keeps names unique. An existing name only has its selected flag changed and keeps its old
	 * version, while a new name is appended with both values; the empty-list branch performs the
	 * same append.
	 */
	public void addOrUpdateItem(String name, String version, boolean selected){
		UpdateItem temp = new UpdateItem();
		if(items.size() != 0){
			for(int i = 0; i < items.size(); i++){
				if(items.get(i).name.equals(name)){
					items.get(i).selected = selected;
					return;
				}
			}
			temp.name = name;
			temp.version = version;
			temp.selected = selected;
			items.add(temp);
		}else{
			temp.name = name;
			temp.version = version;
			temp.selected = selected;
			items.add(temp);
		}
	}
	/**
	 * True only if an item with that name exists and is selected; an unknown name gives false.
	 */
	public boolean isItemChecked(String item){
		for(UpdateItem temp : items){
			if(temp.name.equals(item) && temp.selected){
				return temp.selected;
			}
		}
		return false;
	}
	
	public String getFileSize(){
		return fileSize;
	}
	
	/**
	 * Removes the first item with a matching name; a name not in the list leaves the list
	 * unchanged.
	 */
	public void removeItem(String item) {
		if(items.size() > 0){
			for(int i = 0; i < items.size(); i++){
				if(item.equals(items.get(i).name)){
					items.remove(i);
					return;
				}
			}		
		}
	}
	
	@SuppressLint("NewApi")
	public boolean isActivityDestroyed(Activity activity) {
		// isDestroyed needs API level 18, so on older versions the activity is always treated as
		// alive.
		if(Build.VERSION.SDK_INT >= 18) {
			return activity.isDestroyed();
		}
		return false;
	}
	
	/**
	 * Only ever sets flags to true, never clears them, and does nothing while the version is
	 * empty. For example, with version 2.0 and items A at 2.0 and B at 1.9, B becomes selected and
	 * A keeps its current flag.
	 */
	public void selectUpdatable(){
		String firmwareVersion = getFirmwareVersion();
		if(firmwareVersion.length() != 0){
			for(int i = 0; i < items.size(); i++){
				if(!firmwareVersion.equals(items.get(i).version))
					items.get(i).selected = true;
			}
		}
	}
	/**
	 * Shows the minimum Android version from the last parse in the third text view. Both buttons
	 * only dismiss the dialog, and touches outside it are ignored.
	 */
	public void showUpgradeAvailableDialog(final String otaserver){	
		if(isActivityDestroyed(activity)){			
			return ;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				final AlertDialog.Builder aDlg = new AlertDialog.Builder(activity);
				LayoutInflater factory = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View view = factory.inflate(R.layout.ok_cal_dlg_3tv, null);
				aDlg.setView(view);
				
				final Dialog dialog = aDlg.create();
				TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);	
				TextView tvText = (TextView) view.findViewById(R.id.tvText);
				TextView tvText1 = (TextView)view.findViewById(R.id.tvText1);	
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(activity.getString(R.string.app_upd_avai));
				tvText.setText(activity.getString(R.string.app_upd_avai_msg));
				tvText1.setText(minAndroidVersion);				
				Button btnOK = (Button) view.findViewById(R.id.btnOK);
				btnOK.setText(activity.getString(R.string.update));
				Button btnCancel = (Button) view.findViewById(R.id.btnCancel);				
				btnCancel.setText(activity.getString(R.string.not_now));
				btnOK.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {						
						dialog.dismiss();
					}
				});
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				dialog.show();
			}
		});			
	}

	public int countChecked() {
		int count  = 0;
		for(UpdateItem updateItem : items){
			if(updateItem.selected)
				count++;
		}
		return count;
	}
	
	/**
	 * Both the Cancel button and a back-key cancel lead to the failure dialog. Because dismiss
	 * does not fire the cancel listener, the Cancel button opens it only once; OK just closes the
	 * dialog.
	 */
	public void showUpgradeDialog(){		
		if(isActivityDestroyed(activity)){
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				final AlertDialog.Builder aDlg = new AlertDialog.Builder(activity);
				LayoutInflater factory = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View view = factory.inflate(R.layout.ok_cancle_dialog, null);
				aDlg.setView(view);				
				final Dialog dialog = aDlg.create();
				TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);				
				TextView tvText = (TextView) view.findViewById(R.id.tvText);
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(activity.getString(R.string.fw_upd_avai));
				tvText.setText(activity.getString(R.string.fw_upd_avai_msg));				
				Button btnOK = (Button) view.findViewById(R.id.btnOK);
				btnOK.setText(activity.getString(R.string.upgrade));
				Button btnCancel = (Button) view.findViewById(R.id.btnCancel);				
				btnCancel.setText(activity.getString(R.string.not_now));
				btnOK.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {						
						dialog.dismiss();
					}
				});
				btnCancel.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {						
						dialog.dismiss();
						showFailureDialog();
					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {				
					@Override
					public void onCancel(DialogInterface dialog) {
						showFailureDialog();					
					}
				});
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				dialog.show();
			}
		});									
	}
	
	/**
	 * A one-button notice. When reached from the upgrade dialog's listeners it is already on the
	 * UI thread, where runOnUiThread runs the block at once.
	 */
	public void showFailureDialog(){		
		if(isActivityDestroyed(activity)){
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {			
				final AlertDialog.Builder aDlg = new AlertDialog.Builder(activity);
				LayoutInflater factory = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View view = factory.inflate(R.layout.ok_dialog, null);
				aDlg.setView(view);	
				final Dialog dialog = aDlg.create();			
				TextView tvText = (TextView) view.findViewById(R.id.tvText);
				tvText.setText(activity.getString(R.string.fw_fun_fail));
				Button btnOK = (Button) view.findViewById(R.id.btnSingle);
				btnOK.setText(activity.getString(R.string.close));
				btnOK.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {						
						dialog.dismiss();
					}
				});
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				dialog.show();
			}
		});		
	}
		
	/**
	 * Starts one thread per URL, in list order; replies can finish in any order.
	 */
	public void fetchFromAllServers(){
		for(String serverUrl : UpdateServers.urls)
			fetchOtaInfo(serverUrl);
		
	}
}
