package pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import recorder.Recorder;

/**
 * Test fixture: starts recorder stand-ins in-process (stopped after each test), stores devices
 * for them as DeviceDetail does, and waits for the app's background work.
 */
public class Recorders extends ExternalResource {

	private final List<Recorder> started = new ArrayList<Recorder>();

	/** Starts a recorder with settings given as "key=value" pairs. */
	public Recorder start(String... settings) throws Exception {
		Properties p = new Properties();
		for (String s : settings) {
			p.setProperty(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		}
		Recorder r = new Recorder(p);
		r.start();
		started.add(r);
		return r;
	}

	/** Appends a device record to the stored list, fields in DeviceDetail's order. */
	public static void store(String title, String user, String pass, int port) {
		android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		String record = TypeDefine.DEV_LIST_SPLIT_KEY + title;
		for (String field : new String[] { user, pass, "127.0.0.1", "" + port, "", "false", "false", "false", "0", "false" }) {
			record += TypeDefine.DEV_LIST_SPLIT_BET + field;
		}
		prefs.edit().putString(TypeDefine.PREF_DEVICE_LIST,
				prefs.getString(TypeDefine.PREF_DEVICE_LIST, "") + record).commit();
	}

	/** A finger's press and release on the view. */
	public static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Row i of the device list. */
	public static ViewGroup row(Activity list, int i) {
		return (ViewGroup) ((ViewGroup) list.findViewById(R.id.llContentList)).getChildAt(2 * i);
	}

	/** Waits until from starts another screen, checks that it is cls and starts it. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		until(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Runs the main looper until the condition holds, failing after 20 seconds. */
	public static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("timed out waiting for " + what);
	}

	@Override
	protected void after() {
		for (Recorder r : started) {
			r.stop();
		}
	}
}
