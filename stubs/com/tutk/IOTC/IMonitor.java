package com.tutk.IOTC;

/**
 * Stand-in for the P2P SDK's monitor: a view that shows the frames of one channel of a camera.
 */
public interface IMonitor {

    void attachCamera(Camera camera, int avChannel);

    void deattachCamera();

    void SetOnMonitorClickListener(MonitorClickListener listener);

    void setMediaCodecListener(MediaCodecListener listener);

    void setMaxZoom(float value);

    void enableDither(boolean dither);

    void cleanFrameQueue();

    void setMonitorBackgroundColor(int color);

    void callSurfaceChange();
}
