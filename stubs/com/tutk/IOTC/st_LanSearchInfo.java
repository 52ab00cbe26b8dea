package com.tutk.IOTC;

/**
 * Stand-in for the P2P SDK's LAN search answer: one device found on the local network.
 */
public class st_LanSearchInfo {
    public byte[] UID;
    public byte[] IP;
    public int port;

    public st_LanSearchInfo(byte[] uid, byte[] ip, int port) {
        this.UID = uid;
        this.IP = ip;
        this.port = port;
    }
}
