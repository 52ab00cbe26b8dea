/*
 * Queues thumbnail downloads and runs them one at a time in a worker loop. Each image is saved as
 * a JPEG under Util.local_thumbnail_path, and the bitmap, or a placeholder, is posted to its
 * ImageView on the UI thread. Callers enqueue with addImageDown from any thread, run the loop on a
 * background thread and stop it with setIsEnd. The volatile flags isEnd and isLock are the only
 * handshake between them: run clears isLock when it finds the queue empty, and setIsEnd reads it
 * to decide whether to wait.
 */
package com.tortetec.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.tortetec.util.Util;
import com.tutk.Kalay.module.rtsp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImageDownloaderThread implements Runnable{
	/**
	 * Synchronized so addImageDown, setIsEnd and run can each touch it, but a check followed by a
	 * remove still needs an explicit lock on the list.
	 */
	List<ImageDate> list=Collections.synchronizedList(new ArrayList<ImageDate>());
	Activity context;
	/**
	 * True while the worker may be handling an item. run sets it false only when it finds the
	 * queue empty or leaves the loop.
	 */
	private volatile boolean isLock=true;
	private volatile boolean isEnd=false;
	public ImageDownloaderThread(Activity ctx){
		context=ctx;
	}
	
	/**
	 * Fetches the thumbnail URL once and returns true only if the response body contains "xml".
	 * Any IOException gives false.
	 */
	private boolean checkThumbnailGetAble(String url){
		HttpGet httpget = new HttpGet(url+"?custom=1&cmd=4001");
		HttpClient httpclient = new DefaultHttpClient();
		String param;
		try {
			param = EntityUtils.toString(httpclient.execute(httpget).getEntity(), "UTF-8");
			if(param.contains("xml")) return true;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return false;

	}
	
		/**
		 * Makes a second request after the probe: through HttpURLConnection when the probe saw
		 * "xml", otherwise through Apache HttpClient. Returns null on an undecodable stream, on an
		 * exception, or on a non-200 reply in the first path.
		 */
		private Bitmap downloadBitmap(String uri,String fileName) {
			InputStream in = null;
			OutputStream oss = null;
			HttpURLConnection con = null;
			File file =new File(Util.local_thumbnail_path,fileName);
			if(checkThumbnailGetAble(uri)){
				try {
					con = (HttpURLConnection) new URL(uri+"?custom=1&cmd=4001")
							.openConnection();
					if (con.getResponseCode() == 200) {
						in = con.getInputStream();
						if (in != null) {
							Bitmap btp=BitmapFactory.decodeStream(in);
							if(btp==null){
								return null;
							}
							// Overwrites any existing file with that name with a quality-100 JPEG
							// re-encoding of the decoded bitmap.
							oss = new FileOutputStream(file);
							btp.compress(Bitmap.CompressFormat.JPEG, 100, oss);
							oss.flush();
							oss.close();
							return btp;
						}
					} else {
						return null;
					}
				} catch (Exception e) {
					con.disconnect();
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
			}else{
				HttpGet httpget = new HttpGet(uri+"?custom=1&cmd=4001");
				HttpClient httpclient = new DefaultHttpClient();
				try {
					in = httpclient.execute(httpget).getEntity().getContent();
					if (in != null) {
						Bitmap btp=BitmapFactory.decodeStream(in);
						if(btp==null){
							return null;
						}
						oss = new FileOutputStream(file);
						btp.compress(Bitmap.CompressFormat.JPEG, 100, oss);
						oss.flush();
						oss.close();
						return btp;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (oss != null) {
						try {
							oss.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					httpclient.getConnectionManager().shutdown();
				}
			}

			return null;
		}

	

	
	public void addImageDown(ImageView image,String url,String fileName){
		list.add(new ImageDate(image, url, fileName));
	}
	public int getDownloadNumber(){
		return list.size();
	}
	@Override
	public void run() {
		Log.d("demo.............", "111222333"+"isDown "+isEnd+" "+list.size());
		Util.checkLocalFolder();
		while(!isEnd){
			
			Log.d("demo.............", "isDown "+isEnd+" "+list.size());
			if(list.size()>0){
				isLock=true;
				ImageDate imageDate;
				synchronized (list) {
					// The size check above runs outside the lock, and setIsEnd may clear the list
					// in between, so emptiness is checked again before the remove.
					if (list.isEmpty()) continue;
					imageDate = list.remove(0);
				}
				final Bitmap bitmap=downloadBitmap(imageDate.getUrl(),imageDate.getName());
				
				if (imageDate.getImageViewReference() != null) { 
					// The view is held weakly and may already be collected. In that case the file
					// is still saved but nothing is shown.
					final ImageView imageView = (ImageView)(imageDate.getImageViewReference()).get();
						
					if (imageView != null) {
						// Views may be touched only on the UI thread, so the result is posted
						// there.
						context.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (bitmap != null) { 
									imageView.setImageBitmap(bitmap); 
								} else { 
									Drawable placeholder = imageView.getContext().getResources()     .getDrawable(R.drawable.placeholder); 
									imageView.setImageDrawable(placeholder); 
								} 
								
							}
						});
					}
				} 
			}else{
				isLock=false;
				Log.d("demo.............", "isLock1 "+isLock);
				// No code here notifies this monitor, so the wait acts as a 500 ms poll for new
				// items.
				synchronized (this) {
					try {
						this.wait(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				
				}
				
			}
			
		}
		isLock=false;
		Log.d("demo..........", "isLock2 "+isLock);
	}
	public void setIsEnd(boolean isDownLoad) {
		// If the worker is already idle or ending, this stops it at once without waiting.
		if(isEnd||(!isLock)) {
			this.isEnd =true;
			return;
		}
		// Drop pending downloads and wait until the worker goes idle
		if(list.size()>0) {
			// Passing false clears the queue but leaves the worker running once it finishes its
			// current item. If the queue is already empty while a download is running, the method
			// returns without changing isEnd.
			isEnd =isDownLoad;
			list.clear();
			// Sleeps on the calling thread in 500 ms steps until run reaches its empty-queue
			// branch, which can take as long as the current download.
			while(isLock){
				Log.d("demo.............", "isLock0 "+isLock);
				try {
					Log.d("demo.............", "sleep");
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	/**
	 * Pairs a weakly held target view with its URL and cache file name, so pending downloads do
	 * not keep views alive.
	 */
	class ImageDate{
		private final WeakReference<ImageView> imageViewReference;
		public WeakReference<ImageView> getImageViewReference() {
			return imageViewReference;
		}

		ImageDate(ImageView image,String us,String fn){
			imageViewReference=new WeakReference<ImageView>(image);
			url=us;
			name=fn;
		}
		public String getName() {
			return name;
		}
		public String getUrl() {
			return url;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		String url;
		String name;
	}
}
