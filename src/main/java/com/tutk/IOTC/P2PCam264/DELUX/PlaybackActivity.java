/*
 * Plays back one recorded event from a camera: onCreate reads the event and the login details from
 * the intent extras, builds a portrait or landscape layout, and sends a play-start control request
 * for the event's time. Camera callbacks are wrapped in Messages for handler, whose handleMessage
 * does all UI and state work. When the device answers play-start with a playback channel, the
 * activity starts that channel and attaches a monitor view to draw its frames. mMediaState and
 * mPlaybackChannel are shared by the click listeners and handler. quit tears the channel down and
 * returns the event details, including any new lock state, as the activity result.
 */
package com.tutk.IOTC.P2PCam264.DELUX;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.naveco.dvr.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord;
import com.tutk.IOTC.command.CustomCommand.STimeDay;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.P2PCam264.object.MyCamera;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.command.CustomCommand;
import com.tutk.IOTC.dialog.Custom_Ok_Dialog;
import com.tutk.IOTC.dialog.Custom_Ok_Dialog.DialogListener;

public class PlaybackActivity extends Activity implements
		IRegisterIOTCListener, MediaCodecListener, MonitorClickListener {

	/**
	 * Values passed as the isSoft argument of the setup methods; true picks the software monitor
	 * layout and false the hardware SurfaceView layout.
	 */
	private final boolean SOFTWARE_DECODE = true;
	private final boolean HARDWARE_DECODE = false;
	private IMonitor monitor = null;
	private MyCamera mCamera = null;

	/**
	 * States for mMediaState. OPENING is set when a play-start request is sent; handler accepts a
	 * play-start response only in that state.
	 */
	private final int MEDIA_STATE_STOPPED = 0;
	private final int MEDIA_STATE_PLAYING = 1;
	private final int MEDIA_STATE_PAUSED = 2;
	private final int MEDIA_STATE_OPENING = 3;

	/**
	 * Message code that handler uses to take one snapshot of the playback channel into imagepath
	 * after the first frame arrives.
	 */
	private final int STS_WAITING_SNAPSHOT = 0x25;
	private static final int STS_ABORT_DOWANLOAD = 0x13;

	private static final int Build_VERSION_CODES_ICE_CREAM_SANDWICH = 14;

	private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;

	private String mViewAcc;
	private String mViewPwd;
	/**
	 * AV channel the device returns for playback; -1 means no playback channel is open, and every
	 * teardown path sets it back to -1.
	 */
	private int mPlaybackChannel = -1;

	private int mMediaState = MEDIA_STATE_STOPPED;

	private String mDevUUID;
	private String mDevNickname;

	private ImageButton btn_lock;

	/**
	 * Passed to startListening when playback starts.
	 */
	private boolean mIsListening = true;

	/**
	 * Never changed here and left at true, so onCreate and onConfigurationChanged always choose
	 * the software monitor, and reScaleMonitor returns at once.
	 */
	private boolean unavailable = true;

	/**
	 * Set by the first frame so that only one snapshot message is ever scheduled; it is not
	 * cleared here.
	 */
	private boolean isWatingSapshot = false;

	/**
	 * Camera channel from the intent; it goes into every play-control and lock request, unlike
	 * mPlaybackChannel, which is the channel the device answers with.
	 */
	private int mCameraChannel;
	private LinearLayout layoutHardMonitor;
	private LinearLayout layoutSoftMonitor;
	/**
	 * Measured height of layoutHardMonitor in the portrait hardware layout; 0 until measured, and
	 * reScaleMonitor does nothing while it is 0.
	 */
	private int mMiniMonitorHeight;
	/**
	 * Whether the recorded file is locked. It sets the lock button's state, becomes true when a
	 * successful lock response arrives, and is returned in the result bundle.
	 */
	private boolean isLock = false;
	// LOGIC
	public String imagepath;
	private String filePath = "";
	private String mEvtUUID;
	private int mEvtType;
	/**
	 * Start time of the event. Its byte form identifies the recording in every play-control and
	 * lock request, and quit returns it in the result.
	 */
	private STimeDay mEvtTime2;
	private ProgressBar progress_bar;
	private boolean isDownload = false;
	private long total = 0;
	public ImageButton btn_back;

	/**
	 * Size of the last decoded frame, updated by receiveFrameData; it drives the aspect-ratio
	 * maths in reScaleMonitor and the resolution label.
	 */
	private int mVideoHeight;
	private int mVideoWidth;

	private enum FrameMode {
		PORTRAIT, LANDSCAPE_ROW_MAJOR, LANDSCAPE_COL_MAJOR
	};

	/**
	 * isAllowback gates the back key and back button until the stream responds or 10 seconds pass.
	 * isPlaybackEnd is set when the device reports the recording ended, which makes the next play
	 * tap wait 2 seconds before restarting.
	 */
	public boolean isAllowback = false, isPlaybackEnd = false;

	private FrameMode mFrameMode = FrameMode.PORTRAIT;

	// UI
	private TextView txtEventType;
	private TextView txtEventTime;
	private TextView txtResolution;
	private TextView txtFrameRate;
	private TextView txtBitRate;
	private TextView txtFrameCount;
	private TextView txtIncompleteFrameCount;
	private ImageButton btnPlayPause;

	/**
	 * Detaches the monitor and, if a playback channel is open, sends a play-stop request and then
	 * stops listening, showing and the channel itself before clearing it. It then unregisters the
	 * listener so no more callbacks arrive, sets RESULT_OK with event_type, isLock, event_time2
	 * and event_uuid, and finishes after 200 ms with a slide-right animation. It can run more than
	 * once, for example from both onPause and onDestroy.
	 */
	private void quit() {
		if (monitor != null)
			monitor.deattachCamera();
		if (mCamera != null) {
			if (mPlaybackChannel >= 0) {
				mCamera.sendIOCtrl(
						Camera.DEFAULT_AV_CHANNEL,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_REQ,
						SMsgAVIoctrlPlayRecord.parseContent(mCameraChannel,
								AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0,
								mEvtTime2.toByteArray()));
				mCamera.stopListening(mPlaybackChannel);
				mCamera.stopShow(mPlaybackChannel);
				mCamera.stop(mPlaybackChannel);
				mPlaybackChannel = -1;
			}
			mCamera.unregisterIOTCListener(this);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("event_type", mEvtType);
		bundle.putBoolean("isLock", isLock);
		bundle.putByteArray("event_time2", mEvtTime2.toByteArray());
		bundle.putString("event_uuid", mEvtUUID);
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		PlaybackActivity.this.setResult(RESULT_OK, mIntent);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				PlaybackActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}, 200);
	}

	/**
	 * Sizes the hardware SurfaceView to the video's aspect ratio and pads its parent to centre it.
	 * Portrait: width is the screen width and height is scaled; for example, a 1080-wide screen
	 * and 1280x720 video give 1080*720/1280 = 607, clamped to mMiniMonitorHeight, and an 800 mini
	 * height gives a top pad of (800-607)/2 = 96. Landscape: if the view is already wider than the
	 * screen, it is fit to the width and centred vertically; otherwise it is fit to the height, so
	 * 1080 high with the same video gives 1920 wide and a side pad of 0.
	 */
	private void reScaleMonitor() {
		if (mVideoHeight == 0 || mVideoWidth == 0 || mMiniMonitorHeight == 0
				|| unavailable)
			return;

		Display display = getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		final int screenWidth = outSize.x;
		final int screenHeight = outSize.y;

		// The cast assumes the monitor is a SurfaceView, which holds for the hardware monitor
		// found in the portrait layout.
		final SurfaceView surfaceView = (SurfaceView) monitor;

		if (monitor != null) {
			monitor.callSurfaceChange();
		}

		if (surfaceView == null || layoutHardMonitor == null)
			return;

		if (screenHeight >= screenWidth) {
			mFrameMode = FrameMode.PORTRAIT;
			// Width and height are written straight into the existing LayoutParams; they only take
			// effect when setLayoutParams runs at the end on the UI thread.
			surfaceView.getLayoutParams().width = screenWidth;
			surfaceView.getLayoutParams().height = (int) ((float) (screenWidth
					* mVideoHeight) / mVideoWidth);
			if (mMiniMonitorHeight < surfaceView.getLayoutParams().height) {
				surfaceView.getLayoutParams().height = mMiniMonitorHeight;
			}

			// center monitor vertically in LinearLayout
			final int scrollViewHeight = surfaceView.getLayoutParams().height;
			handler.post(new Runnable() {
				@Override
				public void run() {
					layoutHardMonitor.setPadding(0, (mMiniMonitorHeight
							- scrollViewHeight) / 2, 0, 0);
				}
			});
		} else {
			if (surfaceView.getLayoutParams().width > screenWidth) {
				mFrameMode = FrameMode.LANDSCAPE_COL_MAJOR;
				surfaceView.getLayoutParams().width = screenWidth;
				surfaceView.getLayoutParams().height = (int) ((float) (screenWidth
						* mVideoHeight) / mVideoWidth);

				// center monitor vertically in LinearLayout
				final int scrollViewHeight = surfaceView.getLayoutParams().height;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The platform status_bar_height dimension is looked up by name; if it is
						// missing, the id is 0 and the bar height counts as 0.
						int id = getResources().getIdentifier(
								"status_bar_height", "dimen", "android");
						int barHeight = 0;
						if (id > 0)
							barHeight = getResources()
									.getDimensionPixelSize(id);
						layoutHardMonitor.setPadding(0,
								(screenHeight - (barHeight + scrollViewHeight))
										/ 2, 0, 0);
					}
				});
			} else {
				mFrameMode = FrameMode.LANDSCAPE_ROW_MAJOR;
				surfaceView.getLayoutParams().height = screenHeight;
				surfaceView.getLayoutParams().width = (int) ((float) (screenHeight
						* mVideoWidth) / mVideoHeight);

				// center monitor horizontally in LinearLayout
				final int scrollViewWidth = surfaceView.getLayoutParams().width;
				handler.post(new Runnable() {
					@Override
					public void run() {
						int id = getResources().getIdentifier(
								"status_bar_height", "dimen", "android");
						int barHeight = 0;
						if (id > 0)
							barHeight = getResources()
									.getDimensionPixelSize(id);
						layoutHardMonitor.setPadding(
								(screenWidth - scrollViewWidth) / 2, 0, 0, 0);
					}
				});
			}
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				surfaceView.setLayoutParams(surfaceView.getLayoutParams());
			}
		});
	}

	/**
	 * Rebuilds the full-screen landscape view with the action bar hidden and the screen kept on.
	 * The statistics TextViews are set to null because this layout lacks them, so handler's null
	 * checks skip them. Playback is restarted when stopped or paused, and the monitor is attached
	 * only if a playback channel is already known.
	 */
	private void setupViewInLandscapeLayout(boolean isSoft) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.playback_landscape);
		getActionBar().hide();

		txtEventType = null;
		txtEventTime = null;
		txtResolution = null;
		txtFrameRate = null;
		txtBitRate = null;
		txtFrameCount = null;
		txtIncompleteFrameCount = null;

		layoutSoftMonitor = (LinearLayout) findViewById(R.id.layoutSoftMonitor);
		layoutHardMonitor = (LinearLayout) findViewById(R.id.layoutHardMonitor);
		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

		// start play back
		if (mCamera != null
				&& (mMediaState == MEDIA_STATE_PAUSED || mMediaState == MEDIA_STATE_STOPPED)) {
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_REQ,
					SMsgAVIoctrlPlayRecord.parseContent(mCameraChannel,
							AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START, 0,
							mEvtTime2.toByteArray()));
			mMediaState = MEDIA_STATE_OPENING;
			if (btnPlayPause != null) {
				btnPlayPause.setBackgroundResource(R.drawable.btn_play);
				btnPlayPause.setEnabled(false);
			}
		}

		if (isSoft == SOFTWARE_DECODE) {
			layoutSoftMonitor.setVisibility(View.VISIBLE);
			layoutHardMonitor.setVisibility(View.GONE);
			monitor = (IMonitor) findViewById(R.id.softMonitor);
		} else {
			layoutSoftMonitor.setVisibility(View.GONE);
			layoutHardMonitor.setVisibility(View.VISIBLE);
			monitor = (IMonitor) findViewById(R.id.hardMonitor);
		}

		// With no channel yet, the monitor is attached later by handler when the play-start
		// response arrives.
		if (mPlaybackChannel >= 0) {
			monitor.enableDither(mCamera.mEnableDither);
			monitor.attachCamera(mCamera, mPlaybackChannel);
			monitor.setMaxZoom(5.0F);
			monitor.SetOnMonitorClickListener(this);
		}
	}

	/**
	 * Builds the portrait view: a custom title bar whose back button stays disabled for 10 seconds
	 * or until stream info arrives, the event type and time, statistics labels, and the play/pause
	 * and lock buttons. It sends play-start only when the state is stopped, and on the hardware
	 * path it waits for layout measurement before sizing the SurfaceView.
	 */
	private void setupViewInPortraitLayout(boolean isSoft) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The action bar custom view is set before setContentView, and bar_text and bar_left_ibtn
		// are looked up through it.
		android.app.ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.tutk_titlebar);
		TextView view = (TextView) findViewById(R.id.bar_text);
		view.setText(getString(R.string.dialog_Playback));
		getActionBar().show();
		view.setTextColor(getResources().getColor(R.color.app_title));
		btn_back = (ImageButton) findViewById(R.id.bar_left_ibtn);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setEnabled(false);
		isAllowback = false;
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quit();
			}
		});
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				isAllowback = true;
				btn_back.setEnabled(true);
			}
		}, 10000);

		setContentView(R.layout.tutk_playback_portrait);
		// start play back
		if (mCamera != null && mMediaState == MEDIA_STATE_STOPPED) {

			// If the camera channel is not connected, the user gets a dialog and a toast, but the
			// start request is still sent.
			boolean p2pflage = true;
			boolean pppflage = true;
			p2pflage = mCamera.isChannelConnected(mCameraChannel);
			pppflage = mCamera.isSessionConnected();
			Log.i("Zed", " channelConnected == " + p2pflage);
			Log.i("Zed", " sessionConnected == " + pppflage);
			if (p2pflage == false) {
				showDlg(PlaybackActivity.this
						.getString(R.string.tutk_palyback_point));
				Toast.makeText(PlaybackActivity.this,
						PlaybackActivity.this
								.getString(R.string.tutk_palyback_point),
						Toast.LENGTH_SHORT).show();
			}
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_REQ,
					SMsgAVIoctrlPlayRecord.parseContent(mCameraChannel,
							AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START, 0,
							mEvtTime2.toByteArray()));
			mMediaState = MEDIA_STATE_OPENING;
			if (btnPlayPause != null) {
				btnPlayPause.setBackgroundResource(R.drawable.btn_play);
				btnPlayPause.setEnabled(false);
			}

		}
		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
		txtEventType = (TextView) findViewById(R.id.txtEventType);
		txtEventTime = (TextView) findViewById(R.id.txtEventTime);
		txtResolution = (TextView) findViewById(R.id.txtResolution);
		txtFrameRate = (TextView) findViewById(R.id.txtFrameRate);
		txtBitRate = (TextView) findViewById(R.id.txtBitRate);
		txtFrameCount = (TextView) findViewById(R.id.txtFrameCount);
		txtIncompleteFrameCount = (TextView) findViewById(R.id.txtIncompleteFrameCount);
		btnPlayPause = (ImageButton) findViewById(R.id.btn_playpause);
		btnPlayPause.setOnClickListener(clickPlayPause);
		// The button shows the pause image while playback is starting or running; it stays
		// disabled until handler enables it.
		btnPlayPause.setBackgroundResource(R.drawable.btn_pause);

		txtEventType
				.setText(InitCamActivity.getEventType(this, mEvtType, false));
		txtEventTime.setText(mEvtTime2.getLocalTime());
		Log.d("shen", "**** " + mEvtTime2.getLocalTime());

		layoutSoftMonitor = (LinearLayout) findViewById(R.id.layoutSoftMonitor);
		layoutHardMonitor = (LinearLayout) findViewById(R.id.layoutHardMonitor);

		btn_lock = (ImageButton) findViewById(R.id.btn_lock);
		int resIdLock = isLock ? R.drawable.ic_lock_wh
				: R.drawable.tutk_btn_file_lock_enable;
		btn_lock.setBackgroundResource(resIdLock);
		// The lock button stays hidden until the first stream info message, which shows it only
		// for unlocked files.
		btn_lock.setVisibility(View.GONE);
		btn_lock.setOnClickListener(clicklock);
		Log.i("March debug", "File isLock " + isLock);

		if (isSoft == SOFTWARE_DECODE) {
			layoutSoftMonitor.setVisibility(View.VISIBLE);
			layoutHardMonitor.setVisibility(View.GONE);
			monitor = (IMonitor) findViewById(R.id.softMonitor);
		} else {
			layoutSoftMonitor.setVisibility(View.GONE);
			layoutHardMonitor.setVisibility(View.VISIBLE);
			monitor = (IMonitor) findViewById(R.id.hardMonitor);

			Display display = getWindowManager().getDefaultDisplay();
			Point outSize = new Point();
			display.getSize(outSize);
			int screenWidth = outSize.x;
			int screenHeight = outSize.y;

			final SurfaceView surfaceView = (SurfaceView) monitor;
			surfaceView.getLayoutParams().width = screenWidth;

			// wait until the layout has been measured, then fit the monitor into it
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The layout has no measured height until the first layout pass, so the
					// runnable posts itself again every 200 ms until the height is non-zero.
					if (layoutHardMonitor.getMeasuredHeight() == 0) {
						handler.postDelayed(this, 200);
					} else {
						mMiniMonitorHeight = layoutHardMonitor
								.getMeasuredHeight();
						surfaceView.getLayoutParams().height = layoutHardMonitor
								.getMeasuredHeight();
						surfaceView.setLayoutParams(surfaceView
								.getLayoutParams());
						reScaleMonitor();
					}
				}
			});
		}

		if (mPlaybackChannel >= 0) {
			monitor.enableDither(mCamera.mEnableDither);
			monitor.attachCamera(mCamera, mPlaybackChannel);
			monitor.SetOnMonitorClickListener(this);
			monitor.setMaxZoom(5.0F);
		}

	}

	/**
	 * With no playback channel, it sends play-start and moves to OPENING; after a reported end,
	 * the start is delayed by 2 seconds. With a channel open, it sends play-pause for both pausing
	 * and resuming, and the PAUSE response in handler flips between PLAYING and PAUSED.
	 */
	private OnClickListener clickPlayPause = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mPlaybackChannel < 0) {
				if (mCamera != null) {
					if (isPlaybackEnd) {
						if (btnPlayPause != null) {
							btnPlayPause.setEnabled(false);
						}
						if (btnPlayPause != null) {
							btnPlayPause.setBackgroundResource(R.drawable.btn_pause);
						}
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mCamera.sendIOCtrl(
										Camera.DEFAULT_AV_CHANNEL,
										AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_REQ,
										SMsgAVIoctrlPlayRecord.parseContent(
												mCameraChannel,
												AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START,
												0, mEvtTime2.toByteArray()));
								mMediaState = MEDIA_STATE_OPENING;
								
							}
						}, 2000);
					}else{
						mCamera.sendIOCtrl(
								Camera.DEFAULT_AV_CHANNEL,
								AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_REQ,
								SMsgAVIoctrlPlayRecord.parseContent(
										mCameraChannel,
										AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START,
										0, mEvtTime2.toByteArray()));
						mMediaState = MEDIA_STATE_OPENING;
						if (btnPlayPause != null) {
							btnPlayPause.setEnabled(false);
						}
					}
					Log.i("SmartDVR",
							"IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_REQ--->AVIOCTRL_RECORD_PLAY_START ");
				}
			} else {
				if (mCamera != null) {
					Log.i("SmartDVR",
							"IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_REQ--->AVIOCTRL_RECORD_PLAY_PAUSE ");
					mCamera.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_REQ,
							SMsgAVIoctrlPlayRecord.parseContent(mCameraChannel,
									AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE, 0,
									mEvtTime2.toByteArray()));
				}
				if (btnPlayPause != null) {
					btnPlayPause.setBackgroundResource(R.drawable.btn_pause);

				}

			}
		}
	};

	/**
	 * Main-thread dispatcher for everything the camera callbacks post. msg.what is either
	 * STS_CHANGE_CHANNEL_STREAMINFO, the lock response code, the play-control response type,
	 * STS_WAITING_SNAPSHOT, or a channel status forwarded by receiveChannelInfo; other codes fall
	 * through with no action.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			bundle.getInt("sessionChannel");
			// The first stream statistics mean frames are flowing, so the back button and
			// play/pause button are enabled here.
			if (msg.what == STS_CHANGE_CHANNEL_STREAMINFO) {
				int videoFPS = bundle.getInt("videoFPS");
				long videoBPS = bundle.getLong("videoBPS");
				int VideoFrameCount = bundle.getInt("frameCount");
				int IncompleteFrameCount = bundle
						.getInt("inCompleteFrameCount");

				if (btn_back != null) {
					btn_back.setEnabled(true);
				}
				isAllowback = true;
				if (btnPlayPause != null) {
					btnPlayPause.setEnabled(true);
				}
				if(btn_lock != null){
					btn_lock.setVisibility(isLock?View.GONE:View.VISIBLE);
				}
				if (txtResolution != null)
					txtResolution.setText("" + mVideoWidth + "x"
							+ mVideoHeight);
				if (txtFrameRate != null)
					txtFrameRate.setText("" + videoFPS);
				if (txtBitRate != null)
					txtBitRate.setText("" + videoBPS + "Kb");
				if (txtFrameCount != null)
					txtFrameCount.setText("" + VideoFrameCount);
				if (txtIncompleteFrameCount != null)
					txtIncompleteFrameCount.setText("" + IncompleteFrameCount);
			} else if (msg.what == 1849) {
				// lock file response
				if (data.length < 8)
					return;
				// A first little-endian int of 0 is treated as a successful lock: the button is
				// hidden and isLock becomes true so quit returns it.
				int cmd = Packet.byteArrayToInt_Little(data, 0);
				if (cmd == 0) {
					btn_lock.setVisibility(View.GONE);
					isLock = true;
					Toast.makeText(PlaybackActivity.this,
							PlaybackActivity.this.getString(R.string.txt_success_lock), Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP) {
				// The response payload holds the command at byte 0 and its result at byte 4, both
				// little-endian ints.
				int cmd = Packet.byteArrayToInt_Little(data, 0);
				int result = Packet.byteArrayToInt_Little(data, 4);
				switch (cmd) {
				case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START:
					System.out.println("AVIOCTRL_RECORD_PLAY_START");
					// Starts are ignored unless a start request is outstanding, so a late or
					// repeated start response cannot open a second channel.
					if (mMediaState == MEDIA_STATE_OPENING) {
						// playback success
						if (result >= 0 && result <= 31) {
							mPlaybackChannel = result;
							isPlaybackEnd = false;
							mMediaState = MEDIA_STATE_PLAYING;
							if (mCamera != null) {
								Log.i("SmartDVR",
										"IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP--->AVIOCTRL_RECORD_PLAY_START "
												+ mPlaybackChannel);
								mCamera.start(mPlaybackChannel, mViewAcc,
										mViewPwd);
								mCamera.startShow(mPlaybackChannel, false,
										unavailable, false);
								mCamera.startListening(mPlaybackChannel,
										mIsListening);

								monitor.enableDither(mCamera.mEnableDither);
								monitor.attachCamera(mCamera,
										mPlaybackChannel);
								monitor.setMaxZoom(5.0f);
								monitor.SetOnMonitorClickListener(PlaybackActivity.this);								
								monitor.setMediaCodecListener(PlaybackActivity.this);
							}
							if (btnPlayPause != null) {
								btnPlayPause
										.setBackgroundResource(R.drawable.btn_pause);
							}
						} else if (result == 33) {
							if (btn_back != null) {
								btn_back.setEnabled(true);
							}
							isAllowback = true;
							Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(
									PlaybackActivity.this,
									getString(R.string.txt_error_play),
									getString(R.string.ok));
							dialog.setCancelable(false);
							dialog.getWindow().setWindowAnimations(
									R.style.setting_dailog_animstyle);
							dialog.show();
							Custom_Ok_Dialog.registDialogListener(new DialogListener() {

								@Override
								public void click(int witch) {
									quit();
								}
							});
						} else {
							showDlg(getText(
									R.string.tips_play_record_failed)
									.toString());
							Toast.makeText(PlaybackActivity.this,
									getText(R.string.tips_play_record_failed),
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE:
					System.out.println("AVIOCTRL_RECORD_PLAY_PAUSE");
					if (mPlaybackChannel >= 0 && mCamera != null) {
						Log.i("SmartDVR",
								"IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP--->AVIOCTRL_RECORD_PLAY_PAUSE ");

						// The device confirms both pause and resume with PAUSE, so the state
						// toggles here and the monitor is detached while paused and reattached on
						// resume.
						if (mMediaState == MEDIA_STATE_PAUSED) {
							mMediaState = MEDIA_STATE_PLAYING;
							if (btnPlayPause != null)
								btnPlayPause
										.setBackgroundResource(R.drawable.btn_pause);
						} else if (mMediaState == MEDIA_STATE_PLAYING) {
							mMediaState = MEDIA_STATE_PAUSED;
							if (btnPlayPause != null) {
								btnPlayPause
										.setBackgroundResource(R.drawable.btn_play);
							}

						}
						if (monitor != null) {
							if (mMediaState == MEDIA_STATE_PAUSED)
								monitor.deattachCamera();
							else {
								monitor.enableDither(mCamera.mEnableDither);
								monitor.attachCamera(mCamera,
										mPlaybackChannel);
							}
						}

						if(btnPlayPause != null){
							btnPlayPause.setEnabled(true);
						}
					}
					break;
				// The device stopped playback: the channel is torn down, the state returns to
				// STOPPED, and the button shows play so a tap will send a new start.
				case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP:
					System.out.println("AVIOCTRL_RECORD_PLAY_STOP");
					if (mPlaybackChannel >= 0 && mCamera != null) {
						Log.i("SmartDVR",
								"IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP--->AVIOCTRL_RECORD_PLAY_STOP ");
						mCamera.stopListening(mPlaybackChannel);
						mCamera.stopShow(mPlaybackChannel);
						mCamera.stop(mPlaybackChannel);
					
						if (monitor != null)
							monitor.deattachCamera();
					}

					mPlaybackChannel = -1;
					mMediaState = MEDIA_STATE_STOPPED;
					if (btnPlayPause != null) {
						btnPlayPause.setBackgroundResource(R.drawable.btn_play);

					}
					if(btnPlayPause != null){
						btnPlayPause.setEnabled(true);
					}
					break;
				case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END:
					System.out.println("AVIOCTRL_RECORD_PLAY_END");
					mMediaState = MEDIA_STATE_STOPPED;
					isPlaybackEnd = true;
					if (mPlaybackChannel >= 0 && mCamera != null) {
						Log.i("SmartDVR",
								"IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP--->AVIOCTRL_RECORD_PLAY_END ");
						mCamera.sendIOCtrl(
								Camera.DEFAULT_AV_CHANNEL,
								AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_REQ,
								SMsgAVIoctrlPlayRecord.parseContent(
										mCameraChannel,
										AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0,
										mEvtTime2.toByteArray()));
						// The channel is copied and the field cleared before teardown, so any
						// frames that arrive meanwhile no longer match mPlaybackChannel in
						// receiveFrameData.
						int channel = mPlaybackChannel;
						mPlaybackChannel = -1;
						mCamera.stopListening(channel);
						mCamera.stopShow(channel);
						mCamera.stop(channel);

						if (monitor != null)
							monitor.deattachCamera();
					}

					Toast.makeText(
							PlaybackActivity.this,
							getText(R.string.tips_play_record_end),
							Toast.LENGTH_LONG).show();
					mPlaybackChannel = -1;
					if (btnPlayPause != null) {
						btnPlayPause.setBackgroundResource(R.drawable.btn_play);
					}
					break;
				default:
					break;
				}
			} else if (msg.what == STS_WAITING_SNAPSHOT) {
				// Channel 0 and the -1 value used when no channel is open are both skipped here.
				if (imagepath != null && mPlaybackChannel > 0)
					mCamera.setSnapshot(PlaybackActivity.this, mPlaybackChannel,
							imagepath);
			} 
			super.handleMessage(msg);
		}
	};

	/**
	 * If the session is connected and the file is not yet locked, it sends a lock request for the
	 * event time; the reply comes back through handler. Otherwise, including when the file is
	 * already locked, it shows a device-offline dialog.
	 */
	public OnClickListener clicklock = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mCamera != null && mCamera.isSessionConnected() && !isLock) {
				btn_lock.setBackgroundResource(R.drawable.ic_lock_bl);
				// lock file request
				mCamera.sendIOCtrl(
						Camera.DEFAULT_AV_CHANNEL,
						1848,
						CustomCommand.SMsgAVIoctrlLockReq.parseContent(
								0, (byte) 0, mEvtTime2.toByteArray()));
			} else {
				Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(
						PlaybackActivity.this,
						getString(R.string.txt_device_offline),
						getString(R.string.ok));
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setWindowAnimations(
						R.style.setting_dailog_animstyle);
				dialog.show();
			}
		}
	};

	/**
	 * The monitor is detached first because the setup methods replace the content view and attach
	 * the new monitor. The layout for the new orientation is then rebuilt using the current decode
	 * choice.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

		if (monitor != null)
			monitor.deattachCamera();

		Configuration configuration = getResources().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (unavailable)
				setupViewInLandscapeLayout(SOFTWARE_DECODE);
			else
				setupViewInLandscapeLayout(HARDWARE_DECODE);
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (unavailable)
				setupViewInPortraitLayout(SOFTWARE_DECODE);
			else
				setupViewInPortraitLayout(HARDWARE_DECODE);
		}
	}

	/**
	 * Reads every event and login value from the extras and falls back to defaults when there are
	 * none. It takes the first camera in LiveViewActivity.CameraList, not one found by mDevUUID,
	 * and picks the layout from the display rotation, treating 0 and 180 degrees as portrait.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tutk_playback_portrait);
		Bundle bundle = this.getIntent().getExtras();

		mDevUUID = (bundle != null) ? bundle.getString("dev_uuid") : "";
		mDevNickname = (bundle != null) ? bundle.getString("dev_nickname") : "";

		mCameraChannel = (bundle != null) ? bundle.getInt("camera_channel")
				: -1;
		mViewAcc = (bundle != null) ? bundle.getString("view_acc") : "";
		mViewPwd = (bundle != null) ? bundle.getString("view_pwd") : "";

		mEvtType = (bundle != null) ? bundle.getInt("event_type") : -1;
		mEvtUUID = (bundle != null) ? bundle.getString("event_uuid") : null;
		mEvtTime2 = (bundle != null) ? new STimeDay(
				bundle.getByteArray("event_time2")) : null;
		isLock = (bundle != null) ? bundle.getBoolean("isLock") : false;
		filePath = (bundle != null) ? bundle.getString("filepath") : null;
		imagepath = (bundle != null) ? bundle.getString("imagepath") : null;
		Log.i("Zed ", "Name " + filePath + " imagepath " + imagepath);
		Log.i("Zed ", "mCameraChannel === " + mCameraChannel);

		mCamera = LiveViewActivity.CameraList.get(0);

		// Registering here is what routes the receive* callbacks into handler; quit unregisters.
		if (mCamera != null) {
			mCamera.registerIOTCListener(this);
			mCamera.resetEventCount();
			mCamera.mIsShowInLiveView = true;
		} else {
			quit();
		}

		int ori = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getOrientation();

		if (ori == Surface.ROTATION_0 || ori == Surface.ROTATION_180) {
			setupViewInPortraitLayout(unavailable);
		} else {
			setupViewInLandscapeLayout(unavailable);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		quit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends playback right away, so a paused activity never keeps the
		// playback channel open.
		quit();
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
	 * While isAllowback is false, the back key is consumed and nothing happens; otherwise quit
	 * runs before the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:		
			if (!isAllowback)
				return true;
			quit();
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Statistics for the camera are forwarded to handler, whose first such message also unlocks
	 * the UI.
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putInt("videoFPS", frameRate);
			bundle.putLong("videoBPS", bitRate);
			bundle.putInt("frameCount", frameCount);
			bundle.putInt("inCompleteFrameCount", incompleteFrameCount);

			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int arg1) {
	}

	/**
	 * The channel status itself becomes msg.what, so it reaches the same switch as the IO control
	 * types.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int arg1, int status) {
		if (mCamera == camera) {

			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", arg1);

			Message msg = handler.obtainMessage();
			msg.what = status;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
			boolean isIframe, int codecId) {
	}

	/**
	 * Called for every decoded frame. The first frame schedules the snapshot 100 ms later. Frames
	 * from the open playback channel hide the progress bar on the UI thread and record the video
	 * size used by reScaleMonitor.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean isIframe) {
		if (!isWatingSapshot) {
			isWatingSapshot = true;
			handler.sendMessageDelayed(handler
					.obtainMessage(STS_WAITING_SNAPSHOT), 100);
		}

		if (mCamera == camera && avChannel == mPlaybackChannel && bmp != null) {
			if (progress_bar.getVisibility() == View.VISIBLE) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress_bar.setVisibility(View.GONE);
					}
				});
			}

			mVideoWidth = bmp.getWidth();
			mVideoHeight = bmp.getHeight();
		}
	}

	/**
	 * Wraps each control response and its raw bytes in a new Message for handler.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		if (mCamera == camera) {
			// bundle data
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);

			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void monitorIsReady() {
	}

	@Override
	public void Unavailable() {
	}

	@Override
	public void ReturnScaleLevel(float level) {
	}

	@Override
	public void zoomSurface(float level) {
	}

	@Override
	public void OnClick() {

	}

	/**
	 * Does nothing once the activity is finishing, so no dialog is attached to a closing window;
	 * otherwise it shows a non-cancellable OK dialog on the UI thread.
	 */
	private void showDlg(final String alertResult) {
		if (PlaybackActivity.this.isFinishing() == false)
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(
							PlaybackActivity.this,
							alertResult,
							getText(R.string.ok).toString(),
							1);
					dialog.setCanceledOnTouchOutside(false);
					dialog.getWindow().setWindowAnimations(
							R.style.setting_dailog_animstyle);
					dialog.show();

				}
			});

	}
	
	
	
}
