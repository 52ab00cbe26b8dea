/*
 * Lets the user set or change the device's Wi-Fi password. The entered value is checked locally,
 * then sent to the camera in an AsyncTask. The outcome is reported through Custom_Ok_Dialog
 * buttons that call back into onDialogButton with a request code. The launching intent's
 * "change_pwe" extra selects change mode, which relabels the title, shows the info text and blocks
 * both back paths. submitPassword validates the input, disables the title-bar buttons and starts
 * SetPasswordTask, whose result decides which request code the next dialog carries. onResume must
 * register this activity as the dialog listener before any of those codes can arrive here.
 */
package com.tutk.RTSP.P2PCam264.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tortetec.module.function.NovatekAPI;
import com.tortetec.nvtkit.NVTKitModel;
import com.tools.encryption.SimpleCrypto;
import com.tools.wifiListener.WifiAdmin;
import com.tutk.RTSP.dialog.Custom_Ok_Dialog;
import com.tutk.RTSP.dialog.Custom_Prompt_Dialog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SecurityPasswordActivity extends Activity implements Custom_Ok_Dialog.OkDialogListener {
	/**
	 * Receives the status code of a Custom_Ok_Dialog built by showErrorDialog: 0 after a failed
	 * set, 5 for the reconnect check and 6 after a successful set outside change mode. Code 1
	 * reruns the set with the last submitted newPassword.
	 */
	@Override
	public void onDialogButton(int request) {
		Log.d(tag, "request = " + request);
		switch (request) {
		case 0:
			setResult(Activity.RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		case 1:
			new SetPasswordTask().execute(new String[] { newPassword });
			break;

		case 5:
			// Case 5 repeats itself: while isDavWiFi() is not 0 or the heartbeat returns null, the
			// same dialog is shown again with status 5, so the screen closes only once the device
			// answers. The heartbeat runs on a worker thread because it is a device call.
			if (wifiAdmin.isDavWiFi() == 0) {
				new Thread(new Runnable() {
					public void run() {
						if (NVTKitModel.devHeartBeat() != null) {
							NVTKitModel.resetWifiEventListener();
							Log.e(tag, "success");
							setResult(Activity.RESULT_OK);
							finish();
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
						} else {
							showErrorDialog(
									getString(R.string.security_pwd_prompt3),
									5);
						}
					}
				}).start();
			} else {
				showErrorDialog(getString(R.string.security_pwd_prompt3),
						5);
			}
			break;

		case 6:
			Log.e(tag, "success 6 ");
			setResult(Activity.RESULT_OK);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		default:
			break;
		}
	}

	private EditText oldPasswordField;
	private EditText newPasswordField;
	private EditText confirmPasswordField;
	private WifiAdmin wifiAdmin;
	private TextView infoText;
	private Button okButton;
	private ImageButton backButton;
	/**
	 * Last value read from the new-password field; onDialogButton case 1 sends it again.
	 */
	private String newPassword;
	private final int timeoutMs = 60000;
	private final int initialValue = 0;
	private final String tag = "SETPW";
	private TimerTask timerTask;
	private Timer timer = new Timer();
	/**
	 * True from the start of a set until showResult runs; onKeyDown ignores Back while it is set.
	 */
	private boolean processing = false;
	/**
	 * Read once in onCreate from the "change_pwe" extra and never changed afterwards.
	 */
	private boolean changingPassword = false;
	private Custom_Prompt_Dialog progressDialog = null;

	/**
	 * Checks run in a fixed order, and the first failure shows one OK dialog and returns. The
	 * value "12345678" is rejected in both modes. Outside change mode, a value equal to the stored
	 * PASSWORD (which falls back to that same string when unset) is also rejected. Then come
	 * mismatch, empty, and the length and character checks. Because mismatch is tested first, an
	 * empty field paired with a non-empty one reports mismatch, and only two empty fields reach
	 * the empty message.
	 */
	private void submitPassword() {
		newPassword = newPasswordField.getText().toString();
		String confirmPassword = confirmPasswordField.getText().toString();
		SharedPreferences sharedPreferences = getSharedPreferences(
				"device_info", Context.MODE_PRIVATE);
		String local_password = sharedPreferences.getString(
				"PASSWORD", "12345678");
		if (changingPassword) {
			if (newPassword.equals("12345678")) {
				Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(
						SecurityPasswordActivity.this,
						getString(R.string.security_password_prompt), getText(R.string.ok).toString());
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setWindowAnimations(
						R.style.setting_dailog_animstyle);
				dialog.show();
				return;
			}
		} else {
			if (newPassword.equals("12345678")) {
				Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(
						SecurityPasswordActivity.this,
						getString(R.string.security_password_prompt), getText(R.string.ok).toString());
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setWindowAnimations(
						R.style.setting_dailog_animstyle);
				dialog.show();
				return;
			} else if (newPassword.equals(local_password)) {
				Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(
						SecurityPasswordActivity.this,
						getString(R.string.security_password_prompt2), getText(R.string.ok).toString());
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setWindowAnimations(
						R.style.setting_dailog_animstyle);
				dialog.show();
				return;
			}
		}
		if (!newPassword.equals(confirmPassword)) {
			Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(
					SecurityPasswordActivity.this,
					getText(R.string.tips_new_passwords_do_not_match).toString(), getText(R.string.ok).toString());
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setWindowAnimations(
					R.style.setting_dailog_animstyle);
			dialog.show();
			return;
		} else if (newPassword.length() == 0 || confirmPassword.length() == 0) {
			Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(
					SecurityPasswordActivity.this,
					getString(R.string.security_password_prompt3), getText(R.string.ok).toString());
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setWindowAnimations(
					R.style.setting_dailog_animstyle);
			dialog.show();
			return;
		} else if (newPassword.length() < 8 || confirmPassword.length() < 8
				|| newPassword.length() > 15 || confirmPassword.length() > 15
				|| !newPassword.matches("[a-zA-Z0-9]+")) {
			Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(
					SecurityPasswordActivity.this,
					getString(R.string.security_password_prompt4), getText(R.string.ok).toString());
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setWindowAnimations(
					R.style.setting_dailog_animstyle);
			dialog.show();
			return;
		}
		// The buttons stay disabled until showResult re-enables them, so a second tap cannot start
		// a parallel set.
		okButton.setEnabled(false);
		backButton.setEnabled(false);
		Custom_Prompt_Dialog.getInstance().show();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		processing = true;
		new SetPasswordTask().execute(new String[] { newPassword });
	}

	/**
	 * Sends the password on a background thread. doInBackground returns "wifi" on success or null
	 * on failure, and onPostExecute passes that to showResult on the UI thread.
	 */
	private class SetPasswordTask extends AsyncTask {
		private String ssid = "";
		private String passphrase = "";
		private String password = "";

		/**
		 * The password field holds the plain value until encryption replaces it. The plain arg[0]
		 * is what ends up stored under PASSWORD.
		 */
		protected String updatePassword(String... arg) {
			password = arg[0];
			String status = null;
			Map res = null;
			// A null reply from qrySSID skips the whole exchange and leaves status null, which
			// showResult reports as an error.
			res = NVTKitModel.qrySSID();
			if (res != null) {
				ssid = res.get("ssid").toString();
				passphrase = res.get("passphrase").toString();
				// The wifi event listener is removed here. onDialogButton case 5 calls
				// resetWifiEventListener after a heartbeat succeeds.
				NVTKitModel.removeWifiEventListener();
				try {
					password = SimpleCrypto.encrypt(password);
					Log.d("debuglog", "password encrypted");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any non-null reply counts as success. The worker then waits 6 s before
				// reporting, and only after that wait is the plain password saved to the
				// device_info preferences.
				String s = NovatekAPI.sendCommand(
						3004,
						new String[] { password }, false);
				if (s != null) {
					try {
						Thread.sleep(6000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					status = "wifi";
					SharedPreferences sharedPreferences = getSharedPreferences(
							"device_info", Context.MODE_PRIVATE);

					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("PASSWORD", arg[0]);
					editor.commit();
				} else {
					Log.e("RTSP-PW", "set_passphrase fail");
				}
			}
			return status;
		}

		/**
		 * result is either null or "wifi", so the final branch is reached only in change mode.
		 * That branch returns RESULT_OK with the extra "new" holding the password field, which is
		 * the encrypted form when encryption succeeded. Outside change mode, success shows a
		 * dialog with status 6, whose button finishes with RESULT_OK. Failure uses status 0, which
		 * finishes with RESULT_CANCELED.
		 */
		protected void showResult(String result) {
			if (Custom_Prompt_Dialog.getInstance() != null
					&& Custom_Prompt_Dialog.getInstance().isShowing()) {
				Custom_Prompt_Dialog.getInstance().dismiss();
			}
			processing = false;
			okButton.setEnabled(true);
			backButton.setEnabled(true);
			if (result == null) {
				showErrorDialog(getString(R.string.txt_api_tips_pw_err),
						0);
			} else if (result.equals("wifi") && !changingPassword) {
				showErrorDialog(getString(R.string.security_password_ok),
						6);
			} else {
				Intent intent = new Intent();
				intent.putExtra("new", password);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}

		@Override
		protected Object doInBackground(Object[] arg0) {
			return updatePassword((String[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((String) result);
		}
	}

	/**
	 * Posts to the UI thread and skips the dialog once the activity is finishing. status picks the
	 * onDialogButton case that handles the button.
	 */
	private void showErrorDialog(final String msg, final int status) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!SecurityPasswordActivity.this.isFinishing()) {
					Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(
							SecurityPasswordActivity.this, msg,
							getString(R.string.ok), status);
					dialog.setCanceledOnTouchOutside(false);
					dialog.getWindow().setWindowAnimations(
							R.style.setting_dailog_animstyle);
					dialog.show();
				}
			}
		});
	}

	private View.OnClickListener okClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			submitPassword();
		}
	};
	/**
	 * In change mode the title-bar back button does nothing, so the screen can only be left
	 * through a completed set.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!changingPassword) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
	};

	/**
	 * The title-bar views belong to the action bar's custom view, so they can be looked up before
	 * setContentView. The form fields exist only after setContentView. The old-password field is
	 * always hidden.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		changingPassword = getIntent().getBooleanExtra("change_pwe", false);
		ActionBar setNetworkBar = getActionBar();
		setNetworkBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		setNetworkBar.setCustomView(R.layout.tutk_titlebar);
		TextView title = (TextView) findViewById(R.id.bar_text);
		if (changingPassword) {
			title.setText(getText(R.string.txtSecuritySetting_update_pwd));
		} else {
			title.setText(getText(R.string.txtSecuritySetting));
		}
		title.setTextColor(getResources().getColor(R.color.app_title));
		okButton = (Button) findViewById(R.id.bar_right_btn);
		okButton.setText(getString(R.string.ok));
		okButton.setTextColor(getResources().getColor(R.color.app_title));
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(okClickListener);
		backButton = (ImageButton) findViewById(R.id.bar_left_ibtn);
		if (!changingPassword) {
			backButton.setVisibility(View.VISIBLE);
		}
		backButton.setOnClickListener(backClickListener);
		setContentView(R.layout.rtsp_security_pwd);
		oldPasswordField = (EditText) findViewById(R.id.edtOldPwd);
		oldPasswordField.setVisibility(View.GONE);
		newPasswordField = (EditText) findViewById(R.id.edtNewPwd);
		confirmPasswordField = (EditText) findViewById(R.id.edtConfirmPwd);
		infoText = (TextView) findViewById(R.id.textInfo);
		if (!changingPassword) {
			infoText.setVisibility(View.INVISIBLE);
		}
		progressDialog = new Custom_Prompt_Dialog(this,
				getString(R.string.txt_processing));
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setWindowAnimations(
				R.style.setting_dailog_animstyle);

		wifiAdmin = new WifiAdmin(this);
	}

	/**
	 * Back never reaches super, so the default close does not happen. The screen closes only when
	 * no set is running and change mode is off, and unlike the title-bar button it sets no result.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!processing && !changingPassword) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// timerTask is cancelled only when it has been assigned.
		if (timerTask != null) {
			timerTask.cancel();
		}
	}

	/**
	 * Registers this activity as the shared dialog listener each time it comes forward, since
	 * other screens can replace it or clear it, as SettingParamsActivity.showDialog does.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Custom_Ok_Dialog.registDialogListener(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the Timer created by the field initializer so its thread ends with the activity.
		timer.cancel();
		super.onDestroy();
	}
}
