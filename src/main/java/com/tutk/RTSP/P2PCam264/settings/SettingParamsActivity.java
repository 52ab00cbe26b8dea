/*
 * Shows a single-choice list for one recorder setting, picked by the intent's "Mode" extra, and
 * marks the row given by the "CurrenLevel" extra. onCreate installs the custom title bar first,
 * because setupContent writes the setting's title into titleText. setupContent then builds items
 * for the mode and binds ParamsAdapter. A tapped row updates currentLevel, shows the shared
 * progress dialog and runs ApplySettingTask, whose outcome appears as a toast. Leaving by either
 * Back path returns currentLevel under "CurrenLevel" with RESULT_OK.
 */
package com.tutk.RTSP.P2PCam264.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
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
import android.widget.Toast;

import com.naveco.dvr.R;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ProfileItem;
import com.tutk.RTSP.dialog.Custom_Ok_Dialog;
import com.tutk.RTSP.dialog.Custom_Prompt_Dialog;

import java.util.ArrayList;
import java.util.Collections;

public class SettingParamsActivity extends Activity {
	private int mode;
	private TextView titleText;
	private ListView paramList;
	private TextView loopText;
	private ArrayList<String> items;
	private ParamsAdapter adapter;
	/**
	 * Row index into items of the marked choice. For modes 7 and 12 it is the incoming level minus
	 * one when that level is above 0.
	 */
	private int currentLevel;// 0 base
	private Custom_Prompt_Dialog progressDialog = null;

	private void setupContent() {
		this.setContentView(R.layout.rtsp_setting_params_activity);
		paramList = (ListView) findViewById(R.id.lst_params);
		loopText = (TextView) this.findViewById(R.id.tv_Loop);
		progressDialog = new Custom_Prompt_Dialog(this,
				getString(R.string.txt_processing));
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setWindowAnimations(
				R.style.setting_dailog_animstyle);
		Bundle extras = getIntent().getExtras();
		// getInt returns 0 for a missing key, so a missing mode matches no branch and leaves items
		// empty.
		mode = extras.getInt("Mode");
		currentLevel = extras.getInt("CurrenLevel");
		items = new ArrayList<String>();
		Resources r = getResources();
		if (mode == 7) {
			titleText.setText(this.getText(R.string.txtRecordMode));
			items = ProfileItem.list_cyclic_rec;
			items = new ArrayList<String>();
			items.add(getString(R.string.RecordMode_Oneminute));
			items.add(getString(R.string.RecordMode_threeminute));
			items.add(getString(R.string.RecordMode_fiveminute));
			items.add(getString(R.string.RecordMode_tenminute));
			loopText.setVisibility(View.GONE);
			if (items.get(0).equals("OFF")) {
				items.remove(0);
			}

			// Mode 7 lists four durations, so the incoming level is shifted down by one and
			// ApplySettingTask adds the one back. Example: level 2 marks row 1, and tapping row 1
			// sends list_cyclic_rec_index entry 2. A level of 0 stays 0.
			if (currentLevel > 0)
				currentLevel--;
			
		} else if (mode == 9) {
			titleText.setText(this.getText(R.string.txtAudioFrequency));
			String[] s = r.getStringArray(R.array.audio_frequency);
			Collections.addAll(items, s);
		} else if (mode == 8) {
			ArrayList<String> fList = extras.getStringArrayList("list");
			titleText.setText(this.getText(R.string.txtAudioResolution));
			for (String string : fList) {
				items.add(string);
			}
			// Mode 8 copies the caller's "list" and drops its last entry when that entry is "VGA".
			// The row index that remains is what ApplySettingTask sends.
			if (items.get(items.size() - 1).equals("VGA")) {
				items.remove(items.size() - 1);
			}
		} else if (mode == 10) {
			titleText.setText(this.getText(R.string.txtGSensor));
			String[] s = r.getStringArray(R.array.gsensor);
			Collections.addAll(items, s);
		}  
		else if(mode==11)
		{
			titleText.setText(this.getText(R.string.txtHDR));
			String[] s = r.getStringArray(R.array.hdr);
			Collections.addAll(items, s);
			
		}
		else if (mode == 12) {
			titleText.setText(this.getText(R.string.txtTransResolution));
			String[] s = r.getStringArray(R.array.trans_resolution);
			Collections.addAll(items, s);
			// Mode 12 shifts the incoming level down by one, as mode 7 does.
			if (currentLevel > 0)
				currentLevel--;
		}
		Log.i("IOTCamera", "CurrenLevel" + currentLevel);
		adapter = new ParamsAdapter(this);
		paramList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Posts to the UI thread, so it can be called from a worker.
	 */
	private void showDialog(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(
						SettingParamsActivity.this, msg,
						getString(R.string.ok));
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setWindowAnimations(
						R.style.setting_dailog_animstyle);
				// Clears the shared listener, so this dialog's OK button reaches no other screen's
				// onDialogButton.
				Custom_Ok_Dialog.registDialogListener(null);
				dialog.show();
			}
		});
	}

	private class ParamsAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		ParamsAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled. A ViewHolder is attached on first inflate and reused afterwards, and
		 * the mark is reset to invisible on every bind so a recycled row does not keep an old
		 * mark. Only the row equal to currentLevel shows it.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			ViewHolder holder = null;
			if (position > getCount()) {
				v = null;
			} else {
				String item = (String) getItem(position);
				if (null == v) {
					v = inflater.inflate(R.layout.params_item, null);
					holder = new ViewHolder();
					holder.container = (RelativeLayout) v
							.findViewById(R.id.pnlRelativeLayout);
					holder.label = (TextView) v.findViewById(R.id.tvText);
					holder.selectedMark = (ImageButton) v.findViewById(R.id.sel);
					holder.selectedMark.setVisibility(View.INVISIBLE);
					v.setTag(holder);
				} else {
					holder = (ViewHolder) v.getTag();
				}
				if (holder != null) {
					holder.label.setText(item);
					holder.selectedMark.setVisibility(View.INVISIBLE);
					if (currentLevel == position) {
						holder.selectedMark.setVisibility(View.VISIBLE);
					}
					// A tap makes this row current and redraws the marks at once, then applies the
					// setting. The mark stays moved whatever the apply returns, and Back returns
					// the new level.
					holder.container.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							currentLevel = (byte) position;
							notifyDataSetChanged();
							Custom_Prompt_Dialog.getInstance().show();
							new ApplySettingTask().execute(new String[] {});
						}
					});
				}
			}
			return v;
		}

		public final class ViewHolder {
			public TextView label;
			public ImageButton selectedMark;
			public RelativeLayout container;
		}
	}

	/**
	 * Runs applySetting off the UI thread. A null return from the device call is shown as failure
	 * and any other value as success.
	 */
	private class ApplySettingTask extends AsyncTask {
		protected String applySetting(String... arg) {
			String result = null;
			if (mode == 7) {
				// Adds back the one subtracted in setupContent, so the index lines up with the
				// full cyclic-record list.
				result = NVTKitModel.setMovieCyclicRec(ProfileItem.list_cyclic_rec_index.get(currentLevel+1));
			} else if (mode == 9) {
			} else if (mode == 8) {
				// Mode 8 sends the row index as text; for example, row 2 becomes "2".
				result = NVTKitModel.setMovieRecordSize(currentLevel + "");
			} else if (mode == 10) {
			} else if (mode == 11) {

			} else if (mode == 12) {
			}
			return result;
		}

		/**
		 * Dismisses the shared progress dialog opened by the row click before showing the toast.
		 */
		protected void showApplyResult(String result) {
			Log.d("debuglog", "result " + result);
			if (Custom_Prompt_Dialog.getInstance() != null
					&& Custom_Prompt_Dialog.getInstance().isShowing()) {
				Custom_Prompt_Dialog.getInstance().dismiss();
			}
			if (result == null) {
				Toast.makeText(SettingParamsActivity.this,
						getText(R.string.fail), Toast.LENGTH_SHORT).show();
			} else {
				Toast toast = Toast.makeText(SettingParamsActivity.this,
						getText(R.string.success), Toast.LENGTH_SHORT);
				toast.show();
			}
		}

		@Override
		protected Object doInBackground(Object[] arg0) {
			return applySetting((String[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			showApplyResult((String) result);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar setNetworkBar = this.getActionBar();
		setNetworkBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		setNetworkBar.setCustomView(R.layout.tutk_titlebar);
		titleText = (TextView) findViewById(R.id.bar_text);
		titleText.setTextColor(this.getResources().getColor(R.color.app_title));
		ImageButton backButton = (ImageButton) findViewById(R.id.bar_left_ibtn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Returns the current row index, not the original incoming level, so for modes 7
				// and 12 it is one lower than a nonzero value that was passed in.
				Intent intent = new Intent();
				intent.putExtra("CurrenLevel", currentLevel);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		setupContent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the level the same way as the title-bar button, and super still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("CurrenLevel", currentLevel);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
