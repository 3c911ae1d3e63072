package start;

import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import backend.LocalBackend;

/**
 * Runs the app in Robolectric as Android would: the Application from the manifest, then the launcher
 * activity, then each activity that a screen starts, against the local backend.
 */
public class AppDriver {
	public final LocalBackend backend;
	public Activity current;

	private static LocalBackend shared;
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

	/** One backend serves every test of a run, as one server serves the app: its sessions and state go on. */
	public AppDriver() throws Exception {
		if (shared == null) {
			shared = LocalBackend.start();
		}
		backend = shared;
	}

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity that the manifest names. */
	public Activity launch() throws Exception {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return show(intent);
	}

	/** Creates, starts and resumes the activity of an intent. */
	public Activity show(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		current = controller.get();
		return current;
	}

	/** Runs the main looper, with the clock, until the condition holds or the seconds pass. */
	public boolean waitFor(BooleanSupplier condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			runServices();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

	/** Creates and starts each service that the app starts, and destroys each that it stops, as Android would. */
	private void runServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			if (!services.containsKey(type)) {
				services.put(type, Robolectric.buildService(type, intent).create());
			}
			services.get(type).withIntent(intent).startCommand(0, 1);
		}
		while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
			ServiceController<? extends Service> controller = services.remove(Class.forName(intent.getComponent().getClassName()));
			if (controller != null) {
				controller.destroy();
			}
		}
	}

	/** Waits for the next activity that the app starts, and shows it. */
	public Activity next(int seconds) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null, seconds);
		if (started[0] == null) {
			throw new AssertionError("no screen started after " + (current == null ? "start" : current.getClass().getSimpleName()));
		}
		return show(started[0]);
	}

	/** The texts that a screen shows, one per line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			if (text != null && text.length() > 0) {
				out.append(text).append('\n');
			} else if (hint != null && hint.length() > 0) {
				out.append('[').append(hint).append("]\n");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	public String screen() {
		return texts(current.getWindow().getDecorView());
	}

	public void print() {
		System.out.println("==== " + current.getClass().getSimpleName() + " ====");
		System.out.print(screen());
	}
}
