/*
 * Lists one recorder's recorded clips and opens the chosen one in a playback or search screen. The
 * list comes either from pages of entries fetched from the recorder's CGI with HTTP Basic
 * authentication, or from backup files found on external storage. Static fields are filled before
 * the activity starts. onCreate builds a bar of event-type buttons plus backward and forward
 * paging buttons, then shows the backup files or the entries already in strResult. Event and
 * paging buttons set QueryCommand and EventType and call queryPBList, which runs PlaybackTask; its
 * onPostExecute stores the reply in strResult and calls updatePBListView to rebuild the rows and
 * paging state.
 */
package pelmetra.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import biz.source_code.base64Coder.Base64Coder;

public class PlaybackList extends Activity implements TypeDefine
{
	/**
	 * These statics are shared by every instance. onCreate and applyPlaybackItem read them, and
	 * applyPlaybackItem copies the connection values into the static fields of PlaybackSearch or
	 * PlaybackView.
	 */
	public static int DvrChNum = 0;
	public static int VideoChNum = 0;
	/**
	 * Base64 of "user:pass" for the HTTP Basic Authorization header. It is rebuilt in each
	 * onCreate from VideoUser and VideoPass.
	 */
	private static String VideoAuth = null;
	public static String VideoURI = null;
	public static String VideoUser = null;
	public static String VideoPass = null;
	public static String VideoIp = null;
	public static int VideoPort;
	public static String MobileEvent = null;
	/**
	 * Raw reply text from the recorder. Its first lines are a header (three for a latest query,
	 * two for paging), and each later line is space-separated: field 1 is the channel, fields 2
	 * and 3 are the date and time.
	 */
	public static String strResult = null;
	/**
	 * onCreate resets this to null, so onStart only re-queries after a start time has been set
	 * while this screen exists. It goes into PlaybackStartTime.StartTime and the start_time
	 * parameter.
	 */
	public static String strStartTime = null;
	/**
	 * Used both as the subfolder name under the backup directory and as the value forwarded to the
	 * playback screens.
	 */
	public static int SelectedIndex = 0;
	/**
	 * When true, the event bar is hidden and only backup files are listed; unknown channels are
	 * then shown by number instead of "--".
	 */
	public static boolean OnlyBackupList = false;
	private static boolean IsSupportSearch = false;
	/**
	 * True from each onStart until the user goes to another screen of this app or presses back.
	 * onStop only arms the notification-bar return while it is still true.
	 */
	private boolean HomeButtonFlag = true;
	/**
	 * True while the rows are backup files. This decides whether a row index refers to
	 * FilePlaybackPath or to mPbStr and mPbCH.
	 */
	private boolean IsFilePlayback = false;

	/**
	 * Evaluated when the instance is built, from the first entry of MobileEvent: "MR,ER" gives
	 * EVENT_MR, "MT" gives EVENT_MT, and null or anything else gives EVENT_ER.
	 */
	private int EventType = (MobileEvent != null && MobileEvent.startsWith("MR")) ? EVENT_MR : ((MobileEvent != null && MobileEvent.startsWith("MT")) ? EVENT_MT : EVENT_ER);
	/**
	 * Indexes QueryCmdArr in the request and picks the header length and paging rules in
	 * updatePBListView.
	 */
	private int QueryCommand = QUERY_LATEST;// 0: Query Page, 1: Backward, 2: Forward
	/**
	 * Order of the event buttons in the bar; onCreate replaces it with the entries named in
	 * MobileEvent, when that is set.
	 */
	private int[] PBListBtnDispArr = { BTN_PB_ER, BTN_PB_MR, BTN_PB_MT };
	private String EventId;
	private ProgressDialog loadingDialog;
	private LinearLayout llEventBtns;
	private LinearLayout.LayoutParams LP;
	private ImageView ivSearch, ivStartTime, ivEdit;
	private TextView tvEventTypeTitle;
	private Button btnPbER, btnPbMR, btnPbMT, btnPbForward, btnPbBackward,
			btnPbBackup;
	private ListView lvPlaybackList;
	private int bbar_width = 0, bbar_height = 0;
	private HttpParams httpParameters;
	/**
	 * mPbStr and mPbCH are parallel to the device rows (time text and parsed channel).
	 * FilePlaybackPath and FilePlaybackItem are parallel to the file rows (file name and
	 * delete-dialog label).
	 */
	private String[] mPbStr, FilePlaybackPath, FilePlaybackItem;
	private int[] mPbCH;
	private File SDCardDir;
	/**
	 * One flag per FilePlaybackItem entry, set by the delete dialog and read by DeleteBackupFiles.
	 */
	private boolean[] FileDeleteChecked;
	private PlaybackTask playbackTask;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_pb_list);
		strStartTime = null;
		
		// Must be built before any query, because PlaybackTask sends it as the Basic credential.
		VideoAuth = Base64Coder.encodeString(VideoUser + ":" + VideoPass);

		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		ivStartTime = (ImageView) findViewById(R.id.ivStartTime);
		ivEdit = (ImageView) findViewById(R.id.ivEdit);
		if (IsSupportSearch)
		{
			ivSearch.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showSearch();
				}
			});
		}
		else
		{
			ivSearch.setVisibility(View.GONE);
		}
		ivStartTime.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showStartTime();
			}
		});
		ivEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showBackup();
			}
		});

		lvPlaybackList = (ListView) findViewById(R.id.lvPlaybackList);
		lvPlaybackList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id)
			{
				applyPlaybackItem(false, position);
			}
		});
		tvEventTypeTitle = (TextView) findViewById(R.id.tvEventTypeTitle);

		final float scale = getResources().getDisplayMetrics().density;
		// Converts dp to pixels, rounding to nearest: for example 40 dp at density 1.5 gives 60.5,
		// truncated to 60.
		bbar_width = (int) (BBAR_WIDTH_DP * scale + 0.5f);
		bbar_height = (int) (BBAR_HEIGHT_DP * scale + 0.5f);
		int bbar_margin = (int) (BBAR_MARGIN_DP * scale + 0.5f);
		LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// No bottom margin, so buttons are spaced on the left, top and right only.
		LP.setMargins(bbar_margin, bbar_margin, bbar_margin, 0);

		Log.i("PB", "bbar_width=" + bbar_width + ", bbar_height=" + bbar_height);

		int idx;
		llEventBtns = (LinearLayout) findViewById(R.id.llEventBtns);

		// Keeps only recognised modes, in the order given: "ER,MT" fills tmpArr with ER and MT,
		// cnt becomes 2, and the bar shows those two buttons. Unknown entries are logged and
		// skipped.
		if (MobileEvent != null && !MobileEvent.equals(""))
		{
			Log.d("PB", "MobileEvent=" + MobileEvent);
			int[] tmpArr = new int[PBListBtnDispArr.length];
			int cnt = 0;
			String[] modes = MobileEvent.split(",");
			for (int i = 0; i < modes.length; i++)
			{
				if (modes[i].equals("ER"))
				{
					tmpArr[cnt++] = BTN_PB_ER;
				}
				else if (modes[i].equals("MR"))
				{
					tmpArr[cnt++] = BTN_PB_MR;
				}
				else if (modes[i].equals("MT"))
				{
					tmpArr[cnt++] = BTN_PB_MT;
				}
				else
				{
					Log.e("Login", "Unknown MobileEvent => " + modes[i]);
				}
			}

			PBListBtnDispArr = new int[cnt];
			for (int i = 0; i < cnt; i++)
			{
				PBListBtnDispArr[i] = tmpArr[i];
			}
		}

		for (idx = 0; idx < PBListBtnDispArr.length; idx++)
		{
			Log.w("PB", "PBListBtnDispArr[" + idx + "] => "
					+ PBListBtnDispArr[idx]);
			GenNewBBarButton(PBListBtnDispArr[idx]);
		}
		// Run after the event buttons exist, so the highlight matches the initial EventType.
		showPbListBtnEn();

		// The paging buttons are appended after the event buttons and start with the dimmed
		// drawables.
		btnPbBackward = new Button(this);
		btnPbBackward.setWidth(bbar_width);
		btnPbBackward.setHeight(bbar_height);
		btnPbBackward.setLayoutParams(LP);
		btnPbBackward.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				QueryCommand = QUERY_BACKWARD;
				queryPBList();
			}
		});
		btnPbBackward.setBackgroundResource(R.drawable.device_pblist_backward_d);
		llEventBtns.addView(btnPbBackward);

		btnPbForward = new Button(this);
		btnPbForward.setWidth(bbar_width);
		btnPbForward.setHeight(bbar_height);
		btnPbForward.setLayoutParams(LP);
		btnPbForward.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				QueryCommand = QUERY_FORWARD;
				queryPBList();
			}
		});
		btnPbForward.setBackgroundResource(R.drawable.device_pblist_forward_d);
		llEventBtns.addView(btnPbForward);

		// The backup path needs the paging buttons above, because GetBackupList changes their
		// state.
		if (OnlyBackupList)
		{
			llEventBtns.setVisibility(View.GONE);
			GetBackupList();
		}
		else
		{
			if (strResult == null)
			{
				PelmetraLib.showToast(this, R.string.noRecData);
			}
			else
			{
				String[] lines = strResult.split("\n");
				// Only lines after the three header lines become rows. A line whose fields are [x,
				// "2", d, t] gives the row "d t" with channel "2", and mPbCH receives 2. A channel
				// of "-1", or DvrChNum 0, shows "--", while mPbCH still keeps the parsed number.
				if (lines.length > 3)
				{
					// Kept so that later backward and forward queries can send it as the id
					// parameter.
					EventId = PelmetraLib.getCgiVal(strResult, "EVENT_ID=");
					mPbStr = new String[lines.length - 3];
					mPbCH = new int[lines.length - 3];
					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					for(idx = 3; idx<lines.length; idx++) 
					{
						String[] fields = lines[idx].split(" ");
						String sDateTime = fields[2] + " " + fields[3];
						String sCH = (DvrChNum==0 || fields[1].equals("-1")) ? "--" : fields[1];
						mPbStr[idx-3] = fields[2] + " " + fields[3];
						mPbCH[idx-3] = Integer.parseInt(fields[1], 10);
						HashMap<String, String> item = new HashMap<String, String>();
						item.put("tvListTitle1", sDateTime);
						item.put("tvListTitle2", sCH);
						list.add(item);
					}
					SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.simple_list_item_2, 
							new String[] { "tvListTitle1", "tvListTitle2" }, 
							new int[] { R.id.tvListTitle1, R.id.tvListTitle2 });
					lvPlaybackList.setAdapter(adapter);
					
					// The initial list is a latest page, so only stepping back is offered.
					btnPbBackward.setBackgroundResource(R.drawable.device_pblist_backward);
					btnPbBackward.setEnabled(true);
				}
				else
				{
					PelmetraLib.showToast(this, R.string.noRecData);
				}
			}
		}
	}

	/**
	 * Creates one event-type button and adds it to the bar. A click restarts from the latest page
	 * of that event type. Unknown codes add nothing, and the matching field stays null, which
	 * showPbListBtnEn tolerates.
	 */
	private void GenNewBBarButton(int iButton)
	{
		switch(iButton)
		{
			case BTN_PB_ER:
				btnPbER = new Button(this);
				btnPbER.setWidth(bbar_width);
				btnPbER.setHeight(bbar_height);
				btnPbER.setLayoutParams(LP);
				btnPbER.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						QueryCommand = QUERY_LATEST;
						EventType = EVENT_ER;
						queryPBList();
					}
				});
				// Drawn as selected at creation; showPbListBtnEn then corrects it to match
				// EventType.
				btnPbER.setBackgroundResource(R.drawable.device_pblist_er_e);
				llEventBtns.addView(btnPbER);
				
				break;
			case BTN_PB_MR:
				btnPbMR = new Button(this);
				btnPbMR.setWidth(bbar_width);
				btnPbMR.setHeight(bbar_height);
				btnPbMR.setLayoutParams(LP);
				btnPbMR.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						QueryCommand = QUERY_LATEST;
						EventType = EVENT_MR;
						queryPBList();
					}
				});
				btnPbMR.setBackgroundResource(R.drawable.device_pblist_mr);
				llEventBtns.addView(btnPbMR);
				
				break;
			case BTN_PB_MT:
				btnPbMT = new Button(this);
				btnPbMT.setWidth(bbar_width);
				btnPbMT.setHeight(bbar_height);
				btnPbMT.setLayoutParams(LP);
				btnPbMT.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						QueryCommand = QUERY_LATEST;
						EventType = EVENT_MT;
						queryPBList();
					}
				});
				btnPbMT.setBackgroundResource(R.drawable.device_pblist_mt);
				llEventBtns.addView(btnPbMT);
				
				break;
			default:
				break;
		}		
	}

	/**
	 * Runs on every return to this screen. It replaces the loading dialog and resets to a latest
	 * query, which is only sent once a start time is set, so coming back from PlaybackStartTime
	 * reloads the list.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		HomeButtonFlag = true;
		if (PelmetraLib.ClearNotifyBarFlag)
		{
			PelmetraLib.ClearNotifyBarItem(this);
		}
		if (loadingDialog != null)
			loadingDialog.dismiss();
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setIndeterminate(true);
		Log.d("PB", "onStart() strStartTime = " + strStartTime);
		QueryCommand = QUERY_LATEST;
		if (strStartTime != null && !strStartTime.equals(""))
			queryPBList();
	}

	/**
	 * Offers a multi-choice delete over the backup labels. FileDeleteChecked is recreated all
	 * false each time, so earlier ticks never carry over; an empty list only shows a toast.
	 */
	private void showBackup()
	{
		if (FilePlaybackItem == null || FilePlaybackItem.length < 1)
		{
			ShowNoRecData();
		}
		else
		{
			FileDeleteChecked = new boolean[FilePlaybackItem.length];
			new AlertDialog.Builder(this).setTitle(R.string.delete).setMultiChoiceItems(FilePlaybackItem, null, new DialogInterface.OnMultiChoiceClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which,
									boolean isChecked)
				{
					FileDeleteChecked[which] = isChecked;
				}
			}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					DeleteBackupFiles();
				}
			}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
				}
			}).show();
		}
	}

	/**
	 * Deletes the files behind each ticked index, taking their names from FilePlaybackPath at the
	 * same index, then re-reads the folder so the rows and arrays match the disk again.
	 */
	private void DeleteBackupFiles()
	{
		if (FileDeleteChecked == null || FileDeleteChecked.length <= 0)
		{
		}
		else
		{
			String fPath;
			for (int i = 0; i < FileDeleteChecked.length; i++)
			{
				if (FileDeleteChecked[i])
				{
					fPath = SDCardDir + "/EagleEyes/backup/" + SelectedIndex + "/" + FilePlaybackPath[i];
					PelmetraLib.DeleteThreeFiles(fPath);
				}
			}
			GetBackupList();
		}
	}

	/**
	 * Switches the screen to file mode: paging is disabled, only the edit icon is shown, and the
	 * list and file arrays are cleared first, so a missing card or folder leaves an empty list
	 * plus a toast.
	 */
	private void GetBackupList()
	{
		IsFilePlayback = true;
		showPbListBtnEn();
		btnPbBackward.setBackgroundResource(R.drawable.device_pblist_backward_d);
		btnPbBackward.setEnabled(false);
		btnPbForward.setBackgroundResource(R.drawable.device_pblist_forward_d);
		btnPbForward.setEnabled(false);
		tvEventTypeTitle.setText(getString(R.string.backup));
		ivSearch.setVisibility(View.GONE);
		ivStartTime.setVisibility(View.GONE);
		ivEdit.setVisibility(View.VISIBLE);

		lvPlaybackList.setAdapter(null);
		FilePlaybackPath = null;
		FilePlaybackItem = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
		{
			ShowNoRecData();
		}
		else
		{
			SDCardDir = Environment.getExternalStorageDirectory();
			File file = new File(SDCardDir + "/EagleEyes/backup/" + SelectedIndex);
			if (!file.exists())
			{
				ShowNoRecData();
			}
			else
			{
				File[] filelist = file.listFiles(new FilenameFilter()
				{
					@Override
					public boolean accept(File dir, String name)
					{
						// only the names that the rows below can read, so that each row keeps its file's index
						String[] arr = name.replace(".avc", "").split("_");
						return name.endsWith(".avc") && arr.length == 4 && arr[0].length() == 8 && arr[1].length() == 6;
					}
				});
				if (filelist != null && filelist.length > 0)
				{
					int len = filelist.length;
					String[] fileNames = new String[len];
					int i;
					for (i = 0; i < len; i++)
					{
						fileNames[i] = filelist[i].getName();
					}
					// Names begin with fixed-width date and time digits, so sorting them in
					// reverse string order puts the newest recording first.
					Arrays.sort(fileNames, Collections.reverseOrder());
					FilePlaybackPath = new String[len];
					FilePlaybackItem = new String[len];
					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					for (i = 0; i < len; i++)
					{
						FilePlaybackPath[i] = fileNames[i];
						String[] arr = fileNames[i].replace(".avc", "").split("_"); // <yyyyMMdd>_<HHmmss>_<channel>_<...>
						if (arr.length == 4 && arr[0].length() == 8 && arr[1].length() == 6)
						{
							// Splits the fixed-width fields, so "12345678" becomes "1234/56/78"
							// and "123456" becomes "12:34:56".
							String sDate = arr[0].substring(0, 4) + "/" + arr[0].substring(4, 6) + "/" + arr[0].substring(6, 8);
							String sTime = arr[1].substring(0, 2) + ":" + arr[1].substring(2, 4) + ":" + arr[1].substring(4, 6);
							String sCH = ((DvrChNum == 0 || arr[2].equals("-1")) && !OnlyBackupList) ? "--" : arr[2];
							// The delete-dialog label gets a "[CHn]" suffix only when the channel
							// is known.
							String sChTag = (DvrChNum == 0 || arr[2].equals("-1")) ? "" : ("[CH" + arr[2] + "]");
							FilePlaybackItem[i] = sDate + " " + sTime + " " + sChTag;
							
							HashMap<String, String> item = new HashMap<String, String>();
							item.put("tvListTitle1",sDate + " " + sTime);
							item.put("tvListTitle2", sCH);
							list.add(item);
						}
					}
					SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.simple_list_item_2, 
							new String[] { "tvListTitle1", "tvListTitle2" }, 
							new int[] { R.id.tvListTitle1, R.id.tvListTitle2 });
					lvPlaybackList.setAdapter(adapter);
				}
				else
				{
					ShowNoRecData();
				}
			}
		}
	}

	private void ShowNoRecData()
	{
		PelmetraLib.showToast(this, R.string.noRecData);
	}

	/**
	 * Highlights the backup button in file mode; otherwise it highlights the event button equal to
	 * EventType. Buttons that were never created are skipped.
	 */
	private void showPbListBtnEn()
	{
		if(btnPbBackup != null)
			btnPbBackup.setBackgroundResource(IsFilePlayback ? R.drawable.device_pblist_bl_e : R.drawable.device_pblist_bl);
		if(btnPbER != null)
			btnPbER.setBackgroundResource((!IsFilePlayback && EventType == EVENT_ER) ? R.drawable.device_pblist_er_e : R.drawable.device_pblist_er);
		if(btnPbMR != null)
			btnPbMR.setBackgroundResource((!IsFilePlayback && EventType == EVENT_MR) ? R.drawable.device_pblist_mr_e : R.drawable.device_pblist_mr);
		if(btnPbMT != null)
			btnPbMT.setBackgroundResource((!IsFilePlayback && EventType == EVENT_MT) ? R.drawable.device_pblist_mt_e : R.drawable.device_pblist_mt);
	}

	/**
	 * Leaves file mode before querying, so a later row tap reads mPbStr and mPbCH again. The rows
	 * are only replaced when the task's reply arrives.
	 */
	private void queryPBList()
	{
		IsFilePlayback = false;
		showPbListBtnEn();
		if (IsSupportSearch)
		{
			ivSearch.setVisibility(View.VISIBLE);
		}
		ivStartTime.setVisibility(View.VISIBLE);
		ivEdit.setVisibility(View.GONE);
		if (loadingDialog != null)
			loadingDialog.show();
		playbackTask = new PlaybackTask();
		playbackTask.execute(0);
	}

	/**
	 * Rebuilds the rows from strResult and enables paging for the command just sent. A reply with
	 * no more lines than the header gives an empty list, but the title and buttons are still
	 * updated.
	 */
	private void updatePBListView()
	{
		final int PHL;
		String[] lines = strResult.split("\n");
		if (QueryCommand == QUERY_LATEST)
		{
			PHL = 3;
		}
		else
		{
			PHL = 2;
		}

		// A reply holding a full page (PHL header lines plus PB_LIST_COUNT rows) is taken to mean
		// more entries may exist further in that direction.
		final int TPHL = PHL + PB_LIST_COUNT;

		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (lines.length > PHL)
		{
			if (QueryCommand == QUERY_LATEST)
			{
				// Only a latest query refreshes EventId; paging keeps the id from the last latest
				// reply.
				EventId = PelmetraLib.getCgiVal(strResult, "EVENT_ID=");
			}
			mPbStr = new String[lines.length - PHL];
			mPbCH = new int[lines.length - PHL];
			for(int i = PHL; i<lines.length; i++) 
			{
				String[] fields = lines[i].split(" ");
				String sDateTime = fields[2] + " " + fields[3];
				String sCH = (DvrChNum==0 || fields[1].equals("-1")) ? "--" : fields[1];
				mPbStr[i-PHL] = fields[2] + " " + fields[3];
				mPbCH[i-PHL] = Integer.parseInt(fields[1], 10);
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("tvListTitle1", sDateTime);
				item.put("tvListTitle2", sCH);
				list.add(item);
			}
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.simple_list_item_2, 
				new String[] { "tvListTitle1", "tvListTitle2" }, 
				new int[] { R.id.tvListTitle1, R.id.tvListTitle2 });
		lvPlaybackList.setAdapter(adapter);

		int eventStrInt;
		if (EventType == EVENT_ER)
			eventStrInt  = R.string.event;
		else if (EventType == EVENT_MR)
			eventStrInt = R.string.manual;
		else
			eventStrInt = R.string.motion;
		tvEventTypeTitle.setText(getString(eventStrInt));
		// Latest: back is enabled only on a full page, and forward is off. Backward: forward is
		// always on so the user can return, and back needs a full page. Forward: back is always
		// on, and forward needs a full page.
		if (QueryCommand == QUERY_LATEST)
		{
			if (lines.length >= TPHL)
			{
				btnPbBackward.setBackgroundResource(R.drawable.device_pblist_backward);
				btnPbBackward.setEnabled(true);
			}
			else
			{
				btnPbBackward.setBackgroundResource(R.drawable.device_pblist_backward_d);
				btnPbBackward.setEnabled(false);
			}
			btnPbForward.setBackgroundResource(R.drawable.device_pblist_forward_d);
			btnPbForward.setEnabled(false);
		}
		else if (QueryCommand == QUERY_BACKWARD)
		{
			if (lines.length >= TPHL)
			{
				btnPbBackward.setBackgroundResource(R.drawable.device_pblist_backward);
				btnPbBackward.setEnabled(true);
			}
			else
			{
				btnPbBackward.setBackgroundResource(R.drawable.device_pblist_backward_d);
				btnPbBackward.setEnabled(false);
			}
			btnPbForward.setBackgroundResource(R.drawable.device_pblist_forward);
			btnPbForward.setEnabled(true);
		}
		else
		{
			if (lines.length >= TPHL)
			{
				btnPbForward.setBackgroundResource(R.drawable.device_pblist_forward);
				btnPbForward.setEnabled(true);
			}
			else
			{
				btnPbForward.setBackgroundResource(R.drawable.device_pblist_forward_d);
				btnPbForward.setEnabled(false);
			}
			btnPbBackward.setBackgroundResource(R.drawable.device_pblist_backward);
			btnPbBackward.setEnabled(true);
		}
		loadingDialog.hide();
	}

	/**
	 * Passes the current start time to PlaybackStartTime. Clearing the flag keeps onStop from
	 * arming the notification-bar return while that screen is open.
	 */
	private void showStartTime()
	{
		PlaybackStartTime.StartTime = strStartTime;
		startActivity(new Intent(this, PlaybackStartTime.class));

		HomeButtonFlag = false;
	}

	/**
	 * Searches from the first row's channel and time when rows exist; index -1 sends an empty time
	 * and channel 1.
	 */
	private void showSearch()
	{
		if (mPbCH != null && mPbCH.length > 0)
			applyPlaybackItem(true, 0);
		else
			applyPlaybackItem(true, -1);
	}

	/**
	 * In device mode a valid index takes the row's channel and time. A search request, or a row
	 * with channel -1, opens PlaybackSearch; otherwise PlaybackView opens. Channels below 1 become
	 * 1, so -1 is sent as 1. In file mode PlaybackView always opens, with channel 1, an empty time
	 * and the full path of the tapped file.
	 */
	private void applyPlaybackItem(boolean search, int selectedIndex)
	{
		int ch = 1;
		String sTime = "";
		
		Intent intent = new Intent();
		
		if (!IsFilePlayback && selectedIndex >= 0 && mPbCH != null)
		{
			ch = mPbCH[selectedIndex];
			sTime = mPbStr[selectedIndex];
		}

		if (!IsFilePlayback && (search || ch == -1))
		{
			PlaybackSearch.StartTime = sTime;
			PlaybackSearch.EndTime = "";
			PlaybackSearch.VideoChannel = (ch<1) ? 1 : ch;
			PlaybackSearch.VideoUser = VideoUser;
			PlaybackSearch.VideoPass = VideoPass;
			PlaybackSearch.VideoIp = VideoIp;
			PlaybackSearch.VideoPort = VideoPort;
			PlaybackSearch.VideoChNum = VideoChNum;
			PlaybackSearch.IsSupportSearch = IsSupportSearch;
			PlaybackSearch.SelectedIndex = SelectedIndex;

			intent.setClass(this, PlaybackSearch.class);
		}
		else
		{
			PlaybackView.StartTime = sTime;
			PlaybackView.EndTime = "";
			PlaybackView.VideoChannel = (ch<1) ? 1 : ch;
			PlaybackView.VideoUser = VideoUser;
			PlaybackView.VideoPass = VideoPass;
			PlaybackView.VideoIp = VideoIp;
			PlaybackView.VideoPort = VideoPort;
			PlaybackView.FromPushNotifyFlag = false;
			PlaybackView.SelectedIndex = SelectedIndex;
			PlaybackView.IsFilePlayback = IsFilePlayback;
			if (IsFilePlayback && FilePlaybackPath != null)
			{
				PlaybackView.FilePlaybackPath = SDCardDir + "/EagleEyes/backup/" + SelectedIndex + "/" + FilePlaybackPath[selectedIndex];
			}

			intent.setClass(this, PlaybackView.class);
		}

		startActivity(intent);
		
		HomeButtonFlag = false;
	}

	/**
	 * While the flag is still true, this screen is being left for something other than this app's
	 * own screens.
	 */
	@Override
	protected void onStop()
	{
		if (HomeButtonFlag)
		{
			PelmetraLib.SetOnNotifyBarClickToGoBack(this);
		}
		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		HomeButtonFlag = false;
		super.onBackPressed();
	}

	/**
	 * Cancelling the task stops onPostExecute from running against this destroyed activity.
	 */
	@Override
	public void onDestroy()
	{
		if (playbackTask != null)
			playbackTask.cancel(true);
		loadingDialog.dismiss();
		loadingDialog = null;
		super.onDestroy();
	}
	
	/**
	 * Sends one list query built from QueryCommand, EventType, strStartTime and EventId. It
	 * returns the reply body, "TIMEOUT" when the socket read times out, or null for a non-200
	 * status or any other failure.
	 */
	private class PlaybackTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params)
		{
			String result = "TIMEOUT", tmpResult = null;
			try
			{
				String CgiCmd = "http://" + VideoURI + "/cgi-bin/power/NetworkBk.cgi?action=query&type=search_list&list_mode=calendar&hdd_num=255&list_num=10";
				String CgiParams = "&command=" + QueryCmdArr[QueryCommand];
				CgiParams = CgiParams + "&list_type=" + EventTypeArr[EventType];
				if (strStartTime != null && !strStartTime.equals(""))
				{
					// Each separator becomes %20, so "a/b/c d:e:f" is sent as
					// "a%20b%20c%20d%20e%20f".
					String sStartTime = strStartTime.replace("/", "%20").replace(":", "%20").replace(" ", "%20");
					CgiParams = CgiParams + "&start_time=" + sStartTime;
				}
				// Paging is relative to the event list identified by the id from the last latest
				// reply.
				if (QueryCommand != QUERY_LATEST)
				{
					CgiParams = CgiParams + "&id=" + EventId;
				}

				HttpGet httpGet = new HttpGet(CgiCmd + CgiParams);
				httpGet.addHeader("Authorization", "Basic " + VideoAuth);

				httpParameters = new BasicHttpParams();
				// Only the socket read timeout is set here; a timeout leaves result at "TIMEOUT"
				// through the empty catch below.
				HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeout); // 20 sec
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200)
				{
					tmpResult = EntityUtils.toString(httpResponse.getEntity());
				}
				httpClient.getConnectionManager().shutdown();
				result = tmpResult;
			}
			catch (SocketTimeoutException sto)
			{
			}
			catch (Exception e)
			{
				result = null;
			}
			return result;
		}

		/**
		 * Maps the three outcomes to alerts, or stores the reply and refreshes the list. A parse
		 * failure in updatePBListView, such as a line with too few fields, is caught and shown as
		 * an error alert with the exception text.
		 */
		@Override
		protected void onPostExecute(String tmpResult)
		{
			try
			{
				if (loadingDialog != null)
					loadingDialog.hide();

				if (tmpResult == null)
				{
					PelmetraLib.showAlertDialogOK(PlaybackList.this, R.string.error, R.string.disConn);
				}
				else if (tmpResult.equals("TIMEOUT"))
				{
					PelmetraLib.showAlertDialogOK(PlaybackList.this, R.string.error, R.string.timeout);
				}
				else
				{
					// A reply that PelmetraLib reports as an error is treated like a lost
					// connection, and strResult keeps its earlier contents.
					if (PelmetraLib.isErrNoToast(PlaybackList.this, tmpResult))
					{
						PelmetraLib.showAlertDialogOK(PlaybackList.this, R.string.error, R.string.disConn);
					}
					else
					{
						strResult = tmpResult;
						updatePBListView();
					}
				}
			}
			catch (Exception e)
			{
				PelmetraLib.showAlertDialogOK(PlaybackList.this, getString(R.string.error), e.toString());
			}
		}
	}

}
