/*
 * Drives the playback screens against a local recorder that each test starts with its own
 * settings. The device list opens the recording list, which queries the recorder's recording list
 * page by page. A row tap or the search screen then opens the player, which downloads
 * /stub/playback and shows its frames. Queries and downloads finish on background threads, so the
 * tests poll the main looper with Recorders.until. Assertions read the recorder's logged request
 * paths to check what the app asked for. The static VideoPort and VideoURI fields are pointed at a
 * delaying relay to test leaving a screen mid-request.
 */
package pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import recorder.Recorder;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/**
	 * Every recorder started through this rule is stopped after the test, which closes its
	 * listening and open sockets.
	 */
	@Rule
	public Recorders recorders = new Recorders();

	/** Device list, Playback button, tap on the device: the recording list. */
	private static ActivityController<PlaybackList> openList(Recorder r) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // an SD card
		Recorders.store("Shop", "admin", "admin", r.httpPort());
		DeviceList devices = Robolectric.buildActivity(DeviceList.class).setup().get();
		// The device list logs in on its own. The Playback button is pressed only after the
		// recorder has logged a Video.cgi request, which is taken as the sign that this is done.
		Recorders.until("login", () -> r.requests().stream().anyMatch(q -> q.contains("Video.cgi")));
		devices.findViewById(R.id.btnDevPB).performClick();
		// Row 0 is the single stored device, and next fails unless the screen it starts is
		// PlaybackList.
		Recorders.touch(Recorders.row(devices, 0));
		return Recorders.next(devices, PlaybackList.class);
	}

	private static String row(PlaybackList list, int i) {
		// Each adapter item is a map whose two titles hold the start time and the channel, so a
		// row reads like "10:12:00 1", with "--" for an all-channel recording.
		Map<?, ?> item = (Map<?, ?>) ((ListView) list.findViewById(R.id.lvPlaybackList)).getAdapter().getItem(i);
		return item.get("tvListTitle1") + " " + item.get("tvListTitle2");
	}

	private static int rows(PlaybackList list) {
		return ((ListView) list.findViewById(R.id.lvPlaybackList)).getAdapter().getCount();
	}

	private static String last(Recorder r) {
		// The recorder logs each request's path and query in arrival order, so the last entry is
		// the newest query; an empty log makes get(-1) throw.
		return r.requests().get(r.requests().size() - 1);
	}

	private static String text(PlaybackSearch search, int id) {
		return ((TextView) search.findViewById(id)).getText().toString();
	}

	private static String text(PlaybackView view) {
		return ((TextView) view.findViewById(R.id.tvPlaybackTime)).getText().toString();
	}

	private static int status(PlaybackView view) {
		// getCreatedFromResId gives the drawable resource the status icon was loaded from, so it
		// can be compared with R.drawable ids.
		return shadowOf(((ImageView) view.findViewById(R.id.ivPbStatus)).getDrawable()).getCreatedFromResId();
	}

	/** The decoded picture at (10, 10), read as the native's RGBA bytes, has the recorder's colour of channel ch. */
	private static void assertChannelPicture(PlaybackView view, int ch) {
		ImageView picture = (ImageView) view.findViewById(R.id.ivPlaybackView);
		Recorders.until("picture", () -> picture.getDrawable() != null); // the time is shown just before it
		// The recorder fills each channel's picture with its own hue, and (10, 10) lies clear of
		// the digits, aim marker and outline drawn over it.
		assertEquals(ch, LiveTest.channel(((BitmapDrawable) picture.getDrawable()).getBitmap(), 10, 10));
	}

	/** A slow network: takes one connection and relays it to the recorder's port only once go counts down. */
	private static class Slow extends Thread {
		/**
		 * Port 0 takes a free loopback port with a backlog of 1, and the test reads it back
		 * through getLocalPort.
		 */
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final CountDownLatch go = new CountDownLatch(1);
		final int to;
		/**
		 * volatile, so the test thread polling it sees the relay thread's write.
		 */
		volatile boolean connected;

		Slow(int to) throws IOException {
			this.to = to;
			setDaemon(true);
			// As a daemon, a relay still blocked on accept or await does not hold the JVM open.
			start();
		}

		@Override
		public void run() {
			// The recorder connection is opened right after accept, so connected means both ends
			// are up. The three resources close in reverse order when the recorder-to-app copy
			// ends.
			try (ServerSocket s = server; Socket app = s.accept(); Socket rec = new Socket(InetAddress.getLoopbackAddress(), to)) {
				connected = true;
				// Both sockets stay idle until the test counts go down, so the app's request goes
				// unanswered in the meantime.
				go.await();
				// App-to-recorder bytes go on a second thread while this one copies the answer
				// back. The recorder closes after each answer, which ends this copy and closes all
				// three sockets.
				new Thread(() -> copy(app, rec)).start();
				copy(rec, app);
			} catch (Exception e) {
			}
		}

		private static void copy(Socket from, Socket to) {
			try {
				// Copies until end of stream; an IOException, as when the other side is already
				// closed, just ends the copy.
				from.getInputStream().transferTo(to.getOutputStream());
			} catch (IOException e) {
			}
		}
	}

	/** Waits until the tasks started so far have ended (they run one at a time) and the main thread took their results. */
	private static void tasksEnded() {
		CountDownLatch ended = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in submission order, so this countdown runs
		// only after every task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
		Recorders.until("the tasks' end", () -> ended.getCount() == 0);
		// AsyncTask posts its results to the main looper, so the looper is idled once more to
		// deliver them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsByEventTypePagesAndStartsAtChosenTime() throws Exception {
		// Fifteen settings: the kind, the offered event types, twelve manual recordings and one
		// event recording.
		String[] s = new String[15];
		s[0] = "kind=DVR";
		s[1] = "events=MR,ER,MT"; // the list opens on manual recordings
		for (int i = 1; i <= 12; i++) {
			// Recording i starts at 10:i, lasts 5 s and is on channel i % 4 + 1, so i = 12 gives
			// channel 1 and i = 3 gives channel 4.
			s[i + 1] = String.format("rec.%d=2025/03/01 10:%02d:00,2025/03/01 10:%02d:05,%d,MR", i, i, i, i % 4 + 1);
		}
		s[14] = "rec.13=2025/03/01 09:00:00,2025/03/01 09:01:00,2,ER";
		Recorder r = recorders.start(s);
		ActivityController<PlaybackList> c = openList(r);
		PlaybackList list = c.get();
		ViewGroup btns = (ViewGroup) list.findViewById(R.id.llEventBtns);
		assertEquals(R.drawable.device_pblist_mr_e, shadowOf(btns.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.device_pblist_er, shadowOf(btns.getChildAt(1).getBackground()).getCreatedFromResId());
		// A page holds ten rows, newest first, so the first page runs from 10:12 down to 10:03.
		assertEquals(10, rows(list));
		assertEquals("2025/03/01 10:12:00 1", row(list, 0));
		assertEquals("2025/03/01 10:03:00 4", row(list, 9));

		btns.getChildAt(3).performClick(); // backward
		// Backward moves the recorder's cursor one page on, which leaves only the two oldest,
		// 10:02 and 10:01.
		Recorders.until("older page", () -> rows(list) == 2);
		assertTrue(last(r).contains("command=backward&list_type=Manual&id="));
		assertEquals("2025/03/01 10:01:00 2", row(list, 1));
		assertEquals(list.getString(R.string.manual), ((TextView) list.findViewById(R.id.tvEventTypeTitle)).getText());
		btns.getChildAt(4).performClick(); // forward
		// Forward moves the same cursor back to page 0.
		Recorders.until("newer page", () -> rows(list) == 10);
		assertTrue(last(r).contains("command=forward"));

		list.findViewById(R.id.ivStartTime).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		PlaybackStartTime start = Robolectric.buildActivity(PlaybackStartTime.class, next).setup().get();
		start.findViewById(R.id.tvStartDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 2 is March.
		date.updateDate(2025, 2, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		start.findViewById(R.id.tvStartTime).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(10, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		start.findViewById(R.id.btnApply).performClick();
		assertTrue(start.isFinishing());
		// Cycling the list through stop and restart, as when the start-time screen closes, makes
		// it query again from the chosen time.
		c.pause().stop().restart().start().resume();
		// Only recordings starting at or before 10:05 match: 10:01 to 10:05, five rows.
		Recorders.until("list from 10:05", () -> rows(list) == 5);
		// The start time is sent as space-separated fields, URL-encoded as %20.
		assertTrue(last(r).contains("command=latest&list_type=Manual&start_time=2025%2003%2001%2010%2005%2000"));
		assertEquals("2025/03/01 10:05:00 2", row(list, 0));
		btns.getChildAt(1).performClick(); // ER
		// ER is asked for as list_type PIR,Alarm, which the recorder maps to its ER recordings.
		// The 10:05 start time is kept, and 09:00 falls before it.
		Recorders.until("event list", () -> rows(list) == 1);
		assertEquals("2025/03/01 09:00:00 2", row(list, 0));
		assertTrue(last(r).contains("command=latest&list_type=PIR,Alarm&start_time=2025%2003%2001%2010%2005%2000"));
		assertEquals(list.getString(R.string.event), ((TextView) list.findViewById(R.id.tvEventTypeTitle)).getText());

		c.pause().stop().destroy();
	}

	@Test
	public void searchesChannelOfAllChannelRecordingAndPlaysIt() throws Exception {
		// Channel -1 makes the one recording cover every channel.
		Recorder r = recorders.start("kind=DVR", "rec.1=2025/03/01 11:00:00,2025/03/01 11:00:04,-1,ER");
		ActivityController<PlaybackList> c = openList(r);
		assertEquals("2025/03/01 11:00:00 --", row(c.get(), 0));
		shadowOf(((ListView) c.get().findViewById(R.id.lvPlaybackList))).performItemClick(0);
		ActivityController<PlaybackSearch> sc = Robolectric.buildActivity(PlaybackSearch.class,
				shadowOf(c.get()).getNextStartedActivity()).setup();
		PlaybackSearch search = sc.get();
		// The search screen opens on channel 1 and spans from the recording's start to three
		// minutes later.
		assertEquals("CH1 2025/03/01 11:00:00 2025/03/01 11:03:00", text(search, R.id.tvChannel) + " "
				+ text(search, R.id.tvStartDate) + " " + text(search, R.id.tvStartTime) + " "
				+ text(search, R.id.tvEndDate) + " " + text(search, R.id.tvEndTime));
		search.findViewById(R.id.tvChannel).performClick();
		// Item 2 of the channel dialog is the third channel.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("CH3", text(search, R.id.tvChannel));
		search.findViewById(R.id.btnPlay).performClick();

		ActivityController<PlaybackView> pc = Robolectric.buildActivity(PlaybackView.class,
				shadowOf(search).getNextStartedActivity()).setup();
		Recorders.until("first frame", () -> text(pc.get()).startsWith("2025/03/01 11:00:0"));
		// ch is a bit mask with bit c-1 for channel c, so 4 asks for channel 3 only. The start is
		// three seconds before the recording.
		assertTrue(r.requests().contains("/stub/playback?ch=4&start=20250301105957&end=20250301110300"));
		assertChannelPicture(pc.get(), 3);
		File download = new File(Environment.getExternalStorageDirectory(), "EagleEyes/backup/temp.avc");
		assertTrue(download.exists());
		pc.pause().stop().destroy();
		assertFalse(download.exists()); // not saved: removed on leaving
		sc.pause().stop().destroy();
		c.pause().stop().destroy();
	}

	@Test
	public void playsPausesStepsSeeksWithAudioAndSavesTheDownload() throws Exception {
		Recorder r = recorders.start("kind=DVR", "rec.1=2025/03/01 10:00:00,2025/03/01 10:00:06,2,ER");
		ActivityController<PlaybackList> c = openList(r);
		shadowOf(((ListView) c.get().findViewById(R.id.lvPlaybackList))).performItemClick(0);
		ActivityController<PlaybackView> pc = Robolectric.buildActivity(PlaybackView.class,
				shadowOf(c.get()).getNextStartedActivity()).setup();
		PlaybackView view = pc.get();
		Recorders.until("first frame", () -> text(view).startsWith("2025/03/01 10:00:0"));
		// Mask 2 is channel 2. The recorder answers with a frame and one second of audio for each
		// of the six recorded seconds, 10:00:00 to 10:00:05.
		assertTrue(r.requests().contains("/stub/playback?ch=2&start=20250301095957&end=20250301100300"));
		assertChannelPicture(view, 2);
		SeekBar bar = (SeekBar) view.findViewById(R.id.sbPbSeekBar);
		// Secondary progress shows how much of the download has arrived, and 100 means all of it.
		Recorders.until("download end", () -> bar.getSecondaryProgress() == 100);

		view.findViewById(R.id.ivPbViewPause).performClick();
		assertEquals(R.drawable.pbv_status_pause, status(view));
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f; // its middle
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));
		// With six recorded seconds, the middle of the track lands on the fourth, 10:00:03.
		Recorders.until("seek to the middle", () -> text(view).equals("2025/03/01 10:00:03"));
		view.findViewById(R.id.ivPbViewFast).performClick(); // one step while paused
		Recorders.until("step forward", () -> text(view).equals("2025/03/01 10:00:04"));
		view.findViewById(R.id.ivPbViewRewind).performClick();
		Recorders.until("step back", () -> text(view).equals("2025/03/01 10:00:03"));

		final List<byte[]> played = new ArrayList<byte[]>();
		// The shadow hands each block written to an AudioTrack to this listener, so played grows
		// only while audio is on.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
		assertEquals(View.VISIBLE, view.findViewById(R.id.ivPBAudio).getVisibility());
		view.findViewById(R.id.ivPBAudio).performClick();
		view.findViewById(R.id.ivPbViewPlay).performClick();
		view.findViewById(R.id.ivPbViewFast).performClick();
		assertEquals(R.drawable.pbv_status_fast, status(view));
		// Fast play stops on the last frame, 10:00:05, and the status icon turns to stop.
		Recorders.until("end of the recording", () -> status(view) == R.drawable.pbv_status_stop);
		assertEquals("2025/03/01 10:00:05", text(view));
		assertTrue(played.size() > 0);

		view.findViewById(R.id.ivPbViewRewind).performClick();
		view.findViewById(R.id.ivPbViewRewind).performClick();
		// Two rewind presses in a row select double-speed rewind.
		assertEquals(R.drawable.pbv_status_rewind_2x, status(view));
		Recorders.until("rewound to the start", () -> status(view) == R.drawable.pbv_status_stop);
		assertEquals("2025/03/01 10:00:00", text(view));

		View setTo = view.findViewById(R.id.ivPbViewSetTo);
		setTo.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Save
		assertFalse(setTo.isEnabled());
		pc.pause().stop().destroy();
		c.pause().stop().destroy();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "EagleEyes/backup/temp.avc").exists()); // saved: kept
	}

	@Test
	public void leavingWhileTheRecorderIsSlowLeavesNoDownloadNorAlertBehind() throws Exception {
		Recorder r = recorders.start("kind=DVR", "rec.1=2025/03/01 10:00:00,2025/03/01 10:00:06,2,ER");
		ActivityController<PlaybackList> c = openList(r);
		shadowOf(((ListView) c.get().findViewById(R.id.lvPlaybackList))).performItemClick(0);
		// The relay forwards to the real recorder, so once it is released the download would
		// succeed.
		Slow slow = new Slow(r.httpPort());
		// VideoPort is static, so the player built next connects to the relay.
		PlaybackView.VideoPort = slow.server.getLocalPort(); // the download's connection waits
		ActivityController<PlaybackView> pc = Robolectric.buildActivity(PlaybackView.class,
				shadowOf(c.get()).getNextStartedActivity()).setup();
		// connected means the app's socket has been accepted and is being held, so destroy happens
		// mid-download.
		Recorders.until("connecting", () -> slow.connected);
		pc.pause().stop().destroy(); // left while connecting
		slow.go.countDown();
		// Releasing the relay lets the abandoned task run on. tasksEnded waits for it and its
		// result before the file is checked.
		tasksEnded();
		assertFalse(new File(Environment.getExternalStorageDirectory(), "EagleEyes/backup/temp.avc").exists()); // stopped and removed

		Slow slowList = new Slow(r.httpPort());
		// VideoURI is static as well, in host:port form, so the list's next query goes through
		// this relay.
		PlaybackList.VideoURI = "127.0.0.1:" + slowList.server.getLocalPort(); // the next query waits
		((ViewGroup) c.get().findViewById(R.id.llEventBtns)).getChildAt(0).performClick();
		c.pause().stop().destroy(); // left while querying
		slowList.go.countDown();
		tasksEnded();
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no alert on the closed list
	}
}
