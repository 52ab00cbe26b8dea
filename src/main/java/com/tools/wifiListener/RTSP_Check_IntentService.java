/*
 * Runs a license check against a remote endpoint after a network connects, and on a failing answer
 * shows a full-screen overlay whose button ends the process. runIntentInService takes a shared
 * partial wake lock, stores the context, version name and check key in static fields, and starts
 * the service. onHandleIntent calls handleRegistration only while WiFiApService.isSNCheck is true,
 * then releases the wake lock. handleRegistration reads the serial number and MAC from preferences
 * and runs LicenseAsyncTask, which sends a GET with Basic credentials and judges the parsed
 * LicenseInfo in onPostExecute. The static fields must be filled by runIntentInService before the
 * task builds its URL.
 */
package com.tools.wifiListener;

import app.license.LicenseInfo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tortetec.module.function.LicenseJsonParser;
import com.tortetec.module.function.XmlParser;
import com.tutk.Kalay.module.rtsp.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class RTSP_Check_IntentService extends IntentService {
	/**
	 * runIntentInService accepts this action but starts nothing for it.
	 */
	public static final String CHECK_REGISTER_TAG = "com.tutk.Kalay.module.function.REGISTRATION";
	public static final String CHECK_RECEIVE_TAG = "com.tutk.Kalay.module.function.RECEIVE";

	private View mView;
	/**
	 * The handler is bound to the looper of the thread that creates the service, which is the main
	 * thread, so the overlay is added and removed there; returning false leaves messages to
	 * default handling.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	/**
	 * Set by runIntentInService and used as the context for the overlay dialog.
	 */
	public static Context mcontext;
	public static final String URL = "https://check.example/lav/";


	public RTSP_Check_IntentService() {
		super("CheckService");

	}

	@Override
	protected void onHandleIntent(Intent poll) {

		try {
			final String action = poll.getAction();
			Log.d("devCheck", "onHandleIntent = " + action);
			// Work happens only for CHECK_RECEIVE_TAG, and only until LicenseAsyncTask clears
			// isSNCheck.
			if (action.equals(CHECK_RECEIVE_TAG)) {
				if(WiFiApService.isSNCheck){
					handleRegistration(poll);
				}
			}

		} finally {
			// The release sits in finally so that each acquire in runIntentInService is matched
			// even if handling throws; it runs once the task has been started, not when the
			// request ends.
			synchronized (LOCK) {
				if (sWakeLock != null) {
					sWakeLock.release();
				}
			}
		}
	}


	/**
	 * Filled by runIntentInService and read when the request URL is built.
	 */
	private static String appCheck = "";
	private static String versionName="";
	public static boolean startRun = false;
	/**
	 * Guards lazy creation and release of the shared wake lock.
	 */
	private static final Object LOCK = RTSP_Check_IntentService.class;
	/**
	 * A single wake lock serves every start; PowerManager wake locks are reference-counted by
	 * default, so each acquire needs its own release.
	 */
	private static PowerManager.WakeLock sWakeLock;

	private void handleRegistration(Intent intent) {
		Log.d("devCheck", "handleRegistration = ");
		SharedPreferences preferences = getSharedPreferences("RTSP_CHECK",
				Context.MODE_PRIVATE);

		// Empty defaults make a missing entry end the check at the test below.
		String SN = preferences.getString("serialNo", "");
		String MAC = preferences.getString("macAddr", "");

		// SN 与 MAC 用作登录凭据，不写入日志
		Log.d("devCheck", "SN and MAC loaded");

		if (SN.equals("") || MAC.equals("")) {
			return;
		}
		// The serial number and MAC become the task's two parameters and are later joined as
		// user:password credentials.
		LicenseAsyncTask taskA = new LicenseAsyncTask();
		taskA.execute(SN, MAC);
	}


	/**
	 * Called from NetworkConnectChangedReceiver; it must run before the task, because it fills the
	 * static context, version name and check key the task reads.
	 */
	public static void runIntentInService(Context context, Intent intent) {
		synchronized (LOCK) {
			if (sWakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				sWakeLock =  pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"my_wakelock");
			}
		}
		// Acquired outside the lock; each call adds one hold, which onHandleIntent releases.
		sWakeLock.acquire();
		Log.d("devCheck", "runIntentInService");
		intent.setClassName(context, RTSP_Check_IntentService.class.getName());
		mcontext = context;
		String packageName = context.getPackageName();
		try {
			versionName=context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The key comes from a string resource named appCheck, looked up by name at runtime; that
		// resource must exist for getString to succeed.
		int resId=context.getResources().getIdentifier("appCheck", "string", packageName);
		// This one package uses a fixed key instead of the resource.
		if (packageName.equals("com.sl.smartdvr")) {

			appCheck = "Solingdvr" ;
		}else{
			appCheck = context.getString(resId);
		}

		Log.d("devCheck--", "appCheck = " + appCheck+" versionName = "+versionName);
		if (null == intent || null == intent.getAction()) {
			return;
		}
		// Only CHECK_RECEIVE_TAG starts the service; the class name set above routes the intent to
		// this service.
		if (intent.getAction().equals(CHECK_RECEIVE_TAG)) {
			mcontext.startService(intent);
		}
		else if (intent.getAction().equals(CHECK_REGISTER_TAG)) {
		}
	}

	/**
	 * Makes the HTTP request on a background thread and judges the license on the main thread in
	 * onPostExecute.
	 */
	private class LicenseAsyncTask extends
			AsyncTask<String, Integer, Map<String, Object>> {
		public static final String NETWORK_GET = "NETWORK_GET";
		public static final String NETWORK_POST_KEY_VALUE = "NETWORK_POST_KEY_VALUE";
		public static final String NETWORK_POST_JSON = "NETWORK_POST_JSON";
		public static final String NETWORK_POST_XML = "NETWORK_POST_XML";

		HttpURLConnection httpConnection;
		/**
		 * Kept as a field because onPostExecute uses it as the preference key when the license
		 * fails.
		 */
		String plainCredentials;

		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> rValueMap = new HashMap<String, Object>();

			// For example, SN "A1" and MAC "B2" give "A1:B2"; NO_WRAP keeps the Base64 text free
			// of line breaks, which an HTTP header cannot contain.
			plainCredentials = params[0] + ":" + params[1];

			byte[] encodedBytes = Base64.encode(plainCredentials.getBytes(), Base64.NO_WRAP);
			String base64Credentials = new String(encodedBytes);


			String requestHeader=null;
			String responseHeader=null;
			byte[] requestBody=null;
			byte[] responseBody=null;
			URL url=null;


			// Cleared before the request, so later broadcasts skip the check even if this request
			// fails.
			WiFiApService.isSNCheck = false;

			try {

				// Splits on dots and needs at least three parts; for example, "2.1.15" yields 2, 1
				// and 15, the third is cut to "1", and the URL ends in appCheck + "_a_2_1_1".
				String versionrelease[]=versionName.split("\\u002e");
				for(int i=0;i<versionrelease.length;i++){
					Log.d("devCheck",""+versionrelease[i]);
				}
				String third = versionrelease[2];
				if(third.length()>1){
					third = third.substring(0, 1);
				}
				// The system property dvr.license.url, if set, replaces the base URL.
				String uri=System.getProperty("dvr.license.url", URL)+appCheck
                +"_a_"+versionrelease[0]+"_"+versionrelease[1]+"_"+third;
				url = new URL(uri);
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setRequestMethod("GET");
				httpConnection.setDoInput(true);
				httpConnection.setRequestProperty("Authorization", "Basic "
						+ base64Credentials);
				httpConnection.setUseCaches(false);
				// Request properties can no longer be read once the connection is made, so they
				// are captured before connect.
				requestHeader=getReqeustHeader(httpConnection);
				httpConnection.connect();
				// getInputStream throws for an HTTP error status, which leaves responseBody null
				// and makes onPostExecute do nothing.
				responseBody = getBytesByInputStream(httpConnection
						.getInputStream());

				responseHeader=getResponseHeader(httpConnection);

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally {
				if (null != httpConnection) {
					httpConnection.disconnect();
				}
			}
			// requestBody is always null here because the request is a GET with no body.
			rValueMap.put("url", url.toString());
			rValueMap.put("requestHeader", requestHeader);
			rValueMap.put("requestBody", requestBody);
			rValueMap.put("responseHeader", responseHeader);
			rValueMap.put("responseBody", responseBody);

			return rValueMap;
		}
		/**
		 * Writes one "key:value" line per request property.
		 */
		private String getReqeustHeader(HttpURLConnection connection){
			StringBuilder stringBuilder=new StringBuilder();
			Map<String, List<String>> requestProperties=connection.getRequestProperties();

			Iterator<String> iterator = requestProperties.keySet().iterator();
			while (iterator.hasNext()){
				String key = iterator.next();
					String value=connection.getRequestProperty(key);
					stringBuilder.append(key);
					stringBuilder.append(":");
					stringBuilder.append(value);
					stringBuilder.append("\n");
			}
			return stringBuilder.toString();
		}

		/**
		 * description 取得反回的標頭階，並轉成String convert to String
		 */
		private String getResponseHeader(HttpURLConnection connection) {
			StringBuilder stringBuilder = new StringBuilder();
			String value = null;
			String key = null;
			Map<String, List<String>> headers = connection.getHeaderFields();

			int size = headers.size();
			// Index 0 is normally the status line, whose key is null, so the first line reads like
			// "null:HTTP/1.1 200 OK".
			for (int i = 0; i < size; i++) {
				key = connection.getHeaderFieldKey(i);
				value = connection.getHeaderField(i);
				stringBuilder.append(key);
				stringBuilder.append(":");
				stringBuilder.append(value);
				stringBuilder.append("\n");
			}
			return stringBuilder.toString();
		}

		/**
		 * Validation status 0 or 2 is an error, 3 sets the first-registration text without an
		 * error, and 1 or any other value sets no text. The license is then also an error unless
		 * the permission is true and the deadline is non-empty and still in the future; such an
		 * error replaces the text. For example, status 3 with a future deadline shows nothing.
		 */
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			String url=(String)result.get("url");
			String requestHeader=(String)result.get("requestHeader");
			byte[] requestBody=(byte[])result.get("requestBody");
			String responseHeader=(String)result.get("responseHeader");
			byte[] responseBody=(byte[])result.get("responseBody");
			if (null != responseBody) {
				String resultString;
				LicenseInfo licenseInfo = parseJsonResultByBytes(responseBody);
				Log.d("devCheck", "responseBody = " + licenseInfo.toString());
				boolean error = false;
				switch (licenseInfo.getValidationStatus()) {

				case 0:
					resultString = getString(R.string.error_message);
					error = true;
					break;
				case 1:
					resultString = "";
					break;
				case 2:
					resultString = getString(R.string.error_message);
					error = true;
					break;
				case 3:
					resultString = getString(R.string.first_registration);
					break;
				default:
					resultString = "";
					break;
				}
				if (licenseInfo.getPermissionStatus()) {
					String deadline = licenseInfo.getDeadline();
					if (deadline == null || deadline.equals("")) {
						resultString = getString(R.string.error_message);
						error = true;
					}else {
						boolean isOver=iSDeadlineTimeOut(deadline);
						//deadline過期了 isOver = true;
						if(isOver){
							resultString = getString(R.string.error_message);
							error = true;
						}
					}
				} else {
					resultString = getString(R.string.error_message);
					error = true;
				}
				// A failure stores false under the "SN:MAC" key and shows the overlay; a success
				// writes nothing.
				if (error) {
					SharedPreferences preferences = getSharedPreferences("RTSP_CHECK",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = preferences.edit();
					edit.putBoolean(plainCredentials, false);
					edit.commit();
					showSystemDialog(mcontext, resultString);
				}
			}
		}
		/**
		 * Returns true when now is at or after the deadline, so a deadline equal to the current
		 * millisecond already counts as expired.
		 */
		private boolean iSDeadlineTimeOut(String deadline){
			long time=System.currentTimeMillis();
			long timeDead=0;
			Date d=strToDateTime(deadline);
			timeDead=d.getTime();   //转换为毫秒
			return time>=timeDead?true:false;
		}
		public Date strToDateTime(String strDate) {
			Log.d("dev", "strDate = " + strDate);
			// The text is parsed in the device's default time zone; parse returns null when it
			// does not match the pattern.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", java.util.Locale.US);
			ParsePosition pos = new ParsePosition(0);
			Date strtodate = formatter.parse(strDate, pos);
			if (strtodate == null) {
				formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", java.util.Locale.US);
				strtodate = formatter.parse(strDate, pos);
			}
			return strtodate;
		}

		private LicenseInfo parseJsonResultByBytes(byte[] sourceBytes) {
			String result = getStringByBytes(sourceBytes);
			return LicenseJsonParser.parse(result);
		}

		/**
		 * Formats epoch milliseconds as "yyyy/MM/dd HH:mm:ss" in the device's default time zone.
		 */
		private String getLocalTime(long createTime) {
			java.util.TimeZone gmt = java.util.TimeZone.getTimeZone("gmt");
			Calendar calendar = Calendar.getInstance(gmt);

			calendar.setTimeInMillis(createTime);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
					Locale.getDefault());
			sdf.setTimeZone(TimeZone.getDefault());
			String time = sdf.format(calendar.getTime());
			return time;
		}

		/**
		 * Returns an empty string if UTF-8 decoding fails.
		 */
		private String getStringByBytes(byte[] sourceBytes) {
			String string = "";
			try {
				string = new String(sourceBytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return string;
		}

		private String parseXmlResultByBytes(byte[] sourceBytes) {
			return XmlParser.parse(new ByteArrayInputStream(sourceBytes)).toString();
		}

		/**
		 * Copies the stream in 8 KB chunks until read returns -1; it returns null if a read fails,
		 * and closes both streams in every case.
		 */
		private byte[] getBytesByInputStream(InputStream inputStream) {
			byte[] bytes = null;
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream);
			byte[] buffer = new byte[8 * 1024];
			int length = 0;
			try {
				while ((length = bufferedInputStream.read(buffer)) > 0) {
					bufferedOutputStream.write(buffer, 0, length);
				}
				bufferedOutputStream.flush();
				bytes = byteArrayOutputStream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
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
			return bytes;
		}
	}


	/**
	 * Shows one full-screen overlay at a time: any earlier view is removed first. On API 26 and
	 * later it uses TYPE_APPLICATION_OVERLAY, otherwise TYPE_SYSTEM_ALERT.
	 */
	private void showSystemDialog(Context context, final String text) {
		final WindowManager wm = (WindowManager)context.getSystemService(WINDOW_SERVICE);
		// 定义一个WindowManager.LayoutParams类，它是要弹出的那个提示框的布局参数类。
		final WindowManager.LayoutParams para = new WindowManager.LayoutParams();

		para.height = WindowManager.LayoutParams.MATCH_PARENT;
		para.width = WindowManager.LayoutParams.MATCH_PARENT;

		para.format = PixelFormat.RGBA_8888;

		para.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;
		para.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

		para.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;


		if (mView != null) {
			wm.removeView(mView);
			mView = null;
		}
		mView = LayoutInflater.from(context).inflate(R.layout.ok_dialog, null);
		final TextView tvText = (TextView) mView.findViewById(R.id.tvText);
		Button button = (Button) mView.findViewById(R.id.btnSingle);
		// The thread only posts to the handler, so addView and setText run on the main thread.
		Thread thread=new Thread(){
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						wm.addView(mView, para);
						tvText.setText(text);
					}
				});
			}
		};
		thread.start();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Thread thread=new Thread(){
					@Override
					public void run() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								wm.removeView(mView);
								mView = null;
								// Ends the whole process once the overlay is gone.
								System.exit(0);
							}
						});
					}
				};
				thread.start();
			}
		});

	}
}
