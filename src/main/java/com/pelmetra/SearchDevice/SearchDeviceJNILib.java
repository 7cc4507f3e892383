/*
 * Wraps the SearchDevice native library, which the static block loads when the class initializes,
 * so a missing library makes class loading fail with UnsatisfiedLinkError. Device data sits in
 * parallel arrays sized maxSize (50) by the constructor, one slot per device. UpdateInfo copies
 * the single-record underscore fields into one slot, so slot i of every array describes the same
 * device.
 */
package com.pelmetra.SearchDevice;

public class SearchDeviceJNILib
{
	/**
	 * Fixed command identifiers; they are instance constants, so they are read through an object.
	 */
	public final int AVC_SRH_ID_SET_IP = 0x02;
	public final int AVC_SRH_ID_SET_ACCOUNT = 0x19;
	public final int AVC_SRH_ID_SET_NETWORK = 0x1A;
	public final int AVC_SRH_ID_GET_PORTMAPPING = 0x1B;
	public final int AVC_SRH_ID_GET_IP = 0x1D;
	
	/**
	 * Capacity of every per-device array; the constructor sizes all of them from this one value.
	 */
	public final int maxSize = 50;
	
	static 
	{
		System.loadLibrary("SearchDevice");
	}
	
	public  SearchDeviceJNILib()
	{
		nID = new int[maxSize];
		nPortNumber = new int[maxSize];
		nResult = new byte[maxSize];	
		nCheckSum =  new int[maxSize];
		
		chIPAddress = new String[maxSize];
		chMAC = new String[maxSize];
		chNetMask = new String[maxSize];
		chGateWay =new String[maxSize];
		chDNS = new String[maxSize];
		chUserName = new String[maxSize];
		chPassword = new String[maxSize];
		chNetwork = new String[maxSize];
		chPrivate = new String[maxSize];
	} 
	public native int Init();
	public native int DeInit();
	public native int GetDeviceInfo(int maxCount);
	public native int SetDeviceInfo(int cmdId);
	// Copies the current device fields into the arrays at the given slot
	protected void UpdateInfo(int index)
	{
		// An index outside 0 to maxSize-1 throws ArrayIndexOutOfBoundsException on this first
		// store, before any array is written.
		nID[index] = _nID;
		nPortNumber[index] = _nPortNumber ;
		nResult[index] = _nResult;
		nCheckSum[index] = _nCheckSum;
		
		// Strings are stored by reference; assigning a new String to an underscore field later
		// does not change the slot already filled.
		chIPAddress[index] = _chIPAddress;
		chMAC[index] = _chMAC;
		chNetMask[index] = _chNetMask;
		chGateWay[index] = _chGateWay;
		chDNS[index] = _chDNS;
		chUserName[index] = _chUserName;
		chPassword[index] = _chPassword;
		chNetwork[index] = _chNetwork;
		chPrivate[index] = _chPrivate;  
	}	 
	
	public byte bDebugSwitch;
	public int[] nID;
	public int[] nPortNumber;
	public byte[] nResult;
	public int[] nCheckSum;
	
	public String[] chIPAddress;
	public String[] chMAC;
	public String[] chNetMask;
	public String[] chGateWay;
	public String[] chDNS;
	public String[] chUserName;
	public String[] chPassword;
	public String[] chNetwork;
	public String[] chPrivate; 
	
	
	/**
	 * Staging fields for one device at a time; UpdateInfo reads them, so they must be set before
	 * it is called.
	 */
	public int _nID;
	public int   _nPortNumber ;
	public byte _nResult;
	public int _nCheckSum;
	
	public String _chIPAddress;
	public String _chMAC;
	public String _chNetMask;
	public String _chGateWay;
	public String _chDNS;
	public String _chUserName;
	public String _chPassword;
	public String _chNetwork;
	public String _chPrivate; 
	
	
	
}
