/*
 * Tests the settings screen and the content updater. Helpers read rows straight from the app's
 * SQLite file, open settings from the drawer, and submit an offline activation code. Each test
 * starts from a new backend log mark with no pending update, and ends unpaid on server one with no
 * failing or slow backend routes. The checks cover the device code and the support share, offline
 * code checks made before any request, switching servers, a buyer's update run with failing and
 * late answers, and the DatabaseAccess edit methods.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import static ir.evtenix.app.webarts.hamrahpay.riyazi10.ShopTest.requests;
import static ir.evtenix.app.webarts.hamrahpay.riyazi10.ShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.Backend;
import host.Host;
import ir.devage.hamrahpay.HamrahPay;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.helper.CryptoHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private static final String REFUSED = "کد به درستی وارد نشده است";

	/** Rows of a query on the app's database, columns joined by |, one row a line. */
	static String rows(String sql) {
		// Opens database.db read-only on each call. A null column is appended as the text "null",
		// and a query with no rows returns an empty string.
		StringBuilder s = new StringBuilder();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(Host.app().getDatabasePath("database.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
			 Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					s.append(i > 0 ? "|" : "").append(c.getString(i));
				}
				s.append('\n');
			}
		}
		return s.toString();
	}

	static ActivitySetting settings(Host host) {
		ShopTest.drawer(host, R.id.nav_setting);
		assertTrue(host.until(() -> host.current() instanceof ActivitySetting));
		return (ActivitySetting) host.current();
	}

	static void activate(ActivitySetting settings, String code) {
		((EditText) settings.findViewById(R.id.edtCodeOffline)).setText(code);
		settings.findViewById(R.id.btnActiveOffline).performClick();
	}

	@Before
	public void begin() {
		ShopTest.seen = Backend.start().log().size();
		// needUpdate is cleared so that an update flag set in an earlier test cannot carry over.
		G.needUpdate = 0;
	}

	@After
	public void unpaidOnServerOne() {
		HamrahPay.testPayCode = null;
		G.x = false;
		G.changeServerTo_1();
		// "^$" matches no request path, so afterwards no route fails or answers late.
		Backend.start().failing = Backend.start().slow = "^$";
	}

	@Test
	public void deviceCodeAccountOfflineActivationServerAndUpdateForANewUser() throws Exception {
		Host host = new Host().register("09127770001", "کاوه");
		ActivitySetting s = settings(host);
		String code = text(s, R.id.txtDeviceCode);
		// The device code spans several lines; it starts with a fixed first line and ends with an
		// "A >10" line.
		assertTrue(code.startsWith("5a1d2c3b4e6f7081\n") && code.endsWith("\nA >10"));
		s.findViewById(R.id.btnSupport).performClick();
		// The support button shares exactly the text shown as the device code.
		assertEquals(code, shadowOf(Host.app()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		s.findViewById(R.id.btnPersonal).performClick();
		assertEquals("شماره تلفن ثبت شده:\n09127770001\nشناسه کاربری:\n" + G.sharedPreferences.getString("username", "") + "\n\n",
				text(Host.dialog(), R.id.txtMessageText));
		Host.dialog().dismiss();

		// A code of valid form is sent once to the server, which refuses it.
		activate(s, "7123451234567890");
		assertTrue(host.until(() -> requests("oflline/active", "code=7123451234567890") == 1 && REFUSED.equals(Host.toast())));
		assertFalse(G.xxxx2(true));
		s.findViewById(R.id.btnUpdate).performClick();
		assertEquals("سال تحصیلی جدید هنوز خرید نشده است.", Host.toast());
		host.run(500);
		// For a user who has not bought, the update button only shows a toast and makes no updater
		// request.
		assertEquals(0, requests("updater/"));

		// a start that could not reach server one left the app on server two
		assertEquals(View.GONE, s.findViewById(R.id.lytServer).getVisibility());
		s.finish();
		// changeServer switches to server two. The reopened settings screen shows server two, and
		// its switch button returns to server one and closes the screen.
		G.changeServer();
		s = settings(host);
		assertTrue(text(s, R.id.txtVersion).endsWith("\nسرور دو"));
		s.findViewById(R.id.btnChangeServer).performClick();
		assertEquals(" با موفقیت انجام شد ", Host.toast());
		assertFalse(G.sharedPreferences.getBoolean("server2", true));
		assertTrue(s.isFinishing());
	}

	@Test
	public void aBuyersContentUpdateAppliesTheServersChanges() throws Exception {
		Host host = new Host().register("09127770002", "کاوه");
		ShopTest.buy(host, ShopTest.shop(host), "PAY-U");
		host.current().finish();
		ActivitySetting s = settings(host);
		s.findViewById(R.id.btnPersonal).performClick();
		assertTrue(text(Host.dialog(), R.id.txtMessageText).contains("محصول خریداری شده: \nریاضی پایهٔ دهم"));
		Host.dialog().dismiss();

		// a failed step ends the run with the error; a new run whose answers come late applies each update once
		host.backend.failing = ".*updater/update";
		s.findViewById(R.id.btnUpdate).performClick();
		assertTrue(host.until(() -> "اتصال به سرور امکان پذیر نیست،در ساعاتی دیگر تلاش کنید.".equals(Host.toast())));
		// Running 3 more seconds must leave the failure toast in place, showing that the failed
		// run stopped.
		host.run(3000);
		assertEquals("اتصال به سرور امکان پذیر نیست،در ساعاتی دیگر تلاش کنید.", Host.toast());
		host.backend.failing = "^$";
		host.backend.slow = ".*updater/update";
		s.findViewById(R.id.btnUpdate).performClick();
		// eight late answers take longer than one wait
		assertTrue(host.until(() -> "با موفقیت انجام شد".equals(Host.toast())) || host.until(() -> "با موفقیت انجام شد".equals(Host.toast())));
		// Nine updater requests in all: one that failed, then eight in the second run, each
		// applied once.
		assertEquals(9, requests("updater/update"));
		assertEquals("9", G.getsetting("db_version"));
		assertEquals("3|تابع و نمودار آن|فصل ۲\n3|آمار و احتمال|فصل ۳\n", rows("SELECT id_book, name, nicname FROM chapter WHERE _id IN (8, 9, 10)"));
		assertEquals("2|1|7|2|<p>اگر A⊆B باشد، A−B و A∩B را بیابید.</p>\n13|9|70|1|<p>میانگین داده‌های ۲، ۴، ۶، ۸ را حساب کنید.</p>\n",
				rows("SELECT _id, id_chapter, page_number, id_title, practice FROM practice WHERE _id IN (2, 11, 13)"));
		// Forty copies make the text longer than 1955 characters, so the stored practice holds the
		// 24-character encrypted slice at 1950.
		String sent = String.join("", Collections.nCopies(40, "<p>میانه و دامنهٔ تغییرات داده‌های ۳، ۹، ۴، ۷ را بیابید.</p>"));
		String stored = rows("SELECT practice FROM practice WHERE _id = 14").trim();
		assertEquals(sent.substring(0, 1950), stored.substring(0, 1950));
		assertEquals(sent.substring(1950, 1955), CryptoHelper.decrypt(stored.substring(1950, 1974)));
		assertEquals(sent.substring(1955), stored.substring(1974));
	}

	@Test
	public void anOfflineCodeOfWrongLengthOrPrefixIsRefusedWithoutARequest() {
		Host host = new Host().register("09127770003", "کاوه");
		ActivitySetting s = settings(host);
		// Codes that are too short, have a rejected prefix, or contain letters each show a toast.
		// None of them reaches the server, as the later count of one request proves.
		String[] codes = {"712345123456789", "6999991234567890", "7000001234567890", "9999991234567890", "abcdef1234567890"};
		int shown = ShadowToast.shownToastCount();
		for (String code : codes) {
			activate(s, code);
		}
		assertEquals(shown + codes.length, ShadowToast.shownToastCount());
		assertEquals(REFUSED, Host.toast());
		// 7000011234567890 is sent to the server, while 7000001234567890 above was refused, which
		// places the limit between those two prefixes.
		activate(s, "7000011234567890");
		assertTrue(host.until(() -> requests("oflline/active") == 1));
		assertEquals(1, requests("code=7000011234567890"));
	}

	@Test
	public void updaterEditsKeepBlankFieldsAndFindOrAddPracticeTypesByName() {
		new Host();
		DatabaseAccess db = DatabaseAccess.getInstance(G.context);
		db.open();
		// findTypePractice returns an existing id. For a new name it adds a row (id 4 here) and
		// returns that same id on a second lookup.
		assertEquals(2, db.findTypePractice("فعالیت"));
		assertEquals(3, db.findTypePractice("در کلاس"));
		int added = db.findTypePractice("مسئله");
		assertEquals(4, added);
		assertEquals(added, db.findTypePractice("مسئله"));
		// editePractice returns the number of rows changed: 1 for practice 5 and 0 for the missing
		// id 99. The "null" text and the zeros leave their fields as they were.
		assertEquals(1, db.editePractice("null", 0, 12, 0, 5));
		assertEquals(0, db.editePractice("<p>تازه</p>", 1, 1, 1, 99));
		// editePart on chapter 8 with an empty name and null nickname, and on chapter 7 with
		// "null" as nickname, keeps the fields that were not given.
		assertEquals(1, db.editePart(0, "", null, 8));
		assertEquals(1, db.editePart(0, "تابع درجهٔ دوم", "null", 7));
		db.close();
		// Only page 12 is applied to practice 5; its chapter, title and 37-character text stay as
		// they were.
		assertEquals("2|12|1|37\n", rows("SELECT id_chapter, page_number, id_title, length(practice) FROM practice WHERE _id IN (5, 99)"));
		assertEquals("3|تابع درجهٔ دوم|فصل ۱\n3|تابع|فصل ۲\n", rows("SELECT id_book, name, nicname FROM chapter WHERE _id IN (7, 8)"));
		assertEquals("مسئله\n", rows("SELECT name FROM type_practice WHERE _id = 4"));
	}
}
