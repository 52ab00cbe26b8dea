package com.tutk.RTSP.P2PCam264.settings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tools.encryption.SimpleCrypto;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.Util;
import com.tutk.RTSP.P2PCam264.DELUX.AboutActivity;
import com.tutk.RTSP.dialog.Custom_Download_Dialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.CameraStandIn;
import standin.UpdateServerStandIn;

/** The settings screens of the main flavour, opened as live view opens them, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
    /**
     * Holds one test's card, lib and updates folders; JUnit deletes them afterwards.
     */
    @Rule
    public TemporaryFolder dirs = new TemporaryFolder();
    private CameraStandIn camera;
    private Application app;

    @Before
    public void pairedPhone() throws Exception {
        // Tests put clips in this card folder for the format and device-info checks.
        camera = new CameraStandIn("127.0.0.8", dirs.newFolder("card"));
        camera.start();
        app = RuntimeEnvironment.getApplication();
        File lib = dirs.newFolder("lib");  // the video engine's libraries, so that video stays on
        // Empty files with these two names, in a folder that is then set as the app's
        // nativeLibraryDir.
        new File(lib, "libcompat.7.so").createNewFile();
        new File(lib, "libvlcjni.so").createNewFile();
        app.getApplicationInfo().nativeLibraryDir = lib.getPath();
        Util.setDeciceIP(camera.host());
        // The new object isn't kept; it is built only for what its constructor does.
        new ProfileItem();  // the menus live view reads at its start
    }

    @After
    public void stop() {
        NVTKitModel.removeWifiEventListener();
        camera.stop();
    }

    /**
     * Polls up to 300 times, with a 50 ms sleep and a main-looper idle each time (about 15 s in
     * all), then fails the test if the condition still doesn't hold. The last idle runs UI work
     * posted by whatever made the condition true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
        shadowOf(getMainLooper()).idle();
    }

    /** How often the settings screen loaded the camera's state (it asks the card status last). */
    private int loads() {
        return Collections.frequency(camera.requests, "cmd=3022");
    }

    private void awaitLoad(int before) throws InterruptedException {
        // A load ends once a new cmd=3022 has arrived and a cmd=3034&par=0 comes after the latest
        // one. With before=1 and requests ending [..., cmd=3022, cmd=3034&par=0], loads() is 2 and
        // the index check holds; a list ending in cmd=3022 keeps waiting.
        await(() -> loads() > before && camera.requests.lastIndexOf("cmd=3034&par=0") > camera.requests.lastIndexOf("cmd=3022"));
    }

    /** Opens the settings screen as live view does and waits until it shows the camera's state. */
    private ActivityController<EditDeviceActivity> openSettings() throws InterruptedException {
        // Counted before the screen is built, so a load from an earlier screen doesn't end the
        // wait.
        int before = loads();
        // setup() runs create, start and resume; the intent carries an empty Bundle of extras.
        ActivityController<EditDeviceActivity> screen = Robolectric.buildActivity(EditDeviceActivity.class,
                new Intent(app, EditDeviceActivity.class).putExtras(new Bundle())).setup();
        awaitLoad(before);
        await(() -> ((TextView) screen.get().findViewById(R.id.btnReconnect)).getText().length() > 0);  // connected
        return screen;
    }

    private static boolean on(Activity screen, int toggle) {
        // Reads a toggle by the drawable resource its background was made from; any drawable other
        // than tutk_sensor_track_on counts as off.
        return shadowOf(screen.findViewById(toggle).getBackground()).getCreatedFromResId() == R.drawable.tutk_sensor_track_on;
    }

    private static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // The idle runs the work the click posted, so the next dialog is already showing when the
        // caller reads it.
        shadowOf(getMainLooper()).idle();
    }

    /** The message of one of the app's dialogs ("" for its progress prompt, which has none). */
    private static String text(Dialog dialog) {
        TextView message = dialog.findViewById(R.id.tvText);
        return message == null ? "" : message.getText().toString();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity to resumed and visible before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void togglesSendTheirCommandsTheNextStatusShowsThemAndResetRestoresDefaults() throws Exception {
        EditDeviceActivity settings = openSettings().get();
        // Starting state from the camera is HDR off, audio frequency on and G-sensor on; the
        // second screen should see each one flipped.
        assertFalse(on(settings, R.id.tgbtnHDR));
        assertTrue(on(settings, R.id.tgbtnAudioFreq));
        assertTrue(on(settings, R.id.tgbtnGsensor));

        settings.findViewById(R.id.tgbtnHDR).performClick();
        await(() -> camera.received("cmd=2004&par=1"));
        // Waits for the success toast from the HDR change before the next toggle is clicked.
        await(() -> settings.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        settings.findViewById(R.id.tgbtnAudioFreq).performClick();
        await(() -> camera.received("cmd=2007&par=0"));
        settings.findViewById(R.id.tgbtnGsensor).performClick();  // turning it off asks first
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.EditDevice_GSensor_info), text(confirm));
        click(confirm, R.id.btnOK);
        await(() -> camera.received("cmd=2011&par=0"));

        // A second settings screen loads the camera's state afresh, so its toggles show the three
        // changes.
        EditDeviceActivity next = openSettings().get();
        assertTrue(on(next, R.id.tgbtnHDR));
        assertFalse(on(next, R.id.tgbtnAudioFreq));
        assertFalse(on(next, R.id.tgbtnGsensor));

        int before = loads();
        // Reset is confirmed in a dialog, sends cmd=3011 and is followed by a full load, which
        // awaitLoad waits for before the toggles are read.
        next.findViewById(R.id.btnReset).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btnOK);
        awaitLoad(before);
        assertTrue(camera.received("cmd=3011"));
        assertEquals(next.getString(R.string.EditDevice_InitialSetting_success), ShadowToast.getTextOfLatestToast());
        assertFalse(on(next, R.id.tgbtnHDR));
        assertTrue(on(next, R.id.tgbtnAudioFreq));
        assertTrue(on(next, R.id.tgbtnGsensor));
    }

    @Test
    public void aCameraThatDoesNotAnswerLeavesTheScreenUsable() throws Exception {
        OTAUpGradeActivity.firmwareVersion = "1.0.3";  // the stored firmware is the one found: the version check runs
        app.getSharedPreferences("device_info", 0).edit().putString("FWVersion", "1.0.3").commit();
        // Stopped before the screen opens, so no request gets an answer.
        camera.stop();
        EditDeviceActivity settings = open(EditDeviceActivity.class, new Intent(app, EditDeviceActivity.class).putExtras(new Bundle()));
        Dialog loading = ShadowDialog.getLatestDialog();
        // This wait passes only once the loading dialog closes while the camera stays silent.
        await(() -> !loading.isShowing());

        settings.findViewById(R.id.btnReset).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btnOK);
        // The reset ends with the fail toast rather than the success one.
        await(() -> settings.getString(R.string.EditDevice_InitialSetting_fail).equals(ShadowToast.getTextOfLatestToast()));
        await(() -> !loading.isShowing());  // the reload that follows has ended too
    }

    /** Opens a picker as the settings screen asked for it and taps a row; the camera's answer shows as a toast. */
    private void pick(Intent intent, int row) throws InterruptedException {
        SettingParamsActivity picker = open(SettingParamsActivity.class, intent);
        ListView list = picker.findViewById(R.id.lst_params);
        // Lays out the list's rows so getChildAt(row) returns a view.
        shadowOf(list).populateItems();
        // The count taken before the click lets the wait tell the camera's answer apart from
        // earlier toasts.
        int toasts = ShadowToast.shownToastCount();
        list.getChildAt(row).findViewById(R.id.pnlRelativeLayout).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(picker.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerRowsSetTheLoopLengthAndTheVideoSize() throws Exception {
        ActivityController<EditDeviceActivity> screen = openSettings();
        EditDeviceActivity settings = screen.get();
        settings.findViewById(R.id.layoutRecordingMode).performClick();
        Intent loop = shadowOf(settings).getNextStartedActivity();
        // The loop-length picker opens as mode 7 at level 1, the camera's starting value.
        assertEquals(7, loop.getIntExtra("Mode", 0));
        assertEquals(1, loop.getIntExtra("CurrenLevel", 0));
        pick(loop, 2);  // 5 minutes
        // Row 2 sets setting 2003 to "3", while row 1 in the size picker sets 2002 to "1", so the
        // stored value isn't always the row index.
        assertEquals("3", camera.settings.get(2003));
        settings.findViewById(R.id.layoutAudioResolution).performClick();
        Intent size = shadowOf(settings).getNextStartedActivity();
        assertEquals(8, size.getIntExtra("Mode", 0));
        // The size picker gets its three choices in the list extra; row 1 is 720P.
        assertEquals(Arrays.asList("1080P", "720P", "VGA"), size.getStringArrayListExtra("list"));
        pick(size, 1);  // 720P
        assertEquals("1", camera.settings.get(2002));

        int before = loads();
        screen.pause().resume();  // back from the pickers, the screen loads the camera's state again
        awaitLoad(before);
        assertTrue(camera.received("cmd=3021"));  // saved on leaving
        settings.findViewById(R.id.layoutRecordingMode).performClick();
        // After the reload, the levels match what the camera now holds: 3 for loop length and 1
        // for size.
        assertEquals(3, shadowOf(settings).getNextStartedActivity().getIntExtra("CurrenLevel", 0));
        settings.findViewById(R.id.layoutAudioResolution).performClick();
        assertEquals(1, shadowOf(settings).getNextStartedActivity().getIntExtra("CurrenLevel", 0));
    }

    @Test
    public void rowsOpenTheirScreensReconnectReloadsAndOkLeaves() throws Exception {
        EditDeviceActivity settings = openSettings().get();
        assertEquals(settings.getString(R.string.connstus_connected), ((Button) settings.findViewById(R.id.btnReconnect)).getText().toString());
        settings.findViewById(R.id.layoutPwd).performClick();
        Intent password = shadowOf(settings).getNextStartedActivity();
        assertEquals(SecurityPasswordActivity.class.getName(), password.getComponent().getClassName());
        // The default passed is true, so this assertion holds only if the screen sent change_pwe
        // as false.
        assertFalse(password.getBooleanExtra("change_pwe", true));
        settings.findViewById(R.id.layoutSD).performClick();
        assertEquals(FormatSDActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.layoutInfo).performClick();
        assertEquals(DeviceInfoActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.layoutAbout).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.btnWiFi).performClick();
        Intent wifi = shadowOf(settings).getNextStartedActivity();
        assertEquals(SetWiFiActivity.class.getName(), wifi.getComponent().getClassName());
        // The Wi-Fi screen's result is fed back by hand, and its ssid extra becomes the Wi-Fi
        // row's text.
        shadowOf(settings).receiveResult(wifi, Activity.RESULT_OK, new Intent().putExtra("ssid", "Home"));
        assertEquals("Home", ((TextView) settings.findViewById(R.id.txtWiFi)).getText().toString());

        // firmware update: its screen opens only once the firmware that live view found is downloaded
        OTAUpGradeActivity.firmwareVersion = "1.0.3";
        // The found version matches the stored one, yet while no FW55WIFI.bin is in external
        // storage the first click only shows the OTA info dialog and starts nothing.
        app.getSharedPreferences("device_info", 0).edit().putString("FWVersion", "1.0.3").commit();
        settings.findViewById(R.id.layoutOTA).performClick();
        assertEquals(settings.getString(R.string.EditDevice_OTA_info), text(ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(settings).getNextStartedActivity());
        // A 200-byte file with that name is enough for the second click to open the update screen.
        Files.write(new File(Environment.getExternalStorageDirectory(), "FW55WIFI.bin").toPath(), new byte[200]);
        settings.findViewById(R.id.layoutOTA).performClick();
        Intent ota = shadowOf(settings).getNextStartedActivity();
        assertEquals(OTAUpGradeActivity.class.getName(), ota.getComponent().getClassName());

        int before = loads();
        assertTrue(settings.findViewById(R.id.btnReconnect).isShown());
        settings.findViewById(R.id.btnReconnect).performClick();
        // The button reads connecting right after the click, before the reload reaches the camera.
        assertEquals(settings.getString(R.string.connstus_connecting), ((Button) settings.findViewById(R.id.btnReconnect)).getText().toString());
        awaitLoad(before);
        // The count must reach two, so reconnecting sent a cmd=3016 of its own.
        assertTrue(Collections.frequency(camera.requests, "cmd=3016") >= 2);  // connected again
        assertEquals(settings.getString(R.string.connstus_connected), ((Button) settings.findViewById(R.id.btnReconnect)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutHDR).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutRecordingMode).getVisibility());

        settings.findViewById(R.id.btnOK).performClick();
        // OK leaves with EditDeviceActivity.RESULT_EXIT, not RESULT_OK.
        assertEquals(EditDeviceActivity.RESULT_EXIT, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void removeDeviceResetsThePasswordThenTellsLiveView() throws Exception {
        // The camera starts with a password other than 12345678, so the change made by removal
        // shows in texts.
        camera.texts.put(3004, "abcd1234");
        EditDeviceActivity settings = openSettings().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));  // the remove button waits 3 s
        settings.findViewById(R.id.btnRemove).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btnOK);
        // After confirming, another 3 s of clock time passes before the wait for the delete
        // dialog.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> settings.getString(R.string.txt_success_delete).equals(text(ShadowDialog.getLatestDialog())));
        // Removal sets text 3004 to 12345678, and closing the dialog finishes the screen with
        // result code 14.
        assertEquals("12345678", camera.texts.get(3004));
        click(ShadowDialog.getLatestDialog(), R.id.btnSingle);
        assertEquals(14, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }

    /** Types a password twice and taps OK. */
    private static void submit(Activity screen, String password, String confirm) {
        EditText field = screen.findViewById(R.id.edtNewPwd);
        field.setText(password);
        ((EditText) screen.findViewById(R.id.edtConfirmPwd)).setText(confirm);
        shadowOf(screen).setCurrentFocus(field);  // typed into it
        screen.findViewById(R.id.bar_right_btn).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Submits a pair that must be refused, checks the prompt shown and dismisses it with
     * btnSingle, so the next submit starts with no dialog open.
     */
    private static void refused(Activity screen, String password, String confirm, int prompt) {
        submit(screen, password, confirm);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(prompt), text(dialog));
        click(dialog, R.id.btnSingle);
    }

    @Test
    public void wifiPasswordRefusesEachBadOneAndSendsAGoodOne() throws Exception {
        // The stored password is abcd1234, which the second case reuses.
        app.getSharedPreferences("device_info", 0).edit().putString("PASSWORD", "abcd1234").commit();
        SecurityPasswordActivity screen = open(SecurityPasswordActivity.class,
                new Intent(app, SecurityPasswordActivity.class).putExtra("change_pwe", false));
        // Each refusal has its own prompt: 12345678, the stored password again, a mismatch (case
        // counts, so abcd12345 and ABCD12345 differ), an empty pair, seven characters, and nine
        // characters with a hyphen, so length alone doesn't pass.
        refused(screen, "12345678", "12345678", R.string.security_password_prompt);
        refused(screen, "abcd1234", "abcd1234", R.string.security_password_prompt2);
        refused(screen, "abcd12345", "abcd12346", R.string.tips_new_passwords_do_not_match);
        refused(screen, "abcd12345", "ABCD12345", R.string.tips_new_passwords_do_not_match);
        refused(screen, "", "", R.string.security_password_prompt3);
        refused(screen, "abc1234", "abc1234", R.string.security_password_prompt4);
        refused(screen, "abcd-1234", "abcd-1234", R.string.security_password_prompt4);

        submit(screen, "Secret2024", "Secret2024");
        await(() -> screen.getString(R.string.security_password_ok).equals(text(ShadowDialog.getLatestDialog())));
        // The camera gets SimpleCrypto.encrypt of the new password, while the preference keeps the
        // typed text.
        assertEquals(SimpleCrypto.encrypt("Secret2024"), camera.texts.get(3004));
        assertEquals("Secret2024", app.getSharedPreferences("device_info", 0).getString("PASSWORD", null));
        click(ShadowDialog.getLatestDialog(), R.id.btnSingle);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forcedChangeTakesTheStoredPasswordAndReturnsItsSentForm() throws Exception {
        app.getSharedPreferences("device_info", 0).edit().putString("PASSWORD", "abcd1234").commit();
        SecurityPasswordActivity screen = open(SecurityPasswordActivity.class,
                new Intent(app, SecurityPasswordActivity.class).putExtra("change_pwe", true));
        // 12345678 is still refused when the change is forced.
        refused(screen, "12345678", "12345678", R.string.security_password_prompt);
        // The stored password is accepted here, unlike the non-forced case, which refuses it with
        // prompt2.
        submit(screen, "abcd1234", "abcd1234");
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(SimpleCrypto.encrypt("abcd1234"), camera.texts.get(3004));
        // The result's new extra equals the string the camera received.
        assertEquals(camera.texts.get(3004), shadowOf(screen).getResultIntent().getStringExtra("new"));
    }

    @Test
    public void formatEmptiesTheCardAndOkCloses() throws Exception {
        // A clip under CARDV/MOVIE on the camera's card must be gone after formatting.
        File clip = new File(camera.card(), "CARDV/MOVIE/2024_0101_120000_001.MP4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[100]);
        FormatSDActivity screen = open(FormatSDActivity.class, new Intent(app, FormatSDActivity.class));
        screen.findViewById(R.id.btnFormat).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.tips_format_sdcard_confirm), text(confirm));
        click(confirm, R.id.btnOK);
        await(() -> screen.getString(R.string.formatSD_ok).equals(text(ShadowDialog.getLatestDialog())));
        // The format reaches the camera as cmd=3010&par=1.
        assertTrue(camera.received("cmd=3010&par=1"));
        assertFalse(clip.exists());
        click(ShadowDialog.getLatestDialog(), R.id.btnSingle);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deviceInfoShowsTheCardsSizesAndTheFirmware() throws Exception {
        // 2L << 30 is 2,147,483,648 bytes, shown as 2 GB.
        camera.cardSize = 2L << 30;
        File clip = new File(camera.card(), "CARDV/MOVIE/2024_0101_120000_001.MP4");
        clip.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(clip, "rw")) {
            // 3L << 29 is 1,610,612,736 bytes; 2,147,483,648 minus that leaves 536,870,912, shown
            // as 512 MB.
            file.setLength(3L << 29);  // 1.5 GB used, 512 MB free
        }
        DeviceInfoActivity screen = open(DeviceInfoActivity.class, new Intent(app, DeviceInfoActivity.class));
        TextView version = screen.findViewById(R.id.txtDeviceVersion);
        // Waits for the firmware string to appear; the sizes are read after it.
        await(() -> camera.firmware.equals(version.getText().toString()));
        assertEquals("2 GB", ((TextView) screen.findViewById(R.id.txtStorageTotalSize)).getText().toString());
        assertEquals("512 MB", ((TextView) screen.findViewById(R.id.txtStorageFreeSize)).getText().toString());
    }

    @Test
    public void updateScreenDownloadsTheFirmwareAndUploadsItToTheCamera() throws Exception {
        File served = dirs.newFolder("updates");
        File firmware = new File(served, "FW55WIFI_1.0.3.bin");
        byte[] bytes = new byte[5000];
        // Seed 8 gives the same bytes on every run, and an exact copy of them is checked both on
        // the phone and on the camera.
        new Random(8).nextBytes(bytes);
        Files.write(firmware.toPath(), bytes);
        UpdateServerStandIn updates = new UpdateServerStandIn(camera.host(), 0, served);
        updates.start();
        try {
            // what live view's update check left, and the phone on the camera's Wi-Fi
            OTAUpGradeActivity.firmwareVersion = UpdateServerStandIn.version(firmware);
            // Points at the served file by replacing firmware.json in the server's URL with
            // FW55WIFI_1.0.3.bin.
            OTAUpGradeActivity.firmwareUrl = updates.url().replace("firmware.json", firmware.getName());
            WifiInfo wifi = ShadowWifiInfo.newInstance();
            // The phone's Wi-Fi reports the camera's own SSID, text 3003, with a fixed BSSID.
            shadowOf(wifi).setSSID(camera.texts.get(3003));
            shadowOf(wifi).setBSSID("02:00:00:00:00:08");
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

            OTAUpGradeActivity screen = open(OTAUpGradeActivity.class, new Intent(app, OTAUpGradeActivity.class));
            TextView version = screen.findViewById(R.id.tvVer);
            await(() -> camera.firmware.equals(version.getText().toString()));
            screen.findViewById(R.id.btnUPgrade).performClick();
            // Upgrade is confirmed in a dialog, then the download runs until the download-ok
            // dialog shows.
            click(ShadowDialog.getLatestDialog(), R.id.btnOK);
            await(() -> screen.getString(R.string.otaupgrade_download_ok).equals(text(ShadowDialog.getLatestDialog())));
            assertEquals("100%", text(Custom_Download_Dialog.getInstance()));
            // The download is stored as FW55WIFI.bin, without the version in the name, and holds
            // the served bytes unchanged.
            assertArrayEquals(bytes, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "FW55WIFI.bin").toPath()));

            // Dismissing the download dialog starts the upload; cmd=3026 and the flashed bytes
            // show that it reached the camera.
            click(ShadowDialog.getLatestDialog(), R.id.btnSingle);
            await(() -> screen.getString(R.string.otaupgrade_up_ok).equals(text(ShadowDialog.getLatestDialog())));
            assertTrue(camera.received("cmd=3026"));
            assertArrayEquals(bytes, camera.flashed);
            click(ShadowDialog.getLatestDialog(), R.id.btnSingle);
            // One second of clock time lets the screen finish with RESULT_OK after the last
            // dialog.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertTrue(screen.isFinishing());
        } finally {
            // The server stops even if an assertion fails.
            updates.stop();
        }
    }
}
