/*
 * Builds a password prompt from the pwd_dialog layout and passes the typed text to a listener kept
 * in a static field, so OK does nothing until SetDialogListener has been called. Each construction
 * stores the newest dialog in a static slot. getInstance returns that dialog only while its
 * hosting Activity is neither destroyed nor finishing, and clears the slot otherwise. OK never
 * checks the password or closes the dialog; the listener receives the dialog and the error label
 * so it can do both.
 */
package com.tutk.RTSP.dialog;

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

public class Custom_Pwd_Dialog extends AlertDialog implements ContextValidator {

    //region Variable(s)
    private Context mContext;
    /**
     * Holds only the most recently constructed dialog; each constructor overwrites it.
     */
    private static Custom_Pwd_Dialog instance = null;
    /**
     * Static, so one listener serves every password dialog, including ones already on screen when
     * it is replaced.
     */
    private static Custom_Pwd_Dialog.OnPwdConfirmListener dialogListener; //dialog listener
    //endregion

    //region 從外部定義Listener
    public static void SetDialogListener(final Custom_Pwd_Dialog.OnPwdConfirmListener listener) {
        dialogListener = listener;
    }

    /**
     * Callers must null-check the result, since a dialog whose Activity is gone is dropped here
     * rather than returned.
     */
    public static Custom_Pwd_Dialog getInstance() {
        if (instance != null && instance.isValidContext()) {
            return instance;
        }
        instance = null;
        return null;
    }
    //endregion

    public Custom_Pwd_Dialog(Context context, String title) {
        super(context);
        mContext = context;
        instance = this;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        View view = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.pwd_dialog, null);
        setView(view);

        final TextView errorText = (TextView) view.findViewById(R.id.etErr);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvText);
        final EditText etPwd = (EditText) view.findViewById(R.id.etPwd);
        Button btnOk = (Button) view.findViewById(R.id.btnOK);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

        // Only outside taps are blocked; Back can still cancel because setCancelable is left at
        // its default.
        setCanceledOnTouchOutside(false);

        tvTitle.setText(title);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogListener != null) {
                    // -1 fills the type slot for this two-argument form. The dialog stays open
                    // after OK.
                    dialogListener.onConfirm(Custom_Pwd_Dialog.this, errorText, etPwd.getText().toString(), -1);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Same as the two-argument form except that type is forwarded as the last onConfirm argument,
     * so one listener can tell prompts apart.
     */
    public Custom_Pwd_Dialog(Context context, String title, final int type) {
        super(context);
        mContext = context;
        instance = this;
        View view = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.pwd_dialog, null);
        setView(view);

        final TextView errorText = (TextView) view.findViewById(R.id.etErr);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvText);
        final EditText etPwd = (EditText) view.findViewById(R.id.etPwd);
        Button btnOk = (Button) view.findViewById(R.id.btnOK);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

        setCanceledOnTouchOutside(false);

        tvTitle.setText(title);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogListener != null) {
                    dialogListener.onConfirm(Custom_Pwd_Dialog.this, errorText, etPwd.getText().toString(), type);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public boolean isValidContext() {
        // The cast requires the dialog to have been built with an Activity; any other Context
        // throws ClassCastException here.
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

    public interface OnPwdConfirmListener {
        /**
         * err carries the constructor's type, or -1. et is the error label, not the password
         * field.
         */
        void onConfirm(AlertDialog dialog, TextView et, String strPwd, int err);
    }
}
