/*
 * Runs the IVS screen end to end against a DVR holding five IVS entries. It checks the list and
 * chart for channel 1, then for channel 2, the previous year, the current year again and a second
 * event type, reading the counts at month indexes after each switch.
 */
package pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import recorder.Recorder;

@RunWith(RobolectricTestRunner.class)
public class IvsListTest {

	@Rule
	public Recorders recorders = new Recorders();

	@Test
	public void showsCountsOfChannelAndEventPagesYearsAndChoosesChannelAndEvent() throws Exception {
		int year = PelmetraLib.getThisYear();
		// Each entry gives a date, a channel, an event and a count. The two third-month entries
		// for channel 1, event 0 add to 12, and the fifth entry lies in the previous year.
		Recorder r = recorders.start("kind=DVR", "ivs.1=" + year + "/03/02,1,0,7", "ivs.2=" + year + "/03/20,1,0,5",
				"ivs.3=" + year + "/05/10,2,0,4", "ivs.4=" + year + "/05/10,2,1,9", "ivs.5=" + (year - 1) + "/07/01,2,0,6");
		Recorders.store("Shop", "admin", "admin", r.httpPort());
		final DeviceList list = Robolectric.buildActivity(DeviceList.class).setup().get();
		// Waiting for the Video.cgi request makes sure the row has logged in before the IVS button
		// is used.
		Recorders.until("login", () -> r.requests().stream().anyMatch(q -> q.contains("Video.cgi")));
		list.findViewById(R.id.btnDevIvs).performClick();
		Recorders.touch(Recorders.row(list, 0));
		IVS_List ivs = Recorders.next(list, IVS_List.class).get();
		ListView rows = (ListView) ivs.findViewById(R.id.lvIvsList);
		// One row per month, with index 2 holding the summed third month.
		assertEquals(12, rows.getAdapter().getCount());
		assertEquals("12", ((java.util.Map<?, ?>) rows.getAdapter().getItem(2)).get("tvListTitle2").toString());
		assertEquals(12, IVS_View.IvsCount[2]);
		assertTrue(((TextView) ivs.findViewById(R.id.tvIvsTitle)).getText().toString().startsWith(year + " - CH1"));

		ivs.findViewById(R.id.btnIvsCH).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Channel 2, event 0 has 4 in the fifth month and nothing in the third, and the last
		// request must name channel 2.
		Recorders.until("CH2 counts", () -> IVS_View.IvsCount[4] == 4);
		assertEquals(0, IVS_View.IvsCount[2]);
		assertTrue(r.requests().get(r.requests().size() - 1).contains("channel=2"));

		ivs.findViewById(R.id.btnIvsBackward).performClick();
		// In the previous year, channel 2, event 0 has only the seventh-month entry, so index 4
		// drops to 0.
		Recorders.until("last year's counts", () -> IVS_View.IvsCount[6] == 6);
		assertEquals(0, IVS_View.IvsCount[4]);
		assertTrue(((TextView) ivs.findViewById(R.id.tvIvsTitle)).getText().toString().startsWith((year - 1) + " - CH2"));
		ivs.findViewById(R.id.btnIvsForward).performClick();
		Recorders.until("this year's counts", () -> IVS_View.IvsCount[4] == 4);
		ivs.findViewById(R.id.btnIvsEvent).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Event 1 on channel 2 has 9 in the fifth month, shown both in the chart and in the list
		// row.
		Recorders.until("other event's counts", () -> IVS_View.IvsCount[4] == 9);
		assertEquals("9", ((java.util.Map<?, ?>) rows.getAdapter().getItem(4)).get("tvListTitle2").toString());
	}
}
