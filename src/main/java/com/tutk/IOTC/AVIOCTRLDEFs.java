package com.tutk.IOTC;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * IO-control types and message bodies of the avioctrldefine module. Bodies are little-endian through Packet;
 * times travel as STimeDay, the same 8 bytes as CustomCommand.STimeDay. Each response type is its request
 * type plus one.
 */
public class AVIOCTRLDEFs {
    //录像回放控制
    public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_REQ = 0x031A;
    public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP = 0x031B;
    //格式化存储卡
    public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ = 0x0380;
    public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP = 0x0381;

    //回放控制命令
    public static final int AVIOCTRL_RECORD_PLAY_PAUSE = 0x00;
    public static final int AVIOCTRL_RECORD_PLAY_STOP = 0x01;
    public static final int AVIOCTRL_RECORD_PLAY_START = 0x10;
    public static final int AVIOCTRL_RECORD_PLAY_END = 0x11;

    //事件类型; the event list asks for FULLTIME_RECORDING
    public static final int AVIOCTRL_EVENT_ALL = 0x00;
    public static final int AVIOCTRL_EVENT_MOTIONDECT = 0x01;
    public static final int AVIOCTRL_EVENT_VIDEOLOST = 0x02;
    public static final int AVIOCTRL_EVENT_IOALARM = 0x03;
    public static final int AVIOCTRL_EVENT_MOTIONPASS = 0x04;
    public static final int AVIOCTRL_EVENT_VIDEORESUME = 0x05;
    public static final int AVIOCTRL_EVENT_IOALARMPASS = 0x06;
    public static final int AVIOCTRL_EVENT_EXPT_REBOOT = 0x10;
    public static final int AVIOCTRL_EVENT_SDFAULT = 0x11;
    public static final int AVIOCTRL_EVENT_FULLTIME_RECORDING = 0x13;

    /**
     * The eight bytes of a time given in milliseconds since the epoch, in GMT, as CustomCommand.STimeDay reads
     * them: little-endian year at 0-1, then month, day, weekday, hour, minute and second.
     */
    static byte[] timeDay(long millis) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        c.setTimeInMillis(millis);
        byte[] content = new byte[8];
        System.arraycopy(Packet.shortToByteArray_Little((short) c.get(Calendar.YEAR)), 0, content, 0, 2);
        content[2] = (byte) (c.get(Calendar.MONTH) + 1);
        content[3] = (byte) c.get(Calendar.DAY_OF_MONTH);
        content[4] = (byte) c.get(Calendar.DAY_OF_WEEK);
        content[5] = (byte) c.get(Calendar.HOUR_OF_DAY);
        content[6] = (byte) c.get(Calendar.MINUTE);
        content[7] = (byte) c.get(Calendar.SECOND);
        return content;
    }

    /** One video stream of the device: its index and AV channel. */
    public static class SStreamDef {
        public int index;
        public int channel;

        public SStreamDef(int index, int channel) {
            this.index = index;
            this.channel = channel;
        }
    }

    /** One Wi-Fi network the device sees. */
    public static class SWifiAp {
        public byte[] ssid = new byte[32];
    }

    public static class SMsgAVIoctrlDeviceInfoReq {
        /** No data: 4 zero bytes. */
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlGetAudioOutFormatReq {
        /** Channel 0 and 4 reserved bytes. */
        public static byte[] parseContent() {
            return new byte[8];
        }
    }

    public static class SMsgAVIoctrlSetPasswdReq {
        /** 64 bytes: the old password at 0 and the new one at 32, each at most 32 bytes. */
        public static byte[] parseContent(String oldPwd, String newPwd) {
            byte[] content = new byte[64];
            byte[] oldBytes = oldPwd.getBytes();
            byte[] newBytes = newPwd.getBytes();
            System.arraycopy(oldBytes, 0, content, 0, Math.min(oldBytes.length, 32));
            System.arraycopy(newBytes, 0, content, 32, Math.min(newBytes.length, 32));
            return content;
        }
    }

    public static class SMsgAVIoctrlSetRecordReq {
        /** 12 bytes: channel at 0, recording type at 4, 4 reserved. */
        public static byte[] parseContent(int channel, int recordType) {
            byte[] content = new byte[12];
            System.arraycopy(Packet.intToByteArray_Little(channel), 0, content, 0, 4);
            System.arraycopy(Packet.intToByteArray_Little(recordType), 0, content, 4, 4);
            return content;
        }
    }

    public static class SMsgAVIoctrlGetGuardReq {
        /** 8 bytes: channel at 0, 4 reserved. */
        public static byte[] parseContent(int channel) {
            byte[] content = new byte[8];
            System.arraycopy(Packet.intToByteArray_Little(channel), 0, content, 0, 4);
            return content;
        }
    }

    public static class SMsgAVIoctrlFormatExtStorageReq {
        /** 8 bytes: storage index at 0, 4 reserved. */
        public static byte[] parseContent(int storage) {
            byte[] content = new byte[8];
            System.arraycopy(Packet.intToByteArray_Little(storage), 0, content, 0, 4);
            return content;
        }
    }

    public static class SMsgAVIoctrlListEventReq {
        /**
         * 24 bytes: channel at 0, start and end time as STimeDay at 4 and 12, event type at 20, status at 21,
         * 2 reserved.
         */
        public static byte[] parseConent(int channel, long startTime, long endTime, byte event, byte status) {
            byte[] content = new byte[24];
            System.arraycopy(Packet.intToByteArray_Little(channel), 0, content, 0, 4);
            System.arraycopy(timeDay(startTime), 0, content, 4, 8);
            System.arraycopy(timeDay(endTime), 0, content, 12, 8);
            content[20] = event;
            content[21] = status;
            return content;
        }
    }

    public static class SMsgAVIoctrlPlayRecord {
        /** 24 bytes: channel at 0, command at 4, parameter at 8, the recording's STimeDay at 12, 4 reserved. */
        public static byte[] parseContent(int channel, int command, int param, byte[] time) {
            byte[] content = new byte[24];
            System.arraycopy(Packet.intToByteArray_Little(channel), 0, content, 0, 4);
            System.arraycopy(Packet.intToByteArray_Little(command), 0, content, 4, 4);
            System.arraycopy(Packet.intToByteArray_Little(param), 0, content, 8, 4);
            System.arraycopy(time, 0, content, 12, 8);
            return content;
        }
    }

    public static class SMsgAVIoctrlSetClientRecvReadyReq {
        /** 8 bytes: session index at 0, 4 reserved. */
        public static byte[] parseContent(int sessionIndex) {
            byte[] content = new byte[8];
            System.arraycopy(Packet.intToByteArray_Little(sessionIndex), 0, content, 0, 4);
            return content;
        }
    }

    public static class SMsgAVIoctrlDownloadReq {
        /** 264 bytes: channel at 0, purpose at 4, 3 reserved, the file's path (at most 256 bytes) at 8. */
        public static byte[] parseContent(int channel, String path, byte purpose) {
            byte[] content = new byte[264];
            byte[] pathBytes = path.getBytes();
            System.arraycopy(Packet.intToByteArray_Little(channel), 0, content, 0, 4);
            content[4] = purpose;
            System.arraycopy(pathBytes, 0, content, 8, Math.min(pathBytes.length, 256));
            return content;
        }
    }

    public static class SMsgAVIoctrlWifiCmdReq {
        /**
         * Seven ints (channel, serial, session index, command, count, result, length) at 0-27, then length
         * bytes of the command text.
         */
        public static byte[] parseContent(int channel, int serial, int sessionIndex, int cmd, int count, int result,
                int length, String text) {
            byte[] content = new byte[28 + length];
            int[] fields = {channel, serial, sessionIndex, cmd, count, result, length};
            for (int i = 0; i < fields.length; i++)
                System.arraycopy(Packet.intToByteArray_Little(fields[i]), 0, content, i * 4, 4);
            byte[] textBytes = text.getBytes();
            System.arraycopy(textBytes, 0, content, 28, Math.min(textBytes.length, length));
            return content;
        }
    }
}
