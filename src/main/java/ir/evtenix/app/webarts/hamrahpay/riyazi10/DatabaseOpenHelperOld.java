/*
 * Opens a SQLite database shipped as an app asset, at version 1, under the file name returned by
 * G.old_status() when the helper is constructed.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseOpenHelperOld extends SQLiteAssetHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = G.old_status();
	public DatabaseOpenHelperOld(Context context) {
		super(context, G.old_status(), null, DATABASE_VERSION);
	}
}
