/*
 * Shows a loading dialog with a spinner and a text line whose content can be replaced while it is
 * open. The constructor only stores the title. The views exist once onCreate runs on show, and
 * updatestatus swaps the text after that. The last constructed dialog is kept statically and is
 * returned by getInstance only while its Activity is neither destroyed nor finishing.
 */
package com.tutk.RTSP.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.validation.ContextValidator;

import com.naveco.dvr.R;

public class Custom_Prompt_Dialog extends AlertDialog implements ContextValidator {

    public static Custom_Prompt_Dialog instance = null;
    CharSequence title_text = null;
    public TextView string_txt;

    public Custom_Prompt_Dialog(Context context, CharSequence title) {
        super(context);
        Log.i("shen", "Custom_Prompt_Dialog");
        // Later constructions overwrite this, so getInstance refers to the newest dialog.
        instance = this;
        this.mContext = context;
        if (title != null)
            this.title_text = title;
    }

    private Context mContext;

    public static Custom_Prompt_Dialog getInstance() {
        Log.i("shen", "getInstance");
        if (instance != null && instance.isValidContext()) {
            return instance;
        } else
        {
            instance = null;
            return null;
        }

    }

    @Override
    public boolean isValidContext() {
        Activity activity = (Activity) mContext;
        boolean isValid = !(activity.isDestroyed() || activity.isFinishing());
        if (!isValid) {
            Log.i("YXH", "Activity is invalid. isDestoryed-->" + activity.isDestroyed() + " isFinishing-->" + activity.isFinishing());
        }
        return isValid;
    }

    /**
     * Runs when the dialog is first shown; string_txt stays null until then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_events);
        string_txt = (TextView) findViewById(R.id.tv);
        setCanceledOnTouchOutside(false);


        if (title_text != null)
            string_txt.setText(title_text);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.proc);
        Log.i("shen", "show");
    }

    /**
     * Changes the text only when the dialog was built with a non-null title. It must run after
     * onCreate, because string_txt is assigned there.
     */
    public void updatestatus(String status) {

        if (title_text != null)
            string_txt.setText(status);
    }
}
