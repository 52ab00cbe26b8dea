/*
 * Asks for a password in a two-button dialog; pressing OK hands the typed text to a static
 * listener and then dismisses. Cancel only dismisses and notifies no one. Each new dialog records
 * itself in a static slot that getInstance returns while its Activity is alive.
 */
package com.tutk.IOTC.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.validation.ContextValidator;

import com.naveco.dvr.R;

public class Custom_Pwd_Dialog extends AlertDialog implements ContextValidator{
	/**
	 * Shared by all instances; when it is null, OK only dismisses.
	 */
	private static PwdDialogListener dialogListener = null;
	private static Custom_Pwd_Dialog instance = null;
	private Context mContext;

	public Custom_Pwd_Dialog(Context context, String msg) {
		super(context);
		mContext = context;
		instance = this;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.pwd_dialog, null);
		this.setView(v);
		TextView tv = (TextView) v.findViewById(R.id.tvText);
		// Final so that the OK handler can read the field's text at click time.
		final EditText etPwd = (EditText) v.findViewById(R.id.etPwd);
		Button btnOK = (Button) v.findViewById(R.id.btnOK);
		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		setCanceledOnTouchOutside(false);

		tv.setText(msg);

		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogListener != null)
					dialogListener.ok(etPwd.getText().toString());
				dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	public static void SetDialogListener(PwdDialogListener listener){
		dialogListener = listener;
	}

	public static Custom_Pwd_Dialog getInstance(){
		Log.d("lena" , "Custom_Ok_Dialog getInstance" + instance);
		if (instance != null && instance.isValidContext())
			return instance;
		else{
			// Drops a dialog whose Activity is finishing or destroyed.
			instance = null;
			return null;
		}
	}


	public interface PwdDialogListener {
		public void ok(String pwd);
	}

	@Override
	public boolean isValidContext() {
		boolean isValid = true;
		// Needs an Activity context, or this cast throws.
		Activity activity = (Activity) mContext;
		if (activity.isDestroyed() || activity.isFinishing()) {
			Log.i("QWR", "Activity is invalid. isDestoryed-->" + activity.isDestroyed() + " isFinishing-->" + activity.isFinishing());
			isValid = false;
		}
		return isValid;
	}
}
