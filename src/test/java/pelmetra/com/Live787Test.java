package pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import recorder.Recorder;

@RunWith(RobolectricTestRunner.class)
public class Live787Test {

	@Rule
	public Recorders recorders = new Recorders();

	@Test
	public void showsPictureAndInfoAndChannelAndSplitButtonsChangeTheView() throws Exception {
		Recorder r = recorders.start("kind=DVR787");
		Recorders.store("Old", "admin", "admin", r.httpPort());
		DeviceList list = Robolectric.buildActivity(DeviceList.class).setup().get();
		// the row's status text: its info column's third line
		TextView status = (TextView) ((ViewGroup) ((ViewGroup) Recorders.row(list, 0)).getChildAt(1)).getChildAt(2);
		Recorders.until("row status", () -> status.getText().toString().equals("M-JPEG16CH DVR"));
		Recorders.touch(Recorders.row(list, 0));
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(LiveLogin.class.getName(), next.getComponent().getClassName());

		LiveLogin login = Robolectric.buildActivity(LiveLogin.class, next).setup().get();
		ActivityController<Live787> live = Recorders.next(login, Live787.class);
		Live787 a = live.get();
		ImageView view = (ImageView) a.findViewById(R.id.ivLive787View);
		Recorders.until("16 split", () -> shows(view, 300, 20, 4) && shows(view, 300, 200, 16));
		a.findViewById(R.id.ivDevInfo787).performClick();
		assertEquals("320 x 240", text(a, R.id.tv787StreamInfoReso));
		assertEquals("BEST", text(a, R.id.tv787StreamInfoQual));
		assertEquals("5", text(a, R.id.tv787StreamInfoRate));
		assertEquals("1", text(a, R.id.tv787StreamInfoUser));
		LocalDateTime t = LocalDateTime.parse(text(a, R.id.tv787StreamInfoTime), DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"));
		assertTrue(Math.abs(Duration.between(t, LocalDateTime.now()).getSeconds()) < 30);

		a.findViewById(R.id.ivDvrCh787).performClick();
		Recorders.touch(a.findViewById(R.id.btn787Ch3));
		assertEquals("3", r.state("display"));
		assertTrue(r.requests().get(r.requests().size() - 1).contains("code=2&value=0"));
		Recorders.until("channel 3", () -> shows(view, 300, 20, 3) && shows(view, 300, 200, 3));

		a.findViewById(R.id.ivDvrCh787).performClick();
		Recorders.touch(a.findViewById(R.id.btn787Cut4));
		assertEquals("1 2 3 4", r.state("display"));
		Recorders.until("4 split", () -> shows(view, 300, 20, 2) && shows(view, 300, 200, 4));

		// after destroy the native stream thread hands no more frames to GetBitstrm (which logs each)
		live.pause().stop().destroy();
		int frames = ShadowLog.getLogsForTag("Avery").size();
		Thread.sleep(600);
		assertEquals(frames, ShadowLog.getLogsForTag("Avery").size());
	}

	private static String text(Live787 a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Whether the shown picture has channel ch's colour (as the recorder draws it) at x, y. */
	private static boolean shows(ImageView view, int x, int y, int ch) {
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		return LiveTest.channel(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y)) == ch;
	}
}
