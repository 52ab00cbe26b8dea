/*
 * Defines request and response type codes for device-specific commands on top of AVIOCTRLDEFs,
 * plus nested classes whose static parseContent methods build fixed-size byte payloads for those
 * commands. Each parseContent works from its arguments alone: the instance fields in the nested
 * classes are never read, and bytes not written stay zero from array allocation. STimeDay goes
 * both ways for an 8-byte timestamp: it decodes and formats one, and builds one. The download and
 * lock payloads embed such 8-byte timestamps. Nothing is shared between calls, so payloads can be
 * built in any order.
 */
package com.tutk.IOTC.command;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class CustomCommand extends AVIOCTRLDEFs {
	//录音分辨率设置
	public static final int IOTYPE_SL_SETRECORDINGMODE_REQ = 0x0700;
	/**
	 * Each response code is its request code plus one, e.g. 0x0700 and 0x0701. Some codes below
	 * have no response partner.
	 */
	public static final int IOTYPE_SL_RECORDINGMODE_RESP = 0x0701;
	//录音分辨率查询
	public static final int IOTYPE_SL_GETRECORDINGMODE_REQ = 0x0720;	
	public static final int IOTYPE_SL_GETRECORDINGMODE_RESP = 0x0721;
	//下载日志
	public static final int IOTYPE_SL_DOWNLOAD_REQ = 0x0710;
	public static final int IOTYPE_SL_DOWNLOAD_RESP = 0x0711;
	//设置时间
	public static final int IOTYPE_SL_SET_TIME_CONFIG_REQ = 0x0706;//设置
	public static final int IOTYPE_SL_SET_TIME_CONFIG_RESP = 0x0707;
	//wifi恢复出厂设置
	public static final int IOTYPE_SL_RESET_AP_MODE = 0X0742;
	public static final int IOTYPE_SL_RESET_AP_MODE_RESP = 0X0743;
	//录音命令通知
	public static final int IOTYPE_SL_SETAUDIORES_REQ = 0x0704;
	public static final int IOTYPE_SL_SETAUDIORES_RESP = 0x0705;
	//录音音质
	public static final int IOTYPE_SL_GETAUDIORES_REQ = 0x0702;
	public static final int IOTYPE_SL_GETAUDIORES_RESP = 0x0703;
	//获取录音频率质量
	public static final int IOTYPE_SL_GETAUDIOFREQUENCY_REQ = 0x0722;
	public static final int IOTYPE_SL_GETAUDIOFREQUENCY_RESP = 0x0723;
	//设置录音频率质量
	public static final int IOTYPE_SL_SETAUDIOFREQUENCY_REQ = 0x0708;
	public static final int IOTYPE_SL_SETAUDIOFREQUENCY_RESP = 0x0709;
	//设置Gsensor灵敏度
	public static final int IOTYPE_SL_SETGSENSOR_REQ = 0x0712;
	public static final int IOTYPE_SL_SETGSENSOR_RESP = 0x0713;
	//设置获取HDR开关
	public static final int IOTYPE_SL_SETHDR_REQ = 0x0714;
	public static final int IOTYPE_SL_SETHDR_RESP = 0x0715;
	//设置传输质量
	public static final int IOTYPE_SL_SETTRANSMISSION_REQ = 0x0716;
	public static final int IOTYPE_SL_SETTRANSMISSION_RESP = 0x0717;
	//慢动作录影列表
	public static final int IOTYPE_SL_IPCAM_LISTEVENT_REQ = 0x0718;
	public static final int IOTYPE_SL_IPCAM_LISTEVENT_RESP = 0x0719;
	//获取Gsensor灵敏度
	public static final int IOTYPE_SL_GETGSENSOR_REQ = 0x0724;
	public static final int IOTYPE_SL_GETGSENSOR_RESP = 0x0725;
	//获取HDR
	public static final int IOTYPE_SL_GETHDR_REQ = 0x0726;
	public static final int IOTYPE_SL_GETHDR_RESP = 0x0727;
	//获取传输质量
	public static final int IOTYPE_SL_GETTRANSMISSION_REQ = 0x0728;
	public static final int IOTYPE_SL_GETTRANSMISSION_RESP = 0x0729;
	//上锁信息
	public static final int IOTYPE_SL_LOCK_REQ = 0x0738;
	public static final int IOTYPE_SL_LOCK_RESP = 0x0739;
	//恢复出厂设置
	public static final int IOTYPE_SL_RESET_REQ = 0x0730;
	public static final int IOTYPE_SL_RESET_RESP = 0x0731;
	//开始录影信息
	public static final int IOTYPE_SL_START_RECORD_REQ = 0x0734;
	//停止录影信息
	public static final int IOTYPE_SL_STOP_RECORD_REQ = 0x0735;
	//OTA升级完成
	public static final int IOTYPE_SL_SENDOTAFILE_END = 0X0737;
	//手机类型
	public static final int IOTYPE_SL_PHONE_TYPE = 0X0740;
	//设置时间
	public static class SLSETTimeREQ {
		int channel;
		long time;
		byte tZone;
		byte[] reserved = new byte[7];
		/**
		 * Returns 16 bytes: channel in bytes 0-3, time as an 8-byte long in 4-11, and timeZone as
		 * a 4-byte int in 12-15. Each is encoded by Packet's _Little helpers.
		 */
		public static byte[] parseContent(int channel, long time, int timeZone){
			byte[] content = new byte[16];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, content, 0, 4);
			System.arraycopy(Packet.longToByteArray_Little(time), 0, content, 4, 8);
			System.arraycopy(Packet.intToByteArray_Little(timeZone), 0, content, 12, 4);
			return content;
		}
	}
	//设置wifi：ssid、密码各32字节，之后是加密类型与模式
	public static class SMsgAVIoctrlSetWifiReq {
		byte enctype;
		byte mode;
		byte[] ssid = new byte[32];
		byte[] password = new byte[32];
		byte[] reserved = new byte[10];
		/**
		 * Returns 76 bytes: ssid from offset 0, password from offset 32, enctype at 64 and mode at
		 * 65. Shorter arrays leave zero padding. An ssid longer than 32 bytes has its tail
		 * overwritten by the password copy. A password longer than 44 bytes throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static byte[] parseContent(byte[] ssid, byte[] password, byte enctype, byte mode) {
			byte[] content = new byte[76];
			System.arraycopy(ssid, 0, content, 0, ssid.length);
			System.arraycopy(password, 0, content, 32, password.length);
			content[64]=enctype;
			content[65]=mode;
			return content;
		}
		/**
		 * Same layout as the four-argument form, plus reserved copied from offset 66. That leaves
		 * room for at most 10 reserved bytes; a longer array throws.
		 */
		public static byte[] parseContent(byte[] ssid, byte[] password, byte enctype, byte mode, byte[] reserved) {
			byte[] content = new byte[76];
			System.arraycopy(ssid, 0, content, 0, ssid.length);
			System.arraycopy(password, 0, content, 32, password.length);
			content[64]=enctype;
			content[65]=mode;
			System.arraycopy(reserved, 0, content, 66, reserved.length);
			return content;
		}
	}
	//设置命令通知录音回应信息	
	public static class SMsgAVIoctrlSetRecordingModeReq {
		int channel;
		byte time;
		/**
		 * Returns 8 bytes: channel in bytes 0-3, the single time byte at 4, and bytes 5-7 zero.
		 * Several setters below use this same layout.
		 */
		public static byte[] parseContent(int channel, byte time) {
			byte[] content = new byte[8];
			System.arraycopy(Packet.intToByteArray_Little(channel),0, content, 0, 4);
			content[4]=time;
			return content;
		}
	}
	//获取录影质量
	public static class SMsgAVIoctrlGetRecordingModeReq {
		/**
		 * Returns four zero bytes, with no channel argument.
		 */
		public static byte[] parseContent() {
			byte[] content = new byte[4];
			return content;
		}
	}
	//设置手机类型
	public static class SMsgAVIoctrlPhoneType {
	    int channel;
	    int phonetype;
	    /**
	     * phonetype arrives as a byte, so only offset 4 is set even though the field is an int.
	     * Bytes 5-7 stay zero.
	     */
	    public static byte[] parseContent(int channel, byte phonetype) {
	        byte[] content = new byte[8];
	        System.arraycopy(Packet.intToByteArray_Little(channel),0, content, 0, 4);
	        content[4]=phonetype;
	        return content;
	    }
	}
	//设置是否开启HDR
	public static class SMsgAVIoctrlSetHDRReq {
		int channel;
		byte on_off;
		/**
		 * The AVIOCTRL_ON and AVIOCTRL_OFF constants further down give 0 for on and 1 for off.
		 */
		public static byte[] parseContent(int channel, byte flag) {
			byte[] content = new byte[8];
			System.arraycopy(Packet.intToByteArray_Little(channel),0, content, 0, 4);
			content[4]=flag;
			return content;
		}
	}
	//设置传输频率质量
	public static class SMsgAVIoctrlSetAudioFrequencyReq {
		int channel;
		byte quality; 
		public static byte[] parseContent(int channel, byte quality) {
			byte[] content = new byte[8];
			System.arraycopy(Packet.intToByteArray_Little(channel),0, content, 0, 4);
			content[4]=quality;
			return content;
		}
	}
	//设置视频质量
	public static final byte AVIOCTRL_SL_QUALITY_MAX = 1;
	public static final byte AVIOCTRL_SL_QUALITY_HIGH = 2;
	public static class SMsgAVIoctrlSLSetStreamCtrlReq {
		int channel;
		byte quality; 
		public static byte[] parseContent(int channel, byte quality) {
			byte[] content = new byte[8];
			System.arraycopy(Packet.intToByteArray_Little(channel),0, content, 0, 4);
			content[4]=quality;
			return content;
		}
	}
	//设置Gsensor灵敏度
	public static final byte AVIOCTRL_GSENSOR_OFF = 0;
	public static final byte AVIOCTRL_GSENSOR_HIGH = 1;
	public static final byte AVIOCTRL_GSENSOR_MIDDLE = 2;
	public static final byte AVIOCTRL_GSENSOR_LOW = 3;
	public static class SMsgAVIoctrlSetGsensorReq {
		int channel;
		byte quality;
		public static byte[] parseContent(int channel, byte quality) {
			byte[] content = new byte[8];
			System.arraycopy(Packet.intToByteArray_Little(channel),0, content, 0, 4);
			content[4]=quality;
			return content;
		}
	}
	//设置传输质量
	public static final byte AVIOCTRL_TRANSMISSION_HIGH = 1;
	public static final byte AVIOCTRL_TRANSMISSION_MIDDLE = 2;
	public static final byte AVIOCTRL_TRANSMISSION_LOW = 3;
	
	public static class SMsgAVIoctrlSetTransmissionReq {
		int channel;
		byte quality;
		public static byte[] parseContent(int channel, byte quality) {
			byte[] content = new byte[8];
			System.arraycopy(Packet.intToByteArray_Little(channel),0, content, 0, 4);
			content[4]=quality;
			return content;
		}
	}
	//恢复出厂设置
	public static class SMsgAVIoctrlResetReq {
		/**
		 * Eight zero bytes here, against four for the stop-record and get-recording-mode payloads.
		 */
		public static byte[] parseContent() {
			byte[] content = new byte[8];
			return content;
		}
	}
	//停止录影命令
	public static class SMsgAVIoctrlStopRecord {
		public static byte[] parseContent() {
			byte[] content = new byte[4];
			return content;
		}
	}
	
	public static class SMsgAVIoctrlGetGsensorReq {
		int channel;
		byte[] reserved = new byte[4];
		
		/**
		 * Eight zero bytes, the combined size of the 4-byte channel and 4-byte reserved fields.
		 */
		public static byte[] parseContent() {
			byte[] content = new byte[8];
			return content;
		}
	}
	
	//设置录影质量
	public static final byte AVIOCTRL_RECORDING_THREE = 0;
	/**
	 * Values 0, 1 and 2 are placed in the time byte of the recording-mode payload.
	 */
	public static final byte AVIOCTRL_RECORDING_FIVE = 1;
	public static final byte AVIOCTRL_RECORDING_TEN = 2;
	//开关
	public static final byte AVIOCTRL_ON = 0;
	/**
	 * ON is 0 and OFF is 1, the reverse of a boolean-style 1/0.
	 */
	public static final byte AVIOCTRL_OFF = 1;
	public static class STimeDay {
		public short year;
		public byte month;
		public byte day;
		public byte wday;
		public byte hour;
		public byte minute;
		public byte second;	
		/**
		 * Keeps a private copy of the 8 input bytes so toByteArray returns the bytes as received.
		 * Later changes to the caller's array do not reach it.
		 */
		private byte[] mBuf = new byte[8];

		/**
		 * Needs at least 8 bytes in buf. Year comes from bytes 0-1 as a short, and month through
		 * second come from bytes 2-7. Bytes are signed, so a stored value above 127 reads back
		 * negative.
		 */
		public STimeDay(byte[] buf) {
			System.arraycopy(buf, 0, mBuf, 0, 8);

			this.year = Packet.byteArrayToShort_Little(buf, 0);
			this.month = buf[2];
			this.day = buf[3];
			this.wday = buf[4];
			this.hour = buf[5];
			this.minute = buf[6];
			this.second = buf[7];
		}
		
		/**
		 * The fields are read as GMT. Calendar is lenient by default, so out-of-range values roll
		 * over: month 13 becomes January of the next year, and second 60 carries into the next
		 * minute.
		 */
		public long getTimeInMillis() {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			// Calendar months start at 0 while the stored month starts at 1, hence month-1. set()
			// leaves MILLISECOND at the value from getInstance, so it is zeroed explicitly.
			c.set(year, month-1, day, hour, minute, second);
			c.set(Calendar.MILLISECOND, 0);

			return c.getTimeInMillis();
		}

		/**
		 * Returns the internal buffer itself, not a copy. Writing into it changes later
		 * toByteArray results but not the decoded fields.
		 */
		public byte[] toByteArray() {
			return mBuf;
		}
		
		/**
		 * Formats the GMT instant in the device's default time zone, using SimpleDateFormat's
		 * default locale-dependent pattern.
		 */
		public String getLocalTime() {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			c.setTimeInMillis(getTimeInMillis());
			SimpleDateFormat fmt = new SimpleDateFormat();
			fmt.setTimeZone(TimeZone.getDefault());
			return fmt.format(c.getTime());
		}
		
		/**
		 * Example: stored 14:05:09 GMT viewed in a UTC+8 zone prints hour-minute-second as
		 * 22-05-09, after the date parts. The date parts also shift whenever the offset crosses
		 * midnight.
		 */
		public String getLocalTime2() {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			c.setTimeInMillis(getTimeInMillis());
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			fmt.setTimeZone(TimeZone.getDefault());
			return fmt.format(c.getTime());
		}
		
		/**
		 * "hh" is a 12-hour clock with no AM/PM marker, so 14:05:09 and 02:05:09 local both print
		 * 02:05:09.
		 */
		public String getLocalTimeSecond(){
			Calendar c= Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			c.setTimeInMillis(getTimeInMillis());
			SimpleDateFormat fmt=new SimpleDateFormat("hh:mm:ss");
			fmt.setTimeZone(TimeZone.getDefault());
			return fmt.format(c.getTime());
		}
		
		/**
		 * Month is the locale's abbreviated name. The pattern has no space after the comma.
		 */
		public String getLocalTimeYearMonth() {
			Calendar c= Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			c.setTimeInMillis(getTimeInMillis());
			SimpleDateFormat fmt=new SimpleDateFormat("MMM dd,yyyy");
			fmt.setTimeZone(TimeZone.getDefault());
			return fmt.format(c.getTime());
		}
		
		/**
		 * Inverse of the constructor's layout. Each value is truncated to its low byte, or to a
		 * short for year. wday is written as given and not checked against the date.
		 */
		public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second){
			byte[] content = new byte[8];
			System.arraycopy(Packet.shortToByteArray_Little((short)year), 0, content, 0, 2);
			content[2] = (byte) month;
			content[3] = (byte) day;
			content[4] = (byte) wday;
			content[5] = (byte) hour;
			content[6] = (byte) minute;
			content[7] = (byte) second;
			return content;
		}
	}
	
	public static class SMsgAVIoctrlDownLoadReq{
		int Param;
		int channel;
		int command;
		byte[] stTimeDay= new byte[8];
		byte[] reserved = new byte[4];

		/**
		 * Returns 28 bytes: Param, channel and command as ints at offsets 0, 4 and 8, the first 8
		 * bytes of timeDay at 12, and size as an 8-byte long at 20. timeDay can come from
		 * STimeDay.toByteArray or STimeDay.parseContent. It must hold at least 8 bytes or the copy
		 * throws.
		 */
		public static byte[] parseContent(int Param, int channel, int command, byte[] timeDay, long size){
			byte[] content = new byte[28];
			System.arraycopy(Packet.intToByteArray_Little(Param), 0, content, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, content, 4, 4);
			System.arraycopy(Packet.intToByteArray_Little(command), 0, content, 8, 4);
			System.arraycopy(timeDay, 0, content, 12, 8);
			System.arraycopy(Packet.longToByteArray_Little(size), 0, content, 20, 8);
			return content;
		}
	}
	
	public static class SMsgAVIoctrlLockReq{
		int channel;
		byte[] stTimeDay = new byte[8];
		byte locking;
		byte[] reserved = new byte[3];
		
		/**
		 * Returns 16 bytes: channel in bytes 0-3, the first 8 bytes of timeDay at 4-11, locking at
		 * 12, and bytes 13-15 zero.
		 */
		public static byte[] parseContent(int channel, byte locking, byte[] timeDay){
			byte[] content = new byte[16];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, content, 0, 4);
			System.arraycopy(timeDay, 0, content, 4, 8);
			content[12]= locking;
			return content;
		}
	}
}
