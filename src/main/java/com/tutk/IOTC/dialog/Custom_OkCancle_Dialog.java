/*
 * Shows a two-button confirm dialog with one message that only its buttons close, and reports the
 * choice through a static listener shared by all instances.
 */
package com.tutk.IOTC.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.naveco.dvr.R;

public class Custom_OkCancle_Dialog extends AlertDialog {
	/**
	 * Static, so the listener set last applies to every dialog of this type; null means the
	 * buttons only dismiss.
	 */
	private static OkCancelDialogListener dialogListener = null;
	private Context mContext;

	public Custom_OkCancle_Dialog(Context context, String msg) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.ok_cancle_dialog, null);
		this.setView(v);
		TextView tv = (TextView) v.findViewById(R.id.tvText);
		Button btnOK = (Button) v.findViewById(R.id.btnOK);
		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		setCanceledOnTouchOutside(false);

		tv.setText(msg);

		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses first and then notifies; Cancel keeps the same order.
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

	public static void SetDialogListener(OkCancelDialogListener listener){
		dialogListener = listener;
	}

	public interface OkCancelDialogListener {
		public void ok();
		public void cancel();
	}

}
