/*
 * Plays one recorded event video from the camera's URL in a Vitamio VideoView, switching between a
 * portrait layout (title bar and lock button) and a full-screen landscape layout. The caller's
 * extras supply the URL, display name, lock flag and device file path. The back key and the
 * title-bar back button both hand lock, path and name back through setResult. Position and playing
 * state are kept in fields across pause/resume and rotation; each restart reloads the URL and
 * seeks to the saved point, and a prepared callback posts MSG_CHECK_PLAYING so the handler can
 * pause again if playback had been stopped. Locking sends a device command on a worker thread and
 * then plays the path the device returns.
 */
package com.tutk.RTSP.P2PCam264.DELUX;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class EventPlaybackActivity extends Activity implements WifiApCallback {
	/**
	 * Posted from the prepared callbacks in onResume and onConfigurationChanged so the handler
	 * applies the saved isPlaying state only once the stream is ready.
	 */
	private static final int MSG_CHECK_PLAYING = 10;
	
	private VideoView mVideoView;
	private MediaController mMediaController;
	public static final String TAG = "PlaybackActivity";
	private String videoPath;
	private String videoUrl;
	private String name;
	private ImageView lockButton;
	private ImageView downloadButton;
	private TextView eventTime;
	private ProgressBar mProgressBar;
	/**
	 * Lock state of the clip: read from the intent, set by a successful lock, and returned to the
	 * caller on exit.
	 */
	private boolean isLock=false;
	/**
	 * Captured in onPause, onUserLeaveHint and onConfigurationChanged; when false, the next
	 * MSG_CHECK_PLAYING pauses the restarted video.
	 */
	private boolean isPlaying=true;
	/**
	 * Milliseconds saved by onPause and onUserLeaveHint and used as the seek point in onResume.
	 */
	private long position = 0;
	private ImageButton backButton;
	private RelativeLayout mRelativeLayout;
    
    //判定是否继续播放
    private Handler mHandlerMessage = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				// Calls toString on obj, so every message 1 must carry an object.
				String str =  msg.obj.toString();
				Log.d(TAG, ""+str);
				// A message naming SocketHBModel with the word on ends playback with result code 1
				// and the SocketHBModel extra set to true; off changes nothing.
				if(Util.isContainExactWord(str, "SocketHBModel")){
					if (Util.isContainExactWord(str, "on")) {
						Intent i1 =new Intent();
						i1.putExtra("SocketHBModel", true);
						i1.setClass(EventPlaybackActivity.this, EventListActivity.class);
						setResult(1, i1);
						EventPlaybackActivity.this.finish();
					}else if (Util.isContainExactWord(str, "off")) {
					}
				}
				break;
			case MSG_CHECK_PLAYING:
				Log.d(TAG, "isPlaying = " + isPlaying);
				// Pauses only when the state captured before the restart was not playing; a video
				// that was playing keeps running.
				if (!isPlaying) {
					mVideoView.pause();
					isPlaying=false;
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
		
    //获取存储文件
	private Bitmap downloadThumbnail(String strUrl, String filename) {
		URL url = null;
		File myCaptureFile = new File(Util.local_thumbnail_path,filename);
		HttpURLConnection con = null;
		Bitmap bitmap = null;
		if (!(myCaptureFile.exists())) {
			if (isXmlResponse(strUrl)) {
				try {
					url = new URL(strUrl);
					con = (HttpURLConnection) url.openConnection();
					if (con.getResponseCode() == 200) {
						InputStream is = con.getInputStream();
						if (is != null) {
							bitmap = BitmapFactory.decodeStream(is);
							FileOutputStream out = new FileOutputStream(myCaptureFile);
							// Re-encodes the decoded image as JPEG at quality 100 before writing
							// the cache file.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
							out.close();
							return bitmap;
						}
					}
				} catch (Exception e) {
					con.disconnect();
					Log.e("ImageDownloader", "Error downloading image from " + strUrl);
				} finally {
					if (con != null)
						con.disconnect();
				}
				return null;
			}

			HttpGet get = new HttpGet(strUrl + "?custom=1&cmd=4001");
			HttpClient client = new DefaultHttpClient();
			HttpResponse response;
			try {
				response = client.execute(get);
				HttpEntity entity = response.getEntity();
				InputStream is;

				is = entity.getContent();
				if (is != null) {
					bitmap = BitmapFactory.decodeStream(is);
					if (bitmap != null) {
						FileOutputStream out = new FileOutputStream(myCaptureFile);
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
						} finally {
							out.close();
						}
					}
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	/**
	 * Sends the same query that downloadThumbnail uses and returns true only when the body text
	 * contains xml; an IOException yields false.
	 */
	private boolean isXmlResponse(String strUrl) {

		HttpGet get = new HttpGet(strUrl + "?custom=1&cmd=4001");
		boolean ret = false;
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		try {
			response = client.execute(get);
			HttpEntity entity = response.getEntity();
			String recv = EntityUtils.toString(entity, "UTF-8");
			if (recv.contains("xml")) {
				ret = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;

	}
	/**
	 * Moves a view from one full height of itself below its place up to its place over 500 ms;
	 * used when the landscape controller appears.
	 */
	public static TranslateAnimation createSlideUpAnimation() {

	    TranslateAnimation animation = new TranslateAnimation(
	        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
	    );
	    animation.setDuration(500);
	    return animation;
	}

	/**
	 * Reverse of the slide-up, from its place to one own height below over 500 ms; used when the
	 * controller hides.
	 */
	public static TranslateAnimation createSlideDownAnimation() {

	    TranslateAnimation animation = new TranslateAnimation(
	        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f
	    );
	    animation.setDuration(500);
	    return animation;
	}

    
    //初始化布局
	private void initVertical() {

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.tutk_titlebar);
		TextView text= (TextView)findViewById(R.id.bar_text);
		text.setText(getText(R.string.dialog_Playback));
		text.setTextColor(getResources().getColor(R.color.app_title));
		getActionBar().show();
		backButton = (ImageButton) findViewById(R.id.bar_left_ibtn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, " isLocking ");
			// Same result as the back key in onKeyDown, so the caller learns the current lock
			// state and the path, which a lock may have changed.
			Intent i1 =new Intent();
			i1.putExtra("lock", isLock);
			i1.putExtra("Fpath", videoPath);
			i1.putExtra("name", name);
			setResult(Activity.RESULT_OK, i1);
			EventPlaybackActivity.this.finish();
			EventPlaybackActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		setContentView(R.layout.playback_portrait);
		
		mVideoView = (VideoView) findViewById(R.id.softMonitor);
		mMediaController = (MediaController) findViewById(R.id.media);
        mMediaController.setHorizontal(true, true);
        mRelativeLayout= (RelativeLayout)findViewById(R.id.layout);
		eventTime = (TextView) findViewById(R.id.txtEventTime);
		eventTime.setText(name);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mProgressBar.setVisibility(View.GONE);
		lockButton = (ImageView) findViewById(R.id.btn_lock);
		// A clip that is already locked shows no lock button.
		lockButton.setVisibility(isLock? View.GONE : View.VISIBLE);
		lockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					String title = EventPlaybackActivity.this.getString(R.string.txt_video_lock);
					Custom_OkCancle_Dialog cstdialog = new Custom_OkCancle_Dialog(
							EventPlaybackActivity.this, title);
					cstdialog.setCanceledOnTouchOutside(false);
					cstdialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					cstdialog.show();
					cstdialog.SetDialogListener(new Custom_OkCancle_Dialog.OkCancelListener(){

						@Override
						public void onOk() {
							mProgressBar.setVisibility(View.VISIBLE);
							// This local shadows the position field; the worker restarts from it
							// whether the lock succeeds or fails.
							final long position = mVideoView.getCurrentPosition();
							mVideoView.pause();
							mVideoView.stopPlayback();
							
							new Thread(new Runnable() {
								
								@Override
								public void run() {
							String payloadString = null;
							ParseResult parseResult = null;
							try {
								// The device path is URL-encoded as ISO-8859-1 before being sent
								// as the command argument; if encoding throws, the payload stays
								// null.
								payloadString = URLEncoder.encode(videoPath,"ISO-8859-1");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
							String result = NovatekAPI.sendCommand(8011, new String[]{payloadString}, false);
							if (result != null) {
								parseResult = XmlParser.parse(new ByteArrayInputStream(result.getBytes()));
							}
							// Status "0" counts as success; a null reply, a failed parse or any
							// other status takes the else branch and replays the old URL.
							if (parseResult != null && parseResult.getStatus().equals("0")) {
						    	isLock=true;
						    	videoPath=parseResult.getString();
						    	
						    	String str1 = "A:";
						    	String str2 = "http://"+Util.getDeciceIP();
								String str3 = videoPath.replace(str1, str2);
								videoUrl = str3.replace("\\", "/");
								
								// Waits two seconds before replaying the new URL.
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								// View updates and playback must run on the UI thread, not on this
								// worker.
								EventPlaybackActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(EventPlaybackActivity.this, EventPlaybackActivity.this.getString(R.string.txt_success_lock), Toast.LENGTH_SHORT).show();
										lockButton.setVisibility(View.GONE);
										mProgressBar.setVisibility(View.GONE);
										mVideoView.setVideoPath(videoUrl);
										// Start playback from lock position.
										mVideoView.seekTo(position);
										mVideoView.start();
									}
								});
						    	
							} else {
								EventPlaybackActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mProgressBar.setVisibility(View.GONE);
										mVideoView.setVideoPath(videoUrl);
										mVideoView.seekTo(position);
										mVideoView.start();
									}
								});
							}
								}
							}).start();
							
							}

						@Override
						public void onCancel() {
							lockButton.setVisibility(View.VISIBLE);
							mProgressBar.setVisibility(View.GONE);
						}
					});
			}
		});

		downloadButton = (ImageView) findViewById(R.id.btn_download);
	}
    //初始化横屏布局
	private void initLandscape() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.rtsp_playback_landscape);
		getActionBar().hide();
		mVideoView = (VideoView) findViewById(R.id.softMonitor);
		mMediaController = (MediaController) findViewById(R.id.media);
        mMediaController.setHorizontal(true, false);
        // These listeners read mRelativeLayout only when they fire, so they use the view assigned
        // below from this layout.
        mMediaController.setOnHiddenListener(new MediaController.OnHiddenListener() {
			
			@Override
			public void onHidden() {
				mRelativeLayout.setAnimation(createSlideDownAnimation());
				mRelativeLayout.setVisibility(View.GONE);
			}
		});
        mMediaController.setOnShownListener(new MediaController.OnShownListener() {
			
			@Override
			public void onShown() {
				mRelativeLayout.setAnimation(createSlideUpAnimation());
				mRelativeLayout.setVisibility(View.VISIBLE);
			}
		});
        mRelativeLayout =(RelativeLayout) findViewById(R.id.layout);
		lockButton = (ImageView) findViewById(R.id.btn_lock);
		lockButton.setVisibility(View.GONE);
	}
	/**
	 * 切换横屏竖屏
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Position and playing state are read before the layout is rebuilt, because the init
		// methods replace mVideoView with a new view.
		long timesnap=mVideoView.getCurrentPosition();
		isPlaying=mVideoView.isPlaying();
		Log.e(TAG, "ConfigurationChanged position = " + timesnap+",isPlaying = "+isPlaying);
		Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		// Any other orientation value keeps the current layout but still restarts playback below.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {

			// 横屏

			initLandscape();

		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {

			// 竖屏

			initVertical();

		}
			
			Log.e(TAG+"url", videoUrl);
			mVideoView.setVideoPath(videoUrl);
			mVideoView.seekTo(timesnap);
			mVideoView.setMediaController(mMediaController);
			mVideoView.requestFocus();
			Log.d(TAG, "mVideoView.start()");
			mVideoView.start();
			// Once prepared, speed is set to 1.0 and MSG_CHECK_PLAYING lets the handler re-pause a
			// video that was paused before rotation.
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.setPlaybackSpeed(1.0f);
					Log.d(TAG, "setOnPreparedListener");
					mHandlerMessage.obtainMessage(MSG_CHECK_PLAYING).sendToTarget();
				}
			});
			// 当播放完毕之后回到初始位置
			mMediaController
					.setOnPlayFinishListener(new MediaController.OnPlayFinishListener() {

						@Override
						public void onPlayFinish() {
							mVideoView.seekTo(0);
						}
					});

	}
	/**
	 * 界面初始化
	 */
	public void onCreate(Bundle savedInstanceState) {
		// Reads the extras and registers this activity for Wi-Fi AP callbacks and the handler with
		// SocketHBModel. It then builds the layout for the current rotation; playback starts in
		// onResume.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_portrait);      
		Vitamio.isInitialized(getApplicationContext()); 
        Bundle bundle = this.getIntent().getExtras();
        
        videoUrl = bundle.getString("url");
        bundle.getLong("event_time");
        name = bundle.getString("name");
        isLock = bundle.getBoolean("lock");
        videoPath=bundle.getString("Fpath");
        WiFiApService.setWifiApCallback(this);
        SocketHBModel.getSingleton().setEventHandler(mHandlerMessage);
        
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
        int rotation = wm.getDefaultDisplay().getOrientation();  
        // Rotation values 0 and 2 choose the portrait layout; any other value chooses landscape.
        if (rotation == 0 || rotation == 2) {  
        	initVertical();

        } else {
        	initLandscape();
        }

	}
    //思出退出页面
	protected void onUserLeaveHint() {
		Log.d("aeon", "onUserLeaveHint");
		super.onUserLeaveHint();
		// Saves the spot when the user leaves for another app, as onPause also does.
		position = mVideoView.getCurrentPosition();
		isPlaying=mVideoView.isPlaying();
		Log.e(TAG, "onUserLeaveHint position = " + position+",isPlaying = "+isPlaying);
	}
	//监听 点击返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returns lock state, current path and name with RESULT_OK, then finishes with a
			// slide-out to the right.
			Intent i1 =new Intent();
			i1.putExtra("lock", isLock);
			i1.putExtra("Fpath", videoPath);
			i1.putExtra("name", name);
			setResult(Activity.RESULT_OK, i1);
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Captured before stopPlayback releases the source, so onResume can seek back to this
		// point.
		position = mVideoView.getCurrentPosition();
		isPlaying=mVideoView.isPlaying();
		Log.e(TAG, "onPause position = " + position+",isPlaying = "+isPlaying);
		/*
		 * 调用 stopPlayback() ，将视频源（视频地址或本地路径）置零并释放相关资源。
		 */
		mVideoView.stopPlayback();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The thumbnail is fetched off the main thread, so onResume does not wait for it.
		Thread thread = new Thread(new Runnable() { 
            @Override 
            public void run() { 
            	// The file name is the clip name plus .jpg, so a cached thumbnail under that name
            	// means no new download.
            	downloadThumbnail(videoUrl, name+".jpg"); 
            } 
        }); 
        thread.start(); 
		Log.e(TAG+"url", videoUrl);
		Log.e(TAG, "position = " + position+",isPlaying = "+isPlaying);
		// Reloads the URL, which a lock may have changed, and resumes from the saved position.
		mVideoView.setVideoPath(videoUrl);
		mVideoView.seekTo(position);
		mVideoView.setMediaController(mMediaController);
		mVideoView.requestFocus();
		Log.d(TAG, "mVideoView.start()");
		mVideoView.start();
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setPlaybackSpeed(1.0f);
				Log.d(TAG, "setOnPreparedListener");
				mHandlerMessage.obtainMessage(MSG_CHECK_PLAYING).sendToTarget();
			}
		});
		// 当播放完毕之后回到初始位置
		mMediaController.setOnPlayFinishListener(new MediaController.OnPlayFinishListener() {

			@Override
			public void onPlayFinish() {
				mVideoView.seekTo(0);
			}
		});
		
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
	public void onDeviceConnect() {
		// Called through WifiApCallback when the device connects; after NVTKitModel.changeMode(2)
		// it seeks the video to its own current position.
		NVTKitModel.changeMode(2);
		long timesnap = mVideoView.getCurrentPosition();
		mVideoView.seekTo(timesnap);
	}
}
