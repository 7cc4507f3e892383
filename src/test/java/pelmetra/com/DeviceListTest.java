/*
 * Robolectric tests of the device list screen's menu paths and lifecycle. They cover a fresh start
 * with the add button enabled, the settings screen writing its choices to shared preferences and
 * reading them back, and the help screen's title and local page. They also cover the notification
 * posted when the screen is left without finishing, and its removal by the next screen.
 */
package pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

	@Test
	public void startsOnEmptyListWithAddEnabled() {
		DeviceList list = Robolectric.buildActivity(DeviceList.class).setup().get();
		Button add = (Button) list.findViewById(R.id.btnDevAdd2);
		assertTrue(add.isEnabled());
	}

	@Test
	public void settingsAreStoredAndReadBack() {
		DeviceList list = Robolectric.buildActivity(DeviceList.class).setup().get();
		// Menu item 3 is expected to start SysConfig; its intent is reused below to build that
		// screen twice.
		list.onOptionsItemSelected(new RoboMenuItem(3));
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(SysConfig.class.getName(), next.getComponent().getClassName());

		ActivityController<SysConfig> first = Robolectric.buildActivity(SysConfig.class, next).setup();
		ListPreference turbo = first.get().listTurbo;
		// Setting a ListPreference's value from code does not call its change listener, so the
		// test calls the listener itself with the new value before setting it.
		turbo.getOnPreferenceChangeListener().onPreferenceChange(turbo, "8");
		turbo.setValue("8");
		first.get().listCache.setValue("500");
		first.get().toggleFS.setChecked(false);
		// The first SysConfig runs to the end of its lifecycle before the preferences are read, so
		// anything it writes on leaving is already stored.
		first.pause().stop().destroy();

		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		assertEquals("8", prefs.getString("RTSP_TURBO_STEP", ""));
		assertEquals("500", prefs.getString("RTSP_STREAM_CACHE", ""));
		assertEquals("false", prefs.getString("FIT_SCREEN", ""));

		// A new SysConfig built from the same intent must show the stored values, including the
		// turbo summary.
		SysConfig again = Robolectric.buildActivity(SysConfig.class, next).setup().get();
		assertEquals("8", again.listTurbo.getValue());
		assertEquals("8", again.listTurbo.getSummary().toString());
		assertEquals("500", again.listCache.getValue());
	}

	@Test
	public void helpShowsVersionAndLocalPage() throws Exception {
		DeviceList list = Robolectric.buildActivity(DeviceList.class).setup().get();
		list.onOptionsItemSelected(new RoboMenuItem(4));
		Intent next = shadowOf(list).getNextStartedActivity();
		EagleEyesHelp help = Robolectric.buildActivity(EagleEyesHelp.class, next).setup().get();
		assertEquals("EagleEyes  1.0", help.getTitle().toString());
		WebView page = (WebView) help.findViewById(R.id.webview);
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals("file:///android_asset/index.html", url);
		assertTrue(help.getAssets().open("index.html").available() > 0);
	}

	@Test
	public void leavingWithHomePostsRunningNotificationThatTapClears() {
		ActivityController<DeviceList> controller = Robolectric.buildActivity(DeviceList.class).setup();
		// Pausing and stopping without finishing acts as leaving with Home; exactly one
		// notification is expected afterwards.
		controller.pause().stop();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());

		// Starting EagleEyes_Empty, the screen this test uses for the notification tap, must leave
		// no notification.
		Robolectric.buildActivity(EagleEyes_Empty.class).setup();
		assertEquals(0, shadowOf(nm).size());
	}
}
