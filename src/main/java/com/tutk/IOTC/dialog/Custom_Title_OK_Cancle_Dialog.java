/*
 * Shows a confirmation dialog with a title, a message and three detail lines filled from the
 * constructor's fw, time and size arguments. OK or Cancel is reported through one static listener.
 */
package com.tutk.IOTC.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.naveco.dvr.R;

public class Custom_Title_OK_Cancle_Dialog extends AlertDialog {
	/**
	 * Static, so it serves every instance; the listener set last wins, and null makes both buttons
	 * only dismiss.
	 */
	private static TitileOkCancelDialogListener dialogListener = null;
	private Context mContext;

	public Custom_Title_OK_Cancle_Dialog(Context context, CharSequence title , CharSequence body, CharSequence fw , CharSequence time , CharSequence size) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.title_ok_cancle_dialog, null);
		this.setView(v);
		mContext = context;
		TextView titletv = (TextView) v.findViewById(R.id.tvText);
		TextView fwtv = (TextView) v.findViewById(R.id.tvFWversion);
		TextView sizetv = (TextView) v.findViewById(R.id.tvSize);
		TextView timetv = (TextView) v.findViewById(R.id.tvTime);
		TextView bodytv = (TextView) v.findViewById(R.id.tvsmg);
		Button btnOK = (Button) v.findViewById(R.id.btnOK);
		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		// Each value is shown as given; the dialog does no formatting of fw, time or size.
		titletv.setText(title);
		bodytv.setText(body);
		fwtv.setText(fw);
		sizetv.setText(size);
		timetv.setText(time);
		setCanceledOnTouchOutside(false);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes first, then notifies, in the same order as Cancel below.
				dismiss();
				if (dialogListener != null)
					dialogListener.ok();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (dialogListener != null)
					dialogListener.cancel();
			}
		});

	}

	public static void SetTitileDialogListener(TitileOkCancelDialogListener listener){
		dialogListener = listener;
	}

	public interface TitileOkCancelDialogListener {
		public void ok();
		public void cancel();
	}
}
