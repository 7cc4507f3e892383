/*
 * Robolectric tests of the device rows on DeviceList, run against local recorder servers started
 * by the Recorders rule. They cover each device kind with its status line and picture tiles, each
 * failure status, and a recorder that goes silent after login. They also cover adding, editing,
 * deleting and reordering devices, the refresh menu, and a tap that refetches a picture.
 * Recorders.store writes a device into the saved list before the screen is built, and
 * Recorders.until polls a condition. Every check on text that network work fills in therefore goes
 * through until.
 */
package pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import recorder.Recorder;

/** Jobs 2-7 and the picture reload of job 11: the device rows against the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRowsTest {

	/**
	 * The rule owns the recorders each test starts.
	 */
	@Rule
	public Recorders recorders = new Recorders();

	@Test
	public void rowsShowEachKindWithItsPictures() throws Exception {
		// Four recorders, one per kind, are stored in this order, so row i belongs to kinds[i].
		String[] kinds = { "DVR", "DVR793", "NVR", "IPCAM" };
		for (String kind : kinds) {
			Recorders.store(kind, "admin", "admin", recorders.start("kind=" + kind).httpPort());
		}
		DeviceList list = Robolectric.buildActivity(DeviceList.class).setup().get();
		// Expected decoded picture counts per row: one each for DVR and IPCAM, four for DVR793 and
		// six for NVR. The wait ends only when every row has its count.
		int[] tiles = { 1, 4, 6, 1 };
		Recorders.until("pictures", () -> {
			for (int i = 0; i < tiles.length; i++) {
				if (pictures(Recorders.row(list, i)).size() != tiles[i]) {
					return false;
				}
			}
			return true;
		});
		assertEquals("H.264 4CH DVR", line(list, 0, 2));
		assertEquals("H.264 4CH DVR", line(list, 1, 2));
		assertEquals("H.264 6CH NVR", line(list, 2, 2));
		assertEquals("H.264 IP-CAMERA", line(list, 3, 2));
		// The fourth tile of the DVR793 row must be 320 pixels wide, and the sixth tile of the NVR
		// row 176.
		assertEquals(320, pictures(Recorders.row(list, 1)).get(3).getWidth());
		assertEquals(176, pictures(Recorders.row(list, 2)).get(5).getWidth());
		// the LITE edition keeps 4 devices at most
		assertFalse(list.findViewById(R.id.btnDevAdd2).isEnabled());
	}

	@Test
	public void rowsShowVideoServerAndEachFailure() throws Exception {
		// One video server answers both the "dvs" and the "wrong" rows. Only the password differs,
		// so "wrong" shows the same status as an address where nothing listens.
		int port = recorders.start("kind=DVS").httpPort();
		Recorders.store("dvs", "admin", "admin", port);
		Recorders.store("wrong", "admin", "nope", port);
		// Binding to port 0 and closing at once yields a port with no server, so the "gone" row
		// fails to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Recorders.store("gone", "admin", "admin", closed.getLocalPort());
		// A DVR set to report itself as not supported gives the fourth status.
		Recorders.store("old", "admin", "admin", recorders.start("kind=DVR", "not.supported=1").httpPort());
		DeviceList list = Robolectric.buildActivity(DeviceList.class).setup().get();
		String[] shown = { "VIDEO SERVER (1CH)", "Cannot connect", "Cannot connect", "Device not supported" };
		Recorders.until("statuses", () -> {
			for (int i = 0; i < shown.length; i++) {
				if (!shown[i].equals(line(list, i, 2))) {
					return false;
				}
			}
			return true;
		});
		// Only the reachable video server's row gets a decoded picture; the other rows show icons,
		// which are checked by resource id.
		Recorders.until("picture", () -> pictures(Recorders.row(list, 0)).size() == 1);
		assertEquals(R.drawable.video_disconn, icon(Recorders.row(list, 1)));
		assertEquals(R.drawable.video_disconn, icon(Recorders.row(list, 2)));
		assertEquals(R.drawable.video_notsupport, icon(Recorders.row(list, 3)));
	}

	@Test
	public void recorderThatStopsAnsweringAfterTheLoginShowsCannotConnectAndTheNextRowGoesOn() throws Exception {
		int port = recorders.start("kind=DVR").httpPort();
		List<Socket> held = new CopyOnWriteArrayList<>();
		// Closing this resource makes accept throw an IOException, which ends the relay thread's
		// loop.
		try (ServerSocket mute = new ServerSocket(0)) {
			// passes the login on to the recorder, then takes each later request and never answers it
			new Thread(() -> {
				try {
					while (true) {
						Socket in = mute.accept();
						held.add(in);
						ByteArrayOutputStream head = new ByteArrayOutputStream();
						int c;
						// Reads the request head one byte at a time until the blank line, so the
						// request line can be checked before anything is answered.
						while (!head.toString().endsWith("\r\n\r\n") && (c = in.getInputStream().read()) >= 0) {
							head.write(c);
						}
						if (head.toString().startsWith("GET /Login.cgi ")) {
							// A login is replayed to the real recorder, and its whole answer is
							// copied back before both sockets close. Every other request stays
							// open in held and is never answered.
							try (Socket out = new Socket("127.0.0.1", port)) {
								out.getOutputStream().write(head.toByteArray());
								out.getInputStream().transferTo(in.getOutputStream());
							}
							in.close();
						}
					}
				} catch (IOException e) {
				}
			}).start();
			Recorders.store("mute", "admin", "admin", mute.getLocalPort());
			Recorders.store("next", "admin", "admin", port);
			DeviceList list = Robolectric.buildActivity(DeviceList.class).setup().get();
			// held collects every accepted socket, so a size of two means the login and the
			// request after it have both arrived.
			Recorders.until("capability asked", () -> held.size() == 2);
			Thread.sleep(8000); // the app waits 20 s for an answer; until waits 20 s more
			Recorders.until("statuses", () -> line(list, 0, 2).equals("Cannot connect")
					&& line(list, 1, 2).equals("H.264 4CH DVR"));
		} finally {
			// Closing the held sockets ends the unanswered requests once the test is over.
			for (Socket s : held) {
				s.close();
			}
		}
	}

	@Test
	public void addChecksEachFieldProbesTypeAndSavesTheRow() throws Exception {
		// The recorder's mobile resolution setting makes the high resolution choice appear once
		// the type is probed.
		Recorder rec = recorders.start("kind=DVR", "mobile.resolution=QVGA/H264");
		ActivityController<DeviceList> c = Robolectric.buildActivity(DeviceList.class).setup();
		c.get().findViewById(R.id.btnDevAdd2).performClick();
		DeviceDetail detail = Robolectric.buildActivity(DeviceDetail.class, shadowOf(c.get()).getNextStartedActivity())
				.setup().get();
		int[] fields = { R.id.devtitle_edit, R.id.username_edit, R.id.password_edit, R.id.ip_edit, R.id.port_edit };
		String[] bad = { "", "a&b", "", "1.2.3", "" }, good = { "Shop", "admin", "admin", "127.0.0.1", "" + rec.httpPort() };
		String[] named = { "device title", "user name", "password", "IP address", "port" };
		// Every field starts bad, so each save shows the toast for the first bad field, and fixing
		// that field moves the toast on to the next. This proves the checks run in the order
		// title, user name, password, IP address, port.
		for (int i = 0; i < fields.length; i++) {
			type(detail, fields[i], bad[i]);
		}
		for (int i = 0; i < fields.length; i++) {
			detail.findViewById(R.id.btnSave).performClick();
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please enter a valid " + named[i]));
			type(detail, fields[i], good[i]);
		}
		detail.findViewById(R.id.btnGetType).performClick();
		TextView type = (TextView) detail.findViewById(R.id.tvGetType);
		Recorders.until("type", () -> type.getText().toString().equals("H.264 4CH DVR"));
		// After the type probe, the high resolution choice must be shown before saving.
		Recorders.until("high resolution choice", () -> detail.findViewById(R.id.llHighResolution).isShown());
		detail.findViewById(R.id.btnSave).performClick();
		assertEquals("Device added", ShadowToast.getTextOfLatestToast());
		// Restarting the list screen makes it read the saved devices again.
		c.pause().stop().restart().resume();
		assertEquals("Shop", line(c.get(), 0, 0));
		Recorders.until("status", () -> line(c.get(), 0, 2).equals("H.264 4CH DVR"));
	}

	@Test
	public void editTapsTheRowAndSaveReplacesIt() throws Exception {
		int port = recorders.start("kind=DVR").httpPort();
		Recorders.store("first", "admin", "admin", port);
		Recorders.store("second", "admin", "admin", port);
		ActivityController<DeviceList> c = Robolectric.buildActivity(DeviceList.class).setup();
		// After the edit button, a tap on row 1, the second stored device, opens DeviceDetail
		// filled with that device.
		c.get().findViewById(R.id.btnDevEdit).performClick();
		Recorders.touch(Recorders.row(c.get(), 1));
		DeviceDetail detail = Robolectric.buildActivity(DeviceDetail.class, shadowOf(c.get()).getNextStartedActivity())
				.setup().get();
		assertEquals("second", text(detail, R.id.devtitle_edit));
		assertEquals("" + port, text(detail, R.id.port_edit));
		type(detail, R.id.devtitle_edit, "renamed");
		detail.findViewById(R.id.btnSave).performClick();
		assertEquals("Device updated", ShadowToast.getTextOfLatestToast());
		c.pause().stop().restart().resume();
		assertEquals("first", line(c.get(), 0, 0));
		assertEquals("renamed", line(c.get(), 1, 0));
		// The content list holds two views per device, so dividing by two gives the device count.
		// Two devices show that the edit replaced the row rather than adding one.
		assertEquals(2, ((ViewGroup) c.get().findViewById(R.id.llContentList)).getChildCount() / 2);
	}

	@Test
	public void deletePicksAndConfirms() throws Exception {
		int port = recorders.start("kind=DVR").httpPort();
		Recorders.store("keep", "admin", "admin", port);
		Recorders.store("drop", "admin", "admin", port);
		DeviceList list = Robolectric.buildActivity(DeviceList.class).setup().get();
		list.findViewById(R.id.btnDevDel).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the pick list is "drop". The main looper runs after the OK, so the confirm
		// dialog shown next is the latest one.
		shadowOf(pick).clickOnItem(1);
		pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("drop", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Device deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((ViewGroup) list.findViewById(R.id.llContentList)).getChildCount() / 2);
		assertEquals("keep", line(list, 0, 0));
	}

	@Test
	public void reorderDragsARowAndTheListFollows() throws Exception {
		int port = recorders.start("kind=DVR").httpPort();
		for (String t : new String[] { "A", "B", "C" }) {
			Recorders.store(t, "admin", "admin", port);
		}
		ActivityController<DeviceList> c = Robolectric.buildActivity(DeviceList.class).setup();
		c.get().onOptionsItemSelected(new RoboMenuItem(2));
		ActivityController<DeviceListMove> move = Robolectric.buildActivity(DeviceListMove.class,
				shadowOf(c.get()).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ListView drag = (ListView) move.get().findViewById(R.id.drag_list);
		// Child 0 of the drag list is its header, so children 1 and 3 are rows A and C.
		View from = drag.getChildAt(1), to = drag.getChildAt(3);
		// Pressing in the middle of A and releasing in the middle of C moves A from position 1 to
		// position 3. Removing A leaves header, B, C, and inserting A at 3 gives header, B, C, A,
		// so the list later shows B, C, A.
		drag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from.getTop() + from.getHeight() / 2, 0));
		drag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, to.getTop() + to.getHeight() / 2, 0));
		move.get().onBackPressed();
		// After the move screen is left, the list restarts and reads the saved order.
		c.pause().stop().restart().resume();
		assertEquals("B", line(c.get(), 0, 0));
		assertEquals("C", line(c.get(), 1, 0));
		assertEquals("A", line(c.get(), 2, 0));
	}

	@Test
	public void refreshLogsInAgain() throws Exception {
		Recorder rec = recorders.start("kind=DVR787");
		Recorders.store("old", "admin", "admin", rec.httpPort());
		DeviceList list = Robolectric.buildActivity(DeviceList.class).setup().get();
		Recorders.until("status", () -> line(list, 0, 2).equals("M-JPEG16CH DVR"));
		// With the recorder stopped, only a new login started by menu item 1 can change the status
		// to "Cannot connect".
		rec.stop();
		list.onOptionsItemSelected(new RoboMenuItem(1));
		Recorders.until("new status", () -> line(list, 0, 2).equals("Cannot connect"));
	}

	@Test
	public void tapOnThePictureFetchesItAgain() throws Exception {
		Recorder rec = recorders.start("kind=DVR");
		Recorders.store("dvr", "admin", "admin", rec.httpPort());
		DeviceList list = Robolectric.buildActivity(DeviceList.class).setup().get();
		Recorders.until("picture", () -> pictures(Recorders.row(list, 0)).size() == 1);
		Bitmap first = pictures(Recorders.row(list, 0)).get(0);
		ViewGroup preview = (ViewGroup) Recorders.row(list, 0).getChildAt(0);
		// The preview group's last child is the view tapped here. The wait needs a different
		// Bitmap object, not just one picture, to show that a new fetch happened.
		preview.getChildAt(preview.getChildCount() - 1).performClick();
		Recorders.until("new picture", () -> pictures(Recorders.row(list, 0)).size() == 1
				&& pictures(Recorders.row(list, 0)).get(0) != first);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** Row i's text line: 0 title, 1 address, 2 status. */
	private static String line(Activity list, int i, int n) {
		// Child 1 of the row is a group of text lines, and n picks one of them.
		return ((TextView) ((ViewGroup) Recorders.row(list, i).getChildAt(1)).getChildAt(n)).getText().toString();
	}

	/** The shown ImageViews of a row that hold a decoded picture rather than an icon. */
	private static List<Bitmap> pictures(View v) {
		List<Bitmap> found = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE) {
			return found;
		}
		if (v instanceof ImageView) {
			Drawable d = ((ImageView) v).getDrawable();
			// Drawables built from a resource report a positive resource id, so only decoded
			// pictures pass; hidden subtrees are skipped entirely.
			if (d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() <= 0) {
				found.add(((BitmapDrawable) d).getBitmap());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				found.addAll(pictures(((ViewGroup) v).getChildAt(i)));
			}
		}
		return found;
	}

	/** The resource of the row's single picture (the status icon). */
	private static int icon(ViewGroup row) {
		ViewGroup preview = (ViewGroup) row.getChildAt(0);
		// The icon sits in the last child of the preview group, the same view that is tapped to
		// refetch a picture.
		return shadowOf(((ImageView) preview.getChildAt(preview.getChildCount() - 1)).getDrawable()).getCreatedFromResId();
	}
}
