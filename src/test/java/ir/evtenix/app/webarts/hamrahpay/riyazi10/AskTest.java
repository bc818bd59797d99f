/*
 * Drives the ask and reply screens under Robolectric through Host: reaching a book's asks, paging,
 * posting a question or reply with a picture, checking picked files, building the multipart body,
 * and the switched-off cases. A small content provider and picture() serve gallery files from the
 * cache dir. tap() waits for a view and clicks it, and posted() finds the upload in the backend
 * log. Each test starts with both ask flags on and the image URIs cleared, because these are
 * static and would otherwise carry over between tests.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AskTest {

	/** The gallery: content://gallery/NAME answers NAME and the size of the file NAME in the cache dir; picture() serves its bytes. */
	public static class Gallery extends ContentProvider {
		/**
		 * Maps a URI to a cache file by its last segment only, so any path ending in a.png reaches
		 * the same file.
		 */
		static File file(Uri u) {
			return new File(Host.app().getCacheDir(), u.getLastPathSegment());
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// Returns one row with the display name and the byte length. For a missing file
			// File.length gives 0, so the row still comes back.
			MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
			c.addRow(new Object[]{u.getLastPathSegment(), file(u).length()});
			return c;
		}

		@Override
		public String getType(Uri u) {
			return null;
		}

		@Override
		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void switchedOnAsTheServerSays() {
		G.ASK_VIEW_ACTIVE = G.ASK_NEW_ACTIVE = true;
		ActivityList.imageUri = ActivityListReplay.imageUri = null;
	}

	/** A 60×40 PNG (or, with size, a file of that many bytes) in the gallery under name. */
	static Uri picture(String name, long size) throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		File f = new File(Host.app().getCacheDir(), name);
		if (size > 0) {
			// setLength makes a file of exactly size bytes without writing any content, which is
			// enough for a size check such as 5400000.
			try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
				r.setLength(size);
			}
		} else {
			Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.rgb(242, 110, 79));
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		Uri u = Uri.parse("content://gallery/" + name);
		// Each open gets a fresh stream on the file. The checked FileNotFoundException is rethrown
		// unchecked because the supplier cannot throw it.
		shadowOf(Host.app().getContentResolver()).registerInputStreamSupplier(u, () -> {
			try {
				return new FileInputStream(f);
			} catch (FileNotFoundException e) {
				throw new IllegalStateException(e);
			}
		});
		return u;
	}

	static View find(View v, int id, String text) {
		// Searches depth-first. A view matches on its id and its own visibility, plus, when text
		// is given, that text appearing in Host.texts of the view. Children are searched only when
		// the view itself does not match, and the first hit in child order wins.
		if (v.getId() == id && v.getVisibility() == View.VISIBLE && (text == null || Host.texts(v).contains(text))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), id, text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	static View root(Host host) {
		// A showing dialog takes precedence, so taps go to the dialog rather than to the activity
		// behind it.
		return (Host.dialog() != null ? Host.dialog().getWindow() : host.current().getWindow()).getDecorView();
	}

	static void tap(Host host, int id, String text) {
		// Fails the test if the view never appears. Otherwise it clicks the first match and
		// advances the host by 300, so the click's effects happen before the next step.
		assertTrue(host.until(() -> find(root(host), id, text) != null));
		find(root(host), id, text).performClick();
		host.run(300);
	}

	/** A new user's way from the start to the asks of a book: book, first chapter, tile "پرسش و پاسخ". */
	static Host asks(String phone, String book) {
		Host host = new Host().register(phone, "سارا");
		tap(host, R.id.lytBookList, book);
		tap(host, R.id.lytChapterList, null);
		tap(host, R.id.lytItemSquare, "پرسش و پاسخ");
		// Waits for a non-empty list, not just the activity, so the first page has arrived before
		// the test reads it.
		assertTrue(host.until(() -> host.current() instanceof ActivityList && !ActivityList.asks.isEmpty()));
		return host;
	}

	static Intent list() {
		return new Intent(Host.app(), ActivityList.class).putExtra("TYPE", "ASK");
	}

	/** Picks a picture through the chooser the dialog starts, answered as the gallery would. */
	static void pick(Host host, Uri uri) {
		tap(host, R.id.txtBtnImage, null);
		Activity a = host.current();
		// Sending RESULT_OK with the URI as data back to the same activity runs its result
		// handling as a real pick would.
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("image/*", asked.getType());
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
	}

	static void type(int id, String text) {
		((TextView) Host.dialog().findViewById(id)).setText(text);
	}

	static String text(int id) {
		return ((TextView) Host.dialog().findViewById(id)).getText().toString();
	}

	static String posted(Host host, int before) {
		// Waits for a toast starting with the success text before looking, so the POST is already
		// in the log.
		assertTrue(host.until(() -> Host.toast() != null && Host.toast().startsWith("با موفقیت ثبت شد")));
		return lastPost(host, before);
	}

	static String lastPost(Host host, int before) {
		List<String> log = host.backend.log();
		// Scans from the newest entry down to index before, so only posts made after before was
		// taken count. The newest add_ask POST wins, and null means there was none.
		for (int i = log.size() - 1; i >= before; i--) {
			if (log.get(i).startsWith("POST bookhelper.example/wp-json/custom/v2/add_ask")) {
				return log.get(i);
			}
		}
		return null;
	}

	/** The row shows the 60×40 picture turned to 40×60, fitted to the 160dp height. */
	static boolean rotatedPicture(View row) {
		ImageView v = row.findViewById(R.id.imgFileAsk);
		Drawable d = v.getDrawable();
		RectF shown = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		v.getImageMatrix().mapRect(shown);
		// At the xhdpi density in @Config, a 160dp view is 320 px high, so the 60 px drawable
		// height must map to 320 px, a scale of about 5.33.
		return d.getIntrinsicWidth() == 40 && d.getIntrinsicHeight() == 60 && Math.round(shown.height()) == v.getHeight();
	}

	@Test
	public void theAsksOfABookPageByTen() {
		Host host = asks("09121110001", "ریاضی ۱");
		ListView list = host.current().findViewById(R.id.lstList);
		assertEquals(10, ActivityList.asks.size());
		String first = Host.texts(list.getChildAt(0));
		// The first row reads: author, a ten-character run of Persian digits and slashes, title,
		// content, then a reply count of 1. The (?s) flag lets .* cross the line breaks.
		assertTrue(first, first.matches("(?s)علی\n[۰-۹/]{10}\nجملهٔ عمومی دنباله\nبرای دنبالهٔ.*\n1 پاسخ \n.*"));
		assertTrue(Host.texts(list.getChildAt(2)).contains("بدون پاسخ"));
		list.setSelection(9);
		// Selecting the last of the ten rows brings the next page, which raises the total to 14,
		// so that page holds four asks.
		assertTrue(host.until(() -> ActivityList.asks.size() == 14));
	}

	@Test
	public void aQuestionWithAPictureIsStoredAndListed() throws Exception {
		Host host = asks("09121110002", "هندسه ۱");
		int before = host.backend.log().size();
		tap(host, R.id.lytAddAsk, null);
		type(R.id.edtTitle, "زاویهٔ محاطی");
		type(R.id.edtContent, "اندازهٔ زاویهٔ محاطی چطور به کمان روبه‌رو ربط دارد؟");
		pick(host, picture("IMG_2.png", 0));
		assertEquals("تصویر با موفقیت انتخاب شد.", DialogAskCommit.txtUploadValidtion.getText().toString());
		tap(host, R.id.btnSend, null);
		String post = posted(host, before);
		// The PNG still goes out as image.jpg because MultipartRequest names each file part after
		// its key plus .jpg. parent 0 is sent for a question, while replies send the ask's id.
		assertTrue(post, post.contains("name=\"image\"; filename=\"image.jpg\"") && post.contains("name=\"parent\"\r\n\r\n0\r\n"));
		// Reopening the same intent reloads the list, where the new ask comes first under the
		// registered name.
		host.open(host.current().getIntent());
		assertTrue(host.until(() -> ActivityList.asks.size() == 10 && ((ListView) host.current().findViewById(R.id.lstList)).getChildCount() > 0));
		View row = ((ListView) host.current().findViewById(R.id.lstList)).getChildAt(0);
		assertTrue(Host.texts(row).startsWith("سارا\n"));
		assertTrue(Host.texts(row).contains("زاویهٔ محاطی\nاندازهٔ"));
		assertTrue(host.until(() -> rotatedPicture(row)));
	}

	@Test
	public void aReplyIsStoredUnderItsAsk() throws Exception {
		Host host = asks("09121110003", "ریاضی و آمار ۱");
		View row = ((ListView) host.current().findViewById(R.id.lstList)).getChildAt(0);
		String owner = ((TextView) row.findViewById(R.id.txtAskName)).getText().toString();
		row.findViewById(R.id.txtAskReplay).performClick();
		assertTrue(host.until(() -> host.current() instanceof ActivityListReplay));
		assertTrue(host.until(() -> Host.texts(root(host)).contains("پشتیبان")));
		assertTrue(Host.texts(root(host)).startsWith("پاسخ ها به سوال " + owner));
		int before = host.backend.log().size();
		tap(host, R.id.txtAddReplay, null);
		type(R.id.edtContent, "از جدول ضرب کمک بگیر.");
		pick(host, picture("IMG_3.jpg", 0));
		tap(host, R.id.btnSend, null);
		String post = posted(host, before);
		// The reply's parent part carries the ASK extra that the list put into the intent.
		assertTrue(post, post.contains("name=\"image\"") && post.contains("name=\"parent\"\r\n\r\n" + host.current().getIntent().getStringExtra("ASK") + "\r\n"));
		host.open(host.current().getIntent());
		assertTrue(host.until(() -> Host.texts(root(host)).contains("از جدول ضرب کمک بگیر.")));
	}

	@Test
	public void getFileInfoTakesSmallJpgJpegPngOnly() throws Exception {
		Host host = new Host().open(list());
		tap(host, R.id.lytAddAsk, null);
		Activity a = host.current();
		for (String name : new String[]{"a.jpg", "b.jpeg", "c.png"}) {
			Uri u = picture(name, 0);
			assertEquals(u, ActivityList.getFileInfo(a, u));
			assertEquals("تصویر با موفقیت انتخاب شد.", DialogAskCommit.txtUploadValidtion.getText().toString());
		}
		// A gif is refused by its extension, and a file of 5400000 bytes is refused by its size.
		// Both return null with a toast and a failure label.
		assertNull(ActivityList.getFileInfo(a, picture("d.gif", 0)));
		assertEquals("تصویر با فرمت استاندارد انتخاب نشده است", Host.toast());
		assertEquals("تصویر ثبت نشد", DialogAskCommit.txtUploadValidtion.getText().toString());
		assertNull(ActivityList.getFileInfo(a, picture("e.png", 5400000)));
		assertEquals("عکس با حجم کمتر انتخاب کنید، حداکثر 5 مگابایت", Host.toast());
		assertEquals("تصویر ثبت نشد؛ اندازه تصویر بیشتر از 5 مگابایت است.", DialogAskCommit.txtUploadValidtion.getText().toString());
		// For a URI with no provider behind it, only the plain failure label is checked, not the
		// return value.
		ActivityList.getFileInfo(a, Uri.parse("content://nothing/f.png"));
		assertEquals("تصویر ثبت نشد.", DialogAskCommit.txtUploadValidtion.getText().toString());
	}

	@Test
	public void multipartBodyHoldsTheTextPartsThenTheImage() {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("ask_title", "سلام");
		params.put("parent", "0");
		// CR, LF and a zero byte in the image show that file bytes are copied raw, not handled as
		// text.
		byte[] image = {(byte) 0xFF, (byte) 0xD8, '\r', '\n', 0, (byte) 0xD9};
		MultipartRequest r = new MultipartRequest("http://bookhelper.example/", null, Collections.singletonMap("image", image), params, null, null);
		// The boundary is read back from the content type because it changes with the clock.
		String b = "--" + r.getBodyContentType().substring("multipart/form-data; boundary=".length());
		ByteArrayOutputStream want = new ByteArrayOutputStream();
		want.writeBytes((b + "\r\nContent-Disposition: form-data; name=\"ask_title\"\r\n\r\nسلام\r\n"
				+ b + "\r\nContent-Disposition: form-data; name=\"parent\"\r\n\r\n0\r\n"
				+ b + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"image.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(UTF_8));
		want.writeBytes(image);
		want.writeBytes(("\r\n" + b + "--\r\n").getBytes(UTF_8));
		assertArrayEquals(want.toByteArray(), r.getBody());
	}

	@Test
	public void theDialogPostsAQuestionOrAReply() throws Exception {
		Host host = new Host().open(list());
		tap(host, R.id.lytAddAsk, null);
		assertEquals("ارسال سوال", text(R.id.txtTitle));
		int before = host.backend.log().size();
		// A four-letter title is refused before any network call, as the empty lastPost after
		// run(1000) shows, and the dialog stays up.
		type(R.id.edtTitle, "abcd");
		type(R.id.edtContent, "چرا؟");
		tap(host, R.id.btnSend, null);
		assertEquals("متن بهتری برای عنوان وارد کنید", Host.toast());
		assertNull(lastPost(host.run(1000), before));
		assertTrue(Host.dialog() instanceof DialogAskCommit);
		Host.dialog().dismiss();

		// imageUri is set before the reply screen opens. The reply is still posted without an
		// image part, and imageUri ends up null.
		ActivityList.imageUri = picture("q.png", 0);
		host.open(new Intent(Host.app(), ActivityListReplay.class).putExtra("ASK", "1002").putExtra("ASKOWNER", "مهدی"));
		tap(host, R.id.txtAddReplay, null);
		assertEquals("ارسال پاسخ", text(R.id.txtTitle));
		assertEquals(View.GONE, Host.dialog().findViewById(R.id.edtTitle).getVisibility());
		tap(host, R.id.btnSend, null);
		assertEquals("پاسخ خود را وارد کنید", Host.toast());
		type(R.id.edtContent, "چون وتر از ضلع‌ها بلندتر است.");
		tap(host, R.id.btnSend, null);
		String post = posted(host, before);
		assertTrue(post, post.contains("name=\"parent\"\r\n\r\n1002\r\n") && !post.contains("name=\"image\""));
		assertNull(ActivityList.imageUri);
	}

	@Test
	public void switchedOffOrEmptyAsksSaySo() {
		// Book 99 has no asks on the test backend, so the list shows the empty text.
		G.book_id = 99;
		Host host = new Host().open(list());
		TextView none = host.current().findViewById(R.id.txtNoContent);
		assertTrue(host.until(() -> none.getVisibility() == View.VISIBLE));
		assertEquals("هنوز همکلاسیات برای این کتاب سوالی نپرسیدن", none.getText().toString());
		// The flag is switched off after the list is already open, so the add button reads it at
		// tap time, shows a toast and opens no dialog.
		G.ASK_NEW_ACTIVE = false;
		tap(host, R.id.lytAddAsk, null);
		assertEquals("فعلا امکان ارسال سوال نیست", Host.toast());
		assertNull(Host.dialog());

		G.book_id = 1;
		G.ASK_VIEW_ACTIVE = false;
		host.open(new Intent(Host.app(), ActivityChapterList.class));
		tap(host, R.id.lytChapterList, null);
		tap(host, R.id.lytItemSquare, "پرسش و پاسخ");
		assertEquals("فعلا امکان مشاهده نیست", Host.toast());
		assertTrue(host.current() instanceof ActivityChapterList);
	}
}
