/*
 * The phone's part of starting the app process (robolectric.properties names it as the Application): the backend
 * replacement is up, the device has its ANDROID_ID and the manifest's FirebaseInitProvider has run before the app's
 * own G.onCreate, which then runs unchanged.
 */
package host;

import android.provider.Settings;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import backend.Backend;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.DatabaseAccess;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.G;

public class HostApp extends G {

	@Override
	public void onCreate() {
		Backend.start();
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5a1d2c3b4e6f7081");
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
		// a new process: the database handle a run before this one opened points at that run's files
		try {
			Field instance = DatabaseAccess.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
