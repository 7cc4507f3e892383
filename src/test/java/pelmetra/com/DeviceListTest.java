package pelmetra.com;

import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

	@Test
	public void startsOnEmptyListWithAddEnabled() {
		DeviceList list = Robolectric.buildActivity(DeviceList.class).setup().get();
		Button add = (Button) list.findViewById(R.id.btnDevAdd2);
		assertTrue(add.isEnabled());
	}
}
