package com.tutk.IOTC;

/**
 * Stand-in for the P2P SDK's session information, which IOTCAPIs.IOTC_Session_Check fills in.
 */
public class St_SInfo {
    /** The UID of the device at the other end of the session. */
    public byte[] UID = new byte[20];
}
