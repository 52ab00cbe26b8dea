/*
 * Builds share-sheet intents for one or several files and backs their stream URIs with the nested
 * provider. shareFile and shareFiles turn each path into a File with localFile, then into a URI
 * with FileShareProvider.uriFor. They attach the URIs as EXTRA_STREAM with a read grant and start
 * a chooser. The app the user picks then calls query, getType and openFile, each of which rebuilds
 * the File from the URI path alone and keeps no other state. The URIs resolve only while the
 * provider is registered under the authority that uriFor builds.
 */
package com.tutk.utils;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.tortetec.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares local photos and videos with other apps through Android's share sheet, handing them
 * content URIs served by FileShareProvider.
 */
public class ShareHelper {

    /**
     * Passes every argument unchanged to shareFile, so both entry points behave the same.
     */
    public static void share(Activity activity, String kind, String title, String subject, String path, String mime) {
        shareFile(activity, kind, title, subject, path, mime);
    }

    /**
     * The mime is set as given and tells receivers what to expect; title labels the chooser, and
     * kind only matters for bare file names.
     */
    public static void shareFile(Activity activity, String kind, String title, String subject, String path, String mime) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_STREAM, FileShareProvider.uriFor(activity, localFile(kind, path)));
        // Without this grant the chosen app could not open the provider's URI, because the
        // provider hands out no other access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Builds one URI per path in list order; an empty list still starts the chooser, with an empty
     * stream list.
     */
    public static void shareFiles(Activity activity, String kind, String title, String subject, List<String> paths, String mime) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String path : paths) {
            uris.add(FileShareProvider.uriFor(activity, localFile(kind, path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * A bare file name names a file in the local folder of its kind: photos for "image", movies
     * for "video".
     */
    private static File localFile(String kind, String path) {
        // Any slash keeps the path as given, relative or absolute. A bare name such as "a.mp4"
        // with kind "video" becomes a file in Util.local_movie_path. Every other kind, null
        // included, picks Util.local_photo_path, since the equals call is on the literal.
        if (path.contains("/"))
            return new File(path);
        return new File("video".equals(kind) ? Util.local_movie_path : Util.local_photo_path, path);
    }

    /**
     * Serves the shared files read-only under content://<package>.share/<absolute path>; other
     * apps reach only the URIs a share grants them.
     */
    public static class FileShareProvider extends ContentProvider {

        static Uri uriFor(Context context, File file) {
            return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".share")
                    .path(file.getAbsolutePath()).build();
        }

        @Override
        public boolean onCreate() {
            // Nothing to set up, because each call derives its file from the URI.
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The requested mode is ignored and the file always opens read-only; a missing file
            // makes open throw FileNotFoundException.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // The extension is lowercased before lookup, so "A.JPG" and "a.jpg" map alike; an
            // extension MimeTypeMap does not know yields null.
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            File file = new File(uri.getPath());
            // Projection, selection and sort are ignored; receivers always get these two openable
            // columns in one row.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // File.length() gives 0 for a file that does not exist, so a stale URI still returns a
            // row.
            cursor.addRow(new Object[] {file.getName(), file.length()});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // insert, delete and update all refuse, which keeps the provider read-only.
            throw new UnsupportedOperationException("read-only");
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException("read-only");
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException("read-only");
        }
    }
}
