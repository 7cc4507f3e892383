/*
 * Shows the network settings of one device found by the native search, lets the user edit them,
 * writes them back to the device, and hands the chosen address to DeviceDetail. itemId picks the
 * entry in mLib's parallel arrays, and the chNetwork string picks the mode: old mode for an
 * unrecognised value, or new mode with a STATIC, PPPOE or DHCP choice. SearchApply validates the
 * fields and copies them into mLib's single-request fields; then a Handler makes the native
 * SetDeviceInfo call. In new mode, a STATIC or DHCP success starts a polling loop for port-mapping
 * status. Worker threads only sleep and post messages, so every mLib call and view change runs on
 * the thread that created the Handlers. Every successful path ends in SearchOkToBack, which acts
 * once.
 */
package pelmetra.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.pelmetra.SearchDevice.SearchDeviceJNILib;

/**
 * One instance edits the device at index itemId, and every mLib array read in onCreate uses that
 * index.
 */
public class DeviceSearchForm extends Activity implements TypeDefine
{
	/**
	 * Shared native search library; it must be set before this activity starts, and onDestroy
	 * calls DeInit on it once the form has handed back its result.
	 */
	public static SearchDeviceJNILib mLib;
	/**
	 * Static, so the caller sets it before starting the activity and it keeps its last value
	 * between launches.
	 */
	public static int itemId = 0;
	/**
	 * True only when the device reports STATIC, PPPOE or DHCP; in old mode the network type is
	 * fixed and the DDNS row is hidden.
	 */
	private boolean bNewMode = false;      	// Old Mode = false
	/**
	 * Also indexes R.array.NetworkType and sets the checked item of the selection dialog, so the
	 * constant values 0, 1 and 2 must follow that array's order.
	 */
	private int NetworkType = NETWORK_STATIC;  			// 0=NETWORK_STATIC, 1=NETWORK_PPPOE, 2=NETWORK_DHCP
	private static final int NETWORK_STATIC = 0;
	private static final int NETWORK_PPPOE = 1;
	private static final int NETWORK_DHCP = 2;
	
	private ImageView ivSearchBack, ivSearchOK;
	private TextView tvNetworkType, tvSearchDDNS, tvSearchMAC, tvSearchStatus;
	private LinearLayout llSearchDDNS, llSearchIPAdd, llSearchNetMask, llSearchGateway, llSPPPoEUserName,
						llSPPPoEPassword, llSearchStatus;
	private ImageView ivIPAddHR, ivStatusHR;
	private EditText etSearchIPAdd, etSearchNetmask, etSearchGateway, etSPPPoEUserName, etSPPPoEPassword;
	private EditText etSearchPort, etSearchDNS, etSearchUserName,  etSearchPassword;
	private Button btnSearchApply;
	private String[] NetworkTypeArr;
	private AlertDialog ddnsDialog;
	private ProgressDialog loadingDialog;
	/**
	 * Set once by SearchOkToBack; it ends the five-second fallback thread and lets onDestroy
	 * de-initialise mLib.
	 */
	private boolean SearchOkFlag = false;
	/**
	 * Ends the port-mapping polling thread when set, either by a non-busy result or by onDestroy.
	 */
	private boolean PortMappingOkFlag = false;
	/**
	 * Depends on mode and choice: the IP field, or the DDNS text for DHCP, a DDNS choice or the
	 * timeout.
	 */
	private String returnIP = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_search_form);
        
        // Created once: SearchApply shows it, SearchApplyStart hides it after the native call, and
        // onDestroy dismisses it.
        loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setIndeterminate(true);
        
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
		ivSearchBack = (ImageView) findViewById(R.id.ivSearchBack);
		ivSearchBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves without SearchOkToBack, so SearchOkFlag stays false and onDestroy does
				// not call DeInit.
				finish();
			}
		});
		ivSearchOK = (ImageView) findViewById(R.id.ivSearchOK);
		ivSearchOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchOK();
			}
		});
		
		btnSearchApply = (Button) findViewById(R.id.btnSearchApply);
		btnSearchApply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchApply();
			}
		});
		
		// Must be non-null, since equals is called on it. For example, "PPPOE" gives new mode with
		// type 1, "STATIC" keeps the default type 0, and any other text keeps old mode.
		String sNetworkType = mLib.chNetwork[itemId];
		if(sNetworkType.equals("STATIC")){
			bNewMode = true;
		}else if(sNetworkType.equals("PPPOE")){
			bNewMode = true;
			NetworkType = NETWORK_PPPOE;
		}else if(sNetworkType.equals("DHCP")){
			bNewMode = true;
			NetworkType = NETWORK_DHCP;
		}
		Log.d("DD", "NetworkType => " + sNetworkType + " => NewMode = " + bNewMode);
		
		tvNetworkType = (TextView) findViewById(R.id.tvNetworkType);
		// Views used only in new mode are looked up here; in old mode they stay null, so any code
		// that touches them must be reached only when bNewMode is true.
		if(bNewMode){ // New Mode Display
			NetworkTypeArr = getResources().getStringArray(R.array.NetworkType);
			tvNetworkType.setText(NetworkTypeArr[NetworkType]);
			tvNetworkType.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickSetNetworkType();
				}
			});
			
			llSearchIPAdd = (LinearLayout) findViewById(R.id.llSearchIPAdd);
			llSearchNetMask = (LinearLayout) findViewById(R.id.llSearchNetMask);
			llSearchGateway = (LinearLayout) findViewById(R.id.llSearchGateway);
			llSPPPoEUserName = (LinearLayout) findViewById(R.id.llSPPPoEUserName);
			llSPPPoEPassword = (LinearLayout) findViewById(R.id.llSPPPoEPassword);
			llSearchStatus = (LinearLayout) findViewById(R.id.llSearchStatus);
			llSearchStatus.setVisibility(LinearLayout.VISIBLE);
			
			ivIPAddHR = (ImageView) findViewById(R.id.ivIPAddHR);
			ivStatusHR = (ImageView) findViewById(R.id.ivStatusHR);
			ivStatusHR.setVisibility(ImageView.VISIBLE);
			
			tvSearchDDNS = (TextView) findViewById(R.id.tvSearchDDNS);
			// Shows the device's chPrivate entry; its text becomes returnIP whenever the DDNS
			// address is chosen.
			tvSearchDDNS.setText(mLib.chPrivate[itemId]);
			tvSearchStatus = (TextView) findViewById(R.id.tvSearchStatus);
			
			etSPPPoEUserName = (EditText) findViewById(R.id.etSPPPoEUserName);
			etSPPPoEPassword = (EditText) findViewById(R.id.etSPPPoEPassword);
		}else{ // Old Mode Display
			// No click listener is added in old mode, so the type cannot be changed.
			tvNetworkType.setBackgroundResource(R.drawable.pbs_no_select_160);
			
			llSearchDDNS = (LinearLayout) findViewById(R.id.llSearchDDNS);
			llSearchDDNS.setVisibility(LinearLayout.GONE);
		}
		
		
		// Shared by every edit field: Enter on key-down hides the keyboard and consumes the key,
		// and all other keys return false and pass through. The window token is taken from
		// etSearchUserName, and all these fields share the one window.
		View.OnKeyListener EnterOnKeyListener = new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bConsumed = false;
	      		if ((event.getAction() == KeyEvent.ACTION_DOWN))
	      		{
	      			switch (keyCode)
	                	{
						case KeyEvent.KEYCODE_ENTER:
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);			    	
			    			imm.hideSoftInputFromWindow(etSearchUserName.getApplicationWindowToken(), 0);
			    			bConsumed = true;
							break;
	                	}
	      		}
	      		return bConsumed;
			}
		};

		etSearchIPAdd = (EditText) findViewById(R.id.etSearchIPAdd);
		etSearchIPAdd.setText(mLib.chIPAddress[itemId]);
		etSearchIPAdd.setOnKeyListener(EnterOnKeyListener);
		
		etSearchNetmask = (EditText) findViewById(R.id.etSearchNetmask);
		etSearchNetmask.setText(mLib.chNetMask[itemId]);
		etSearchNetmask.setOnKeyListener(EnterOnKeyListener);
		
		etSearchGateway = (EditText) findViewById(R.id.etSearchGateway);
		etSearchGateway.setText(mLib.chGateWay[itemId]);
		etSearchGateway.setOnKeyListener(EnterOnKeyListener);
		
		etSearchPort = (EditText) findViewById(R.id.etSearchPort);
		// The int port is turned into text by string concatenation.
		etSearchPort.setText(""+mLib.nPortNumber[itemId]);
		etSearchPort.setOnKeyListener(EnterOnKeyListener);
		
		etSearchDNS = (EditText) findViewById(R.id.etSearchDNS);
		etSearchDNS.setText(mLib.chDNS[itemId]);
		etSearchDNS.setOnKeyListener(EnterOnKeyListener);
		
		etSearchUserName = (EditText) findViewById(R.id.etSearchUserName);
		// The login fields are filled with fixed defaults, not with values from mLib.
		etSearchUserName.setText("admin");
		etSearchUserName.setOnKeyListener(EnterOnKeyListener);
		
		etSearchPassword = (EditText) findViewById(R.id.etSearchPassword);
		etSearchPassword.setText("admin");
		etSearchPassword.setOnKeyListener(EnterOnKeyListener);
		
		tvSearchMAC = (TextView) findViewById(R.id.tvSearchMAC);
		tvSearchMAC.setText(mLib.chMAC[itemId]);
		
		// Only PPPOE and DHCP need the rows re-laid; STATIC keeps the visibility set in the
		// layout.
		if(bNewMode && (NetworkType != NETWORK_STATIC))
			updateFormDisplay();
    }
	
	/**
	 * Opens a single-choice dialog with the current type checked. Picking the same item only
	 * closes the dialog; picking a different one stores it and shows or hides rows. Cancel changes
	 * nothing.
	 */
	private void clickSetNetworkType(){
		new AlertDialog.Builder(this).setTitle(R.string.lnsNetworkType)
			.setSingleChoiceItems(R.array.NetworkType, NetworkType, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
					tvNetworkType.setText(NetworkTypeArr[item]);
					if(NetworkType != item){
						NetworkType = item;
						updateFormDisplay();
					}
				}
			}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) { }
			}).show();
	}
	
	/**
	 * Old mode returns the IP field and DHCP returns the DDNS text directly. STATIC and PPPOE ask
	 * the user to choose DDNS or local IP, and a timer falls back to DDNS.
	 */
	private void SearchOK(){
		if(!bNewMode){ // Old Mode
			returnIP = etSearchIPAdd.getText().toString();
			SearchOkToBack();
		}else{ // New Mode
			if(NetworkType == NETWORK_DHCP){
				returnIP = tvSearchDDNS.getText().toString();
				SearchOkToBack();
			}else{
				ddnsDialog = new AlertDialog.Builder(DeviceSearchForm.this)
			    .setMessage(getString(R.string.lnsSelNetwork) + "                   ")
			    .setPositiveButton("DDNS",
			    	     new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int whichButton) {
			                	returnIP = tvSearchDDNS.getText().toString();
			                	SearchOkToBack();
			                }
			        	})
				.setNegativeButton(getString(R.string.lnsLocalIP),
					     new DialogInterface.OnClickListener() {
					          public void onClick(DialogInterface dialog, int whichButton) {
					        	  returnIP = etSearchIPAdd.getText().toString();
					        	  SearchOkToBack();
					         }
				 }).show();
				
				// Falls back to DDNS if no choice is made within 5 seconds
				new Thread(new Runnable(){
					public void run() {
						try {
							// The counter is decremented before each one-second sleep: 5 to 4 … 1
							// to 0 gives five sleeps, then the next check breaks, so about five
							// seconds pass unless SearchOkFlag is set first.
							int CNT = 5;
							while(!SearchOkFlag){
								if (CNT <= 0)
						        	break;
						        else
						      	  	CNT--;
						        Thread.sleep(1000);
							}
							// Posts instead of acting directly, so the dialog and finish() are
							// handled on the Handler's thread.
							if(!SearchOkFlag)
								startSearchOkHandler.sendEmptyMessage(0);
						} 
				        catch(Exception e) {}
				    }
				}).start();
			}
		}
	}
	
	/**
	 * A late timeout that races a user choice is harmless, because SearchOkToBack acts only once;
	 * one that comes after the user left the form is dropped.
	 */
	Handler startSearchOkHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(isFinishing())
				return;
			// Closes the DDNS or local IP dialog first, so the timeout behaves like pressing DDNS.
			if(ddnsDialog != null && ddnsDialog.isShowing())
	    		ddnsDialog.dismiss();
			returnIP = tvSearchDDNS.getText().toString();
        	SearchOkToBack();
	    	super.handleMessage(msg);
		}
    };
	
	/**
	 * Checks run in a fixed order: IP, netmask and gateway only for old mode or STATIC, then port,
	 * user, password and DNS always, then the PPPoE account only when needed. The first failure
	 * shows a toast, focuses that field and sends nothing.
	 */
	private void SearchApply(){
		Log.d("DD", "SearchApply() bNewMode = " + bNewMode + ", itemId="+itemId);
		// Targets the device by copying its id into mLib's single-request slot.
		mLib._nID = mLib.nID[itemId];
		returnIP = etSearchIPAdd.getText().toString();
		String tmpNetmask = etSearchNetmask.getText().toString();
		String tmpGateway = etSearchGateway.getText().toString();
		// Same as !bNewMode || NetworkType == NETWORK_STATIC. For DHCP and PPPOE the hidden
		// address fields are not checked but are still copied below.
		if(!bNewMode || (bNewMode && (NetworkType == NETWORK_STATIC))){
			if (returnIP.equals("") || PelmetraLib.isIPRuleInvalid(returnIP)){
				PelmetraLib.showToast(this, R.string.devIPAddBad);
				etSearchIPAdd.requestFocus();
				return;
			}
			if (tmpNetmask.equals("") || PelmetraLib.isIPRuleInvalid(tmpNetmask)){
				PelmetraLib.showToast(this, R.string.lnsNetMaskBad);
				etSearchNetmask.requestFocus();
				return;
			}
			if (tmpGateway.equals("") || PelmetraLib.isIPRuleInvalid(tmpGateway)){
				PelmetraLib.showToast(this, R.string.lnsGatewayBad);
				etSearchGateway.requestFocus();
				return;
			}
		}
		try{
			// Any text that is not a base-10 integer, including empty text, throws and shows
			// devPortBad. On success _nPortNumber is already set here, and no range is checked.
			mLib._nPortNumber = Integer.parseInt(etSearchPort.getText().toString(), 10);
		}catch(Exception e){
			PelmetraLib.showToast(this, R.string.devPortBad);
			etSearchPort.requestFocus();
			return;
		}
		String tmpUser = etSearchUserName.getText().toString();
		if(tmpUser.equals("") || PelmetraLib.isUserNameInvalid(tmpUser)){
			PelmetraLib.showToast(this, R.string.devUserBad);
			etSearchUserName.requestFocus();
			return;
		}
		String tmpPass = etSearchPassword.getText().toString();
		// Passwords are checked with the same rule as user names.
		if(tmpPass.equals("") || PelmetraLib.isUserNameInvalid(tmpPass)){
			PelmetraLib.showToast(this, R.string.devPassBad);
			etSearchPassword.requestFocus();
			return;
		}
		String tmpDNS = etSearchDNS.getText().toString();
		if(tmpDNS.equals("") || PelmetraLib.isIPRuleInvalid(tmpDNS)){
			PelmetraLib.showToast(this, R.string.lnsDNSBad);
			etSearchDNS.requestFocus();
			return;
		}
		
		if(bNewMode && (NetworkType == NETWORK_PPPOE)){
			// When the device's checksum has the PPPoE-account bit set, the account fields may
			// stay empty; when that bit is clear, for example nCheckSum 0, both are required.
			if((mLib.nCheckSum[itemId] & AVC_CHECKSUM_BIT0_PPPOEACCOUNT) <=0 ){
				if(etSPPPoEUserName.getText().toString().equals("")){
					PelmetraLib.showToast(this, R.string.devUserBad);
					etSPPPoEUserName.requestFocus();
					return;
				}
				if(etSPPPoEPassword.getText().toString().equals("")){
					PelmetraLib.showToast(this, R.string.devPassBad);
					etSPPPoEPassword.requestFocus();
					return;
				}
			}
		}

		// Disabled before the request so that repeated taps do not queue more applies; it is
		// enabled again only after a failure.
		btnSearchApply.setEnabled(false);
		loadingDialog.show();
		
		mLib._chIPAddress = returnIP;
		mLib._chMAC = tvSearchMAC.getText().toString();
		mLib._chNetMask = tmpNetmask;
		mLib._chGateWay = tmpGateway;
		mLib._chDNS = tmpDNS;
		mLib._chUserName = tmpUser;
		mLib._chPassword = tmpPass;
		mLib._chPrivate = "";
		
		// The native call runs later through startSearchApplyHandler, after a 200 ms pause on a
		// worker thread, so this method returns first.
		new Thread(new Runnable(){
			public void run() {
				try {
					Thread.sleep(200);
					startSearchApplyHandler.sendEmptyMessage(0);
				} 
		        catch(Exception e) {}
		    }
			
		}).start();
	}
	
	Handler startSearchApplyHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dropped when the user left the form before the apply ran.
			if(isFinishing())
				return;
			SearchApplyStart();
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Old mode sends AVC_SRH_ID_SET_IP and finishes on ret 1. New mode sends
	 * AVC_SRH_ID_SET_NETWORK with the type name: on ret 1, PPPOE goes to the address choice, and
	 * STATIC or DHCP start port-mapping polling. Any other ret enables the button again.
	 */
	private void SearchApplyStart(){
		int ret;
		byte result;
		if(!bNewMode){ // Old Mode
			Log.w("DD", "OLD MODE");
			// Old mode copies the fields again from the views and adds the AV_SEARCH network tag.
			mLib._chIPAddress = returnIP;
			mLib._chMAC = tvSearchMAC.getText().toString();
			mLib._chNetMask = etSearchNetmask.getText().toString();
			mLib._chGateWay = etSearchGateway.getText().toString();
			mLib._chDNS = etSearchDNS.getText().toString();
			mLib._chUserName = etSearchUserName.getText().toString();
			mLib._chPassword = etSearchPassword.getText().toString();
			mLib._chNetwork = "AV_SEARCH";
			mLib._chPrivate = "";
			
			ret = mLib.SetDeviceInfo(mLib.AVC_SRH_ID_SET_IP);
			loadingDialog.hide();
			if(ret == 1){
				PelmetraLib.showToast(this, R.string.lnsApplyOk);
				SearchOkToBack();
			}else{
				PelmetraLib.showToast(this, R.string.lnsApplyFail);
				Log.e("DD", "ret = " + ret);
				btnSearchApply.setEnabled(true);
			}
			
		}else{ // New Mode
			// The status row exists only in new mode.
			tvSearchStatus.setText(getString(R.string.lnsProcessing) + "...");
			if(NetworkType == NETWORK_STATIC){
				Log.w("DD", "NEW MODE ==> NETWORK_STATIC");
				mLib._chNetwork = "STATIC";
			}else if(NetworkType == NETWORK_PPPOE){
				Log.w("DD", "NEW MODE ==> NETWORK_PPPOE");
				mLib._chNetwork = "PPPOE";
				// Each credential is padded with spaces to a 32-character field
				String ps = "";
				String s;
				s = etSearchUserName.getText().toString();
				ps += s;
				for(int i=0; i< (32-s.length()); i++) ps += " ";
				s = etSearchPassword.getText().toString();
				ps += s;
				for(int i=0; i< (32-s.length()); i++) ps += " ";
				s = etSPPPoEUserName.getText().toString();
				ps += s;
				for(int i=0; i< (32-s.length()); i++) ps += " ";
				s = etSPPPoEPassword.getText().toString();
				ps += s;
				for(int i=0; i< (32-s.length()); i++) ps += " ";
				mLib._chPrivate = ps;
				
				Log.i("DD", "Private length=" + ps.length());
			}else if(NetworkType == NETWORK_DHCP){
				Log.w("DD", "NEW MODE ==> NETWORK_DHCP");
				mLib._chNetwork = "DHCP";
			}
			
			ret = mLib.SetDeviceInfo(mLib.AVC_SRH_ID_SET_NETWORK);
			result = mLib._nResult;
			Log.d("DD", "SET_IP ret = " + ret + ", result = ["+result+"], port = ["+mLib._nPortNumber+"]");
			loadingDialog.hide();
			if(ret == 1){ // SET IP OK
				if(NetworkType == NETWORK_PPPOE){
					PelmetraLib.showToast(this, R.string.lnsApplyOk);
					// PPPoE success skips port mapping and lets the user pick DDNS or the local IP
					// through SearchOK.
					SearchOK();
				}else{
					Log.d("DD", "Start Port Mapping...");
					StartPortMapping();
				}
			}else{
				tvSearchStatus.setText(R.string.lnsApplyFail);
				Log.e("DD", "ret = " + ret);
				btnSearchApply.setEnabled(true);
			}
		}
	}
	
	/**
	 * Resets the flag, then a worker thread posts a poll every three seconds; the first poll comes
	 * after three seconds, and polling continues until the flag is set.
	 */
	private void StartPortMapping(){
		PortMappingOkFlag = false;
		
		new Thread(new Runnable(){
			public void run() {
				try {
					while(true){
						Thread.sleep(3000);
						if(PortMappingOkFlag) break;
						// The flag is checked only after each sleep, so a message posted just
						// before a final result is still delivered; the handler checks the flag
						// again before querying.
						startPortMappingHandler.sendEmptyMessage(0);
					}
				} 
		        catch(Exception e) {}
		    }
			
		}).start();
	}
	
	Handler startPortMappingHandler = new Handler() {
		public void handleMessage(Message msg) {
			int ret;
			byte result;
			if (!PortMappingOkFlag){
				ret = mLib.SetDeviceInfo(mLib.AVC_SRH_ID_GET_PORTMAPPING);
				result = mLib._nResult;
                if (result < 0)
                	result += 256;
                Log.d("DD", "GET_PORTMAPPING ret=" + ret + ", result=[" + result + "], port=[" + mLib._nPortNumber + "], PRIVATE=[" + mLib._chPrivate +"]");
                // Device text, when present, replaces the status on every poll.
                if(!mLib._chPrivate.equals(""))
                	tvSearchStatus.setText(""+mLib._chPrivate);
                
                // A ret other than 1, or a result of SEARCH_RET_BUSY, leaves the flag clear, so
                // polling continues. Any other result with ret 1 stops it: OK or PM_OK counts as
                // success and anything else as failure.
                if(ret == 1){ // Returned
					if (result == SEARCH_RET_BUSY) // Wait
					{
						
					}
					else{
						PortMappingOkFlag = true;
						if (result == SEARCH_RET_OK || result == SEARCH_RET_PM_OK){ // Finished
							tvSearchStatus.setText(getString(R.string.lnsDone));
							PelmetraLib.showToast(DeviceSearchForm.this, R.string.lnsApplyOk);
							// Updated before SearchOK so that SearchOkToBack passes the mapped
							// port; zero keeps the typed port.
							if (mLib._nPortNumber != 0)
		                    	etSearchPort.setText(""+mLib._nPortNumber);
							SearchOK();
						}else{ // other: Failed
							// The numeric code is shown only when the device sent no status text.
							if(mLib._chPrivate.equals(""))
								tvSearchStatus.setText("Fail.(" + result + ")");
							btnSearchApply.setEnabled(true);
						}
					}
				}
			}
	    	super.handleMessage(msg);
		}
	};
	
	/**
	 * Reached from the dialog buttons, the timeout handler, old-mode apply, DHCP and port-mapping
	 * success; the flag makes only the first call hand the values to DeviceDetail, set
	 * DeviceSearch.Finish_Flag and finish. The values are read from the views at the time of that
	 * call.
	 */
	private void SearchOkToBack(){
		Log.d("DD", "SearchOkToBack() SearchOkFlag=" + SearchOkFlag);
		if(!SearchOkFlag){
			SearchOkFlag = true;
	        Log.d("DD", "SearchOkToBack() returnIP => " + returnIP);
			DeviceDetail._CallbackFormDetail(returnIP, etSearchPort.getText().toString(),
					etSearchUserName.getText().toString(), etSearchPassword.getText().toString(),
					tvSearchMAC.getText().toString());
			DeviceSearch.Finish_Flag = true;
			finish();
		}
	}
	
	/**
	 * Called only in new mode, since these rows are null in old mode. Port, DNS and login rows are
	 * never toggled, and DHCP also hides the separator above the IP address.
	 */
	private void updateFormDisplay(){
		switch(NetworkType){
			case NETWORK_STATIC:
				ivIPAddHR.setVisibility(ImageView.VISIBLE);
				llSearchIPAdd.setVisibility(LinearLayout.VISIBLE);
				llSearchNetMask.setVisibility(LinearLayout.VISIBLE);
				llSearchGateway.setVisibility(LinearLayout.VISIBLE);
				llSPPPoEUserName.setVisibility(LinearLayout.GONE);
				llSPPPoEPassword.setVisibility(LinearLayout.GONE);
				break;
			case NETWORK_PPPOE:
				ivIPAddHR.setVisibility(ImageView.VISIBLE);
				llSPPPoEUserName.setVisibility(LinearLayout.VISIBLE);
				llSPPPoEPassword.setVisibility(LinearLayout.VISIBLE);
				llSearchIPAdd.setVisibility(LinearLayout.GONE);
				llSearchNetMask.setVisibility(LinearLayout.GONE);
				llSearchGateway.setVisibility(LinearLayout.GONE);
				break;
			case NETWORK_DHCP:
				ivIPAddHR.setVisibility(ImageView.GONE);
				llSPPPoEUserName.setVisibility(LinearLayout.GONE);
				llSPPPoEPassword.setVisibility(LinearLayout.GONE);
				llSearchIPAdd.setVisibility(LinearLayout.GONE);
				llSearchNetMask.setVisibility(LinearLayout.GONE);
				llSearchGateway.setVisibility(LinearLayout.GONE);
				break;
		}
	}
	
	@Override
	public void onDestroy(){
		// mLib is static and DeviceSearch lists its devices, so it is de-initialised here only when
		// the result goes back and DeviceSearch closes too; else DeviceSearch's onDestroy does it.
		if(mLib != null && SearchOkFlag){
			mLib.DeInit();
		}
		loadingDialog.dismiss();
		loadingDialog = null;
		// Makes the polling thread stop at its next wake-up instead of posting for a destroyed
		// activity.
		PortMappingOkFlag = true;
		super.onDestroy();
	}
	
}
