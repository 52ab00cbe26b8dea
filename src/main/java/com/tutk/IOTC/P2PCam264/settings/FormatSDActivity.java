/*
 * Asks the user to confirm, then sends a format-external-storage request to the first camera in
 * the live view's shared list and reports the camera's reply. onCreate builds the title bar and
 * format button and registers the activity as an IOTC listener on that camera. The confirm
 * dialog's ok callback sends the request, and receiveIOCtrlData picks out the format response,
 * shows a toast on the UI thread and closes the screen through quit. The listener is removed in
 * quit and again in onDestroy.
 */
package com.tutk.IOTC.P2PCam264.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.naveco.dvr.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.P2PCam264.DELUX.LiveViewActivity;
import com.tutk.IOTC.P2PCam264.object.MyCamera;
import com.tutk.IOTC.dialog.Custom_OkCancle_Dialog;

public class FormatSDActivity extends Activity implements IRegisterIOTCListener {
	
	private MyCamera mCamera;
	private ImageButton btnFormat;
	
	/**
	 * Unregisters before finishing so no further IOCtrl callbacks reach this activity while it
	 * closes; used by the back button and after a format reply.
	 */
	private void quit() {
		mCamera.unregisterIOTCListener(this);
		finish();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		

		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.tutk_titlebar);
		
		TextView txTitle = (TextView) findViewById(R.id.bar_text);
		txTitle.setText(getText(R.string.btnFormatSDCard));
		txTitle.setTextColor(getResources().getColor(R.color.app_title));
		ImageButton ibtnBack = (ImageButton) findViewById(R.id.bar_left_ibtn);
		ibtnBack.setVisibility(View.VISIBLE);
		ibtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quit();
			}
		});
		
		

		setContentView(R.layout.tutk_format_sd);
		
		getIntent().getStringExtra("dev_uuid");
		getIntent().getStringExtra("dev_uid");
		
		// The camera is always taken from index 0 of LiveViewActivity.CameraList, so that list
		// must be non-empty when this screen opens, or get(0) throws.
		mCamera = LiveViewActivity.CameraList.get(0);
		mCamera.registerIOTCListener(this);
		
		btnFormat = (ImageButton)findViewById(R.id.btnFormat);
		btnFormat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Custom_OkCancle_Dialog sttingDialog = new Custom_OkCancle_Dialog(FormatSDActivity.this,
						getText(R.string.tips_format_sdcard_confirm).toString());
				sttingDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
				// The listener is set through a static method of the dialog class, not on the
				// sttingDialog instance created above.
				Custom_OkCancle_Dialog.SetDialogListener(new Custom_OkCancle_Dialog.OkCancelDialogListener(){

					@Override
					public void ok() {
						// The request is sent on AV channel 0; nothing else happens here, and the
						// outcome arrives later in receiveIOCtrlData.
						if (mCamera != null)
						mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ, 
								AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0));
					}

					@Override
					public void cancel() {
					}
					
				});
				sttingDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);//添加动画
				sttingDialog.show();
				
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an onCreate that stopped before mCamera was assigned.
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean isNeedReset) {
		
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsmType, final byte[] data) {
		
		
		// Every other message type is ignored. The toast and finish are posted with runOnUiThread
		// so they run on the UI thread.
		if (AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP == avIOCtrlMsmType) {
			this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					// A reply shorter than 8 bytes is dropped with no toast and the screen stays
					// open. Otherwise byte 4 decides the message: 0 shows success, any other value
					// shows failure.
					if (data.length < 8) return;
					
					String strTips = "";
					
					if (data[4] == 0) 
						strTips = FormatSDActivity.this.getString(R.string.txt_toast_success_format);
					else 
						strTips = FormatSDActivity.this.getString(R.string.txt_toast_fail_format);
					
					
				 	Toast.makeText(FormatSDActivity.this, strTips, Toast.LENGTH_SHORT).show();
				 	quit();
					
				}
			});
			
			
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
			boolean isKeyFrame, int reserve) {
		
	}

}
