/*
 * Shows a non-cancelable progress dialog for downloading events: a percentage, a megabyte count, a
 * file count and a progress bar. The constructor inflates the layout and routes the cancel button
 * and the back key to a listener held in a static field. init then resets the texts and picks
 * which rows are visible, and updateStatus refreshes them on each progress report. The most
 * recently constructed dialog is kept in a static field, and getInstance hands it out only while
 * its Activity is neither destroyed nor finishing.
 */
package com.tutk.RTSP.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.validation.ContextValidator;

import com.naveco.dvr.R;

public class Custom_DownloadEvent_Dialog extends AlertDialog implements ContextValidator {
    /**
     * Static, so one listener serves every instance of this dialog, and SetDialogListener replaces
     * it for all of them.
     */
    private static DownloadEventListener dialogListener;
    private ProgressBar progressBar;

    private int Total = -1;
    private int CurrrentSize = 0;

    private int DowTotal = 0;
    /**
     * Each constructor call overwrites this, so getInstance always returns the dialog built last.
     */
    private static Custom_DownloadEvent_Dialog instance = null;

    private Context mContext;

    private TextView tv, tv_ratio, tv_Count;

    private int flag = 0;

    public Custom_DownloadEvent_Dialog(final Context context, String message) {
        super(context);
        mContext = context;
        instance = this;
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View ll = mInflater.inflate(R.layout.tutk_download_event_dialog, null);
        this.setView(ll);
        // Because the dialog is not cancelable, the back key does not close it by default; the key
        // listener below decides what happens.
        this.setCancelable(false);
        Button btnCancle = (Button) ll.findViewById(R.id.btnCancel);
        tv = (TextView) ll.findViewById(R.id.tvCurrent);
        tv_ratio = (TextView) ll.findViewById(R.id.tvText);
        tv.setText(message);
        tv_Count = (TextView) ll.findViewById(R.id.tvCount);
        tv_Count.setText(message);
        progressBar = (ProgressBar) ll.findViewById(R.id.progressBar);
        progressBar.setVisibility(ProgressBar.VISIBLE);
        progressBar.setProgress(0);
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (dialogListener != null) {
                    dialogListener.onCancelClicked();
                }
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A repeat count of 0 means a held key acts only once. Without a listener the back
                // key does nothing, since the dialog stays non-cancelable. Returning false lets
                // default handling run after the listener has been called.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (dialogListener != null) {
                        dismiss();
                        dialogListener.onBackPressed();
                    }
                }
                return false;
            }
        });
    }

    public static void SetDialogListener(DownloadEventListener listener) {
        dialogListener = listener;
    }

    /**
     * eventSize becomes the denominator of the count text "count/eventSize" in updateStatus, and a
     * value of 1 hides that row. A flag of 1 hides the megabyte text.
     */
    public void init(int total, int current_file_Count, int eventSize, int flag) {
        Total = total;
        DowTotal = eventSize;
        CurrrentSize = current_file_Count;
        this.flag = flag;
        if (tv != null)
            tv.setText("(0%)");
        if (tv_ratio != null)
            tv_ratio.setText("--/--");
        if (tv_Count != null)
            tv_Count.setText("--/--");
        if (eventSize == 1) {
            tv_Count.setVisibility(View.GONE);
        }
        if (progressBar != null)
            progressBar.setProgress(0);

        if (flag == 1) {
            tv_ratio.setVisibility(View.GONE);
        } else {
            tv_ratio.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean isValidContext() {
        // The cast requires the constructor's context to be an Activity; any other Context throws
        // ClassCastException.
        Activity activity = (Activity) mContext;
        boolean isValid = !(activity.isDestroyed() || activity.isFinishing());
        if (!isValid) {
            Log.i("YXH", "Activity is invalid. isDestoryed-->" + activity.isDestroyed() + " isFinishing-->" + activity.isFinishing());
        }
        return isValid;
    }


    /**
     * Clears the static reference once its Activity is gone, so a later call returns null instead
     * of a dialog whose window cannot be shown.
     */
    public static Custom_DownloadEvent_Dialog getInstance() {
        if (instance != null && instance.isValidContext()) {
            return instance;
        } else
        {
            instance = null;
            return null;
        }
    }

    public interface DownloadEventListener {
        void onCancelClicked();

        void onBackPressed();
    }

    /**
     * currentSize is in bytes and is cut to whole megabytes by integer division, while totalSize
     * is already in megabytes. For example, 5,767,168 bytes becomes 5, which shows as "5M/12M".
     * ratio is a percentage and is clamped to 100.
     */
    public void updateStatus(int ratio, int currentSize, int totalSize, int count) {

        if (ratio > 100)
            ratio = 100;

        if (tv != null)
            tv.setText("(" + ratio + "%)");
        CurrrentSize = currentSize / 1024 / 1024;
        if (tv_ratio != null)
            tv_ratio.setText(CurrrentSize + "M/" + totalSize + "M");
        if (tv_Count != null)
            tv_Count.setText(count + "/" + DowTotal);
        if (progressBar != null)
            progressBar.setProgress(ratio);

        // When the megabyte count reaches totalSize exactly, it is reset to 0 for the next file.
        if (CurrrentSize == totalSize) {
            CurrrentSize = 0;
        }
    }
}
