/*
 * Fills the title_ok_cancle_dialog layout with a title, a message, firmware text, a file time and
 * a file size, then reports the user's choice through a single static listener. Both buttons
 * dismiss the dialog before notifying the listener, so each callback runs while the dialog is
 * already closing.
 */
package com.tutk.RTSP.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.naveco.dvr.R;

public class Custom_Title_OK_Cancle_Dialog extends AlertDialog {

    //region Variable(s)
    private Context mContext;
    /**
     * Shared by every instance. When it is null, both buttons simply close the dialog.
     */
    private static OnTitleDialogListener dialogListener; //dialog listener
    //endregion

    //region 從外部定義Listener
    public static void SetTitileDialogListener(final OnTitleDialogListener listener) {
        dialogListener = listener;
    }
    //endregion

    public Custom_Title_OK_Cancle_Dialog(Context context, CharSequence title, CharSequence smgInfo, CharSequence FW, CharSequence FileTime, CharSequence FileSize) {
        super(context);
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.title_ok_cancle_dialog, null);
        setView(view);
        mContext = context;

        TextView tvTitle = (TextView) view.findViewById(R.id.tvText);
        TextView tvFW = (TextView) view.findViewById(R.id.tvFWversion);
        TextView tvSize = (TextView) view.findViewById(R.id.tvSize);
        TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
        TextView tvsmg = (TextView) view.findViewById(R.id.tvsmg);
        Button btnOk = (Button) view.findViewById(R.id.btnOK);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

        tvTitle.setText(title);
        tvsmg.setText(smgInfo);
        tvFW.setText(FW);
        tvSize.setText(FileSize);
        tvTime.setText(FileTime);

        // Back still cancels the dialog, and that path calls neither onOk nor onCancel.
        setCanceledOnTouchOutside(false);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogListener != null) dialogListener.onOk();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogListener != null) dialogListener.onCancel();
            }
        });
    }

    //region [Interface]OnTitleDialogListener*
    public interface OnTitleDialogListener {
        void onOk();

        void onCancel();
    }
    //endregion


}
