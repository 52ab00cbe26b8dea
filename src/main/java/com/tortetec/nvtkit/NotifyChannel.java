package com.tortetec.nvtkit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.tortetec.RTSPCMDs;
import com.tortetec.module.function.NovatekAPI;
import com.tortetec.module.function.XmlParser;
import com.tortetec.util.ParseResult;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The kit's link to the camera: its HTTP commands ({@code /test.htm?custom=1&cmd=N}) and their
 * replies, and the notify socket (port 3333) that NotifySocketReader reads.
 *
 * A command that carries something out returns "success" when the camera's status is 0, else that
 * status; a query returns the reply's value (null when the camera refuses it). Both return null
 * when the camera does not answer.
 */
class NotifyChannel {
	/*
	 * Command numbers: those of RTSPCMDs and of the tree's own calls, and the ones chosen here for
	 * the commands neither names.
	 */
	static final int CMD_TAKE_PHOTO = 1001;                // chosen
	static final int CMD_FREE_PHOTO_NUM = 1003;            // chosen
	static final int CMD_RECORD = 2001;                    // chosen: par=1/0; without par, the record state
	static final int CMD_MAX_RECORD_SEC = 2009;            // chosen
	static final int CMD_LIVE_VIEW_FORMAT = 2010;          // chosen
	static final int CMD_PHOTO_ON_RECORD = 2017;           // chosen
	static final int CMD_MODE = 3001;                      // chosen: par=mode; without par, the mode
	static final int CMD_CAPABILITY = 3002;                // chosen: bits CAP_* below
	static final int CMD_SET_SSID = 3003;                  // chosen
	static final int CMD_SYSTEM_RESET = 3011;              // chosen
	static final int CMD_FW_VERSION = 3012;                // chosen
	static final int CMD_DEVICE_STATUS = 3014;             // chosen: every setting's value
	static final int CMD_DISK_FREE = 3017;                 // chosen
	static final int CMD_RECONNECT = 3018;                 // chosen
	static final int CMD_BATTERY = 3019;                   // chosen
	static final int CMD_STATION_MODE = 3020;              // chosen
	static final int CMD_SAVE_SETTINGS = 3021;             // chosen
	static final int CMD_CARD_STATUS = 3022;               // chosen
	static final int CMD_QUERY_SSID = 3023;                // chosen
	static final int CMD_FW_UPLOAD_URL = 3026;             // FirmwareUploader's
	static final int CMD_REMOVE_LAST = 3030;               // chosen
	static final int CMD_MENU_ITEMS = 3033;                // chosen
	static final int CMD_THUMBNAIL = 4001;                 // the tree's, asked on a file's URL
	static final int CMD_SCREEN_IMAGE = 4002;              // chosen, asked on a file's URL
	static final int CMD_DELETE_FILE = 4003;               // chosen
	static final int CMD_DELETE_ALL = 4004;                // chosen
	static final int CMD_FILE_INFO = 4005;                 // chosen
	/* Bits of the capability value: TV out and G-sensor as the settings screen reads them. */
	static final int CAP_TV_OUT = 0x01;
	static final int CAP_HEARTBEAT = 0x02;                 // chosen
	static final int CAP_SOCKET_HEARTBEAT = 0x04;          // chosen
	static final int CAP_GSENSOR = 0x10;
	/** What the kit writes on the notify socket as its heartbeat; the camera answers "0". */
	static final String SOCKET_HEARTBEAT = "0\n";

	static Socket notifySocket;
	static Handler handler;
	static volatile boolean running;
	private static Thread reader;
	private static SocketHBModel hbCallback;
	/** Seconds a command may take to connect, and again to answer. */
	private static int commandTimeout = 10;

	/* ---- the notify socket ---- */

	static void setEventHandler(Handler eventHandler) {
		handler = eventHandler;
	}

	/** Connects the notify socket anew: a reader that is still running is closed first. */
	static synchronized void initNotifySocket() {
		if (reader != null && reader.isAlive()) {
			closeNotifySocket();
			try {
				reader.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		running = true;
		reader = new Thread(new NotifySocketReader(), "NotifySocket");
		reader.start();
	}

	static void closeNotifySocket() {
		running = false;
		if (notifySocket != null) {
			try {
				notifySocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The last event line of what the camera sent as the status, or "0" when it sent only heartbeat
	 * answers; each of those also reaches the heartbeat. Null when nothing but blanks came.
	 */
	static ParseResult parseNotification(String message) {
		ParseResult result = null;
		for (String line : message.split("\n")) {
			line = line.trim();
			if (line.isEmpty())
				continue;
			if (line.equals("0") && hbCallback != null)
				hbCallback.onHBReturnH();
			if (result == null || !line.equals("0")) {
				result = new ParseResult();
				result.setStatus(line);
			}
		}
		return result;
	}

	/** The auto-test report that follows the word AutoTest, e.g. "AutoTest 111&1" gives "111&1". */
	static String parseAutoTestStatus(String message) {
		return message.substring(message.indexOf("AutoTest") + "AutoTest".length()).trim();
	}

	static void setHBCallback(SocketHBModel heartBeat) {
		hbCallback = heartBeat;
	}

	static void sendSocketHeartbeat() {
		Socket socket = notifySocket;
		if (socket == null || socket.isClosed())
			return;
		try {
			OutputStream out = socket.getOutputStream();
			out.write(SOCKET_HEARTBEAT.getBytes());
			out.flush();
		} catch (IOException e) {
			Log.e("NotifyChannel", "heartbeat not sent: " + e);
		}
	}

	/* ---- HTTP ---- */

	static void setCommandTimeout(int seconds) {
		commandTimeout = seconds;
	}

	/** Key frames over which the player may show a broken picture; not passed on to the video engine. */
	static void setVideoBrokenMapTolerate(int keyInterval) {
	}

	/** GETs a full URL; the reply body, or null when the camera does not answer. */
	static String sendCommand(String fullUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(fullUrl).openConnection();
			conn.setConnectTimeout(commandTimeout * 1000);
			conn.setReadTimeout(commandTimeout * 1000);
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} catch (IOException e) {
			Log.e("NotifyChannel", fullUrl + ": " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	static String sendRequest(String url) {
		return sendCommand(url);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static String url(int cmd) {
		return "http://" + Util.getDeciceIP() + "/test.htm?custom=1&cmd=" + cmd;
	}

	private static String reply(int cmd, String argument) {
		return sendCommand(url(cmd) + argument);
	}

	private static ParseResult command(int cmd, String argument) {
		return NovatekAPI.getParseResult(reply(cmd, argument));
	}

	/** "success", the camera's status when it is not 0, or null without an answer. */
	private static String action(int cmd, String argument) {
		ParseResult result = command(cmd, argument);
		if (result == null)
			return null;
		return "0".equals(result.getStatus()) ? "success" : result.getStatus();
	}

	private static String set(int cmd, String par) {
		return action(cmd, "&par=" + par);
	}

	private static String set(int cmd, boolean on) {
		return set(cmd, on ? "1" : "0");
	}

	/** The reply's value when the camera's status is 0, else null. */
	private static String value(int cmd) {
		ParseResult result = command(cmd, "");
		return result != null && "0".equals(result.getStatus()) ? result.getValue() : null;
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The status of a command, so InitTask can tell a refused command from an unanswered one. */
	static ParseResult query(int cmd) {
		return command(cmd, "");
	}

	/* ---- commands ---- */

	static String changeMode(int mode) {
		return set(CMD_MODE, String.valueOf(mode));
	}

	static String qryMode() {
		return value(CMD_MODE);
	}

	static String setRecordState(String state) {
		return set(CMD_RECORD, state);
	}

	static String qryStatus() {
		return value(CMD_RECORD);
	}

	static String takePictureOnRecord() {
		return action(CMD_PHOTO_ON_RECORD, "");
	}

	static Map takePhoto() {
		return fields(reply(CMD_TAKE_PHOTO, ""));
	}

	static Map getLiveViewFormat() {
		return fields(reply(CMD_LIVE_VIEW_FORMAT, ""));
	}

	static String qryRecTime() {
		return value(RTSPCMDs.WIFIAPP_CMD_MOVIE_RECORDING_TIME);
	}

	static String qryBatteryStatus() {
		return value(CMD_BATTERY);
	}

	static String qryMaxRecSec() {
		return value(CMD_MAX_RECORD_SEC);
	}

	static String qryMaxPhotoNum() {
		return value(CMD_FREE_PHOTO_NUM);
	}

	static String qryCardStatus() {
		return value(CMD_CARD_STATUS);
	}

	static String qryDiskSpace() {
		return value(CMD_DISK_FREE);
	}

	static String qryFWVersion() {
		return value(CMD_FW_VERSION);
	}

	static String qryDeviceCapForTVOut() {
		return value(CMD_CAPABILITY);
	}

	/** The heartbeat's status: "0", or "-22" while the app session is closed. */
	static String devHeartBeat() {
		ParseResult result = command(RTSPCMDs.WIFIAPP_CMD_HBMODEL, "");
		return result == null ? null : result.getStatus();
	}

	static String devQryFWUploadURL() {
		return value(CMD_FW_UPLOAD_URL);
	}

	static String devExeFWUpdate() {
		return action(RTSPCMDs.WIFIAPP_CMD_FWUPDATE, "");
	}

	static String devFormatStorage(String par) {
		return set(RTSPCMDs.WIFIAPP_CMD_FORMATSTORAGE, par);
	}

	static String devSysReset() {
		return action(CMD_SYSTEM_RESET, "");
	}

	static String devSaveAllSettings() {
		return action(CMD_SAVE_SETTINGS, "");
	}

	static String devAPPSessionOpen() {
		return action(RTSPCMDs.WIFIAPP_CMD_STAR, "");
	}

	static String devAPPSessionClose() {
		return action(RTSPCMDs.WIFIAPP_CMD_STOP, "");
	}

	static String delAllDeviceFile() {
		return action(CMD_DELETE_ALL, "");
	}

	/** The camera's LIST entry of one file; the path comes URL-encoded, as the camera names it. */
	static String getFileInfoFromUrl(String path) {
		return reply(CMD_FILE_INFO, "&str=" + path);
	}

	static String delFileFromUrl(String path) {
		return action(CMD_DELETE_FILE, "&str=" + path);
	}

	static ParseResult getFileList() {
		String xml = reply(RTSPCMDs.WIFIAPP_CMD_FILELIST, "");
		return xml == null ? null : XmlParser.parseData(new ByteArrayInputStream(xml.getBytes()));
	}

	static Bitmap getThumbnailImageFromURL(String path) {
		return image(path + "?custom=1&cmd=" + CMD_THUMBNAIL);
	}

	static Bitmap getScreenImageFromURL(String path) {
		return image(path + "?custom=1&cmd=" + CMD_SCREEN_IMAGE);
	}

	private static Bitmap image(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(commandTimeout * 1000);
			conn.setReadTimeout(commandTimeout * 1000);
			return BitmapFactory.decodeStream(conn.getInputStream());
		} catch (IOException e) {
			Log.e("NotifyChannel", url + ": " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	static String setTVFormat(String format) {
		return set(RTSPCMDs.WIFIAPP_CMD_TVFORMAT, format);
	}

	static String setPhotoSize(String size) {
		return set(RTSPCMDs.WIFIAPP_CMD_CAPTURESIZE, size);
	}

	static String setMovieRecordSize(String size) {
		return set(RTSPCMDs.WIFIAPP_CMD_MOVIE_REC_SIZE, size);
	}

	static String setMovieCyclicRec(String par) {
		return set(RTSPCMDs.WIFIAPP_CMD_CYCLIC_REC, par);
	}

	static String setMovieWDR(boolean on) {
		return set(RTSPCMDs.WIFIAPP_CMD_MOVIE_HDR, on);
	}

	static String setMovieEV(String par) {
		return set(RTSPCMDs.WIFIAPP_CMD_MOVIE_EV, par);
	}

	static String setMovieMotionDet(boolean on) {
		return set(RTSPCMDs.WIFIAPP_CMD_MOTION_DET, on);
	}

	static String setMovieAudio(boolean on) {
		return set(RTSPCMDs.WIFIAPP_CMD_MOVIE_AUDIO, on);
	}

	static String setMovieDTOSD(boolean on) {
		return set(RTSPCMDs.WIFIAPP_CMD_DATEIMPRINT, on);
	}

	static String setMovieGSensorSens(String par) {
		return set(RTSPCMDs.WIFIAPP_CMD_MOVIE_GSENSOR_SENS, par);
	}

	static String setMovieRecOnConnect(boolean on) {
		return set(RTSPCMDs.WIFIAPP_CMD_SET_AUTO_RECORDING, on);
	}

	static String setMovieDate(String year, String month, String day) {
		return action(RTSPCMDs.WIFIAPP_CMD_DATE, "&str=" + year + "-" + month + "-" + day);
	}

	static String setMovieTime(String hour, String minute, String second) {
		return action(RTSPCMDs.WIFIAPP_CMD_TIME, "&str=" + hour + ":" + minute + ":" + second);
	}

	static String setPowerOffTime(String time) {
		return set(RTSPCMDs.WIFIAPP_CMD_POWEROFF, time);
	}

	static String setDeviceLanguage(String language) {
		return set(RTSPCMDs.WIFIAPP_CMD_LANGUAGE, language);
	}

	static String netSetPassword(String password) {
		return action(RTSPCMDs.WIFIAPP_CMD_SET_PASSWORD, "&str=" + encode(password));
	}

	static String netSetSSID(String ssid) {
		return action(CMD_SET_SSID, "&str=" + encode(ssid));
	}

	static String setStationMode(boolean on) {
		return set(CMD_STATION_MODE, on);
	}

	static String sendHotspotSsidPwd(String ssid, String password) {
		return action(RTSPCMDs.WIFIAPP_CMD_SEND_HOTSPOT_SSID_PWD, "&str=" + encode(ssid) + ":" + encode(password));
	}

	static String netRemoveLast() {
		return action(CMD_REMOVE_LAST, "");
	}

	static void netReConnect() {
		reply(CMD_RECONNECT, "");
	}

	/** The camera's Wi-Fi: "ssid" and "passphrase". */
	static Map qrySSID() {
		return fields(reply(CMD_QUERY_SSID, ""));
	}

	/** Every setting: command number -> its value, both as text. */
	static Map<String, String> qryDeviceStatus() {
		Document doc = document(reply(CMD_DEVICE_STATUS, ""));
		if (doc == null)
			return null;
		NodeList cmds = doc.getElementsByTagName("Cmd");
		NodeList states = doc.getElementsByTagName("Status");
		Map<String, String> status = new LinkedHashMap<String, String>();
		for (int i = 0; i < cmds.getLength() && i < states.getLength(); i++)
			status.put(cmds.item(i).getTextContent().trim(), states.item(i).getTextContent().trim());
		return status;
	}

	/** The camera's menus: command number -> (option index -> option name), in the camera's order. */
	static TreeMap<String, LinkedHashMap<String, String>> qryMenuItemList() {
		Document doc = document(reply(CMD_MENU_ITEMS, ""));
		if (doc == null)
			return null;
		TreeMap<String, LinkedHashMap<String, String>> menus = new TreeMap<String, LinkedHashMap<String, String>>();
		NodeList items = doc.getElementsByTagName("Item");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
			NodeList list = item.getElementsByTagName("Option");
			for (int j = 0; j < list.getLength(); j++) {
				Element option = (Element) list.item(j);
				options.put(text(option, "Index"), text(option, "Id"));
			}
			menus.put(text(item, "Cmd"), options);
		}
		return menus;
	}

	/** The record sizes the camera offers: their indexes and names. */
	static ParseResult qryDeviceRecSizeList() {
		TreeMap<String, LinkedHashMap<String, String>> menus = qryMenuItemList();
		if (menus == null)
			return null;
		ParseResult sizes = new ParseResult();
		sizes.setCmd(String.valueOf(RTSPCMDs.WIFIAPP_CMD_MOVIE_REC_SIZE));
		LinkedHashMap<String, String> options = menus.get(sizes.getCmd());
		if (options != null) {
			for (Map.Entry<String, String> option : options.entrySet()) {
				sizes.getRecIndexList().add(option.getKey());
				sizes.getRecInfoList().add(option.getValue());
			}
		}
		return sizes;
	}

	/* ---- replies ---- */

	private static Document document(String xml) {
		if (xml == null)
			return null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// the platform's parser does not know this feature; parse without it
			}
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Log.e("NotifyChannel", "reply does not parse: " + e);
			return null;
		}
	}

	private static String text(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}

	/** Each innermost element of a reply: its tag in lower case -> its text. */
	private static Map<String, String> fields(String xml) {
		Document doc = document(xml);
		if (doc == null)
			return null;
		Map<String, String> fields = new HashMap<String, String>();
		NodeList all = doc.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element element = (Element) all.item(i);
			if (element.getElementsByTagName("*").getLength() == 0)
				fields.put(element.getTagName().toLowerCase(), element.getTextContent().trim());
		}
		return fields;
	}
}
