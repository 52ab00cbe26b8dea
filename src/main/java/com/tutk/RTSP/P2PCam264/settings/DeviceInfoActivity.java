/*
 * Shows a camera's storage sizes and firmware version. onCreate sets up the title bar and binds
 * the text views, then loadDeviceInfo puts a retrieving placeholder in all five fields. A
 * background thread then queries total space through command 8012 and an XML reply, and free space
 * and firmware version through NVTKitModel. Each result is posted to the UI thread on its own.
 * Model and vendor keep the placeholder because nothing here updates them.
 */
package com.tutk.RTSP.P2PCam264.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tortetec.module.function.NovatekAPI;
import com.tortetec.module.function.XmlParser;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ParseResult;

import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;

public class DeviceInfoActivity extends Activity {
	private TextView modelText;
	private TextView versionText;
	private TextView vendorText;
	private TextView totalSizeText;
	private TextView freeSizeText;

	private ImageButton backButton;

	/**
	 * Accepts anything Double.parseDouble accepts, including surrounding whitespace or exponent
	 * forms such as "2e3". Null gives false rather than an exception.
	 */
	private static boolean isNumeric(String s) {
		if (s == null) {
			return false;
		}
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void loadDeviceInfo() {
		modelText.setText(this.getText(R.string.tips_wifi_retrieving));
		versionText.setText(this.getText(R.string.tips_wifi_retrieving));
		vendorText.setText(this.getText(R.string.tips_wifi_retrieving));
		totalSizeText.setText(this.getText(R.string.tips_wifi_retrieving));
		freeSizeText.setText(this.getText(R.string.tips_wifi_retrieving));

		new Thread(new Runnable() {
			@Override
			public void run() {

				ParseResult info = null;
				// A null reply skips parsing, and the total size then keeps its placeholder.
				String str_result = NovatekAPI.sendCommand(8012, new String[0], false);
				if (str_result != null) {
					ByteArrayInputStream x_result = new ByteArrayInputStream(
							str_result.getBytes());
					info = XmlParser.parse(x_result);
				}

				if (info != null && isNumeric(info.getValue())) {
					info.getCmd();

					String value = info.getValue();
					// The value is treated as bytes and reduced by 1024 per step. For example
					// 5368709120 gives 5242880 KB, 5120 MB and 5 GB, shown as "5 GB". 524288 gives
					// 0.5 MB, which is below 1, so "512 KB" is shown. "#.##" keeps at most two
					// decimals and drops trailing zeros.
					Double size = Double.parseDouble(value) / 1024;
					Double size_mb = size / 1024;
					Double size_gb = size_mb / 1024;
					final String sizeString;
					if (size_gb < 1) {
						if (size_mb < 1) {
							sizeString = new DecimalFormat("#.##")
									.format(size) + " KB";
						} else {
							sizeString = new DecimalFormat("#.##")
									.format(size_mb) + " MB";
						}
					} else {
						sizeString = new DecimalFormat("#.##")
								.format(size_gb) + " GB";
					}

					// The text views are only touched on the UI thread, so each result is posted
					// there.
					DeviceInfoActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							totalSizeText.setText(sizeString);
						}
					});
				}

				// Free space is queried even if the total failed. A missing or non-numeric reply
				// keeps the placeholder, and the version is still read.
				String freeValue = NVTKitModel.qryDiskSpace();
				if (isNumeric(freeValue)) {
					Double size = Double.parseDouble(freeValue) / 1024;
					Double size_mb = size / 1024;
					Double size_gb = size_mb / 1024;
					final String sizeString;
					if (size_gb < 1) {
						if (size_mb < 1) {
							sizeString = new DecimalFormat("#.##").format(size)
									+ " KB";
						} else {
							sizeString = new DecimalFormat("#.##").format(size_mb)
									+ " MB";
						}
					} else {
						sizeString = new DecimalFormat("#.##").format(size_gb)
								+ " GB";
					}

					DeviceInfoActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							freeSizeText.setText(sizeString);
						}
					});
				}

				// No check is made, so whatever qryFWVersion returns replaces the placeholder.
				final String versionString = NVTKitModel.qryFWVersion();
				DeviceInfoActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						versionText.setText(versionString);
					}
				});
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title views are looked up before setContentView. They come from the action bar
		// custom view set just above.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.tutk_titlebar);

		TextView title = (TextView) findViewById(R.id.bar_text);
		title.setText(this.getText(R.string.txtDeviceInfo));
		title.setTextColor((int) this.getResources().getColor(
				R.color.app_title));

		backButton = (ImageButton) findViewById(R.id.bar_left_ibtn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.setContentView(R.layout.device_info);

		getIntent().getStringExtra("dev_uuid");
		getIntent().getStringExtra("dev_uid");

		// The views must be bound before loadDeviceInfo runs, because it writes placeholders into
		// them at once.
		modelText = (TextView) findViewById(R.id.txtDeviceModel);
		versionText = (TextView) findViewById(R.id.txtDeviceVersion);
		vendorText = (TextView) findViewById(R.id.txtVenderName);
		totalSizeText = (TextView) findViewById(R.id.txtStorageTotalSize);
		freeSizeText = (TextView) findViewById(R.id.txtStorageFreeSize);

		loadDeviceInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
