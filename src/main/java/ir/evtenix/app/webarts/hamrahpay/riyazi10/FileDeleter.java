/*
 * Deletes one file by name from the device's shared Downloads through MediaStore. It picks the
 * collection and the match column by API level, queries for a matching row, builds that row's
 * content URI from its _ID and deletes it. The result is reported only as a printed line.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class FileDeleter {

    public static void deleteFileFromDownloads(Context context, String fileName) {
        ContentResolver resolver = context.getContentResolver();

        Uri collection;
        // From Android 10 the Downloads collection holds only downloads, so matching the display
        // name alone is enough there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        }

        // جستجوی فایل با نام
        String selection = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
        String[] selectionArgs = new String[]{fileName};
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // The files collection spans all external storage: match the Downloads path itself.
            selection = MediaStore.MediaColumns.DATA + "=?";
            selectionArgs = new String[]{new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), fileName).getAbsolutePath()};
        }

        // A null projection returns every column, but only _ID is read; when several rows match,
        // only the first one is deleted.
        Cursor cursor = resolver.query(collection, null, selection, selectionArgs, null);
        Uri deleteUri = null;

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                    deleteUri = ContentUris.withAppendedId(collection, id);
                }
            } finally {
                cursor.close();
            }
        }

        // No exception or return value carries the outcome: a missing file, a refused delete and a
        // success differ only in the line printed to standard output.
        if (deleteUri != null) {
            int rows = resolver.delete(deleteUri, null, null);
            if (rows > 0) {
                System.out.println("فایل با موفقیت حذف شد.");
            } else {
                System.out.println("حذف فایل ناموفق بود.");
            }
        } else {
            System.out.println("فایل پیدا نشد.");
        }
    }
}
