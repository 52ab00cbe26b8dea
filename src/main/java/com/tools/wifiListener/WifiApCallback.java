package com.tools.wifiListener;

/**
 * Called by WiFIApObserver when the device's IP is found after the hotspot opens, before the
 * listeners are notified.
 */
public interface WifiApCallback {
    public void onDeviceConnect();
}
