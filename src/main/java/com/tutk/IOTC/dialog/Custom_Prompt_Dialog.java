/*
 * Shows a loading dialog with a progress bar and one line of text, and builds its view lazily. The
 * constructor only stores the title and records itself in a public static slot. The layout is
 * inflated in onCreate when the dialog is first shown, and updatestatus replaces the text after
 * that.
 */
package com.tutk.IOTC.dialog;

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
    /**
     * Also gates updatestatus: if no title was given, later text updates are ignored.
     */
    CharSequence title_text = null;
    public TextView string_txt;

    public static Custom_Prompt_Dialog instance = null;
    private Context mContext;

    public Custom_Prompt_Dialog(Context context, CharSequence title) {
        super(context);
        instance = this;
        mContext = context;
        if (title != null)
            title_text = title;
    }

    /**
     * Returns the last constructed dialog while its Activity is alive; otherwise it clears the
     * slot and returns null.
     */
    public static Custom_Prompt_Dialog getInstance(){
        Log.d("lena" , "Custom_Ok_Dialog getInstance" + instance);
        if (instance != null && instance.isValidContext())
            return instance;
        else{
            instance = null;
            return null;
        }
    }

    @Override
    public boolean isValidContext() {
        boolean isValid = true;
        Activity activity = (Activity) mContext;
        if (activity.isDestroyed() || activity.isFinishing()) {
            Log.i("QWR", "Activity is invalid. isDestoryed-->" + activity.isDestroyed() + " isFinishing-->" + activity.isFinishing());
            isValid = false;
        }
        return isValid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_events);
        // Assigned only here, so updatestatus must not run before the dialog has been shown.
        string_txt = (TextView) findViewById(R.id.tv);
        setCanceledOnTouchOutside(false);
        if (title_text != null)
            string_txt.setText(title_text);
        ProgressBar proc = (ProgressBar)findViewById(R.id.proc);
    }

    public void updatestatus(String text){
        if (title_text != null)
            string_txt.setText(text);
    }
}
