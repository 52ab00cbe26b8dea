/*
 * Database of saved cameras. The helper creates both tables when the file is first opened. Each
 * write method opens the writable database, runs its statements, and closes it again. addDevice
 * and updateDeviceInfoByDBID share the column values built by device(), which never sets snapshot
 * or ask_format_sdcard. An insert therefore leaves snapshot null and ask_format_sdcard at 1, and
 * an update leaves both unchanged. Snapshot rows are tied to a camera by dev_uid, not by its _id.
 */
package com.tutk.IOTC.PackageManage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The saved cameras: table "device", one row per camera, and table "snapshot", the snapshot files taken of
 * each camera by UID.
 */
public class DatabaseManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "iotc_device.db";
	/**
	 * The helper calls onUpgrade only when this number is higher than the version stored in the
	 * file.
	 */
	private static final int DB_VERSION = 1;
	public static final String TABLE_DEVICE = "device";
	public static final String TABLE_SNAPSHOT = "snapshot";

	public DatabaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// ask_format_sdcard defaults to 1 for every inserted row, since neither write method sets
		// it.
		db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_nickname TEXT, "
				+ "dev_uid TEXT, dev_name TEXT, dev_pwd TEXT, view_acc TEXT, view_pwd TEXT, "
				+ "event_notification INTEGER, camera_channel INTEGER, snapshot BLOB, "
				+ "ask_format_sdcard INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE " + TABLE_SNAPSHOT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_uid TEXT, "
				+ "file_path TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Saves a camera and returns its row id. */
	public long addDevice(String nickname, String uid, String name, String pwd, String viewAcc, String viewPwd,
			int eventNotification, int channel) {
		SQLiteDatabase db = getWritableDatabase();
		// SQLiteDatabase.insert returns -1 when the row cannot be inserted, so callers get -1
		// then.
		long id = db.insert(TABLE_DEVICE, null,
				device(uid, nickname, name, pwd, viewAcc, viewPwd, eventNotification, channel));
		db.close();
		return id;
	}

	public void updateDeviceInfoByDBID(long dbid, String uid, String nickname, String name, String pwd,
			String viewAcc, String viewPwd, int eventNotification, int channel) {
		SQLiteDatabase db = getWritableDatabase();
		// Matches the row by _id, so the UID itself can change here; snapshot rows under the old
		// UID are not touched.
		db.update(TABLE_DEVICE, device(uid, nickname, name, pwd, viewAcc, viewPwd, eventNotification, channel),
				"_id = ?", new String[] {String.valueOf(dbid)});
		db.close();
	}

	/** Removes the camera with this UID and its snapshot rows. */
	public void removeDeviceByUID(String uid) {
		SQLiteDatabase db = getWritableDatabase();
		// Every device row with this UID goes, not just the first, and then every snapshot row
		// with it.
		db.delete(TABLE_DEVICE, "dev_uid = ?", new String[] {uid});
		db.delete(TABLE_SNAPSHOT, "dev_uid = ?", new String[] {uid});
		db.close();
	}

	/** Removes every camera and snapshot row. */
	public void deleteData() {
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause deletes all rows of the table.
		db.delete(TABLE_DEVICE, null, null);
		db.delete(TABLE_SNAPSHOT, null, null);
		db.close();
	}

	public static Bitmap getBitmapFromByteArray(byte[] data) {
		// data must not be null; BitmapFactory returns null when the bytes are not a decodable
		// image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Takes uid first, while addDevice takes nickname first; arguments are passed on by name to
	 * the matching columns.
	 */
	private static ContentValues device(String uid, String nickname, String name, String pwd, String viewAcc,
			String viewPwd, int eventNotification, int channel) {
		ContentValues values = new ContentValues();
		values.put("dev_uid", uid);
		values.put("dev_nickname", nickname);
		values.put("dev_name", name);
		values.put("dev_pwd", pwd);
		values.put("view_acc", viewAcc);
		values.put("view_pwd", viewPwd);
		values.put("event_notification", eventNotification);
		values.put("camera_channel", channel);
		return values;
	}
}
