package com.tutk.IOTC;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.P2PCameraStandIn;

/**
 * Stand-in for the P2P SDK's AV client calls: an AV client opened on a session's channel receives the frames
 * the device (standin.P2PCameraStandIn) queues on that channel.
 */
public class AVAPIs {

    public static final int AV_ER_INVALID_SID = -1;
    public static final int AV_ER_WRONG_VIEWACCorPWD = -2;
    public static final int AV_ER_DATA_NOREADY = -3;
    public static final int AV_ER_INVALID_ARG = -4;

    private static final AtomicInteger nextIndex = new AtomicInteger();
    private static final Map<Integer, Client> clients = new ConcurrentHashMap<Integer, Client>();

    private static class Client {
        final P2PCameraStandIn device;
        final int channel;
        int frameNo;

        Client(P2PCameraStandIn device, int channel) {
            this.device = device;
            this.channel = channel;
        }
    }

    public static int avGetAVApiVer() {
        return 0x01000000;
    }

    /** Opens an AV client on a channel of session sid; returns its index, or a negative error. */
    public static int avClientStart2(int sid, String account, String password, int timeoutSec, int[] servType,
            int channel, int[] resend) {
        P2PCameraStandIn device = Camera.deviceOf(sid);
        if (device == null)
            return AV_ER_INVALID_SID;
        if (!device.avLogin(channel, account, password))
            return AV_ER_WRONG_VIEWACCorPWD;
        int index = nextIndex.getAndIncrement();
        clients.put(index, new Client(device, channel));
        servType[0] = 0;
        resend[0] = 0;
        return index;
    }

    public static void avClientStop(int avIndex) {
        clients.remove(avIndex);
    }

    /** Receives the next frame into buf and its info into frmInfo; returns its size, or a negative error. */
    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufLen, int[] outBufSize, int[] outFrmSize,
            byte[] frmInfo, int frmInfoLen, int[] outFrmInfoSize, int[] frmIdx) {
        Client client = clients.get(avIndex);
        if (client == null)
            return AV_ER_INVALID_ARG;
        byte[][] frame = client.device.avFrame(client.channel);
        if (frame == null)
            return AV_ER_DATA_NOREADY;
        int size = Math.min(frame[0].length, bufLen);
        System.arraycopy(frame[0], 0, buf, 0, size);
        int infoSize = Math.min(frame[1].length, frmInfoLen);
        System.arraycopy(frame[1], 0, frmInfo, 0, infoSize);
        outBufSize[0] = size;
        outFrmSize[0] = frame[0].length;
        outFrmInfoSize[0] = infoSize;
        frmIdx[0] = client.frameNo++;
        return size;
    }
}
