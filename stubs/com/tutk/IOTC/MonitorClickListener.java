package com.tutk.IOTC;

/**
 * Stand-in for the P2P SDK's monitor touch listener: a tap on the monitor, and its zoom level after a pinch.
 */
public interface MonitorClickListener {

    void OnClick();

    void ReturnScaleLevel(float level);
}
