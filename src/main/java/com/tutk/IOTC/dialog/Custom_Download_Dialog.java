/*
 * Shows a modal download-progress dialog with a message, an item count, a progress bar and an
 * optional warning line, and reports Cancel or Back through one static listener. The constructor
 * builds the view and stores the newest dialog in a static slot. getInstance hands that dialog out
 * only while its Activity is alive. Callers call init to reset the counters for an item, then call
 * updateStatus with each received chunk; it adds up the bytes and redraws the percentage and the
 * count.
 */
package com.tutk.IOTC.dialog;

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
	/**
	 * Shared by every instance, so the last SetDialogListener call wins; null turns both callbacks
	 * off.
	 */
	private static DownLoadCancelListener dialogListener = null;
	/**
	 * Holds the most recently constructed dialog; each constructor call overwrites it.
	 */
	private static Custom_Download_Dialog instance = null;
	private int No = 1;
	private int Total = -1;
	/**
	 * Bytes received so far for the current item; updateStatus adds to it and zeroes it once it
	 * equals the item length.
	 */
	private int CurrrentSize = 0;
	private TextView tv_ratio;
	private ProgressBar progressBar;
	private TextView tvWaringsmg;
	private Context mContext;
    private TextView tv;

	public Custom_Download_Dialog(Context context, String msg , boolean warningshow) {
		super(context);
		mContext = context;
		instance = this;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.tutk_download_dialog, null);
		this.setView(v);
		setCanceledOnTouchOutside(false);
		Button btn = (Button) v.findViewById(R.id.btnCancel);
		tv = (TextView) v.findViewById(R.id.tvText);
        tv_ratio = (TextView) v.findViewById(R.id.tvCurrent);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        tvWaringsmg = (TextView) v.findViewById(R.id.tvWaringsmg);
        // INVISIBLE rather than GONE keeps the warning's space in the layout when it is hidden.
        tvWaringsmg.setVisibility(warningshow?View.VISIBLE:View.INVISIBLE);
        progressBar.setProgress(0);

		tv.setText(msg);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (dialogListener != null)
					dialogListener.Downloadcancel();
			}
		});

		this.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the first Back event (repeat count 0) dismisses the dialog and reaches the listener.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
				{
					dismiss();
					if (dialogListener != null)
						dialogListener.BackListen();

				}
				// Returning false lets the key event go on to the dialog's default handling.
				return false;
			}
		});

	}

	public static void SetDialogListener(DownLoadCancelListener listener){
		dialogListener = listener;
	}

	public static Custom_Download_Dialog getInstance(){
		Log.d("lena" , "Custom_Ok_Dialog getInstance" + instance);
		// Clears the slot when its Activity is finishing or destroyed, so later calls return null
		// until a new dialog is built.
		if (instance != null && instance.isValidContext())
			return instance;
		else{
			instance = null;
			return null;
		}
	}

	/**
	 * Sets the item number and total that updateStatus shows as No/Total, and restores the
	 * preparing text, a --/-- count and an empty bar.
	 */
	public void init(int No,int Total,long length,int currentsize){
		this.No = No;
		this.Total = Total;
		this.CurrrentSize = currentsize;
		if (tv != null)
			tv.setText(mContext.getString(R.string.text_download_prepare));
		if (tv_ratio != null)
			tv_ratio.setText("--/--");
		if (progressBar != null)
			progressBar.setProgress(0);
	}


	@Override
	public boolean isValidContext() {
		boolean isValid = true;
		// Requires the dialog to have been built with an Activity context; any other Context makes
		// this cast throw.
		Activity activity = (Activity) mContext;
		if (activity.isDestroyed() || activity.isFinishing()) {
			Log.i("QWR", "Activity is invalid. isDestoryed-->" + activity.isDestroyed() + " isFinishing-->" + activity.isFinishing());
			isValid = false;
		}
		return isValid;
	}

	public void updateStatus(int CurrrentSize2 , long length2){
		CurrrentSize += CurrrentSize2;
		// percentage of length2 received so far, capped at 100 for the text
		int progress = length2 > 0 ? (int)(CurrrentSize * 100L / length2) : 0;
		// For example, length2=5000 and a total of 1250 gives 1250*100/5000 = 25.
		if (progress>100)
			progress = 100;
		if (tv != null)
			tv.setText(progress+"%");
		if (tv_ratio != null)
			tv_ratio.setText(No+"/"+Total);
		if (progressBar!= null)
			progressBar.setProgress(progress);
		// Only an exact match resets the running total, so the next item starts counting from
		// zero.
		if (CurrrentSize == length2){
			CurrrentSize = 0;
		}

	}

	public interface DownLoadCancelListener {
		void Downloadcancel();
		void BackListen();
	}

}
