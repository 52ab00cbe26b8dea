/*
 * Shows a single-choice list for one device setting, chosen by the "Mode" extra: 7 record mode, 8
 * audio resolution, 9 audio frequency, 10 G-sensor, 11 HDR and 12 transfer resolution. onCreate
 * takes the first DeviceInfo in LiveViewActivity.DeviceList. setview loads the setting's labels
 * into mList and its stored value into CurrenLevel. The adapter reads both fields, and tapping a
 * row moves CurrenLevel and redraws the check marker. The back button or Back key calls quit,
 * which writes CurrenLevel into the matching DeviceInfo field in memory. It returns RESULT_OK if
 * the value changed and RESULT_CANCELED if not. The camera listener callbacks do nothing.
 */
package com.tutk.IOTC.P2PCam264.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.P2PCam264.DELUX.LiveViewActivity;
import com.tutk.IOTC.P2PCam264.object.DeviceInfo;

public class SettingParamsActivity extends Activity implements IRegisterIOTCListener
{
	
	private ListView list;
	public DeviceInfo mDevice;
	
	/**
	 * Starts true and is cleared by updateCurrentMode only when the chosen level equals the stored
	 * one.
	 */
	private boolean isModify = true;
	
	private ParamsAdpater mAdpter;
	/**
	 * Index of the marked row in mList. For modes 8 and 12 it holds the device value minus one
	 * while the list is shown.
	 */
	private byte CurrenLevel;
	private int mMode;
	private TextView tv_title;
	/**
	 * Its row indexes are the level values written back to the device fields.
	 */
	private String[] mList;
    private TextView tv_Loop;

	private class ParamsAdpater extends BaseAdapter
	{
		private LayoutInflater mInflater;
		public ParamsAdpater(Context context)
		{
			
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() 
		{
			// mList is filled in setview before the adapter is created, so the count is known from
			// the first layout pass.
			return mList.length;
		}

		@Override
		public Object getItem(int position) 
		{
			return mList[position];
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			if (position > getCount()) 
				return null;
			
			View converView = null;
			ViewHolder holder = null;
			// A row is inflated and its ViewHolder built only when no recycled view is offered;
			// otherwise the holder stored in the tag is reused.
			if(convertView == null)
			{
				converView = mInflater.inflate(R.layout.params_item, null);
				holder = new ViewHolder();
				holder.pnlRelativeLayout = (RelativeLayout) converView.findViewById(R.id.pnlRelativeLayout);
				holder.tv_Text = (TextView) converView.findViewById(R.id.tvText);
				holder.btn_sel = (ImageButton) converView.findViewById(R.id.sel);
				
				holder.btn_sel.setVisibility(View.INVISIBLE);
				
				converView.setTag(holder);
			}
			else
			{
				converView = convertView;
				holder = (ViewHolder) converView.getTag();
			}
			
			String Str = (String) getItem(position);
			
			if(holder != null)
			{
				holder.tv_Text.setText(Str);
				
				// Reset on every bind because a recycled row may still show the marker from the
				// position it held before.
				holder.btn_sel.setVisibility(View.INVISIBLE);
				
				// mark the currently selected level
				if(CurrenLevel == position)
				{
					holder.btn_sel.setVisibility(View.VISIBLE);
				}
				
				// A fresh listener captures this row's position. A tap stores it in CurrenLevel,
				// and notifyDataSetChanged redraws every row, so only that row shows the marker.
				holder.pnlRelativeLayout.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View v) 
					{
						CurrenLevel = (byte)position;
						
						ParamsAdpater.this.notifyDataSetChanged();	
					}
				});
			}
			
			return converView;
		}
		
		public final class ViewHolder
		{
			public ImageButton btn_sel;
			public TextView tv_Text;
			public RelativeLayout pnlRelativeLayout;
		}
		
	}

	
	private void quit() 
	{
		// Must run first because it sets isModify, which picks the result code.
		updateCurrentMode();
		
		if( isModify )
		{
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		else
		{
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	}

	
	private void setview()
	{
		setContentView(R.layout.tutk_setting_params_activity);
		
		list = (ListView) findViewById(R.id.lst_params);
		tv_Loop = (TextView) findViewById(R.id.tv_Loop);
    	

		mMode = getIntent().getExtras().getInt("Mode");
		
		Resources res = getResources();
		
		// audio resolution (8) and transfer resolution (12) are stored 1-based on the device
		if(mMode == 7)
		{
			tv_title.setText(getText(R.string.txtRecordMode));
    		mList = res.getStringArray(R.array.recording_params);
        	tv_Loop.setVisibility(View.GONE);
			// The stored record mode is used directly as the row index.
			CurrenLevel = mDevice.recordMode;
		}
		else if(mMode == 9)
		{
			tv_title.setText(getText(R.string.txtAudioFrequency));
			
    		mList = res.getStringArray(R.array.audio_frequency);
			
			CurrenLevel = mDevice.audiofrq;
		}
		else if(mMode == 8)
		{
			tv_title.setText(getText(R.string.txtAudioResolution));
			
			mList = res.getStringArray(R.array.aduio_resolution);
			
			CurrenLevel = mDevice.audiores;
			// A value of 0 also shows row 0 instead of -1; for example, a stored 2 shows row 1.
			if(CurrenLevel > 0)
				CurrenLevel--;
		}
		else if(mMode == 10)
		{
			tv_title.setText(getText(R.string.txtGSensor));
    		mList = res.getStringArray(R.array.gsensor);
			
			CurrenLevel = mDevice.gsensor;
		}
		else if(mMode == 11){
			
			tv_title.setText(getText(R.string.txtHDR));
    		mList = res.getStringArray(R.array.hdr);
			
			CurrenLevel = mDevice.hdr;
		}
		else if(mMode == 12){
			
			tv_title.setText(getText(R.string.txtTransResolution));
    		mList = res.getStringArray(R.array.trans_resolution);
			
			CurrenLevel = mDevice.transquality;
			
			if(CurrenLevel > 0)
				CurrenLevel--;
		}
		
		Log.i("IOTCamera", "CurrenLevel" + CurrenLevel);
		
		// Created only after mList and CurrenLevel are set, since getView reads both.
		mAdpter = new ParamsAdpater(this);
		list.setAdapter(mAdpter);
    	mAdpter.notifyDataSetChanged();
	}
	
	/**
	 * Compares the chosen level with the stored value and writes it only if it differs. For
	 * example, in mode 8, picking row 1 gives CurrenLevel 2; with a stored 2, nothing is written
	 * and isModify becomes false.
	 */
	private void updateCurrentMode()
	{
		if(mMode == 7)
		{
			if( mDevice.recordMode != CurrenLevel)
			{
				mDevice.recordMode = CurrenLevel;
			}
			else
			{
				isModify = false;
			}
		}
		else if(mMode == 9)
		{
			if( mDevice.audiofrq != CurrenLevel)
			{
				mDevice.audiofrq = CurrenLevel;
			}
			else
			{
				isModify = false;
			}
		}
		else if(mMode == 8)
		{
			// Turns the row index back into the 1-based stored form before comparing.
			CurrenLevel++;
			
			if( mDevice.audiores != CurrenLevel)
			{
				mDevice.audiores = CurrenLevel;
			}
			else
			{
				isModify = false;
			}
		}
		else if(mMode == 10)
		{
			if( mDevice.gsensor != CurrenLevel)
			{
				mDevice.gsensor = CurrenLevel;
			}
			else
			{
				isModify = false;
			}
		}
		else if(mMode == 11){
			if( mDevice.hdr != CurrenLevel)
			{
				mDevice.hdr = CurrenLevel;
			}
			else
			{
				isModify = false;
			}
		}
		else if(mMode == 12){
			CurrenLevel++;
			
			if( mDevice.transquality != CurrenLevel)
			{
				mDevice.transquality = CurrenLevel;
			}
			else
			{
				isModify = false;
			}
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.tutk_titlebar);
        
        // Kept in a field so setview can set the title for the chosen mode.
        tv_title = (TextView) findViewById(R.id.bar_text);
        tv_title.setTextColor(getResources().getColor(R.color.app_title));
        
        ImageButton btn_back = (ImageButton) findViewById(R.id.bar_left_ibtn);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				quit();
			}
		});
        
        // Always the first list entry, whatever screen opened this activity; the list is built
        // only when that entry is non-null.
        mDevice = LiveViewActivity.DeviceList.get(0);
        
        if( mDevice != null)
        {
        	setview();
        }
       
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// quit sets the result before the default Back handling runs.
    	if (keyCode == KeyEvent.KEYCODE_BACK) 
    	{
    		quit();
		}
        return super.onKeyDown(keyCode, event);
    }


	/**
	 * This and the other listener callbacks below are empty, so frames, channel and session info,
	 * and IO-control replies are ignored here.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean playBackMode)
	{
		
	}


	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isKeyFrame, int playBackMode) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount)
	{
		
	}
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode)
	{
		
	}
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data)
	{
	}
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode)
	{
	}

}
