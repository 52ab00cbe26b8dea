package com.tutk.IOTC.P2PCam264.DELUX;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import standin.P2PCameraStandIn;

/**
 * The phone's Wi-Fi with its hotspot, which Robolectric's WifiManager lacks: startSoftAp switches it on with the
 * configuration's name and key, and the P2P camera stand-ins told to join that Wi-Fi do.
 */
@Implements(WifiManager.class)
public class ShadowHotspotWifiManager extends ShadowWifiManager {
    private int apState = WifiManager.WIFI_AP_STATE_DISABLED;

    @Implementation
    protected boolean startSoftAp(WifiConfiguration config) {
        apState = WifiManager.WIFI_AP_STATE_ENABLED;
        P2PCameraStandIn.hotspotOn(config.SSID, config.preSharedKey);
        return true;
    }

    @Implementation
    protected int getWifiApState() {
        return apState;
    }

    public void setWifiApState(int state) {
        apState = state;
    }
}
