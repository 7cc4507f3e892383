/*
 * Lets the user pick a channel and a start and end date-time, then opens PlaybackView with them.
 * Callers set the public static fields (connection details, channel count, search support,
 * StartTime) before starting this activity, and onCreate splits the start and end times into the
 * s* and e* fields. The picker dialogs write into those fields and refresh the labels. goPlay
 * rebuilds both time strings from the label text, not from the fields, and copies everything into
 * PlaybackView's statics.
 */
package pelmetra.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class PlaybackSearch extends Activity implements TypeDefine 
{
	// DIALOG
	static final int CHANNEL_DIALOG = 0;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog, so each
	 * must be distinct.
	 */
	static final int START_DATE_DIALOG = 1;
	static final int START_TIME_DIALOG = 2;
	static final int END_DATE_DIALOG = 3;
	static final int END_TIME_DIALOG = 4;

	/**
	 * Cleared when leaving by Back or Play so onStop skips SetOnNotifyBarClickToGoBack; onStart
	 * sets it again each time the activity becomes visible.
	 */
	private boolean HomeButtonFlag = true;
	
	/**
	 * When false, the four date/time labels get no click listeners and the pbs_no_select
	 * backgrounds, so only the channel can change; goPlay still sends the times set in onCreate.
	 */
	public static boolean IsSupportSearch = false;
	public static int VideoChannel;
	public static int VideoChNum;
	public static int SelectedIndex;
	public static String VideoUser;
	public static String VideoPass;
	public static String VideoIp;
	public static int VideoPort;
	public static String StartTime; // 2012/01/01 17:00:12
	public static String EndTime;	// 2012/01/01 17:03:12
	
	private TextView tvChannel, tvStartDate, tvStartTime, tvEndDate, tvEndTime;
	private Button btnPlay;
	private String[] arrCH;
	
	// StartTime
	private int sYear, sMonth, sDay, sHour, sMinute, sSecond;
	
	// EndTime
	private int eYear, eMonth, eDay, eHour, eMinute, eSecond;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Raised to at least one so getChArr is never asked for zero or a negative count.
        if( VideoChNum < 1 )
        	VideoChNum = 1;
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_pb_search);
        
        arrCH = PelmetraLib.getChArr(VideoChNum);
        tvChannel = (TextView) findViewById(R.id.tvChannel);
        tvStartDate = (TextView) findViewById(R.id.tvStartDate);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvEndDate = (TextView) findViewById(R.id.tvEndDate);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        btnPlay = (Button) findViewById(R.id.btnPlay);
        
        tvChannel.setOnClickListener(
        	new OnClickListener() {
        		public void onClick(View v) {
        			showDialog( CHANNEL_DIALOG );
				}
			});
        if( IsSupportSearch )
        {
	        tvStartDate.setOnClickListener(
	        	new OnClickListener() {
	        		public void onClick(View v) {
	        			showDialog( START_DATE_DIALOG );
					}
				});
	        tvStartTime.setOnClickListener(
	        	new OnClickListener() {
	        		public void onClick(View v) {
	        			showDialog( START_TIME_DIALOG );
					}
				});
	        tvEndDate.setOnClickListener(
	        	new OnClickListener() {
	        		public void onClick(View v) {
	        			showDialog( END_DATE_DIALOG );
					}
				});
	        tvEndTime.setOnClickListener(
	        	new OnClickListener() {
	        		public void onClick(View v) {
	        			showDialog( END_TIME_DIALOG );
					}
				});
        }else
        {
        	tvStartDate.setBackgroundResource(R.drawable.pbs_no_select_160);
        	tvStartTime.setBackgroundResource(R.drawable.pbs_no_select_130);
        	tvEndDate.setBackgroundResource(R.drawable.pbs_no_select_160);
        	tvEndTime.setBackgroundResource(R.drawable.pbs_no_select_130);
        }
        btnPlay.setOnClickListener(
    		new OnClickListener() {
    			public void onClick(View v) {
		    		goPlay();
				}
			});
        
        // An empty StartTime falls back to PelmetraLib's default and current times; otherwise the
        // end is three minutes after the start. StartTime must be non-null here because equals is
        // called on it.
        if( StartTime.equals("") )
        {
        	StartTime = PelmetraLib.getDefaultTime();	// 2012/01/01 17:00:12
        	EndTime = PelmetraLib.getCurrentTime();	// 2012/01/01 17:03:12
        }
        else
        	EndTime = PelmetraLib.addMinute(StartTime, 3);
        
        // Calendar.MONTH is zero-based (January is 0), which is what DatePickerDialog takes;
        // updateStart adds one only for display.
        Calendar sCal = PelmetraLib.getCalendar(StartTime);
        sYear = sCal.get(Calendar.YEAR);
        sMonth = sCal.get(Calendar.MONTH);
        sDay = sCal.get(Calendar.DAY_OF_MONTH);
        sHour = sCal.get(Calendar.HOUR_OF_DAY);
        sMinute = sCal.get(Calendar.MINUTE);
        sSecond = sCal.get(Calendar.SECOND);
        
        Calendar eCal = PelmetraLib.getCalendar(EndTime);
        eYear = eCal.get(Calendar.YEAR);
        eMonth = eCal.get(Calendar.MONTH);
        eDay = eCal.get(Calendar.DAY_OF_MONTH);
        eHour = eCal.get(Calendar.HOUR_OF_DAY);
        eMinute = eCal.get(Calendar.MINUTE);
        eSecond = eCal.get(Calendar.SECOND);
        
        updateCH();
    	updateStart();
    	updateEnd();
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Each picker starts from the current s* or e* fields. A failed construction breaks out of
		// the switch to the return of null, as does an unknown id.
		switch (id) {
		case START_DATE_DIALOG:
			try{
				return new DatePickerDialog(this, sDateSetListener, sYear, sMonth, sDay);
			}
			catch(Exception e)
			{
				break;
			}
		case START_TIME_DIALOG:
			try{
				return new TimePickerDialog(this, sTimeSetListener, sHour, sMinute, true);
			}
			catch(Exception e)
			{
				break;
			}
		case END_DATE_DIALOG:
			try{
				return new DatePickerDialog(this, eDateSetListener, eYear, eMonth, eDay);
			}
			catch(Exception e)
			{
				break;
			}
		case END_TIME_DIALOG:
			try{
				return new TimePickerDialog(this, eTimeSetListener, eHour, eMinute, true);
			}
			catch(Exception e)
			{
				break;
			}
		case CHANNEL_DIALOG:
			try{
				return new AlertDialog.Builder(this)
		    	.setTitle(R.string.channel)
		    	.setSingleChoiceItems(arrCH, VideoChannel-1, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int whichButton) {
		    			VideoChannel = (whichButton + 1);
		    			updateCH();
		    			dialog.dismiss();
		    		}
		    	})
		    	.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		    		// Cancel only dismisses, leaving VideoChannel unchanged.
		    		public void onClick(DialogInterface dialog, int whichButton) {
		
		    		}
		    	})
		    	.create();
			}
			catch(Exception e)
			{
				break;
			}
		}
		return null;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialogs created through showDialog are reused, so this re-syncs the start pickers with
		// the latest fields before each showing.
		switch (id) {
		case START_DATE_DIALOG:
			((DatePickerDialog) dialog).updateDate(sYear, sMonth, sDay);
			break;
		case START_TIME_DIALOG:
			((TimePickerDialog) dialog).updateTime(sHour, sMinute);
			break;
		}
	}
	
	// Get the DatePicker result
	private DatePickerDialog.OnDateSetListener sDateSetListener =
		new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				sYear = year;
				sMonth = monthOfYear;
				sDay = dayOfMonth;
				updateStart();
			}
		};
	// Get the TimePicker result
	private TimePickerDialog.OnTimeSetListener sTimeSetListener =
		new TimePickerDialog.OnTimeSetListener() {
			// TimePickerDialog has no seconds, so seconds reset to 0; picking 17:05 after 17:00:12
			// shows 17:05:00.
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				sHour = hourOfDay;
				sMinute = minute;
				sSecond = 0;
				updateStart();
			}
		};
		
	private DatePickerDialog.OnDateSetListener eDateSetListener =
		new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				eYear = year;
				eMonth = monthOfYear;
				eDay = dayOfMonth;
				updateEnd();
			}
		};
	// Get the TimePicker result
	private TimePickerDialog.OnTimeSetListener eTimeSetListener =
		new TimePickerDialog.OnTimeSetListener() {
			// Seconds reset to 0, as for the start time.
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				eHour = hourOfDay;
				eMinute = minute;
				eSecond = 0;
				updateEnd();
			}
		};
	
	private void updateCH()
	{
		tvChannel.setText("CH"+VideoChannel);
	}
	private void updateStart() 
	{
		// Produces yyyy/MM/dd and HH:mm:ss text, e.g. month 0 and day 5 give 01/05. goPlay reads
		// this text back, so this format is what PlaybackView receives.
		tvStartDate.setText(new StringBuilder().append(sYear).append("/").append(pad(sMonth + 1)).append("/").append(pad(sDay)));
		tvStartTime.setText(new StringBuilder().append(pad(sHour)).append(":").append(pad(sMinute)).append(":").append(pad(sSecond)));
	}
	private void updateEnd() 
	{
		tvEndDate.setText(new StringBuilder().append(eYear).append("/").append(pad(eMonth + 1)).append("/").append(pad(eDay)));
		tvEndTime.setText(new StringBuilder().append(pad(eHour)).append(":").append(pad(eMinute)).append(":").append(pad(eSecond)));
	}
	private void goPlay()
	{
		// Joins date and time labels with one space: 2012/01/01 and 17:00:12 become 2012/01/01
		// 17:00:12.
		PlaybackView.StartTime = new StringBuilder(tvStartDate.getText().toString()).append(" ").append(tvStartTime.getText().toString()).toString();
		PlaybackView.EndTime = new StringBuilder(tvEndDate.getText().toString()).append(" ").append(tvEndTime.getText().toString()).toString();
    	PlaybackView.VideoChannel = VideoChannel;
    	PlaybackView.VideoUser = VideoUser;
    	PlaybackView.VideoPass = VideoPass;
    	PlaybackView.VideoIp = VideoIp;
    	PlaybackView.VideoPort = VideoPort;
    	// Marks this as a timed search playback, not a notification launch or file playback.
    	PlaybackView.FromPushNotifyFlag = false;
    	PlaybackView.SelectedIndex = SelectedIndex;
    	PlaybackView.IsFilePlayback = false;
    	
    	Intent intent = new Intent();
		intent.setClass(this, PlaybackView.class);
		startActivity(intent);
		// In-app navigation, so onStop skips the notification-bar hook.
		HomeButtonFlag = false;
	}
	
	private static String pad(int c) {
		// Zero-fills values below 10 to two digits: 7 gives 07, while 12 stays 12.
		return (c>=10 ? String.valueOf(c) : "0"+String.valueOf(c));
	}
	
	@Override 
	protected void onStart()
	{
		super.onStart();
		HomeButtonFlag = true;
		if( PelmetraLib.ClearNotifyBarFlag )
			PelmetraLib.ClearNotifyBarItem(this);
	}
	
	@Override
	protected void onStop() 
	{
		// True when the activity is hidden for any reason other than Back or Play.
		if( HomeButtonFlag )
			PelmetraLib.SetOnNotifyBarClickToGoBack(this);
		super.onStop();
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back counts as in-app navigation, so the notification-bar hook is skipped.
		HomeButtonFlag = false;
	    super.onBackPressed();
	}
}
