/*
 * Shows the device's mobile login web page in a WebView, fills in the user name and password by
 * running JavaScript after each page load, and acts on callback strings the page passes to the
 * "demo" interface. Inputs arrive in public static fields set before start. Callbacks may rewrite
 * the selected device's stored IP or password in shared preferences and then finish; onDestroy
 * restarts LiveLogin with the current values while isKeepAlive is true.
 */
package pelmetra.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MobileAdvance extends Activity implements TypeDefine {
	private WebView mWebView;
	private String isoLan;
	private String pref_device_list = "";
	
	public static boolean isKeepAlive = true;
	public static String VideoTitle;
	public static String VideoIpPort;
	public static String VideoUser;
	public static String VideoPass;
	public static boolean AudioEnable;
	public static int TriggerChannel;
	public static boolean HighResEnable;
	/**
	 * Zero-based position of the device in the stored list; changePrefData matches it against
	 * entry i-1.
	 */
	public static int SelectedIndex;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(VideoTitle + " (" + VideoIpPort + ")");
        setContentView(R.layout.eagleeyes_help);
        mWebView = (WebView)findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        isoLan = getResources().getConfiguration().locale.getISO3Language();
        
        // The random query makes each load's URL distinct.
        String url = "http://" + VideoIpPort + "/nobody/mlogin.htm?rnd=" + Math.random();
        
		mWebView.setWebViewClient(new WebViewClient() {
        	@Override
			public void onPageFinished(WebView view, String url) {
        		// Values pass through jsEscape so quotes or backslashes in them cannot end the
        		// literal; Lang is set only when the ISO3 language is "zho".
        		String s = "mobileUserName = \"" + jsEscape(VideoUser) + "\";";
				s += "mobilePassword = \"" + jsEscape(VideoPass) + "\";";
        		
        		if (isoLan.equals("zho")) {
        			s += "Lang = \"zh-Hant\";";
        		}
				
				mWebView.loadUrl("javascript:(function(){" + s + "})()");
			}
        });
        mWebView.addJavascriptInterface(new Object() {
            public void clickOnAndroid(String s) {
            	MobileAdvance.this._WebCallback(s);
            }
        }, "demo");
        mWebView.loadUrl(url);
	}
	
	// Escapes a value for use inside a double-quoted JavaScript string literal
	private static String jsEscape(String value) {
		// String.valueOf turns null into "null". Backslashes are doubled first so the ones added
		// before quotes are not doubled again; e.g. a"b becomes a\"b.
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * s is "@"-separated with a code first: "0" or "1" finish without relaunch,
	 * "2@oldHost@newHost" changes the host when oldHost matches the current one, "3@newPass"
	 * changes the password. Errors such as missing fields are only logged.
	 */
	private void _WebCallback(String s) {
    	Log.d("DD", "_WebCallback => "+s);
    	try {
	    	String[] arr = s.split("@");
	    	if (arr[0].equals("0"))	{
	    		isKeepAlive = false;
	    		finish();
	    	}
	    	else if (arr[0].equals("1")) {
	    		isKeepAlive = false;
	    		finish();
	    	}
	    	else if (arr[0].equals("2")) {
	    		String OldHostName = arr[1];
				String CurHostName = getIp(VideoIpPort);
				if (OldHostName.equals(CurHostName)) {
		    		isKeepAlive = true;
		    		DeviceList.ListReloadFlag = true;
		    		String CurPort = getPort(VideoIpPort);
					if (CurPort.equals("80")) {
						VideoIpPort = arr[2];
					}
					else {
						VideoIpPort = arr[2] + ":" + CurPort;
					}
		    		changePrefData(AB_IP);
	    		}
				else {
					isKeepAlive = false;
				}
				finish();
	    	}
	    	else if (arr[0].equals("3")) {
	    		VideoPass = arr[1];
	    		isKeepAlive = true;
	    		DeviceList.ListReloadFlag = true;
	    		changePrefData(AB_PASS);
	    		finish();
	    	}
	    	else
	    		Log.e("DD", "unknow s="+s);
    	} catch(Exception e) { Log.e("DD", e.toString()); }
    }

	final class MyWebChromeClient extends WebChromeClient {
		/**
		 * Shows the message in a native dialog and confirms at once so the script continues;
		 * returning true stops the WebView's own dialog.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			try {
				new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(true).show();
				result.confirm();
			}
			catch(Exception e) {
				Log.e("Live", e.toString());
			}
			return true;
		}
	}
	
	/**
	 * The stored string starts with DEV_LIST_SPLIT_KEY, so arrDevice[0] is the text before it and
	 * is dropped; each entry is rebuilt with that key in front. In the selected entry, field
	 * DetailIndex becomes the host without port or the password, and the last field is always
	 * copied unchanged.
	 */
	private void changePrefData(int DetailIndex) {
		String tmpStr = "";
		
		getPrefDeviceList();
		String[] arrDevice = pref_device_list.split(DEV_LIST_SPLIT_KEY);
		
		for (int i=1; i<arrDevice.length; i++) {
			if (i-1 == SelectedIndex) {
				String tmp_device_detail = "";
				
				// Detail Items
				String[] arrDetail = arrDevice[i].split(DEV_LIST_SPLIT_BET);
				for (int j=0; j<arrDetail.length-1; j++) {
					if (j == DetailIndex) {
						tmp_device_detail += ((DetailIndex == AB_IP) ? getIp(VideoIpPort) : VideoPass) + DEV_LIST_SPLIT_BET;
					} else {
						tmp_device_detail += arrDetail[j] + DEV_LIST_SPLIT_BET;
					}
				}
				tmp_device_detail += arrDetail[arrDetail.length-1];
				
				tmpStr += DEV_LIST_SPLIT_KEY + tmp_device_detail;
			} else {
				tmpStr += DEV_LIST_SPLIT_KEY + arrDevice[i];
			}
		}
		
		pref_device_list = tmpStr;
		
		setPrefDeviceList();
	}
	
	private void getPrefDeviceList() {
		SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		pref_device_list = settings.getString(PREF_DEVICE_LIST, "");
	}
	
	private void setPrefDeviceList() {
		SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		settings.edit().putString(PREF_DEVICE_LIST, pref_device_list).commit();
	}
	
	/**
	 * Returns the text before the first colon; getPort returns the text after it, or "80" when
	 * there is none.
	 */
	private String getIp(String IpPort) {
		return IpPort.split(":")[0];
	}
	
	private String getPort(String IpPort) {
		String[] urlArr = IpPort.split(":");
		return (urlArr.length == 1) ? "80" : urlArr[1];
	}
	
	@Override
	public void onDestroy() {
		// Hands the current values to LiveLogin's static fields, with trigger channel 0, before
		// starting it.
		if (isKeepAlive) {
			Intent intent = new Intent();
			intent.setClass(this, LiveLogin.class);
			
			LiveLogin.VideoTitle = VideoTitle;
			LiveLogin.VideoIpPort = VideoIpPort;
			LiveLogin.VideoUser = VideoUser;
			LiveLogin.VideoPass = VideoPass;
			LiveLogin.AudioEnable = AudioEnable;
			LiveLogin.HighResEnable = HighResEnable;
			LiveLogin.TriggerChannel = 0;
			
			startActivity(intent);
		}
		super.onDestroy();
	}
	
}
