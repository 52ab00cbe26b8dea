/*
 * Entry screen for adding a device. The add button checks Wi-Fi first and either offers the system
 * Wi-Fi settings or starts LanWifiSearchActivity for a result. When that search returns RESULT_OK,
 * its extras are copied into a new intent and passed back to this activity's own caller before
 * finishing, so the device data travels up unchanged. Back, from the title bar or the key, ends
 * with RESULT_CANCELED.
 */
package com.tutk.IOTC.P2PCam264.DELUX;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tools.wifiListener.WifiAdmin;
import com.tutk.IOTC.dialog.Custom_OkCancle_Dialog;
import com.tutk.RTSP.P2PCam264.DELUX.GuideActivity;

public class EmptyDeviceActivity extends Activity {

	public static final int REQUEST_CODE_CAMERA_ADD = 0;
	public static final int REQUEST_CODE_CAMERA_EDIT = 2;
	public static final int REQUEST_CODE_CAMERA_EDIT_DATA_OK = 5;
    public static final int REQUEST_CODE_OTA = 18;

	public static final int CAMERA_MAX_LIMITS = 12;


	private void quit() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		case REQUEST_CODE_CAMERA_ADD:
			switch (resultCode) {

			// Only RESULT_OK is handled; a cancelled search leaves this screen open.
			case Activity.RESULT_OK:

				// The whole extras bundle is forwarded, so the caller receives the same keys the
				// search returned.
				Bundle bundle = intent.getExtras();
				Intent intent_ = new Intent();
				intent_.putExtras(bundle);

                setResult(RESULT_OK, intent_);


               finish();
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.tutk_titlebar);
		TextView tv = (TextView) findViewById(R.id.bar_text);
		tv.setText(R.string.dialog_AddCamera);
		tv.setTextColor(getResources().getColor(R.color.app_title));
		ImageButton back_btn = (ImageButton) findViewById(R.id.bar_left_ibtn);
		back_btn.setVisibility(Button.VISIBLE);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quit();
			}
		});

		setContentView(R.layout.empty_device_activity);

		final ImageButton btn_add = (ImageButton) findViewById(R.id.imgBtn_add);
		btn_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // Wi-Fi state is checked on every tap, not once at creation.
                final WifiAdmin mWifiInstance = new WifiAdmin(EmptyDeviceActivity.this);
                Boolean isWifi = mWifiInstance.isWifi();
                if (!isWifi) {
                    final Custom_OkCancle_Dialog ok_dialog = new Custom_OkCancle_Dialog(
                            EmptyDeviceActivity.this,
                            getString(R.string.txt_open_wifi));
                    ok_dialog.setCanceledOnTouchOutside(false);
                    ok_dialog.getWindow().setWindowAnimations(
                            R.style.setting_dailog_animstyle);
                    ok_dialog.show();
                    // The listener is set through a static method after show(). OK opens the
                    // system Wi-Fi settings and cancel does nothing.
                    Custom_OkCancle_Dialog
                            .SetDialogListener(new Custom_OkCancle_Dialog.OkCancelDialogListener() {
                                @Override
                                public void ok() {
                                    startActivity(new Intent(
                                            Settings.ACTION_WIFI_SETTINGS));
                                }

                                @Override
                                public void cancel() {
                                }

                            });
                } else {
                    Intent intent = new Intent();
                    intent.setClass(EmptyDeviceActivity.this,LanWifiSearchActivity.class);
                    // Request code 0 equals REQUEST_CODE_CAMERA_ADD, which onActivityResult
                    // matches.
                    startActivityForResult(intent,0);

                }
			}
		});
		Button mBtnGuide = (Button) findViewById(R.id.btn_enter_guide);
		mBtnGuide.setOnClickListener(new View.OnClickListener()
        {
			@Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
				intent.setClass(EmptyDeviceActivity.this, GuideActivity.class);
				Bundle data = new Bundle();
				data.putBoolean("isGone", true);
				intent.putExtras(data);
				startActivity(intent);
            }
        });
		// The guide button is hidden right after its listener is set, so it cannot be tapped.
		mBtnGuide.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		switch (keycode) {
		// Back sets RESULT_CANCELED and finishes before the key goes on to the default handling.
		case KeyEvent.KEYCODE_BACK:
			quit();
			break;
		}
		return super.onKeyDown(keycode, event);
	}

}
