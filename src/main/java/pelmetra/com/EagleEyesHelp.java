/*
 * Shows the help screen: the title becomes the app name plus the installed version name, and a
 * WebView loads an HTML asset picked by the device locale's three-letter ISO language code.
 */
package pelmetra.com;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

public class EagleEyesHelp extends Activity implements TypeDefine{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*=====  Show APP Version Name =====*/
		final ComponentName comp = new ComponentName(this, "");
		PackageInfo pinfo;
		try {
			pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			setTitle(getString(R.string.app_name) + "  " + pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		setContentView(R.layout.eagleeyes_help);
		
		final WebView mWebView = (WebView) findViewById(R.id.webview);
		String isoLan = getResources().getConfiguration().locale.getISO3Language();
		Log.d("Live", "locale.getISO3Language() => " + isoLan);
		// Column 0 of each LocaleLanguageArr row is compared with the language code and column 1
		// is the asset file name; the first match loads and returns, and with no match row 0
		// serves as the default.
		for(int i = 0; i < LocaleLanguageArr.length; i++){
			if(isoLan.equals(LocaleLanguageArr[i][0])){
				mWebView.loadUrl("file:///android_asset/" + LocaleLanguageArr[i][1]);
				return;
			}
		}
		
		mWebView.loadUrl("file:///android_asset/" + LocaleLanguageArr[0][1]);
		
	}	
	
}
