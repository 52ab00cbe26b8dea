/*
 * Full-screen photo pager over a list of image paths passed in the intent as "files", "pos" and
 * "filename". The title bars show a date and a 12-hour time parsed from the current file name.
 * onCreate reads the extras and wires the delete and share buttons and a ViewPager backed by
 * SamplePagerAdapter. onPageSelected keeps mPosition and mFileName on the visible photo so delete,
 * share and the title all act on it. Tapping a photo slides both bars out or back in, with mIsPoP
 * tracking which.
 */
package com.tutk.IOTC.P2PCam264.DELUX;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.syviza.ViewPagerFixed;
import com.syviza.PhotoViewAttacher;
import com.tutk.IOTC.P2PCam264.settings.OTAUpGradeActivity;
import com.tutk.IOTC.dialog.Custom_OkCancle_Dialog;
import com.tutk.utils.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewerActivity extends Activity {

	public static final int DELETE = 0;
	public static final int SHARE = 1;
	public String mFileName;
	private List<String> IMAGE_FILES;
	private RelativeLayout layoutBottomBar;
    private static final int FLING_MIN_DISTANCE = 20;
    private static final int FLING_MIN_VELOCITY = 0;
	private Bitmap bm;
	private int mPosition;
	private int mSize;
	/**
	 * True while the top and bottom bars are visible; each photo tap flips it.
	 */
	private Boolean mIsPoP = true;
	private RelativeLayout actionBar;
	private TextView title_txt;
	private TextView title_txt_bottom;
	/**
	 * The pager widget, which allows swiping horizontally between the photos.
	 */
	private ViewPagerFixed mViewPager;
	public SamplePagerAdapter picadapter;
	public LinearLayout image_layout;

	/**
	 * Reads the name after the last "/", drops four characters at each end, then splits on "_":
	 * the first eight characters of part one become a slashed date and the first four of part two
	 * become the time. A name shorter than that or without "_" throws.
	 */
	private void ParaseNamestr() {
		String[] strer =mFileName.split("/");
		String name =strer[strer.length-1];	
		name =name.substring(4, name.length()-4);
		Log.i("AAA", "name=" +name);
		strer =name.split("_");
		String strTime =strer[0].substring(0,4)+"/"+strer[0].substring(4,6)+"/"+strer[0].substring(6,8);
		String strTime_bottom = strer[1].substring(0, 2);
		String strTime_point = strer[1].substring(2, 4);
		
		int strTime_hour = Integer.parseInt(strTime_bottom);
        String strTime_ap = "AM";
		
		StringBuffer sb = new StringBuffer();
		sb =sb.append(strTime);	
		
		// Converts to a 12-hour clock: hour 14 becomes 2 PM, so time digits "1430" show as
		// "2:30PM"; hour 12 becomes 0 here and then 12 PM below.
		if (strTime_hour >= 12){
			strTime_ap = "PM";
			strTime_hour = strTime_hour - 12;
		}
		// 12-hour clock shows noon and midnight as 12
		if (strTime_hour == 0){
			strTime_hour = 12;
		}
		
		StringBuffer sb_bottom = new StringBuffer();
	
		sb_bottom.append(strTime_hour).append(":").append(strTime_point).append(strTime_ap);
		if(title_txt!=null){
			title_txt.setText(sb.toString());
		}	
		if(title_txt_bottom!=null){
			title_txt_bottom.setText(sb_bottom.toString());
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, otherwise the platform throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.singleimageview);
		System.gc();
		Bundle bundle = this.getIntent().getExtras();
		mFileName = bundle.getString("filename");
		Log.i("AAA", "mFileName:"+mFileName);
		title_txt=(TextView) findViewById(R.id.title_txt);		
		title_txt_bottom=(TextView) findViewById(R.id.time_day);
		//初始化标题
		
		ImageButton btnBack = (ImageButton) findViewById(R.id.bar_left_ibtn);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Runs before the pager is set up so the first photo's title shows at once.
		ParaseNamestr();
		
		IMAGE_FILES=bundle.getStringArrayList("files");
		mPosition = bundle.getInt("pos");
		mSize = IMAGE_FILES.size();

		actionBar = (RelativeLayout) findViewById(R.id.title_bar);

		 mViewPager = (ViewPagerFixed) findViewById(R.id.vPager);
		bm = BitmapFactory.decodeFile(mFileName);
		
		layoutBottomBar = (RelativeLayout) findViewById(R.id.singleImage_view_bottom);
		image_layout = (LinearLayout) findViewById(R.id.image_layout);
		
		ImageButton btn_del = (ImageButton)findViewById(R.id.singleImage_view_btn_del);
		btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Custom_OkCancle_Dialog dlg = new Custom_OkCancle_Dialog(PhotoViewerActivity.this, getText(
				        R.string.dlgAreYouSureToDeleteThisSnapshot).toString());
				dlg.setCanceledOnTouchOutside(false);
				// The listener is registered on the dialog class rather than on dlg, before the
				// dialog is shown.
				Custom_OkCancle_Dialog.SetDialogListener(new Custom_OkCancle_Dialog.OkCancelDialogListener() {

					@Override
					public void ok() {
						// Deletes the file of the visible page and its entry by index, then closes
						// the viewer, so the pager's refresh is not seen.
						File file = new File(mFileName);
						file.delete();
						int pos = mPosition;
						// Calls remove(int), so the entry at that index is removed, not a matching
						// string.
						IMAGE_FILES.remove(pos);
						mSize = IMAGE_FILES.size();
						picadapter.notifyDataSetChanged();
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}

					@Override
					public void cancel() {
						
					}
					
				});
				dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				dlg.show();
			}
		});

		ImageButton btn_share = (ImageButton)findViewById(R.id.singleImage_view_btn_share);
		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sharing is offered only while a network connection is reported; otherwise a
				// toast is shown.
				if (!OTAUpGradeActivity.isNetworkAvailable(PhotoViewerActivity.this)) {
					Toast.makeText(PhotoViewerActivity.this, getString(R.string.txt_no_share), Toast.LENGTH_SHORT).show();
		 		} else {
					//share mFileName.
					ShareHelper.share(PhotoViewerActivity.this,"image", "share", "photo share",
							   mFileName, "image/*");
				}
			}
		});
		
		// The adapter keeps the same list object, so the removal in the delete handler also
		// changes what it counts.
		picadapter = new SamplePagerAdapter(IMAGE_FILES, mPosition);
		mViewPager.setAdapter(picadapter);
		mViewPager.setCurrentItem(mPosition);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int pos) {
				mPosition = pos;
				// Keeps mFileName on the shown page so delete and share act on it and the title
				// updates.
				mFileName = IMAGE_FILES.get(mPosition);
				ParaseNamestr();
				Log.i("Robin debug","------ "+pos+"--mFileName "+mFileName);
			}
			
		});
	}


	/**
	 * Shows or hides the top and bottom bars together, starting the matching slide animation
	 * before each visibility change.
	 */
	private PhotoViewAttacher.OnPhotoTapListener mOnPhotoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
		
		@Override
		public void onPhotoTap(View view, float x, float y) {						
			if(mIsPoP == false){
				layoutBottomBar.startAnimation(AnimationUtils.loadAnimation(PhotoViewerActivity.this, R.anim.bottombar_slide_show));
				layoutBottomBar.setVisibility(View.VISIBLE);								
				actionBar.startAnimation(AnimationUtils.loadAnimation(PhotoViewerActivity.this, R.anim.topbar_slide_show));
				actionBar.setVisibility(View.VISIBLE);

				mIsPoP = true;
			}else{
				layoutBottomBar.startAnimation(AnimationUtils.loadAnimation(PhotoViewerActivity.this, R.anim.bottombar_slide_hide));
				layoutBottomBar.setVisibility(View.GONE);
				actionBar.startAnimation(AnimationUtils.loadAnimation(PhotoViewerActivity.this, R.anim.topbar_slide_hide));
				actionBar.setVisibility(View.GONE);
				mIsPoP = false;
			}
		}
	};


	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Builds one PhotoView per page on demand and removes it when the pager releases that page.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		public List<String> IMAGE_FILES = new ArrayList<String>();
		public int pos = 0;
		public SamplePagerAdapter(){}
		public SamplePagerAdapter(List<String> files, int pos){
			this.IMAGE_FILES =files;
			this.pos =pos;
		}
		@Override
		public int getCount() {
			return IMAGE_FILES.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			final PhotoView scrollView = new PhotoView(container.getContext());
			// The stored entry is a file path, which Uri.parse turns into a URI for the view to
			// load.
			scrollView.setImageURI(Uri.parse(IMAGE_FILES.get(position)));
			
			scrollView.setOnPhotoTapListener(mOnPhotoTapListener);
			container.addView(scrollView, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			return scrollView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own view, so the pager matches views by identity.
			return view == object;
		}
	}
}
