/*
 * Drives the app under Robolectric to check its scheduled reminders, offer notifications and push
 * handling. Helpers read the alarms registered with the shadow AlarmManager, fire an alarm by
 * passing its saved broadcast intent straight to a new receiver, and inspect what the shadow
 * NotificationManager then holds. A test builds a Host (launched or registered), schedules or
 * pushes, then opens the notification's tap intent through the same Host to see which activity
 * comes up. The statics G.off_active and G.x are shared by every test, so the @After method resets
 * them and a test that sets them cannot affect the next one.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	@After
	public void resetStatics() {
		G.off_active = 0;
		G.x = false;
	}

	/**
	 * Shadow of the application's AlarmManager. Every alarm the app sets through that service can
	 * be read here, with its trigger time, interval and type, without waiting for it to go off.
	 */
	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Returns the first scheduled alarm whose PendingIntent targets the given receiver, matched by
	 * component class name, or null when none is scheduled. Tests assert null to prove an alarm
	 * was never set or was cancelled.
	 */
	private static ScheduledAlarm alarm(Class<?> receiver) {
		for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Simulates delivery without moving the clock forward. The receiver is called directly with
	 * the intent saved in the alarm's PendingIntent, so it sees the same component and extras the
	 * system would pass.
	 */
	private static void fire(ScheduledAlarm a, android.content.BroadcastReceiver receiver) {
		receiver.onReceive(Host.app(), shadowOf(a.operation).getSavedIntent());
	}

	/**
	 * Every notification the shadow manager holds at this moment. The push test relies on its size
	 * staying one when a later push replaces the one on screen.
	 */
	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * The intent that tapping the notification would start, read back from its content
	 * PendingIntent.
	 */
	private static Intent tap(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/**
	 * Reads an extra such as EXTRA_TITLE or EXTRA_TEXT as a String. An absent extra stays null, so
	 * assertions can tell missing text from empty text.
	 */
	private static String text(Notification n, String key) {
		CharSequence s = n.extras.getCharSequence(key);
		return s == null ? null : s.toString();
	}

	/**
	 * Converts an alarm's epoch-millisecond trigger into the default zone, the zone that the hour
	 * and minute checks compare against.
	 */
	private static ZonedDateTime at(long millis) {
		return java.time.Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault());
	}

	/**
	 * Builds a data-only RemoteMessage from alternating key and value arguments and delivers it to
	 * a freshly set-up messaging service. An odd count would index past the end of the array. With
	 * no arguments the bundle is empty.
	 */
	private static void push(String... keyValues) {
		Bundle b = new Bundle();
		for (int i = 0; i < keyValues.length; i += 2) {
			b.putString(keyValues[i], keyValues[i + 1]);
		}
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(b));
	}

	@Test
	public void splashAlarmPostsTheDailyReminderThatOpensTheSplash() {
		Host host = new Host().launch();
		// Launching the app is enough to schedule the daily reminder; no registration is needed.
		ScheduledAlarm a = alarm(broadcast_receiver.class);
		assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
		// Minutes since midnight of the first trigger. For example, 17:30 gives 17*60+30 = 1050,
		// which lies inside the accepted range 972..1179 (16:12 to 19:39). The test accepts any
		// time in that range rather than one fixed value.
		int minute = at(a.triggerAtTime).getHour() * 60 + at(a.triggerAtTime).getMinute();
		assertTrue(minute >= 16 * 60 + 12 && minute <= 19 * 60 + 39);

		fire(a, new broadcast_receiver());
		Notification n = notifications().get(0);
		assertEquals("Notification", n.getChannelId());
		Set<String> sentences = new HashSet<>();
		// getRandomSentence can return different sentences, so 300 draws collect the pool of
		// sentences, and the posted text must be one of them. A sentence that happens not to be
		// drawn in 300 tries would make this check fail.
		for (int i = 0; i < 300; i++) {
			sentences.add(broadcast_receiver.getRandomSentence());
		}
		assertTrue(sentences.contains(text(n, Notification.EXTRA_TEXT)));
		assertEquals(Activity_splash.class.getName(), tap(n).getComponent().getClassName());
		host.open(tap(n));
		assertTrue(host.current() instanceof Activity_splash);
	}

	@Test
	public void offerNotificationLeadsToTheShopWithTheOffPrice() {
		Host host = new Host().register("09121110901", "مریم");
		// The offer alarm is looked up only after the daily reminder has fired once for a
		// registered user. It must repeat every 14 days at 20:13.
		fire(alarm(broadcast_receiver.class), new broadcast_receiver());
		ScheduledAlarm a = alarm(broadcast_receiver_buy.class);
		assertEquals(14 * AlarmManager.INTERVAL_DAY, a.interval);
		assertEquals(20, at(a.triggerAtTime).getHour());
		assertEquals(13, at(a.triggerAtTime).getMinute());

		// Timestamp taken before firing, so the stored off_time must be at or after it. That time
		// starts the 24-hour window checked in the next test.
		long before = System.currentTimeMillis();
		fire(a, new broadcast_receiver_buy());
		assertTrue(G.context.getSharedPreferences("MyDataStack", Context.MODE_PRIVATE).getLong("off_time", 0) >= before);
		Notification n = notifications().get(0);
		assertEquals("NotificationOff", n.getChannelId());
		assertEquals("تخفیف ۲۵٪ همیاربوک", text(n, Notification.EXTRA_TITLE));
		// This extra marks the tap as coming from the offer. The product screen opened from it
		// must show the discount text.
		assertTrue(tap(n).getBooleanExtra("NOTIFY_WITH_OFF_MESSAGE", false));

		host.open(tap(n));
		assertTrue(host.until(() -> host.current() instanceof ActivityProduct));
		assertTrue(Host.texts(host.current().getWindow().getDecorView()).contains("تخفیف ۲۵٪ ویژه شما"));
	}

	@Test
	public void offPriceShowsOnlyWithin24HoursOfTheOffer() {
		Host host = new Host().register("09121110902", "رضا");
		// off_active is cleared so that only the stored off_time decides whether the off price is
		// visible.
		G.off_active = 0;
		android.content.SharedPreferences p = G.context.getSharedPreferences("MyDataStack", Context.MODE_PRIVATE);
		// 25 hours ago is past the window and 23 hours ago, on the next open, is inside it. The
		// two checks bracket the 24-hour limit from both sides.
		p.edit().putLong("off_time", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
		host.open(new Intent(Host.app(), ActivityProduct.class));
		assertEquals(View.GONE, host.current().findViewById(R.id.txtOffPrice).getVisibility());

		p.edit().putLong("off_time", System.currentTimeMillis() - 23 * 3600 * 1000L).commit();
		host.open(new Intent(Host.app(), ActivityProduct.class));
		assertEquals(View.VISIBLE, host.current().findViewById(R.id.txtOffPrice).getVisibility());
	}

	@Test
	public void aBuyerGetsNoOffer() throws Exception {
		Host host = new Host().register("09121110903", "نگار");
		Activity first = host.current();
		// Saves the current is_buy setting so the finally block can write it back after the
		// purchase changes it.
		String unpaid = G.getsetting("is_buy");
		// Phone-state permission is granted before the shop opens, as the buy path in this suite
		// does each time.
		shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		host.open(new Intent(Host.app(), ActivityProduct.class));
		Activity shop = host.current();
		// With testPayCode set, pressing the buy button ends in the success dialog asserted below.
		// It is cleared in finally, together with is_buy, even when an assertion fails.
		ir.devage.hamrahpay.HamrahPay.testPayCode = "PAY-J9";
		try {
			host.until(() -> shop.findViewById(R.id.btnProductBuy).isShown());
			shop.findViewById(R.id.btnProductBuy).performClick();
			assertTrue(host.until(() -> Host.dialog() instanceof DialogBuySucceed));
			// Right after paying, no offer alarm may be scheduled.
			assertNull(alarm(broadcast_receiver_buy.class));

			// Relaunching as a buyer must still set the daily reminder and G.x, and the offer
			// alarm must stay absent.
			host.launch();
			assertTrue(host.until(() -> host.current() instanceof ActivityBookList && host.current() != first));
			assertTrue(G.x);
			assertNotNull(alarm(broadcast_receiver.class));
			assertNull(alarm(broadcast_receiver_buy.class));
		} finally {
			ir.devage.hamrahpay.HamrahPay.testPayCode = null;
			DatabaseAccess d = DatabaseAccess.getInstance(G.context);
			d.open();
			d.update_setting("is_buy", unpaid);
			d.close();
		}
	}

	@Test
	public void discountPushOpensTheShopThroughTheSplash() {
		Host host = new Host().register("09121110904", "علی");
		// each push replaces the one on screen, and its tap carries the new message's data
		push("title", "خبر", "body", "سلام");
		push("type", "discount", "title", "تخفیف", "body", "فقط امروز");
		Notification n = notifications().get(0);
		// Two pushes leave a single notification, and its text belongs to the second one.
		assertEquals(1, notifications().size());
		assertEquals("fcm_channel", n.getChannelId());
		assertEquals("فقط امروز", text(n, Notification.EXTRA_TEXT));
		host.open(tap(n));
		assertTrue(host.until(() -> host.current() instanceof ActivityProduct));

		// A plain push after the discount push must not carry the earlier type extra over into its
		// tap intent.
		push("title", "خبر", "body", "سلام");
		assertNull(tap(notifications().get(0)).getStringExtra("type"));
	}

	@Test
	public void pushUrlOpensTheBrowserOnlyForHttpAndNoDataPostsNothing() {
		new Host();
		// An empty data payload posts no notification at all.
		push();
		assertTrue(notifications().isEmpty());

		// An https url turns the tap into an ACTION_VIEW intent on that address.
		push("title", "سایت", "body", "ببین", "url", "https://site.example/a");
		Intent i = tap(notifications().get(0));
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://site.example/a", i.getDataString());

		// Without a scheme the url is not opened as a link, and the tap falls back to the splash
		// screen.
		push("title", "سایت", "body", "ببین", "url", "site.example/a");
		assertEquals(Activity_splash.class.getName(), tap(notifications().get(0)).getComponent().getClassName());
	}

	@Test
	public void newTokenIsStoredAndSentOnlyForARegisteredUser() {
		Host host = new Host();
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
		// Before registration the token is only stored locally. Running the host for one second
		// must produce no backend log line that contains it.
		service.onNewToken("token-before");
		assertEquals("token-before", G.sharedPreferences.getString("firebaseClientID", ""));
		host.run(1000);
		for (String line : host.backend.log()) {
			assertFalse(line.contains("token-before"));
		}

		// After registration a new token must reach the backend, stored under "najva/" followed by
		// the username.
		host.register("09121110905", "سینا");
		service.onNewToken("token-after");
		assertTrue(host.until(() -> "token-after".equals(host.backend.records().get("najva/" + G.username))));
	}

	@Test
	public void refusedNotificationPermissionRemindsOnEveryFifthCount() {
		Host host = new Host().register("09121110906", "زهرا");
		ActivityBookList list = (ActivityBookList) host.current();
		int[] denied = {PackageManager.PERMISSION_DENIED};
		// ad_count is set to 6 and then 5. A denial at 6 shows no dialog, and a denial at 5 shows
		// the reminder dialog.
		for (int count : new int[] {6, 5}) {
			G.sharedPreferences.edit().putInt("ad_count", count).commit();
			// At count 6 the test answers the permission request already made when the list
			// opened. At 5 a new request is made so that the denial can be answered again.
			if (count == 5) {
				list.requestPermisition();
			}
			org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(list).getLastRequestedPermission();
			assertEquals(Manifest.permission.POST_NOTIFICATIONS, r.requestedPermissions[0]);
			list.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, denied);
			host.run(100);
			assertEquals(count == 5, Host.dialog() instanceof AlertDialog);
		}
		((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the click's startActivity run so the shadow application
		// records the intent.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent settings = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + Host.app().getPackageName(), settings.getDataString());
	}

	@Test
	public void dailyAlarmFirstTriggerAndInterval() {
		// The static AlarmManager is assigned by hand because this test creates no splash
		// activity.
		Activity_splash.alarmManager = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(Host.app(), 7, new Intent(Host.app(), broadcast_receiver.class), PendingIntent.FLAG_IMMUTABLE);
		ZoneId zone = ZoneId.systemDefault();

		// Midnight today has already passed, so the first trigger moves to tomorrow's midnight and
		// then repeats every 3 days.
		Activity_splash.setRepeatingAlarmEveryXDays(3, 0, 0, pi);
		ScheduledAlarm past = alarms().getNextScheduledAlarm();
		assertEquals(LocalDate.now().plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli(), past.triggerAtTime);
		assertEquals(3 * AlarmManager.INTERVAL_DAY, past.interval);

		// 23:59 today is still ahead unless the test runs during that last minute, so the alarm
		// fires today as an RTC_WAKEUP alarm.
		Activity_splash.setRepeatingAlarmEveryXDays(1, 23, 59, pi);
		ScheduledAlarm later = alarms().getNextScheduledAlarm();
		assertEquals(LocalDateTime.of(LocalDate.now(), java.time.LocalTime.of(23, 59)).atZone(zone).toInstant().toEpochMilli(), later.triggerAtTime);
		assertEquals(AlarmManager.RTC_WAKEUP, later.type);
	}
}
