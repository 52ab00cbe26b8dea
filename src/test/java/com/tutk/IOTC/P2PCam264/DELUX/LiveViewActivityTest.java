/*
 * Runs the live view and the screens around it under Robolectric, with a P2PCameraStandIn
 * answering on the P2P side and a DatabaseManager holding the saved cameras. Each test saves or
 * starts a camera, builds the activity, and then polls with Screens.await until the connection, a
 * dialog or a started screen appears. Screens.next and Screens.result carry intents and results
 * between screens by hand, because Robolectric does not start the next screen itself. Setup
 * empties the device table and makes the phone's hotspot read as on through
 * ShadowHotspotWifiManager. Teardown disconnects the cameras in the static
 * LiveViewActivity.CameraList, stops the servers and clears static OTA state, so no test sees
 * another's leftovers.
 */
package com.tutk.IOTC.P2PCam264.DELUX;

import static com.tutk.IOTC.P2PCam264.DELUX.Screens.await;
import static com.tutk.IOTC.P2PCam264.DELUX.Screens.next;
import static com.tutk.IOTC.P2PCam264.DELUX.Screens.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tutk.IOTC.P2PCam264.object.MyCamera;
import com.tutk.IOTC.P2PCam264.object.OTAHelper;
import com.tutk.IOTC.P2PCam264.settings.OTAUpGradeActivity;
import com.tutk.IOTC.P2PCam264.settings.SecurityPasswordActivity;
import com.tutk.IOTC.PackageManage.DatabaseManager;
import com.tutk.IOTC.dialog.Custom_Pwd_Dialog;
import com.tutk.IOTC.dialog.Custom_Title_OK_Cancle_Dialog;
import com.tutk.RTSP.P2PCam264.DELUX.AddDevices;
import com.tutk.RTSP.P2PCam264.DELUX.LocalGridViewGalleryActivity;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import standin.P2PCameraStandIn;
import standin.UpdateServerStandIn;

/** The second flavour's entry, live view and add-camera jobs, through the screens, with the P2P camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHotspotWifiManager.class)
public class LiveViewActivityTest {
    /**
     * JUnit creates this folder for each test and deletes it afterwards; the firmware test serves
     * files from it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private final DatabaseManager db = new DatabaseManager(app);
    /**
     * Null until savedCamera or the test itself starts a camera, so the teardown stops it only
     * when it is set.
     */
    private P2PCameraStandIn camera;
    /**
     * Only the firmware test starts an update server; in the other tests it stays null.
     */
    private UpdateServerStandIn updates;

    @Before
    public void phoneWithHotspot() {
        // Marks external storage as mounted for the snapshot test, which writes under
        // Environment.getExternalStorageDirectory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test starts with no saved device, so whether the live view connects or opens the
        // empty-device screen depends only on what the test adds.
        db.deleteData();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A non-null hotspot configuration together with the ENABLED state held in the shadow
        // makes the hotspot read as already on; the add-camera test sets the state back to
        // DISABLED.
        wifi.setWifiApConfiguration(new WifiConfiguration());
        ((ShadowHotspotWifiManager) shadowOf(wifi)).setWifiApState(WifiManager.WIFI_AP_STATE_ENABLED);
    }

    @After
    public void switchOff() {
        // CameraList is static, so cameras connected in one test would otherwise still be
        // connected in the next.
        for (MyCamera c : LiveViewActivity.CameraList)
            c.disconnect();
        if (camera != null)
            camera.stop();
        if (updates != null)
            updates.stop();
        // The URL system property and OTAUpGradeActivity's static download fields outlive a test;
        // clearing them keeps a later test from reaching a server that has been stopped.
        System.clearProperty(OTAHelper.URL_PROPERTY);
        OTAUpGradeActivity.downloadlink = OTAUpGradeActivity.downloadver = null;
        db.close();
    }

    /**
     * Starts a camera that accepts this UID and password, then saves a matching device row under
     * account admin so the live view finds it on start.
     */
    private void savedCamera(String uid, String password) {
        camera = new P2PCameraStandIn(uid, password).start();
        db.addDevice("", uid, "", "", "admin", password, 3, 0);
    }

    /** The saved camera's account, UID and view password. */
    private List<String> saved() {
        // Reads only the first device row, and the assertion fails the test when the table is
        // empty; the columns come back as UID, account, password, so saved().get(2) is the
        // password.
        Cursor c = db.getReadableDatabase().query("device", new String[] {"dev_uid", "view_acc", "view_pwd"},
                null, null, null, null, null);
        assertTrue(c.moveToNext());
        List<String> row = Arrays.asList(c.getString(0), c.getString(1), c.getString(2));
        c.close();
        return row;
    }

    private static String status(Activity liveView) {
        return ((TextView) liveView.findViewById(R.id.txtConnectionStatus)).getText().toString();
    }

    /**
     * Counts as connected only when the status text equals the connected string and the snapshot
     * button is enabled; the null check lets the poll keep waiting while the status view is absent
     * instead of throwing.
     */
    private void awaitConnected(Activity liveView) throws InterruptedException {
        String connected = app.getString(R.string.connstus_connected);
        await("connected", () -> liveView.findViewById(R.id.txtConnectionStatus) != null
                && connected.equals(status(liveView)) && liveView.findViewById(R.id.button_snapshot).isEnabled());
    }

    @Test
    public void intentFromAddDevicesOpensThisLiveView() throws Exception {
        savedCamera("ENTRYUID000000000001", "123456");
        // Stores FirstStart as false in the UserGuide preferences before AddDevices is built and
        // reads them.
        app.getSharedPreferences("UserGuide", 0).edit().putBoolean("FirstStart", false).commit();
        // With checkActivities on, Robolectric fails any startActivity whose intent resolves to no
        // declared activity, so the intent checked below must match the manifest.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AddDevices addDevices = Robolectric.buildActivity(AddDevices.class).create().get();

        addDevices.enterApp();

        Intent sent = shadowOf(addDevices).getNextStartedActivity();
        // Resolving through the package manager shows which declared activity the intent reaches,
        // whether it names a class or only an action.
        String screen = app.getPackageManager().resolveActivity(sent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
        assertEquals(LiveViewActivity.class.getName(), screen);
        // The sent intent is passed by hand to a new LiveViewActivity, because Robolectric only
        // records started intents and does not open the screen.
        LiveViewActivity liveView = Robolectric.buildActivity(LiveViewActivity.class, sent).setup().get();
        awaitConnected(liveView);
        // on the channel the phone tells its type, its time and asks the audio format
        assertTrue(camera.received.containsAll(Arrays.asList(1856, 1798, 810)));
        // phoneType and clock are the values the camera recorded from those requests; the clock is
        // in seconds, so it is compared with getUTCinMillsec divided by 1000, allowing up to a
        // minute of difference.
        assertEquals(1, camera.phoneType);
        assertTrue(Math.abs(camera.clock - LiveViewActivity.getUTCinMillsec() / 1000) < 60);
    }

    @Test
    public void addingACameraSavesItAndLiveViewConnects() throws Exception {
        camera = new P2PCameraStandIn("ADDUID00000000000001", "654321").start();
        ShadowHotspotWifiManager wifi = (ShadowHotspotWifiManager) shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        // The hotspot starts off here, so a hotspot the camera later joins must have been switched
        // on during the flow, through startSoftAp in ShadowHotspotWifiManager.
        wifi.setWifiApState(WifiManager.WIFI_AP_STATE_DISABLED);
        // Two scan results: a WPA2 network and an open one named like a camera; the list below
        // must show only the second.
        wifi.setScanResults(Arrays.asList(ShadowScanResult.newInstance("Home", "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2412),
                ShadowScanResult.newInstance("SGM_DVR_0001", "00:11:22:33:44:66", "[ESS]", -40, 2412)));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports a connected Wi-Fi network to the flow.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // no camera saved: the empty-device screen
        LiveViewActivity liveView = Robolectric.buildActivity(LiveViewActivity.class).setup().get();
        // With no saved device, the live view starts EmptyDeviceActivity for a result, and next
        // builds that screen from the recorded intent.
        EmptyDeviceActivity empty = next(liveView, EmptyDeviceActivity.class);
        empty.findViewById(R.id.imgBtn_add).performClick();
        // the camera networks only; a tap joins it and the LAN search finds the camera's UID
        LanWifiSearchActivity search = next(empty, LanWifiSearchActivity.class);
        ListView networks = search.findViewById(R.id.lstNickname);
        assertEquals(1, networks.getAdapter().getCount());
        // The row view comes from the adapter for position 0, because the ListView is not laid out
        // and has no child rows to click.
        networks.performItemClick(networks.getAdapter().getView(0, null, networks), 0, 0);
        // Once the LAN search finds the camera, the search screen starts its next screen for a
        // result; the poll waits for that intent.
        await("camera found", () -> shadowOf(search).peekNextStartedActivityForResult() != null);
        AddDeviceActivity add = next(search, AddDeviceActivity.class);
        // The UID found on the LAN reaches AddDeviceActivity as the uid extra.
        assertEquals(camera.uid, add.getIntent().getStringExtra("uid"));

        ((EditText) add.findViewById(R.id.edt_password)).setText("654321");
        // The bar's right button saves and the screen finishes once the camera is added; the three
        // result calls then pass each finished screen's result back down the stack: from
        // AddDeviceActivity to the search, then to the empty screen, then to the live view.
        add.findViewById(R.id.bar_right_imgBtn).performClick();
        await("added", add::isFinishing);
        result(search, add);
        result(empty, search);
        result(liveView, empty);

        // saved() returns UID, account and password, in the same order as this list.
        assertEquals(Arrays.asList(camera.uid, "admin", "654321"), saved());
        // the camera joined the phone's hotspot
        assertEquals(app.getSharedPreferences("Hotspot", 0).getString("HotspotString", null), camera.wifiSsid);
        awaitConnected(liveView);
    }

    @Test
    public void wrongPasswordShowsItsDialogAndANewOneReconnects() throws Exception {
        savedCamera("WRONGPWDUID000000001", "123456");
        // Changing the camera's password after the row is saved makes the saved 123456 wrong, so
        // the first connection is refused.
        camera.password = "246810";
        LiveViewActivity liveView = Robolectric.buildActivity(LiveViewActivity.class).setup().get();
        // The dialog is raised asynchronously, so the poll checks both its class and isShowing.
        await("password dialog", () -> ShadowDialog.getLatestDialog() instanceof Custom_Pwd_Dialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.connstus_wrong_password), status(liveView));

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPwd)).setText("246810");
        // OK with the camera's real password must reconnect and also rewrite view_pwd, which
        // saved().get(2) checks afterwards.
        dialog.findViewById(R.id.btnOK).performClick();

        awaitConnected(liveView);
        assertEquals("246810", saved().get(2));
    }

    @Test
    public void defaultPasswordOpensThePasswordChange() throws Exception {
        // A camera saved with 888888 must make the live view start a screen for a result, and next
        // asserts that this screen is SecurityPasswordActivity.
        savedCamera("DEFAULTPWDUID0000001", "888888");
        LiveViewActivity liveView = Robolectric.buildActivity(LiveViewActivity.class).setup().get();
        await("password page", () -> shadowOf(liveView).peekNextStartedActivityForResult() != null);
        SecurityPasswordActivity page = next(liveView, SecurityPasswordActivity.class);
        ((EditText) page.findViewById(R.id.edtOldPwd)).setText("888888");
        ((EditText) page.findViewById(R.id.edtNewPwd)).setText("abc123");
        ((EditText) page.findViewById(R.id.edtConfirmPwd)).setText("abc123");
        page.findViewById(R.id.bar_right_btn).performClick();
        // Saving finishes the page, and result hands its outcome to the live view, which must then
        // send the new password to the camera and store it in the device row.
        result(liveView, page);

        await("camera's password changed", () -> "abc123".equals(camera.password));
        assertEquals("abc123", saved().get(2));
    }

    @Test
    public void snapshotWritesAFileTheGalleryShows() throws Exception {
        savedCamera("SNAPSHOTUID000000001", "123456");
        LiveViewActivity liveView = Robolectric.buildActivity(LiveViewActivity.class).setup().get();
        awaitConnected(liveView);

        liveView.findViewById(R.id.button_snapshot).performClick();

        // Snapshots go to Snapshot/<uid>/CH1 under external storage; exactly one file is expected
        // there.
        File folder = new File(Environment.getExternalStorageDirectory(), "Snapshot/" + camera.uid + "/CH1");
        // The snapshot is written asynchronously, and a path reaching the media scanner marks the
        // write as finished.
        await("snapshot", () -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        String[] files = folder.list();
        assertEquals(1, files.length);
        // The name is IMG_ followed by eight digits, an underscore and six digits; later asserts
        // read the date from the eight digits and the hour and minute from the next four.
        assertTrue(files[0].matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(folder, files[0]).getPath()));
        assertTrue(new File(folder, files[0]).length() > 0);
        // the gallery opens on it, under the day it was taken, and a tap shows it in this flavour's viewer
        liveView.findViewById(R.id.button_localfile).performClick();
        // The gallery button starts its screen with the snapshot folder as the images_path extra.
        Intent intent = shadowOf(liveView).getNextStartedActivity();
        assertEquals(folder.getPath(), intent.getStringExtra("images_path"));
        LocalGridViewGalleryActivity gallery = Robolectric.buildActivity(LocalGridViewGalleryActivity.class, intent).setup().get();
        // Runs posted main-looper work so the gallery's list has its rows before the first child
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        View day = ((ListView) gallery.findViewById(R.id.list_ch)).getChildAt(0);
        // Turns the eight digits into the first four, then two, then two, joined by slashes, which
        // is the text both the day row and the viewer's title must show.
        String date = files[0].replaceAll("IMG_(\\d{4})(\\d\\d)(\\d\\d).*", "$1/$2/$3");
        assertEquals(date, ((TextView) day.findViewById(R.id.txtChannel)).getText().toString());
        day.findViewById(R.id.video_image).performClick();
        PhotoViewerActivity viewer = next(gallery, PhotoViewerActivity.class);
        assertEquals(date, ((TextView) viewer.findViewById(R.id.title_txt)).getText().toString());
        // IMG_ (4 characters), eight digits and the underscore take 13 characters, so characters
        // 13 and 14 are the hour and 15 and 16 the minute.
        int hour = Integer.parseInt(files[0].substring(13, 15));
        // Builds the expected 12-hour time: hour 0 gives 12AM, 12 gives 12PM, 13 gives 1PM, and 9
        // gives 9 with no leading zero, while the minute keeps its leading zero.
        assertEquals((hour % 12 == 0 ? 12 : hour % 12) + ":" + files[0].substring(15, 17) + (hour >= 12 ? "PM" : "AM"),
                ((TextView) viewer.findViewById(R.id.time_day)).getText().toString());
    }

    @Test
    public void snapshotButtonComesBackAfterLandscapeAndBack() throws Exception {
        savedCamera("ROTATEUID00000000001", "123456");
        ActivityController<LiveViewActivity> liveView = Robolectric.buildActivity(LiveViewActivity.class).setup();
        awaitConnected(liveView.get());

        // Applies landscape and then portrait to the running activity through the controller;
        // get() is called again afterwards because the instance may have been recreated.
        for (String turn : new String[] {"+land", "+port"}) {
            RuntimeEnvironment.setQualifiers(turn);
            liveView.configurationChange();
        }

        awaitConnected(liveView.get());
        // Back in portrait, the top bar's right button must be visible again.
        assertEquals(View.VISIBLE, liveView.get().findViewById(R.id.bar_right_imgBtn).getVisibility());
    }

    @Test
    public void firmwareNoticeOkOpensTheUpdateScreen() throws Exception {
        // The served folder holds a 1024-byte firmware file whose name carries version 1.0.2.4.
        Files.write(new File(tmp.getRoot(), "FW_1.0.2.4.bin").toPath(), new byte[1024]);
        // Port 0 lets the server take a free port; url() then gives the address that OTAHelper is
        // pointed at through its system property.
        updates = new UpdateServerStandIn("127.0.0.12", 0, tmp.getRoot());
        updates.start();
        System.setProperty(OTAHelper.URL_PROPERTY, updates.url());
        savedCamera("FIRMWAREUID000000001", "123456");
        LiveViewActivity liveView = Robolectric.buildActivity(LiveViewActivity.class).setup().get();
        // The notice comes after the live view has heard from both the camera and the update
        // server, so the poll waits for its dialog class.
        await("firmware notice", () -> ShadowDialog.getLatestDialog() instanceof Custom_Title_OK_Cancle_Dialog);

        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();

        // Only the intent is checked; the update screen itself is not built.
        assertEquals(OTAUpGradeActivity.class.getName(), shadowOf(liveView).getNextStartedActivity().getComponent().getClassName());
    }
}
