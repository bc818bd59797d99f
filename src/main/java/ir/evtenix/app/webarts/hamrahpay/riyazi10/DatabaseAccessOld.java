/*
 * Reads a bundled SQLite database of books, chapters, practices, practice types and settings
 * through an asset-backed open helper, and writes only the option values in its setting table.
 * Callers get an instance from getInstance, call open to obtain a writable handle, run queries,
 * then close. Every query method assumes open has already run. The list loaders fill static lists
 * on the activity classes instead of returning results, and getBook also weaves in entries from
 * G.ads. The scalar getters return a single value, falling back to 0 or an empty string when no
 * row matches.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseAccessOld {
	private SQLiteOpenHelper openHelper;
	/**
	 * Null until open() runs; every query and the update dereference it directly, so calling them
	 * first throws a NullPointerException.
	 */
	private SQLiteDatabase database;
	private static DatabaseAccessOld instance;
	private DatabaseAccessOld(Context context) {
		this.openHelper = new DatabaseOpenHelperOld(context);
	}
	// Always hands out a fresh instance so the helper picks up the current database name
	public static DatabaseAccessOld getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseAccessOld(context);
		}
		// The static field is overwritten on every call, so it only ever refers to the latest
		// instance and its freshly built helper.
		return instance = new DatabaseAccessOld(context);
	}
	public void open() {
		this.database = openHelper.getWritableDatabase();
	}

	public void close() {
		// Guards against close() being called before open() ever ran.
		if (database != null) {
			this.database.close();
		}
	}
	public void getBook() {
		// Both static lists are cleared first, so repeated calls rebuild them instead of appending
		// duplicates.
		ActivityBookList.books.clear();
		ActivityBookList.TEMPbooks.clear();
		Cursor cursor = database.rawQuery("SELECT _id,name,image_url FROM book", null);
		while (cursor.moveToNext()) {
			ModelBooks book = new ModelBooks
					(cursor.getInt(cursor.getColumnIndex("_id")),
							cursor.getString(cursor.getColumnIndex("name")),
							cursor.getString(cursor.getColumnIndex("image_url")),
							"");
			// TEMPbooks keeps the plain rows in table order; books, built below, is the list that
			// gets the ads mixed in.
			ActivityBookList.TEMPbooks.add(book);

		}
		cursor.close();
		int adsCount = 0;
		int rowCount = 1;
		// Interleave an ad entry before every second book while ads remain
		for (int i = 0; i < ActivityBookList.TEMPbooks.size(); i++) {
			// rowCount starts at 1 and rises after each book, so an ad goes in before every
			// odd-indexed book. With four books and one ad the result is B0, A0, B1, B2, B3. Ads
			// left over once the books run out are never added, and with no books nothing is.
			if (rowCount % 2 == 0 && G.ads.size() > adsCount) {
				ModelBooks ad = new ModelBooks
						(G.ads.get(adsCount).getBook_id(),
								G.ads.get(adsCount).getBook_name(),
								G.ads.get(adsCount).getBook_image(),
								G.ads.get(adsCount).getBook_Url());
				ActivityBookList.books.add(ad);
				adsCount++;
			}
			// Books carry an empty fourth argument, while ads carry the URL taken from G.ads in
			// that position.
			ModelBooks book = new ModelBooks
					(ActivityBookList.TEMPbooks.get(i).getBook_id(),
							ActivityBookList.TEMPbooks.get(i).getBook_name(),
							ActivityBookList.TEMPbooks.get(i).getBook_image(),
								"");
			ActivityBookList.books.add(book);
			rowCount++;
		}
	}

	public void getChapter() {
		ActivityChapterList.chapters.clear();
		// Chapters are matched on the book id currently held in G.book_id, embedded as a quoted
		// literal.
		Cursor cursor = database.rawQuery("SELECT _id,name,nicname FROM chapter WHERE id_book = '"
				+ G.book_id + "'", null);
		while (cursor.moveToNext()) {
			ModelChapter chapter = new ModelChapter
					(cursor.getInt(cursor.getColumnIndex("_id")),
							cursor.getString(cursor.getColumnIndex("name")),
							cursor.getString(cursor.getColumnIndex("nicname")));
			ActivityChapterList.chapters.add(chapter);
		}
		cursor.close();
	}
	public int getBookCount() {
		int _result = 0;
		Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM book", null);
		// COUNT(*) yields exactly one row; the guard only keeps 0 if the cursor is empty.
		if (cursor.moveToFirst()) _result = cursor.getInt(0);
		cursor.close();
		return _result;
	}
	public int getPracticeCount(int a_chapter_id) {
		int _result = 0;
		Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM practice WHERE id_chapter = '" + a_chapter_id + "'", null);
		if (cursor.moveToFirst()) _result = cursor.getInt(0);
		cursor.close();
		return _result;
	}

	public int getPracticeCountForBook(int a_book_id) {
		int _result = 0;
		// The subquery gathers every chapter of the book, so this totals practices across the
		// whole book rather than one chapter.
		Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM practice WHERE id_chapter IN (SELECT _id FROM chapter WHERE id_book = '" + a_book_id + "')", null);
		if (cursor.moveToFirst()) _result = cursor.getInt(0);
		cursor.close();
		return _result;
	}
	
	public void getPracticeList(int Chapter_id) {
		ActivityList.lists.clear();
		// id_title is selected twice; each ModelList receives it as text in both its second and
		// fourth argument, and rows come sorted by page number.
		Cursor cursor = database.rawQuery("SELECT _id,id_title,page_number,id_title FROM practice WHERE id_chapter = '"
				+ Chapter_id + "' ORDER BY page_number", null);
		while (cursor.moveToNext()) {
			ModelList list = new ModelList(cursor.getInt(cursor.getColumnIndex("_id")),
					"" + cursor.getInt(cursor.getColumnIndex("id_title")),
					cursor.getInt(cursor.getColumnIndex("page_number")),
					"" + cursor.getInt(cursor.getColumnIndex("id_title")));
			ActivityList.lists.add(list);
		}
		cursor.close();
	}
	public String getPractice(int ID) {
		String practice = "";
		Cursor cursor = database.rawQuery("SELECT practice FROM practice WHERE _id = " + ID, null);

		// Looping to the end keeps the last matching row; with no match the empty string is
		// returned.
		while (cursor.moveToNext()) {
			practice = cursor.getString(cursor.getColumnIndex("practice"));
		}
		cursor.close();
		return practice;
	}
	public String getPractice_page(int ID) {
		String practice_page = "";
		Cursor cursor = database.rawQuery("SELECT page_number FROM practice WHERE _id = " + ID, null);

		while (cursor.moveToNext()) {
			practice_page = "" + cursor.getInt(cursor.getColumnIndex("page_number"));
		}
		cursor.close();
		return practice_page;
	}
	public String getTypePractice(int ID) {
		String type = "";
		Cursor cursor = database.rawQuery("SELECT name FROM type_practice WHERE _id = " + ID, null);

		while (cursor.moveToNext()) {
			type = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		return type;
	}
	public int getPracticeTypeId(int practiceId) {
		int typeId = 0;
		Cursor cursor = database.rawQuery("SELECT id_title FROM practice WHERE _id = " + practiceId, null);

		while (cursor.moveToNext()) {
			typeId = cursor.getInt(cursor.getColumnIndex("id_title"));
		}
		cursor.close();
		return typeId;
	}
	public ArrayList<String> getLesson() {
		ArrayList<String> booknames = new ArrayList<>();
		// A prompt entry occupies index 0, so book names start at index 1.
		booknames.add("انتخاب کنید");
		Cursor cursor = database.rawQuery("SELECT name FROM book", null);
		while (cursor.moveToNext()) {
			booknames.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		return booknames;
	}
	public String getBook_id(String lesson_name) {
		String lesson_id = "";
		// With no wildcard characters in the name, LIKE compares whole names, case-insensitively
		// for ASCII letters. If several books match, the id of the last row wins, and no match
		// gives an empty string.
		Cursor cursor = database.rawQuery("SELECT _id FROM book WHERE name LIKE ?", new String[]{String.valueOf(lesson_name)});
		while (cursor.moveToNext()) {
			lesson_id = "" + cursor.getInt(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		return lesson_id;
	}
	public String getBook_image(int book_ID) {
		String book_image = "";
		Cursor cursor = database.rawQuery("SELECT image_url FROM book WHERE  _id = '" + book_ID + "'", null);
		while (cursor.moveToNext()) {
			// Concatenating with the empty string turns a NULL column into the text "null" instead
			// of a null reference.
			book_image = "" + cursor.getString(cursor.getColumnIndex("image_url"));
		}
		cursor.close();
		return book_image;
	}
	public String get_setting(String Option_name) {
		String option_value = "";
		Cursor cursor = database.rawQuery("SELECT option_value FROM setting WHERE option_name LIKE ?", new String[]{String.valueOf(Option_name)});
		while (cursor.moveToNext()) {
			option_value = "" + cursor.getString(cursor.getColumnIndex("option_value"));
		}
		cursor.close();
		return option_value;
	}
	public void update_setting(String Option_name,String Option_value){
		// Only updates existing rows: an option name with no match changes nothing and inserts
		// nothing.
		database.execSQL("UPDATE setting SET option_value=? WHERE option_name LIKE ?", new Object[]{String.valueOf(Option_value), String.valueOf(Option_name)});
	}
	public String getBook_name(int book_ID) {
		String book_name = "";
		Cursor cursor = database.rawQuery("SELECT name FROM book WHERE  _id = '" + book_ID + "'", null);
		while (cursor.moveToNext()) {
			book_name = "" + cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		return book_name;
	}


}
