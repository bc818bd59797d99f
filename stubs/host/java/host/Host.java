/*
 * Stands in for the phone that hosts the app: under Robolectric, once the Application has started (HostApp, then G),
 * it opens the launcher activity against the backend replacement (stubs/backend), lets the main looper run as real time goes
 * by, starts each activity the app asks for, and reads what is on screen (activity, dialog, toast) or draws it to PNG.
 * Used by the start command (StartApp) and by the tests.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.ActivityBookList;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.Activity_splash;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.DialogRegister;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.R;

public class Host {

	public final Backend backend = Backend.start();
	public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens the launcher activity, as a tap on the app's icon does. */
	public Host launch() {
		return open(new Intent(app(), Activity_splash.class));
	}

	/** A new user's first run: the splash, then the register dialog filled in and sent, up to the book list. */
	public Host register(String phone, String name) {
		launch();
		until(() -> dialog() instanceof DialogRegister);
		Dialog d = dialog();
		((TextView) d.findViewById(R.id.edtRegisterPhone)).setText(phone);
		((TextView) d.findViewById(R.id.edtRegisterName)).setText(name);
		d.findViewById(R.id.btnRegister).performClick();
		until(() -> current() instanceof ActivityBookList);
		return this;
	}

	public Host open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			activities.add(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	/** Lets millis of app time pass (timers, Volley and Picasso answer in real time meanwhile). */
	public Host run(long millis) {
		for (long t = 0; t < millis; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Intent next = shadowOf(app()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				open(next);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return this;
	}

	/** Runs until the condition holds, at most 15 s of app time. */
	public boolean until(java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
			run(20);
		}
		return condition.getAsBoolean();
	}

	public Activity current() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
	}

	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The visible texts below a view, one per line. */
	public static String texts(View v) {
		StringBuilder s = new StringBuilder();
		collect(v, s);
		return s.toString();
	}

	private static void collect(View v, StringBuilder s) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			s.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), s);
			}
		}
	}

	public String describe() {
		Activity a = current();
		StringBuilder s = new StringBuilder("activity: " + (a == null ? "none" : a.getClass().getSimpleName()) + "\n");
		if (a != null) {
			s.append(texts(a.getWindow().getDecorView()));
		}
		Dialog d = dialog();
		if (d != null) {
			s.append("dialog: ").append(d.getClass().getSimpleName()).append('\n').append(texts(d.getWindow().getDecorView()));
		}
		return s.append("toast: ").append(toast()).toString();
	}

	/** Draws the current activity, and the dialog over it, into a PNG (needs @GraphicsMode(NATIVE)). */
	public void screenshot(String file) throws Exception {
		View root = current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View top = d.getWindow().getDecorView();
			canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
