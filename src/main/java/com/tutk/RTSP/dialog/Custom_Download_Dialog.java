/*
 * Shows a non-cancelable dialog that reports file download progress as a percentage, a "file
 * number/total" text and a progress bar, with an optional warning line. init records which file is
 * current and how many there are, then resets the display. Each updateStatus call adds a byte
 * increment to a running total and derives the percentage from it. As with the other progress
 * dialogs, the last constructed dialog is kept statically and is returned by getInstance only
 * while its Activity is alive.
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

public class Custom_Download_Dialog extends AlertDialog implements ContextValidator {
    private static DownloadListener dialogListener;
    private ProgressBar progressBar;

    private int No = 1;
    private int Total = -1;

    /**
     * Running byte total built up by updateStatus. init seeds it with current_file_Count.
     */
    private int CurrrentSize = 0;
    private TextView tvWaringsmg;
    private static Custom_Download_Dialog instance = null;

    public Custom_Download_Dialog(final Context context, String message, boolean isWaring) {
        super(context);
        this.mContext = context;
        instance = this;
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View ll = mInflater.inflate(R.layout.rtsp_download_dialog, null);
        this.setView(ll);
        this.setCancelable(false);
        Button btnCancle = (Button) ll.findViewById(R.id.btnCancel);
        tv = (TextView) ll.findViewById(R.id.tvText);
        tv_ratio = (TextView) ll.findViewById(R.id.tvCurrent);
        progressBar = (ProgressBar) ll.findViewById(R.id.progressBar);
        progressBar.setVisibility(ProgressBar.VISIBLE);

        tvWaringsmg = (TextView) ll.findViewById(R.id.tvWaringsmg);
        // ProgressBar.VISIBLE and INVISIBLE are the View constants inherited by ProgressBar, so
        // INVISIBLE keeps the warning's space in the layout.
        tvWaringsmg.setVisibility(isWaring?ProgressBar.VISIBLE:ProgressBar.INVISIBLE);

        progressBar.setProgress(0);
        tv.setText(message);
        // The button starts hidden; its click handler dismisses the dialog and calls onConfirm,
        // not onCancel.
        btnCancle.setVisibility(View.GONE);
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (dialogListener != null) {
                    dialogListener.onConfirm();
                }
            }
        });
        // Returning false leaves every key to default handling, and since the dialog is not
        // cancelable, back does not close it.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
    }

    public static void SetDialogListener(DownloadListener listener) {
        dialogListener = listener;
    }

    /**
     * no and eventSize appear as "no/eventSize" on the next updateStatus. The percentage text goes
     * back to the download_dialog string until then.
     */
    public void init(int no, int eventSize, long perSize, int current_file_Count) {
        No = no;
        Total = eventSize;
        CurrrentSize = current_file_Count;
        if (tv != null)
            tv.setText(mContext.getText(R.string.download_dialog));
        if (tv_ratio != null)
            tv_ratio.setText("--/--");
        if (progressBar != null)
            progressBar.setProgress(0);
    }

    private Context mContext;
    private TextView tv, tv_ratio;

    @Override
    public boolean isValidContext() {
        // Requires the constructor's context to be an Activity; otherwise the cast throws.
        Activity activity = (Activity) mContext;
        boolean isValid = !(activity.isDestroyed() || activity.isFinishing());
        if (!isValid) {
            Log.i("YXH", "Activity is invalid. isDestoryed-->" + activity.isDestroyed() + " isFinishing-->" + activity.isFinishing());
        }
        return isValid;
    }


    public static Custom_Download_Dialog getInstance() {
        if (instance != null && instance.isValidContext()) {
            return instance;
        } else
        {
            instance = null;
            return null;
        }
    }

    public interface DownloadListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * ratio is an increment added to the running total, not a percentage. futres is one percent of
     * totalSize: with 2,000,000, futres is 20,000, and 500,000 accumulated shows 25%. A totalSize
     * below 100 makes futres 0, so the percentage is taken from totalSize directly, or 0 if unknown.
     */
    public void updateStatus(int ratio, long totalSize) {
        long futres = totalSize / 100;
        CurrrentSize += ratio;
        int percent = futres > 0 ? (int) (CurrrentSize / futres)
                : (totalSize > 0 ? (int) (CurrrentSize * 100L / totalSize) : 0);
        // The clamped value is what the text shows, but the progress bar receives the unclamped
        // percent.
        ratio = percent;
        if (ratio > 100)
            ratio = 100;

        if (tv != null)
            tv.setText(ratio + "%");
        // No is set by init to the current file number.
        if (tv_ratio != null)
            tv_ratio.setText(No + "/" + Total);


        if (progressBar != null) {
            progressBar.setProgress(percent);
        }
        // Only an exact match with totalSize resets the running total for the next file.
        if (CurrrentSize == totalSize) {
            CurrrentSize = 0;
        }
    }
}
