/*
 * Tests the LAN search path that starts from DeviceDetail. A DVR answering the search on a local
 * port is found and listed, and its form fills DeviceDetail. Static IP, DHCP and PPPoE settings
 * are applied to the recorder, and bad form fields are named one by one without anything being
 * sent. A stored device whose address changed is found again by its MAC when its picture is
 * tapped.
 */
package pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import recorder.Recorder;

@RunWith(RobolectricTestRunner.class)
public class LanSearchTest {

	/**
	 * The MAC the recorder is started with, checked against the list row, the form and the stored
	 * device.
	 */
	private static final String MAC = "02:00:00:00:00:0A";

	@Rule
	public Recorders recorders = new Recorders();

	private Recorder recorder;
	private DeviceDetail detail;
	private DeviceSearch search;
	private ListView rows;

	/** A DVR answering the LAN search, then DeviceList's add button, DeviceDetail's search button and the search. */
	private void search() throws Exception {
		recorder = recorders.start("kind=DVR", "search.port=19700", "mac=" + MAC);
		DeviceList list = Robolectric.buildActivity(DeviceList.class).setup().get();
		list.findViewById(R.id.btnDevAdd2).performClick();
		detail = Robolectric.buildActivity(DeviceDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.btnDeviceSearch).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(DeviceSearch.class.getName(), next.getComponent().getClassName());
		search = Robolectric.buildActivity(DeviceSearch.class, next).setup().get();
		rows = (ListView) search.findViewById(R.id.lvSearchList);
		// the search waits a second for answers, off the main thread: no turn of the main looper takes that long
		long[] last = { System.nanoTime() }, slowest = { 0 };
		Recorders.until("search", () -> {
			slowest[0] = Math.max(slowest[0], System.nanoTime() - last[0]);
			last[0] = System.nanoTime();
			return rows.getAdapter() != null;
		});
		assertTrue("main thread held " + slowest[0] / 1000000 + " ms", slowest[0] < 1000000000L);
	}

	/** Taps the first found recorder: its DeviceSearchForm. */
	private DeviceSearchForm form() {
		// Clicking the first row starts DeviceSearchForm, which is built here from the started
		// intent.
		rows.performItemClick(null, 0, 0);
		return Robolectric.buildActivity(DeviceSearchForm.class, shadowOf(search).getNextStartedActivity()).setup().get();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void type(DeviceSearchForm form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** Chooses "Local IP" in the form's DDNS or local IP question. */
	private static void localIp() {
		Recorders.until("address choice", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The negative button of that question is the "Local IP" answer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void foundRecorderIsListedAndOkFillsDeviceDetail() throws Exception {
		search();
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		// The row shows the recorder's address and HTTP port, then its type with channel count and
		// the MAC.
		assertEquals("127.0.0.1:" + recorder.httpPort(), text(row.findViewById(R.id.search_item1)));
		assertEquals("DVR(4CH) " + MAC, text(row.findViewById(R.id.search_item2)));

		DeviceSearchForm form = form();
		assertEquals(MAC, text(form.findViewById(R.id.tvSearchMAC)));
		form.findViewById(R.id.ivSearchOK).performClick();
		localIp();
		// Waiting until the form finishes makes sure its result has reached DeviceDetail before
		// the fields are read.
		Recorders.until("back to DeviceDetail", form::isFinishing);
		assertEquals("127.0.0.1", text(detail.findViewById(R.id.ip_edit)));
		assertEquals("" + recorder.httpPort(), text(detail.findViewById(R.id.port_edit)));
		assertEquals("admin", text(detail.findViewById(R.id.username_edit)));
		assertEquals("admin", text(detail.findViewById(R.id.password_edit)));
	}

	@Test
	public void staticIpThenDhcpAreAppliedAfterPortMappingAndRecorderAnswersThere() throws Exception {
		search();
		DeviceSearchForm form = form();
		type(form, R.id.etSearchIPAdd, "127.0.0.2");
		type(form, R.id.etSearchGateway, "127.0.0.254");
		form.findViewById(R.id.btnSearchApply).performClick();
		Recorders.until("port mapping done", () -> text(form.findViewById(R.id.tvSearchStatus)).equals("Done"));
		// Exactly two "SEARCH cmd=27" requests must reach the recorder before the status reads
		// Done; the recorder's state then holds the static address and gateway.
		assertEquals(2, recorder.requests().stream().filter(q -> q.equals("SEARCH cmd=27")).count());
		assertEquals("STATIC", recorder.state("network"));
		assertEquals("127.0.0.2", recorder.state("ip"));
		assertEquals("127.0.0.254", recorder.state("gateway"));
		localIp();
		Recorders.until("back to DeviceDetail", form::isFinishing);
		assertEquals("127.0.0.2", text(detail.findViewById(R.id.ip_edit)));

		// Probing the type again must reach the recorder at its new address and ask for
		// Capability.cgi.
		detail.findViewById(R.id.btnGetType).performClick();
		Recorders.until("type from the new address", () -> text(detail.findViewById(R.id.tvGetType)).endsWith("4CH DVR")
				&& recorder.requests().stream().anyMatch(q -> q.contains("Capability.cgi")));

		DeviceSearchForm dhcp = form();
		dhcp.findViewById(R.id.tvNetworkType).performClick();
		// Item 2 of the network type list is DHCP, which hides the IP address field.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(View.GONE, dhcp.findViewById(R.id.llSearchIPAdd).getVisibility());
		// Bound and closed at once, the port is free for the recorder to move to.
		ServerSocket free = new ServerSocket(0);
		free.close();
		type(dhcp, R.id.etSearchPort, "" + free.getLocalPort());
		dhcp.findViewById(R.id.btnSearchApply).performClick();
		Recorders.until("back to DeviceDetail", dhcp::isFinishing);
		assertEquals("DHCP", recorder.state("network"));
		assertEquals("done", recorder.state("portmap"));
		assertEquals("127.0.0.1", text(detail.findViewById(R.id.ip_edit)));
		assertEquals("" + free.getLocalPort(), text(detail.findViewById(R.id.port_edit)));

		detail.findViewById(R.id.btnGetType).performClick();
		Recorders.until("type from the DDNS address and new port", () -> text(detail.findViewById(R.id.tvGetType))
				.endsWith("4CH DVR"));
		assertFalse("reached only through the MAC search", recorder.requests().contains("SEARCH cmd=29"));
	}

	@Test
	public void pppoeIsApplied() throws Exception {
		search();
		// a form left with its back arrow leaves the search's library working for the next one
		rows.performItemClick(null, 0, 0);
		ActivityController<DeviceSearchForm> left = Robolectric.buildActivity(DeviceSearchForm.class,
				shadowOf(search).getNextStartedActivity()).setup();
		// The back arrow followed by a full lifecycle end must leave the next form from the same
		// search working.
		left.get().findViewById(R.id.ivSearchBack).performClick();
		left.pause().stop().destroy();
		DeviceSearchForm form = form();
		form.findViewById(R.id.tvNetworkType).performClick();
		// Item 1 of the network type list is PPPoE, which asks for a user name and password.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(form, R.id.etSPPPoEUserName, "isp-user");
		type(form, R.id.etSPPPoEPassword, "isp-pass");
		form.findViewById(R.id.btnSearchApply).performClick();
		localIp();
		Recorders.until("back to DeviceDetail", form::isFinishing);
		assertEquals("PPPOE", recorder.state("network"));
		assertEquals("isp-user", recorder.state("pppoe.user"));
		assertEquals("isp-pass", recorder.state("pppoe.pass"));
	}

	@Test
	public void badFieldsAreNamedAndNothingIsSent() throws Exception {
		search();
		DeviceSearchForm form = form();
		int[] fields = { R.id.etSearchIPAdd, R.id.etSearchNetmask, R.id.etSearchGateway, R.id.etSearchPort,
				R.id.etSearchUserName, R.id.etSearchPassword, R.id.etSearchDNS };
		String[] bad = { "1.2.3", "", "x", "80a", "a<b", "", "1.2.3.999" };
		int[] messages = { R.string.devIPAddBad, R.string.lnsNetMaskBad, R.string.lnsGatewayBad, R.string.devPortBad,
				R.string.devUserBad, R.string.devPassBad, R.string.lnsDNSBad };
		// Each field in turn gets a bad value while the others keep their filled-in values. The
		// toast must name that field and focus must move to it; the good value is put back before
		// the next field.
		for (int i = 0; i < fields.length; i++) {
			EditText field = (EditText) form.findViewById(fields[i]);
			String good = field.getText().toString();
			field.setText(bad[i]);
			form.findViewById(R.id.btnSearchApply).performClick();
			assertEquals(form.getString(messages[i]), ShadowToast.getTextOfLatestToast());
			assertTrue(field.isFocused());
			field.setText(good);
		}
		form.findViewById(R.id.tvNetworkType).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Choosing PPPoE with its user name left empty must fail on the user name and keep the
		// apply button enabled.
		form.findViewById(R.id.btnSearchApply).performClick();
		assertEquals(form.getString(R.string.devUserBad), ShadowToast.getTextOfLatestToast());
		assertTrue(form.findViewById(R.id.btnSearchApply).isEnabled());
		// Only the search request reached the recorder, so none of the failed checks sent
		// anything.
		assertEquals(Arrays.asList("SEARCH cmd=search"), recorder.requests());
	}

	@Test
	public void movedRecorderIsFoundByMacWhenItsPictureIsTapped() throws Exception {
		recorder = recorders.start("kind=DVR", "search.port=19700", "mac=" + MAC);
		Recorders.store("Shop", "admin", "admin", recorder.httpPort());
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		String bet = TypeDefine.DEV_LIST_SPLIT_BET;
		prefs.edit().putString(TypeDefine.PREF_DEVICE_LIST, prefs.getString(TypeDefine.PREF_DEVICE_LIST, "")
				.replace("127.0.0.1", "127.0.0.9").replace(bet + bet, bet + MAC + bet)).commit();
		DeviceList list = Robolectric.buildActivity(DeviceList.class).setup().get();
		ViewGroup row = (ViewGroup) Recorders.row(list, 0);
		TextView status = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(2);
		Recorders.until("no answer at the old address", () -> text(status).equals(list.getString(R.string.disConn)));

		((ViewGroup) row.getChildAt(0)).getChildAt(4).performClick();
		// After the tap on child 4 of the preview group, the recorder must see the MAC search and
		// then a login at its real address.
		Recorders.until("login at the new address", () -> recorder.requests().stream().anyMatch(q -> q.contains("Video.cgi")));
		assertTrue(recorder.requests().contains("SEARCH cmd=29"));
		assertTrue(text(status).endsWith("4CH DVR"));
		Recorders.touch(row);
		// The row tap opens LiveLogin with the address the MAC search found.
		assertEquals(LiveLogin.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals("127.0.0.1:" + recorder.httpPort(), LiveLogin.VideoIpPort);
	}
}
