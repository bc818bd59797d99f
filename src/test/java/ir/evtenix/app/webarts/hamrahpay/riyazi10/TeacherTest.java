/*
 * Checks the teacher list: paging on scroll, asking again after a failed page, stopping after a
 * short last page, and narrowing by book and city through the search dialog. Request counts go
 * through ShopTest.requests, whose starting point the @Before hook sets.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;
import host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TeacherTest {

	@Before
	public void begin() {
		ShopTest.seen = Backend.start().log().size();
	}

	@After
	public void noFilter() {
		// Clears the static search filters and sets failing back to ^$, which matches only an
		// empty host and path, so no request fails in the next test.
		ActivityTeacher.book_id = ActivityTeacher.city_id = "";
		Backend.start().failing = "^$";
	}

	private static void search(Host host, ActivityTeacher screen, int book, String city) {
		screen.findViewById(R.id.btnTeacherSearch).performClick();
		Dialog d = Host.dialog();
		((Spinner) d.findViewById(R.id.spnSearchTeacherBook)).setSelection(book);
		((EditText) d.findViewById(R.id.edtSearchTeacherCity)).setText(city);
		d.findViewById(R.id.btnSearchTeacher).performClick();
		// Gives the search request time to answer before the caller checks the grid.
		host.run(1500);
	}

	@Test
	public void teachersPageOnScrollAndNarrowByBookAndCity() {
		Host host = new Host().register("09129990001", "شیما");
		ShopTest.drawer(host, R.id.nav_teacher);
		assertTrue(host.until(() -> host.current() instanceof ActivityTeacher && ActivityTeacher.teachers.size() == 10));
		ActivityTeacher screen = (ActivityTeacher) host.current();
		GridView grid = screen.findViewById(R.id.grdTeacher);
		// a next page that fails is asked for again at the next scroll to the end
		host.backend.failing = ".*get_teachers";
		grid.setSelection(9);
		assertTrue(host.until(() -> ShopTest.requests("get_teachers") >= 2));
		host.run(500);
		host.backend.failing = "^$";
		grid.setSelection(0);
		host.run(300);
		grid.setSelection(9);
		// With failing reset, scrolling away and back to the end asks again, and the second page
		// brings 5 rows, 15 in all.
		assertTrue(host.until(() -> grid.getCount() == 15));
		// a page short of ten was the last: nothing more is asked for at the end of the list
		long asked = ShopTest.requests("get_teachers");
		host.run(1000);
		assertEquals(asked, ShopTest.requests("get_teachers"));

		search(host, screen, 2, "");
		// Book position 2 leaves 5 teachers, all of the same book, and adding a city narrows that
		// to one.
		assertEquals(5, grid.getCount());
		for (ModelTeachers t : ActivityTeacher.teachers) {
			assertEquals("هندسه ۱", t.getTeacher_mini_txt());
		}
		search(host, screen, 2, "تهران");
		assertEquals(1, grid.getCount());
		assertEquals("لیلا کریمی\nتهران\nهندسه ۱\n", Host.texts(grid));
	}
}
