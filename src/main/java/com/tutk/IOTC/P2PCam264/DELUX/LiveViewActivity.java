/*
 * Runs the live-view screen for the first camera stored in the device table. onCreate loads that
 * table into the static CameraList and DeviceList, connects and starts AV channel 0, and builds a
 * portrait or landscape layout around a software-decoding monitor. Camera callbacks are forwarded
 * as Messages to one Handler, whose what values mix connection states, IOCtrl reply types and
 * local STS codes. When a connection fails, a doLanSearchCheck thread polls the LAN, and if
 * nothing answers the user is asked to turn on a Wi-Fi hotspot. Firmware versions from OTAHelper
 * and from the device are compared to offer an upgrade.
 */
package com.tutk.IOTC.P2PCam264.DELUX;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.naveco.dvr.R;
import com.tools.wifiListener.WifiAdmin;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.P2PCam264.object.DeviceInfo;
import com.tutk.IOTC.P2PCam264.object.MyCamera;
import com.tutk.IOTC.P2PCam264.object.OTAHelper;
import com.tutk.IOTC.P2PCam264.settings.EditDeviceActivity;
import com.tutk.IOTC.P2PCam264.settings.OTAUpGradeActivity;
import com.tutk.IOTC.P2PCam264.settings.SecurityPasswordActivity;
import com.tutk.IOTC.PackageManage.DatabaseManager;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.command.CustomCommand;
import com.tutk.IOTC.dialog.Custom_OkCancle_Dialog;
import com.tutk.IOTC.dialog.Custom_Ok_Dialog;
import com.tutk.IOTC.dialog.Custom_Pwd_Dialog;
import com.tutk.IOTC.dialog.Custom_Title_OK_Cancle_Dialog;
import com.tutk.IOTC.dialog.Custom_popupWindow;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.RTSP.P2PCam264.DELUX.LocalGridViewGalleryActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Acts as the camera's CameraListener, IRegisterIOTCListener and MediaCodecListener, as the
 * monitor's MonitorClickListener and as the password dialog's listener. All screen state sits in
 * instance fields that the click handlers, the Handler and these callbacks read and write
 * together.
 */
public class LiveViewActivity extends Activity implements
        View.OnTouchListener, CameraListener, IRegisterIOTCListener,
        MediaCodecListener, MonitorClickListener, Custom_Pwd_Dialog.PwdDialogListener{

    /**
     * These are the values passed as the softwareDecoding flag of the two layout builders. Every
     * caller shown passes SOFTWARE_DECODE, so the soft monitor is the one that gets attached.
     */
    private final boolean SOFTWARE_DECODE = true;
    private final boolean HARDWARE_DECODE = false;
    /**
     * Each layout builder looks up only one of the two monitors. Pause, rotation and quit detach
     * both, and each call is guarded for null.
     */
    private IMonitor mSoftMonitor = null;
    private IMonitor mHardMonitor = null;
    private MyCamera mCamera = null;
    private DeviceInfo mDevice = null;
    /**
     * Holds the running LAN search thread, or null when no search runs. UI code stops and clears
     * it, and the thread clears it itself after posting a timeout result, so callers check for
     * null before starting a new search.
     */
    private doLanSearchCheck docheck = null;
    private OTAHelper mOTAHelper =  null;
    private Custom_Pwd_Dialog pwdDialog = null;
    private AnimationDrawable animDrawable = null;
    /**
     * Set once OTAHelper has been asked for the server version, and cleared by its Fail or Result
     * callback. While it is set, a second getFWversionFromServer does nothing.
     */
    private boolean isCheckingFWVersion = false;
    private boolean isShowToolBar = false;
    /**
     * Makes the thumbnail snapshot happen once per resume. receiveFrameData sets it and onPause
     * resets it.
     */
    private boolean isWatingSapshot = false;
    /**
     * Set when STS_CHECKING_PWD has been posted, so the password check runs once. It is cleared
     * when the password page is cancelled or when result code 18 resets the device.
     */
    private boolean isCheckedpwd = false;
    /**
     * Holds the last status text shown. It is copied into mDevice.Status after every handled
     * message, and the portrait layout compares it to pick the online or offline background.
     */
    private String mConnStatus = "";
    /**
     * Path of the last snapshot the user asked for. OnSnapshotComplete scans only a file whose
     * path matches it, so the thumbnail snapshot gets no media scan and no toast.
     */
    private String mFilePath = "";
    /**
     * UID used for every reconnect. It is taken from mCamera.mUID whenever a camera is selected or
     * the screen resumes.
     */
    private String mDevUID;

    /**
     * Chooses how zoomSurface centres the hard monitor: COL_MAJOR pads the top, ROW_MAJOR pads the
     * left, and PORTRAIT leaves both paddings at 0.
     */
    enum FrameMode {
        PORTRAIT, LANDSCAPE_ROW_MAJOR, LANDSCAPE_COL_MAJOR
    }

    /**
     * Static lists that initCameraList fills in the same order, so DeviceList.get(i) describes
     * CameraList.get(i). This activity only ever takes index 0.
     */
    public static List<MyCamera> CameraList = new ArrayList<MyCamera>();
    public static List<DeviceInfo> DeviceList = Collections
            .synchronizedList(new ArrayList<DeviceInfo>());
    private int mMiniVideoHeight;
    private int mMiniVideoWidth;
    int nShowMessageCount = 0;
    private int MonitorWidth;
    private int MonitorHeight;
    private static final int ROTATEMODE_NORMAL = 0;
    private static final int BUILD_VERSION_CODES_ICE_CREAM_SANDWICH = 14;


    /**
     * These what codes share one space with the MyCamera connection states and the IOCtrl reply
     * types handled here (817 and 1827). receiveSessionInfo, receiveChannelInfo and
     * receiveIOCtrlData pass their codes straight through, so a new code must not equal any of
     * them.
     */
    private static final int ATTACH_IMAGE = 1111;
    private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
    private static final int STS_SNAPSHOT_SCANED = 98;
    public static final int STS_WAITING_SNAPSHOT = 37;
    public static final int STS_CHECKING_PWD = 36;
    public static final int STS_SEARCH_CONNECT_CAMERA = 40;
    public static final int STS_SEARCH_OPEN_WIFI_AP = 41;
    public static final int STS_SEARCH_SEARCHING = 42;
    public static final int STS_SEARCH_NO_CAMERA = 43;

    private FrameMode mFrameMode = FrameMode.PORTRAIT;
    private int paddingLeft;
    private int paddingTop;
    private int mSelectedChannel = 0;
    private float mScale;
    private int scale;
    private long mVideoBPS = 0;
    private int mOnlineNm;
    private int mFrameCount;
    private int mIncompleteFrameCount;
    private int mVideoFPS;

    private RelativeLayout mSoftMonitorLayout;
    private RelativeLayout rl_notline;
    private RelativeLayout ll_loading;
    private ProgressBar progress;
    private ImageButton btn_more_video, btn_pl_switch, btn_more_setting, btn_more_playback, btn_more_localfile, btn_back, btn_more_snapshot;

    private RelativeLayout nullLayout, layoutTitleBar, pn_localfile, pn_slsetting,
    pn_video, pn_playback,toolbar_layout;
    private ImageView animationIV,refresh_img;
    private TextView  txt_title, speaker_text, btn_text, txtConnectionStatus,ver;
    private String imagePath;
    private Toast toast;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    /**
     * Hotspot SSID. onCreate loads it from the Hotspot preferences; otherwise it is built from the
     * MAC address the first time the user agrees to open the hotspot. hotspotpwd is the key that
     * stratWifiAp sets along with it.
     */
    private String hotspotid = null;
    private String hotspotpwd = "123456789";

    /**
     * Opens the event list only while the selected channel is connected; a tap at any other time
     * is ignored.
     */
    private View.OnClickListener clickPlayback = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(mCamera == null || !mCamera.isChannelConnected(mSelectedChannel))
                return;

            // confirm before opening the event list page
            Custom_OkCancle_Dialog delItemDialog = new Custom_OkCancle_Dialog(LiveViewActivity.this, getString(R.string.txt_event_stop_recording));
            delItemDialog.setCanceledOnTouchOutside(false);
            delItemDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            delItemDialog.show();
            // The OK/cancel listener is set through a static setter on the dialog class after
            // show(), not on this dialog instance.
            Custom_OkCancle_Dialog.SetDialogListener(new Custom_OkCancle_Dialog.OkCancelDialogListener() {

                @Override
                public void ok() {

                    // Passes the device identity, the view credentials and the channel to
                    // EventListActivity, under the same keys the settings page uses.
                    Bundle bundle = new Bundle();
                    bundle.putString("dev_uid", mDevice.UID);
                    bundle.putString("dev_uuid", mDevice.UUID);
                    bundle.putString("dev_nickname", mDevice.NickName);
                    bundle.putString("conn_status", mDevice.Status);
                    bundle.putString("view_acc", mDevice.View_Account);
                    bundle.putString("view_pwd", mDevice.View_Password);
                    bundle.putInt("camera_channel", mDevice.ChannelIndex);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(LiveViewActivity.this, EventListActivity.class);
                    startActivity(intent);
                }

                @Override
                public void cancel() {

                }
            });

        }
    };


    /**
     * With a live channel, it sends IOCtrl 1826 built from the recording-mode request and then
     * asks for confirmation. Offline, EditDeviceActivity opens at once. Both paths use request
     * code 2, which onActivityResult acts on only when the result code is 18.
     */
    private View.OnClickListener clickSetting = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // confirm before opening the device setting page

            if(mCamera != null && mCamera.isChannelConnected(mSelectedChannel)){
                mCamera.sendIOCtrl(0, 1826,
                        CustomCommand.SMsgAVIoctrlGetRecordingModeReq.parseContent());

                Custom_OkCancle_Dialog delItemDialog = new Custom_OkCancle_Dialog(LiveViewActivity.this, getString(R.string.txt_edit_stop_recording));
                delItemDialog.setCanceledOnTouchOutside(false);
                delItemDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                delItemDialog.show();
                Custom_OkCancle_Dialog.SetDialogListener(new Custom_OkCancle_Dialog.OkCancelDialogListener() {

                    @Override
                    public void ok() {

                        Bundle bundle = new Bundle();
                        // The thumbnail path from initCameraList goes along with the device
                        // fields, so the settings page gets the same file that
                        // STS_WAITING_SNAPSHOT rewrites.
                        bundle.putString("imagePath", imagePath);
                        bundle.putString("dev_uid", mDevice.UID);
                        bundle.putString("dev_uuid", mDevice.UUID);
                        bundle.putString("dev_nickname", mDevice.NickName);
                        bundle.putString("conn_status", mDevice.Status);
                        bundle.putString("view_acc", mDevice.View_Account);
                        bundle.putString("view_pwd", mDevice.View_Password);
                        bundle.putInt("camera_channel", mDevice.ChannelIndex);

                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(LiveViewActivity.this, EditDeviceActivity.class);
                        startActivityForResult(intent, 2);
                    }

                    @Override
                    public void cancel() {

                    }
                });

            }else{
                Bundle bundle = new Bundle();
                bundle.putString("imagePath", imagePath);
                bundle.putString("dev_uid", mDevice.UID);
                bundle.putString("dev_uuid", mDevice.UUID);
                bundle.putString("dev_nickname", mDevice.NickName);
                bundle.putString("conn_status", mDevice.Status);
                bundle.putString("view_acc", mDevice.View_Account);
                bundle.putString("view_pwd", mDevice.View_Password);
                bundle.putInt("camera_channel", mDevice.ChannelIndex);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(LiveViewActivity.this, EditDeviceActivity.class);
                startActivityForResult(intent, 2);
            }
        }
    };

    /**
     * Opens the gallery for /Snapshot/<UID>/CH<n> and /Record/<UID>/CH<n>, where snapshots and
     * downloads are saved. These folders are not created here.
     */
    private View.OnClickListener clicklocalfile = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Folder names use the 1-based channel, so channel 0 maps to CH1, the same folder the
            // snapshot click listener writes into.
            File sdCardDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/" +  mDevice.UID + "/CH" + (mSelectedChannel + 1));
            File videoCardDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/" + mDevice.UID + "/CH" + (mSelectedChannel + 1));
            Intent i = new Intent(LiveViewActivity.this, LocalGridViewGalleryActivity.class);
            i.putExtra("snap", mDevice.UID);
            i.putExtra("images_path", sdCardDir.getAbsolutePath());
            i.putExtra("videos_path", videoCardDir.getAbsolutePath());
            startActivity(i);
        }
    };

    /**
     * Called by the password dialog with the new view password. It updates the model and the
     * camera, stops AV channel 0 and disconnects, then reconnects from the handler 100 ms later.
     */
    @Override
    public void ok(final String s) {

        Log.i("SmartDVR", "password updated");
        mDevice.View_Password = s;
        mCamera.setPassword(s);
        mCamera.stop(0);
        mCamera.disconnect();

        // The reconnect runs 100 ms later on the handler, as refresh and the search reconnect also
        // do. The database row is written after connect, start and startShow, with empty strings
        // in the two fields between nickname and account.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mCamera.connect(mDevUID);
                mCamera.start(0, mDevice.View_Account, mDevice.View_Password);
                mCamera.startShow(mSelectedChannel, true, true, false);

                DatabaseManager DBManager = new DatabaseManager(LiveViewActivity.this);
                DBManager.updateDeviceInfoByDBID(mDevice.DBID,
                        mCamera.getUID(), mDevice.NickName,
                        "", "", mDevice.View_Account, mDevice.View_Password,
                        mDevice.EventNotification, mDevice.ChannelIndex);
            }
        }, 100);

    }

    /**
     * Remembers the hotspot prompt so STS_SEARCH_OPEN_WIFI_AP does not stack a second one while it
     * is still showing.
     */
    Custom_Ok_Dialog confirmAPdlg = null;

    /**
     * Created while the activity is constructed, which happens on the UI thread, so it runs there.
     * Callbacks forwarded here can therefore touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // An empty message carries an empty Bundle, so channel reads 0 and data is null. Only
            // IOCtrl messages fill data.
            Bundle bd = msg.getData();
            int channel = bd.getInt("avChannel");
            byte[] data = bd.getByteArray("data");
            St_SInfo m_SInfo = new St_SInfo();
            IOTCAPIs.IOTC_Session_Check(mCamera.getMSID(), m_SInfo);
            Log.i("March debug", "IOCTR "+ msg.what);
            switch (msg.what) {

                // Shows the loading view. The status text changes only while the session or the
                // channel is still down, so a connected status is not overwritten.
                case MyCamera.CONNECTION_STATE_CONNECTING:
                    setLoadingLayoutStatu(View.VISIBLE, View.GONE);
                    if(btn_pl_switch != null)
                        btn_pl_switch.setVisibility(View.GONE);
                    if (!mCamera.isSessionConnected()
                            || !mCamera.isChannelConnected(mSelectedChannel)) {
                        mConnStatus = getText(R.string.connstus_connecting)
                                .toString();
                        if(txtConnectionStatus != null){
                            txtConnectionStatus.setText(mConnStatus);
                            txtConnectionStatus.setBackgroundResource(R.drawable.tutk_bg_offline);
                        }
                    }
                    break;

                // Shows the offline view and reuses pwdDialog if it exists. Its OK button leads to
                // ok(String), which onCreate registered through SetDialogListener.
                case MyCamera.CONNECTION_STATE_WRONG_PASSWORD:
                    Log.i("Zed", " CONNECTION_STATE_WRONG_PASSWORD ");
                    setLoadingLayoutStatu(View.GONE, View.VISIBLE);
                    mConnStatus = getText(R.string.connstus_wrong_password)
                            .toString();
                    if(txtConnectionStatus != null){
                        txtConnectionStatus.setText(mConnStatus);
                        txtConnectionStatus.setBackgroundResource(R.drawable.tutk_bg_offline);
                    }

                    LiveViewActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (pwdDialog == null)
                                pwdDialog = new Custom_Pwd_Dialog(LiveViewActivity.this,
                                        getString(R.string.txt_error_device_password));
                            pwdDialog.getWindow().setWindowAnimations(
                                    R.style.setting_dailog_animstyle);
                            pwdDialog.setCanceledOnTouchOutside(false);
                            pwdDialog.show();

                        }
                    });

                    break;

                // channel comes from the message Bundle. A session-level message from
                // receiveSessionInfo carries none, so it reads 0 and passes only while
                // mSelectedChannel is 0. On success the handler sends the phone type, the time
                // (UTC seconds plus zone hours) and an audio-out format request.
                case MyCamera.CONNECTION_STATE_CONNECTED:
                    Log.i("Zed", "CONNECTION_STATE_CONNECTED 1");
                    Log.i("Zed", "CONNECTION_STATE_CONNECTED  channelConnected == " + mCamera.isSessionConnected());
                    Log.i("Zed", "CONNECTION_STATE_CONNECTED  sessionConnected == " + mCamera.isChannelConnected(mSelectedChannel));
                    if (mCamera.isSessionConnected()
                            && channel == mSelectedChannel
                            && mCamera.isChannelConnected(mSelectedChannel)) {
                        // display connection info
                        Log.i("Zed", "CONNECTION_STATE_CONNECTED 2");

                        mConnStatus = getText(R.string.connstus_connected)
                                .toString();
                        if(txtConnectionStatus != null){
                            txtConnectionStatus.setText(mConnStatus);
                            txtConnectionStatus.setBackgroundResource(R.drawable.tutk_bg_online);
                        }

                        mCamera.sendIOCtrl(
                                0,
                                1856,
                                CustomCommand.SMsgAVIoctrlPhoneType
                                        .parseContent(mSelectedChannel,
                                                (byte) 0x01));

                        // Sends getUTCinMillsec()/1000 in seconds together with the whole-hour
                        // offset from getTimeZone. For example, in UTC+8 the second argument is 8.
                        mCamera.sendIOCtrl(
                                0,
                                1798,
                                CustomCommand.SLSETTimeREQ.parseContent(
                                        mSelectedChannel,
                                        getUTCinMillsec() / 1000, getTimeZone()));
                        mCamera.sendIOCtrl(
                                0,
                                810,
                                AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
                                        .parseContent());

                        // A non-null docheck means a LAN search was still running. Stopping it and
                        // starting the stream here ends that search once the link is up, and
                        // clears both overlays.
                        if (docheck != null) {
                            Log.i("Zed", " connect ok   startShow");
                            docheck.stopThread();
                            docheck = null;
                            mCamera.startShow(mSelectedChannel, true, true, false);


                            setLoadingLayoutStatu(View.GONE, View.GONE);

                        }
                    }
                    break;

                // Disconnect, connection failure and timeout all go through connectException,
                // which either restarts the LAN search or asks for the hotspot.
                case MyCamera.CONNECTION_STATE_DISCONNECTED:
                    Log.i("Zed", "CONNECTION_STATE_DISCONNECTED");
                    setLoadingLayoutStatu(View.GONE, View.VISIBLE);
                    mConnStatus = getText(R.string.connstus_disconnect).toString();
                    if(txtConnectionStatus != null){
                        txtConnectionStatus.setText(mConnStatus);
                        txtConnectionStatus.setBackgroundResource(R.drawable.tutk_bg_offline);
                    }
                    connectException();
                    break;

                // An unknown device only shows the offline view and status; no search or hotspot
                // prompt follows.
                case MyCamera.CONNECTION_STATE_UNKNOWN_DEVICE:
                    setLoadingLayoutStatu(View.GONE, View.VISIBLE);
                    mConnStatus = getText(R.string.connstus_unknown_device).toString();
                    if(txtConnectionStatus != null){
                        txtConnectionStatus.setText(mConnStatus);
                        txtConnectionStatus.setBackgroundResource(R.drawable.tutk_bg_offline);
                    }
                    break;

                case MyCamera.CONNECTION_STATE_CONNECT_FAILED:
                    Log.i("Zed", " CONNECTION_STATE_CONNECT_FAILED ");
                    setLoadingLayoutStatu(View.GONE, View.VISIBLE);
                    mConnStatus = getText(R.string.connstus_connection_failed)
                            .toString();
                    if(txtConnectionStatus != null){
                        txtConnectionStatus.setText(mConnStatus);
                        txtConnectionStatus.setBackgroundResource(R.drawable.tutk_bg_offline);
                    }
                    connectException();
                    break;

                case MyCamera.CONNECTION_STATE_TIMEOUT:
                    Log.i("Zed", " CONNECTION_STATE_TIMEOUT ");
                    setLoadingLayoutStatu(View.GONE, View.VISIBLE);
                    mConnStatus = getText(R.string.connection_timeout).toString();
                    if(txtConnectionStatus != null){
                        txtConnectionStatus.setText(mConnStatus);
                        txtConnectionStatus.setBackgroundResource(R.drawable.tutk_bg_offline);
                    }
                    connectException();
                    break;

                // Deletes any old thumbnail first, then asks for a new snapshot into imagePath.
                // That path is the thumbnail of the first row loaded by initCameraList.
                case STS_WAITING_SNAPSHOT:
                    if (imagePath != null && mCamera != null) {
                        Log.i("SmartDVR", " setSnapshot "+imagePath);
                        File deLuxURl = new File(imagePath);
                        if (deLuxURl.exists())
                            deLuxURl.delete();
                        // The result comes back through OnSnapshotComplete, which ignores it
                        // because imagePath lies under Image/ and never equals mFilePath.
                        mCamera.setSnapshot(LiveViewActivity.this, mSelectedChannel,
                                imagePath);
                    }
                    break;

                // Posted after the first frame. If the view password equals the literal compared
                // here, ignoring case, the user is sent to SecurityPasswordActivity with request
                // code 1. Its OK result saves the new password and starts the firmware check.
                case STS_CHECKING_PWD:
                    if(mDevice != null && mDevice.View_Password.equalsIgnoreCase("888888")){
                        isCheckedpwd = true;
                        Intent pwdM = new Intent(LiveViewActivity.this,
                                SecurityPasswordActivity.class);
                        pwdM.putExtra("dev_uuid", mDevice.UUID);
                        pwdM.putExtra("dev_uid", mDevice.UID);
                        LiveViewActivity.this.startActivityForResult(pwdM, 1);
                    }
                    break;

                // Reached from the media scanner callback through the handler, so the toast is
                // shown on the handler's thread.
                case STS_SNAPSHOT_SCANED:
                    Toast.makeText(LiveViewActivity.this, getString(R.string.txt_success_snapshot),
                            Toast.LENGTH_SHORT).show();
                    break;

                // Posted by the search thread after five non-empty LAN results. The session is
                // reconnected 100 ms later only while the hotspot reports enabled; otherwise the
                // search just ends.
                case STS_SEARCH_CONNECT_CAMERA:
                    if(docheck != null){
                        docheck.stopThread();
                        docheck = null;
                    }
                    Log.i("Zed", "STS_SEARCH_CONNECT_CAMERA    mConnStatus "+mConnStatus);
                    if(mCamera!=null && isWifiApEnabled(LiveViewActivity.this)){
                        Log.i("Zed", "STS_SEARCH_CONNECT_CAMERA    connect ");
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mCamera.connect(mDevUID);
                                mCamera.start(0, mDevice.View_Account,
                                        mDevice.View_Password);
                                mCamera.startShow(mSelectedChannel, true, true, false);
                            }
                        }, 100);
                    }
                    break;
                // Drops the session first. The hotspot prompt then appears only when the activity
                // is not finishing, the session is down, no prompt is already showing and the
                // hotspot is off.
                case STS_SEARCH_OPEN_WIFI_AP:
                    mCamera.stop(0);
                    mCamera.disconnect();
                    Log.i("Zed", "STS_SEARCH_OPEN_WIFI_AP  isSessionConnected "+mCamera.isSessionConnected());
                    if (!isFinishing() && mCamera != null && !mCamera.isSessionConnected()
                            && (confirmAPdlg == null || !confirmAPdlg.isShowing())
                            && !isWifiApEnabled(LiveViewActivity.this)){
                        confirmAPdlg = new Custom_Ok_Dialog(LiveViewActivity.this,
                                getString(R.string.txt_have_device),  getString(R.string.ok));

                        confirmAPdlg.setCanceledOnTouchOutside(false);
                        confirmAPdlg.show();
                        Custom_Ok_Dialog.registDialogListener(new Custom_Ok_Dialog.DialogListener() {

                            @Override
                            public void click(int postion) {
                                setLoadingLayoutStatu(View.VISIBLE, View.GONE);

                                // Builds the SSID once. For example, a MAC address ending in 3F
                                // and a random draw of 4821 give GM_DVR 3F4821_s. A null MAC
                                // address leaves hotspotid as it was.
                                if(hotspotid == null){
                                    WifiAdmin wifiAdmin = new WifiAdmin(LiveViewActivity.this);
                                    if(wifiAdmin.getMacAddress()!=null){
                                        String macAddr1 = wifiAdmin.getMacAddress().replace(":", "");
                                        hotspotid = "GM_DVR " + macAddr1.substring(macAddr1.length()-2, macAddr1.length()) + getRandom(1000, 9999) + "_s";
                                    }
                                }
                                Log.i("SmartDVR", "hotspotid "+hotspotid);
                                WifiManager wifimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                                // stratWifiAp switches station Wi-Fi off before starting the soft
                                // AP. The search started next polls the LAN while the status shows
                                // the hotspot text.
                                stratWifiAp(wifimanager);
                                if(txtConnectionStatus != null)
                                    txtConnectionStatus.setText(getString(R.string.txt_open_wifi_ap));

                                if(docheck == null){
                                    docheck = new doLanSearchCheck();
                                    docheck.start();
                                    Log.i("IOTCamera", "timeoutdocheck.start() ");
                                }

                            }
                        });
                    }
                    break;
                // Posted after each empty LAN search, about once a second while searching.
                case STS_SEARCH_SEARCHING:
                    if(txtConnectionStatus != null){
                        txtConnectionStatus.setText(getString(R.string.txt_scan));
                        txtConnectionStatus.setBackgroundResource(R.drawable.tutk_bg_offline);
                    }
                    break;
                // Skipped when the status text already reads connected, so a late timeout does not
                // undo a live connection. Otherwise it shows the no-result dialog and posts the
                // hotspot prompt if the hotspot is off.
                case STS_SEARCH_NO_CAMERA:
                    if(txtConnectionStatus == null || !TextUtils.equals(txtConnectionStatus.getText().toString(), getText(R.string.connstus_connected).toString())){
                        if(txtConnectionStatus != null){
                            txtConnectionStatus.setText(getString(R.string.connstus_connection_failed));
                            txtConnectionStatus.setBackgroundResource(R.drawable.tutk_bg_offline);
                        }
                        new Custom_OkCancle_Dialog(LiveViewActivity.this, getString(R.string.txt_scan_no_result)).show();

                        boolean flag = isWifiApEnabled(LiveViewActivity.this);
                        Log.i("Zed", "isWifiApEnabled "+flag);
                        if(!flag)
                            handler.sendEmptyMessage(STS_SEARCH_OPEN_WIFI_AP);
                    }
                    break;
                // The device's firmware number is read as a little-endian int at byte offset 32.
                // Server and device versions are compared numerically, one dotted part at a time.
                case 817: // device info response
                    int version = Packet.byteArrayToInt_Little(data, 32);
                    if(mDevice != null)
                        mDevice.FWversion = EditDeviceActivity.getVersion(version);
                    Log.i("SmartDVR", "FWversion "+mDevice.FWversion);

                    String downUrl = OTAUpGradeActivity.downloadver;
                    if(downUrl !=null){

                        // A result above 0 means the server version in downloadver ranks above the
                        // device firmware string just stored.
                        if(EditDeviceActivity.compareVersion(downUrl, mDevice.FWversion)>0){
                            String deviceRemind = getString(R.string.txt_ota_remind09)+OTAUpGradeActivity.downloadver+
                                    ","+getString(R.string.txt_ota_remind10);
                            // downloadsize must parse as a decimal int of bytes, or parseInt
                            // throws. Dividing by 1,048,576 truncates: 15728640 gives 15MB and
                            // 1048575 gives 0MB.
                            Custom_Title_OK_Cancle_Dialog dialog = new Custom_Title_OK_Cancle_Dialog(
                                    LiveViewActivity.this, getString(R.string.txt_ota_update),
                                    OTAUpGradeActivity.downloaddesc,
                                    OTAUpGradeActivity.downloadver, OTAUpGradeActivity.downloadtime,
                                    (Integer.parseInt(OTAUpGradeActivity.downloadsize))/(1024*1024)+"MB");

                            dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                            dialog.setCanceledOnTouchOutside(false);
                            Custom_Title_OK_Cancle_Dialog.SetTitileDialogListener(new Custom_Title_OK_Cancle_Dialog.TitileOkCancelDialogListener() {

                                @Override
                                public void ok() {
                                    startActivity(new Intent(LiveViewActivity.this, OTAUpGradeActivity.class));
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                            dialog.show();
                         }
                    }
                    break;
                // Posted for frames flagged attachImage. It clears both overlays and shows the
                // orientation switch, which the portrait layout creates invisible.
                case ATTACH_IMAGE:
                    setLoadingLayoutStatu(View.GONE, View.GONE);
                    btn_pl_switch.setVisibility(View.VISIBLE);
                    break;

                case 1827: // recording mode response
                    if(mDevice != null){
                        // Reads five single bytes at offsets 4 to 8, so the reply must be at least
                        // 9 bytes long. For example, data[7] becomes recordMode.
                        mDevice.audiofrq = (byte) data[4];
                        mDevice.gsensor = (byte) data[5];
                        mDevice.hdr = (byte) data[6];
                        mDevice.recordMode = (byte) data[7];
                        mDevice.audiores = (byte) data[8];
                        Log.i("0x723", "audiofrq "+mDevice.audiofrq);
                        Log.i("0x723", "hdr "+mDevice.hdr);
                        Log.i("0x723", "gsensor "+mDevice.gsensor);
                        Log.i("0x723", "recordMode "+mDevice.recordMode);
                        Log.i("0x723", "audiores "+mDevice.audiores);
                    }

                    break;

                default:
                    break;
            }
            // Runs after every message, including codes that have no case, so the device Status
            // follows the last status text.
            mDevice.Status = mConnStatus;
        }
    };

    /**
     * True only when the external storage state is exactly MEDIA_MOUNTED; a read-only mount counts
     * as not valid.
     */
    public static boolean isSDCardValid() {

        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

    }

    /**
     * Returns a uniform int in [min, max], both ends included. nextInt(max - min + 1) gives
     * 0..max-min, so for 1000 and 9999 it returns 0..8999 shifted to 1000..9999.
     */
    private int getRandom(int min, int max) {
        Random r = new Random();
        int fNum = r.nextInt(max - min + 1);
        return fNum + min;
    }

    /**
     * Free external space in whole MB. For example, 2,000,000 available blocks of 4096 bytes are
     * 8,192,000,000 bytes, which truncates to 7812 MB.
     */
    private long getAvailaleSize() {

        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return (availableBlocks * blockSize) / 1024 / 1024; // 單位MB
    }

    /**
     * Null when the Hotspot preferences hold no HotspotString; onCreate then leaves hotspotid
     * null.
     */
    private String getHotSpot(){
        SharedPreferences share = getSharedPreferences("Hotspot",
                Context.MODE_PRIVATE);
        return share.getString("HotspotString", null);
    }

    /**
     * Formats the packed AV API version as four unsigned bytes, highest first. For example,
     * 0x0403001A gives 4.3.0.26. The & 0xFF keeps bytes above 127 from printing as negative
     * numbers.
     */
    private String getAVAPis() {

        int verAVAPI = AVAPIs.avGetAVApiVer();
        byte[] byAVAPI = new byte[4];

        byAVAPI[3] = (byte) verAVAPI;
        byAVAPI[2] = (byte) (verAVAPI >>> 8);
        byAVAPI[1] = (byte) (verAVAPI >>> 16);
        byAVAPI[0] = (byte) (verAVAPI >>> 24);
        StringBuffer sb = new StringBuffer();
        sb.append(byAVAPI[0] & 0xFF).append('.').append(byAVAPI[1] & 0xFF)
                .append('.').append(byAVAPI[2] & 0xFF).append('.')
                .append(byAVAPI[3] & 0xFF);
        return sb.toString();
    }

    /**
     * Uses the same byte split as getAVAPis, reading the IOTC version through a one-element out
     * array.
     */
    private String getIOTCAPis() {
        int[] buf = new int[1];
        IOTCAPIs.IOTC_Get_Version(buf);
        int verIOTCAPI = buf[0];
        byte[] byIOTCAPI = new byte[4];
        byIOTCAPI[3] = (byte) verIOTCAPI;
        byIOTCAPI[2] = (byte) (verIOTCAPI >>> 8);
        byIOTCAPI[1] = (byte) (verIOTCAPI >>> 16);
        byIOTCAPI[0] = (byte) (verIOTCAPI >>> 24);
        StringBuffer sb = new StringBuffer();
        sb.append(byIOTCAPI[0] & 0xFF).append('.').append(byIOTCAPI[1] & 0xFF)
                .append('.').append(byIOTCAPI[2] & 0xFF).append('.')
                .append(byIOTCAPI[3] & 0xFF);
        return sb.toString();
    }

    /* get the local timezone offset in hours */
    public static int getTimeZone() {

        // Uses only ZONE_OFFSET with integer division: UTC+8 gives 28,800,000 / 3,600,000 = 8,
        // UTC+5:30 gives 5 and UTC-5 gives -5.
        Calendar cal = Calendar.getInstance();
        int offset = cal.get(Calendar.ZONE_OFFSET);
        int time = offset / (1000 * 60 * 60);
        Log.i("March debug", "getTimeZone " + time);
        return time;

    }

    /* Get UTC Time */
    public static long getUTCinMillsec() {
        // Returns the current time minus the raw zone offset. In UTC+8 the result is 28,800,000 ms
        // below the current epoch time.
        Calendar cal = Calendar.getInstance();
        int offset = cal.get(Calendar.ZONE_OFFSET);
        int dss = cal.get(Calendar.DST_OFFSET);
        cal.add(Calendar.MILLISECOND, (-(offset)));
        Log.i("SmartDVR", "getUTCinMillsec " + cal.getTimeInMillis());
        return cal.getTimeInMillis();
    }

    /**
     * Round-trips the bitmap through JPEG at quality 50. It returns null when image is null or
     * when compressing or decoding throws, since the catch swallows the exception.
     */
    public static Bitmap compressImage(Bitmap image) {
        Bitmap bitmap = null;
        try{
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//質量壓縮方法，把壓縮後的數據存放到baos中
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            bitmap = BitmapFactory.decodeStream(isBm, null, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Distance between the first two pointers, so the event needs at least two. For example, (0,0)
     * and (3,4) give 5.
     */
    private float spacing(MotionEvent event) {

        float fx = event.getX(0) - event.getX(1);
        float fy = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(fx * fx + fy * fy);
    }

    /**
     * Writes the midpoint of the first two pointers into point. For example, (0,0) and (4,6) give
     * (2,3).
     */
    private void midPoint(PointF point, MotionEvent event) {

        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Builds IMG_ + year + zero-padded month and day + _ + zero-padded hour, minute and second +
     * .jpg. Calendar.MONTH is zero-based, hence the + 1. Names resolve only to the second, so two
     * snapshots in one second get the same name.
     */
    private static String getFileNameWithTime() {
        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        int millisecond = cal.get(Calendar.MILLISECOND);

        StringBuffer sb = new StringBuffer();
        sb.append("IMG_").append(year);
        if (month < 10) {
            sb.append('0');
        }
        sb.append(month);
        if (day < 10) {
            sb.append('0');
        }
        sb.append(day).append('_');
        if (hour < 10) {
            sb.append('0');
        }
        sb.append(hour);
        if (minute < 10) {
            sb.append('0');
        }
        sb.append(minute);
        if (second < 10) {
            sb.append('0');
        }
        sb.append(second).append(".jpg");

        return sb.toString();
    }

    /**
     * Same pattern without the IMG_ prefix and ending in .mp4. For example, hour 9, minute 5 and
     * second 3 end the name with _090503.mp4.
     */
    private static String getFileNameWithTime2() {
        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        int millisecond = cal.get(Calendar.MILLISECOND);

        StringBuffer sb = new StringBuffer();
        sb.append(year);
        if (month < 10) {
            sb.append('0');
        }
        sb.append(month);
        if (day < 10) {
            sb.append('0');
        }
        sb.append(day).append('_');
        if (hour < 10) {
            sb.append('0');
        }
        sb.append(hour);
        if (minute < 10) {
            sb.append('0');
        }
        sb.append(minute);
        if (second < 10) {
            sb.append('0');
        }
        sb.append(second).append(".mp4");

        return sb.toString();
    }

    /**
     * Detaches the monitors, tells any LAN search to stop, then runs stopShow and disconnect.
     * MyCamera.uninit, the counterpart of init in onCreate, runs even when no camera is loaded,
     * and the activity finishes last.
     */
    private void quit(){
        if (mCamera != null) {
            if (mSoftMonitor != null)
                mSoftMonitor.deattachCamera();
            if (mHardMonitor != null)
                mHardMonitor.deattachCamera();

            if(docheck != null){
                docheck.stopThread();
                docheck = null;
            }

            Log.i("SmartDVR", "stopShow");
            mCamera.stopShow(mSelectedChannel);
            Log.i("SmartDVR", "disconnect");
            mCamera.disconnect();
            Log.i("SmartDVR", "uninit");
        }
        MyCamera.uninit();
        LiveViewActivity.this.finish();
    }

    /**
     * Reuses one Toast and replaces its text, so rapid calls update the toast on screen rather
     * than queueing new ones.
     */
    private void toast(String s) {
        if (toast == null) {
            toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        } else {
            toast.setText("" + s);
        }
        toast.show();
    }

    /**
     * Asks before quitting: OK runs quit, and cancel leaves the screen as it is.
     */
    public void ReturnIbuick() {

        Custom_OkCancle_Dialog delItemDialog = new Custom_OkCancle_Dialog(this, getString(R.string.txt_quit_app));
        delItemDialog.setCanceledOnTouchOutside(false);
        delItemDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
        delItemDialog.show();
        Custom_OkCancle_Dialog.SetDialogListener(new Custom_OkCancle_Dialog.OkCancelDialogListener() {

            @Override
            public void ok() {
                quit();
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Shows the zoom level with one decimal and stores it rounded. 1.5 gives 1.5X and scale 2. The
     * .0 pattern has no required integer digit, so 0.5 shows as .5X.
     */
    @Override
    public void ReturnScaleLevel(float s) {
        String format = new DecimalFormat(".0").format(s) + "X";
        scale = Math.round(s);
        btn_text.setText(format);
    }

    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_FAILED = 14;
    // 1>wifi ap on-off state query
    public int getWifiApState(Context ctx) {
        // Calls getWifiApState on WifiManager through reflection. Any failure returns
        // WIFI_AP_STATE_FAILED (14).
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        int tmp;
        try {
            Method method2 = wifi.getClass().getMethod("getWifiApState");
            tmp = ((Integer) method2.invoke(wifi));
            Log.i("getWifiApState","wifi state:  "+tmp );
        } catch (Exception e) {
            Log.e("getWifiApState","Cannot get WiFi AP state" + e);
            tmp = WIFI_AP_STATE_FAILED;
        }
        return tmp;
    }

    // 2>use the function to check the wifi ap has open or not
    public boolean isWifiApEnabled(Context ctx) {
        // Calls isWifiApEnabled on WifiManager through reflection. Any exception falls through to
        // true, so callers then treat the hotspot as on and start a LAN search instead of
        // prompting.
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = wifi.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifi);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Shared path after a lost or failed connection. It drops the session, then starts a LAN
     * search if none is running while the hotspot is on, or posts the hotspot prompt when it is
     * off.
     */
    public void connectException(){
        if(mCamera != null){
            mCamera.stop(0);
            mCamera.disconnect();
        }

        boolean flag = isWifiApEnabled(LiveViewActivity.this);
        Log.i("Zed", "connectException "+flag);
        if (flag){
            if(docheck == null){
                docheck = new doLanSearchCheck();
                docheck.start();
            }
        }else
            handler.sendEmptyMessage(STS_SEARCH_OPEN_WIFI_AP);
    }

    /**
     * Hides the progress bar through runOnUiThread; nothing happens before a layout has set
     * progress.
     */
    @Override
    public void monitorIsReady() {
        if(progress != null){
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    progress.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Switches station Wi-Fi off, reads the current soft-AP configuration by reflection, puts
     * hotspotid and hotspotpwd into it and starts the soft AP. Failures are only printed and the
     * result is only logged, so callers get no signal back.
     */
    public void stratWifiAp(WifiManager wifimanager){
        boolean result = true;
        wifimanager.setWifiEnabled(false);
        try {

            Method localMethod1 = wifimanager.getClass()  //get config param
                    .getMethod("getWifiApConfiguration", new Class[] {});

            WifiConfiguration localWifiConfiguration = (WifiConfiguration) localMethod1.invoke(wifimanager,
                    new Object[] {});
            localWifiConfiguration.SSID = hotspotid;
            localWifiConfiguration.preSharedKey = hotspotpwd;
            localWifiConfiguration.status = WifiConfiguration.Status.ENABLED; //open ap

            Method localMethod2 = wifimanager.getClass().getMethod("startSoftAp",
                    new Class[] { WifiConfiguration.class });

            result = (Boolean) localMethod2.invoke(wifimanager, new Object[] {
                    localWifiConfiguration });

            Log.i("hotspot","hotspot "+result);

        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Polls MyCamera.SearchLAN. Each empty result sleeps one second, posts STS_SEARCH_SEARCHING
     * and uses up one of 100 tries; the fifth non-empty result posts STS_SEARCH_CONNECT_CAMERA and
     * ends the loop. Non-empty results neither sleep nor use a try, and empty results do not reset
     * their count.
     */
    public class doLanSearchCheck extends Thread {

        public boolean bRunning = true;
        /**
         * Empty searches left before a timeout, which comes after about 100 one-second sleeps.
         */
        public int nCout = 100;
        public int nLanSearch = 0;

        public doLanSearchCheck() {
            nCout = 100;
        }

        /**
         * Only clears the flag. The loop sees it after the current search or sleep, and may still
         * post one more searching message.
         */
        public void stopThread() {

            bRunning = false;
            Log.i("Zed", "LiveView stop doLanSearchCheck ");
        }

        @Override
        public synchronized void start() {

            bRunning = true;
            super.start();
        }

        @Override
        public void run() {

            super.run();
            st_LanSearchInfo[] arrResp = null;
            nLanSearch = 0;
            Log.i("Zed", "LiveView star doLanSearchCheck ");
            while (bRunning && nCout > 0) {
                arrResp = MyCamera.SearchLAN();
                if (arrResp == null || arrResp.length <= 0)
                    Log.i("Zed", "LiveView arrResp = null ");
                else
                    Log.i("Zed", "LiveView arrResp == " +
                            new String(arrResp[0].UID).trim());

                // An empty result counts against nCout after the sleep; continue skips the hit
                // counter below.
                if (arrResp == null || arrResp.length <= 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    handler.sendEmptyMessage(STS_SEARCH_SEARCHING);
                    nCout--;
                    continue;
                }

                // Hits add up across empty rounds; for example, hit, empty, hit, hit, hit, hit
                // reaches 5 on the sixth search.
                nLanSearch++;
                if (nLanSearch == 5) {
                    handler.sendEmptyMessage(STS_SEARCH_CONNECT_CAMERA);
                    break;
                }
            }

            // nCout reaches 0 only on a timeout. A stop or the fifth hit leaves it positive, so
            // nothing is posted. On a timeout the thread clears docheck itself.
            if (nCout == 0){
                // search timed out: open the hotspot if the wifi ap is off
                if(!isWifiApEnabled(LiveViewActivity.this)){
                    handler.sendEmptyMessage(STS_SEARCH_OPEN_WIFI_AP);
                    docheck = null;
                }else{
                    handler.sendEmptyMessage(STS_SEARCH_NO_CAMERA);
                    docheck = null;
                }
            }

        }
    }

    /**
     * Waits one second, then asks OTAHelper for the server version unless a request is pending or
     * the activity is finishing. Result stores the version, link, description, time and size in
     * OTAUpGradeActivity's static fields and sends the device-info request. The 817 case then
     * compares the device firmware against downloadver.
     */
    private void getFWversionFromServer(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isCheckingFWVersion && !isFinishing()){
                    mOTAHelper = new OTAHelper();
                    mOTAHelper.getOTAVersion();
                    mOTAHelper.setOnResponse(new OTAHelper.OnResponse() {
                        @Override
                        public void Fail() {
                            isCheckingFWVersion = false;
                        }

                        @Override
                        public void Result(String app_ver, String desc, String title,
                                           String url, String ver, String releaseTime, String appSize) {
                            Log.e("Zed", "  Liveview app_ver "+app_ver+" url "+url+"ver "+ver);
                            isCheckingFWVersion = false;
                            OTAUpGradeActivity.downloadver = ver;
                            OTAUpGradeActivity.downloadlink = url;
                            OTAUpGradeActivity.downloaddesc = desc;
                            OTAUpGradeActivity.downloadtime = releaseTime;
                            OTAUpGradeActivity.downloadsize = appSize;

                            if (mCamera != null)
                                mCamera.sendIOCtrl(0,
                                        816,
                                        AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());

                        }
                    });
                    isCheckingFWVersion = true;
                }
            }
        }, 1000);
    }

    @Override
    protected void onResume() {

        // Shows loading at once. After 100 ms it reattaches the soft monitor and re-registers the
        // listener that onPause dropped. A live session and channel resume the stream; anything
        // else starts a new LAN search.
        super.onResume();
        setLoadingLayoutStatu(View.VISIBLE, View.GONE);


        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (mCamera != null) {
                    if (mSoftMonitor != null)
                        mSoftMonitor.attachCamera(mCamera, mSelectedChannel);
                    mDevUID = mCamera.mUID;
                    mCamera.registerIOTCListener(LiveViewActivity.this);

                    boolean channelConnected = mCamera.isChannelConnected(mSelectedChannel);
                    boolean sessionConnected =  mCamera.isSessionConnected();

                    Log.i("Zed", "onResume  channelConnected == "+channelConnected);
                    Log.i("Zed", "onResume  sessionConnected == "+sessionConnected);

                    if(sessionConnected && channelConnected)
                        mCamera.startShow(mSelectedChannel, true, true, false);
                    else{
                        docheck = new doLanSearchCheck();
                        docheck.start();
                    }
                }
            }
        }, 100);

    }

    // onPause
    @Override
    protected void onPause() {

        // The listener is unregistered and the stream stopped only while the channel is connected.
        // The monitors are always detached and any search stopped, and isWatingSapshot is reset so
        // the next resume takes a new thumbnail.
        super.onPause();
        Log.i("Zed", "onPause");
        isWatingSapshot = false;
        if (mCamera != null) {
            if(mCamera.isChannelConnected(mSelectedChannel)){
                mCamera.unregisterIOTCListener(LiveViewActivity.this);
                mCamera.stopShow(mSelectedChannel);
            }

        }

        if (mSoftMonitor != null)
            mSoftMonitor.deattachCamera();

        if (mHardMonitor != null)
            mHardMonitor.deattachCamera();


        if(docheck != null){
            docheck.stopThread();
            docheck = null;
        }
    }

    // onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // MyCamera.init runs before any camera object is built, and quit pairs it with
        // MyCamera.uninit.
        MyCamera.init();
        initCameraList(true);
        // no camera stored yet, go to the empty device page
        if (CameraList.size() == 0) {
            LiveViewActivity.this.startActivityForResult(new Intent(
                    LiveViewActivity.this, EmptyDeviceActivity.class), 0);
        } else {

            // Uses the first stored row, relying on initCameraList keeping the two lists
            // index-aligned. Connection state changes that follow arrive through the handler.
            mCamera = CameraList.get(0);
            mDevice = DeviceList.get(0);
            mDevUID = mCamera.mUID;
            mCamera.registerIOTCListener(this);
            mCamera.SetCameraListener(this);
            mCamera.connect(mCamera.mUID);
            mCamera.start(0, mDevice.View_Account, mDevice.View_Password);
            mConnStatus = getText(R.string.connstus_connecting).toString();
            mDevice.setStatus(mConnStatus);
            Log.i("Zed", " uid == " + mDevice.UID);
            // The password dialog's listener is this activity's ok(String). The dialog is shown by
            // the wrong-password case.
            pwdDialog = new Custom_Pwd_Dialog(LiveViewActivity.this, getString(R.string.txt_error_device_password));
            Custom_Pwd_Dialog.SetDialogListener(this);

            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setupViewInLandscapeLayout(SOFTWARE_DECODE);
            } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.setupViewInPortraitLayout(SOFTWARE_DECODE);
            }

            if(getHotSpot() !=null){
                hotspotid = getHotSpot();
                Log.i("SmartDVR", "onCreate  hotspotid "+hotspotid);
            }

            Log.i("Zed", " onCreate  isNetworkAvailable "+OTAUpGradeActivity.isNetworkAvailable(LiveViewActivity.this));
            // The firmware check starts here only when the view password differs from the literal
            // checked in STS_CHECKING_PWD. Otherwise it waits for the password page's OK result.
            if(OTAUpGradeActivity.isNetworkAvailable(LiveViewActivity.this) && !mDevice.View_Password.equalsIgnoreCase("888888"))
                getFWversionFromServer();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        Log.i("SmartDVR", "onActivityResult");
        // Result code 18 from any request unregisters the listener, re-arms the password check and
        // sends the user back to the empty-device page.
        if (resultCode == 18) {
            if (mCamera != null) {
                mCamera.unregisterIOTCListener(this);
            }
            isCheckedpwd = false;
            LiveViewActivity.this.startActivityForResult(new Intent(
                    LiveViewActivity.this, EmptyDeviceActivity.class), 0);
        } else {

            switch (requestCode) {

                // Request 0 is the empty-device page. RESULT_CANCELED (0) quits. RESULT_OK (-1)
                // reloads the list and connects the first camera as onCreate does, and here it
                // also starts the stream.
                case 0:
                    switch(resultCode){
                        case 0:
                            Log.i("AAA", "quit");
                            quit();
                            break;

                        case -1:
                            initCameraList(true);
                            mConnStatus = getText(R.string.connstus_connecting).toString();
                            if(CameraList.size()>0){
                                mCamera = CameraList.get(0);
                                mDevice = DeviceList.get(0);
                                mCamera.registerIOTCListener(LiveViewActivity.this);
                                mCamera.SetCameraListener(LiveViewActivity.this);
                                mDevUID = mCamera.mUID;
                                mCamera.connect(mCamera.mUID);
                                mCamera.start(0, mDevice.View_Account, mDevice.View_Password);
                                mCamera.startShow(mSelectedChannel, true, true, false);
                                Log.i("Zed", "connect  uid == " + mDevice.UID);
                                mDevice.setStatus(mConnStatus);

                                Configuration mConfiguration = this
                                        .getResources().getConfiguration();
                                int ori = mConfiguration.orientation;
                                if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                                    this.setupViewInLandscapeLayout(SOFTWARE_DECODE);
                                } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                                    this.setupViewInPortraitLayout(SOFTWARE_DECODE);
                                }

                            }
                            break;

                        default:
                            break;
                    }

                    break;

                // Request 1 is the password page. On RESULT_OK a changed password is saved to the
                // model and the database, and then the firmware check runs. RESULT_CANCELED clears
                // isCheckedpwd so the next frame asks again.
                case 1:
                    switch(resultCode){
                        case -1:
                            String newpassword = intent.getStringExtra("new");
                            if(newpassword != null && !newpassword.equalsIgnoreCase(mDevice.View_Password)){
                                mDevice.View_Password = newpassword;

                                DatabaseManager DBManager = new DatabaseManager(LiveViewActivity.this);
                                DBManager.updateDeviceInfoByDBID(mDevice.DBID,
                                        mCamera.getUID(), mDevice.NickName, "", "", mDevice.View_Account,
                                        mDevice.View_Password, mDevice.EventNotification, mDevice.ChannelIndex);
                            }

                            getFWversionFromServer();

                            break;
                        case 0:
                            isCheckedpwd = false;
                            break;
                        default:
                            break;
                    }

                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Reports the touch as not consumed, so the view's own handling goes on.
        event.getAction();
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Rebuilds the layout for the new orientation in place, detaching the monitors first so
        // the new views attach afresh. Nothing happens when no camera is loaded.
        super.onConfigurationChanged(newConfig);
        if (mCamera != null) {
            Custom_popupWindow.clearWindow();
            if (mSoftMonitor != null)
                mSoftMonitor.deattachCamera();
            if (mHardMonitor != null)
                mHardMonitor.deattachCamera();

            Configuration mConfiguration = this.getResources()
                    .getConfiguration();
            int ori = mConfiguration.orientation;
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                this.setupViewInLandscapeLayout(SOFTWARE_DECODE);
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                this.setupViewInPortraitLayout(SOFTWARE_DECODE);
            }
        }
    }

    /**
     * Portrait layout: installs the custom title bar, inflates the portrait view, wires the
     * buttons to the shared click listeners and attaches the chosen monitor to the selected
     * channel.
     */
    private void setupViewInPortraitLayout(boolean softwareDecoding) {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.tutk_titlebar);
        mActionBar.show();

        txt_title = (TextView) findViewById(R.id.bar_text);
        txt_title.setText(getString(R.string.tutk_edit_device_name));
        txt_title
                .setTextColor(getResources().getColor(R.color.app_title));
        btn_back = (ImageButton) findViewById(R.id.bar_left_ibtn);
        btn_back.setVisibility(View.VISIBLE);

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                quit();
            }
        });

        // The second background call replaces the first. The switch stays invisible until
        // reScaleMonitor or an attached-image frame shows it.
        btn_pl_switch = (ImageButton) findViewById(R.id.bar_right_imgBtn);
        btn_pl_switch
                .setBackgroundResource(R.drawable.tutk_btn_pl_switch);
        btn_pl_switch.setBackgroundResource(R.drawable.btn_portait);
        btn_pl_switch.setVisibility(View.INVISIBLE);

        btn_pl_switch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Configuration mConfiguration = getResources()
                        .getConfiguration();
                int ori = mConfiguration.orientation;
                if (ori == Configuration.ORIENTATION_PORTRAIT) {
                    // Requests landscape, then reScaleMonitor re-shows the view state if the
                    // camera already reports a view size.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    reScaleMonitor();

                }
            }
        });

        setContentView(R.layout.tutk_live_view_portrait);

        nullLayout = (RelativeLayout) findViewById(R.id.null_layout);
        toolbar_layout = (RelativeLayout) findViewById(R.id.layoutToolBar);

        mSoftMonitorLayout = (RelativeLayout) findViewById(R.id.softMonitorLayout);
        ll_loading = (RelativeLayout) findViewById(R.id.ll_loading);
        rl_notline = (RelativeLayout) findViewById(R.id.rl_notline);

        // swallow clicks on the overlay
        nullLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        animationIV = (ImageView) findViewById(R.id.animationIV);
        animDrawable= (AnimationDrawable) animationIV.getBackground();
        animDrawable.start();

        refresh_img = (ImageView) findViewById(R.id.refresh_img);
        // Refresh drops the session and reconnects 100 ms later with the stored credentials.
        refresh_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCamera != null) {

                    mCamera.stop(0);
                    mCamera.disconnect();

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mCamera.connect(mDevUID);
                            mCamera.start(0, mDevice.View_Account,
                                    mDevice.View_Password);
                            mCamera.startShow(mSelectedChannel, true, true, false);
                        }
                    }, 100);

                }
            }
        });

        btn_more_video = (ImageButton) findViewById(R.id.button_video);
        pn_video = (RelativeLayout) findViewById(R.id.pn_video);
        btn_more_playback = (ImageButton) findViewById(R.id.button_playback);
        btn_more_playback.setOnClickListener(clickPlayback);
        pn_playback = (RelativeLayout) findViewById(R.id.pn_playback);
        pn_playback.setOnClickListener(clickPlayback);

        btn_more_localfile = (ImageButton) findViewById(R.id.button_localfile);
        btn_more_localfile.setOnClickListener(clicklocalfile);
        pn_localfile = (RelativeLayout) findViewById(R.id.pn_localfile);
        pn_localfile.setOnClickListener(clicklocalfile);

        btn_more_setting = (ImageButton) findViewById(R.id.button_slsetting);
        btn_more_setting.setOnClickListener(clickSetting);
        pn_slsetting = (RelativeLayout) findViewById(R.id.pn_slsetting);
        pn_slsetting.setOnClickListener(clickSetting);

        btn_more_snapshot = (ImageButton) findViewById(R.id.button_snapshot);
        btn_more_snapshot
                .setOnClickListener(button_toolbar_snapshotClickListener);
        // Enabled by reScaleMonitor at the next frame, whose size then differs from the cleared one.
        btn_more_snapshot.setEnabled(false);
        // Clearing the width makes the next frame of any size count as a change, and that change
        // triggers reScaleMonitor.
        mVideoWidth = 0;

        txtConnectionStatus = (TextView) findViewById(R.id.txtConnectionStatus);
        btn_text = (TextView) findViewById(R.id.btn_text);
        progress = (ProgressBar) findViewById(R.id.progressBar);

        // Restores the status text kept across layout rebuilds, with the online background only
        // when it reads connected.
        if (mConnStatus.equalsIgnoreCase(getText(R.string.connstus_connected)
                .toString())) {
            txtConnectionStatus.setText(mConnStatus);
            txtConnectionStatus.setBackgroundResource(R.drawable.tutk_bg_online);
        } else {
            txtConnectionStatus.setText(mConnStatus);
            txtConnectionStatus.setBackgroundResource(R.drawable.tutk_bg_offline);
        }

        // The hardware branch sizes the SurfaceView to the screen width and listens for MediaCodec
        // frames. The software branch attaches the soft monitor on a black background.
        if (softwareDecoding == false) {
            //use hardware decode for monitor
            mSoftMonitorLayout.setVisibility(View.GONE);
            mHardMonitor = (IMonitor) findViewById(R.id.hardMonitor);
            mHardMonitor.SetOnMonitorClickListener(this);
            mHardMonitor.setMaxZoom(5.0f);

            mHardMonitor.enableDither(mCamera.mEnableDither);
            mHardMonitor.attachCamera(mCamera, mSelectedChannel);
            mHardMonitor.cleanFrameQueue();

            mHardMonitor.setMediaCodecListener(this);
            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            ((SurfaceView) mHardMonitor).getLayoutParams().width = width;

        } else {
            //use software decode for monitor
            Log.i("Zed", " mSoftMonitor setupViewInPortraitLayout ");
            mSoftMonitor = (IMonitor) findViewById(R.id.softMonitor);
            mSoftMonitor.SetOnMonitorClickListener(this);
            mSoftMonitor.setMaxZoom(5.0f);
            mSoftMonitor.setMonitorBackgroundColor(Color.BLACK);
            mSoftMonitor.enableDither(mCamera.mEnableDither);
            mSoftMonitor.attachCamera(mCamera, mSelectedChannel);
            mSoftMonitor.cleanFrameQueue();
            mSoftMonitorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows nullLayout, whose empty click listener swallows taps. Then, with a connected channel
     * and mounted storage, it creates Snapshot/<UID>/CH<n> and asks the camera to save a
     * timestamped JPEG there.
     */
    public View.OnClickListener button_toolbar_snapshotClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(nullLayout != null)
                nullLayout.setVisibility(View.VISIBLE);
            if(mCamera != null && mCamera.isChannelConnected(mSelectedChannel)){
                if (isSDCardValid()) {
                    File imageFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/");
                    File imageFolderUID = new File(imageFolder.getAbsolutePath() + "/"+mDevUID);
                    File imageFolderCH = new File(imageFolderUID.getAbsolutePath() + "/CH"+(mSelectedChannel+1)+"/");

                    // mkdir makes a single level, so each parent folder is created before its
                    // child. A SecurityException is ignored.
                    if (!imageFolder.exists()) {
                        try {
                            imageFolder.mkdir();
                        } catch (SecurityException e) {
                        }
                    }

                    if (!imageFolderUID.exists()) {
                        try {
                            imageFolderUID.mkdir();
                        } catch (SecurityException e) {
                        }
                    }

                    if (!imageFolderCH.exists()) {
                        try {
                            imageFolderCH.mkdir();
                        } catch (SecurityException e) {
                        }
                    }

                    String timestamp = getFileNameWithTime();
                    String imageFilePath = imageFolderCH.getAbsoluteFile() + "/"
                            + timestamp;

                    // Recorded so that OnSnapshotComplete can tell this snapshot apart from the
                    // thumbnail one.
                    mFilePath = imageFilePath;
                    if(mCamera  != null)
                        mCamera.setSnapshot(LiveViewActivity.this, mSelectedChannel,
                                imageFilePath);

                } else {
                    Toast.makeText(LiveViewActivity.this, getString(R.string.txt_no_space), Toast.LENGTH_SHORT)
                            .show();
                }
            }

        }
    };

    /**
     * Landscape layout: hides the action bar and starts with the title and tool bars hidden, so
     * the first monitor tap shows them. The back and switch buttons both request portrait.
     */
    private void setupViewInLandscapeLayout(boolean softwareDecoding) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ActionBar mActionBar = getActionBar();
        mActionBar.hide();
        setContentView(R.layout.tutk_live_view_landscape);

        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                reScaleMonitor();
            }
        });

        toolbar_layout = (RelativeLayout) findViewById(R.id.toolbar_layout);
        toolbar_layout.setVisibility(View.GONE);
        isShowToolBar = false;

        progress = (ProgressBar) findViewById(R.id.progressBar);
        progress.setVisibility(View.GONE);

        layoutTitleBar = (RelativeLayout) findViewById(R.id.layoutTitleBar);
        layoutTitleBar.setVisibility(View.GONE);

        txt_title = (TextView) findViewById(R.id.tvTitle);
        txt_title.setText(mDevice.NickName);
        txt_title.setTextColor(getResources().getColor(R.color.app_title));

        btn_pl_switch = (ImageButton) findViewById(R.id.btn_pl_switch);
        btn_pl_switch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Configuration mConfiguration = getResources()
                        .getConfiguration();
                int ori = mConfiguration.orientation;
                if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    reScaleMonitor();
                }
            }
        });
        btn_pl_switch.setVisibility(View.GONE);

        btn_more_snapshot = (ImageButton) findViewById(R.id.button_snapshot);
        btn_more_snapshot.setBackgroundResource(R.drawable.tutk_btn_lanscap_snapshot_switch);
        btn_more_snapshot.setOnClickListener(button_toolbar_snapshotClickListener);

        mSoftMonitorLayout = (RelativeLayout) findViewById(R.id.softMonitorLayout);
        nullLayout = (RelativeLayout) findViewById(R.id.null_layout);

        if (softwareDecoding == false) {
            //Use hardware decode for monitor
            mSoftMonitorLayout.setVisibility(View.GONE);
            mHardMonitor = (IMonitor) findViewById(R.id.hardMonitor);
            mHardMonitor.SetOnMonitorClickListener(this);
            mHardMonitor.setMaxZoom(5.0f);

            mHardMonitor.enableDither(mCamera.mEnableDither);
            mHardMonitor.attachCamera(mCamera, mSelectedChannel);

            mHardMonitor.SetOnMonitorClickListener(this);
            mHardMonitor.cleanFrameQueue();
            mHardMonitor.setMediaCodecListener(this);

            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;

            // Stretches the hardware monitor to the full screen and keeps that size in the
            // mMiniVideo fields.
            android.view.ViewGroup.LayoutParams Params = ((SurfaceView) mHardMonitor)
                    .getLayoutParams();
            Params.width = width;
            Params.height = height;
            mMiniVideoHeight = ((SurfaceView) mHardMonitor).getLayoutParams().height;
            mMiniVideoWidth = ((SurfaceView) mHardMonitor).getLayoutParams().width;
            ((SurfaceView) mHardMonitor).setLayoutParams(Params);
        } else {
            //Use software decode for monitor
            Log.i("Zed", " mSoftMonitor setupViewInLandscapeLayout ");
            mSoftMonitor = (IMonitor) findViewById(R.id.softMonitor);
            mSoftMonitor.SetOnMonitorClickListener(this);
            mSoftMonitor.setMaxZoom(5.0f);

            mSoftMonitor.enableDither(mCamera.mEnableDither);
            mSoftMonitor.setMonitorBackgroundColor(Color.BLACK);
            mSoftMonitor.attachCamera(mCamera, mSelectedChannel);

            mSoftMonitor.SetOnMonitorClickListener(this);

            mSoftMonitorLayout.setVisibility(View.VISIBLE);
        }
    }

    // set loading and offline layout visibility
    private void setLoadingLayoutStatu(int v, int t) {

        // v is the loading view and t the offline view. When the two differ, one overlay is shown,
        // so the stored video size is cleared and the next frame triggers reScaleMonitor.
        // (VISIBLE, GONE) clears it; (GONE, GONE) does not.
        if (v != t) {
            mVideoWidth = 0;
            mVideoHeight = 0;
        }
        // Each visibility is set only when it changes.
        if (ll_loading != null
                && ll_loading.getVisibility() != v) {
            ll_loading.setVisibility(v);
        }
        if (rl_notline != null
                && rl_notline.getVisibility() != t) {
            rl_notline.setVisibility(t);
        }

    }

    // re-scale monitor
    private void reScaleMonitor() {

        Log.i("Zed", " reScaleMonitor ");
        // Returns while the Camera class has no view size yet. Otherwise it posts to the handler,
        // so the views change on its thread even when called from a frame callback.
        if( Camera.view_Height ==0 ||  Camera.view_Width == 0)
            return;
        handler.post(new Runnable() {

            @Override
            public void run() {
                setLoadingLayoutStatu(View.GONE, View.GONE);
                if (btn_more_snapshot != null)
                    btn_more_snapshot.setEnabled(true);

                if(btn_pl_switch != null){
                    btn_pl_switch.setVisibility(View.VISIBLE);
                    if (LiveViewActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        btn_pl_switch.setVisibility(View.GONE);
                }

                // Marks the status connected only when both the session and the selected channel
                // are up.
                if (mCamera.isSessionConnected()
                        && mCamera.isChannelConnected(mSelectedChannel)) {

                    mConnStatus = getText(R.string.connstus_connected)
                            .toString();
                    if(txtConnectionStatus != null){
                        txtConnectionStatus.setText(mConnStatus);
                        txtConnectionStatus.setBackgroundResource(R.drawable.tutk_bg_online);
                    }

                }
            }
        });
    }

    // Monitor click action
    @Override
    public void OnClick() {

        // Monitor taps toggle the title and tool bars with slide animations, in landscape only;
        // portrait taps do nothing here.
        Configuration config = this.getResources().getConfiguration();
        int ori = config.orientation;
        if (ori != Configuration.ORIENTATION_PORTRAIT) {
            if(isShowToolBar){
                isShowToolBar = false;
                if (toolbar_layout != null) {
                    toolbar_layout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this,
                            R.anim.bottombar_slide_hide));

                    toolbar_layout.setVisibility(View.GONE);
                    Log.i("OnClick", " isShowToolBar "+isShowToolBar);
                }

                if (layoutTitleBar != null) {
                    layoutTitleBar.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this,
                            R.anim.topbar_slide_hide));

                    layoutTitleBar.setVisibility(View.GONE);
                    Log.i("OnClick", " isShowToolBar "+isShowToolBar);
                }

            }else{
                isShowToolBar = true;

                if (toolbar_layout != null) {
                    toolbar_layout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this,
                            R.anim.bottombar_slide_show));

                    toolbar_layout.setVisibility(View.VISIBLE);
                    Log.i("OnClick", " isShowToolBar "+isShowToolBar);
                }

                if (layoutTitleBar != null) {
                    layoutTitleBar.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this,
                            R.anim.topbar_slide_show));

                    layoutTitleBar.setVisibility(View.VISIBLE);
                    Log.i("OnClick", " isShowToolBar "+isShowToolBar);
                }

            }
        }
    }

    @Override
    public void OnSnapshotComplete(String filePath) {
        Log.i("SmartDVR", "filepath " + filePath + " mFilePath " + mFilePath);
        // Compares the paths ignoring case. Only a match goes to the media scanner, whose
        // completion posts STS_SNAPSHOT_SCANED.
        if (filePath.equalsIgnoreCase(mFilePath)) {
            MediaScannerConnection.scanFile(this, new String[] { mFilePath.toString() },
                    new String[] { "image/*" },
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                            Message msg = handler.obtainMessage();
                            msg.what = STS_SNAPSHOT_SCANED;
                            handler.sendMessage(msg);
                        }
                    });
        }
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int sType,
                                  byte[] data) {

        // Forwards only replies from the current camera, with the reply type as what and the
        // payload under data.
        if (mCamera == camera) {
            Bundle bd = new Bundle();
            bd.putInt("avChannel", avChannel);
            bd.putByteArray("data", data);
            Message msg = handler.obtainMessage();
            msg.what = sType;
            msg.setData(bd);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
                                 int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

        // Stores the stream counters for the selected channel. The posted code 99 has no case in
        // handleMessage, so the message runs only the code before and after the switch.
        if (mCamera == camera
                && avChannel == mSelectedChannel) {
            mVideoFPS = frameRate;
            mVideoBPS = bitRate;
            mOnlineNm = onlineNm;
            mFrameCount = frameCount;
            mIncompleteFrameCount = incompleteFrameCount;
            Bundle bd = new Bundle();
            bd.putInt("avChannel", avChannel);
            Message msg = handler.obtainMessage();
            msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
            msg.setData(bd);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

        // No channel goes into the Bundle, so the handler reads channel 0.
        if (mCamera == camera) {
            Bundle bd = new Bundle();
            Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bd);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void zoomSurface(float scale) {

        // Reads the screen size, then centres the hard monitor on the UI thread.
        // LANDSCAPE_COL_MAJOR puts (screen height - view height) / 2 on top, e.g. (1080 - 720) / 2
        // = 180. LANDSCAPE_ROW_MAJOR puts half the width difference on the left. Negative values
        // are clamped to 0.
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        MonitorWidth = point.x;
        MonitorHeight = point.y;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                BigDecimal bd = new BigDecimal(scale);

                // Assumes mHardMonitor is set and sits in a LinearLayout, since its params are
                // cast to LinearLayout.LayoutParams.
                LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) ((SurfaceView) mHardMonitor)
                        .getLayoutParams();

                paddingLeft = 0;
                paddingTop = 0;

                if (mFrameMode == FrameMode.LANDSCAPE_COL_MAJOR) {
                    paddingTop = (MonitorHeight - Params.height) / 2;
                    if (paddingTop < 0)
                        paddingTop = 0;
                } else if (mFrameMode == FrameMode.LANDSCAPE_ROW_MAJOR) {
                    paddingLeft = (MonitorWidth - Params.width) / 2;
                    if (paddingLeft < 0)
                        paddingLeft = 0;
                }

            }
        });
    }

    private void initCameraList(boolean shouldConnect) {
        // With shouldConnect true, it empties both static lists and reloads up to 12 device rows
        // in _id order, with the limit carried in the orderBy argument. With false, the lists are
        // left as they are.
        if (shouldConnect) {
            CameraList.clear();
            DeviceList.clear();
            DatabaseManager databaseManager = new DatabaseManager(this);
            SQLiteDatabase db = databaseManager.getReadableDatabase();
            Cursor c = db.query("device", new String[] {"_id",
                            "dev_nickname",
                            "dev_uid",
                            "dev_name",
                            "dev_pwd",
                            "view_acc",
                            "view_pwd",
                            "event_notification",
                            "camera_channel",
                            "snapshot",
                            "ask_format_sdcard"
                            },
                            null, null, null, null,
                    "_id LIMIT 12");

            // Each row yields a MyCamera and a DeviceInfo appended at the same index. A null or
            // empty snapshot blob leaves the bitmap null.
            while (c.moveToNext()) {
                long dbid = c.getLong(0);
                String nickName = c.getString(1);
                String uid = c.getString(2);
                String view_acc = c.getString(5);
                String view_pwd = c.getString(6);
                int arm = c.getInt(7);
                int channelCount = c.getInt(8);
                byte[] enSnapshot = c.getBlob(9);
                int askFormatSDCard = c.getInt(10);

                Bitmap bitmap = null;
                if (enSnapshot != null && enSnapshot.length > 0)
                    bitmap = DatabaseManager
                            .getBitmapFromByteArray(enSnapshot);

                MyCamera camera = new MyCamera(nickName, uid, view_acc,
                        view_pwd);

                DeviceInfo device = new DeviceInfo(dbid, camera.getUUID()
                        , nickName // device nickname(user edit)
                        , uid // camera uid
                        , view_acc // view account
                        , view_pwd // view password
                        , ""
                        , arm, channelCount, bitmap);
                // Only the stored value 1 turns the format tip on.
                device.ShowTipsForFormatSDCard = (askFormatSDCard == 1);

                DeviceList.add(device);
                CameraList.add(camera);
                // Creates Image/<uid> for each device, parent first; imagePath below points into
                // this folder.
                File imageFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Image/");
                File imageFolderUID = new File(imageFolder.getAbsolutePath() + "/"+uid);

                if (!imageFolder.exists()) {
                    try {
                        imageFolder.mkdir();
                    } catch (SecurityException e) {
                    }
                }
                if (!imageFolderUID.exists()) {
                    try {
                        imageFolderUID.mkdir();
                    } catch (SecurityException e) {
                    }
                }

                // Set on the first row only, so after the loop it names the first device's thumbnail.
                if (DeviceList.size() == 1)
                    imagePath = imageFolderUID.getAbsolutePath() + "/thumbnail.jpg";
            }
            // An empty table leaves both lists empty and imagePath unchanged, and onCreate then
            // opens the empty-device page.
            c.close();
            db.close();
        }
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean attachImage) {

        Log.i("receiveFrame", "receiveFrameData");

        // Frames for other channels are ignored here. A size change, including the first frame
        // after the size was cleared, rescales the view and asks once per resume for the thumbnail
        // snapshot. The first frame also posts the password check.
        if (bmp != null && avChannel == mSelectedChannel){
            if (this.mVideoWidth != bmp.getWidth() ||
                    this.mVideoHeight != bmp.getHeight()) {
                this.mVideoWidth = bmp.getWidth();
                this.mVideoHeight = bmp.getHeight();
                reScaleMonitor();
                if(!isWatingSapshot){
                    Log.i("SmartDVR","STS_WAITING_SNAPSHOT");
                    isWatingSapshot = true;
                    handler.sendEmptyMessage(STS_WAITING_SNAPSHOT);
                }
            }

            if (!isCheckedpwd) {
                isCheckedpwd = true;
                handler.sendEmptyMessage(STS_CHECKING_PWD);
            }
        }

        // attachImage is handled for any channel, and the cast assumes the camera is a MyCamera.
        if(attachImage) {
            Log.i("March debug", " ATTACH_IMAGE ");
            Bundle bd = new Bundle();
            bd.putString("requestDevice", ((MyCamera)camera).getUUID());
            Message msg = handler.obtainMessage();
            msg.what = ATTACH_IMAGE;
            msg.setData(bd);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf,
                                              int length, int format, byte[] mColorData, boolean flag, int size) {

        // Only an object of exactly the MediaCodecMonitor class counts, not a subclass. A changed
        // decoder size rescales the view.
        if (mHardMonitor != null && mHardMonitor.getClass().equals(MediaCodecMonitor.class)) {
            if (mVideoWidth != ((MediaCodecMonitor)mHardMonitor).getVideoWidth() || mVideoHeight != ((MediaCodecMonitor)mHardMonitor).getVideoHeight()) {

                this.mVideoWidth = ((MediaCodecMonitor)mHardMonitor).getVideoWidth();
                this.mVideoHeight = ((MediaCodecMonitor)mHardMonitor).getVideoHeight();

                reScaleMonitor();
            }
        }
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

        // Forwards channel results only for the current camera and the selected channel, with the
        // result code as what.
        if (mCamera == camera && avChannel == mSelectedChannel) {
            Bundle bd = new Bundle();
            bd.putInt("avChannel", avChannel);
            Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bd);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void Unavailable() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // In portrait, Back quits, and the break then lets super.onKeyDown handle the key as
            // well. In landscape, Back requests portrait and consumes the key.
            case KeyEvent.KEYCODE_BACK:
                Configuration mConfiguration = this.getResources().getConfiguration();
                int ori = mConfiguration.orientation;
                if (ori == Configuration.ORIENTATION_PORTRAIT) {
                    quit();
                    break;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                reScaleMonitor();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
