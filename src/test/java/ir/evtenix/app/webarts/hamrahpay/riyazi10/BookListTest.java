/*
 * Robolectric tests drive the book list screen through the Host helper: a test registers or opens
 * the app, taps views, then checks the next started activity, the shown dialog, the last toast and
 * the backend request log. started() turns each started Intent into one short string, so a single
 * assertEquals covers both in-app screens and outside links. Several tests change shared state,
 * such as settings rows, shared preferences, static lists on ActivityBookList, or backend data,
 * and put it back in finally blocks. The backend log is read only past a size saved earlier,
 * because entries from earlier steps are still in it.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import backend.Backend;
import host.Host;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.helper.CryptoHelper;

/**
 * Every test runs on the same 360 by 640 dp screen, so the laid-out rows and child positions the
 * tests index into do not change from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BookListTest {

	/**
	 * A prefix that matches what started() returns for an ACTION_VIEW intent: the action, one
	 * space, then the URI.
	 */
	private static final String VIEW = Intent.ACTION_VIEW + " ";

	/**
	 * Resets onboarding before registering, so tour progress left by an earlier test does not
	 * carry over; the tour test needs the tour to start again. The cast assumes that registration,
	 * after 500 ms, ends on the book list.
	 */
	private static ActivityBookList registered(Host host) {
		OnboardingManager.reset();
		host.register("09127770000", "مریم").run(500);
		return (ActivityBookList) host.current();
	}

	/**
	 * Opens a new book list without registering, for use after restarts or after the test has
	 * changed the data.
	 */
	private static ActivityBookList open(Host host) {
		return (ActivityBookList) host.open(new Intent(Host.app(), ActivityBookList.class)).current();
	}

	/** The next screen the app asked for, without opening it: its class, or its action and data or text. */
	private static String started() {
		// getNextStartedActivity removes the intent from Robolectric's queue, so each call uses up
		// one intent; calling started() until it returns null empties the queue.
		Intent i = shadowOf(Host.app()).getNextStartedActivity();
		if (i == null) return null;
		// The regex removes everything up to the last dot, so an explicit intent to
		// "…riyazi10.ActivityTeacher" gives "ActivityTeacher".
		if (i.getComponent() != null) return i.getComponent().getClassName().replaceAll(".*\\.", "");
		// An implicit intent gives its action plus its data URI or, when there is no data (as with
		// ACTION_SEND), its EXTRA_TEXT.
		return i.getAction() + " " + (i.getData() != null ? i.getDataString() : i.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static void click(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the search text, ignoring case,
		// so the first match in traversal order is clicked; get(0) throws when nothing matches.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/**
	 * Reads only the children that are laid out (getChildCount), not every adapter item, so rows
	 * off screen are left out.
	 */
	private static List<String> cells(AdapterView<?> grid, int text) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++)
			names.add(((TextView) grid.getChildAt(i).findViewById(text)).getText().toString());
		return names;
	}

	/**
	 * Writes one setting row through the app's DatabaseAccess singleton, opening it before the
	 * update and closing it afterwards.
	 */
	private static void setting(String name, String value) {
		DatabaseAccess db = DatabaseAccess.getInstance(G.context);
		db.open();
		db.update_setting(name, value);
		db.close();
	}

	/**
	 * Passing null makes the shadow ConnectivityManager report no active network; passing back the
	 * saved NetworkInfo restores the online state.
	 */
	private static void network(NetworkInfo info) {
		shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	@Test
	public void theBookListShowsTheBooksWithAnAdTheYearAndTheDateAndOpensThem() {
		ActivityBookList a = registered(new Host());
		AdapterView<?> grid = a.findViewById(R.id.grdBookList);
		// Four cells show: three books, with the ad entry in position 1 between the first and
		// second book; that cell's ad marker is visible.
		assertEquals(Arrays.asList("ریاضی ۱", "کلاس آنلاین ریاضی", "هندسه ۱", "ریاضی و آمار ۱"), cells(grid, R.id.txtBookName));
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.txtAdShow).getVisibility());
		assertEquals("دهم ریاضی فیزیک سال تحصیلی ۱۴۰۵-۱۴۰۶", ((TextView) a.findViewById(R.id.txtMainApp)).getText().toString());
		// Checks the shape of the date only (14xx/xx/xx in Persian digits), so the test still
		// passes on any day.
		assertTrue(G.persianDate.matches("۱۴[۰-۹]{2}/[۰-۹]{2}/[۰-۹]{2}"));
		assertEquals(G.persianDate, ((TextView) a.findViewById(R.id.txtDate)).getText().toString());

		// Tapping the ad cell opens its link; tapping cell 2, the second book after the ad, opens
		// its chapter list with BOOK_NAME and sets G.book_id to 2.
		grid.getChildAt(1).findViewById(R.id.lytBookList).performClick();
		assertEquals(VIEW + "http://study-portal.example/work/", started());
		grid.getChildAt(2).findViewById(R.id.lytBookList).performClick();
		Intent chapters = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ActivityChapterList.class.getName(), chapters.getComponent().getClassName());
		assertEquals("هندسه ۱", chapters.getStringExtra("BOOK_NAME"));
		assertEquals(2, G.book_id);

		// Leaving takes two presses: the first only shows a toast and keeps the activity, the
		// second finishes it.
		a.onBackPressed();
		assertEquals("برای خروج مجدد بازگشت بزنید.", Host.toast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void theDrawerItemsDoWhatTheirBranchesSay() {
		ActivityBookList a = registered(new Host());
		while (started() != null) ;
		NavigationView nav = a.findViewById(R.id.nav_view);
		assertEquals("1.0", nav.getMenu().findItem(R.id.nav_version).getTitle().toString());
		// Each row pairs a drawer menu id with the started() string it must produce; null means
		// the item starts no intent.
		Object[][] items = {
				{R.id.nav_vip, "ActivityProduct"},
				{R.id.nav_teacher, "ActivityTeacher"},
				{R.id.nav_setting, "ActivitySetting"},
				{R.id.nav_old, "ActivityOldActive"},
				{R.id.nav_apps, VIEW + "http://study-portal.example/apps/"},
				{R.id.nav_giud, VIEW + "http://study-portal.example/guide/"},
				{R.id.nav_work, VIEW + "http://study-portal.example/work/"},
				{R.id.nav_questoin, VIEW + "http://study-portal.example/faq/"},
				{R.id.nav_add_teacher, VIEW + "http://advisor-portal.example/teacher/"},
				{R.id.nav_site, VIEW + "http://study-portal.example/"},
				{R.id.nav_ad, VIEW + "https://t.me/example_group"},
				{R.id.nav_share, Intent.ACTION_SEND + " " + G.share_message},
				{R.id.nav_version, null},
				{R.id.nav_support, null},
				{R.id.nav_old_99, "ActivityBookList"}};
		// performIdentifierAction runs each item's handler in turn, and started() takes exactly
		// one intent per item, so an item that started two intents would shift every later row.
		for (Object[] item : items) {
			nav.getMenu().performIdentifierAction((Integer) item[0], 0);
			assertEquals(item[1], started());
		}
		// The support item's DialogSupport is still the latest dialog, and nav_old_99 started a
		// new book list and finished this one.
		assertTrue(Host.dialog() instanceof DialogSupport);
		assertTrue(a.isFinishing());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theAdDialogAndTheBannerComeOnEveryThirdLaunchAndNothingWithoutAds() throws Exception {
		Host host = new Host();
		// Marks the log, so the check below sees only requests made by this restart.
		int seen = host.backend.log().size();
		// With argument 2 the ads still load, but no request containing "type=1&" is sent; with
		// argument 3 both ad flags must become true.
		StartTest.restart(2);
		assertTrue(host.until(() -> !G.ads.isEmpty()));
		assertFalse(host.backend.log().stream().skip(seen).anyMatch(l -> l.contains("type=1&")));
		StartTest.restart(3);
		assertTrue(host.until(() -> G.ad_1_available && G.ad_2_available));

		// On the third launch the book list shows DialogAd; its image opens the ad link and its
		// close button leaves no dialog.
		ActivityBookList a = registered(host);
		assertTrue(host.until(() -> Host.dialog() instanceof DialogAd));
		Dialog ad = Host.dialog();
		ad.findViewById(R.id.imgAd).performClick();
		assertEquals(VIEW + "http://study-portal.example/apps/", started());
		ad.findViewById(R.id.btnAdClose).performClick();
		assertNull(Host.dialog());
		WebView banner = a.findViewById(R.id.standrad_banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The banner WebView gets HTML through loadDataWithBaseURL; the HTML must hold both the ad
		// image and its target link.
		String html = shadowOf(banner).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("https://study-portal.example/img/ad2.png") && html.contains("http://study-portal.example/guide/"));

		// Reflection replaces the backend's "ads" entry with an empty map; the finally block puts
		// the old value back so later tests still get ads.
		Field data = Backend.class.getDeclaredField("d");
		data.setAccessible(true);
		Map<String, Object> d = (Map<String, Object>) data.get(host.backend);
		Object ads = d.put("ads", new LinkedHashMap<>());
		try {
			int before = host.backend.log().size();
			StartTest.restart(3);
			// Waits until this restart has sent three requests containing "advertising", then
			// gives the answers 500 ms to arrive.
			assertTrue(host.until(() -> host.backend.log().stream().skip(before).filter(l -> l.contains("advertising")).count() == 3));
			host.run(500);
			ActivityBookList none = open(host);
			host.run(2500);
			assertNull(Host.dialog());
			// With no ads there is no dialog, the banner is gone and the grid holds only the three
			// books, with no ad cell.
			assertEquals(View.GONE, none.findViewById(R.id.standrad_banner).getVisibility());
			assertEquals(3, ((AdapterView<?>) none.findViewById(R.id.grdBookList)).getCount());
		} finally {
			d.put("ads", ads);
		}
	}

	/**
	 * Returns the clickable layout of the row whose model has this id, or null when no highlight
	 * has it. The row must be laid out, because findViewHolderForAdapterPosition returns null
	 * otherwise.
	 */
	private static View highlight(ActivityBookList a, int id) {
		RecyclerView list = a.findViewById(R.id.rclHighlite);
		for (int i = 0; i < ActivityBookList.highlite.size(); i++)
			if (ActivityBookList.highlite.get(i).get_id() == id)
				return list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.lytHighliteView);
		return null;
	}

	/**
	 * Reads the last seen story id for one highlight from the app database, opening it before the
	 * read and closing it afterwards.
	 */
	private static int lastSeen(int id) {
		DatabaseAccess db = DatabaseAccess.getInstance(G.context);
		db.open();
		int seen = db.getlastSeenIDThisHighlite(id);
		db.close();
		return seen;
	}

	@Test
	public void aRecycledBookOrCommentRowKeepsNothingOfTheRowBefore() {
		Host host = new Host();
		ActivityBookList a = registered(host);
		ViewGroup parent = new FrameLayout(a);
		// The second model is an empty book with id 0, so its row must start nothing when clicked.
		AdapterBooks books = new AdapterBooks(new ArrayList<>(Arrays.asList(new ModelBooks(1, "ریاضی ۱", "1.png", ""), new ModelBooks(0, "", ""))));
		// One row view is reused for items 0, 1 and 0 again; after the round trip it must keep no
		// click action and no background from the item before.
		View row = books.getView(0, null, parent);
		books.getView(1, row, parent).performClick();
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		books.getView(0, row, parent);
		assertNull(row.getBackground());

		// The two comments differ only in their last argument; the first one's row, reused for the
		// second, must have no background left on lytCommentList.
		AdapterComments comments = new AdapterComments(new ArrayList<>(Arrays.asList(new ModelComment(1, "پاسخ", "0912", 1), new ModelComment(2, "نظر", "0912", 0))));
		row = comments.getView(0, null, parent);
		comments.getView(1, row, parent);
		assertNull(row.findViewById(R.id.lytCommentList).getBackground());
	}

	@Test
	public void aHighlightPlaysItsStoriesFromTheOneAfterTheLastSeen() {
		Host host = new Host();
		ActivityBookList a = registered(host);
		// Waits for five highlights and for highlight 2556's row to be laid out before tapping it.
		assertTrue(host.until(() -> ActivityBookList.highlite.size() == 5 && highlight(a, 2556) != null));
		highlight(a, 2556).performClick();
		assertEquals("در حال آماده سازی", Host.toast());
		assertTrue(host.until(() -> a.getSupportFragmentManager().findFragmentByTag("story") != null));
		Dialog story = Host.dialog();
		assertTrue(Host.texts(story.getWindow().getDecorView()).contains("برنامهٔ امتحانات نوبت اول"));
		// Opening the highlight records its first story, 25561, as seen.
		assertEquals(25561, lastSeen(2556));

		story.dismiss();
		// A second opening starts after 25561, so a different story dialog shows; two taps on the
		// image and 1500 ms later, 25564 is recorded.
		highlight(a, 2556).performClick();
		assertTrue(host.until(() -> Host.dialog() != null && Host.dialog() != story));
		Dialog again = Host.dialog();
		assertTrue(Host.texts(again.getWindow().getDecorView()).contains("ده نکته برای حل مسئله"));
		// In the story layout the image is child 0 and the text is child 1.
		View image = ((ViewGroup) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// a story without a link opens nothing when its text is tapped
		((ViewGroup) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		image.performClick();
		image.performClick();
		host.run(1500);
		assertEquals(25564, lastSeen(2556));

		// Saves the online state, goes offline so the tap gives only a toast, then restores the
		// saved state.
		NetworkInfo online = ((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network(null);
		highlight(a, 2556).performClick();
		assertEquals("اینترنت موبایل را روشن کنید", Host.toast());
		network(online);

		// the next start asks for what is newer than the newest highlight and story held; the watched one stays seen
		int asked = host.backend.log().size();
		// A new launch must ask for what is newer than highlight 2602 and story 25564.
		host.launch();
		assertTrue(host.until(() -> host.backend.log().stream().skip(asked).anyMatch(l -> l.contains("/highlite/highlite_id=2602/story_id=25564 "))));
		host.run(3500);
		// After the new data arrives, 2556 keeps viewed = 1, while 2601 shows as unwatched.
		assertTrue(ActivityBookList.highlite.stream().anyMatch(h -> h.get_id() == 2556 && h.getViewed() == 1));
		assertTrue(ActivityBookList.highlite.stream().anyMatch(h -> h.get_id() == 2601 && h.getViewed() == 0));
	}

	@Test
	public void theToolsDialogHasItsSixTools() {
		Host host = new Host();
		ActivityBookList a = registered(host);
		click(a, "ابزارها");
		host.run(300);
		Dialog tools = Host.dialog();
		AdapterView<?> grid = tools.findViewById(R.id.grdToolsList);
		assertEquals(Arrays.asList("محاسبات هندسی", "کانال تلگرام", "کانال بله", "ارسال به دوستان", "پشتیبانی برنامه", "راهنمای استفاده"),
				cells(grid, R.id.txtSquareAdapterList));
		// Expected started() result for each of the six cells in order; cell 0 and cell 4 start no
		// intent.
		String[] opens = {null, VIEW + G.TELEGRAM_CHANNEL_URL, VIEW + G.BALE_CHANNEL_URL,
				Intent.ACTION_SEND + " " + G.share_message, null, VIEW + "http://study-portal.example/guide/"};
		for (int i = 0; i < opens.length; i++) {
			grid.getChildAt(i).findViewById(R.id.lytItemSquare).performClick();
			assertEquals(opens[i], started());
		}
		// Cell 4 leaves DialogSupport up, and the toast read here comes from cell 0.
		assertTrue(Host.dialog() instanceof DialogSupport);
		assertEquals("این قسمت به زودی فعال می شود", Host.toast());
	}

	@Test
	public void theTimetableShowsTheWeekAndEditsAnEntryButNotToEmpty() {
		Host host = new Host();
		ActivityBookList a = registered(host);
		click(a, "برنامه درسی");
		host.run(300);
		Dialog week = Host.dialog();
		assertTrue(week instanceof DialogCurriculum);
		// 36 entries for the week, checked below as six day tabs of six rows each.
		assertEquals(36, ((AdapterView<?>) week.findViewById(R.id.lstCurriculum)).getCount());
		week.findViewById(R.id.btnCurriculumEdit).performClick();
		assertTrue(host.until(() -> host.current() instanceof ActivityEditCurr));
		ActivityEditCurr edit = (ActivityEditCurr) host.current();
		TabLayout tabs = edit.findViewById(R.id.tabCurrItem);
		assertEquals(6, tabs.getTabCount());
		// Tab 2 is the Monday tab, shown by its title text.
		tabs.getTabAt(2).select();
		host.run(300);
		assertEquals("برنامه روز دوشنبه", ((TextView) edit.findViewById(R.id.txtDayCurr)).getText().toString());
		AdapterView<?> day = edit.findViewById(R.id.lstDayCurr);
		assertEquals(6, day.getCount());

		day.getChildAt(0).findViewById(R.id.btnEditBell).performClick();
		Dialog value = Host.dialog();
		assertTrue(value instanceof DialogEditValue);
		((EditText) value.findViewById(R.id.edtEditValue)).setText(" ");
		value.findViewById(R.id.btnEditValueSave).performClick();
		assertEquals("نام درس نمی تواند خالی باشد", Host.toast());
		assertTrue(value.isShowing());
		((EditText) value.findViewById(R.id.edtEditValue)).setText("فیزیک");
		value.findViewById(R.id.btnEditValueSave).performClick();
		assertFalse(value.isShowing());
		host.run(300);
		assertEquals("فیزیک", cells(day, R.id.txtCurriculumName).get(0));
	}

	@Test
	public void theBookListTellsOfAnUpdateAndAnOldPurchaseAndToPickABookFirst() throws Exception {
		Host host = new Host();
		try {
			// a bought database found by the first start of this version is reset, and the user told
			setting("is_buy", CryptoHelper.encrypt("true"));
			G.sharedPreferences.edit().clear().commit();
			StartTest.restart(0);
			assertEquals(1, G.know_you_have_old_buy);
			assertFalse(G.xxxx2(true));
			// a buyer's fifth start asks the server how many changes wait
			setting("is_buy", CryptoHelper.encrypt("true"));
			// Storing update_count 4 makes the next restart the fifth start, which asks the server
			// and sets G.needUpdate above 0.
			G.sharedPreferences.edit().putInt("update_count", 4).commit();
			StartTest.restart(0);
			assertTrue(host.until(() -> G.needUpdate > 0));

			ActivityBookList a = open(host);
			Dialog notice = Host.dialog();
			assertEquals("اطلاعیه نسخه جدید", ((TextView) notice.findViewById(R.id.txtMessageTitle)).getText().toString());
			notice.findViewById(R.id.btnMessageClose).performClick();
			// Closing the notice brings up DialogUpdater after 2100 ms of main-looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			Dialog update = Host.dialog();
			assertTrue(update instanceof DialogUpdater);
			while (started() != null) ;
			update.findViewById(R.id.btnUpdate).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
			Intent settings = shadowOf(Host.app()).getNextStartedActivity();
			assertEquals(ActivitySetting.class.getName(), settings.getComponent().getClassName());
			// 1600 ms after the update button, ActivitySetting starts with ON_FORCE set to true.
			assertTrue(settings.getBooleanExtra("ON_FORCE", false));

			// The question-and-answer entry needs a chosen book; without one it shows only a
			// toast.
			click(a, "پرسش و پاسخ");
			assertEquals("ابتدا کتاب مورد نظر را انتخاب کنید", Host.toast());
		} finally {
			// Resets the statics this test changed, so later tests in the same process start from
			// 0.
			G.needUpdate = G.know_you_have_old_buy = G.temp_is_buy = 0;
		}
	}

	/** The newest spotlight over root (a dismissed one fades out before it goes). */
	private static SpotlightView spotlight(ViewGroup root) {
		// Searches from the last child down, so a newly added spotlight is found before one that
		// is still fading out.
		for (int i = root.getChildCount() - 1; i >= 0; i--)
			if (root.getChildAt(i) instanceof SpotlightView) return (SpotlightView) root.getChildAt(i);
		return null;
	}

	/** Taps the spotlight's button where it is drawn. */
	private static void press(SpotlightView s) throws Exception {
		// Draws the view once onto a throwaway bitmap so buttonRect holds the drawn position,
		// reads it by reflection, then sends a down and an up at its centre.
		s.draw(new Canvas(Bitmap.createBitmap(s.getWidth(), s.getHeight(), Bitmap.Config.ARGB_8888)));
		Field f = SpotlightView.class.getDeclaredField("buttonRect");
		f.setAccessible(true);
		RectF b = (RectF) f.get(s);
		long now = SystemClock.uptimeMillis();
		s.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, b.centerX(), b.centerY(), 0));
		s.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, b.centerX(), b.centerY(), 0));
	}

	@Test
	public void theTourGoesFromTheBooksToAChapterToTheToolsOnce() throws Exception {
		Host host = new Host();
		ActivityBookList a = registered(host);
		ViewGroup content = a.findViewById(android.R.id.content);
		// The first spotlight on the book list opens a chapter list; the spotlight there opens
		// DialogTools.
		assertTrue(host.until(() -> spotlight(content) != null));
		press(spotlight(content));
		assertTrue(host.until(() -> host.current() instanceof ActivityChapterList));
		ViewGroup chapters = host.current().findViewById(android.R.id.content);
		assertTrue(host.until(() -> spotlight(chapters) != null));
		press(spotlight(chapters));
		assertTrue(host.until(() -> Host.dialog() instanceof DialogTools));
		Dialog tools = Host.dialog();
		ViewGroup toolsContent = tools.getWindow().findViewById(android.R.id.content);
		// Six tool steps, each after 300 ms and each waiting for its spotlight before pressing it.
		for (int step = 0; step < 6; step++) {
			host.run(300);
			assertTrue(host.until(() -> spotlight(toolsContent) != null));
			press(spotlight(toolsContent));
		}
		// The last step closes the dialog, resets OnboardingManager.currentStep to 0 and marks the
		// intro as shown.
		assertFalse(tools.isShowing());
		assertEquals(0, OnboardingManager.currentStep);
		assertTrue(OnboardingManager.isIntroShown());

		// A later book list stays free of spotlights even after 2000 ms.
		ActivityBookList again = open(host);
		host.run(2000);
		assertNull(spotlight(again.findViewById(android.R.id.content)));
	}

	@Test
	public void getBookPutsAnAdBeforeEverySecondBookAndDropsTheAdsLeftOver() {
		Host host = new Host();
		// The app's database is opened before a raw SQLiteDatabase adds books 4 and 5 to the same
		// file.
		DatabaseAccess.getInstance(G.context).open();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Host.app().getDatabasePath("database.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		for (int id = 4; id <= 5; id++)
			db.execSQL("INSERT INTO book (_id, name, image_url) VALUES (?, ?, ?)", new Object[]{id, "کتاب " + id, ""});
		db.close();
		// Replaces the ad list with three ads, 901 to 903.
		G.ads.clear();
		for (int id = 901; id <= 903; id++)
			G.ads.add(new ModelBooks(id, "ad", "https://study-portal.example/img/ad3.png", "http://study-portal.example/work/"));
		open(host);
		// Books 1 to 5 with ads 901 to 903 give 1, 901, 2, 3, 902, 4, 5: an ad goes before book 2
		// and before book 4, and 903 is dropped because no sixth book follows it.
		assertEquals(Arrays.asList(1, 901, 2, 3, 902, 4, 5),
				ActivityBookList.books.stream().map(ModelBooks::getBook_id).collect(Collectors.toList()));
	}

	@Test
	public void pinnedHighlightsComeFirstInTheirOwnOrder() {
		Host host = new Host();
		// The server list comes in as 2602, 2556, 1, 2488 and is synced into the database before
		// the screen opens.
		G.STORY_ACTIVE = true;
		ActivityBookList.highliteFromServer.clear();
		for (int id : new int[]{2602, 2556, 1, 2488})
			ActivityBookList.highliteFromServer.add(new ModelHighlite(id, "h" + id, "", 0, 0));
		DatabaseAccess db = DatabaseAccess.getInstance(G.context);
		db.open();
		db.syncHighliteData();
		db.close();
		open(host);
		List<Integer> order = new ArrayList<>();
		for (ModelHighlite h : ActivityBookList.highlite) order.add(h.get_id());
		// The expected order puts 2488, 2556 and 2602 first, in that order, and 1 last, even
		// though the server list began with 2602.
		assertEquals(Arrays.asList(2488, 2556, 2602, 1), order);
	}
}
