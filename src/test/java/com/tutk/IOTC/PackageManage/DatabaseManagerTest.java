/*
 * Checks DatabaseManager against the device and snapshot tables it creates in the Robolectric
 * application. Each test writes camera rows with addDevice, changes them with
 * updateDeviceInfoByDBID, deleteData or removeDeviceByUID, and reads the tables back with plain
 * queries. The manager is built per test instance and closed after each test.
 */
package com.tutk.IOTC.PackageManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    /**
     * JUnit creates a new instance for every test method, so each test gets its own manager on the
     * application context.
     */
    private final DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());

    @After
    public void close() {
        db.close();
    }

    /** The row as LiveViewActivity.initCameraList reads it. */
    private Cursor devices() {
        // The limit is placed inside the orderBy text, so rows come back ascending by _id, at most
        // 12 of them. Tests read columns by index in this array's order: 0 _id, 1 dev_nickname, 2
        // dev_uid, 5 view_acc, 6 view_pwd, 7 event_notification, 10 ask_format_sdcard.
        return db.getReadableDatabase().query("device", new String[] {"_id", "dev_nickname", "dev_uid", "dev_name",
                "dev_pwd", "view_acc", "view_pwd", "event_notification", "camera_channel", "snapshot",
                "ask_format_sdcard"}, null, null, null, null, "_id LIMIT 12");
    }

    @Test
    public void addedCameraIsReadBackAndItsPasswordUpdated() {
        // This row exists only so the count of 1 below proves that deleteData removed earlier
        // cameras.
        db.addDevice("old", "OLDUID00000000000000", "", "", "admin", "111111", 3, 0);
        // AddDeviceActivity keeps one camera: deleteData, then addDevice
        db.deleteData();
        // The returned row id is the key that the update below uses.
        long id = db.addDevice("", "ABCDEFGHIJ0123456789", "", "", "admin", "888888", 3, 0);
        // The UID stays the same, while the nickname becomes "Camera" and the view password
        // becomes 654321.
        db.updateDeviceInfoByDBID(id, "ABCDEFGHIJ0123456789", "Camera", "", "", "admin", "654321", 3, 0);

        Cursor c = devices();
        assertEquals(1, c.getCount());
        assertTrue(c.moveToNext());
        assertEquals(id, c.getLong(0));
        assertEquals("Camera", c.getString(1));
        assertEquals("ABCDEFGHIJ0123456789", c.getString(2));
        assertEquals("admin", c.getString(5));
        assertEquals("654321", c.getString(6));
        // 3 is the int passed in the same argument position to both addDevice and the update.
        assertEquals(3, c.getInt(7));
        // Neither call passes a 1, so this value comes from DatabaseManager itself.
        assertEquals(1, c.getInt(10));
        c.close();
    }

    @Test
    public void removingACameraRemovesItsSnapshotRowsOnly() {
        db.addDevice("a", "UID-A", "", "", "admin", "1", 3, 0);
        db.addDevice("b", "UID-B", "", "", "admin", "2", 3, 0);
        // Snapshot rows are inserted directly, one per UID, because only removal is under test
        // here.
        SQLiteDatabase w = db.getWritableDatabase();
        for (String uid : new String[] {"UID-A", "UID-B"}) {
            ContentValues v = new ContentValues();
            v.put("dev_uid", uid);
            v.put("file_path", "/x/" + uid + ".jpg");
            w.insert("snapshot", null, v);
        }

        db.removeDeviceByUID("UID-A");

        Cursor c = devices();
        assertTrue(c.moveToNext());
        assertEquals("UID-B", c.getString(2));
        assertFalse(c.moveToNext());
        c.close();
        // The query has no selection, so it sees every snapshot row; only UID-B's row may remain.
        Cursor s = db.getReadableDatabase().query("snapshot", new String[] {"dev_uid"}, null, null, null, null, null);
        assertTrue(s.moveToNext());
        assertEquals("UID-B", s.getString(0));
        assertFalse(s.moveToNext());
        s.close();
    }
}
