/*
 * Exercises EventListActivity and the playback and photo screens it opens, against a camera object
 * on 127.0.0.6. Its card folder holds CARDV/MOVIE files, one of them under MOVIE/RO. Setup points
 * Util's local folders at temporary ones and sets debugMode; teardown restores both. Tests open
 * the list, wait until it holds the expected rows, then page, search, unlock, download, delete,
 * view and lock. Each result is checked against camera.requests, the card files, the local folders
 * and the row views.
 */
package com.tutk.RTSP.P2PCam264.DELUX;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tortetec.util.Util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;
import standin.CameraStandIn;

/** The recordings on the camera, through EventListActivity and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private CameraStandIn camera;
    private File video;
    private File locked;
    private ActivityController<EventListActivity> screen;
    private EventListActivity list;
    private ListView rows;
    private final String[] folders = {Util.local_photo_path, Util.local_movie_path, Util.local_thumbnail_path};

    @Before
    public void startCamera() throws Exception {
        camera = new CameraStandIn("127.0.0.6", dir.newFolder("card"));
        camera.start();
        Util.setDeciceIP(camera.host());
        Util.local_photo_path = dir.newFolder("Photo").getPath();
        Util.local_movie_path = dir.newFolder("Movie").getPath();
        Util.local_thumbnail_path = dir.newFolder("Thumbnail").getPath();
        LiveViewActivity.debugMode = true;  // as AddDevices leaves it once a camera is connected
        // The video is 30 minutes old and the locked one 90 minutes old; only the one under RO
        // shows the lock icon in the list.
        video = onCard("MOVIE/2024_0101_100000_001.MP4", 30);
        locked = onCard("MOVIE/RO/2024_0101_090000_002.MP4", 90);
    }

    @After
    public void stopCamera() {
        camera.stop();
        LiveViewActivity.debugMode = false;
        Util.local_photo_path = folders[0];
        Util.local_movie_path = folders[1];
        Util.local_thumbnail_path = folders[2];
    }

    /** A card file recorded some minutes ago; a photo is a real picture. */
    private File onCard(String path, int minutesAgo) throws Exception {
        // All card paths sit under CARDV, which matches the A:\CARDV\... paths the screens send.
        File f = new File(camera.card(), "CARDV/" + path);
        f.getParentFile().mkdirs();
        // Photos are real 64 by 48 JPEGs so thumbnails and the viewer can decode them; videos are
        // 3000 zero bytes, which is the length the download test waits for.
        if (path.endsWith(".JPG"))
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        else
            Files.write(f.toPath(), new byte[3000]);
        // For example, 30 minutes ago gives a time 1,800,000 ms before now.
        f.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
        return f;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 polls at 50 ms, about 10 s; unlike LiveViewActivityTest's await, there is no
        // final idle after success.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the list as live view does, once it holds {@code count} rows. */
    private void openList(int count) throws InterruptedException {
        screen = Robolectric.buildActivity(EventListActivity.class).setup();
        list = screen.get();
        rows = list.findViewById(R.id.lstEventList);
        // Waits for both the adapter count and laid-out children, so name(row) and getChildAt have
        // views to read.
        await(() -> rows.getCount() == count && rows.getChildCount() > 0);
    }

    private String name(int row) {
        return ((TextView) rows.getChildAt(row).findViewById(R.id.tv_fname)).getText().toString();
    }

    private static String toast() {
        // String.valueOf turns a missing toast into "null", so equals can be called without a null
        // check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static void confirm() {
        // No idle here; callers follow with await or an idle of their own.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
    }

    /** Edit mode, then the video in that row is selected. */
    private void select(int row) {
        list.findViewById(R.id.bar_right_btn).performClick();
        rows.getChildAt(row).findViewById(R.id.relative).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listShowsTheCameraVideosThenItsPhotosByDate() throws Exception {
        // Four photos, 2024_0101_100503_003.JPG through 2024_0101_100506_006.JPG, made 23 to 26
        // minutes ago.
        for (int i = 3; i <= 6; i++)
            onCard("PHOTO/2024_0101_10050" + i + "_00" + i + ".JPG", 20 + i);
        // The list counts only the two videos; the photos appear in the other tab.
        openList(2);
        assertTrue(camera.received("cmd=3001&par=2"));
        // The card file 2024_0101_100000_001.MP4 is listed as 2024_0101_100000.MOV.
        assertEquals("2024_0101_100000.MOV", name(0));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.image_lock).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.image_lock).getVisibility());

        screen.pause().resume();  // as when a played video closes: thumbnails still load after
        list.findViewById(R.id.bar_btn_video).performClick();
        // The photo tab shows one day row whose second child is the grid.
        await(() -> rows.getChildCount() == 1 && ((ViewGroup) rows.getChildAt(0)).getChildAt(1) instanceof GridView);
        GridView day = (GridView) ((ViewGroup) rows.getChildAt(0)).getChildAt(1);
        assertEquals(4, day.getChildCount());  // all rows of the day's grid show
        ImageView thumbnail = day.getChildAt(3).findViewById(R.id.video_image);
        await(() -> thumbnail.getDrawable() != null);
        // The thumbnail is saved locally under the photo's own name.
        assertTrue(new File(Util.local_thumbnail_path, "2024_0101_100506_006.JPG").exists());
    }

    /** Drags the list up from its end. */
    private void pullUp() {
        // Jumps to the last row so the drag starts at the list's end.
        rows.setSelection(rows.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        View pull = list.findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        // A drag from y 400 to 100 over 200 ms pulls the list up.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    @Test
    public void pullUpAddsTheNextPageUntilTheCameraHasNoMore() throws Exception {
        // Ten more videos, ..._110010_010.MP4 through ..._110019_019.MP4, make 12 in total; the
        // first page holds 10 and the pull adds the last 2.
        for (int i = 10; i < 20; i++)
            onCard("MOVIE/2024_0101_1100" + i + "_0" + i + ".MP4", i);
        openList(10);
        pullUp();
        await(() -> rows.getCount() == 12);
        pullUp();
        shadowOf(getMainLooper()).idle();
        // Each pull sent one page request, so there are two in all.
        assertEquals(2, camera.requests.stream().filter(r -> r.startsWith("cmd=8021&str=")).count());
    }

    @Test
    public void wheelRangeSearchReplacesTheList() throws Exception {
        openList(2);
        list.findViewById(R.id.btnSearch).performClick();
        // Lets the search panel's delayed work run before the wheel's height is used.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        WheelView wheel = list.findViewById(R.id.wheelSearch);
        for (int i = 0; i < 3; i++) {  // a tap on the row below turns to it: 2 h, 90 min, 1 h
            long t = SystemClock.uptimeMillis();
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, wheel.getHeight() - 5, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, wheel.getHeight() - 5, 0));
        }
        list.findViewById(R.id.btnSearchOK).performClick();
        await(() -> rows.getChildCount() == 1);
        assertEquals("2024_0101_100000.MOV", name(0));
        // The range search is the last request the camera received.
        String range = camera.requests.get(camera.requests.size() - 1);
        assertTrue(range, range.startsWith("cmd=8013&str="));
        // substring(13) drops "cmd=8013&str=", and the start and end are split on "-"; their
        // difference is 3600 ± 1, one hour, so only the 30-minute-old video matches.
        String[] span = range.substring(13).split("-");
        assertEquals(3600, Long.parseLong(span[1]) - Long.parseLong(span[0]), 1);
    }

    @Test
    public void unlockMovesTheVideoAndStoresItsNewPath() throws Exception {
        openList(2);
        // The lock icon asks for confirmation before unlocking.
        rows.getChildAt(1).findViewById(R.id.image_lock).performClick();
        confirm();
        await(() -> toast().equals(list.getString(R.string.txt_success_unlock)));
        // The file has left MOVIE/RO, and the row's icon is hidden.
        assertFalse(locked.exists());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.image_lock).getVisibility());

        rows.getChildAt(1).findViewById(R.id.relative).performClick();
        Intent playback = shadowOf(list).getNextStartedActivity();
        // The row now carries the path without RO, both in the camera's A:\ form and as the http
        // URL.
        assertEquals("A:\\CARDV\\MOVIE\\2024_0101_090000_002.MP4", playback.getStringExtra("Fpath"));
        assertEquals("http://127.0.0.6/CARDV/MOVIE/2024_0101_090000_002.MP4", playback.getStringExtra("url"));
    }

    @Test
    public void downloadWritesTheSelectedVideoLocally() throws Exception {
        openList(2);
        select(0);
        list.findViewById(R.id.btnDownload).performClick();
        confirm();
        File local = new File(Util.local_movie_path, video.getName());
        // Done means the task is cleared and the local file holds all 3000 bytes.
        await(() -> list.downloadTask == null && local.length() == 3000);
        // The progress dialog is closed once the download ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deleteRemovesTheSelectedVideoFromTheCamera() throws Exception {
        openList(2);
        select(0);
        list.findViewById(R.id.btnDel).performClick();
        confirm();
        await(() -> rows.getChildCount() == 1);
        assertFalse(video.exists());
        // Only the locked video remains.
        assertEquals("2024_0101_090000.MOV", name(0));
    }

    @Test
    public void localPhotoOpensInTheViewer() throws Exception {
        File photo = onCard("PHOTO/2024_0101_100500_003.JPG", 25);
        // A copy in the local photo folder lets the viewer open the photo locally.
        Files.copy(photo.toPath(), new File(Util.local_photo_path, photo.getName()).toPath());
        openList(2);
        list.findViewById(R.id.bar_btn_video).performClick();
        await(() -> rows.getChildCount() == 1 && ((ViewGroup) rows.getChildAt(0)).getChildAt(1) instanceof GridView);
        GridView day = (GridView) ((ViewGroup) rows.getChildAt(0)).getChildAt(1);
        day.getChildAt(0).findViewById(R.id.video_image).performClick();

        Intent open = shadowOf(list).getNextStartedActivity();
        EventPhotoViewerActivity viewer = Robolectric.buildActivity(EventPhotoViewerActivity.class, open).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // In this viewer, vPager is an ImageView.
        ImageView picture = viewer.findViewById(R.id.vPager);
        assertNotNull(picture.getDrawable());
        // Tapping the picture hides the title bar.
        picture.performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.title_bar).getVisibility());

        // left before a missing photo's error could show: it doesn't show on the closed screen
        new File(Util.local_photo_path, photo.getName()).delete();
        Dialog before = ShadowDialog.getLatestDialog();
        // A second viewer on the same intent; it is closed with bar_left_ibtn before the
        // half-second idle, and no new dialog may appear.
        EventPhotoViewerActivity left = Robolectric.buildActivity(EventPhotoViewerActivity.class, open).setup().get();
        left.findViewById(R.id.bar_left_ibtn).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void playbackLockSends8011AndTheListMarksTheVideo() throws Exception {
        openList(2);
        rows.getChildAt(0).findViewById(R.id.relative).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        EventPlayback2Activity playback = Robolectric.buildActivity(EventPlayback2Activity.class, open).setup().get();
        // Confirming the lock sends cmd=8011 with the video's A:\ path, and the file moves under
        // MOVIE/RO.
        playback.findViewById(R.id.btn_lock).performClick();
        confirm();
        await(() -> toast().equals(playback.getString(R.string.txt_success_lock)));
        assertTrue(camera.received("cmd=8011&str=A:\\CARDV\\MOVIE\\2024_0101_100000_001.MP4"));
        assertTrue(new File(camera.card(), "CARDV/MOVIE/RO/2024_0101_100000_001.MP4").exists());

        playback.findViewById(R.id.bar_left_ibtn).performClick();
        // Hands the playback's result code and intent to the list, as Android would on return.
        shadowOf(list).receiveResult(open, shadowOf(playback).getResultCode(), shadowOf(playback).getResultIntent());
        shadowOf(getMainLooper()).idle();
        // Row 0 now shows the lock icon.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.image_lock).getVisibility());
    }
}
