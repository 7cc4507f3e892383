/*
 * Shows a year of IVS event counts for one channel and event type, month by month, as a list and
 * as an IVS_View chart placed beside it in the layout. onCreate builds the screen and draws
 * whatever answer is already in strResult. The year, channel and event buttons each start an
 * IvsTask, which fetches a new answer over HTTP and, on success, stores it and redraws through
 * showIvsList. The public statics are state shared with the caller and with IVS_View, so the
 * caller must set them before the activity starts.
 */
package pelmetra.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * IVS event counts of one channel and event type for a year, month by month, as a list and as
 * the IVS_View chart. DeviceList's IvsTask fetches the first answer and sets the statics; the
 * answer is "0", then one "yyyy/MM=count" line a month.
 */
public class IVS_List extends Activity implements TypeDefine {
	public static int IvsCH = 1;
	public static int IvsEvent = 0;
	public static String strResult = "";
	public static String VideoAuth = "";
	public static String VideoURI = "";
	public static int DvrChNum = 1;

	/**
	 * Starts at the current year and changes only when a query for another year succeeds, so a
	 * failed query leaves the shown year and the paging buttons as they were.
	 */
	private int IvsYear = PelmetraLib.getThisYear();

	private TextView tvIvsTitle;
	private ListView lvIvsList;
	private Button btnIvsForward;
	private IVS_View ivsChart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.device_ivs_list);

			View.OnClickListener closeListener = new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			};
			((ImageView) findViewById(R.id.ivIvsBack)).setOnClickListener(closeListener);
			((ImageView) findViewById(R.id.ivIvsClose)).setOnClickListener(closeListener);
			tvIvsTitle = (TextView) findViewById(R.id.tvIvsTitle);
			((TextView) findViewById(R.id.tvIvsColTitle1)).setText(R.string.month);
			((TextView) findViewById(R.id.tvIvsColTitle2)).setText(R.string.count);
			lvIvsList = (ListView) findViewById(R.id.lvIvsList);

			IVS_View.TYPE = 0;
			// The chart's static size is set before the chart is constructed: the full screen
			// width and a third of the screen height. That height is also the height of the layout
			// slot it is added into, at index 2 of the list's parent.
			IVS_View.ScreenWidth = getResources().getDisplayMetrics().widthPixels;
			IVS_View.ScreenHeight = getResources().getDisplayMetrics().heightPixels / 3;
			ivsChart = new IVS_View(this);
			((LinearLayout) lvIvsList.getParent()).addView(ivsChart, 2,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, IVS_View.ScreenHeight));

			((Button) findViewById(R.id.btnIvsBackward)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					queryIvs(IvsYear - 1);
				}
			});
			btnIvsForward = (Button) findViewById(R.id.btnIvsForward);
			btnIvsForward.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					queryIvs(IvsYear + 1);
				}
			});
			((Button) findViewById(R.id.btnIvsCH)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String[] chArr = getResources().getStringArray(R.array.Channel_4);
					// Offers as many channels as the device has, clamped to the array's length and
					// to at least one. For example, DvrChNum 16 with a four-entry array gives four
					// items, and DvrChNum 0 gives one.
					String[] items = new String[Math.max(1, Math.min(DvrChNum, chArr.length))];
					System.arraycopy(chArr, 0, items, 0, items.length);
					new AlertDialog.Builder(IVS_List.this).setTitle(R.string.channel)
							.setItems(items, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The dialog index is zero-based while the query's channel is
									// one-based, so the first item asks for channel 1.
									IvsCH = which + 1;
									queryIvs(IvsYear);
								}
							}).show();
				}
			});
			((Button) findViewById(R.id.btnIvsEvent)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new AlertDialog.Builder(IVS_List.this).setTitle(R.string.event)
							.setItems(R.array.Ivs_Event, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									IvsEvent = which;
									queryIvs(IvsYear);
								}
							}).show();
				}
			});

			showIvsList();
		} catch (RuntimeException e) {
			PelmetraLib.ELog(IVS_List.this, "onCreate()", e);
		}
	}

	/**
	 * Turns strResult into the list rows and the chart counts. The first line is skipped, and each
	 * later "month=count" line gives one row and counts[i - 1]. For an answer of "0", "Y/01=3" and
	 * "Y/02=5" joined by newlines, lines has length 3, counts is {3, 5} and two rows show. An
	 * empty answer gives one line and no rows, and counts keeps length 1 so the chart still gets
	 * an array. A line without "=", or a count that is not an integer, throws; the
	 * RuntimeException catch of either caller logs it.
	 */
	private void showIvsList() {
		String[] lines = strResult.split("\n");
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		int[] counts = new int[Math.max(1, lines.length - 1)];
		for (int i = 1; i < lines.length; i++) {
			String[] item = lines[i].split("=");
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("tvListTitle1", item[0]);
			row.put("tvListTitle2", item[1]);
			list.add(row);
			counts[i - 1] = Integer.parseInt(item[1]);
		}
		lvIvsList.setAdapter(new SimpleAdapter(this, list, R.layout.simple_list_item_2,
				new String[] { "tvListTitle1", "tvListTitle2" },
				new int[] { R.id.tvListTitle1, R.id.tvListTitle2 }));

		// The title joins the year, "CH" with the channel, and the event's name from the same
		// array the event dialog offers. The chart is given the same text.
		String title = IvsYear + " - CH" + IvsCH + " " + getResources().getStringArray(R.array.Ivs_Event)[IvsEvent];
		tvIvsTitle.setText(title);
		IVS_View.ChartTitle = title;
		// The chart reads its title and counts from statics, so both are set before invalidate
		// asks it to redraw.
		IVS_View.IvsCount = counts;
		ivsChart.invalidate();
		// Paging forward stops at the current year.
		btnIvsForward.setEnabled(IvsYear < PelmetraLib.getThisYear());
	}

	private void queryIvs(int year) {
		new IvsTask().execute(year);
	}

	/**
	 * Fetches one year's counts for the current IvsCH and IvsEvent. The year travels as the
	 * execute argument and is kept in a field, so onPostExecute applies it only together with its
	 * own answer.
	 */
	private class IvsTask extends AsyncTask<Integer, Integer, String> {
		private int year;

		@Override
		protected String doInBackground(Integer... params) {
			year = params[0];
			try {
				HttpGet httpGet = new HttpGet("http://" + VideoURI
						+ "/cgi-bin/power/NetworkBk.cgi?action=query&type=count_month&hdd_num=255"
						+ "&channel=" + IvsCH + "&item=" + IvsEvent + "&start_time=" + year);
				// VideoAuth is appended as is after "Basic ", so it must already hold the encoded
				// credentials.
				httpGet.addHeader("Authorization", "Basic " + VideoAuth);
				HttpParams httpParameters = new BasicHttpParams();
				// Only the socket read timeout is set here, from TypeDefine's SocketTimeout.
				HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeout);
				HttpResponse httpResponse = new DefaultHttpClient(httpParameters).execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
				PelmetraLib.ELog(IVS_List.this, "IvsTask doInBackground()", e);
			}
			// Any status other than 200, or any exception, ends here with null.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// PelmetraLib.isErr decides whether the answer is usable. If it is not, a toast
				// shows and the screen keeps its previous year and data.
				if (PelmetraLib.isErr(IVS_List.this, result)) {
					PelmetraLib.showToast(IVS_List.this, R.string.getDataFail);
					return;
				}
				strResult = result;
				IvsYear = year;
				showIvsList();
			} catch (RuntimeException e) {
				PelmetraLib.ELog(IVS_List.this, "IvsTask onPostExecute()", e);
			}
		}
	}
}
