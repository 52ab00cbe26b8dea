/*
 * Uploads the downloaded firmware image to the device over HTTP and reports the outcome to a
 * handler. The thread first polls LiveViewActivity.firmwareReady every 500 ms, then sends device
 * command 3026 and stops without any message if that yields no parse result. It posts the file as
 * one multipart/form-data part to the device address, sending a 409 message per chunk, and reads
 * the whole reply. It then parses the reply as XML, stops recording and sends command 3013; status
 * "0" yields 512 and any other outcome 514. An IOException during the upload also yields 514.
 */
package app.update;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tortetec.module.function.NovatekAPI;
import com.tortetec.module.function.XmlParser;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;
import com.tutk.RTSP.P2PCam264.DELUX.LiveViewActivity;
import com.tutk.RTSP.P2PCam264.settings.OTAUpGradeActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class FirmwareUploader extends Thread{
	private Handler handler;
	
	public FirmwareUploader(Handler handler){
		this.handler = handler;
	}

	/** Tells the handler how the upload ended: 512 flashed, 514 failed. */
	private void sendResult(int what) {
		Bundle bundle = new Bundle();
		bundle.putString("FWVersion", OTAUpGradeActivity.firmwareVersion);
		Message message = handler.obtainMessage();
		message.what = what;
		message.setData(bundle);
		handler.sendMessage(message);
	}
	
	@Override
	public void run() {
		InputStreamReader inputstreamreader = null;
		HttpURLConnection conn = null;
		String response =null;
		int responseCode =-1;
		
		// An interrupt during this wait ends the thread with no message to the handler.
		while(!LiveViewActivity.firmwareReady){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
		
		// This is the same file name the downloader writes, so the downloader must have saved into
		// the external storage root for this upload to find the image.
		String fileuri = Environment.getExternalStorageDirectory().toString() + "/FW55WIFI.bin";
		
		String stringcmd;
		ParseResult parseresult = null;
		stringcmd = NovatekAPI.sendCommand(3026,new String[]{}, false);
		parseresult = NovatekAPI.getParseResult(stringcmd);
		if(parseresult ==null) return;
		//upload bin
		String BOUNDARY = UUID.randomUUID().toString();  //random value
		try {
		    URL url = new URL("http://"+Util.getDeciceIP());
		    Log.d("sheng", "response = " +url.toString());
		    conn = (HttpURLConnection) url.openConnection();
		    conn.setRequestMethod("POST");
		    conn.setDoInput(true);
		    conn.setDoOutput(true);
		    conn.setUseCaches(false);
		    conn.setRequestProperty("connection", "keep-alive");
		    conn.setRequestProperty("Charsert", "UTF-8");
		    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+BOUNDARY);
		    
		    long total = 0;
		    
		    File sourceFile = null;
		    sourceFile = new File(fileuri);
		    long file_len = sourceFile.length();
		    OutputStream outputstream = conn.getOutputStream();
		    
		    StringBuffer sb = new StringBuffer();
		    // The part header is the boundary line, a Content-Disposition naming the field
		    // uploadfile and the file's name, a content type, and then a blank line before the raw
		    // bytes.
		    sb.append("--"+BOUNDARY+"\r\n");
		    
			sb.append("Content-Disposition: form-data; name=\"uploadfile\"; filename=\""+ sourceFile.getName() +"\""+"\r\n");
		    sb.append("Content-Type: application/octet-stream; charset="+("utf-8")+"\r\n");
		    sb.append("\r\n");
		    
		    outputstream.write(sb.toString().getBytes());
		    
	        DataInputStream in = new DataInputStream(new FileInputStream(sourceFile));
		    try {
		    
		    int size = 0;
		    byte buffer[] = null;
		    buffer = new byte[1024];
	    
		    // Each chunk is written straight into the request and reported on its own, so the
		    // receiver must add up the read values itself. For example, a 2500-byte file read as
		    // 1024, 1024 and 452 bytes gives three 409 messages, each with long 2500.
		    while((size = in.read(buffer))!=-1){
	        	outputstream.write(buffer, 0, size);
	        	total +=size;

    			// progress update: bytes of this chunk and total file length
    			Bundle bundle = new Bundle();
    			bundle.putInt("read", size);
    			bundle.putLong("long", file_len);
    			Message message = handler.obtainMessage();
    			message.what = 409;
    			message.setData(bundle);
    			handler.sendMessage(message);    			
	        }
		    } finally {
	        in.close();
		    }
	        
	        // A CRLF ends the file data, then the boundary followed by -- closes the multipart
	        // body.
	        outputstream.write("\r\n".getBytes());

	        byte[] b_end = ("--"+BOUNDARY+"--\r\n").getBytes();
	        
	        outputstream.write(b_end);
	        outputstream.flush();
	        outputstream.close();
	        // An error status of 400 or above makes getInputStream throw, which lands in the catch
	        // below; that sends 514 and leaves response null.
	        responseCode = conn.getResponseCode();
	        Log.e("shen", "response code:"+responseCode);
	        InputStream is = conn.getInputStream();
	        inputstreamreader = new InputStreamReader(is);
	      
	        BufferedReader reader = new BufferedReader(inputstreamreader);
	        StringBuilder sb2 = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null) {
	            sb2.append(line);
	        }
        response = sb2.toString();
    } catch (IOException e) {
        e.printStackTrace();
        sendResult(514);
    } finally {

        if (conn != null) {
            conn.disconnect();
        }
        if(inputstreamreader!=null){
            try {
                inputstreamreader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    // Runs only when a reply body was read, so after a 514 from the catch this block is skipped
    // and no second result is sent.
    if(response!=null){
    	Log.d(" shen XML Response My",response);
        ByteArrayInputStream stream = new ByteArrayInputStream(response.getBytes());
        parseresult = XmlParser.parse(stream);
        			    
	    // Recording is stopped and the thread waits 500 ms before the follow-up command is sent.
	    NVTKitModel.recordStop();
    	try {
    		Thread.sleep(500);
    	} catch (InterruptedException e) {
    		e.printStackTrace();
    	}     

    	// If the XML reply fails to parse, no result message is sent at all.
    	if(parseresult!=null){
    		parseresult.getStatus();
	    	stringcmd = NovatekAPI.sendCommand(3013,new String[]{}, false);
	    	parseresult = NovatekAPI.getParseResult(stringcmd);
	    	// A null parse result and any status other than "0" both fall through to 514.
	    	if(parseresult!=null&&parseresult.getStatus().equals("0")){
			    NVTKitModel.removeWifiEventListener() ;

    			sendResult(512);
	    	}else{
    			sendResult(514);
	    	}    		
    	}    		    
    }
}

}
