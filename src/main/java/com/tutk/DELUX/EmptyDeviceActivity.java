/*
 * Shows the screen used when no device has been added yet. Its title bar's left button and the
 * back key both close it with result code 0. The add button first checks WifiAdmin. If both
 * isWifiApEnabled and isWifi are false, it offers to open the system Wi-Fi settings; otherwise it
 * starts AddDevices for a result. A RESULT_OK reply from AddDevices is passed back to this
 * screen's caller with the same extras, and the screen finishes. The guide button opens the local
 * gallery on the stored photo and video folders.
 */
package com.tutk.DELUX;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tortetec.util.Util;
import com.tools.wifiListener.WifiAdmin;
import com.tutk.IOTC.dialog.Custom_OkCancle_Dialog;
import com.tutk.RTSP.P2PCam264.DELUX.AddDevices;
import com.tutk.RTSP.P2PCam264.DELUX.LocalGridViewGalleryActivity;

public class EmptyDeviceActivity extends Activity {
    /**
     * Of these request codes, this class uses only REQ_CODE_NONE: to start AddDevices, to match
     * its reply, and as the result when the user backs out.
     */
    public static final int REQ_CODE_NONE = 0;
    public static final int REQ_CODE_CANCEL = 2;
    public static final int REQ_CODE_ALT_FIVE = 5;
    public static final int REQ_CODE_ALT_EIGHTEEN = 18;
    public static final int REQ_CODE_ALT_TWELVE = 12;


    /**
     * Result code 0 is REQ_CODE_NONE, which has the same value as RESULT_CANCELED. Both the back
     * key and the title bar's left button end up here.
     */
    private void cancel2() {
        setResult(REQ_CODE_NONE);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is the only key handled here, and every key, back included, still goes on to the
        // default handling below.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                cancel2();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the AddDevices request is acted on; any other request or
        // result code leaves this screen open.
        switch (requestCode) {
            case REQ_CODE_NONE:
                switch (resultCode) {
                    case RESULT_OK:
                        // The extras AddDevices returned are put on a fresh Intent under the same
                        // keys and handed to whoever started this screen.
                        Bundle mBundle = data.getExtras();
                        Intent mIntent = new Intent();
                        mIntent.putExtras(mBundle);
                        this.setResult(RESULT_OK, mIntent);
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title bar layout is installed as the action bar's custom view; its text and left
        // button are then looked up and configured.
        ActionBar bar = getActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.tutk_titlebar);
        ((TextView) findViewById(R.id.bar_text)).setText(R.string.dialog_AddCamera);
        ((TextView) findViewById(R.id.bar_text)).setTextColor(getResources().getColor(R.color.app_title));
        ((ImageButton) findViewById(R.id.bar_left_ibtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmptyDeviceActivity.this.cancel2();
            }
        });

        setContentView(R.layout.empty_device_activity);

        ((ImageButton) findViewById(R.id.imgBtn_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiAdmin mWifiAdmin = new WifiAdmin(EmptyDeviceActivity.this);
                // When both checks are false, only the Wi-Fi dialog appears, and adding a device
                // is not started on this click.
                if (!mWifiAdmin.isWifiApEnabled() && !mWifiAdmin.isWifi()) { //warning open wifi
                    final Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(EmptyDeviceActivity.this,
                            getString(R.string.txt_open_wifi));
                    // Touching outside does not dismiss the dialog, so the user must choose ok or
                    // cancel.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dialog.show();
                    // The listener is set through SetDialogListener on the class rather than on
                    // this dialog instance. Cancel does nothing, which leaves the user on this
                    // screen.
                    Custom_OkCancle_Dialog.SetDialogListener(new Custom_OkCancle_Dialog.OkCancelDialogListener() {
                        @Override
                        public void ok() {
                            startActivity(new Intent(
                                    android.provider.Settings.ACTION_WIFI_SETTINGS));
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                } else {
                    Intent intent = new Intent();
                    intent.setClass(EmptyDeviceActivity.this, AddDevices.class);
                    // The reply comes back to onActivityResult under the same request code 0.
                    startActivityForResult(intent, REQ_CODE_NONE);
                }
            }
        });

        ((Button) findViewById(R.id.btn_enter_guide)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmptyDeviceActivity.this, LocalGridViewGalleryActivity.class);
                // The gallery receives the photo and video folders from Util under the extra keys
                // images_path and videos_path.
                intent.putExtra("images_path", Util.local_photo_path);
                intent.putExtra("videos_path", Util.local_movie_path);
                startActivity(intent);
            }
        });


    }
}
