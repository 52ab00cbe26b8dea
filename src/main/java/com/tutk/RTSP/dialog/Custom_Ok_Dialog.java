/*
 * Shows a one-button message dialog whose click reports the constructor's request code to one
 * shared static listener and then closes the dialog. The three-argument constructor also records
 * the dialog as the instance that getInstance hands out, but only while that dialog's activity is
 * neither finishing nor destroyed.
 */
package com.tutk.RTSP.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.validation.ContextValidator;

import com.naveco.dvr.R;

public class Custom_Ok_Dialog extends AlertDialog implements ContextValidator {
    /**
     * Static, so one listener serves every dialog and each registration replaces the last.
     */
    private static OkDialogListener dialogListener = null;
    private static Custom_Ok_Dialog instance = null;
    private Context mContext;

    /**
     * The click reports -1 (DialogInterface.BUTTON_POSITIVE).
     */
    public Custom_Ok_Dialog(Context context, String msg, String bottom) {
        this(context, msg, bottom, -1);
        // Only this constructor records the instance; the four-argument one leaves it unchanged.
        instance = this;
    }

    public Custom_Ok_Dialog(Context context, String msg, String bottom, final int request) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.ok_dialog, null);
        this.setView(v);
        TextView tv = (TextView) v.findViewById(R.id.tvText);
        Button btn = (Button) v.findViewById(R.id.btnSingle);
        setCanceledOnTouchOutside(false);
        tv.setText(msg);
        btn.setText(bottom);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener registered, the click still dismisses the dialog.
                if (dialogListener != null)
                    dialogListener.onDialogButton(request);
                dismiss();
            }
        });
    }

    public static Custom_Ok_Dialog getInstance() {
        if (instance != null && instance.isValidContext())
            return instance;
        else {
            // Dropping the stale dialog makes later calls return null until a new one is built.
            instance = null;
            return null;
        }
    }

    public static void registDialogListener(OkDialogListener listener) {
        dialogListener = listener;
    }

    public interface OkDialogListener {
        void onDialogButton(int request);
    }

    @Override
    public boolean isValidContext() {
        boolean isValid = true;
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) mContext;
        if (activity.isDestroyed() || activity.isFinishing()) {
            Log.i("QWR", "Activity is invalid. isDestoryed-->" + activity.isDestroyed() + " isFinishing-->" + activity.isFinishing());
            isValid = false;
        }
        return isValid;
    }
}
