/*
 * Opens database.db through SQLiteAssetHelper, which copies a database shipped in the app's assets
 * on first use; version 1 is what upgrades compare against.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseOpenHelper extends SQLiteAssetHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "database.db";

	public DatabaseOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
}
