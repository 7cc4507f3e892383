/*
 * Lets the user pick a single start date and time and hands it back to PlaybackList as text.
 * StartTime is read once in onCreate, falling back to PelmetraLib's default when null or empty,
 * and split into the s* fields. The date and time dialogs update those fields and the two labels.
 * Apply joins the label text into PlaybackList.strStartTime and finishes. HomeButtonFlag is
 * cleared on Apply and Back so onStop installs the notification-bar hook only when the activity is
 * hidden some other way.
 */
package pelmetra.com;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class PlaybackStartTime extends Activity implements TypeDefine
{
	// DIALOG
	static final int START_DATE_DIALOG = 0;
	static final int START_TIME_DIALOG = 1;

	/**
	 * Starts true for each new instance and is only ever cleared afterwards.
	 */
	private boolean HomeButtonFlag = true;
	
	public static String StartTime; // 2012/01/01 17:00:12
	
	private TextView tvStartDate, tvStartTime;
	private Button btnApply;
	
	// StartTime
	private int sYear, sMonth, sDay, sHour, sMinute, sSecond;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_pb_starttime);
        
        tvStartDate = (TextView) findViewById(R.id.tvStartDate);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        btnApply = (Button) findViewById(R.id.btnApply);
        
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
        btnApply.setOnClickListener(
    		new OnClickListener() {
    			public void onClick(View v) {
		    		goApply();
				}
			});
        
        // Covers both null and empty, so this screen can open before any start time was set.
        if( StartTime==null || StartTime.equals("") )
        	StartTime = PelmetraLib.getDefaultTime();	// 2012/01/01 17:00:12
        
        // MONTH is zero-based; updateStart adds one for display.
        Calendar sCal = PelmetraLib.getCalendar(StartTime);
        sYear = sCal.get(Calendar.YEAR);
        sMonth = sCal.get(Calendar.MONTH);
        sDay = sCal.get(Calendar.DAY_OF_MONTH);
        sHour = sCal.get(Calendar.HOUR_OF_DAY);
        sMinute = sCal.get(Calendar.MINUTE);
        sSecond = sCal.get(Calendar.SECOND);
        
    	updateStart();
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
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
				// 24-hour picker; any failure breaks out to the return of null.
				return new TimePickerDialog(this, sTimeSetListener, sHour, sMinute, true);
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
		// Re-syncs reused dialogs with the current fields before each showing.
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
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				sHour = hourOfDay;
				sMinute = minute;
				// Seconds reset to 0 because the picker has none.
				sSecond = 0;
				updateStart();
			}
		};
	
	private void updateStart() 
	{
		// Formats as yyyy/MM/dd and HH:mm:ss, e.g. month 0 and day 5 give 01/05.
		tvStartDate.setText(new StringBuilder().append(sYear).append("/").append(pad(sMonth + 1)).append("/").append(pad(sDay)));
		tvStartTime.setText(new StringBuilder().append(pad(sHour)).append(":").append(pad(sMinute)).append(":").append(pad(sSecond)));
	}
	
	private void goApply()
	{
		// Gives e.g. 2012/01/01 17:00:12; leaving by Back writes nothing.
		PlaybackList.strStartTime = new StringBuilder(tvStartDate.getText().toString()).append(" ").append(tvStartTime.getText().toString()).toString();
    	HomeButtonFlag = false;
		finish();
	}
	
	private static String pad(int c) {
		// Two-digit zero fill: 9 gives 09.
		return (c>=10 ? String.valueOf(c) : "0"+String.valueOf(c));
	}
	
	@Override 
	protected void onStart()
	{
		super.onStart();
		if( PelmetraLib.ClearNotifyBarFlag )
			PelmetraLib.ClearNotifyBarItem(this);
	}
	
	@Override
	protected void onStop() 
	{
		if( HomeButtonFlag )
			PelmetraLib.SetOnNotifyBarClickToGoBack(this);
		super.onStop();
	}
	
	@Override
	public void onBackPressed() 
	{
		HomeButtonFlag = false;
	    super.onBackPressed();
	}
}
