/*
 * Downloads a file from an http or https URL on its own thread and saves it as FW55WIFI.bin in the
 * given directory, replacing any earlier copy. The constructor arms the running flag. run copies
 * the response in 1 KB chunks until end of stream or until stopDownload clears the flag from
 * another thread. Only a copy that reached end of stream posts message 513, with the static
 * firmware version, to the handler; a stopped or failed download posts nothing.
 */
package app.update;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;

import com.tutk.RTSP.P2PCam264.settings.OTAUpGradeActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FirmwareDownloader extends Thread{
	/**
	 * Volatile so that a stopDownload call from another thread is seen by the copy loop running on
	 * this thread.
	 */
	private volatile boolean running = false;
	private String url;
	private String saveDir;
	private Handler handler;
	
	public FirmwareDownloader(Handler handler,String url,String saveDir){
		this.url = url;
		this.saveDir = saveDir;
		this.running =true;
		this.handler = handler;
	}
	
	public void stopDownload(){
		this.running = false;
	}
	
	@Override
	public void run() {
		super.run();
		// A URL that is not http or https ends the thread at once, without touching the file or
		// the handler.
		if(URLUtil.isNetworkUrl(url)){
			URL fileurl = null;
			try {
				fileurl = new URL(url);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			
			Log.d("shen", " "+ fileurl.toString());
			HttpURLConnection urlConnection = null;
			
			try {
				urlConnection = (HttpURLConnection) fileurl.openConnection();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				urlConnection.connect();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			urlConnection.getContentLength();
			
			File fileout = new File(saveDir+"/FW55WIFI.bin");
			// Deleting first makes the output start empty instead of keeping bytes of an older
			// image.
			if(fileout.exists()){
				fileout.delete();
			}

			
			try {
				fileout.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fileout);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			
			InputStream inputStream = null;
			byte[] data = new byte[1024];
			int bytesRead = 0;
			long progress = 0;
			
			try {
				inputStream = urlConnection.getInputStream();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if(inputStream!=null && fos!=null){
				BufferedInputStream bis = new BufferedInputStream(inputStream);
				
				boolean complete = false;
				try {
					// stops at end of stream or when stopDownload() was called
					while((bytesRead = bis.read(data)) > 0  && running){	
						try {
							fos.write(data, 0, bytesRead);
							Log.d("shen", " "+bytesRead);
						} catch (IOException e) {
							e.printStackTrace();
							throw e;
						}  
			
						progress += bytesRead;
					}
					// The read runs before the flag is checked, so a stop drops the chunk just
					// read and leaves bytesRead positive. For example, stopping after three full
					// chunks leaves 3072 bytes written and complete false.
					complete = bytesRead <= 0;
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				try{
					fos.flush();
					fos.close();
				}catch(Exception e){
					System.out.println("error: "+e.getMessage());
				}

				Bundle bundle = new Bundle();
				bundle.putString("FWVersion", OTAUpGradeActivity.firmwareVersion);
				Message message = handler.obtainMessage();
				message.what = 513;
				message.setData(bundle);
				// Only the end-of-stream case notifies the handler; the accumulated progress is
				// logged but never sent.
				if(complete) handler.sendMessage(message);
				
				Log.i("shen MarchOTA","OTA OK"+ progress);	
				running = false;
			}
			if(fos!=null){
				try{
					fos.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			urlConnection.disconnect();
		}
	}

}
