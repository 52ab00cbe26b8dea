/*
 * Plays local video clips in a VideoView with a seek bar, play/pause and centre play buttons,
 * share, delete and back, and lets a horizontal fling switch between clips from a path list passed
 * in the launch intent. onCreate only reads the intent extras, and onResume calls setupViews,
 * which inflates the layout, wires every listener and loads the current path, so the views are
 * rebuilt on each resume. The Runnable progressUpdater polls the player every 100 ms on the
 * main-thread Handler, updates the seek bar and time labels, and changes the shared flags
 * isPlaying, isEnd and isLoading. Play, pause, share, onPause and flings add or remove that
 * poller. Because the poller stores currentPosition and setupViews seeks to it, a rebuilt view
 * resumes where polling last saw playback.
 */
package com.tutk.RTSP.P2PCam264.DELUX;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.naveco.dvr.R;
import com.tutk.RTSP.P2PCam264.settings.OTAUpGradeActivity;
import com.tutk.RTSP.dialog.Custom_OkCancle_Dialog;
import com.tutk.RTSP.dialog.Custom_OkCancle_Dialog.OkCancelListener;
import com.tutk.utils.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalPlaybackActivity extends Activity implements GestureDetector.OnGestureListener, OnTouchListener {

	/**
	 * Minimum horizontal distance in pixels between a fling's start and end for it to change
	 * clips.
	 */
	private static final int SWIPE_MIN_DISTANCE = 20;
	private static final int STATE_STOPPED = 0;
	private static final int STATE_STARTED = 1;

	/**
	 * Index into videoPaths of the clip on screen; flings move it and wrap it at the ends using
	 * videoCount.
	 */
	private int currentIndex;
	/**
	 * Taken from the intent's "size" extra; onFling's wrap-around treats it as the list length
	 * instead of calling videoPaths.size().
	 */
	private int videoCount;

	private String videoPath;
	private VideoView videoView;
	private SeekBar seekBar;

	private ImageButton playPauseButton, centerButton, shareButton, deleteButton, backButton;
	private TextView currentTimeText, totalTimeText;
	private RelativeLayout titleBar, bottomBar, progressLayout;

	/**
	 * Playback position in ms from the last poll; setupViews seeks to it on rebuild, and play
	 * seeks to it again when seekOnResume is set.
	 */
	private int currentPosition = 0;
	/**
	 * Starts true so the first prepared clip starts by itself; when false, setupViews restores the
	 * play icon and centre button.
	 */
	private boolean isPlaying = true;
	/**
	 * Set by the poller when playback stops at position 0; the next play press rewinds to 0 before
	 * starting.
	 */
	private boolean isEnd = false;
	/**
	 * Set by onFling and cleared by onDown, so the ACTION_UP that ends a fling does not toggle the
	 * bars.
	 */
	private boolean isFlinging = false;
	private boolean controlsVisible = true;
	/**
	 * True while the loading overlay is shown; the poller hides the overlay at the first non-zero
	 * position.
	 */
	private boolean isLoading = false;
	/**
	 * Set by onUserLeaveHint; the next press of either play button seeks once to currentPosition
	 * and clears it.
	 */
	private boolean seekOnResume = false;
	/**
	 * Cleared by onPause and by share; while false, the poller's stopped-at-zero check does not
	 * open the error dialog.
	 */
	private boolean isForeground = true;

	private GestureDetector gestureDetector;
	/**
	 * Created on the activity's thread, so every posted runnable, including the poller, runs on
	 * the UI thread.
	 */
	private Handler handler = new Handler();

	/**
	 * onCreate replaces this list with the intent's "videos" extra; flings index into it.
	 */
	private List<String> videoPaths = new ArrayList<String>(1);

	/**
	 * Drops hours, so 3725000 ms gives 3725 s, then 62 min and 5 s, then 62 % 60 = 2, which prints
	 * "02:05".
	 */
	private String formatTime(int milliSecond) {
		int second = milliSecond / 1000;
		int minute = second / 60;
		second = second % 60;
		minute = minute % 60;
		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * Runs on every onResume, so view references and listeners are created again each time;
	 * playback state survives only through the fields.
	 */
	private void setupViews() {
		android.app.ActionBar actionBar = getActionBar();
		actionBar.hide();
		setContentView(R.layout.tutk_local_playback);

		backButton = (ImageButton) findViewById(R.id.bar_left_imgBtn);
		shareButton = (ImageButton) findViewById(R.id.sl_btn_share);
		deleteButton = (ImageButton) findViewById(R.id.sl_btn_delete);
		videoView = (VideoView) findViewById(R.id.videoView);
		seekBar = (SeekBar) findViewById(R.id.sbVideo);
		playPauseButton = (ImageButton) findViewById(R.id.btn_playpause);
		currentTimeText = (TextView) findViewById(R.id.txt_current);
		totalTimeText = (TextView) findViewById(R.id.txt_total);
		bottomBar = (RelativeLayout) findViewById(R.id.button_bar);
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		progressLayout = (RelativeLayout) findViewById(R.id.layoutProgress);
		centerButton = (ImageButton) findViewById(R.id.btnCenter);

		// onTouch passes each touch on the video to this detector, which calls back this
		// activity's onDown and onFling.
		gestureDetector = new GestureDetector(this);
		videoView.setOnTouchListener(this);
		videoView.setLongClickable(true);
		gestureDetector.setIsLongpressEnabled(true);

		// Restores the paused look when the views are rebuilt while paused.
		if (!isPlaying) {
			centerButton.setVisibility(View.VISIBLE);
			playPauseButton.setBackgroundResource(R.drawable.btn_play);
		}
		// Pausing also removes the poller. Playing rewinds to 0 if the clip had ended, then
		// applies any pending resume seek, so with both flags set the later seek to
		// currentPosition decides the start point.
		playPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlaying) {
					centerButton.setVisibility(View.VISIBLE);
					videoView.pause();
					playPauseButton.setBackgroundResource(R.drawable.btn_play);
					isPlaying = false;
					handler.removeCallbacks(progressUpdater);
				} else {
					Log.d("LocalPlayback", " mIsEnd  " + isEnd);
					if (isEnd)
						videoView.seekTo(0);

					if (seekOnResume) {
						seekOnResume = false;
						Log.d("LocalPlayback", " " + currentPosition);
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

		// Only the play half of the toggle: it does nothing while already playing.
		centerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isPlaying) {
					centerButton.setVisibility(View.GONE);
					Log.d("LocalPlayback", " mIsEnd  " + isEnd);
					if (isEnd)
						videoView.seekTo(0);

					if (seekOnResume) {
						seekOnResume = false;
						Log.d("LocalPlayback", " " + currentPosition);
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
		// Sharing needs a network. Pausing first and clearing isForeground keep a later poll of
		// the paused player from opening the error dialog.
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (OTAUpGradeActivity.isNetworkAvailable(LocalPlaybackActivity.this)) {
					videoView.pause();
					playPauseButton.setBackgroundResource(R.drawable.btn_play);
					centerButton.setVisibility(View.VISIBLE);
					isPlaying = false;
					isForeground = false;
					handler.removeCallbacks(progressUpdater);
					ShareHelper.share(LocalPlaybackActivity.this, "video", "share", "video share", videoPath,
							"video/*");
				} else {
					Toast.makeText(LocalPlaybackActivity.this, getText(R.string.txt_no_share), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// Asks for confirmation. On OK it deletes the file at videoPath, removes the current index
		// from this activity's list and closes the screen.
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Custom_OkCancle_Dialog cDialog = new Custom_OkCancle_Dialog(LocalPlaybackActivity.this,
						getText(R.string.dlgAreYouSureToDeleteThisRecord).toString());
				cDialog.setCanceledOnTouchOutside(false);
				OkCancelListener listener = new OkCancelListener() {

					@Override
					public void onOk() {
						File file = new File(videoPath);
						file.delete();

						int position = currentIndex;
						videoPaths.remove(position);
						videoCount = videoPaths.size();
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}

					@Override
					public void onCancel() {
					}
				};

				// The listener is registered through the dialog class before the dialog is shown.
				Custom_OkCancle_Dialog.SetDialogListener(listener);
				Window window = cDialog.getWindow();
				window.setWindowAnimations(R.style.setting_dailog_animstyle);
				cDialog.show();
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		// Portrait always shows both bars, while landscape keeps whatever controlsVisible says.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
			layoutParams.gravity = Gravity.CENTER;
			videoView.setLayoutParams(layoutParams);
			bottomBar.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.VISIBLE);
		} else {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
			layoutParams.gravity = Gravity.CENTER;
			videoView.setLayoutParams(layoutParams);
			layoutParams.topMargin = 0;
			if (controlsVisible) {
				bottomBar.setVisibility(View.VISIBLE);
				titleBar.setVisibility(View.VISIBLE);
			} else {
				bottomBar.setVisibility(View.INVISIBLE);
				titleBar.setVisibility(View.INVISIBLE);
			}
		}

		// Only drags by the user seek. The poller's setProgress calls arrive with fromUser false,
		// so they do not feed back into seekTo.
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					videoView.seekTo(progress);
				}
			}
		});

		// The overlay stays up until the poller sees a non-zero position.
		progressLayout.setVisibility(View.VISIBLE);
		isLoading = true;
		videoView.setVideoPath(videoPath);
		Log.i("SmartDVR", "path " + videoPath);
		// Returning true tells VideoView the error is handled, so only this dialog, which closes
		// the screen, is shown.
		videoView.setOnErrorListener(new OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.i("SmartDVR", "what " + what);
				showErrorDialog();
				return true;
			}
		});

		// Issued before preparation finishes; VideoView keeps it as the start position, so a
		// rebuilt view resumes at the last polled position.
		videoView.seekTo(currentPosition);
		// Starts playback only if isPlaying is still true. The seek bar max is the duration in ms,
		// so progress and position share one unit. Polling starts either way.
		videoView.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				totalTimeText.setText(formatTime(videoView.getDuration()));
				if (isPlaying) {
					videoView.start();
					isPlaying = true;
					isEnd = false;
					playPauseButton.setBackgroundResource(R.drawable.btn_pause);
				}
				seekBar.setMax(videoView.getDuration());
				startProgressUpdates();
			}
		});
	}

	/**
	 * Queues the first poll; each run reposts itself every 100 ms until it finds the player
	 * stopped at position 0.
	 */
	private void startProgressUpdates() {
		handler.post(progressUpdater);
	};

	/**
	 * A player that is stopped at 0 while in the foreground is treated as an unplayable file.
	 * Otherwise the poller refreshes the display and keeps polling until playback ends.
	 */
	Runnable progressUpdater = new Runnable() {
		public void run() {
			currentPosition = videoView.getCurrentPosition();
			int videoDuration = videoView.getDuration();
			seekBar.setProgress(currentPosition);
			currentTimeText.setText(formatTime(currentPosition));
			// The first non-zero position shows that frames are advancing, so the loading overlay
			// is removed once.
			if (currentPosition != 0 && isLoading) {
				progressLayout.setVisibility(View.GONE);
				isLoading = false;
			}
			if (!videoView.isPlaying() && currentPosition == 0 && isForeground) {
				showErrorDialog();
			} else {
				// Reaching the duration, or the player stopping while playback is expected, resets
				// the shown time and the seek bar to 0, so the next check can mark playback as ended.
				if (currentPosition == videoDuration || (!videoView.isPlaying() && isPlaying)) {
					currentPosition = 0;
					seekBar.setProgress(currentPosition);
					currentTimeText.setText(formatTime(currentPosition));
				}
				// After the reset above, any stop leaves currentPosition at 0, so polling ends
				// here; the play buttons restart it and use isEnd to rewind.
				if (!videoView.isPlaying() && currentPosition == 0) {
					centerButton.setVisibility(View.VISIBLE);
					playPauseButton.setBackgroundResource(R.drawable.btn_play);
					isPlaying = false;
					isEnd = true;
				} else
					handler.postDelayed(progressUpdater, 100);
			}
		}
	};

	/**
	 * Pressing OK closes this activity with the same slide animation as back.
	 */
	private void showErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LocalPlaybackActivity.this);
		builder.setTitle(getString(R.string.tips_warning));
		builder.setMessage(getText(R.string.txt_video_file));
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		builder.show();
	}

	private DialogInterface.OnClickListener marketClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Uri uri = Uri.parse("market://details?id=com.mxtech.videoplayer.ad");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Applies the new orientation's layout to the existing views without rebuilding them,
	 * following the same orientation rules as setupViews.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Height measured before the relayout; the runnable compares against it and reposts
			// every 300 ms until it differs.
			final int height = videoView.getHeight();
			// Wait until the view has been laid out with its new height before re-centering it
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (videoView.getHeight() != height) {
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
						layoutParams.gravity = Gravity.CENTER;
						videoView.setLayoutParams(layoutParams);
					} else {
						handler.postDelayed(this, 300);
					}
				}
			}, 300);
			bottomBar.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.VISIBLE);

			// A paused clip keeps its centre play button after rotation.
			if (!isPlaying)
				centerButton.setVisibility(View.VISIBLE);
		} else {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.topMargin = 0;
			videoView.setLayoutParams(layoutParams);

			if (controlsVisible) {
				bottomBar.setVisibility(View.VISIBLE);
				titleBar.setVisibility(View.VISIBLE);
			} else {
				bottomBar.setVisibility(View.INVISIBLE);
				titleBar.setVisibility(View.INVISIBLE);
			}
			if (!isPlaying)
				centerButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only reads the "videos", "position" and "size" extras and picks the starting path by index;
	 * views are built later in onResume.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		Bundle extras = getIntent().getExtras();
		videoPaths = extras.getStringArrayList("videos");
		currentIndex = extras.getInt("position");
		videoCount = extras.getInt("size");
		videoPath = videoPaths.get(currentIndex);
	}

	/**
	 * Clears isFlinging at the start of every gesture, so only a touch that ends in onFling
	 * suppresses the bar toggle.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		isFlinging = false;
		return true;
	}

	/**
	 * A fling long enough to switch clips first stops the current clip and shows the loading
	 * overlay. A left swipe of more than 20 px moves to the next clip, and a
	 * right swipe moves to the previous one. Both wrap around at the ends using videoCount.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Set even when the fling is too short to switch clips, so such touches also leave the
		// bars alone.
		isFlinging = true;
		if (Math.abs(e1.getX() - e2.getX()) <= SWIPE_MIN_DISTANCE || velocityX == 0)
			return false;
		// Polling and playback stop before the path changes, so the poller never inspects the
		// stopped player between clips.
		handler.removeCallbacks(progressUpdater);
		videoView.stopPlayback();
		progressLayout.setVisibility(View.VISIBLE);
		isLoading = true;
		// A leftward fling from x=300 to x=250 moves 50 px, which is over 20, so it goes to the
		// next clip; with videoCount 3, index 2 wraps to 0.
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > 0) {
			if (currentIndex == videoCount - 1) {
				currentIndex = 0;
				videoPath = videoPaths.get(currentIndex);
				videoView.setVideoPath(videoPath);
				// Unlike setupViews' listener, each fling's prepared listener always starts
				// playback and hides the centre button, whatever isPlaying was.
				videoView.setOnPreparedListener(new OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						totalTimeText.setText(formatTime(videoView.getDuration()));
						videoView.start();
						isPlaying = true;
						isEnd = false;
						playPauseButton.setBackgroundResource(R.drawable.btn_pause);
						centerButton.setVisibility(View.GONE);
						seekBar.setMax(videoView.getDuration());
						startProgressUpdates();
					}
				});
			} else {
				currentIndex = currentIndex + 1;
				videoPath = videoPaths.get(currentIndex);
				videoView.setVideoPath(videoPath);
				videoView.setOnPreparedListener(new OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						totalTimeText.setText(formatTime(videoView.getDuration()));
						videoView.start();
						isPlaying = true;
						isEnd = false;
						playPauseButton.setBackgroundResource(R.drawable.btn_pause);
						centerButton.setVisibility(View.GONE);
						seekBar.setMax(videoView.getDuration());
						startProgressUpdates();
					}
				});
			}
		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > 0) {

			// A rightward fling from index 0 wraps to the last clip, for example to index 2 when
			// videoCount is 3.
			if (currentIndex == 0) {
				currentIndex = videoCount - 1;
				videoPath = videoPaths.get(currentIndex);
				videoView.setVideoPath(videoPath);
				videoView.setOnPreparedListener(new OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						totalTimeText.setText(formatTime(videoView.getDuration()));
						videoView.start();
						isPlaying = true;
						isEnd = false;
						playPauseButton.setBackgroundResource(R.drawable.btn_pause);
						centerButton.setVisibility(View.GONE);
						seekBar.setMax(videoView.getDuration());
						startProgressUpdates();
					}
				});
			} else {
				currentIndex = currentIndex - 1;
				videoPath = videoPaths.get(currentIndex);
				videoView.setVideoPath(videoPath);
				videoView.setOnPreparedListener(new OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						totalTimeText.setText(formatTime(videoView.getDuration()));
						videoView.start();
						isPlaying = true;
						isEnd = false;
						playPauseButton.setBackgroundResource(R.drawable.btn_pause);
						centerButton.setVisibility(View.GONE);
						seekBar.setMax(videoView.getDuration());
						startProgressUpdates();
					}
				});
			}
		}
		// onTouch ignores this result, so returning false in every case has no effect on touch
		// handling.
		return false;
	}

	/**
	 * The remaining gesture callbacks exist only to satisfy OnGestureListener and take no action.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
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
	public boolean onTouch(View arg0, MotionEvent ev) {
		// Taps toggle the bars only in landscape. In portrait the bars stay visible. isFlinging
		// suppresses the toggle for a touch that ended a fling; the detector sees each touch first.
		gestureDetector.onTouchEvent(ev);
		// ACTION_MASK strips the pointer index bits so the action compares against ACTION_UP.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (!isFlinging) {
					if (controlsVisible) {
						// Hide menu
						titleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_slide_hide));
						titleBar.setVisibility(View.INVISIBLE);
						bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
						bottomBar.setVisibility(View.INVISIBLE);
					} else {
						// Show menu
						titleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_slide_show));
						titleBar.setVisibility(View.VISIBLE);
						bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
						bottomBar.setVisibility(View.VISIBLE);
					}
					controlsVisible = !controlsVisible;
				}
			}
			break;
		}
		// Consuming every touch keeps the whole gesture stream, down through up, flowing to this
		// listener and the detector.
		return true;
	}

	@Override
	protected void onPause() {
		// Stops polling so nothing updates the views while the activity is in the background, and
		// blocks the error dialog from a stopped player.
		isForeground = false;
		handler.removeCallbacks(progressUpdater);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Rebuilds the views before super.onResume; setupViews seeks to the saved currentPosition.
		setupViews();
		super.onResume();
	}

	/**
	 * Back closes the screen with the slide-out animation and returns false; other keys go to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			bRet = false;
			break;

		default:
			bRet = super.onKeyDown(keyCode, event);
			break;
		}
		return bRet;
	}

	/**
	 * Marks that the user left the screen, so the next play press seeks back to currentPosition
	 * before starting.
	 */
	@Override
	protected void onUserLeaveHint() {
		Log.d("aeon", "onUserLeaveHint");
		super.onUserLeaveHint();
		seekOnResume = true;
	}
}
