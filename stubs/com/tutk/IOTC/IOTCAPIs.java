package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;

import standin.P2PCameraStandIn;

/**
 * Stand-in for the P2P SDK's session calls.
 */
public class IOTCAPIs {

    public static final int IOTC_ER_INVALID_SID = -14;

    public static int IOTC_Get_Version(int[] version) {
        version[0] = 0x01000000;
        return 0;
    }

    /** 0 and the device's UID in info while session sid is open, else IOTC_ER_INVALID_SID. */
    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        P2PCameraStandIn device = Camera.deviceOf(sid);
        if (device == null)
            return IOTC_ER_INVALID_SID;
        byte[] uid = device.uid.getBytes(StandardCharsets.US_ASCII);
        info.UID = new byte[Math.max(20, uid.length)];
        System.arraycopy(uid, 0, info.UID, 0, uid.length);
        return 0;
    }
}
