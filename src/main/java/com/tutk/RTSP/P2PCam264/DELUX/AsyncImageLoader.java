/*
 * Loads event thumbnails away from the calling thread and hands them back through callbacks.
 * display tags an ImageView with its url and calls requestImage, which returns a live cached
 * bitmap at once or queues a LoadTask and notifies the one worker thread that the constructor
 * starts. The worker takes tasks oldest first, reads each thumbnail from the local folder or
 * downloads and saves it, caches a soft reference to it, and posts the task to the handler, which
 * runs its callback. pause, resume and stop steer the worker through the running flag, the waiting
 * flag and the worker's monitor.
 */
package com.tutk.RTSP.P2PCam264.DELUX;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.tortetec.util.Util;
import com.tutk.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsyncImageLoader {
	private static final String TAG = "AsynImageLoader";

	public interface ImageCallback {
		public void onImageLoaded(String url, Bitmap drawable);
	}

	/**
	 * Volatile so the worker thread sees stop clear it. It is set before the thread starts.
	 */
	private volatile boolean running = false;

	private Map<String, SoftReference<Bitmap>> cache;

	/**
	 * The instance started as a thread in the constructor is the one whose monitor requestImage,
	 * resume and stop notify.
	 */
	LoaderWorker worker = new LoaderWorker();

	private WeakReference<EventListActivity> activityRef;

	/**
	 * Built without an explicit Looper, so it delivers on the thread that created the loader. It
	 * runs each finished task's callback with task.bitmap, which may be null.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			LoadTask task = (LoadTask) msg.obj;
			task.callback.onImageLoaded(task.url, task.bitmap);
		}

	};

	private class LoaderWorker implements Runnable {
		/**
		 * When true, the worker blocks on its own monitor at the top of its next loop until some
		 * notify arrives.
		 */
		private boolean waiting = false;

		/**
		 * Only sets the flag and sleeps the caller for 500 ms. A drain already in progress still
		 * runs to the end of the queue.
		 */
		public void pause() {
			Log.d(TAG, "setWait");
			waiting = true;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		public void resume() {
			Log.d(TAG, "setNotify");
			waiting = false;
		}

		@Override
		public void run() {
			// After each drain the worker waits unless tasks are queued or it is stopping.
			// requestImage, resume and stop notify it, and the thread exits once the flag is cleared.
			while (running) {
				if (waiting) {
					synchronized (this) {
						try {
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				while (taskQueue.size() > 0) {
					LoadTask task = taskQueue.remove(0);
					task.bitmap = getThumbnail(task.url, task.fileName);
					// A failed load is cached as a reference to null. The next request drops that
					// entry and queues the download again.
					cache.put(task.url, new SoftReference<Bitmap>(task.bitmap));
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.obj = task;
						handler.sendMessage(msg);
					}
				}
				// Checking the queue while holding the monitor that requestImage notifies under
				// means a task added before that notify is either seen here or wakes the wait, so
				// no wakeup is lost.
				synchronized (this) {
					try {
						if (running && taskQueue.isEmpty()) {
							this.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	private List<LoadTask> taskQueue;

	public AsyncImageLoader(EventListActivity activity) {
		this.activityRef = new WeakReference<EventListActivity>(activity);
		cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		taskQueue = Collections.synchronizedList(new ArrayList<LoadTask>());
		running = true;
		worker = new LoaderWorker();
		new Thread(worker).start();
	}

	class LoadTask {
		String url;
		String fileName;
		Bitmap bitmap;
		ImageCallback callback;

		/**
		 * Equality is by url only, so taskQueue.contains rejects a second request for a queued url
		 * even if its file name or callback differs. The first task's callback is the one that
		 * runs.
		 */
		@Override
		public boolean equals(Object o) {
			LoadTask task = (LoadTask) o;
			return task.url.equals(this.url);
		}

	}

	// Uses the locally cached thumbnail if present, otherwise downloads it
	public static Bitmap getThumbnail(String url, String fileName) {

		File mFile = new File(Util.local_thumbnail_path + "/" + fileName);
		Log.d("loadDrawable", "File:" + mFile.getAbsolutePath() + " ,exists: "
				+ mFile.exists());
		// On a miss the download also writes the file, so later calls decode it locally with an 84
		// by 84 target.
		if (!mFile.exists()) {
			// download image here;
			Bitmap bm = downloadThumbnail(url, fileName);
			return bm;
		} else {
			Log.d(TAG, "ImageUtil ..");
			Bitmap bm = ImageUtil.decodeSampledBitmap(mFile.getAbsolutePath(), 84.0F, 84.0F);
			return bm;
		}
	}

	/**
	 * The tag check runs at delivery. If display was since called on this view with another url,
	 * the late result is dropped. A null bitmap is still set, which clears the view.
	 */
	private ImageCallback createCallback(final ImageView view) {
		return new ImageCallback() {
			@Override
			public void onImageLoaded(String url, final Bitmap bitmap) {
				if (url.equals(view.getTag().toString())) {
					EventListActivity activity = activityRef.get();
					if (!activity.isFinishing()) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								view.setImageBitmap(bitmap);
							}
						});
					}
				}
			}

		};

	}

	/**
	 * Waits 300 ms, then requests the url with the command query appended. On status 200 with a
	 * decodable stream it saves a JPEG at quality 100 under fileName and returns the bitmap. Any
	 * other outcome returns null and saves nothing.
	 */
	private static Bitmap downloadThumbnail(String url, String fileName) {
		HttpURLConnection conn = null;
		Bitmap bitmap = null;

		try {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			File file = new File(Util.local_thumbnail_path, fileName);

			URL getUrl = new URL(url + "?custom=1&cmd=4001");

			conn = (HttpURLConnection) getUrl.openConnection();

			int statusCode = conn.getResponseCode();
			Log.d(TAG, "statusCode " + statusCode);
			if (statusCode == 200) {
				InputStream is = conn.getInputStream();
				Log.d(TAG, "inputStream " + is);
				if (is != null) {
					bitmap = BitmapFactory.decodeStream(is);
					if (bitmap == null) {
						return null;
					}

					FileOutputStream fos = new FileOutputStream(file);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
					} finally {
						fos.close();
					}
					Log.d(TAG, "bitmap " + bitmap);
					return bitmap;
				}
				Log.d(TAG, "bitmap null");
			}
		} catch (Exception e) {
			if (conn != null) {
				conn.disconnect();
			}
			Log.d(TAG, "bitmap null");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}

		}

		return null;
	}

	/**
	 * Returns a bitmap only for a cache hit whose soft reference is still live. Otherwise it
	 * returns null and the image arrives later through the callback.
	 */
	public Bitmap requestImage(String url, String fileName, ImageCallback callback) {

		if (cache.containsKey(url)) {
			Bitmap bitmap = cache.get(url).get();
			if (bitmap != null) {
				Log.i(TAG, "return image in cache" + url);
				return bitmap;

			} else {
				cache.remove(url);
				Log.i("######################", "bitmap == null");
			}
		}
		// This is normally true here. It is false only if the worker cached this url between the
		// two checks, and then nothing is queued.
		if (!cache.containsKey(url)) {
			LoadTask task = new LoadTask();
			task.fileName = fileName;
			task.url = url;
			task.callback = callback;
			Log.i(TAG, "new Task ," + url);
			if (!taskQueue.contains(task)) {
				taskQueue.add(task);
				synchronized (worker) {
					worker.notify();
				}
			}
		}

		return null;
	}

	/**
	 * The worker exits at its next loop check. A drain already under way finishes the whole queue
	 * first.
	 */
	public void stop() {
		running = false;
		synchronized (worker) {
			worker.notify();
		}
	}

	/**
	 * The tag is set before the request so the callback's tag check matches this url.
	 */
	public void display(ImageView view, String url, String localPath) {
		view.setTag(url);
		Bitmap bitmap = requestImage(url, localPath, createCallback(view));
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}
	}

	public void pause() {
		worker.pause();
	}

	public void resume() {
		worker.resume();
		synchronized (worker) {
			worker.notify();
		}
	}
}
