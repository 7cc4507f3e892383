/*
 * Finds network devices with a native search library and lists them for the user to pick.
 * LoadSearchDeviceList runs the search on a worker thread, which replaces the static mLib and
 * passes the number of devices found to startSearchHandler as the message code. searchDeviceList
 * then reads mLib's parallel result arrays, sorts the rows by IP text and shows them. LoadingFlag
 * keeps a second search from starting until the list is shown. Tapping a row hands mLib and the
 * row's original result index to DeviceSearchForm through static fields, and onStart closes this
 * screen once Finish_Flag has been set.
 */
package pelmetra.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pelmetra.SearchDevice.SearchDeviceJNILib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class DeviceSearch extends Activity implements TypeDefine {

	private static final String TAG = "SearchDevice";

	private ListView lvSearchList;
	private ImageButton ibBtnRefresh;
	private ImageView ivSearchBack;

	private static SearchDeviceJNILib mLib;
	/**
	 * Cleared in onCreate; when it is true at onStart, the activity finishes itself.
	 */
	public static boolean Finish_Flag = false;
	/**
	 * Guards against overlapping searches; it is set before the worker starts and cleared only in
	 * searchDeviceList.
	 */
	private boolean LoadingFlag = false;

	private ProgressDialog loadingDialog;
	/**
	 * Maps a row position in the sorted list to its index in mLib's result arrays.
	 */
	private int[] key;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_search_list);

		Finish_Flag = false;

		lvSearchList = (ListView) findViewById(R.id.lvSearchList);
		ibBtnRefresh = (ImageButton) findViewById(R.id.ibBtnRefresh);
		ibBtnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadSearchDeviceList();
			}
		});
		ibBtnRefresh.setOnTouchListener(touchBtnRefresh);
		ivSearchBack = (ImageView) findViewById(R.id.ivSearchBack);
		ivSearchBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setIndeterminate(true);

		LoadSearchDeviceList();
	}

	private void LoadSearchDeviceList() {
		if (!LoadingFlag) {
			LoadingFlag = true;
			loadingDialog.show();
			// Removes the previous results while the new search runs.
			lvSearchList.setAdapter(null);
			new Thread(new Runnable() {
				public void run() {
					try {
						// The search runs on this thread; the Handler, created on the main thread,
						// lists what it found there. The delay gives the loading dialog a chance to
						// appear first.
						Thread.sleep(500);
						// A refresh releases the previous instance before creating and
						// initialising the next one; onDestroy releases whichever instance
						// remains.
						if (mLib != null)
							mLib.DeInit();
						mLib = new SearchDeviceJNILib();
						mLib.bDebugSwitch = 1;
						mLib.Init();
						// GetDeviceInfo's return value becomes msg.what, which searchDeviceList
						// treats as the number of results.
						startSearchHandler.sendEmptyMessage(mLib.GetDeviceInfo(mLib.maxSize));
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	/**
	 * num must not exceed the lengths of mLib's result arrays, which are read at indices 0 to
	 * num-1.
	 */
	private void searchDeviceList(int num) {
		Log.d(TAG, "num = " + num);
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		if (num != 0) {
			PelmetraLib.showToast(this, num + " " + getString(R.string.lnsBeenSearch));
			key = new int[num];
			String[] sortKeys = new String[num];
			String[] addressTexts = new String[num];
			String[] typeMacTexts = new String[num];
			for (int i = 0; i < num; i++) {
				sortKeys[i] = mLib.chIPAddress[i] + "_" + i;
				addressTexts[i] = mLib.chIPAddress[i] + (mLib.nPortNumber[i] == 80 ? "" : (":" + mLib.nPortNumber[i]));
				typeMacTexts[i] = GetDeviceType(mLib.nID[i]) + " " + mLib.chMAC[i];
			}

			// search device list sort by IP
			Arrays.sort(sortKeys);
			for (int i = 0; i < num; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				// The text after "_" is the index appended above, which selects the matching
				// address and type texts for this sorted row.
				key[i] = Integer.parseInt(sortKeys[i].split("_")[1]);
				map.put("search_item1", addressTexts[key[i]]);
				map.put("search_item2", typeMacTexts[key[i]]);
				
				list.add(map);
			}

			SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.search_list_item, new String[] { "search_item1",
					"search_item2" }, new int[] { R.id.search_item1, R.id.search_item2 });
			lvSearchList.setAdapter(adapter);
			lvSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// key is replaced on each search and read at tap time, so it matches the list
					// currently shown.
					applySearchItem(key[position]);
				}
			});
		} else {
			PelmetraLib.showToast(this, R.string.lnsNoDevice);
		}

		// Both outcomes end here, so the dialog is hidden and a new search is allowed even when
		// nothing was found.
		if (loadingDialog != null)
			loadingDialog.hide();
		LoadingFlag = false;
	}

	private void applySearchItem(int itemId) {
		DeviceSearchForm.mLib = mLib;
		DeviceSearchForm.itemId = itemId;
		startActivity(new Intent(this, DeviceSearchForm.class));
	}

	/**
	 * Turns a reported device ID into a label for the list row; an ID that matches no case gives
	 * "Unknown".
	 */
	private String GetDeviceType(int deviceID) {

		String sDeviceName = "";
		switch (deviceID) {

		case AVC_WEB_ID_733:
			sDeviceName = "Video Server";
			break;

		case AVC_WEB_ID_311:
			sDeviceName = "IPCAM (PTZ DOME)";
			break;

		case AVC_WEB_ID_222:
			sDeviceName = "IPCAM (FIXED DOME)";
			break;

		case AVC_WEB_ID_201P:
		case AVC_WEB_ID_211:
			sDeviceName = "IPCAM (FIXED)";
			break;

		case AVC_WEB_ID_940:
			sDeviceName = "CMOS Video Server";
			break;

		case AVC_WEB_ID_944:
		case AVC_WEB_ID_945:
		case AVC_WEB_ID_946:
			sDeviceName = "IP CAMERA";
			break;

		case AVC_WEB_ID_940W:
			sDeviceName = "Wireless Video Server";
			break;

		case AVC_WEB_ID_783:
			sDeviceName = "DVR(4CH)";
			break;

		case AVC_WEB_ID_785:
			sDeviceName = "DVR(8CH)";
			break;

		case AVC_WEB_ID_787:
			sDeviceName = "DVR(16CH)";
			break;

		case AVC_WEB_ID_732E:
			sDeviceName = "Video Server";
			break;

		case AVC_WEB_ID_771W:
		case AVC_WEB_ID_772W:
		case AVC_WEB_ID_773W:
			sDeviceName = "4CH NETWORK DVR";
			break;

		case AVC_WEB_ID_732S:
			sDeviceName = "Video Server";
			break;

		case AVC_WEB_ID_789:
			sDeviceName = "9CH Video Server";
			break;

		case AVC_WEB_ID_777W:
			sDeviceName = "16CH NETWORK DMR";
			break;

		case AVC_WEB_ID_NVR:
			sDeviceName = "NVR";
			break;

		default:
			sDeviceName = "Unknown";
			break;
		}
		return sDeviceName;
	}

	/**
	 * msg.what carries the result count, and handleMessage passes it to searchDeviceList, where
	 * views may be changed.
	 */
	Handler startSearchHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			searchDeviceList(msg.what);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();

		if (Finish_Flag)
			finish();
	}

	@Override
	public void onDestroy() {
		Log.w("DD", "DeviceSearch : onDestroy() !!");
		if (mLib != null)
			mLib.DeInit();

		// The dialog is dismissed and the field cleared, so searchDeviceList's null check skips
		// hiding it after this point.
		loadingDialog.dismiss();
		loadingDialog = null;

		super.onDestroy();
	}

	private View.OnTouchListener touchBtnRefresh = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent me) {
			switch (me.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				ibBtnRefresh.setBackgroundResource(R.drawable.search_refresh_btn_d);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				ibBtnRefresh.setBackgroundResource(R.drawable.search_refresh_btn);
				break;
			}
			// Returning false leaves the event unconsumed, so the click listener still starts the
			// refresh; this listener only swaps the pressed and normal backgrounds.
			return false;
		}
	};

}
