/*
 * Runs a live view of a camera device reached over Wi-Fi: it opens a session through NVTKitModel,
 * starts recording, streams video into a SurfaceView, and offers snapshots, the event list,
 * settings, the local gallery and a firmware update. On resume, checkWifiApState leads to
 * initLiveSession, whose background thread calls checkDeviceStatus (heartbeat, init state, SD
 * card, firmware version), then changeMode and recordStart, and finally posts MSG_VIDEO_START so
 * mainHandler starts playback on the UI thread. mainHandler is the hub for session, error and
 * firmware messages, while eventHandler turns device event strings into dialogs, toasts or a
 * restarted stream. An orientation change inflates a new layout, re-finds every view and calls
 * rescaleMonitor, which restarts the stream once modeChanged is set. The firmware flow runs from
 * scheduleUpdateCheck through message 515 to the download and upload threads, whose results come
 * back to mainHandler as 513, 409, 512 and 514.
 */
package com.tutk.RTSP.P2PCam264.DELUX;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.naveco.dvr.R;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;
import com.tools.verify.CheckSN;
import com.tools.wifiListener.WIFI_AP_STATE;
import com.tools.wifiListener.WiFiApService;
import com.tools.wifiListener.WifiAdmin;
import com.tools.wifiListener.WifiApCallback;
import com.tutk.RTSP.P2PCam264.settings.EditDeviceActivity;
import com.tutk.RTSP.P2PCam264.settings.OTAUpGradeActivity;
import com.tutk.RTSP.dialog.Custom_OkCancle_Dialog;
import com.tutk.RTSP.dialog.Custom_Ok_Dialog;
import com.tutk.RTSP.dialog.Custom_Prompt_Dialog;
import com.tutk.RTSP.dialog.Custom_Title_OK_Cancle_Dialog;
import com.tutk.RTSP.dialog.Custom_Upload_Dialog;
import com.tutk.RTSP.dialog.PopupHelper;

import app.update.FirmwareDownloader;
import app.update.FirmwareUploader;
import app.update.UpdateChecker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.videolan.libvlc.VideoInterface;

/**
 * The activity is its own WifiApCallback, through onDeviceConnect, and its own VideoInterface,
 * through setSize, so it passes itself twice to NVTKitModel.videoPlayForLiveView and registers
 * itself with WiFiApService in onResume.
 */
public class LiveViewActivity extends Activity implements WifiApCallback, VideoInterface {
    /**
     * REQUEST_* codes are matched in onActivityResult. RESULT_QUIT and RESULT_OTA_REDIRECT are
     * result codes compared there, and RESULT_QUIT is also the button result of the upload-success
     * dialog.
     */
    public static final int REQUEST_LIVE_QUIT = 1;
    public static final int REQUEST_EDIT_DEVICE = 2;
    public static final int RESULT_QUIT = 5;
    public static final int REQUEST_EVENT_LIST = 3;
    public static final int RESULT_OTA_REDIRECT = 14;
    /**
     * These are message.what values for mainHandler. The firmware messages use the bare numbers
     * 409 and 512 to 515 in the same switch, so any new constant must not collide with them.
     */
    public static final int MSG_VIDEO_START = 40;
    public static final int MSG_AP_IP_CHANGED = 41;
    public static final int MSG_AP_RECONNECT = 42;
    public static final int MSG_DEVICE_ERROR = 43;
    public static final int MSG_HEARTBEAT_FAIL = 44;
    public static final int MSG_POWER_STATUS = 45;
    public static final int MSG_SN_FAIL = 46;
    public static final int MSG_CONFIG_CHANGED = 47;
    public static final int MSG_STATUS_UPDATE = 48;
    public static final int MSG_SD_CARD_STATUS = 49;
    public static final int MSG_OTA_ACK = 50;

    public static boolean debugMode = false;
    public final String logTag = "shenLiveView";
    /**
     * Set to true when the downloaded firmware file matches the offered version (case 515 or 513)
     * and set back to false before a fresh download starts. Because it is static, the value
     * outlives this activity instance.
     */
    public static boolean firmwareReady = false;
    FirmwareDownloader downloadThread;
    FirmwareUploader uploadThread;
    /**
     * Device firmware version, filled by checkDeviceStatus from qryFWVersion. The update callback
     * compares it with the offered version, and case 514 writes it back to preferences.
     */
    String fwVersion;
    /**
     * Counts taps on resolutionText. Ten taps within the reset window reveal recordTimeText; see
     * the listener in setupPortraitLayout.
     */
    int tapCount;
    private String statusMessage = "";
    /**
     * Created in the OTA dialog's onOk. It is read by cases 409, 512 and 514, which null-check it
     * because those messages can arrive without an upload dialog ever being opened.
     */
    public Custom_Upload_Dialog uploadDialog;
    private SharedPreferences deviceInfoPrefs;
    private ProgressDialog progressDialog;
    private AnimationDrawable loadingAnimation;
    private RelativeLayout toolBarLayout, titleBarLayout, monitorLayout, touchOverlay;
    private RelativeLayout videoPanel, playbackPanel, localFilePanel, slSettingPanel;
    private RelativeLayout loadingLayout, offlineLayout;
    private ImageButton backButton, rightTitleButton, videoButton, playbackButton, localFileButton, settingButton, snapshotButton;
    private WifiAdmin wifiAdmin;
    private ImageView batteryIcon, refreshIcon, loadingIcon;
    private TextView titleText, infoText, resolutionText, recordTimeText, batteryText;
    private SurfaceView monitorView = null;
    private SurfaceHolder monitorHolder = null;
    private SoundPool soundPool;
    /**
     * connectionFailed stops the failure dialog from being configured twice. skipReconnect makes
     * onResume skip checkWifiApState. modeChanged is set after the first successful changeMode and
     * makes rescaleMonitor restart recording and video. toolBarVisible tracks the landscape
     * overlay state.
     */
    private boolean connectionFailed, updateChecking, toolBarVisible, skipReconnect, modeChanged;
    private UpdateChecker updateChecker = null;
    /**
     * Set to 1 when MSG_VIDEO_START arrives.
     */
    private int videoState = 1, shutterSoundId;
    private ArrayList<String> recentNames, pendingNames;
    private Map deviceMap;
    private String lastMessage, lastEvent;
    /**
     * Main-thread handler that background threads use to reach the UI. It is built on the main
     * looper when the activity is constructed, so the dialogs, toasts and playback calls in its
     * cases run on the UI thread. Returning false lets Handler's own handleMessage run afterwards.
     */
    private Handler mainHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            boolean ret = false;
            Bundle bundle = msg.getData();
            // Every case shares the same Bundle. A message sent without setData yields an empty
            // bundle, so these reads return 0 or null rather than failing.
            int what = msg.what, arg1 = bundle.getInt("avChannel");
            byte[] data = bundle.getByteArray("data");
            String str = bundle.getString("Massage");
            Log.i(logTag, "IOCTR " + msg.what);
            switch (msg.what) {
                // Reached after changeMode succeeds, either in initLiveSession or in
                // rescaleMonitor. It starts playback on the current monitorHolder and monitorView,
                // hides both the loading and the offline layouts, and closes the processing prompt
                // that initLiveSession opened.
                case MSG_VIDEO_START:
                    videoState = 1;
                    NVTKitModel.setVideoBrokenMapTolerate(3);
                    // This must run on the UI thread with the surface found by the most recent
                    // setup*Layout call. videoHandler and this activity are handed over as the
                    // playback's message target and its size callback.
                    NVTKitModel.videoPlayForLiveView(LiveViewActivity.this, LiveViewActivity.this, videoHandler, monitorHolder, monitorView);
                    setLoadingVisibility(View.GONE, View.GONE);
                    if (Custom_Prompt_Dialog.getInstance() != null && Custom_Prompt_Dialog.getInstance().isShowing())
                        Custom_Prompt_Dialog.getInstance().dismiss();
                    break;
                // The new IP arrives in msg.obj, not in the bundle. It is stored through
                // Util.setDeciceIP before reconnecting, so the reconnect below talks to the new
                // address.
                case MSG_AP_IP_CHANGED:
                    String newIp = (String) msg.obj;
                    Util.setDeciceIP(newIp);

                    Log.e(logTag, "switch to AP mode, device new ip = " + newIp);
                    // The reconnect is queued as a separate message rather than run inline, so it
                    // runs on a later pass of the looper, after this one returns.
                    Message message = mainHandler.obtainMessage();
                    message.what = MSG_AP_RECONNECT;
                    message.setData(bundle);
                    mainHandler.sendMessage(message);
                    break;

                case MSG_AP_RECONNECT:
                    // Builds a fresh NVTKitModel with this activity as its context. onCreate does
                    // the same with the application context. The prompt is closed only when
                    // NVTKitModel.isHeartbeat is already true.
                    new NVTKitModel(LiveViewActivity.this);
                    if (NVTKitModel.isHeartbeat && Custom_Prompt_Dialog.getInstance() != null && Custom_Prompt_Dialog.getInstance().isShowing())
                        Custom_Prompt_Dialog.getInstance().dismiss();
                    // Restarts the full session sequence: checkWifiApState calls
                    // initLiveSession(true), which runs the serial-number check again.
                    checkWifiApState();
                    break;
                // Sent by checkDeviceStatus for init states 2 and 3. The bundle's "message" text
                // is shown, falling back to the Live_NOT_Device string when the key is missing.
                case MSG_DEVICE_ERROR:
                    String message2 = bundle.getString("message", getString(R.string.Live_NOT_Device));
                    // Each error case replaces the progressDialog field with a new dialog.
                    // showConnectionFailure and the timeout branches later act on whichever dialog
                    // is stored there last.
                    progressDialog = new ProgressDialog(LiveViewActivity.this);
                    progressDialog.setMessage(message2);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    progressDialog.show();
                    break;
                // Sent by checkDeviceStatus when devHeartBeat returns null.
                // showConnectionFailure(true) reuses the ProgressDialog currently held in
                // progressDialog.
                case MSG_HEARTBEAT_FAIL:
                    showConnectionFailure(true);
                    break;
                case MSG_POWER_STATUS:
                    String power = bundle.getString("power", "-1");
                    break;
                case MSG_SN_FAIL:
                    // Builds the same OK-only dialog as MSG_DEVICE_ERROR, falling back to the
                    // Live_SN_fail text.
                    String message3 = bundle.getString("message", getString(R.string.Live_SN_fail));
                    progressDialog = new ProgressDialog(LiveViewActivity.this);
                    progressDialog.setMessage(message3);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });
                    progressDialog.show();
                    break;
                case MSG_SD_CARD_STATUS:
                    // The SD card text comes from checkDeviceStatus under "message". When that key
                    // is absent, the text falls back to the bundle's "Massage" entry read at the
                    // top of the handler.
                    String message1 = bundle.getString("message", str);
                    progressDialog = new ProgressDialog(LiveViewActivity.this);
                    progressDialog.setMessage(message1);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });
                    progressDialog.show();
                    break;

                case 409: // upload progress
                    // "read" and "long" are handed straight to updateStatus; the dialog was
                    // initialised with init(1, 1, 0, 0) in onOk.
                    int read = bundle.getInt("read");
                    long content = bundle.getLong("long");
                    if (uploadDialog != null) {
                        uploadDialog.updateStatus(read, content);
                    }
                    break;
                case 512: // upload finished
                    if (uploadDialog != null)
                        uploadDialog.dismiss();
                    // After a successful upload, the Wi-Fi event listener and the socket heartbeat
                    // are both stopped before the dialog appears, so no further device events
                    // reach eventHandler.
                    NVTKitModel.removeWifiEventListener();
                    SocketHBModel.getSingleton().SocketHBStop();


                    // RESULT_QUIT is passed into the dialog and comes back through onDialogButton,
                    // which only acts on that value.
                    Custom_Ok_Dialog builder1 = new Custom_Ok_Dialog(
                            LiveViewActivity.this, getString(R.string.otaupgrade_up_ok), getString(R.string.ok), RESULT_QUIT);
                    Window dialogWindow1 = builder1.getWindow();
                    if (dialogWindow1 != null)
                        dialogWindow1.setWindowAnimations(R.style.setting_dailog_animstyle);
                    builder1.show();
                    // The listener is registered through a static setter after show(). Case 514
                    // registers null through the same setter before its own dialog.
                    Custom_Ok_Dialog.registDialogListener(new Custom_Ok_Dialog.OkDialogListener() {
                        @Override
                        public void onDialogButton(int result) {
                            switch (result) {
                                case RESULT_QUIT:
                                    wifiAdmin.closeWifiAp();
                                    // The hotspot is closed first, and AddDevices is opened 2000
                                    // ms later with the "OTA" extra. The delay gives closeWifiAp
                                    // time to act before this activity finishes.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(LiveViewActivity.this, AddDevices.class);
                                            intent.putExtra("OTA", "ota");
                                            startActivity(intent);
                                            finish();
                                        }
                                    }, 2000);
                                    break;
                            }
                        }
                    });

                    break;
                case 514: // upload failed
                    if (uploadDialog != null)
                        uploadDialog.dismiss();
                    // The same fixed firmware file path is used by case 515 for its reuse check.
                    String FW1 = Environment.getExternalStorageDirectory().toString() + "/FW55WIFI.bin";
                    File file55 = new File(FW1);

                    // Writing the device's own fwVersion as the stored version makes case 515's
                    // equality check fail next time. For example, with the device on version A and
                    // version B offered, the stored value becomes A, A is not equal to B, and the
                    // file is downloaded again instead of the failed one being reused.
                    SharedPreferences.Editor editer = getSharedPreferences("device_info", Context.MODE_PRIVATE).edit();
                    editer.putString("FWVersion", fwVersion);
                    editer.commit();

                    if (file55.exists())
                        file55.delete();

                    Custom_Ok_Dialog builder = new Custom_Ok_Dialog(
                            LiveViewActivity.this, getString(R.string.otaupgrade_up_Error), getString(R.string.ok));
                    Window dialogWindow = builder.getWindow();
                    if (dialogWindow != null)
                        dialogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);
                    // Clears the listener that case 512 may have registered, so pressing OK here
                    // does not run that success path.
                    Custom_Ok_Dialog.registDialogListener(null);
                    builder.show();
                    break;

                case 515: // new firmware version available
                    // Read from the same "device_info" preferences that case 513 writes after a
                    // download. It falls back to fwVersion when nothing has been stored yet.
                    String FWVersion = getSharedPreferences("device_info", Context.MODE_PRIVATE).getString("FWVersion", fwVersion);
                    String FW = Environment.getExternalStorageDirectory().toString() + "/FW55WIFI.bin";
                    // The size is shown in whole megabytes using integer division. For example,
                    // "5242880" becomes 5 MB and "3000000" becomes 2 MB. A size string that is not
                    // a number makes parseInt throw before the dialog opens.
                    Custom_Title_OK_Cancle_Dialog builder6 = new Custom_Title_OK_Cancle_Dialog(LiveViewActivity.this,
                            getString(R.string.Live_Device_OTA), OTAUpGradeActivity.firmwareDescription, OTAUpGradeActivity.offeredVersion,
                            OTAUpGradeActivity.firmwareDate, Integer.parseInt(OTAUpGradeActivity.firmwareSize) / 1024 / 1024 + "MB");
                    builder6.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    // The dialog cannot be cancelled, so the user must choose OK or Cancel. Cancel
                    // does nothing.
                    builder6.setCancelable(false);
                    builder6.show();

                    Custom_Title_OK_Cancle_Dialog.SetTitileDialogListener(new Custom_Title_OK_Cancle_Dialog.OnTitleDialogListener() {

                        @Override
                        public void onOk() {
                            uploadDialog = new Custom_Upload_Dialog(
                                    LiveViewActivity.this, "", true);

                            // The progress dialog opens before the uploader thread starts, so
                            // upload progress (409) finds uploadDialog set.
                            uploadDialog.init(1, 1, 0, 0);

                            Window dialogWindow = uploadDialog.getWindow();
                            if (dialogWindow != null)
                                dialogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);
                            uploadDialog.setCancelable(false);
                            uploadDialog.show();
                            // The uploader is given mainHandler. Cases 409, 512 and 514 handle the
                            // progress, success and failure codes.
                            uploadThread = new FirmwareUploader(mainHandler);
                            uploadThread.start();

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    File file3 = new File(FW);
                    // A download is skipped only when the file exists and its stored version
                    // equals the offered version. For example, with file present, stored B and
                    // offered B, firmwareReady becomes true. With stored A, the file is deleted
                    // and downloaded again.
                    if (file3.exists() && FWVersion != null && FWVersion.equals(OTAUpGradeActivity.firmwareVersion)) {
                        firmwareReady = true;
                    } else {
                        firmwareReady = false;
                        file3.delete();
                        // The downloader also gets mainHandler, and case 513 records the version
                        // once the file has arrived. The download runs while the OTA dialog is
                        // already showing.
                        downloadThread = new FirmwareDownloader(mainHandler, OTAUpGradeActivity.firmwareUrl, Environment.getExternalStorageDirectory().toString());
                        downloadThread.start();
                    }
                    break;
                case 513: // download finished
                    Log.i("SmartDVR", "STS_DOWNLoad_OK  " + fwVersion);
                    SharedPreferences.Editor editer1 = getSharedPreferences("device_info", Context.MODE_PRIVATE).edit();
                    // Stores the offered version as the version of the file now on disk, which is
                    // what case 515 compares against next time.
                    editer1.putString("FWVersion", OTAUpGradeActivity.firmwareVersion);
                    editer1.commit();
                    firmwareReady = true;


                    break;

            }
            return ret;
        }
    }); //end Handler.
    /**
     * Given to videoPlayForLiveView as its message target. Its callback handles no codes and
     * returns false, so Handler's default handleMessage runs for every message.
     */
    private Handler videoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean ret = false;
            switch (msg.what) {

            }
            return ret;
        }
    });
    /**
     * Receives device event strings from NVTKitModel's Wi-Fi event listener and from
     * SocketHBModel. msg.obj must be non-null because toString is called on it directly.
     */
    private Handler eventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean ret = false;
            String msgStr = msg.obj.toString();

            // "0" reports a heartbeat reply to SocketHBModel. This check is independent of the
            // if/else chain below, which still runs for the same string.
            if (msgStr.equals("0")) {
                SocketHBModel.getSingleton().onHBReturnH();
            }

            // Messages in the form "code&value" are split on "&". For example, "2&1" calls
            // sendEventMark("1"), codes 1, 3, 5 and 6 do nothing, and any other code, such as
            // "4&x", reports autoTestDone on a new thread.
            if (Util.isContainExactWord(msgStr, "&")) {
                String[] split = msgStr.split("&");
                switch (split[0]) {
                    case "1":
                    case "3":
                    case "5":
                    case "6":
                        break;
                    // split[1] exists only when text follows the "&". A message of just "2&" has
                    // no second element after split.
                    case "2":
                        sendEventMark(split[1]);
                        break;
                    default:
                        // autoTestDone is a device call, so it runs on its own thread rather than
                        // on the UI thread that runs this handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                NVTKitModel.autoTestDone();
                            }
                        }).start();
                        break;
                }
            } else if (Util.isContainExactWord(msgStr, "qwer")) {
                Toast.makeText(LiveViewActivity.this, msgStr, Toast.LENGTH_SHORT).show();
            } else if (Util.isContainExactWord(msgStr, "SocketHBModel")) {
                if (Util.isContainExactWord(msgStr, "on")) {
                    if (Custom_Prompt_Dialog.getInstance() != null && Custom_Prompt_Dialog.getInstance().isShowing())
                        Custom_Prompt_Dialog.getInstance().dismiss();
                    Custom_Prompt_Dialog builder5 = new Custom_Prompt_Dialog(
                            LiveViewActivity.this, getString(R.string.txt_processing));
                    builder5.show();
                } else if (Util.isContainExactWord(msgStr, "off")) {
                    if (Custom_Prompt_Dialog.getInstance() != null && Custom_Prompt_Dialog.getInstance().isShowing())
                        Custom_Prompt_Dialog.getInstance().dismiss();
                    rescaleMonitor();
                }
            } else if (msgStr.equals(String.valueOf(6))) {
                Toast.makeText(LiveViewActivity.this, getText(R.string.Live_Device_PowerOff), Toast.LENGTH_SHORT).show();
                progressDialog = new ProgressDialog(LiveViewActivity.this);
                progressDialog.setMessage(getText(R.string.Live_Device_PowerOff));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                exitLiveView();
                            }
                        });
                progressDialog.show();
            } else if (msgStr.equals(String.valueOf(1))) {
                // codes 1, -9 and 7 are ignored
            } else if (msgStr.equals(String.valueOf(-9))) {
            } else if (msgStr.equals(String.valueOf(7))) {
            } else if (msgStr.equals(String.valueOf(-1001))) {
                // -1001 and -1002 are both treated as a request timeout. Any dialog stored in
                // progressDialog is dismissed first, so only the newest timeout dialog stays on
                // screen.
                Toast.makeText(LiveViewActivity.this, getText(R.string.Live_request_timedOut), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.dismiss();
                progressDialog = new ProgressDialog(LiveViewActivity.this);
                progressDialog.setMessage(getText(R.string.Live_request_timedOut));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                progressDialog.show();
            } else if (msgStr.equals(String.valueOf(-1002))) {
                Toast.makeText(LiveViewActivity.this, getText(R.string.Live_request_timedOut), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.dismiss();
                progressDialog = new ProgressDialog(LiveViewActivity.this);
                progressDialog.setMessage(getText(R.string.Live_request_timedOut));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                progressDialog.show();
            } else if (msgStr.equals(String.valueOf(8))) {
                // "8" restarts playback. The player is started on the UI thread through
                // runOnUiThread, while the background thread goes on to dismiss the prompt.
                Custom_Prompt_Dialog.getInstance().show();
                new Thread(new Runnable() {
                    public void run() {
                        LiveViewActivity.this.runOnUiThread(new Runnable() {
                            public void run() {

                                NVTKitModel.setVideoBrokenMapTolerate(3);
                                NVTKitModel.videoPlayForLiveView(LiveViewActivity.this, LiveViewActivity.this, videoHandler, monitorHolder, monitorView);
                            }
                        });
                        if (Custom_Prompt_Dialog.getInstance() != null && Custom_Prompt_Dialog.getInstance().isShowing())
                            Custom_Prompt_Dialog.getInstance().dismiss();
                    }
                }).start();
            }
            return ret;
        }
    });

    /**
     * Shared by the settings button and its panel. Recording has to stop before the settings
     * screen opens, so the user confirms that first.
     */
    private View.OnClickListener settingClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Custom_OkCancle_Dialog builder = new Custom_OkCancle_Dialog(
                    LiveViewActivity.this, getString(R.string.txt_edit_stop_recording));
            builder.setCanceledOnTouchOutside(false);
            builder.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            builder.show();

            // OK leads to stopRecordAndNavigate(1). Cancel leaves recording running and the dialog
            // simply closes.
            Custom_OkCancle_Dialog.SetDialogListener(new Custom_OkCancle_Dialog.OkCancelListener() {

                @Override
                public void onOk() {
                    stopRecordAndNavigate(1);
                }

                @Override
                public void onCancel() {

                }
            });
        }

    };

    // target 0 opens the event list, target 1 the device settings
    private void stopRecordAndNavigate(final int target) {
        // Any open processing prompt is closed before a new one is shown, so only one is on screen
        // while recording stops.
        if (Custom_Prompt_Dialog.getInstance() != null && Custom_Prompt_Dialog.getInstance().isShowing())
            Custom_Prompt_Dialog.getInstance().dismiss();
        Custom_Prompt_Dialog builder = new Custom_Prompt_Dialog(
                LiveViewActivity.this, getString(R.string.txt_processing));
        builder.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Navigation happens only when recordStop returns non-null. A null result leaves
                // the activity where it is.
                if (NVTKitModel.recordStop() != null) {
                    try {
                        // A 500 ms pause after the stop before closing the prompt and starting the
                        // next screen.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (Custom_Prompt_Dialog.getInstance() != null && Custom_Prompt_Dialog.getInstance().isShowing())
                        Custom_Prompt_Dialog.getInstance().dismiss();

                    switch (target) {
                        case 0:
                            Intent intent = new Intent(LiveViewActivity.this, EventListActivity.class);
                            startActivityForResult(intent, REQUEST_EVENT_LIST);
                            break;
                        case 1:
                            // The Bundle passed to EditDeviceActivity is empty. The result comes
                            // back as REQUEST_EDIT_DEVICE and is handled in onActivityResult.
                            Bundle args = new Bundle();

                            Intent i = new Intent();
                            i.putExtras(args);
                            i.setClass(LiveViewActivity.this, EditDeviceActivity.class);
                            startActivityForResult(i, REQUEST_EDIT_DEVICE);
                            break;
                    }
                }

            }
        }).start();
    }

    /**
     * v1 applies to the loading layout and v2 to the offline layout. Each is changed only when it
     * differs from the current visibility, and a null layout, before any setup*Layout has run, is
     * skipped.
     */
    private void setLoadingVisibility(int v1, int v2) {
        if (loadingLayout != null) {
            if (loadingLayout.getVisibility() != v1)
                loadingLayout.setVisibility(v1);
        }
        if (offlineLayout != null) {
            if (offlineLayout.getVisibility() != v2)
                offlineLayout.setVisibility(v2);
        }
    }

    /**
     * Sends the event value from a "2&value" message to the device on a background thread.
     * autoTestDone is reported only when setMovieEV returns non-null.
     */
    private void sendEventMark(final String str) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (NVTKitModel.setMovieEV(str) != null) {
                    NVTKitModel.autoTestDone();
                }

            }
        }).start();
    }

    /**
     * Debounce timestamps, in SystemClock.uptimeMillis, for snapshotClickListener. Zero means no
     * accepted click is being timed.
     */
    long lastClickTime = 0;
    long currentClickTime = 0;
    /**
     * Takes a picture while recording continues. The button is disabled for the whole request and
     * re-enabled on the UI thread when it ends, whatever the result.
     */
    public View.OnClickListener snapshotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (touchOverlay != null)
                touchOverlay.setVisibility(View.VISIBLE);
            if (lastClickTime > 0) // 判斷最後一次執行的時間
            {
                // Ignored clicks do not move lastClickTime, so the 1000 ms window counts from the
                // last accepted click. For example, clicks at 5000, 5600 and 6200 ms: 5600 is
                // dropped (600 ms), and 6200 is accepted (1200 ms) and becomes the new reference.
                currentClickTime = SystemClock.uptimeMillis();
                if (currentClickTime - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = 0;
            }
            lastClickTime = SystemClock.uptimeMillis();
            if (Custom_Prompt_Dialog.getInstance() != null && Custom_Prompt_Dialog.getInstance().isShowing())
                Custom_Prompt_Dialog.getInstance().dismiss();
            Custom_Prompt_Dialog builder = new Custom_Prompt_Dialog(
                    LiveViewActivity.this, getString(R.string.txt_processing));
            builder.show();
            snapshotButton.setEnabled(false);
            // The shutter sound plays before the device request, so it sounds even when the
            // picture then fails.
            soundPool.play(shutterSoundId, 1, 1, 0, 0, 1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Three outcomes: "success" shows the success toast, any other non-null string
                    // shows the unable toast, and null shows the failure toast.
                    String result = NVTKitModel.takePictureOnRecord();
                    if (result != null) {
                        if (result.equals("success")) {
                            LiveViewActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LiveViewActivity.this, getText(R.string.Live_takePicture_success), Toast.LENGTH_SHORT).show();

                                }
                            });
                        } else {

                            LiveViewActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LiveViewActivity.this, getText(R.string.Live_takePicture_unable), Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                    } else {
                        LiveViewActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LiveViewActivity.this, getText(R.string.Live_takePicture_fail), Toast.LENGTH_SHORT).show();

                            }
                        });

                    }
                    LiveViewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            snapshotButton.setEnabled(true);
                        }
                    });
                    if (Custom_Prompt_Dialog.getInstance() != null && Custom_Prompt_Dialog.getInstance().isShowing())
                        Custom_Prompt_Dialog.getInstance().dismiss();
                    NVTKitModel.autoTestDone();


                }
            }).start();
        }
    };
    /**
     * Opens the local gallery with the photo and movie folders from Util. Recording is not stopped
     * first.
     */
    private View.OnClickListener localFileClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            Intent intent = new Intent(LiveViewActivity.this,
                    LocalGridViewGalleryActivity.class);

            intent.putExtra("images_path", Util.local_photo_path);
            intent.putExtra("videos_path", Util.local_movie_path);

            startActivity(intent);
        }
    };
    /**
     * Shared by the playback button and its panel. After confirmation, stopRecordAndNavigate(0)
     * stops recording and opens the event list.
     */
    private View.OnClickListener eventClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Custom_OkCancle_Dialog builder = new Custom_OkCancle_Dialog(LiveViewActivity.this, getString(R.string.txt_event_stop_recording));
            builder.setCanceledOnTouchOutside(false);
            builder.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            builder.show();

            Custom_OkCancle_Dialog.SetDialogListener(new Custom_OkCancle_Dialog.OkCancelListener() {

                @Override
                public void onOk() {
                    stopRecordAndNavigate(0);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    };
    /**
     * Toggles the tool bar and the sliding title bar on each tap of the video surface. Both start
     * hidden in landscape.
     */
    private View.OnClickListener monitorClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.i("OnClick", " isShowToolBar " + toolBarVisible);

            // The value 1 is Configuration.ORIENTATION_PORTRAIT, so taps in portrait change
            // nothing.
            if (getResources().getConfiguration().orientation != 1) {
                if (toolBarVisible) {
                    toolBarVisible = false;
                    if (toolBarLayout != null) {
                        toolBarLayout.setVisibility(View.GONE);
                        Log.i("OnClick", " isShowToolBar " + toolBarVisible);
                    }
                    if (titleBarLayout != null) {
                        titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.topbar_slide_hide));
                        titleBarLayout.setVisibility(View.GONE);
                        Log.i("OnClick", " isShowToolBar " + toolBarVisible);
                    }
                } else {
                    toolBarVisible = true;
                    if (toolBarLayout != null) {
                        toolBarLayout.setVisibility(View.VISIBLE);
                        Log.i("OnClick", " isShowToolBar " + toolBarVisible);
                    }
                    if (titleBarLayout != null) {
                        titleBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.topbar_slide_show));
                        titleBarLayout.setVisibility(View.VISIBLE);
                        Log.i("OnClick", " isShowToolBar " + toolBarVisible);
                    }
                }
            }
        }
    };

    /**
     * Starts a session. On the UI thread it shows the processing prompt and registers
     * eventHandler. The device work runs on a new thread because checkDeviceStatus and changeMode
     * block on network replies. checkSN chooses whether CheckSN.check runs first.
     */
    private void initLiveSession(final boolean checkSN) {
        if (Custom_Prompt_Dialog.getInstance() != null && Custom_Prompt_Dialog.getInstance().isShowing())
            Custom_Prompt_Dialog.getInstance().dismiss();
        Custom_Prompt_Dialog builder = new Custom_Prompt_Dialog(LiveViewActivity.this, getString(R.string.txt_processing));
        builder.show();
        // The listener is registered before the thread starts, so events sent during the handshake
        // already reach eventHandler.
        NVTKitModel.setWifiEventListener(eventHandler);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (checkSN) {
                    CheckSN.check();
                }
                Log.e(logTag, "ProfileItem");
                ProfileItem profile = new ProfileItem();
                // checkDeviceStatus returns false only when the heartbeat got no reply. Init-state
                // errors 2 and 3 post their dialog but still return true, so changeMode is
                // attempted anyway.
                if (checkDeviceStatus()) {
                    Log.e(logTag, "mode_change fail");
                    // A non-null result from changeMode(1) is followed by recordStart. Setting
                    // modeChanged here lets later rescaleMonitor calls repeat this sequence after
                    // a layout change.
                    final String result = NVTKitModel.changeMode(1);
                    if (result != null) {
                        NVTKitModel.recordStart();
                        modeChanged = true;
                        Bundle bundle = new Bundle();
                        bundle.putString("result", result);
                        Message message = mainHandler.obtainMessage();
                        message.what = MSG_VIDEO_START;
                        message.setData(bundle);
                        mainHandler.sendMessage(message);
                        // The video start is posted to the UI thread before autoTestDone is
                        // reported from this thread.
                        NVTKitModel.autoTestDone();

                    } else {
                        Log.e(logTag, "mode_change fail");
                    }
                }

            }
        }).start();
    }

    /**
     * Always runs its body on the UI thread. true shows a failure dialog with "Local File" and
     * "Try again" buttons; false clears the flag and dismisses the dialog. It reuses the
     * ProgressDialog already held in progressDialog rather than creating one.
     */
    private void showConnectionFailure(final boolean flag) {
        runOnUiThread(new Runnable() {
            public void run() {

                if (flag) {
                    // connectionFailed keeps repeated heartbeat failures from setting buttons on
                    // the dialog and showing it again while it is already up.
                    if (!connectionFailed) {
                        connectionFailed = true;
                        progressDialog.setMessage("Connection Fail!!!");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setButton(Dialog.BUTTON_POSITIVE, "Local File",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Each button first calls showConnectionFailure(false), so
                                        // connectionFailed is false again and a later failure can
                                        // show the dialog anew.
                                        showConnectionFailure(false);

                                        Intent intent = new Intent(LiveViewActivity.this, LocalGridViewGalleryActivity.class);
                                        intent.putExtra("images_path", Util.local_photo_path);
                                        intent.putExtra("videos_path", Util.local_movie_path);
                                        startActivity(intent);
                                    }
                                });
                        progressDialog.setButton(Dialog.BUTTON_NEGATIVE, "Try again",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        showConnectionFailure(false);
                                        // "Try again" repeats the whole session start through
                                        // checkWifiApState.
                                        checkWifiApState();
                                    }
                                });
                        progressDialog.show();
                    }
                } else {
                    connectionFailed = false;
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * True only when Environment reports MEDIA_MOUNTED. Read-only and other states give false.
     */
    public static boolean isStorageMounted() {
        String externalStorageState = Environment.getExternalStorageState();
        return externalStorageState.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Both the disabled and the enabled hotspot state start a session with the serial-number
     * check. Any other state returned by getWifiApState starts nothing.
     */
    private void checkWifiApState() {
        switch (wifiAdmin.getWifiApState()) {
            case WIFI_AP_STATE_DISABLED:
                initLiveSession(true);
                break;
            case WIFI_AP_STATE_ENABLED:
                initLiveSession(true);
                break;
        }
    }

    /**
     * Called from initLiveSession's background thread. It starts the socket heartbeat, then asks
     * for one heartbeat reply and the device init state. On success it also queries the SD card
     * and firmware version and posts UI updates. It returns false only when devHeartBeat returned
     * null.
     */
    private boolean checkDeviceStatus() {
        boolean flag = false;
        Log.e(logTag, "checkDeviceStatus");
        // The heartbeat flag is set before startSocketHB. rescaleMonitor later sets it back to
        // false after restarting the stream.
        SocketHBModel.getSingleton().setIsHeartBeat(true);
        SocketHBModel.getSingleton().startSocketHB();//start heartbeat

        Log.e(logTag, "ack_heartbeat");
        // No reply posts MSG_HEARTBEAT_FAIL with an empty bundle, and flag stays false.
        if (NVTKitModel.devHeartBeat() == null) {
            Log.e(logTag, "heartbeat no response");
            Bundle data = new Bundle();
            Message message = mainHandler.obtainMessage();
            message.what = MSG_HEARTBEAT_FAIL;
            message.setData(data);
            mainHandler.sendMessage(message);
        } else {
            // Init states 2 and 3 each post MSG_DEVICE_ERROR with a fixed text. Any other value
            // counts as a usable device.
            int init = NVTKitModel.getInitState();
            Log.e(logTag, "init  " + init);
            String str = "Unknown Device!!";
            switch (init) {
                case 2:
                    str = "Bad Command!!";
                    Bundle data1 = new Bundle();
                    data1.putString("message", str);
                    Message message1 = mainHandler.obtainMessage();
                    message1.what = MSG_DEVICE_ERROR;
                    message1.setData(data1);
                    mainHandler.sendMessage(message1);
                    break;
                case 3:
                    str = "Unknown Device!!";
                    Bundle data2 = new Bundle();
                    data2.putString("message", str);
                    Message message2 = mainHandler.obtainMessage();
                    message2.what = MSG_DEVICE_ERROR;
                    message2.setData(data2);
                    mainHandler.sendMessage(message2);
                    break;
                default:
                    // The device MAC is stored under "device_mac" only while the phone's own
                    // hotspot is disabled.
                    if (wifiAdmin.getWifiApState().equals(WIFI_AP_STATE.WIFI_AP_STATE_DISABLED)) {
                        SharedPreferences.Editor editer = getSharedPreferences("device_info", Context.MODE_PRIVATE).edit();
                        editer.putString("device_mac", wifiAdmin.getDeviceMac());
                        editer.commit();
                    }
                    flag = true;
                    break;
            }
            Log.e(logTag, "isHeartbeat" + flag);
            if (flag) {

                // The card and firmware queries run only for a usable init state. Their results
                // reach the UI through runOnUiThread.
                final String s = NVTKitModel.qryCardStatus();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle data = new Bundle();
                        boolean flag1 = true;
                        // Maps the card status code to a message. Only "1" clears flag1, so that
                        // code posts no dialog. Any other code, listed or not, posts
                        // MSG_SD_CARD_STATUS, and an unlisted one carries no "message" key. s must
                        // be non-null, since a switch on a null String throws.
                        switch (s) {
                            case "0":
                                data.putString("message", "SD卡已移除");
                                break;
                            case "1":
                                flag1 = false;
                                data.putString("message", "SD卡插入");
                                break;
                            case "2":
                                data.putString("message", "SD卡锁定");
                                break;
                            case "3024":
                                data.putString("message", "SD卡磁盘错误");
                                break;
                            case "3025":
                                data.putString("message", "SD卡未知格式");
                                break;
                            case "3026":
                                data.putString("message", "SD卡未格式化");
                                break;
                            case "3027":
                                data.putString("message", "SD卡未初始化");
                                break;
                            case "3028":
                                data.putString("message", "SD卡初始化成功");
                                break;
                            case "3029":
                                data.putString("message", "SD卡已满");
                                break;
                        }
                        if (flag1) {
                            Message message2 = mainHandler.obtainMessage();
                            message2.what = MSG_SD_CARD_STATUS;
                            message2.setData(data);
                            mainHandler.sendMessage(message2);
                        }
                    }
                });
                // fwVersion is stored before scheduleUpdateCheck compares it. If the update
                // callback arrives while it is still null, no firmware dialog (515) is sent.
                fwVersion = NVTKitModel.qryFWVersion();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resolutionText.setText(getText(R.string.txt_Live));
                    }
                });
            }
            // From here on the result is true for every state that answered the heartbeat,
            // including 2 and 3.
            flag = true;
        }

        return flag;
    }

    /**
     * Builds the full-screen landscape view. It keeps the screen on, hides the action bar,
     * inflates the landscape layout and re-finds every view it uses, because setContentView
     * replaces the earlier ones.
     */
    private void setupLandscapeLayout() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActionBar().hide();
        setContentView(R.layout.rtsp_live_view_landscape);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        // In landscape, back only requests portrait. rescaleMonitor then restarts the stream on
        // the surface the portrait layout will provide.
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                rescaleMonitor();
            }
        });

        // The tool bar and title bar start hidden, matching toolBarVisible = false, so the first
        // tap on the monitor shows them.
        toolBarLayout = (RelativeLayout) findViewById(R.id.toolbar_layout);
        toolBarLayout.setVisibility(RelativeLayout.GONE);
        toolBarVisible = false;

        titleBarLayout = (RelativeLayout) findViewById(R.id.layoutTitleBar);
        titleBarLayout.setVisibility(RelativeLayout.GONE);
        titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText(getString(R.string.tutk_edit_device_name));
        titleText.setTextColor(getResources().getColor(R.color.app_title));

        snapshotButton = (ImageButton) findViewById(R.id.button_snapshot);
        snapshotButton.setBackgroundResource(R.drawable.tutk_btn_lanscap_snapshot_switch);
        snapshotButton.setOnClickListener(snapshotClickListener);

        monitorLayout = (RelativeLayout) findViewById(R.id.monitorLayout);
        touchOverlay = (RelativeLayout) findViewById(R.id.null_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.ll_loading);
        offlineLayout = (RelativeLayout) findViewById(R.id.rl_notline);

        monitorView = (SurfaceView) findViewById(R.id.monitor);
        // The new SurfaceView's holder replaces monitorHolder. MSG_VIDEO_START, posted by
        // rescaleMonitor, plays into this holder.
        monitorView.setOnClickListener(monitorClickListener);
        monitorHolder = monitorView.getHolder();

        Log.i(logTag, " mmonitor setupViewInLandscapeLayout ");
        monitorLayout.setVisibility(RelativeLayout.VISIBLE);
        rescaleMonitor();
    }

    /**
     * Builds the portrait view with a custom action bar title, the tool panels and the hidden
     * debug text. It ends with rescaleMonitor, as the landscape setup does.
     */
    private void setupPortraitLayout() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final ActionBar actionBar = getActionBar();
        // The action bar's custom view is installed before setContentView, and the title and back
        // views are found from it.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.tutk_titlebar);
        actionBar.show();

        titleText = (TextView) findViewById(R.id.bar_text);
        titleText.setText(getString(R.string.tutk_edit_device_name));
        titleText.setTextColor(getResources().getColor(R.color.app_title));

        backButton = (ImageButton) findViewById(R.id.bar_left_ibtn);
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Back in portrait stops the event listener and the heartbeat before leaving
                // through exitLiveView.
                NVTKitModel.removeWifiEventListener();
                SocketHBModel.getSingleton().SocketHBStop();
                exitLiveView();
            }
        });

        rightTitleButton = (ImageButton) findViewById(R.id.bar_right_imgBtn);
        rightTitleButton.setBackgroundResource(R.drawable.tutk_btn_pl_switch);
        // The second background call replaces the first. The button stays invisible until
        // rescaleMonitor shows it, and only in portrait.
        rightTitleButton.setBackgroundResource(R.drawable.btn_portait);
        rightTitleButton.setVisibility(View.INVISIBLE);
        rightTitleButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    rescaleMonitor();
                }
            }
        });

        setContentView(R.layout.rtsp_live_view_portrait);

        // recordTimeText shows this fixed date and time in the yyyy/MM/dd a HH:mm pattern with
        // Locale.CHINA. It is revealed only by the tap sequence below.
        Calendar cal = Calendar.getInstance();
        cal.set(2017, 04, 27, 10, 51);
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy/MM/dd a HH:mm", Locale.CHINA);

        touchOverlay = (RelativeLayout) findViewById(R.id.null_layout);
        toolBarLayout = (RelativeLayout) findViewById(R.id.layoutToolBar);
        // An empty listener still makes the overlay clickable, so touches on it are consumed
        // instead of reaching views beneath. The snapshot handler makes it visible.
        touchOverlay.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });
        monitorLayout = (RelativeLayout) findViewById(R.id.monitorLayout);
        loadingLayout = (RelativeLayout) findViewById(R.id.ll_loading);
        offlineLayout = (RelativeLayout) findViewById(R.id.rl_notline);
        loadingIcon = (ImageView) findViewById(R.id.animationIV);
        // The loading icon's background must be an AnimationDrawable, or this cast throws. The
        // animation starts as soon as the layout is built.
        loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
        loadingAnimation.start();

        refreshIcon = (ImageView) findViewById(R.id.refresh_img);
        refreshIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });

        videoButton = (ImageButton) findViewById(R.id.button_video);
        videoPanel = (RelativeLayout) findViewById(R.id.pn_video);

        playbackButton = (ImageButton) findViewById(R.id.button_playback);
        playbackButton.setOnClickListener(eventClickListener);
        playbackPanel = (RelativeLayout) findViewById(R.id.pn_playback);
        playbackPanel.setOnClickListener(eventClickListener);

        localFileButton = (ImageButton) findViewById(R.id.button_localfile);
        localFileButton.setOnClickListener(localFileClickListener);
        localFilePanel = (RelativeLayout) findViewById(R.id.pn_localfile);
        localFilePanel.setOnClickListener(localFileClickListener);

        settingButton = (ImageButton) findViewById(R.id.button_slsetting);
        settingButton.setOnClickListener(settingClickListener);
        slSettingPanel = (RelativeLayout) findViewById(R.id.pn_slsetting);
        slSettingPanel.setOnClickListener(settingClickListener);

        snapshotButton = (ImageButton) findViewById(R.id.button_snapshot);
        snapshotButton.setOnClickListener(snapshotClickListener);
        // Snapshot stays disabled until rescaleMonitor enables it.
        snapshotButton.setEnabled(false);

        resolutionText = (TextView) findViewById(R.id.textView_top_resolution);
        recordTimeText = (TextView) findViewById(R.id.textView_top_max_record_time);
        batteryIcon = (ImageView) findViewById(R.id.imageView_battery);

        recordTimeText.setText(dfs.format(cal.getTime()));
        resolutionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the tenth tap recordTimeText appears. For example, ten taps within the first
                // 4 s show it, and the reset queued by the first tap hides it again 5 s after that
                // tap.
                tapCount++;
                if (tapCount >= 10)
                    recordTimeText.setVisibility(View.VISIBLE);
                // Every tap queues its own reset for 5 s later. The earliest one clears tapCount
                // and hides the text, so taps spread out longer than that never reach ten.
                mainHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        tapCount = 0;
                        recordTimeText.setVisibility(View.INVISIBLE);
                    }
                }, SystemClock.uptimeMillis() + 5000);

            }
        });

        monitorView = (SurfaceView) findViewById(R.id.monitor);
        monitorView.setOnClickListener(monitorClickListener);
        monitorHolder = monitorView.getHolder();

        Log.i(logTag, " mmonitor setupViewInPortraitLayout ");
        monitorLayout.setVisibility(RelativeLayout.VISIBLE);
        rescaleMonitor();
    }

    /**
     * Posted to mainHandler, so it runs on the UI thread after the current work finishes, such as
     * a new layout or an orientation request. It hides the loading views, sets button states and
     * points SocketHBModel at eventHandler.
     */
    private void rescaleMonitor() {
        mainHandler.post(new Runnable() {
            public void run() {
                Log.i(logTag, " reScaleMonitor ");
                setLoadingVisibility(View.GONE, View.GONE);


                if (snapshotButton != null)
                    snapshotButton.setEnabled(true);
                // The button is made visible and then hidden again in landscape, so it ends up
                // visible only in portrait.
                if (rightTitleButton != null) {
                    rightTitleButton.setVisibility(View.VISIBLE);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        rightTitleButton.setVisibility(View.GONE);
                }
                // eventHandler is registered with SocketHBModel here, after every layout build and
                // connect callback.
                SocketHBModel.getSingleton().setEventHandler(eventHandler);
                // modeChanged is false until initLiveSession has succeeded once, so the first
                // layout build does not start a second changeMode.
                if (modeChanged) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String result = NVTKitModel.changeMode(1);
                            if (result != null) {
                                NVTKitModel.recordStart();
                                Bundle bundle = new Bundle();
                                bundle.putString("result", result);
                                Message message = mainHandler.obtainMessage();
                                message.what = MSG_VIDEO_START;
                                message.setData(bundle);
                                mainHandler.sendMessage(message);
                            }
                            // The heartbeat flag is cleared after the restart attempt, whether or
                            // not changeMode succeeded.
                            SocketHBModel.getSingleton().setIsHeartBeat(false);
                        }
                    });
                    thread.start();
                }
            }
        });
    }

    /**
     * Checks for new firmware one second after it is called. The check is skipped while another is
     * running or once the activity is finishing.
     */
    private void scheduleUpdateCheck() {
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                if (updateChecking || isFinishing())
                    return;

                updateChecker = new UpdateChecker(LiveViewActivity.this);
                updateChecker.loadPreferences(LiveViewActivity.this);
                // Both callbacks clear updateChecking. onVersionFound copies the offered data into
                // OTAUpGradeActivity's static fields, and case 515 reads them there.
                updateChecker.setCallback(new UpdateChecker.UpdateCallback() {
                    @Override
                    public void onError() {
                        updateChecking = false;
                    }


                    @Override
                    public void onVersionFound(String serappver, String description, String summary, String url, String ver, String updateDate, String fileSize) throws Exception {
                        Log.e(logTag, " Liveview app_ver " + serappver + " url " + url + "ver " + ver);
                        updateChecking = false;
                        OTAUpGradeActivity.firmwareVersion = ver;
                        OTAUpGradeActivity.firmwareUrl = url;
                        OTAUpGradeActivity.firmwareDescription = description;
                        OTAUpGradeActivity.offeredVersion = ver;
                        OTAUpGradeActivity.firmwareDate = updateDate;
                        OTAUpGradeActivity.firmwareSize = fileSize;
                        Log.i("SmartDVR", "FWversion " + fwVersion);
                        // Only a mismatch with a known device version starts the firmware dialog.
                        // For example, offered B against device A sends 515, while B against B, or
                        // a null fwVersion, sends nothing.
                        if (OTAUpGradeActivity.firmwareVersion != null && fwVersion != null && !OTAUpGradeActivity.firmwareVersion.equals(fwVersion)) {
                            Log.i("SmartDVR", "FWversion bbbbb" + fwVersion);
                            Bundle data6 = new Bundle();
                            data6.putString("FWVersion", OTAUpGradeActivity.firmwareVersion);
                            Message message6 = mainHandler.obtainMessage();
                            message6.what = 515;
                            message6.setData(data6);
                            mainHandler.sendMessage(message6);
                        }
                        Log.i("SmartDVR", "FWversion aaaaaa " + fwVersion);
                    }
                });

                // updateChecking is set after the fetch call returns.
                updateChecker.fetchFromAllServers();
                updateChecking = true;
            }
        }, 1000);
    }

    /**
     * Leaves the live view: it stops WiFiApService, cancels notifications, returns RESULT_OK to
     * the caller and finishes.
     */
    private void exitLiveView() {
        WiFiApService.stopService(getApplicationContext());
        cancelNotifications();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Cancels notification ids 0 and 1 of this app.
     */
    private void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
        notificationManager.cancel(1);
    }

    /**
     * Public confirmation before quitting. OK calls exitLiveView; Cancel leaves the session as it
     * is.
     */
    public void confirmQuitApp() {
        Custom_OkCancle_Dialog builder = new Custom_OkCancle_Dialog(
                LiveViewActivity.this, getString(R.string.txt_quit_app));
        builder.setCanceledOnTouchOutside(false);
        builder.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
        builder.show();

        Custom_OkCancle_Dialog.SetDialogListener(new Custom_OkCancle_Dialog.OkCancelListener() {

            @Override
            public void onOk() {
                exitLiveView();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Handles the results of the screens opened here. Each result decides whether onResume, which
     * Android runs after this, reconnects through skipReconnect.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(logTag, "onActivityResult");
        switch (requestCode) {
            // RESULT_OK rebuilds the layout for the current orientation, and RESULT_QUIT leaves
            // the live view.
            case REQUEST_LIVE_QUIT:
                Log.i(logTag, "quit " + resultCode);
                switch (resultCode) {
                    case RESULT_OK:
                        Configuration config = getResources().getConfiguration();
                        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            setupLandscapeLayout();
                        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            setupPortraitLayout();
                        }
                        break;
                    case RESULT_QUIT:
                        Log.i(logTag, "quit");
                        exitLiveView();
                        break;
                }
                break;

            case REQUEST_EVENT_LIST:
                switch (resultCode) {
                    case RESULT_FIRST_USER:
                        // RESULT_FIRST_USER must carry extras, or getExtras returns null and the
                        // read throws. The "SocketHBModel" boolean decides whether onResume skips
                        // the reconnect, while a processing prompt is shown.
                        skipReconnect = data.getExtras().getBoolean("SocketHBModel");
                        Log.d(logTag, "" + skipReconnect);
                        Custom_Prompt_Dialog builder = new Custom_Prompt_Dialog(
                                LiveViewActivity.this, getString(R.string.txt_processing));
                        builder.setCanceledOnTouchOutside(false);
                        builder.show();
                        break;

                    default:
                        skipReconnect = false;
                        break;
                }
                break;
            case REQUEST_EDIT_DEVICE:
                switch (resultCode) {
                    case RESULT_OK:
                        skipReconnect = false;
                        break;
                    // The OTA redirect stops the event listener and the heartbeat, opens
                    // AddDevices with the "OTA" extra and finishes. This matches the path taken
                    // after a successful upload.
                    case RESULT_OTA_REDIRECT:
                        NVTKitModel.removeWifiEventListener();
                        SocketHBModel.getSingleton().SocketHBStop();
                        Intent intent = new Intent(this, AddDevices.class);
                        intent.putExtra("OTA", "ota");
                        startActivity(intent);
                        finish();
                        break;
                    default:
                        skipReconnect = false;
                        break;
                }
                break;
        }
    }

    /**
     * Dismisses any popup from PopupHelper, then inflates the layout for the new orientation. Each
     * setup method calls rescaleMonitor, so the stream restarts on the new surface.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PopupHelper.dismiss();

        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupLandscapeLayout();
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupPortraitLayout();
        }
    }

    /**
     * Sets up the Wi-Fi helper, the device model and the heartbeat singleton before any layout
     * exists. It then builds the layout for the current orientation and loads the shutter sound.
     * The session itself starts later, in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiAdmin = new WifiAdmin(this);
        // The application context is used here, and case MSG_AP_RECONNECT later builds a new model
        // with the activity context.
        new NVTKitModel(getApplicationContext());
        SocketHBModel.getSingleton();

        Custom_Prompt_Dialog builder = new Custom_Prompt_Dialog(
                LiveViewActivity.this, getString(R.string.txt_processing));
        builder.setCanceledOnTouchOutside(false);
        Window dialogWindow = builder.getWindow();
        if (dialogWindow != null)
            dialogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);

        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupLandscapeLayout();
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupPortraitLayout();
        }
        // Up to 10 simultaneous streams on the system audio stream. shutterSoundId is the id that
        // snapshotClickListener plays.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        shutterSoundId = soundPool.load(LiveViewActivity.this, R.raw.shutter_sound, 1);
        Log.i(logTag, "onCreate  isNetworkAvailable " + OTAUpGradeActivity.isNetworkAvailable(LiveViewActivity.this));
        // The firmware check is scheduled only when OTAUpGradeActivity reports a network at
        // creation time.
        if (OTAUpGradeActivity.isNetworkAvailable(LiveViewActivity.this))
            scheduleUpdateCheck();
    }

    /**
     * Stops the heartbeat and the event listener, then releases the device model and the
     * SoundPool. Once released, the pool must not play again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocketHBModel.getSingleton().SocketHBStop();
        NVTKitModel.removeWifiEventListener();
        NVTKitModel.releaseNVTKitModel();
        soundPool.release();

    }

    /**
     * WiFiApService calls this once the device connects. It forces portrait, restarts the view
     * through rescaleMonitor, and clears skipReconnect so the next onResume reconnects.
     */
    @Override
    public void onDeviceConnect() {

        Log.d(logTag, "onDeviceConnect");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rescaleMonitor();
        skipReconnect = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back in portrait leaves the live view and still passes the key to the
                // superclass. In landscape it only requests portrait and consumes the key.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    exitLiveView();
                    ret = super.onKeyDown(keyCode, event);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ret = true;
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Stops device events and video while the activity is hidden. onResume restarts both through
     * checkWifiApState unless skipReconnect is set.
     */
    @Override
    protected void onPause() {
        super.onPause();
        NVTKitModel.stopWifiEventListener();
        NVTKitModel.videoStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity registers itself as the hotspot callback each time it resumes, and sets
        // WiFiApService.isChonglian to true.
        WiFiApService.setWifiApCallback(this);
        WiFiApService.isChonglian = true;
        if (NVTKitModel.isHeartbeat && Custom_Prompt_Dialog.getInstance() != null && Custom_Prompt_Dialog.getInstance().isShowing()) {
            Custom_Prompt_Dialog.getInstance().dismiss();
        }

        Log.d("shenLiveView", "onResume " + skipReconnect);
        // onActivityResult runs before this point, so a result that sets skipReconnect to true
        // makes this resume skip the session restart.
        if (!skipReconnect) {
            checkWifiApState();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * VideoInterface callback from the player with the video size. It resizes the monitor's layout
     * params directly.
     */
    @Override
    public void setSize(int width, int height) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) monitorView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        // A fixed 60 px top margin is kept on every resize. For example, setSize(1280, 720) gives
        // a 1280 x 720 surface placed 60 px below the top of its parent.
        lp.setMargins(0, 60, 0, 0);
        monitorView.setLayoutParams(lp);
        monitorView.invalidate();
    }
}
