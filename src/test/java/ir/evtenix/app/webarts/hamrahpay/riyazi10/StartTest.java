/*
 * Covers app start-up under Robolectric: the splash intro, first-run install and option loading,
 * the daily reminder alarm, the no-internet and register dialogs, relaunches of a registered user,
 * and the install retry on the backup server. Each test builds a fresh Host through host(), which
 * also stores the Backend log length so requests() counts only lines written after that point.
 * Static state left by earlier tests is cleared by hand wherever a test needs to see it set again,
 * as restart() and the first test do.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.Calendar;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** A new process of the app: G's ad state starts over and G.onCreate runs after this many launches. */
	static void restart(int launches) {
		// These ad fields are static and outlive a single run, so they are emptied before onCreate
		// runs again.
		G.ads.clear();
		G.ad_1_available = G.ad_2_available = false;
		G.sharedPreferences.edit().putInt("ad_count", launches).commit();
		((G) Host.app()).onCreate();
	}

	private Host host;
	private int seen;

	/**
	 * Creating the Host and reading the log length together makes every later requests() call
	 * count from this moment.
	 */
	private Host host() {
		host = new Host();
		seen = host.backend.log().size();
		return host;
	}

	/** Requests since host() whose line holds all these parts. */
	private long requests(String... parts) {
		// Counts against host.backend rather than Backend.start(), skipping the lines that were
		// present when host() ran.
		return host.backend.log().stream().skip(seen).filter(l -> Arrays.stream(parts).allMatch(l::contains)).count();
	}

	@Test
	public void startPlaysAnimatesInstallsLoadsOptionsAndSetsTheReminder() {
		// The shadow media player plays only sources it has media info for. This gives every
		// source a 10000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// Nulling these fields first means the later wait can pass only once this start has set
		// them again.
		G.persianDate = null;
		G.STORY_ACTIVE = G.VIDEO_PRACTICE_ACTIVE = false;
		Host host = host();
		restart(0);
		Activity_splash splash = (Activity_splash) host.launch().current();
		assertTrue(splash.introPlayer.isPlaying());
		// the logo animations run to their end as the splash shows; the fade-out keeps its last frame
		assertTrue(splash.logooverflow.getAnimation().hasEnded());
		// Waits for the options date, the stored install flag and a loaded ad list all at once.
		assertTrue(host.until(() -> G.persianDate != null && G.sharedPreferences.getBoolean("install", false) && !G.ads.isEmpty()));
		int id = G.install_id;
		assertEquals(id, G.sharedPreferences.getInt("install_id", 0));
		assertTrue(G.STORY_ACTIVE && G.ASK_VIEW_ACTIVE && G.VIDEO_PRACTICE_ACTIVE);
		assertEquals(G.unixTime, G.sharedPreferences.getInt("last_unix", 0));
		// With the ad count at zero, no request for type=1 ads goes out.
		assertEquals(0, requests("advertising", "type=1&"));

		// Reads the next alarm held by the shadow AlarmManager and converts its trigger time into
		// minutes past midnight, local time.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		int minute = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
		// The window runs from 972 to 1179 minutes, that is 16:12 to 19:39 inclusive, and the
		// alarm repeats once a day.
		assertTrue(minute >= 16 * 60 + 12 && minute <= 19 * 60 + 39);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

		// the same phone installing again (data wiped) is DATA_REPETITIVE and keeps its id
		host.current().finish();
		// Clearing the install flag and id forces a second install request. The Backend keeps ids
		// per device string, so the earlier id comes back, and two setup/install lines are
		// expected in all.
		G.sharedPreferences.edit().putBoolean("install", false).putInt("install_id", 0).commit();
		G.install_id = 0;
		host.launch();
		assertTrue(host.until(() -> requests("setup/install") == 2 && G.sharedPreferences.getBoolean("install", false)));
		assertEquals(id, G.sharedPreferences.getInt("install_id", 0));
	}

	@Test
	public void firstRunOfflineAsksForInternetThenInstallsAndRegisters() {
		Host host = host();
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The online network info is kept so it can be restored for the retry.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		long start = SystemClock.uptimeMillis();
		host.launch();
		assertTrue(host.until(() -> Host.dialog() != null));
		// The no-internet dialog appears only after at least 4000 ms of uptime have passed since
		// launch.
		assertTrue(SystemClock.uptimeMillis() - start >= 4000);
		Dialog internet = Host.dialog();
		assertTrue(internet instanceof DialogInternet);
		// A retry while still offline only shows a toast and leaves the same dialog up.
		internet.findViewById(R.id.btnInternetRetry).performClick();
		assertEquals("به اینترنت متصل شوید", Host.toast());
		assertSame(internet, Host.dialog());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Once online, retry moves on to the register dialog, and the install completes with a
		// positive id.
		internet.findViewById(R.id.btnInternetRetry).performClick();
		assertTrue(Host.dialog() instanceof DialogRegister);
		assertTrue(host.until(() -> G.sharedPreferences.getInt("install_id", 0) > 0));
	}

	@Test
	public void leavingAFirstRunSplashBeforeItsDialogShowsNone() {
		Host host = host().launch();
		assertNull(Host.dialog());
		host.current().finish(); // back, where it finishes the screen
		// Running past the 4000 ms delay checks that the finished splash never shows its dialog
		// late.
		host.run(4000);
		assertNull(Host.dialog());
	}

	@Test
	public void registeringOpensTheBookList() {
		Host host = new Host().register("09121234567", "سارا");
		assertTrue(host.current() instanceof ActivityBookList);
		// Registration stores the username and api key the server returned, and the phone as
		// typed.
		assertFalse(G.sharedPreferences.getString("username", "").isEmpty());
		assertFalse(G.sharedPreferences.getString("api", "").isEmpty());
		assertEquals("09121234567", G.sharedPreferences.getString("phone", ""));
	}

	@Test
	public void registerRefusesABadPhoneOrNameAndLetsAKnownPhoneIn() {
		Host host = host().launch();
		host.until(() -> Host.dialog() instanceof DialogRegister);
		Dialog d = Host.dialog();
		// Each row holds a phone, a name and the expected toast: first a phone that is too short,
		// then a valid phone with a blank name. The Backend's own check wants 09 followed by nine
		// digits and a non-blank name.
		String[][] refused = {{"123", "سارا", "شماره موبایل را درست وارد کنید"}, {"09125550001", " ", "نام خود را وارد کنید"}};
		for (String[] r : refused) {
			((TextView) d.findViewById(R.id.edtRegisterPhone)).setText(r[0]);
			((TextView) d.findViewById(R.id.edtRegisterName)).setText(r[1]);
			d.findViewById(R.id.btnRegister).performClick();
			assertEquals(r[2], Host.toast());
		}
		host.run(500);
		// Neither refused form reached the server.
		assertEquals(0, requests("setup/register"));

		host.current().finish();
		host.register("09125550001", "سارا");
		String user = G.sharedPreferences.getString("username", "");
		// the same phone on a wiped install: the server says USER_EXIST and the user gets in as before
		host.current().finish();
		// Clearing every setting imitates a wiped install. The Backend keeps users by phone, so
		// the second registration returns the same username.
		G.sharedPreferences.edit().clear().commit();
		host.register("09125550001", "سارا");
		assertTrue(host.current() instanceof ActivityBookList);
		assertEquals(user, G.sharedPreferences.getString("username", ""));
	}

	@Test
	public void aRegisteredRelaunchGoesToTheBookListAndADiscountPushToTheShop() {
		Host host = new Host().register("09125550002", "علی");
		host.current().finish();
		long start = SystemClock.uptimeMillis();
		host.launch();
		assertTrue(host.until(() -> host.current() instanceof ActivityBookList));
		// A registered relaunch reaches the book list no sooner than 5000 ms after launch.
		assertTrue(SystemClock.uptimeMillis() - start >= 5000);

		host.current().finish();
		// A splash opened with type=discount goes to the shop, and the mustGoShop flag must be
		// cleared afterwards.
		host.open(new Intent(Host.app(), Activity_splash.class).putExtra("type", "discount"));
		assertTrue(host.until(() -> host.current() instanceof ActivityProduct));
		assertFalse(G.mustGoShop);
	}

	@Test
	public void installRetriesOnceOnTheBackupServer() {
		// Switches to the first server so the install starts on the primary.
		G.changeServerTo_1();
		Host host = host();
		try {
			// neither server within reach: one retry, then the user is told to come back later
			System.setProperty("http.nonProxyHosts", "1405.*");
			host.launch();
			assertTrue(host.until(() -> String.valueOf(Host.toast()).startsWith("مشکل در اتصال به سرور")));
			assertFalse(G.sharedPreferences.getBoolean("install", false));

			// only the primary out of reach: the retry installs through the backup
			host.current().finish();
			G.changeServerTo_1();
			// Now only the primary host skips the proxy, so the retry reaches the backup. The log
			// shows one install there, and the server2 setting records the switch.
			System.setProperty("http.nonProxyHosts", "1405.primary.example");
			host.launch();
			assertTrue(host.until(() -> G.sharedPreferences.getBoolean("install", false)));
			assertEquals("درحل تلاش مجدد", Host.toast());
			assertEquals(1, requests("1405.backup.example/api_99_00_setup/install"));
			assertTrue(G.sharedPreferences.getBoolean("server2", false));
		} finally {
			// Clearing the property here keeps later tests from inheriting the unreachable hosts
			// even when an assertion fails early.
			System.clearProperty("http.nonProxyHosts");
			G.changeServerTo_1();
		}
	}

	@Test
	public void theTrialCountsDownInSteps() {
		new Host().register("09125550003", "زهرا");
		for (int left = 10; left > 0; left--) {
			assertEquals(left, G.xx());
			G.xyx();
		}
		assertEquals(0, G.xx());
	}
}
