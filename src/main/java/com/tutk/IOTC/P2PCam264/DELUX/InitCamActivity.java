/*
 * Maps a recording's event-type code from AVIOCTRLDEFs to its localized name in the app's string
 * resources.
 */
package com.tutk.IOTC.P2PCam264.DELUX;

import android.content.Context;

import com.naveco.dvr.R;
import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * Texts shared by the camera screens.
 */
public class InitCamActivity {

	/** The name of a recording's event type, or "" for a type it does not know. */
	public static String getEventType(Context context, int eventType, boolean search) {
		// Only codes 0x00 to 0x06, 0x10, 0x11 and 0x13 have a case. Codes 0x07 to 0x0F, 0x12 and
		// anything else fall to the default; for example, 0x13 returns the full-time recording
		// string.
		switch (eventType) {
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_ALL:
			return context.getString(R.string.evttype_all);
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_MOTIONDECT:
			return context.getString(R.string.evttype_motion_detection);
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_VIDEOLOST:
			return context.getString(R.string.evttype_video_lost);
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_IOALARM:
			return context.getString(R.string.evttype_io_alarm);
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_MOTIONPASS:
			return context.getString(R.string.evttype_motion_pass);
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_VIDEORESUME:
			return context.getString(R.string.evttype_video_resume);
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_IOALARMPASS:
			return context.getString(R.string.evttype_io_alarm_pass);
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_EXPT_REBOOT:
			return context.getString(R.string.evttype_expt_reboot);
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_SDFAULT:
			return context.getString(R.string.evttype_sd_fault);
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_FULLTIME_RECORDING:
			return context.getString(R.string.evttype_fulltime_recording);
		// An unknown code yields an empty string, never null.
		default:
			return "";
		}
	}
}
