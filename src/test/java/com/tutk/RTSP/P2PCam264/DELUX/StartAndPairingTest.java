/*
 * Drives the app's first screens under Robolectric against a CameraStandIn on a loopback address.
 * It covers the splash screen's choice between the guide and AddDevices, AddDevices pairing with
 * the camera either at once or after a connectivity broadcast, and the Wi-Fi list's filtering and
 * password check. Each test sets the network with StartApp.onWifi and builds a screen. It then
 * either advances the main looper's clock or polls with real sleeps, so background work can reach
 * the camera and post back to the UI. Results are read from dialogs, started intents, shared
 * preferences and the camera's recorded requests.
 */
package com.tutk.RTSP.P2PCam264.DELUX;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tools.wifiListener.WiFiApService;
import com.tortetec.util.Util;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import standin.CameraStandIn;
import start.StartApp;

/** The start and pairing jobs, through the screens: splash, guide, AddDevices, the Wi-Fi list. */
@RunWith(RobolectricTestRunner.class)
public class StartAndPairingTest {
    /**
     * Gives each test an empty folder that CameraStandIn uses as its card root; JUnit deletes it
     * after the test.
     */
    @Rule
    public TemporaryFolder card = new TemporaryFolder();
    private CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        // Each test gets a new camera; the settings tests use a different loopback address,
        // 127.0.0.8.
        camera = new CameraStandIn("127.0.0.4", card.getRoot());
        camera.start();
        // Points Util at the camera's host before any screen is built.
        Util.setDeciceIP(camera.host());
        // firstRun is static, so it is written with a null instance; it is set before every test
        // so no test depends on what an earlier one left in it.
        Field firstRun = SplashScreenActivity.class.getDeclaredField("firstRun");  // a new start of the app
        firstRun.setAccessible(true);
        firstRun.setBoolean(null, true);
    }

    @After
    public void stopCamera() {
        // Runs after each test, whether it passed or failed, so the next test can start its own
        // camera.
        camera.stop();
    }

    /**
     * Builds the splash screen and lets 2 s of main-looper time pass so its delayed step runs.
     * Returns the class name of the activity it started; if nothing was started,
     * getNextStartedActivity returns null and the call throws.
     */
    private static String splashMovesOn() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartShowsTheGuideWhoseGetStartedOpensAddDevices() {
        // Nothing has been written to the UserGuide preferences in this test, and the splash goes
        // to the guide.
        assertEquals(GuideActivity.class.getName(), splashMovesOn());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ((ViewPager) guide.findViewById(R.id.guidePages)).setCurrentItem(2, false);
        // Page index 2 is selected without smooth scrolling before Get Started is clicked.
        guide.findViewById(R.id.button_get_started).performClick();
        assertEquals(AddDevices.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The default passed is true, so false here proves the guide wrote FirstStart=false, the
        // same value the later-start test writes by hand.
        assertFalse(guide.getSharedPreferences("UserGuide", 0).getBoolean("FirstStart", true));
    }

    @Test
    public void laterStartGoesStraightToAddDevices() {
        // commit() writes synchronously, so the value is in place before the splash screen reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserGuide", 0).edit().putBoolean("FirstStart", false).commit();
        assertEquals(AddDevices.class.getName(), splashMovesOn());
    }

    @Test
    public void pairingOnTheCameraWifiEndsInTheSerialRefusal() throws Exception {
        // The phone is put on CAR-DVR-STANDIN, whose address is the camera's host, before
        // AddDevices is built.
        StartApp.onWifi("CAR-DVR-STANDIN", camera.host());
        AddDevices screen = Robolectric.buildActivity(AddDevices.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));  // the screen checks the network 2 s after it shows
        assertPairingRefused(screen);
    }

    @Test
    public void pairingStartsWhenThePhoneJoinsTheCameraWhileTheScreenWaits() throws Exception {
        // Starts on a network that isn't the camera's, so the screen's check finds nothing and it
        // keeps waiting.
        StartApp.onWifi("HomeNet", "127.0.0.1");
        AddDevices screen = Robolectric.buildActivity(AddDevices.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Switches the network, then sends the connectivity broadcast with the Wi-Fi NetworkInfo
        // as its extra; this is how the waiting screen learns of the change here.
        StartApp.onWifi("CAR-DVR-STANDIN", camera.host());
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
        assertPairingRefused(screen);
    }

    /** The pairing ends at the serial check: the app's failure dialog, the session closed (3036), no live view. */
    private void assertPairingRefused(AddDevices screen) throws InterruptedException {
        // Polls up to 100 times, 50 ms each (about 5 s). The sleep lets the background connection
        // reach the camera, and idle() runs what it posted to the main thread, until a
        // ProgressDialog is the latest dialog.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        ProgressDialog refusal = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.Device_fali), shadowOf(refusal).getMessage().toString());
        // The exact list means these three requests, in this order, and no others reached the
        // camera.
        assertEquals(Arrays.asList("cmd=3035", "cmd=8015", "cmd=3036"), camera.requests);
        // Null means the screen started no activity after the refusal.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void wifiListShowsOnlyCameraNetworksAndRejectsAShortPassword() throws Exception {
        // The phone is on CAR-DVR-0001, so that row is marked as the current network.
        StartApp.onWifi("CAR-DVR-0001", "127.0.0.1");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Only the two SSIDs starting with CAR-DVR are expected in the list, in scan order, so
        // HomeNet is dropped and CAR-DVR-0002 becomes item 1.
        shadowOf(wifi).setScanResults(Arrays.asList(network("CAR-DVR-0001"), network("HomeNet"), network("CAR-DVR-0002")));
        LanWifiSearchActivity screen = Robolectric.buildActivity(LanWifiSearchActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lstNickname);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("CAR-DVR-0002", ((ScanResult) list.getAdapter().getItem(1)).SSID);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.imgRight).getVisibility());  // the current one

        list.performItemClick(null, 1, 1);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.etPwd)).setText("abc1234");
        // The seven-character password is refused with the length message and the dialog stays
        // open; the next test's eight-character one gets through.
        password.findViewById(R.id.btnOK).performClick();
        assertEquals(screen.getString(R.string.txt_dialog_length), ((TextView) password.findViewById(R.id.etErr)).getText().toString());
        assertTrue(password.isShowing());
    }

    @Test
    public void anotherCameraNetworkJoinedWithItsPasswordIsCheckedOnceThePhoneIsOnIt() throws Exception {
        // Starting on HomeNet with only CAR-DVR-0002 scanned, item 0 is the camera network to
        // join.
        StartApp.onWifi("HomeNet", "127.0.0.1");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(network("CAR-DVR-0002")));
        LanWifiSearchActivity screen = Robolectric.buildActivity(LanWifiSearchActivity.class).setup().get();
        ((ListView) screen.findViewById(R.id.lstNickname)).performItemClick(null, 0, 0);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.etPwd)).setText("abc12345");
        password.findViewById(R.id.btnOK).performClick();
        // Waits up to about 5 s for the screen to add the network to WifiManager's configured
        // list.
        for (int i = 0; i < 100 && wifi.getConfiguredNetworks().isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);  // the join is added; the phone gets on the network a little later
        // Only now is the phone moved onto CAR-DVR-0002; the broadcast, sent without a NetworkInfo
        // extra, prompts the screen to check it.
        StartApp.onWifi("CAR-DVR-0002", camera.host());
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs main-thread work until the screen finishes or about 5 s pass. RESULT_OK together
        // with a cmd=3016 request at the camera shows that the check reached the camera.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(camera.received("cmd=3016"));
    }

    @Test
    public void okOfTheNoCameraDialogOpensTheWifiList() throws Exception {
        // HomeNet isn't a camera network, so after 2 s the screen shows the no-camera dialog.
        StartApp.onWifi("HomeNet", "127.0.0.1");
        AddDevices screen = Robolectric.buildActivity(AddDevices.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.txt_add_devices), ((TextView) dialog.findViewById(R.id.tvText)).getText().toString());
        dialog.findViewById(R.id.btnSingle).performClick();
        // The Wi-Fi list is started for a result, so it appears in
        // getNextStartedActivityForResult, not in the plain started list.
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(LanWifiSearchActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void returnFromAnUpdateShowsTheRebootNoticeWhoseOkBringsTheNoWifiDialog() throws Exception {
        // OTA is a static field, so the finally block sets it back to false and later tests start
        // without it.
        Field ota = WiFiApService.class.getDeclaredField("OTA");  // the app never clears it
        ota.setAccessible(true);
        try {
            // Started with an OTA extra, the screen shows the reboot notice after one idle, with
            // no clock advance.
            AddDevices screen = Robolectric.buildActivity(AddDevices.class, new Intent().putExtra("OTA", "")).setup().get();
            shadowOf(getMainLooper()).idle();
            Dialog notice = ShadowDialog.getLatestDialog();
            assertTrue(notice.isShowing());
            assertEquals(screen.getString(R.string.otaupgrade_reboot_up), ((TextView) notice.findViewById(R.id.tvText)).getText().toString());
            notice.findViewById(R.id.btnSingle).performClick();
            shadowOf(getMainLooper()).idle();
            Dialog noWifi = ShadowDialog.getLatestDialog();
            assertEquals(screen.getString(R.string.txt_add_devices_nowifi), ((TextView) noWifi.findViewById(R.id.tvText)).getText().toString());
        } finally {
            ota.setBoolean(null, false);
        }
    }

    private static ScanResult network(String ssid) {
        // Builds a WPA2 scan result at -50 dBm on 2412 MHz. The BSSID ends in the SSID's length:
        // CAR-DVR-0001 (12 characters) gets 02:00:00:00:00:012 and HomeNet (7) gets
        // 02:00:00:00:00:07, so SSIDs of equal length share a BSSID.
        return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + ssid.length(), "[WPA2-PSK-CCMP][ESS]", -50, 2412);
    }
}
