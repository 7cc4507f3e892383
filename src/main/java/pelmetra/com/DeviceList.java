/*
 * Shows the saved device list as one row per entry, logs into each device over HTTP in the
 * background, and fills in each row's type label and snapshot previews. The list is a delimited
 * string kept in shared preferences. loadDevList parses it into parallel per-entry arrays indexed
 * by list position, and every async task, click handler and touch handler uses that same index,
 * usually read back from a view id. Login runs LoginTask, then CapabilityTask, then MachineTask,
 * then SnapTask. SnapNvr or Snap793 then chain extra channel thumbnails, and Login787Task is the
 * fallback when no HTTP status arrives. Toolbar buttons toggle an edit, IVS or playback mode that
 * decides what the next tap on a row does, and deletion rewrites the stored string and reloads.
 */
package pelmetra.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import biz.source_code.base64Coder.Base64Coder;

/**
 * The class implements TypeDefine for its constants. Unqualified names used here, such as
 * DEV_LIST_SPLIT_KEY, the AB_ field indexes, the BTN_ types, SocketTimeout and EventTypeArr, are
 * not declared in this class and resolve through that interface.
 */
public class DeviceList extends Activity implements TypeDefine {

	/**
	 * Menu ids start at 1 and are added in this order. This lets onCreateOptionsMenu reach each
	 * item with getItem(id - 1); renumbering these constants or changing the add order breaks the
	 * icon assignment.
	 */
	private static final int MENU_REFRESH = 1;
	private static final int MENU_REORDER = 2;
	private static final int MENU_SYS_CONFIG = 3;
	private static final int MENU_HELP = 4;

	private Vibrator mVibrator;
	
	private static final String TAG2 = "DevList";

	/**
	 * Taken from the first element of a TypeDefine array. Every per-row view array below is sized
	 * once from it, so it caps how many rows can be displayed. createListItems disables the add
	 * button once that count is reached.
	 */
	private static int MAX_ITEM_NUM = EAGLEEYES_MAX_ITEM_NUM[0];
	/**
	 * Static, so it keeps the last chkNetworkOk result across instances. startContentItem starts a
	 * LoginTask for a row only while this is true.
	 */
	private static boolean NetworkAvailableFlag = false;
	/**
	 * Public and static, so other screens can set it to force onStart to rebuild the list the next
	 * time this activity becomes visible. onStart clears it after loading.
	 */
	public static boolean ListReloadFlag = true;
	/**
	 * Number of parsed entries, one less than the split length because element 0 of the split is
	 * not an entry. The async tasks compare their row index against it to skip rows removed by a
	 * deletion that finished while they were running.
	 */
	private static int ListNum = 0;

	/**
	 * At most one of these three mode flags is true at a time, because each toggle method first
	 * calls updBtnStatus, which clears the other two. contentTouchUp checks them in edit, IVS,
	 * playback order.
	 */
	private boolean btnEditFlag = false;
	private boolean btnIvsFlag = false;
	private boolean btnPbFlag = false;

	/**
	 * Created in onCreate only when IVS or playback support is enabled. It is shown while IvsTask
	 * or PlaybackCheckTask runs and hidden, not dismissed, in the onPostExecute methods, so the
	 * same dialog can be shown again on the next request.
	 */
	private ProgressDialog loadingDialog;

	/**
	 * Registered for headset plug broadcasts in onCreate and unregistered in onDestroy; the same
	 * instance must be used for both calls.
	 */
	private BroadcastReceiver bro;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// All setup runs in one try block, so a failure at any step logs the error and finishes
		// the activity instead of leaving it half initialised.
		try {
			//不顯示title
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// The fill-parent and wrap-content constants are cached in instance fields because
			// createListItems passes them to createParam for several layout params.
			FP = LinearLayout.LayoutParams.FILL_PARENT;
			WC = LinearLayout.LayoutParams.WRAP_CONTENT;

			mVibrator = (Vibrator) getApplication().getSystemService(
					Service.VIBRATOR_SERVICE);

			// Runs before any rows exist, because startContentItem reads NetworkAvailableFlag to
			// decide whether to log in to each row.
			chkNetworkOk();

			// The display density is read here so dpToPx can convert sizes. It must be set before
			// createListItems builds the layout params, or every converted size is zero.
			scale = getResources().getDisplayMetrics().density;
			Log.d(TAG2, "scale = " + scale);

			// Address search by MAC in SetPreviewReload is turned off on devices whose
			// Build.MANUFACTURER equals the string checked here.
			SEARCH_FLAG = !(Build.MANUFACTURER.equals("HTC"));

			// The progress dialog is needed only by the IVS and playback flows, so it is built
			// only when either of those features is enabled.
			if (IvsSupportFlag || PlaybackSupportFlag) {
				loadingDialog = new ProgressDialog(DeviceList.this);
				loadingDialog.setMessage(getString(R.string.loading));
				loadingDialog.setIndeterminate(true);
			}

			SDCardDir = Environment.getExternalStorageDirectory();

			// Set so that the first onStart after creation always parses and draws the list, even
			// if another screen left the static flag false.
			ListReloadFlag = true;
			
			// The shared headset state is reset to unplugged before the receiver starts reporting
			// plug events.
			Live.isHeadsetPlug = false;
			
			bro = new HeadsetReceiver();
			
			registerReceiver(bro, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "onCreate()", e);
			DeviceList.this.finish();
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "onCreate()", e);
			DeviceList.this.finish();
		}
	}

	/**
	 * Updates NetworkAvailableFlag from the library's availability check. When no network is
	 * reported, it vibrates for 100 ms and shows an OK-only alert. Exceptions are logged and leave
	 * the flag unchanged.
	 */
	private void chkNetworkOk() {
		try {
			if (!PelmetraLib.isNetworkAvailable(DeviceList.this)) {
				mVibrator.vibrate(100);

				NetworkAvailableFlag = false;

				new AlertDialog.Builder(DeviceList.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.alert)
						.setMessage(R.string.networkBad)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).show();
			} else {
				NetworkAvailableFlag = true;
			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "chkNetworkOk()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "chkNetworkOk()", e);
		}
	}

	/**
	 * Runs on every return to this screen. It re-arms HomeButtonFlag, clears notification bar
	 * items when the library flag asks for it, and rebuilds the list only when ListReloadFlag is
	 * set.
	 */
	protected void onStart() {
		super.onStart();

		try {
			Log.d(TAG2, "on start! ListReloadFlag=" + ListReloadFlag);
			// Reset to true on each start; the navigation paths that leave for another screen set
			// it back to false before onStop runs.
			HomeButtonFlag = true;
			if (PelmetraLib.ClearNotifyBarFlag) {
				PelmetraLib.ClearNotifyBarItem(DeviceList.this);
			}

			// Clearing the flag after loading keeps an ordinary return from a sub-screen from
			// re-logging into every device; screens that change the list set the static flag to
			// get a reload.
			if (ListReloadFlag) {
				loadDevList();
				
				ListReloadFlag = false;
			}

		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "onStart()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "onStart()", e);
		}

	}

	/**
	 * Reads the stored list and rebuilds the screen. An empty string shows only the button bar
	 * with adding enabled. Otherwise the arrays are parsed first, because createListItems reads
	 * arrURI and arrTitle while building rows.
	 */
	private void loadDevList() {
		try {
			getPrefDeviceList();

			// An empty preference means no saved devices. createListItems is skipped here, so
			// edit, delete, IVS and playback keep whatever enabled state the layout resource gives
			// them.
			if ("".equals(pref_device_list)) {
				createListBackLayout();
				
				btnDevAdd.setBackgroundResource(R.drawable.device_add);
				btnDevAdd.setEnabled(true);
			} else {
				updDevListData();
				createListBackLayout();
				createListItems();
			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "loadDevList()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "loadDevList()", e);
		}
	}

	private LinearLayout llContentList;
	private ImageView ivEagleEyesInfo;
	private Button btnDevAdd;
	private Button btnDevEdit;
	private Button btnDevDel;
	private Button btnDevIvs;
	private Button btnDevPB;

	/**
	 * setContentView replaces the whole view tree, so each reload drops the old rows before
	 * createListItems adds new ones to the fresh llContentList. The edit, delete, IVS and playback
	 * listeners ignore taps while the stored list is empty. The IVS and playback listeners are
	 * attached only when their feature flag is on.
	 */
	private void createListBackLayout() {
		try {
			setContentView(R.layout.device_list_content);

			llContentList = (LinearLayout) findViewById(R.id.llContentList);

			ivEagleEyesInfo = (ImageView) findViewById(R.id.ivEagleEyesInfo);
			ivEagleEyesInfo
					.setOnClickListener(new TextView.OnClickListener() {
						public void onClick(View v) {
							showEagleEyesInfo();
						}
					});

			btnDevAdd = (Button) findViewById(R.id.btnDevAdd2);
			btnDevAdd.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					selAddBtn();
				}
			});

			btnDevEdit = (Button) findViewById(R.id.btnDevEdit);
			btnDevEdit.setOnClickListener(new TextView.OnClickListener() {
				public void onClick(View v) {
					if (!"".equals(pref_device_list)) {
						selEditBtn();
					}
				}
			});

			btnDevDel = (Button) findViewById(R.id.btnDevDel);
			btnDevDel.setOnClickListener(new TextView.OnClickListener() {
				public void onClick(View v) {
					if (!"".equals(pref_device_list)) {
						selDelBtn();
					}
				}
			});

			btnDevIvs = (Button) findViewById(R.id.btnDevIvs);
			if (IvsSupportFlag) {
				btnDevIvs.setOnClickListener(new TextView.OnClickListener() {
					public void onClick(View v) {
						if (!"".equals(pref_device_list)) {
							selIvsBtn();
						}
					}
				});
			}

			btnDevPB = (Button) findViewById(R.id.btnDevPB);
			if (PlaybackSupportFlag) {
				btnDevPB.setOnClickListener(new TextView.OnClickListener() {
					public void onClick(View v) {
						if (!"".equals(pref_device_list)) {
							selPbBtn();
						}
					}
				});
			}

			// This title row from the layout is hidden on this screen.
			TextView tvListTileGuard = (TextView) findViewById(R.id.tvListTileGuard);
			tvListTileGuard.setVisibility(View.GONE);

		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "createListBackLayout()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "createListBackLayout()", e);
		}
	}

	private float scale;

	/**
	 * Rounds dp times density to the nearest pixel by adding 0.5 before truncating. For example,
	 * at density 1.5, dp 5 gives 7.5 + 0.5 = 8.0, so 8 px. At density 2.0, dp 74 gives 148.5,
	 * which becomes 148.
	 */
	private int dpToPx(int dp) {
		try {
			return (int) (dp * scale + 0.5f);
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, " _()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, " _()", e);
		}
		// Reached only if the conversion throws; the unconverted dp value is then used as a pixel
		// size.
		return dp;
	}

	/* 邊界 */
	private LinearLayout.LayoutParams A_ITEM;

	/* 預覽畫面 */
	private LinearLayout.LayoutParams B_PREVIEW;

	/**
	 * Size of the single-stream preview, which fills the 80 x 60 dp preview box minus 2 dp margins
	 * on every side.
	 */
	private LinearLayout.LayoutParams C_IMAGE;

	/* 行 */
	private LinearLayout.LayoutParams C_ROW1;
	private LinearLayout.LayoutParams C_ROW2;

	/**
	 * The NVR preview is two rows of three thumbnails. The third column is 24 dp wide instead of
	 * 25, and the first row gets a 10 dp top margin, so the six tiles stay inside the preview box.
	 */
	private LinearLayout.LayoutParams C_IMAGEN1;
	private LinearLayout.LayoutParams C_IMAGEN2;
	private LinearLayout.LayoutParams C_IMAGEN3;
	private LinearLayout.LayoutParams C_IMAGEN4;
	private LinearLayout.LayoutParams C_IMAGEN5;
	private LinearLayout.LayoutParams C_IMAGEN6;
	
	/**
	 * The multistream preview is a 2 x 2 grid of 37 x 27 dp tiles. The margins differ per corner
	 * so the outer edges get 2 dp and the inner seams get 1 dp.
	 */
	private LinearLayout.LayoutParams C_IMAGE1;
	private LinearLayout.LayoutParams C_IMAGE2;
	private LinearLayout.LayoutParams C_IMAGE3;
	private LinearLayout.LayoutParams C_IMAGE4;

	/* 設備資訊 */
	private LinearLayout.LayoutParams D_INFO;

	private LinearLayout.LayoutParams D1_TITLE;
	private LinearLayout.LayoutParams D2_URI;
	private LinearLayout.LayoutParams D3_STATUS;

	private LinearLayout.LayoutParams F_DIVIDER;

	/**
	 * Holds LinearLayout's fill-parent constant, set in onCreate.
	 */
	private int FP;

	/**
	 * Holds LinearLayout's wrap-content constant, set in onCreate.
	 */
	private int WC;

	/**
	 * Static and only assigned in onCreate; it gates the MAC search retry in SetPreviewReload.
	 */
	private static boolean SEARCH_FLAG = true;

	/**
	 * Never reassigned in this class. While true, the IVS button gets a listener, the loading
	 * dialog is built and updBtnStatus resets the IVS mode.
	 */
	private static boolean IvsSupportFlag = true;
	
	private static boolean PlaybackSupportFlag = true;

	public static boolean AudioSupportFlag = true;

	/* -設備陣列- */
	private String[] arrTitle;
	/**
	 * arrTitle through arrResId are parallel arrays. Slot i belongs to split element i + 1 of the
	 * stored string. All of them are reallocated with ListNum slots on every parse, so
	 * login-derived flags start as false or 0 after each reload.
	 */
	private String[] arrUser;
	private String[] arrPass;
	private String[] arrIP;
	private String[] arrPort;
	private String[] arrURI;
	private String[] arrMAC;
	private String[] arrSelected;
	
	private String[] arrAudio;
	private String[] arrHighRes;
	private String[] arrQuality;
	
	/**
	 * True only when the stored new-push field is exactly the string true; missing or other values
	 * give false.
	 */
	private boolean[] arrNewPushMethod;
	private String[] arrNewPush;
	
	/**
	 * Filled only when the LoginTask response has a non-empty Mobile-DownloadEvent value;
	 * otherwise it stays null. PlaybackTask reads its first two characters to pick the event list
	 * type.
	 */
	private String[] arrMobileEvent;
	
	/**
	 * Holds the snapshot query suffix for rows whose preview can be refetched. getSnapshot(int)
	 * sets it to null, so tapping an icon-only row does not start another SnapTask.
	 */
	private String[] arrPreviewStr;

	private boolean[] arrDvr793;
	private boolean[] arrIsNVR;
	
	/**
	 * Set once a login path has classified the device. IVS mode, playback mode and preview reloads
	 * all require it.
	 */
	private boolean[] arrLoginOk;
	/**
	 * Set after login either succeeds or fails, so the row is not treated as still logging in.
	 */
	private boolean[] arrNotLoginING;
	private int[] arrDvrChNum;
	private boolean[] arrNotSupport;
	private boolean[] arrAdmin;
	private boolean[] arrPowerUser;
	private boolean[] arrIvsSupport;
	
	private int[] arrResId;
	/* -設備陣列 End- */

	/* -控制元件陣列- */
	private LinearLayout[] llListItem = new LinearLayout[MAX_ITEM_NUM];
	/**
	 * Unlike the data arrays, these per-row view arrays are allocated once with MAX_ITEM_NUM slots
	 * when the activity is constructed. startContentItem(i) overwrites slot i on each rebuild.
	 */
	private LinearLayout[] ll793Row1 = new LinearLayout[MAX_ITEM_NUM];
	private LinearLayout[] ll793Row2 = new LinearLayout[MAX_ITEM_NUM];
	private LinearLayout[] llNvrRow1 = new LinearLayout[MAX_ITEM_NUM];
	private LinearLayout[] llNvrRow2 = new LinearLayout[MAX_ITEM_NUM];
	private ImageView[] ivPreview = new ImageView[MAX_ITEM_NUM];
	private ImageView[] ivPreview1 = new ImageView[MAX_ITEM_NUM];
	private ImageView[] ivPreview2 = new ImageView[MAX_ITEM_NUM];
	private ImageView[] ivPreview3 = new ImageView[MAX_ITEM_NUM];
	private ImageView[] ivPreview4 = new ImageView[MAX_ITEM_NUM];
	private ImageView[] ivPreviewN1 = new ImageView[MAX_ITEM_NUM];
	private ImageView[] ivPreviewN2 = new ImageView[MAX_ITEM_NUM];
	private ImageView[] ivPreviewN3 = new ImageView[MAX_ITEM_NUM];
	private ImageView[] ivPreviewN4 = new ImageView[MAX_ITEM_NUM];
	private ImageView[] ivPreviewN5 = new ImageView[MAX_ITEM_NUM];
	private ImageView[] ivPreviewN6 = new ImageView[MAX_ITEM_NUM];
	private TextView[] tvInfoTitle = new TextView[MAX_ITEM_NUM];
	private TextView[] tvInfoUri = new TextView[MAX_ITEM_NUM];
	private TextView[] tvInfoStatus = new TextView[MAX_ITEM_NUM];

	private ImageView[] ivDivider = new ImageView[MAX_ITEM_NUM];
	
	/**
	 * Each field holds only the most recently started thumbnail task of its kind. Starting a new
	 * one replaces the reference, and earlier tasks keep running to completion.
	 */
	private SnapNvr snapN2;
	private SnapNvr snapN3;
	private SnapNvr snapN4;
	private SnapNvr snapN5;
	private SnapNvr snapN6;

	private Snap793 snap02;
	private Snap793 snap03;
	private Snap793 snap04;
	/* -控制元件陣列 End- */

	/* 設備清單 */
	private String pref_device_list = "";
	/**
	 * Built by startDelDevices from the entries that survive deletion, then copied into
	 * pref_device_list by delDeviceList.
	 */
	private String tmp_pref_device_list = "";
	/**
	 * Index of the row last touched or being processed. The edit, IVS, playback and live view
	 * flows all read the arrays at this index, so it must be set by contentTouchDown before any of
	 * them run.
	 */
	private int editSelectedIndex = 0;

	/**
	 * External storage root captured in onCreate; chkPlaybackDir creates the app folder under it.
	 */
	private File SDCardDir;
	
	/**
	 * Raw result of splitting the stored list. Element 0 is not an entry, and startDelDevices
	 * copies the kept raw elements back unchanged, so fields this class does not parse are
	 * preserved.
	 */
	private String[] arrDevice;

	/* TouchEvent */
	private int touchTimer = 0;
	/**
	 * When true, the current gesture does not open the live view on release. It is set by a
	 * cancel, or by a move once touchTimer exceeds 1, and cleared on each touch down.
	 */
	private boolean touchEditFlag = false;

	/**
	 * 為true時，onStop會設定通知列點擊後回到此頁
	 */
	private boolean HomeButtonFlag = true;

	/**
	 * Registers the notification click target before stopping, but only when the stop was not
	 * caused by this screen opening another one or by Back.
	 */
	@Override
	protected void onStop() {

		try {
			if (HomeButtonFlag) {
				PelmetraLib.SetOnNotifyBarClickToGoBack(DeviceList.this);
			}
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "onStop()", e);
		}

		super.onStop();
	}

	/**
	 * Clearing the flag first keeps onStop from making the notification bar return to a screen the
	 * user just left.
	 */
	@Override
	public void onBackPressed() {
		HomeButtonFlag = false;

		super.onBackPressed();
	}

	/**
	 * Dismisses the progress dialog, drops the reference, then unregisters the headset receiver
	 * registered in onCreate. Any exception is logged, and the superclass call always runs.
	 */
	@Override
	public void onDestroy() {
		try {
			Log.d(TAG2, "onDestroy()");

			loadingDialog.dismiss();
			loadingDialog = null;
			
			unregisterReceiver(bro);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "onDestroy()", e);
		}

		super.onDestroy();
	}

	/**
	 * Every preview image has its row index as its view id, so getId() gives the row whose
	 * snapshot is refreshed or whose device is searched for again.
	 */
	private View.OnClickListener ClickPreview = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				SetPreviewReload(v.getId(), true);
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this, "ClickPreview", e);
			}
		}
	};

	/**
	 * Drives tap handling for a whole row. The row's view id is its index, and the action decides
	 * between highlighting, cancelling and acting on release.
	 */
	private View.OnTouchListener touchContentToPlay = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent me) {

			try {
				switch (me.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					contentTouchDown(v.getId());
				}
					break;
				case MotionEvent.ACTION_MOVE:

					if (touchTimer > 1) {
						touchEditFlag = true;
					}

					break;

				// Without a break, a cancelled gesture marks itself as not-a-tap and then runs the
				// release handling. That clears the highlight without opening the live view.
				case MotionEvent.ACTION_CANCEL:
					touchEditFlag = true;
					// 接著執行ACTION_UP的處理
				case MotionEvent.ACTION_UP:
					contentTouchUp();
					break;
				}
			} catch (RuntimeException e) {
				PelmetraLib.ELog(DeviceList.this, "touchContentToPlay()", e);
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this, "touchContentToPlay()", e);
			}
			// Returning true for every event keeps this row receiving the rest of the gesture,
			// including ACTION_UP, even when a handler above throws.
			return true;
		}
	};

	/**
	 * Builds all layout params from dp sizes, then adds one row per parsed entry and sets the
	 * toolbar buttons from the entry count. It needs scale, FP and WC from onCreate, and it needs
	 * arrURI from updDevListData.
	 */
	private void createListItems() {

		try {

			// Each row is full width and 74 dp tall. At density 2.0 that is 148 px, with 10 px
			// margins.
			A_ITEM = createParam(this.FP, dpToPx(74));
			A_ITEM.setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

			B_PREVIEW = createParam(dpToPx(80), dpToPx(60));
			B_PREVIEW.setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

			C_IMAGE = createParam(dpToPx(76), dpToPx(56));
			C_IMAGE.setMargins(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));

			C_ROW1 = createParam(this.WC, this.WC);
			C_ROW2 = createParam(this.WC, this.WC);


			C_IMAGE1 = createParam(dpToPx(37), dpToPx(27));
			C_IMAGE1.setMargins(dpToPx(2), dpToPx(2), dpToPx(1), dpToPx(1));

			C_IMAGE2 = createParam(dpToPx(37), dpToPx(27));
			C_IMAGE2.setMargins(0, dpToPx(2), dpToPx(2), 0);

			C_IMAGE3 = createParam(dpToPx(37), dpToPx(27));
			C_IMAGE3.setMargins(dpToPx(2), 0, dpToPx(1), dpToPx(2));

			C_IMAGE4 = createParam(dpToPx(37), dpToPx(27));
			C_IMAGE4.setMargins(0, 0, dpToPx(2), dpToPx(2));

			C_IMAGEN1 = createParam(dpToPx(25), dpToPx(19));
			C_IMAGEN1.setMargins(dpToPx(1), dpToPx(10), dpToPx(1), dpToPx(1));

			C_IMAGEN2 = createParam(dpToPx(25), dpToPx(19));
			C_IMAGEN2.setMargins(0, dpToPx(10), dpToPx(1), 0);

			C_IMAGEN3 = createParam(dpToPx(24), dpToPx(19));
			C_IMAGEN3.setMargins(0, dpToPx(10), dpToPx(1), 0);

			C_IMAGEN4 = createParam(dpToPx(25), dpToPx(19));
			C_IMAGEN4.setMargins(dpToPx(1), 0, dpToPx(1), dpToPx(1));

			C_IMAGEN5 = createParam(dpToPx(25), dpToPx(19));
			C_IMAGEN5.setMargins(0, 0, dpToPx(1), dpToPx(1));

			C_IMAGEN6 = createParam(dpToPx(24), dpToPx(19));
			C_IMAGEN6.setMargins(0, 0, dpToPx(1), dpToPx(1));
			
			D_INFO = createParam(this.WC, dpToPx(60));
			D_INFO.setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
			// Weight 1 lets the info column take all horizontal space left after the fixed 80 dp
			// preview box.
			D_INFO.weight = 1.0f;

			D1_TITLE = createParam(this.FP, dpToPx(22));

			D2_URI = createParam(this.FP, dpToPx(16));

			D3_STATUS = createParam(this.FP, dpToPx(22));

			F_DIVIDER = createParam(this.FP, this.WC);

			// arrURI.length equals ListNum, so there is exactly one row per parsed entry.
			int len = arrURI.length;
			for (int i = 0; i < len; i++) {
				startContentItem(i);
			}
			
			// Adding is allowed only while 0 < len < MAX_ITEM_NUM. For example, with a cap of 20,
			// 19 rows keep the button enabled and 20 disable it. A zero count also disables it
			// here, unlike the empty-string path in loadDevList.
			if (len > 0 && len < MAX_ITEM_NUM) {
				btnDevAdd.setBackgroundResource(R.drawable.device_add);
				btnDevAdd.setEnabled(true);
			} else {
				btnDevAdd.setBackgroundResource(R.drawable.device_add_d);
				btnDevAdd.setEnabled(false);
			}

			// Edit and delete, plus IVS and playback when supported, become usable only when at
			// least one row exists.
			if (len > 0) {
				btnDevEdit.setBackgroundResource(R.drawable.device_edit);
				btnDevEdit.setEnabled(true);
				btnDevDel.setBackgroundResource(R.drawable.device_del);
				btnDevDel.setEnabled(true);

				if (IvsSupportFlag) {
					btnDevIvs.setBackgroundResource(R.drawable.device_ivs);
					btnDevIvs.setEnabled(true);
				}

				if (PlaybackSupportFlag) {
					btnDevPB.setBackgroundResource(R.drawable.device_pb);
					btnDevPB.setEnabled(true);
				}
			}


		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "createListItems()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "createListItems()", e);
		}
	}

	private LinearLayout.LayoutParams createParam(int w, int h) {

		return new LinearLayout.LayoutParams(w, h);
	}

	/**
	 * Splits the stored string into entries with DEV_LIST_SPLIT_KEY and each entry into fields
	 * with DEV_LIST_SPLIT_BET; String.split treats both as regular expressions. It allocates every
	 * parallel array at the new size and fills the stored fields.
	 */
	private void updDevListData() {
		try {
			arrDevice = pref_device_list.split(DEV_LIST_SPLIT_KEY);
			
			// The leading element of the split is skipped. For example, KEY+a+KEY+b splits into an
			// empty string, a and b, so ListNum is 2.
			ListNum = arrDevice.length - 1;

			arrTitle = new String[ListNum];
			arrUser = new String[ListNum];
			arrPass = new String[ListNum];
			arrIP = new String[ListNum];
			arrPort = new String[ListNum];
			arrURI = new String[ListNum];
			arrMAC = new String[ListNum];
			arrSelected = new String[ListNum];
			
			arrAudio = new String[ListNum];
			arrHighRes = new String[ListNum];
			arrQuality = new String[ListNum];
			
			arrNewPush = new String[ListNum];
			arrNewPushMethod = new boolean[ListNum];
			
			arrMobileEvent = new String[ListNum];
			
			arrPreviewStr = new String[ListNum];

			arrDvr793 = new boolean[ListNum];
			arrIsNVR = new boolean[ListNum];
			arrLoginOk = new boolean[ListNum];
			arrNotLoginING = new boolean[ListNum];
			arrDvrChNum = new int[ListNum];
			arrNotSupport = new boolean[ListNum];
			arrAdmin = new boolean[ListNum];
			arrPowerUser = new boolean[ListNum];
			arrIvsSupport = new boolean[ListNum];

			arrResId = new int[ListNum];

			String[] arrDevDetail;
			// Loop variable i starts at 1 to skip element 0, so each field lands in slot i - 1.
			for (int i = 1; i < arrDevice.length; i++) { //arr[0]不是真實資料
				arrDevDetail = arrDevice[i].split(DEV_LIST_SPLIT_BET);
				
				int len = arrDevDetail.length;

				// Each field is read only when the entry has enough parts, and otherwise becomes
				// an empty string. Older entries with fewer fields therefore parse without index
				// errors.
				arrTitle[i - 1] = (len > AB_TITLE) ? arrDevDetail[AB_TITLE] : "";
				arrUser[i - 1] = (len > AB_USER) ? arrDevDetail[AB_USER] : "";
				arrPass[i - 1] = (len > AB_PASS) ? arrDevDetail[AB_PASS] : "";
				arrIP[i - 1] = (len > AB_IP) ? arrDevDetail[AB_IP] : "";
				arrPort[i - 1] = (len > AB_PORT) ? arrDevDetail[AB_PORT] : "";
				
				arrMAC[i - 1] = (len > AB_MAC) ? arrDevDetail[AB_MAC] : "";
				arrSelected[i - 1] = (len > AB_PUSH) ? arrDevDetail[AB_PUSH] : "";
				arrAudio[i - 1] = (len > AB_AUDIO) ? arrDevDetail[AB_AUDIO] : "";
				arrHighRes[i - 1] = (len > AB_HIRES) ? arrDevDetail[AB_HIRES] : "";
				arrQuality[i - 1] = (len > AB_QUALI) ? arrDevDetail[AB_QUALI] : "";
				
				arrNewPush[i - 1] = (len > AB_NPUSH) ? arrDevDetail[AB_NPUSH] : "";
				// Safe to compare here because the line above never leaves arrNewPush null.
				arrNewPushMethod[i - 1] = arrNewPush[i - 1].equals("true");
				
				// Port 80 is left out of the display and request address. For example, host with
				// port 8080 becomes host:8080, while the same host with port 80 stays host.
				arrURI[i - 1] = arrPort[i - 1].equals("80") ? arrIP[i - 1]
						: arrIP[i - 1] + ":" + arrPort[i - 1];
				Log.i(TAG2, "arrIP[" + (i - 1) + "] = " + arrIP[i - 1]);
			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "updDevListData()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "updDevListData()", e);
		}
	}

	/**
	 * Clears every mode, tells the detail screen it is adding rather than editing, and opens it.
	 */
	private void selAddBtn() {
		try {
			updBtnStatus(BTN_ADD);

			// DeviceDetail reads this static flag to decide between add and edit, so it must be
			// set before startActivity.
			DeviceDetail.EditFlag = false;

			Intent intent = new Intent();
			intent.setClass(DeviceList.this, DeviceDetail.class);

			startActivity(intent);
			HomeButtonFlag = false;
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "selAddBtn()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "selAddBtn()", e);
		}
	}

	/**
	 * Toggles edit mode and swaps the button image. While the mode is on, the next row release
	 * opens that row in the detail screen.
	 */
	private void selEditBtn() {
		try {
			updBtnStatus(BTN_EDIT);
			btnEditFlag = !btnEditFlag;
			if (btnEditFlag) {
				btnDevEdit.setBackgroundResource(R.drawable.device_edit_e);
			} else {
				btnDevEdit.setBackgroundResource(R.drawable.device_edit);
			}

		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "selEditBtn()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "selEditBtn()", e);
		}
	}

	/**
	 * Opens DeviceDetail in edit mode for editSelectedIndex. setTempDeviceDetail must already have
	 * copied that row's fields into DeviceDetail's statics.
	 */
	private void showEditDetailDialog() {
		try {
			Intent intent = new Intent();
			intent.setClass(DeviceList.this, DeviceDetail.class);

			DeviceDetail.EditFlag = true;

			DeviceDetail.editSelectedIndex = editSelectedIndex;

			startActivity(intent);

			HomeButtonFlag = false;
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "showEditDetailDialog()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "showEditDetailDialog()", e);
		}
	}

	/**
	 * One checkbox state per entry, reallocated every time the delete dialog opens so earlier
	 * selections do not carry over.
	 */
	private boolean[] DeleteChecked;

	/**
	 * Shows a multi-choice dialog listing every title, with nothing checked at first. Each toggle
	 * updates DeleteChecked, and OK moves on to the confirmation step.
	 */
	private void selDelBtn() {
		try {
			updBtnStatus(BTN_DEFAULT);

			DeleteChecked = new boolean[ListNum];

			new AlertDialog.Builder(DeviceList.this)
					.setTitle(R.string.delete)
					.setMultiChoiceItems(arrTitle, null,
							new DialogInterface.OnMultiChoiceClickListener() {
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
									// which is the position in arrTitle, which matches the
									// parallel array index.
									DeleteChecked[which] = isChecked;
								}
							}).setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									delDevicesConfirm();
								}
							}).setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();

		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "selDelBtn()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "selDelBtn()", e);
		}
	}

	/**
	 * Joins the checked titles with commas for the confirmation message. For example, checking
	 * rows 0 and 2 titled Front and Yard gives Front, Yard.
	 */
	private void delDevicesConfirm() {
		try {
			String s = "";
			int checkCnt = 0;
			for (int i = 0; i < DeleteChecked.length; i++) {
				if (DeleteChecked[i]) {
					if (checkCnt > 0) {
						s += ", ";
					}
					s += arrTitle[i];
					checkCnt++;
				}
			}

			// When nothing is checked, the flow ends silently and no confirmation is shown.
			if (checkCnt == 0) {
				return;
			}

			new AlertDialog.Builder(DeviceList.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.delConfirm)
					.setMessage(s)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									startDelDevices();
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();

		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "delDevicesConfirm()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "delDevicesConfirm()", e);
		}
	}

	/**
	 * Rebuilds the stored list from the unchecked entries and then saves and reloads through
	 * delDeviceList. For each checked entry it sets editSelectedIndex and calls DelOneByOne.
	 */
	private void startDelDevices() {
		try {

			tmp_pref_device_list = "";

			for (int i = 0; i < ListNum; i++) {
				if (DeleteChecked.length > i && DeleteChecked[i]) {
					editSelectedIndex = i;

					Log.d(TAG2, "Go Delete Select index: " + i);
					DelOneByOne();

					Log.d(TAG2, "OK Delete Select index: " + i);
				} else {
					Log.d(TAG2, "Keep index: " + i);

					// Each kept entry is re-prefixed with the split key, so the rebuilt string
					// keeps the leading empty element that updDevListData expects. Kept entries
					// keep their relative order.
					tmp_pref_device_list += DEV_LIST_SPLIT_KEY
							+ arrDevice[i + 1];
				}
			}

			// Runs even when every entry was deleted; tmp_pref_device_list is then empty and the
			// reload shows the empty-list layout.
			delDeviceList();

		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "startDelDevices()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "startDelDevices()", e);
		}
	}

	private void DelOneByOne() {}

	private void delBackupFolder() {
		try {
			boolean MATCH_FLAG = false;
			String myPath = "";
			File f;
			for (int i = 0; i < ListNum; i++) {
				myPath = SDCardDir + "/EagleEyes/backup/" + i;

				if (i == editSelectedIndex) {
					MATCH_FLAG = true;

					f = new File(myPath);
					if (f.isDirectory()) {
						boolean b = PelmetraLib.deleteDirectory(f);
						if (!b) {
							Log.e("DD", "Delete Directory STOP!!!");
							break;
						}
					}
				} else {
					if (MATCH_FLAG) {
						String myPathNew = SDCardDir + "/EagleEyes/backup/"
								+ (i - 1);
						f = new File(myPath);

						if (f.isDirectory()) {
							boolean b = f
									.renameTo(new File(myPathNew));
							if (!b) {
								Log.e("DD", "Rename Directory [" + i + "] => ["
										+ (i - 1) + "] STOP!!!");
								break;
							}
						}
					}
				}
			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "delBackupFolder()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "delBackupFolder()", e);
		}
	}

	/**
	 * Replaces the in-memory list, persists it, shows a toast and rebuilds the screen. ListNum
	 * changes during the reload, which is how running tasks for removed rows detect that their row
	 * is gone.
	 */
	private void delDeviceList() {
		try {

			pref_device_list = tmp_pref_device_list;

			setPrefDeviceList();

			PelmetraLib.showToast(DeviceList.this, R.string.DevDelOk);

			loadDevList();
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "delDeviceList()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "delDeviceList()", e);
		}
	}

	/**
	 * Toggles IVS mode and its button image after clearing the other modes; the next row release
	 * acts on it.
	 */
	private void selIvsBtn() {
		updBtnStatus(BTN_IVS);
		btnIvsFlag = !btnIvsFlag;
		btnDevIvs.setBackgroundResource(btnIvsFlag ? R.drawable.device_ivs_e
				: R.drawable.device_ivs);
	}

	/**
	 * Allows IVS only for rows whose login reported a power user or supervisor level. Otherwise it
	 * shows a no-authority alert and returns false.
	 */
	private boolean canIvsLevel() {
		try {
			boolean bRet = arrPowerUser[editSelectedIndex];

			if (!bRet) {
				new AlertDialog.Builder(DeviceList.this)
						.setMessage(R.string.noAuthority)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();

			}

			return bRet;
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "canIvsLevel()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "canIvsLevel()", e);
		}

		return true;
	}

	private IvsTask ivsTask;

	/**
	 * Shows the progress dialog, then starts the IVS query for editSelectedIndex; IvsTask's
	 * onPostExecute hides the dialog.
	 */
	private void loadIvsList() {
		loadingDialog.show();

		ivsTask = new IvsTask();
		ivsTask.execute(new Integer[] { 0 });
	}

	/**
	 * Queries the selected device for monthly event counts. On success it hands the response and
	 * connection details to IVS_List through its static fields and opens that screen. Otherwise it
	 * offers the unsupported-function dialog.
	 */
	private class IvsTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String strResult = "";
			try {
				// A device with one channel or none is always queried on channel 1, whatever
				// channel IVS_List last held.
				if (arrDvrChNum[editSelectedIndex] <= 1) {
					IVS_List.IvsCH = 1;
				}

				// Builds the query suffix from IVS_List's current channel and event plus the
				// current year. For example, channel 3 gives &channel=3&item=..., followed by
				// &start_time= and the year.
				String strParam = "&channel=" + IVS_List.IvsCH + "&item="
						+ IVS_List.IvsEvent + "&start_time="
						+ PelmetraLib.getThisYear();

				String uriAPI = "http://" + arrURI[editSelectedIndex]
						+ "/cgi-bin/power/NetworkBk.cgi?action=query&type=count_month&hdd_num=255"
						+ strParam;

				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader(
						"Authorization",
						"Basic "
								+ Base64Coder
										.encodeString(arrUser[editSelectedIndex]
												+ ":"
												+ arrPass[editSelectedIndex]));

				httpParameters = new BasicHttpParams();

				HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeout);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 200:該請求操作正常

					strResult = EntityUtils.toString(httpResponse.getEntity());
				} else {
					strResult = null;
				}

			} catch (SocketTimeoutException e) {
				PelmetraLib.ELog(DeviceList.this, "IvsTask doInBackground()", e);
				// The TIMEOUT string is a sentinel that onPostExecute tells apart from a null,
				// meaning failure.
				strResult = "TIMEOUT";
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this, "IvsTask doInBackground()", e);
				strResult = null;
			}
			return strResult;
		}

		/**
		 * Runs on the UI thread after the query. A timeout goes to ShowTimeoutAlert. A non-null
		 * body that isError reports no error opens IVS_List. A null body or an error body falls
		 * through to the unsupported-function dialog.
		 */
		protected void onPostExecute(String strResult) {
			try {
				if (loadingDialog != null) {
					loadingDialog.hide();
				}

				if (strResult != null) {
					if (strResult.equals("TIMEOUT")) {
						ShowTimeoutAlert();
						return;
					} else if (!PelmetraLib.isErrNoToast(DeviceList.this,
							strResult)) {
						IVS_List.strResult = strResult;

						IVS_List.VideoAuth = Base64Coder
								.encodeString(arrUser[editSelectedIndex] + ":"
										+ arrPass[editSelectedIndex]);
						IVS_List.VideoURI = arrURI[editSelectedIndex];
						IVS_List.DvrChNum = arrDvrChNum[editSelectedIndex];

						Intent intent = new Intent();
						intent.setClass(DeviceList.this, IVS_List.class);

						startActivity(intent);
						HomeButtonFlag = false;
						return;
					}
				}

				// Reached for a null result or an error response, since both earlier branches
				// return.
				showEagleEyesWebSite(R.string.devNoSupportFunc,
						"http://www.vendor.example/jump/dvr.htm");

			} catch (RuntimeException e) {
				PelmetraLib.ELog(DeviceList.this, "canIvsLevel()", e);
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this, "canIvsLevel()", e);
			}
		}
	}

	/**
	 * Playback mode can be toggled only when chkPlaybackDir reports that external storage is
	 * present; otherwise the button and mode are left as they were.
	 */
	private void selPbBtn() {
		try {
			if (chkPlaybackDir()) {
				updBtnStatus(BTN_PB);
				btnPbFlag = !btnPbFlag;
				btnDevPB.setBackgroundResource(btnPbFlag ? R.drawable.device_pb_e
						: R.drawable.device_pb);
			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "selPbBtn()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "selPbBtn()", e);
		}
	}

	/**
	 * Playback needs the supervisor level recorded by LoginTask in arrAdmin; power users are
	 * refused with a no-authority alert.
	 */
	private boolean canPlaybackLevel() {
		try {
			boolean bRet = arrAdmin[editSelectedIndex];

			if (!bRet) {
				new AlertDialog.Builder(DeviceList.this)
						.setMessage(R.string.noAuthority)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();

			}

			return bRet;
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "canPlaybackLevel()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "canPlaybackLevel()", e);
		}

		return true;
	}

	/**
	 * Returns false when the external storage state is removed, after a toast. Otherwise it
	 * creates the app folder under SDCardDir if missing and returns true.
	 */
	private boolean chkPlaybackDir() {
		try {
			if (Environment.getExternalStorageState().equals("removed")) {
				PelmetraLib.showToast(DeviceList.this, "No SD-Card.");
				return false;
			}

			File file = new File(SDCardDir + "/EagleEyes");

			if (!file.exists()) {
				file.mkdir();
			}

		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "chkPlaybackDir()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "chkPlaybackDir()", e);
		}

		return true;
	}

	private PlaybackCheckTask playbackchecktask;

	/**
	 * Shows the progress dialog and starts the two-step playback flow: first a support check, then
	 * the event list query.
	 */
	private void loadPlaybackList() {
		try {
			loadingDialog.show();

			playbackchecktask = new PlaybackCheckTask();
			playbackchecktask.execute(new Integer[] { 0 });
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "loadPlaybackList()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "loadPlaybackList()", e);
		}
	}

	private PlaybackTask playbacktask;

	/**
	 * Asks the device for its list-type settings to confirm playback support. Only a response
	 * containing list_type_set= that isError does not flag starts PlaybackTask. Null and error
	 * responses show the unsupported-function dialog.
	 */
	private class PlaybackCheckTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String strResult = null;
			try {
				String uriAPI = "http://" + arrURI[editSelectedIndex]
						+ "/cgi-bin/power/NetworkBk.cgi?action=query&type=list_type_set";

				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader(
						"Authorization",
						"Basic "
								+ Base64Coder
										.encodeString(arrUser[editSelectedIndex]
												+ ":"
												+ arrPass[editSelectedIndex]));

				httpParameters = new BasicHttpParams();

				HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeout);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);

				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 200:該請求操作正常

					strResult = EntityUtils.toString(httpResponse.getEntity());

					return strResult;
				}
			} catch (SocketTimeoutException e) {
				PelmetraLib.ELog(DeviceList.this,
						"PlaybackCheckTask doInBackground()", e);
				strResult = "TIMEOUT";
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this,
						"PlaybackCheckTask doInBackground()", e);
				strResult = null;
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String strResult) {
			try {
				if (loadingDialog != null) {
					loadingDialog.hide();
				}

				// null covers both non-200 responses and failed requests, since doInBackground
				// returns null for both.
				if (strResult == null) {
					showEagleEyesWebSite(R.string.devNoSupportFunc,
							"http://www.vendor.example/jump/dvr.htm");
				} else if (strResult.equals("TIMEOUT")) {
					ShowTimeoutAlert();
				} else if (PelmetraLib.isErrNoToast(DeviceList.this, strResult)
						|| (strResult.indexOf("list_type_set=") == -1)) {
					showEagleEyesWebSite(R.string.devNoSupportFunc,
							"http://www.vendor.example/jump/dvr.htm");
				} else {
					playbacktask = new PlaybackTask();
					playbacktask.execute(new Integer[] { 0 });
				}

			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this,
						"PlaybackCheckTask onPostExecute()", e);
			}
		}
	}

	/**
	 * Fetches the ten latest events in calendar mode for the selected device and passes the raw
	 * response to PlaybackList. The list type depends on the row's mobile event setting.
	 */
	private class PlaybackTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String strResult = null;
			try {
				String uriAPI = "http://" + arrURI[editSelectedIndex]
						+ "/cgi-bin/power/NetworkBk.cgi?action=query&type=search_list&list_mode=calendar"
						+ "&command=latest&hdd_num=255&list_num=10";

				// The first two characters of the stored event setting pick the list type: MR and
				// MT have their own entries, and anything else, including null, uses EVENT_ER.
				String me = arrMobileEvent[editSelectedIndex];
				
				if(me != null && me.substring(0,2).equals("MR")){
					uriAPI += "&list_type=" + EventTypeArr[EVENT_MR];
				} else if(me != null && me.substring(0,2).equals("MT")){
					uriAPI += "&list_type=" + EventTypeArr[EVENT_MT];
				} else {
					uriAPI += "&list_type=" + EventTypeArr[EVENT_ER];
				}

				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader(
						"Authorization",
						"Basic "
								+ Base64Coder
										.encodeString(arrUser[editSelectedIndex]
												+ ":"
												+ arrPass[editSelectedIndex]));

				httpParameters = new BasicHttpParams();

				HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeout);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);

				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 200:該請求操作正常
					strResult = EntityUtils.toString(httpResponse.getEntity());

					return strResult;
				}
			} catch (SocketTimeoutException e) {
				PelmetraLib.ELog(DeviceList.this, "PlaybackTask doInBackground()",
						e);
				strResult = "TIMEOUT";
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this, "PlaybackTask doInBackground()",
						e);
				strResult = null;
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String strResult) {
			try {
				if (loadingDialog != null) {
					loadingDialog.hide();
				}

				if (strResult == null) {
					showEagleEyesWebSite(R.string.devNoSupportFunc,
							"http://www.vendor.example/jump/dvr.htm");
				} else if (strResult.equals("TIMEOUT")) {
					ShowTimeoutAlert();
				} else if (PelmetraLib.isErrNoToast(DeviceList.this, strResult)) {
					showEagleEyesWebSite(R.string.devNoSupportFunc,
							"http://www.vendor.example/jump/dvr.htm");
				} else {
					// for PlaybackList
					PlaybackList.strResult = strResult;

					GoToPlaybackList(false);
				}

			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this, "PlaybackTask onPostExecute()",
						e);
			}
		}
	}

	/**
	 * Copies the selected row's connection data into PlaybackList's static fields and opens it.
	 * OnlyBackList is passed through unchanged.
	 */
	private void GoToPlaybackList(boolean OnlyBackList) {
		try {
			PlaybackList.VideoUser = arrUser[editSelectedIndex];
			PlaybackList.VideoPass = arrPass[editSelectedIndex];
			PlaybackList.VideoIp = arrIP[editSelectedIndex];
			// The port is parsed in base 10. A non-numeric port throws, which the catch logs, and
			// PlaybackList is then not opened.
			PlaybackList.VideoPort = Integer.parseInt(
					arrPort[editSelectedIndex], 10);
			PlaybackList.VideoURI = arrURI[editSelectedIndex];

			PlaybackList.VideoChNum = arrDvrChNum[editSelectedIndex];
			
			PlaybackList.MobileEvent = arrMobileEvent[editSelectedIndex];

			PlaybackList.DvrChNum = arrDvrChNum[editSelectedIndex];

			PlaybackList.SelectedIndex = editSelectedIndex;

			PlaybackList.OnlyBackupList = OnlyBackList;

			Intent intent = new Intent();
			intent.setClass(DeviceList.this, PlaybackList.class);

			startActivity(intent);
			HomeButtonFlag = false;
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "GoToPlaybackList()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "GoToPlaybackList()", e);
		}
	}

	/**
	 * Reads the stored list from private preferences. A missing key gives an empty string, which
	 * loadDevList treats as no devices.
	 */
	private void getPrefDeviceList() {
		try {

			SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
			pref_device_list = settings.getString(PREF_DEVICE_LIST, "");
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "getPrefDeviceList()", e);
		}
	}

	/**
	 * Writes pref_device_list back with commit, which saves synchronously before loadDevList
	 * re-reads it.
	 */
	private void setPrefDeviceList() {
		try {

			SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
			settings.edit().putString(PREF_DEVICE_LIST, pref_device_list).commit();
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "setPrefDeviceList()", e);
		}
	}

	/**
	 * Copies the fields of the row at editSelectedIndex into DeviceDetail's statics so the edit
	 * screen opens with those values.
	 */
	private void setTempDeviceDetail() {

		try {

			int i = editSelectedIndex;

			DeviceDetail.arrTitle = arrTitle[i];
			DeviceDetail.arrUser = arrUser[i];
			DeviceDetail.arrPass = arrPass[i];
			DeviceDetail.arrIP = arrIP[i];
			DeviceDetail.arrPort = arrPort[i];
			DeviceDetail.arrMAC = arrMAC[i];
			DeviceDetail.arrSelected = arrSelected[i];
				
			DeviceDetail.arrAudio = arrAudio[i];
			
			DeviceDetail.arrHighRes = arrHighRes[i];
			// An empty quality field is passed on as 0 so the detail screen always gets a numeric
			// string.
			DeviceDetail.arrQuality = (arrQuality[i].equals("")) 
										? "0" 
										: arrQuality[i];
			
			DeviceDetail.arrNewPushMethod = arrNewPushMethod[i];
			
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "setTempDeviceDetail()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "setTempDeviceDetail()", e);
		}

	}

	/**
	 * Clears every mode flag except the one for btnType and restores those buttons' normal images.
	 * A type matching none of BTN_EDIT, BTN_IVS or BTN_PB clears all three.
	 */
	private void updBtnStatus(int btnType) {
		try {

			int i;

			// i records whether any devices are stored. With an empty list the flags are still
			// cleared, but the button images are left untouched.
			if ("".equals(pref_device_list)) {
				i = 0;
			} else {
				i = 1;
			}

			if (btnType != BTN_EDIT) {
				btnEditFlag = false;
				if (i != 0) {
					btnDevEdit.setBackgroundResource(R.drawable.device_edit);
				}
			}

			if (IvsSupportFlag && btnType != BTN_IVS) {
				btnIvsFlag = false;
				if (i != 0) {
					btnDevIvs.setBackgroundResource(R.drawable.device_ivs);
				}
			}

			if (PlaybackSupportFlag && btnType != BTN_PB) {
				btnPbFlag = false;
				if (i != 0) {
					btnDevPB.setBackgroundResource(R.drawable.device_pb);
				}
			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "updBtnStatus()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "updBtnStatus()", e);
		}
	}

	/**
	 * Tap handler for a row's preview. A logged-in row with a stored snapshot suffix refetches its
	 * image. A row that has not logged in and has a MAC, when trySearch and SEARCH_FLAG allow it,
	 * is located again and logged in from scratch.
	 */
	private void SetPreviewReload(int itemIndex, boolean trySearch) {

		try {

			// 如果登入邏輯已成功
			if (arrLoginOk[itemIndex]) {

				// Icon-only rows have a null suffix, so tapping them does nothing.
				if (arrPreviewStr[itemIndex] != null) {
					// 重取串流圖形
					getSnapshot(itemIndex, arrPreviewStr[itemIndex]);
				}
			} else {
				// 若未登入成功且允許搜尋
				if (trySearch && SEARCH_FLAG) {
					// 已設定MAC資訊時
					if (arrMAC[itemIndex] != null && !arrMAC[itemIndex].equals("")) {
						Log.d("DD", "go LiveLoginSearch... => " + itemIndex);

						// 進行搜尋動作
						LiveLoginSearch mSearch = new LiveLoginSearch(DeviceList.this,
								arrMAC[itemIndex]);

						Log.v(TAG2, "LiveLoginSearch Get IP => "
								+ mSearch.IPAddress);

						// A found address replaces the row's IP, port and URI in memory only, with
						// the same port-80 rule as updDevListData. Nothing is written to
						// preferences here, and a new LoginTask then uses the new address.
						if (mSearch != null && mSearch.IPAddress != null) {
							arrURI[itemIndex] = (mSearch.PortNumber == 80) ? mSearch.IPAddress
									: mSearch.IPAddress + ":"
											+ mSearch.PortNumber;

							arrIP[itemIndex] = mSearch.IPAddress;
							arrPort[itemIndex] = "" + mSearch.PortNumber;

							Log.v(TAG2, "Relogin to => " + arrURI[itemIndex]);
							logintask = new LoginTask();
							logintask.execute(new Integer[] { itemIndex });
						}
					}
				}
			}

		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "SetPreviewReload()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "SetPreviewReload()", e);
		}
	}

	/**
	 * Builds row i: a preview box holding hidden NVR and multistream grids above a visible single
	 * image, and an info column with title, address and status. It then starts that row's login
	 * when the network is available and appends the row and a divider to the list.
	 */
	private void startContentItem(int i) {

		try {

			// 內容區塊容器
			llListItem[i] = new LinearLayout(this);
			// Every view in row i uses i as its id, because the touch and click listeners use
			// getId() directly as the array index.
			llListItem[i].setId(i);
			llListItem[i].setOrientation(LinearLayout.HORIZONTAL);
			llListItem[i].setOnTouchListener(touchContentToPlay);
			llListItem[i].setVisibility(View.VISIBLE);

			LinearLayout preview_LL = new LinearLayout(this);
			preview_LL.setOrientation(LinearLayout.VERTICAL);
			preview_LL.setBackgroundResource(android.R.color.white);

			// --- NVR ---
			llNvrRow1[i] = new LinearLayout(this);
			llNvrRow1[i].setOrientation(LinearLayout.HORIZONTAL);

			ivPreviewN1[i] = new ImageView(this);
			ivPreviewN1[i].setId(i);
			ivPreviewN1[i].setBackgroundResource(android.R.color.black);
			ivPreviewN1[i].setOnClickListener(ClickPreview);
			llNvrRow1[i].addView(ivPreviewN1[i], C_IMAGEN1);

			ivPreviewN2[i] = new ImageView(this);
			ivPreviewN2[i].setId(i);
			ivPreviewN2[i].setBackgroundResource(android.R.color.black);
			ivPreviewN2[i].setOnClickListener(ClickPreview);
			llNvrRow1[i].addView(ivPreviewN2[i], C_IMAGEN2);

			ivPreviewN3[i] = new ImageView(this);
			ivPreviewN3[i].setId(i);
			ivPreviewN3[i].setBackgroundResource(android.R.color.black);
			ivPreviewN3[i].setOnClickListener(ClickPreview);
			llNvrRow1[i].addView(ivPreviewN3[i], C_IMAGEN3);
			// Both grids start hidden; showContentItemPreview reveals one only after MachineTask
			// has marked the row as NVR or multistream.
			llNvrRow1[i].setVisibility(View.GONE);

			preview_LL.addView(llNvrRow1[i], C_ROW1);
			
			llNvrRow2[i] = new LinearLayout(this);
			llNvrRow2[i].setOrientation(LinearLayout.HORIZONTAL);
			
			ivPreviewN4[i] = new ImageView(this);
			ivPreviewN4[i].setId(i);
			ivPreviewN4[i].setBackgroundResource(android.R.color.black);
			ivPreviewN4[i].setOnClickListener(ClickPreview);
			
			llNvrRow2[i].addView(ivPreviewN4[i], C_IMAGEN4);
			
			ivPreviewN5[i] = new ImageView(this);
			ivPreviewN5[i].setId(i);
			ivPreviewN5[i].setBackgroundResource(android.R.color.black);
			ivPreviewN5[i].setOnClickListener(ClickPreview);
			
			llNvrRow2[i].addView(ivPreviewN5[i], C_IMAGEN5);
			
			ivPreviewN6[i] = new ImageView(this);
			ivPreviewN6[i].setId(i);
			ivPreviewN6[i].setBackgroundResource(android.R.color.black);
			ivPreviewN6[i].setOnClickListener(ClickPreview);
			
			llNvrRow2[i].addView(ivPreviewN6[i], C_IMAGEN6);
			
			llNvrRow2[i].setVisibility(View.GONE);

			preview_LL.addView(llNvrRow2[i], C_ROW2);
			

			// --- Multi stream ---
			ll793Row1[i] = new LinearLayout(this);
			ll793Row1[i].setOrientation(LinearLayout.HORIZONTAL);

			ivPreview1[i] = new ImageView(this);
			ivPreview1[i].setId(i);
			ivPreview1[i].setBackgroundResource(android.R.color.black);
			ivPreview1[i].setOnClickListener(ClickPreview);
			ll793Row1[i].addView(ivPreview1[i], C_IMAGE1);

			ivPreview2[i] = new ImageView(this);
			ivPreview2[i].setId(i);
			ivPreview2[i].setBackgroundResource(android.R.color.black);
			ivPreview2[i].setOnClickListener(ClickPreview);
			ll793Row1[i].addView(ivPreview2[i], C_IMAGE2);

			ll793Row1[i].setVisibility(View.GONE);

			preview_LL.addView(ll793Row1[i], C_ROW1);

			ll793Row2[i] = new LinearLayout(this);
			ll793Row2[i].setOrientation(LinearLayout.HORIZONTAL);

			ivPreview3[i] = new ImageView(this);
			ivPreview3[i].setId(i);
			ivPreview3[i].setBackgroundResource(android.R.color.black);
			ivPreview3[i].setOnClickListener(ClickPreview);
			ll793Row2[i].addView(ivPreview3[i], C_IMAGE3);

			ivPreview4[i] = new ImageView(this);
			ivPreview4[i].setId(i);
			ivPreview4[i].setBackgroundResource(android.R.color.black);
			ivPreview4[i].setOnClickListener(ClickPreview);
			ll793Row2[i].addView(ivPreview4[i], C_IMAGE4);
			
			ll793Row2[i].setVisibility(View.GONE);
			
			preview_LL.addView(ll793Row2[i], C_ROW2);

			// --- Single stream ---
			ivPreview[i] = new ImageView(this);
			ivPreview[i].setId(i);
			ivPreview[i].setBackgroundResource(android.R.color.black);
			// Shows a placeholder image until a snapshot or device-type icon replaces it.
			ivPreview[i].setImageResource(R.drawable.video);
			ivPreview[i].setOnClickListener(ClickPreview);

			preview_LL.addView(ivPreview[i], C_IMAGE);
			
			llListItem[i].addView(preview_LL, B_PREVIEW);

			LinearLayout info_LL = new LinearLayout(this);
			info_LL.setOrientation(LinearLayout.VERTICAL);

			// title
			tvInfoTitle[i] = new TextView(this);
			tvInfoTitle[i].setId(i);
			tvInfoTitle[i].setTextColor(0xFFFFFF00);
			tvInfoTitle[i].setTextSize(18);
			tvInfoTitle[i].setText(arrTitle[i]);
			tvInfoTitle[i].setSingleLine(true);
			info_LL.addView(tvInfoTitle[i], D1_TITLE);

			// ip:port
			tvInfoUri[i] = new TextView(this);
			tvInfoUri[i].setId(i);
			tvInfoUri[i].setTextColor(0xFFA3A3A3);
			tvInfoUri[i].setTextSize(12);
			tvInfoUri[i].setText(arrURI[i]);
			tvInfoUri[i].setSingleLine(true);
			info_LL.addView(tvInfoUri[i], D2_URI);

			// status
			tvInfoStatus[i] = new TextView(this);
			tvInfoStatus[i].setId(i);
			tvInfoStatus[i].setTextColor(0xFFFFFFFF);
			tvInfoStatus[i].setTextSize(16);
			tvInfoStatus[i].setSingleLine(true);
			info_LL.addView(tvInfoStatus[i], D3_STATUS);

			llListItem[i].addView(info_LL, D_INFO);

			// With no network the status line stays blank and no login request is made for this
			// row.
			if (NetworkAvailableFlag) {
				tvInfoStatus[i].setText(R.string.loading);
				
				logintask = new LoginTask();
				logintask.execute(new Integer[] { i });
			}

			// The row is added to the list before its divider, so the list alternates row,
			// divider.
			llContentList.addView(llListItem[i], A_ITEM);

			ivDivider[i] = new ImageView(this);
			ivDivider[i].setId(i);
			ivDivider[i]
					.setBackgroundResource(android.R.drawable.divider_horizontal_dim_dark);

			llContentList.addView(ivDivider[i], F_DIVIDER);
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "startContentItem()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "startContentItem()", e);
		}
	}

	/**
	 * Writes the device type label into row itemIndex's status line.
	 */
	private void showContentItem(int itemIndex, String pType) {

		try {
			// status
			tvInfoStatus[itemIndex].setText(pType);
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "showContentItem(" + itemIndex + ")", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "showContentItem((" + itemIndex + ")", e);
		}
	}

	/**
	 * Shows an error message and error image on the row and marks it as no longer logging in. It
	 * leaves arrLoginOk untouched, so SetPreviewReload can still retry the row.
	 */
	private void showContentItemErrMsg(int itemIndex, int MsgId, int errImg) {

		try {

			// status
			tvInfoStatus[itemIndex].setText(MsgId);

			// image icon
			ivPreview[itemIndex].setImageResource(errImg);

			arrNotLoginING[itemIndex] = true;
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "showContentItemErrMsg(" + itemIndex + ")", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "showContentItemErrMsg(" + itemIndex + ")", e);
		}
	}

	/**
	 * Shows the first snapshot. For NVR rows it swaps to the six-tile grid and starts SnapNvr on
	 * channel 2. For multistream rows it swaps to the four-tile grid and starts Snap793 on channel
	 * 2. Other rows show the image in the single view. A null bitmap shows the fixed-camera icon
	 * instead.
	 */
	private void showContentItemPreview(int itemIndex, Bitmap bm) {

		try {

			// The NVR check comes first, so a device that is both NVR and multistream gets the NVR
			// grid.
			if (arrIsNVR[itemIndex]) {
				ivPreview[itemIndex].setVisibility(View.GONE);
				llNvrRow1[itemIndex].setVisibility(View.VISIBLE);
				llNvrRow2[itemIndex].setVisibility(View.VISIBLE);
				if (bm == null) {
					ivPreviewN1[itemIndex].setImageResource(
							R.drawable.dev_type_fix
							);
				} else {
					ivPreviewN1[itemIndex].setImageBitmap(bm);
				}
					
				snapN2 = new SnapNvr();
				snapN2.execute(new Integer[] { itemIndex, 2 });	
			} else if (arrDvr793[itemIndex]) {
				ivPreview[itemIndex].setVisibility(View.GONE);
				ll793Row1[itemIndex].setVisibility(View.VISIBLE);
				ll793Row2[itemIndex].setVisibility(View.VISIBLE);
				if (bm == null) {
					ivPreview1[itemIndex].setImageResource(
							R.drawable.dev_type_fix);
				} else {
					ivPreview1[itemIndex].setImageBitmap(bm);
				}
					
				snap02 = new Snap793();
				snap02.execute(new Integer[] { itemIndex, 2 });
			} else {
				if (bm == null) {
					ivPreview[itemIndex].setImageResource(
							R.drawable.dev_type_fix);
				} else {
					ivPreview[itemIndex].setImageBitmap(bm);
				}

			}

		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "showContentItemPreview(" + itemIndex + ")", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "showContentItemPreview(" + itemIndex + ")", e);
		}

	}

	/**
	 * Places one NVR thumbnail and starts the fetch for the next channel, so the channels load one
	 * after another: 2, 3, 4, 5, then 6, which ends the chain. A null bitmap shows the
	 * fixed-camera icon in that tile.
	 */
	private void showContentItemPreviewNvr(int itemIndex, int ChIndex, Bitmap bm) {
		try {
			// Sets the hidden single image to the type icon on every step, so it already shows the
			// icon if the grid is later hidden.
			ivPreview[itemIndex].setImageResource(arrResId[itemIndex]);
			if (ChIndex == 2) {
				if (bm == null) {
					ivPreviewN2[itemIndex].setImageResource(
							R.drawable.dev_type_fix);
				} else {
					ivPreviewN2[itemIndex].setImageBitmap(bm);
				}
					
				snapN3 = new SnapNvr();
				snapN3.execute(new Integer[] { itemIndex, 3 });
			} else if (ChIndex == 3) {
				if (bm == null) {
					ivPreviewN3[itemIndex].setImageResource(
							R.drawable.dev_type_fix);
				} else {
					ivPreviewN3[itemIndex].setImageBitmap(bm);
				}
					
				snapN4 = new SnapNvr();
				snapN4.execute(new Integer[] { itemIndex, 4 });
			} else if (ChIndex == 4) {
				if (bm == null) {
					ivPreviewN4[itemIndex].setImageResource(
							R.drawable.dev_type_fix);
				} else {
					ivPreviewN4[itemIndex].setImageBitmap(bm);
				}
					
				snapN5 = new SnapNvr();
				snapN5.execute(new Integer[] { itemIndex, 5 });
			} else if (ChIndex == 5) {
				if (bm == null) {
					ivPreviewN5[itemIndex].setImageResource(
							R.drawable.dev_type_fix);
				} else {
					ivPreviewN5[itemIndex].setImageBitmap(bm);
				}
					
				snapN6 = new SnapNvr();
				snapN6.execute(new Integer[] { itemIndex, 6 });
			} else {
				if (bm == null) {
					ivPreviewN6[itemIndex].setImageResource(
							R.drawable.dev_type_fix);
				} else {
					ivPreviewN6[itemIndex].setImageBitmap(bm);
				}

			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "showContentItemPreviewNvr(" + itemIndex + ")", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "showContentItemPreviewNvr(" + itemIndex + ")", e);
		}
	}

	/**
	 * Multistream counterpart of the NVR chain: channel 2 starts 3, 3 starts 4, and any other
	 * channel fills the fourth tile and stops. The bitmap is set as given, even when null.
	 */
	private void showContentItemPreview(int itemIndex, int ChIndex, Bitmap bm) {

		if (ChIndex == 2) {
			try {
				ivPreview2[itemIndex].setImageBitmap(bm);
				snap03 = new Snap793();
				snap03.execute(new Integer[] { itemIndex, 3 });
			} catch (RuntimeException e) {
				PelmetraLib.ELog(DeviceList.this, "showContentItemPreview(" + itemIndex + ")", e);
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this, "showContentItemPreview(" + itemIndex + ")", e);
			}
		} else if (ChIndex == 3) {
			try {
				ivPreview3[itemIndex].setImageBitmap(bm);
				snap04 = new Snap793();
				snap04.execute(new Integer[] { itemIndex, 4 });
			} catch (RuntimeException e) {
				PelmetraLib.ELog(DeviceList.this, "showContentItemPreview(" + itemIndex + ")", e);
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this, "showContentItemPreview(" + itemIndex + ")", e);
			}
		} else {
			try {
				ivPreview4[itemIndex].setImageBitmap(bm);
			} catch (RuntimeException e) {
				PelmetraLib.ELog(DeviceList.this, "showContentItemPreview(" + itemIndex + ")", e);
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this, "showContentItemPreview(" + itemIndex + ")", e);
			}
		}

	}

	private void ShowTimeoutAlert() {
	}

	/**
	 * Handles devices that the library identifies as old MPEG4 recorders. The row is marked logged
	 * in, labelled with the channel count from the product id, and given a channel-count icon
	 * instead of a live snapshot.
	 */
	private void showOldMpeg4Dvr(int itemIndex, String myPID) {
		try {

			arrDvr793[itemIndex] = false;
			arrLoginOk[itemIndex] = true;

			// 不允許重試
			arrNotLoginING[itemIndex] = true;

			int myChNum = PelmetraLib.getOldDvrCH(myPID);

			arrDvrChNum[itemIndex] = myChNum;

			showContentItem(itemIndex, "MPEG4 " + myChNum + "CH DVR");

			// 16 and 8 channels have their own icons; any other count, such as 4 or 6, uses the
			// 4-channel icon.
			if (arrDvrChNum[itemIndex] == 16) {
				arrResId[itemIndex] = R.drawable.dev_type_16ch;
			} else if (arrDvrChNum[itemIndex] == 8) {
				arrResId[itemIndex] = R.drawable.dev_type_8ch;
			} else {
				arrResId[itemIndex] = R.drawable.dev_type_4ch;
			}

			getSnapshot(itemIndex);
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "showOldMpeg4Dvre(" + itemIndex + ")", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "showOldMpeg4Dvr(" + itemIndex + ")", e);
		}
	}

	/**
	 * Shows the row's device-type icon on a white background instead of a snapshot. Clearing
	 * arrPreviewStr makes later taps on the preview do nothing.
	 */
	private void getSnapshot(int itemIndex) {
		try {
			Log.d("DD", "getSnapshot(" + itemIndex + ")");
			ivPreview[itemIndex].setImageResource(
					arrResId[itemIndex]);
			ivPreview[itemIndex].setBackgroundColor(
					android.graphics.Color.WHITE);

			// 只顯示設備類型圖示，點擊時不重取預覽
			arrPreviewStr[itemIndex] = null;

		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "getSnapshot(" + itemIndex + ")", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "getSnapshot(" + itemIndex + ")", e);
		}
	}

	/**
	 * Starts an asynchronous snapshot fetch with the given query suffix and stores the suffix so a
	 * tap can refetch it. An empty suffix is stored as well and still allows reloading.
	 */
	private void getSnapshot(int itemIndex, String snapshotParaStr) {
		try {

			snaptask = new SnapTask();
			snaptask.execute(new String[] { itemIndex + "", snapshotParaStr });

			// 記錄預覽參數
			arrPreviewStr[itemIndex] = snapshotParaStr;

		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "getSnapshot(" + itemIndex + ", "
					+ snapshotParaStr + ")", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "getSnapshot(" + itemIndex + ", "
					+ snapshotParaStr + ")", e);
		}

	}

	/**
	 * First login step for a row: a GET of Login.cgi with Basic credentials. On a 200 response it
	 * reads the product identity, user level and capability fields, then either marks the row
	 * unsupported, handles an old MPEG4 recorder, or continues to CapabilityTask.
	 */
	private class LoginTask extends AsyncTask<Integer, Integer, String> {

		/**
		 * iResponseCode stays 0 when the request throws before any status arrives. onPostExecute
		 * uses that to choose the legacy login.
		 */
		int itemIndex = 0, iResponseCode = 0;

		@Override
		protected String doInBackground(Integer... params) {
			try {
				itemIndex = params[0];

				String uriAPI = "http://" + arrURI[itemIndex] + "/Login.cgi";

				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader(
						"Authorization",
						"Basic "
								+ Base64Coder.encodeString(arrUser[itemIndex]
										+ ":" + arrPass[itemIndex]));

				httpParameters = new BasicHttpParams();

				HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeout);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);

				HttpResponse httpResponse = httpClient.execute(httpGet);
				iResponseCode = httpResponse.getStatusLine().getStatusCode();
				// Only a 200 response yields a body; any other status returns null with the code
				// kept for onPostExecute.
				if (iResponseCode == 200) {
					// 200:該請求操作正常

					return EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (RuntimeException e) {
				PelmetraLib.ELog(DeviceList.this, "LoginTask doInBackground("
						+ itemIndex + ")", e);
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this, "LoginTask doInBackground("
						+ itemIndex + ")", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
			try {
				// A body for a row index at or past ListNum is ignored, because that row was
				// removed by a deletion while the request was running.
				if (strResult != null) {
					if (strResult.equals("TIMEOUT")) {
						ShowTimeoutAlert();
					} else if (itemIndex >= ListNum) {
						// 設備已被刪除時略過

					} else {

						// Parses the plain-text response with getCgiVal. Missing keys appear to
						// come back as empty strings, given that equals is called on the results
						// directly.
						String MobileNotSupport = PelmetraLib.getCgiVal(strResult,
								"MobileNotSupport=");
						arrNotSupport[itemIndex] = MobileNotSupport.equals("1");

						String myProductID = PelmetraLib.getCgiVal(strResult,
								"Product-ID=");
						String myProductName = PelmetraLib.getCgiVal(strResult,
								"Product-Name=");
						String myPID = PelmetraLib.getCgiVal(strResult,
								"Product-ID-Minor=");

						// A missing level counts as GUEST. SUPERVISOR grants admin rights, and
						// admin or POWER USER grants power-user rights, so a supervisor passes
						// both the IVS and playback checks.
						String UserLevel = PelmetraLib.getCgiValWithDefault(strResult,
								"User-Level=", "GUEST");

						arrAdmin[itemIndex] = UserLevel.equals("SUPERVISOR");

						arrPowerUser[itemIndex] = (arrAdmin[itemIndex] || UserLevel
								.equals("POWER USER"));

						arrIsNVR[itemIndex] = myProductID.equals("NVR");

						String Capability = PelmetraLib.getCgiVal(strResult,
								"Capability=");
						// The capability field is used only when it has exactly four
						// comma-separated hex parts. Parts 1 to 3 are packed into one value, high
						// part first; for example, x,01,02,20 gives (1 << 16) + (2 << 8) + 0x20 =
						// 66080. A parse failure leaves CapVal at 0.
						int CapVal = 0;
						if (!Capability.equals("")) {
							String[] tmpCapArr = Capability.split(",");
							if (tmpCapArr.length == 4) {
								try {
									CapVal = (Integer.parseInt(tmpCapArr[1], 16) << 16)
											+ (Integer.parseInt(tmpCapArr[2],
													16) << 8)
											+ Integer.parseInt(tmpCapArr[3], 16);
								} catch (Exception ex) {
								}
							}
						}

						// Bit 0x20 of the packed value sets arrIvsSupport, which contentTouchUp
						// checks before allowing IVS.
						arrIvsSupport[itemIndex] = (CapVal & 0x020) > 0;
						
						// The unsupported flag is checked before the MPEG4 check, so such a device
						// never gets a type label or snapshot.
						if(arrNotSupport[itemIndex]){
							arrLoginOk[itemIndex] = false;
							arrNotLoginING[itemIndex] = true;
							
							showContentItemErrMsg(itemIndex, R.string.notSupport,
									R.drawable.video_notsupport);	
						} else if (PelmetraLib.isOldMpeg4Dvr( 
								myProductName, myPID)) {
							Log.i(TAG2, "isOldMpeg4Dvr !!!!");
							showOldMpeg4Dvr(itemIndex, myPID);

						} else {
							String shortName = PelmetraLib.getCgiVal(strResult,
									"Product-ShortName=");

							// A short name containing V_Multistream together with V_full_Indep or
							// V_Indep marks the row as multistream. Otherwise the library decides
							// from the minor product id.
							if (!shortName.equals("") &&
									(shortName.indexOf("V_Multistream") != -1) &&
									((shortName.indexOf("V_full_Indep") != -1) || (shortName.indexOf("V_Indep") != -1))) {
								arrDvr793[itemIndex] = true;
							} else {
								arrDvr793[itemIndex] = PelmetraLib
										.isDvr793Device(myPID);
							}

							// Only a non-empty download-event value is stored, so an earlier value
							// for the row is kept when the field is missing.
							String MobilePbIcon = PelmetraLib.getCgiVal(strResult,
									"Mobile-DownloadEvent=");
							
							if (MobilePbIcon != null && MobilePbIcon != "") {
								try {
									arrMobileEvent[itemIndex] = MobilePbIcon;
								} catch (Exception ex) {
								}
							}
							
							// The next step checks that the capability endpoint answers before
							// MachineTask classifies the device.
							capabilityTask = new CapabilityTask();
							capabilityTask.execute(new Integer[] { itemIndex });
						}

					}

				} else if (iResponseCode == 0) {
					// 沒有HTTP回應時改用舊式登入
					login787Task = new Login787Task();
					// Used when the first login produced no HTTP status at all; the legacy login
					// sends credentials in the query string instead.
					login787Task.execute(new Integer[] { itemIndex });
				} else {
					// Any non-200 status marks the row as disconnected.
					showContentItemErrMsg(itemIndex, R.string.disConn,
							R.drawable.video_disconn);
				}
			} catch (RuntimeException e) {
				PelmetraLib.ELog(DeviceList.this, "LoginTask onPostExecute("
						+ itemIndex + ")", e);
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this, "LoginTask onPostExecute("
						+ itemIndex + ")", e);
			}
		}
	}

	private HttpParams httpParameters;

	private LoginTask logintask;

	private CapabilityTask capabilityTask;

	/**
	 * Checks that the capability endpoint answers with a non-error body for channels 1 to 16. The
	 * body is used only as a pass or fail signal before MachineTask runs; null or an error body
	 * marks the row disconnected.
	 */
	private class CapabilityTask extends AsyncTask<Integer, Integer, String> {
		int itemIndex = 0;

		@Override
		protected String doInBackground(Integer... params) {
			try {
				itemIndex = params[0];

				// The channel list is 1 to 16 joined by URL-encoded spaces.
				String uriAPI = "http://"
						+ arrURI[itemIndex]
						+ "/cgi-bin/nobody/Capability.cgi?action=get&channel=1%202%203%204%205%206%207%208%209%2010%2011%2012%2013%2014%2015%2016";

				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader(
						"Authorization",
						"Basic "
								+ Base64Coder.encodeString(arrUser[itemIndex]
										+ ":" + arrPass[itemIndex]));

				httpParameters = new BasicHttpParams();

				HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeout);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 200:該請求操作正常

					return EntityUtils.toString(httpResponse.getEntity());
				}
				return null;
			} catch (RuntimeException e) {
				PelmetraLib.ELog(DeviceList.this,
						"CapabilityTask doInBackground(" + itemIndex + ")", e);
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this,
						"CapabilityTask doInBackground(" + itemIndex + ")", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
			try {
				// A response for a removed row is dropped without touching the views.
				if (strResult != null) {

					// 設備已被刪除時略過
					if (itemIndex >= ListNum) {
						return;
					}

					if (!PelmetraLib.isErrNoToast(DeviceList.this, strResult)) {

						machinetask = new MachineTask();
						machinetask.execute(new Integer[] { itemIndex });
					} else {
						showContentItemErrMsg(itemIndex, R.string.disConn,
								R.drawable.video_disconn);
					}

				} else {
					showContentItemErrMsg(itemIndex, R.string.disConn,
							R.drawable.video_disconn);
				}
			} catch (RuntimeException e) {
				PelmetraLib.ELog(DeviceList.this,
						"CapabilityTask onPostExecute(" + itemIndex + ")", e);
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this,
						"CapabilityTask onPostExecute(" + itemIndex + ")", e);
			}
		}
	}

	private MachineTask machinetask;

	/**
	 * Reads the device's product type, default video format, input count and product id. From
	 * these it sets the row's label, channel count, icon and snapshot suffix, marks it logged in
	 * and starts the first snapshot.
	 */
	private class MachineTask extends AsyncTask<Integer, Integer, String> {
		int itemIndex = 0;

		@Override
		protected String doInBackground(Integer... params) {
			try {
				itemIndex = params[0];

				String uriAPI = "http://" + arrURI[itemIndex]
						+ "/cgi-bin/nobody/Machine.cgi?action=get_capability";

				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader(
						"Authorization",
						"Basic "
								+ Base64Coder.encodeString(arrUser[itemIndex]
										+ ":" + arrPass[itemIndex]));

				httpParameters = new BasicHttpParams();

				HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeout);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 200:該請求操作正常

					return EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (RuntimeException e) {
				PelmetraLib.ELog(DeviceList.this, "MachineTask doInBackground("
						+ itemIndex + ")", e);
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this, "MachineTask doInBackground("
						+ itemIndex + ")", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
			try {
				if (strResult != null) {
					// 設備已被刪除時略過
					if (itemIndex >= ListNum) {
						return;
					}

					if (!PelmetraLib.isErrNoToast(DeviceList.this, strResult)) {
						// Missing fields fall back to DVR, H.264 and 4 inputs, so a sparse
						// response still produces a label.
						String myProductType = PelmetraLib.getCgiValWithDefault(strResult,
								"Product.Type=", "DVR");

						String myVideoDefault = PelmetraLib.getCgiValWithDefault(strResult,
								"Video.Format.Default=", "H.264");

						String myChNum = PelmetraLib.getCgiValWithDefault(strResult,
								"Video.Input.Num=", "4");

						String myPID = PelmetraLib.getCgiVal(strResult,
								"Product.ID=");

						// Snapshot Parameter
						String snapshotParaStr = "";

						// Normalises H264 to H.264 so labels look the same whichever spelling the
						// device reports.
						if (myVideoDefault.equals("H264")) {
							myVideoDefault = "H.264";
						}

						String pType;
						// IP cameras get a QCIF snapshot and channel count 0. The dome icon is
						// used only when the camera capability mentions Pan, Tilt and Zoom;
						// otherwise the fixed icon is used.
						if (myProductType.equals("IPCAM")) {
							pType = myVideoDefault + " " + "IP-CAMERA";
							snapshotParaStr = "&resolution=QCIF";
							arrDvrChNum[itemIndex] = 0;

							String cc = PelmetraLib.getCgiVal(strResult,
									"Camera.Capability=");
							if (cc.indexOf("Pan") != -1
									&& cc.indexOf("Tilt") != -1
									&& cc.indexOf("Zoom") != -1) {
								arrResId[itemIndex] = R.drawable.dev_type_dome;
							} else {
								arrResId[itemIndex] = R.drawable.dev_type_fix;
							}

						} else {
							// Label examples: an NVR with 8 inputs gives H.264 8CH NVR; a video
							// server with 4 gives VIDEO SERVER (4CH); anything else gives, for
							// example, H.264 16CH DVR.
							if (arrIsNVR[itemIndex]) {
								pType = myVideoDefault + " " + myChNum
										+ "CH NVR";
							} else if (myProductType.equals("VIDEO SERVER")) {
								pType = "VIDEO SERVER (" + myChNum + "CH)";
							} else {
								pType = myVideoDefault + " " + myChNum
										+ "CH DVR";
							}

							// A non-numeric input count is treated as 4 channels.
							try {
								arrDvrChNum[itemIndex] = Integer.parseInt(
										myChNum, 10);
							} catch (Exception ex) {
								arrDvrChNum[itemIndex] = 4;
							}

							// NVRs redirect to channel 1 at QCIF. Recorders that the library does
							// not report as dep devices request channel 1. Dep devices keep an
							// empty suffix, so the request has no channel parameter.
							if (arrIsNVR[itemIndex]) {
								snapshotParaStr = "&operate=redirect&nvr_channel=1&resolution=QCIF";
							} else if (!PelmetraLib.isDvrDepDevice(myPID)) {
								snapshotParaStr = "&channel=1";
							}

							if (arrIsNVR[itemIndex]) {
								arrResId[itemIndex] = R.drawable.dev_type_nvr;
							} else if (arrDvrChNum[itemIndex] == 16) {
								arrResId[itemIndex] = R.drawable.dev_type_16ch;
							} else if (arrDvrChNum[itemIndex] == 8) {
								arrResId[itemIndex] = R.drawable.dev_type_8ch;
							} else {
								arrResId[itemIndex] = R.drawable.dev_type_4ch;
							}
						}

						// Marks the row usable by the IVS and playback modes and by preview
						// reloads.
						arrLoginOk[itemIndex] = true;

						// 不允許重試
						arrNotLoginING[itemIndex] = true;

						showContentItem(itemIndex, pType);

						getSnapshot(itemIndex, snapshotParaStr);
					} else {
						showContentItemErrMsg(itemIndex, R.string.disConn,
								R.drawable.video_disconn);
					}

				} else {
					showContentItemErrMsg(itemIndex, R.string.disConn,
							R.drawable.video_disconn);
				}
			} catch (RuntimeException e) {
				PelmetraLib.ELog(DeviceList.this, "MachineTask onPostExecute("
						+ itemIndex + ")", e);
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this, "MachineTask onPostExecute("
						+ itemIndex + ")", e);
			}
		}
	}

	private SnapTask snaptask;

	/**
	 * Fetches one JPEG snapshot for a row using the stored query suffix. Usable bytes go to
	 * showContentItemPreview. A failed request falls back to the row's type icon.
	 */
	private class SnapTask extends AsyncTask<String, Integer, byte[]> {
		int itemIndex = 0;

		@Override
		protected byte[] doInBackground(String... params) {

			try {
				itemIndex = Integer.parseInt(params[0], 10);

				// params[0] is the row index as a string and params[1] is the suffix appended
				// after media=JPEG, for example &channel=1.
				String uriAPI = "http://" + arrURI[itemIndex]
						+ "/cgi-bin/guest/Video.cgi?media=JPEG" + params[1];

				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader(
						"Authorization",
						"Basic "
								+ Base64Coder.encodeString(arrUser[itemIndex]
										+ ":" + arrPass[itemIndex]));

				httpParameters = new BasicHttpParams();

				// Snapshot requests use a fixed 8000 ms socket timeout rather than SocketTimeout.
				HttpConnectionParams.setSoTimeout(httpParameters, 8000);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 200:該請求操作正常

					return EntityUtils.toByteArray(httpResponse.getEntity());
				}
			} catch (RuntimeException e) {
				PelmetraLib.ELog(DeviceList.this, "SnapTask doInBackground("
						+ itemIndex + ")", e);
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this, "SnapTask doInBackground("
						+ itemIndex + ")", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(byte[] byteResult) {

			try {
				if (byteResult != null) {
					Bitmap bm = null;

					// A body whose first 12 bytes contain ERROR: is treated as a device error, and
					// a body of 10240 bytes or more is not decoded. Both leave bm null, so the
					// preview shows the fixed-camera icon.
					if ((ByteToString(byteResult).indexOf("ERROR:") == -1)) {
						if (byteResult.length < 10240) {
							bm = BitmapFactory.decodeByteArray(byteResult, 0,
									byteResult.length);
						}
					}

					showContentItemPreview(itemIndex, bm);
				} else {
					// On a failed request the row shows its type icon, and its stored suffix is
					// cleared so taps no longer refetch.
					getSnapshot(itemIndex);
				}

			} catch (OutOfMemoryError ome) {

				Log.e("E", DeviceList.this.getClass().getSimpleName()
						+ "_SnapTask onPostExecute(" + itemIndex + ")_"
						+ ome.toString());

				Log.e("E", "dump -> SnapTask[" + itemIndex + "] => "
						+ ByteToString(byteResult));

				ome.printStackTrace();
			} catch (RuntimeException e) {
				PelmetraLib.ELog(DeviceList.this, "SnapTask onPostExecute("
						+ itemIndex + ")", e);
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this, "SnapTask onPostExecute("
						+ itemIndex + ")", e);
			}
		}
	}

	/**
	 * Fetches one NVR channel thumbnail at QCIF through the redirect endpoint and passes it to
	 * showContentItemPreviewNvr, which starts the next channel.
	 */
	private class SnapNvr extends AsyncTask<Integer, Integer, byte[]> {

		int itemIndex = 0, ChIndex = 2;

		@Override
		protected byte[] doInBackground(Integer... params) {

			try {
				itemIndex = params[0];
				ChIndex = params[1];

				String uriAPI = "http://"
						+ arrURI[itemIndex]
						+ "/cgi-bin/guest/Video.cgi?media=JPEG&operate=redirect&resolution=QCIF&nvr_channel="
						+ ChIndex;

				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader(
						"Authorization",
						"Basic "
								+ Base64Coder.encodeString(arrUser[itemIndex]
										+ ":" + arrPass[itemIndex]));

				httpParameters = new BasicHttpParams();

				HttpConnectionParams.setSoTimeout(httpParameters, 8000);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);

				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 200:該請求操作正常

					return EntityUtils.toByteArray(httpResponse.getEntity());
				}
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this, "SnapNvr doInBackground("
						+ itemIndex + ")", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(byte[] byteResult) {

			try {
				// A null body means the request failed. The chain then stops at this channel,
				// leaving later tiles black.
				if (byteResult != null) {
					Bitmap bm = null;

					if ((ByteToString(byteResult).indexOf("ERROR:") == -1)) {
						if (byteResult.length < 10240) {
							bm = BitmapFactory.decodeByteArray(byteResult, 0,
									byteResult.length);
						}
					}

					showContentItemPreviewNvr(itemIndex, ChIndex, bm);
				}

			} catch (OutOfMemoryError ome) {

				Log.e("E", DeviceList.this.getClass().getSimpleName()
						+ "_SnapNvr onPostExecute(" + itemIndex + ")_"
						+ ome.toString());

				ome.printStackTrace();
			} catch (RuntimeException e) {
				PelmetraLib.ELog(DeviceList.this, "SnapNvr onPostExecute("
						+ itemIndex + ")", e);
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this, "SnapNvr onPostExecute("
						+ itemIndex + ")", e);
			}
		}
	}

	/**
	 * Fetches one multistream channel snapshot by channel number and hands it to the four-tile
	 * chain. Unlike SnapTask, it applies no error-text or size check before decoding.
	 */
	private class Snap793 extends AsyncTask<Integer, Integer, byte[]> {

		int itemIndex = 0, ChIndex = 2;

		@Override
		protected byte[] doInBackground(Integer... params) {

			try {
				itemIndex = params[0];
				ChIndex = params[1];

				String uriAPI = "http://" + arrURI[itemIndex]
						+ "/cgi-bin/guest/Video.cgi?media=JPEG&channel=" + ChIndex;

				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader(
						"Authorization",
						"Basic "
								+ Base64Coder.encodeString(arrUser[itemIndex]
										+ ":" + arrPass[itemIndex]));

				httpParameters = new BasicHttpParams();

				HttpConnectionParams.setSoTimeout(httpParameters, 8000);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 200:該請求操作正常
					return EntityUtils.toByteArray(httpResponse.getEntity());
				}
			} catch (RuntimeException e) {
				PelmetraLib.ELog(DeviceList.this, "Snap793 doInBackground("
						+ itemIndex + ")", e);
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this, "Snap793 doInBackground("
						+ itemIndex + ")", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(byte[] byteResult) {

			try {
				if (byteResult != null) {
					// decodeByteArray returns null for bytes it cannot decode, and that null is
					// passed on and set on the tile.
					Bitmap bm = BitmapFactory.decodeByteArray(byteResult, 0,
							byteResult.length);

					showContentItemPreview(itemIndex, ChIndex, bm);
				}

			} catch (RuntimeException e) {
				PelmetraLib.ELog(DeviceList.this, "Snap793 onPostExecute("
						+ itemIndex + ")", e);
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this, "Snap793 onPostExecute("
						+ itemIndex + ")", e);
			}
		}
	}

	private Login787Task login787Task;

	/**
	 * Legacy login used when the main login got no HTTP status. It recognises old JPEG recorders
	 * from the Product-ID value, labels them with a channel count and shows their type icon. Any
	 * other outcome marks the row disconnected.
	 */
	class Login787Task extends AsyncTask<Integer, Integer, String> {

		int itemIndex = 0;

		@Override
		protected String doInBackground(Integer... params) {
			try {
				itemIndex = params[0];

				// Credentials go in the query string unencoded; this request sends no
				// Authorization header.
				String uriAPI = "http://" + arrURI[itemIndex]
						+ "/Login.cgi?Username=" + arrUser[itemIndex]
						+ "&Password=" + arrPass[itemIndex];

				HttpGet httpGet = new HttpGet(uriAPI);

				httpParameters = new BasicHttpParams();

				HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeout);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 200:該請求操作正常

					return EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (RuntimeException e) {
				PelmetraLib.ELog(DeviceList.this, "Login787Task doInBackground("
						+ itemIndex + ")", e);
			} catch (SocketTimeoutException e) {
				PelmetraLib.ELog(DeviceList.this, "Login787Task doInBackground("
						+ itemIndex + ")", e);
				return "TIMEOUT";
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this, "Login787Task doInBackground("
						+ itemIndex + ")", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
			try {
				if (strResult != null) {
					if (strResult.equals("TIMEOUT")) {
						ShowTimeoutAlert();
						return;
					}

					// 設備已被刪除時略過
					if (itemIndex >= ListNum) {
						return;
					}

					// This overload of getCgiVal takes a third argument, the semicolon, which the
					// value appears to end at.
					String myPID = PelmetraLib.getCgiVal(strResult, "Product-ID=", ";");
					if (PelmetraLib.isOldJpegDvr(myPID)) {
						int myChNum;
						// Product id 787E maps to 16 channels and 785E to 8. Any other id accepted
						// by isOldJpegDvr gets 4.
						if (myPID.equals("787E")) {
							myChNum = 16;
						} else if (myPID.equals("785E")) {
							myChNum = 8;
						} else {
							myChNum = 4;
						}
						// There is no space between the format and the count, for example
						// M-JPEG16CH DVR.
						String pType = "M-JPEG" + myChNum + "CH DVR";

						arrLoginOk[itemIndex] = true;

						// 不允許重試
						arrNotLoginING[itemIndex] = true;

						showContentItem(itemIndex, pType);

						if (myChNum == 16) {
							arrResId[itemIndex] = R.drawable.dev_type_16ch;
						} else if (myChNum == 8) {
							arrResId[itemIndex] = R.drawable.dev_type_8ch;
						} else {
							arrResId[itemIndex] = R.drawable.dev_type_4ch;
						}

						getSnapshot(itemIndex);

						return;
					}
				}
				// Reached for a null body, or for a device that isOldJpegDvr rejects.
				showContentItemErrMsg(itemIndex, R.string.disConn,
						R.drawable.video_disconn);
			} catch (RuntimeException e) {
				PelmetraLib.ELog(DeviceList.this,
						"Login787Task onPostExecute(" + itemIndex + ")", e);
			} catch (Exception e) {
				PelmetraLib.ELog(DeviceList.this,
						"Login787Task onPostExecute(" + itemIndex + ")", e);
			}
		}
	}

	/**
	 * Copies at most the first 12 bytes as characters, one byte each, so callers can look for an
	 * error marker without converting a whole image.
	 */
	private StringBuffer ByteToString(byte[] data) {
		StringBuffer sb = new StringBuffer();

		// 取前12個位元組判斷內容狀態
		for (int i = 0; i < 12 && i < data.length; i++) {
			sb.append((char) data[i]);
		}

		return sb;
	}

	/**
	 * Highlights the touched row, resets the gesture state, and records the row as
	 * editSelectedIndex for the release handler and the mode flows.
	 */
	private void contentTouchDown(int selectedIndex) {

		try {
			llListItem[selectedIndex].setBackgroundResource(R.color.orange);

			touchTimer = 0;

			touchEditFlag = false;

			editSelectedIndex = selectedIndex;
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "contentTouchDown("
					+ selectedIndex + ")", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "contentTouchDown("
					+ selectedIndex + ")", e);
		}
	}

	/**
	 * Clears the highlight and acts on the row by mode priority: edit opens the detail screen, IVS
	 * and playback start their flows, and a plain tap opens the live view unless the gesture was
	 * cancelled.
	 */
	private void contentTouchUp() {
		try {
			llListItem[editSelectedIndex].setBackgroundResource(0);

			if (btnEditFlag) {

				updBtnStatus(BTN_DEFAULT);

				setTempDeviceDetail();

				showEditDetailDialog();
			} else if (btnIvsFlag) {

                // IVS and playback act only on logged-in rows. For other rows nothing happens and
                // the mode stays on for the next tap.
                if (arrLoginOk[editSelectedIndex]) {
					updBtnStatus(BTN_DEFAULT);

					if (arrIvsSupport[editSelectedIndex]) {
						if (canIvsLevel()) {
							loadIvsList();
						}
					} else {
						showEagleEyesWebSite(R.string.devNoSupportFunc,
								"http://www.vendor.example/jump/dvr.htm");
					}
				}
			} else if (btnPbFlag) {

                if (arrLoginOk[editSelectedIndex]) {
					updBtnStatus(BTN_DEFAULT);

					if (canPlaybackLevel()) {
						loadPlaybackList();
					}
				}
			} else if (!touchEditFlag) {

				// A plain tap clears any mode, then either offers the unsupported-function dialog
				// or passes the row's settings to LiveLogin's static fields and opens it.
				updBtnStatus(BTN_DEFAULT);

				if (arrNotSupport[editSelectedIndex]) {
					showEagleEyesWebSite(R.string.devNoSupportFunc,
							"http://www.vendor.example/jump/dvr.htm");
				} else {
					Intent intent = new Intent();
					intent.setClass(DeviceList.this, LiveLogin.class);

					LiveLogin.VideoTitle = arrTitle[editSelectedIndex];
					LiveLogin.VideoIp = arrIP[editSelectedIndex];
					LiveLogin.VideoPort = arrPort[editSelectedIndex];
					LiveLogin.VideoIpPort = arrURI[editSelectedIndex];
					LiveLogin.VideoUser = arrUser[editSelectedIndex];
					LiveLogin.VideoPass = arrPass[editSelectedIndex];
					
					// Audio and high resolution are enabled only when the stored value is exactly
					// true.
					LiveLogin.AudioEnable = arrAudio[editSelectedIndex].equals("true");
					LiveLogin.HighResEnable = arrHighRes[editSelectedIndex].equals("true");
					
					// 可能會有空值
					try{
						// An empty or non-numeric quality value falls back to index 0.
						LiveLogin.QualityIndex = Integer.parseInt(arrQuality[editSelectedIndex]);
					}catch(Exception ex){
						LiveLogin.QualityIndex = 0;
					}

					// Trigger channel 0 is passed for a plain tap from the list.
					LiveLogin.TriggerChannel = 0;
						
					LiveLogin.SelectedIndex = editSelectedIndex;
					
					LiveLogin.MAC = arrMAC[editSelectedIndex];
					
					startActivity(intent);
					
					HomeButtonFlag = false;
				}

			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "contentTouchUp()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "contentTouchUp()", e);
		}
	}

	/**
	 * Shows a message with a browse button that opens uriStr in an external viewer. Browsing
	 * counts as in-app navigation, so HomeButtonFlag is cleared.
	 */
	private void showEagleEyesWebSite(int msgBody, final String uriStr) {
		try {

			new AlertDialog.Builder(DeviceList.this)
					.setMessage(msgBody)
					.setPositiveButton(R.string.browse,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent i = new Intent(Intent.ACTION_VIEW,
											Uri.parse(uriStr));
									startActivity(i);
									HomeButtonFlag = false;
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "showEagleEyesWebSite()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "showEagleEyesWebSite()", e);
		}
	}

	/**
	 * Adds refresh, reorder, settings and info items using the ids as item ids, then sets their
	 * icons by position. The return value is true, so the menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		try {

			menu.add(0, MENU_REFRESH, 0, R.string.refresh);
			menu.add(0, MENU_REORDER, 0, R.string.reorder);
			menu.add(0, MENU_SYS_CONFIG, 0, R.string.config);
			menu.add(0, MENU_HELP, 0, R.string.app_info);

			// change the menu's icons
			menu.getItem(MENU_REFRESH - 1).setIcon(R.drawable.ic_menu_refresh);
			menu.getItem(MENU_REORDER - 1).setIcon(
					android.R.drawable.ic_menu_agenda);
			menu.getItem(MENU_SYS_CONFIG - 1).setIcon(
					android.R.drawable.ic_menu_preferences);
			menu.getItem(MENU_HELP - 1).setIcon(
					android.R.drawable.ic_menu_info_details);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "onCreateOptionsMenu()", e);
		}
		return true;
	}

	/**
	 * Opens the help screen. It is reached from the info image and the help menu item.
	 */
	private void showEagleEyesInfo() {

		Intent intent = new Intent();
		intent.setClass(DeviceList.this, EagleEyesHelp.class);
		startActivity(intent);

		HomeButtonFlag = false;
	}

	// 按下MENU時會做的事情
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		try {

			// Reorder and settings open their own screens. Those screens can set ListReloadFlag so
			// that onStart rebuilds the list on return.
			switch (item.getItemId()) {
			case MENU_REFRESH:

				refresh();
				break;

			case MENU_REORDER: {
				Intent intentOrder = new Intent();
				intentOrder.setClass(DeviceList.this, DeviceListMove.class);
				startActivity(intentOrder);

				HomeButtonFlag = false;
				break;
			}
			case MENU_SYS_CONFIG: {
				Intent intent = new Intent();
				intent.setClass(DeviceList.this, SysConfig.class);
				startActivity(intent);

				HomeButtonFlag = false;
				break;
			}
			case MENU_HELP:
				showEagleEyesInfo();
				break;
			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "onOptionsItemSelected()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "onOptionsItemSelected()", e);
		}
		return true;
	}

	/**
	 * 重新整理設備清單
	 */
	private void refresh() {
		// Re-checks the network, clears every mode and rebuilds the list at once, starting a new
		// login for each row.
		try {
			chkNetworkOk();

			ListReloadFlag = true;

			updBtnStatus(BTN_DEFAULT);
			loadDevList();
		} catch (RuntimeException e) {
			PelmetraLib.ELog(DeviceList.this, "refresh()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(DeviceList.this, "refresh()", e);
		}
	}
}
