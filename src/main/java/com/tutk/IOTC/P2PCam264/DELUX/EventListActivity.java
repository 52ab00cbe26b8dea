/*
 * Lists the recordings stored on a connected camera, lets the user filter them by a time window or
 * by lock flag, and downloads, unlocks or opens one for playback. A search sends a list request to
 * the device; each file list response arrives on a camera thread, is posted to the Handler, and is
 * parsed on the UI thread into RecordItem objects in Totallist. The shown list is then rebuilt
 * from Totallist. Downloads go through a request, a response that opens a large-download channel,
 * and streamed chunks written by getDownload. Record state on the device is paused while this
 * screen is in front and resumed by quit, home and power key handling.
 */
package com.tutk.IOTC.P2PCam264.DELUX;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.naveco.dvr.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlListEventReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SStreamDef;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.LargeDownloadListener;
import com.tutk.IOTC.P2PCam264.object.MyCamera;
import com.tutk.IOTC.P2PCam264.settings.EditDeviceActivity;
import com.tutk.IOTC.P2PCam264.ui.RefreshableView;
import com.tutk.IOTC.P2PCam264.ui.RefreshableView.PullToRefreshListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.command.CustomCommand.SMsgAVIoctrlDownLoadReq;
import com.tutk.IOTC.command.CustomCommand.SMsgAVIoctrlLockReq;
import com.tutk.IOTC.command.CustomCommand.STimeDay;
import com.tutk.IOTC.dialog.ActionSheetDialog;
import com.tutk.IOTC.dialog.ActionSheetDialog.OnSheetItemClickListener;
import com.tutk.IOTC.dialog.ActionSheetDialog.SheetItemColor;
import com.tutk.IOTC.dialog.Custom_Download_Dialog;
import com.tutk.IOTC.dialog.Custom_Download_Dialog.DownLoadCancelListener;
import com.tutk.IOTC.dialog.Custom_OkCancle_Dialog;
import com.tutk.IOTC.dialog.Custom_OkCancle_Dialog.OkCancelDialogListener;
import com.tutk.IOTC.dialog.Custom_Ok_Dialog;
import com.tutk.IOTC.dialog.Custom_Prompt_Dialog;
import com.tutk.utils.DeviceParam;
import com.tutk.utils.HomeKeyObserver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class EventListActivity extends Activity implements IRegisterIOTCListener, LargeDownloadListener {

	/**
	 * Request code for the playback screen; onActivityResult uses it to copy a lock state returned
	 * from there onto the matching rows.
	 */
	private static final int REQUEST_CODE_EVENT_DETAIL = 0;
	/**
	 * Wheel positions of the search panel, not durations. clickSearch maps each position to a
	 * window ending now: position 1 starts two hours back, 2 ninety minutes, 3 one hour, 4 thirty
	 * minutes, 5 ten minutes and 0 one month. The same value goes into mSearchType so the wheel
	 * reopens at the last choice.
	 */
	private static final int TWO_HOUR = 1;
	private static final int ONEANDHALF_HOUR = 2;
	private static final int ONE_HOUR = 3;
	private static final int HALF_HOUR = 4;
	private static final int TEN_MIN = 5;
	private static final int ALL_RECORD = 0;
	/**
	 * Sent as a byte in the per-stream list requests built by searchALLEventList.
	 */
	private static final int REQ_VIDEO = 19;
	/**
	 * Rows the adapter shows. It is rebuilt from Totallist and holds the same RecordItem objects,
	 * so setting isLocking or isSelect through one list is seen through the other.
	 */
	private List<RecordItem> list = Collections.synchronizedList(new ArrayList<RecordItem>());
	/**
	 * Every record collected by the current search, sorted by descending filename after each
	 * response. Cleared at the start of each searchEventList.
	 */
	private List<RecordItem> Totallist = Collections.synchronizedList(new ArrayList<RecordItem>());
	/**
	 * Row being downloaded. Set by requestDownloadFile and read by getDownload, the abort and end
	 * messages and the home and power key handlers to build the local file path and the stop
	 * request.
	 */
	private RecordItem CurrentDownloadRecord;
	/**
	 * Filename of the row whose unlock was last confirmed; the unlock response clears the lock
	 * flag on rows with this name, compared ignoring case.
	 */
	private String LockFileName = "";
	/**
	 * Internal message codes posted to the same Handler that also receives ioctl types, channel
	 * codes and session result codes, so they share one switch with them.
	 */
	private static final int DOWNLOAD_FILE_END = 265;
	private static final int DOWNLOAD_ABORT = 272;
	/**
	 * Set by the action sheet just before requestDownloadFile and sent as the type field of the
	 * download request.
	 */
	private int downloadtype = 1; // 1: 高清 0: 低清
	/**
	 * True while the search panel is shown; the back key then closes the panel instead of leaving
	 * the screen.
	 */
	private boolean mShowPanel = false;
	/**
	 * Gate checked by getDownload. Cancel, back, pause and quit clear it, so chunks that still
	 * arrive are not written. It is set again when the device accepts a new download.
	 */
	private boolean RcvDownloadData = true;
	/**
	 * Static, so it is shared by every instance; holds the wheel position the search panel shows.
	 */
	private static int currentItem = 0;
	private EventMode mEventMode;
	private String mDevUUID;
	private String mDevUID;
	private String mDevNickName;
	private int mCameraChannel;
	private String mViewAcc;
	private String mViewPwd;
	private String mStatus;

	private View offlineView;
	private View noResultView;

	private LinearLayout layoutMask;
	private LinearLayout layoutSearch;
	private Button btnMask;
	private Button btnSearchCancel;
	private Button btnSearchOK;
	private ImageButton btnSearch;
	private Button btnLock;
	private Button btnVideo;
	private ImageButton btnDownload;
	private Button btnEdit;
	private ImageButton btnback;
	private WheelView wheelSearch;
	private SearchAdapter adapterSearch;
	private RelativeLayout btn_change_mode;

	private MyMode mMode;

	private MyCamera mCamera;
	/**
	 * True from searchEventList until a response with the end flag or the 30 second timeout. File
	 * list responses are dropped while it is false, and refresh and the search button do nothing
	 * while it is true.
	 */
	private boolean mIsSearchingEvent = false;
	/**
	 * Reset when a search is sent and incremented per file list response; it is only logged.
	 */
	private int searchResponseCount;
	private boolean mIsEditMode = false;
	/**
	 * Set when the device accepts a download and cleared on stop or cancel. The pause, home, power
	 * and quit paths check it to decide whether to abort.
	 */
	private boolean bIsDowndloading = false;// 下载标志位
	/**
	 * Static byte counter that grows with each written chunk across every download in the process;
	 * it is only logged.
	 */
	private static long total = 0;
	/**
	 * Start and stop of the custom search dialog. The dialog's listeners keep stop at or after
	 * start.
	 */
	private Calendar mStartSearchCalendar;
	private Calendar mStopSearchCalendar;
	private EventListAdapter adapter;
	/**
	 * Epoch milliseconds of the last requested search window.
	 */
	private long startTime = 0;
	private long stopTime = 0;
	private int mSearchType = 0;
	private ListView eventListView;
	private RefreshableView refreshableView;
	private Custom_Prompt_Dialog Loadingdlg;
	private Custom_Download_Dialog DownloadDlg;
	private HomeKeyObserver mHomeKeyObserver;

	/**
	 * Timeout posted 30 seconds after each searchEventList. If no response with the end flag has
	 * arrived by then, it closes the loading dialog and shows the no-result footer, or the offline
	 * footer when the channel dropped. It then ends the search so refresh and the search button
	 * work again.
	 */
	private Runnable checkDataResult = new Runnable() {
		@Override
		public void run() {
			if (mIsSearchingEvent == true) {
				if (Loadingdlg != null)
					Loadingdlg.dismiss();
				removeAllFootView();
				if (Totallist.size() == 0) {
					if (mCamera.isChannelConnected(mCameraChannel))
						eventListView.addFooterView(noResultView);
					else
						eventListView.addFooterView(offlineView);

				}
				mIsSearchingEvent = false;

				adapter.notifyDataSetChanged();
				layoutMask.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Set when any record of the current search has lock flag 1. In lock mode it decides whether
	 * the end of the search shows the no-result footer.
	 */
	private boolean isHasEvent = false;
	/**
	 * Attached only to the mask button and the panel's cancel button, whose ids are the two cases
	 * below, so the layout array is always filled.
	 */
	private View.OnClickListener clickMask = new View.OnClickListener() {

		public void onClick(View v) {

			LinearLayout[] layout = null;
			switch (v.getId()) {
			/* Click Mask */
			case R.id.btnScreen:
			case R.id.btnSearchCancel: {
				layout = new LinearLayout[] { layoutSearch };
				break;
			}

			}

			btnMask.setEnabled(false);
			mShowPanel = false;

			// Starts the slide-out animation and hides the panel at once; the mask stays visible
			// until the animation ends, which keeps it covering the list during the slide.
			for (LinearLayout itemLayout : layout) {
				// Hide animation
				Animation anim = AnimationUtils.loadAnimation(EventListActivity.this, R.anim.bottombar_slide_hide);
				anim.setAnimationListener(new AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {

						layoutMask.setVisibility(View.GONE);
					}
				});
				itemLayout.startAnimation(anim);
				itemLayout.setVisibility(View.GONE);
			}
		}
	};

	/* Click Download */
	private View.OnClickListener clickDownload = new View.OnClickListener() {

		// Download needs a selected row. With none, an alert is shown; otherwise an action sheet
		// offers the two quality choices, and each asks for confirmation before
		// requestDownloadFile runs.
		public void onClick(View v) {
			boolean isChoosed = false;
			for (RecordItem item : list) {
				if (item.isSelect) {
					isChoosed = true;
				}

			}
			if (!isChoosed) {
				Custom_Ok_Dialog mDialog = null;
				mDialog = new Custom_Ok_Dialog(EventListActivity.this, getString(R.string.txt_select_download_file),
						getString(R.string.ok));
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);

				mDialog.show();
			} else {
				// Not cancelable and not closed by outside taps, so the user must pick a quality
				// or close the sheet itself.
				ActionSheetDialog mdialog = new ActionSheetDialog(EventListActivity.this).builder()
						.setCancelable(false).setCanceledOnTouchOutside(false);

				mdialog.addSheetItem(getString(R.string.txt_hd), SheetItemColor.Black,
						new OnSheetItemClickListener() {

							public void onClick(int which) {
								Custom_OkCancle_Dialog mDialog = null;
								mDialog = new Custom_OkCancle_Dialog(EventListActivity.this,
										getString(R.string.txt_confirm_download));
								mDialog.setCanceledOnTouchOutside(false);
								mDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);

								mDialog.show();
								Custom_OkCancle_Dialog.SetDialogListener(new OkCancelDialogListener() {

									@Override
									public void ok() {
										downloadtype = 1;
										requestDownloadFile(downloadtype);

									}

									@Override
									public void cancel() {

									}
								});
							}
						});

				mdialog.addSheetItem(getString(R.string.txt_sd), SheetItemColor.Black, new OnSheetItemClickListener() {

					public void onClick(int which) {
						Custom_OkCancle_Dialog mDialog = null;
						mDialog = new Custom_OkCancle_Dialog(EventListActivity.this,
								getString(R.string.txt_confirm_download));
						mDialog.setCanceledOnTouchOutside(false);
						mDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);

						mDialog.show();
						Custom_OkCancle_Dialog.SetDialogListener(new OkCancelDialogListener() {

							@Override
							public void ok() {
								downloadtype = 0;
								requestDownloadFile(downloadtype);
							}

							@Override
							public void cancel() {

							}
						});

					}
				});

				mdialog.show();
			}

		}
	};

	/* Click Search */
	private View.OnClickListener clickSearch = new View.OnClickListener() {

		// Turns the wheel position into a window ending now. For example, position 4 gives
		// startTime thirty minutes before stopTime. Any position without a case opens the custom
		// date dialog and returns before a search is sent.
		public void onClick(View v) {

			Calendar cal = null;
			Calendar cal2 = null;

			switch (wheelSearch.getCurrentItem()) {
			case TWO_HOUR: {
				// A GMT calendar is used, but getTimeInMillis is epoch based, so the window is the
				// same in any zone.
				cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
				cal2 = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
				cal.add(Calendar.HOUR, -2);
				mSearchType = 1;
				startTime = cal.getTimeInMillis();
				stopTime = cal2.getTimeInMillis();
				break;
			}
			case ONE_HOUR: {
				cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
				cal2 = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
				cal.add(Calendar.HOUR, -1);
				mSearchType = 3;
				startTime = cal.getTimeInMillis();
				stopTime = cal2.getTimeInMillis();
				break;
			}
			case ONEANDHALF_HOUR: {
				cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
				cal2 = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
				cal.add(Calendar.MINUTE, -90);
				mSearchType = 2;
				startTime = cal.getTimeInMillis();
				stopTime = cal2.getTimeInMillis();
				break;
			}
			case HALF_HOUR: {
				cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
				cal2 = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
				cal.add(Calendar.MINUTE, -30);
				mSearchType = 4;
				startTime = cal.getTimeInMillis();
				stopTime = cal2.getTimeInMillis();
				break;
			}
			case TEN_MIN: {
				cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
				cal2 = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
				cal.add(Calendar.MINUTE, -10);
				mSearchType = 5;
				startTime = cal.getTimeInMillis();
				stopTime = cal2.getTimeInMillis();
				break;
			}
			case ALL_RECORD: {
				cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
				cal2 = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
				// Position 0 covers one calendar month back, the same span initEventList loads
				// when the screen opens.
				cal.add(Calendar.MONTH, -1);
				mSearchType = 0;
				startTime = cal.getTimeInMillis();
				stopTime = cal2.getTimeInMillis();
				break;
			}
			default: {
				mSearchType = 5;
				showCustomSearch();
				return;
			}
			}
			// Clears both lists and sends the request before the panel slides out; results fill
			// the list as responses arrive.
			searchEventList(startTime, stopTime, mCameraChannel);

			btnMask.setEnabled(false);
			mShowPanel = false;

			// Hide animation
			Animation anim = AnimationUtils.loadAnimation(EventListActivity.this, R.anim.bottombar_slide_hide);
			anim.setAnimationListener(new AnimationListener() {

				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					layoutMask.setVisibility(View.GONE);
				}
			});
			layoutSearch.startAnimation(anim);
			layoutSearch.setVisibility(View.GONE);
		}
	};

	/**
	 * mMode is set to SEARCH when the panel opens; the back key animates the search panel away
	 * only when the mode is not CHANNEL.
	 */
	private enum MyMode {
		SEARCH, CHANNEL
	};

	/**
	 * VIDEO shows every record in Totallist; LOCK shows only those with lock flag 1.
	 */
	private enum EventMode {
		VIDEO, LOCK
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The bar views are looked up right after setCustomView, before setContentView, because
		// they live in the action bar's custom view rather than in the content layout.
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.tutk_titlebar);
		TextView text = (TextView) findViewById(R.id.bar_text);
		ImageButton btnBarLeft = (ImageButton) findViewById(R.id.bar_left_ibtn);
		btnBarLeft.setVisibility(View.VISIBLE);
		btnBarLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				quit();
			}
		});
		btnEdit = (Button) findViewById(R.id.bar_right_btn);
		btn_change_mode = (RelativeLayout) findViewById(R.id.bar_gallery);
		btnVideo = (Button) findViewById(R.id.bar_btn_photo);
		btnLock = (Button) findViewById(R.id.bar_btn_video);
		btnback = (ImageButton) findViewById(R.id.bar_left_ibtn);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.tutk_btn_back);
		btnVideo.setText(getString(R.string.txt_video));
		btnLock.setText(getString(R.string.txt_lock_file));
		btnEdit.setText(getString(R.string.txt_edit));

		text.setVisibility(View.GONE);
		btnEdit.setVisibility(View.VISIBLE);
		btn_change_mode.setVisibility(View.VISIBLE);
		// Created hidden; searchEventList shows it and the end of a search or the timeout
		// dismisses it.
		Loadingdlg = new Custom_Prompt_Dialog(EventListActivity.this, getString(R.string.txt_date_reading));
		Loadingdlg.dismiss();

		mEventMode = EventMode.VIDEO;
		btnVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				mEventMode = EventMode.VIDEO;
				mode_change();
			}

		});
		btnLock.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mEventMode = EventMode.LOCK;
				mode_change();
			}

		});

		// Toggles edit mode. Leaving it clears every row's selection, so a later download cannot
		// pick up a stale choice.
		btnEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsEditMode == true) {
					btnEdit.setText(getString(R.string.txt_edit));
					mIsEditMode = false;
					btnDownload.setVisibility(View.GONE);
					for (RecordItem item : list) {
						item.isSelect = false;
					}
				} else {
					btnEdit.setText(getString(R.string.cancel));
					mIsEditMode = true;
					btnDownload.setVisibility(View.VISIBLE);

				}
				adapter.notifyDataSetChanged();
			}

		});
		btnback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				quit();
			}

		});
		setContentView(R.layout.tutk_event_view);
		// The extras are required: the camera is looked up by dev_uuid, and the other values are
		// passed on to playback.
		final Bundle bundle = this.getIntent().getExtras();
		mDevUUID = bundle.getString("dev_uuid");
		mDevUID = bundle.getString("dev_uid");
		mDevNickName = bundle.getString("dev_nickname");
		mCameraChannel = bundle.getInt("camera_channel");
		mViewAcc = bundle.getString("view_acc");
		mViewPwd = bundle.getString("view_pwd");
		mStatus = bundle.getString("conn_status");

		// Binds to the first camera in the shared list whose UUID matches ignoring case, registers
		// for its callbacks and resets its event count. If none matches, mCamera stays null, and
		// the screen shows only the offline state.
		for (MyCamera c : LiveViewActivity.CameraList) {

			if (mDevUUID.equalsIgnoreCase(c.getUUID())) {
				mCamera = c;
				mCamera.registerIOTCListener(this);
				mCamera.resetEventCount();
				break;
			}
		}
		initHomePowerKeyListen();
		// Sends the pause-record command once at start; quit and the home and power keys send the
		// resume command.
		stopRecord();
		adapter = new EventListAdapter(this);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		// The pull gesture is ended at once. A new search runs only when none is in progress and
		// channel 0 is connected; otherwise the offline footer is shown.
		refreshableView.setOnRefreshListener(new PullToRefreshListener() {

			@Override
			public void onRefresh() {
				refreshableView.finishRefreshing();
				Log.i("refreshableView", " mIsSearchingEvent == " + mIsSearchingEvent);
				if (mIsSearchingEvent == false) {
					removeAllFootView();
					if (mCamera != null && mCamera.isChannelConnected(0))
						initEventList();
					else {
						eventListView.addFooterView(offlineView);
						eventListView.setAdapter(adapter);
					}
				}

			}

		}, 1);

		btnback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				quit();
			}

		});

		eventListView = (ListView) findViewById(R.id.lstEventList);
		eventListView.setVerticalScrollBarEnabled(false);

		offlineView = this.getLayoutInflater().inflate(R.layout.camera_is_offline, null);
		noResultView = this.getLayoutInflater().inflate(R.layout.no_result, null);

		layoutMask = (LinearLayout) findViewById(R.id.layoutMasking);
		layoutSearch = (LinearLayout) findViewById(R.id.layoutSearch);

		btnMask = (Button) findViewById(R.id.btnScreen);
		btnSearchCancel = (Button) findViewById(R.id.btnSearchCancel);
		btnSearchOK = (Button) findViewById(R.id.btnSearchOK);

		// The empty listener only makes the button take clicks.
		Button btnNonSlip = (Button) findViewById(R.id.btnNonSlip);
		btnNonSlip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		btnMask.setOnClickListener(clickMask);
		btnSearchCancel.setOnClickListener(clickMask);
		btnSearchOK.setOnClickListener(clickSearch);
		btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		btnDownload = (ImageButton) findViewById(R.id.btnDownload);
		btnDownload.setVisibility(View.GONE);
		btnDownload.setOnClickListener(clickDownload);
		// Opening the panel first leaves edit mode and clears selections. The panel opens only
		// when no search is running and the wheel exists, so cameras without the wheel never show
		// it.
		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsEditMode == true) {
					btnEdit.setText(getString(R.string.txt_edit));
					mIsEditMode = false;
					btnDownload.setVisibility(View.GONE);
					for (RecordItem item : list) {
						item.isSelect = false;
					}
					adapter.notifyDataSetChanged();
				}

				if (mIsSearchingEvent == false && wheelSearch != null) {
					mMode = MyMode.SEARCH;
					layoutMask.setVisibility(View.VISIBLE);
					layoutSearch.startAnimation(AnimationUtils.loadAnimation(EventListActivity.this,
							R.anim.bottombar_slide_show));
					layoutSearch.setVisibility(View.VISIBLE);
					currentItem = mSearchType;
					wheelSearch.setCurrentItem(currentItem);
					adapterSearch.notifyDataChangedEvent();
					btnMask.setEnabled(true);
					mShowPanel = true;
				}

			}

		});

		// The first search needs both a connected channel 0 and a status text equal to the
		// connected string. When offline, the footer is shown, search is disabled and the window
		// is set to the last 720 minutes, twelve hours.
		if (mCamera != null && mCamera.isChannelConnected(0)) {
			if (mStatus != null) {
				if (mStatus.equalsIgnoreCase(getString(R.string.connstus_connected))) {
					initEventList();
				}
			}

		} else {

			eventListView.addFooterView(offlineView);
			eventListView.setAdapter(adapter);
			btnSearch.setEnabled(false);
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.add(Calendar.MINUTE, -720);
			startTime = cal.getTimeInMillis();
			stopTime = System.currentTimeMillis();
		}
		// Same styling as the VIDEO branch of mode_change, which matches the initial mEventMode.
		btnVideo.setBackgroundResource(R.drawable.btn_photo);
		btnVideo.setTextColor(getResources().getColorStateList(R.color.txt_color_gallery));
		btnLock.setBackgroundResource(R.drawable.tutk_btn_tabr_n);
		btnLock.setTextColor(getResources().getColor(R.color.smartdvr_sub_title));
		// The wheel and its adapter are built only when the session is connected and channel 0
		// reports multi-stream support; btnSearch checks wheelSearch for null, so without them the
		// panel never opens.
		if (mCamera != null && mCamera.isSessionConnected()) {

			if (mCamera.getMultiStreamSupported(0)) {
				wheelSearch = (WheelView) findViewById(R.id.wheelSearch);
				adapterSearch = new SearchAdapter(this);
				wheelSearch.setViewAdapter(adapterSearch);
				wheelSearch.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						currentItem = newValue;
						adapterSearch.notifyDataChangedEvent();
					}
				});

			}
		}

	}

	/**
	 * On home or power key, a running download is cancelled: the dialog closes, large-download
	 * callbacks are unregistered, an abort message is queued and the partial file is deleted.
	 * Record state is then resumed in every case.
	 */
	private void initHomePowerKeyListen() {
		mHomeKeyObserver = new HomeKeyObserver(this);
		mHomeKeyObserver.start();
		mHomeKeyObserver.setListener(new HomeKeyObserver.HomeKeyListener() {

			@Override
			public void onHomeKeyPressed() {
				if (bIsDowndloading) {
					DownloadDlg.dismiss();
					bIsDowndloading = false;
					DownloadDlg = null;
					mCamera.unregisterLargeDownload(EventListActivity.this);
					handler.sendEmptyMessage(DOWNLOAD_ABORT);

					// The partial file sits at the same store path plus filename that getDownload
					// writes to.
					File file = new File(CurrentDownloadRecord.getstorePath() + "/" + CurrentDownloadRecord.filename);

					if (file.exists()) {
						String storePath = CurrentDownloadRecord.getstorePath() + "/"
								+ CurrentDownloadRecord.filename;
						Log.i("Zed", storePath + "  " + file.delete());
					}
				}
				restartRecord();

			}

			@Override
			public void onPowerKeyPressed() {
				if (bIsDowndloading) {
					DownloadDlg.dismiss();
					mCamera.unregisterLargeDownload(EventListActivity.this);
					bIsDowndloading = false;
					File file = new File(CurrentDownloadRecord.getstorePath() + "/" + CurrentDownloadRecord.filename);

					if (file.exists()) {
						String storePath = CurrentDownloadRecord.getstorePath() + "/"
								+ CurrentDownloadRecord.filename;
						Log.i("SmartDVR", storePath + " " + file.delete());
					}
					handler.sendEmptyMessage(DOWNLOAD_ABORT);
				}
				restartRecord();

			}

		});
	}

	/**
	 * Stops the observer started in onCreate; called from onDestroy.
	 */
	private void deinitHomeKeyListen() {
		if (mHomeKeyObserver != null)
			mHomeKeyObserver.stop();
	}

	/**
	 * Loads one calendar month up to now and shows the mask until the first response hides it.
	 */
	private void initEventList() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.MONTH, -1);
		startTime = cal.getTimeInMillis();
		stopTime = System.currentTimeMillis();
		mSearchType = ALL_RECORD;
		searchEventList(startTime, stopTime, mCameraChannel);
		if (layoutMask != null)
			layoutMask.setVisibility(View.VISIBLE);
	}

	/**
	 * Restyles the two tabs, then refilters from Totallist without asking the device again. The
	 * same channel and status checks as onCreate apply; offline, download is disabled and a toast
	 * is shown.
	 */
	private void mode_change() {
		if (mEventMode == EventMode.VIDEO) {
			btnVideo.setBackgroundResource(R.drawable.btn_photo);
			btnVideo.setTextColor(getResources().getColorStateList(R.color.txt_color_gallery));
			btnLock.setBackgroundResource(R.drawable.tutk_btn_tabr_n);
			btnLock.setTextColor(getResources().getColor(R.color.smartdvr_sub_title));
		} else {
			btnLock.setBackgroundResource(R.drawable.btn_video);
			btnLock.setTextColor(getResources().getColorStateList(R.color.txt_color_gallery));
			btnVideo.setBackgroundResource(R.drawable.tutk_btn_tabl_n);
			btnVideo.setTextColor(getResources().getColor(R.color.smartdvr_sub_title));
		}

		if (mCamera != null && mCamera.isChannelConnected(0)) {
			if (mStatus != null) {
				if (mStatus.equalsIgnoreCase(getString(R.string.connstus_connected))) {
					if (mEventMode == EventMode.LOCK)
						setLockFile();
					else
						setVideoFile();
				}
			}

		} else {
			btnDownload.setEnabled(false);
			Toast.makeText(EventListActivity.this, getString(R.string.txt_device_offline), Toast.LENGTH_LONG).show();
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.add(Calendar.MINUTE, -720);
			startTime = cal.getTimeInMillis();
			stopTime = System.currentTimeMillis();

		}
	}

	/**
	 * Stops any download, resumes recording, cancels the pending timeout, and unregisters both
	 * listeners before finishing. Setting mCamera to null makes the call from onDestroy after a
	 * back press only call finish.
	 */
	private void quit() {
		if (mCamera != null) {
			if (bIsDowndloading == true) {
				RcvDownloadData = false;
				bIsDowndloading = false;
				handler.sendEmptyMessage(DOWNLOAD_ABORT);
				mCamera.StopLargeDownload();
			}
			restartRecord();
			handler.removeCallbacks(checkDataResult);
			mCamera.unregisterIOTCListener(this);
			mCamera.unregisterLargeDownload(this);
			mCamera = null;
		}
		finish();
	}

	/**
	 * Rebuilds the shown rows from Totallist keeping lock flag 1 only.
	 */
	private void setLockFile() {
		removeAllFootView();
		list.clear();
		for (RecordItem item : Totallist) {
			if (item.isLocking == 1)
				list.add(item);
		}
		if (list.size() == 0) {
			eventListView.addFooterView(noResultView);
			// The adapter is set again after adding the footer so the ListView wraps it and shows
			// the footer.
			eventListView.setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();
		Log.i("Zed", " Lock size == " + list.size());
	}

	/**
	 * Rebuilds the shown rows as a copy of every record in Totallist.
	 */
	private void setVideoFile() {
		removeAllFootView();
		list.clear();
		for (RecordItem item : Totallist) {
			list.add(item);
		}
		if (list.size() == 0) {
			eventListView.addFooterView(noResultView);
			eventListView.setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();
		Log.i("Zed", " Video size == " + list.size());
	}

	/* Event list adapter */
	public class EventListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Map<Integer, Object> mapCache = new HashMap<Integer, Object>();

		public EventListAdapter(Context con) {
			this.mInflater = LayoutInflater.from(con);
		}

		/**
		 * Counts only the shown rows; footers are added by the ListView, not by this adapter.
		 */
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * With no rows, nothing is clickable.
		 */
		public boolean isEnabled(int position) {
			if (list.size() == 0)
				return false;
			return super.isEnabled(position);
		}

		/**
		 * Each row is bound from list by position: a date header shown only when the date changes
		 * from the row above, the time, name and size text, an optional local thumbnail, a lock
		 * icon, and click handling that depends on edit mode.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final RecordItem evt = list.get(position);
			RecordItem evtpre = null;
			if (position - 1 >= 0) {
				evtpre = list.get(position - 1);
			}
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tutk_event_listview_item, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.indicator = (FrameLayout) convertView.findViewById(R.id.eventLayout);
				holder.showtime = (TextView) convertView.findViewById(R.id.show_time);
				holder.image_sel = (ImageView) convertView.findViewById(R.id.image_eventtype);
				holder.imageview_2 = (ImageView) convertView.findViewById(R.id.imageview_2);
				holder.tv_filename = (TextView) convertView.findViewById(R.id.tv_fname);
				holder.tv_size = (TextView) convertView.findViewById(R.id.tv_fsize);
				holder.ivLock = (ImageView) convertView.findViewById(R.id.image_lock);
				holder.relative = (RelativeLayout) convertView.findViewById(R.id.relative);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Outside edit mode, a tap opens playback with the camera and row details. In edit
			// mode, it makes this row the only selected one or clears it.
			holder.relative.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// start playback activity, or toggle selection in edit mode
					if (mIsEditMode == false) {

						// Rows marked EVENT_NORECORD are not opened. Opening a row marks it read,
						// so it loses the bold unread style on return.
						if (evt.EventStatus != RecordItem.EVENT_NORECORD) {
							evt.EventStatus = RecordItem.EVENT_READED;
							Bundle bundle = new Bundle();

							bundle.putString("dev_uuid", mDevUUID);
							bundle.putString("dev_nickname", mDevNickName);
							bundle.putInt("camera_channel", mCameraChannel);
							bundle.putInt("event_type", evt.EventType);
							bundle.putLong("event_time", evt.Time);
							bundle.putBoolean("isLock", evt.isLocking == 1);
							bundle.putString("event_uuid", evt.getUUID());
							bundle.putString("view_acc", mViewAcc);
							bundle.putString("view_pwd", mViewPwd);
							bundle.putByteArray("event_time2", evt.EventTime.toByteArray());
							bundle.putString("filepath", evt.getstorePath() + "/" + evt.filename);
							bundle.putString("imagepath", evt.getEventImagePath());

							Intent intent = new Intent();
							intent.putExtras(bundle);
							intent.setClass(EventListActivity.this, PlaybackActivity.class);
							startActivityForResult(intent, REQUEST_CODE_EVENT_DETAIL);
							// Callbacks are unregistered while playback is in front; onResume
							// registers them again.
							mCamera.unregisterIOTCListener(EventListActivity.this);
						}
					} else {
						// Only one row can be selected: others are cleared before this one is
						// toggled, so a second tap clears it.
						for (RecordItem item : list) {
							if (item != evt)
								item.isSelect = false;
						}
						evt.isSelect = !evt.isSelect;
						adapter.notifyDataSetChanged();
					}
				}

			});
			// Select button
			if (holder.image_sel != null) {
				// The marker reacts only in edit mode; its icon still shows the selection state.
				holder.image_sel.setEnabled(mIsEditMode);
				holder.image_sel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						for (RecordItem item : list) {
							if (item != evt)
								item.isSelect = false;
						}
						evt.isSelect = !evt.isSelect;
						adapter.notifyDataSetChanged();
					}
				});

				if (evt.isSelect)
					holder.image_sel.setImageDrawable(getResources().getDrawable(R.drawable.bg_ablum_select));
				else
					holder.image_sel.setImageDrawable(getResources().getDrawable(R.drawable.bg_dot_select));
			}
			Bitmap mBmpImage = null;

			// Same folder as getEventImagePath; a file there becomes the row background and shows
			// the overlay image, otherwise a default picture is used.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/event/" + evt.filename;

			File file = new File(path);
			if (file.exists()) {
				mBmpImage = BitmapFactory.decodeFile(path);

			}
			if (mBmpImage != null) {
				holder.indicator.setBackground(new BitmapDrawable(mBmpImage));
				holder.imageview_2.setVisibility(View.VISIBLE);
			} else {
				holder.indicator.setBackgroundResource(R.drawable.ic_defaultvideo);
				holder.imageview_2.setVisibility(View.GONE);
			}
			// The local time string is split on spaces. The first token, prefixed with "20", is
			// the header, made INVISIBLE rather than GONE when it equals the row above so rows
			// keep equal height. Three tokens give time plus marker, otherwise only the second
			// token.
			if (evt.EventTime.getLocalTime().contains(" ")) {
				String[] times = evt.EventTime.getLocalTime().split(" ");
				if (evtpre != null) {
					String preTime = evtpre.EventTime.getLocalTime().split(" ")[0];

					if (preTime != null && preTime.equals(times[0])) {
						holder.showtime.setVisibility(View.INVISIBLE);
						holder.showtime.setText("20" + times[0]);
					} else {
						holder.showtime.setVisibility(View.VISIBLE);
						holder.showtime.setText("20" + times[0]);
					}
				} else {
					holder.showtime.setVisibility(View.VISIBLE);
					holder.showtime.setText("20" + times[0]);
				}

				if (times.length == 3)
					holder.time.setText(times[1] + " " + times[2]);
				else
					holder.time.setText(times[1]);

			}
			// The lock icon is shown only for lock flag 1; tapping it asks to confirm the unlock.
			if (holder.ivLock != null) {
				holder.ivLock.setVisibility(View.GONE);
				if (evt.isLocking == 1)
					holder.ivLock.setVisibility(View.VISIBLE);

				holder.ivLock.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Custom_OkCancle_Dialog mDialog = null;
						String text = getString(R.string.txt_video_unlock);

						mDialog = new Custom_OkCancle_Dialog(EventListActivity.this, text);
						mDialog.setCanceledOnTouchOutside(false);
						mDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						mDialog.show();

						Custom_OkCancle_Dialog.SetDialogListener(new OkCancelDialogListener() {

							@Override
							public void ok() {
								// Remembers the filename so the unlock response can find the row,
								// then sends the row's time as the key. Nothing is sent without a
								// connected session.
								if (mCamera != null && mCamera.isSessionConnected()) {
									Log.i("SmartDVR", "evt " + evt.filename);
									LockFileName = evt.filename;
									// unlock request
									mCamera.sendIOCtrl(0, 1848,
											SMsgAVIoctrlLockReq.parseContent(0, (byte) 1, evt.EventTime.toByteArray()));
								}
							}

							@Override
							public void cancel() {

							}
						});
					}
				});
			}
			if (holder.tv_filename != null) {
				holder.tv_filename.setText(evt.getShortName());
			}
			if (holder.tv_size != null) {
				// filesize comes from the record's size field, with the unit appended as is.
				holder.tv_size.setText(evt.filesize + "MB");
			}

			if (holder.indicator != null && mCamera != null) {

				// Hidden for rows without a recording, and on cameras that report no playback on
				// channel 0.
				boolean setting = mCamera.getPlaybackSupported(0);
				holder.indicator.setVisibility(((evt.EventStatus == RecordItem.EVENT_NORECORD) | !setting)
						? View.GONE : View.VISIBLE);
			}

			// Bold unread colours apply only to unread rows without a thumbnail; every other row
			// is reset to normal, which matters because views are reused.
			if (evt.EventStatus == RecordItem.EVENT_UNREADED && mBmpImage == null) {
				holder.time.setTypeface(null, Typeface.BOLD);
				holder.time.setTextColor(getResources().getColor(R.color.event_unreaded));
				holder.tv_filename.setTypeface(null, Typeface.BOLD);
				holder.tv_filename.setTextColor(getResources().getColor(R.color.event_unreaded));
				holder.tv_size.setTypeface(null, Typeface.BOLD);
				holder.tv_size.setTextColor(getResources().getColor(R.color.event_unreaded));
			} else {
				holder.time.setTypeface(null, Typeface.NORMAL);
				holder.time.setTextColor(getResources().getColor(R.color.event_readed));
				holder.tv_filename.setTypeface(null, Typeface.NORMAL);
				holder.tv_filename.setTextColor(getResources().getColor(R.color.event_readed));
				holder.tv_size.setTypeface(null, Typeface.NORMAL);
				holder.tv_size.setTextColor(getResources().getColor(R.color.event_readed));
			}

			return convertView;
		}

		/**
		 * Caches the row's child views in the view tag so reused rows skip findViewById.
		 */
		private final class ViewHolder {
			public TextView time;
			public TextView showtime;
			public FrameLayout indicator;
			public ImageView image_sel;
			public ImageView imageview_2;
			public TextView tv_filename;
			public TextView tv_size;
			public ImageView ivLock;
			public RelativeLayout relative;

		}
	}

	/* Search Adapter */
	private class SearchAdapter extends AbstractWheelTextAdapter {
		/**
		 * Six labels, so wheel positions run from 0 to 5 and line up with the position constants
		 * at the top.
		 */
		private String items[] = { getString(R.string.txt_event_item_01), getString(R.string.txt_event_item_02),
				getString(R.string.txt_event_item_03), getString(R.string.txt_event_item_04),
				getString(R.string.txt_event_item_05), getString(R.string.txt_event_item_06) };

		protected SearchAdapter(Context context) {
			super(context, R.layout.wheel_view_adapter, R.id.txt_wheel_item);
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			return super.getItem(index, convertView, parent);
		}

		@Override
		protected CharSequence getItemText(int index) {
			return items[index];
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}
	}

	/* Format a GMT time in the local time zone, one month earlier in record mode */
	private static String getLocalTime(long utc, boolean isRecordMode) {
		// Formats an epoch time in the device zone with a 12-hour clock. In record mode, the time
		// is first moved one calendar month back.
		Calendar specCalendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		specCalendar.setTimeInMillis(utc);

		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy/MM/dd hh:mma", Locale.getDefault());
		dateFormatGmt.setTimeZone(TimeZone.getDefault());

		if (isRecordMode == true) {
			specCalendar.add(Calendar.MONTH, -1);
			return dateFormatGmt.format(specCalendar.getTime());
		} else
			return dateFormatGmt.format(specCalendar.getTime());
	}

	/**
	 * Accepts a device-supplied name only if it is a single path component: not null, empty, "."
	 * or "..", and without '/', '\' or NUL. The response parser skips records that fail, since the
	 * name is later joined to a local folder.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	}

	/**
	 * Removes both footers; calling it when a footer is absent is allowed, so callers use it
	 * before adding a footer to avoid duplicates.
	 */
	private void removeAllFootView() {
		if (eventListView != null) {
			eventListView.removeFooterView(offlineView);
			eventListView.removeFooterView(noResultView);
		}
	}

	/* Show dialog */
	private void showCustomSearch() {

		// Custom range dialog: four buttons show and edit start and stop date and time, and OK
		// searches that range and closes the panel. The event type spinner is filled but its
		// choice is not read.
		final AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog))
				.create();
		alertDialog.setTitle(getText(R.string.dialog_EventSearch));
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);
		View DialogView = alertDialog.getLayoutInflater().inflate(R.layout.search_event_custom, null);
		alertDialog.setView(DialogView);

		/* Create a spinner to show event type */
		final Spinner spinEventType = (Spinner) DialogView.findViewById(R.id.spinEventType);
		final Button btnStartDate = (Button) DialogView.findViewById(R.id.btnStartDate);
		final Button btnStartTime = (Button) DialogView.findViewById(R.id.btnStartTime);
		final Button btnStopDate = (Button) DialogView.findViewById(R.id.btnStopDate);
		final Button btnStopTime = (Button) DialogView.findViewById(R.id.btnStopTime);
		final Button btnOk = (Button) DialogView.findViewById(R.id.btnOK);
		final Button btnCancel = (Button) DialogView.findViewById(R.id.btnCancel);

		final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd");
		final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");

		// Both ends start at now with seconds zeroed, so an untouched dialog searches an empty
		// range.
		mStartSearchCalendar = Calendar.getInstance();
		mStartSearchCalendar.set(Calendar.SECOND, 0);
		mStopSearchCalendar = Calendar.getInstance();
		mStopSearchCalendar.set(Calendar.SECOND, 0);

		btnStartDate.setText(dateFormatter.format(mStartSearchCalendar.getTime()));
		btnStartTime.setText(timeFormatter.format(mStartSearchCalendar.getTime()));
		btnStopDate.setText(dateFormatter.format(mStopSearchCalendar.getTime()));
		btnStopTime.setText(timeFormatter.format(mStopSearchCalendar.getTime()));

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(EventListActivity.this,
				R.array.event_type, R.layout.search_event_myspinner);
		adapter.setDropDownViewResource(R.layout.search_event_myspinner);

		spinEventType.setAdapter(adapter);
		spinEventType.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, android.view.View arg1, int arg2, long arg3) {
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Keeps the stop at or after the start: a start date after the stop pulls the stop up to
		// the same instant and refreshes both stop buttons.
		final OnDateSetListener startDateOnDateSetListener = new OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				mStartSearchCalendar.set(year, month, day, mStartSearchCalendar.get(Calendar.HOUR_OF_DAY),
						mStartSearchCalendar.get(Calendar.MINUTE), 0);
				btnStartDate.setText(dateFormatter.format(mStartSearchCalendar.getTime()));

				if (mStartSearchCalendar.after(mStopSearchCalendar) == true) {
					mStopSearchCalendar.setTimeInMillis(mStartSearchCalendar.getTimeInMillis());
					btnStopDate.setText(dateFormatter.format(mStopSearchCalendar.getTime()));
					btnStopTime.setText(timeFormatter.format(mStopSearchCalendar.getTime()));
				}
			}
		};

		// A stop date earlier than the start is ignored, and the buttons keep the previous stop.
		final OnDateSetListener stopDateOnDateSetListener = new OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar checkCalendar = Calendar.getInstance();
				checkCalendar.set(year, month, day, mStopSearchCalendar.get(Calendar.HOUR_OF_DAY),
						mStopSearchCalendar.get(Calendar.MINUTE), 0);

				if ((checkCalendar.after(mStartSearchCalendar) == true)
						|| (checkCalendar.equals(mStartSearchCalendar) == true)) {
					mStopSearchCalendar.set(year, month, day, mStopSearchCalendar.get(Calendar.HOUR_OF_DAY),
							mStopSearchCalendar.get(Calendar.MINUTE), 0);
					btnStopDate.setText(dateFormatter.format(mStopSearchCalendar.getTime()));
				}
			}
		};

		// Same rule as the start date listener, for the start time.
		final TimePickerDialog.OnTimeSetListener startTimeOnTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				mStartSearchCalendar.set(mStartSearchCalendar.get(Calendar.YEAR),
						mStartSearchCalendar.get(Calendar.MONTH), mStartSearchCalendar.get(Calendar.DAY_OF_MONTH),
						hourOfDay, minute);
				btnStartTime.setText(timeFormatter.format(mStartSearchCalendar.getTime()));

				if (mStartSearchCalendar.after(mStopSearchCalendar) == true) {
					mStopSearchCalendar.setTimeInMillis(mStartSearchCalendar.getTimeInMillis());
					btnStopTime.setText(timeFormatter.format(mStopSearchCalendar.getTime()));
				}
			}
		};

		// A stop time earlier than the start is ignored. For example, start 10:00 and a chosen
		// stop of 09:30 on the same day leaves the stop unchanged.
		final TimePickerDialog.OnTimeSetListener stopTimeOnTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				Calendar checkCalendar = Calendar.getInstance();
				checkCalendar.set(mStopSearchCalendar.get(Calendar.YEAR), mStopSearchCalendar.get(Calendar.MONTH),
						mStopSearchCalendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, 0);
				if ((checkCalendar.after(mStartSearchCalendar) == true)
						|| (checkCalendar.equals(mStartSearchCalendar) == true)) {
					mStopSearchCalendar.set(mStopSearchCalendar.get(Calendar.YEAR),
							mStopSearchCalendar.get(Calendar.MONTH), mStopSearchCalendar.get(Calendar.DAY_OF_MONTH),
							hourOfDay, minute);
					btnStopTime.setText(timeFormatter.format(mStopSearchCalendar.getTime()));
				}
			}
		};

		/* Set Button Listener */
		btnStartDate.setOnClickListener(new View.OnClickListener() {
			// Each picker opens at the current date or time, not at the stored value.
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				DatePickerDialog dpd = new DatePickerDialog(EventListActivity.this, startDateOnDateSetListener,
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				dpd.show();
			}
		});
		btnStartTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				TimePickerDialog tpd = new TimePickerDialog(EventListActivity.this, startTimeOnTimeSetListener,
						calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
				tpd.show();
			}
		});
		btnStopDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				DatePickerDialog dpd = new DatePickerDialog(EventListActivity.this, stopDateOnDateSetListener,
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				dpd.show();
			}
		});
		btnStopTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				TimePickerDialog tpd = new TimePickerDialog(EventListActivity.this, stopTimeOnTimeSetListener,
						calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
				tpd.show();
			}
		});
		// Uses the dialog's two calendars as the window and hides the search panel the same way
		// clickSearch does.
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startTime = mStartSearchCalendar.getTimeInMillis();
				stopTime = mStopSearchCalendar.getTimeInMillis();
				searchEventList(startTime, stopTime, mCameraChannel);
				alertDialog.dismiss();

				btnMask.setEnabled(false);
				mShowPanel = false;

				// Hide animation
				Animation anim = AnimationUtils.loadAnimation(EventListActivity.this, R.anim.bottombar_slide_hide);
				anim.setAnimationListener(new AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						layoutMask.setVisibility(View.GONE);
					}
				});
				layoutSearch.startAnimation(anim);
				layoutSearch.setVisibility(View.GONE);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();

	}

	/**
	 * Starts a search: clears both lists and the lock tracker, sends the list request for the
	 * channel, shows loading, and arms the timeout. Without a camera nothing happens. The search
	 * type is always sent as ALL_RECORD; the window alone narrows results.
	 */
	private void searchEventList(long startTime, long stopTime, int channel) {

		if (mCamera != null) {
			list.clear();
			Totallist.clear();
			isHasEvent = false;
			adapter.notifyDataSetChanged();

			// request the file list
			mCamera.sendIOCtrl(0, 1816, SMsgAVIoctrlListEventReq
					.parseConent(channel, startTime, stopTime, (byte) 19, (byte) ALL_RECORD));

			searchResponseCount = 0;
			if (Loadingdlg != null)
				Loadingdlg.show();
			mIsSearchingEvent = true;
			removeAllFootView();
			eventListView.setAdapter(adapter);
			// checkDataResult is removed when a response carries the end flag, and by quit.
			handler.postDelayed(checkDataResult, 30 * 1000);
		}
	}

	/**
	 * Sends one list request per supported stream, using the stream's index as the channel. The
	 * list is shown with a no-result footer if a search was still marked running, and the same
	 * timeout is armed.
	 */
	private void searchALLEventList(long startTime, long stopTime) {

		if (mCamera != null) {

			Totallist.clear();
			adapter.notifyDataSetChanged();
			int k = 0;
			for (SStreamDef steam : mCamera.getSupportedStream()) {
				mCamera.sendIOCtrl(0, 792, SMsgAVIoctrlListEventReq
						.parseConent(k, startTime, stopTime, (byte) REQ_VIDEO, (byte) ALL_RECORD));
				k++;

			}
			removeAllFootView();
			eventListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			if (mIsSearchingEvent == true) {
				mIsSearchingEvent = false;
				eventListView.addFooterView(noResultView);
				adapter.notifyDataSetChanged();
			}
			handler.postDelayed(checkDataResult, 30 * 1000);
		}
	}

	/* Handler */
	private Handler handler = new Handler() {

		// Runs on the UI thread. The what value is an ioctl type from receiveIOCtrlData, a channel
		// code from receiveChannelInfo, a session result from receiveSessionInfo, or one of the
		// two internal download codes.
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			int sessionchn = bundle.getInt("sessionChannel");

			switch (msg.what) {
			// Abort: if channel 0 is up, sends the download request with value 1, the same one
			// sent at the end of a transfer, then deletes the partial local file.
			case DOWNLOAD_ABORT: {
				Log.i("Zed", "sotp down");
				if (mCamera != null && mCamera.isChannelConnected(0)) {
					mCamera.sendIOCtrl(0, 1808, SMsgAVIoctrlDownLoadReq.parseContent(0,
							1, 0, CurrentDownloadRecord.EventTime.toByteArray(), 0));
				}
				File file = new File(CurrentDownloadRecord.getstorePath() + "/" + CurrentDownloadRecord.filename);
				if (file.exists()) {
					file.delete();
				}
				break;
			}

			// End of transfer: sends the same request with value 1; the file is kept.
			case DOWNLOAD_FILE_END: {
				if (mCamera != null && mCamera.isChannelConnected(0)) {
					mCamera.sendIOCtrl(0, 1808, SMsgAVIoctrlDownLoadReq.parseContent(0,
							1, 0, CurrentDownloadRecord.EventTime.toByteArray(), 0));
				}

				Log.i("Zed", CurrentDownloadRecord.filename + "down ok " + total);
				break;
			}
			// download response
			case 1809: {
				// The first little-endian int is the status and the second, at offset 4, is the
				// download channel.
				int status = Packet.byteArrayToInt_Little(data, 0);
				int t = Packet.byteArrayToInt_Little(data, 4);
				Log.i("March debug", "IOTYPE_SL_DOWNLOAD_RESP ch = " + t + "----" + "command = " + status);

				switch (status) {
				case 16: {
					// Status 16 with a channel from 1 to 31 starts the transfer: the progress
					// dialog opens, then the manager is set up for that channel before streaming
					// starts, so chunks reach getDownload. Channel 33 gives an error alert, and
					// anything else a toast.
					if ((t > 0) && (t < 32)) {
						bIsDowndloading = true;
						RcvDownloadData = true;
						DownloadDlg = new Custom_Download_Dialog(EventListActivity.this,
								getString(R.string.text_download_prepare), false);
						DownloadDlg.init(1, 1, 0, 0);

						Custom_Download_Dialog.SetDialogListener(new DownLoadCancelListener() {

							@Override
							public void Downloadcancel() {
								RcvDownloadData = false;
								handler.sendEmptyMessage(DOWNLOAD_ABORT);
							}

							@Override
							public void BackListen() {
								RcvDownloadData = false;
								handler.sendEmptyMessage(DOWNLOAD_ABORT);
							}
						});
						DownloadDlg.setCanceledOnTouchOutside(false);
						DownloadDlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);

						DownloadDlg.show();
						// Initialise before start; StartLargeDownload registers this activity as
						// the chunk receiver.
						mCamera.initLargeDownloadManager(t);
						mCamera.StartLargeDownload(t, EventListActivity.this);
					} else if (t == 33) {
						Custom_Ok_Dialog mDialog = null;
						mDialog = new Custom_Ok_Dialog(EventListActivity.this,
								getString(R.string.txt_error_download), getString(R.string.ok));
						mDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);

						mDialog.setCanceledOnTouchOutside(false);
						mDialog.show();
					} else {
						Toast.makeText(EventListActivity.this, getString(R.string.txt_error_get_download),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}

				// Status 1 stops streaming and closes the progress dialog.
				case 1: {
					mCamera.StopLargeDownload();
					bIsDowndloading = false;
					if (DownloadDlg != null)
						DownloadDlg.dismiss();
					break;
				}
				}
				break;
			}
			// channel started
			case 2: {
				// Only channel 0 re-enables search and clears the offline footer.
				if (sessionchn == 0) {
					removeAllFootView();
					adapter.notifyDataSetChanged();
					btnSearch.setEnabled(true);
				}
				break;
			}

			// channel lost
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
				Log.i("Zed", "Camera  msg.what == " + msg.what);
				// Handles the lost-connection codes once: the offline footer is only added when no
				// footer is present, so repeated codes don't stack footers or toasts.
				if (eventListView.getFooterViewsCount() == 0) {
					list.clear();
					eventListView.addFooterView(offlineView);
					if (Loadingdlg != null)
						Loadingdlg.dismiss();
					if (DownloadDlg != null)
						DownloadDlg.dismiss();
					eventListView.setAdapter(adapter);
					btnSearch.setEnabled(false);
					Toast.makeText(EventListActivity.this, getString(R.string.txt_device_offline), Toast.LENGTH_LONG)
							.show();
				}
				break;

			// file list response
			case 1817: {

				// The mask is hidden on every response, and the count is kept even for responses
				// that are dropped.
				layoutMask.setVisibility(View.GONE);
				searchResponseCount++;

				// Needs the 12-byte header; responses after the search ended or timed out are
				// ignored.
				if (data.length < 12 || mIsSearchingEvent == false)
					break;

				// Byte 9 is the end flag and byte 10 the record count. As a signed byte, a count
				// above 127 reads negative and adds no records.
				byte end = (byte) (data[9]);
				byte cnt = (byte) (data[10]);
				Packet.byteArrayToInt_Little(data, 4);
				Log.i("Zed", "cmd cot \uff1a == " + searchResponseCount + " end == " + end + "cnt == " + cnt);

				if (cnt > 0) {
					for (int i = 0; i < cnt; i++) {
						// each record: 4 bytes size, 48 bytes name, 8 bytes time, event, lock flag
						int temp = Packet.byteArrayToInt_Little(data, 12 + i * 64);
						byte[] name = new byte[48];
						System.arraycopy(data, 12 + i * 64 + 4, name, 0, 48);
						String m_Recordname = EditDeviceActivity.getString(name);
						// Records with a name that isn't a single plain component are skipped.
						if (!isPlainFileName(m_Recordname))
							continue;
						byte[] TIME = new byte[8];
						System.arraycopy(data, 12 + i * 64 + 4 + 48, TIME, 0, 8);
						STimeDay stime = new STimeDay(TIME);
						byte event_status = (byte) (data[12 + i * 64 + 4 + 48 + 8]);
						byte isLocking = (byte) (data[12 + i * 64 + 4 + 48 + 9]);
						Log.i("Zed", "Event = " + event_status + " isLocking status = " + isLocking);
						if (isLocking == 1) {
							isHasEvent = true;
						}
						// Argument order puts the event byte into EventType and sets EventStatus
						// to 0, EVENT_UNREADED, so every new row starts unread.
						RecordItem recora_item = new RecordItem(mDevUID, event_status, stime, isLocking, 0, temp,
								m_Recordname, null);
						Totallist.add(0, recora_item);

					}
				}
				// Sorting after each response keeps Totallist ordered across partial responses.
				// Then list is rebuilt for the current mode.
				list_SortComparator comparator = new list_SortComparator();
				Collections.sort(Totallist, comparator);
				list.clear();

				if (mEventMode == EventMode.VIDEO) {
					for (RecordItem recora_item : Totallist) {
						list.add(recora_item);
					}
				} else {
					for (RecordItem recora_item : Totallist) {
						if (recora_item.isLocking == 1)
							list.add(recora_item);
					}
				}
				Log.i("Zed", " list.size() == " + list.size());
				adapter.notifyDataSetChanged();

				// Only a response with end flag 1 finishes the search and cancels the timeout. The
				// footer condition reads as (lock mode and no locked record) or nothing found at
				// all.
				if (end == 1) {
					mIsSearchingEvent = false;
					handler.removeCallbacks(checkDataResult);
					if (Loadingdlg != null)
						Loadingdlg.dismiss();
					if (layoutMask != null)
						layoutMask.setVisibility(View.GONE);
					if (mEventMode == EventMode.LOCK && isHasEvent == false || Totallist.size() == 0) {
						eventListView.addFooterView(noResultView);
						Toast.makeText(EventListActivity.this, getText(R.string.tips_search_event_no_result),
								Toast.LENGTH_SHORT).show();

					}

				}

				break;

			}

			// unlock response
			case 1849: {
				// Needs at least 8 bytes; a result int of 0 at offset 0 means success.
				if (data.length >= 8) {
					int ret = Packet.byteArrayToInt_Little(data, 0);
					if (ret != 0)
						Toast.makeText(EventListActivity.this, getString(R.string.txt_fail_unlock), Toast.LENGTH_SHORT)
								.show();
					else {
						Toast.makeText(EventListActivity.this, getString(R.string.txt_success_unlock), Toast.LENGTH_SHORT)
								.show();
						// Clears the lock flag on the matching row objects, which Totallist
						// shares, then rebuilds the shown list so lock mode drops the row.
						for (RecordItem item : list) {

							if (item.filename.equalsIgnoreCase(LockFileName)) {
								item.isLocking = 0;
							}
						}
						if (mEventMode == EventMode.LOCK)
							setLockFile();
						else
							setVideoFile();
					}
				}
				break;
			}
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Called on a camera thread; data from another camera is ignored, and the rest is handed
		// to the Handler so views are touched only on the UI thread.
		if (mCamera == camera) {

			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);
			Message m = new Message();
			m.what = avIOCtrlMsgType;
			m.setData(bundle);
			handler.sendMessage(m);
		}

	}

	@Override
	public void getDownload(final byte[] buf, final int size, boolean bBegin, boolean bEnd, final long totalsize) {
		// Writes each chunk only while a record is set and receiving is allowed. The chunk is
		// copied into a buffer of exactly size bytes before writing, progress is posted to the UI
		// thread, and the last chunk queues the end message.
		if (size > 0 && CurrentDownloadRecord != null && RcvDownloadData == true) {

			Log.i("Zed", " dow path === " + CurrentDownloadRecord.getstorePath() + "/" + CurrentDownloadRecord.filename);

			Log.i("Zed", " buf === " + size + " totalsize === " + totalsize);
			byte[] buffer = new byte[size];
			System.arraycopy(buf, 0, buffer, 0, buffer.length);

			total += size;

			DeviceParam.writeFile(CurrentDownloadRecord.getstorePath() + "/" + CurrentDownloadRecord.filename, buffer);

			// The dialog may have been closed and set to null by the home key handler, so it is
			// checked inside the posted task.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (null != DownloadDlg)
						DownloadDlg.updateStatus(size, totalsize);
				}
			});
			if (bEnd) {
				handler.sendEmptyMessage(DOWNLOAD_FILE_END);

			}
		}
	}

	@Override
	public void getFinish(String result) {

	}

	@Override
	public void DownloadError(int errCode) {

		Log.i("March debug", "download " + errCode);

	}

	@Override
	public void receiveChannelInfo(Camera arg0, int arg1, int arg2) {
		// Forwards the channel code as the message type with the channel in the bundle; case 2 and
		// the lost-connection cases read it.
		if (mCamera == arg0) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", arg1);
			Message m = handler.obtainMessage();
			m.what = arg2;
			m.setData(bundle);
			handler.sendMessage(m);
		}

	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp, boolean isWriteImage) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long timestamp, int videoFPS, int videoBPS,
			int onlineNm, int frameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Forwards the session result as the message type with an empty bundle, so it shares the
		// lost-connection cases with channel codes.
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			Message m = handler.obtainMessage();
			m.what = resultCode;
			m.setData(bundle);
			handler.sendMessage(m);
		}
	}

	/**
	 * Leaves edit mode and takes the first selected row as CurrentDownloadRecord, clearing its
	 * selection. It needs a selected row, which clickDownload checks. An older local copy is
	 * deleted before the request, so the new transfer writes to the same path from scratch.
	 */
	private void requestDownloadFile(int type) {

		btnEdit.setText(getString(R.string.txt_edit));
		mIsEditMode = false;
		btnDownload.setVisibility(View.GONE);

		for (RecordItem item : list) {
			if (item.isSelect) {
				CurrentDownloadRecord = item;
				item.isSelect = false;
				break;
			}
		}
		adapter.notifyDataSetChanged();
		Log.i("Zed", "CurrentDownloadRecord " + CurrentDownloadRecord.filename);

		File file = new File(CurrentDownloadRecord.getstorePath() + "/" + CurrentDownloadRecord.filename);

		if (file.exists()) {
			file.delete();
		}
		mCamera.sendIOCtrl(0, 1808, SMsgAVIoctrlDownLoadReq.parseContent(0, 16, type,
				CurrentDownloadRecord.EventTime.toByteArray(), 0));
	}

	/**
	 * Orders records by descending filename: with names "A.MOV" and "B.MOV", compare returns 1 for
	 * (A, B), so B comes first.
	 */
	public static class list_SortComparator implements Comparator<Object> {
		/**
		 * 定义compare方法
		 */
		public int compare(Object arg0, Object arg1) {
			RecordItem user0 = (RecordItem) arg0;
			RecordItem user1 = (RecordItem) arg1;
			int flag = user0.filename.compareTo(user1.filename);
			if (flag < 0) {
				return 1;
			} else if (flag > 0) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frmSize,
			byte[] frmInfoBuf, boolean arg5, int frmNo) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home toggles device record state by its flag. Back with the panel open slides it away
		// and returns before super, so the screen stays; otherwise quit runs.
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			if (mCamera != null && mCamera.isChannelConnected(0)) {
				if (mCamera.bRcordStatus)
					stopRecord();
				else
					restartRecord();
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			if (mShowPanel) {
				btnMask.setEnabled(false);
				mShowPanel = false;

				// Hide animation
				Animation anim = AnimationUtils.loadAnimation(EventListActivity.this, R.anim.bottombar_slide_hide);
				anim.setAnimationListener(new AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						layoutMask.setVisibility(View.GONE);
					}
				});
				if (mMode != MyMode.CHANNEL) {
					layoutSearch.startAnimation(anim);
					layoutSearch.setVisibility(View.GONE);
				}
				return false;
			}
			quit();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Leaving the foreground mid-download stops writing chunks, closes the dialog and queues
		// the abort, which deletes the partial file.
		if (bIsDowndloading == true) {
			RcvDownloadData = false;
			bIsDowndloading = false;
			if (DownloadDlg != null)
				DownloadDlg.dismiss();
			handler.sendEmptyMessage(DOWNLOAD_ABORT);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the home key observer, then calls quit; after a back press quit has already
		// cleared mCamera, so only finish runs again.
		super.onDestroy();
		deinitHomeKeyListen();
		quit();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Registers callbacks again after playback, which unregistered them, and pauses recording
		// again.
		super.onResume();
		if (mCamera != null)
			mCamera.registerIOTCListener(this);
		stopRecord();

	}

	/**
	 * Sends command 1845 only when the flag says recording is on, then clears the flag, so
	 * repeated calls send it once.
	 */
	private void stopRecord() {
		if (mCamera != null && mCamera.bRcordStatus == true) {
			mCamera.sendIOCtrl(0, 1845, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
			mCamera.bRcordStatus = false;
		}
	}

	/**
	 * Sends command 1844 only when the flag is off, then sets it; the pair keeps the flag and the
	 * last command in step.
	 */
	private void restartRecord() {
		if (mCamera != null && mCamera.bRcordStatus == false) {
			mCamera.sendIOCtrl(0, 1844, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
			mCamera.bRcordStatus = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Applies the lock state returned by playback. Rows whose local time string matches the
		// returned event time, ignoring case, get lock flag 1. A false isLock leaves rows
		// unchanged.
		case REQUEST_CODE_EVENT_DETAIL: {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String uuid = bundle.getString("event_uuid");
				String fileStorePath = bundle.getString("file_path");

				byte[] event_time = bundle.getByteArray("event_time2");

				boolean isLock = bundle.getBoolean("isLock");

				STimeDay sTIme = new STimeDay(event_time);

				String selectTime = sTIme.getLocalTime2();

				Log.i("SmartDVR", "selectTime " + selectTime);
				for (RecordItem item : list) {
					if (item.EventTime.getLocalTime2().equalsIgnoreCase(selectTime)) {
						if (isLock == true)
							item.isLocking = 1;
					}
				}
				if (adapter != null)
					adapter.notifyDataSetChanged();

			}
			break;
		}
		}
	}

	/**
	 * One recording row: device filename, size, time, read status, lock flag and the edit-mode
	 * selection mark, plus helpers that build local paths under external storage.
	 */
	public class RecordItem {
		public static final int EVENT_UNREADED = 0;
		public static final int EVENT_READED = 1;
		public static final int EVENT_NORECORD = 2;
		public static final byte AVIOCTRL_EVENT_VIDEO = 0x12;
		public static final byte AVIOCTRL_EVENT_IMAGE = 0x12;
		public static final int VGA = 0;
		public static final int HD = 1;
		private UUID m_uuid;
		public int EventType;
		public long Time;
		public STimeDay EventTime;
		public int EventStatus;
		public String filename;
		public int filesize = 0;
		public boolean isDowload = false;
		public boolean isSelect = false;
		private String UID;
		public Drawable dra;
		public byte isLocking;
		public File folder_store = null;
		public String imagepath = null;

		/**
		 * Builds Record/<UID>/CH1 under external storage, creating each missing level in order
		 * with mkdir, and returns its absolute path. Downloads, aborts and playback all join the
		 * filename to it.
		 */
		public String getstorePath() {
			File folderOptions = new File(
					Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Record/");
			if (!folderOptions.exists()) {
				folderOptions.mkdir();
			}
			File folderUID = new File(folderOptions.getAbsolutePath() + "/" + UID);
			if (!folderUID.exists()) {
				folderUID.mkdir();
			}
			folder_store = new File(folderUID.getAbsolutePath() + "/" + "CH1");
			if (!folder_store.exists()) {
				boolean result = folder_store.mkdir();
				Log.i("SmartDVR", "folder_store " + result);

			}
			return folder_store.getAbsolutePath().toString();
		}

		/**
		 * Builds the image path in the event folder, the same place getView reads thumbnails from,
		 * creating the folder if missing.
		 */
		public String getEventImagePath() {
			File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/event/");
			if (!path.exists()) {
				path.mkdir();

			}
			return path.getPath() + "/" + filename;
		}

		/**
		 * Removes ".MOV" wherever it occurs, case-sensitive: "clip.MOV" becomes "clip", while
		 * "clip.mov" stays as is.
		 */
		public String getShortName() {
			return filename.replace(".MOV", "");
		}

		public String getUUID() {
			return m_uuid.toString();
		}

		/**
		 * Every constructor draws a random UUID, so each row gets its own id; playback receives it
		 * as event_uuid.
		 */
		public RecordItem(int EventType, long Time, int EventStatus) {
			m_uuid = UUID.randomUUID();
			this.EventType = EventType;
			this.Time = Time;
			this.EventStatus = EventStatus;
		}

		public RecordItem(String uid, int EventType, STimeDay eventTime, byte isLocking, int EventStatus, int filesize,
				String filename, Drawable thumbnail) {
			m_uuid = UUID.randomUUID();
			this.EventType = EventType;
			this.EventTime = eventTime;
			this.EventStatus = EventStatus;
			this.isLocking = isLocking;
			this.filesize = filesize;
			this.filename = filename;
			this.UID = uid;
			this.dra = thumbnail;
		}

		public RecordItem(int EventType, STimeDay eventTime, int EventStatus) {
			m_uuid = UUID.randomUUID();
			this.EventType = EventType;
			this.EventTime = eventTime;
			this.EventStatus = EventStatus;
		}

		public RecordItem(int EventType, STimeDay eventTime, int EventStatus, Drawable thumbnail) {
			m_uuid = UUID.randomUUID();
			this.EventType = EventType;
			this.EventTime = eventTime;
			this.EventStatus = EventStatus;
			this.dra = thumbnail;

		}
	}
}
