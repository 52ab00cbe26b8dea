/*
 * Plays locally stored recordings one clip at a time in a Vitamio VideoView, from a list of paths
 * passed in the launching intent, with a seek bar, play/pause and center play buttons, and share
 * and delete actions. onCreate only reads the list and index from the intent. Each onResume
 * (except after sharing) rebuilds the screen through initViews, which loads the clip and installs
 * every listener. Its onPrepared callback sets the duration and starts progressUpdater, a 100 ms
 * loop on the main-thread handler. That loop, the seek bar listener and the buttons share
 * isPlaying, isEnd, lastProgress and isSeekingForward to keep the bar steady during seeks and to
 * detect the clip's end. Horizontal swipes switch clips with wrap-around, and in landscape a tap
 * slides the title and button bars away or back.
 */
package com.tutk.RTSP.P2PCam264.DELUX;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.naveco.dvr.R;
import com.tutk.RTSP.P2PCam264.settings.OTAUpGradeActivity;
import com.tutk.RTSP.dialog.Custom_OkCancle_Dialog;
import com.tutk.utils.ShareHelper;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class LocalPlayback2Activity extends Activity implements GestureDetector.OnGestureListener,
		View.OnTouchListener {

	/**
	 * Minimum horizontal travel in pixels, measured between the fling's down and up events, for a
	 * swipe to change clip.
	 */
	private static final int MIN_FLING_DISTANCE = 20;
	private static final int FLAG_OFF = 0;
	private static final int FLAG_ON = 1;

	private GestureDetector gestureDetector;
	/**
	 * Index of the current clip in videoPaths; onFling moves it with wrap-around and the delete
	 * handler removes the entry at it.
	 */
	private int position;
	/**
	 * Position in ms last shown on the seek bar, or the target a user drag chose; progressUpdater
	 * compares the player's position with it to hold the bar still while a seek settles.
	 */
	private int lastProgress;
	/**
	 * Clip count from the intent's "size" extra; onFling wraps the index at videoCount - 1, so the
	 * wrap relies on it equalling the list length.
	 */
	private int videoCount;
	private String videoPath;
	private VideoView videoView;

	private SeekBar seekBar;
	private ImageButton playPauseButton;

	private ImageButton centerButton;
	private ImageButton shareButton;
	private ImageButton deleteButton;
	private ImageButton backButton;

	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView eventTimeText;
	private RelativeLayout titleBar;
	private RelativeLayout buttonBar;
	private RelativeLayout progressLayout;

	/**
	 * Last position read from the player in ms; onUserLeaveHint sets it from lastProgress so a
	 * later resume or play press can seek back to it.
	 */
	private int currentPosition = 0;
	/**
	 * Bottom margin in pixels left below the video in portrait.
	 */
	private int bottomMargin = 80;
	/**
	 * Whether playback should run; it survives initViews calls, so onPrepared only starts the clip
	 * when it is true.
	 */
	private boolean isPlaying = true;
	/**
	 * Set when progressUpdater finds the clip stopped at position 0; the next play press first
	 * seeks to 0.
	 */
	private boolean isEnd = false;
	private boolean isFlinging = false;
	/**
	 * Whether the bars are shown in landscape; toggled by taps and reapplied whenever the layout
	 * is rebuilt.
	 */
	private boolean controlsVisible = true;
	/**
	 * True while the loading layer is up; cleared the first time progressUpdater reads a nonzero
	 * position.
	 */
	private boolean showProgress = false;
	/**
	 * Set when the user leaves the app, so the next play press seeks to currentPosition before
	 * starting.
	 */
	private boolean seekOnResume = false;
	/**
	 * While true, a stopped player at position 0 counts as a failed load and shows the error
	 * dialog; onPause and share clear it so a paused or interrupted clip is not reported.
	 */
	private boolean shouldAutoStart = true;

	/**
	 * Direction of the last user drag compared with the playing position; picks which of the two
	 * wait rules progressUpdater applies.
	 */
	private boolean isSeekingForward = false;
	/**
	 * Set by share so the onResume after returning from the share chooser keeps the paused view
	 * instead of rebuilding it.
	 */
	private boolean isSharing = false;

	private Handler handler = new Handler();
	private List<String> videoPaths = new ArrayList<String>(1);

	/**
	 * Runs on the main thread every 100 ms while playing: it syncs the seek bar and time label to
	 * the player, hides the loading layer, detects a failed load or the clip's end, and stops
	 * rescheduling once playback has stopped at 0.
	 */
	Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			currentPosition = (int) videoView.getCurrentPosition();
			int duration = (int) videoView.getDuration();

			Log.d("jdoe", "1.SeekBar:" + lastProgress + ",mCurrentPosition:"
					+ currentPosition);

			// After a forward drag, the bar waits until playback reaches the target. Example: at
			// 30000 ms the user drags to 40000, so ticks reading 30100 are skipped until the
			// player reports 40000 or more.
			if (isSeekingForward) {
				if (lastProgress > currentPosition) {
					handler.postDelayed(progressUpdater, 100);
					return;
				}
			} else {
				// After a backward drag the player still reports the old position for a while.
				// Example: lastProgress 5000, position 30100: 6200 < 30100, so the tick is
				// skipped; at 5050 the tick proceeds and switches back to the forward rule used
				// during normal play.
				if (lastProgress + 1200 < currentPosition) {
					handler.postDelayed(progressUpdater, 100);
					return;
				} else {
					isSeekingForward = true;
				}
			}

			lastProgress = currentPosition;
			seekBar.setProgress(currentPosition);
			currentTimeText.setText(formatTime(currentPosition));

			// The first nonzero position means frames are flowing, so the loading layer can go.
			if (currentPosition != 0 && showProgress) {
				progressLayout.setVisibility(View.GONE);
				showProgress = false;
			}

			Log.d("jdoe", "2.SeekBar:" + lastProgress + ",mCurrentPosition:"
					+ currentPosition);

			// Nothing playing at 0 while auto start is still allowed means the clip never started;
			// the dialog closes the screen, so the loop ends here.
			if (!videoView.isPlaying() && currentPosition == 0
					&& shouldAutoStart) {
				showErrorDialog();
				return;
			}

			// Reaching the full duration rewinds the bar and label to 0, which then takes the
			// stopped branch below once the player has halted.
			if (currentPosition == duration) {
				lastProgress = 0;
				currentPosition = 0;
				seekBar.setProgress(currentPosition);
				currentTimeText.setText(formatTime(currentPosition));
			}

			Log.d("jdoe", "3.SeekBar:" + lastProgress + ",mCurrentPosition:"
					+ currentPosition);

			// Stopped at 0 marks the end of the clip: the play button returns and isEnd makes the
			// next play press restart from the beginning; no further tick is posted.
			if (!videoView.isPlaying() && currentPosition == 0) {
				centerButton.setVisibility(View.VISIBLE);
				playPauseButton.setBackgroundResource(R.drawable.btn_play);
				isSeekingForward = false;
				isPlaying = false;
				isEnd = true;
			} else {
				handler.postDelayed(progressUpdater, 100);
			}

		}

	};

	/**
	 * Takes ms and returns mm:ss with hours dropped. Example: 3725000 ms gives 3725 s, 62 minutes
	 * and 5 seconds; 62 % 60 gives "02:05".
	 */
	private String formatTime(int timeMillis) {
		timeMillis /= 1000;
		int minutes = timeMillis / 60;
		int seconds = timeMillis % 60;
		minutes %= 60;
		return String.format("%02d:%02d", minutes, seconds);
	}

	/**
	 * Builds the whole screen and is called from every onResume not following a share. It restores
	 * the paused look from isPlaying, installs the button, seek and gesture listeners, lays out
	 * for the current orientation, then loads videoPath and seeks to currentPosition; playback and
	 * the progress loop start only in onPrepared.
	 */
	private void initViews() {
		getActionBar().hide();
		setContentView(R.layout.rtsp_local_playback);
		backButton = (ImageButton) findViewById(R.id.bar_left_imgBtn);
		shareButton = (ImageButton) findViewById(R.id.sl_btn_share);
		deleteButton = (ImageButton) findViewById(R.id.sl_btn_delete);
		videoView = (VideoView) findViewById(R.id.softMonitor);
		seekBar = (SeekBar) findViewById(R.id.sbVideo);
		playPauseButton = (ImageButton) findViewById(R.id.btn_playpause);
		currentTimeText = (TextView) findViewById(R.id.txt_current);
		totalTimeText = (TextView) findViewById(R.id.txt_total);
		buttonBar = (RelativeLayout) findViewById(R.id.button_bar);
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		progressLayout = (RelativeLayout) findViewById(R.id.layoutProgress);
		centerButton = (ImageButton) findViewById(R.id.btnCenter);
		eventTimeText = (TextView) findViewById(R.id.txtEventTime);

		// The recording time shown above the video is parsed from the file name of the current
		// clip.
		eventTimeText.setText(formatRecordTime(videoPath));
		gestureDetector = new GestureDetector(this);
		videoView.setOnTouchListener(this);
		videoView.setLongClickable(true);
		gestureDetector.setIsLongpressEnabled(true);

		// Keeps a clip that was paused before the rebuild showing the play state.
		if (!isPlaying) {
			centerButton.setVisibility(View.VISIBLE);
			playPauseButton.setBackgroundResource(R.drawable.btn_play);
		}

		// Toggles playback. Pausing also removes the progress loop so the bar freezes; resuming
		// restarts it through startProgressUpdates.
		playPauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isPlaying) {
					centerButton.setVisibility(View.VISIBLE);
					videoView.pause();
					playPauseButton.setBackgroundResource(R.drawable.btn_play);
					isPlaying = false;
					handler.removeCallbacks(progressUpdater);
				} else {
					Log.d("jdoe", " mIsEnd  " + isEnd);

					// A finished clip restarts from the beginning; after leaving the app, the
					// saved position is restored instead, since that seek runs second.
					if (isEnd) {
						videoView.seekTo(0);
					}
					if (seekOnResume) {
						seekOnResume = false;
						Log.d("jdoe", " " + currentPosition);
						videoView.seekTo(currentPosition);
					}
					videoView.start();
					playPauseButton.setBackgroundResource(R.drawable.btn_pause);

					if (centerButton != null)
						centerButton.setVisibility(View.GONE);

					isPlaying = true;
					isEnd = false;
					startProgressUpdates();
				}
			}
		});

		// Same start path as the play/pause button, taken only while paused; the button hides
		// itself.
		centerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isPlaying) {
					centerButton.setVisibility(View.GONE);
					Log.d("jdoe", " mIsEnd  " + isEnd);

					if (isEnd) {
						videoView.seekTo(0);
					}
					if (seekOnResume) {
						seekOnResume = false;
						Log.d("jdoe", " " + currentPosition);
						videoView.seekTo(currentPosition);
					}
					videoView.start();
					playPauseButton.setBackgroundResource(R.drawable.btn_pause);
					isPlaying = true;
					isEnd = false;
					startProgressUpdates();
				}
			}
		});

		// Sharing needs a network; otherwise only a toast is shown. Before the share chooser
		// opens, playback is paused and auto start is cleared so the stopped player is not
		// reported as a load failure, and isSharing keeps onResume from rebuilding the view
		// afterwards.
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!OTAUpGradeActivity.isNetworkAvailable(LocalPlayback2Activity.this)) {
					Toast.makeText(LocalPlayback2Activity.this, getText(R.string.txt_no_share), Toast.LENGTH_SHORT).show();
				} else {
					isSharing = true;
					videoView.pause();
					playPauseButton.setBackgroundResource(R.drawable.btn_play);
					centerButton.setVisibility(View.VISIBLE);
					isPlaying = false;
					shouldAutoStart = false;
					handler.removeCallbacks(progressUpdater);

					ShareHelper.share(LocalPlayback2Activity.this, "video", "share", "video share", videoPath, "video/*");
				}
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Asks for confirmation before removing the recording; cancelling leaves
				// everything unchanged.
				Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(
						LocalPlayback2Activity.this, getText(
								R.string.dlgAreYouSureToDeleteThisRecord).toString());
				dialog.setCanceledOnTouchOutside(false);
				Custom_OkCancle_Dialog.SetDialogListener(new Custom_OkCancle_Dialog.OkCancelListener() {
					@Override
					public void onOk() {
						// Removes the file at videoPath and the list entry at position, updates
						// the count, then closes the screen with the slide-out transition.
						new File(videoPath).delete();
						int index = position;
						videoPaths.remove(index);
						videoCount = videoPaths.size();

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

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}

		});

		// Applies the layout for the orientation active at rebuild time; onConfigurationChanged
		// repeats this when the device turns.
		Configuration mConfiguration = this.getResources().getConfiguration();
		int ori = mConfiguration.orientation;

		if (ori == Configuration.ORIENTATION_PORTRAIT) {
			FrameLayout.LayoutParams linearParams;
			linearParams = (FrameLayout.LayoutParams) videoView
					.getLayoutParams();
			linearParams.gravity = Gravity.CENTER;
			linearParams.setMargins(0, 0, 0, bottomMargin);
			videoView.setLayoutParams(linearParams);
			buttonBar.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.VISIBLE);
			eventTimeText.setVisibility(View.VISIBLE);

		} else {
			FrameLayout.LayoutParams linearParams;
			linearParams = (FrameLayout.LayoutParams) videoView
					.getLayoutParams();
			linearParams.gravity = Gravity.CENTER;
			linearParams.setMargins(0, 0, 0, 0);
			videoView.setLayoutParams(linearParams);
			linearParams.topMargin = 0;

			if (controlsVisible) {
				buttonBar.setVisibility(View.VISIBLE);
				titleBar.setVisibility(View.VISIBLE);
			} else {
				buttonBar.setVisibility(View.INVISIBLE);
				titleBar.setVisibility(View.INVISIBLE);
			}

			eventTimeText.setVisibility(View.INVISIBLE);
		}

		// Seeking happens once, when the finger lifts; while dragging, only the target and the
		// time label change.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.d("jdoe", "SeekBar:" + seekBar.getProgress());
				videoView.seekTo(seekBar.getProgress());

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				Log.d("jdoe", "fromUser:" + fromUser + ",progress:" + progress
						+ ",SeekBar:" + seekBar.getProgress()
						+ ",mCurrentPosition:" + currentPosition);

				// Only drags update the target, because progressUpdater's own setProgress calls
				// arrive with fromUser false. Comparing with currentPosition sets the wait rule
				// progressUpdater uses until playback reaches the target.
				if (fromUser) {
					lastProgress = progress;

					if (lastProgress > currentPosition) {
						isSeekingForward = true;
					} else {
						isSeekingForward = false;
					}

					currentTimeText.setText(formatTime(progress));
				}
			}
		});

		// The loading layer stays up until progressUpdater sees a nonzero position.
		progressLayout.setVisibility(View.VISIBLE);
		showProgress = true;
		videoView.setVideoPath(videoPath);
		Log.i("SmartDVR", "path " + videoPath);
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int arg1, int arg2) {
				Log.i("SmartDVR", "what " + arg1);
				showErrorDialog();
				return true;
			}
		});
		// Returns to the saved position when the view is rebuilt on resume; it is 0 on first
		// launch.
		videoView.seekTo(currentPosition);
		// Once the clip is loaded, the total time and the bar range are set to its duration in ms,
		// and the progress loop starts even when paused, so the bar shows the restored position.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer arg0) {

				totalTimeText.setText(formatTime((int) videoView.getDuration()));

				if (isPlaying) {
					videoView.start();
					isPlaying = true;
					isEnd = false;
					playPauseButton
							.setBackgroundResource(R.drawable.btn_pause);
				}

				seekBar.setMax((int) videoView.getDuration());
				startProgressUpdates();
			}
		});
	}

	private void startProgressUpdates() {
		handler.post(progressUpdater);
	}

	private DialogInterface.OnClickListener noPlayerListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Uri marketUri = Uri
					.parse("market://details?id=com.mxtech.videoplayer.ad");
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			startActivity(marketIntent);

			finish();
		}
	};

	/**
	 * Shared failure path for player errors and clips that never start; its only button closes the
	 * activity with the slide-out transition.
	 */
	private void showErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.tips_warning));
		builder.setMessage(getText(R.string.txt_video_file));
		builder.setPositiveButton(
				getString(R.string.ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				});
		builder.show();
	}

	/**
	 * Turns a recording path into a "yyyy/MM/dd HH:mm:ss" label. It takes the last path segment,
	 * removes its final 8 characters (a 24-character name keeps its first 16), and parses the rest
	 * as yyyy_MMdd_HHmmss; if that fails, it parses the whole name as yyyyMMdd_HHmmss.
	 */
	public String formatRecordTime(String strDate) {
		Log.d("jdoe", "strDate = " + strDate);
		String[] str = strDate.split("/");
		String time = str[str.length - 1];
		Log.d("jdoe", "time = " + time);
		// Needs a name of at least 8 characters; the replace removes every occurrence of that
		// tail, not just the trailing one.
		String strEd = time.substring(time.length() - 8, time.length());
		Log.d("jdoe", "strEd = " + strEd);
		String timeStr = time.replace(strEd, "");
		Log.d("jdoe", "timeStr = " + timeStr);
		SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.US);
		ParsePosition pos = new ParsePosition(0);
		// A failed parse leaves pos at index 0, so the fallback pattern, the second flavour's
		// recording name, parses from the start of the whole name.
		Date date = fmt.parse(timeStr, pos);
		if(null == date){
			fmt = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
			date = fmt.parse(time, pos);
		}
		// The parsed instant is copied through a GMT calendar and then formatted in the device's
		// default zone.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		calendar.setTimeInMillis(date.getTime());
		fmt = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		fmt.setTimeZone(TimeZone.getDefault());
		String dateStr = fmt.format(calendar.getTime());

		return dateStr;
	}

	/**
	 * Relayouts for the new orientation without recreating the activity. Portrait gives the video
	 * a MATCH_PARENT box with the bottom margin and always shows both bars and the event time.
	 * Landscape removes the margin, hides the event time and follows controlsVisible. Both keep
	 * the center play button visible while paused.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		Configuration mConfiguration = this.getResources().getConfiguration();
		int ori = mConfiguration.orientation;

		if (ori == Configuration.ORIENTATION_PORTRAIT) {
			FrameLayout.LayoutParams linearParams;
			linearParams = (FrameLayout.LayoutParams) videoView
					.getLayoutParams();
			linearParams.gravity = Gravity.CENTER;
			linearParams.setMargins(0, 0, 0, bottomMargin);
			// The layout actually applied is a new MATCH_PARENT params object, so the edits to the
			// old params above do not reach the view.
			FrameLayout.LayoutParams paramsVideoNew = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			paramsVideoNew.gravity = Gravity.CENTER;
			paramsVideoNew.topMargin = 0;
			paramsVideoNew.setMargins(0, 0, 0, bottomMargin);
			videoView.setLayoutParams(paramsVideoNew);
			buttonBar.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.VISIBLE);
			eventTimeText.setVisibility(View.VISIBLE);

			if (!isPlaying) {
				centerButton.setVisibility(View.VISIBLE);
			}
		} else {
			FrameLayout.LayoutParams linearParams;
			linearParams = (FrameLayout.LayoutParams) videoView
					.getLayoutParams();
			linearParams.gravity = Gravity.CENTER;
			linearParams.topMargin = 0;

			FrameLayout.LayoutParams paramsVideoNew = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			paramsVideoNew.gravity = Gravity.CENTER;
			paramsVideoNew.topMargin = 0;
			linearParams.setMargins(0, 0, 0, 0);

			videoView.setLayoutParams(paramsVideoNew);

			if (controlsVisible) {
				buttonBar.setVisibility(View.VISIBLE);
				titleBar.setVisibility(View.VISIBLE);

			} else {
				buttonBar.setVisibility(View.INVISIBLE);
				titleBar.setVisibility(View.INVISIBLE);
			}

			eventTimeText.setVisibility(View.INVISIBLE);
			if (!isPlaying) {
				centerButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reads the clip list, the starting index and the count from the intent extras and picks the
	 * first path; the views are built later in onResume through initViews.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		Vitamio.isInitialized(getApplicationContext());
		Bundle bundle = this.getIntent().getExtras();
		videoPaths = bundle.getStringArrayList("videos");
		position = bundle.getInt("position");
		videoCount = bundle.getInt("size");
		videoPath = videoPaths.get(position);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		isFlinging = false;
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A horizontal fling past MIN_FLING_DISTANCE stops the current clip and shows the loading
		// layer. isFlinging keeps the following ACTION_UP from toggling the bars.
		isFlinging = true;
		if (Math.abs(e1.getX() - e2.getX()) <= MIN_FLING_DISTANCE
				|| Math.abs(velocityX) == 0) {
			return false;
		}
		handler.removeCallbacks(progressUpdater);
		lastProgress = 0;
		videoView.stopPlayback();

		progressLayout.setVisibility(View.VISIBLE);
		showProgress = true;

		if (e1.getX() - e2.getX() > MIN_FLING_DISTANCE
				&& Math.abs(velocityX) > 0) {
			// A left swipe moves to the next clip, wrapping from the last to the first. Example:
			// videoCount 3, position 2 becomes 0.
			if (position == videoCount - 1) {
				position = 0;
				videoPath = videoPaths.get(position);

				videoView.setVideoPath(videoPath);
				// Each new clip always starts playing once loaded, whatever the earlier pause
				// state, and restarts the progress loop.
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer arg0) {

						totalTimeText.setText(formatTime((int) videoView
								.getDuration()));
						videoView.start();
						isPlaying = true;
						isEnd = false;
						playPauseButton
								.setBackgroundResource(R.drawable.btn_pause);
						centerButton.setVisibility(View.GONE);
						seekBar.setMax((int) videoView.getDuration());
						startProgressUpdates();
					}
				});
			} else {
				position = position + 1;
				videoPath = videoPaths.get(position);

				videoView.setVideoPath(videoPath);
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer arg0) {
						totalTimeText.setText(formatTime((int) videoView
								.getDuration()));
						videoView.start();
						isPlaying = true;
						isEnd = false;
						playPauseButton
								.setBackgroundResource(R.drawable.btn_pause);
						centerButton.setVisibility(View.GONE);
						seekBar.setMax((int) videoView.getDuration());
						startProgressUpdates();
					}
				});
			}
		} else if (e2.getX() - e1.getX() > MIN_FLING_DISTANCE
				&& Math.abs(velocityX) > 0) {
			// A right swipe moves to the previous clip, wrapping from the first to the last.
			// Example: videoCount 3, position 0 becomes 2.
			if (position == 0) {
				position = videoCount - 1;
				videoPath = videoPaths.get(position);

				videoView.setVideoPath(videoPath);
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer arg0) {
						totalTimeText.setText(formatTime((int) videoView
								.getDuration()));
						videoView.start();
						isPlaying = true;
						isEnd = false;
						playPauseButton
								.setBackgroundResource(R.drawable.btn_pause);
						centerButton.setVisibility(View.GONE);
						seekBar.setMax((int) videoView.getDuration());
						startProgressUpdates();
					}
				});
			} else {
				position = position - 1;
				videoPath = videoPaths.get(position);

				videoView.setVideoPath(videoPath);
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer arg0) {
						totalTimeText.setText(formatTime((int) videoView
								.getDuration()));
						videoView.start();
						isPlaying = true;
						isEnd = false;
						playPauseButton
								.setBackgroundResource(R.drawable.btn_pause);
						centerButton.setVisibility(View.GONE);
						seekBar.setMax((int) videoView.getDuration());
						startProgressUpdates();
					}
				});
			}
		}
		// The label follows the clip now playing, as initViews sets it.
		eventTimeText.setText(formatRecordTime(videoPath));
		return false;
	}

	/**
	 * Back closes the screen with the same slide transition as the back button; other keys go to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Stops the progress loop, and clearing auto start keeps a player stopped by the pause from
	 * being reported as a failed load.
	 */
	@Override
	protected void onPause() {

		shouldAutoStart = false;
		handler.removeCallbacks(progressUpdater);
		super.onPause();
	}

	/**
	 * Skips the rebuild only on the resume right after a share, then clears the flag so the next
	 * resume rebuilds again.
	 */
	@Override
	protected void onResume() {

		Log.i("TestTool", "onResume");
		if (!isSharing)
			initViews();

		isSharing = false;

		super.onResume();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The detector sees each touch first: a swipe switches clips and sets isFlinging before
		// the tap check below.
		gestureDetector.onTouchEvent(event);
		// Only ACTION_UP acts, and only in landscape when no fling happened, so the bars in
		// portrait stay visible.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			Configuration mConfiguration = this.getResources()
					.getConfiguration();
			int ori = mConfiguration.orientation;
			if (ori == Configuration.ORIENTATION_LANDSCAPE && !isFlinging) {
				if (controlsVisible) {
					titleBar.startAnimation(AnimationUtils.loadAnimation(this,
							R.anim.topbar_slide_hide));
					titleBar.setVisibility(View.INVISIBLE);
					buttonBar.startAnimation(AnimationUtils.loadAnimation(this,
							R.anim.bottombar_slide_hide));
					buttonBar.setVisibility(View.INVISIBLE);
				} else {
					titleBar.startAnimation(AnimationUtils.loadAnimation(this,
							R.anim.topbar_slide_show));
					titleBar.setVisibility(View.VISIBLE);
					buttonBar.startAnimation(AnimationUtils.loadAnimation(this,
							R.anim.bottombar_slide_show));
					buttonBar.setVisibility(View.VISIBLE);
				}
				controlsVisible = !controlsVisible;
			}
		default:
			break;
		}

		// Returning true consumes the whole touch sequence, so the detector and this method also
		// receive the later move and up events.
		return true;
	}

	/**
	 * Saves the last shown position so the next play press after coming back seeks to it.
	 */
	@Override
	protected void onUserLeaveHint() {
		Log.d("aeon", "onUserLeaveHint");
		super.onUserLeaveHint();

		seekOnResume = true;
		currentPosition = lastProgress;
	}

}
