/*
 * Each test uses a P2PCameraStandIn registered in DatabaseManager and serving a temporary card
 * folder. Setup writes three MOV files named by their local time, the oldest inside RO, and gives
 * the app an enabled hotspot through ShadowHotspotWifiManager. openList connects LiveViewActivity,
 * confirms the playback dialog and builds EventListActivity from the intent it started. Tests then
 * read rows through the list adapter, act through clicks and dialogs, and wait with Screens.await
 * on work done off the main thread. switchOff disconnects each camera in the static
 * LiveViewActivity.CameraList, since that list outlives the activities.
 */
package com.tutk.IOTC.P2PCam264.DELUX;

import static com.tutk.IOTC.P2PCam264.DELUX.Screens.await;
import static com.tutk.IOTC.P2PCam264.DELUX.Screens.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tutk.IOTC.P2PCam264.object.MyCamera;
import com.tutk.IOTC.PackageManage.DatabaseManager;
import com.tutk.IOTC.dialog.Custom_Download_Dialog;
import com.tutk.RTSP.P2PCam264.DELUX.LocalGridViewGalleryActivity;
import com.tutk.RTSP.P2PCam264.DELUX.LocalPlayback2Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import io.vov.vitamio.widget.VideoView;
import kankan.wheel.widget.WheelView;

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
import org.robolectric.shadows.ShadowToast;

import standin.P2PCameraStandIn;

/** The second flavour's recordings on the camera (list, filter, unlock, download, playback) and its photo viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHotspotWifiManager.class)
public class EventListActivityTest {
    /**
     * Milliseconds per minute, used to age the recordings.
     */
    private static final long MINUTE = 60_000;
    @Rule
    public TemporaryFolder card = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private final DatabaseManager db = new DatabaseManager(app);
    private P2PCameraStandIn camera;
    private final List<String> names = new ArrayList<String>();

    /** A camera paired with the phone whose card holds recordings of 5 and 45 minutes and (locked) 3 hours ago. */
    @Before
    public void pairedCameraWithRecordings() throws Exception {
        // Marks external storage mounted so screens can use the Record, Snapshot and event folders
        // under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Empties the device table so the list holds only the camera added below.
        db.deleteData();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiApConfiguration(new WifiConfiguration());
        ((ShadowHotspotWifiManager) shadowOf(wifi)).setWifiApState(WifiManager.WIFI_AP_STATE_ENABLED);
        camera = new P2PCameraStandIn("RECORDINGSUID0000001", "123456").start();
        camera.recordings = card.getRoot();
        // Registers the camera by its uid with password "123456", the one the P2PCameraStandIn was
        // started with.
        db.addDevice("", camera.uid, "", "", "admin", "123456", 3, 0);
        card.newFolder("RO");
        // Ages 5, 45 and 180 minutes give names in yyyyMMdd_HHmmss form, newest first; only the
        // 180-minute file goes into RO, which the list shows as locked.
        for (long ago : new long[] {5, 45, 180}) {
            long time = System.currentTimeMillis() - ago * MINUTE;
            names.add(String.format("%tY%<tm%<td_%<tH%<tM%<tS", time));
            File f = card.newFile((ago == 180 ? "RO/" : "") + names.get(names.size() - 1) + ".MOV");
            // 150000 bytes seeded by the age, so each file differs and a download can be compared
            // byte by byte.
            byte[] video = new byte[150_000];
            new Random(ago).nextBytes(video);
            Files.write(f.toPath(), video);
            // The file's modification time matches the time in its name.
            f.setLastModified(time);
        }
    }

    @After
    public void switchOff() {
        // CameraList is static, so connections left open would carry into the next test.
        for (MyCamera c : LiveViewActivity.CameraList)
            c.disconnect();
        camera.stop();
        db.close();
    }

    /** From the connected live view, confirms the list button and opens the list (the live view pauses). */
    private EventListActivity openList() throws InterruptedException {
        ActivityController<LiveViewActivity> live = Robolectric.buildActivity(LiveViewActivity.class).setup();
        // The playback button alone is not enough; channel 0 must be connected and the status text
        // must read connected before clicking.
        await("connected", () -> live.get().findViewById(R.id.button_playback) != null
                && LiveViewActivity.CameraList.get(0).isChannelConnected(0)
                && app.getString(R.string.connstus_connected).equals(
                        ((TextView) live.get().findViewById(R.id.txtConnectionStatus)).getText().toString()));
        live.get().findViewById(R.id.button_playback).performClick();
        // Confirms the dialog the playback button opens; only then does the live view start the
        // list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        Intent intent = shadowOf(live.get()).getNextStartedActivity();
        // Paused as leaving the screen would; the list is then built from the intent the live view
        // asked to start.
        live.pause();
        EventListActivity list = Robolectric.buildActivity(EventListActivity.class, intent).setup().get();
        // Rows arrive after the camera answers, so the list is only returned once all three
        // recordings are listed.
        await("recordings listed", () -> rows(list).size() == 3);
        return list;
    }

    /**
     * Unwraps a HeaderViewListAdapter so header and footer views are not counted, then builds a
     * fresh view per position from the adapter.
     */
    private static List<View> rows(Activity list) {
        ListView view = list.findViewById(R.id.lstEventList);
        ListAdapter adapter = view.getAdapter();
        if (adapter instanceof HeaderViewListAdapter)
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            rows.add(adapter.getView(i, null, view));
        return rows;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_fname)).getText().toString();
    }

    private static boolean locked(View row) {
        return row.findViewById(R.id.image_lock).getVisibility() == View.VISIBLE;
    }

    private static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
    }

    @Test
    public void listShowsTheCamerasRecordingsNewestFirstWhileRecordingStops() throws Exception {
        // Only the newest recording gets a thumbnail under event/, named like the recording, so
        // only its row shows imageview_2.
        File thumbnail = new File(Environment.getExternalStorageDirectory(), "event/" + names.get(0) + ".MOV");
        thumbnail.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        EventListActivity list = openList();

        List<View> rows = rows(list);
        // names was filled newest first, so this checks the list order.
        assertEquals(names, Arrays.asList(name(rows.get(0)), name(rows.get(1)), name(rows.get(2))));
        assertEquals(Arrays.asList(false, false, true), Arrays.asList(locked(rows.get(0)), locked(rows.get(1)), locked(rows.get(2))));
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.imageview_2).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.imageview_2).getVisibility());
        // Opening the list stops recording on the camera; going back must start it again and
        // finish the list.
        assertFalse(camera.recording);

        list.findViewById(R.id.bar_left_ibtn).performClick();
        await("recording again", () -> camera.recording);
        assertTrue(list.isFinishing());
    }

    @Test
    public void timeWindowAndLockedTabNarrowTheList() throws Exception {
        EventListActivity list = openList();

        list.findViewById(R.id.btnSearch).performClick();
        ((WheelView) list.findViewById(R.id.wheelSearch)).setCurrentItem(3);  // the last hour
        list.findViewById(R.id.btnSearchOK).performClick();
        // Within the last hour only the 5- and 45-minute recordings remain, the older one second.
        await("last hour", () -> rows(list).size() == 2);
        assertEquals(names.get(1), name(rows(list).get(1)));

        list.findViewById(R.id.btnSearch).performClick();
        ((WheelView) list.findViewById(R.id.wheelSearch)).setCurrentItem(0);
        list.findViewById(R.id.btnSearchOK).performClick();
        await("all again", () -> rows(list).size() == 3);
        list.findViewById(R.id.bar_btn_video).performClick();  // the locked tab
        assertEquals(1, rows(list).size());
        assertEquals(names.get(2), name(rows(list).get(0)));
    }

    @Test
    public void unlockingChangesTheRow() throws Exception {
        EventListActivity list = openList();

        // Row 2 is the locked oldest recording; confirming unlocks it.
        rows(list).get(2).findViewById(R.id.image_lock).performClick();
        ok();

        await("unlocked", () -> app.getString(R.string.txt_success_unlock).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(locked(rows(list).get(2)));
        // Unlocking moves the file from RO to the card root.
        assertTrue(new File(card.getRoot(), names.get(2) + ".MOV").exists());
    }

    @Test
    public void downloadWritesTheCamerasFileLocallyWhereTheGalleryPlaysIt() throws Exception {
        EventListActivity list = openList();

        // Edit mode, select the 45-minute row, download, pick the first quality entry, then
        // confirm.
        list.findViewById(R.id.bar_right_btn).performClick();  // edit
        rows(list).get(1).findViewById(R.id.relative).performClick();
        list.findViewById(R.id.btnDownload).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();  // HD
        ok();

        // The progress dialog appears once the transfer starts; its closing marks the end of the
        // download.
        await("progress", () -> ShadowDialog.getLatestDialog() instanceof Custom_Download_Dialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Downloads are written to Record/<uid>/CH1 under external storage, keeping the camera's
        // file name.
        File local = new File(Environment.getExternalStorageDirectory(), "Record/" + camera.uid + "/CH1/" + names.get(1) + ".MOV");
        await("downloaded", () -> !progress.isShowing());
        assertArrayEquals(Files.readAllBytes(new File(card.getRoot(), names.get(1) + ".MOV").toPath()), Files.readAllBytes(local.toPath()));
        // the live view's gallery lists it under its day, and it plays
        LocalGridViewGalleryActivity gallery = Robolectric.buildActivity(LocalGridViewGalleryActivity.class, new Intent()
                .putExtra("snap", camera.uid).putExtra("images_path", "").putExtra("videos_path", local.getParent())).setup().get();
        gallery.findViewById(R.id.bar_btn_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View day = ((ListView) gallery.findViewById(R.id.list_ch)).getChildAt(0);
        // The day header is the name's date part: yyyyMMdd_HHmmss becomes yyyy/MM/dd.
        assertEquals(names.get(1).replaceAll("(\\d{4})(\\d\\d)(\\d\\d).*", "$1/$2/$3"),
                ((TextView) day.findViewById(R.id.txtChannel)).getText().toString());
        day.findViewById(R.id.video_image).performClick();
        LocalPlayback2Activity player = next(gallery, LocalPlayback2Activity.class);
        await("playing", () -> ((VideoView) player.findViewById(R.id.softMonitor)).isPlaying());
        // The regex leaves the seconds after the last colon, so yyyyMMdd_HHmmss becomes yyyy/MM/dd
        // HH:mm:ss.
        assertEquals(names.get(1).replaceAll("(\\d{4})(\\d\\d)(\\d\\d)_(\\d\\d)(\\d\\d)", "$1/$2/$3 $4:$5:"),
                ((TextView) player.findViewById(R.id.txtEventTime)).getText().toString());
    }

    @Test
    public void playbackShowsTheStreamAndItsLockMarksTheRow() throws Exception {
        EventListActivity list = openList();

        rows(list).get(0).findViewById(R.id.relative).performClick();
        // Started for a result, which later carries the lock change back to the list.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
        // Waits for the stream info: a visible lock button and a resolution of 640x360.
        await("stream info", () -> playback.findViewById(R.id.btn_lock).getVisibility() == View.VISIBLE
                && "640x360".equals(((TextView) playback.findViewById(R.id.txtResolution)).getText().toString()));
        assertEquals(app.getString(R.string.evttype_fulltime_recording),
                ((TextView) playback.findViewById(R.id.txtEventType)).getText().toString());
        assertEquals("10", ((TextView) playback.findViewById(R.id.txtFrameRate)).getText().toString());
        assertEquals("2048Kb", ((TextView) playback.findViewById(R.id.txtBitRate)).getText().toString());

        playback.findViewById(R.id.btn_lock).performClick();
        // The lock button hides once locked, and the file has moved into RO on the card.
        await("locked", () -> playback.findViewById(R.id.btn_lock).getVisibility() == View.GONE);
        assertTrue(new File(card.getRoot(), "RO/" + names.get(0) + ".MOV").exists());
        // paused, the playback channel is still the one that leaving the screen closes
        MyCamera paired = LiveViewActivity.CameraList.get(0);
        assertTrue(paired.isChannelConnected(1));
        playback.findViewById(R.id.btn_playpause).performClick();
        // A paused stream shows the play drawable on the same button.
        await("paused", () -> shadowOf(playback.findViewById(R.id.btn_playpause).getBackground()).getCreatedFromResId() == R.drawable.btn_play);
        playback.findViewById(R.id.bar_left_ibtn).performClick();
        // The 300 ms idle lets delayed work after leaving run, so the activity finishes and
        // channel 1 closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(playback.isFinishing());
        assertFalse(paired.isChannelConnected(1));
        // Activities built separately are not linked, so the playback result is handed to the list
        // by hand.
        shadowOf(list).receiveResult(intent, shadowOf(playback).getResultCode(), shadowOf(playback).getResultIntent());

        // The result updates row 0, the newest recording, to locked.
        assertTrue(locked(rows(list).get(0)));
    }

    @Test
    public void photoViewerDeleteRemovesTheFile() throws Exception {
        // The viewer reads photos from Snapshot/<uid>/CH1; two small JPEGs are written there.
        File folder = new File(Environment.getExternalStorageDirectory(), "Snapshot/" + camera.uid + "/CH1");
        folder.mkdirs();
        ArrayList<String> files = new ArrayList<String>();
        for (String name : new String[] {"IMG_20240105_101010.jpg", "IMG_20240105_143000.jpg"}) {
            File f = new File(folder, name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            files.add(f.getPath());
        }
        // Opens on the second file: pos 1 of a list of size 2.
        Intent intent = new Intent(app, PhotoViewerActivity.class).putStringArrayListExtra("files", files)
                .putExtra("filename", files.get(1)).putExtra("size", 2).putExtra("pos", 1);
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        // The title is the date taken from the file name, in yyyy/MM/dd form.
        assertEquals("2024/01/05", ((TextView) viewer.findViewById(R.id.title_txt)).getText().toString());

        viewer.findViewById(R.id.singleImage_view_btn_del).performClick();
        ok();

        // Only the displayed file is deleted, and the viewer then finishes.
        assertEquals(Arrays.asList(true, false), Arrays.asList(new File(folder, "IMG_20240105_101010.jpg").exists(),
                new File(folder, "IMG_20240105_143000.jpg").exists()));
        assertTrue(viewer.isFinishing());
    }
}
