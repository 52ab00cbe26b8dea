/*
 * Drives LiveViewActivity under Robolectric against a camera object and an update server, both
 * bound to 127.0.0.5. Setup leaves what pairing would leave: the camera's address in preferences
 * and in Util, a running WiFiApService, library files in nativeLibraryDir, and firmwareReady
 * cleared. Each test opens the screen, polls with await until the camera has received the expected
 * requests, then presses buttons and checks the requests, dialogs, toasts and started intents. The
 * HotspotOff shadow keeps the phone's access point reported as off.
 */
package com.tutk.RTSP.P2PCam264.DELUX;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.Util;
import com.tools.wifiListener.WiFiApService;
import com.tutk.RTSP.P2PCam264.settings.EditDeviceActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import standin.CameraStandIn;
import standin.UpdateServerStandIn;

/**
 * The shadow replaces WifiManager for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveViewActivityTest.HotspotOff.class)
public class LiveViewActivityTest {
    /**
     * Holds the card, updates and lib folders; they are deleted after each test.
     */
    @Rule
    public TemporaryFolder dirs = new TemporaryFolder();
    private CameraStandIn camera;
    private UpdateServerStandIn updates;
    /**
     * offeredFirmware writes the firmware here, and the update server serves files from this
     * folder.
     */
    private File updateFolder;
    /**
     * Kept so stop() can tear the screen down; it stays null in tests that build their own
     * controller.
     */
    private ActivityController<LiveViewActivity> screen;
    private LiveViewActivity live;

    /** The phone's hotspot is off: live view then starts its session. */
    @Implements(WifiManager.class)
    public static class HotspotOff extends ShadowWifiManager {
        @Implementation
        protected int getWifiApState() {
            // Returns this constant whatever state the real Wi-Fi has.
            return WifiManager.WIFI_AP_STATE_DISABLED;
        }
    }

    @Before
    public void pairedPhone() throws Exception {
        camera = new CameraStandIn("127.0.0.5", dirs.newFolder("card"));
        camera.start();
        updateFolder = dirs.newFolder("updates");
        // url() is read only after start(), so the configured address is whatever the running
        // server reports.
        updates = new UpdateServerStandIn("127.0.0.5", 0, updateFolder);
        updates.start();
        // A single entry, so the firmware check asks only this server.
        UpdateServers.urls = new String[] {updates.url()};
        Application app = RuntimeEnvironment.getApplication();
        File lib = dirs.newFolder("lib");  // the video engine's libraries
        // The files are created empty; only their names are put in place.
        new File(lib, "libcompat.7.so").createNewFile();
        new File(lib, "libvlcjni.so").createNewFile();
        app.getApplicationInfo().nativeLibraryDir = lib.getPath();
        // what pairing left: the camera's address and AddDevices' service
        app.getSharedPreferences("device_info", 0).edit().putString("device_ip", camera.host()).commit();
        // The preference that was just committed is read back, so Util and the preferences both
        // hold camera.host().
        Util.setDeciceIP(app.getSharedPreferences("device_info", 0).getString("device_ip", null));
        WiFiApService.startService(app);
        // The flag is static and outlives a test, so it is cleared here; offeredFirmware waits for
        // it to turn true.
        LiveViewActivity.firmwareReady = false;
    }

    @After
    public void stop() {
        camera.stop();
        updates.stop();
        // Only tests that called startLiveView set screen, so the others skip this teardown.
        if (screen != null)
            screen.pause().stop().destroy();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times at 50 ms, about 15 s, and idles the main looper each time so UI
        // work posted by background threads runs.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
        // One more idle lets work posted by the final state run before the caller inspects views.
        shadowOf(getMainLooper()).idle();
    }

    /** Opens live view and waits until the camera records and the video plays. */
    private void startLiveView() throws InterruptedException {
        // setup() takes the activity through create, start and resume.
        screen = Robolectric.buildActivity(LiveViewActivity.class).setup();
        live = screen.get();
        // First the request cmd=3034&par=0 must reach the camera, then the video engine must
        // exist.
        await(() -> camera.received("cmd=3034&par=0"));
        await(() -> !NVTKitModel.isVideoEngineNull());
    }

    private static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // Idling runs the handlers that the click posted.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void startPutsTheCameraInMovieModeAndRecords() throws Exception {
        // The camera starts in mode 0, so ending in mode 1 shows that the screen changed it.
        camera.mode = 0;
        startLiveView();
        assertTrue(camera.received("cmd=3001&par=1"));
        assertEquals(1, camera.mode);
        assertTrue(camera.recording);
    }

    @Test
    public void leavingBeforeTheVideoStartsClosesTheScreen() {
        ActivityController<LiveViewActivity> early = Robolectric.buildActivity(LiveViewActivity.class).setup();
        // The screen is torn down right after setup, without waiting for any request; the engine
        // must still be null afterwards.
        early.pause().stop().destroy();
        assertTrue(NVTKitModel.isVideoEngineNull());
    }

    @Test
    public void snapshotShowsTheSuccessToast() throws Exception {
        startLiveView();
        live.findViewById(R.id.button_snapshot).performClick();
        await(() -> live.getString(R.string.Live_takePicture_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(camera.received("cmd=2017"));
    }

    @Test
    public void powerOffEventShowsItsDialogWhoseOkLeaves() throws Exception {
        startLiveView();
        camera.powerOff();
        // powerOff makes the camera report the event; the screen answers with a ProgressDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(live.getString(R.string.Live_Device_PowerOff), shadowOf(dialog).getMessage().toString());
        // The negative button is the one that leaves; after the idle the activity must be
        // finishing.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(live.isFinishing());
    }

    @Test
    public void settingsStopsRecordingThenOpensEditDeviceWhoseOtaResultGoesToAddDevices() throws Exception {
        startLiveView();
        // The settings button first asks for confirmation in a dialog, and btnOK accepts it.
        live.findViewById(R.id.button_slsetting).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btnOK);
        // Recording must have stopped (cmd=2001&par=0) by the time the for-result start is
        // recorded.
        await(() -> shadowOf(live).peekNextStartedActivityForResult() != null);
        assertTrue(camera.received("cmd=2001&par=0"));
        Intent settings = shadowOf(live).getNextStartedActivityForResult().intent;
        assertEquals(EditDeviceActivity.class.getName(), settings.getComponent().getClassName());

        // Feeds back RESULT_OTA_REDIRECT with no data, as EditDeviceActivity would return it; the
        // screen must then start AddDevices with OTA set to "ota".
        shadowOf(live).receiveResult(settings, LiveViewActivity.RESULT_OTA_REDIRECT, null);
        Intent next = shadowOf(live).getNextStartedActivity();
        assertEquals(AddDevices.class.getName(), next.getComponent().getClassName());
        assertEquals("ota", next.getStringExtra("OTA"));
    }

    @Test
    public void theCameraJoiningThePhonesHotspotCallsBackAndLiveViewReconnectsToItsAddress() throws Exception {
        startLiveView();
        // Creates the service so its code runs inside this test.
        Robolectric.buildService(WiFiApService.class).create();
        camera.phone = "127.0.0.1";
        camera.phonePort = 7777;  // the phone's first port, which pairing announced (8020)
        for (int time = 0; time < 2; time++) {  // the second check binds that port again
            // The count taken before each round means the wait below needs a new mode request, not
            // the one from startLiveView.
            int modes = Collections.frequency(camera.requests, "cmd=3001&par=1");
            Util.setDeciceIP("127.0.0.99");  // the camera's address before it joined the hotspot
            // The state-change broadcast carries extra value 13, and idling lets the receivers
            // run.
            live.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra(WifiManager.EXTRA_WIFI_STATE, 13));
            shadowOf(getMainLooper()).idle();
            // After the camera joins, the screen must send a new mode request and hold
            // camera.host() again in place of 127.0.0.99.
            camera.joinHotspot();
            await(() -> Collections.frequency(camera.requests, "cmd=3001&par=1") > modes);
            assertEquals(camera.host(), Util.getDeciceIP());
        }
    }

    /** Puts newer firmware on the update server; live view offers it and downloads it. */
    private File offeredFirmware() throws Exception {
        // The version in the file name, 1.0.3, is what the offer dialog must show.
        File firmware = new File(updateFolder, "FW55WIFI_1.0.3.bin");
        byte[] bytes = new byte[5000];
        // A fixed seed gives the same 5000 bytes on every run, and they are compared byte for byte
        // with what the camera receives.
        new Random(5).nextBytes(bytes);
        Files.write(firmware.toPath(), bytes);
        startLiveView();
        // Advancing the main looper clock by one second lets delayed posts, such as a delayed
        // firmware check, run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> LiveViewActivity.firmwareReady);
        return firmware;
    }

    @Test
    public void uploadSendsTheFileToTheCameraAndEndsInUpgradeOk() throws Exception {
        File firmware = offeredFirmware();
        assertEquals("1.0.3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvFWversion)).getText().toString());
        click(ShadowDialog.getLatestDialog(), R.id.btnOK);
        // First the camera must receive the whole file, then the dialog text must turn to
        // otaupgrade_up_ok.
        await(() -> camera.flashed != null);
        await(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvText)).getText().toString()
                .equals(live.getString(R.string.otaupgrade_up_ok)));
        assertTrue(camera.received("cmd=3026"));
        assertArrayEquals(Files.readAllBytes(firmware.toPath()), camera.flashed);

        click(ShadowDialog.getLatestDialog(), R.id.btnSingle);
        // The two seconds cover navigation that is posted with a delay after btnSingle.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(live).getNextStartedActivity();
        assertEquals(AddDevices.class.getName(), next.getComponent().getClassName());
        assertEquals("ota", next.getStringExtra("OTA"));
    }
}
