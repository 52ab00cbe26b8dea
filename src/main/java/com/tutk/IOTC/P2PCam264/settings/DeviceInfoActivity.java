/*
 * Screen that finds a live camera by the UUID and UID in its intent, asks it for device info and
 * fills five text fields from the answer. onCreate shows placeholder text, registers this activity
 * as the camera's listener and sends request 816 on channel 0. receiveIOCtrlData then picks out
 * that camera's 817 reply, copies the byte fields on the calling thread and hands the text updates
 * to the UI thread. onDestroy removes the listener. The frame, session and channel callbacks do
 * nothing.
 */
package com.tutk.IOTC.P2PCam264.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.P2PCam264.DELUX.LiveViewActivity;
import com.tutk.IOTC.P2PCam264.object.MyCamera;
import com.tutk.IOTC.Packet;

import java.text.DecimalFormat;

/**
 * Shows the camera's vendor, model, firmware version and card sizes, from its reply to the device-info request
 * (816): vendor[16], model[16], version at 32, card total and free MB at 40 and 44.
 */
public class DeviceInfoActivity extends Activity implements IRegisterIOTCListener {
	private TextView modelText;
	private TextView versionText;
	private TextView vendorText;
	private TextView totalSizeText;
	private TextView freeSizeText;
	private MyCamera mCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.tutk_titlebar);
		TextView title = (TextView) findViewById(R.id.bar_text);
		title.setText(getText(R.string.txtDeviceInfo));
		title.setTextColor(getResources().getColor(R.color.app_title));
		ImageButton backButton = (ImageButton) findViewById(R.id.bar_left_ibtn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The text fields are looked up only after setContentView; each shows the retrieving tip
		// until the reply arrives.
		setContentView(R.layout.device_info);
		modelText = (TextView) findViewById(R.id.txtDeviceModel);
		versionText = (TextView) findViewById(R.id.txtDeviceVersion);
		vendorText = (TextView) findViewById(R.id.txtVenderName);
		totalSizeText = (TextView) findViewById(R.id.txtStorageTotalSize);
		freeSizeText = (TextView) findViewById(R.id.txtStorageFreeSize);
		modelText.setText(getText(R.string.tips_wifi_retrieving));
		versionText.setText(getText(R.string.tips_wifi_retrieving));
		vendorText.setText(getText(R.string.tips_wifi_retrieving));
		totalSizeText.setText(getText(R.string.tips_wifi_retrieving));
		freeSizeText.setText(getText(R.string.tips_wifi_retrieving));

		// The intent must carry both dev_uuid and dev_uid, since equalsIgnoreCase is called on
		// them. A camera matches only when both ids match, ignoring case. With no match, mCamera
		// stays null and nothing is sent.
		String strUUID = getIntent().getStringExtra("dev_uuid");
		String strUID = getIntent().getStringExtra("dev_uid");
		for (MyCamera camera : LiveViewActivity.CameraList) {
			if (strUUID.equalsIgnoreCase(camera.getUUID()) && strUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				break;
			}
		}
		if (mCamera != null) {
			// Registering before sending means the 817 reply cannot come back before this listener
			// is in place.
			mCamera.registerIOTCListener(this);
			mCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mCamera is null when no camera matched, so there is nothing to unregister then.
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
	}

	/** Whole MB below 1 GB, else GB with two decimals: 30528 MB shows as "29.81 GB". */
	private static String size(int mb) {
		// Exactly 1024 MB shows as "1 GB", because the "#.##" pattern drops trailing zeros.
		return mb < 1024 ? mb + " MB" : new DecimalFormat("#.##").format(mb / 1024.0) + " GB";
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, final byte[] data) {
		// Replies from other cameras and every other message type are dropped; 817 is the response
		// type to request 816, one above it.
		if (camera != mCamera || avIOCtrlMsgType != 817)
			return;
		final byte[] vendor = new byte[16];
		final byte[] model = new byte[16];
		// The reply must hold at least 48 bytes for the reads at 32, 40 and 44. Vendor and model
		// are copied out here, before the UI runnable runs.
		System.arraycopy(data, 0, vendor, 0, 16);
		System.arraycopy(data, 16, model, 0, 16);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				vendorText.setText(EditDeviceActivity.getString(vendor));
				modelText.setText(EditDeviceActivity.getString(model));
				// The version int goes through EditDeviceActivity.getVersion; the total and free
				// MB counts are formatted by size.
				versionText.setText(EditDeviceActivity.getVersion(Packet.byteArrayToInt_Little(data, 32)));
				totalSizeText.setText(size(Packet.byteArrayToInt_Little(data, 40)));
				freeSizeText.setText(size(Packet.byteArrayToInt_Little(data, 44)));
			}
		});
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean attachImage) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo,
			byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}
}
