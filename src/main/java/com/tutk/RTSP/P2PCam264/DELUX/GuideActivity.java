/*
 * Shows a three-page first-run guide in a full-screen ViewPager with one indicator dot per page.
 * The last page's get-started button writes FirstStart=false to the UserGuide preferences, opens
 * AddDevices and finishes this activity. A caller can pass isGone to hide that button. Each system
 * UI visibility change reapplies the full-screen flags.
 */
package com.tutk.RTSP.P2PCam264.DELUX;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.naveco.dvr.R;

import java.util.ArrayList;

public class GuideActivity extends Activity {

	public static String PREFS_NAME = "UserGuide";
	public static String KEY_FIRST_START = "FirstStart";

	private ViewGroup guideRoot;
	private ViewGroup pointContainer;
	private ViewPager guidePager;
	private ArrayList<View> pageViews;
	private ImageView pointImage;
	private ImageView[] pointImages;

	private View.OnClickListener getStartedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Set guide flag
			markGuideShown();
			
			Intent intent = new Intent(getApplicationContext(), AddDevices.class);
			startActivity(intent);
			GuideActivity.this.finish();
		}
	};

	/**
	 * commit writes synchronously, so the flag is stored before AddDevices starts.
	 */
	private void markGuideShown() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = settings.edit();
		prefEdit.putBoolean(KEY_FIRST_START, false);
		prefEdit.commit();
	}
	/**
	 * Runs on every system UI visibility change so the bars hide again after appearing; the flag
	 * set depends on whether the API level is at least KITKAT.
	 */
	public void applyFullscreenUi(Window window) {
		int uiOptions;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions = 5894;
		} else {
			uiOptions = 1799;
		}
		window.getDecorView().setSystemUiVisibility(uiOptions);
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				applyFullscreenUi(getWindow());
			}
		});
		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		pageViews.add(inflater.inflate(R.layout.tutk_view_guide_page_a, null));
		pageViews.add(inflater.inflate(R.layout.tutk_view_guide_page_b, null));
		pageViews.add(inflater.inflate(R.layout.tutk_view_guide_page_d, null));

		// One dot per page; the first starts selected (point01) and the rest unselected (point02).
		pointImages = new ImageView[pageViews.size()];

		// The pager and dot container are found in the inflated root before it becomes the content
		// view.
		guideRoot = (ViewGroup) inflater.inflate(R.layout.tutk_activity_guide, null);
		pointContainer = (ViewGroup) guideRoot.findViewById(R.id.viewGroup);
		guidePager = (ViewPager) guideRoot.findViewById(R.id.guidePages);
		
		for (int i = 0; i < pageViews.size(); i++) {
			pointImage = new ImageView(getApplicationContext());
			pointImage.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			pointImage.setPadding(10, 0, 10, 150);
			pointImages[i] = pointImage;

			if (i == 0) {
				pointImages[i].setImageResource(R.drawable.tutk_point01);
			} else {
				pointImages[i].setImageResource(R.drawable.tutk_point02);
			}
			pointContainer.addView(pointImages[i]);
		}
		setContentView(guideRoot);

		guidePager.setAdapter(new GuidePagerAdapter());
		guidePager.setOnPageChangeListener(new PageChangeListener());

	}

	/**
	 * Pages are the prebuilt views themselves, so isViewFromObject compares identity and
	 * destroyItem removes the view at the same index.
	 */
	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));

			// Only the last page (index 2 of 3) carries the get-started button; findViewById on
			// the pager finds it inside the page just added.
			if (position == pageViews.size() - 1) {
				RelativeLayout mGetStartedButton = (RelativeLayout) container.findViewById(R.id.button_get_started);
				mGetStartedButton.setOnClickListener(getStartedListener);
				
				// Without extras the button stays visible.
				Bundle b = getIntent().getExtras();
				if (b != null) {
					// Hide getting start button if requested by the caller.
					if (b.getBoolean("isGone", false)) {
						mGetStartedButton.setVisibility(ImageView.INVISIBLE);
					}
				}
			}
			return pageViews.get(position);

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returning null means the pager keeps no saved state of its own.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Marks the selected dot and clears the rest: selecting page 2 of three leaves dots 0 and
		 * 1 as point02 and dot 2 as point01.
		 */
		@Override
		public void onPageSelected(int currentItem) {
			for (int i = 0; i < pointImages.length; i++) {
				pointImages[currentItem]
						.setImageResource(R.drawable.tutk_point01);
				if (currentItem != i) {
					pointImages[i]
							.setImageResource(R.drawable.tutk_point02);
				}
			}
		}
	}
	
}
