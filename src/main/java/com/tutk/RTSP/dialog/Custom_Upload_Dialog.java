/*
 * Shows a progress dialog that cannot be cancelled, tracking a running byte count and an item
 * number in instance fields. init resets the counters for a new item. Each updateStatus call adds
 * its value to the count, converts the total into a percentage of fullSize, and redraws the label,
 * the counter text and the bar. As with the password dialog, the newest instance is kept
 * statically, and getInstance returns it only while its Activity is alive. Cancel dismisses the
 * dialog and calls onCancel on the static listener; nothing in this class calls onComplete.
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

public class Custom_Upload_Dialog extends AlertDialog implements ContextValidator {

    //region Variable(s)
    private Context mContext;
    private ProgressBar progressBar;
    private TextView tv, tv_ratio;
    private TextView tvWaringsmg;

    /**
     * No and Total appear only as the "No/Total" text, and Total stays -1 until init sets it.
     */
    private int No = 1;
    private int Total = -1;
    /**
     * Running sum of updateStatus values. It is reset only by init, or to 0 when it lands exactly
     * on fullSize.
     */
    private int CurrrentSize = 0;
    //endregion

    private static Custom_Upload_Dialog instance = null;
    private static OnUploadDialogListener dialogListener; //dialog listener

    //region 從外部定義Listener
    public static void SetDialogListener(final OnUploadDialogListener listener) {
        dialogListener = listener;
    }

    public static Custom_Upload_Dialog getInstance() {
        if (instance != null && instance.isValidContext()) {
            return instance;
        }
        instance = null;
        return null;
    }
    //endregion

    public Custom_Upload_Dialog(Context context, String szTitle, boolean showWarnning) {
        super(context);
        mContext = context;
        instance = this;
        View view = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.tutk_upload_dialog, null);
        setView(view);
        // Back and outside taps cannot close the dialog, so the Cancel button is the only way out
        // for the user.
        setCancelable(false);

        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        tv = (TextView) view.findViewById(R.id.tvText);
        tv_ratio = (TextView) view.findViewById(R.id.tvCurrent);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        tvWaringsmg = (TextView) view.findViewById(R.id.tvWaringsmg);
        if (showWarnning) tvWaringsmg.setVisibility(View.VISIBLE);
        else tvWaringsmg.setVisibility(View.INVISIBLE);

        progressBar.setProgress(0);
        tv.setText(szTitle);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogListener != null) dialogListener.onCancel();
            }
        });

        // Key events are never consumed here
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
    }

    //region [method]INIT
    public void init(int number, int totalSize, long fullSize, int currentSize) {
        this.No = number;
        this.Total = totalSize;
        this.CurrrentSize = currentSize;

        if (tv != null)
            tv.setText(mContext.getText(R.string.download_dialog));
        if (tv_ratio != null)
            tv_ratio.setText("--/--");
        if (progressBar != null)
            progressBar.setProgress(0);
    }
    //endregion

    //region [method]更新進度資訊
    public void updateStatus(int value, long fullSize) {
        long down_ratio = fullSize / 100;
        CurrrentSize += value;
        // The percentage is CurrrentSize divided by fullSize/100, using integer division; for
        // example, fullSize 250000 gives 2500, and CurrrentSize 100000 gives 40. Below 100 bytes
        // the step is 0, so the fallback computes CurrrentSize*100/fullSize, e.g. 20 of 50 gives
        // 40. A fullSize of 0 or less reads as 100. Flooring the step can overshoot: fullSize 199
        // gives a step of 1, so 199 bytes gives 199.
        int rawPercent = down_ratio > 0 ? (int) (CurrrentSize / down_ratio)
                : (fullSize > 0 ? (int) (CurrrentSize * 100L / fullSize) : 100);
        int percent = rawPercent;
        // Only the text is capped at 100. The bar receives rawPercent, which ProgressBar itself
        // limits to its max.
        if (percent > 100) percent = 100;
        if (tv != null)
            tv.setText(percent + "%");
        if (tv_ratio != null)
            tv_ratio.setText(No + "/" + Total);
        if (progressBar != null)
            progressBar.setProgress(rawPercent);

        // The reset happens only on exact equality; a sum that passes fullSize keeps growing and
        // the text stays at 100%.
        if (CurrrentSize == fullSize) {
            CurrrentSize = 0;
        }
    }
    //endregion

    @Override
    public boolean isValidContext() {
        // Same Activity requirement as the password dialog: any other Context makes this cast
        // throw.
        Activity activity = (Activity) mContext;
        boolean isValid;
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            isValid = true;
        } else {
            Log.i("YXH", "Activity is invalid." + " isDestoryed-->" + activity.isDestroyed()
                    + " isFinishing-->" + activity.isFinishing());
            isValid = false;
        }
        return isValid;
    }

    public interface OnUploadDialogListener {
        void onCancel();

        void onComplete();
    }

}
