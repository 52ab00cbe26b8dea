/*
 * Mutable record of one saved camera. The constructor fills its identity, login, status, channel
 * and snapshot fields. The firmware version, the two flags and the byte-sized settings keep Java
 * defaults until code sets these public fields.
 */
package com.tutk.IOTC.P2PCam264.object;

import android.graphics.Bitmap;

/**
 * A saved camera as the screens show it: its database row, connection status and the settings it reported.
 */
public class DeviceInfo {

	public long DBID;
	public String UUID;
	public String NickName;
	public String UID;
	public String View_Account;
	public String View_Password;
	public String Status;
	public String FWversion;
	public int EventNotification;
	public int ChannelIndex;
	public Bitmap Snapshot;
	public boolean ShowTipsForFormatSDCard;
	public boolean ChangePassword;
	/**
	 * These hold the raw byte values the camera reported; each starts at 0 because the constructor
	 * never sets them.
	 */
	public byte audiofrq;
	public byte gsensor;
	public byte hdr;
	public byte recordMode;
	public byte audiores;
	public byte transquality;

	public DeviceInfo(long dbid, String uuid, String nickname, String uid, String viewAccount, String viewPassword,
			String status, int eventNotification, int channelIndex, Bitmap snapshot) {
		DBID = dbid;
		UUID = uuid;
		NickName = nickname;
		UID = uid;
		View_Account = viewAccount;
		View_Password = viewPassword;
		Status = status;
		EventNotification = eventNotification;
		ChannelIndex = channelIndex;
		Snapshot = snapshot;
	}

	public void setStatus(String status) {
		Status = status;
	}
}
