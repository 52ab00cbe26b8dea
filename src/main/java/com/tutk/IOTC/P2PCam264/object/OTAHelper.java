package com.tutk.IOTC.P2PCam264.object;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update server which firmware it offers. The server's address is the system property dvr.ota.url;
 * it answers with the JSON that app.update.UpdateChecker reads (productmodel: android_Version, description,
 * summary, url, version, updateDate, file_size). The answer, or the failure, comes on the helper's own thread,
 * once a listener is set (callers set it after getOTAVersion).
 */
public class OTAHelper {

	public static final String URL_PROPERTY = "dvr.ota.url";
	private static final int TIMEOUT_MS = 20 * 1000;

	private OnResponse mOnResponse;

	public interface OnResponse {
		void Result(String app_ver, String desc, String title, String url, String ver, String releaseTime,
				String appSize);

		void Fail();
	}

	public synchronized void setOnResponse(OnResponse onResponse) {
		mOnResponse = onResponse;
		notifyAll();
	}

	private synchronized OnResponse listener() throws InterruptedException {
		while (mOnResponse == null)
			wait();
		return mOnResponse;
	}

	public void getOTAVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(System.getProperty(URL_PROPERTY)).openConnection();
					conn.setConnectTimeout(TIMEOUT_MS);
					conn.setReadTimeout(TIMEOUT_MS);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[8 * 1024];
					for (int n; (n = in.read(buf)) > 0; )
						body.write(buf, 0, n);
					in.close();
					JSONObject pm = new JSONObject(body.toString("UTF-8")).getJSONObject("productmodel");
					listener().Result(pm.getString("android_Version"), pm.getString("description"),
							pm.getString("summary"), pm.getString("url"), pm.getString("version"),
							pm.getString("updateDate"), pm.getString("file_size"));
				} catch (Exception e) {
					e.printStackTrace();
					try {
						listener().Fail();
					} catch (InterruptedException stop) {
					}
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}).start();
	}
}
