package com.tutk.IOTC;

/**
 * Stand-in for the P2P SDK's decoder listener: the monitor is ready, has zoomed its surface, or cannot decode.
 */
public interface MediaCodecListener {

    void monitorIsReady();

    void zoomSurface(float scale);

    void Unavailable();
}
