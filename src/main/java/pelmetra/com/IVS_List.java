package pelmetra.com;

import android.app.Activity;

/**
 * The IVS event count screen; DeviceList's IvsTask sets these statics before starting it.
 */
public class IVS_List extends Activity implements TypeDefine {
	public static int IvsCH = 1;
	public static int IvsEvent = 0;
	public static String strResult = "";
	public static String VideoAuth = "";
	public static String VideoURI = "";
	public static int DvrChNum = 1;
}
