/*
 * Tests open a tile in the facilities dialog of one chapter and follow it into lists, PDF files,
 * videos and online lessons, reusing ChapterTest's tap, back and request-log helpers. tile()
 * reaches a list, scroll() loads the next page, and pdf() reads the PDF screen's text. Download
 * tests check that a saved file is opened again without a new request, that a corrupt file is
 * fetched again, and, through FileDownloadHelper, which files count as valid and when the mirror
 * URL is used.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import static ir.evtenix.app.webarts.hamrahpay.riyazi10.ChapterTest.back;
import static ir.evtenix.app.webarts.hamrahpay.riyazi10.ChapterTest.chapter;
import static ir.evtenix.app.webarts.hamrahpay.riyazi10.ChapterTest.dialogTexts;
import static ir.evtenix.app.webarts.hamrahpay.riyazi10.ChapterTest.requests;
import static ir.evtenix.app.webarts.hamrahpay.riyazi10.ChapterTest.screen;
import static ir.evtenix.app.webarts.hamrahpay.riyazi10.ChapterTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContentTest {

	/** Opens a tile of the facilities dialog of مثلثات (ریاضی ۱) and waits for the list's first page. */
	static Host tile(String phone, String tile) {
		// Starts as a new user and opens the given tile for chapter مثلثات of book ریاضی ۱.
		return tile(chapter(phone, "ریاضی ۱", "مثلثات"), null, tile);
	}

	static Host tile(Host h, String chapter, String tile) {
		// With a chapter given, the helper taps it on the current chapter list first and waits
		// 1000 ms for its dialog.
		if (chapter != null) {
			tap(screen(h), chapter);
			h.run(1000);
		}
		tap(Host.dialog().getWindow().getDecorView(), tile);
		h.run(1500);
		return h;
	}

	/** Scrolls the list to its end and waits for the next page. */
	static int scroll(Host h) {
		ActivityList l = (ActivityList) h.current();
		l.lstList.setSelection(l.lstList.getCount() - 1);
		h.run(2000);
		return l.lstList.getCount();
	}

	static String pdf(Host h) {
		// Off the PDF screen it returns "not " plus the activity, so a failed assert shows which
		// screen was up.
		return h.current() instanceof ActivityPdf ? Host.texts(h.current().findViewById(R.id.pdfView)) : "not " + h.current();
	}

	@Test
	public void theBookTextDownloadsThenOpensFromTheSavedFileAndACorruptOneIsDownloadedAgain() throws Exception {
		Host h = tile("09121130001", "متن کتاب");
		int mark = h.backend.log().size();
		Button b = h.current().findViewById(R.id.btnDownloadBook);
		assertEquals("دانلود متن کتاب درسی", b.getText());
		b.performClick();
		h.until(() -> h.current() instanceof ActivityPdf);
		assertEquals("1.pdf\n1 صفحه\n", pdf(h));
		assertTrue(requests(h, mark).contains("GET download-a.example/uploads/book/1.pdf"));
		back(h);
		// After the first download the button changes to its view label, and the next tap opens
		// the saved file within 300 ms.
		assertEquals("مشاهده متن کتاب درسی", b.getText());
		b.performClick();
		h.run(300);
		assertEquals("1.pdf\n1 صفحه\n", pdf(h));
		back(h);
		back(h);

		// Overwriting the saved file with 2048 zero bytes makes it invalid, so the button offers a
		// new download and the file is requested again.
		Files.write(new File(Host.app().getExternalFilesDir(null), "evtenix/book/1.pdf").toPath(), new byte[2048]);
		mark = h.backend.log().size();
		tile(h, "مثلثات", "متن کتاب");
		Button again = h.current().findViewById(R.id.btnDownloadBook);
		assertEquals("دانلود مجدد متن کتاب", again.getText());
		again.performClick();
		h.until(() -> h.current() instanceof ActivityPdf);
		assertEquals("1.pdf\n1 صفحه\n", pdf(h));
		assertTrue(requests(h, mark).contains("GET download-a.example/uploads/book/1.pdf"));
	}

	@Test
	public void samplesAndPamphletsListTenMoreOnScrollAndDownloadOnceThenReopen() {
		Host h = tile("09121130002", "نمونه سوال");
		String s = Host.texts(screen(h));
		assertTrue(s, s.startsWith("نمونه سوالات فصل ۲\nنمونه سوال ۱ – ریاضی ۱\nدانلود\nنمونه سوال ۲ – ریاضی ۱\n"));
		// The first page holds ten samples, and scrolling brings the count to 13.
		assertEquals(13, scroll(h));
		((ActivityList) h.current()).lstList.setSelection(0);
		h.run(300);
		int mark = h.backend.log().size();
		tap(screen(h), "نمونه سوال ۲ – ریاضی ۱");
		h.until(() -> h.current() instanceof ActivityPdf);
		assertEquals("2010202.pdf\n1 صفحه\n", pdf(h));
		back(h);
		tap(screen(h), "نمونه سوال ۲ – ریاضی ۱");
		h.run(300);
		assertEquals("2010202.pdf\n1 صفحه\n", pdf(h));
		// Two openings send exactly one request; the second one reads the saved file.
		assertEquals("[GET site.example/uploads/list/2010202.pdf ]", requests(h, mark));
		assertNull(Host.dialog()); // the download dialog of the saved file closed
		back(h);
		back(h);

		tile(h, "مثلثات", "جزوه");
		assertTrue(Host.texts(screen(h)).startsWith(" جزوات فصل ۲\nجزوه ۱ – ریاضی ۱\nدانلود\n"));

		// the lists share one loader; a category without lessons is the server's empty list
		h.open(new Intent(Host.app(), ActivityList.class).putExtra("TYPE", "ONLINE_CONTENT").putExtra("NAME", "خالی").putExtra("ID", "9"));
		h.run(1500);
		assertEquals("خالی\nبه زودی محتوای این قسمت منشتر خواهد شد\n", Host.texts(screen(h)));

		// a list whose request fails stops its loader
		h.backend.failing = ".*mini_learn/cat=8/.*";
		try {
			h.open(new Intent(Host.app(), ActivityList.class).putExtra("TYPE", "ONLINE_CONTENT").putExtra("NAME", "نکته و تست").putExtra("ID", "8"));
			h.run(1500);
			assertEquals(View.GONE, h.current().findViewById(R.id.prgLoader).getVisibility());
		} finally {
			h.backend.failing = "^$";
		}
	}

	@Test
	public void videoLessonsPlayThroughTheVideoHashAndSpendTheFreeViews() {
		Host h = tile("09121130003", "ویدئو آموزشی");
		assertTrue(Host.texts(screen(h)).startsWith("ویدئو آموزشی فصل ۲\nویدئوی آموزشی ۱ – ریاضی ۱\nمشاهده\n"));
		assertEquals(12, scroll(h));
		((ActivityList) h.current()).lstList.setSelection(0);
		h.run(300);
		// Each opening uses one free view: the dialog counts down from 9 to 0, then shows the
		// ended message.
		for (int left = 9; left >= 0; left--) {
			tap(screen(h), "ویدئوی آموزشی ۳ – ریاضی ۱");
			h.until(() -> h.current() instanceof PlayActivity && "ویدئوی آموزشی ۳ – ریاضی ۱".equals(Host.toast()));
			assertEquals("https://www.aparat.com/video/video/embed/videohash/rz1010203/vt/frame",
					shadowOf((WebView) h.current().findViewById(R.id.webView)).getLastLoadedUrl());
			assertTrue(dialogTexts().contains(left > 0 ? "می‌تونی " + left + " آموزش دیگه" : PracticeTest.ENDED));
			back(h);
			// Clears toasts, so the next until waits for a new toast rather than matching the old
			// one.
			org.robolectric.shadows.ShadowToast.reset();
		}
		// With no free views left, the tap stays on the list and shows only the ended dialog.
		tap(screen(h), "ویدئوی آموزشی ۳ – ریاضی ۱");
		h.run(300);
		assertTrue(h.current() instanceof ActivityList);
		assertTrue(dialogTexts().contains(PracticeTest.ENDED));
	}

	@Test
	public void anOnlineContentTileListsTwoPagesAndShowsALessonWithZoom() {
		Host h = tile("09121130004", "نکته و تست");
		assertTrue(Host.texts(screen(h)).startsWith("نکته و تست\nنکته و تست – درس ۱\nمشاهده\n"));
		// Two pages give 12 lessons, and the last one is opened.
		assertEquals(12, scroll(h));
		tap(screen(h), "نکته و تست – درس ۱۲");
		h.until(() -> h.current() instanceof ActivityOnlineContentShow);
		h.run(1000);
		WebView w = h.current().findViewById(R.id.webPracticeShow);
		String lesson = "<h3>نکته و تست – درس ۱۲</h3><p>در این درس تعریف، مثال حل‌شده و چند تمرین کوتاه آمده است.</p></body></html>";
		assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.endsWith(lesson));
		// One tap on btnBig sets images to 130% width; two taps on btnLow end at 100%, and the
		// lesson body stays at the end of the page.
		h.current().findViewById(R.id.btnBig).performClick();
		assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("img{width: 130% !important"));
		h.current().findViewById(R.id.btnLow).performClick();
		h.current().findViewById(R.id.btnLow).performClick();
		assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("img{width: 100% !important"));
		assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.endsWith(lesson));
	}

	@Test
	public void downloadsKeepOnlyRealPdfsAndFallBackToTheMirror() throws Exception {
		Host h = new Host();
		File dir = FileDownloadHelper.getNewDownloadDir();
		byte[] pdf = new byte[2048];
		// A 2048-byte buffer starting with the PDF header passes; an 8-byte file with the header
		// and a zero-filled file without it fail and are deleted.
		System.arraycopy("%PDF-".getBytes(), 0, pdf, 0, 5);
		File small = new File(dir, "small.pdf"), html = new File(dir, "html.pdf"), real = new File(dir, "real.pdf");
		Files.write(small.toPath(), "%PDF-1.4".getBytes());
		Files.write(html.toPath(), new byte[2048]);
		Files.write(real.toPath(), pdf);
		assertFalse(FileDownloadHelper.isValidFile(small) || small.exists());
		assertFalse(FileDownloadHelper.isValidFile(html) || html.exists());
		assertTrue(FileDownloadHelper.isValidFile(real));

		List<String> results = new ArrayList<>();
		FileDownloadHelper.DownloadCallback callback = new FileDownloadHelper.DownloadCallback() {
			public void onDownloadStart() {
			}

			public void onProgressUpdate(int progress, String sizeText) {
			}

			public void onDownloadComplete(File file) {
				results.add(file.getName() + " " + FileDownloadHelper.isValidFile(file));
			}

			public void onDownloadFailed(String error) {
				results.add(error);
			}
		};
		// Book 7's URL fails, so its mirror is downloaded and saved as 3.pdf; both list downloads
		// fail, the second one even with a mirror.
		FileDownloadHelper.downloadBook("https://download-a.example/uploads/book/7.pdf", "3", "https://download-b.example/uploads/book/3.pdf", callback);
		FileDownloadHelper.download("https://site.example/uploads/list/2010299.pdf", "2010299", callback);
		FileDownloadHelper.download("https://site.example/uploads/list/2010299.pdf", "2010299", "https://site.example/uploads/list/1010201.pdf", callback);
		h.until(() -> results.size() == 3);
		String failed = "دانلود با خطا مواجه شد. لطفاً مجدد تلاش کنید.";
		assertEquals(List.of("3.pdf true", failed, failed), results);
		// The mirrored book is found by id 3, and nothing is kept for 2010299.
		assertTrue(FileDownloadHelper.findExistingBookFile("3") != null && FileDownloadHelper.findExistingFile("2010299") == null);
	}
}
