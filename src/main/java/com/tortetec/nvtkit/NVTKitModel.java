/*
 * Exposes a device SDK as static calls that mostly forward. Device commands and queries go to
 * NotifyChannel, while Wi-Fi, hotspot and client scans go to AppContextHolder. Playback goes to
 * one shared VlcEngine. The constructor is the setup step: it stores the context, checks that the
 * VLC native libraries are present and blocks until InitTask has run. State lives in static fields
 * shared by every caller, chiefly mContext, mVlcEngine, state and isNeedVLC. Most player methods
 * check isNeedVLC first and then do nothing, or return false or -1.
 */
package com.tortetec.nvtkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tortetec.util.ParseResult;
import com.tortetec.util.FinishScanListener;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.videolan.libvlc.VideoInterface;
import org.videolan.libvlc.VlcEngine;

/**
 * SDK核心类
 */
public class NVTKitModel {
	/**
	 * Static, although the constructor sets it, so every instance shares one context and the
	 * latest constructor call wins.
	 */
	static Context mContext;
	static String TAG = "NVTKitModel";
	static VlcEngine mVlcEngine;
	private static String sdk_version = "1.4.2";
	static boolean isTvFormat = false;
	static boolean isSupGsensor = false;
	static boolean isHeartbeatAble = false;
	/**
	 * Read here only by qryDeviceCapForSocketHB and devAPPSessionFuncEnabled, which both return it
	 * as is instead of asking the device.
	 */
	static boolean isSocketHeartbeatAble = false;
	private static boolean isRecAble = false;
	private static boolean isValid = true;
	public static boolean isHeartbeat = true;
	/** 返回值说明 */
	public static final int INIT_SUCCESS = 0;// 初始化成功
	public static final int INIT_FAIL_CONNECTION_FAIL = 1;// 连接失败
	public static final int INIT_FAIL_BAD_COMMAND = 2;// 返回BAD COMMAND
	public static final int INIT_FAIL_UNKNOWN_DEVICE = 3;// 未知设备
	/** 模式说明 */
	public static final int MODE_PHOTO = 0;// photo
	public static final int MODE_MOVIE = 1;// Movie
	public static final int MODE_PLAYBACK = 2;// Playback
	/**
	 * Starts as MODE_MOVIE. Live view and photo capture start only while it is MODE_PHOTO or
	 * MODE_MOVIE, and getInitState returns it.
	 */
	static int state = NVTKitModel.MODE_MOVIE;

	/**
	 * Null until setWifiEventListener assigns it; no remove or stop call clears it.
	 */
	private static Handler eventHandler;

	/**
	 * 初始化(本类的构造方法)
	 * 
	 * @param mContext
	 */
	public NVTKitModel(Context mContext) {
		// Assigns the static field, and must come first because isNeedVlc reads mContext just
		// below.
		this.mContext = mContext;
		new AppContextHolder(mContext);
		isNeedVlc();
		// Starting the thread and joining it at once makes the constructor return only after
		// InitTask.run ends. If the waiting thread is interrupted, the stack trace is printed and
		// the constructor returns while InitTask may still be running.
		InitTask mInitTask = new InitTask(this);
		Thread mThread = new Thread(mInitTask);
		mThread.start();
		// 等待初始化线程结束
		try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static String changeMode(int id) {
		return NotifyChannel.changeMode(id);
	}

	public static Map takePhoto() {
		return NotifyChannel.takePhoto();
	}

	/**
	 *  3034 自动测试完成
	 */
	public static String autoTestDone() {
		// Puts the device IP from Util.getDeciceIP into a test.htm request with custom=1, cmd=3034
		// and par=0. It then sends the request through the same sendCommand path as
		// customFunctionForCommand.
		String cmdURL = "http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3034&par=0";

		return NotifyChannel.sendCommand(cmdURL);
	}

	/**
	 * 录影(开始/停止)指令: 1 录影开始, 0 录影停止
	 */
	public static String recordStart() {
		return NotifyChannel.setRecordState("1");
	}

	public static String recordStop() {
		return NotifyChannel.setRecordState("0");
	}


	public static boolean isVideoEngineNull(){
		// Reports a missing engine or player only when VLC is in use. Without the native libraries
		// it returns false even though no engine exists.
		if(isNeedVLC){
		  if (mVlcEngine==null||mVlcEngine.getMediaPlayer()==null){
			  return true;
		  }
		}
		return false;
	}
	
	
	public static void videoPlayForFile(String MediaPath,Context mContex,VideoInterface btnListener,Handler handler,SurfaceHolder mSurfaceHolder,SurfaceView mSurfaceView){
		if(isNeedVLC){
		// Assigns a new engine on every call and plays MediaPath with false as the third
		// createPlayer argument, where live view passes true.
		mVlcEngine =new VlcEngine(mContex);
		mVlcEngine.createPlayer(MediaPath, mSurfaceHolder,
				false,handler,mSurfaceView);
		}
	}
	
	public static void videoPlayForLiveView(Context mContex,VideoInterface btnListener,Handler handler,SurfaceHolder mSurfaceHolder,SurfaceView mSurfaceView){
		if(isNeedVLC&&(state==NVTKitModel.MODE_PHOTO||state==NVTKitModel.MODE_MOVIE)){
		// On the first call, it creates the engine and lets LiveViewTask build the player on its
		// own thread, returning without waiting for it. On later calls, it stops any current
		// player and recreates it on Util.movie_url on the calling thread.
		if(mVlcEngine==null){
			mVlcEngine =new VlcEngine(mContex);
			new Thread(new LiveViewTask( mSurfaceHolder,
					handler, mSurfaceView)).start();
		}else{
			if (mVlcEngine.getMediaPlayer()!=null)
			mVlcEngine.getMediaPlayer().stop();
			VlcEngine.getAlive(true);
			mVlcEngine.createPlayer(Util.movie_url, mSurfaceHolder,
					true, handler, mSurfaceView);
		}
		}
	}
	public static void videoPlayForPhotoCapture(Context mContex,VideoInterface btnListener,Handler handler,SurfaceHolder mSurfaceHolder,SurfaceView mSurfaceView){
		if(isNeedVLC&&(state==NVTKitModel.MODE_PHOTO||state==NVTKitModel.MODE_MOVIE)){
		// Same two-way split as live view, but with PhotoTask and Util.photo_url, false passed to
		// createPlayer, and no VlcEngine.getAlive call.
		if(mVlcEngine==null){
			mVlcEngine =new VlcEngine(mContex);
			new Thread(new PhotoTask( mSurfaceHolder,
					handler, mSurfaceView)).start();}else{
						if (mVlcEngine.getMediaPlayer()!=null)
						mVlcEngine.getMediaPlayer().stop();
						mVlcEngine.createPlayer(Util.photo_url, mSurfaceHolder,
								false, handler, mSurfaceView);
					}
		}
	}
	public static void videoResumePlay(){
		if(isNeedVLC&&mVlcEngine.getMediaPlayer()!=null)
			mVlcEngine.getMediaPlayer().play();
	}
	public static void videoPause(){
		if(isNeedVLC&&mVlcEngine!=null&&mVlcEngine.getMediaPlayer()!=null)
			mVlcEngine.getMediaPlayer().pause();
	}
	public static void videoStopPlay(){
		if(isNeedVLC&&mVlcEngine.getMediaPlayer()!=null)
			mVlcEngine.getMediaPlayer().stop();
	}
	public static void videoStop(){
		// Stops and releases the player and clears isPlay but keeps mVlcEngine, so the next
		// videoPlayForLiveView takes its reuse branch. releaseNVTKitModel is the call that drops
		// the engine.
		if(isNeedVLC&&mVlcEngine!=null){
		mVlcEngine.getMediaPlayer().stop();
		mVlcEngine.releasePlayer();
		mVlcEngine.isPlay = false;}
	}
	public static void videoSetPosition(long position) {
		if(isNeedVLC)
		    mVlcEngine.getMediaPlayer().setTime(position);
	}
	
	public static void videoSetSpeed(int speed) {
		if(isNeedVLC)
			mVlcEngine.getMediaPlayer().setRate(speed);
	}
	public static float videoQryCurtime() {
		// Returns the player's time as a float, or -1 when VLC is not in use or no engine exists.
		if(isNeedVLC&&mVlcEngine!=null)
		 return mVlcEngine.getMediaPlayer().getTime();
		return -1;
	}

	public static float videoQryLenth() {
		if(isNeedVLC&&mVlcEngine!=null)
		return mVlcEngine.getMediaPlayer().getLength();
		return -1;
	}
	public static boolean videoQryisPlaying() {
		// False when VLC is not in use; otherwise asks the player directly.
		if(!isNeedVLC) return false;
		return mVlcEngine.getMediaPlayer().isPlaying();
	}
	public static void releaseNVTKitModel(){
		// Setting mVlcEngine to null makes the next live-view or photo-capture call build a new
		// engine and hand player creation to its task thread.
		if(isNeedVLC&&mVlcEngine!=null){
		mVlcEngine.releasePlayer();
		mVlcEngine = null;}
	}
	public static void setAndroidWindowChroma(String vout){
		mVlcEngine.setAndroidWindowChroma(vout);
	}

	public static String qryRecTime() {
		
		return 	NotifyChannel.qryRecTime();
	}

	/**
	 * setTVFormat
	 * 
	 * @param tvFormat
	 * @return setTVFormat
	 */
	public static String setTVFormat(String tvFormat) {
		return NotifyChannel.setTVFormat(tvFormat);
	}

	public static String qryDeviceCapForTVOut(){
		return NotifyChannel.qryDeviceCapForTVOut();
	}
	/**
	 * Answers from a cached flag without sending anything, unlike qryDeviceCapForTVOut, which
	 * forwards to NotifyChannel.
	 */
	public static boolean qryDeviceCapForSocketHB(){
		return isSocketHeartbeatAble;
	}

	public static String qryMode() {
		return NotifyChannel.qryMode();
	}

	public static String getFileInfoFromUrl(String path){
		return NotifyChannel.getFileInfoFromUrl(path);
	}

	public static String delFileFromUrl(String path){
		return NotifyChannel.delFileFromUrl(path);
	}

	public static Bitmap getThumbnailImageFromURL(String path){
		return NotifyChannel.getThumbnailImageFromURL(path);
	}
	public static Bitmap getScreenImageFromURL(String path){
		return NotifyChannel.getScreenImageFromURL(path);
	}

	public  static void setHBCallback(SocketHBModel nHeartBeat){
		 NotifyChannel.setHBCallback(nHeartBeat);
	}
	public  static void sendSockectHB(){
		 NotifyChannel.sendSocketHeartbeat();
	}
	/**
	 * 发送热点的ssid和密码
	 */
	public  static String send_hotspot_ssid_pwd(String strSsid, String strPwd){
	return 	NotifyChannel.sendHotspotSsidPwd(strSsid,strPwd);	
	}

	public static String set_station_mode(boolean flag) {
		return NotifyChannel.setStationMode(flag);
	}

	/**
	 * 设置录影分辨率
	 */
	public static String setMovieRecordSize(String par) {
		return NotifyChannel.setMovieRecordSize(par);
	}

	public static String qryMaxRecSec() {
		return NotifyChannel.qryMaxRecSec();
	}

	public static String qryMaxPhotoNum() {
		return NotifyChannel.qryMaxPhotoNum();
	}

	public static String getVersion() {
		return sdk_version;
	}

	public static int getInitState() {
		return state;
	}

    public static String netRemoveLast() {
    	return NotifyChannel.netRemoveLast();
    }
    /**
	 * 其它指令
	 * 
	 * @param cmd,
	 *            instruction cmd .
	 * @return response string.
	 */
	public static String customFunctionForCommand(String cmd) {

		// cmd is passed unchanged to sendCommand, the same call that autoTestDone feeds a full
		// request URL.
		return NotifyChannel.sendCommand(cmd);
	}

	/**
	 * 得到 SSID 和密码
	 */
	public static Map qrySSID() {
		return NotifyChannel.qrySSID();
	}

	public static ParseResult getFileList() {
		return NotifyChannel.getFileList();
	}

	public static Map qryDeviceStatus() {
		return NotifyChannel.qryDeviceStatus();
	}

	public static Map get_liveView_FMT() {
		return NotifyChannel.getLiveViewFormat();
	}

	public static String qryFWVersion() {
		return NotifyChannel.qryFWVersion();
	}

	public static void netReConnect() {
		NotifyChannel.netReConnect();
	}

	public static String devSysReset() {
		return NotifyChannel.devSysReset();
	}

	/*
	 * 检查VLC的本地库是否存在
	 */
	private void isNeedVlc() {
		// Looks for libcompat.7.so and libvlcjni.so in the app's native library directory; if
		// either is missing, it sets isNeedVLC to false. It never sets it back to true.
		String path = mContext.getApplicationInfo().nativeLibraryDir;
		Log.e("Files", "Path: " + path);
		File cLib = new File(path + "/libcompat.7.so");
		File vLib = new File(path + "/libvlcjni.so");
		if (!cLib.exists() || !vLib.exists())
			isNeedVLC = false;

	}

	/**
	 * Starts true and can only be lowered by isNeedVlc. Being static, it is initialised before the
	 * constructor runs even though it is declared below it.
	 */
	private static boolean isNeedVLC = true;

	public static int getNetwork_cache() {
		return VlcEngine.getNetwork_cache();
	}

	public static void setNetwork_cache(int netCache) {
		VlcEngine.setNetwork_cache(netCache);
	}

	public static String setPhotoSize(String size) {
		return NotifyChannel.setPhotoSize(size);
	}

	public static void setVideoAspectRatio(int dim) {
		VlcEngine.setVideoAspectRatio(dim);
	}

	public static String qryBatteryStatus() {
		return NotifyChannel.qryBatteryStatus();
	}

	public static void initNotifySocket() {
		NotifyChannel.initNotifySocket();

	}

	public static void setWifiEventListener(final Handler mEventHandler) {
		Log.e("WifiEvent", "set eventHandler");
		eventHandler = mEventHandler;
		NotifyChannel.setEventHandler(eventHandler);
		NotifyChannel.initNotifySocket();
	}

	public static void resetWifiEventListener() {
		// Re-registers the handler saved by setWifiEventListener and reopens the socket; called
		// before any set, it passes null.
		Log.e("WifiEvent", "reset eventHandler");
		NotifyChannel.setEventHandler(eventHandler);
		NotifyChannel.initNotifySocket();
	}

	public static void removeWifiEventListener() {
		Log.e("WifiEvent", "remove eventHandler");
		// Closes the socket but leaves eventHandler in place, which lets a later
		// resetWifiEventListener restore it.
		NotifyChannel.closeNotifySocket();
	}

	public static void stopWifiEventListener() {
		// Only logs; it neither closes the socket nor clears the handler.
		Log.e("WifiEvent", "stop eventHandler");
	}

	public static void closeNotifySocket() {
		NotifyChannel.closeNotifySocket();

	}

	/**
	 * Turns WiFi on or off.
	 * 
	 * @param enabled
	 *            "true" - It should be turned on. "false" - It should be turned
	 *            off.
	 */
	public static boolean setWifiEnabled(boolean enabled) {
		// This call and the hotspot, MAC and scan calls after it forward to AppContextHolder
		// statics rather than NotifyChannel.
		return AppContextHolder.setWifiEnabled(enabled);
	}

	/**
	 * Turns the hotspot on or off.
	 * 
	 * @param wifiConfig
	 *            - hotspot configuration.
	 * @param enabled
	 *            "true" - It should be turned on. "false" - It should be turned
	 *            off.
	 */
	public static boolean setWifiApEnabled(WifiConfiguration wifiConfig,
			boolean enabled) {
		return AppContextHolder.setWifiApEnabled(wifiConfig, enabled);
	}

	/**
	 * Gets the hotspot state.
	 */
	public static Util.WIFI_AP_STATE getWifiApState() {
		return AppContextHolder.getWifiApState();
	}

	/**
	 * Gets the hotspot SSID.
	 */
	public static String getWifiApSSID() {
		return AppContextHolder.getWifiApSSID();
	}

	/**
	 * Gets the hotspot password.
	 */
	public static String getWifiApPWD() {
		return AppContextHolder.getWifiApPWD();
	}

	/**
	 * Gets the device's MAC address.
	 */
	public static String getDeviceMac() {
		return AppContextHolder.getDeviceMac();
	}

	/**
	 * Checks the connection to a device.
	 * 
	 * @param remoteIp
	 *            - device IP address.
	 * @param remotePort
	 *            - device port number.
	 * @param listener
	 *            - receives the result.
	 */
	public static void checkDeviceConnect(String remoteIp, int remotePort,
			FinishScanListener listener) {
		// Returns nothing, so any outcome reaches the caller only through listener.
		AppContextHolder.checkDeviceConnect(remoteIp, remotePort, listener);
	}

	/**
	 * Scans the clients in the current network.
	 * 
	 * @param isOnlyReachables
	 *            - only reachable clients.
	 * @param timeOutMillis
	 *            - timeout in milliseconds.
	 * @param listener
	 *            - receives the result.
	 */
	public static void getClientList(boolean isOnlyReachables, int timeOutMillis, FinishScanListener listener) {
		AppContextHolder.getClientList(isOnlyReachables, timeOutMillis, listener);
	}

	public static void setVideoBrokenMapTolerate(int keyInterval) {
		NotifyChannel.setVideoBrokenMapTolerate(keyInterval);		
	}

	public static void setWificmdTimeout(int seconds) {
		NotifyChannel.setCommandTimeout(seconds);		
	}

	public static ParseResult qryDeviceRecSizeList() {
		return NotifyChannel.qryDeviceRecSizeList();
	}

	public static TreeMap qryMenuItemList() {
		return NotifyChannel.qryMenuItemList();
	}
	
	/**
	 * Forwards year, month and day as given; no range or format check happens here.
	 */
	public static String setMovieDate(String year,String month,String day){
		
		
		return NotifyChannel.setMovieDate(year,month,day);
	}
	public static String setMovieTime(String hour,String minute,String second){
		return NotifyChannel.setMovieTime(hour,minute,second);}
	public static String setMovieCyclicRec(String par){
		return NotifyChannel.setMovieCyclicRec(par);
	}
	public static String setMovieDTOSD(boolean par){
		return NotifyChannel.setMovieDTOSD(par);
	}
	public static String setMovieEV(String par){
		return NotifyChannel.setMovieEV(par);}
	public static String setMovieGSensorSens(String par){
		return NotifyChannel.setMovieGSensorSens(par);}
	public static String setMovieMotionDet(boolean par){
		return NotifyChannel.setMovieMotionDet(par);}
	public static String setMovieWDR(boolean par){
		return NotifyChannel.setMovieWDR(par);
		}
	
	public static String setMovieAudio(boolean closedAudio){
		return NotifyChannel.setMovieAudio(closedAudio);}
	public static String takePictureOnRecord(){
		return NotifyChannel.takePictureOnRecord();}
	public static String setPowerOffTime(String time){
		return NotifyChannel.setPowerOffTime(time);
		}
	public static String setMovieRecOnConnect(boolean enabled){
		return NotifyChannel.setMovieRecOnConnect(enabled);
	}
    public static String setDeviceLanguage(String par) {
    	return NotifyChannel.setDeviceLanguage(par);
	}
    public static String devSaveAllSettings() {
    	return NotifyChannel.devSaveAllSettings();
    }
    /**
     * stop connection
     */
    public static String devAPPSessionClose() {
    	 return NotifyChannel.devAPPSessionClose();
    }
    /**
     * devAPPSessionOpen
     */
    public static String devAPPSessionOpen() {
    	return NotifyChannel.devAPPSessionOpen();
    }
    /**
     * devAPPSessionQryIsClosed
     */
    public static boolean devAPPSessionQryIsClosed() {
    	// Closed only when the heartbeat reply is exactly -22, and any other reply counts as open.
    	// A null reply makes equals throw NullPointerException.
    	String retRsult=devHeartBeat();
    	if(retRsult.equals("-22")){
    		//link is suspended
    		return true;
    	}else{
    		//link is available
    		return false;
    	}
    }
    /**
     * Returns the same cached flag as qryDeviceCapForSocketHB.
     */
    public static boolean devAPPSessionFuncEnabled() {
   
		return isSocketHeartbeatAble;
    }
    public static  String devHeartBeat(){
		return NotifyChannel.devHeartBeat();
	}
	public static  String qryStatus(){
		return NotifyChannel.qryStatus();
	}
	public static  String qryDiskSpace(){
		return NotifyChannel.qryDiskSpace();
	}
	public static  String devQryFWUploadURL(){
		return NotifyChannel.devQryFWUploadURL();
	}
	/*
	 * update firmware
	 */
	public static  String devExeFWUpdate(){
		return NotifyChannel.devExeFWUpdate();
	}
	/*
	 * Delete all files from device
	 */
	public static  String delAllDeviceFile(){
		return NotifyChannel.delAllDeviceFile();
	}
	public static  String devFormatStorage(String par){
		return NotifyChannel.devFormatStorage(par);
	}
	public static String netSetPassword(String Pwd) {
		return NotifyChannel.netSetPassword(Pwd);
	}
	public static String netSetSSID(String SSID) {
		return NotifyChannel.netSetSSID(SSID);
	}
	public static String qryCardStatus(){
		return NotifyChannel.qryCardStatus();
	}
}
