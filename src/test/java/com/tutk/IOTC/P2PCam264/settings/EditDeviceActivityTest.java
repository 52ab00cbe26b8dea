/*
 * Tests the camera settings reached from the live view: each test saves one camera named Car,
 * connects the live view, confirms the settings dialog and lands on EditDeviceActivity once the
 * camera's replies are shown. From there the tests use the toggles, pickers, password page, SD
 * format, reset, save, removal and firmware update. They check both the screen (toasts, dialogs,
 * drawables, result codes) and what the camera recorded or the device database holds. Dialogs are
 * found through ShadowDialog, screens are chained with Screens.next and result, and each wait
 * polls through Screens.await. Teardown disconnects the cameras, stops the servers and resets
 * static OTA and dialog-listener state.
 */
package com.tutk.IOTC.P2PCam264.settings;

import static android.database.DatabaseUtils.queryNumEntries;
import static android.database.DatabaseUtils.stringForQuery;
import static com.tutk.IOTC.P2PCam264.DELUX.Screens.await;
import static com.tutk.IOTC.P2PCam264.DELUX.Screens.next;
import static com.tutk.IOTC.P2PCam264.DELUX.Screens.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tutk.IOTC.P2PCam264.DELUX.EmptyDeviceActivity;
import com.tutk.IOTC.P2PCam264.DELUX.LiveViewActivity;
import com.tutk.IOTC.P2PCam264.DELUX.ShadowHotspotWifiManager;
import com.tutk.IOTC.P2PCam264.object.DeviceInfo;
import com.tutk.IOTC.P2PCam264.object.MyCamera;
import com.tutk.IOTC.P2PCam264.object.OTAHelper;
import com.tutk.IOTC.PackageManage.DatabaseManager;
import com.tutk.IOTC.dialog.Custom_OkCancle_Dialog;
import com.tutk.IOTC.dialog.Custom_Ok_Dialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.P2PCameraStandIn;
import standin.UpdateServerStandIn;

/** The second flavour's camera settings, opened from the live view, with the P2P camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHotspotWifiManager.class)
public class EditDeviceActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private final DatabaseManager db = new DatabaseManager(app);
    /**
     * JUnit builds a new test instance for each test, so this camera and its fields (password,
     * card sizes, flags) start fresh every time.
     */
    private final P2PCameraStandIn camera = new P2PCameraStandIn("SETTINGSUID000000012", "123456");
    /**
     * Kept so the removal test can hand the settings screen's result back to the same live view.
     */
    private LiveViewActivity liveView;
    private UpdateServerStandIn updates;

    @Before
    public void savedCameraSwitchedOn() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiApConfiguration(new WifiConfiguration());
        ((ShadowHotspotWifiManager) shadowOf(wifi)).setWifiApState(WifiManager.WIFI_AP_STATE_ENABLED);
        db.deleteData();
        // The row is saved before the camera starts and carries the same UID and the password
        // 123456 that the camera accepts.
        db.addDevice("Car", camera.uid, "", "", "admin", "123456", 3, 0);
        camera.start();
    }

    @After
    public void switchOff() {
        for (MyCamera c : LiveViewActivity.CameraList)
            c.disconnect();
        camera.stop();
        if (updates != null)
            updates.stop();
        System.clearProperty(OTAHelper.URL_PROPERTY);
        OTAUpGradeActivity.downloadlink = OTAUpGradeActivity.downloadver = null;
        // registDialogListener is static, so it is reset to null after every test.
        Custom_Ok_Dialog.registDialogListener(null);
        db.close();
    }

    /** The connected live view's settings button, confirmed: the settings screen with the camera's replies in. */
    private EditDeviceActivity settings() throws InterruptedException {
        liveView = Robolectric.buildActivity(LiveViewActivity.class).setup().get();
        // Only the snapshot button is polled here, not the status text.
        await("connected", () -> liveView.findViewById(R.id.button_snapshot).isEnabled());
        click(liveView, R.id.button_slsetting);
        // while the user reads the dialog, the settings the button asked for come in
        await("settings in", () -> LiveViewActivity.DeviceList.get(0).gsensor == camera.gsensor);
        // Confirming starts EditDeviceActivity for a result, and next builds it from that intent.
        confirm();
        EditDeviceActivity settings = next(liveView, EditDeviceActivity.class);
        // A visible SD layout plus enabled record-mode and audio-resolution buttons mark that the
        // camera's replies have filled the screen.
        await("replies", () -> settings.findViewById(R.id.layoutSD).getVisibility() == View.VISIBLE
                && settings.findViewById(R.id.btnRecordMode).isEnabled()
                && settings.findViewById(R.id.btnAudioResolution).isEnabled());
        return settings;
    }

    /**
     * Walks the shown dialogs from newest to oldest and returns the newest one of this class that
     * is still showing, or null; dialogs dismissed in earlier steps are skipped.
     */
    private static Dialog shown(Class<? extends Dialog> kind) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (kind.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing())
                return dialogs.get(i);
        return null;
    }

    private static String okDialogText() {
        Dialog ok = shown(Custom_Ok_Dialog.class);
        // Null when no OK dialog is showing, so a comparison with an expected string fails as a
        // plain mismatch.
        return ok == null ? null : ((TextView) ok.findViewById(R.id.tvText)).getText().toString();
    }

    private static void confirm() {
        // Throws NullPointerException when no OK/Cancel dialog is showing, which fails the test
        // where the expected confirmation is missing.
        shown(Custom_OkCancle_Dialog.class).findViewById(R.id.btnOK).performClick();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String str(int id) {
        return app.getString(id);
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text "null", so the equals and endsWith
        // checks on it never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private long rows(String table) {
        return queryNumEntries(db.getReadableDatabase(), table);
    }

    private static int drawn(Activity screen, int id) {
        // Returns the resource id the background drawable was inflated from, which tells the
        // toggles' on and off images apart.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void settingsShowTheCamerasRepliesAndTheStatusReconnects() throws Exception {
        // The camera answers with record mode 1 and transquality 3, which are read back below from
        // DeviceList.
        camera.recordMode = 1;
        camera.transquality = 3;
        EditDeviceActivity settings = settings();
        assertEquals(R.drawable.tutk_sensor_track_off, drawn(settings, R.id.tgbtnHDR));
        DeviceInfo d = LiveViewActivity.DeviceList.get(0);
        // All three values are joined so one assertion checks them; the middle 1 is audiores,
        // which this test does not set.
        assertEquals("1 1 3", d.recordMode + " " + d.audiores + " " + d.transquality);
        click(settings, R.id.btnInfo);
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Device info arrives after the screen is built, so only the version is polled; once it
        // shows, the total size is expected to be in too.
        await("device info", () -> "1.0.2.3".equals(text(info, R.id.txtDeviceVersion)));
        assertEquals("29.81 GB", text(info, R.id.txtStorageTotalSize));

        // Clearing the requests the camera has received leaves only those sent by the reconnect
        // for the containsAll check below.
        camera.received.clear();
        click(settings, R.id.btnReconnect);
        // The button shows the status itself: connecting right after the click, and connected once
        // the camera is back.
        assertEquals(str(R.string.connstus_connecting), text(settings, R.id.btnReconnect));
        await("reconnected", () -> str(R.string.connstus_connected).equals(text(settings, R.id.btnReconnect)));
        assertTrue(camera.received.containsAll(Arrays.asList(1826, 816)));
    }

    @Test
    public void togglesSendTheirRequestsAndGoBackWhereTheCameraSaysNo() throws Exception {
        EditDeviceActivity settings = settings();
        // One click must leave the camera's audiofrq at 1 and raise a toast made of the
        // close-audio text followed by the success text.
        click(settings, R.id.tgbtnAudioFreq);
        await("audio off", () -> camera.audiofrq == 1
                && toast().equals(str(R.string.txt_toast_close_audio) + str(R.string.success)));
        assertEquals(R.drawable.tutk_sensor_track_off, drawn(settings, R.id.tgbtnAudioFreq));

        // With hdrSensor false the camera refuses HDR: the toggle shows on at once, then goes back
        // to off when the failure toast arrives.
        camera.hdrSensor = false;
        click(settings, R.id.tgbtnHDR);
        assertEquals(R.drawable.tutk_sensor_track_on, drawn(settings, R.id.tgbtnHDR));
        await("HDR refused", () -> toast().endsWith(str(R.string.fail)));
        assertEquals(R.drawable.tutk_sensor_track_off, drawn(settings, R.id.tgbtnHDR));

        // A clock of -1 cannot be within a minute of the current time in seconds, so the wait
        // below passes only after the time toggle has sent the phone's clock.
        camera.clock = -1;
        click(settings, R.id.tgbtnTime);
        await("time sent", () -> Math.abs(camera.clock - LiveViewActivity.getUTCinMillsec() / 1000) < 60);
    }

    /**
     * Picks a row in the SettingParamsActivity the parent has just started, leaves through the
     * bar's left button and hands the result back to the parent.
     */
    private static void pick(Activity parent, int row) {
        SettingParamsActivity picker = next(parent, SettingParamsActivity.class);
        ListView list = picker.findViewById(R.id.lst_params);
        // The click goes to the row's inner layout, on a view the adapter builds for that
        // position, because the list has no laid-out children.
        list.getAdapter().getView(row, null, list).findViewById(R.id.pnlRelativeLayout).performClick();
        click(picker, R.id.bar_left_ibtn);
        result(parent, picker);
    }

    @Test
    public void pickersSetTheCamerasValues() throws Exception {
        EditDeviceActivity settings = settings();
        click(settings, R.id.layoutRecordingMode);
        // Row 2 of the record-mode list must give recordMode 2, while row 2 of the resolution list
        // must give audiores 3, so each picker maps rows to values differently.
        pick(settings, 2);
        await("recording mode", () -> camera.recordMode == 2 && str(R.string.txt_toast_success_video).equals(toast()));
        click(settings, R.id.layoutAudioResolution);
        pick(settings, 2);
        await("resolution", () -> camera.audiores == 3 && str(R.string.txt_toast_success_resolution).equals(toast()));
    }

    @Test
    public void eachPasswordRefusalShowsItsDialogAndAGoodChangeIsSent() throws Exception {
        EditDeviceActivity settings = settings();
        click(settings, R.id.layoutPwd);
        SecurityPasswordActivity page = next(settings, SecurityPasswordActivity.class);
        // Nine attempts; the first eight each break one rule and pair by position with the
        // refusals below: empty old password, wrong old password, five characters, twenty-one
        // characters, a mismatch, a mismatch in case only, new password equal to the old one, and
        // an underscore. The ninth is the valid change to abc1234.
        String[][] typed = {{"", "abc1234", "abc1234"}, {"654321", "abc1234", "abc1234"}, {"123456", "abc12", "abc12"},
                {"123456", "abcdefghij01234567890", "abcdefghij01234567890"}, {"123456", "abc1234", "abc1235"},
                {"123456", "abc1234", "ABC1234"}, {"123456", "123456", "123456"}, {"123456", "abc_1234", "abc_1234"}, {"123456", "abc1234", "abc1234"}};
        int[] refusals = {R.string.tips_all_field_can_not_empty, R.string.tips_old_password_is_wrong,
                R.string.txt_dialog_length, R.string.txt_dialog_length_up20, R.string.tips_new_passwords_do_not_match,
                R.string.tips_new_passwords_do_not_match, R.string.tips_old_password_is_sametonewpwd, R.string.txt_dialog_rules};
        for (int i = 0; i < typed.length; i++) {
            type(page, R.id.edtOldPwd, typed[i][0]);
            type(page, R.id.edtNewPwd, typed[i][1]);
            type(page, R.id.edtConfirmPwd, typed[i][2]);
            click(page, R.id.bar_right_btn);
            // Each refusal must show its text in a Custom_Ok_Dialog and keep the page open; the
            // dialog is dismissed before the next attempt.
            if (i < refusals.length) {
                assertEquals(str(refusals[i]), okDialogText());
                shown(Custom_Ok_Dialog.class).dismiss();
                assertFalse(page.isFinishing());
            }
        }
        // Only the ninth attempt finishes the page, which result asserts before the settings
        // screen receives it and sends the change.
        result(settings, page);
        await("changed", () -> "abc1234".equals(camera.password)
                && str(R.string.txt_toast_success_change_pad).equals(toast()));
        assertEquals("abc1234", text(settings, R.id.edtSecurityCode));
        // The password change must leave the saved nickname Car unchanged.
        assertEquals("Car", stringForQuery(db.getReadableDatabase(), "SELECT dev_nickname FROM device", null));
    }

    @Test
    public void formatReachesTheCameraAndTellsItsResult() throws Exception {
        EditDeviceActivity settings = settings();
        // The first pass formats a card of the camera's default size and expects the success
        // toast; the second sets the size to 0 and expects the failure toast.
        for (int card : new int[] {camera.cardTotalMB, 0}) {
            camera.cardTotalMB = card;
            click(settings, R.id.btnSD);
            FormatSDActivity format = Robolectric.buildActivity(FormatSDActivity.class,
                    shadowOf(settings).getNextStartedActivity()).setup().get();
            click(format, R.id.btnFormat);
            confirm();
            await("format answered", format::isFinishing);
            assertEquals(str(card > 0 ? R.string.txt_toast_success_format : R.string.txt_toast_fail_format), toast());
        }
        assertEquals(30528, camera.cardFreeMB);
    }

    @Test
    public void resetRestoresTheCamerasDefaults() throws Exception {
        // With hdr 0 the HDR toggle starts on, so a successful reset shows as the toggle switching
        // to off.
        camera.hdr = 0;
        camera.recordMode = 2;
        EditDeviceActivity settings = settings();
        assertEquals(R.drawable.tutk_sensor_track_on, drawn(settings, R.id.tgbtnHDR));
        click(settings, R.id.btnReset);
        confirm();
        await("reset", () -> str(R.string.txt_toast_success_reset_dev).equals(toast())
                && drawn(settings, R.id.tgbtnHDR) == R.drawable.tutk_sensor_track_off);
        // After the reset the camera must hold audiofrq 0, gsensor 2, hdr 1, recordMode 0 and
        // audiores 1, in this joined order.
        assertEquals("0 2 1 0 1", camera.audiofrq + " " + camera.gsensor + " " + camera.hdr + " " + camera.recordMode
                + " " + camera.audiores);
    }

    @Test
    public void saveKeepsTheNicknameOnceItIsGiven() throws Exception {
        EditDeviceActivity settings = settings();
        // An empty nickname is refused with the camera-name dialog, and the screen stays open.
        type(settings, R.id.edtNickName, "");
        click(settings, R.id.btnOK);
        assertEquals(str(R.string.tips_camera_name), okDialogText());
        assertFalse(settings.isFinishing());

        type(settings, R.id.edtNickName, "Front");
        click(settings, R.id.btnOK);
        // A valid save finishes with result code 5, writes the new nickname to the device row and
        // must get the camera recording again, which is awaited at the end.
        assertEquals(5, shadowOf(settings).getResultCode());
        assertEquals("Front", stringForQuery(db.getReadableDatabase(), "SELECT dev_nickname FROM device", null));
        await("recording again", () -> camera.recording);
    }

    @Test
    public void removeDeletesTheCameraAndItsSnapshotsAndTellsTheLiveView() throws Exception {
        // A snapshot row pointing at a real file, so the test can check that removal deletes both
        // the row and the file.
        File shot = tmp.newFile("IMG_1.jpg");
        db.getWritableDatabase().execSQL("INSERT INTO snapshot (dev_uid, file_path) VALUES (?, ?)",
                new Object[] {camera.uid, shot.getPath()});
        EditDeviceActivity settings = settings();
        // Three seconds of looper time let the settings screen's posted work run, both before the
        // remove click and before the dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(settings, R.id.btnRemove);
        confirm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(str(R.string.txt_success_delete), okDialogText());
        // The camera must have received request 1858 during the removal.
        assertTrue(camera.received.contains(1858));
        assertFalse(shot.exists());
        assertEquals(0, rows("device") + rows("snapshot"));

        // Closing the success dialog finishes the settings screen; its result then makes the live
        // view, which now has no devices, start EmptyDeviceActivity.
        shown(Custom_Ok_Dialog.class).findViewById(R.id.btnSingle).performClick();
        result(liveView, settings);
        assertEquals(EmptyDeviceActivity.class.getName(),
                shadowOf(liveView).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void updateScreenSendsTheServersFirmwareToTheCamera() throws Exception {
        File folder = tmp.newFolder();
        // A 200 KB firmware file is served, and the camera must receive exactly that many bytes.
        byte[] image = new byte[200 * 1024];
        Files.write(new File(folder, "FW_1.0.2.4.bin").toPath(), image);
        updates = new UpdateServerStandIn("127.0.0.12", 0, folder);
        updates.start();
        System.setProperty(OTAHelper.URL_PROPERTY, updates.url());
        EditDeviceActivity settings = settings();
        // FWPrompt shows once the server's version has been compared with the camera's and found
        // newer.
        await("newer firmware", () -> settings.findViewById(R.id.FWPrompt).getVisibility() == View.VISIBLE);

        click(settings, R.id.layouOTA);
        OTAUpGradeActivity update = next(settings, OTAUpGradeActivity.class);
        await("server's version", () -> "1.0.2.4".equals(text(update, R.id.tvVer))
                && update.findViewById(R.id.btnUPgrade).getVisibility() == View.VISIBLE);
        click(update, R.id.btnUPgrade);
        // Confirming opens the progress dialog, taken straight away as the latest dialog so it can
        // still be checked after it closes.
        confirm();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The finish message is two strings joined by a newline, matched against the OK dialog's
        // text.
        String done = str(R.string.txt_ota_remind04) + "\n" + str(R.string.txt_ota_remind03);
        await("firmware sent", () -> done.equals(okDialogText()));
        assertEquals(image.length, camera.firmwareReceived);
        // the progress counts the download, then the sending, and closes when the whole file is sent
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tvText)).getText().toString());
        assertFalse(progress.isShowing());

        shown(Custom_Ok_Dialog.class).findViewById(R.id.btnSingle).performClick();
        result(settings, update);
        // After the update the settings screen ends with result code 18, and the device row is
        // gone.
        assertEquals(18, shadowOf(settings).getResultCode());
        assertEquals(0, rows("device"));
    }
}
