/*
 * Shows a full-screen splash, then opens the next screen chosen by the app's package name and a
 * stored first-start preference. The first creation in a process waits SPLASH_DELAY_MS before
 * routing, while later creations, tracked by the static firstRun, route at once and finish.
 * onDestroy removes the delayed runnable if it is still pending.
 */
package com.tutk.RTSP.P2PCam264.DELUX;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tutk.DELUX.EmptyDeviceActivity;

public class SplashScreenActivity extends Activity {

	private static final int SPLASH_DELAY_MS = 2000;
	private Handler handler;
	private Runnable runnable;
	/**
	 * Static, so it keeps its value across activity instances in the same process and is true
	 * again only after a restart.
	 */
	private static boolean firstRun = true;

	private static String TAG = "SplashScreenActivity";
	/**
	 * The runnable below reads these same names as string literals.
	 */
	public static String PREFS_NAME = "UserGuide";
	public static String KEY_FIRST_START = "FirstStart";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.splash);

		// The version stays empty if the lookup fails; the label is hidden either way.
		String versionName = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
		tvVersion.setVisibility(View.INVISIBLE);
		tvVersion.setText(versionName);

		// Later launches skip the delay and the guide check entirely.
		if (!firstRun) {
			if (getPackageName().equals("com.svw.dvr"))
				startActivity(new Intent(SplashScreenActivity.this, EmptyDeviceActivity.class));
			else
				startActivity(new Intent(SplashScreenActivity.this, AddDevices.class));
			finish();
			return;
		}

		handler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				SharedPreferences settings = getSharedPreferences("UserGuide", 0);
				SharedPreferences.Editor editor = settings.edit();
				// The guide opens only for one package name and only while "FirstStart" is true,
				// which is its default when unset; the editor is opened but nothing is written
				// here.
				Boolean firstStart = false;
				if (getPackageName().equals("com.naveco.dvr"))
					firstStart = settings.getBoolean("FirstStart", true);
				Intent intent = null;
				if (firstStart)
					intent = new Intent(SplashScreenActivity.this, GuideActivity.class);
				else if (getPackageName().equals("com.svw.dvr"))
					intent = new Intent(SplashScreenActivity.this, EmptyDeviceActivity.class);
				else
					intent = new Intent(SplashScreenActivity.this, AddDevices.class);
				startActivity(intent);
				SplashScreenActivity.this.finish();
			}
		};
		handler.postDelayed(runnable, SPLASH_DELAY_MS);
		firstRun = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The handler is still null when onCreate took the early-return path.
		if (handler != null)
			handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
