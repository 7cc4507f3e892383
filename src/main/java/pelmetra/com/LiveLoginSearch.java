/*
 * Looks up a device's IP address and port from its MAC address through the native search library;
 * callers construct it and then read IPAddress and PortNumber. If Init or the lookup does not
 * return 1, or anything throws, IPAddress is null and PortNumber is 80.
 */
package pelmetra.com;

import android.content.Context;
import android.util.Log;

import com.pelmetra.SearchDevice.SearchDeviceJNILib;

public class LiveLoginSearch {
	
	private static final String TAG = "DD";
	/**
	 * Static, so each construction replaces the library object held for all instances.
	 */
	private static SearchDeviceJNILib mLib;
	public String IPAddress;
	public int PortNumber;
	
	public LiveLoginSearch(Context context, String MacStr) {
		Log.d(TAG, "In LiveLoginSearch MAC = " + MacStr);
		
		try {
			int ret;
			mLib = new SearchDeviceJNILib();
			mLib.bDebugSwitch = 1;
			ret = mLib.Init();
			Log.d(TAG, "mLib.Init() = " + ret);
			
			if(ret == 1) {
				// Only the MAC is given as the search key; the other fields are cleared before the
				// GET_IP request, whose result is read back from _chIPAddress and _nPortNumber.
				mLib._chIPAddress	="";
				mLib._chMAC		= MacStr;
				mLib._chNetMask	="";
				mLib._chGateWay	="";
				mLib._chDNS		="";
				mLib._chUserName	="";
				mLib._chPassword	="";
				mLib._chNetwork	="";
				mLib._chPrivate	="";
				
				Log.v(TAG, "mLib._chMAC = " + MacStr);
				ret = mLib.SetDeviceInfo(mLib.AVC_SRH_ID_GET_IP);
				Log.i(TAG, "mLib.SetDeviceInfo(mLib.AVC_SRH_ID_GET_IP) ret = " + ret);
				
				if(ret == 1) {
					Log.i(TAG, "GET IP => " + mLib._chIPAddress + " : " +mLib._nPortNumber);
					IPAddress = mLib._chIPAddress;
					PortNumber = mLib._nPortNumber;
				}
				else {
					Log.e(TAG, "CANNOT GET IP!!! from " + MacStr);
					IPAddress = null;
					PortNumber = 80;
				}
			}
			else {
				Log.e(TAG, "Init failed! from " + MacStr);
				IPAddress = null;
				PortNumber = 80;
			}			
    	}
    	catch(Exception e) {
    		Log.e(TAG, "Exception e=" + e.toString());
    		IPAddress = null;
			PortNumber = 80;
    	}
	}
	
}
