/*
 * Shows a yes/no dialog with a message and OK and Cancel buttons. Each button first dismisses the
 * dialog and then reports the choice to a listener stored in a static field. Tapping outside the
 * dialog does not close it.
 */
package com.tutk.RTSP.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.naveco.dvr.R;

public class Custom_OkCancle_Dialog extends AlertDialog {
    /**
     * Static, so the listener set through SetDialogListener applies to every instance, including
     * dialogs that already exist.
     */
    private static OkCancelListener dialogListener;

    public Custom_OkCancle_Dialog(final Context context, String message) {
        super(context);
        this.mContext = context;

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View ll = mInflater.inflate(R.layout.ok_cancle_dialog, null);
        this.setView(ll);
        TextView tvText = (TextView) ll.findViewById(R.id.tvText);
        Button btnOk = (Button) ll.findViewById(R.id.btnOK);
        Button btnCancel = (Button) ll.findViewById(R.id.btnCancel);
        this.setCanceledOnTouchOutside(false);
        tvText.setText(message);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing before the callback means the listener can open another dialog
                // without this one still on screen.
                dismiss();
                if (dialogListener != null) {
                    dialogListener.onOk();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (dialogListener != null) {
                    dialogListener.onCancel();
                }
            }
        });
    }

    public static void SetDialogListener(OkCancelListener listener) {

        dialogListener = listener;
    }

    private Context mContext;

    public interface OkCancelListener {
        void onOk();

        void onCancel();
    }
}
