/*
 * Screen with SSID and password fields. Its OK button sends the set-Wi-Fi command to the camera
 * matched from the intent's UUID and UID, then returns the typed SSID to the caller. Cancel
 * returns RESULT_CANCELED. The button listeners are attached before setContentView, and the edit
 * fields they read are bound afterwards, before any click can happen.
 */
package com.tutk.IOTC.P2PCam264.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tutk.IOTC.P2PCam264.DELUX.LiveViewActivity;
import com.tutk.IOTC.P2PCam264.object.MyCamera;
import com.tutk.IOTC.command.CustomCommand;

/**
 * Tells the camera which Wi-Fi network to join: the SSID and password typed here go out as a set-Wi-Fi request
 * (834), and the SSID is returned to the caller as "ssid".
 */
public class SetWiFiActivity extends Activity {
	private EditText edtSSID;
	private EditText edtPassword;
	private MyCamera mCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.tutk_titlebar);
		TextView title = (TextView) findViewById(R.id.bar_text);
		title.setText(getText(R.string.txtWiFiSetting));
		title.setTextColor(getResources().getColor(R.color.app_title));
		Button btnOK = (Button) findViewById(R.id.bar_right_btn);
		Button btnCancel = (Button) findViewById(R.id.bar_left_btn);
		btnOK.setText(getString(R.string.ok));
		btnOK.setVisibility(View.VISIBLE);
		btnCancel.setText(getString(R.string.cancel));
		btnCancel.setVisibility(View.VISIBLE);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ssid = edtSSID.getText().toString();
				// SSID and password are sent as bytes in the platform's default charset. Without a
				// matching camera nothing is sent, but the result is still RESULT_OK with the
				// SSID.
				if (mCamera != null)
					mCamera.sendIOCtrl(0, 834, CustomCommand.SMsgAVIoctrlSetWifiReq.parseContent(ssid.getBytes(),
							edtPassword.getText().toString().getBytes(), (byte) 0, (byte) 3));
				Intent intent = new Intent();
				intent.putExtra("ssid", ssid);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		setContentView(R.layout.dlg_edit);
		edtSSID = (EditText) findViewById(R.id.edit_tv);
		edtPassword = (EditText) findViewById(R.id.etPwd);

		// Both extras must be present, since equalsIgnoreCase is called on them. If no camera in
		// LiveViewActivity.CameraList matches both ids ignoring case, mCamera stays null.
		String strUUID = getIntent().getStringExtra("dev_uuid");
		String strUID = getIntent().getStringExtra("dev_uid");
		for (MyCamera camera : LiveViewActivity.CameraList) {
			if (strUUID.equalsIgnoreCase(camera.getUUID()) && strUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				break;
			}
		}
	}
}
