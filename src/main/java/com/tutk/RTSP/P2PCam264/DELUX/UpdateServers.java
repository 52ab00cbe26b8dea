package com.tutk.RTSP.P2PCam264.DELUX;

/**
 * The update servers' firmware-JSON URLs that UpdateChecker asks in turn. No address is given in
 * the app, so they are a setting: the system property dvr.update.urls, comma-separated.
 */
public class UpdateServers {

	public static String[] urls = System.getProperty("dvr.update.urls",
			"http://update.invalid/firmware.json").split(",");
}
