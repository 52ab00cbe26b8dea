/*
 * Runs the settings screen for the camera held at index 0 of LiveViewActivity's shared DeviceList
 * and CameraList, and registers itself as that camera's IOTC listener. Session results, channel
 * info and IO control replies are wrapped into Messages and funnelled into one Handler, which
 * updates the connection label, toggles, panel visibility and DeviceInfo fields. Toggle clicks
 * send requests at once, flipping the UI first and undoing it on a nonzero reply. Other clicks
 * open sub-activities whose results come back through onActivityResult and are sent on. quit
 * validates and saves the edited fields, may reconnect the camera and picks the result code, while
 * stopRecord and restartRecord pair up around a flag on the camera.
 */
package com.tutk.IOTC.P2PCam264.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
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
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.P2PCam264.DELUX.LiveViewActivity;
import com.tutk.IOTC.P2PCam264.object.DeviceInfo;
import com.tutk.IOTC.P2PCam264.object.MyCamera;
import com.tutk.IOTC.P2PCam264.object.OTAHelper;
import com.tutk.IOTC.PackageManage.DatabaseManager;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.command.CustomCommand;
import com.tutk.IOTC.dialog.Custom_OkCancle_Dialog;
import com.tutk.IOTC.dialog.Custom_OkCancle_Dialog.OkCancelDialogListener;
import com.tutk.IOTC.dialog.Custom_Ok_Dialog;
import com.tutk.IOTC.dialog.Custom_Prompt_Dialog;
import com.tutk.utils.HomeKeyObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditDeviceActivity extends Activity implements IRegisterIOTCListener, Custom_OkCancle_Dialog.OkCancelDialogListener {
    /**
     * Name of the SharedPreferences file that holds only the "bIsAuto" flag behind the automatic
     * time toggle built in onCreate.
     */
    public static final String AUTO_CORRECT_NAME = "AutoPreferences";
    public static List<AVIOCTRLDEFs.SWifiAp> m_wifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
    private EditDeviceActivity mActivity;
    /**
     * These codes must stay distinct because onActivityResult tells results apart by this value
     * alone; REQUEST_CODE_MODE, REQUEST_CODE_AUDIO_RESOLUTION and REQUEST_CODE_TRAN_RESOLUTION are
     * also put into the "Mode" extra, so SettingParamsActivity receives the same numbers.
     */
    private static final int REQUEST_CODE_OTA = 14;
    private static final int REQUEST_CODE_WIFI = 3;
    private static final int REQUEST_CODE_TIME_ZONE = 2;
    private static final int REQUEST_CODE_ADVANCED = 0;
    public static final int REQUEST_CODE_PWD = 1;
    public static final int REQUEST_CODE_MODE = 7;
    public static final int REQUEST_CODE_AUDIO_RESOLUTION = 8;
    public static final int REQUEST_CODE_AUDIO_FREQUENCY = 9;
    public static final int REQUEST_CODE_GSENSOR = 10;
    public static final int REQUEST_CODE_HDR = 11;
    public static final int REQUEST_CODE_TRAN_RESOLUTION = 12;
    public static final int REQUEST_CODE_SYSTEM_TIME = 13;
    private static final int REQUEST_CODE_EVENT = 4;
    private static final int REQUEST_CODE_FTP = 5;
    private static final int REQUEST_CODE_MAIL = 6;

    private Button btnOK;
    private Button btnCancel;
    private Button btnRemove;
    private TextView mReconnectBtn;
    private LinearLayout layouRemove;
    private LinearLayout layouReset;
    private LinearLayout mTouchLayout;
    private LinearLayout layoutHot;

    /**
     * Path taken from the "imagePath" extra; when the file exists, onCreate decodes it at one
     * eighth scale into imgUID.
     */
    public String imagePath = null;

    private ImageView imgUID;
    private EditText edtUID;
    private EditText edtSecurityCode;
    private EditText edtNickName;

    private LinearLayout layoutAduioResolution;
    private LinearLayout layoutAudioFreq;
    private LinearLayout layoutGSeneor;
    private LinearLayout layoutHDR;
    private LinearLayout layoutInfo;
    private LinearLayout layoutOTA;
    private LinearLayout layoutPwd;
    private LinearLayout layoutSD;
    private LinearLayout layoutSystemTime;
    private LinearLayout layoutTransResolution;
    private LinearLayout layoutWiFi;
    private LinearLayout sllayoutRecord;
    private LinearLayout null_layout;
    private TextView tvWiFi;
    private TextView tvEvent;
    private TextView tvTimeZone;
    private TextView FWPrompt;

    private ImageButton btnPwd;
    private ImageButton btnWiFi;
    private ImageButton btnHot;
    private ImageButton btnTimeZone;
    private ImageButton btnRecordMode;
    private ImageButton btnEvent;
    private ImageButton btnAudioResolution;

    public ImageButton tgbtnGsensor;
    private ImageButton tgbtnHDR;
    private ImageButton tgbtnTime;
    private ImageButton tgbtnAudioFreq;

    private ImageButton btnRestet;
    private ImageButton btnSD;
    private ImageButton btnInfo;
    private Spinner spinRecordingMode;
    private ImageButton btnOTA;

    /**
     * The same MyCamera object that LiveViewActivity keeps in CameraList, so every stop,
     * disconnect and connect issued here acts on the live view's camera as well.
     */
    private MyCamera mCamera = null;
    /**
     * devUUID and devUID come from the launching intent and are returned unchanged in every result
     * bundle that quit builds; pwd is the "view_pwd" extra that isRefresh compares with the
     * security code field.
     */
    private String devUUID;
    private String devUID;
    private String pwd;

    /**
     * editor is kept for the whole lifetime of the screen and committed on each click of the time
     * toggle.
     */
    private SharedPreferences AutoPreferences;
    private SharedPreferences.Editor editor;

    private boolean bIsAuto = false;

    /**
     * Progress dialog shown for the 3 second wait between the connected remove confirmation and
     * deletedev; it is built and dismissed once in onCreate.
     */
    public Custom_Prompt_Dialog deleteProcess = null;
    public HomeKeyObserver mHomeKeyObserver;
    private DeviceInfo mDevice = null;
    /**
     * Set by btnOKOnClickListener and by several onActivityResult branches; quit reads it to
     * choose between leaving directly and a delayed reconnect with result code 5.
     */
    private boolean mIsModifyAdvancedSettingAndNeedReconnect = false;
    /**
     * Starts at -1; btnOKOnClickListener sends a record request only when this differs from -1 and
     * from the spinner position.
     */
    private int mRecordType = -1;
    /**
     * Filled from bytes 40 to 43 of an 817 message; a value of zero or more lets ShowFormatSD run
     * and enables btnInfo.
     */
    private int mTotalSize = -1;

    /**
     * Each flag records that its Show method has already made the panel visible, so repeated
     * replies are no-ops; clearAllPanel resets all of them, and its fade-end callback hides only
     * panels whose flag is still false at that moment.
     */
    private boolean mShowPwd = false;
    private boolean mShowWiFi = false;
    private boolean mShowRecord = false;
    private boolean mShowAudioResolution = false;
    private boolean mShowAudioFreq = false;
    private boolean mShowGsensor = false;
    private boolean mShowHDR = false;
    private boolean mShowTransResolution = false;
    private boolean mShowSystemTime = false;
    private boolean mShowForamtSD = false;
    private boolean mShowReset = false;
    private boolean mShowOTA = false;
    private boolean mShowInfo = false;

    /**
     * Set to true when the 1841 message arrives.
     */
    private boolean mIsreset = false;
    /**
     * True from clearAllPanel until the next 817 message; case 6 of the handler checks it so a
     * timeout does not start a second fade over panels already cleared.
     */
    private boolean mHideAll = false;

    private boolean mHasSSID = false; //是否有得到ssid

    /**
     * Prefix for the toast shown when a toggle reply arrives; each toggle click sets it before
     * sending, so the toast reads, for example, the close-sensor text followed by the success
     * text.
     */
    public String smgWarning = "";
    private OnClickListener btnAdvancedOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Does nothing while mCamera is null. With a live session or channel 0 connected, confirmation
     * sends 1858 when the session is up, shows deleteProcess and calls deletedev 3000 ms later;
     * otherwise confirmation calls deletedev at once.
     */
    private OnClickListener btnRomoveOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCamera != null) {
                if (mCamera.isSessionConnected() || mCamera.isChannelConnected(0)) {
                    Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(EditDeviceActivity.this, getString(R.string.txt_dialog_ignore));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setWindowAnimations(
                            R.style.setting_dailog_animstyle);
                    dialog.show();

                    OkCancelDialogListener listener = new OkCancelDialogListener() {
                        @Override
                        public void ok() {
                            if (mCamera != null && mCamera.isSessionConnected()) {
                                mCamera.sendIOCtrl(0, 1858, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                            }

                            // The 3 second delay runs on the handler, so deletedev executes on the
                            // handler's thread after the dialog is dismissed.
                            deleteProcess.show();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    deleteProcess.dismiss();
                                    deletedev();
                                }
                            }, 3000);
                        }

                        @Override
                        public void cancel() {
                        }
                    };
                    // SetDialogListener is static, so this replaces whatever listener was
                    // installed before; onResume installs the activity itself again.
                    Custom_OkCancle_Dialog.SetDialogListener(listener);
                } else {
                    Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(EditDeviceActivity.this, getString(R.string.txt_dialog_delete));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setWindowAnimations(
                            R.style.setting_dailog_animstyle);
                    dialog.show();

                    OkCancelDialogListener listener = new OkCancelDialogListener() {
                        @Override
                        public void ok() {
                            deletedev();
                        }

                        @Override
                        public void cancel() {
                        }

                    };
                    Custom_OkCancle_Dialog.SetDialogListener(listener);
                }
            }
        }
    };

    /**
     * Panels are faded out first so that they reappear only as fresh replies arrive. The camera is
     * disconnected and reconnected to mDevice.UID, channel 0 is started with the stored account
     * and password, and initDeviceInfo then sends 816; case 817 of the handler is what shows the
     * panels again.
     */
    private OnClickListener btnReconnectOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            clearAllPanel();
            Log.i("btnReconnect", " mHideAll" + mHideAll);
            // The label stays on connecting until a session or channel message, or the delayed
            // update in case 1827, overwrites it.
            mReconnectBtn.setText(R.string.connstus_connecting);
            mCamera.disconnect();
            mCamera.connect(mDevice.UID);
            mCamera.start(0, mDevice.View_Account, mDevice.View_Password);
            mCamera.sendIOCtrl(0, 1826, CustomCommand.SMsgAVIoctrlGetRecordingModeReq.parseContent());

            initDeviceInfo();


        }
    };

    /**
     * Maps spinner positions 0 to 3 to the same item value, and any other position to 0; the
     * initial 2 is always overwritten on the path that uses it. For example, with mRecordType 1
     * and the spinner at 3, item becomes 3, 784 is sent for mDevice.ChannelIndex and a reconnect
     * is marked before quit(true).
     */
    private OnClickListener btnOKOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            int selectedRecordType = spinRecordingMode.getSelectedItemPosition();
            int item = 2;

            if (mCamera != null) {

                if (mRecordType != -1) {
                    if (mRecordType != selectedRecordType) {
                        if (spinRecordingMode.getSelectedItemPosition() == 0) {
                            item = 0;
                        } else if (spinRecordingMode.getSelectedItemPosition() == 1) {
                            item = 1;
                        } else if (spinRecordingMode.getSelectedItemPosition() == 2) {
                            item = 2;
                        } else if (spinRecordingMode.getSelectedItemPosition() == 3) {
                            item = 3;
                        } else {
                            item = 0;
                        }

                        mCamera.sendIOCtrl(0, 784, AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(mDevice.ChannelIndex, item));
                        mIsModifyAdvancedSettingAndNeedReconnect = true;
                    }
                }
            }


            // quit runs even when nothing was sent, so validation and saving of the text fields
            // happen on every OK.
            quit(true);
        }
    };

    private OnClickListener btnCancelOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            quit(false);
        }
    };

    /**
     * Looks up the DeviceInfo and MyCamera whose UUID and UID both match mDevice, ignoring case.
     * Only when both are found does it stop and disconnect the camera, delete its snapshot files
     * and database rows, empty both shared lists and show the success dialog.
     */
    public void deletedev() {
        DeviceInfo tmp = null;
        for (DeviceInfo dev : LiveViewActivity.DeviceList) {
            if (mDevice.UUID.equalsIgnoreCase(dev.UUID)
                    && mDevice.UID.equalsIgnoreCase(dev.UID)) {
                tmp = dev;
                break;
            }
        }

        MyCamera tmpCamera = null;
        for (MyCamera camera : LiveViewActivity.CameraList) {
            if (mDevice.UUID.equalsIgnoreCase(camera.getUUID())
                    && mDevice.UID.equalsIgnoreCase(camera.getUID())) {
                tmpCamera = camera;
                break;
            }
        }

        for (int i = 0; i < LiveViewActivity.DeviceList.size(); i++) {
            if (tmp.equals(LiveViewActivity.DeviceList.get(i))) {

            }
        }
        if (tmp != null && tmpCamera != null) {
            Log.i("SmartDVR", "stop");
            mCamera.stop(0);

            Log.i("SmartDVR", "disconnect");
            mCamera.disconnect();
            mCamera.unregisterIOTCListener(this);
            Log.i("SmartDVR", "unregisterIOTCListener");

            DatabaseManager dbManager = new DatabaseManager(this);
            SQLiteDatabase dbReader = dbManager.getReadableDatabase();

            String SNAPSHOTS_TABLE = "snapshot";
            String[] projection = {"_id", "dev_uid", "file_path", "time"};
            String selectionClause = "dev_uid = ?";
            String[] selectionArgs = {mCamera.getUID()};
            // This string is passed in query's orderBy position, so the SQL ends in ORDER BY _id
            // LIMIT 12 and at most twelve snapshot rows, lowest _id first, are read.
            String limit = "_id LIMIT 12";
            Cursor cursor = dbReader.query(SNAPSHOTS_TABLE, projection, selectionClause,
                    selectionArgs, null, null, limit);

            // Delete the snapshot files stored for this device
            while (cursor.moveToNext()) {
                // Index 2 is file_path because columns come back in the order of projection: _id,
                // dev_uid, file_path, time.
                String path = cursor.getString(2);
                File file = new File(path);
                if (file.exists()) file.delete();
            }

            cursor.close();
            dbReader.close();

            dbManager.removeDeviceByUID(mCamera.getUID());

            // Both shared lists are emptied as a whole, not just the deleted entry; result code 18
            // set below is what the caller receives after a delete.
            LiveViewActivity.CameraList.clear();
            LiveViewActivity.DeviceList.clear();


            Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(this, getString(R.string.txt_success_delete), getString(R.string.ok));
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setWindowAnimations(
                    R.style.setting_dailog_animstyle);
            dialog.show();
            dialog.setCancelable(false);
            // registDialogListener is static like the other dialog setters; the click finishes
            // with 18 and no result intent.
            Custom_Ok_Dialog.registDialogListener(new Custom_Ok_Dialog.DialogListener() {
                @Override
                public void click(int i) {
                    setResult(18);
                    finish();
                }
            });
        }
    }

    /**
     * SecurityPasswordActivity receives the device UUID and UID; on RESULT_OK onActivityResult
     * reads its "new" extra and writes it to the field, mDevice and the database.
     */
    private OnClickListener clickPwd = new OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(EditDeviceActivity.this, SecurityPasswordActivity.class);
            intent.putExtra("dev_uuid", mDevice.UUID);
            intent.putExtra("dev_uid", mDevice.UID);

            startActivityForResult(intent, REQUEST_CODE_PWD);
        }
    };

    /**
     * SettingParamsActivity is told the mode through the "Mode" extra; on RESULT_OK
     * onActivityResult sends whatever mDevice.recordMode holds at that time and then re-reads it.
     */
    private OnClickListener clickRecord = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;

            intent = new Intent(EditDeviceActivity.this, SettingParamsActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("Mode", REQUEST_CODE_MODE);
            intent.putExtras(bundle);

            startActivityForResult(intent, REQUEST_CODE_MODE);
        }
    };

    /**
     * A gsensor value above 1 counts as on. Turning it off asks for confirmation first; turning it
     * on does not. For example, with gsensor 2 and OK pressed, the value becomes 0, the off
     * drawable is shown and 1810 is sent with 0; with gsensor 0 or 1 the value becomes 2
     * immediately.
     */
    private OnClickListener clickGsensor = new OnClickListener() {
        @Override
        public void onClick(View v) {

            String txt = getString(R.string.txt_dialog_induction);

            if (mDevice.gsensor > 1) {
                Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(EditDeviceActivity.this, txt);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setWindowAnimations(
                        R.style.setting_dailog_animstyle);
                dialog.show();

                OkCancelDialogListener listener = new OkCancelDialogListener() {
                    @Override
                    public void ok() {
                        // State and drawable change before the device answers; case 1811 of the
                        // handler flips the value back if the reply carries a nonzero result.
                        mDevice.gsensor = 0;
                        tgbtnGsensor.setBackgroundResource(R.drawable.tutk_sensor_track_off);
                        Log.i("SmartDVR", "IOTYPE_SL_SETGSENSOR_REQ " + mDevice.gsensor);
                        smgWarning = getString(R.string.txt_toast_close_sensor);
                        if (mCamera != null) {
                            mCamera.sendIOCtrl(0, 1810, CustomCommand.SMsgAVIoctrlSetGsensorReq.parseContent(0, mDevice.gsensor));
                        }
                    }

                    @Override
                    public void cancel() {
                    }
                };
                Custom_OkCancle_Dialog.SetDialogListener(listener);
            } else {
                mDevice.gsensor = 2;
                tgbtnGsensor.setBackgroundResource(R.drawable.tutk_sensor_track_on);
                smgWarning = getString(R.string.txt_toast_open_sensor);
                Log.i("SmartDVR", "IOTYPE_SL_SETGSENSOR_REQ " + mDevice.gsensor);
                if (mCamera != null) {
                    mCamera.sendIOCtrl(0, 1810, CustomCommand.SMsgAVIoctrlSetGsensorReq.parseContent(0, mDevice.gsensor));
                }
            }

        }
    };

    /**
     * For HDR, 1 means off and 0 means on, the reverse of the drawable naming elsewhere. With hdr
     * 1 the click stores 0, shows the on drawable, sets the open text and sends 0 in 1812; case
     * 1813 undoes the flip on a nonzero result.
     */
    private OnClickListener clickHDR = new OnClickListener() {
        @Override
        public void onClick(View v) {

            byte hdr = 0;

            if (mDevice.hdr == 1) {
                mDevice.hdr = 0;
                hdr = mDevice.hdr;
                tgbtnHDR.setBackgroundResource(R.drawable.tutk_sensor_track_on);
                smgWarning = getString(R.string.txt_toast_open_hdr);
            } else {
                mDevice.hdr = 1;
                hdr = mDevice.hdr;
                tgbtnHDR.setBackgroundResource(R.drawable.tutk_sensor_track_off);
                smgWarning = getString(R.string.txt_toast_close_hdr);
            }
            if (mCamera != null) {
                mCamera.sendIOCtrl(0, 1812, CustomCommand.SMsgAVIoctrlSetHDRReq.parseContent(0, hdr));
            }


        }
    };

    /**
     * Same pattern as clickRecord with the transmission mode; onActivityResult sends
     * mDevice.transquality and then re-requests it.
     */
    private OnClickListener clickTrans = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;

            intent = new Intent(EditDeviceActivity.this, SettingParamsActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("Mode", REQUEST_CODE_TRAN_RESOLUTION);
            intent.putExtras(bundle);

            startActivityForResult(intent, REQUEST_CODE_TRAN_RESOLUTION);
        }
    };

    private OnClickListener clickSystemtime = new OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * On confirmation the reset request goes out only with a connected session, but the 1826
     * request after it is sent whenever ok runs; mCamera must be non-null at that point.
     */
    private OnClickListener clickReset = new OnClickListener() {
        @Override
        public void onClick(View v) {

            Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(EditDeviceActivity.this, getText(R.string.tips_please_cofirm_reset).toString());
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            dialog.show();

            OkCancelDialogListener listener = new OkCancelDialogListener() {
                @Override
                public void ok() {
                    if (mCamera != null && mCamera.isSessionConnected()) {
                        mCamera.sendIOCtrl(0, 1840, CustomCommand.SMsgAVIoctrlResetReq.parseContent());
                    }

                    mCamera.sendIOCtrl(0, 1826, CustomCommand.SMsgAVIoctrlGetRecordingModeReq.parseContent());
                }

                @Override
                public void cancel() {
                }
            };
            Custom_OkCancle_Dialog.SetDialogListener(listener);
        }
    };

    /**
     * audiofrq 0 shows the on drawable and 1 the off drawable, so each click swaps 0 and 1 and
     * sends the new value with 1800; case 1801 of the handler swaps it back if the reply reports
     * failure.
     */
    private OnClickListener clickAudioReq = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mDevice.audiofrq == 0) {
                mDevice.audiofrq = 1;
                tgbtnAudioFreq.setBackgroundResource(R.drawable.tutk_sensor_track_off);
                smgWarning = getString(R.string.txt_toast_close_audio);
            } else {
                mDevice.audiofrq = 0;
                tgbtnAudioFreq.setBackgroundResource(R.drawable.tutk_sensor_track_on);
                smgWarning = getString(R.string.txt_toast_open_audio);
            }
            if (mCamera != null) {
                mCamera.sendIOCtrl(0, 1800, CustomCommand.SMsgAVIoctrlSetAudioFrequencyReq.parseContent(0, mDevice.audiofrq));
            }

        }
    };

    /**
     * Passes a "Level" byte of 1 alongside the mode; on RESULT_OK onActivityResult sends
     * mDevice.audiores and then requests it again through initAudioRes.
     */
    private OnClickListener clickAudioResolution = new OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent;
            intent = new Intent(EditDeviceActivity.this, SettingParamsActivity.class);

            Bundle bundle = new Bundle();
            bundle.putByte("Level", (byte) 1);
            bundle.putInt("Mode", REQUEST_CODE_AUDIO_RESOLUTION);
            intent.putExtras(bundle);

            startActivityForResult(intent, REQUEST_CODE_AUDIO_RESOLUTION);
        }
    };

    /**
     * On RESULT_OK the returned "ssid" extra is shown in tvWiFi and a reconnect is marked for
     * quit.
     */
    private OnClickListener clickWiFi = new OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(EditDeviceActivity.this, SetWiFiActivity.class);

            intent.putExtra("dev_uuid", mDevice.UUID);
            intent.putExtra("dev_uid", mDevice.UID);

            startActivityForResult(intent, REQUEST_CODE_WIFI);
        }
    };

    private OnClickListener clickHot = new OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Started without a request code, so nothing comes back through onActivityResult; the slide
     * animation is applied right after startActivity.
     */
    private OnClickListener clickSD = new OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(EditDeviceActivity.this, FormatSDActivity.class);
            intent.putExtra("dev_uuid", mDevice.UUID);
            intent.putExtra("dev_uid", mDevice.UID);
            startActivity(intent);
            EditDeviceActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    };

    private OnClickListener clickEvent = new OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Also started without a request code; btnInfo stays disabled until an 817 message reports a
     * total size of zero or more.
     */
    private OnClickListener clickInfo = new OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(EditDeviceActivity.this, DeviceInfoActivity.class);
            intent.putExtra("dev_uuid", mDevice.UUID);
            intent.putExtra("dev_uid", mDevice.UID);
            startActivity(intent);

        }
    };

    private OnClickListener clickTimeZone = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * A RESULT_OK from the upgrade screen makes onActivityResult unregister the listener and
     * finish with result code 18.
     */
    private OnClickListener clickOTA = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;

            intent = new Intent(EditDeviceActivity.this, OTAUpGradeActivity.class);

            startActivityForResult(intent, REQUEST_CODE_OTA);
        }
    };

    /**
     * Created as a field during construction, so it is bound to the main thread's Looper and all
     * view updates below run there. msg.what shares one number space for session result codes,
     * channel info numbers and IO control types; only IO control messages carry a "data" array, so
     * dat is null for the others and only cases reading dat must be IO replies.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] dat = bundle.getByteArray("data");
            switch (msg.what) {
                // Cases 1 to 8 come from receiveSessionInfo or receiveChannelInfo and only change
                // the connection label.
                case 1:
                    mReconnectBtn.setText(R.string.connstus_connecting);
                    break;
                case 3:
                    mReconnectBtn.setText(R.string.connstus_disconnect);
                    break;
                case 4:
                    mReconnectBtn.setText(R.string.connstus_unknown_device);
                    break;
                case 5:
                    mReconnectBtn.setText(R.string.connstus_wrong_password);
                    break;
                // Clears the panels once per disconnection: mHideAll is true after the first
                // clearAllPanel and stays so until an 817 message resets it.
                case 6:
                    if (!mHideAll) {
                        clearAllPanel();
                    }

                    mReconnectBtn.setText(R.string.connection_timeout);
                    break;
                case 8:
                    mReconnectBtn.setText(R.string.connstus_connection_failed);
                    break;

                case 817:
                    // Layout read here: bytes 0 to 15 and 16 to 31 are copied out, bytes 32 to 35
                    // hold the version and bytes 40 to 43 the total size, all as little-endian
                    // ints. The array must therefore hold at least 44 bytes.
                    mTotalSize = Packet.byteArrayToInt_Little(dat, 40);


                    if (mTotalSize >= 0) {
                        ShowFormatSD();
                        btnInfo.setEnabled(true);
                    }

                    mHideAll = false;
                    // These five Show calls make the panels visible again after clearAllPanel,
                    // each only once per clear because of its flag.
                    ShowPwd();
                    ShowSystemtime();
                    ShowReset();
                    // compareFWversion reads mDevice.FWversion only when its network reply
                    // arrives, not at this call, while the value is stored a few lines below.
                    ShowOTA();
                    ShowInfo();
                    byte[] Enterprise = new byte[16];
                    byte[] Product = new byte[16];
                    System.arraycopy(dat, 0, Enterprise, 0, 16);
                    System.arraycopy(dat, 16, Product, 0, 16);

                    int version = Packet.byteArrayToInt_Little(dat, 32);
                    if (mDevice != null) {
                        mDevice.FWversion = getVersion(version);
                    }
                    btnOTA.setEnabled(true);

                    break;
                // Byte 4 is the recording mode; the length check of 8 guards the read, and the
                // record controls disabled by initRecodrdMode are enabled again here.
                case 1825:
                    if (dat.length >= 8) {

                        mDevice.recordMode = dat[4];
                        ShowRecord();
                        btnRecordMode.setEnabled(true);
                        sllayoutRecord.setEnabled(true);
                    }
                    break;
                // An int result of 0 at offset 0 means success; anything else shows the failure
                // toast. Shorter arrays are ignored without a toast.
                case 1797:
                    if (dat.length >= 8) {

                        if (Packet.byteArrayToInt_Little(dat, 0) == 0) {
                            Toast.makeText(EditDeviceActivity.this, getString(R.string.txt_toast_success_resolution), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(EditDeviceActivity.this, getString(R.string.txt_toast_fail_resolution), Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;

                // Stores byte 4 as the audio resolution and re-enables the controls that
                // initAudioRes disabled while waiting.
                case 1795:
                    if (dat.length >= 8) {
                        mDevice.audiores = dat[4];
                        ShowAudioRes();
                        btnAudioResolution.setEnabled(true);
                        layoutAduioResolution.setEnabled(true);
                    }

                    break;
                case 1793:
                    if (dat.length >= 8) {

                        if (Packet.byteArrayToInt_Little(dat, 0) == 0) {
                            Toast.makeText(EditDeviceActivity.this, getString(R.string.txt_toast_success_video), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(EditDeviceActivity.this, getString(R.string.txt_toast_fail_video), Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;

                // Undoes the optimistic swap made in clickAudioReq on a nonzero result, restoring
                // both the value and the drawable.
                case 1801:
                    if (dat.length >= 8) {

                        if (Packet.byteArrayToInt_Little(dat, 0) != 0) {
                            Toast.makeText(EditDeviceActivity.this, smgWarning + getString(R.string.fail), Toast.LENGTH_SHORT).show();
                            if (mDevice.audiofrq == 0) {
                                mDevice.audiofrq = 1;
                                tgbtnAudioFreq.setBackgroundResource(R.drawable.tutk_sensor_track_off);
                            } else {
                                mDevice.audiofrq = 0;
                                tgbtnAudioFreq.setBackgroundResource(R.drawable.tutk_sensor_track_on);
                            }

                        } else {
                            Toast.makeText(EditDeviceActivity.this, smgWarning + getString(R.string.success), Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                case 1811:
                    if (dat.length >= 8) {
                        // Result 0 redraws the toggle from mDevice.gsensor. A failure undoes the
                        // optimistic change made in clickGsensor.
                        if (Packet.byteArrayToInt_Little(dat, 0) == 0) {
                            Toast.makeText(EditDeviceActivity.this, smgWarning + getString(R.string.success), Toast.LENGTH_SHORT).show();
                            initGsensor();
                        } else {
                            Toast.makeText(EditDeviceActivity.this, smgWarning + getString(R.string.fail), Toast.LENGTH_SHORT).show();
                            if (mDevice.gsensor == 0) {
                                mDevice.gsensor = 2;
                            } else {
                                mDevice.gsensor = 0;
                            }
                            initGsensor();
                        }
                    }

                    break;
                // Undoes the flip made in clickHDR on a nonzero result; 0 becomes 1 with the off
                // drawable and anything else becomes 0 with the on drawable.
                case 1813:
                    if (dat.length >= 8) {

                        if (Packet.byteArrayToInt_Little(dat, 0) != 0) {
                            Toast.makeText(EditDeviceActivity.this, smgWarning + getString(R.string.fail), Toast.LENGTH_SHORT).show();
                            if (mDevice.hdr == 0) {
                                mDevice.hdr = 1;
                                tgbtnHDR.setBackgroundResource(R.drawable.tutk_sensor_track_off);
                            } else {
                                mDevice.hdr = 0;
                                tgbtnHDR.setBackgroundResource(R.drawable.tutk_sensor_track_on);
                            }

                        } else {
                            Toast.makeText(EditDeviceActivity.this, smgWarning + getString(R.string.success), Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                // Only logs the int at offset 4; nothing on screen changes.
                case 1799:
                    if (dat.length >= 8) {

                        Log.i("SL_SET_TIME_CONFIG_RESP", " result " + Packet.byteArrayToInt_Little(dat, 4));

                    }

                    break;

                case 819:
                    String i = getString(R.string.txt_toast_success_change_pad);
                    Toast.makeText(EditDeviceActivity.this, i, Toast.LENGTH_SHORT).show();
                    break;
                // The connected label is set 500 ms later, after any earlier status text. Bytes 4
                // to 8 fill audiofrq, gsensor, hdr, recordMode and audiores in that order, so dat
                // needs at least 9 bytes; the init calls then redraw the toggles and send fresh
                // requests.
                case 1827:
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mReconnectBtn.setText(R.string.connstus_connected);
                        }
                    }, 500);

                    if (mDevice != null) {
                        mDevice.audiofrq = dat[4];
                        mDevice.gsensor = dat[5];
                        mDevice.hdr = dat[6];
                        mDevice.recordMode = dat[7];
                        mDevice.audiores = dat[8];
                        initAudioFreq();
                        initAudioRes();
                        initRecodrdMode();
                        initGsensor();
                        initHDR();
                        initTransRes();
                    }


                    break;
                // Byte 4 is the sensor value; above 1 shows the on drawable, so both 2 and 3 count
                // as on while 0 and 1 count as off.
                case 1829:
                    if (dat.length >= 8) {
                        mDevice.gsensor = dat[4];
                        tgbtnGsensor.setEnabled(true);
                        Log.i("SmartDVR", "IOTYPE_SL_GETGSENSOR_RESP " + mDevice.gsensor);
                        if (mDevice.gsensor > 1) {
                            tgbtnGsensor.setBackgroundResource(R.drawable.tutk_sensor_track_on);
                        } else {
                            tgbtnGsensor.setBackgroundResource(R.drawable.tutk_sensor_track_off);
                        }
                        ShowGsenesor();
                    }
                    break;

                // Byte 4 is the HDR value, and only 0 counts as open, matching clickHDR and
                // initHDR.
                case 1831:
                    if (dat.length >= 8) {

                        mDevice.hdr = dat[4];

                        boolean isOpen = false;
                        if (mDevice.hdr == 0) {
                            isOpen = true;
                        } else {
                            isOpen = false;
                        }

                        if (isOpen == true) {
                            tgbtnHDR.setBackgroundResource(R.drawable.tutk_sensor_track_on);
                        } else {
                            tgbtnHDR.setBackgroundResource(R.drawable.tutk_sensor_track_off);
                        }
                        ShowHDR();
                    }
                    break;

                // Only stores the value; no panel or toggle is refreshed here.
                case 1833:
                    if (dat.length >= 8) {
                        mDevice.transquality = dat[4];
                    }
                    break;
                // After a reset the toggles are redrawn from the cached mDevice values, the
                // recording mode and audio resolution are re-requested, and setParaView restores
                // the default panel visibility without touching the mShow flags.
                case 1841:
                    String st = getString(R.string.txt_toast_success_reset_dev);
                    Toast.makeText(EditDeviceActivity.this, st, Toast.LENGTH_SHORT).show();
                    mIsreset = true;
                    initAudioFreq();
                    initAudioRes();
                    initRecodrdMode();
                    initGsensor();
                    initAudioFreq();
                    initHDR();
                    setParaView();
                    break;
            }
        }
    };

    /**
     * Each Show method below is idempotent while its flag is set; clearAllPanel is the only place
     * that clears the flags so the panels can be shown again.
     */
    private void ShowAudioFreq() {
        if (!mShowAudioFreq) {
            mShowAudioFreq = true;
            layoutAudioFreq.setVisibility(View.VISIBLE);
            null_layout.setVisibility(View.VISIBLE);

        }
    }

    private void ShowAudioRes() {
        if (!mShowAudioResolution) {
            mShowAudioResolution = true;
            layoutAduioResolution.setVisibility(View.VISIBLE);
            null_layout.setVisibility(View.VISIBLE);
            btnAudioResolution.setEnabled(true);
        }
    }

    /**
     * The flag is set only when the camera reports SD format support, so an unsupported camera is
     * checked again on every later 817 message and the panel stays hidden.
     */
    private void ShowFormatSD() {
        if (!mShowForamtSD) {
            if (mCamera.getSDCardFormatSupported(0)) {
                mShowForamtSD = true;
                layoutSD.setVisibility(View.VISIBLE);
            }
        }
    }

    private void ShowGsenesor() {
        if (!mShowGsensor) {
            mShowGsensor = true;
            layoutGSeneor.setVisibility(View.VISIBLE);
            null_layout.setVisibility(View.VISIBLE);
        }
    }

    private void ShowHDR() {
        if (!mShowHDR) {
            mShowHDR = true;
            layoutHDR.setVisibility(View.VISIBLE);
            null_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The support check runs before the flag check, so an unsupported camera never sets mShowInfo
     * and the panel remains as it was.
     */
    private void ShowInfo() {
        if (mCamera.getDeviceInfoSupport(0)) {
            if (!mShowInfo) {
                mShowInfo = true;
                layoutInfo.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Starts a firmware comparison only the first time the panel is shown after a clear, so
     * repeated 817 messages do not trigger repeated network lookups.
     */
    private void ShowOTA() {
        if (!mShowOTA) {
            mShowOTA = true;
            layoutOTA.setVisibility(View.VISIBLE);
            compareFWversion();
        }
    }

    private void ShowPwd() {

        if (!mShowPwd) {
            Log.i("March debug", "mShowPwd");
            mShowPwd = true;
            layoutPwd.setVisibility(View.VISIBLE);
        }

    }

    private void ShowRecord() {

        if (!mShowRecord) {
            mShowRecord = true;
            sllayoutRecord.setVisibility(View.VISIBLE);
            null_layout.setVisibility(View.VISIBLE);
            btnRecordMode.setEnabled(true);

        }
    }

    private void ShowReset() {
        if (!mShowReset) {
            mShowReset = true;
            layouReset.setVisibility(View.VISIBLE);
        }
    }

    private void ShowSystemtime() {
        if (!mShowSystemTime) {
            mShowSystemTime = true;
            layoutSystemTime.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Fades every panel with one shared animation. They become GONE only when it ends. The flags
     * are reset right away, so a Show call during the fade sets its flag again, and that panel is
     * kept visible when the fade ends.
     */
    private void clearAllPanel() {
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.list_fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!mShowPwd) layoutPwd.setVisibility(View.GONE);
                if (!mShowWiFi) layoutWiFi.setVisibility(View.GONE);
                if (!mShowRecord) sllayoutRecord.setVisibility(View.GONE);
                if (!mShowAudioResolution) layoutAduioResolution.setVisibility(View.GONE);
                if (!mShowAudioFreq) layoutAudioFreq.setVisibility(View.GONE);
                if (!mShowGsensor) layoutGSeneor.setVisibility(View.GONE);
                if (!mShowHDR) layoutHDR.setVisibility(View.GONE);
                if (!mShowTransResolution) layoutTransResolution.setVisibility(View.GONE);
                if (!mShowSystemTime) layoutSystemTime.setVisibility(View.GONE);
                if (!mShowOTA) layoutOTA.setVisibility(View.GONE);
                if (!mShowReset) layouReset.setVisibility(View.GONE);
                if (!mShowForamtSD) layoutSD.setVisibility(View.GONE);
                if (!mShowInfo) layoutInfo.setVisibility(View.GONE);
                if (!mShowRecord && !mShowAudioResolution && !mShowAudioFreq && !mShowGsensor && !mShowHDR) {
                    null_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        {
            layoutPwd.startAnimation(animation);
        }
        {
            layoutWiFi.startAnimation(animation);
        }

        {
            sllayoutRecord.startAnimation(animation);
        }

        null_layout.startAnimation(animation);

        {
            layoutAduioResolution.startAnimation(animation);
        }

        {
            layoutAudioFreq.startAnimation(animation);
        }


        {
            layoutGSeneor.startAnimation(animation);
        }

        {
            layoutHDR.startAnimation(animation);
        }

        {
            layoutTransResolution.startAnimation(animation);
        }

        {
            layoutSystemTime.startAnimation(animation);
        }

        {
            layoutOTA.startAnimation(animation);
        }

        {
            layoutSD.startAnimation(animation);
        }

        {
            layoutInfo.startAnimation(animation);
        }

        Log.i("March debug", "mHideAll");
        // mHideAll is set before the flags so case 6 of the handler will not start another fade
        // while this one runs.
        mHideAll = true;
        mShowPwd = false;
        mShowWiFi = false;
        mShowRecord = false;
        mShowAudioResolution = false;
        mShowAudioFreq = false;
        mShowGsensor = false;
        mShowHDR = false;
        mShowTransResolution = false;
        mShowSystemTime = false;
        mShowForamtSD = false;
        mShowReset = false;
        mShowOTA = false;
        mShowInfo = false;
    }

    /**
     * Does nothing without a network. The server version is compared with the device version
     * numerically, one dotted component at a time. A positive result shows FWPrompt.
     */
    private void compareFWversion() {
        if (OTAUpGradeActivity.isNetworkAvailable(this) == true) {
            final OTAHelper helper = new OTAHelper();
            helper.getOTAVersion();
            // The callback is registered after getOTAVersion has been called; Fail leaves FWPrompt
            // unchanged.
            helper.setOnResponse(new OTAHelper.OnResponse() {
                @Override
                public void Result(String app_ver, String desc, String title, String url, final String ver, String releaseTime, String appSize) {
                    Log.i("Zed", " ver == " + ver);
                    Log.i("Zed", " mDevice.FWversion == " + mDevice.FWversion);

                    // View changes are posted to the UI thread because views may be touched only
                    // there, whichever thread delivers the OTA result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int flag = compareVersion(ver, mDevice.FWversion);

                            if (flag > 0) {
                                FWPrompt.setVisibility(View.VISIBLE);
                            } else {
                                FWPrompt.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }

                @Override
                public void Fail() {
                }
            });
        }
    }

    /**
     * Compares dotted versions numerically, stripping non-digits from each part and treating
     * missing or empty parts as 0. For example "1.2.10" against "1.2.9" returns 1 at the third
     * part, and "v2.0" against "2" returns 0. A part of more than 18 or 19 digits makes
     * Long.parseLong throw NumberFormatException, and a null argument throws on split.
     */
    public static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String da = i < pa.length ? pa[i].replaceAll("\\D", "") : "";
            String db = i < pb.length ? pb[i].replaceAll("\\D", "") : "";
            long na = da.length() == 0 ? 0 : Long.parseLong(da);
            long nb = db.length() == 0 ? 0 : Long.parseLong(db);
            if (na != nb) return na > nb ? 1 : -1;
        }
        return 0;
    }

    /**
     * Builds a string from bytes up to the first zero byte or the array end. Each byte is cast
     * straight to char, so values above 127 are sign-extended; for example 0xE9 becomes U+FFE9.
     * Calls with resource ids still reach the Context getString(int), since this overload takes
     * only a byte array.
     */
    public static String getString(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0) break;
            builder.append((char) data[i]);
        }
        return builder.toString();
    }

    public static String getVersion(int v) {
        byte[] a = new byte[4];
        StringBuffer buf = new StringBuffer();
        a[3] = (byte) v;

        v = v >>> 8;
        a[2] = (byte) v;

        v = v >>> 8;
        a[1] = (byte) v;

        v = v >>> 8;
        a[0] = (byte) v;

        buf.append(a[0] & 0xFF).append('.').append(a[1] & 0xFF).append('.').append(a[2] & 0xFF).append('.').append(a[3] & 0xFF);

        return buf.toString();
    }


    /**
     * Forces the panel visible and draws the toggle from the cached value, with 1 meaning off; the
     * null checks let it run before the views are looked up.
     */
    private void initAudioFreq() {
        if (tgbtnAudioFreq != null && layoutAudioFreq != null) {
            layoutAudioFreq.setVisibility(View.VISIBLE);
            tgbtnAudioFreq.setBackgroundResource(mDevice.audiofrq == 1 ? R.drawable.tutk_sensor_track_off : R.drawable.tutk_sensor_track_on);
        }
    }

    /**
     * The controls stay disabled until case 1795 of the handler enables them, so the user cannot
     * open the resolution screen before a value has arrived.
     */
    private void initAudioRes() {

        btnAudioResolution.setEnabled(false);
        layoutAduioResolution.setEnabled(false);
        if (mCamera != null) {
            mCamera.sendIOCtrl(0, 1794, CustomCommand.SMsgAVIoctrlGetRecordingModeReq.parseContent());
        }

    }

    /**
     * Case 817 of the handler is what shows the password, time, reset, OTA and info panels and
     * enables btnOTA.
     */
    private void initDeviceInfo() {
        if (mCamera != null) {
            mCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        }
    }

    /**
     * Draws the sensor toggle from the cached value, treating anything above 1 as on, the same
     * rule as case 1829 and clickGsensor.
     */
    private void initGsensor() {
        if (tgbtnGsensor != null && layoutGSeneor != null) {
            layoutGSeneor.setVisibility(View.VISIBLE);
            tgbtnGsensor.setBackgroundResource(mDevice.gsensor > 1 ? R.drawable.tutk_sensor_track_on : R.drawable.tutk_sensor_track_off);
        }
    }

    /**
     * Only hdr 1 draws the off state; 0 and any other value draw on.
     */
    private void initHDR() {
        if (tgbtnHDR != null && layoutHDR != null) {
            layoutHDR.setVisibility(View.VISIBLE);
            tgbtnHDR.setBackgroundResource(mDevice.hdr == 1 ? R.drawable.tutk_sensor_track_off : R.drawable.tutk_sensor_track_on);
        }
    }

    /**
     * Both keys call restartRecord because the screen can be left this way without passing through
     * quit, which otherwise restarts recording.
     */
    private void initHomePowerKeyListen() {
        mHomeKeyObserver = new HomeKeyObserver(this);
        mHomeKeyObserver.start();
        mHomeKeyObserver.setListener(new HomeKeyObserver.HomeKeyListener() {
            @Override
            public void onHomeKeyPressed() {
                restartRecord();
            }

            @Override
            public void onPowerKeyPressed() {
                restartRecord();
            }
        });
    }

    /**
     * Disables the record controls until case 1825 of the handler re-enables them with the value
     * it received.
     */
    private void initRecodrdMode() {

        btnRecordMode.setEnabled(false);
        sllayoutRecord.setEnabled(false);
        if (mCamera != null) {
            mCamera.sendIOCtrl(0, 1824, CustomCommand.SMsgAVIoctrlGetRecordingModeReq.parseContent());
        }
    }

    private void initTransRes() {

        if (mCamera != null) {
            mCamera.sendIOCtrl(0, 1832, CustomCommand.SMsgAVIoctrlGetRecordingModeReq.parseContent());
        }

    }

    /**
     * Returns true when the security code field no longer equals the "view_pwd" extra received at
     * launch; quit sends this as "PWDChange".
     */
    private Boolean isRefresh() {
        if (pwd.equals(edtSecurityCode.getText().toString())) {

            return false;
        } else {
            return true;
        }
    }

    /**
     * cancel and ok are the activity's own dialog callbacks, installed by onResume; they do
     * nothing, so confirmations arriving while no other listener is installed have no effect.
     */
    @Override
    public void cancel() {

    }

    @Override
    public void ok() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch calls data.getExtras() for any result code, so it expects the finished
        // activity to return an intent.
        if (requestCode == REQUEST_CODE_ADVANCED) {
            Bundle bundle = data.getExtras();
            switch (resultCode) {
                case Activity.RESULT_OK:
                    mIsModifyAdvancedSettingAndNeedReconnect = bundle.getBoolean("need_reconnect");
                    boolean isChangePassword = bundle.getBoolean("change_password");
                    String newPassword = bundle.getString("new_password");
                    if (isChangePassword) {
                        edtSecurityCode.setText(newPassword);
                    }
                    break;

            }
        } else if (requestCode == REQUEST_CODE_PWD) {

            switch (resultCode) {
                case Activity.RESULT_OK:
                    // Saved immediately. The nickname column keeps mDevice.NickName.
                    String pwd1 = data.getStringExtra("new");

                    edtSecurityCode.setText(pwd1);
                    mDevice.View_Password = pwd1;
                    new DatabaseManager(this).updateDeviceInfoByDBID(mDevice.DBID, mCamera.getUID(), mDevice.NickName, "", "", mDevice.View_Account, mDevice.View_Password, mDevice.EventNotification, mDevice.ChannelIndex);
                    break;

            }

        } else if (requestCode == REQUEST_CODE_TIME_ZONE) {
            // Time zone, WiFi, event, FTP and mail results do not talk to the camera directly but
            // set the reconnect flag, so quit reconnects on the way out.
            if (resultCode == EditDeviceActivity.RESULT_OK) {
                String time_zone = data.getStringExtra("name");
                tvTimeZone.setText(time_zone);
                mIsModifyAdvancedSettingAndNeedReconnect = true;
            }
        } else if (requestCode == REQUEST_CODE_WIFI) {
            if (resultCode == EditDeviceActivity.RESULT_OK) {
                String strssid = data.getStringExtra("ssid");
                tvWiFi.setText(strssid);
                mIsModifyAdvancedSettingAndNeedReconnect = true;
            }

        } else if (requestCode == REQUEST_CODE_EVENT) {
            if (resultCode == EditDeviceActivity.RESULT_OK) {
                mIsModifyAdvancedSettingAndNeedReconnect = true;

                // The request goes out 500 ms after the result arrives.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mCamera.sendIOCtrl(0, 1056, AVIOCTRLDEFs.SMsgAVIoctrlGetGuardReq.parseContent(mDevice.ChannelIndex));
                    }
                }, 500);
            }
        } else if (requestCode == REQUEST_CODE_FTP) {
            if (resultCode == EditDeviceActivity.RESULT_OK) {
                mIsModifyAdvancedSettingAndNeedReconnect = true;

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                    }
                }, 500);
            }

        } else if (requestCode == REQUEST_CODE_MAIL) {
            if (resultCode == EditDeviceActivity.RESULT_OK) {
                mIsModifyAdvancedSettingAndNeedReconnect = true;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 500);
            }

        } else if (requestCode == REQUEST_CODE_MODE) {

            if (resultCode == EditDeviceActivity.RESULT_OK) {

                if (mCamera != null) {
                    mCamera.sendIOCtrl(0, 1792, CustomCommand.SMsgAVIoctrlSetRecordingModeReq.parseContent(0, mDevice.recordMode));
                }

                // handler.post queues the re-read after the current message, so the set request is
                // sent before the new get request.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initRecodrdMode();
                    }
                });
            }

        } else if (requestCode == REQUEST_CODE_AUDIO_RESOLUTION) {
            if (resultCode == EditDeviceActivity.RESULT_OK) {
                if (mCamera != null) {
                    mCamera.sendIOCtrl(0, 1796, CustomCommand.SMsgAVIoctrlSLSetStreamCtrlReq.parseContent(0, mDevice.audiores));
                }

                // Same ordering as the mode branch: the set goes out first and initAudioRes then
                // disables the controls until a fresh 1795 message arrives.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initAudioRes();
                    }
                });
            }
        } else if (requestCode == REQUEST_CODE_AUDIO_FREQUENCY) {

        } else if (requestCode == REQUEST_CODE_GSENSOR) {

        } else if (requestCode == REQUEST_CODE_HDR) {

        } else if (requestCode == REQUEST_CODE_TRAN_RESOLUTION) {
            if (resultCode == EditDeviceActivity.RESULT_OK) {
                if (mCamera != null) {
                    mCamera.sendIOCtrl(0, 1814, CustomCommand.SMsgAVIoctrlSetTransmissionReq.parseContent(0, mDevice.transquality));
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initTransRes();
                    }
                });

            }
        } else if (requestCode == REQUEST_CODE_SYSTEM_TIME) {

            // Runs for any result code. Without extras, zero time and zero zone are sent; a null
            // data intent throws on getExtras.
            long timestamps = 0;
            int timezone = 0;
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                timestamps = bundle.getLong("time");
                timezone = bundle.getInt("timezone");

            }

            Log.i("AAA", "timestamps " + timestamps + " timezone " + timezone);
            if (mCamera != null) {
                mCamera.sendIOCtrl(0, 1798, CustomCommand.SLSETTimeREQ.parseContent(0, timestamps, timezone));
            }
        } else if (requestCode == REQUEST_CODE_OTA) {

            if (resultCode == EditDeviceActivity.RESULT_OK) {

                // The listener is removed before finishing with 18, so no further camera messages
                // reach this screen.
                if (mCamera != null) {
                    mCamera.unregisterIOTCListener(EditDeviceActivity.this);
                }

                setResult(18);

                finish();
            }
        }
    }

    /**
     * Four paths depending on whether OK was pressed and whether a reconnect is pending. Recording
     * is restarted first, and the password change is measured against the launch value before any
     * field is saved. Validation failures show a dialog and keep the screen open; every other path
     * finishes.
     */
    private void quit(boolean result) {
        restartRecord();
        Boolean pwdChanged = isRefresh();
        // Cancel with nothing pending is the only path that returns RESULT_CANCELED and removes
        // the listener here; the other paths rely on onDestroy for that.
        if (result == false && mIsModifyAdvancedSettingAndNeedReconnect == false) {

            if (mCamera != null) {
                mCamera.unregisterIOTCListener(EditDeviceActivity.this);
            }

            Intent it = new Intent();
            Bundle bundle = new Bundle();

            bundle.putString("dev_uuid", devUUID);
            bundle.putString("dev_uid", devUID);
            bundle.putBoolean("PWDChange", pwdChanged);
            it.putExtras(bundle);
            setResult(Activity.RESULT_CANCELED, it);
            finish();

        } else if (result == false && mIsModifyAdvancedSettingAndNeedReconnect == true) {

            // The reconnect runs 500 ms after finish on the handler, using whatever mDevice holds
            // then; the camera object outlives this screen because it belongs to the shared list.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCamera != null) {
                        mCamera.setPassword(mDevice.View_Password);
                        mCamera.stop(0);
                        mCamera.disconnect();
                        mCamera.connect(mDevice.UID);
                        mCamera.start(0, mDevice.View_Account, mDevice.View_Password);
                    }
                }
            }, 500);
            Intent it = new Intent();
            Bundle bundle = new Bundle();

            bundle.putString("dev_uuid", devUUID);
            bundle.putString("dev_uid", devUID);
            bundle.putBoolean("PWDChange", pwdChanged);
            it.putExtras(bundle);
            setResult(5, it);
            finish();

        } else if (result == true && mIsModifyAdvancedSettingAndNeedReconnect == true) {

            // Checks run in this order: empty nickname, empty UID, UID length other than 20, empty
            // password. For example a 19-character UID passes the second check and stops at the
            // third, and nothing is saved.
            String txtNickName = edtNickName.getText().toString();
            String txtUID = edtUID.getText().toString();
            String txtAccount = mDevice.View_Account;
            String txtPassword = edtSecurityCode.getText().toString();

            if (txtNickName.length() == 0) {
                Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(EditDeviceActivity.this, getText(R.string.tips_camera_name).toString(), getText(R.string.ok).toString());
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setWindowAnimations(
                        R.style.setting_dailog_animstyle);
                dialog.show();
            } else if (txtUID.length() == 0) {
                Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(EditDeviceActivity.this, getText(R.string.tips_dev_uid).toString(), getText(R.string.ok).toString());
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setWindowAnimations(
                        R.style.setting_dailog_animstyle);
                dialog.show();
            } else if (txtUID.length() != 20) {
                Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(EditDeviceActivity.this, getText(R.string.tips_dev_uid_character).toString(), getText(R.string.ok).toString());
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setWindowAnimations(
                        R.style.setting_dailog_animstyle);
                dialog.show();
            } else if (txtPassword.length() <= 0) {

                Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(EditDeviceActivity.this, getText(R.string.tips_dev_security_code).toString(), getText(R.string.ok).toString());
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setWindowAnimations(
                        R.style.setting_dailog_animstyle);
                dialog.show();
            } else {
                // Changes are detected ignoring case, but for the password. A write to the database
                // happens only when one of the four fields differs.
                if (!txtNickName.equalsIgnoreCase(mDevice.NickName) || !txtUID.equalsIgnoreCase(mDevice.UID) ||
                        !txtAccount.equalsIgnoreCase(mDevice.View_Account) || !txtPassword.equals(mDevice.View_Password)) {
                    // Save the edited device settings
                    mDevice.NickName = txtNickName;
                    mDevice.UID = txtUID;
                    mDevice.View_Account = txtAccount;
                    mDevice.View_Password = txtPassword;
                    new DatabaseManager(this).updateDeviceInfoByDBID(mDevice.DBID,
                            mDevice.UID, txtNickName, "", "", txtAccount,
                            txtPassword, mDevice.EventNotification, mDevice.ChannelIndex);
                }


                // Reconnects with the values just saved in mDevice, then sends 816 so the live
                // view receives fresh device info.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mCamera != null) {
                            mCamera.setPassword(mDevice.View_Password);
                            mCamera.stop(0);
                            mCamera.disconnect();
                            mCamera.connect(mDevice.UID);
                            mCamera.start(0, mDevice.View_Account, mDevice.View_Password);
                            mCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                        }
                    }
                }, 500);
                Intent it = new Intent();
                Bundle bundle = new Bundle();

                bundle.putString("dev_uuid", devUUID);
                bundle.putString("dev_uid", devUID);
                bundle.putBoolean("PWDChange", pwdChanged);
                it.putExtras(bundle);
                setResult(5, it);
                finish();
            }

        } else if (result == true && mIsModifyAdvancedSettingAndNeedReconnect == false) {

            String txtNickName = edtNickName.getText().toString();
            String txtUID = edtUID.getText().toString();
            String txtAccount = mDevice.View_Account;
            String txtPassword = edtSecurityCode.getText().toString();

            if (txtNickName.length() == 0) {
                Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(EditDeviceActivity.this, getText(R.string.tips_camera_name).toString(), getText(R.string.ok).toString());
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setWindowAnimations(
                        R.style.setting_dailog_animstyle);
                dialog.show();
            } else if (txtUID.length() == 0) {
                Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(EditDeviceActivity.this, getText(R.string.tips_dev_uid).toString(), getText(R.string.ok).toString());
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setWindowAnimations(
                        R.style.setting_dailog_animstyle);
                dialog.show();
            } else if (txtUID.length() != 20) {
                Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(EditDeviceActivity.this, getText(R.string.tips_dev_uid_character).toString(), getText(R.string.ok).toString());
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setWindowAnimations(
                        R.style.setting_dailog_animstyle);
                dialog.show();
            } else if (txtPassword.length() <= 0) {
                Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(EditDeviceActivity.this, getText(R.string.tips_dev_security_code).toString(), getText(R.string.ok).toString());
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setWindowAnimations(
                        R.style.setting_dailog_animstyle);
                dialog.show();
            } else {
                // Here the camera is reconnected at once, and only when UID, account or password
                // changed; a nickname-only edit is saved below without touching the connection.
                // The listener is removed first so replies to this reconnect do not reach the
                // finishing screen.
                if (mCamera != null && (!txtUID.equalsIgnoreCase(mDevice.UID) || !txtAccount.equalsIgnoreCase(mDevice.View_Account) || !txtPassword.equals(mDevice.View_Password))) {
                    mCamera.setPassword(txtPassword);
                    mCamera.unregisterIOTCListener(EditDeviceActivity.this);
                    mCamera.stop(0);
                    mCamera.disconnect();
                    mCamera.connect(txtUID);
                    mCamera.start(0, txtAccount, txtPassword);
                    mCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                }

                if (!txtNickName.equalsIgnoreCase(mDevice.NickName) || !txtUID.equalsIgnoreCase(mDevice.UID) ||
                        !txtAccount.equalsIgnoreCase(mDevice.View_Account) || !txtPassword.equals(mDevice.View_Password)) {
                    // ChangePassword is set only on a real password difference, compared
                    // case-sensitively, and never cleared here.
                    if (!txtPassword.equals(mDevice.View_Password)) {
                        mDevice.ChangePassword = true;
                    }
                    // Save the edited device settings
                    mDevice.NickName = txtNickName;
                    mDevice.UID = txtUID;
                    mDevice.View_Account = txtAccount;
                    mDevice.View_Password = txtPassword;
                    new DatabaseManager(this).updateDeviceInfoByDBID(mDevice.DBID,
                            mDevice.UID, txtNickName, "", "", txtAccount,
                            txtPassword, mDevice.EventNotification, mDevice.ChannelIndex);
                }

                Intent it = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("PWDChange", pwdChanged);
                bundle.putString("dev_uuid", devUUID);
                bundle.putString("dev_uid", devUID);
                it.putExtras(bundle);
                setResult(5, it);
                finish();
            }

        }

    }

    /**
     * Uses the first device and camera of the shared lists regardless of the "dev_uuid" extra; an
     * empty list throws IndexOutOfBoundsException. The title bar is configured before
     * setContentView, and the order of the init calls at the end matters: toggles are drawn from
     * cached values, setParaView sets default visibility, then requests go out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = EditDeviceActivity.this;

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.tutk_titlebar);
        TextView tv_title = (TextView) findViewById(R.id.bar_text);
        tv_title.setText(getText(R.string.txtDeviceSetting));
        tv_title.setTextColor(getResources().getColor(R.color.app_title));
        // Built here so the remove flow can show it later; dismiss keeps it hidden until then.
        deleteProcess = new Custom_Prompt_Dialog(this, getString(R.string.txt_dialog_ignoring));
        deleteProcess.setCancelable(false);
        deleteProcess.dismiss();
        ImageButton tb = (ImageButton) findViewById(R.id.bar_left_ibtn);
        tb.setVisibility(View.VISIBLE);

        tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit(false);
            }
        });

        setContentView(R.layout.tutk_newedit_device);

        Bundle bundle = getIntent().getExtras();
        devUUID = bundle.getString("dev_uuid");
        devUID = bundle.getString("dev_uid");
        pwd = bundle.getString("view_pwd");
        imagePath = bundle.getString("imagePath");

        mDevice = LiveViewActivity.DeviceList.get(0);
        mCamera = LiveViewActivity.CameraList.get(0);

        if (mCamera != null) {
            mCamera.registerIOTCListener(this);
        }

        imgUID = (ImageView) findViewById(R.id.imgUID);

        edtUID = (EditText) findViewById(R.id.edtUID);
        edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
        edtNickName = (EditText) findViewById(R.id.edtNickName);

        btnOK = (Button) findViewById(R.id.btnOK);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnRemove = (Button) findViewById(R.id.btnRemove);
        layouRemove = (LinearLayout) findViewById(R.id.layouRemove);
        mReconnectBtn = (TextView) findViewById(R.id.btnReconnect);
        mTouchLayout = (LinearLayout) findViewById(R.id.touch_layout);

        layoutWiFi = (LinearLayout) findViewById(R.id.layoutWiFi);
        layoutHot = (LinearLayout) findViewById(R.id.layoutHot);
        layoutHot.setVisibility(View.GONE);
        layoutPwd = (LinearLayout) findViewById(R.id.layoutPwd);
        layoutSD = (LinearLayout) findViewById(R.id.layoutSD);
        layoutInfo = (LinearLayout) findViewById(R.id.layoutInfo);
        sllayoutRecord = (LinearLayout) findViewById(R.id.layoutRecordingMode);
        layoutAduioResolution = (LinearLayout) findViewById(R.id.layoutAudioResolution);
        layoutAudioFreq = (LinearLayout) findViewById(R.id.layoutAudioFreq);
        layoutGSeneor = (LinearLayout) findViewById(R.id.layoutGSeneor);
        layoutHDR = (LinearLayout) findViewById(R.id.layoutHDR);
        layoutTransResolution = (LinearLayout) findViewById(R.id.layoutTransResolution);
        layoutSystemTime = (LinearLayout) findViewById(R.id.layoutSystemTime);
        layoutOTA = (LinearLayout) findViewById(R.id.layouOTA);
        layouReset = (LinearLayout) findViewById(R.id.layouReset);
        btnRecordMode = (ImageButton) findViewById(R.id.btnRecordMode);
        btnAudioResolution = (ImageButton) findViewById(R.id.btnAudioResolution);
        tgbtnTime = (ImageButton) findViewById(R.id.tgbtnTime);
        btnOTA = (ImageButton) findViewById(R.id.btnOTA);
        btnOTA.setEnabled(false);

        FWPrompt = (TextView) findViewById(R.id.FWPrompt);
        null_layout = (LinearLayout) findViewById(R.id.null_layout);

        btnPwd = (ImageButton) findViewById(R.id.btnPwd);
        btnWiFi = (ImageButton) findViewById(R.id.btnWiFi);
        btnHot = (ImageButton) findViewById(R.id.btnHot);
        btnTimeZone = (ImageButton) findViewById(R.id.btnTimeZone);
        btnSD = (ImageButton) findViewById(R.id.btnSD);
        btnEvent = (ImageButton) findViewById(R.id.btnEvent);
        btnInfo = (ImageButton) findViewById(R.id.btnInfo);
        btnInfo.setEnabled(false);
        tvWiFi = (TextView) findViewById(R.id.txtWiFi);
        spinRecordingMode = (Spinner) findViewById(R.id.spRecording);
        tvWiFi = (TextView) findViewById(R.id.txtWiFi);
        tvTimeZone = (TextView) findViewById(R.id.txtTimeZone);
        tvEvent = (TextView) findViewById(R.id.tvEvent);
        btnRestet = (ImageButton) findViewById(R.id.btnReset);

        // Recording is stopped while this screen is open; quit and the home or power key restart
        // it.
        stopRecord();

        AutoPreferences = getSharedPreferences(AUTO_CORRECT_NAME, MODE_PRIVATE);
        editor = AutoPreferences.edit();
        bIsAuto = AutoPreferences.getBoolean("bIsAuto", false);
        int res = 0;
        if (bIsAuto) {
            res = R.drawable.tutk_sensor_track_on;
        } else {
            res = R.drawable.tutk_sensor_track_off;
        }

        tgbtnTime.setBackgroundResource(res);
        // When automatic time is on and the session is up, the phone's UTC time in seconds and its
        // zone are sent once at start.
        if (bIsAuto && mCamera != null && mCamera.isSessionConnected()) {

            mCamera.sendIOCtrl(0, 1798, CustomCommand.SLSETTimeREQ.parseContent(0, LiveViewActivity.getUTCinMillsec() / 1000, LiveViewActivity.getTimeZone()));
        }
        tgbtnTime.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Turning the toggle off only stores the flag; turning it on also sends the
                // current time if connected. The flag is committed synchronously on each click.
                if (bIsAuto) {
                    bIsAuto = false;
                    tgbtnTime.setBackgroundResource(R.drawable.tutk_sensor_track_off);
                } else {
                    bIsAuto = true;
                    if (mCamera != null && mCamera.isSessionConnected()) {

                        mCamera.sendIOCtrl(0, 1798, CustomCommand.SLSETTimeREQ.parseContent(0, LiveViewActivity.getUTCinMillsec() / 1000, LiveViewActivity.getTimeZone()));
                    }
                    tgbtnTime.setBackgroundResource(R.drawable.tutk_sensor_track_on);
                }
                editor.putBoolean("bIsAuto", bIsAuto);
                editor.commit();
            }
        });

        if (mDevice != null) {
            if (imagePath != null && new File(imagePath).exists()) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 8 decodes one eighth of the width and height, so a 1920 by 1080
                // snapshot becomes 240 by 135.
                options.inSampleSize = 8;

                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                imgUID.setImageBitmap(bitmap);
            }

            // The UID field shows the launch extra and is disabled, so the UID checks in quit see
            // this value unless it was changed programmatically.
            edtUID.setText(devUID);
            edtUID.setEnabled(false);
            edtSecurityCode.setText(mDevice.View_Password);
            edtNickName.setText(mDevice.NickName);

        }

        if (mCamera != null && mCamera.isSessionConnected() && mCamera.isChannelConnected(0)) {
            mReconnectBtn.setText(getString(R.string.connstus_connected));
        } else {
            // Without a full connection the label shows the status text cached in mDevice until a
            // session or channel message replaces it.
            mReconnectBtn.setText(mDevice.Status);
        }

        btnOK.setOnClickListener(btnOKOnClickListener);
        btnCancel.setOnClickListener(btnCancelOnClickListener);
        // The remove button is greyed out and disabled for the first 3000 ms after creation, then
        // enabled with the accent colour.
        btnRemove.setEnabled(false);
        btnRemove.setTextColor(this.getResources().getColor(R.color.background_gray));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnRemove.setEnabled(true);
                btnRemove.setTextColor(getResources().getColor(R.color.viewfinder_laser));
            }
        }, 3000);

        btnRemove.setOnClickListener(btnRomoveOnClickListener);
        mReconnectBtn.setOnClickListener(btnReconnectOnClickListener);
        mTouchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mTouchLayout.getWindowToken(), 0); //强制隐藏键盘
            }
        });
        btnRecordMode.setOnClickListener(clickRecord);
        sllayoutRecord.setOnClickListener(clickRecord);

        btnAudioResolution.setOnClickListener(clickAudioResolution);
        layoutAduioResolution.setOnClickListener(clickAudioResolution);

        btnRestet.setOnClickListener(clickReset);
        layouReset.setOnClickListener(clickReset);

        btnPwd.setOnClickListener(clickPwd);
        layoutPwd.setOnClickListener(clickPwd);
        btnWiFi.setOnClickListener(clickWiFi);
        btnHot.setOnClickListener(clickHot);
        btnSD.setOnClickListener(clickSD);
        btnEvent.setOnClickListener(clickEvent);
        btnInfo.setOnClickListener(clickInfo);
        layoutInfo.setOnClickListener(clickInfo);
        btnTimeZone.setOnClickListener(clickTimeZone);
        btnOTA.setOnClickListener(clickOTA);
        layoutOTA.setOnClickListener(clickOTA);

        // These toggles are looked up only now, after the listener setup above, and before the
        // init calls that draw them.
        tgbtnAudioFreq = (ImageButton) findViewById(R.id.tgbtnAudioFreq);
        tgbtnAudioFreq.setOnClickListener(clickAudioReq);

        tgbtnGsensor = (ImageButton) findViewById(R.id.tgbtnGsensor);
        tgbtnGsensor.setOnClickListener(clickGsensor);

        tgbtnHDR = (ImageButton) findViewById(R.id.tgbtnHDR);
        tgbtnHDR.setOnClickListener(clickHDR);

        initAudioFreq();
        initGsensor();
        initHDR();
        setParaView();
        initRecodrdMode();
        initAudioRes();
        initTransRes();
        initDeviceInfo();
        initHomePowerKeyListen();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Sets a fixed default layout: WiFi, transmission resolution and SD panels hidden, the rest
     * visible. The mShow flags are not changed, so a later clearAllPanel still hides the visible
     * ones.
     */
    private void setParaView() {

        layoutPwd.setVisibility(View.VISIBLE);
        layoutWiFi.setVisibility(View.GONE);
        sllayoutRecord.setVisibility(View.VISIBLE);
        layoutAduioResolution.setVisibility(View.VISIBLE);
        layoutAudioFreq.setVisibility(View.VISIBLE);
        layoutGSeneor.setVisibility(View.VISIBLE);
        layoutHDR.setVisibility(View.VISIBLE);
        layoutTransResolution.setVisibility(View.GONE);
        layoutSystemTime.setVisibility(View.VISIBLE);
        layoutOTA.setVisibility(View.VISIBLE);
        layouReset.setVisibility(View.VISIBLE);
        layoutSD.setVisibility(View.GONE);
        layoutInfo.setVisibility(View.VISIBLE);
        null_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Sends 1845 only when the camera's flag says recording is on, then clears the flag, so
     * repeated calls from onCreate and onResume send at most once per transition.
     */
    private void stopRecord() {
        if (mCamera != null && mCamera.bRcordStatus == true) {
            mCamera.sendIOCtrl(0, 1845, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
            mCamera.bRcordStatus = false;
        }
    }

    /**
     * Mirror of stopRecord: sends 1844 only when the flag is off and sets it, so quit followed by
     * a home key press sends once.
     */
    private void restartRecord() {
        if (mCamera != null && mCamera.bRcordStatus == false) {
            mCamera.sendIOCtrl(0, 1844, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
            mCamera.bRcordStatus = true;
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed here as well because the reconnecting paths of quit finish
        // without removing it.
        if (mHomeKeyObserver != null) {
            mHomeKeyObserver.stop();
        }
        if (mCamera != null) {
            mCamera.unregisterIOTCListener(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key runs quit(false), and the event is still passed to super afterwards.
            case KeyEvent.KEYCODE_BACK: {
                quit(false);
                break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reinstalls this activity as the static dialog listener, replacing any listener set by an
        // earlier dialog, and stops recording again after returning from another screen.
        Custom_OkCancle_Dialog.SetDialogListener(this);

        stopRecord();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int infoNumber) {
        // Only the edited camera is forwarded; infoNumber becomes msg.what with no data array, so
        // the handler's status cases handle it.
        if (mCamera == camera) {
            Bundle bundle = new Bundle();
            bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
            bundle.putInt("sessionChannel", avChannel);
            Message msg = handler.obtainMessage();
            msg.what = infoNumber;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean realTime) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] dat, int length, int width,
                                              byte[] dataFrame, boolean iskey, int time) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
                                 int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] dat) {
        // Forwards the reply type as msg.what and the raw bytes under "data", so handleMessage
        // decodes them on the handler's thread rather than in this callback.
        if (mCamera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", avChannel);
            bundle.putByteArray("data", dat);
            Message msg = handler.obtainMessage();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        // Unlike the other two callbacks, this one does not compare camera with mCamera;
        // resultCode becomes msg.what and no data array is attached.
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
