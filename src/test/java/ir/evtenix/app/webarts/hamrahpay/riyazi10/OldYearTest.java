/*
 * Exercises buying and restoring an earlier school year. Helpers open the old-years list from the
 * drawer, tap its first row, and bring the book list back to the front. Each test takes a mark of
 * the backend log before it runs and resets the year and payment statics afterwards. The tests
 * check requests to the main and backup hosts, the preferences a paid year writes, and the prompt
 * to download again once the year's database file is gone.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import static ir.evtenix.app.webarts.hamrahpay.riyazi10.ShopTest.requests;
import static ir.evtenix.app.webarts.hamrahpay.riyazi10.ShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import backend.Backend;
import host.Host;
import ir.devage.hamrahpay.HamrahPay;

@RunWith(RobolectricTestRunner.class)
public class OldYearTest {

	/**
	 * Waits until the list shows exactly two rows, so the row index used later refers to a known
	 * row.
	 */
	static ActivityOldActive years(Host host) {
		ShopTest.drawer(host, R.id.nav_old);
		assertTrue(host.until(() -> host.current() instanceof ActivityOldActive
				&& ((ListView) host.current().findViewById(R.id.lst_old_product)).getChildCount() == 2));
		return (ActivityOldActive) host.current();
	}

	/**
	 * Row 0 is the newest year, because the list is ordered newest first.
	 */
	static ActivityOldActivePage tapNewest(Host host, ActivityOldActive years) {
		((ListView) years.findViewById(R.id.lst_old_product)).getChildAt(0).findViewById(R.id.lytRow).performClick();
		assertTrue(host.until(() -> host.current() instanceof ActivityOldActivePage));
		return (ActivityOldActivePage) host.current();
	}

	/** Back on the book list: it comes to the front again. */
	static ActivityBookList resumeBookList(Host host) {
		// Pausing and resuming the existing controller runs the book list's onResume checks, as
		// returning to it would. Instances that are finishing are skipped. Fails when no live book
		// list exists.
		for (ActivityController<? extends Activity> c : host.activities) {
			if (c.get() instanceof ActivityBookList && !c.get().isFinishing()) {
				c.pause().resume();
				return (ActivityBookList) c.get();
			}
		}
		throw new AssertionError("no book list");
	}

	@Before
	public void begin() {
		// Stores how many backend log lines already exist, so request counts include only the
		// requests made by this test.
		ShopTest.seen = Backend.start().log().size();
	}

	@After
	public void newYearAndUnpaid() {
		// Puts back the unpaid state, the current year and the selling flag, so the next test
		// starts without an old year active.
		HamrahPay.testPayCode = null;
		G.old_active = false;
		G.active_buy_old = 1;
	}

	@Test
	public void yearsNewestFirstAndAnUnpaidOrUnsellableYearUnlocksNothing() {
		Host host = new Host().register("09128880001", "آرش");
		ActivityOldActive years = years(host);
		assertEquals("ریاضی دهم سال ۱۴۰۴\n۷۹۰۰۰ تومان\nریاضی دهم سال ۱۴۰۳\n۵۹۰۰۰ تومان\n", Host.texts(years.findViewById(R.id.lst_old_product)));
		ActivityOldActivePage page = tapNewest(host, years);
		// Without testPayCode the payment fails, and the main and backup hosts are each asked once
		// for product 98.
		assertTrue(host.until(() -> "پرداخت انجام نشد".equals(Host.toast())));
		assertEquals(1, requests("1404.app-main.example/payment/initialize_verify", "product_id=98"));
		assertEquals(1, requests("1404.app-backup.example/payment/initialize_verify", "product_id=98"));
		assertFalse(G.sharedPreferences.getBoolean("buy_old", false));
		page.finish();

		// the server's ACTIVE_BUY_OLD off: a year is only restored, not sold
		G.active_buy_old = 0;
		// With selling turned off, the same tap only looks for an existing purchase, finds none,
		// and closes the page.
		ActivityOldActivePage restore = tapNewest(host, years);
		assertTrue(host.until(restore::isFinishing));
		assertEquals("خرید موفقی یافت نشد،به پشتیبان جهت بازیابی خرید پیام دهید.", Host.toast());
		assertFalse(G.sharedPreferences.getBoolean("buy_old", false));
	}

	@Test
	public void aPaidYearIsDownloadedShownAndAskedForAgainWhenItsFileIsGone() {
		Host host = new Host().register("09128880002", "آرش");
		HamrahPay.testPayCode = "PAY-OLD";
		ActivityOldActive years = years(host);
		ActivityOldActivePage page = tapNewest(host, years);
		assertTrue(host.until(page::isFinishing));
		assertEquals("برنامه فعال شده است. به صفحه اول مراجعه کنید.", Host.toast());
		assertTrue(G.sharedPreferences.getBoolean("buy_old", false));
		// db_number 98 matches the product_id in the requests and the database98.db file checked
		// next.
		assertEquals(98, G.sharedPreferences.getInt("db_number", 0));
		assertEquals("1404", G.sharedPreferences.getString("year", ""));
		File db = Host.app().getDatabasePath("database98.db");
		assertTrue(db.isFile());
		assertTrue(host.until(() -> requests("1404.app-main.example/payment/verify", "paycode=PAY-OLD") == 1));

		// Leaving the years screen and resuming the book list must show the activated year's title
		// and its first book.
		years.onBackPressed();
		ActivityBookList list = resumeBookList(host);
		assertEquals("دهم ریاضی فیزیک سال تحصیلی ۱۴۰۴-۱۴۰۵", text(list, R.id.txtMainApp));
		assertEquals("ریاضی ۱ ۱۴۰۴", ActivityBookList.books.get(0).getBook_name());

		// Deleting the downloaded file and resuming the list again leads back to the years screen
		// with an error toast and an error dialog.
		assertTrue(db.delete());
		resumeBookList(host);
		assertEquals("فایل به خوبی دانلود نشده است ، مجدد اقدام کنید", Host.toast());
		assertTrue(host.until(() -> host.current() instanceof ActivityOldActive && Host.dialog() instanceof DialogMessage));
		assertEquals("خطا", text(Host.dialog(), R.id.txtMessageTitle));
		assertTrue(text(Host.dialog(), R.id.txtMessageText).startsWith("فایل سال تحصیلی فعال شده به خوبی دانلود نشده است"));
	}

	@Test
	public void theOldYearsDatabaseIsOpenedOnlyWhileAnOldYearIsActive() {
		new Host();
		// old_status picks the database file. It is database.db unless old_active is set; then it
		// is "database" followed by db_number, so 97 gives database97.db.
		G.sharedPreferences.edit().putInt("db_number", 97).commit();
		G.old_active = false;
		assertEquals("database.db", G.old_status());
		G.old_active = true;
		assertEquals("database97.db", G.old_status());
	}
}
