/*
 * A full-screen viewer pages through local image paths passed in the launching intent's extras and
 * shows a date and time label parsed from the current file's name. onCreate wires a ViewPagerFixed
 * to PhotoPagerAdapter, which builds one PhotoView per path and shares the activity's files list
 * by reference. The page-change listener keeps position and fileName pointing at the visible
 * image, so delete, share and the label all act on it. Tapping a photo slides both bars in or out,
 * and delete removes the file from disk and the list, then closes the activity.
 */
package com.tutk.RTSP.P2PCam264.DELUX;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.naveco.dvr.R;
import com.syviza.PhotoView;
import com.syviza.PhotoViewAttacher;
import com.syviza.ViewPagerFixed;
import com.tutk.RTSP.P2PCam264.settings.OTAUpGradeActivity;
import com.tutk.RTSP.dialog.Custom_OkCancle_Dialog;
import com.tutk.utils.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalPhotoViewerActivity extends Activity {
	/**
	 * Pages are built lazily: instantiateItem makes a PhotoView for one path and hooks up the
	 * shared tap listener, and destroyItem detaches that view again. Since the list comes in by
	 * reference, removals made by the activity show up in getCount.
	 */
	class PhotoPagerAdapter extends PagerAdapter {

		public List<String> files = new ArrayList<String>();

		public int startPosition = 0;

		public PhotoPagerAdapter() {
		}

		public PhotoPagerAdapter(List<String> files, int startPosition) {
			this.files = files;
			this.startPosition = startPosition;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView view = new PhotoView(container.getContext());
			view.setImageURI(Uri.parse(files.get(position)));

			view.setOnPhotoTapListener(photoTapListener);
			container.addView(view, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	public static final int PAGE_TYPE_IMAGE = 0;
	public static final int PAGE_TYPE_VIDEO = 1;

	public String fileName;
	public PhotoPagerAdapter adapter;
	public LinearLayout imageLayout;
	private TextView timeText;
	private TextView titleText;
	private List<String> files;
	private RelativeLayout bottomBar;
	private RelativeLayout topBar;
	private ViewPagerFixed viewPager;
	private int fileCount;
	private int position;
	private Boolean barsVisible = true;
	private static final int MAX_PAGES = 20;
	private static final int DEFAULT_PAGE = 0;

	// Tapping the photo toggles the top and bottom bars
	private PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// Each animation is started before the visibility change so the bar visibly slides
			// instead of snapping, and barsVisible records which state the next tap reverses.
			if (barsVisible == false) {
				bottomBar.startAnimation(AnimationUtils.loadAnimation(LocalPhotoViewerActivity.this, R.anim.bottombar_slide_show));
				bottomBar.setVisibility(View.VISIBLE);
				topBar.startAnimation(AnimationUtils.loadAnimation(LocalPhotoViewerActivity.this, R.anim.topbar_slide_show));
				topBar.setVisibility(View.VISIBLE);
				barsVisible = true;

			} else {
				bottomBar.startAnimation(AnimationUtils.loadAnimation(LocalPhotoViewerActivity.this, R.anim.bottombar_slide_hide));
				bottomBar.setVisibility(View.GONE);
				topBar.startAnimation(AnimationUtils.loadAnimation(LocalPhotoViewerActivity.this, R.anim.topbar_slide_hide));
				topBar.setVisibility(View.GONE);
				barsVisible = false;

			}
		}
	};

	// Builds the date and time label from the file name parts (yyyy..._MMdd..._HHmm...)
	private void updateDateTimeText() {

		// The name is expected to have at least three underscore-separated parts: the first
		// starting with four year digits, the second with MMdd, the third with HHmm. A shorter
		// name throws an index exception, and a non-numeric hour throws NumberFormatException.
		String nameBuff[] = fileName.split("/");

		String name = nameBuff[nameBuff.length - 1];

		Log.i("AAA", "name=" + name);

		nameBuff = name.split("_");

		String yearBuff = nameBuff[0].substring(0, 4);
		String monthBuff = nameBuff[1].substring(0, 2);
		String dayBuff = nameBuff[1].substring(2, 4);

		String hourBuff = nameBuff[2].substring(0, 2);
		String minBuff = nameBuff[2].substring(2, 4);

		int hourVal = Integer.parseInt(hourBuff);

		boolean bAM = true;

		StringBuffer dateSB = new StringBuffer();
		StringBuffer timeSB = new StringBuffer();

		dateSB.append(yearBuff).append("/").append(monthBuff).append("/").append(dayBuff);

		// The 24-hour value is folded to 12-hour: 13 becomes 1 PM, 12 becomes 0 and is then
		// printed as 12 PM, and 0 stays AM and prints as 12 AM.
		if (hourVal >= 12) {
			hourVal -= 12;
			bAM = false;
		}

		// The hour is not zero-padded and no space precedes the suffix, so 13 and 05 give
		// "1:05PM".
		timeSB.append(hourVal == 0 ? 12 : hourVal).append(":").append(minBuff).append(bAM == true ? "AM" : "PM");
		if (timeText != null)
			timeText.setText(dateSB.toString() + " " + timeSB.toString());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// The label is shown only in portrait and hidden in landscape, read from the current
		// resource configuration.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			timeText.setVisibility(View.VISIBLE);
		} else {
			timeText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.singleimageview);
		System.gc();

		Bundle extras = getIntent().getExtras();

		// Extras must be present, and "filename" must be set here because updateDateTimeText below
		// parses it.
		fileName = extras.getString("filename");
		Log.i("AAA", "mFileName:" + fileName);

		timeText = (TextView) findViewById(R.id.time_day);
		titleText = (TextView) findViewById(R.id.title_txt);

		ImageButton imgBackBtn = (ImageButton) findViewById(R.id.bar_left_ibtn);

		imgBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalPhotoViewerActivity.this.finish();
			}
		});

		this.updateDateTimeText();

		// "files" must be non-null, and a missing "pos" reads as 0.
		files = extras.getStringArrayList("files");
		position = extras.getInt("pos");
		fileCount = files.size();
		topBar = (RelativeLayout) findViewById(R.id.title_bar);
		viewPager = (ViewPagerFixed) findViewById(R.id.vPager);
		bottomBar = (RelativeLayout) findViewById(R.id.singleImage_view_bottom);
		imageLayout = (LinearLayout) findViewById(R.id.image_layout);

		ImageButton del = (ImageButton) findViewById(R.id.singleImage_view_btn_del);
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(LocalPhotoViewerActivity.this, LocalPhotoViewerActivity.this.getText(R.string.dlgAreYouSureToDeleteThisSnapshot).toString());
				dialog.setCanceledOnTouchOutside(false);
				Custom_OkCancle_Dialog.SetDialogListener(new Custom_OkCancle_Dialog.OkCancelListener() {

					@Override
					public void onOk() {

						// fileName starts as the "filename" extra and changes only when the user
						// turns a page, so for the first page it is assumed to match files at
						// position.
						new File(fileName).delete();
						int pos = position;
						// Removes by index so the list entry matches the visible page. The adapter
						// is notified before finish so the pager does not hold a stale count while
						// closing.
						files.remove(pos);
						fileCount = files.size();
						adapter.notifyDataSetChanged();
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}

					@Override
					public void onCancel() {
					}
				});
				dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				dialog.show();

			}
		});
		ImageButton imgShareBtn = (ImageButton) findViewById(R.id.singleImage_view_btn_share);
		imgShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing is offered only when the network check passes; otherwise a short toast
				// is shown. The current fileName is handed over with an image MIME type.
				if (!OTAUpGradeActivity.isNetworkAvailable(LocalPhotoViewerActivity.this)) {
					Toast.makeText(LocalPhotoViewerActivity.this, LocalPhotoViewerActivity.this.getText(R.string.txt_no_share), Toast.LENGTH_SHORT).show();
				} else {
					ShareHelper.shareFile(LocalPhotoViewerActivity.this, "image", "share", "photo share", fileName, "image/*");
				}
			}
		});

		adapter = new PhotoPagerAdapter(files, position);
		viewPager.setAdapter(adapter);

		// The listener is set after the first setCurrentItem, so no onPageSelected fires for the
		// starting page.
		viewPager.setCurrentItem(this.position);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int pos) {

				position = pos;
				// fileName must be updated before updateDateTimeText, because the label is parsed
				// from it.
				fileName = files.get(position);
				updateDateTimeText();

				Log.i("March debug", "------ " + pos + "--mFileName " + fileName);

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
