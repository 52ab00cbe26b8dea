/*
 * Wi-Fi picker. onCreate sets up the title bar and a single-choice list. onResume registers for
 * scan-result broadcasts, shows the last known results and starts a new scan. Each broadcast
 * rebuilds the list through showNetworks, and onPause unregisters the receiver. A tap ends the
 * screen with the chosen SSID as its result.
 */
package com.tutk.RTSP.P2PCam264.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.naveco.dvr.R;

/**
 * Lists the Wi-Fi networks the phone sees, rescanning while shown, with the current one checked.
 * Tapping one returns RESULT_OK with its name in the "ssid" extra; back returns nothing.
 */
public class SetWiFiActivity extends Activity {
	private WifiManager wifiManager;
	private ListView networkList;
	private ArrayAdapter<String> adapter;

	/**
	 * Registered only between onResume and onPause; each scan-results broadcast refills the list.
	 */
	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showNetworks();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.tutk_titlebar);
		// Looked up before setContentView; these views are in the action bar's custom view set
		// just above.
		TextView titleText = (TextView) findViewById(R.id.bar_text);
		titleText.setText(getText(R.string.txt_select_wifi));
		titleText.setTextColor(this.getResources().getColor(R.color.app_title));
		ImageButton backButton = (ImageButton) findViewById(R.id.bar_left_ibtn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Reuses the time zone screen layout for its tvText and lst views.
		setContentView(R.layout.time_zone_settings);
		TextView emptyText = (TextView) findViewById(R.id.tvText);
		emptyText.setText(getText(R.string.tips_wifi_retrieving));
		networkList = (ListView) findViewById(R.id.lst);
		// The retrieving tip shows while the adapter is empty.
		networkList.setEmptyView(emptyText);
		networkList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
		networkList.setAdapter(adapter);
		networkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The adapter holds the SSID strings, so the item at the tapped position is the
				// network name.
				intent.putExtra("ssid", adapter.getItem(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering before startScan means the results of this scan are not missed.
		registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		showNetworks();
		wifiManager.startScan();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(scanReceiver);
		super.onPause();
	}

	/**
	 * Fills the list with the named networks of the last scan, each once.
	 */
	private void showNetworks() {
		adapter.clear();
		for (ScanResult result : wifiManager.getScanResults()) {
			// Hidden networks (empty SSID) are skipped, and several access points with the same
			// name show once.
			if (result.SSID.length() > 0 && adapter.getPosition(result.SSID) < 0)
				adapter.add(result.SSID);
		}
		// Strips the quotes that WifiManager puts around a UTF-8 SSID; for example, "\"Home\""
		// becomes Home so it can match a list entry.
		String current = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
		int position = adapter.getPosition(current);
		// Nothing is checked when the connected network is not in the list.
		if (position >= 0)
			networkList.setItemChecked(position, true);
	}
}
