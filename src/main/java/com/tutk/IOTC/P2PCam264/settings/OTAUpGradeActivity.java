/*
 * Runs a firmware update for the first camera in the live-view list. On start it reuses a cached
 * download link, or asks OTAHelper for the newest version and shows that version and the upgrade
 * button. Confirming the upgrade starts OTADownloadThread, which writes the file to external
 * storage and posts progress and end messages to the main-thread handler. The end message hands
 * the file path to the camera. Send progress and the final result come back through the OTA and
 * IOTC listener callbacks. Cancelling stops both the download and the camera-side upgrade, then
 * disconnects the camera after a delay.
 */
package com.tutk.IOTC.P2PCam264.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.naveco.dvr.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.IRegisterOTAListener;
import com.tutk.IOTC.P2PCam264.DELUX.LiveViewActivity;
import com.tutk.IOTC.P2PCam264.object.DeviceInfo;
import com.tutk.IOTC.P2PCam264.object.MyCamera;
import com.tutk.IOTC.P2PCam264.object.OTAHelper;
import com.tutk.IOTC.PackageManage.DatabaseManager;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.dialog.Custom_Download_Dialog;
import com.tutk.IOTC.dialog.Custom_OkCancle_Dialog;
import com.tutk.IOTC.dialog.Custom_Ok_Dialog;
import com.tutk.IOTC.dialog.Custom_Prompt_Dialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OTAUpGradeActivity extends Activity implements IRegisterIOTCListener,
        IRegisterOTAListener {
    /**
     * Message codes for the handler. They only need to differ from each other; OTADownloadThread
     * and the download dialog callbacks both post them.
     */
    public static final int STS_DOWNLoad_END = 512;
    public static final int STS_DOWNLoad_PROCESS = 409;
    public static final int STS_DOWNLoad_CANCEL = 513;
    public static final int STS_DOWNLoad_DISMISS = 514;
    /**
     * Delay in milliseconds (6 seconds) between showing the cancel prompt and the
     * STS_DOWNLoad_DISMISS step that stops and disconnects the camera.
     */
    public static final long CANCEL_TIME = 6000;

    /**
     * Set from the device's end-of-transfer reply and read later by that dialog's click listener,
     * which clears stored devices only on success.
     */
    private boolean isOTASuceed = false;

    /**
     * Once a cancel has been handled this stays true for the life of the activity. A later
     * finished download then reconnects the camera before the upgrade starts.
     */
    private boolean isCancelOTA = false;

    private ImageButton btnUpgrade;
    private TextView tvVer;
    /**
     * Static, so the link found by OTAHelper outlives this activity within the process. onCreate
     * skips the version lookup when both downloadlink and downloadver are already set.
     */
    public static String downloadlink = null;
    public static String downloadver = null;
    public static String downloaddesc = null;
    public static String downloadtime = null;
    public static String downloadsize = null;
    private OTAHelper mOTAHelper;

    private DeviceInfo mDevice;

    private MyCamera mCamera;

    /**
     * Firmware version reported by the device. It stays null when there is no network, and the
     * click handler then takes the no-upgrade branch.
     */
    private String thisVer;

    private Custom_Download_Dialog mDownloadDialog;

    private Custom_Ok_Dialog mOkDialog;

    private OTADownloadThread mOTADownloadThread;

    private Custom_Prompt_Dialog mPromptDialog;

    /**
     * getOTAVersion is called before setOnResponse. The listener is therefore attached only after
     * the request starts. Result hops to the UI thread because it touches views.
     */
    private void initOTAHelper() {
        mOTAHelper = new OTAHelper();
        mOTAHelper.getOTAVersion();
        mOTAHelper.setOnResponse(new OTAHelper.OnResponse() {

            @Override
            public void Fail() {
            }

            @Override
            public void Result(final String app_ver, String desc, String title, final String url,
                    final String ver, String releaseTime, String appSize) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.i("SmartDVR", "app_ver " + app_ver + " url " + url + "ver " + ver);
                        if (tvVer != null) {
                            tvVer.setText(ver);
                        }
                        downloadlink = url;
                        if (btnUpgrade != null)
                            btnUpgrade.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Running total of bytes the camera reports as sent, summed in sendOTADataProcess and compared
     * there with the file length.
     */
    private long mTotalsend = 0;

    /**
     * Treats the text in tvVer as the offered version. An upgrade is offered only when
     * compareVersion ranks it above the device's firmware. For example, "1.2.0" against "1.1.9"
     * opens the confirm dialog. An equal version, or a null thisVer, opens a single OK dialog
     * instead.
     */
    public View.OnClickListener btnUpgradeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Compare the offered and the installed firmware version
            String strOD = tvVer.getText().toString().trim();
            if (thisVer != null
                    && EditDeviceActivity.compareVersion(strOD, thisVer) > 0)
            {
                String info = getString(R.string.txt_ota_update) + "\n"
                        + getString(R.string.txt_new_version) + tvVer.getText().toString() + "\n"
                        + getString(R.string.txt_ota_remind01) + "\n"
                        + getString(R.string.txt_ota_remind02);
                Custom_OkCancle_Dialog m_Custom_OkCancle_Dialog = new Custom_OkCancle_Dialog(
                        OTAUpGradeActivity.this, info);
                m_Custom_OkCancle_Dialog.getWindow().setWindowAnimations(
                        R.style.setting_dailog_animstyle);
                m_Custom_OkCancle_Dialog.show();
                Custom_OkCancle_Dialog
                        .SetDialogListener(new Custom_OkCancle_Dialog.OkCancelDialogListener() {
                            @Override
                            public void cancel() {
                            }

                            @Override
                            public void ok() {

                                // Any earlier copy of the fixed-name image is removed before the
                                // thread starts. The thread itself also deletes and recreates the
                                // file.
                                String name = Environment.getExternalStorageDirectory().toString()
                                        + "/FWSL508A.bin";
                                File f = new File(name);
                                if (f.exists()) {
                                    f.delete();
                                }
                                mOTADownloadThread = new OTADownloadThread(
                                        downloadlink, Environment
                                                .getExternalStorageDirectory().toString());
                                mOTADownloadThread.start();
                                mDownloadDialog = new Custom_Download_Dialog(
                                        OTAUpGradeActivity.this, "", true);
                                mDownloadDialog.init(1, 1, 0, 0);
                                mDownloadDialog.getWindow().setWindowAnimations(
                                        R.style.setting_dailog_animstyle);
                                mDownloadDialog.show();
                                // Both the back key and the dialog's cancel button go through the
                                // same STS_DOWNLoad_CANCEL path on the handler.
                                Custom_Download_Dialog
                                        .SetDialogListener(new Custom_Download_Dialog.DownLoadCancelListener() {
                                            @Override
                                            public void BackListen() {
                                                handler.sendEmptyMessage(STS_DOWNLoad_CANCEL);

                                            }

                                            @Override
                                            public void Downloadcancel() {
                                                handler.sendEmptyMessage(STS_DOWNLoad_CANCEL);
                                            }

                                        });
                            }
                        });

            } else {
                Custom_Ok_Dialog mCustom_OK_Dialog = new Custom_Ok_Dialog(OTAUpGradeActivity.this,
                        getString(R.string.txt_ota_update) + "\n"
                                + getString(R.string.txt_ota_remind05), getString(R.string.ok));
                mCustom_OK_Dialog.getWindow()
                        .setWindowAnimations(R.style.setting_dailog_animstyle);
                mCustom_OK_Dialog.show();
            }
        }
    };

    /**
     * Downloads the firmware to writepath/FWSL508A.bin off the main thread. It reports to the
     * activity only through handler messages. bRunning is the stop flag, set from outside by
     * stopThread.
     */
    public class OTADownloadThread extends Thread {
        public String downloadurl, writepath;
        public boolean bRunning = false;

        public OTADownloadThread(String aurl, String apath) {
            downloadurl = aurl;
            writepath = apath;
            bRunning = true;
        }

        public void stopThread() {
            bRunning = false;
        }

        @Override
        public void run() {
            super.run();
            long download_size = 0;
            // A link that URLUtil does not treat as http or https makes run return without writing
            // a file or posting any message.
            if (URLUtil.isNetworkUrl(downloadurl)) {
                byte buffer[] = new byte[1024];
                HttpURLConnection httpcon = null;
                int read_size = 0;
                BufferedInputStream bufferedis = null;
                FileOutputStream fileop = null;
                try {
                    URL url = new URL(downloadurl);
                    httpcon = (HttpURLConnection) url.openConnection();
                    httpcon.connect();
                    File file = new File(writepath + "/FWSL508A.bin");
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    fileop = new FileOutputStream(file);
                    InputStream is = httpcon.getInputStream();
                    if (null != is) {
                        bufferedis = new BufferedInputStream(is);
                        download_size = 0;
                        try {
                            // The loop ends at end of stream or when bRunning drops. A failed
                            // write clears bRunning, but that chunk is still counted and reported
                            // before the loop exits.
                            while ((read_size = bufferedis.read(buffer)) > 0
                                    && bRunning == true) {
                                try {
                                    fileop.write(buffer, 0, read_size);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    bRunning = false;
                                }
                                download_size += read_size;
                                Bundle bundle = new Bundle();
                                // Each message carries only this chunk's size, not the running
                                // total. The handler passes it straight to the progress dialog.
                                bundle.putInt("read", read_size);
                                Message message = handler.obtainMessage();
                                message.what = STS_DOWNLoad_PROCESS;
                                message.setData(bundle);
                                handler.sendMessage(message);

                            }

                            sleep(200);
                            // END is posted only if the loop was not stopped. A cancel or a failed
                            // write therefore never starts the camera upgrade.
                            if (bRunning == true) {
                                Bundle bundle = new Bundle();
                                bundle.putLong("FW_size", download_size);
                                Message message = handler.obtainMessage();
                                message.what = STS_DOWNLoad_END;
                                message.setData(bundle);

                                // The cancel path disconnects the camera, so a download finishing
                                // after an earlier cancel first reconnects. It starts channel 0
                                // with the stored view account, and END is held back by 1000 ms
                                // after the reconnect is issued.
                                if (isCancelOTA) {
                                    // connect Camera
                                    mCamera.connect(mCamera.getUID());
                                    mCamera.start(0,
                                            mDevice.View_Account, mDevice.View_Password);
                                    handler.sendMessageDelayed(message, 1000);
                                } else {
                                    handler.sendMessage(message);

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A null stream returns early, but the finally block below still runs and
                        // closes the output file.
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {

                        if (fileop != null) {
                            fileop.flush();
                            fileop.close();
                        }
                        if (bufferedis != null) {
                            bufferedis.close();
                        }
                        // Clearing the flag here also marks the thread as finished for anyone
                        // reading bRunning.
                        bRunning = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.i("MarchOTA", "OTA dow OK" + download_size);
            }
        }
    }

    /**
     * Created during field initialization on the main thread, so every message, including those
     * posted from OTADownloadThread, is handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            // Both keys are read for every message. A message without them yields 0, so CANCEL and
            // DISMISS just ignore these values.
            int read_size = data.getInt("read");
            long file_size = data.getLong("FW_size");
            switch (msg.what) {
                case STS_DOWNLoad_PROCESS:
                    if (mDownloadDialog != null)
                        mDownloadDialog.updateStatus(read_size, 6680000);
                    break;
                case STS_DOWNLoad_END: {
                    String path = Environment.getExternalStorageDirectory()
                            .toString() + "/FWSL508A.bin";

                    Log.i("Zed", " path ===== " + path);
                    // Uses the same external-storage path the thread wrote to. The file size in
                    // the message bundle is not used here.
                    mCamera.startOTAUpgrade(0, path);
                }
                    break;
                case STS_DOWNLoad_CANCEL: {
                    // Cancels both stages, because a cancel may come during the HTTP download or
                    // while the camera is receiving the file.
                    isCancelOTA = true;
                    mOTADownloadThread.stopThread();
                    mCamera.stoptOTAUpgrade();
                    // The prompt is built once and reused. It cannot be dismissed by the user,
                    // only by the delayed DISMISS message.
                    if (null == mPromptDialog) {
                        mPromptDialog = new Custom_Prompt_Dialog(OTAUpGradeActivity.this,
                                getString(R.string.txt_upgrade_cancel));
                        mPromptDialog.setCanceledOnTouchOutside(false);
                        mPromptDialog.setCancelable(false);
                    }
                    mPromptDialog.show();
                    Message msgStopOTA = handler.obtainMessage(STS_DOWNLoad_DISMISS);
                    handler.sendMessageDelayed(msgStopOTA, CANCEL_TIME);

                }
                    break;

                case STS_DOWNLoad_DISMISS: {
                    if (null != mPromptDialog) {
                        mPromptDialog.dismiss();
                    }
                    // Runs CANCEL_TIME after a cancel. It stops channel 0 and disconnects, and a
                    // later finished download then reconnects through the isCancelOTA path in the
                    // thread.
                    mCamera.stop(0);
                    mCamera.disconnect();
                    break;
                }
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Unify Title bar
        ActionBar actionBar = getActionBar();
        // The custom title view is looked up before setContentView, since the action bar custom
        // view is reachable through findViewById at this point.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.tutk_titlebar);
        TextView textview = (TextView) findViewById(R.id.bar_text);
        textview.setText(getString(R.string.txt_ota_update));
        textview.setTextColor(getResources().getColor(R.color.app_title));

        ImageButton mBack_ImageButton = (ImageButton) findViewById(R.id.bar_left_ibtn);
        mBack_ImageButton.setVisibility(View.VISIBLE);
        mBack_ImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                quit(false);
            }
        });
        setContentView(R.layout.ota_activity);
        // Always works on the first entry of the shared live-view lists, which must not be empty
        // here.
        mCamera = LiveViewActivity.CameraList.get(0);
        mDevice = LiveViewActivity.DeviceList.get(0);
        tvVer = (TextView) findViewById(R.id.tvVer);
        btnUpgrade = (ImageButton) findViewById(R.id.btnUPgrade);
        btnUpgrade.setOnClickListener(btnUpgradeListener);

        // The button stays hidden until a version is known, either from the cached static fields
        // or from the OTAHelper result.
        btnUpgrade.setVisibility(View.INVISIBLE);

        // Registered before any download can start, so progress and end-of-transfer events reach
        // this activity. Both are undone in quit and in onDestroy.
        mCamera.registerOTAListener(this);
        mCamera.registerIOTCListener(this);

        if (LiveViewActivity.isSDCardValid()) {
            
            if (mDevice != null) {
            	
                if (!isNetworkAvailable(OTAUpGradeActivity.this)) {
                    tvVer.setText(getString(R.string.txt_no_network));
                } else {
                    thisVer = mDevice.FWversion;

                    if (null != downloadlink && null != downloadver) {
                        btnUpgrade.setVisibility(View.VISIBLE);
                        tvVer.setText(downloadver);
                    } else {
                        tvVer.setText(getString(R.string.txt_scanning));
                        initOTAHelper();
                    }
                }
            } else {
                Toast.makeText(this, getString(R.string.txt_ota_remind07), Toast.LENGTH_SHORT)
                        .show();
            }

        } else {
            Toast.makeText(this, getString(R.string.txt_ota_remind06), Toast.LENGTH_SHORT).show();
            btnUpgrade.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true only when there is an active network that is connected and reports itself
     * available. No active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    @Override
    public void OTAErrror(int errorCode) {
        Log.i("OTAErrror", "OTAErrror " + errorCode);
    }

    @Override
    protected void onDestroy() {
        mCamera.unregisterOTAListener(this);
        mCamera.unregisterIOTCListener(this);
        super.onDestroy();
    }

    /**
     * Stops any running download and sets the result before finishing. RESULT_OK is used only
     * after a successful upgrade reply.
     */
    public void quit(boolean sucessful) {
        mCamera.unregisterOTAListener(this);
        mCamera.unregisterIOTCListener(this);

        if (mOTADownloadThread != null) {
            mOTADownloadThread.stopThread();
        }
        if (sucessful)
            setResult(RESULT_OK);
        else
            setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean isKeyFrame) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length,
            int type, byte[] infobuf, boolean isKeyFrame, int frameNO) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate,
            int onlineNm, int frameCount, int incompleteFrameCount) {
    }

    /**
     * Only the end-of-transfer reply is handled. The result is a little-endian int at byte offset
     * 4 of the payload, and 0 means the device accepted the firmware.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int type, final byte[] data) {
        // 1847: IOTYPE_SL_SENDOTAFILE_END
        if (1847 == type) {
            if (0 > data.length)
                return;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    int result = Packet.byteArrayToInt_Little(data, 4);
                    Log.i("SmartDVR", "IOTYPE_SL_SENDOTAFILE_END result " + result);
                    String content = "";
                    if (result == 0) {
                        isOTASuceed = true;
                        content = getString(R.string.txt_ota_remind04) + "\n"
                                + getString(R.string.txt_ota_remind03);
                    } else {
                        isOTASuceed = false;
                        content = getString(R.string.txt_ota_remind08);
                    }
                    // Closes the success dialog that sendOTADataProcess may already have shown, so
                    // only one result dialog stays up.
                    if (null != mOkDialog) {
                        mOkDialog.dismiss();
                    }
                    mOkDialog = new Custom_Ok_Dialog(OTAUpGradeActivity.this, content,
                            getString(R.string.ok));
                    mOkDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    mOkDialog.show();
                    Custom_Ok_Dialog.registDialogListener(new Custom_Ok_Dialog.DialogListener() {

                        @Override
                        public void click(int flag) {

                            // On success the saved devices and both shared lists are cleared, and
                            // the activity closes with RESULT_OK. After a failure the click only
                            // closes the dialog flow.
                            if (isOTASuceed) {
                                DatabaseManager managerDB = new DatabaseManager(OTAUpGradeActivity.this);
                                managerDB.deleteData();
                                LiveViewActivity.CameraList.clear();
                                LiveViewActivity.DeviceList.clear();
                                if (mCamera != null) {
                                    mCamera.disconnect();
                                }
                                quit(true);
                            }

                        }
                    });
                }
            });

        }
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void sendOTADataProcess(final long rcv, final long fileLen) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mDownloadDialog != null) {
                    // The dialog is given twice the file length as its total, so the send phase
                    // fills it from the point the download left off.
                    mDownloadDialog.updateStatus((int) rcv, fileLen * 2);
                    Log.i("SmartDVR", "sent " + rcv + " fileLen " + fileLen);
                    mTotalsend += rcv;
                    if (fileLen == mTotalsend) {
                        mDownloadDialog.dismiss();
                        mOkDialog = new Custom_Ok_Dialog(OTAUpGradeActivity.this,
                                getString(R.string.txt_ota_remind04), getString(R.string.ok));
                        mOkDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                        mOkDialog.show();
                    }
                }
            }
        });
    }
}
