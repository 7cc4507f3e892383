package pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import recorder.Recorder;

/** The live screen's controls: microphone, PTZ and the camera's settings. */
@RunWith(RobolectricTestRunner.class)
public class LiveControlsTest {

	@Rule
	public Recorders recorders = new Recorders();

	/** A press held past the long-press time, then released. */
	static void longPress(View v) {
		assertTrue(v.isShown());
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** A finger on the bar, through the screen: down at one point, moved to and lifted at another (fractions of its width). */
	static void slide(Live live, SeekBar bar, float from, float to) {
		Recorders.until("bar laid out", () -> bar.getWidth() > 200);
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		float y = at[1] + bar.getHeight() / 2f, x0 = at[0] + bar.getWidth() * from, x1 = at[0] + bar.getWidth() * to;
		View screen = live.getWindow().getDecorView();
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; from != to && i <= 4; i++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x1, y, 0));
	}

	/** A slide to the bar's right end, then a lone tap near its left: the recorder takes the level that the bar shows. */
	static void setLevel(Live live, int bar, Recorder r, String key) {
		SeekBar level = (SeekBar) live.findViewById(bar);
		slide(live, level, 0.2f, 0.99f);
		LiveTest.until(r, key, "" + level.getMax());
		slide(live, level, 0.3f, 0.3f);
		assertTrue(level.getProgress() > 0 && level.getProgress() < 50);
		LiveTest.until(r, key, "" + level.getProgress());
	}

	@Test
	public void microphoneTalksToTheRecorder() throws Exception {
		Recorder r = recorders.start("kind=IPCAM");
		ActivityController<Live> c = LiveTest.live(r, false);
		LiveTest.press(c.get(), 2002);
		Recorders.until("talking", () -> "ON".equals(r.state("mic")) && Long.parseLong(r.state("mic.bytes")) > 1000);
		assertTrue(r.requests().stream().anyMatch(q -> q.startsWith("/cgi-bin/supervisor/Audio.cgi?action=transmit")));
		LiveTest.press(c.get(), 2002, r, "mic", "OFF");
		LiveTest.close(c);
	}

	/** Talk pressed while the recorder is not reachable yet: the microphone reaches it once it answers. */
	@Test
	public void microphoneReachesARecorderThatWasDownWhenTalkStarted() throws Exception {
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = free.getLocalPort();
		free.close();
		LiveMicrophone mic = new LiveMicrophone("127.0.0.1:" + port, Base64.getEncoder().encodeToString("admin:admin".getBytes()), false);
		Thread talk = new Thread(mic);
		talk.start();
		Thread.sleep(300);
		Recorder r = recorders.start("kind=IPCAM", "http.port=" + port);
		Recorders.until("talking", () -> "ON".equals(r.state("mic")) && Long.parseLong(r.state("mic.bytes")) > 1000);
		mic.stopMicRecord();
		talk.join();
		LiveTest.until(r, "mic", "OFF");
	}

	@Test
	public void ptzSteersAnIpCameraAndADvrChannelsCamera() throws Exception {
		Recorder r = recorders.start("kind=IPCAM");
		ActivityController<Live> c = LiveTest.live(r, false);
		Live live = c.get();
		LiveTest.press(live, 2009, r, "dptz", "ON");
		Recorders.until("DPTZ on in the app", () -> ((boolean[]) ReflectionHelpers.getField(live, "myPtzDPTZOn"))[0]);
		View view = live.findViewById(R.id.myCustomSurface);
		RectF at = ReflectionHelpers.getField(live, "rectf");
		float x = at.centerX(), y = at.centerY();
		String step = "-" + PelmetraLib.pref_turbo_step;
		LiveTest.finger(view, x, y, MotionEvent.ACTION_MOVE, x + 60, y);
		LiveTest.until(r, "pan", step);
		LiveTest.finger(view, x, y, MotionEvent.ACTION_MOVE, x, y - 60);
		LiveTest.until(r, "tilt", step);
		LiveTest.press(live, 2011, r, "zoom", "2");
		LiveTest.press(live, 2017, r, "focus", "-1");
		LiveTest.press(live, 2018, r, "focus", "0");

		LiveTest.press(live, 2012);
		longPress(live.findViewById(R.id.btnPtzPreset1));
		LiveTest.until(r, "preset.1.1", step + "," + step + ",2");
		LiveTest.press(live, 2010, r, "zoom", "1");
		LiveTest.press(live, 2012);
		LiveTest.press(live, R.id.btnPtzPreset1, r, "zoom", "2");

		LiveTest.press(live, 2013, r, "autopan", "ON");
		LiveTest.press(live, 2006, r, "tracking", "ON");

		LiveTest.finger(view, x + 30, y + 20, MotionEvent.ACTION_UP, x + 30, y + 20);
		LiveTest.finger(view, x + 30, y + 20, MotionEvent.ACTION_UP, x + 30, y + 20);
		Recorders.until("hot point", () -> r.state("hotpoint") != null);
		LiveTest.until(r, "roi", "ON");
		LiveTest.press(live, 2020, r, "roi", "OFF");

		LiveTest.press(live, 2007, r, "zoom", "10");
		LiveTest.press(live, 2008, r, "zoom", "20");
		LiveTest.close(c);

		Recorder d = recorders.start("kind=DVR");
		c = LiveTest.live(d, false);
		Live dvr = c.get();
		LiveTest.choose(dvr, R.id.btnCh1);
		Recorders.until("PTZ buttons", () -> dvr.findViewById(2011).isShown());
		view = dvr.findViewById(R.id.myCustomSurface);
		LiveTest.finger(view, x, y, MotionEvent.ACTION_MOVE, x + 60, y);
		LiveTest.until(d, "pan", step);
		LiveTest.press(dvr, 2011, d, "zoom", "2");
		at = ReflectionHelpers.getField(dvr, "rectf");
		LiveTest.finger(view, at.left + 36, at.top + 36, MotionEvent.ACTION_UP, at.left + 36, at.top + 36);
		LiveTest.until(d, "hotpoint", "1,1");
		assertTrue(d.requests().stream().allMatch(q -> !q.contains("Serial.cgi") || q.contains("device=SLAVE&channel=1&")));
		LiveTest.close(c);
	}

	@Test
	public void cameraControlsSetTheRecorder() throws Exception {
		Recorder r = recorders.start("kind=IPCAM");
		ActivityController<Live> c = LiveTest.live(r, false);
		Live live = c.get();
		longPress(live.findViewById(2005));
		LiveTest.until(r, "led.auto", "ON");
		LiveTest.press(live, 2005);
		setLevel(live, R.id.sbBbarLED, r, "led");
		live.onBackPressed();
		Recorders.until("LED bar closed", () -> live.findViewById(R.id.hsvBbarBtns).getVisibility() == View.VISIBLE);
		LiveTest.press(live, 2023);
		setLevel(live, R.id.sbBbarShutter, r, "shutter");
		// LED and shutter frames, 07 D0 01 55 4C CF|D2 LEVEL SUM 1 32: SUM is the low byte of D0 + ... + LEVEL
		for (String q : r.requests()) {
			if (q.contains("data=07%20D0%2001%2055%204C")) {
				String[] b = q.replaceAll(".*data=|&.*", "").split("%20");
				int sum = 0;
				for (int i = 1; i < 7; i++) {
					sum += Integer.parseInt(b[i], 16);
				}
				assertEquals(q, sum & 0xFF, Integer.parseInt(b[7], 16));
			}
		}
		live.onBackPressed();
		Recorders.until("shutter bar closed", () -> live.findViewById(R.id.hsvBbarBtns).getVisibility() == View.VISIBLE);

		LiveTest.press(live, 2004, r, "ir", "2");
		LiveTest.press(live, 2014, r, "face", "ENABLE");
		LiveTest.press(live, 2019, r, "alarmout", "1");
		LiveTest.press(live, 2022, r, "record", "ON");
		LiveTest.press(live, 2021, r, "privacy", "ON");
		Recorders.until("covered picture", () -> LiveTest.channel(LiveTest.tile(live, 0), 300, 10) == 0);
		LiveTest.close(c);

		Recorder s = recorders.start("kind=IPCAM", "features=SlowShutter");
		c = LiveTest.live(s, false);
		LiveTest.press(c.get(), 2016, s, "slowshutter", "1");
		LiveTest.press(c.get(), 2015);
		LiveTest.press(c.get(), 2015, s, "slowshutter", "-1");
		LiveTest.close(c);
	}
}
