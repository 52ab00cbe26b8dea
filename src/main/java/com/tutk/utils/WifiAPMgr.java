/*
 * Drives the device's Wi-Fi hotspot through hidden WifiManager methods called by reflection, since
 * none of them are invoked directly. Creating or reconfiguring a hotspot runs in a fixed order:
 * turn station Wi-Fi off, detect once whether WifiConfiguration declares mWifiApProfile (cached in
 * isHtc), stop any running hotspot, prepare a configuration, copy it into that profile when
 * flagged, then call setWifiApEnabled. reconfigureHotspot stores a key management mode in the
 * "hotspot" preferences and rotates it on each call. Reflection failures are caught and printed,
 * and the methods then return FAILED or false.
 */
package com.tutk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WifiAPMgr {
    /**
     * Tag for every log line written by this class.
     */
    private final String logTag = WifiAPMgr.class.getSimpleName();

    /**
     * Order matters: getWifiApState maps the raw integer to a constant by ordinal, so 0 is
     * DISABLING through 4 is FAILED, and reordering or inserting constants changes that mapping.
     */
    public enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING,
        WIFI_AP_STATE_DISABLED,
        WIFI_AP_STATE_ENABLING,
        WIFI_AP_STATE_ENABLED,
        WIFI_AP_STATE_FAILED
    }

    /**
     * Used only by getWifiApState and isWifiApOn; the other public methods fetch their own manager
     * from the context they are given.
     */
    private WifiManager wifiManager;
    /**
     * Three-valued cache: null until detectHtc first runs, then true or false for the rest of the
     * object's life.
     */
    private Boolean isHtc = null;

    public WifiAPMgr(Context context) {
        // The application context is used so the manager is not tied to a short-lived caller
        // context.
        Context appCtx = context.getApplicationContext();
        wifiManager = (WifiManager) appCtx.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Returns FAILED whenever reflection fails or the raw value has no matching constant, because
     * any exception lands in the catch and leaves the initial value.
     */
    public WIFI_AP_STATE getWifiApState() {
        WIFI_AP_STATE state = WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            int tmp = ((Integer) method.invoke(wifiManager));
            // Some devices report the state offset by 10
            if (tmp >= 10) {
                // Example: a raw 13 becomes 3, which maps to ENABLED; a raw 12 becomes 2,
                // ENABLING.
                tmp = tmp - 10;
            }
            WIFI_AP_STATE[] values = (WIFI_AP_STATE[]) WIFI_AP_STATE.class.getEnumConstants();
            // A value outside 0 to 4 throws ArrayIndexOutOfBoundsException here, which the catch
            // turns into FAILED.
            state = values[tmp];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * getDeclaredField throws rather than returning null when the field is absent, so isHtc ends
     * true only if mWifiApProfile exists; setting it false first keeps false after the exception.
     */
    private boolean detectHtc() {
        isHtc = false;
        try {
            isHtc = WifiConfiguration.class.getDeclaredField("mWifiApProfile") != null;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        Log.i(logTag, "isHTC:" + isHtc);
        return isHtc;
    }

    /**
     * Turns the hotspot off by passing the current hotspot configuration with false; returns the
     * hidden method's result, or false if reflection fails.
     */
    public Boolean disableWifiAp(Context context) {

        WifiManager wifiManager;
        Context appCtx = context.getApplicationContext();
        wifiManager = (WifiManager) appCtx.getSystemService(Context.WIFI_SERVICE);

        try {
            Method apEnableMethod = wifiManager.getClass().getMethod("getWifiApConfiguration");
            WifiConfiguration wifiConfig = (WifiConfiguration) apEnableMethod.invoke(wifiManager);

            Method setEnableMethod = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            Boolean isSuccess = (Boolean) setEnableMethod.invoke(wifiManager, wifiConfig, false);
            return isSuccess;

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Edits the existing hotspot configuration in place rather than building a new one, applies
     * the stored key mode, then enables the hotspot and returns that call's result.
     */
    public Boolean reconfigureHotspot(Context context,String SSID, String password) {
        WifiManager wifiManager;
        Context appCtx = context.getApplicationContext();
        wifiManager = (WifiManager) appCtx.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }

        // Must run before the isHtc check below, since unboxing a null Boolean there would throw.
        if (isHtc == null) {
            detectHtc();
        }

        // The running hotspot is stopped first so the edited configuration is applied by a fresh
        // enable.
        if (isWifiApOn()){
            disableWifiAp(context);
        }

        try {
            Method apEnableMethod = wifiManager.getClass().getMethod("getWifiApConfiguration");
            apEnableMethod.setAccessible(true);
            WifiConfiguration wifiConfig = (WifiConfiguration) apEnableMethod.invoke(wifiManager);

            Log.i(logTag, "before SSID:" + wifiConfig.SSID + ", pwd:****, key:" + wifiConfig.allowedKeyManagement + ", wepKeys:" + wifiConfig.wepKeys + ", index:" + wifiConfig.wepTxKeyIndex);
            wifiConfig.SSID = SSID;
            wifiConfig.preSharedKey = password;
            wifiConfig.status = WifiConfiguration.Status.ENABLED;

            SharedPreferences sp = context.getSharedPreferences("hotspot", Context.MODE_PRIVATE);
            // Defaults to WPA_PSK when nothing has been stored yet.
            int keyMode = sp.getInt("keymode", WifiConfiguration.KeyMgmt.WPA_PSK);

            // Clearing first leaves exactly one key management bit set.
            wifiConfig.allowedKeyManagement.clear();
            wifiConfig.allowedKeyManagement.set(keyMode);
            Log.i(logTag, "after  SSID:" + wifiConfig.SSID + ", pwd:****, key:" + wifiConfig.allowedKeyManagement + ", wepKeys:" + wifiConfig.wepKeys + ", index:" + wifiConfig.wepTxKeyIndex);
            // Rotate the key management mode stored for the next attempt
            if (keyMode == WifiConfiguration.KeyMgmt.WPA_PSK) {
                // Rotation across calls: a stored WPA_PSK is used now and 4 is saved; next call
                // uses 4 and saves 6; the call after uses 6 and saves WPA_PSK. Any other stored
                // value is used once and then replaced by WPA_PSK.
                keyMode = 4;
            } else if (keyMode == 4) {
                keyMode = 6;
            } else {
                keyMode = WifiConfiguration.KeyMgmt.WPA_PSK;
            }

            // apply() writes asynchronously, and the next mode is saved before the enable call, so
            // it advances whether or not enabling succeeds.
            sp.edit().putInt("keymode", keyMode).apply();

            //For HTC's weird implementation
            if (isHtc) {
                setHtcProfile(wifiConfig);
            }

            Method setEnableMethod = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            Boolean isSuccess = (Boolean) setEnableMethod.invoke(wifiManager, wifiConfig, true);
            Log.i(logTag, "1. setWifiApEnabled result:" + isSuccess);
            return isSuccess;

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Copies SSID and preSharedKey into the object held in mWifiApProfile and sets its dhcpEnable
     * to 1. Fields are written in order, so if a later field is missing the earlier ones stay
     * written.
     */
    public void setHtcProfile(WifiConfiguration wifiConfig) {
        try {
            Field mWifiApProfileField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
            mWifiApProfileField.setAccessible(true);
            Object hTCWifiProfile = mWifiApProfileField.get(wifiConfig);
            mWifiApProfileField.setAccessible(false);
            // A config without a profile object is left untouched.
            if (hTCWifiProfile != null) {
                Field networkField = hTCWifiProfile.getClass().getDeclaredField("SSID");
                networkField.setAccessible(true);
                networkField.set(hTCWifiProfile, wifiConfig.SSID);
                networkField.setAccessible(false);

                Field pwdField = hTCWifiProfile.getClass().getDeclaredField("key");
                pwdField.setAccessible(true);
                pwdField.set(hTCWifiProfile, wifiConfig.preSharedKey);
                pwdField.setAccessible(false);

                Field dhcpGatewayField = hTCWifiProfile.getClass().getDeclaredField("dhcpEnable");
                dhcpGatewayField.setAccessible(true);
                dhcpGatewayField.setInt(hTCWifiProfile, 1);
                dhcpGatewayField.setAccessible(false);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

    }

    /**
     * True only for ENABLED; every other state, including FAILED from a reflection error, gives
     * false.
     */
    @Deprecated
    public boolean isApEnabled() {
        WIFI_AP_STATE state = getWifiApState();
        return (state == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED) ? true : false;
    }

    /**
     * getDeclaredMethod finds only methods declared on the runtime class itself, not inherited
     * ones; setAccessible lets a non-public declaration be called. Returns false on any reflection
     * failure.
     */
    public boolean isWifiApOn() {
        try {
            Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean)method.invoke(wifiManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a new WPA/WPA2 configuration and enables it; if the hidden enable call returns false,
     * it retries once with key mode 4, and the second result is returned. Any exception yields
     * false.
     */
    public boolean createHotspot(Context context, String ssid, String password) {
        boolean isSuccess = false;
        WifiManager wifiManager;
        Context appCtx = context.getApplicationContext();
        wifiManager = (WifiManager) appCtx.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }

        if (isHtc == null) {
            detectHtc();
        }

        if (isWifiApOn()){
            disableWifiAp(context);
        }

        try {
            WifiConfiguration wifiConfig = new WifiConfiguration();
            wifiConfig.SSID = ssid;
            wifiConfig.preSharedKey = password;

            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

            //for WPA2
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

            Log.i(logTag,  "new SSID:" + wifiConfig.SSID + ", pwd:****, key:" + wifiConfig.allowedKeyManagement + ", wepKeysLength:" + wifiConfig.wepKeys.length + ", index:" + wifiConfig.wepTxKeyIndex);

            //For HTC's weird implementation
            if (isHtc) {
                setHtcProfile(wifiConfig);
                // On flagged devices the configuration is also stored through setWifiApConfig
                // before enabling; its integer result is only logged, positive meaning success.
                Method htcApEnable = WifiManager.class.getMethod("setWifiApConfig", WifiConfiguration.class);
                Log.i(logTag, "###HTC### setWifiApConfig method:" + htcApEnable);

                // Parameter types are logged only to help diagnose the vendor method's signature.
                Class<?>[] pts = htcApEnable.getParameterTypes();
                for (Class<?> pt : pts) {
                    Log.i(logTag, "###HTC### setWifiApConfig param:" + pt.getSimpleName());
                }

                int value = (Integer) htcApEnable.invoke(wifiManager, wifiConfig);
                boolean htcResult = value > 0;
                Log.i(logTag, "###HTC###  value:" + value + ", result:" + htcResult);

            }

            Method setEnableMethod = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            Boolean isWpaOk = (Boolean) setEnableMethod.invoke(wifiManager, wifiConfig, true);
            Log.i(logTag, "1. setWifiApEnabled result:" + isWpaOk);
            isSuccess = isWpaOk;

            if (!isWpaOk) {
                // Retry with key management mode 4
                wifiConfig.allowedKeyManagement.clear();
                // Replaces WPA_PSK with mode 4 while keeping the protocol and cipher bits set
                // above.
                wifiConfig.allowedKeyManagement.set(4);
                Log.i(logTag, "after  SSID:" + wifiConfig.SSID + ", pwd:****, key:" + wifiConfig.allowedKeyManagement + ", wepKeys:" + wifiConfig.wepKeys + ", index:" + wifiConfig.wepTxKeyIndex);

                // Stops a hotspot the first attempt may have partly started before storing and
                // enabling the retry configuration.
                if (isWifiApOn()){
                    disableWifiAp(context);
                }

                //For HTC's weird implementation
                if (isHtc) {
                    setHtcProfile(wifiConfig);
                    Method htcApEnable = WifiManager.class.getMethod("setWifiApConfig", WifiConfiguration.class);
                    Log.i(logTag, "###HTC### setWifiApConfig method:" + htcApEnable);
                    int value = (Integer) htcApEnable.invoke(wifiManager, wifiConfig);
                    boolean htcResult = value > 0;
                    Log.i(logTag, "###HTC###  value:" + value + ", result:" + htcResult);

                } else {
                    // On other devices the configuration is stored with setWifiApConfiguration
                    // before the second enable.
                    Method setCfgMethod = WifiManager.class.getMethod("setWifiApConfiguration", WifiConfiguration.class);
                    Boolean cfgResult = (Boolean) setCfgMethod.invoke(wifiManager, wifiConfig);
                    Log.i(logTag, "setWifiApConfiguration result:" + cfgResult);
                }

                Method setEnableMethod2 = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                Boolean isWpa2Ok = (Boolean) setEnableMethod2.invoke(wifiManager, wifiConfig, true);
                Log.i(logTag, "2. setWifiApEnabled result:" + isWpa2Ok);
                isSuccess = isWpa2Ok;

            }
        } catch (Exception e) {
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Diagnostic only: logs each declared field name and type of the profile object inside a fresh
     * WifiConfiguration, at error level, and logs nothing between the banners when that object is
     * null.
     */
    public void dumpHtcProfileFields() {
        //For HTC's weird implementation for setting SSID, Password
        Log.e(logTag, "=============dumpHTCWifiFunction2=============");
        WifiConfiguration apCfg = new WifiConfiguration();

        try {
            Field mWifiApProfileField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
            mWifiApProfileField.setAccessible(true);
            Object hTCWifiProfile = mWifiApProfileField.get(apCfg);
            mWifiApProfileField.setAccessible(false);
            if (hTCWifiProfile != null) {
                Field[] fields = hTCWifiProfile.getClass().getDeclaredFields();
                for (int j = 0; j < fields.length; j++) {
                    Log.e(logTag, "found api: " + fields[j].getName() + " type:" + fields[j].toString());
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        Log.e(logTag, "=============dumpHTCWifiFunction2=============");
    }

}
