/*
 * Lists nearby Wi-Fi networks whose SSID contains "CAR-DVR", lets the user join one, and ends the
 * screen only after the phone's current network passes a check. On create it turns off any hotspot
 * and, if Wi-Fi is off, turns it on and waits for the enabled broadcast before it scans and fills
 * the list through ResultAdapter. Tapping an entry starts a join on a worker thread in
 * connectToWifi. The join's outcome and the connectivity broadcasts reach the UI thread only as
 * numbered messages to uiCallback. currentSsid is shared by every path: it is the join target and
 * the row the adapter marks. receiverRegistered records whether wifiReceiver is registered, so
 * pause, resume and the join paths register and unregister it in step.
 */
package com.tutk.RTSP.P2PCam264.DELUX;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tortetec.module.function.NovatekAPI;
import com.tortetec.util.ParseResult;
import com.tools.wifiListener.WifiAdmin;
import com.tutk.RTSP.dialog.Custom_Ok_Dialog;
import com.tutk.RTSP.dialog.Custom_Prompt_Dialog;
import com.tutk.RTSP.dialog.Custom_Pwd_Dialog;

import java.util.ArrayList;
import java.util.List;

public class LanWifiSearchActivity extends Activity {
    public static final String logTag = "LanWifiAdmin";
    private WifiAdmin wifiAdmin;
    /**
     * Filtered scan results. ResultAdapter wraps this same list, and row positions from clicks and
     * password dialogs index into it, so it is cleared and refilled in place rather than replaced.
     */
    private List<ScanResult> scanResults = new ArrayList();
    private ResultAdapter resultAdapter;
    private ListView listView;
    /**
     * Passed as the last argument to the failure dialogs (messages 90 and 110), while the
     * no-result dialog (message 80) gets requestCode.
     */
    private final int invalidCode = -1;
    private final int requestCode = 1001;
    /**
     * The network being joined, or the network the phone is on, with quotes stripped.
     * ResultAdapter calls equals on it, so it must be non-null before the first row is drawn.
     * refreshWifiList sets it before the adapter is created.
     */
    private String currentSsid;

    private ImageButton backButton;
    private ImageButton refreshButton;
    private Handler uiHandler;

    /**
     * Pairs an SSID with a password. The delay argument is accepted but not stored.
     */
    private class PendingConnection {
        public String ssid;
        public String password;
        public PendingConnection(String ssid, String password, int delay){
            this.ssid=ssid;
            this.password=password;
        }
    }

    private List<PendingConnection> pendingConnections = new ArrayList();

    private WifiStateReceiver wifiReceiver;
    private IntentFilter scanFilter;
    /**
     * Stays true through onPause, which unregisters without clearing it, so onResume knows to
     * register the receiver again with scanFilter.
     */
    private boolean receiverRegistered = false;
    /**
     * False only from the moment onCreate turns Wi-Fi on until the first list refresh after the
     * enabled broadcast. It selects which branch of WifiStateReceiver.onReceive runs.
     */
    private boolean wifiReady = true;
    private boolean closeWifiOnFinish = false;

    private Custom_Prompt_Dialog promptDialog = null;
    private LinearLayout contentLayout;

    /**
     * Works through the dialog's shared instance rather than the promptDialog field, so it closes
     * whichever prompt is showing. It does nothing when none is shown.
     */
    private void dismissPrompt() {
       if(Custom_Prompt_Dialog.getInstance() != null && Custom_Prompt_Dialog.getInstance().isShowing()) {
           Custom_Prompt_Dialog.getInstance().dismiss();
       }
    }

    /**
     * Written by the connect worker thread. It is true only after addNetwork accepted the
     * configuration in one of the attempts.
     */
    boolean connecting = false;

    /**
     * Runs on a worker thread. It builds a configuration, where an empty password selects type 1
     * and any other selects type 3. It then makes up to three attempts to add and enable it. On
     * failure it posts 110. On success it posts 100 itself only if the phone already reports the
     * target SSID. Otherwise WifiStateReceiver posts 100 when the connectivity broadcast shows the
     * target.
     */
    private void connectToWifi(String mSSID, String passwords) {
        Log.d(logTag, "Change WiFi = "+mSSID+" pwd = ***");
        WifiConfiguration wifiConfig;
        // passwords must not be null. Callers pass either "" for the SGM_DVR branch or a password
        // that passed the dialog's checks.
        if(passwords.length()==0) {
            wifiConfig = wifiAdmin.CreateWifiInfo(mSSID, "", 1);
        } else {
            wifiConfig = wifiAdmin.CreateWifiInfo(mSSID, passwords, 3);
        }

        connecting = false;
        // Each attempt turns Wi-Fi on again before addNetwork. If CreateWifiInfo returned null,
        // all three passes only log, connecting stays false, and 110 follows.
        for (int i = 0; i<3; i++) {
            if (wifiConfig != null) {
                wifiAdmin.openWifi();
                if(wifiAdmin.addNetwork(wifiConfig, true)) {
                    Log.d(logTag, "Change WiFi success");
                    connecting = true;
                    break;
                } else {
                    Log.d(logTag, "Can not ADD the SSID");
                    connecting = false;
                }
            } else {
                Log.d(logTag, "WiFiAdmin err");
                connecting = false;
            }
        }
        // Example: the target is CAR-DVR_A and getSSID returns the name wrapped in double quotes.
        // Stripping the quotes gives CAR-DVR_A, which matches, so the check starts here. If the
        // phone is still on another network, nothing is posted here and the still-registered
        // receiver takes over.
        if(connecting) {
            Log.i(logTag, "wifi 1 "+currentSsid);
            String ssid = wifiAdmin.getSSID();
            Log.d("shen", "mSSID "+ currentSsid);
            if(ssid!=null) {
                ssid = ssid.replace("\"", "");
            } else {
                ssid = "";
            }
            if(ssid.equals(currentSsid)) {
                // Takes the same lock as WifiStateReceiver's connectivity branch, so the two paths
                // do not unregister at the same moment. The catch covers the receiver having been
                // unregistered already, which unregisterReceiver reports with
                // IllegalArgumentException.
                synchronized (LanWifiSearchActivity.this) {
                    try {
                        unregisterReceiver(wifiReceiver);
                        receiverRegistered = false;
                    }catch (IllegalArgumentException e){
                        e.printStackTrace();
                    }
                }
                Log.i(logTag, "wifi 22 "+currentSsid);
                uiHandler.obtainMessage(100).sendToTarget();
            }
        } else {
            uiHandler.obtainMessage(110).sendToTarget();
        }
    }

    /**
     * Runs on the main thread, because uiHandler is created in onCreate. Each message first makes
     * the list visible again, which undoes the hiding done while scanning or joining. Returning
     * false lets the Handler's own handleMessage run too.
     */
    private Handler.Callback uiCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            contentLayout.setVisibility(View.VISIBLE);
            switch (msg.what) {
                // Either no CAR-DVR network was found, or the 20-second timeout from onCreate
                // fired before any refresh removed it. The list stays hidden behind the dialog.
                case 80:
                    dismissPrompt();
                    if(!isFinishing()) {
                        contentLayout.setVisibility(View.GONE);
                        Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(LanWifiSearchActivity.this, getString(R.string.txt_scanning_no_result),
                                getString(R.string.ok), requestCode);
                        dialog.setCanceledOnTouchOutside(false);
                        Custom_Ok_Dialog.registDialogListener(null);
                        dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                        dialog.show();
                    }
                    break;
                case 90:
                    dismissPrompt();
                    if(!isFinishing()) {
                        Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(LanWifiSearchActivity.this, getString(R.string.txt_add_device_fail),
                                getString(R.string.ok), invalidCode);
                        dialog.setCanceledOnTouchOutside(false);
                        Custom_Ok_Dialog.registDialogListener(null);
                        dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                        dialog.show();
                    }
                    break;
                // The phone is on the chosen network. The check runs with closeWifiOnFail false,
                // so a failed check shows the 110 dialog instead of closing the screen.
                case 100:
                    if(!isFinishing()) {
                        checkCurrentWifi(false);
                    }
                    break;
                // The real current SSID is read again so the check icon moves back to the network
                // the phone is actually on before the failure dialog appears.
                case 110:
                    dismissPrompt();
                    if(!isFinishing()) {
                        currentSsid = wifiAdmin.getSSID();
                        Log.d("shen", "mSSID "+ currentSsid);
                        if (currentSsid != null) {
                            currentSsid = currentSsid.replace("\"", "");
                        } else {
                            currentSsid = "";
                        }
                        resultAdapter.notifyDataSetChanged();
                        Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(LanWifiSearchActivity.this, getString(R.string.LanWifiSearch_Connection_failed),
                                getString(R.string.ok), invalidCode);
                        dialog.setCanceledOnTouchOutside(false);
                        Custom_Ok_Dialog.registDialogListener(null);
                        dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                        dialog.show();
                    }
                    break;
                // The current network passed the check. The prompt is closed and the screen
                // finishes with RESULT_OK.
                case 20:{
                    dismissPrompt();
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
                // Reached only from checkCurrentWifi(true), through back press or the title-bar
                // back button, when a CAR-DVR network gave no usable reply. Wi-Fi is turned off,
                // yet the result is still RESULT_OK.
                case 30:{
                    wifiAdmin.closeWifi();
                    setResult(RESULT_OK);
                    closeWifiOnFinish = false;
                    finish();
                    break;
                }
            }
            return false;
        }
    };

    /**
     * Decides whether the screen may close, based on the network the phone is on. An SSID
     * containing SGM_DVR, or any other SSID including "" when not connected, posts 20 at once. An
     * SSID containing CAR-DVR sends command 3016 on a worker thread, up to two times. The first
     * reply that is non-null and parses posts 20. If both fail, it posts 30 when closeWifiOnFail
     * is set, otherwise 110.
     */
    private void checkCurrentWifi(final boolean closeWifiOnFail) {
        currentSsid = wifiAdmin.getSSID();
        Log.d("shen", "mSSID "+ currentSsid);
        if (currentSsid != null) {
            currentSsid = currentSsid.replace("\"", "");
        } else {
            currentSsid = "";
        }
        if (currentSsid.contains("SGM_DVR")) {
            uiHandler.obtainMessage(20).sendToTarget();
        } else if(currentSsid.contains("CAR-DVR")){
            // The command runs off the main thread, and its result returns only as a handler
            // message.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String jsonString = NovatekAPI.sendCommand(3016, new String[]{}, false);
                    com.tortetec.util.ParseResult result = NovatekAPI.getParseResult(jsonString);
                    // Both the raw reply and its parsed form must be non-null. Example: the first
                    // reply is null and the second parses, so 20 is posted after the second try.
                    if(jsonString != null && result != null) {
                        uiHandler.obtainMessage(20).sendToTarget();
                    }
                    else {
                        String jsonString1 = NovatekAPI.sendCommand(3016, new String[]{}, false);
                        com.tortetec.util.ParseResult result1 = NovatekAPI.getParseResult(jsonString1);
                        if(jsonString1 != null && result1 != null) {
                            uiHandler.obtainMessage(20).sendToTarget();
                        }
                        else {
                            if (closeWifiOnFail){
                                uiHandler.obtainMessage(30).sendToTarget();
                            } else {
                                uiHandler.obtainMessage(110).sendToTarget();
                            }
                        }
                    }
                }
            }).start();
        } else {
            uiHandler.obtainMessage(20).sendToTarget();
        }
    }

    private void reserved(){
    }

    /**
     * super.onBackPressed is not called, so back acts exactly like the title-bar back button.
     */
    @Override
    public void onBackPressed(){
        // The network check decides how the screen ends, so leaving via back can still turn
        // Wi-Fi off through message 30.
        checkCurrentWifi(true);
    }

    /**
     * Runs on the main thread. It cancels any pending timeout (80), closes the prompt, and
     * re-enables the back button that the refresh button disabled. It starts a scan, then reads
     * getWifiList straight away, so the list holds whatever results are available at that moment.
     * An empty filtered list posts 80. Otherwise a new adapter and click listener are installed.
     */
    private void refreshWifiList() {
        uiHandler.removeMessages(80);
        dismissPrompt();
        contentLayout.setVisibility(View.VISIBLE);
        backButton.setEnabled(true);
        wifiAdmin.startScan();
        currentSsid = wifiAdmin.getSSID();
        Log.d("shen", "mSSID "+ currentSsid);
        if (currentSsid != null) {
            currentSsid = currentSsid.replace("\"", "");
        } else {
            currentSsid = "";
        }
        List<ScanResult> scanResultList = wifiAdmin.getWifiList();
        scanResults.clear();
        for (ScanResult result : scanResultList) {
            Log.i(logTag, "ssid=" + result.SSID + " enctype=" + result.capabilities);
            // Only non-empty names containing CAR-DVR pass. The SGM_DVR branch below is therefore
            // reached only for a name containing both substrings.
            if (result.SSID != null && !result.SSID.equals("") && result.SSID.contains("CAR-DVR")) {
                scanResults.add(result);
            }
        }
        if(scanResults.size() == 0) {
            uiHandler.obtainMessage(80).sendToTarget();
        } else {
            // The new adapter wraps the same scanResults list that was just refilled.
            resultAdapter = new ResultAdapter(LanWifiSearchActivity.this, scanResults);
            listView.setAdapter(resultAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick (AdapterView <?> parent, View view, int position, long id){
                    // The tapped SSID becomes the target at once. Every branch below, and the
                    // adapter's check icon, compare against it.
                    currentSsid = scanResults.get(position).SSID;

                    // SGM_DVR networks are joined as open networks, with "" as the password and no
                    // dialog.
                    if (currentSsid.contains("SGM_DVR")) {
                        promptDialog = Custom_Prompt_Dialog.getInstance();
                        if(promptDialog != null) {
                            promptDialog.updatestatus(getString(R.string.txt_add_wifi));
                        } else {
                            promptDialog = new Custom_Prompt_Dialog(LanWifiSearchActivity.this,
                                    getString(R.string.txt_add_wifi));
                        }
                        promptDialog.show();
                        String ssid = wifiAdmin.getSSID();
                        Log.d("shen", "mSSID "+ currentSsid);
                        if(ssid != null) {
                            ssid = ssid.replace("\"", "");
                        } else {
                            ssid = "";
                        }
                        // If the phone is already on the tapped network, the join is skipped and
                        // the check runs at once through 100.
                        if(ssid.equals(currentSsid)) {
                            if (receiverRegistered) {
                                unregisterReceiver(wifiReceiver);
                            }
                            receiverRegistered = false;
                            uiHandler.obtainMessage(100).sendToTarget();
                        } else {
                            // The receiver is registered on the main thread before the worker
                            // starts, so a connectivity broadcast that arrives during the join is
                            // not missed.
                            scanFilter.addAction(WifiStateReceiver.CONNECTIVITY_ACTION);
                            registerReceiver(wifiReceiver, scanFilter);
                            receiverRegistered = true;
                            Log.d(logTag, "password =  ,mSSID = " + currentSsid);

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    connectToWifi(currentSsid, "");
                                }
                            }).start();
                        }
                    } else if (currentSsid.contains("CAR-DVR")) {
                       String ssid = wifiAdmin.getSSID();
                        Log.d("shen", "mSSID "+ currentSsid);
                        if(ssid != null) {
                            ssid = ssid.replace("\"", "");
                        } else {
                            ssid = "";
                        }
                        if(ssid.equals(currentSsid)) {
                            promptDialog = Custom_Prompt_Dialog.getInstance();
                            if(promptDialog != null) {
                                promptDialog.updatestatus(getString(R.string.txt_add_wifi));
                            } else {
                                promptDialog = new Custom_Prompt_Dialog(LanWifiSearchActivity.this,
                                        getString(R.string.txt_add_wifi));
                            }
                            promptDialog.show();
                            if (receiverRegistered) {
                                unregisterReceiver(wifiReceiver);
                            }
                            receiverRegistered = false;
                            uiHandler.obtainMessage(100).sendToTarget();
                        } else {
                            Log.d(logTag, "password =  ,mSSID = " + currentSsid);
                            // position is passed into the dialog and comes back as index in
                            // onConfirm, where it selects the SSID from scanResults again.
                            Custom_Pwd_Dialog dialog = new Custom_Pwd_Dialog(LanWifiSearchActivity.this, getText(R.string.txt_pls_enter_pwd).toString(), position);
                            Custom_Pwd_Dialog.SetDialogListener(new Custom_Pwd_Dialog.OnPwdConfirmListener() {
                                @Override
                                public void onConfirm(AlertDialog dlg, TextView errorLabel, final String password, final int index) {
                                    // A password must be 8 to 15 characters and only ASCII letters
                                    // or digits. Examples: "abc123" fails on length, "abc 1234"
                                    // fails the pattern, and "abc12345" passes. On any error the
                                    // message is shown in the dialog's label and the dialog stays
                                    // open, because dlg.dismiss runs only on the accepted path.
                                    if ( password.length() < 8 ){
                                        errorLabel.setText(getString(R.string.txt_dialog_length));
                                    } else if( password.length() > 15 ) {
                                        errorLabel.setText(getString(R.string.txt_dialog_length_up));
                                    } else if ( ! password.matches("[a-zA-Z0-9]+") ){
                                        errorLabel.setText(getString(R.string.txt_dialog_rules));
                                    } else {
                                        // Re-reading the SSID from index and notifying the adapter
                                        // moves the check icon to the chosen network before the
                                        // join starts.
                                        currentSsid = scanResults.get(index).SSID;
                                        resultAdapter.notifyDataSetChanged();

                                        promptDialog = Custom_Prompt_Dialog.getInstance();
                                        if(promptDialog != null) {
                                            promptDialog.updatestatus(getString(R.string.txt_add_wifi));
                                        } else {
                                            promptDialog = new Custom_Prompt_Dialog(LanWifiSearchActivity.this,
                                                    getString(R.string.txt_add_wifi));
                                        }
                                        promptDialog.show();
                                        // The list stays hidden until a handler message makes it
                                        // visible again.
                                        contentLayout.setVisibility(View.GONE);
                                        // Wi-Fi is switched off, held off for 2 s and switched
                                        // back on before connecting. The sleep blocks the connect
                                        // thread for that whole time.
                                        wifiAdmin.closeWifi();
                                        // Registered before the worker thread starts, so the
                                        // receiver is already listening when the join completes.
                                        scanFilter.addAction(WifiStateReceiver.CONNECTIVITY_ACTION);
                                        LanWifiSearchActivity.this.registerReceiver(wifiReceiver, scanFilter);
                                        receiverRegistered = true;
                                        Log.d(logTag, "password = *** ,mSSID = " + currentSsid);

                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(2000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                // After the 2-second pause the worker turns Wi-Fi on
                                                // again before connectToWifi, which also turns it on
                                                // for each attempt.
                                                wifiAdmin.openWifi();
                                                connectToWifi(currentSsid, password);
                                            }
                                        }).start();
                                        dlg.dismiss();
                                    }
                                }
                            });
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                            dialog.show();

                        }
                    } else {
                        Custom_Pwd_Dialog dialog = new Custom_Pwd_Dialog(LanWifiSearchActivity.this, getText(R.string.txt_pls_enter_pwd).toString(), position);
                        Custom_Pwd_Dialog.SetDialogListener(new Custom_Pwd_Dialog.OnPwdConfirmListener() {
                            @Override
                            public void onConfirm(AlertDialog dlg, TextView errorLabel, final String password, final int index) {
                                // Same rules as the CAR-DVR password dialog: 8 to 15 characters,
                                // letters and digits only, with the dialog kept open on error.
                                if ( password.length() < 8 ){
                                    errorLabel.setText(getText(R.string.txt_dialog_length));
                                } else if( password.length() > 15 ) {
                                    errorLabel.setText(getText(R.string.txt_dialog_length_up));
                                } else if ( ! password.matches("[a-zA-Z0-9]+") ){
                                    errorLabel.setText(getText(R.string.txt_dialog_rules));
                                } else {
                                    currentSsid = scanResults.get(index).SSID;
                                    resultAdapter.notifyDataSetChanged();

                                    promptDialog = Custom_Prompt_Dialog.getInstance();
                                    if(promptDialog != null) {
                                        promptDialog.updatestatus(getString(R.string.txt_add_wifi));
                                    } else {
                                        promptDialog = new Custom_Prompt_Dialog(LanWifiSearchActivity.this,
                                                getString(R.string.txt_add_wifi));
                                    }
                                    promptDialog.show();
                                    contentLayout.setVisibility(View.GONE);
                                    // Wi-Fi is turned off here and turned on again by the worker
                                    // after its 2-second sleep, just before the join.
                                    wifiAdmin.closeWifi();
                                    scanFilter.addAction(WifiStateReceiver.CONNECTIVITY_ACTION);
                                    LanWifiSearchActivity.this.registerReceiver(wifiReceiver, scanFilter);
                                    receiverRegistered = true;
                                    Log.d(logTag, "password = *** ,mSSID = " + currentSsid);

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(2000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            wifiAdmin.openWifi();
                                            connectToWifi(currentSsid, password);
                                        }
                                    }).start();

                                    dlg.dismiss();
                                }
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                        dialog.show();
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ActionBar bar = getActionBar();
        assert bar != null;
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.tutk_titlebar);
        TextView txtTitle = (TextView) findViewById(R.id.bar_text);
        txtTitle.setText(this.getText(R.string.txt_select_wifi));
        txtTitle.setTextColor(getResources().getColor(R.color.app_title));

        backButton = (ImageButton) findViewById(R.id.bar_left_ibtn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as back press: the current network is checked, and a failed CAR-DVR check
                // turns Wi-Fi off.
                checkCurrentWifi(true);
            }
        });

        refreshButton = (ImageButton) findViewById(R.id.bar_right_imgBtn);
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setBackgroundResource(R.drawable.tutk_btn_refresh_switch);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh shows a fresh scanning prompt, hides the list and disables back. Two
                // seconds later refreshWifiList closes the prompt and re-enables back. Example: a
                // tap at time t shows the new list at about t plus 2 s.
                if (wifiAdmin != null) {
                    wifiAdmin.scanWifi();
                    promptDialog = new Custom_Prompt_Dialog(LanWifiSearchActivity.this,
                                             getString(R.string.txt_scanning_network));
                    promptDialog.show();
                    contentLayout.setVisibility(View.GONE);
                    backButton.setEnabled(false);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wifiAdmin.startScan();
                            refreshWifiList();
                        }
                    }, 2000);
                }
            }
        });

        wifiReceiver = new WifiStateReceiver();
        scanFilter=new IntentFilter();
        wifiAdmin = new WifiAdmin(this);
        setContentView(R.layout.tutk_nickname_list);
        listView = (ListView) findViewById(R.id.lstNickname);
        contentLayout = (LinearLayout) findViewById(R.id.lst);

        // The first scanning prompt is closed by refreshWifiList or by message 80.
        promptDialog = new Custom_Prompt_Dialog(LanWifiSearchActivity.this,
                               getString(R.string.txt_scanning_network));
        promptDialog.show();
        uiHandler = new Handler(uiCallback);
        // A timeout: if no refresh removes this message within 20 seconds, the no-result dialog
        // appears.
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(80), 20000);

        // Any hotspot is turned off before the Wi-Fi checks that follow.
        if (wifiAdmin.isWifiApEnabled()){
            wifiAdmin.closeWifiAp();
        }
        // If Wi-Fi is off, it is turned on and only the state-change action is listened for. The
        // receiver refreshes the list once Wi-Fi reports enabled. If Wi-Fi is on, the list is
        // filled at once.
        if (!wifiAdmin.isWifi()) {
            contentLayout.setVisibility(View.GONE);
            wifiAdmin.openWifi();
            wifiReady = false;
            scanFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            registerReceiver(wifiReceiver,scanFilter);
            receiverRegistered = true;
        } else {
            refreshWifiList();
       }
    }

    @Override
    protected void onPause(){
        dismissPrompt();
        if(receiverRegistered){
            unregisterReceiver(wifiReceiver);
        }
        super.onPause();
    }

    @Override
    protected void onResume(){
       if(receiverRegistered){
            registerReceiver(wifiReceiver,scanFilter);
        }
        super.onResume();
    }

    /**
     * Works in two modes chosen by wifiReady. While Wi-Fi is being turned on, it waits for the
     * enabled state. After that, it waits for connectivity on currentSsid to confirm a join.
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        public final static String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
        @Override
        public void onReceive(Context context, Intent intent){
            if(!wifiReady){
                String action = intent.getAction();
                if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)){
                    // A missing extra reads as 0, which is not WIFI_STATE_ENABLED, so such
                    // broadcasts are ignored.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    switch(wifiState){
                        case WifiManager.WIFI_STATE_ENABLED:
                            // Unregistering at once stops later state broadcasts from repeating
                            // this. The refresh runs 1 second later, and only after it does
                            // wifiReady become true.
                            unregisterReceiver(wifiReceiver);
                            receiverRegistered = false;
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshWifiList();
                                    wifiReady = true;
                                }
                            }, 1000);
                            break;
                    }
                }
            } else {
                // Once the phone is on the network being joined, it is checked (100), as
                // connectToWifi does when the join was already done.
                if(intent.getAction().equals(CONNECTIVITY_ACTION))
                {
                    // A broadcast without the extra counts as connected.
                    boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    if (!noConnectivity) {
                        String ssid = wifiAdmin.getSSID();
                        // The check proceeds only when the phone reports the target SSID, with
                        // quotes stripped, and the receiver is still marked as registered.
                        if(wifiReady && receiverRegistered && ssid != null && ssid.replace("\"", "").equals(currentSsid)) {
                            // receiverRegistered is tested again inside the lock shared with
                            // connectToWifi, so 100 is posted from here only by the path that
                            // clears it.
                            synchronized (LanWifiSearchActivity.this) {
                                if (receiverRegistered) {
                                    unregisterReceiver(wifiReceiver);
                                    receiverRegistered = false;
                                    uiHandler.obtainMessage(100).sendToTarget();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one row per scan result showing its SSID. A check icon marks the row whose SSID
     * equals currentSsid.
     */
    public class ResultAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ScanResult> results;

        public ResultAdapter(Context context, List<ScanResult> results) {
            this.inflater = LayoutInflater.from(context);
            this.results = results;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows, so getView is not called for it.
            return results != null ? results.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns null only when results is null, a case that getCount already reports as zero
            // rows.
            View view = null;
            ViewHolder holder = null;
            if (results != null) {
                // A recycled row keeps its ViewHolder in its tag, so the lookups run only when a
                // row is first inflated.
                if (convertView == null) {
                    view = inflater.inflate(R.layout.tutk_item_nickname, null);
                    holder = new ViewHolder();
                    holder.nameText = (TextView) view.findViewById(R.id.txtName);
                    holder.checkIcon = (ImageView) view.findViewById(R.id.imgRight);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ViewHolder) convertView.getTag();
                }

                if (holder != null) {
                    holder.nameText.setText(results.get(position).SSID);

                    // equals is called on currentSsid, which must therefore be non-null. Example:
                    // with currentSsid CAR-DVR_A, only that row shows the icon.
                    if (currentSsid.equals(results.get(position).SSID)) {
                        holder.checkIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkIcon.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }

        /**
         * Caches a row's name text and check icon so a recycled row needs no fresh view lookups.
         */
        public class ViewHolder {
            public TextView nameText;
            public ImageView checkIcon;
        }
    }
}
