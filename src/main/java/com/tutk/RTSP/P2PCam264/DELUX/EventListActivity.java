/*
 * Lists the recordings and snapshots stored on the connected recorder and lets the user play,
 * view, lock, delete or download them. An EventQueryTask sends a time-range query in the
 * background, and its XML reply becomes EventItem objects in allEvents. uiHandler then sorts them
 * newest first and splits them into videoEvents and per-date photo groups, which EventListAdapter
 * and PhotoGridAdapter display. The video and photo tabs share those lists and only flip
 * eventMode. Edit mode marks an item, which is then deleted on a worker thread or fetched by
 * DownloadTask. The flags loading, resultsLoaded, skipRemoteQuery and firstLoad decide whether a
 * new query is sent, and loadTimeoutRunnable clears the loading state if no reply has arrived
 * after 30 seconds.
 */
package com.tutk.RTSP.P2PCam264.DELUX;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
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
import com.tortetec.module.function.NovatekAPI;
import com.tortetec.module.function.XmlParser;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.FileItem;
import com.tortetec.util.ParseResult;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;
import com.tools.wifiListener.WiFiApService;
import com.tools.wifiListener.WifiAdmin;
import com.tools.wifiListener.WifiApCallback;
import com.tutk.RTSP.P2PCam264.ui.pulltorefresh.PullToRefreshLayout;
import com.tutk.RTSP.dialog.Custom_DownloadEvent_Dialog;
import com.tutk.RTSP.dialog.Custom_DownloadEvent_Dialog.DownloadEventListener;
import com.tutk.RTSP.dialog.Custom_OkCancle_Dialog;
import com.tutk.RTSP.dialog.Custom_OkCancle_Dialog.OkCancelListener;
import com.tutk.RTSP.dialog.Custom_Ok_Dialog;
import com.tutk.RTSP.dialog.Custom_Prompt_Dialog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Implements WifiApCallback so that onDeviceConnect runs NVTKitModel.changeMode(2) whenever
 * WiFiApService reports a connection. onCreate registers this activity as that callback and
 * registers socketHandler with SocketHBModel.
 */
public class EventListActivity extends Activity implements WifiApCallback {

	// Activity request codes
	private static final int REQUEST_PHOTO_VIEW = 3;
	/**
	 * Request codes passed to startActivityForResult. REQUEST_PLAYBACK opens
	 * EventPlayback2Activity from a video row and REQUEST_PHOTO_VIEW opens
	 * EventPhotoViewerActivity from a photo tile; onActivityResult branches on them.
	 */
	private static final int REQUEST_PLAYBACK = 0;

	// Message IDs
	private static final int MSG_LOAD_EVENTS = 4097;
	private static final int MSG_RESERVED_4098 = 4098;
	private static final int MSG_DOWNLOAD_DONE = 265;
	private static final int MSG_RESERVED_272 = 272;
	private static final int MSG_LOAD_MORE_DONE = 33;
	private static final int MSG_RESERVED_34 = 34;

	private static final int SEARCH_SPAN_14 = 14;
	private static final int SEARCH_SPAN_18 = 18;
	private static final int SEARCH_SPAN_19 = 19;

	private static final int DEFAULT_POSITION = 0;
	private static final int REFRESH_SUCCEED = 0;
	private static final int REFRESH_FAIL = 1;

	// Wheel index values
	private static final int WHEEL_ALL = 0;
	/**
	 * Positions on the search wheel, in the same order as SearchTypeAdapter's six labels.
	 * searchOkClickListener turns each one into a look-back span: position 0 uses a fixed early
	 * start, 1 two hours, 2 ninety minutes, 3 one hour, 4 thirty minutes and 5 ten minutes.
	 */
	private static final int WHEEL_1 = 1;
	private static final int WHEEL_2 = 2;
	private static final int WHEEL_3 = 3;
	private static final int WHEEL_4 = 4;
	private static final int WHEEL_5 = 5;

	/**
	 * The tab buttons set searchType to 1 for video and 2 for photo. searchEvents passes it as a
	 * string and, for "2", sends "20" instead of "10" as the third query parameter.
	 */
	private static final int SEARCH_TYPE_VIDEO = 1;

	/**
	 * The mode of an item is PHOTO when its device file name contains "JPG" as an exact word and
	 * VIDEO otherwise (see handleResult). The activity's eventMode field picks which of the two
	 * lists EventListAdapter shows.
	 */
	public enum EventMode {
		VIDEO,
		PHOTO
	}

	private WifiAdmin wifiAdmin;
	private EventListAdapter listAdapter;
	private ListView eventListView;
	private RelativeLayout progressLayout;
	private Button videoTabButton;
	private Button photoTabButton;
	private ImageButton searchButton;
	private ImageButton deleteButton;
	private ImageButton downloadButton;
	private Button editButton;
	private LinearLayout searchLayout;
	private WheelView searchWheel;
	private Button screenButton;
	private LinearLayout maskingLayout;
	private SearchTypeAdapter searchAdapter;
	private View offlineFooter;
	private View noResultFooter;

	private int searchType = SEARCH_TYPE_VIDEO;
	/**
	 * True while the bottom search panel is shown. While it is set, the back key hides the panel
	 * instead of finishing the activity.
	 */
	private boolean searchPanelOpen = false;

	public Custom_DownloadEvent_Dialog downloadDialog = null;
	/**
	 * Set when a query starts and cleared by the first MSG_LOAD_EVENTS or by loadTimeoutRunnable.
	 * searchClickListener will not open the search panel while it is true.
	 */
	private boolean loading = false;
	/**
	 * Created by downloadSelected and set back to null when uiHandler receives MSG_DOWNLOAD_DONE.
	 * onPause and finishActivity call cancelDownload on it while it is running.
	 */
	public DownloadTask downloadTask = null;
	public Custom_Prompt_Dialog loadingDialog = null;
	public final String logTag = "shenEventList";
	private boolean editMode = false;
	private EventMode eventMode;
	/**
	 * Both times are epoch milliseconds. They are sent to the device as whole seconds, for example
	 * 1700000000123 ms becomes "1700000000".
	 */
	private long stopTime;
	private long startTime;
	/**
	 * Rebuilt from allEvents by groupEventsByDate and holds only VIDEO items, newest first. It is
	 * the data behind the video tab's rows.
	 */
	private List<EventItem> videoEvents = Collections
			.synchronizedList(new ArrayList<EventItem>(1));
	/**
	 * Master list filled by EventQueryTask.handleResult. A load-more appends to it, and only a new
	 * search clears it. Every selection scan (edit, delete, download) walks this list, so the item
	 * flags set here are the ones that count.
	 */
	private List<EventItem> allEvents = Collections
			.synchronizedList(new ArrayList<EventItem>(1));
	// photo: the dates, and for each date the list of its events.
	private List<String> photoDates = Collections
			.synchronizedList(new ArrayList<String>(1));
	/**
	 * Keyed by the date part of getTimeText. photoDates holds the same keys in display order, and
	 * EventListAdapter looks each row's items up through photoDates, so the two must gain and lose
	 * keys together.
	 */
	private Map<String, List<EventItem>> photoEventsByDate = Collections
			.synchronizedMap(new HashMap<String, List<EventItem>>());
	/**
	 * Filled by the delete and download listeners, or with a single item by a photo tile's
	 * download prompt. DownloadTask and the delete thread iterate it, and downloadSelected reads
	 * its first element, so it must not be empty when downloadSelected runs.
	 */
	private List<EventItem> selectedEvents = Collections
			.synchronizedList(new ArrayList<EventItem>(1));
	/**
	 * Wheel position of the last confirmed quick search. It is restored onto the wheel each time
	 * the search panel is opened.
	 */
	private int selectedSearchIndex = 0;
	private int wheelIndex = WHEEL_ALL;
	/**
	 * Created anew, set to the current time with seconds zeroed, each time showSearchDialog opens.
	 * The picker listeners keep the start no later than the stop.
	 */
	private Calendar startCalendar;
	private Calendar stopCalendar;
	/**
	 * False while a query's first reply is still pending. MSG_LOAD_EVENTS dismisses the loading
	 * dialog, cancels the timeout and hides the mask only while this is false, then sets it, so
	 * later replies skip that teardown.
	 */
	private boolean resultsLoaded = false;
	/**
	 * Set by queryEvents, by the fallback in fetchEvents and by any reply item whose FLAG is "1".
	 * Only the tab buttons clear it, and only while firstLoad is still true.
	 */
	private boolean skipRemoteQuery = false; // Whether loading more skips the query to the device.
	/**
	 * Cleared by queryEvents and by the fallback in fetchEvents. No code here sets it back to
	 * true, so after a custom or quick search the tab buttons only redraw from the lists already
	 * held.
	 */
	private boolean firstLoad = true; // Whether switching tabs starts a new query to the device.
	/**
	 * Lets fetchEvents call NVTKitModel.changeMode(2) just once, before the first query this
	 * activity sends.
	 */
	private boolean modeNeedsReset = true;
	private PullToRefreshLayout refreshLayout;

	/**
	 * Paused during queries, deletes and downloads and while the photo viewer is open. It is
	 * resumed when results arrive, work ends or a child activity returns, and stopped in
	 * finishActivity.
	 */
	private AsyncImageLoader asyncLoader = new AsyncImageLoader(this);
	/**
	 * First visible list position and its top offset, saved before a pull-up load. showVideoList
	 * and showPhotoList restore them with setSelectionFromTop, and switching tabs resets both to
	 * 0.
	 */
	public int curItem = 0;
	public int curItemY = 0;

	/**
	 * Receives messages from SocketHBModel. When msg.obj's text contains "SocketHBModel" and "on"
	 * as words, it returns result code 1 with that extra and finishes. An "off" message does
	 * nothing. msg.obj must be non-null, because toString is called on it.
	 */
	private Handler socketHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String result = msg.obj.toString();
			Log.d(logTag, "" + result);

			if (Util.isContainExactWord(result, "SocketHBModel")) {
				if (Util.isContainExactWord(result, "on")) {
					Intent it = new Intent();
					it.putExtra("SocketHBModel", true);
					EventListActivity.this.setResult(1, it);
					finishActivity();
				} else if (Util.isContainExactWord(result, "off")) {
				}
			}
			return false;
		}
	});

	/**
	 * One file held on the device. filePath is the device path as reported, which handleResult
	 * expects to begin with "A:" and use backslashes. url is the same path rewritten to http on
	 * the device IP, and it is used for thumbnails and downloads.
	 */
	public class EventItem {
		public long timeMillis;
		public EventMode mode;
		public int readState;
		public int sizeMb = 0;
		public boolean flag = false;
		private String url;
		public boolean locked;
		public String fileName;
		public boolean selected = false;
		public File localDir = null;
		public String tag = null;
		public Drawable thumbnailDrawable;
		private String timeText;
		private String filePath;
		/**
		 * A random UUID is drawn for each instance, so two items built for the same file still
		 * return different getId values.
		 */
		private UUID uuid = UUID.randomUUID();

		public static final int FLAG_ON = 1;
		public static final int FLAG_OFF = 0;

		public static final int READ_STATE_UNREAD = 0;
		public static final int READ_STATE_READ = 1;
		public static final int READ_STATE_HIDDEN = 2;
		public static final byte EVENT_CODE = 0x12;
		public static final byte EVENT_CODE_ALT = 0x12;

		/**
		 * timeText must match "yyyy/MM/dd HH:mm:ss". If it does not, parseDate returns null and
		 * the getTime call throws a NullPointerException, so one malformed TIME in a device reply
		 * breaks handleResult.
		 */
		public EventItem(String timeText, EventMode mode, int readState, int sizeMb, String fileName,
						 String filePath, String url, boolean locked) {
			this.timeText = timeText;
			this.timeMillis = parseDate(timeText).getTime();
			this.mode = mode;
			this.readState = readState;
			this.sizeMb = sizeMb;
			this.fileName = fileName;
			this.filePath = filePath;
			this.url = url;
			this.locked = locked;
		}

		/**
		 * Leaves timeText null. PhotoGridAdapter passes item.timeText to the photo viewer, so only
		 * items built from text carry a time there.
		 */
		public EventItem(long timeMillis, EventMode mode, int readState, int sizeMb, String fileName,
						 String filePath, String url, boolean locked) {
			this.timeMillis = timeMillis;
			this.mode = mode;
			this.readState = readState;
			this.sizeMb = sizeMb;
			this.fileName = fileName;
			this.filePath = filePath;
			this.url = url;
			this.locked = locked;
		}


		/**
		 * Leaves mode, fileName, url and filePath null. getView, getMovFileName and deleteFile all
		 * read fileName, so items from this constructor are not fit for the lists.
		 */
		public EventItem(long timeMillis, int readState, Drawable thumbnailDrawable) {
			this.timeMillis = timeMillis;
			this.readState = readState;
			this.thumbnailDrawable = thumbnailDrawable;
		}

		public EventItem(long timeMillis, int readState) {
			this.timeMillis = timeMillis;
			this.readState = readState;
		}

		/**
		 * @return unique ID of this event
		 */
		public String getId() {
			return uuid.toString();
		}

		/**
		 * Parses with a US locale in the device's default time zone, so the text is taken as local
		 * time. It returns null when the text does not match the pattern.
		 */
		public Date parseDate(String strDate) {
			Log.d("shen", "strDate = " + strDate);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
			ParsePosition pos = new ParsePosition(0);
			Date strtodate = formatter.parse(strDate, pos);
			if (strtodate == null) {
				formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
				strtodate = formatter.parse(strDate, pos);
			}

			return strtodate;
		}

		@Override
		public String toString() {
			return "";
		}

		public String getMovFileName() {
			// Replaces the last eight characters with ".MOV". For example, "CLIP0001_ABC.MP4" (16
			// characters) loses "_ABC.MP4" and becomes "CLIP0001.MOV". String.replace changes
			// every occurrence of that tail, and a name shorter than eight characters throws
			// StringIndexOutOfBoundsException.
			String fileExtension = fileName.substring(fileName.length() - 8, fileName.length());
			return fileName.replace(fileExtension, ".MOV");
		}

		/**
		 * The GMT calendar only carries the instant; the formatter's default zone decides the
		 * text. Callers split the result on its single space: part [0] is the date used for
		 * grouping and headers, and part [1] is the time.
		 */
		public String getTimeText() {
			Calendar event_time = Calendar
					.getInstance(TimeZone.getTimeZone("gmt"));
			event_time.setTimeInMillis(this.timeMillis);
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss", Locale.US);
			formatter.setTimeZone(TimeZone.getDefault());
			String default_time = formatter.format(event_time.getTime());
			return default_time;
		}

		/**
		 * Creates the event directory under external storage if it is missing. mkdir makes only
		 * that one level. Returns the directory path joined with fileName.
		 */
		public String getEventFilePath() {
			File mesr = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/event/");
			if (!mesr.exists()) {
				mesr.mkdir();
			}
			return mesr.getPath() + "/" + fileName;
		}

		/**
		 * Builds Record, then UID, then CH1 one level at a time, because mkdir creates only the
		 * last path segment. The final directory is also kept in localDir.
		 */
		public String getRecordDirectory() {
			File mesr = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Record/");
			if (!mesr.exists()) {
				mesr.mkdir();
			}

			File folder_store = new File(mesr.getAbsolutePath() + "/UID");
			if (!folder_store.exists())
				folder_store.mkdir();

			int channel = 1;
			folder_store = new File(folder_store.getAbsolutePath() + "/CH"
					+ channel);
			localDir = folder_store;
			if (!localDir.exists()) {
				boolean bMkDirOK = localDir.mkdir();
				Log.i("SmartDVR", "folder_store " + bMkDirOK);
			}

			return localDir.getAbsolutePath().toString();
		}
	}

	/**
	 * Resolves fileName under baseDir and returns null if its canonical path escapes that
	 * directory. For example, "../x.MP4" resolves outside it. Also returns null on IOException. A
	 * separator is appended to the base so that "/data/movie" does not accept
	 * "/data/movies/a.MP4".
	 */
	private static File localEventFile(String baseDir, String fileName) {
		File file = new File(baseDir + "/" + fileName);
		try {
			String basePath = new File(baseDir + "/").getCanonicalPath();
			if (!basePath.endsWith(File.separator))
				basePath += File.separator;
			if (file.getCanonicalPath().startsWith(basePath))
				return file;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Formats an instant as a date with a 12-hour time and AM/PM marker, using the device's
	 * default zone and locale.
	 */
	private static String formatEventTime(long eventTimeMillis, boolean convertToUtc) {
		Calendar calendarTime = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		calendarTime.setTimeInMillis(eventTimeMillis);
		SimpleDateFormat formatter =
				new SimpleDateFormat("yyyy/MM/dd hh:mma", Locale.getDefault());
		formatter.setTimeZone(TimeZone.getDefault());
		if (convertToUtc) {
			calendarTime.add(Calendar.MONTH, -1);
		}
		return formatter.format(calendarTime.getTime());
	}

	/**
	 * A single adapter serves both tabs. getCount, getItem and getView all switch on eventMode, so
	 * notifyDataSetChanged must follow any change to eventMode. Every row is inflated fresh and
	 * convertView is ignored.
	 */
	public class EventListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public EventListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return eventMode == EventMode.VIDEO ? videoEvents.size()
					: photoDates.size();
		}

		public Object getItem(int position) {
			return eventMode == EventMode.VIDEO ? videoEvents.get(position) : photoDates
					.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * In VIDEO mode, each row is one recording. The previous row's item is fetched so that the
		 * date header and divider appear only on the first row and wherever the date changes. This
		 * relies on videoEvents being sorted by time.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (eventMode == EventMode.VIDEO) {
				final EventItem item = videoEvents.get(position);
				int nIdx = position - 1;
				final EventItem itemBefore = (nIdx >= 0 ? videoEvents.get(nIdx) : null);
				view = inflater.inflate(R.layout.rtsp_event_listview_item, null);
				EventViewHolder holder = new EventViewHolder();
				holder.timeText = (TextView) view.findViewById(R.id.time);
				holder.eventLayout = (RelativeLayout) view.findViewById(R.id.eventLayout);
				holder.showTimeText = (TextView) view.findViewById(R.id.show_time);
				holder.divider = view.findViewById(R.id.view_0);

				holder.typeIcon = (ImageView) view.findViewById(R.id.image_eventtype);
				holder.thumbnailView = (ImageView) view.findViewById(R.id.imageView);
				holder.thumbnailOverlay = (ImageView) view.findViewById(R.id.imageview_2);
				holder.fileNameText = (TextView) view.findViewById(R.id.tv_fname);
				holder.fileSizeText = (TextView) view.findViewById(R.id.tv_fsize);
				holder.lockIcon = (ImageView) view.findViewById(R.id.image_lock);
				holder.itemLayout = (RelativeLayout) view.findViewById(R.id.relative);
				// Outside edit mode, a tap marks the item read and opens playback; hidden items
				// (readState 2) do nothing. In edit mode, a tap toggles this item and clears every
				// other item in allEvents, so at most one item is selected at a time.
				holder.itemLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!editMode) {
							if (item.readState != 2) {
								item.readState = 1;

								Bundle extras = new Bundle();
								extras.putString("event_time", item.getTimeText());
								extras.putString("name", item.fileName);
								extras.putString("url", item.url);
								extras.putBoolean("lock", item.locked);
								extras.putString("Fpath", item.filePath);

								Intent it = new Intent();
								it.putExtras(extras);
								it.setClass(EventListActivity.this, EventPlayback2Activity.class);
								EventListActivity.this.startActivityForResult(it, REQUEST_PLAYBACK);
							}
						} else {
							item.selected = !item.selected;
							for (EventItem it : allEvents) {
								if (it != item)
									it.selected = false;
							}

							Log.d("shen", eventMode + " Click adapter.notifyDataSetChanged()");
							listAdapter.notifyDataSetChanged();
						}
					}

				});

				// The selection dot is clickable only in edit mode. Its drawable shows whether the
				// item is currently selected.
				if (holder.typeIcon != null) {
					holder.typeIcon.setEnabled(editMode);

					holder.typeIcon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							item.selected = !item.selected;
							for (EventItem it : allEvents) {
								if (it != item)
									it.selected = false;
							}

							Log.d("shen", eventMode + " Click adapter.notifyDataSetChanged()");
							listAdapter.notifyDataSetChanged();
						}
					});

					if (item.selected)
						holder.typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.bg_ablum_select));
					else
						holder.typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.bg_dot_select));
				}

				// The thumbnail comes from a local file named fileName plus ".jpg". It is decoded
				// at a quarter of each side (inSampleSize 4) to keep memory use low. If the file
				// is missing, only the overlay is hidden.
				File filePicture = new File(Util.local_thumbnail_path + "/" + item.fileName + ".jpg");
				if (!filePicture.exists()) {
					holder.thumbnailOverlay.setVisibility(View.GONE);
				} else {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 4;
					Bitmap bitmap = BitmapFactory.decodeFile(filePicture.getAbsolutePath(), opts);

					if (bitmap == null) {
						for (int i = 0; i < getCount(); ++i) {
							bitmap = BitmapFactory.decodeFile(filePicture.getAbsolutePath(), opts);
							if (bitmap != null)
								break;
						}
					}

					if (bitmap != null) {
						// Crop the thumbnail to a centered square
						int height = bitmap.getHeight();
						// Center-crops to a square whose side is the height. For example, 320x180
						// gives x = (320-180)/2 = 70 and a 180x180 crop. The bitmap must be at
						// least as wide as it is tall, because a negative x makes createBitmap
						// throw IllegalArgumentException.
						int x = (int) (bitmap.getWidth() - height) / 2;
						bitmap = Bitmap.createBitmap(bitmap, x, 0, height, height);
						BitmapDrawable tempdrawable = new BitmapDrawable(getResources(), bitmap);
						holder.thumbnailOverlay.setVisibility(View.GONE);
						holder.thumbnailView.setImageDrawable(tempdrawable);
					}
				}

				// getTimeText yields two space-separated parts, so the else branch runs and shows
				// the first five characters of the time, for example "08:15:42" becomes "08:15".
				// The three-part branch is for text that carries a separate AM/PM token.
				if (item.getTimeText().contains(" ")) {
					String[] strs = item.getTimeText().split(" ");
					String strCompare = null;
					if (null != itemBefore)
						strCompare = itemBefore.getTimeText().split(" ")[0];
					if (null != itemBefore) {
						if (strCompare != null && strCompare.equals(strs[0])) {
							holder.divider.setVisibility(View.GONE);
							holder.showTimeText.setVisibility(View.GONE);
							holder.showTimeText.setText(strs[0]);
						} else {
							holder.divider.setVisibility(View.VISIBLE);
							holder.showTimeText.setVisibility(View.VISIBLE);
							holder.showTimeText.setText(strs[0]);
						}
					} else {
						holder.divider.setVisibility(View.VISIBLE);
						holder.showTimeText.setVisibility(View.VISIBLE);
						holder.showTimeText.setText(strs[0]); // date
					}

					if (strs.length == 3) {
						String timeAndAmPm = strs[1] + " " + strs[2];
						holder.timeText.setText(timeAndAmPm);
					} else {
						String shortTime = strs[1].substring(0, 5); // shortened time
						holder.timeText.setText(shortTime);
					}
				}

				// The lock icon shows only for locked items. Confirming the dialog starts a thread
				// that sends device command 8011 with filePath URL-encoded as ISO-8859-1. If the
				// reply parses with status "0", the returned string becomes the new filePath,
				// locked is cleared and url is rebuilt. The outcome toast and the redraw run on
				// the UI thread.
				if (holder.lockIcon != null) {
					holder.lockIcon.setVisibility(View.GONE);
					if (item.locked)
						holder.lockIcon.setVisibility(View.VISIBLE);

					holder.lockIcon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String alertText = getString(R.string.txt_video_unlock);
							Custom_OkCancle_Dialog unlockDialog =
									new Custom_OkCancle_Dialog(EventListActivity.this, alertText);
							unlockDialog.setCanceledOnTouchOutside(false);
							unlockDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
							unlockDialog.show();

							Custom_OkCancle_Dialog.SetDialogListener(new OkCancelListener() {
								@Override
								public void onOk() {
									new Thread(new Runnable() {
										@Override
										public void run() {
											String response = null;
											String url = null;
											try {
												url = URLEncoder.encode(item.filePath, "ISO-8859-1");
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}

											response = NovatekAPI.sendCommand(8011, new String[]{url}, false);
											if (null != response) {
												ParseResult parseresult = null;
												parseresult = XmlParser.parse(new ByteArrayInputStream(response
														.getBytes()));

												if (parseresult != null) {
													if (parseresult.getStatus().equals("0")) {
														item.filePath = parseresult.getString();
														item.locked = false;
														url = item.filePath.replace("A:",
																"http://" + Util.getDeciceIP());
														url = url.replace("\\", "/");
														item.url = url;
													}
												}
											}

											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (item.locked == false) {
														Toast.makeText(EventListActivity.this, getString(R.string.txt_success_unlock), Toast.LENGTH_SHORT).show();
													} else {
														Toast.makeText(EventListActivity.this, getString(R.string.txt_fail_unlock), Toast.LENGTH_SHORT).show();
													}
													Log.d("shen", eventMode + " ivLock adapter.notifyDataSetChanged()");
													listAdapter.notifyDataSetChanged();
												}
											});
										}
									}).start();

								}

								@Override
								public void onCancel() {
								}
							});
						}
					});
				}

				if (holder.fileNameText != null)
					holder.fileNameText.setText(item.getMovFileName());

				if (holder.fileSizeText != null)
					holder.fileSizeText.setText(item.sizeMb + "MB");

				// Items with readState 2 have their whole event layout hidden, which matches the
				// click handler ignoring them.
				if (holder.eventLayout != null)
					holder.eventLayout.setVisibility(
							item.readState != 2 ? View.VISIBLE : View.GONE);

				// readState 0 renders in bold with the unread color. handleResult creates every
				// item with 0, and opening playback sets it to 1.
				if (item.readState == 0) {
					holder.timeText.setTypeface(null, Typeface.BOLD);
					holder.timeText.setTextColor(getResources().getColor(
							R.color.event_unreaded));
					holder.fileNameText.setTypeface(null, Typeface.BOLD);
					holder.fileNameText.setTextColor(getResources().getColor(
							R.color.event_unreaded));
					holder.fileSizeText.setTextColor(getResources().getColor(
							R.color.event_unreaded));
				} else {
					holder.timeText.setTypeface(null, Typeface.NORMAL);
					holder.timeText.setTextColor(getResources().getColor(
							R.color.event_readed));
					holder.fileNameText.setTypeface(null, Typeface.NORMAL);
					holder.fileNameText.setTextColor(getResources().getColor(
							R.color.event_readed));
					holder.fileSizeText.setTypeface(null, Typeface.NORMAL);
					holder.fileSizeText.setTextColor(getResources().getColor(
							R.color.event_readed));
				}
			} else {
				// In PHOTO mode, each row is one date: a title and a GridView backed by a new
				// PhotoGridAdapter over that date's list from photoEventsByDate. The grid's id is
				// set to the row position.
				String photoDate = photoDates.get(position);
				view = inflater.inflate(R.layout.listview_gallery_channel, null);
				GalleryViewHolder holder = new GalleryViewHolder();
				holder.titleText = (TextView) view.findViewById(R.id.txtChannel);
				holder.titleText.setVisibility(View.GONE);
				holder.thumbnailGrid = (GridView) view.findViewById(R.id.gridview);
				holder.titleText.setText(photoDate);
				holder.titleText.setVisibility(View.VISIBLE);
				PhotoGridAdapter adapter = new PhotoGridAdapter(EventListActivity.this, photoEventsByDate.get(photoDate));
				holder.thumbnailGrid.setId(position);
				holder.thumbnailGrid.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

			return view;
		}

		/**
		 * Rows are disabled whenever the list for the current tab is empty.
		 */
		@Override
		public boolean isEnabled(int position) {
			boolean isEnabled = false;
			if (eventMode == EventMode.VIDEO) {
				isEnabled = (videoEvents.size() == 0) ? false : super.isEnabled(position);
			} else {
				isEnabled = (photoDates.size() == 0) ? false : super.isEnabled(position);
			}

			return isEnabled;
		}

		private final class EventViewHolder {
			public TextView timeText;
			public TextView fileNameText;
			public TextView fileSizeText;
			public TextView showTimeText;
			public ImageView typeIcon;
			public ImageView thumbnailView;
			public ImageView thumbnailOverlay;
			public ImageView lockIcon;
			public RelativeLayout eventLayout;
			public RelativeLayout itemLayout;
			public View divider;
		}

		private final class GalleryViewHolder {
			public TextView titleText;
			public GridView thumbnailGrid;
		}
	}

	/**
	 * Shows one date's photos as grid tiles. The two-argument constructor sorts the list it is
	 * given in place, and that list is the one stored in photoEventsByDate, so the map's list ends
	 * up newest first. getItem always returns null.
	 */
	public class PhotoGridAdapter extends BaseAdapter {
		private List<EventItem> mItems = new ArrayList<EventItem>();
		private LayoutInflater mInflater;
		private Context mContext;

		public PhotoGridAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		public PhotoGridAdapter(Context context, List<EventItem> items) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
			mItems = items;
			Collections.sort(mItems, new EventTimeComparator());
		}

		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			final EventItem item = mItems.get(position);

			// Reuses convertView when one is supplied and keeps the holder as the view's tag. The
			// time label is hidden when the tile is created, and nothing later shows it again.
			if (convertView == null) {
				view = new RelativeLayout(mContext);
				PhotoViewHolder holder = new PhotoViewHolder();
				View childView = mInflater.inflate(R.layout.gridview_photo_item,
						null);
				((RelativeLayout) view).addView(childView);
				holder.eventTypeIcon = (ImageView) view
						.findViewById(R.id.image_eventtype);
				holder.thumbnail = (ImageView) view
						.findViewById(R.id.video_image);
				holder.timeText = (TextView) view.findViewById(R.id.text_time);
				holder.timeText.setVisibility(View.GONE);

				view.setTag(holder);

			} else {
				view = convertView;
			}

			PhotoViewHolder holder = (PhotoViewHolder) view.getTag();
			if (holder.thumbnail != null) {
				Log.i("shen ", "addImageDown");

				// Thumbnails are loaded asynchronously from the device url, keyed by fileName.
				// Rebinding a recycled tile starts a new display call for the new item.
				asyncLoader.display(holder.thumbnail, item.url, item.fileName);

				holder.thumbnail.setOnClickListener(new OnClickListener() {

					// Outside edit mode, a tap opens the viewer if the photo already exists in
					// local_photo_path. Otherwise it offers to download just this photo by making
					// it the only entry in selectedEvents. In edit mode, the tap toggles selection
					// the same single-item way as in video rows.
					@Override
					public void onClick(View v) {
						if (!editMode) {
							File file = new File(Util.local_photo_path + "/" + item.fileName);
							if (file.exists()) {
								asyncLoader.pause();

								Intent it = new Intent(EventListActivity.this, EventPhotoViewerActivity.class);
								Bundle extras = new Bundle();
								extras.putString("filename", item.fileName);
								extras.putString("fpath", item.filePath);
								extras.putString("url", item.url);
								extras.putString("time", item.timeText);
								it.putExtras(extras);

								EventListActivity.this.startActivityForResult(it, REQUEST_PHOTO_VIEW);
								EventListActivity.this.overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							} else {
								String alertText = getString(R.string.txt_confirm_download_photo);
								Custom_OkCancle_Dialog downloadDialog =
										new Custom_OkCancle_Dialog(EventListActivity.this, alertText);
								downloadDialog.setCanceledOnTouchOutside(false);
								Window window = downloadDialog.getWindow();
								if (window != null)
									window.setWindowAnimations(R.style.setting_dailog_animstyle);
								downloadDialog.show();

								Custom_OkCancle_Dialog.SetDialogListener(new OkCancelListener() {
									@Override
									public void onOk() {
										asyncLoader.pause();
										selectedEvents.clear();
										selectedEvents.add(item);
										downloadSelected();
									}

									@Override
									public void onCancel() {
									}
								});
							}
						} else {
							item.selected = !item.selected;
							for (EventItem it : allEvents) {
								if (it != item) {
									it.selected = false;
								}
							}

							Log.d("shen", eventMode + " Click photo adapter.notifyDataSetChanged()");
							listAdapter.notifyDataSetChanged();
						}
					}
				});
				if (holder.eventTypeIcon != null) {
					if (item.selected) {
						holder.eventTypeIcon.setVisibility(View.VISIBLE);
					} else {
						holder.eventTypeIcon.setVisibility(View.GONE);
					}
				}
				// Takes the time part of getTimeText and keeps "HH:mm", for example "21:04:59"
				// becomes "21:04".
				if (holder.timeText != null) {
					String str = item.getTimeText();
					String timeText = str.split(" ")[1].substring(0, 5); // time
					holder.timeText.setText(timeText);
				}
			}

			return view;
		}

		public final class PhotoViewHolder {
			public ImageView thumbnail;
			public ImageView eventTypeIcon;
			public TextView timeText;
		}
	}

	/**
	 * Orders items newest first. compare(a, b) returns 1 when a is older, so items at 1000 ms and
	 * 2000 ms end up as [2000, 1000]. Equal times return 0 and keep their order, since
	 * Collections.sort is stable.
	 */
	public static class EventTimeComparator implements Comparator<Object> {
		@Override
		public int compare(Object arg0, Object arg1) {
			EventItem item0 = (EventItem) arg0;
			EventItem item1 = (EventItem) arg1;
			return (item0.timeMillis < item1.timeMillis) ? 1
					: ((item0.timeMillis > item1.timeMillis) ? -1 : 0);
		}
	}

	/**
	 * Restyles the two tab buttons for eventMode. When not in debug mode and isDavWiFi returns -1,
	 * it disables download, warns that the device is offline and resets the range to the last 720
	 * minutes (12 hours) without querying. Otherwise it redraws the current tab from the lists
	 * already loaded, without contacting the device.
	 */
	private void refreshEventView() {
		if (eventMode == EventMode.VIDEO) {
			videoTabButton.setBackgroundResource(R.drawable.btn_photo);
			videoTabButton.setTextColor(getResources().getColorStateList(
					R.color.txt_color_gallery));
			photoTabButton.setBackgroundResource(R.drawable.btn_photo_s);
			photoTabButton.setTextColor(getResources().getColor(
					R.color.smartdvr_front_color));
		} else {
			photoTabButton.setBackgroundResource(R.drawable.btn_video);
			photoTabButton.setTextColor(getResources().getColorStateList(
					R.color.txt_color_gallery));
			videoTabButton.setBackgroundResource(R.drawable.btn_video_s);
			videoTabButton.setTextColor(getResources().getColor(
					R.color.smartdvr_front_color));
		}

		if ((!LiveViewActivity.debugMode) && (wifiAdmin.isDavWiFi() == -1)) {
			downloadButton.setEnabled(false);
			Toast.makeText(EventListActivity.this,
					getText(R.string.txt_device_offline),
					Toast.LENGTH_LONG).show();
			Calendar initialCal = Calendar.getInstance();
			initialCal.setTime(new Date());
			initialCal.add(Calendar.MINUTE, -720);
			startTime = initialCal.getTimeInMillis();
			stopTime = System.currentTimeMillis();
		} else {
			if (eventMode == EventMode.PHOTO) {
				showPhotoList();
			} else {
				showVideoList();
			}
		}
	}

	/**
	 * Starts a fresh custom or quick-range query. It clears the lists, sets skipRemoteQuery so
	 * later pull-ups do not query again, and passes a null third parameter so fetchEvents takes
	 * the plain two-parameter command. Times go out as whole seconds. The 30-second timeout is
	 * posted after the task starts.
	 */
	private void queryEvents(long startTimeMillis, long endTimeMillis) {
		skipRemoteQuery = true;
		resultsLoaded = false;
		firstLoad = false;
		videoEvents.clear();
		allEvents.clear();
		photoDates.clear();
		if (loadingDialog != null)
			loadingDialog.show();
		loading = true;
		removeFooters();
		eventListView.setAdapter(listAdapter);

		Log.i("event", "dataResultTask ");
		EventQueryTask task = new EventQueryTask();
		task.execute(new String[]{startTimeMillis / 1000L + "", endTimeMillis
				/ 1000L + "", null});
		uiHandler.postDelayed(loadTimeoutRunnable, 30000L);

	}

	private void setMaskVisible(boolean visible) {
		if (maskingLayout != null) {
			if (visible)
				maskingLayout.setVisibility(View.VISIBLE);
			else
				maskingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * With newSearch true, it resets the lists and loading state and arms the timeout; a pull-up
	 * passes false and keeps both. If skipRemoteQuery is set, no query is sent and
	 * MSG_LOAD_MORE_DONE just ends the pull-up animation. Otherwise the query carries start, stop,
	 * "20" or "10", and the type.
	 */
	private void searchEvents(boolean newSearch, String searchTypeStr) {
		if (newSearch) {
			videoEvents.clear();
			allEvents.clear();
			photoDates.clear();
			if (loadingDialog != null)
				loadingDialog.show();
			loading = true;
			resultsLoaded = false;
			uiHandler.postDelayed(loadTimeoutRunnable, 30000L);
		}

		if (skipRemoteQuery) {
			resultsLoaded = false;
			Bundle data = new Bundle();
			Message msg = uiHandler.obtainMessage();
			msg.what = MSG_LOAD_MORE_DONE;
			msg.setData(data);
			uiHandler.sendMessage(msg);
		} else {
			Log.i("event", "dataResultTask ");
			EventQueryTask task = new EventQueryTask();
			if (searchTypeStr.equals("2"))
				task.execute(new String[]{startTime / 1000L + "",
						stopTime / 1000L + "", "20", searchTypeStr});
			else
				task.execute(new String[]{startTime / 1000L + "",
						stopTime / 1000L + "", "10", searchTypeStr});
		}
	}

	/**
	 * Cancels an active download, stops the thumbnail loader and finishes. onDestroy also calls
	 * this, so the cleanup runs on every exit path that reaches onDestroy.
	 */
	private void finishActivity() {
		if (downloadTask != null && downloadTask.isDownloading())
			downloadTask.cancelDownload();

		asyncLoader.stop();
		EventListActivity.this.finish();
	}

	/**
	 * Queries from a fixed early start date up to now. If that date string fails to parse,
	 * startTime keeps its previous value, which is 0 on first use. The parse uses the default time
	 * zone.
	 */
	private void loadInitialEvents() {
		Calendar initialCal = Calendar.getInstance();
		SimpleDateFormat formatter =
				new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		try {
			initialCal.setTime(formatter.parse("20160901000000"));
			startTime = initialCal.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		stopTime = System.currentTimeMillis();
		selectedSearchIndex = 0;
		Log.i("event", "searchEventList ");
		searchEvents(true, "" + searchType);

		if (maskingLayout != null)
			setMaskVisible(false);
	}

	/**
	 * Leaves edit mode first, then shows the progress overlay, which swallows touches until the
	 * work ends. A worker thread deletes each selected file with NVTKitModel.delFileFromUrl. Items
	 * that fail stay in the lists and are only deselected.
	 */
	private void deleteSelected() {
		refreshLayout.setCanPullUp(true);
		editButton.setText(getText(R.string.txt_edit));
		editMode = false;
		videoTabButton.setEnabled(!editMode);
		photoTabButton.setEnabled(!editMode);
		downloadButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		searchButton.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		Thread deleteThread = new Thread(new Runnable() {
			@Override
			public void run() {
				for (final EventItem item : selectedEvents) {
					String fileName = null;
					try {
						fileName = URLEncoder.encode(item.filePath, "ISO-8859-1");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String itemUrl = item.filePath;
					Log.d("shen", "item.Fpath" + itemUrl + " encodedurl " + fileName);
					String result = NVTKitModel.delFileFromUrl(fileName);
					Log.d("shen", "！   " + result);
					// Only a reply of exactly "success" removes the item locally. The removal runs
					// on the UI thread, because the adapters read these lists during layout.
					if (null != result && result.equals("success")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								boolean bisDelete = false;
								String chnId = "";
								videoEvents.remove(item);
								allEvents.remove(item);
								// Removes the item from each date's list and stops at the first
								// list that becomes empty. That date is then dropped from both
								// photoEventsByDate and photoDates, so the two stay in step.
								for (Map.Entry<String, List<EventItem>> entry : photoEventsByDate.entrySet()) {
									List<EventItem> items = entry.getValue();
									chnId = entry.getKey();
									Log.d("shen", "！   " + chnId);
									items.remove(item);
									if (items.size() == 0) {
										bisDelete = true;
										Log.d("shen", "item.size()  " + chnId);
										break;
									}
								}
								Log.d("shen", "   " + chnId);
								if (bisDelete) {
									photoEventsByDate.remove(chnId);
									photoDates.remove(chnId);
								}
								listAdapter.notifyDataSetChanged();
							}
						});
					} else {
						item.selected = false;
					}

				}
				// Posted from the worker after all per-item runnables, and runOnUiThread from a
				// background thread queues in order, so this runs after every removal. It shows
				// the empty state if no photo dates are left, then hides the overlay and resumes
				// thumbnails.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (eventMode == EventMode.PHOTO
								&& photoEventsByDate.size() == 0) {
							photoEventsByDate.clear();
							photoDates.clear();
							showPhotoList();
						} else {
							Log.d("shen", eventMode + " delete adapter.notifyDataSetChanged()");
							listAdapter.notifyDataSetChanged();
						}
						progressLayout.setVisibility(View.GONE);
						asyncLoader.resume();
					}
				});
			}
		});
		deleteThread.start();
	}

	/**
	 * Leaves edit mode and starts DownloadTask before building the progress dialog. The dialog is
	 * initialised from selectedEvents.get(0), the item count and a 1 for photo or 0 for video, so
	 * selectedEvents must not be empty here.
	 */
	private void downloadSelected() {
		editButton.setText(getText(R.string.txt_edit));
		refreshLayout.setCanPullUp(true);
		editMode = false;
		videoTabButton.setEnabled(!editMode);
		photoTabButton.setEnabled(!editMode);
		downloadButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		searchButton.setVisibility(View.VISIBLE);

		Log.d("shen", eventMode + " download adapter.notifyDataSetChanged()");
		listAdapter.notifyDataSetChanged();

		downloadTask = new DownloadTask();
		downloadTask.execute(new String[0]);
		downloadDialog = new Custom_DownloadEvent_Dialog(EventListActivity.this, "");
		downloadDialog.init(selectedEvents.get(0).sizeMb, 0,
				selectedEvents.size(), (eventMode == EventMode.PHOTO ? 1 : 0));
		downloadDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
		downloadDialog.show();
		Custom_DownloadEvent_Dialog.SetDialogListener(new DownloadEventListener() {
			@Override
			public void onCancelClicked() {
				if (downloadTask != null)
					downloadTask.cancelDownload();

				// Cancelling only clears the task's flag. The 300 ms pause gives the worker time
				// to see it before the first selected file is deleted, if that file is still the
				// one being written and is not finished.
				try {
					Thread.sleep(300L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The first selected file is removed here only while it is still being written;
				// the task itself deletes the file it was writing when cancelled.
				if (downloadTask != null && !downloadTask.currentFileDone
						&& selectedEvents.get(0).fileName.equals(downloadTask.currentFileName))
					deleteFile(selectedEvents.get(0).fileName);
			}

			@Override
			public void onBackPressed() {
				if (downloadTask != null)
					downloadTask.cancelDownload();

				try {
					Thread.sleep(300L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (downloadTask != null && !downloadTask.currentFileDone
						&& selectedEvents.get(0).fileName.equals(downloadTask.currentFileName))
					deleteFile(selectedEvents.get(0).fileName);
			}
		});
	}

	/**
	 * Chooses the photo or movie directory by whether the name contains "JPG", and resolves the
	 * name through localEventFile, so a name pointing outside that directory is ignored. It
	 * returns false whether or not a file was removed.
	 */
	@Override
	public boolean deleteFile(String fileName) {
		File file = null;
		if (Util.isContainExactWord(fileName, "JPG"))
			file = localEventFile(Util.local_photo_path, fileName);
		else
			file = localEventFile(Util.local_movie_path, fileName);

		if (file != null && file.exists()) {
			file.delete();
		}
		Log.d("shen", "cancel delete");
		return false;
	}

	/**
	 * Downloads selectedEvents one after another off the UI thread. The downloading flag is
	 * checked before each file and after each 1024-byte read. cancelDownload only clears it, so
	 * the transfer stops at the next check.
	 */
	class DownloadTask extends AsyncTask {
		String currentFileName;
		boolean currentFileDone = false;
		boolean downloading = false;

		// Do the long-running work in here
		@Override
		protected Object doInBackground(Object[] params) {
			return downloadFiles((String[]) params);
		}

		/**
		 * Waits one second before each file, then opens the url twice: once with connect for the
		 * content length, and again through openStream for the body, buffered at 8192 bytes.
		 */
		protected String downloadFiles(String... selectedString) {
			downloading = true;
			for (EventItem itor : selectedEvents) {
				if (!downloading) {
					Log.i("shen", "break");
					break;
				}
				Log.i("shen", "sleep 1000");
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				currentFileName = itor.fileName;
				currentFileDone = false;

				Log.i("shen", "CurrentDownloadRecord " + currentFileName);

				InputStream input = null;
				OutputStream output = null;
				try {
					URL url = new URL(itor.url);
					URLConnection conexion = url.openConnection();
					conexion.connect();
					int lenghtOfFile = conexion.getContentLength();
					input = new BufferedInputStream(url.openStream(), 8192);

					File target = null;
					if (Util.isContainExactWord(currentFileName, "JPG"))
						target = localEventFile(Util.local_photo_path, currentFileName);
					else
						target = localEventFile(Util.local_movie_path, currentFileName);
					// A name that resolves outside the target directory aborts with an
					// IOException. The catch then clears downloading, so the rest of the batch is
					// skipped as well.
					if (target == null) {
						input.close();
						throw new IOException("Invalid file name: " + currentFileName);
					}
					output = new FileOutputStream(target);

					byte data[] = new byte[1024];

					long total = 0;
					int count = 0;
					while ((count = input.read(data)) != -1 && downloading) {
						total += count;
						// Progress values sent to the dialog: percent, bytes so far, size in MB
						// and a 1-based file number. For example, 512000 of 2048000 bytes gives
						// 25. A content length of 0 throws ArithmeticException, which ends the
						// batch, and an unknown length of -1 yields negative percentages.
						publishProgress(new String[]{"" + (int) ((total * 100L) /
										lenghtOfFile), "" + total, "" + itor.sizeMb,
								"" + (selectedEvents.indexOf(itor) + 1)});
						output.write(data, 0, count);
					}
					Log.i("Shen", itor.fileName + "dow ok ");
					output.flush();
					output.close();
					input.close();
					currentFileDone = true;
				} catch (Exception e) {
					Log.e("Error: ", e.getMessage());
					downloading = false;
				} finally {
					try {
						if (output != null)
							output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (input != null)
							input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// A cleared flag means either a failure or a cancel. A cancel mid-transfer
					// leaves the loop, marks currentFileDone and then reaches this point, so the
					// half-written file is deleted here as well.
					if (downloading == false) {
						File file = null;
						if (Util.isContainExactWord(currentFileName, "JPG"))
							file = localEventFile(Util.local_photo_path, currentFileName);
						else
							file = localEventFile(Util.local_movie_path, currentFileName);

						if (file != null && file.exists()) {
							file.delete();
						}
					}
				}
			}

			// Sent from the worker thread whatever the outcome. uiHandler then clears downloadTask
			// and resumes thumbnails, while onPostExecute separately dismisses the progress
			// dialog.
			uiHandler.sendEmptyMessage(MSG_DOWNLOAD_DONE);
			return null;
		}

		public void cancelDownload() {
			downloading = false;
		}

		// This is called when doInBackground() is finished
		@Override
		protected void onPostExecute(Object result) {
			onDownloadFinished((String) result);
		}

		protected void onDownloadFinished(String result) {
			if (downloadDialog != null)
				downloadDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// Runs on the UI thread after publishProgress()
		@Override
		protected void onProgressUpdate(Object[] values) {
			updateProgress((String[]) values);
		}

		/**
		 * Expects exactly the four numeric strings published in downloadFiles, in that order.
		 * Integer.parseInt would throw on anything else.
		 */
		protected void updateProgress(String... progress) {
			if (downloadDialog != null)
				downloadDialog.updateStatus(Integer.parseInt(progress[0]),
						Integer.parseInt(progress[1]), Integer.parseInt(progress[2]),
						Integer.parseInt(progress[3]));
		}

		public boolean isDownloading() {
			return downloading;
		}
	}

	/**
	 * Runs fetchEvents on a background thread and hands the raw XML reply to handleResult on the
	 * UI thread.
	 */
	class EventQueryTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchEvents((String[]) params);
		}

		/**
		 * Pauses thumbnails while the device is busy. If params[2] is set, it sends command 8021
		 * with all four parameters. A reply containing "-256" switches to command 8013 with only
		 * start and stop, and marks the results as complete so pull-ups stop querying. A null
		 * params[2], as queryEvents passes, goes straight to 8013.
		 */
		protected String fetchEvents(String... params) {
			asyncLoader.pause();
			if (modeNeedsReset) {
				NVTKitModel.changeMode(2);
				modeNeedsReset = false;
			}
			String response;
			if (params[2] != null) {
				response = NovatekAPI.sendCommand(8021,
						new String[]{params[0], params[1], params[2], params[3]}, false);
				// On "-256" fall back to the plain time range query
				if (response != null && response.contains("-256")) {
					skipRemoteQuery = true;
					resultsLoaded = false;
					firstLoad = false;
					response = NovatekAPI.sendCommand(8013, new String[]{params[0], params[1]}, false);
				}
			} else {
				response = NovatekAPI.sendCommand(8013, new String[]{params[0], params[1]}, false);
			}
			return response;
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		/**
		 * A null reply sends no message, so the loading state lasts until the timeout fires. Items
		 * are appended to allEvents without clearing, which is how pull-up pages accumulate. An
		 * item whose FLAG is "1" is not added, but it sets skipRemoteQuery.
		 */
		protected void handleResult(String response) {
			if (response != null) {
				ParseResult result = XmlParser.parseData(new ByteArrayInputStream(response.getBytes()));
				Log.d("XML Response My", response);
				if (result != null && result.getFileItemList() != null) {
					for (int i = 0; i < result.getFileItemList().size(); i++) {
						FileItem fileItem = (FileItem) result.getFileItemList().get(i);
						if (fileItem.FLAG.equals("1")) {
							skipRemoteQuery = true;
						} else {
							EventMode mode = Util.isContainExactWord(fileItem.NAME, "JPG")
									? EventMode.PHOTO : EventMode.VIDEO;
							boolean locked = Util.isContainExactWord(fileItem.FPATH, "RO");
							String url = fileItem.FPATH.replace("A:", "http://" + Util.getDeciceIP())
									.replace("\\", "/");
							// SIZE is bytes as text, and it must fit in an int for parseInt. Two
							// integer divisions give whole megabytes, for example "157286400"
							// becomes 150, and anything under 1 MB shows as 0.
							int sizeMb = Integer.parseInt(fileItem.SIZE) / 1024 / 1024;
							allEvents.add(new EventItem(fileItem.TIME, mode, 0, sizeMb,
									fileItem.NAME, fileItem.FPATH, url, locked));
						}
					}
				}
				Bundle data = new Bundle();
				Message msg = uiHandler.obtainMessage();
				msg.what = MSG_LOAD_EVENTS;
				msg.setData(data);
				uiHandler.sendMessage(msg);
			}
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			onProgress((Integer[]) values);
		}

		protected void onProgress(Integer... values) {
		}
	}

	/**
	 * Runs on the main thread. MSG_LOAD_EVENTS sorts allEvents, regroups and redraws. Only the
	 * first reply of a query tears down the loading state, and every reply ends the pull-up
	 * animation. MSG_DOWNLOAD_DONE releases the task, hides the overlay and resumes thumbnails.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Bundle b = msg.getData();
			byte[] respByte = b.getByteArray("data");
			int sessionChannel = b.getInt("sessionChannel");
			Log.i("shen", "what " + msg.what);
			switch (msg.what) {
				case MSG_LOAD_EVENTS:
					asyncLoader.resume();
					EventTimeComparator comparator = new EventTimeComparator();
					Collections.sort(allEvents, comparator);
					groupEventsByDate();
					Log.i("Zed", " list.size() == " + videoEvents.size() + resultsLoaded);
					refreshEventView();
					if (resultsLoaded == false) {
						loading = false;
						uiHandler.removeCallbacks(loadTimeoutRunnable);
						if (loadingDialog != null)
							loadingDialog.dismiss();
						setMaskVisible(false);
						resultsLoaded = true;
					}
					refreshLayout.loadmoreFinish(0);
					break;
				case MSG_LOAD_MORE_DONE:
					refreshLayout.loadmoreFinish(0);
					break;
				case MSG_DOWNLOAD_DONE:
					downloadTask = null;
					progressLayout.setVisibility(View.GONE);
					asyncLoader.resume();

					// This handler already runs on the UI thread, so runOnUiThread executes the
					// redraw at once instead of queueing it.
					runOnUiThread(new Runnable() {
						public void run() {
							Log.i("##################shen", "what ");
							listAdapter.notifyDataSetChanged();
							Log.i("##############shen", "what 2 ");
						}
					});
					break;
				default:
					break;
			}

			return false;
		}
	});

	/**
	 * Builds the custom-range dialog with both ends set to now. Each picker opens at the current
	 * clock time, not at the calendar's value. The event-type spinner is shown but its choice is
	 * ignored. OK applies the range through queryEvents and slides the search panel away.
	 */
	private void showSearchDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(EventListActivity.this, R.style.HoloAlertDialog));
		AlertDialog dialog = builder.create();
		dialog.setTitle(getText(R.string.dialog_EventSearch));
		dialog.setIcon(android.R.drawable.ic_dialog_info);

		LayoutInflater layoutTate = dialog.getLayoutInflater();
		View view = layoutTate.inflate(R.layout.search_event_custom, null);
		dialog.setView(view);

		Spinner spinEventType = (Spinner) view.findViewById(R.id.spinEventType);
		final Button btnStartDate = (Button) view.findViewById(R.id.btnStartDate);
		final Button btnStartTime = (Button) view.findViewById(R.id.btnStartTime);
		final Button btnStopDate = (Button) view.findViewById(R.id.btnStopDate);
		final Button btnStopTime = (Button) view.findViewById(R.id.btnStopTime);
		Button btnOK = (Button) view.findViewById(R.id.btnOK);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd",
				Locale.US);
		final SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.US);

		startCalendar = Calendar.getInstance();
		startCalendar.set(Calendar.SECOND, 0);
		stopCalendar = Calendar.getInstance();
		stopCalendar.set(Calendar.SECOND, 0);

		btnStartDate.setText(sdfDate.format(startCalendar.getTime()));
		btnStartTime.setText(sdfTime.format(startCalendar.getTime()));
		btnStopDate.setText(sdfDate.format(stopCalendar.getTime()));
		btnStopTime.setText(sdfTime.format(stopCalendar.getTime()));

		// Select Event Type using custom view
		ArrayAdapter<CharSequence> adapterEvent = ArrayAdapter.createFromResource(EventListActivity.this,
				R.array.event_type, R.layout.search_event_myspinner);
		adapterEvent.setDropDownViewResource(R.layout.search_event_myspinner);
		spinEventType.setAdapter(adapterEvent);
		spinEventType.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// Create the Start Date Picker Dialog
		OnDateSetListener startDateListener = new OnDateSetListener() {
			// Changing the start date keeps the start's hour and minute. If the start now lies
			// after the stop, the stop is copied from it. For example, a start moved to the day
			// after a stop at 10:00 drags the stop to that same instant.
			public void onDateSet(DatePicker view, int year, int month,
								  int day) {
				startCalendar.set(year, month, day,
						startCalendar.get(Calendar.HOUR_OF_DAY),
						startCalendar.get(Calendar.MINUTE),
						0);
				btnStartDate.setText(sdfDate.format(startCalendar.getTime()));

				// Don't let the user set the start date larger then end date
				if (startCalendar.after(stopCalendar)) {
					stopCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
					btnStopDate.setText(sdfDate.format(stopCalendar.getTime()));
					btnStopTime.setText(sdfTime.format(stopCalendar.getTime()));
				}
			}
		};

		// Create the End Date Picker Dialog
		OnDateSetListener stopDateListener = new OnDateSetListener() {
			// A stop date is accepted only if it is not earlier than the start. An earlier pick is
			// dropped without any message, and the button keeps its old text.
			public void onDateSet(DatePicker view, int year, int month,
								  int day) {
				Calendar temp = Calendar.getInstance();
				temp.set(year, month, day,
						stopCalendar.get(Calendar.HOUR_OF_DAY),
						stopCalendar.get(Calendar.MINUTE),
						0);

				// Don't let the user set the stop date smaller then start date
				if (temp.after(startCalendar) || temp.equals(startCalendar)) {
					stopCalendar.set(year, month, day,
							stopCalendar.get(Calendar.HOUR_OF_DAY),
							stopCalendar.get(Calendar.MINUTE),
							0);
					btnStopDate.setText(sdfDate.format(stopCalendar.getTime()));
				}
			}
		};

		// Create the Start Time Picker Dialog
		OnTimeSetListener startTimeListener = new OnTimeSetListener() {
			// Changing the start time keeps the date and the zero seconds. As with the date, a
			// start later than the stop pulls the stop forward to match it.
			public void onTimeSet(TimePicker view, int hour, int minute) {
				startCalendar.set(startCalendar.get(Calendar.YEAR),
						startCalendar.get(Calendar.MONTH),
						startCalendar.get(Calendar.DAY_OF_MONTH),
						hour,
						minute);
				btnStartTime.setText(sdfTime.format(startCalendar.getTime()));

				// Don't let the user set the start time larger then stop time
				if (startCalendar.after(stopCalendar)) {
					stopCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
					btnStopTime.setText(sdfTime.format(stopCalendar.getTime()));
				}
			}
		};

		// Create the Stop Time Picker Dialog
		OnTimeSetListener stopTimeListener = new OnTimeSetListener() {
			// A stop time is tried on the stop's own date and applied only if the result is not
			// before the start.
			public void onTimeSet(TimePicker view, int hour, int minute) {
				Calendar temp = Calendar.getInstance();
				temp.set(stopCalendar.get(Calendar.YEAR),
						stopCalendar.get(Calendar.MONTH),
						stopCalendar.get(Calendar.DAY_OF_MONTH),
						hour,
						minute,
						0);

				// Don't let the user set the stop time smaller then start time
				if (temp.after(startCalendar) || temp.equals(startCalendar)) {
					stopCalendar.set(stopCalendar.get(Calendar.YEAR),
							stopCalendar.get(Calendar.MONTH),
							stopCalendar.get(Calendar.DAY_OF_MONTH),
							hour,
							minute);
					btnStopTime.setText(sdfTime.format(stopCalendar.getTime()));
				}
			}
		};

		// Start Date Button Handler
		btnStartDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Calendar thisCalendar = Calendar.getInstance();
				new DatePickerDialog(EventListActivity.this, startDateListener,
						thisCalendar.get(Calendar.YEAR),
						thisCalendar.get(Calendar.MONTH),
						thisCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		// Start Time Button Handler
		btnStartTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Calendar thisCalendar = Calendar.getInstance();
				new TimePickerDialog(EventListActivity.this, startTimeListener,
						thisCalendar.get(Calendar.HOUR_OF_DAY),
						thisCalendar.get(Calendar.MINUTE),
						false).show();
			}
		});

		// Stop Date Button Handler
		btnStopDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Calendar thisCalendar = Calendar.getInstance();
				new DatePickerDialog(EventListActivity.this, stopDateListener,
						thisCalendar.get(Calendar.YEAR),
						thisCalendar.get(Calendar.MONTH),
						thisCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		// Stop Time Button Handler
		btnStopTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Calendar thisCalendar = Calendar.getInstance();
				new TimePickerDialog(EventListActivity.this, stopTimeListener,
						thisCalendar.get(Calendar.HOUR_OF_DAY),
						thisCalendar.get(Calendar.MINUTE),
						false).show();
			}
		});

		// OK Button Handler
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The chosen calendars become the active range before the query, so later pull-ups
				// and refreshes use the same bounds.
				startTime = startCalendar.getTimeInMillis();
				stopTime = stopCalendar.getTimeInMillis();
				queryEvents(startTime, stopTime);
				dialog.dismiss();
				screenButton.setEnabled(false);
				searchPanelOpen = false;
				Animation animation = AnimationUtils.loadAnimation(
						EventListActivity.this, R.anim.bottombar_slide_hide);
				animation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						setMaskVisible(false);
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
					}
				});
				searchLayout.startAnimation(animation);
				searchLayout.setVisibility(View.GONE);
			}
		});

		// Cancel Button Handler
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Requires allEvents to be sorted newest first, which uiHandler does just before calling this.
	 * Videos are copied in order. A photo starts a new date group whenever its date differs from
	 * the previous photo's date. For example, photos dated D1, D1, D2 give photoDates [D1, D2].
	 */
	private void groupEventsByDate() {
		videoEvents.clear();
		photoDates.clear();
		photoEventsByDate.clear();

		String str = null;
		String strBefore = null;
		List<EventItem> items = new ArrayList<EventItem>();
		Iterator<EventItem> iterator = allEvents.iterator();

		while (iterator.hasNext()) {
			final EventItem item = iterator.next();
			if (item.mode == EventMode.VIDEO) {
				videoEvents.add(item);
			} else {
				str = item.getTimeText().split(" ")[0];
				if (strBefore != null) {
					if (str == null || false == str.equals(strBefore)) {
						items = new ArrayList<EventItem>();
						items.add(item);
						photoDates.add(str);
						photoEventsByDate.put(str, items);
						strBefore = str;
					} else {
						// Photos of an existing date are inserted at the front, which reverses
						// their order. PhotoGridAdapter sorts the list again, newest first.
						items.add(0, item);
					}
				} else {
					items.add(item);
					photoDates.add(str);
					photoEventsByDate.put(str, items);
					strBefore = str;
				}
			}
		}
	}

	/**
	 * An empty list gets the no-result footer, and the adapter is set again after the footer
	 * change. Otherwise the rows are refreshed and the scroll position saved before a pull-up is
	 * restored.
	 */
	private void showVideoList() {
		removeFooters();
		if (videoEvents.size() == 0) {
			eventListView.addFooterView(noResultFooter);
			eventListView.setAdapter(listAdapter);
		} else {
			Log.d("shen", " curItem " + curItem + " curItemY "
					+ curItemY + " Totallist.size() " + allEvents.size());

			listAdapter.notifyDataSetChanged();
			eventListView.setSelectionFromTop(curItem, curItemY);

			Log.d("shen", "video adapter.notifyDataSetChanged()");
		}
		Log.i("shen", " Video size == " + videoEvents.size());
	}

	/**
	 * Same as showVideoList, but it tests photoDates, since each photo row is a date.
	 */
	private void showPhotoList() {
		removeFooters();
		if (photoDates.size() == 0) {
			eventListView.addFooterView(noResultFooter);
			eventListView.setAdapter(listAdapter);
		} else {
			listAdapter.notifyDataSetChanged();
			Log.d("shen", " curItem " + curItem + " curItemY "
					+ curItemY + " Totallist.size() " + allEvents.size());
			eventListView.setSelectionFromTop(curItem, curItemY);
			Log.d("shen", "phot adapter.notifyDataSetChanged()");
		}
		Log.i("shen", " Photo size == " + photoDates.size());
	}

	/**
	 * Called before every footer change. Removing a footer that is not attached has no effect, so
	 * calling both removals is harmless.
	 */
	private void removeFooters() {
		if (eventListView != null) {
			eventListView.removeFooterView(offlineFooter);
			eventListView.removeFooterView(noResultFooter);
		}
	}

	/**
	 * Thumbnails resume whichever child activity has returned.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		asyncLoader.resume();
		if (requestCode == REQUEST_PLAYBACK) {
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				String filename = extras.getString("name");
				String fpath = extras.getString("Fpath");
				Long selectTime = extras.getLong("event_time");
				boolean bLocked = extras.getBoolean("lock", false);
				Log.i("SmartDVR", "selectTime " + selectTime);

				for (EventItem item : videoEvents) {
					// Playback can lock a file on the device and return its new path. Every video
					// with the same file name is marked locked and gets the new path and url, but
					// only when the returned lock flag is true. data must be non-null for
					// RESULT_OK.
					if (item.fileName.equals(filename) && bLocked) {
						item.locked = true;
						item.filePath = fpath;

						String url = fpath.replace("A:", "http://" + Util.getDeciceIP());
						url = url.replace("\\", "/");
						item.url = url;
					}
				}

				if (listAdapter != null) {
					Log.d("shen", eventMode + " onActivity lock adapter.notifyDataSetChanged()");
					listAdapter.notifyDataSetChanged();
				}
			} else if (resultCode == 1) {
				// Result code 1 from playback is passed on to this activity's caller, aimed at
				// LiveViewActivity and with playback's extras, and then this activity finishes.
				// socketHandler uses the same code.
				Intent it = new Intent().setClass(EventListActivity.this, LiveViewActivity.class);
				if (data != null) {
					Bundle localBundle1 = data.getExtras();
					it.putExtras(localBundle1);
				}
				EventListActivity.this.setResult(resultCode, it);
				finishActivity();
			}
		}

		// The photo viewer returns the name of a photo it deleted. That photo is removed from its
		// date list and from allEvents.
		if (requestCode == REQUEST_PHOTO_VIEW && resultCode == RESULT_OK) {
			String filename = data.getExtras().getString("filename");
			boolean bisDelete = false;
			String chnId = "";
			for (String date : photoDates) {
				List<EventItem> items = photoEventsByDate.get(date);
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).fileName.equals(filename)) {
						allEvents.remove(items.get(i));
						items.remove(i);
						Log.i("shen", "remove filename " + filename);
					}
				}

				// An emptied date leaves the map at once, but its removal from photoDates waits
				// until after the loop, because removing from photoDates inside the for-each over
				// it would throw ConcurrentModificationException.
				if (items.size() == 0) {
					photoEventsByDate.remove(date);
					bisDelete = true;
					chnId = date;

					Log.d("shen", "item.size()  " + date);
				}
			}

			if (bisDelete) {
				photoDates.remove(chnId);
			}

			if (photoEventsByDate.size() == 0) {
				photoEventsByDate.clear();
				photoDates.clear();
				showPhotoList();
			} else {
				Log.i("shen", "adapter filename " + filename);
				eventListView.setAdapter(listAdapter);

				Log.d("shen", eventMode + " delete adapter.notifyDataSetChanged()");
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The title-bar views come from the action bar's custom view, so they can be looked up before
	 * setContentView. The list, search panel and buttons are looked up after it. If the device is
	 * offline the list gets a footer and no query is sent; otherwise loadInitialEvents starts the
	 * first query.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.tutk_titlebar);

		TextView barText = (TextView) findViewById(R.id.bar_text);
		barText.setVisibility(View.GONE);

		RelativeLayout barLayout = (RelativeLayout) findViewById(R.id.bar_gallery);
		barLayout.setVisibility(View.VISIBLE);

		WiFiApService.setWifiApCallback(this);
		SocketHBModel.getSingleton().setEventHandler(socketHandler);

		editButton = (Button) findViewById(R.id.bar_right_btn);
		editButton.setText(getText(R.string.txt_edit));
		editButton.setTextColor(getResources().getColor(R.color.app_title));
		editButton.setVisibility(View.VISIBLE);
		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving edit mode clears every item's selected flag. Entering it turns off
				// pull-up loading and swaps search for delete and download. The tabs are disabled
				// while editing, so the selection cannot cross modes.
				if (editMode == true) {
					refreshLayout.setCanPullUp(true);
					editButton.setText(getText(R.string.txt_edit));
					editMode = false;
					downloadButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					searchButton.setVisibility(View.VISIBLE);

					for (EventItem item : allEvents) {
						item.selected = false;
					}
				} else {
					refreshLayout.setCanPullUp(false);
					editButton.setText(getText(R.string.btnCancle));
					editMode = true;
					searchButton.setVisibility(View.GONE);
					downloadButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
				}

				Log.d("shen", eventMode + " adapter.notifyDataSetChanged()");
				listAdapter.notifyDataSetChanged();
				videoTabButton.setEnabled(!editMode);
				photoTabButton.setEnabled(!editMode);
			}
		});

		videoTabButton = (Button) findViewById(R.id.bar_btn_photo);
		videoTabButton.setText(getText(R.string.txt_video));
		videoTabButton.setBackgroundResource(R.drawable.btn_photo);
		videoTabButton.setTextColor(getResources().getColorStateList(R.color.txt_color_gallery));
		videoTabButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until the first custom or quick search, switching tabs queries the device for
				// that tab's type. After one, firstLoad is false and the tab only redraws from
				// allEvents.
				eventMode = EventMode.VIDEO;

				curItem = 0;
				curItemY = 0;
				if (firstLoad) {
					searchType = 1;
					skipRemoteQuery = false;
					searchEvents(true, "" + searchType);
				} else {
					refreshEventView();
				}
			}
		});

		photoTabButton = (Button) findViewById(R.id.bar_btn_video);
		photoTabButton.setText(getText(R.string.txt_photo));
		photoTabButton.setBackgroundResource(R.drawable.btn_photo_s);
		photoTabButton.setTextColor(getResources().getColor(R.color.smartdvr_front_color));
		photoTabButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				eventMode = EventMode.PHOTO;

				curItem = 0;
				curItemY = 0;
				if (firstLoad) {
					searchType = 2;
					skipRemoteQuery = false;
					searchEvents(true, "" + searchType);
				} else {
					refreshEventView();
				}
			}
		});

		ImageButton btn_prev = (ImageButton) findViewById(R.id.bar_left_ibtn);
		btn_prev.setVisibility(View.VISIBLE);
		btn_prev.setBackgroundResource(R.drawable.tutk_btn_back);
		btn_prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		// The dialog is created once and dismissed at once, so queries can simply show and dismiss
		// the same instance.
		loadingDialog = new Custom_Prompt_Dialog(EventListActivity.this,
				getText(R.string.txt_date_reading));
		loadingDialog.dismiss();

		eventMode = EventMode.VIDEO;
		setContentView(R.layout.rtsp_event_view);

		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(
				new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
						// Pulling down only ends the refresh
						Log.d("fresh", "fresh aaa");
						pullToRefreshLayout.refreshFinish(0);
					}

					@Override
					public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
						// Pulling up loads more events unless in edit mode
						Log.d("fresh", "fresh bbb");
						// Before loading more, the scroll position is saved so the list does not
						// jump back to the top after the redraw. In edit mode the pull-up just
						// finishes without loading.
						if (!editMode) {
							if (allEvents.size() > 0) {
								curItem = eventListView.getFirstVisiblePosition();
								curItemY = eventListView.getChildAt(0).getTop();
							}
							Log.d("shen", "curItem " + curItem);

							searchEvents(false, "" + searchType);
						} else {
							pullToRefreshLayout.loadmoreFinish(0);
						}
					}
				});

		wifiAdmin = new WifiAdmin(this);
		listAdapter = new EventListAdapter(this);

		eventListView = (ListView) findViewById(R.id.lstEventList);
		eventListView.setVerticalScrollBarEnabled(false);

		offlineFooter = getLayoutInflater().inflate(R.layout.camera_is_offline, null);
		noResultFooter = getLayoutInflater().inflate(R.layout.no_result, null);

		maskingLayout = (LinearLayout) findViewById(R.id.layoutMasking);

		searchLayout = (LinearLayout) findViewById(R.id.layoutSearch);
		searchLayout.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		screenButton = (Button) findViewById(R.id.btnScreen);
		screenButton.setOnClickListener(screenClickListener);

		Button btnSearchCancel = (Button) findViewById(R.id.btnSearchCancel);
		btnSearchCancel.setOnClickListener(screenClickListener);

		Button btnNonSlip = (Button) findViewById(R.id.btnNonSlip);
		btnNonSlip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		Button btnSearchOK = (Button) findViewById(R.id.btnSearchOK);
		btnSearchOK.setOnClickListener(searchOkClickListener);

		searchButton = (ImageButton) findViewById(R.id.btnSearch);
		searchButton.setOnClickListener(searchClickListener);

		progressLayout = (RelativeLayout) findViewById(R.id.progressBarLay);
		progressLayout.setVisibility(View.GONE);
		progressLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				Log.d("shen", "onTouch");
				return true;
			}
		});

		downloadButton = (ImageButton) findViewById(R.id.btnDownload);
		downloadButton.setVisibility(View.GONE);
		downloadButton.setOnClickListener(downloadClickListener);

		deleteButton = (ImageButton) findViewById(R.id.btnDel);
		deleteButton.setVisibility(View.GONE);
		deleteButton.setOnClickListener(deleteClickListener);

		// The offline check is the same as in refreshEventView. When offline, search is disabled
		// and a range is set, but no query is sent.
		if ((!LiveViewActivity.debugMode) && (wifiAdmin.isDavWiFi() == -1)) {
			eventListView.addFooterView(offlineFooter);
			eventListView.setAdapter(listAdapter);
			searchButton.setEnabled(false);
			Calendar initialCal = Calendar.getInstance();
			SimpleDateFormat formatter =
					new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			try {
				initialCal.setTime(formatter.parse("20160901000000"));
				startTime = initialCal.getTimeInMillis();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			stopTime = System.currentTimeMillis();
			Log.i("event", "not ");
		} else {
			Log.i("event", "initEventList ");
			eventListView.setAdapter(listAdapter);
			loadInitialEvents();
		}

		searchAdapter = new SearchTypeAdapter(this);
		searchWheel = (WheelView) findViewById(R.id.wheelSearch);
		searchWheel.setViewAdapter(searchAdapter);
		searchWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wheelIndex = newValue;
				searchAdapter.notifyDataChangedEvent();
			}
		});
	}

	/**
	 * Called through WifiApCallback when the device connection comes up, and switches the device
	 * with changeMode(2).
	 */
	@Override
	public void onDeviceConnect() {
		NVTKitModel.changeMode(2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finishActivity();
	}

	/**
	 * With the search panel open, back hides the panel and returns without calling super, so the
	 * activity stays open. Otherwise cleanup runs and control falls through to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (searchPanelOpen) {
					screenButton.setEnabled(false);
					searchPanelOpen = false;
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide);
					animation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationEnd(Animation animation) {
							setMaskVisible(false);
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationStart(Animation animation) {
						}
					});
					searchLayout.startAnimation(animation);
					searchLayout.setVisibility(View.GONE);
					return false;
				}
				finishActivity();
				// falls through to the default key handling
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Leaving the screen cancels a running download and closes its dialog. DownloadTask's finally
	 * block then deletes the partial file.
	 */
	@Override
	protected void onPause() {
		if ((downloadTask != null) && downloadTask.isDownloading()) {
			downloadTask.cancelDownload();
			if (downloadDialog != null)
				downloadDialog.dismiss();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Supplies the six wheel labels. Their indices match the WHEEL_* constants that
	 * searchOkClickListener switches on.
	 */
	private class SearchTypeAdapter extends AbstractWheelTextAdapter {
		private String[] mSearchStrings = new String[]{
				EventListActivity.this.getString(R.string.txt_event_item_01),
				EventListActivity.this.getString(R.string.txt_event_item_02),
				EventListActivity.this.getString(R.string.txt_event_item_03),
				EventListActivity.this.getString(R.string.txt_event_item_04),
				EventListActivity.this.getString(R.string.txt_event_item_05),
				EventListActivity.this.getString(R.string.txt_event_item_06)};

		SearchTypeAdapter(Context context) {
			super(context, R.layout.wheel_view_adapter, R.id.txt_wheel_item);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mSearchStrings[index];
		}

		@Override
		public int getItemsCount() {
			return mSearchStrings.length;
		}
	}

	/**
	 * Posted 30 seconds after a query starts. uiHandler removes it when results arrive, so it acts
	 * only if loading is still set. It shows the no-result footer only when nothing has loaded,
	 * and it leaves resultsLoaded false, so a late reply still runs the normal teardown.
	 */
	private Runnable loadTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (loading) {
				if (loadingDialog != null)
					loadingDialog.dismiss();
				removeFooters();
				if (allEvents.size() == 0)
					eventListView.addFooterView(noResultFooter);
				loading = false;

				Log.d("shen", eventMode + " Runnable adapter.notifyDataSetChanged()");
				listAdapter.notifyDataSetChanged();
				setMaskVisible(false);
			}
		}
	};

	/**
	 * Used by both the screen button and the cancel button. It hides the search panel, and the
	 * mask is removed only after the slide animation ends.
	 */
	private OnClickListener screenClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			screenButton.setEnabled(false);
			searchPanelOpen = false;
			Animation animation = AnimationUtils.loadAnimation(EventListActivity.this,
					R.anim.bottombar_slide_hide);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					setMaskVisible(false);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			});
			searchLayout.startAnimation(animation);
			searchLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Collects the selected items from allEvents. With none selected it prompts the user to choose
	 * one. If any selected item is locked, the whole delete is refused. Otherwise it asks for
	 * confirmation and then runs deleteSelected with thumbnails paused.
	 */
	private OnClickListener deleteClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			selectedEvents.clear();
			boolean isSelected = false;
			boolean isLocked = false;

			for (EventItem itor : allEvents) {
				if (itor.selected) {
					selectedEvents.add(itor);
					isSelected = true;

					if (itor.locked)
						isLocked = true;
				}
			}

			if (isSelected == false && selectedEvents.size() == 0) {
				String alertText;
				if (eventMode == EventMode.PHOTO)
					alertText = getString(R.string.select_detele_Snapshot);
				else
					alertText = getString(R.string.select_detele_Record);
				final Custom_Ok_Dialog promptDialog =
						new Custom_Ok_Dialog(EventListActivity.this, alertText, getString(R.string.ok));
				promptDialog.setCanceledOnTouchOutside(false);
				Window window = promptDialog.getWindow();
				if (window != null)
					window.setWindowAnimations(R.style.setting_dailog_animstyle);
				promptDialog.show();
				Custom_Ok_Dialog.registDialogListener(null);
			} else {
				if (isLocked) {
					Custom_Ok_Dialog promptDialog = new Custom_Ok_Dialog(EventListActivity.this,
							getString(R.string.txt_lock_file_no_delete), getString(R.string.ok));
					promptDialog.setCanceledOnTouchOutside(false);
					Window window = promptDialog.getWindow();
					if (window != null)
						window.setWindowAnimations(R.style.setting_dailog_animstyle);
					promptDialog.show();
					Custom_Ok_Dialog.registDialogListener(null);
				} else {
					String alertText;
					if (eventMode == EventMode.PHOTO)
						alertText = getString(R.string.dlgAreYouSureToDeleteThisSnapshot);
					else
						alertText = getString(R.string.dlgAreYouSureToDeleteThisRecord);

					if (isLocked && selectedEvents.size() > 1) {
						alertText += "\n\n" + getString(R.string.txt_lock_file_no_delete);
					}

					Custom_OkCancle_Dialog deleteDialog =
							new Custom_OkCancle_Dialog(EventListActivity.this, alertText);
					deleteDialog.setCanceledOnTouchOutside(false);
					Window window = deleteDialog.getWindow();
					if (window != null)
						window.setWindowAnimations(R.style.setting_dailog_animstyle);
					deleteDialog.show();
					Custom_OkCancle_Dialog.SetDialogListener(new OkCancelListener() {
						@Override
						public void onOk() {
							asyncLoader.pause();
							deleteSelected();
						}

						@Override
						public void onCancel() {
						}
					});
				}
			}
		}
	};

	/**
	 * Refuses to open the panel while a query is loading. The wheel is reset to the last confirmed
	 * choice, and the screen button is enabled so a tap outside closes the panel.
	 */
	private OnClickListener searchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!loading) {
				setMaskVisible(true);
				Animation animation = AnimationUtils.loadAnimation(EventListActivity.this,
						R.anim.bottombar_slide_show);
				searchLayout.startAnimation(animation);
				searchLayout.setVisibility(View.VISIBLE);
				wheelIndex = selectedSearchIndex;
				searchWheel.setCurrentItem(wheelIndex);
				searchAdapter.notifyDataChangedEvent();
				screenButton.setEnabled(true);
				searchPanelOpen = true;
			}
		}
	};

	/**
	 * Queues only the selected items that are not already present locally, checking the photo or
	 * movie directory by eventMode. If nothing new is selected, it tells the user the file exists
	 * or asks them to pick one. Confirming clears the selection flags, while selectedEvents keeps
	 * the queued items.
	 */
	private OnClickListener downloadClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			selectedEvents.clear();
			boolean hasNewFile = false;
			boolean hasOldFile = false;

			for (EventItem itor : allEvents) {
				if (itor.selected) {
					File file = null;
					if (eventMode == EventMode.PHOTO) {
						file = new File(Util.local_photo_path + "/" + itor.fileName);
					} else {
						file = new File(Util.local_movie_path + "/" + itor.fileName);
					}

					if (!file.exists()) {
						selectedEvents.add(itor);
						hasNewFile = true;
					} else {
						hasOldFile = true;
					}
				}
			}

			if (hasNewFile == false) {
				if (hasOldFile == true) {

					Custom_Ok_Dialog promptDialog = new Custom_Ok_Dialog(EventListActivity.this,
							getString(R.string.txt_file_exist), getString(R.string.ok));
					promptDialog.setCanceledOnTouchOutside(false);
					Window window = promptDialog.getWindow();
					if (window != null)
						window.setWindowAnimations(R.style.setting_dailog_animstyle);
					promptDialog.show();
					Custom_Ok_Dialog.registDialogListener(null);
				} else {
					Custom_Ok_Dialog promptDialog = new Custom_Ok_Dialog(EventListActivity.this,
							getString(R.string.txt_select_download_file), getString(R.string.ok));
					promptDialog.setCanceledOnTouchOutside(false);
					Window window = promptDialog.getWindow();
					if (window != null)
						window.setWindowAnimations(R.style.setting_dailog_animstyle);
					promptDialog.show();
					Custom_Ok_Dialog.registDialogListener(null);
				}
			} else {
				String alertText;
				if (eventMode == EventMode.PHOTO)
					alertText = getString(R.string.txt_confirm_download_photo);
				else
					alertText = getString(R.string.txt_confirm_download);

				Custom_OkCancle_Dialog downloadDialog =
						new Custom_OkCancle_Dialog(EventListActivity.this, alertText);
				downloadDialog.setCanceledOnTouchOutside(false);
				Window window = downloadDialog.getWindow();
				if (window != null)
					window.setWindowAnimations(R.style.setting_dailog_animstyle);
				downloadDialog.show();
				Custom_OkCancle_Dialog.SetDialogListener(new OkCancelListener() {
					@Override
					public void onOk() {
						for (EventItem it : allEvents) {
							it.selected = false;
						}
						asyncLoader.pause();
						downloadSelected();
					}

					@Override
					public void onCancel() {
					}
				});
			}
		}
	};

	/**
	 * The end of the range is now, and the start is now minus the span for the wheel's position.
	 * For example, position 2 gives a start 5,400,000 ms (90 minutes) earlier. Hour and minute
	 * arithmetic does not depend on the GMT zone. Any other position opens the custom dialog
	 * instead.
	 */
	private OnClickListener searchOkClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Calendar temp1 = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			Calendar temp2 = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			switch (searchWheel.getCurrentItem()) {
				case WHEEL_ALL: {
					temp1.add(Calendar.MONTH, -1);
					selectedSearchIndex = WHEEL_ALL;
				}
				break;

				case WHEEL_1: {
					temp1.add(Calendar.HOUR, -2);
					selectedSearchIndex = WHEEL_1;
				}
				break;

				case WHEEL_2: {
					temp1.add(Calendar.MINUTE, -90);
					selectedSearchIndex = WHEEL_2;
				}
				break;

				case WHEEL_3: {
					temp1.add(Calendar.HOUR, -1);
					selectedSearchIndex = WHEEL_3;
				}
				break;

				case WHEEL_4: {
					temp1.add(Calendar.MINUTE, -30);
					selectedSearchIndex = WHEEL_4;
				}
				break;

				case WHEEL_5: {
					temp1.add(Calendar.MINUTE, -10);
					selectedSearchIndex = WHEEL_5;
				}
				break;

				default:
					selectedSearchIndex = WHEEL_5;
					showSearchDialog();
					return;
			}
			startTime = temp1.getTimeInMillis();
			stopTime = temp2.getTimeInMillis();

			// The "all" choice replaces its one-month start with the fixed early date. The month
			// value is kept only if that date fails to parse.
			if (selectedSearchIndex == WHEEL_ALL) {
				Calendar initialCal = Calendar.getInstance();
				SimpleDateFormat formatter =
						new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
				try {
					initialCal.setTime(formatter.parse("20160901000000"));
					startTime = initialCal.getTimeInMillis();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			queryEvents(startTime, stopTime);
			screenButton.setEnabled(false);
			searchPanelOpen = false;
			Animation animation = AnimationUtils.loadAnimation(
					EventListActivity.this, R.anim.bottombar_slide_hide);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					setMaskVisible(false);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			});
			searchLayout.startAnimation(animation);
			searchLayout.setVisibility(View.GONE);
		}

	};
}
