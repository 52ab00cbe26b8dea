package com.tutk.Logger;

import android.util.Log;

/**
 * The download managers' log.
 */
public class Glog {

	public static void I(String tag, String msg) {
		Log.i(tag, msg);
	}
}
