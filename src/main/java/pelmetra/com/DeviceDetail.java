/*
 * Adds a new device entry, or edits one, in a device list stored as a single delimited string in
 * shared preferences. onCreate wires up the form and loads the stored list. It then fills the
 * fields from the static arr* values when EditFlag is set, or from defaults otherwise. Saving runs
 * getDeviceDetail to validate the form and turn it into one record, replaces or appends that
 * record, writes the list back and flags the list screen to reload. GetType validates the form the
 * same way and then chains three background HTTP requests, LoginTask then MachineTask then
 * CapabilityTask, each started from the previous one's onPostExecute, to label the device type and
 * decide whether to offer the high-resolution option.
 */
package pelmetra.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import biz.source_code.base64Coder.Base64Coder;

/**
 * PREF_DEVICE_LIST, DEV_LIST_SPLIT_KEY and DEV_LIST_SPLIT_BET are used unqualified through the
 * TypeDefine interface.
 */
public class DeviceDetail extends Activity implements TypeDefine{
	
	/**
	 * Recomputed in every onCreate from the device manufacturer; it gates both the search button
	 * and the MAC-based login retry in LoginTask.
	 */
	public static boolean SEARCH_FLAG = true;
	
    /**
     * When EditFlag is true, the static arr* values are read as the entry being edited;
     * arrHighRes, arrQuality and arrNewPush are also written by this form and serialized straight
     * into the saved record.
     */
    public static String [] DevRegPelmetra;
    public static String arrTitle;
    public static String arrUser;
    public static String arrPass;
    public static String arrIP;
    public static String arrPort;
    public static String arrMAC;
    public static String arrSelected;
    public static String arrAudio;
    /**
     * Holds a quality index as a decimal string, "0" to "3", matching the positions in QualityArr.
     */
    public static String arrQuality;
    public static String arrHighRes;
    public static String arrNewPush;
    
    /**
     * true makes SaveDevice replace the record at editSelectedIndex, a zero-based position in the
     * stored list; false makes it append a new record.
     */
    public static boolean EditFlag = false;
    public static int editSelectedIndex = 0;
    
    public static boolean arrNewPushMethod = false;
	
	/**
	 * Selects which default set releaseTempDeviceDetail fills in for a new entry.
	 */
	private static boolean TestListFlag = false;
	private Vibrator mVibrator;
    private LinearLayout llDevAudio;
    private TextView tvGetType;
    private LinearLayout llHighResolution;
    private TextView tvHighRes;
    private String [] HighResArr;
    private TextView tvQuality;
    private String [] QualityArr;
    private ToggleButton newAudio;
    
    /**
     * These are static so the static _CallbackFormDetail can reach the current form; they stay
     * null until the first onCreate assigns them.
     */
    private static EditText newTitle;
    private static EditText newIP;
    private static EditText newUser;
    private static EditText newPass;
    private static EditText newPort;
    private String tmpTitle;
    private String tmpIP;
    private String tmpUser;
    private String tmpPass;
    private String tmpPort;
    /**
     * An empty MAC disables the search-and-relogin retry in LoginTask; _CallbackFormDetail and
     * setTempDeviceDetail set it, and getDeviceDetail writes it into the record.
     */
    private static String tmpMAC;
    private String tmpSelected;
    private String tmpAudio;
	
	/**
	 * pref_device_list is the whole stored list; tmp_device_detail is one serialized record that
	 * starts with DEV_LIST_SPLIT_KEY, so records can be concatenated directly.
	 */
	private String pref_device_list = "";
	private String tmp_device_detail = "";
    
	private String hostIp = "";
	private HttpParams httpParameters;
	private ProgressDialog loadingDialog;
	private LoginTask loginTask;
	private MachineTask machineTask;
	private CapabilityTask capabilityTask;
	
	/**
	 * Allows only one MAC-based relogin per activity instance, so repeated login failures cannot
	 * loop.
	 */
	private boolean trySearchIP_Flag = true;
	/**
	 * Set from Login.cgi's Product-ID and read by MachineTask when it builds the type label.
	 */
	private boolean IsNVR_Flag = false;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_detail_form);
		this.mVibrator=(Vibrator) this.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
	    // Keeps the soft keyboard closed when the form opens, even though the fields are editable.
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	  
	    tvGetType = (TextView)findViewById(R.id.tvGetType);
	    llHighResolution = (LinearLayout)findViewById(R.id.llHighResolution);
	    tvHighRes = (TextView)findViewById(R.id.tvHighRes);
	    tvQuality = (TextView)findViewById(R.id.tvQuality);
	    tvQuality.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				clickSetQuality();
		   	}
    	});
	    QualityArr = getResources().getStringArray(R.array.quality);
	    // Gives the quality a default before getQualityDesc reads it for the label.
	    if(arrQuality==null){arrQuality="0";}
	    tvQuality.setText(getQualityDesc(arrQuality));
	    
	    tvHighRes = (TextView)findViewById(R.id.tvHighRes);
	    tvHighRes.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				setHighRes();
		   	}
    	});
        HighResArr = getResources().getStringArray(R.array.HighResolution);
        
    	DeviceDetail.newTitle = (EditText)findViewById(R.id.devtitle_edit);
    	DeviceDetail.newUser = (EditText)findViewById(R.id.username_edit);
    	DeviceDetail.newPass = (EditText)findViewById(R.id.password_edit);
    	DeviceDetail.newIP = (EditText)findViewById(R.id.ip_edit);
    	DeviceDetail.newPort = (EditText)findViewById(R.id.port_edit);
    	this.newAudio = (ToggleButton)findViewById(R.id.tbAudio);
    	Button btnGetType = (Button)findViewById(R.id.btnGetType);
    	Button btnDeviceSearch = (Button)findViewById(R.id.btnDeviceSearch);
		Button btnClose = (Button)findViewById(R.id.btnClose);
		Button btnSave = (Button)findViewById(R.id.btnSave);
		
		btnGetType.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				GetType();
		   	}
    	});
		
		// These defaults keep the equals calls in backDeviceDetail and setHighRes away from null,
		// and keep the text "null" out of serialized records.
		if(arrHighRes==null){arrHighRes="false";}
		if(arrQuality==null){arrQuality="0";}
		if(arrNewPush==null){arrNewPush="false";}
		// On one manufacturer the device search is disabled; this also hides the search button and
		// its separator image.
		SEARCH_FLAG = !Build.MANUFACTURER.equals("HTC");
		if(!SEARCH_FLAG){
			btnDeviceSearch.setVisibility(View.GONE);
			ImageView ivSearchHR = (ImageView)findViewById(R.id.ivSearchHR);
			ivSearchHR.setVisibility(View.GONE);
		}
		btnDeviceSearch.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				GoDeviceSearch();
		   	}
    	});
	    btnClose.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
		   	}
		});
		btnSave.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				SaveDevice();
			}
	    });
		// The list must be loaded first, because releaseTempDeviceDetail picks its defaults by
		// whether the stored list is empty.
		this.getPrefDeviceList();
		if(DeviceDetail.EditFlag){
			this.setTempDeviceDetail();
		}else{
			this.releaseTempDeviceDetail(); 
		}
		// Copies the tmp* values chosen just above into the widgets.
		this.backDeviceDetail();
        // The dialog is created here, before the GetType call below, because GetType shows it
        // straight away.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(this.getString(R.string.loading));
        loadingDialog.setIndeterminate(true);
        // When editing, the device type is probed at once with the stored address and credentials.
        if(DeviceDetail.EditFlag){
        	this.GetType();
        }
    }
    
    /**
     * Maps "0" to "3" onto QualityArr; null or any other value falls back to entry 0, so "7" shows
     * QualityArr[0]. The array needs at least four entries.
     */
    private String getQualityDesc(String strVal){
    	if((strVal==null) || (strVal.equals("0"))){return QualityArr[0].toString();}
    	if(strVal.equals("1")){return QualityArr[1].toString();}
    	if(strVal.equals("2")){return QualityArr[2].toString();}
    	if(strVal.equals("3")){return QualityArr[3].toString();}
    	return QualityArr[0].toString();
    }
    
    private void backDeviceDetail(){
    	// The audio row is removed entirely when DeviceList reports no audio support, and the
    	// toggle is then ignored on save.
    	if(!DeviceList.AudioSupportFlag){
    		llDevAudio = (LinearLayout)findViewById(R.id.llDevAudio);
    	    llDevAudio.setVisibility(View.GONE);
    	}
		DeviceDetail.newTitle.setText(this.tmpTitle);
		DeviceDetail.newIP.setText(this.tmpIP);
		DeviceDetail.newPort.setText(this.tmpPort);
		DeviceDetail.newUser.setText(this.tmpUser);
		DeviceDetail.newPass.setText(this.tmpPass);
		
		// Enter moves focus through title, IP, port, user and password, and on the password field
		// it closes the keyboard. Each listener consumes only the ACTION_DOWN of Enter and returns
		// false for everything else, so normal typing still works.
		View.OnKeyListener keyListener = new View.OnKeyListener(){
		      public boolean onKey(View v, int keyCode, KeyEvent event){
		    	  if (event.getAction() == KeyEvent.ACTION_DOWN){
			    	  if (keyCode == KeyEvent.KEYCODE_ENTER){
						  DeviceDetail.newIP.requestFocus();
						  return true;
					  }
		    	  }
		    	  return false;
		      }
		};
		DeviceDetail.newTitle.setOnKeyListener(keyListener);
		
		keyListener = new View.OnKeyListener(){
		      public boolean onKey(View v, int keyCode, KeyEvent event){
		    	  if (event.getAction() == KeyEvent.ACTION_DOWN){
			    	  if (keyCode == KeyEvent.KEYCODE_ENTER){
			    		  DeviceDetail.newPort.requestFocus();
						  return true;
					  }
		    	  }
		    	  return false;
		      }
		};
		DeviceDetail.newIP.setOnKeyListener(keyListener);
		
		keyListener = new View.OnKeyListener(){
		      public boolean onKey(View v, int keyCode, KeyEvent event){
		    	  if (event.getAction() == KeyEvent.ACTION_DOWN){
			    	  if (keyCode == KeyEvent.KEYCODE_ENTER){
			    		  DeviceDetail.newUser.requestFocus();
						  return true;
					  }
		    	  }
		    	  return false;
		      }
		};
		DeviceDetail.newPort.setOnKeyListener(keyListener);
		
		keyListener = new View.OnKeyListener(){
		      public boolean onKey(View v, int keyCode, KeyEvent event){
		    	  if (event.getAction() == KeyEvent.ACTION_DOWN){
			    	  if (keyCode == KeyEvent.KEYCODE_ENTER){
			    		  DeviceDetail.newPass.requestFocus();
						  return true;
					  }
		    	  }
		    	  return false;
		      }
		};
		DeviceDetail.newUser.setOnKeyListener(keyListener);
		
		keyListener = new View.OnKeyListener(){
		      public boolean onKey(View v, int keyCode, KeyEvent event){
		    	  if (event.getAction() == KeyEvent.ACTION_DOWN){
			    	  if (keyCode == KeyEvent.KEYCODE_ENTER){
			    		  DeviceDetail.this.hideInputBoard(DeviceDetail.newPass);
						  return true;
					  }
		    	  }
		    	  return false;
		      }
		};
		DeviceDetail.newPass.setOnKeyListener(keyListener);
		
		// The audio toggle is set from arrAudio only in edit mode with audio support; otherwise it
		// keeps its layout state.
		if(DeviceDetail.EditFlag){
			if(DeviceList.AudioSupportFlag){
				this.newAudio.setChecked(arrAudio.equals("true"));
			}
		}
		
		if(EditFlag){
			// HighResArr index 0 stands for "true" and index 1 for "false"; new entries show the
			// index 1 text.
			this.tvHighRes.setText(arrHighRes.equals("true") ? HighResArr[0] : HighResArr[1]);
		}else{
			this.tvHighRes.setText(HighResArr[1]);
		}
    }
    
    private void setHighRes(){
    	// Preselects item 0 when arrHighRes is "true", otherwise item 1. The choice reaches the
    	// stored record only when the form is saved.
    	int whichIndex = arrHighRes.equals("true") ? 0 : 1;
    	new AlertDialog.Builder(this).setTitle(R.string.devQuality).setSingleChoiceItems(R.array.HighResolution, whichIndex,
    		new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                tvHighRes.setText(HighResArr[item]);
                // Only item 0 maps to "true"; any other item stores "false".
                arrHighRes = (item==0) ? "true" : "false";
            }
    	}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
    		// Cancelling closes the dialog and leaves arrHighRes unchanged.
    		public void onClick(DialogInterface dialog, int whichButton) {}
    	}).show();
    }
    
    private void clickSetQuality(){
    	// An unparsable arrQuality leaves the preselection at item 0.
    	int CheckedItem = 0;
    	try{
    		CheckedItem = Integer.parseInt(arrQuality);
    	}catch(Exception e){}
    	
    	new AlertDialog.Builder(this).setTitle(R.string.devQuality).setSingleChoiceItems(R.array.quality, CheckedItem,
        	new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                tvQuality.setText(QualityArr[item]);
                // Stores the chosen position as text, so picking the third item gives "2", which
                // getQualityDesc maps back to its label.
                arrQuality = ""+item;
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        }).show();
    }
    
    private void hideInputBoard(EditText EditTextObj) {
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token to close the soft keyboard; flag 0 requests no special
        // hide behavior.
        imm.hideSoftInputFromWindow(EditTextObj.getApplicationWindowToken(),0);
    }
	
	private void getPrefDeviceList(){
		SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF",0);
		// Yields the empty string when no list has been saved yet.
		this.pref_device_list = settings.getString(PREF_DEVICE_LIST, "");
	}
	
	private void setPrefDeviceList(){
		SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF",0);
		// commit writes synchronously, so the list is on disk before SaveDevice finishes the
		// activity.
		settings.edit().putString(PREF_DEVICE_LIST, this.pref_device_list).commit();
	}
    /**
     * Defaults for a new entry: an empty stored list gets a prefilled demo site, and otherwise the
     * fields are blank under the title "New Item". In every case the MAC is cleared and selected
     * and audio are "false".
     */
    private void releaseTempDeviceDetail(){
    	if(TestListFlag){
    		if("".equals(pref_device_list)){
    			this.tmpTitle = "Demo 16CH";
    			this.tmpUser = "admin";
    			this.tmpPass = "<DEMO_PASSWORD>";
    			this.tmpIP = "demo-16ch.example";
    			this.tmpPort = "80";
    		}else{
    			this.tmpTitle = "801-";
    			this.tmpUser = "admin";
    			this.tmpPass = "admin";
    			this.tmpIP = "192.168.5.181";
    			this.tmpPort = "80";
    		}
    	}else{
    		if("".equals(pref_device_list)){
    			this.tmpTitle = "Demo Site";
    			this.tmpUser = "guest";
    			this.tmpPass = "guest";
    			this.tmpIP = "demo-4ch.example";
    			this.tmpPort = "80";
    		}else{
    			this.tmpTitle = "New Item";
    			this.tmpUser = "";
    			this.tmpPass = "";
    			this.tmpIP = "";
    			this.tmpPort = "";
    		}
    	}
    	this.tmpMAC =  "";
    	this.tmpSelected = "false";
    	this.tmpAudio = "false";
    }
    
    /**
     * Copies the entry being edited into the working fields; the MAC goes into the static tmpMAC
     * that LoginTask reads.
     */
    private void setTempDeviceDetail(){
    	this.tmpTitle = arrTitle;
    	this.tmpUser = arrUser;
    	this.tmpPass = arrPass;
    	this.tmpIP =  arrIP;
    	this.tmpPort = arrPort;
    	this.tmpMAC = arrMAC;
    	this.tmpSelected = arrSelected;
    	this.tmpAudio = arrAudio;
    }
    
    private void GoDeviceSearch(){
		Intent intent = new Intent(this,DeviceSearch.class);
		startActivity(intent); 	
    }
    
    private void SaveDevice(){
    	if(this.getDeviceDetail()){
	    	if(DeviceDetail.EditFlag){
    			// The stored list begins with the split key, so split yields an empty first
    			// element and real entries start at index 1. For example, with key K and list
    			// "KaKbKc", split gives ["", a, b, c]. With editSelectedIndex 1 the loop rebuilds
    			// "Ka" + record + "Kc". split treats the key as a regular expression. When the
    			// index matches no entry, the list is rewritten unchanged.
    			String[] arrDevice = this.pref_device_list.split(DEV_LIST_SPLIT_KEY);
    			String tmpStr = "";
    			for(int i=1; i<arrDevice.length; i++){
	    			if( (i-1) == DeviceDetail.editSelectedIndex){
	    				tmpStr = tmpStr + this.tmp_device_detail;
	    			}else{
	    				tmpStr = tmpStr + (DEV_LIST_SPLIT_KEY + arrDevice[i]);
	    			}
	    		}
	    		this.pref_device_list = tmpStr;
	    		this.setPrefDeviceList();
	    		PelmetraLib.showToast(this, R.string.DevEditOk);
	    	}else{
	    		// The record already starts with the split key, so appending is plain
	    		// concatenation.
	    		this.pref_device_list = this.pref_device_list + this.tmp_device_detail;
				this.setPrefDeviceList();
				PelmetraLib.showToast(this, R.string.DevAddOk);
	    	}
	    	// Flags whichever list screen is in use, chosen by EagleEyes.HD_MODE, to reload the
	    	// stored list.
	    	if(EagleEyes.HD_MODE){
	    		HD_DeviceList.ListReloadFlag = true;
	    	}else{
	    		DeviceList.ListReloadFlag = true;
	    	}
	        finish();
    	}else{
    		// getDeviceDetail has already shown a toast and focused the bad field; the short
    		// vibration adds feedback.
    		this.mVibrator.vibrate(100);
    	}
    }
    
    // Validates the form and builds one stored record: DEV_LIST_SPLIT_KEY followed by fields joined with DEV_LIST_SPLIT_BET
    private boolean getDeviceDetail(){
    	// Fields are appended in order: title, user, password, IP, port, MAC, selected, audio,
    	// high-res, quality and new-push, eleven in all with no separator after the last. On the
    	// first invalid field it returns false and focuses that field, but tmp* values read before
    	// it are already overwritten.
    	this.tmp_device_detail = DEV_LIST_SPLIT_KEY;
    	this.tmpTitle = DeviceDetail.newTitle.getText().toString();
    	if(this.tmpTitle.equals("")){
	    	PelmetraLib.showToast(this, R.string.devTitleBad);	
	    	DeviceDetail.newTitle.requestFocus();
			return false;
	    }else{
	    	this.tmp_device_detail = this.tmp_device_detail + this.tmpTitle + DEV_LIST_SPLIT_BET; 
	    } 
    	this.tmpUser = DeviceDetail.newUser.getText().toString();
    	// The user name and the password are both checked with isUserNameInvalid.
    	if(this.tmpUser.equals("") || PelmetraLib.isUserNameInvalid(this.tmpUser)){
	    	PelmetraLib.showToast(this, R.string.devUserBad);	
	    	DeviceDetail.newUser.requestFocus();
			return false;
	    }else{
	    	this.tmp_device_detail =  this.tmp_device_detail +  this.tmpUser + DEV_LIST_SPLIT_BET;  
	    } 
	    this.tmpPass = DeviceDetail.newPass.getText().toString();
    	if(this.tmpPass.equals("")|| PelmetraLib.isUserNameInvalid(this.tmpPass)){
	    	PelmetraLib.showToast(this, R.string.devPassBad);	
	    	DeviceDetail.newPass.requestFocus();
			return false;
	    }else{
	    	this.tmp_device_detail = this.tmp_device_detail + this.tmpPass + DEV_LIST_SPLIT_BET;
	    } 
	    this.tmpIP = DeviceDetail.newIP.getText().toString();
    	if(this.tmpIP.equals("") || PelmetraLib.isIPAddressInvalid(this.tmpIP)){
	    	PelmetraLib.showToast(this, R.string.devIPAddBad);
	    	DeviceDetail.newIP.requestFocus();
			return false;
	    }else{
	    	this.tmp_device_detail =  this.tmp_device_detail + tmpIP + DEV_LIST_SPLIT_BET;
	    } 
	    this.tmpPort = DeviceDetail.newPort.getText().toString();
    	// An empty port fails validation; tmpPort is set to "80", but the field stays empty.
    	if(this.tmpPort.equals("")){
	    	PelmetraLib.showToast(this, R.string.devPortBad);
	    	this.tmpPort = "80";
	    	DeviceDetail.newPort.requestFocus();
			return false;
	    }else{
	    	this.tmp_device_detail = this.tmp_device_detail + tmpPort + DEV_LIST_SPLIT_BET; 
	    } 
	    // MAC and selected come from the working state rather than the form, so they pass through
	    // an edit unchanged.
	    this.tmp_device_detail = this.tmp_device_detail + this.tmpMAC + DEV_LIST_SPLIT_BET;
	    this.tmp_device_detail = this.tmp_device_detail + this.tmpSelected + DEV_LIST_SPLIT_BET;
    	if(DeviceList.AudioSupportFlag){
    		this.tmpAudio = this.newAudio.isChecked() ? "true" : "false";
    	}else{
    		this.tmpAudio = "false";
    	}
    	this.tmp_device_detail = this.tmp_device_detail + this.tmpAudio + DEV_LIST_SPLIT_BET;
    	// High-res, quality and new-push come from the static values that the dialogs update.
    	this.tmp_device_detail = this.tmp_device_detail + arrHighRes + DEV_LIST_SPLIT_BET;
    	this.tmp_device_detail = this.tmp_device_detail + arrQuality + DEV_LIST_SPLIT_BET;
    	this.tmp_device_detail = this.tmp_device_detail + arrNewPush;
    	return true;
    }
    
    private void GetType(){
		if(this.getDeviceDetail()){
	    	loadingDialog.show();
	    	// The high-resolution row stays hidden until CapabilityTask finds that the device
	    	// reports a mobile resolution.
	    	this.llHighResolution.setVisibility(View.GONE);
	    	this.tvGetType.setText(R.string.loading);
	    	
	    	this.hostIp = this.tmpPort.equals("80") ? this.tmpIP : (this.tmpIP + ":" + this.tmpPort);
	    	this.loginTask = new LoginTask();
	    	this.loginTask.execute(0);
		}else{
    		this.mVibrator.vibrate(100);
    	}
    }
    /**
     * Called statically to fill the form with found device values; it does nothing if no form has
     * been created. The title is left as is, and the MAC is stored for the record and the relogin
     * search.
     */
    public static void _CallbackFormDetail(String sIP,String sPort,String sUser,String sPass,String sMAC){
    	if(DeviceDetail.newIP != null){
    		DeviceDetail.newIP.setText(sIP);
    		DeviceDetail.newPort.setText(sPort);
    		DeviceDetail.newUser.setText(sUser);
    		DeviceDetail.newPass.setText(sPass);
    		DeviceDetail.newIP.requestFocus();
    		tmpMAC = sMAC;
    	}
    }
    
	@Override
	public void onDestroy(){
		// LoginTask checks loadingDialog for null before hiding it; MachineTask and CapabilityTask
		// hide it inside try blocks that swallow exceptions.
		loadingDialog.dismiss();
		loadingDialog = null;
		super.onDestroy();
	}
	
    /**
     * Sends a GET to /Login.cgi with HTTP Basic credentials built from user:password, with
     * 20-second connect and read timeouts. It returns the body only for status 200, and null for
     * any other status or exception.
     */
    private class LoginTask extends AsyncTask<Integer, Integer, String> {
        int iResponseCode = 0;
        @Override
        protected String doInBackground(Integer... valueArray) {
            try{
            	String uriAPI = "http://" + DeviceDetail.this.hostIp + "/Login.cgi";
            	HttpGet httpGet = new HttpGet(uriAPI);  
            	httpGet.addHeader("Authorization", "Basic "+Base64Coder.encodeString(DeviceDetail.this.tmpUser+":"+DeviceDetail.this.tmpPass));
            	
            	DeviceDetail.this.httpParameters = new BasicHttpParams();  
            	int timeoutConnection = 20000; 
            	HttpConnectionParams.setSoTimeout(DeviceDetail.this.httpParameters, timeoutConnection); 
            	HttpConnectionParams.setConnectionTimeout(DeviceDetail.this.httpParameters, timeoutConnection);
            	DefaultHttpClient httpClient = new DefaultHttpClient(DeviceDetail.this.httpParameters);
            	HttpResponse httpResponse = httpClient.execute(httpGet); 
            	iResponseCode = httpResponse.getStatusLine().getStatusCode();
            	if(iResponseCode == 200){
                    return EntityUtils.toString(httpResponse.getEntity());
               	}
            } catch (RuntimeException e) {
            	
	        } catch (Exception e) {
	        }
            return null;
        }
        @Override
        protected void onPostExecute(String strResult) {
	        try{
		        if (strResult != null){
		        	// A body of exactly "TIMEOUT" shows an error dialog and stops the chain;
		        	// MobileNotSupport=1 marks the device as unsupported and also stops it.
		        	if(strResult.equals("TIMEOUT")){
		        		DeviceDetail.this.tvGetType.setText(R.string.unknown);
		        		PelmetraLib.showAlertDialogOK(DeviceDetail.this,R.string.error, R.string.timeout);
		        		if(DeviceDetail.this.loadingDialog != null){
			        		DeviceDetail.this.loadingDialog.hide();
		        		}
		        		return;
		        	}else if(PelmetraLib.getCgiVal(strResult,"MobileNotSupport=").equals("1")){
		        		DeviceDetail.this.tvGetType.setText(R.string.notSupport);
		        		if(DeviceDetail.this.loadingDialog != null){
			        		DeviceDetail.this.loadingDialog.hide();
		        		}
		        		return;
		        	}
		        	String myProductID = PelmetraLib.getCgiVal(strResult,"Product-ID=");
		        	// Records whether Product-ID is NVR for MachineTask, then continues the chain;
		        	// the loading dialog stays up.
		        	DeviceDetail.this.IsNVR_Flag = myProductID.equals("NVR");
		        	DeviceDetail.this.machineTask = new MachineTask();
			        DeviceDetail.this.machineTask.execute(0);
			        return;
	        	}else{
	        		// After a failed login, if search is allowed, no retry has run and a MAC is
	        		// known, the device is located by MAC and login is retried once at the address
	        		// found.
	        		if(SEARCH_FLAG && DeviceDetail.this.trySearchIP_Flag && !DeviceDetail.tmpMAC.equals("")){
	        			
	        			// Cleared before searching, so a second failure falls through to "unknown"
	        			// instead of searching again.
	        			DeviceDetail.this.trySearchIP_Flag = false;
	        			
	        			LiveLoginSearch mSearch = new LiveLoginSearch(DeviceDetail.this,DeviceDetail.tmpMAC);
	        			Log.v("Login","LiveLoginSearch Get IP => "+mSearch.IPAddress+", from MAC: "+DeviceDetail.tmpMAC );
	        			Log.v("Login","LiveLoginSearch Get Port => "+mSearch.PortNumber);
	        			if(mSearch !=null && mSearch.IPAddress != null){
	        				// Same port-80 rule as GetType: the port is appended only when it
	        				// differs from 80.
	        				DeviceDetail.this.hostIp = (mSearch.PortNumber==80) ? mSearch.IPAddress : (mSearch.IPAddress + ":" + mSearch.PortNumber);
	        				Log.v("Login","Relogin to => "+DeviceDetail.this.hostIp);
	        				DeviceDetail.this.loginTask = new LoginTask();
	         		    	DeviceDetail.this.loginTask.execute(0);
	         		    	return;
	        			}
	        		}
	        	}
	        }catch(Exception e){
	        }
	        // Shared fallthrough for a failed login, a failed or skipped retry, and any exception
	        // while handling the reply.
	        DeviceDetail.this.tvGetType.setText(R.string.unknown);
	        if(DeviceDetail.this.loadingDialog != null){
        		DeviceDetail.this.loadingDialog.hide();
        	}
    	}
	}	
	
    /**
     * Requests the machine capability list with the same credentials and timeouts as LoginTask and
     * builds a type label from the reply. Missing keys default to DVR, H.264 and 4 channels.
     */
    private class MachineTask extends AsyncTask<Integer, Integer, String> {
        int iResponseCode = 0;
        @Override
        protected String doInBackground(Integer... valueArray) {
            try{
            	String uriAPI = "http://" + DeviceDetail.this.hostIp + "/cgi-bin/nobody/Machine.cgi?action=get_capability";
            	HttpGet httpGet = new HttpGet(uriAPI);  
            	httpGet.addHeader("Authorization", "Basic "+Base64Coder.encodeString(DeviceDetail.this.tmpUser+":"+DeviceDetail.this.tmpPass));
            	
            	DeviceDetail.this.httpParameters = new BasicHttpParams();  
            	int timeoutConnection = 20000; 
            	HttpConnectionParams.setSoTimeout(DeviceDetail.this.httpParameters, timeoutConnection); 
            	HttpConnectionParams.setConnectionTimeout(DeviceDetail.this.httpParameters, timeoutConnection);
            	DefaultHttpClient httpClient = new DefaultHttpClient(DeviceDetail.this.httpParameters);
            	HttpResponse httpResponse = httpClient.execute(httpGet); 
            	iResponseCode = httpResponse.getStatusLine().getStatusCode();
            	if(iResponseCode == 200){
                    return EntityUtils.toString(httpResponse.getEntity());
               	}
            } catch (RuntimeException e) {
            	
	        } catch (Exception e) {
	        }
            return null;
        }
        @Override
        protected void onPostExecute(String strResult) {
	        try{
	        	// The dialog is hidden here rather than in CapabilityTask, so the chain's final
	        	// step runs without the spinner.
	        	DeviceDetail.this.loadingDialog.hide();
		        if (strResult != null){
		        	if(strResult.equals("TIMEOUT")){
		        		PelmetraLib.showAlertDialogOK(DeviceDetail.this,R.string.error, R.string.timeout);
		        	}else{
		        		String myProductType = PelmetraLib.getCgiValWithDefault(strResult, "Product.Type=", "DVR");
		        		String myVideoDefault = PelmetraLib.getCgiValWithDefault(strResult, "Video.Format.Default=", "H.264");
		        		String myChNum = PelmetraLib.getCgiValWithDefault(strResult, "Video.Input.Num=","4");
		        		
		        		// The bare "H264" spelling is normalized so labels read "H.264" either
		        		// way.
		        		if(myVideoDefault.equals("H264")){
		        			myVideoDefault = "H.264"; 
		        		}
		        		String pType;
		        		// IPCAM takes priority over the NVR flag, and VIDEO SERVER is checked only
		        		// for non-NVR devices. For example, Product.Type=DVR,
		        		// Video.Format.Default=H264 and Video.Input.Num=16, not NVR, gives "H.264
		        		// 16CH DVR".
		        		if (myProductType.equals("IPCAM")){
		        			pType = myVideoDefault +  " IP-CAMERA";
		        		}else if(DeviceDetail.this.IsNVR_Flag){
		        			pType = myVideoDefault +" "+myChNum+"CH NVR";
		        		}else {
		        			if(myProductType.equals("VIDEO SERVER")){
		        				pType = "VIDEO SERVER (" + myChNum + "CH)";
		        			}else{
		        				pType = myVideoDefault +" "+myChNum+"CH DVR";
		        			}
		        		}
		        		DeviceDetail.this.tvGetType.setText(pType);

			        	// Only a successful capability reply goes on to query the channel
			        	// capabilities.
			        	DeviceDetail.this.capabilityTask = new CapabilityTask();
			        	DeviceDetail.this.capabilityTask.execute(0);

		        	}
	        	}else{
	        		DeviceDetail.this.tvGetType.setText(R.string.unknown);
	        	}
	        }catch(Exception e){
	        	DeviceDetail.this.tvGetType.setText(R.string.unknown);
	        }
    	}
	}	
    
    /**
     * Queries capabilities for channels 1 to 16, passed as a URL-encoded space-separated list,
     * using the same credentials and timeouts.
     */
    private class CapabilityTask extends AsyncTask<Integer, Integer, String> {
        int iResponseCode = 0;
        @Override
        protected String doInBackground(Integer... valueArray) {
            try{
            	String uriAPI = "http://" + DeviceDetail.this.hostIp + "/cgi-bin/nobody/Capability.cgi?action=get&channel=1%202%203%204%205%206%207%208%209%2010%2011%2012%2013%2014%2015%2016";
            	HttpGet httpGet = new HttpGet(uriAPI);  
            	httpGet.addHeader("Authorization", "Basic "+Base64Coder.encodeString(DeviceDetail.this.tmpUser+":"+DeviceDetail.this.tmpPass));
            	
            	DeviceDetail.this.httpParameters = new BasicHttpParams();  
            	int timeoutConnection = 20000; 
            	HttpConnectionParams.setSoTimeout(DeviceDetail.this.httpParameters, timeoutConnection); 
            	HttpConnectionParams.setConnectionTimeout(DeviceDetail.this.httpParameters, timeoutConnection);
            	DefaultHttpClient httpClient = new DefaultHttpClient(DeviceDetail.this.httpParameters);
            	HttpResponse httpResponse = httpClient.execute(httpGet); 
            	iResponseCode = httpResponse.getStatusLine().getStatusCode();
            	if(iResponseCode == 200){
                    return EntityUtils.toString(httpResponse.getEntity());
               	}
            } catch (RuntimeException e) {
            	
	        } catch (Exception e) {
	        }
            return null;
        }
        @Override
        protected void onPostExecute(String strResult) {
	        try{
	        	DeviceDetail.this.loadingDialog.hide();
		        if (strResult != null && !strResult.equals("TIMEOUT")){
		        	 // Any non-empty MobileResolution value reveals the high-resolution row;
		        	 // otherwise it stays hidden as GetType left it.
		        	 if(!PelmetraLib.getCgiVal(strResult,"MobileResolution=").equals("")){
		        		DeviceDetail.this.llHighResolution.setVisibility(View.VISIBLE);
		        	 }
	        	}
	        }catch(Exception e){
	        }
    	}
	}	
}
