/*
 * Walks a registered user through the step-by-step practice screens, on a fixed 360x640dp screen
 * with native graphics. Helpers open a chapter's practice list from a book, tap a row by its page
 * label, read the HTML loaded into the practice WebView, and buy the product through the shop
 * screen. The tests cover list order, ten free openings for a non-buyer, rating prompts for a
 * buyer, the zoom and video buttons, issue reports, a counter changed by hand, and the encrypted
 * five-character slice inside long practice text.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import static ir.evtenix.app.webarts.hamrahpay.riyazi10.ChapterTest.back;
import static ir.evtenix.app.webarts.hamrahpay.riyazi10.ChapterTest.chapter;
import static ir.evtenix.app.webarts.hamrahpay.riyazi10.ChapterTest.dialogTexts;
import static ir.evtenix.app.webarts.hamrahpay.riyazi10.ChapterTest.online;
import static ir.evtenix.app.webarts.hamrahpay.riyazi10.ChapterTest.requests;
import static ir.evtenix.app.webarts.hamrahpay.riyazi10.ChapterTest.screen;
import static ir.evtenix.app.webarts.hamrahpay.riyazi10.ChapterTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.Host;
import ir.devage.hamrahpay.HamrahPay;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.helper.CryptoHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PracticeTest {

	/**
	 * Text that the buy dialog shows once no free openings remain.
	 */
	static final String ENDED = "دسترسی رایگانت تموم شد";

	/** The practice list of the first chapter of ریاضی ۱. */
	static Host practices(String phone) {
		return practices(new Host().register(phone, "مینا"), "ریاضی ۱", "مجموعه، الگو و دنباله");
	}

	/**
	 * Opens the chapter dialog and picks the step-by-step entry. It then waits for the list and
	 * lets 300 ms pass so the rows are in place before any tap.
	 */
	static Host practices(Host h, String book, String chapter) {
		chapter(h, book, chapter);
		tap(Host.dialog().getWindow().getDecorView(), "گام به گام");
		h.until(() -> h.current() instanceof ActivityList);
		h.run(300);
		return h;
	}

	/** Taps a practice row; true when the practice opened. */
	static boolean open(Host h, String page) {
		// The row is found by its visible page text. A locked practice leaves the list in front,
		// so false means the buy dialog blocked the opening.
		tap(screen(h), page);
		h.run(300);
		return h.current() instanceof ActivityPracticeShow;
	}

	static String html(Host h) {
		// The last HTML passed to loadDataWithBaseURL, which each zoom click reloads.
		return shadowOf(((ActivityPracticeShow) h.current()).webPracticeShow).getLastLoadDataWithBaseURL().data;
	}

	/** The purchase, paid by the billing stand-in through the product screen; back on the book list. */
	static void buy(Host h) {
		// Permission and testPayCode are set before the product screen opens. testPayCode is
		// cleared in finally even if a wait times out.
		shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		HamrahPay.testPayCode = "TEST-PAID";
		try {
			h.open(new Intent(Host.app(), ActivityProduct.class)).run(1500);
			h.current().findViewById(R.id.btnProductBuy).performClick();
			h.until(() -> Host.dialog() instanceof DialogBuySucceed);
			// The home button on the success dialog returns to the book list, where the caller
			// continues.
			Host.dialog().findViewById(R.id.btnBuySucceedHome).performClick();
			h.until(() -> h.current() instanceof ActivityBookList);
			h.run(300);
		} finally {
			HamrahPay.testPayCode = null;
		}
	}

	@Test
	public void theListShowsTypeAndPageInPageOrderOrTheNoPracticeText() {
		Host h = practices("09121120001");
		assertEquals("تمرین های فصل ۱\nفعالیت\nصفحه ۴\nکار در کلاس\nصفحه ۷\nتمرین\nصفحه ۱۶\nتمرین\nصفحه ۲۰\n", Host.texts(screen(h)));
		back(h);
		back(h);
		practices(h, "ریاضی و آمار ۱", "تابع");
		assertTrue(Host.texts(screen(h)).startsWith("تمرین های فصل ۲\nبرای این درس تمرینی وجود ندارد."));
	}

	@Test
	public void tenFreeOpeningsCountedDownThenNoneEvenAfterARelaunch() {
		Host h = practices("09121120002");
		// Counts down from 9 to 0. Each opening of the same page uses one free view, and the
		// dialog states how many remain; at 0 it shows the ended text.
		for (int left = 9; left >= 0; left--) {
			assertTrue(open(h, "صفحه ۴"));
			assertTrue(Host.dialog() instanceof DialogBuy);
			assertTrue(dialogTexts(), dialogTexts().contains(left > 0 ? "می‌تونی " + left + " تمرین دیگه رو رایگان ببینی" : ENDED));
			back(h);
		}
		// An eleventh opening, even of another page, is refused.
		assertFalse(open(h, "صفحه ۷"));
		assertTrue(dialogTexts().contains(ENDED));

		// After a relaunch the count is kept, so a page in another chapter stays locked.
		h.launch().until(() -> h.current() instanceof ActivityBookList);
		h.run(300);
		practices(h, "ریاضی ۱", "مثلثات");
		assertFalse(open(h, "صفحه ۳۲"));
		assertTrue(dialogTexts().contains(ENDED));
	}

	@Test
	public void aBuyerOpensWithNoDialogAndIsAskedToRateAfterEveryTenViews() {
		Host h = new Host().register("09121120003", "مینا");
		buy(h);
		practices(h, "ریاضی ۱", "مثلثات");
		// Ten views show no dialog, the eleventh shows the rating dialog, and the twelfth shows
		// none again.
		for (int view = 1; view <= 10; view++) {
			assertTrue(open(h, "صفحه ۴۰"));
			assertNull(Host.dialog());
			back(h);
		}
		assertTrue(open(h, "صفحه ۴۰"));
		assertTrue(Host.dialog() instanceof DialogRating);
		back(h);
		assertTrue(open(h, "صفحه ۴۰"));
		assertNull(Host.dialog());
	}

	@Test
	public void aPracticeShowsItsTitleItsDecryptedTextZoomsAndPlaysItsVideo() {
		Host h = practices("09121120004");
		open(h, "صفحه ۲۰");
		Host.dialog().dismiss();
		ActivityPracticeShow p = (ActivityPracticeShow) h.current();
		assertEquals("تمرین صفحه 20", p.getSupportActionBar().getTitle());
		// Strips the wrapper down to the body. Removing the known paragraph must then leave only
		// the heading, which proves the decrypted text is complete.
		String body = html(h).replaceAll(".*<body dir=rtl> ", "").replace("</body></html>", "");
		assertEquals("<h3>تمرین‌های تکمیلی</h3>", body.replace("<p>جملهٔ عمومی دنبالهٔ حسابی ۳، ۷، ۱۱، ۱۵، … را بیابید.</p>", ""));
		// Two zoom-ins then three zoom-outs give image widths 130, 160, 130, 100 and 100. Zooming
		// out stops at 100%, and the body text stays the same after each reload.
		int[] widths = {130, 160, 130, 100, 100};
		for (int i = 0; i < widths.length; i++) {
			p.findViewById(i < 2 ? R.id.btnBig : R.id.btnLow).performClick();
			assertTrue(html(h).contains("img{width: " + widths[i] + "% !important") && html(h).endsWith(body + "</body></html>"));
		}
		tap(screen(h), "ویدیو");
		h.until(() -> h.current() instanceof ActivityWatchVideo);
		assertTrue(shadowOf((android.webkit.WebView) h.current().findViewById(R.id.webPracticeVideoShow)).getLastLoadDataWithBaseURL().data
				.contains("<iframe src=\"https://www.aparat.com/video/video/embed/videohash/rzp12/vt/frame\""));
		back(h);
		back(h);
		// Page 7 has no video, so tapping the video button keeps the practice screen open and
		// shows a toast.
		open(h, "صفحه ۷");
		Host.dialog().dismiss();
		tap(screen(h), "ویدیو");
		h.run(1500);
		assertTrue(h.current() instanceof ActivityPracticeShow);
		assertEquals("فعلا برای این تمرین ویدئو وجود ندارد", Host.toast());
	}

	@Test
	public void aReportNeedsTextAndTheInternet() {
		Host h = practices("09121120005");
		open(h, "صفحه ۱۶");
		Host.dialog().dismiss();
		// Marks the log size so that only requests made after this point are searched.
		int mark = h.backend.log().size();
		online(false);
		tap(screen(h), "گزارش مشکل");
		assertNull(Host.dialog());
		// While offline, the report button opens no dialog and only shows a toast.
		assertEquals("برای گزارش مشکل در تمرین باید به اینترنت متصل باشید.", Host.toast());
		online(true);
		tap(screen(h), "گزارش مشکل");
		DialogIssue d = (DialogIssue) Host.dialog();
		d.findViewById(R.id.btnIssueSend).performClick();
		h.run(500);
		assertEquals("متن گزارش نمی تواند خالی باشد", Host.toast());
		// An empty report sends no add_issue request.
		assertFalse(requests(h, mark).contains("add_issue"));
		((TextView) d.findViewById(R.id.edtIssueText)).setText("پاسخ بند ب اشتباه است");
		d.findViewById(R.id.btnIssueSend).performClick();
		h.until(() -> !d.isShowing());
		assertEquals("گزارش شما ثبت شد ، سپاس از همراهی شما", Host.toast());
		// The backend stores the report text after a 3/1/1 prefix.
		assertTrue(h.backend.records().containsValue("3/1/1: پاسخ بند ب اشتباه است"));
	}

	@Test
	public void theTrialCounterRefusesATamperedCount() {
		Host h = practices("09121120006");
		assertTrue(open(h, "صفحه ۴"));
		back(h);
		// Setting demo_counter to 10 by hand, after one real opening, must end the free openings
		// at once.
		Host.app().getSharedPreferences("MyDataStack", Context.MODE_PRIVATE).edit().putInt("demo_counter", 10).commit();
		assertFalse(open(h, "صفحه ۴"));
		assertTrue(dialogTexts().contains(ENDED));
	}

	@Test
	public void theEncryptedSliceOfALongPracticeDecryptsToItsText() throws Exception {
		// Three slices are used: ASCII letters, Persian digits with commas, and multi-byte
		// symbols. Only characters 1950..1954 are encrypted.
		for (String slice : new String[]{"abcde", "۳، ۷،", "…€…€…"}) {
			String text = "x".repeat(1950) + slice + "y".repeat(100);
			String stored = text.substring(0, 1950) + CryptoHelper.encrypt(text.substring(1950, 1955)) + text.substring(1955);
			// Five characters encrypt to 24, so the stored text is 19 characters longer.
			// Decryption therefore reads the slice 1950..1974.
			assertEquals(text.length() + 19, stored.length());
			assertEquals(text, stored.substring(0, 1950) + CryptoHelper.decrypt(stored.substring(1950, 1974)) + stored.substring(1974));
		}
	}
}
