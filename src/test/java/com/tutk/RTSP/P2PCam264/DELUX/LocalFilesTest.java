/*
 * Exercises the local gallery, photo viewer and player on empty files named like camera
 * recordings, for example 2017_0616_101500_001.JPG. Setup points Util's static photo, movie and
 * thumbnail paths at temporary folders, so the screens read and delete only files made here.
 * openGallery goes through EmptyDeviceActivity's button, and start() builds each next screen from
 * the intent the previous one recorded. rows, grid and cell read the gallery's list of day rows,
 * each of which holds a grid of files. Dates and times shown come from the file names, and
 * deletions are checked on disk.
 */
package com.tutk.RTSP.P2PCam264.DELUX;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tortetec.util.Util;
import com.tutk.DELUX.EmptyDeviceActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The local photos and videos: the gallery, the photo viewer and the player, on files made here. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File photos, movies;

    @Before
    public void folders() throws Exception {
        // The folder names Photo and Movie match what the gallery's two tabs read through Util.
        photos = folder.newFolder("Photo");
        movies = folder.newFolder("Movie");
        Util.local_photo_path = photos.getPath();
        Util.local_movie_path = movies.getPath();
        Util.local_thumbnail_path = folder.newFolder("Thumbnail").getPath();
    }

    /**
     * Creates empty files and returns the folder listing; tests index the returned array as cell
     * positions.
     */
    private static File[] make(File dir, String... names) throws Exception {
        for (String name : names)
            new File(dir, name).createNewFile();
        return dir.listFiles(); // the gallery's order inside one day
    }

    /** The gallery as the empty-device screen's local-files button opens it. */
    private LocalGridViewGalleryActivity openGallery() {
        // The button click only records an intent; start() consumes it and builds the gallery.
        EmptyDeviceActivity empty = Robolectric.buildActivity(EmptyDeviceActivity.class).setup().get();
        empty.findViewById(R.id.btn_enter_guide).performClick();
        return start(LocalGridViewGalleryActivity.class, empty);
    }

    private static <T extends Activity> T start(Class<T> screen, Activity from) {
        // getNextStartedActivity consumes the recorded intent, and building with that intent
        // passes its extras to the new screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Each day row as "date cells-shown". */
    private static List<String> rows(Activity gallery) {
        // Idling first lets posted adapter updates run before the rows are counted.
        shadowOf(getMainLooper()).idle();
        ListView list = gallery.findViewById(R.id.list_ch);
        List<String> rows = new ArrayList<String>();
        // getChildCount counts laid-out children, so only rows that are drawn appear.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.txtChannel);
            // For example, "2017/06/16 2" is a row for that day showing two cells.
            rows.add(title.getText() + " " + grid(gallery, i).getChildCount());
        }
        return rows;
    }

    private static GridView grid(Activity gallery, int row) {
        ViewGroup item = (ViewGroup) ((ListView) gallery.findViewById(R.id.list_ch)).getChildAt(row);
        // Relies on the row layout: the first child is a group whose second child is the grid.
        return (GridView) ((ViewGroup) item.getChildAt(0)).getChildAt(1);
    }

    private static View cell(Activity gallery, int row, int index) {
        shadowOf(getMainLooper()).idle();
        return grid(gallery, row).getChildAt(index).findViewById(R.id.video_image);
    }

    private static void confirm() {
        // Presses OK on the most recent dialog, then idles so the deletion and reload run.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void galleryListsBothFoldersByDateNewestFirst() throws Exception {
        // IMG.JPG has no date in its name, and neither day row counts it: the 0617 row shows 1 and
        // the 0616 row shows 2.
        make(photos, "2017_0616_101500_001.JPG", "2017_0616_101600_002.JPG", "2017_0617_090000_003.JPG", "IMG.JPG");
        make(movies, "2017_0615_080000_004.MOV");
        LocalGridViewGalleryActivity gallery = openGallery();
        // The movie from 0615 appears only after switching to the video tab.
        assertEquals(Arrays.asList("2017/06/17 1", "2017/06/16 2"), rows(gallery));
        gallery.findViewById(R.id.bar_btn_video).performClick();
        assertEquals(Arrays.asList("2017/06/15 1"), rows(gallery));
    }

    @Test
    public void tapOpensTheViewerAtThatPhotoAlsoBelowTheFirstRow() throws Exception {
        File[] listed = make(photos, "2017_0616_121500_001.JPG", "2017_0616_121600_002.JPG",
                "2017_0616_121700_003.JPG", "2017_0616_121800_004.JPG");
        LocalGridViewGalleryActivity gallery = openGallery();
        // Cell index 3 is the fourth photo of one day; the pager must open at item 3 with fileName
        // set to listed[3].
        cell(gallery, 0, 3).performClick();
        LocalPhotoViewerActivity viewer = start(LocalPhotoViewerActivity.class, gallery);
        assertEquals(3, ((ViewPager) viewer.findViewById(R.id.vPager)).getCurrentItem());
        assertEquals(listed[3].getPath(), viewer.fileName);
        // For a name like 2017_0616_121800_004.JPG, characters 12 to 13 are "18", so the label is
        // "2017/06/16 12:18PM".
        String mm = listed[3].getName().substring(12, 14); // the label on a 12-hour clock, noon as 12
        assertEquals("2017/06/16 12:" + mm + "PM", ((TextView) viewer.findViewById(R.id.time_day)).getText());
    }

    @Test
    public void longPressDeletesThatVideoAndShowsTheEmptyTab() throws Exception {
        File video = make(movies, "2017_0616_101500_001.MOV")[0];
        LocalGridViewGalleryActivity gallery = openGallery();
        gallery.findViewById(R.id.bar_btn_video).performClick();
        // A long press asks for confirmation, and confirm() deletes the file.
        cell(gallery, 0, 0).performLongClick();
        confirm();
        assertFalse(video.exists());
        // With the only video gone, the empty layout shows the no-videos text.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.layoutNull).getVisibility());
        assertEquals(gallery.getString(R.string.txt_no_videos), ((TextView) gallery.findViewById(R.id.txtNull)).getText());
    }

    @Test
    public void editModeDeletesTheSelectedPhotosAndNothingSelectedSaysSo() throws Exception {
        File[] listed = make(photos, "2017_0616_101500_001.JPG", "2017_0616_101600_002.JPG",
                "2017_0616_101700_003.JPG");
        LocalGridViewGalleryActivity gallery = openGallery();
        // bar_right_btn enters edit mode; pressing delete with nothing selected shows the
        // select_detele_Snapshot message.
        gallery.findViewById(R.id.bar_right_btn).performClick();
        gallery.findViewById(R.id.gridview_btn_delete).performClick();
        assertEquals(gallery.getString(R.string.select_detele_Snapshot),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvText)).getText());
        // In edit mode a tap selects a cell instead of opening it, so listed[0] and listed[2] are
        // the ones deleted.
        cell(gallery, 0, 0).performClick();
        cell(gallery, 0, 2).performClick();
        gallery.findViewById(R.id.gridview_btn_delete).performClick();
        confirm();
        assertEquals(Arrays.asList(false, true, false),
                Arrays.asList(listed[0].exists(), listed[1].exists(), listed[2].exists()));
        assertEquals(Arrays.asList("2017/06/16 1"), rows(gallery));
        // The bottom bar is hidden again, so edit mode has ended after the delete.
        assertEquals(View.GONE, gallery.findViewById(R.id.gridview_bottom).getVisibility());
    }

    @Test
    public void viewerDeletesTheShownPhotoAndTheGalleryReloads() throws Exception {
        File[] listed = make(photos, "2017_0616_101500_001.JPG", "2017_0616_101600_002.JPG",
                "2017_0616_101700_003.JPG");
        LocalGridViewGalleryActivity gallery = openGallery();
        cell(gallery, 0, 0).performClick();
        LocalPhotoViewerActivity viewer = start(LocalPhotoViewerActivity.class, gallery);
        ((ViewPager) viewer.findViewById(R.id.vPager)).setCurrentItem(2); // swipe to the third
        viewer.findViewById(R.id.singleImage_view_btn_del).performClick();
        confirm();
        // The viewer finishes once the shown photo is deleted.
        assertTrue(viewer.isFinishing());
        assertFalse(listed[2].exists());
        assertTrue(listed[0].exists());
        // Returns a cancelled result as the viewer would; the gallery reloads even on cancel and
        // shows two photos.
        shadowOf(gallery).receiveResult(new Intent(gallery, LocalPhotoViewerActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("2017/06/16 2"), rows(gallery));
    }

    @Test
    public void playerShowsTheRecordingTimeOfTheClipAlsoAfterASwipe() throws Exception {
        File[] listed = make(movies, "2017_0616_101500_001.MOV", "2017_0616_111500_002.MOV");
        LocalGridViewGalleryActivity gallery = openGallery();
        gallery.findViewById(R.id.bar_btn_video).performClick();
        cell(gallery, 0, 0).performClick();
        LocalPlayback2Activity player = start(LocalPlayback2Activity.class, gallery);
        TextView time = player.findViewById(R.id.txtEventTime);
        // Characters 10 to 11 are the hour, so 2017_0616_101500 reads "2017/06/16 10:15:00", in
        // 24-hour form unlike the viewer's label.
        assertEquals("2017/06/16 " + listed[0].getName().substring(10, 12) + ":15:00", time.getText());
        View video = player.findViewById(R.id.softMonitor); // a swipe to the left: the next clip
        long t = SystemClock.uptimeMillis();
        // The drag goes from x 300 to 100 over 40 ms at the same height, a leftward swipe that
        // must show listed[1] at 11:15:00.
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 200, 0));
        assertEquals("2017/06/16 " + listed[1].getName().substring(10, 12) + ":15:00", time.getText());
    }
}
