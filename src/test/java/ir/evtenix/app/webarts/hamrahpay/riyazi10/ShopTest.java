/*
 * Drives the shop screen end to end under Robolectric. Each test registers a user through Host and
 * opens the shop from the book list's drawer. It waits until the product and the discount answer
 * have loaded, then clicks the screen's buttons and checks its views, dialogs, toasts, started
 * intents and stored settings. Server traffic is checked by counting Backend log lines written
 * after the @Before hook stored the log's length in seen, so earlier tests' requests are ignored.
 * A purchase succeeds only when the static pay code is set before the buy click, and the @After
 * hook clears that code again. Tests that change the Backend gateway or a server address restore
 * them in finally blocks, because that state outlives the test.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import backend.Backend;
import host.Host;
import ir.devage.hamrahpay.HamrahPay;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.helper.CryptoHelper;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * Fires the menu item's action directly on the current screen's navigation view, as a tap
	 * would, without opening the drawer first, so the current screen must contain nav_view.
	 */
	static void drawer(Host host, int item) {
		((NavigationView) host.current().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
	}

	static String text(Object screen, int id) {
		// Works for both screens and dialogs: any other object fails the Dialog cast, and the id
		// must name a TextView or the second cast fails.
		View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static int seen;

	/** Requests since the test began whose line holds every part. */
	static long requests(String... parts) {
		// Backend.start() hands back the running instance and log() returns a copy. Skipping seen
		// lines drops earlier tests' requests, and a line counts only if it contains every part. A
		// trailing & in a part, as in offset=10&, keeps offset=100 from matching.
		return Backend.start().log().stream().skip(seen).filter(l -> Arrays.stream(parts).allMatch(l::contains)).count();
	}

	/** The book list's drawer → the shop, once the product and the discount answer are on screen. */
	static ActivityProduct shop(Host host) {
		drawer(host, R.id.nav_vip);
		// Requiring both the price and the name text means a shop that is still loading is never
		// returned to the caller.
		assertTrue(host.until(() -> host.current() instanceof ActivityProduct
				&& text(host.current(), R.id.txtNewPrice).length() > 0 && text(host.current(), R.id.txtProductName).length() > 0));
		return (ActivityProduct) host.current();
	}

	/** Buys in the shop, the billing stand-in answering paid. */
	static void buy(Host host, ActivityProduct shop, String payCode) {
		// Set before the click so the purchase that the click starts comes back paid with this
		// code.
		HamrahPay.testPayCode = payCode;
		shop.findViewById(R.id.btnProductBuy).performClick();
		assertTrue(host.until(() -> Host.dialog() instanceof DialogBuySucceed));
		// Dismissing the success dialog means later dialog checks in the same test start with
		// nothing showing.
		Host.dialog().dismiss();
	}

	static void paymentReturn(Host host, ActivityProduct shop) {
		// Delivers the return link only through the controller that owns this shop screen, via
		// newIntent, so the screen receives it as a new intent while it is already open.
		for (ActivityController<? extends Activity> c : host.activities) {
			if (c.get() == shop) {
				c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("hamrahpay://riyazi10_refinder")));
			}
		}
	}

	@Before
	public void countRequestsFromNow() {
		// The Backend and its log outlive a single test, so counting starts from the log's current
		// length.
		seen = Backend.start().log().size();
	}

	@After
	public void unpaidAgain() {
		// Clears the pay code so purchases in the next test go unpaid again.
		HamrahPay.testPayCode = null;
		G.x = false;
	}

	@Test
	public void theShopShowsProductDiscountCommentsAndShares() {
		Host host = new Host().register("09126660001", "نرگس");
		ActivityProduct shop = shop(host);
		// _have_off turns true once the discount answer is applied, and the ribbon, struck price
		// and countdown checks below expect that discounted layout.
		assertTrue(host.until(() -> shop._have_off));
		assertEquals("ریاضی دهم (امسال)", text(shop, R.id.txtProductName));
		assertTrue(text(shop, R.id.txtProductDes).startsWith("حل تمرین، فعالیت و کار در کلاس"));
		assertEquals("تخفیف جشنواره", text(shop, R.id.txtProductOffRibbonText));
		TextView strike = shop.findViewById(R.id.txtBasePriceStrike);
		assertEquals("۱۴۹", strike.getText().toString());
		// The base price must carry the strike-through paint flag, tested as a bit of
		// getPaintFlags().
		assertTrue((strike.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("۹۹", text(shop, R.id.txtNewPrice));
		assertEquals("کمتر از روزی ۳۰۰ تومان!", text(shop, R.id.txtPerDayPrice));
		// the server's offer runs 72 hours from its start
		assertEquals("۰۲", text(shop, R.id.txtCountdownDays));
		// Worked example: 72 hours minus the seconds already spent loading is just under 72 h.
		// That shows as 2 days and 23 hours, with minutes anywhere from 00 to 59, and the minute
		// regex allows exactly that range in Persian digits.
		assertEquals("۲۳", text(shop, R.id.txtCountdownHours));
		assertTrue(text(shop, R.id.txtCountdownMinutes).matches("[۰-۵][۰-۹]"));
		assertEquals(View.GONE, shop.findViewById(R.id.lytnoOff).getVisibility());

		ListView list = shop.findViewById(R.id.lstComment);
		// The Backend answers comment lists ten at a time, so the first page fills exactly ten
		// rows.
		assertEquals(10, list.getCount());
		assertEquals("حل تمرین‌ها کامل و دقیق است.", ActivityProduct.comments.get(0).getComment_text());
		NestedScrollView scroll = shop.findViewById(R.id.scrollProductPage);
		// Scrolling the content to its full height reaches the end of the list, which must ask for
		// the next page exactly once, with offset=10.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		assertTrue(host.until(() -> list.getCount() > 10));
		assertEquals(1, requests("get_comments", "offset=10&"));

		shop.findViewById(R.id.btnProductShare).performClick();
		// getNextStartedActivity takes the next recorded started intent, so each click's intent is
		// read in order.
		Intent share = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(G.share_message, share.getStringExtra(Intent.EXTRA_TEXT));
		shop.findViewById(R.id.btnOtherApp).performClick();
		assertEquals("http://app-maker.example/apps/", shadowOf(Host.app()).getNextStartedActivity().getDataString());

		// opened again in the same run, the comments start over from the first page
		shop.onBackPressed();
		// Gives the back navigation time before the current screen is checked.
		host.run(500);
		assertTrue(host.current() instanceof ActivityBookList);
		ListView again = shop(host).findViewById(R.id.lstComment);
		// Two offset=0 requests in all, one from each opening, and ten rows again, show the static
		// comment list restarting rather than growing. No offset=20 request means neither opening
		// loaded a third page.
		assertTrue(host.until(() -> requests("get_comments", "offset=0&") == 2 && again.getCount() == 10));
		assertEquals(0, requests("get_comments", "offset=20&"));
	}

	@Test
	public void withoutADiscountTokenThePlainPriceAndItsShareADay() {
		// The locked-app address is a static field, so its old value is saved here and put back in
		// finally. Pointing it below a no_token/ path leaves the shop without a discount token.
		String locked = G.SERVER_ADDRESS_LOCKED_APP;
		G.SERVER_ADDRESS_LOCKED_APP = G.SERVER_ADDRESS_SERVER_1 + "no_token/";
		try {
			ActivityProduct shop = shop(new Host().register("09126660002", "نرگس"));
			// Without a token the ribbon shows the plain-price text, the new-price field holds the
			// full price, and the countdown and offline-broke layouts stay hidden.
			assertEquals("قیمت برنامه\nبرای یک سال تحصیلی", text(shop, R.id.txtProductOffRibbonText));
			assertEquals("۱۴۹", text(shop, R.id.txtNewPrice));
			assertEquals("کمتر از روزی ۵۰۰ تومان!", text(shop, R.id.txtPerDayPrice));
			assertEquals(View.GONE, shop.findViewById(R.id.lytOfflineBroke).getVisibility());
			assertEquals(View.GONE, shop.findViewById(R.id.lytTimeroff).getVisibility());
		} finally {
			G.SERVER_ADDRESS_LOCKED_APP = locked;
		}
	}

	@Test
	public void unpaidOnEitherGatewayShowsTheBillingMessageAndUnlocksNothing() throws Exception {
		Host host = new Host().register("09126660003", "نرگس");
		ActivityProduct shop = shop(host);
		paymentReturn(host, shop); // one this screen did not start is let be
		host.run(300);
		// After the unrequested return, the same shop screen must still be current.
		assertSame(shop, host.current());
		// No pay code is set, so the purchase comes back unpaid: a toast appears, and no support
		// dialog shows on this gateway.
		shop.findViewById(R.id.btnProductBuy).performClick();
		assertTrue(host.until(() -> "پرداخت انجام نشد".equals(Host.toast())));
		assertFalse(Host.dialog() instanceof DialogSupport);

		// payment/initialize answers with whatever gateway value the Backend holds, so switching
		// it takes the second path. The finally block restores the usual value because the Backend
		// outlives the test.
		host.backend.gateway = "HAMRAHPAY_DIRECT";
		try {
			host.run(5000);
			shop.findViewById(R.id.btnProductBuy).performClick();
			assertTrue(host.until(() -> Host.dialog() instanceof DialogSupport));
		} finally {
			host.backend.gateway = "PASARGAD_DIRECT";
		}
		assertEquals("پرداخت انجام نشد", Host.toast());
		assertTrue(text(Host.dialog(), R.id.txtSupportText).startsWith("پرداخت شما انجام نشد."));
		// Two initialize requests, one for each buy click.
		assertEquals(2, requests("payment/initialize"));
		assertFalse(G.y());
		assertFalse(G.xxxx2(true));
	}

	@Test
	public void aPaidPurchaseUnlocksAndIsVerifiedAlsoOnThePaymentReturn() throws Exception {
		Host host = new Host().register("09126660004", "نرگس");
		ActivityProduct shop = shop(host);
		buy(host, shop, "PAY-4");
		// The purchase flag is stored encrypted: the raw setting is not the plain text, but
		// CryptoHelper turns it back into "true".
		String stored = G.getsetting("is_buy");
		assertNotEquals("true", stored);
		assertEquals("true", CryptoHelper.decrypt(stored));
		assertEquals(20, G.sharedPreferences.getInt("install_pid", 0));
		assertTrue(G.y());
		// The Backend records verify/<payment id> with the pay code only when initialize issued
		// that payment id and the code is non-empty, so this proves a verify request went through.
		assertTrue(host.until(() -> "PAY-4".equals(host.backend.records().get("verify/" + G.payment_id))));

		// A return on an already paid purchase verifies again, which together with the first
		// verify makes two payment/verify requests carrying PAY-4.
		paymentReturn(host, shop);
		assertTrue(host.until(() -> Host.dialog() instanceof DialogBuySucceed));
		Host.dialog().findViewById(R.id.btnBuySucceedHome).performClick();
		assertTrue(host.until(() -> host.current() instanceof ActivityBookList));
		assertTrue(host.until(() -> requests("payment/verify", "paycode=PAY-4") == 2));
	}

	@Test
	public void offlineAndGuideDialogsAndOnlyABuyerRates() throws Exception {
		Host host = new Host().register("09126660005", "نرگس");
		ActivityProduct shop = shop(host);
		// Before any purchase, the comment button only shows a toast and opens no rating dialog.
		shop.findViewById(R.id.btnProductComment).performClick();
		assertEquals("کاربرانی که برنامه را خرید کرده اند می توانند نظر ارسال کنند.", Host.toast());
		assertFalse(Host.dialog() instanceof DialogRating);

		shop.findViewById(R.id.btnProducRahnama).performClick();
		Dialog guide = Host.dialog();
		assertTrue(guide instanceof DialogGuide);
		guide.findViewById(R.id.btnGuideClose).performClick();
		assertFalse(guide.isShowing());
		// The offline dialog's settings button opens ActivitySetting, which is finished so the
		// shop is current again for the purchase.
		shop.findViewById(R.id.btnProductBuyOffline).performClick();
		assertTrue(Host.dialog() instanceof DialogOffline);
		Host.dialog().findViewById(R.id.btnOfflineSetting).performClick();
		assertTrue(host.until(() -> host.current() instanceof ActivitySetting));
		host.current().finish();

		buy(host, shop, "PAY-5");
		shop.findViewById(R.id.btnPopupComment).performClick();
		Dialog rating = Host.dialog();
		assertTrue(rating instanceof DialogRating);
		// After the purchase the rating dialog checks its input in order: a star first, then
		// non-empty text. Only when both are present is the comment sent and the dialog closed.
		rating.findViewById(R.id.btnSendRating).performClick();
		assertEquals("لطفا اول امتیاز خود را انتخاب کنید", Host.toast());
		((ViewGroup) rating.findViewById(R.id.lytRatingStars)).getChildAt(3).performClick();
		rating.findViewById(R.id.btnSendRating).performClick();
		assertEquals("محتوا نمی تواند خالی باشد.", Host.toast());
		((TextView) rating.findViewById(R.id.edtRatingComment)).setText("توضیح‌ها عالی است");
		rating.findViewById(R.id.btnSendRating).performClick();
		assertTrue(host.until(() -> !rating.isShowing()));
		assertEquals("نظر شما ثبت شد ، بعد از تایید قابل مشاهده است.", Host.toast());
		// A sent comment sets the comment preference, and exactly one add_comment request carries
		// the comment field.
		assertTrue(G.sharedPreferences.getBoolean("comment", false));
		assertEquals(1, requests("add_comment", "comment=%D8%AA%D9%88%D8%B6%DB%8C%D8%AD"));
	}
}
