package com.tutk.IOTC.P2PCam264.object;

import com.tutk.IOTC.Camera;

import java.util.UUID;

/**
 * The app's camera: the SDK's Camera with the name the user gave it, its view account and an id of its own.
 */
public class MyCamera extends Camera {

	private String mName;
	private String mUUID;
	private String mAcc;
	private String mPwd;
	private int mEventCount = 0;

	/** Whether the camera records; the app stops it while the event list or the settings are open. */
	public boolean bRcordStatus = true;
	public int LastAudioMode;
	public boolean mIsShowInLiveView = false;

	public MyCamera(String name, String uid, String acc, String pwd) {
		mName = name;
		mUID = uid;
		mAcc = acc;
		mPwd = pwd;
		mUUID = UUID.randomUUID().toString();
	}

	public String getUUID() {
		return mUUID;
	}

	public void resetEventCount() {
		mEventCount = 0;
	}
}
