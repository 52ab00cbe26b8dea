/*
 * Shows an About screen with a custom action-bar title and a left button that closes it, then
 * fills the version label with this installed package's version name. Both the left button and the
 * Back key finish the activity.
 */
package com.tutk.RTSP.P2PCam264.DELUX;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.naveco.dvr.R;

public class AboutActivity extends Activity 
{		
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The title text and left button below live in this custom view, so they are looked up
		// through the window that hosts the action bar, before setContentView runs.
		final ActionBar actionBar = getActionBar();
		if(actionBar != null)
		{
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.tutk_titlebar);
			actionBar.show();
		}
		TextView tvBarText = (TextView) findViewById(R.id.bar_text);
		tvBarText.setText(getText(R.string.about_title));
		tvBarText.setTextColor(getResources().getColor(R.color.app_title));
		ImageButton IBtnLeft = (ImageButton) findViewById(R.id.bar_left_ibtn);
		IBtnLeft.setVisibility(View.VISIBLE);
		
		IBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        
        setContentView(R.layout.activity_about);
        
		TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
		TextView tvIOTC = (TextView) findViewById(R.id.tvIOTC);
		TextView tvAV = (TextView) findViewById(R.id.tvAV);
		
		// Stays empty if the package manager cannot find this package, and the label then shows
		// blank text.
		String versionName = "";
		try
		{
			PackageInfo packageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = packageinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		tvVersion.setText(versionName);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and returns false; every other key falls through to the
		// default handling.
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				finish();
				return false;
		}
    	return super.onKeyDown(keyCode, event);
    }
}
