/*
 * Tests walk from the book list to a chapter's facilities dialog and check its tile texts, count
 * caching and online-content caching. The static helpers are also imported by ContentTest: find
 * and tap work on visible text, chapter() registers, picks a book and a chapter, back() imitates
 * the back key across Host's activity controllers, online() switches the shadow network, and
 * requests() slices the backend log from a saved mark. Because the backend keeps its log across
 * tests, each test saves the log size first and looks only at later entries.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;
import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChapterTest {

	/**
	 * The decor view of Host's current activity; text searches start here.
	 */
	static View screen(Host h) {
		return h.current().getWindow().getDecorView();
	}

	static String dialogTexts() {
		return Host.texts(Host.dialog().getWindow().getDecorView());
	}

	/**
	 * Depth-first search for a shown TextView whose text equals the given text exactly; the first
	 * match in child order wins.
	 */
	static TextView find(View v, String text) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	/** Taps the text as a finger would: the nearest view around it that takes clicks. */
	static void tap(View root, String text) {
		View v = find(root, text);
		assertNotNull(text, v);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}

	/** A new user on the book list taps a book, then a chapter: the facilities dialog is up. */
	static Host chapter(String phone, String book, String chapter) {
		return chapter(new Host().register(phone, "مینا"), book, chapter);
	}

	/**
	 * The result of until is ignored; the later tap fails if the chapter list never opened. The
	 * 1500 ms run lets the facilities dialog come up.
	 */
	static Host chapter(Host h, String book, String chapter) {
		tap(screen(h), book);
		h.until(() -> h.current() instanceof ActivityChapterList);
		tap(screen(h), chapter);
		h.run(1500);
		return h;
	}

	/** The back key: the screen on top closes and the one below resumes. */
	static void back(Host h) {
		if (Host.dialog() != null) Host.dialog().dismiss();
		h.current().finish();
		for (int i = h.activities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = h.activities.get(i);
			if (!c.get().isFinishing()) {
				c.pause().resume();
				h.run(300);
				return;
			}
		}
	}

	/**
	 * Holds the NetworkInfo saved by online(false), which online(true) puts back, so online(false)
	 * has to come first.
	 */
	private static NetworkInfo network;

	static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on) network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	/** The requests since the mark (the backend lives on across tests). */
	static String requests(Host h, int mark) {
		return h.backend.log().subList(mark, h.backend.log().size()).toString();
	}

	@Test
	public void aBookOpensItsChaptersWithCoverAndNameAndCloses() {
		Host h = new Host().register("09121110001", "مینا");
		tap(screen(h), "هندسه ۱");
		assertTrue(h.until(() -> h.current() instanceof ActivityChapterList));
		h.run(1000);
		String s = Host.texts(screen(h));
		// The chapter list shows the book title, then each chapter's number, name and view label
		// in order; a chapter of another book must not appear.
		assertTrue(s, s.contains("کتاب هندسه ۱\nفهرست فصل‌ها\nفصل ۱\nترسیم‌های هندسی و استدلال\nمشاهده\nفصل ۲\nقضیهٔ تالس، تشابه و کاربردهای آن\nمشاهده\nفصل ۳\nچندضلعی‌ها\n"));
		assertFalse(s.contains("مثلثات"));
		assertNotNull(((ImageView) h.current().findViewById(R.id.imgBookList)).getDrawable());
		h.current().findViewById(R.id.imgCloseDialog).performClick();
		assertTrue(h.current() instanceof ActivityBookList);
	}

	@Test
	public void aChapterOpensTheFacilitiesWithTheirCountsAndTheOnlineContentTiles() {
		Host h = chapter("09121110002", "ریاضی ۱", "مثلثات");
		assertTrue(Host.dialog() instanceof DialogTools);
		// The six counted tiles show their totals, while the last two online tiles still show
		// their loading text.
		assertEquals("فصل ۲\nگام به گام\nتعداد کل: ۷\nمتن کتاب\nتعداد: ۱\nنمونه سوال\nتعداد کل: ۱۳\nجزوه\nتعداد کل: ۱۱\n"
				+ "ویدئو آموزشی\nتعداد کل: ۱۲\nپرسش و پاسخ\nتعداد کل: ۱۴\nدرسنامهٔ کوتاه\nدر حال دریافت\nنکته و تست\nدر حال دریافت\n", dialogTexts());
		Host.dialog().findViewById(R.id.imgCloseDialog).performClick();
		h.run(500);
		assertNull(Host.dialog());
	}

	@Test
	public void countsComeFromAFreshCacheAStaleOneIsRefreshedAndOfflineWithoutOneNeedInternet() {
		Host h = new Host().register("09121110003", "مینا");
		int mark = h.backend.log().size();
		long now = System.currentTimeMillis();
		// Book 1's cached counts are one hour old and book 2's are 25 hours old; the fresh cache
		// is used without a counts request, and keys missing from it keep the loading text.
		Host.app().getSharedPreferences("ApiCache", Context.MODE_PRIVATE).edit()
				.putString("facility_counts_data_1", "{\"question\":3,\"video\":2}").putLong("facility_counts_time_1", now - 3600_000)
				.putString("facility_counts_data_2", "{\"question\":3,\"pamphlet\":1,\"video\":2,\"ask\":5}").putLong("facility_counts_time_2", now - 25 * 3600_000L)
				.commit();
		chapter(h, "ریاضی ۱", "مثلثات");
		String s = dialogTexts();
		assertTrue(s, s.contains("نمونه سوال\nتعداد کل: ۳\nجزوه\nدر حال دریافت\nویدئو آموزشی\nتعداد کل: ۲\nپرسش و پاسخ\nدر حال دریافت\n"));
		assertFalse(requests(h, mark).contains("counts/book_id=1"));
		back(h);

		chapter(h, "هندسه ۱", "چندضلعی‌ها");
		// Book 2's stale cache is refetched with season_id=0.
		assertTrue(requests(h, mark).contains("counts/book_id=2/season_id=0"));
		// asks posted by other tests count too
		assertTrue(dialogTexts().contains("نمونه سوال\nتعداد کل: ۱۳\nجزوه\nتعداد کل: ۱۱\nویدئو آموزشی\nتعداد کل: ۱۲\nپرسش و پاسخ\nتعداد کل: "));
		back(h);

		// A book with no cache, opened offline, shows the need-internet text on each
		// server-counted tile.
		online(false);
		chapter(h, "ریاضی و آمار ۱", "تابع");
		assertTrue(dialogTexts().startsWith("فصل ۲\nگام به گام\nتعداد کل: ۱\nمتن کتاب\nتعداد: ۱\nنمونه سوال\nنیازمند اینترنت\n"
				+ "جزوه\nنیازمند اینترنت\nویدئو آموزشی\nنیازمند اینترنت\nپرسش و پاسخ\nنیازمند اینترنت\n"));
		online(true);
	}

	@Test
	public void theOnlineContentTilesAreCachedForAnHour() {
		int mark = Backend.start().log().size();
		Host h = chapter("09121110004", "ریاضی ۱", "مثلثات");
		Host.dialog().dismiss();
		tap(screen(h), "مجموعه، الگو و دنباله");
		h.run(1500);
		assertTrue(dialogTexts().endsWith("درسنامهٔ کوتاه\nدر حال دریافت\nنکته و تست\nدر حال دریافت\n"));
		String log = requests(h, mark);
		// Two chapters of book 1 inside the hour send only one cat_learn request.
		assertEquals(log.indexOf("cat_learn/book=1"), log.lastIndexOf("cat_learn/book=1"));
		// Moving the cache time back 3601 seconds, just past an hour, makes the next chapter
		// request it again.
		Host.app().getSharedPreferences("ApiCache", Context.MODE_PRIVATE).edit()
				.putLong("book_cache_id_time_1", System.currentTimeMillis() - 3601_000).commit();
		Host.dialog().dismiss();
		tap(screen(h), "مثلثات");
		h.run(1500);
		log = requests(h, mark);
		assertTrue(log.indexOf("cat_learn/book=1") != log.lastIndexOf("cat_learn/book=1"));
	}
}
