/*
 * Talks to a camera device over HTTP. Commands go out as GET requests to the host from
 * Util.getDeciceIP with the query custom=1&cmd=<code>, plus either a numeric par or a joined str
 * argument. The reply body comes back as one string with its line breaks removed. UpDataFW posts a
 * file as multipart form data to the same host. Connection checks run a SocketRunnable on a new
 * thread, and getParseResult feeds an XML reply to XmlParser to get a ParseResult. Every method is
 * static and shares only the static URL pieces.
 */
package com.tortetec.module.function;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import com.tortetec.util.FinishScanListener;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;
import com.tools.SocketCallback.PostListener;
import com.tools.SocketCallback.SocketRunnable;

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

public class NovatekAPI {

    @SuppressWarnings("unused")
    private static final String TAG_CODE = "code";
    @SuppressWarnings("unused")
    private static final String TAG_STATUS = "status";
    @SuppressWarnings("unused")
    private static final String TAG_MESSAGE = "message";
    @SuppressWarnings("unused")
    private static final String TAG_AMPERSAND = "&";
    @SuppressWarnings("unused")
    private static final String TAG_PAR = "&par=";
    @SuppressWarnings("unused")
    private static final String TAG_STR = "&str=";
    @SuppressWarnings("unused")
    private static final String TAG_DOLLAR = "$";

    private static String url = "http://203.0.113.1";
    private static String PORT_recording_API=":80";
    private static String PORT=":8000";
    private static String HTTP="http://";
    private static String IP="192.168.1.254";

    /**
     * Sends cmd with a numeric par; for example, CMD 3001 and PAR 1 request
     * /?custom=1&cmd=3001&par=1. It returns the body, or null on any IOException. No timeouts are
     * set, so the platform defaults apply.
     */
    @SuppressWarnings("unused")
    public static String sendCommand(int CMD,int PAR){
        String Status= String.valueOf(PAR);
        String reply=null;
        HttpURLConnection conn = null;
        InputStreamReader isr = null;
        String strpar="&par=" + Status;
        try {
            URL httpUrl = new URL(HTTP +Util.getDeciceIP()+"/?custom=1&cmd="+CMD+strpar);
            conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            InputStream is = conn.getInputStream();
            isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String len;
            // readLine drops line terminators, so a multi-line XML reply is joined into one line
            // with no separators.
            while ((len=br.readLine())!=null){
                sb.append(len);
            }
            reply = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(conn!=null)
                conn.disconnect();
            if(isr!=null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return reply;
    }

    /**
     * Builds the str argument from par and sends it, returning the joined body or null on
     * IOException. With isCheck set, connect and read each time out after 3 seconds instead of
     * using the defaults.
     */
    @SuppressWarnings("unused")
    public static String sendCommand(int CMD, String[] par,boolean isCheck){
        String Status="";
        String singe = "-";
        // The joining separator depends on the parameter count and the command
        switch (par.length) {
            case 1:
                Status = "&str=" + par[0];
                break;
            // With two values, 3032 joins them with a colon (a, b gives &str=a:b) and 8013 with a
            // dash (a-b). Any other command leaves Status empty, so no str argument is sent.
            case 2:
                if(CMD == 3032)
                    Status = "&str=" + par[0] + ":" + par[1];
                else if(CMD == 8013)
                    Status = "&str=" + par[0] + singe + par[1];
                break;
            // With three values, 3005 and 8021 join with dashes and 3006 and 3032 with colons; for
            // example, 3006 with 12, 30 and 00 gives &str=12:30:00.
            case 3:
                if(CMD == 3005)
                    Status = "&str=" + par[0] + singe + par[1] + singe + par[2];
                else if(CMD == 3006 || CMD == 3032)
                    Status = "&str=" + par[0] + ":" + par[1] + ":" + par[2];
                else if(CMD == 8021)
                    Status = "&str=" + par[0] + singe + par[1] + singe + par[2];
                break;
            // Four values are joined only for 8021. Any other count, including zero, falls to
            // default and sends cmd alone; a null par throws NullPointerException at the switch.
            case 4:
                if(CMD == 8021)
                    Status = "&str=" + par[0] + singe + par[1] + singe + par[2] + singe + par[3];
                break;
            default:
                break;
        }
        Log.d("ApiDebug", "  "+Status);
        HttpURLConnection conn = null;
        InputStreamReader isr = null;
        try {
            URL httpUrl = new URL(HTTP + Util.getDeciceIP() + "/?custom=1&cmd=" + CMD + Status);
            conn = (HttpURLConnection) httpUrl.openConnection();
            if(isCheck){
                conn.setConnectTimeout(3 * 1000);
                conn.setReadTimeout(3 * 1000);
            }
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            InputStream is = conn.getInputStream();
            isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String len;
            while ((len = br.readLine()) != null) {
                sb.append(len);
            }
            // Returning from inside try still runs finally, so the connection is released before
            // the caller gets the reply.
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Requests a Wi-Fi network with internet capability and returns at once without a result. When
     * a network becomes available, the callback opens a connection bound to that network for the
     * cmd/par URL. Needs API level 21 or higher.
     */
    @SuppressWarnings("unused")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void sendCommand(final Context mContant, final int CMD, final String par) {
        final ConnectivityManager mConnectivityManager = (ConnectivityManager) mContant.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest mNetworkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Unregistering first stops further onAvailable calls, so only the first available
                // network is used.
                mConnectivityManager.unregisterNetworkCallback(this);
                String messageSend = HTTP + Util.getDeciceIP() + "/?custom=1&cmd=" + CMD + "&par=" + par;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) network.openConnection(new URL(messageSend));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        mConnectivityManager.requestNetwork(mNetworkRequest, networkCallback);
    }

    /**
     * Uploads the file at filepath as a single multipart form part named uploadfile to the root of
     * the host from Util.getDeciceIP. It returns the reply body, or null on IOException.
     */
    @SuppressWarnings("unused")
    public static String UpDataFW(String deciceIP, String filepath){
        HttpURLConnection conn = null;
        //定義的數據分隔線
        String BOUNDARY = UUID.randomUUID().toString();
        InputStreamReader isr = null;
        try {
            URL httpUrl = new URL(HTTP + Util.getDeciceIP());
            conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            // Only the file name, not its path, goes into the Content-Disposition header. A
            // missing file fails at FileInputStream with an IOException after the part header is
            // already written.
            File temp = new File(filepath);
            OutputStream outputStream = conn.getOutputStream();

            StringBuffer sb = new StringBuffer();
            sb.append("--" + BOUNDARY + "\r\n");
            sb.append("Content-Disposition: form-data; name=\"uploadfile\"; filename=\"" + temp.getName() + "\"\r\n");

            sb.append("Content-Type: application/octet-stream; charset=" + "utf-8" + "\r\n");
            sb.append("\r\n");
            // getBytes uses the platform default charset for the header text.
            outputStream.write(sb.toString().getBytes());
            DataInputStream dis = new DataInputStream(new FileInputStream(temp));
            try {
                // The file is copied in 1024-byte chunks until read returns -1 at end of file.
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = dis.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
            } finally {
                // Closing in finally releases the file even if writing to the connection fails.
                dis.close();
            }
            // 分隔符行为 "\r\n"
            outputStream.write("\r\n".getBytes());
            // 寫最後一行，紀錄分隔符的結束
            byte[] endData = ("--" + BOUNDARY + "--\r\n").getBytes();
            outputStream.write(endData);
            // 將緩衝區的資料刷新到輸出流
            outputStream.flush();
            // Closing the output stream ends the request body before the response is read.
            outputStream.close();
            // 获取response状态码
            conn.getResponseCode();
            // getInputStream throws for error status codes, so an HTTP error lands in the catch
            // and null is returned.
            InputStream is = conn.getInputStream();
            isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            StringBuilder stringBuilder = new StringBuilder();
            String len1;
            while ((len1 = br.readLine()) != null) {
                stringBuilder.append(len1);
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Runs a SocketRunnable with the given action id and listeners on a new thread and returns at
     * once. Nothing is returned, so any result must arrive through the listeners, off the calling
     * thread.
     */
    public static void startSocketCheck(Context context, int action_id, FinishScanListener listener, PostListener postListener) {
        SocketRunnable runnable = new SocketRunnable(context, action_id, listener, postListener);
        new Thread(runnable).start();
    }

    /**
     * Only forwards its arguments to startSocketCheck.
     */
    public static void checkDeviceConnect(Context context, int action_id, FinishScanListener listener, PostListener postListener) {
        startSocketCheck(context, action_id, listener, postListener);
    }

    /**
     * Returns null for a null string. Otherwise it passes the string's bytes, in the platform
     * default charset, to XmlParser.parse.
     */
    public static ParseResult getParseResult(String xmlStr){
        ParseResult result = null;
        if(xmlStr !=null) {
            InputStream is = new ByteArrayInputStream(xmlStr.getBytes());
            result = XmlParser.parse(is);
        }
        return result;
    }

}
