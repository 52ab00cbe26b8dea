/*
 * Plays one recorded event video from a network URL in a Vitamio VideoView, with a custom seek
 * bar, play/pause button, a lock action on the recording and a cached thumbnail. onCreate reads
 * the extras "url", "event_time", "name", "lock" and "Fpath", and registers for Wi-Fi reconnects
 * and heartbeat messages. onResume builds the UI through setupUi and starts a thumbnail download
 * on a worker thread. Once the player is prepared, the mUpdateProgress runnable polls every 100 ms
 * to keep the seek bar and time labels in step. mPosition, mCurrentPosition and mIsPosition are
 * shared between that poll and the seek bar listener. Leaving through the back key or the
 * title-bar back button returns the lock state, device path and name with result -1.
 */
package com.tutk.RTSP.P2PCam264.DELUX;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.naveco.dvr.R;
import com.tortetec.module.function.NovatekAPI;
import com.tortetec.module.function.XmlParser;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ParseResult;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;
import com.tools.wifiListener.WiFiApService;
import com.tools.wifiListener.WifiApCallback;
import com.tutk.RTSP.dialog.Custom_OkCancle_Dialog;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Acts as the touch listener for the video view and as the WifiApCallback whose onDeviceConnect
 * runs when the device connection comes back.
 */
public class EventPlayback2Activity extends Activity implements
		View.OnTouchListener, WifiApCallback {

	private static final String logTag = "PlaybackActivity";
	/**
	 * Message code handled by EventHandler, separate from code 1, which carries heartbeat state
	 * text.
	 */
	private static final int MSG_PAUSE_CHECK = 10;
	private static final int MSG_EXTRA = 20;
	
	private static final int STATE_IDLE = 0;
	private static final int STATE_ACTIVE = 1;


	/**
	 * VITAMIO Class
	 */
	private VideoView mVideoView;

	/**
	 * Device-side path of the recording, from the "Fpath" extra; replaced by the lock response and
	 * returned to the caller.
	 */
	private String captureFilePath;
	

	/**
	 * Last position in ms accepted by the progress poll, or the target the user dragged to; the
	 * poll compares new readings against it.
	 */
	private int mPosition = 0;
	private String mPath;
	private String mName;
	private String event_time;
	/**
	 * Latest position in ms read from the player; setupUi seeks to it, so a rebuilt UI resumes
	 * where playback was.
	 */
	private int mCurrentPosition = 0;
	private int mframeIndex = 0;
	/**
	 * Bottom margin in pixels for the video in portrait, so the controller bar does not cover it.
	 */
	private int mBarHeight = 80;

	private SeekBar mSeekBar;
	private ImageButton mPlay;
	private ImageButton mBack;

	private TextView mTextViewCurrnetTime;
	private TextView mTextViewTotalTime;
	private TextView mEventTime;

	private RelativeLayout mLayout;
	private RelativeLayout mSmallLayout;

	private ProgressBar mLoading;

	private ImageView mLockImage;
	private ImageView mDownload;

	// for play/pause
	private boolean isPlaying = true;
	// is playback ended
	private boolean mIsEnd = false;

	private boolean mTouch = true;
	/**
	 * Whether the controller bar is shown in landscape; onTouch flips it on each finger-up.
	 */
	private boolean mMediaControllerState = true;
	/**
	 * Set by onUserLeaveHint so the next play press seeks back to the saved mCurrentPosition.
	 */
	private boolean mIsPlayback = false;
	/**
	 * Becomes false in onPause; it keeps the poll's outer condition true even at position 0.
	 */
	private boolean mIsResumedState = true;
	/**
	 * Direction of the last user seek: true means forward (or no pending seek), false means
	 * backward; read by mUpdateProgress to filter stale readings.
	 */
	private boolean mIsPosition = true;
	/**
	 * Set when the loading indicator is shown in setupUi; the first non-zero position hides the
	 * indicator and clears the flag.
	 */
	private boolean decodeDone = false;
	private boolean isLocked = false;
	/**
	 * Set as soon as the lock dialog opens; from then on onResume no longer calls setupUi, so the
	 * view is not rebuilt and the video is not reloaded.
	 */
	private boolean lockThread = false;

	/**
	 * Main-thread handler used for the 100 ms progress poll and the delayed portrait layout.
	 */
	private Handler mHandler = new Handler();

	private boolean isPlaybackPaused = false;

	/**
	 * Handles heartbeat connection state and pause check messages.
	 */
	private Handler EventHandler = new Handler(new Handler.Callback() {

		// Returns false in every case, so the Handler's own handleMessage also runs after this
		// callback.
		public boolean handleMessage(Message msg) {
			boolean ret =false;

			switch(msg.what){
			// The pause is applied only while isPlaybackPaused is false.
			case MSG_PAUSE_CHECK:
				Log.d(logTag, "isPlaying = " + isPlaybackPaused);
				if(isPlaybackPaused) {

				}else{
					mVideoView.pause();
					isPlaybackPaused = false;
				}
				break;

		
			// Code 1 carries the heartbeat state as text in msg.obj; a state with the words
			// "SocketHBModel" and "on" ends the screen with result 1 and the extra
			// SocketHBModel=true.
			case 1:
				String state = msg.obj.toString();
				Log.d(logTag, "" + state);

				if( Util.isContainExactWord(state, "SocketHBModel")) {
					if( Util.isContainExactWord(state, "on") ){

						Intent intent = new Intent();
						intent.putExtra("SocketHBModel", true);
						intent.setClass(EventPlayback2Activity.this,EventListActivity.class);
						setResult(1,intent);
						finish();

					} else if( Util.isContainExactWord(state, "off") ){

					}

				}
				break;
		
			}

			return ret;
		}

	});

	/**
	 * Polls every 100 ms and ignores readings that lag a pending seek. After a forward seek,
	 * readings below mPosition are skipped. After a backward seek, readings more than 1200 ms past
	 * the target are skipped. Example: the user drags from 50000 to 30000, so mIsPosition is
	 * false. A reading of 49800 is above 31200 and retries. A reading of 30100 is accepted and
	 * resets mIsPosition to true.
	 */
	Runnable mUpdateProgress = new Runnable() {
		@Override
		public void run() {

			mCurrentPosition = (int) mVideoView.getCurrentPosition();

			int durtionTime = (int) mVideoView.getDuration(); 
			Log.i("SmartDVR", "mPosition " + mPosition + " mCurrentPosition "
					+ mCurrentPosition + " mIsPosition " + mIsPosition);	
			if (mIsPosition) {
				if (mPosition > mCurrentPosition) {
					mHandler.postDelayed(mUpdateProgress, 100);
					return;	
				}
			}else{
				if((mPosition + 1200) < mCurrentPosition){
					mHandler.postDelayed(mUpdateProgress, 100);
					return;						
				}
				mIsPosition = true;				
			}
			mPosition = mCurrentPosition;
			mSeekBar.setProgress(mCurrentPosition);
			mTextViewCurrnetTime.setText(formatTime(mCurrentPosition));

			// hide the loading indicator once playback has advanced
			if ((mCurrentPosition != 0) && decodeDone) {
				mLoading.setVisibility(View.GONE);
				decodeDone = false;
			}

			// The loop goes on while the player runs, the position is non-zero, or the activity
			// has been paused; otherwise it stops without rescheduling.
			if (mVideoView.isPlaying() || mCurrentPosition != 0
					|| !mIsResumedState) {
				// playback end
				if (mCurrentPosition == durtionTime) {
					mCurrentPosition = 0;
					mPosition = 0;
					mSeekBar.setProgress(mCurrentPosition);
					mTextViewCurrnetTime.setText(formatTime(mCurrentPosition));
				}

				// Stopped at position 0 means the end: the play icon is shown, mIsEnd makes the
				// next play press start from 0, and no further poll is scheduled.
				if (!(mVideoView.isPlaying()) && mCurrentPosition == 0) {
					mPlay.setBackgroundResource(R.drawable.btn_play);

					mIsPosition = false;
					isPlaying = false;
					mIsEnd = true;
				} else {
					mHandler.postDelayed(mUpdateProgress, 100);
				}
			}

		}
	};


	/**
	 * Caches a JPEG thumbnail at Util.local_thumbnail_path/num and returns it, or null. An
	 * existing file returns null without being read. isXmlResponse picks the source: if the
	 * "?custom=1&cmd=4001" request answers with XML, the plain URL is fetched; otherwise that same
	 * query's response is decoded as the image. onResume discards the return value, so only the
	 * written file matters.
	 */
	private Bitmap downloadThumbnail(String imageUrl, String num) {
		Bitmap bitmap = null;
		File file = new File(Util.local_thumbnail_path, num);

		if (file.exists()) {
			return bitmap;
		} else {

			if (isXmlResponse(imageUrl)) {
				InputStream input = null;
				HttpURLConnection connection = null;
				try {
					URL url = new URL(imageUrl);
					connection = (HttpURLConnection) url.openConnection();
					int responseCode = connection.getResponseCode();
					// Any status other than 200 gives null and no file.
					if (responseCode != HttpURLConnection.HTTP_OK) {
						return null;
					}
					input = connection.getInputStream();
					if (input != null) {
						bitmap = BitmapFactory.decodeStream(input);
						if (bitmap == null) {
							return null;
						}
						OutputStream outStream = null;
						file = new File(Util.local_thumbnail_path, num);
						// Quality 100 keeps the decoded frame at full JPEG quality in the cache.
						outStream = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								outStream);
						outStream.flush();
						outStream.close();
						return bitmap;
					}

				} catch (Exception e) {
					connection.disconnect();
					Log.e("ImageDownloader", "Error downloading image from "
							+ imageUrl);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			} else {

				HttpGet request = new HttpGet(imageUrl + "?custom=1&cmd=4001");
				HttpClient httpOkClient = new DefaultHttpClient();
				HttpResponse currentResponse;
				InputStream input = null;
				OutputStream outStream = null;
				try {
					currentResponse = httpOkClient.execute(request);
					input = currentResponse.getEntity()
							.getContent();

					if (input != null) {
						bitmap = BitmapFactory.decodeStream(input);
						if (bitmap == null) {
							return null;
						}
						outStream = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								outStream);
						outStream.flush();
						outStream.close();
						return bitmap;
					}

				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					if (outStream != null) {
						try {
							outStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Shutting down the connection manager frees the per-call DefaultHttpClient on
					// every exit path.
					httpOkClient.getConnectionManager().shutdown();
				}
			}

			return null;
		}

	}

	/**
	 * Converts milliseconds to "mm:ss"; minutes wrap at 60, so 3,725,000 ms becomes 3725 s, 62 min
	 * 5 s, and shows "02:05".
	 */
	private String formatTime(int time) {
		time = time / 1000;
		int min = time / 60;
		int second = time % 60;
		min = min % 60;
		return String.format("%02d:%02d", min, second);
	}

	/**
	 * Builds the whole playback screen and starts loading mPath; onResume calls it on each resume
	 * until a lock has been started.
	 */
	private void setupUi() {
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//action bar setting
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.tutk_titlebar);
		TextView title = (TextView) findViewById(R.id.bar_text);
		title.setText(getText(R.string.dialog_Playback));
		title.setTextColor(getResources().getColor(R.color.app_title));
		this.getActionBar().show();
		mBack = (ImageButton) findViewById(R.id.bar_left_ibtn);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(logTag, " isLocking ");
				Intent intent = new Intent();
				intent.putExtra("lock", isLocked);		
				intent.putExtra("Fpath", captureFilePath);
				intent.putExtra("name", mName);
				// -1 is Activity.RESULT_OK; the caller gets the possibly updated lock flag, device
				// path and name.
				setResult(-1, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		setContentView(R.layout.playback_portrait);

		mSeekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		mPlay = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
		mTextViewCurrnetTime = (TextView) findViewById(R.id.mediacontroller_time_current);
		mTextViewTotalTime = (TextView) findViewById(R.id.mediacontroller_time_total);
		mLayout = (RelativeLayout) findViewById(R.id.layout);
		mVideoView = (VideoView) findViewById(R.id.softMonitor);
		mEventTime = (TextView) findViewById(R.id.txtEventTime);

		mEventTime.setText(event_time);
		mLoading = (ProgressBar) findViewById(R.id.progressBar);
		mLoading.setVisibility(View.GONE);
		mLockImage = (ImageView) findViewById(R.id.btn_lock);
		// A recording that is already locked offers no lock button.
		mLockImage.setVisibility(isLocked ? View.GONE : View.VISIBLE);
		mLockImage.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				lockThread = true;

				String message= getString(R.string.txt_video_lock) ;
				Custom_OkCancle_Dialog mCustom_OkCancle_Dialog = new Custom_OkCancle_Dialog(
						EventPlayback2Activity.this,message );

				mCustom_OkCancle_Dialog.setCanceledOnTouchOutside(false);
				mCustom_OkCancle_Dialog.getWindow().setWindowAnimations(
						R.style.setting_dailog_animstyle);
				mCustom_OkCancle_Dialog.show();
				Custom_OkCancle_Dialog
				.SetDialogListener(new Custom_OkCancle_Dialog.OkCancelListener() {

					@Override
					public void onOk() {
						// Saves the position and stops playback before the worker thread sends
						// lock command 8011 with the ISO-8859-1 URL-encoded device path.
						mLoading.setVisibility(View.VISIBLE);
						long time = mVideoView.getCurrentPosition();
						mVideoView.pause();
						mVideoView.stopPlayback();
						new Thread(new Runnable() {
							@Override
							public void run() {
								String Tempfolder=null;
								try {
									Tempfolder = URLEncoder.encode(captureFilePath, "ISO-8859-1");
								} catch (UnsupportedEncodingException e2) {
									e2.printStackTrace();
								}
								String xml = NovatekAPI.sendCommand(8011,new String[]{Tempfolder},false);
								if(xml!=null){
									ParseResult pr = XmlParser
											.parse(new ByteArrayInputStream(xml.getBytes()));
									if(pr!=null && pr.getStatus().equals("0") ){
										isLocked = true;
										captureFilePath = pr.getString();
										String url = captureFilePath.replace("A:",  "http://"+Util.getDeciceIP());
										mPath = url.replace("\\", "/");
										try {
											// The 2 s wait happens only on success, before the UI
											// thread reloads the video.
											Thread.sleep(2000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
								// UI changes run back on the main thread; mPath is reloaded either
								// way, the new URL after success or the old one after failure, and
								// seeks to the saved time.
								runOnUiThread(new Runnable() {
									public void run() {
										if(isLocked) {
											Toast.makeText(EventPlayback2Activity.this, getString(R.string.txt_success_lock), Toast.LENGTH_SHORT).show();									
										}else{
											Toast.makeText(EventPlayback2Activity.this, getString(R.string.txt_fail_lock), Toast.LENGTH_SHORT).show();
										}

										mLockImage.setVisibility(isLocked ? View.GONE : View.VISIBLE);
										mLoading.setVisibility(View.GONE);

										mVideoView.setVideoPath(mPath);
										mVideoView.seekTo(time);
									}
								});
							}
						}).start();								
					}

					@Override
					public void onCancel() {
						// Cancel restores the lock button and clears any loading indicator.
						mLockImage.setVisibility(View.VISIBLE);
						mLoading.setVisibility(View.GONE);	
					}
				});

			}
		});

		mDownload = (ImageView) findViewById(R.id.btn_download);


		mVideoView.setOnTouchListener(this);
		mVideoView.setLongClickable(true);
		if (!isPlaying) {
			mPlay.setBackgroundResource(R.drawable.btn_play);
		}
		mPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pausing also stops the poll loop. Resuming seeks to 0 after an end, or to the
				// saved position after the user left the app, then restarts polling.
				if (isPlaying) {
					mVideoView.pause();
					mPlay.setBackgroundResource(R.drawable.btn_play);
					isPlaying = false;
					mHandler.removeCallbacks(mUpdateProgress);
				} else {
					Log.d("dev", " mIsEnd  " + mIsEnd);
					if (mIsEnd) {
						mVideoView.seekTo(0);
					}
					if (mIsPlayback) {
						mIsPlayback = false;
						Log.d("dev", " " + mCurrentPosition);
						mVideoView.seekTo(mCurrentPosition);
					}
					mVideoView.start();
					mPlay.setBackgroundResource(R.drawable.btn_pause);
					isPlaying = true;
					mIsEnd = false;
					startProgressUpdates();
				}
			}
		});

		// Orientation 1 is Configuration.ORIENTATION_PORTRAIT: the video keeps a bottom margin for
		// the controller bar and the event time is shown. Landscape fills the view and shows the
		// bar only if mMediaControllerState allows it.
		if (this.getResources().getConfiguration().orientation == 1) { // 直立
			FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) mVideoView.getLayoutParams();
			params.gravity = Gravity.CENTER;

			params.setMargins(0, 0, 0, mBarHeight);
			mVideoView.setLayoutParams(params);
			mLayout.setVisibility(View.VISIBLE);
			mEventTime.setVisibility(View.VISIBLE);

		} else {

			FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) mVideoView.getLayoutParams();
			params.gravity = Gravity.CENTER;
			params.setMargins(0, 0, 0, 0);
			mVideoView.setLayoutParams(params);


			params.topMargin = 0;

			if (mMediaControllerState) {
				mLayout.setVisibility(View.VISIBLE);
			} else {
				mLayout.setVisibility(View.INVISIBLE);
			}
			mEventTime.setVisibility(View.INVISIBLE);
		}

		// Progress is in ms because the max is set to the duration in onPrepared.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				Log.i("SmartDVR", "Stop seekBar " + mPosition + "   " + seekBar.getProgress());
				// The seek is sent only when the drag ends, to the position the thumb was released
				// at.
				mVideoView.seekTo(seekBar.getProgress());

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

				Log.i("SmartDVR", "seekBar " + mPosition);

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Only user drags record a target; the poll's own setProgress calls arrive with
				// fromUser false and change nothing here.
				if (fromUser) {
					mPosition = progress;
					if (mPosition > mCurrentPosition) {
						mIsPosition = true;
					} else {
						mIsPosition = false;
					}
					Log.i("SmartDVR", "mPosition " + mPosition);

					mTextViewCurrnetTime.setText(formatTime((int) progress));
				}
			}
		});

		/**
		 * VITAMEO Setting
		 */
		mLoading.setVisibility(View.VISIBLE);
		// Pairs with the visible loading indicator so the first non-zero poll reading hides it.
		decodeDone = true;

		mVideoView.setVideoPath(mPath);		
		Log.i("SmartDVR", "path " + mPath);
		mVideoView
		.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what,
					int extra) {

				Log.i("SmartDVR", "what " + what);

				// Returning true reports the error as handled; the listener only logs it.
				return true;
			}
		});

		// Restores the saved position on a rebuilt UI; on first entry mCurrentPosition is 0.
		mVideoView.seekTo(mCurrentPosition);

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mTextViewTotalTime.setText(formatTime((int) mVideoView
						.getDuration()));
				// Autostarts only if the user had not paused; isPlaying starts as true.
				if (isPlaying) {
					mVideoView.start();
					isPlaying = true;
					mIsEnd = false;
					mPlay.setBackgroundResource(R.drawable.btn_pause);
				}
				// The duration becomes the seek bar max, so progress values are positions in ms.
				mSeekBar.setMax((int) mVideoView.getDuration());
				startProgressUpdates();
			}
		});
	}

	/**
	 * Sends a GET with "?custom=1&cmd=4001" and reports whether the body contains "xml". An I/O
	 * failure gives false.
	 */
	private boolean isXmlResponse(String url) {

		boolean state = false;
		HttpGet request = new HttpGet(url + "?custom=1&cmd=4001");
		HttpClient httpOkClient = new DefaultHttpClient();
		HttpResponse currentResponse;
		try {
			currentResponse = httpOkClient.execute(request);

			String responseXML = EntityUtils.toString(currentResponse.getEntity(), "UTF-8");

			if (responseXML.contains("xml"))
				state = true;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return state;
	}

	private void startProgressUpdates() {
		mHandler.post(mUpdateProgress);
	}

	/**
	 * Rearranges the layout without recreating the activity. Portrait replaces the video layout
	 * after a 300 ms delay, adds the bottom margin, and shows the action bar, event time and, if
	 * unlocked, the lock button. Landscape fills the screen, hides the action bar, lock button and
	 * event time, and keeps the bar state from mMediaControllerState.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		if (this.getResources().getConfiguration().orientation == 1) { // 直立

			final int lastHeight = mVideoView.getHeight();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d("dev zzz" , "lastHeight = "+lastHeight);
					FrameLayout.LayoutParams params1 = (android.widget.FrameLayout.LayoutParams) mVideoView.getLayoutParams();
					params1.gravity = Gravity.CENTER;

					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					lp.gravity = Gravity.CENTER;
					lp.topMargin = 0;
					lp.setMargins(0, 0, 0, mBarHeight);
					mVideoView.setLayoutParams(lp);
				}
			}, 300);

			mLayout.setVisibility(View.VISIBLE);
			mEventTime.setVisibility(View.VISIBLE);
			this.getActionBar().show();
			mLockImage.setVisibility(isLocked ? View.GONE : View.VISIBLE);
		} else {

			FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) mVideoView.getLayoutParams();
			params.gravity = Gravity.CENTER;

			params.topMargin = 0;

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			lp.topMargin = 0;
			mVideoView.setLayoutParams(lp);

			this.getActionBar().hide();
			if (mMediaControllerState) {
				mLayout.setVisibility(View.VISIBLE);
			} else {
				mLayout.setVisibility(View.INVISIBLE);
			}
			mLockImage.setVisibility(View.GONE);
			mEventTime.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only the extras and callbacks are set up here; the views are built in onResume.
		super.onCreate(savedInstanceState);

		System.gc();

		Vitamio.isInitialized(getApplicationContext());

		Bundle bundle = getIntent().getExtras();
		mPath = bundle.getString("url");

		event_time = bundle.getString("event_time");
		mName = bundle.getString("name");
		isLocked = bundle.getBoolean("lock");		
		captureFilePath = bundle.getString("Fpath");		
		// Registers for reconnect callbacks (onDeviceConnect) and routes heartbeat messages into
		// EventHandler.
		WiFiApService.setWifiApCallback(this);

		SocketHBModel.getSingleton().setEventHandler(EventHandler);
	}

	@Override
	public void onDeviceConnect() {

		// After a reconnect the device is switched with changeMode(2), then seeking to the current
		// position resumes the stream at the same point.
		NVTKitModel.changeMode(2);

		long time = mVideoView.getCurrentPosition();
		mVideoView.seekTo(time);

	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode){					    
		// Gives the same result as the title-bar back button; returning false after finish()
		// leaves the default back handling unused.
		case KeyEvent.KEYCODE_BACK:

			Intent intent = new Intent();
			intent.putExtra("lock", isLocked);		
			intent.putExtra("Fpath", captureFilePath);
			intent.putExtra("name", mName);
			setResult(-1, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);	
			return false;
		default:
			return super.onKeyDown(keyCode, event);

		}
	}

	@Override
	protected void onPause() {

		// Stops the poll loop and marks the activity as not resumed.
		mIsResumedState = false;
		mHandler.removeCallbacks(mUpdateProgress);

		super.onPause();
	}

	@Override
	protected void onResume() {
		// Skipped once a lock has started, so returning from the dialog does not rebuild the UI or
		// reload the video.
		if (!lockThread) {
			setupUi();
		}

		// The thumbnail download runs on its own thread, and onResume does not wait for it.
		Runnable run = new Runnable() {
			@Override
			public void run() {
				downloadThumbnail(mPath, mName + ".jpg");
			}
		};

		Thread thread = new Thread(run);
		thread.start();

		super.onResume();
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only in landscape (orientation 2) does a finger-up slide the controller bar in or out;
		// returning true consumes every touch on the video.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			if (this.getResources().getConfiguration().orientation == 2) {
				if (mTouch) {
					if (mMediaControllerState) {
						mLayout.startAnimation(AnimationUtils.loadAnimation(
								this, R.anim.bottombar_slide_hide));
						mLayout.setVisibility(View.INVISIBLE);
					} else {
						mLayout.startAnimation(AnimationUtils.loadAnimation(
								this, R.anim.bottombar_slide_show));
						mLayout.setVisibility(View.VISIBLE);
					}
					mMediaControllerState = !mMediaControllerState;
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected void onUserLeaveHint() {
		Log.d("aeon", "onUserLeaveHint");
		super.onUserLeaveHint();
		// Records the position so the next play press seeks back to it rather than relying on the
		// player's current state.
		mIsPlayback = true;
		mCurrentPosition = mPosition;
	}
}
