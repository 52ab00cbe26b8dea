/*
 * Runs the device settings screen for a connected camera and keeps its rows in step with the
 * device's current settings. onCreate binds the views and listeners, shows the default rows and
 * starts a reconnect. onResume registers wifiEventHandler and calls loadDeviceInfo, which queries
 * the device on a worker thread and posts each status entry to uiHandler; the handler updates the
 * shared mode fields and toggles. Each toggle changes its local field first, then sends the new
 * value from a worker thread while processingDialog is shown, and reports the outcome in a toast.
 * Sub-screens are started with the REQUEST_ codes and answered in onActivityResult, and onPause
 * stops the event listener and saves all settings on the device.
 */
package com.tutk.RTSP.P2PCam264.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.naveco.dvr.R;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ParseResult;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;
import com.tutk.RTSP.P2PCam264.DELUX.AboutActivity;
import com.tutk.RTSP.dialog.Custom_OkCancle_Dialog;
import com.tutk.RTSP.dialog.Custom_Ok_Dialog;
import com.tutk.RTSP.dialog.Custom_Prompt_Dialog;
import com.tutk.utils.HomeKeyObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Every path out through the title bar, the back key, OK or Cancel goes through exitWithResult, so
 * the caller always receives RESULT_EXIT. The exceptions are the OTA result and the password reset
 * flow.
 */
public class EditDeviceActivity extends Activity
{
	/**
	 * Name of the SharedPreferences file that holds only the "bIsAuto" flag behind timeButton.
	 * onCreate reads it and writes it back with commit.
	 */
	public static final String PREFERENCES_NAME = "AutoPreferences";
	/**
	 * Request & Result
	 **/
	public static final int REQUEST_CHANGE_PASSWORD = 00;
	/**
	 * Leading-zero literals such as 01 and 07 are octal in Java, which gives the same values for 0
	 * to 7. From 8 on the codes are written in decimal, because 08 and 09 would not compile.
	 */
	public static final int REQUEST_SECURITY_PASSWORD = 01;
	public static final int REQUEST_DEVICE_NAME = 02;
	public static final int REQUEST_WIFI_SETTINGS = 03;
	public static final int REQUEST_RESULT_4 = 04;
	public static final int REQUEST_RESULT_5 = 05;
	public static final int REQUEST_RESULT_6 = 06;
	public static final int REQUEST_LOOP_LENGTH = 07;
	public static final int REQUEST_VIDEO_SIZE = 8;
	public static final int REQUEST_RESULT_9 = 9;
	public static final int REQUEST_RESULT_10 = 10;
	public static final int REQUEST_RESULT_11 = 11;
	public static final int REQUEST_TRANS_RESOLUTION = 12;
	public static final int REQUEST_SYSTEM_TIME = 13;
	public static final int REQUEST_OTA = 14;
	/**
	 * Result code set by exitWithResult. It shares its number range with the request codes, and
	 * the value 14 (REQUEST_OTA) is also sent back as a result by the OTA branch and by
	 * resetDevicePassword.
	 */
	public static final int RESULT_EXIT = 15;
	public static final int REQUEST_FORMAT_SD = 16;

	public final static String TAG = "EditDeviceActivity";

	private EditDeviceActivity selfActivity;

	/**
	 * UI Params
	 **/
	private ImageView uidImage;
	/**
	 * uidEdit is disabled in onCreate. securityCodeEdit always ends up showing the mask set in
	 * loadDeviceInfo.
	 */
	private EditText uidEdit, securityCodeEdit, nickNameEdit;
	private Button okButton, cancelButton, removeButton,reconnectButton;
	private LinearLayout touchLayout;
	private LinearLayout removeLayout, hotspotLayout, passwordLayout, infoLayout, wifiLayout, aboutLayout,
			recordingModeLayout, audioResolutionLayout, audioFreqLayout, gSensorLayout, hdrLayout,
			transResolutionLayout, systemTimeLayout, sdLayout, otaLayout, resetLayout,nullLayout;
	/**
	 * audioFreqButton, gSensorButton and hdrButton are bound near the end of onCreate, after the
	 * other buttons. The set*State methods check them for null but store the mode first in any
	 * case.
	 */
	private ImageButton recordModeButton, audioResolutionButton, audioFreqButton, gSensorButton,
			hdrButton, resetButton,passwordButton, wifiButton, hotspotButton,
			timeZoneButton, sdButton, eventButton, infoButton, aboutButton,timeButton,otaButton;
	/**
	 * recordingSpinner is only read by okClickListener, which compares it against
	 * lastRecordingPosition.
	 */
	private Spinner notiIntervalSpinner, recordingSpinner;
	private TextView wifiText, timeZoneText, eventText, firmwarePrompt;
	/**
	 * Created and started by registerHomeKeyWatcher from onCreate, and stopped in onDestroy when
	 * it is non-null.
	 */
	public HomeKeyObserver homeKeyWatcher;
	/**
	 * System params
	 */
	private SharedPreferences preferences;
	/**
	 * Kept for the life of the activity so the auto-mode toggle can write "bIsAuto" without
	 * opening a new editor on each click.
	 */
	private SharedPreferences.Editor preferencesEditor;
	/**
	 * State params
	 **/
	private boolean passwordShown = false,
					timeZoneShown = false,
					recordingModeShown = false, 
					audioResolutionShown = false,
					hotspotShown = false, 
					gSensorShown = false, 
					hdrShown = false,
					eventShown = false, 
					systemTimeShown = false, 
					sdShown = false, 
					resetShown = false,
					otaShown = false,
					infoShown = false, 
					aboutShown = false, 
					allHidden = false;

	/**
	 * tvOutSupported starts true, and the capability query in loadDeviceInfo may clear it.
	 * autoMode mirrors the "bIsAuto" preference.
	 */
	private boolean optionsHidden = false, 
					tvOutSupported = true, 
					autoMode = false;
	/**
	 * When this is non-null and names an existing file, onCreate decodes it at 1/8 scale into
	 * uidImage. Otherwise the image keeps its layout default.
	 */
	public String imagePath = null;
	/**
	 * Set by the toggle listeners to a string resource that names the state just chosen. The only
	 * other thing that writes it is reassignment on the next toggle.
	 */
	public String statusText = "";
	/**
	 * A value of -1 means no position has been recorded. okClickListener treats -1 the same as an
	 * unchanged selection.
	 */
	private int lastRecordingPosition = -1, lastNotiPosition = -1;
	/**
	 * currentLevel comes from status key "2003" and recIndex from "2002". gSensorLevel counts as
	 * on when it is above 0, while hdrMode and audioMode count as on only when they equal 1.
	 */
	private int currentLevel = 0, 
				recIndex = 0, 
				gSensorLevel = 0, 
				hdrMode = 0,
				audioMode = 0;
	/**
	 * Created non-cancelable in onCreate before any worker thread can use it. It is shown before
	 * each device call or query and dismissed when that work ends.
	 */
	private Custom_Prompt_Dialog processingDialog = null;
	public Custom_Prompt_Dialog ignoringDialog = null;
	/**
	 * Parallel lists filled by qryDeviceRecSizeList: recIndexList holds the values that status key
	 * "2002" is matched against, and recInfoList holds the entries passed to
	 * SettingParamsActivity. Each successful load replaces both lists; nothing is appended.
	 */
	private ArrayList<String> recIndexList = new ArrayList<String>(), recInfoList = new ArrayList<String>();
	/**
	 * Registered with NVTKitModel in onResume and stopped in onPause, so it receives events only
	 * while the screen is in the foreground. Each message carries its payload as a string in obj.
	 */
	private Handler wifiEventHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// obj must be non-null, because toString is called on it directly.
			String str = message.obj.toString();
			// A bare "0" is answered as a heartbeat reply. It contains no "&", so it skips the
			// switch below.
			if (str.equals("0")) {
				SocketHBModel.getSingleton().onHBReturnH();
			}
			// Payloads of the form code&value are split on "&". For example "111&5" gives
			// ["111","5"] and logs "111 = 5". The cases that read paramsArray[1] need text after
			// the "&", because split drops trailing empty strings.
			if (Util.isContainExactWord(str, "&")) {
				String[] paramsArray = str.split("&");
				switch (paramsArray[0]) {
				case "100":
					Log.e(TAG, paramsArray[0] + " = ");
					break;
				case "101":
					Log.e(TAG, "Auto test SSID not implemented");
					break;
				case "102":
					Log.e(TAG, "Auto test PWD not implemented");
					break;
				case "111":
					Log.e(TAG, paramsArray[0] + " = " + paramsArray[1]);
					break;
				case "112":
					Log.e(TAG, paramsArray[0] + " = " + paramsArray[1]);
					break;
				case "113":
					Log.e(TAG, paramsArray[0] + " = " + paramsArray[1]);
					break;
				case "114":
					Log.e(TAG, paramsArray[0] + " = " + paramsArray[1]);
					break;
				case "115":
					Log.e(TAG, paramsArray[0] + " = " + paramsArray[1]);
					break;
				case "130":
					Log.e(TAG, paramsArray[0] + " = " + paramsArray[1]);
					break;
				case "140":
					Log.e(TAG, paramsArray[0] + " = " + paramsArray[1]);
					break;
				case "150":
					Log.e(TAG, paramsArray[0] + " = ");
					break;
				case "160":
					Log.e(TAG, paramsArray[0] + " = " + paramsArray[1]);
					break;
				case "161":
					Log.e(TAG, paramsArray[0] + " = " + paramsArray[1]);
					break;
				case "162":
					Log.e(TAG, paramsArray[0] + " = " + paramsArray[1]);
					break;
				case "170":
					Log.e(TAG, paramsArray[0] + " = ");
					break;
				case "180":
					Log.e(TAG, paramsArray[0] + " = ");
					break;
				// Any code not listed here is logged and followed by autoTestDone. That call runs
				// on a new thread because this handler runs on the main thread.
				default:
					Log.e(TAG, paramsArray[0] + " = " + "default");
					new Thread(new Runnable() {
						@Override
						public void run() {
							NVTKitModel.autoTestDone();
						}
					}).start();
					break;
				}
			}
		}
	};

	/**
	 * Receives one message per device status entry from loadDeviceInfo. msg.what is the numeric
	 * status key, and the data bundle carries "key" and "val". The delayed runnables in this
	 * activity are also posted through it.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String val = data.getString("val");
			String key = data.getString("key");
			// Converting what to a string lets the cases be written as the device's status keys,
			// such as "2002".
			switch ("" + msg.what) {
			// Looks for val among recIndexList. For example, with val "1" and the list
			// ["0","1","2"], recIndex becomes 1. If val is absent, recIndex keeps its previous
			// value.
			case "2002":// movie_size
				showAudioResolutionLayout();
				for (int i = 0; i < recIndexList.size(); i++) {
					if (val.equals(recIndexList.get(i))) {
						recIndex = i;
						break;
					}
				}
				break;
			case "2003":// rec_mode
				// Integer.valueOf throws NumberFormatException on a non-numeric val, and here that
				// happens on the main thread. The same holds for the next three cases.
				currentLevel = Integer.valueOf(val);
				showRecordingModeLayout();
				break;
			case "2004":// movie_hdr
				setHdrState(Integer.valueOf(val));
				break;
			case "2007":// movie_audio
				setAudioFreqState(Integer.valueOf(val));
				break;
			case "2011":// movie_gsensor_sens
				setGSensorState(Integer.valueOf(val));
				break;
			// These status keys arrive from the device and are accepted without any change.
			case "1002":
			case "2006":
			case "2008":
			case "2012":
			case "3007":
			case "3009":
			default:
				break;
			}
		}
	};

	/**
	 * Copies the decoded resource into a mutable ARGB_8888 bitmap and redraws it onto itself with
	 * dithering and filtering. It then draws a red circle of radius 10 and the white count at text
	 * size 19, placed from i, the platform app-icon size in pixels. With i = 48, for example, the
	 * circle is centred at (35, 20) and the text starts at (30, 27).
	 */
	public static Drawable createBadgedDrawable(Context context, int resId, int mCount) {
		int i = (int) (context.getResources().getDimension(android.R.dimen.app_icon_size));
		Bitmap localBitmap = BitmapFactory.decodeResource(context.getResources(), resId).copy(Bitmap.Config.ARGB_8888, true);
		Canvas localCanvas = new Canvas(localBitmap);
		Paint localPaint = new Paint();
		localPaint.setDither(true);
		localPaint.setFilterBitmap(true);
		localCanvas.drawBitmap(localBitmap, new Rect(0, 0, localBitmap.getWidth(), localBitmap.getHeight()),
				new Rect(0, 0, localBitmap.getWidth(), localBitmap.getHeight()), localPaint);
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		mPaint.setColor(Color.RED);
		localCanvas.drawCircle(i - 13, 20, 10, mPaint);
		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(19);
		localCanvas.drawText(String.valueOf(mCount), i - 18, 27, textPaint);
		return new BitmapDrawable(localBitmap);
	}

	public static String intToIpString(int i) {
		byte[] arrayOfByte = new byte[4];
		StringBuffer localStringBuffer = new StringBuffer();
		arrayOfByte[3] = (byte) i;
		arrayOfByte[2] = (byte) (i >>> 8);
		arrayOfByte[1] = (byte) (i >>> 16);
		arrayOfByte[0] = (byte) (i >>> 24);
		localStringBuffer.append(arrayOfByte[0] & 0xff).append('.').append(arrayOfByte[1] & 0xff).append('.')
				.append(arrayOfByte[2] & 0xff).append('.').append(arrayOfByte[3] & 0xff);
		return localStringBuffer.toString();
	}

	/**
	 * Reads up to the first zero byte or the end of the array; for example {0x41, 0x42, 0, 0x43}
	 * gives "AB". Each byte is cast straight to char, so values above 0x7F sign-extend, and 0xE9
	 * becomes U+FFE9 rather than é.
	 */
	public static String bytesToCString(byte[] bytes) {
		StringBuilder localStringBuilder = new StringBuilder();
		for (int i = 0; (i < bytes.length) && (bytes[i] != 0); i++)
			localStringBuilder.append((char) bytes[i]);
		return localStringBuilder.toString();
	}

	/**
	 * Sets the baseline row visibility, and is called from onCreate and again after a reconnect
	 * that followed hideAllLayouts. The remove, Wi-Fi, recording mode, transfer resolution and
	 * system time rows are hidden, and the others are shown.
	 */
	private void showDefaultLayouts() {
		removeLayout.setVisibility(View.GONE);
		passwordLayout.setVisibility(View.VISIBLE);
		wifiLayout.setVisibility(View.GONE);
		recordingModeLayout.setVisibility(View.GONE);
		audioResolutionLayout.setVisibility(View.VISIBLE);
		audioFreqLayout.setVisibility(View.VISIBLE);
		gSensorLayout.setVisibility(View.VISIBLE);
		hdrLayout.setVisibility(View.VISIBLE);
		transResolutionLayout.setVisibility(View.GONE);
		systemTimeLayout.setVisibility(View.GONE);
		otaLayout.setVisibility(View.VISIBLE);
		resetLayout.setVisibility(View.VISIBLE);
		sdLayout.setVisibility(View.VISIBLE);
		String pkName = getApplication().getPackageName();
		// The package-name test has an empty body, so the About row below is made visible for
		// every package.
		if (!pkName.equalsIgnoreCase("com.sl.smartdvr") && !pkName.equalsIgnoreCase("com.sl.chevrolet")) {
		}
		aboutLayout.setVisibility(View.VISIBLE);
		infoLayout.setVisibility(View.VISIBLE);
		nullLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The mode is stored before the view check, so audioFreqClickListener toggles from the
	 * device's value even if the views are not bound yet. Only 1 shows the on track; every other
	 * value shows off.
	 */
	private void setAudioFreqState(int state) {
		audioMode = state;
		if (audioFreqButton == null || audioFreqLayout == null)
			return;
		audioFreqLayout.setVisibility(View.VISIBLE);
		audioFreqButton.setBackgroundResource(
				state == 1 ? R.drawable.tutk_sensor_track_on : R.drawable.tutk_sensor_track_off);
	}

	/**
	 * Home and power presses both go to onHomeOrPowerPressed, which has an empty body. The
	 * observer keeps running until onDestroy stops it.
	 */
	private void registerHomeKeyWatcher() {
		homeKeyWatcher = new HomeKeyObserver(this);
		homeKeyWatcher.start();
		homeKeyWatcher.setListener(new HomeKeyObserver.HomeKeyListener() {
			@Override
			public void onHomeKeyPressed() {
				onHomeOrPowerPressed();
			}

			@Override
			public void onPowerKeyPressed() {
				onHomeOrPowerPressed();
			}
		});
	}

	/**
	 * Any level above 0 shows the on track. Level 0 and negative levels show off.
	 */
	private void setGSensorState(int state) {
		gSensorLevel = state;
		if (gSensorButton == null || gSensorLayout == null)
			return;
		gSensorLayout.setVisibility(View.VISIBLE);
		gSensorButton.setBackgroundResource(
				state > 0 ? R.drawable.tutk_sensor_track_on : R.drawable.tutk_sensor_track_off);
	}

	private void onHomeOrPowerPressed() {
	}

	/**
	 * As with audio, only the value 1 counts as on. The mode field is updated even when the views
	 * are missing.
	 */
	private void setHdrState(int state) {
		hdrMode = state;
		if (hdrButton == null || hdrLayout == null)
			return;
		hdrLayout.setVisibility(View.VISIBLE);
		hdrButton.setBackgroundResource(
				state == 1 ? R.drawable.tutk_sensor_track_on : R.drawable.tutk_sensor_track_off);
	}

	/**
	 * Sends RESULT_EXIT with an empty extras bundle and closes the screen. Callers can rely on the
	 * result code only.
	 */
	private void exitWithResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		setResult(RESULT_EXIT, intent);
		finish();
	}

	private OnClickListener placeholderClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};

	/**
	 * Attached to removeButton, which stays disabled for the first 3 seconds after onCreate. After
	 * the user confirms, a non-cancelable prompt stays up for 3000 ms, and then
	 * resetDevicePassword runs.
	 */
	private OnClickListener ignoreClickListener = new OnClickListener() {
		public void onClick(View paramView) {
			Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(EditDeviceActivity.this,
					getString(R.string.txt_dialog_ignore));
			dialog.setCanceledOnTouchOutside(false);
			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.setting_dailog_animstyle);
			dialog.show();
			// The listener is registered through a static method of the dialog class, called after
			// show().
			Custom_OkCancle_Dialog.SetDialogListener(new Custom_OkCancle_Dialog.OkCancelListener() {
				@Override
				public void onCancel() {
				}

				@Override
				public void onOk() {
					ignoringDialog = new Custom_Prompt_Dialog(EditDeviceActivity.this,
							getText(R.string.txt_dialog_ignoring));
					ignoringDialog.setCancelable(false);
					ignoringDialog.show();
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ignoringDialog.dismiss();
							resetDevicePassword();
						}
					}, 3 * 1000l);
				}
			});
		}
	};

	/**
	 * hideAllLayouts sets allHidden, and that flag tells reconnectDevice to show the default rows
	 * again and reload the device state once the connection attempt ends.
	 */
	private OnClickListener reconnectClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			hideAllLayouts();
			Log.i("btnReconnect", " mHideAll" + allHidden);
			reconnectButton.setText(R.string.connstus_connecting);
			reconnectDevice();
		}
	};

	/**
	 * The comparison with the spinner has an empty body, so OK ends the screen exactly as Cancel
	 * does.
	 */
	private OnClickListener okClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			int selectItem = recordingSpinner.getSelectedItemPosition();
			if (!(lastRecordingPosition == -1 || lastRecordingPosition == selectItem)) {
			}
			exitWithResult();
		}
	};

	private OnClickListener cancelClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			exitWithResult();
		}
	};

	/**
	 * Opens the password screen with "change_pwe" set to false. Its REQUEST_SECURITY_PASSWORD
	 * result branch takes no action, so the shown value is refreshed only by the loadDeviceInfo
	 * that runs in onResume.
	 */
	private OnClickListener passwordClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			Intent intent_ = new Intent(EditDeviceActivity.this, SecurityPasswordActivity.class);
			intent_.putExtra("change_pwe", false);
			EditDeviceActivity.this.startActivityForResult(intent_, REQUEST_SECURITY_PASSWORD);
		}
	};

	/**
	 * Passes the level from status key "2003" and REQUEST_LOOP_LENGTH as the "Mode", so
	 * SettingParamsActivity knows which setting to edit.
	 */
	private OnClickListener recordModeClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			Intent intent_ = new Intent(EditDeviceActivity.this, SettingParamsActivity.class);
			Bundle bundle_ = new Bundle();
			bundle_.putInt("CurrenLevel", currentLevel);
			bundle_.putInt("Mode", REQUEST_LOOP_LENGTH);
			intent_.putExtras(bundle_);
			EditDeviceActivity.this.startActivityForResult(intent_, REQUEST_LOOP_LENGTH);
		}
	};

	/**
	 * Turning the sensor off needs confirmation, and turning it on does not. Off sends level 0 and
	 * on sends level 3. Each level is used as an index into
	 * ProfileItem.list_movie_gsensor_sens_index, so that list needs at least four entries.
	 */
	private OnClickListener gSensorClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			if (gSensorLevel > 0) {
				String text = getString(R.string.EditDevice_GSensor_info);
				Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(EditDeviceActivity.this, text);
				dialog.setCanceledOnTouchOutside(false);
				Window window = dialog.getWindow();
				window.setWindowAnimations(R.style.setting_dailog_animstyle);
				dialog.show();
				Custom_OkCancle_Dialog.SetDialogListener(new Custom_OkCancle_Dialog.OkCancelListener() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onOk() {
						gSensorLevel = 0;
						gSensorButton.setBackgroundResource(R.drawable.tutk_sensor_track_off);
						Log.i(TAG, "IOTYPE_SL_SETGSENSOR_REQ " + gSensorLevel);
						statusText = getString(R.string.EditDevice_GSensor_OFF);
						Runnable runnable = new Runnable() {
							public void run() {
								// gSensorLevel is read when the worker runs, so level 0 sends the
								// first entry of the list. A null reply counts as failure.
								final String result = NVTKitModel
										.setMovieGSensorSens(ProfileItem.list_movie_gsensor_sens_index.get(gSensorLevel));
								if (result == null) {
									Log.e(TAG, "movie_gsensor_sens fail");
								}
								runOnUiThread(new Runnable() {
									public void run() {
										if (result == null) {
											Toast.makeText(EditDeviceActivity.this, getText(R.string.fail),
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(EditDeviceActivity.this, getText(R.string.success),
													Toast.LENGTH_SHORT).show();
										}
									}
								});
								processingDialog.dismiss();
							}
						};
						processingDialog.show();
						new Thread(runnable).start();
					}
				});
			} else {
				// Going from off to on sets the level to 3 before the worker starts, so the fourth
				// list entry is sent. The button turns on at once, and a failed reply only shows
				// the fail toast; the level and the button keep the new value.
				gSensorLevel = 3;
				Runnable runnable = new Runnable() {
					public void run() {
						final String result = NVTKitModel
								.setMovieGSensorSens(ProfileItem.list_movie_gsensor_sens_index.get(gSensorLevel));
						if (result == null) {
							Log.e(TAG, "movie_gsensor_sens fail");
						}
						runOnUiThread(new Runnable() {
							public void run() {
								if (result == null) {
									Toast.makeText(EditDeviceActivity.this, getText(R.string.fail), Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(EditDeviceActivity.this, getText(R.string.success),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
						processingDialog.dismiss();
					}
				};
				processingDialog.show();
				new Thread(runnable).start();
				gSensorButton.setBackgroundResource(R.drawable.tutk_sensor_track_on);
				statusText = getString(R.string.EditDevice_GSensor_ON);
				Log.i(TAG, "IOTYPE_SL_SETGSENSOR_REQ " + gSensorLevel);
			}
		}
	};

	private OnClickListener hdrClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			// Flips hdrMode between 0 and 1 and updates the track before the device answers.
			if (hdrMode == 1) {
				hdrMode = 0;
				hdrButton.setBackgroundResource(R.drawable.tutk_sensor_track_off);
				statusText = getString(R.string.EditDevice_HDR_ON);
			} else {
				hdrMode = 1;
				hdrButton.setBackgroundResource(R.drawable.tutk_sensor_track_on);
				statusText = getString(R.string.EditDevice_HDR_OFF);
			}
			// value is true when hdrMode is 0, and true then sends setMovieWDR(false). So hdrMode
			// 1 sends true and hdrMode 0 sends false.
			final Boolean value = hdrMode == 0 ? true : false;
			Runnable runnable = new Runnable() {
				public void run() {
					final String result;
					if (value) {
						result = NVTKitModel.setMovieWDR(false);
					} else {
						result = NVTKitModel.setMovieWDR(true);
					}
					if (result == null) {
						Log.e(TAG, "movie_hdr fail");
					}
					runOnUiThread(new Runnable() {
						public void run() {
							if (result == null) {
								Toast.makeText(EditDeviceActivity.this, getText(R.string.fail), Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(EditDeviceActivity.this, getText(R.string.success), Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
					// Called after every reply, success or failure, before the dialog is
					// dismissed.
					NVTKitModel.autoTestDone();
					processingDialog.dismiss();
				};
			};
			processingDialog.show();
			new Thread(runnable).start();
		}
	};

	/**
	 * Opens the parameter screen for transfer resolution and always starts it at level 0.
	 */
	private OnClickListener transResolutionClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			Intent intent_ = new Intent(EditDeviceActivity.this, SettingParamsActivity.class);
			Bundle bundle_ = new Bundle();
			bundle_.putInt("CurrenLevel", 0);
			bundle_.putInt("Mode", REQUEST_TRANS_RESOLUTION);
			intent_.putExtras(bundle_);
			EditDeviceActivity.this.startActivityForResult(intent_, REQUEST_TRANS_RESOLUTION);
		}
	};

	private OnClickListener unusedClickListener = new OnClickListener() {
		public void onClick(View arg0) {
		}
	};
	/**
	 * After confirmation, runs devSysReset on a worker thread. Only the exact reply "success"
	 * counts as success, and a null reply shows the fail toast. loadDeviceInfo then reloads the
	 * rows in both cases.
	 */
	private OnClickListener resetClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(EditDeviceActivity.this,
					getText(R.string.tips_please_cofirm_reset).toString());
			dialog.setCanceledOnTouchOutside(false);
			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.setting_dailog_animstyle);
			dialog.show();
			Custom_OkCancle_Dialog.SetDialogListener(new Custom_OkCancle_Dialog.OkCancelListener() {
				@Override
				public void onCancel() {
				}

				@Override
				public void onOk() {
					processingDialog.show();
					new Thread(new Runnable() {
						public void run() {
							final String result = NVTKitModel.devSysReset();
							runOnUiThread(new Runnable() {
								public void run() {
									processingDialog.dismiss();
									if ("success".equals(result)) {
										Toast.makeText(EditDeviceActivity.this,
												getText(R.string.EditDevice_InitialSetting_success), Toast.LENGTH_SHORT)
												.show();
									} else {
										Toast.makeText(EditDeviceActivity.this,
												getText(R.string.EditDevice_InitialSetting_fail), Toast.LENGTH_SHORT)
												.show();
									}
									loadDeviceInfo();
								}
							});
						}
					}).start();
				}
			});
		}
	};

	/**
	 * Flips audioMode between 0 and 1, then sends setMovieAudio(true) exactly when the new mode is
	 * 1. The local field and track change before the reply arrives and stay as they are on
	 * failure.
	 */
	private OnClickListener audioFreqClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			if (audioMode == 1) {
				audioMode = 0;
				audioFreqButton.setBackgroundResource(R.drawable.tutk_sensor_track_off);
				statusText = getString(R.string.EditDevice_Audio_OFF);
			} else {
				audioMode = 1;
				audioFreqButton.setBackgroundResource(R.drawable.tutk_sensor_track_on);
				statusText = getString(R.string.EditDevice_Audio_ON);
			}
			final Boolean value = audioMode == 1 ? true : false;
			Runnable runnable = new Runnable() {
				public void run() {
					final String result;
					if (value) {
						result = NVTKitModel.setMovieAudio(true);
					} else {
						result = NVTKitModel.setMovieAudio(false);
					}
					if (result == null) {
						Log.e(TAG, "movie_audio fail");
					}
					runOnUiThread(new Runnable() {
						public void run() {
							if (result == null) {
								Toast.makeText(EditDeviceActivity.this, getText(R.string.fail), Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(EditDeviceActivity.this, getText(R.string.success), Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
					NVTKitModel.autoTestDone();
					processingDialog.dismiss();
				};
			};
			processingDialog.show();
			new Thread(runnable).start();
		}
	};

	/**
	 * Passes recInfoList and the matched recIndex. The row stays disabled until status key "2002"
	 * enables it, so the list has normally been loaded by then.
	 */
	private OnClickListener audioResolutionClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			Intent intent_ = new Intent(EditDeviceActivity.this, SettingParamsActivity.class);
			Bundle bundle_ = new Bundle();
			bundle_.putStringArrayList("list", recInfoList);
			bundle_.putInt("CurrenLevel", recIndex);
			bundle_.putInt("Mode", REQUEST_VIDEO_SIZE);
			intent_.putExtras(bundle_);
			EditDeviceActivity.this.startActivityForResult(intent_, REQUEST_VIDEO_SIZE);
		}
	};

	/**
	 * On RESULT_OK, onActivityResult copies the returned "ssid" into wifiText.
	 */
	private OnClickListener wifiClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			Intent intent_ = new Intent(EditDeviceActivity.this, SetWiFiActivity.class);
			EditDeviceActivity.this.startActivityForResult(intent_, REQUEST_WIFI_SETTINGS);
		}
	};

	private OnClickListener hotspotClickListener = new OnClickListener() {
		public void onClick(View arg0) {
		}
	};

	/**
	 * Opens the SD format screen. onActivityResult has no branch for REQUEST_FORMAT_SD, so its
	 * result is ignored.
	 */
	private OnClickListener sdClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			Intent intent_ = new Intent(EditDeviceActivity.this, FormatSDActivity.class);
			EditDeviceActivity.this.startActivityForResult(intent_, REQUEST_FORMAT_SD);
		}
	};

	private OnClickListener eventClickListener = new OnClickListener() {
		public void onClick(View arg0) {
		}
	};

	/**
	 * Started without a request code, so no result comes back to this screen.
	 */
	private OnClickListener infoClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			Intent intent_ = new Intent(EditDeviceActivity.this, DeviceInfoActivity.class);
			EditDeviceActivity.this.startActivity(intent_);
		}
	};

	private OnClickListener aboutClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			Intent intent_ = new Intent(EditDeviceActivity.this, AboutActivity.class);
			EditDeviceActivity.this.startActivity(intent_);
		}
	};

	private OnClickListener timeZoneClickListener = new OnClickListener() {
		public void onClick(View arg0) {
		}
	};

	/**
	 * Opens the OTA screen only when the firmware file exists in the external storage root and the
	 * stored "FWVersion" in "device_info" equals OTAUpGradeActivity.firmwareVersion. Both failure
	 * cases show the same info dialog, whose button callback takes no action.
	 */
	private OnClickListener otaClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			SharedPreferences devicePreference = getSharedPreferences("device_info", 0);
			String deviceVersion = devicePreference.getString("FWVersion", null);
			String path = Environment.getExternalStorageDirectory().toString();
			File file = new File(path + "/FW55WIFI.bin");
			if (file.exists()) {
				if ((deviceVersion != null) && deviceVersion.equals(OTAUpGradeActivity.firmwareVersion)) {
					Intent intent_ = new Intent(EditDeviceActivity.this, OTAUpGradeActivity.class);
					EditDeviceActivity.this.startActivityForResult(intent_, REQUEST_OTA);
				} else {
					String text = getString(R.string.EditDevice_OTA_info);
					String btnText = getString(R.string.ok);
					Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(EditDeviceActivity.this, text, btnText);
					dialog.setCanceledOnTouchOutside(false);
					Window window = dialog.getWindow();
					window.setWindowAnimations(R.style.setting_dailog_animstyle);
					dialog.show();
					Custom_Ok_Dialog.registDialogListener(new Custom_Ok_Dialog.OkDialogListener() {
						@Override
						public void onDialogButton(int i) {
						}
					});
				}
			} else {
				String text = getString(R.string.EditDevice_OTA_info);
				String btnText = getString(R.string.ok);
				Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(EditDeviceActivity.this, text, btnText);
				dialog.setCanceledOnTouchOutside(false);
				Window window = dialog.getWindow();
				window.setWindowAnimations(R.style.setting_dailog_animstyle);
				dialog.show();
				Custom_Ok_Dialog.registDialogListener(new Custom_Ok_Dialog.OkDialogListener() {
					@Override
					public void onDialogButton(int i) {
					}
				});
			}
		}
	};

	/**
	 * Branches on the request code. Several branches either do nothing or post an empty runnable,
	 * so for those codes the values on screen change only through the loadDeviceInfo in the
	 * following onResume.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle_;
		if (requestCode == REQUEST_CHANGE_PASSWORD) {
			// The extras are read from data directly here, so the password screen returns an
			// Intent with this request code. On RESULT_OK, the new password is copied only when
			// "change_password" is true.
			bundle_ = data.getExtras();
			switch (resultCode) {
			case EditDeviceActivity.RESULT_OK:
				boolean result = bundle_.getBoolean("change_password");
				String pwd = bundle_.getString("new_password");
				if (result) {
					securityCodeEdit.setText(pwd);
				}
				break;
			}
		} else if (requestCode == REQUEST_SECURITY_PASSWORD) {
		} else if (requestCode == REQUEST_DEVICE_NAME) {
			if (resultCode == RESULT_OK) {
				String name = data.getStringExtra("name");
				// The returned "name" is written into timeZoneText.
				timeZoneText.setText(name);
			}
		} else if (requestCode == REQUEST_WIFI_SETTINGS) {
			if (resultCode == RESULT_OK) {
				String ssid = data.getStringExtra("ssid");
				wifiText.setText(ssid);
			}
		} else if (requestCode == REQUEST_RESULT_4) {
			if (resultCode == RESULT_OK) {
				// An empty runnable is posted after 500 ms; the same pattern repeats in the next
				// branches with post or postDelayed.
				uiHandler.postDelayed(new Runnable() {
					public void run() {
					};
				}, 500l);
			}
		} else if (requestCode == REQUEST_RESULT_5) {
			if (resultCode == RESULT_OK) {
				uiHandler.postDelayed(new Runnable() {
					public void run() {
					};
				}, 500l);
			}
		} else if (requestCode == REQUEST_RESULT_6) {
			if (resultCode == RESULT_OK) {
				uiHandler.postDelayed(new Runnable() {
					public void run() {
					};
				}, 500l);
			}
		} else if (requestCode == REQUEST_LOOP_LENGTH) {
			if (resultCode == RESULT_OK) {
				uiHandler.post(new Runnable() {
					public void run() {
					};
				});
			}
		} else if (requestCode == REQUEST_VIDEO_SIZE) {
			if (resultCode == RESULT_OK) {
				uiHandler.post(new Runnable() {
					public void run() {
					};
				});
			}
		} else if (requestCode == REQUEST_RESULT_9) {
		} else if (requestCode == REQUEST_RESULT_10) {
		} else if (requestCode == REQUEST_RESULT_11) {
		} else if (requestCode == REQUEST_TRANS_RESOLUTION) {
			if (resultCode == RESULT_OK) {
				uiHandler.post(new Runnable() {
					public void run() {
					};
				});
			}
		} else if (requestCode == REQUEST_SYSTEM_TIME) {
			// Missing extras leave time and zone at 0, and the values are only logged.
			bundle_ = data.getExtras();
			long time = 0;
			int zone = 0;
			if (bundle_ != null) {
				time = bundle_.getLong("time");
				zone = bundle_.getInt("timezone");
			}
			Log.i("AAA", "timestamps " + time + " timezone " + zone);
		} else if (REQUEST_OTA == requestCode) {
			if (resultCode == RESULT_OK) {
				// Passes 14 on to the caller instead of RESULT_EXIT, so the caller can tell that
				// an OTA update was started.
				setResult(REQUEST_OTA);
				finish();
			}
		} else
			return;
	}

	/**
	 * The title bar views are looked up before setContentView, because they belong to the action
	 * bar's custom view set just above. The later order also matters: toggles start disabled, then
	 * reconnectDevice runs and the home key watcher is registered.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		selfActivity = this;

		final ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.tutk_titlebar);

		TextView titleText = (TextView) this.findViewById(R.id.bar_text);
		titleText.setText(getText(R.string.txtDeviceSetting));
		titleText.setTextColor(getResources().getColor(R.color.app_title));

		ImageButton leftButton = (ImageButton) this.findViewById(R.id.bar_left_ibtn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitWithResult();
			}
		});
		setContentView(R.layout.rtsp_newedit_device);

		// The extras are fetched, but the result is not kept.
		getIntent().getExtras();
		// Created here so that it exists before reconnectDevice and onResume start threads that
		// show or dismiss it.
		processingDialog = new Custom_Prompt_Dialog(this, getString(R.string.txt_processing));
		processingDialog.setCancelable(false);
		Window window = processingDialog.getWindow();
		window.setWindowAnimations(R.style.setting_dailog_animstyle);
		uidImage = (ImageView) this.findViewById(R.id.imgUID);
		uidEdit = (EditText) this.findViewById(R.id.edtUID);
		securityCodeEdit = (EditText) this.findViewById(R.id.edtSecurityCode);
		nickNameEdit = (EditText) this.findViewById(R.id.edtNickName);
		okButton = (Button) this.findViewById(R.id.btnOK);
		cancelButton = (Button) this.findViewById(R.id.btnCancel);
		touchLayout = (LinearLayout) this.findViewById(R.id.touch_layout);
		nullLayout = (LinearLayout) this.findViewById(R.id.null_layout);
		wifiLayout = (LinearLayout) this.findViewById(R.id.layoutWiFi);
		hotspotLayout = (LinearLayout) this.findViewById(R.id.layoutHot);
		hotspotLayout.setVisibility(View.GONE);
		passwordLayout = (LinearLayout) this.findViewById(R.id.layoutPwd);
		sdLayout = (LinearLayout) this.findViewById(R.id.layoutSD);
		infoLayout = (LinearLayout) this.findViewById(R.id.layoutInfo);
		aboutLayout = (LinearLayout) this.findViewById(R.id.layoutAbout);
		recordingModeLayout = (LinearLayout) this.findViewById(R.id.layoutRecordingMode);
		audioResolutionLayout = (LinearLayout) this.findViewById(R.id.layoutAudioResolution);
		audioFreqLayout = (LinearLayout) this.findViewById(R.id.layoutAudioFreq);
		gSensorLayout = (LinearLayout) this.findViewById(R.id.layoutGSeneor);
		hdrLayout = (LinearLayout) this.findViewById(R.id.layoutHDR);
		transResolutionLayout = (LinearLayout) this.findViewById(R.id.layoutTransResolution);
		systemTimeLayout = (LinearLayout) this.findViewById(R.id.layoutSystemTime);
		otaLayout = (LinearLayout) this.findViewById(R.id.layoutOTA);
		resetLayout = (LinearLayout) this.findViewById(R.id.layouReset);
		removeLayout = (LinearLayout) this.findViewById(R.id.layouRemove);
		removeButton = (Button) this.findViewById(R.id.btnRemove);
		reconnectButton = (Button) this.findViewById(R.id.btnReconnect);


		recordModeButton = (ImageButton) this.findViewById(R.id.btnRecordMode);
		audioResolutionButton = (ImageButton) this.findViewById(R.id.btnAudioResolution);
		timeButton = (ImageButton) this.findViewById(R.id.tgbtnTime);
		otaButton = (ImageButton) this.findViewById(R.id.btnOTA);
		firmwarePrompt = (TextView) this.findViewById(R.id.FWPrompt);
		passwordButton = (ImageButton) this.findViewById(R.id.btnPwd);
		wifiButton = (ImageButton) this.findViewById(R.id.btnWiFi);
		hotspotButton = (ImageButton) this.findViewById(R.id.btnHot);
		timeZoneButton = (ImageButton) this.findViewById(R.id.btnTimeZone);
		sdButton = (ImageButton) this.findViewById(R.id.btnSD);
		eventButton = (ImageButton) this.findViewById(R.id.btnEvent);
		infoButton = (ImageButton) this.findViewById(R.id.btnInfo);
		aboutButton = (ImageButton) this.findViewById(R.id.btnAbout);
		resetButton = (ImageButton) this.findViewById(R.id.btnReset);
		notiIntervalSpinner = (Spinner) this.findViewById(R.id.spNotiInterval);
		recordingSpinner = (Spinner) this.findViewById(R.id.spRecording);
		wifiText = (TextView) this.findViewById(R.id.txtWiFi);
		timeZoneText = (TextView) this.findViewById(R.id.txtTimeZone);
		eventText = (TextView) this.findViewById(R.id.tvEvent);

		preferences = getSharedPreferences(PREFERENCES_NAME, 0);
		preferencesEditor = preferences.edit();
		// The toggle starts from the stored flag, which defaults to false. Each click flips it and
		// saves it at once with commit.
		autoMode = preferences.getBoolean("bIsAuto", false);
		int bg = autoMode ? R.drawable.tutk_sensor_track_on : R.drawable.tutk_sensor_track_off;
		timeButton.setBackgroundResource(bg);
		timeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (autoMode) {
					autoMode = false;
					timeButton.setBackgroundResource(R.drawable.tutk_sensor_track_off);
				} else {
					autoMode = true;
					timeButton.setBackgroundResource(R.drawable.tutk_sensor_track_on);
				}
				preferencesEditor.putBoolean("bIsAuto", autoMode);
				preferencesEditor.commit();
			}
		});

		if ((imagePath == null) || !new File(this.imagePath).exists()) {
		} else {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// A sample size of 8 decodes the image at 1/8 of its width and height, which is 1/64
			// of the pixels.
			opt.inSampleSize = 8;
			Bitmap mBitmap = BitmapFactory.decodeFile(this.imagePath, opt);
			uidImage.setImageBitmap(mBitmap);
		}

		uidEdit.setEnabled(false);
		okButton.setOnClickListener(okClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		// Remove starts grey and disabled, and the delayed runnable enables it and recolours it
		// after 3000 ms.
		removeButton.setEnabled(false);
		removeButton.setTextColor(getResources().getColor(R.color.background_gray));
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				removeButton.setEnabled(true);
				removeButton.setTextColor(getResources().getColor(R.color.viewfinder_laser));
			}
		}, 3 * 1000L);
		removeButton.setOnClickListener(ignoreClickListener);
		reconnectButton.setOnClickListener(reconnectClickListener);
		// A tap on the background layout hides the soft keyboard.
		touchLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) EditDeviceActivity.this
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(touchLayout.getWindowToken(), 0);
			}
		});
		recordModeButton.setOnClickListener(recordModeClickListener);
		recordingModeLayout.setOnClickListener(recordModeClickListener);
		audioResolutionButton.setOnClickListener(audioResolutionClickListener);
		audioResolutionLayout.setOnClickListener(audioResolutionClickListener);
		resetButton.setOnClickListener(resetClickListener);
		resetLayout.setOnClickListener(resetClickListener);
		passwordButton.setOnClickListener(passwordClickListener);
		passwordLayout.setOnClickListener(passwordClickListener);
		wifiButton.setOnClickListener(wifiClickListener);
		hotspotButton.setOnClickListener(hotspotClickListener);
		sdLayout.setOnClickListener(sdClickListener);
		sdButton.setOnClickListener(sdClickListener);
		eventButton.setOnClickListener(eventClickListener);
		infoButton.setOnClickListener(infoClickListener);
		infoLayout.setOnClickListener(infoClickListener);
		aboutButton.setOnClickListener(aboutClickListener);
		aboutLayout.setOnClickListener(aboutClickListener);
		timeZoneButton.setOnClickListener(timeZoneClickListener);
		otaButton.setOnClickListener(otaClickListener);
		otaLayout.setOnClickListener(otaClickListener);

		// These three toggles are bound after the others, and uiHandler messages that arrive later
		// find them set.
		audioFreqButton = (ImageButton) this.findViewById(R.id.tgbtnAudioFreq);
		audioFreqButton.setOnClickListener(audioFreqClickListener);
		gSensorButton = (ImageButton) this.findViewById(R.id.tgbtnGsensor);
		gSensorButton.setOnClickListener(gSensorClickListener);
		hdrButton = (ImageButton) this.findViewById(R.id.tgbtnHDR);
		hdrButton.setOnClickListener(hdrClickListener);
		showDefaultLayouts();
		// The recording mode and video size rows stay disabled until status keys "2003" and "2002"
		// enable them.
		disableRecordingButtons();
		disableAudioButtons();
		initExtraSettings();
		// allHidden is still false here, so this reconnect only updates the button text, and the
		// first device load comes from onResume.
		reconnectDevice();
		registerHomeKeyWatcher();
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onDestroy() {
		if (homeKeyWatcher != null) {
			homeKeyWatcher.stop();
		}
		super.onDestroy();
	}

	/**
	 * exitWithResult has already set the result and called finish before the default back handling
	 * runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 点击返回键
		case KeyEvent.KEYCODE_BACK: {
			exitWithResult();
		}
			break;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onPause() {
		super.onPause();
		NVTKitModel.stopWifiEventListener();
		// The save runs on a worker thread, so a slow or unreachable camera does not hold up the
		// screen.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				NVTKitModel.devSaveAllSettings();
			}
		});
		thread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NVTKitModel.setWifiEventListener(wifiEventHandler);
		loadDeviceInfo();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * showAudioResolutionLayout enables these again once status key "2002" arrives.
	 */
	private void disableAudioButtons() {
		audioResolutionButton.setEnabled(false);
		audioResolutionLayout.setEnabled(false);
	}

	/**
	 * showRecordingModeLayout enables these again once status key "2003" arrives.
	 */
	private void disableRecordingButtons() {
		recordModeButton.setEnabled(false);
		recordingModeLayout.setEnabled(false);
	}

	private void initExtraSettings() {
	}

	/**
	 * The dialog is shown on the calling thread, which is the main thread, and the worker
	 * dismisses it after the last query. An exception thrown inside the worker ends the thread
	 * before that dismiss call.
	 */
	private void loadDeviceInfo() {
		processingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The queries run in a fixed order with 50 ms pauses between them. The record size
				// lists must be loaded before qryDeviceStatus posts its messages, because the
				// "2002" case in uiHandler searches recIndexList. If this query returns null, the
				// lists keep their previous values, which are empty on the first load.
				ParseResult parseResult = NVTKitModel.qryDeviceRecSizeList();
				if (parseResult != null) {
					recIndexList = parseResult.getRecIndexList();
					recInfoList = parseResult.getRecInfoList();
					if (recIndexList.isEmpty()) {
						Log.e(TAG, "query_movie_size fail");
					}
				}
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A null map or a missing "passphrase" entry leaves the field without the real
				// value. The mask is written afterwards in every case.
				final Map ssidInfo = NVTKitModel.qrySSID();
				WifiManager wifiManager = (WifiManager) EditDeviceActivity.this
						.getSystemService(Context.WIFI_SERVICE);
				// The connection info is fetched, but nothing is read from it.
				wifiManager.getConnectionInfo();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The real passphrase is set and then immediately replaced by a fixed
						// mask, so only the mask stays visible.
						if (ssidInfo != null && ssidInfo.get("passphrase") != null)
							securityCodeEdit.setText(ssidInfo.get("passphrase").toString());
						securityCodeEdit.setText("********");
					}
				});
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The prompt appears when the stored version equals the OTA firmware version and
				// the device reports a different, non-null version. For example, stored "B", OTA
				// "B" and device "A" show it. Nothing in this class hides it again.
				final String ver = NVTKitModel.qryFWVersion();
				runOnUiThread(new Runnable() {
					public void run() {
						Log.i("alex SmartDVR", "ver " + ver);
						SharedPreferences sharedPreferences = getSharedPreferences("device_info", 0);
						String deviceVersion = sharedPreferences.getString("FWVersion", null);
						if ((deviceVersion != null) && deviceVersion.equals(OTAUpGradeActivity.firmwareVersion)
								&& ver != null && !(ver.equals(OTAUpGradeActivity.firmwareVersion))) {
							firmwarePrompt.setVisibility(View.VISIBLE);
						}
					};
				});
				String tvOutCap = NVTKitModel.qryDeviceCapForTVOut();
				// The capability string is parsed as a decimal integer and read as bit flags. Bit
				// 0x01 clears tvOutSupported and bit 0x10 clears gSensorShown. For example, "17"
				// is 0x11, so both stay as they were, while "16" clears only tvOutSupported. A
				// null or non-numeric reply leaves both as they were.
				try {
					if ((Integer.parseInt(tvOutCap) & 0x01) == 0) {
						tvOutSupported = false;
					}
					if ((Integer.parseInt(tvOutCap) & 0x10) == 0) {
						gSensorShown = false;
					}
					int gSensor = Integer.parseInt(tvOutCap) & 0x10;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Each status entry becomes one uiHandler message. Keys must be decimal integers,
				// because parseInt here is not guarded and would end the worker. Entries are
				// posted in the map's iteration order.
				Map<String, String> map = NVTKitModel.qryDeviceStatus();
				if (map != null) {
					for (Map.Entry<String, String> map2 : map.entrySet()) {
						String key = map2.getKey();
						String val = map2.getValue();
						Bundle bundle = new Bundle();
						bundle.putString("key", key);
						bundle.putString("val", val);
						Message msg = uiHandler.obtainMessage();
						msg.what = Integer.parseInt(key);
						msg.setData(bundle);
						uiHandler.sendMessage(msg);
					}
				}
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The card status reply is not used. autoTestDone then runs once per load.
				NVTKitModel.qryCardStatus();
				NVTKitModel.autoTestDone();
				processingDialog.dismiss();
			}
		}).start();
	}

	/**
	 * One shared Animation fades out the rows, and its end callback hides them. Clearing the Shown
	 * flags lets later status messages show those rows again. aboutLayout, removeLayout and
	 * hotspotLayout are not touched, and aboutShown is not cleared.
	 */
	private void hideAllLayouts() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.list_fade_out);
		anim.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation arg0) {
				passwordLayout.setVisibility(View.GONE);
				wifiLayout.setVisibility(View.GONE);
				recordingModeLayout.setVisibility(View.GONE);
				audioResolutionLayout.setVisibility(View.GONE);
				audioFreqLayout.setVisibility(View.GONE);
				gSensorLayout.setVisibility(View.GONE);
				hdrLayout.setVisibility(View.GONE);
				transResolutionLayout.setVisibility(View.GONE);
				systemTimeLayout.setVisibility(View.GONE);
				otaLayout.setVisibility(View.GONE);
				resetLayout.setVisibility(View.GONE);
				sdLayout.setVisibility(View.GONE);
				infoLayout.setVisibility(View.GONE);
				nullLayout.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationStart(Animation arg0) {
			}
		});
		// Every row runs the same Animation object, so a single onAnimationEnd hides them all
		// together.
		passwordLayout.startAnimation(anim);
		wifiLayout.startAnimation(anim);
		recordingModeLayout.startAnimation(anim);
		nullLayout.startAnimation(anim);
		audioResolutionLayout.startAnimation(anim);
		audioFreqLayout.startAnimation(anim);
		gSensorLayout.startAnimation(anim);
		hdrLayout.startAnimation(anim);
		transResolutionLayout.startAnimation(anim);
		systemTimeLayout.startAnimation(anim);
		otaLayout.startAnimation(anim);
		sdLayout.startAnimation(anim);
		infoLayout.startAnimation(anim);
		Log.i("Robin debug", "mHideAll");
		// reconnectDevice reads this flag to decide whether to restore the rows and reload.
		allHidden = true;
		passwordShown = false;
		timeZoneShown = false;
		recordingModeShown = false;
		audioResolutionShown = false;
		hotspotShown = false;
		gSensorShown = false;
		hdrShown = false;
		eventShown = false;
		systemTimeShown = false;
		sdShown = false;
		resetShown = false;
		otaShown = false;
		infoShown = false;
	}

	/**
	 * Connects to the camera again on a worker thread, then shows the result on the reconnect
	 * button. After the reconnect button hid the rows, they are shown again and the device state
	 * is loaded anew.
	 */
	private void reconnectDevice() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The instance is not kept. The button text is chosen from the static
				// NVTKitModel.isHeartbeat once construction returns.
				new NVTKitModel(EditDeviceActivity.this);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reconnectButton.setText(NVTKitModel.isHeartbeat ? R.string.connstus_connected
								: R.string.connstus_connection_failed);
						if (allHidden) {
							allHidden = false;
							// Ends the shared fade-out now, so that its end hides none of the rows
							// shown here.
							passwordLayout.clearAnimation();
							showDefaultLayouts();
							loadDeviceInfo();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Runs once until hideAllLayouts clears the flag, so repeated "2002" messages only update
	 * recIndex. It also enables the controls that disableAudioButtons turned off.
	 */
	private void showAudioResolutionLayout() {
		if (audioResolutionShown)
			return;
		audioResolutionShown = true;
		nullLayout.setVisibility(View.VISIBLE);
		audioResolutionLayout.setVisibility(View.VISIBLE);
		audioResolutionButton.setEnabled(true);
		audioResolutionLayout.setEnabled(true);
	}

	/**
	 * Like the other show methods, this does its work only once until hideAllLayouts clears its
	 * flag, and it also makes the spacer nullLayout visible.
	 */
	private void showGSensorLayout() {
		if (gSensorShown)
			return;
		gSensorShown = true;
		nullLayout.setVisibility(View.VISIBLE);
		gSensorLayout.setVisibility(View.VISIBLE);
	}

	private void showHdrLayout() {
		if (hdrShown)
			return;
		hdrShown = true;
		nullLayout.setVisibility(View.VISIBLE);
		hdrLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets hotspotShown but makes audioFreqLayout visible, not hotspotLayout, which onCreate
	 * hides.
	 */
	private void showHotspotLayout() {
		if (hotspotShown)
			return;
		hotspotShown = true;
		nullLayout.setVisibility(View.VISIBLE);
		audioFreqLayout.setVisibility(View.VISIBLE);
	}

	private void showInfoLayout() {
		if (infoShown)
			return;
		infoShown = true;
		infoLayout.setVisibility(View.VISIBLE);
	}

	private void showOtaLayout() {
		if (otaShown)
			return;
		otaShown = true;
		otaLayout.setVisibility(View.VISIBLE);
	}

	private void showPasswordLayout() {
		if (passwordShown)
			return;
		Log.i("Robin debug", "mShowPwd");
		passwordShown = true;
		passwordLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Reached through status key "2003". It enables the row and button that
	 * disableRecordingButtons turned off in onCreate.
	 */
	private void showRecordingModeLayout() {
		if (recordingModeShown)
			return;
		recordingModeShown = true;
		nullLayout.setVisibility(View.VISIBLE);
		recordingModeLayout.setVisibility(View.VISIBLE);
		recordingModeLayout.setEnabled(true);
		recordModeButton.setEnabled(true);
	}

	private void showResetLayout() {
		if (resetShown)
			return;
		resetShown = true;
		resetLayout.setVisibility(View.VISIBLE);
	}

	private void showSdLayout() {
		if (sdShown)
			return;
		sdShown = true;
		sdLayout.setVisibility(View.VISIBLE);
	}

	private void showSystemTimeLayout() {
		if (systemTimeShown)
			return;
		systemTimeShown = true;
		systemTimeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Stops event delivery, then sets a fixed passphrase on a worker thread. It waits 6 seconds
	 * whatever the reply is, and a null reply is only logged. The dialog that follows finishes the
	 * screen with result 14 when its button is pressed.
	 */
	public void resetDevicePassword() {
		NVTKitModel.removeWifiEventListener();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = NVTKitModel.netSetPassword("12345678");
				if (result == null) {
					Log.e(TAG, "set_passphrase fail");
				}
				try {
					Thread.sleep(6000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String text = getString(R.string.txt_success_delete);
						String btnText = getString(R.string.ok);
						Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(EditDeviceActivity.this, text, btnText);
						dialog.setCanceledOnTouchOutside(false);
						Window window = dialog.getWindow();
						window.setWindowAnimations(R.style.setting_dailog_animstyle);
						dialog.show();
						Custom_Ok_Dialog.registDialogListener(new Custom_Ok_Dialog.OkDialogListener() {
							@Override
							public void onDialogButton(int state) {
								setResult(14);
								finish();
							}
						});
					}

				});
			}
		}).start();
	}
}
