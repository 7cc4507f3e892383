package pelmetra.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by DeviceList for ACTION_HEADSET_PLUG; keeps Live.isHeadsetPlug up to date.
 */
public class HeadsetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Live.isHeadsetPlug = (intent.getIntExtra("state", 0) == 1);
	}
}
