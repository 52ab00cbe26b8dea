/*
 * Formats the camera's SD card after the user confirms. The format button opens an OK/Cancel
 * dialog. On OK, the prompt dialog from Custom_Prompt_Dialog.getInstance is shown and a background
 * thread sends command 3010 with argument 1. The reply counts as success only when its status is
 * "0". Back on the UI thread, a success dialog or an error dialog is shown and the prompt is
 * dismissed. Only the success dialog's button closes the activity.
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
import com.tortetec.util.ParseResult;
import com.tutk.RTSP.dialog.Custom_OkCancle_Dialog;
import com.tutk.RTSP.dialog.Custom_Ok_Dialog;
import com.tutk.RTSP.dialog.Custom_Prompt_Dialog;

public class FormatSDActivity extends Activity {

	private ImageButton formatButton;

	/**
	 * Shared by the back button and the success dialog's button.
	 */
	private void closeActivity() {
		finish();
	}

	/**
	 * Built non-cancelable in onCreate. The format flow itself shows and dismisses the instance
	 * returned by Custom_Prompt_Dialog.getInstance.
	 */
	private Custom_Prompt_Dialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.tutk_titlebar);

		TextView title = (TextView) findViewById(R.id.bar_text);
		title.setText(this.getText(R.string.btnFormatSDCard));
		title.setTextColor((int) this.getResources().getColor(
				R.color.app_title));

		ImageButton backButton = (ImageButton) findViewById(R.id.bar_left_ibtn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

		this.setContentView(R.layout.rtsp_format_sd);

		progressDialog = new Custom_Prompt_Dialog(FormatSDActivity.this,
				FormatSDActivity.this.getString(R.string.txt_processing));
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setWindowAnimations(
				R.style.setting_dailog_animstyle);

		getIntent().getStringExtra("dev_uuid");
		getIntent().getStringExtra("dev_uid");

		// format
		formatButton = (ImageButton) findViewById(R.id.btnFormat);
		formatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Custom_OkCancle_Dialog okCancleDialog = new Custom_OkCancle_Dialog(
						FormatSDActivity.this, FormatSDActivity.this.getText(
								R.string.tips_format_sdcard_confirm)
								.toString());
				okCancleDialog.setCanceledOnTouchOutside(false);
				Custom_OkCancle_Dialog.SetDialogListener(new Custom_OkCancle_Dialog.OkCancelListener() {
					@Override
					public void onOk() {
						// Shown before the thread starts so it covers the whole wait for the
						// device reply.
						Custom_Prompt_Dialog.getInstance().show();

						new Thread(new Runnable() {
							@Override
							public void run() {
								// Holds one of two strings and is final so the UI runnable can
								// read it.
								final String result;

								// A null reply or a failed parse leaves info null, which is
								// reported as an error.
								ParseResult info = NovatekAPI
										.getParseResult(NovatekAPI
												.sendCommand(3010, 1));

								if (info != null) {
									// Any status other than "0" is treated as failure.
									if (info.getStatus().equals("0")) {
										result = "success";
									} else {
										result = "NULL";
									}
								} else {
									result = "NULL";
								}

								FormatSDActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (result.equals("success")) {
											Custom_Ok_Dialog okDialog = new Custom_Ok_Dialog(
													FormatSDActivity.this,
													FormatSDActivity.this
															.getString(R.string.formatSD_ok),
													FormatSDActivity.this
															.getText(R.string.ok)
															.toString());
											okDialog.setCanceledOnTouchOutside(false);
											okDialog.show();
											// The listener is registered on the class after show.
											// The dialog's button then closes the activity.
											Custom_Ok_Dialog
													.registDialogListener(new Custom_Ok_Dialog.OkDialogListener() {
														@Override
														public void onDialogButton(
																int nFlag) {
															closeActivity();
														}
													});

											// Dismisses only when an instance exists and is still
											// showing.
											if (Custom_Prompt_Dialog
													.getInstance() != null
													&& Custom_Prompt_Dialog
															.getInstance()
															.isShowing()) {
												Custom_Prompt_Dialog
														.getInstance()
														.dismiss();
											}
										} else {
											Custom_Ok_Dialog okDialog = new Custom_Ok_Dialog(
													FormatSDActivity.this,
													FormatSDActivity.this
															.getString(R.string.formatSD_Error),
													FormatSDActivity.this
															.getText(R.string.ok)
															.toString());
											okDialog.setCanceledOnTouchOutside(false);
											okDialog.show();
											// Clearing the class-wide listener keeps an earlier
											// success handler from closing the activity when this
											// error dialog's button is pressed.
											Custom_Ok_Dialog
													.registDialogListener(null);

											if (Custom_Prompt_Dialog
													.getInstance() != null
													&& Custom_Prompt_Dialog
															.getInstance()
															.isShowing()) {
												Custom_Prompt_Dialog
														.getInstance()
														.dismiss();
											}
										}
									}
								});
							}
						}).start();
					}

					// Cancel sends no command.
					@Override
					public void onCancel() {
					}
				});
				okCancleDialog.getWindow().setWindowAnimations(
						R.style.setting_dailog_animstyle);
				okCancleDialog.show();
			}
		});
	}
}
