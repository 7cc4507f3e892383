/*
 * Runs the login and capability discovery for one camera or recorder over HTTP, then opens the
 * matching live-view activity. Each AsyncTask does one GET off the UI thread and then, in
 * onPostExecute, picks and starts the next task: LoginTask, then MachineTask, then CapabilityTask,
 * then optionally StatusTask and IOTask, and finally gotoLive. There are side branches to
 * Login787Task, a one-time IP search and DeviceTask. The tasks write their findings into this
 * activity's fields, and gotoLive or gotoLive787 copies them into the static fields of Live or
 * Live787 before starting it. Any step that fails shows a toast and finishes the activity.
 */
package pelmetra.com;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import biz.source_code.base64Coder.Base64Coder;

/**
 * The unqualified BTN_ constants and DefaultBBarBtnDispArr used below come from the TypeDefine and
 * TypeDefineAVC interfaces.
 */
public class LiveLogin extends Activity implements TypeDefine, TypeDefineAVC
{
	   private LoginTask loginTask;
	   private CapabilityTask capabilityTask;
	   private DeviceTask deviceTask;
	   private SetQualityTask setQualityTask;
	   private Login787Task login787Task;
	   private MachineTask machinetask;
	   private StatusTask statusTask;
	   private IOTask ioTask;
	   private CifTask ciftask;
	   /**
	    * Every task builds a fresh BasicHttpParams and stores it here before creating its own
	    * DefaultHttpClient, so this field only ever holds the parameters of the most recent
	    * request.
	    */
	   private HttpParams httpParameters;
	   private ProgressDialog loadingDialog;
	   
	   /**
	    * Both timeouts are in milliseconds, so each request waits at most 10 s to connect and 10 s
	    * between socket reads.
	    */
	   private static final int timeoutSocket = 10000;
	   private static final int timeoutConnection = 10000;
	   /**
	    * When false, CapabilityTask never sets myMic or myMicShortSize, so they stay false for
	    * single cameras.
	    */
	   public static boolean MicrophoneSupportFlag = true;
	   
	   /**
	    * Picks an entry from the four-entry quality array in SetQualityTask: 0 is BEST and 3 is
	    * BASIC.
	    */
	   public static int QualityIndex;
	   
	   public static String VideoTitle="";
	   public static String VideoIp="";
	   public static String VideoPort="";
	   /**
	    * Either "host" or "host:port". It is the base of every request URL and may be rebuilt from
	    * the IP search result in Login787Task.
	    */
	   public static String VideoIpPort="";
	   public static String VideoUser="";
	   public static String VideoPass="";
	   /**
	    * Passed to LiveLoginSearch, which looks the device up on the local network when both login
	    * attempts fail.
	    */
	   public static String MAC="xxx";
	   /**
	    * Base64 of "user:pass", built once in onCreate and sent as HTTP Basic credentials by every
	    * task except Login787Task.
	    */
	   private String VideoAuth;
	   
	   /**
	    * Lets the IP search run at most once per activity instance. Without it, a failed re-login
	    * would loop through LoginTask, Login787Task and the search forever.
	    */
	   private boolean trySearchIP_Flag = true;
	   /**
	    * Static and recomputed in each onCreate. False disables the IP search fallback on HTC
	    * devices.
	    */
	   private static boolean SEARCH_FLAG = true;
	   
	   /**
	    * May only be turned off here: CapabilityTask ANDs it with whether the MobileIcon list
	    * contains AudioIn.
	    */
	   public static boolean AudioEnable=false;
	   public static boolean HighResEnable=false;
	   public static int SelectedIndex=0;
	   public static int TriggerChannel;
	   
	   /**
	    * Set when the capability reply has a non-empty MobileResolution. The two format strings
	    * below then say separately whether the QVGA and VGA streams are mpeg4 or h264.
	    */
	   private boolean SepMobileResolutionFlag = false;
	   private String VGA_VideoFormat = "h264";
	   private String QVGA_VideoFormat = "h264";
	
	   private boolean IsVideoServer=false;
	   private boolean isMobileAdvance=false;
	   private boolean IsNVR = false;
	  //For IPCam PTZ
	   private boolean[] myPtzPan;
	   private boolean[] myPtzTilt;
	   private boolean[] myPtzZoom;
	   private boolean[] myPtzFocus; 
	   private boolean[] myPtzAutoTrack; 
	   private boolean[] myPtzPreset; 
	   private boolean[] myPtzAutoPan; 
	   private boolean[] myPtzSmartZoom; 
	   private boolean[] myPtzSmartZoom10; 
	   private boolean[] myPtzIRControl; 
	   private boolean[] myPtzIRControlOn; 
	   private boolean[] myPtzDPTZ; 
	   private boolean[] myPtzDPTZOn; 
	   private boolean[] myPtzEPTZ; 
	   
	   //for function
	   private boolean myAlarmOut=false;
	   private boolean myAlarmOutOn=false;
	   private boolean myFaceDetect=false; 
	   private boolean mySlowShutter=false;
	   private boolean myLED=false;
	   private boolean myLEDAuto=false;
	   private boolean myMic=false;
	   private boolean myMicShortSize=false;
	   private boolean myPrivacy=false;
	   /**
	    * One entry per channel, but only index 0 is ever set, for a single camera whose Function
	    * list has ManualRecord and whose user is a supervisor.
	    */
	   private boolean myRecord[];
	   
	   /**
	    * True when Login.cgi reports Stream-Format=MULTI. Face detection is offered only when this
	    * is false.
	    */
	   private boolean MultiStreamFlag=true;
	   private String myPID="";
	   
	   //for UserLevel
	   private boolean SuperFlag=false;
	   private boolean GuestFlag=false;
	   
	   //for Mobile Format
	   private String VideoFormat="h264";
	   private boolean IsMobileFormat=false;
	   private boolean NewPushMethod=false;
	   
	   //for DVR or IPCAM
	   private boolean IsDVR=false;
	   private boolean Dvr793Flag=false;
	   
	   private boolean IsCamPTZ=false;
	   private boolean IsOldMpeg4Dvr=false;
	   private boolean IsDVR_Solo=false;
	   private boolean IsDVR_OSD=false;
	   private boolean IsDVR_KPD=false;
	   
	   //DVR Device settings
	   private int myChNum=4;
	   private int myAudioChNum=0;
	   //Audio input availability per channel, NVR only
	   private boolean[] myAudioList;
	   private boolean AudioHelfDuplex=false;
	   
	   private String[] myDvrDevType;
	   private boolean[] myDvrPtzFlag;
	   private int[] myDvrDeviceId;
	   private String[] myDvrProtocol;
	   
	   /**
	    * Cleared in onDestroy so that a task finishing after the activity is gone does not start
	    * Live or Live787.
	    */
	   private boolean            IsALive=true;
	   
	   //for Button_Bar
	   private int[] BBarBtnDispArr = DefaultBBarBtnDispArr;
	   private int[] BBarBtnDispArr_OldMpeg4 = new int[]{BTN_PTZ_ZOOM_OUT, BTN_PTZ_ZOOM_IN, BTN_FOCUS_NEAR, BTN_FOCUS_FAR, BTN_AUTO_TRACKING, BTN_SHOW_PRESET, BTN_AUTO_PAN};
	   
	   @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);

	    	// A positive TriggerChannel means the activity was opened from an incoming-message
	    	// notification, so that notification is cancelled first.
	    	if(TriggerChannel > 0)
	    	{
		    	NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(R.string.imcoming_message_ticker_text);
	    	}

	        requestWindowFeature(Window.FEATURE_NO_TITLE);       
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setContentView(R.layout.device_login);

	        // Only an exact, case-sensitive match on "HTC" disables the search.
	        String manu = Build.MANUFACTURER;
	        if(manu.equals("HTC")){
	            SEARCH_FLAG = false;
	        }
	        else{
	            SEARCH_FLAG = true;
	        }
	        
		    // Example: user "admin" with an empty password encodes "admin:".
		    VideoAuth = Base64Coder.encodeString(VideoUser+":"+VideoPass);
		    
	    	loadingDialog = new ProgressDialog(LiveLogin.this);

	        loadingDialog.setMessage(getString(R.string.login));
	        loadingDialog.setIndeterminate(true);
	        loadingDialog.show(); 
            	
	        // Reset here as well as at its declaration so the navigation guards are open for this
	        // run of the login chain.
	        IsALive=true;
	        loginTask = new LoginTask();
            loginTask.execute(0);
	    }  
	    

	    /**
	     * Used for old MPEG4 recorders. It skips MachineTask and CapabilityTask: channel and audio
	     * counts come from PelmetraLib tables keyed by myPID, and the button bar is a fixed set of
	     * zoom, focus, tracking, preset and pan buttons.
	     */
	    private void showOldMpeg4Dvr()
	    {
			IsOldMpeg4Dvr=true;
			VideoFormat="mpeg4";
			myChNum=PelmetraLib.getOldDvrCH(myPID);
			myAudioChNum=PelmetraLib.getOldDvrAudioCH(myPID);
			
			BBarBtnDispArr = BBarBtnDispArr_OldMpeg4;
		    IsDVR=true;
		    // CifTask is fire-and-forget and asks the device to use CIF resolution for its MPEG4
		    // stream. DeviceTask then reads the per-channel device list and ends in gotoLive.
		    ciftask = new CifTask();
		    ciftask.execute("CIF", "MPEG4");
		    deviceTask = new DeviceTask();
            deviceTask.execute(0);
	    }
	    
	    /**
	     * Copies the discovered settings into Live's static fields and starts it. It does nothing
	     * once onDestroy has cleared IsALive.
	     */
	    private void gotoLive()
	    {
	    	if(IsALive==true)
	    	{
		    	try
		    	{
					Intent intent = new Intent();
					intent.setClass(LiveLogin.this, Live.class);	
				    Live.VideoTitle=VideoTitle;
				    Live.VideoIpPort=VideoIpPort;
				    Live.VideoUser=VideoUser;
				    Live.VideoPass=VideoPass;
				    Live.AudioEnable=AudioEnable;
				    Live.HighResEnable=HighResEnable;
					Live.SepMobileResolutionFlag=SepMobileResolutionFlag;
					Live.VGA_VideoFormat=VGA_VideoFormat;
					Live.QVGA_VideoFormat=QVGA_VideoFormat;
					Live.TriggerChannel=TriggerChannel;
					Live.SelectedIndex=SelectedIndex;
				    Live.VideoFormat=VideoFormat;
				    Live.IsMobileFormat=IsMobileFormat;
				    Live.IsDVR=IsDVR;
				    Live.GuestFlag=GuestFlag;
				    Live.myAudioChNum=myAudioChNum;
				    Live.myRecord=myRecord;
				    Live.myAlarmOut=myAlarmOut;
				    Live.myAlarmOutOn=myAlarmOutOn;
				    Live.myFaceDetect=myFaceDetect;
		            Live.mySlowShutter=mySlowShutter;
				    Live.myLED=myLED;
				    Live.myLEDAuto=myLEDAuto;
					Live.myMic=myMic;
					Live.myMicShortSize=myMicShortSize;
					Live.IsVideoServer=IsVideoServer;
					Live.IsOldMpeg4Dvr=IsOldMpeg4Dvr;
					Live.IsDVR_Solo=IsDVR_Solo;
					Live.IsDVR_OSD=IsDVR_OSD;
					Live.IsDVR_KPD=IsDVR_KPD;
					Live.AudioHelfDuplex=AudioHelfDuplex;
					Live.isMobileAdvance=isMobileAdvance;
					Live.myPrivacy=myPrivacy;
					Live.NewPushMethod=NewPushMethod;
					Live.IsNVR = IsNVR;
				    // A recorder passes its channel count and per-channel device arrays. A single
				    // camera is forced to one channel, and Live's recorder arrays are set to null
				    // so nothing is left over from an earlier session.
				    if(IsDVR==true)
				    {
				    	Live.IsCamPTZ=false;
				    	Live.myChNum = myChNum;
				    	Live.Dvr793Flag=Dvr793Flag;
				    	Live.myDvrDevType=myDvrDevType;
				    	Live.myDvrPtzFlag=myDvrPtzFlag;
				    	Live.myDvrDeviceId=myDvrDeviceId;
				    	Live.myDvrProtocol=myDvrProtocol;
				    }
				    else
				    {
				    	Live.IsCamPTZ=IsCamPTZ;
				    	Live.myChNum = 1;
				    	Live.Dvr793Flag=false;
				    	Live.myDvrDevType=null;
				    	Live.myDvrPtzFlag=null;
				    	Live.myDvrDeviceId=null;
				    	Live.myDvrProtocol=null;
				    }
				    
					// The PTZ arrays are passed by reference whatever the device kind. On the
					// old-MPEG4 path, only the six arrays allocated in DeviceTask are non-null.
					Live.myPtzPan=myPtzPan;
					Live.myPtzTilt=myPtzTilt;
					Live.myPtzZoom=myPtzZoom;
					Live.myPtzFocus=myPtzFocus; 
					Live.myPtzAutoTrack=myPtzAutoTrack;
					Live.myPtzPreset=myPtzPreset;
					Live.myPtzAutoPan=myPtzAutoPan; 
					Live.myPtzSmartZoom=myPtzSmartZoom; 
					Live.myPtzSmartZoom10=myPtzSmartZoom10;
					Live.myPtzIRControl=myPtzIRControl;
					Live.myPtzIRControlOn=myPtzIRControlOn;
					Live.myPtzDPTZ=myPtzDPTZ;
					Live.myPtzDPTZOn=myPtzDPTZOn;
					Live.myPtzEPTZ=myPtzEPTZ;
					Live.myAudioList=myAudioList;
					
					Live.BBarBtnDispArr=BBarBtnDispArr;
					startActivity(intent);
		    	}
		    	catch (Exception e) 
		    	{
		    		PelmetraLib.ELog(LiveLogin.this,"gotoLive()",e);
				}

	    		// Sits outside the try, so the login screen closes even when starting Live throws
	    		// and the error has only been logged.
	    		finish();
	    	}
	    }
	    
	   
	    private void gotoLive787()
	    {
	    	if(IsALive==true)
	    	{
				Intent intent = new Intent();
				intent.setClass(LiveLogin.this, Live787.class);	
			    Live787.VideoTitle=VideoTitle;
			    Live787.VideoIpPort=VideoIpPort;
			    Live787.VideoUser=VideoUser;
			    Live787.VideoPass=VideoPass;
			    // The channel count comes from the minor product ID: "787E" gives 16, "785E" gives
			    // 8, and any other ID gives 4.
			    Live787.myChNum = myPID.equals("787E") ? 16 : (myPID.equals("785E") ? 8 : 4);
			    
				startActivity(intent);
	    		finish();
	    	}
	    }
	    
	    
	    /**
	     * Splits a comma-separated PTZ capability list and sets the matching per-channel flags at
	     * index. It returns true for any non-empty string, even one with no known token. For
	     * example, "Pan,Tilt,Zoom" sets three flags at index and returns true, while an empty
	     * string or null sets nothing and returns false.
	     */
	    private boolean isPtzDevice(String ss, int index)
	    {
	    	boolean ret=false;
	    	
	    	if(ss != null && ss.equals("") == false)
	    	{
	    	   String[] tmpArr=ss.split(",");
	    	   int len = tmpArr.length;
	    	   
	    	   for(int i=0; i<len ; i++)
	    	   {
	    		  // The checks are independent ifs rather than else-ifs, so each token is compared
	    		  // against every keyword. Tokens are matched exactly, so " Pan" with a leading
	    		  // space sets nothing.
	    		  if(tmpArr[i].equals("Pan"))
	    			  myPtzPan[index]=true;
	    		  
	    		  if(tmpArr[i].equals("Tilt"))
	    			  myPtzTilt[index]=true;
	    		  
	    		  if(tmpArr[i].equals("Zoom"))
	    			  myPtzZoom[index]=true;
	    		  
	    		  if(tmpArr[i].equals("Focus"))
	    			  myPtzFocus[index]=true;
	    		  
	    		  if(tmpArr[i].equals("AutoTracking"))
	    			  myPtzAutoTrack[index]=true;
	    		  
	    		  if(tmpArr[i].equals("Preset"))
	    			  myPtzPreset[index]=true;
	    		  
	    		  if(tmpArr[i].equals("AutoPan"))
	    			  myPtzAutoPan[index]=true;
	    		  
	    		  if(tmpArr[i].equals("SmartZoom"))
	    			  myPtzSmartZoom[index]=true;
	    		  
	    		  if(tmpArr[i].equals("SZ_10"))
	    			  myPtzSmartZoom10[index]=true;
	    		  
				  if(tmpArr[i].equals("DPTZ"))
					  myPtzDPTZ[index]=true;
				  
				  if(tmpArr[i].equals("ePTZ"))
					  myPtzEPTZ[index]=true;
	    	   }
	    	   
	    	   ret=true;
	    	}
	    	
	    	return ret;
	    }
	    
	    /**
	     * Returns protocol unchanged; devType does not affect the result.
	     */
	    private String getProtocol(String protocol, String devType)
	    {
	    	return protocol;
	    }

	    /**
	     * First login attempt, using /Login.cgi with Basic authentication. onPostExecute decides
	     * between the normal capability chain, the old-MPEG4 path, the legacy Login787Task, or
	     * giving up.
	     */
	    class LoginTask extends AsyncTask<Integer, Integer, String>
	    {
	    	/**
	    	 * Stays 0 when the request throws before a status line is read. onPostExecute reads
	    	 * that 0 as "no HTTP answer" and falls back to Login787Task.
	    	 */
	    	int iResponseCode=0;
			@Override
			protected String doInBackground(Integer... params) {
			   try 
			   {
				    String uriAPI = "http://"+VideoIpPort+"/Login.cgi";
				    
				    HttpGet httpRequest = new HttpGet(uriAPI);

				    httpRequest.addHeader("Authorization","Basic " + VideoAuth);
		        	httpParameters = new BasicHttpParams();
		        	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		        	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
				    
				    HttpResponse httpResponse = httpclient.execute(httpRequest);
			    
				    iResponseCode=httpResponse.getStatusLine().getStatusCode();
				    
				    if(iResponseCode==200)
				    {
				      HttpEntity httpEntity = httpResponse.getEntity();
				      return EntityUtils.toString(httpEntity);
				    } 
				    else
				    {
					  // Only the non-200 branch shuts the connection manager down here; the 200
					  // branch returns straight after reading the body.
					  httpclient.getConnectionManager().shutdown();
					  return null;
				    }
			    
			   } 
			   catch (Exception e) 
			   {
				    return null;
			   }
			}
	    	
			protected void onPostExecute(String strResult) {
				String myProductID;
				if(strResult!=null)
				{
					// A device that flags itself as not supporting mobile clients ends the login
					// with a toast before any other field is read.
					String MobileNotSupport = PelmetraLib.getCgiVal(strResult,"MobileNotSupport=");
					if(MobileNotSupport.equals("1"))
					{
						PelmetraLib.showToast(LiveLogin.this, R.string.notSupport);
						finish();
					}
					else
					{
						myProductID = PelmetraLib.getCgiVal(strResult,"Product-ID=");
						
						IsNVR = myProductID.equals("NVR");
						Log.d("Login", "IsNVR = " + IsNVR);
						
						String myProductName = PelmetraLib.getCgiVal(strResult,"Product-Name=");
						myPID = PelmetraLib.getCgiVal(strResult,"Product-ID-Minor=");
						// A missing User-Level counts as GUEST. Guests skip the quality setting,
						// the DeviceTask query and most control buttons.
						String myUserLevel = PelmetraLib.getCgiValWithDefault(strResult,"User-Level=","GUEST");
						
						SuperFlag=myUserLevel.equals("SUPERVISOR");
						GuestFlag=myUserLevel.equals("GUEST");
					
						String shortName = PelmetraLib.getCgiVal(strResult,"Product-ShortName=");
						// Dvr793Flag is set from the ShortName when it contains V_Multistream
						// together with V_full_Indep or V_Indep. For example,
						// "V_Multistream,V_Indep" sets it. Otherwise PelmetraLib decides from
						// myPID.
						if(shortName.equals("")==false && shortName.indexOf("V_Multistream")!=-1 &&
							(shortName.indexOf("V_full_Indep")!=-1 || shortName.indexOf("V_Indep")!=-1))
						{
							Dvr793Flag=true;
						}
						else
							Dvr793Flag=PelmetraLib.isDvr793Device(myPID);
					
						String OemName = PelmetraLib.getCgiVal(strResult, "OEM-Name=");
						// The OEM name must be longer than three characters before its first three
						// are compared. KPD also requires that Dvr793Flag is false and that the
						// minor product ID does not contain "677".
						if(OemName!=null && OemName.length()>3)
						{
							String oemPrefix=OemName.substring(0, 3);
							IsDVR_KPD = (oemPrefix.equals("KPD") || oemPrefix.equals("790") || oemPrefix.equals("791") || oemPrefix.equals("792")) && Dvr793Flag==false;
							IsDVR_KPD = IsDVR_KPD && myPID.indexOf("677")==-1;
						}
						
						String StreamFormat = PelmetraLib.getCgiVal(strResult,"Stream-Format=");
					    MultiStreamFlag=StreamFormat.equals("MULTI");
						
					    // Old MPEG4 recorders take their own path. Every other device optionally
					    // gets its quality set, and then MachineTask continues the chain.
					    if(PelmetraLib.isOldMpeg4Dvr(myProductName,myPID))
					    {
					    	showOldMpeg4Dvr();
					    }
					    else
					    {
							// Guests get no quality change. SetQualityTask's reply is ignored, so
							// MachineTask starts without waiting for it.
							if(GuestFlag==false)
							{
						    	setQualityTask = new SetQualityTask();
							    setQualityTask.execute(0);
							}
							machinetask = new MachineTask();
					        machinetask.execute(0);
					    }
					}
				}
				else if(iResponseCode==0)
				{
					login787Task = new Login787Task();
			        login787Task.execute(0);
				}
				else
				{
					// Example: a 401 reply shows the wrong-credentials message, while a 404 or 500
					// shows the generic address error. Both then finish.
					if(iResponseCode==401)
						PelmetraLib.showToast(LiveLogin.this, R.string.errHttp401);
					else
						PelmetraLib.showToast(LiveLogin.this, R.string.errIPAdd);

					finish();
				}
			}
	    }

	    class Login787Task extends AsyncTask<Integer, Integer, String>
	    {
			@Override
			protected String doInBackground(Integer... params) {
			   try 
			   {
			       // Older firmware takes the username and password as query parameters instead of
			       // an Authorization header. Both are concatenated into the URL without
			       // URL-encoding.
			       String uriAPI = "http://"+VideoIpPort+"/Login.cgi?Username="+VideoUser+"&Password="+VideoPass;
			    
			       HttpGet httpRequest = new HttpGet(uriAPI);
			    
		           httpParameters = new BasicHttpParams();
		           HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		           HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		           DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			    
				    HttpResponse httpResponse = httpclient.execute(httpRequest);
			    
				    int iResponseCode=httpResponse.getStatusLine().getStatusCode();
				    
				    if(iResponseCode==200)
				    {
				      HttpEntity httpEntity = httpResponse.getEntity();
				      return EntityUtils.toString(httpEntity);
				    } 
				    else
				    {
					  return null;
				    }
			    
			   }
			   catch (RuntimeException ex) 
			   {
				    return null;
			   }
			   catch (Exception e) 
			   {
				    return null;
			   }
			}
	    	
			protected void onPostExecute(String strResult) {
				if(strResult!=null)
				{
				    // This reply separates fields with ";", so Product-ID is read up to the next
				    // semicolon.
				    myPID = PelmetraLib.getCgiVal(strResult,"Product-ID=",";");
				    if(PelmetraLib.isOldJpegDvr(myPID))
				    {
				    	gotoLive787();   
				    	return;
				    }
				}
				
				// Any reply that is not an old JPEG recorder, and any failure, falls through to
				// the one-shot IP search. The search runs only when SEARCH_FLAG allows it and it
				// has not run before.
				if(SEARCH_FLAG && trySearchIP_Flag)
				{
		        	trySearchIP_Flag = false;
		        	
		            LiveLoginSearch mSearch = new LiveLoginSearch(LiveLogin.this, MAC);
		            
		            Log.v("Login", "LiveLoginSearch Get IP => "+mSearch.IPAddress);
		            
		            if(mSearch != null && mSearch.IPAddress!=null)
		            {
		            	// Port 80 is left out of the host string. For example, IPAddress "host"
		            	// with PortNumber 80 gives "host", and with 8080 gives "host:8080".
		            	VideoIpPort = (mSearch.PortNumber==80) ? mSearch.IPAddress : mSearch.IPAddress+":"+mSearch.PortNumber;
		            	VideoIp = mSearch.IPAddress;
		            	VideoPort = ""+mSearch.PortNumber;
		            	
		            	Log.v("Login", "Relogin to => "+VideoIpPort);
		            	// Re-runs the whole chain against the found address. If that also fails,
		            	// trySearchIP_Flag is now false, so the next Login787Task ends with the
		            	// address error.
		            	loginTask = new LoginTask();
				        loginTask.execute(0);
		            	return;
		            }
				}
				PelmetraLib.showToast(LiveLogin.this, R.string.errIPAdd);
				finish();
			}
	    }

	    class DeviceTask extends AsyncTask<Integer, Integer, String>
	    {
			@Override
			protected String doInBackground(Integer... params) {
			   try 
			   {
				    String uriAPI = "http://"+VideoIpPort+"/cgi-bin/user/Config.cgi?action=get&category=DVR.Device.*";
				    
				    HttpGet httpRequest = new HttpGet(uriAPI);
				    httpRequest.addHeader("Authorization", "Basic "+VideoAuth);
				    
		        	httpParameters = new BasicHttpParams();
		        	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		        	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
				    
				    HttpResponse httpResponse = httpclient.execute(httpRequest);
			    
				    int iResponseCode=httpResponse.getStatusLine().getStatusCode();
				    
				    if(iResponseCode==200)
				    {
				      HttpEntity httpEntity = httpResponse.getEntity();
				      return EntityUtils.toString(httpEntity);
				    } 
				    else
				    {
					  return null;
				    }
			    
			   } 
			   catch (Exception e) 
			   {
				    return null;
			   }
			}
	    	
			/**
			 * Rebuilds the recorder's per-channel arrays from the DVR.Device.* config and then
			 * opens Live. It allocates only the first six PTZ arrays, so the others keep whatever
			 * CapabilityTask set, or stay null on the old-MPEG4 path.
			 */
			protected void onPostExecute(String strResult) {
				
				if(strResult!=null)
				{
					myDvrDevType=new String[myChNum];
					myDvrPtzFlag=new boolean[myChNum];
					myDvrDeviceId=new int[myChNum];
					myDvrProtocol=new String[myChNum];
					
					myPtzPan=new boolean[myChNum];
					myPtzTilt=new boolean[myChNum];
					myPtzZoom=new boolean[myChNum];
					myPtzFocus=new boolean[myChNum]; 
					myPtzAutoTrack=new boolean[myChNum]; 
					myPtzPreset=new boolean[myChNum]; 
					
				    IsDVR_Solo=PelmetraLib.isDvrSolo(myPID);
				    // Solo recorders are switched to mpeg4 whatever format was found before.
				    if(IsDVR_Solo)
				    {
				    	VideoFormat="mpeg4";
				    }
				    
				    IsDVR_OSD=PelmetraLib.isDvrOsd(myPID);

					for(int i=0; i<myChNum; i++)
					{
					   String devType=PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".DeviceType=", "CAMERA");
					   myDvrDevType[i]= devType;
					   
					   // Only Solo, OSD and old MPEG4 recorders get their PTZ flags from the
					   // device type. Any type other than "CAMERA" marks the channel as fully
					   // PTZ-capable. For other recorders the flags stay false.
					   if(IsDVR_Solo || IsDVR_OSD || IsOldMpeg4Dvr)
					   {
						 boolean isPtz=devType.equals("CAMERA")?false:true;
						 myDvrPtzFlag[i]=isPtz;
						 myPtzPan[i]=isPtz; 
						 myPtzTilt[i]=isPtz; 
						 myPtzZoom[i]=isPtz;  
						 myPtzFocus[i]=isPtz; 
						 myPtzAutoTrack[i]=isPtz; 
						 myPtzPreset[i]=isPtz;   
					   }
					   
					   // A missing ID defaults to "0", and any text that does not parse as an int
					   // also stores 0.
					   String devId=PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".ID=", "0");
					   try
					   {
						  myDvrDeviceId[i]=Integer.parseInt(devId);
					   }
					   catch (Exception e) 
					   {
				    		myDvrDeviceId[i]=0;
					   }
					   
					   String protocol=PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".Protocol=", "NORMAL");
					   myDvrProtocol[i]=getProtocol(protocol,devType);
					}
					
					gotoLive();
				}
				else
				{
					PelmetraLib.showToast(LiveLogin.this, R.string.getDataFail);
					finish();
				}
					
			}
	    }
	    
	    class CifTask extends AsyncTask<String, Integer, String>
	    {
			@Override
			protected String doInBackground(String... params) {
			   try 
			   {
				   String res,uriAPI;
				   // The first parameter selects CIF if it contains "CIF" anywhere and QVGA
				   // otherwise. The second is normalised: "MPEG4" becomes "Mpeg4", "h.264" or
				   // "h264" becomes "H264", and any other value is used as given.
				   if(params[0].indexOf("CIF")!=-1)
						 res="CIF";	
					else
						 res="QVGA";	
					
					String MediaType=params[1];
					if(MediaType.equals("MPEG4"))
						MediaType="Mpeg4";
					else if(MediaType.equals("h.264") || MediaType.equals("h264"))
						MediaType="H264";
					
				   // Example: execute("CIF", "h264") requests
				   // ...action=set&Video.I0.H264.Resolution=CIF.
				   uriAPI = "http://"+VideoIpPort+"/cgi-bin/user/Config.cgi?action=set&Video.I0."+MediaType+".Resolution="+res;
				   
				    HttpGet httpRequest = new HttpGet(uriAPI);
				    httpRequest.addHeader("Authorization", "Basic "+VideoAuth);

	                httpParameters = new BasicHttpParams();
	                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	                DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
				    
				    // The reply is not read and every failure is swallowed, so the rest of the
				    // login never waits for or depends on this request.
				    httpclient.execute(httpRequest);
				    httpclient.getConnectionManager().shutdown();
			    
			   } 
			   catch (Exception e) 
			   {
				   
			   }
				
				return null;
			}

			protected void onPostExecute(String strResult) {
			}
	    }
	    
	    class SetQualityTask extends AsyncTask<Integer, Integer, String>
	    {
			@Override
			protected String doInBackground(Integer... params) {
			   try 
			   {
				   // QualityIndex selects the quality: 0 is BEST, 1 HIGH, 2 NORMAL and 3 BASIC. An
				   // index outside 0 to 3 throws inside the try, so the task returns null and
				   // nothing is sent.
				   String[] VideoQualityArr = {"BEST","HIGH","NORMAL","BASIC"};
			       String uriAPI = "http://"+VideoIpPort+"/cgi-bin/user/Config.cgi?action=set";
			       
			       uriAPI += "&Video.I0.H264.Quality="+VideoQualityArr[QualityIndex];
			       
			       HttpGet httpRequest = new HttpGet(uriAPI);
			       httpRequest.addHeader("Authorization", "Basic "+VideoAuth);
			    
		           httpParameters = new BasicHttpParams();
		           HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		           HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		           DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
				    
				   HttpResponse httpResponse = httpclient.execute(httpRequest);
			    
				   int iResponseCode=httpResponse.getStatusLine().getStatusCode();
				    
				   if(iResponseCode==200)
				   {
				      HttpEntity httpEntity = httpResponse.getEntity();
				      return EntityUtils.toString(httpEntity);
				   } 
				   else
				   {
					  return null;
				   }
			    
			   }
			   catch (Exception e) 
			   {
				    return null;
			   }
			}
	    	
			protected void onPostExecute(String strResult) {
				
			}
	    }

	    class MachineTask extends AsyncTask<Integer, Integer, String>
	    {
			@Override
			protected String doInBackground(Integer... params) {
			   try 
			   {
				    String uriAPI = "http://"+VideoIpPort+"/cgi-bin/nobody/Machine.cgi?action=get_capability";
				    
				    HttpGet httpRequest = new HttpGet(uriAPI);
				    httpRequest.addHeader("Authorization", "Basic "+VideoAuth);
				    
		        	httpParameters = new BasicHttpParams();
		        	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		        	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
				    
				    HttpResponse httpResponse = httpclient.execute(httpRequest);
			    
				    int iResponseCode=httpResponse.getStatusLine().getStatusCode();
				    
				    if(iResponseCode==200)
				    {
				      HttpEntity httpEntity = httpResponse.getEntity();
				      return EntityUtils.toString(httpEntity);
				    } 
				    else
				    {
					  return null;
				    }
			    
			   } 
			   catch (Exception e) 
			   {
				    return null;
			   }
			}
	    	
			protected void onPostExecute(String strResult) {
				
				if(strResult!=null)
				{
					// The device's default format is lower-cased and "h.264" is turned into
					// "h264", so later comparisons only need to check "h264" and "mpeg4".
					VideoFormat=PelmetraLib.getCgiValWithDefault(strResult, "Video.Format.Default=", VideoFormat).toLowerCase();
					if(VideoFormat.equals("h.264"))
						VideoFormat="h264";
					
					try
					{
						// A missing Video.Input.Num gives 4, and a value that does not parse also
						// falls back to 4.
						myChNum=Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Video.Input.Num=", "4"),10);
					}
					catch (Exception e) 
					{
						myChNum=4;
					}
					
					try
					{
						myAudioChNum=Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Audio.Input.Num=", "0"),10);
					}
					catch (Exception e) 
					{
						myAudioChNum=0;
					}
					
					// A reported audio count of 0, or one that does not parse, falls back to the
					// PelmetraLib table for myPID.
					if(myAudioChNum==0)
						myAudioChNum=PelmetraLib.getOldDvrAudioCH(myPID); 
					
					// Anything other than "DVR" in Product.Type, such as a camera type, makes the
					// device a single-channel camera. A missing value counts as DVR.
					IsDVR = PelmetraLib.getCgiValWithDefault(strResult, "Product.Type=", "DVR").equals("DVR");
					
					capabilityTask = new CapabilityTask();
					capabilityTask.execute(0);
				}
				else
				{
					PelmetraLib.showToast(LiveLogin.this, R.string.loginFail);
					finish();
				}
			}
	    }
	    
	    class CapabilityTask extends AsyncTask<Integer, Integer, String>
	    {
			@Override
			protected String doInBackground(Integer... params) {
				String retSrc=null;
			   try 
			   {
				    // Asks for channels 1 to 16 in one request; %20 is an encoded space between
				    // channel numbers.
				    String uriAPI = "http://"+VideoIpPort+"/cgi-bin/nobody/Capability.cgi?action=get&channel=1%202%203%204%205%206%207%208%209%2010%2011%2012%2013%2014%2015%2016";
				    
				    HttpGet httpRequest = new HttpGet(uriAPI);
				    
				    httpRequest.addHeader("Authorization", "Basic "+VideoAuth);
				    
		        	httpParameters = new BasicHttpParams();
		        	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		        	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
				    
				    HttpResponse httpResponse = httpclient.execute(httpRequest);
			    
				    int iResponseCode=httpResponse.getStatusLine().getStatusCode();
				    
				    if(iResponseCode==200)
				    {
				      HttpEntity httpEntity = httpResponse.getEntity();
				      retSrc = EntityUtils.toString(httpEntity);
				    } 
			    
			   } 
			   catch (Exception e) 
			   {
			   }
			   
			   // Null for a non-200 reply and for any exception. onPostExecute treats null as "no
			   // capability data" and uses the fallback paths.
			   return retSrc;
			}
	    	
			protected void onPostExecute(String strResult) {
				
		        // Every per-channel array is allocated before the reply is checked. That way the
		        // fallback paths below can index [0], and gotoLive gets non-null arrays even when
		        // the request failed.
		        myPtzPan=new boolean[myChNum];
		        myPtzTilt=new boolean[myChNum];
		        myPtzZoom=new boolean[myChNum];
		        myPtzFocus=new boolean[myChNum]; 
		        myPtzAutoTrack=new boolean[myChNum]; 
		        myPtzPreset=new boolean[myChNum]; 
		        myPtzAutoPan=new boolean[myChNum]; 
		        myPtzSmartZoom=new boolean[myChNum]; 
		        myPtzSmartZoom10=new boolean[myChNum]; 
		        myPtzIRControl=new boolean[myChNum]; 
		        myPtzIRControlOn=new boolean[myChNum]; 
		        myPtzDPTZ=new boolean[myChNum];
		        
		        myPtzDPTZOn=new boolean[myChNum];
		        myRecord=new boolean[myChNum];
		        
		        myPtzEPTZ=new boolean[myChNum];
				
				if(strResult!=null)
				{
					if(IsNVR)
					{
						// For NVRs the list is ";"-separated, and each entry equal to "1" marks an
						// audio-capable input. For example, "1;0;1" gives [true, false, true]. The
						// default gives six trues, because split drops the trailing empty entry.
						String audioList = PelmetraLib.getCgiValWithDefault(strResult,"Capability.Audio.Input.ChannelList=", "1;1;1;1;1;1;");
						String[] audioListArr=audioList.split(";");
						int Len = audioListArr.length;
						myAudioList = new boolean[Len];
						for(int i=0;i<Len;i++)
						{
							myAudioList[i] = audioListArr[i].equals("1");
							
							Log.d("Login", "CapabilityTask myAudioList["+i+"] ="+myAudioList[i]);
						}
					}
					else
					{
						myAudioList = null;
					}
					
					String MobileFormat=PelmetraLib.getCgiVal(strResult, "Capability.Video.MobileFormat=");
					
					// A non-empty MobileFormat replaces VideoFormat. Without it, CifTask asks the
					// device to use CIF resolution for the current format.
					if(MobileFormat!=null && MobileFormat.equals("")==false)
					{
						IsMobileFormat=true;	
						VideoFormat=MobileFormat.toLowerCase();
					}
					else
					{
						 IsMobileFormat=false;	
						 ciftask = new CifTask();
						 ciftask.execute("CIF", VideoFormat);
					}
					
					// Normalised again because MobileFormat may also spell the format "h.264".
					if(VideoFormat.equals("h.264"))
						VideoFormat="h264";
					
					String PushVideoMethod=PelmetraLib.getCgiValWithDefault(strResult, "Capability.PushVideo.Method=", "Redirect");
					NewPushMethod=PushVideoMethod.equals("Direct");
					
					String MobileResolution=PelmetraLib.getCgiVal(strResult, "MobileResolution=");
					SepMobileResolutionFlag = !MobileResolution.equals("");
					if(SepMobileResolutionFlag)
					{
						// The VGA check needs a leading comma, because "QVGA/MPEG4" itself
						// contains "VGA/MPEG4". For example, "QVGA/MPEG4,VGA/H264" gives QVGA
						// mpeg4 and VGA h264, and a VGA entry that comes first in the list is not
						// matched.
						QVGA_VideoFormat=(MobileResolution.indexOf("QVGA/MPEG4")!=-1) ? "mpeg4":"h264";
						VGA_VideoFormat=(MobileResolution.indexOf(",VGA/MPEG4")!=-1) ? "mpeg4":"h264";
					}
					
					String device=PelmetraLib.getCgiValWithDefault(strResult, "Device=","DVR");
					// A video server is treated as a recorder from here on, even when MachineTask
					// said it was not a DVR.
					IsVideoServer=device.equals("VIDEO SERVER");
					if(IsVideoServer)
						IsDVR=true;
					
					if(IsDVR)
					{
						myDvrDevType=new String[myChNum];
						myDvrPtzFlag=new boolean[myChNum];
						myDvrDeviceId=new int[myChNum];
						myDvrProtocol=new String[myChNum];
						
						for(int i=0; i<myChNum; i++)
						{
						   String devType=PelmetraLib.getCgiValWithDefault(strResult, "Capability.DeviceType.CH"+(i+1)+"=", "CAMERA");
						   myDvrDevType[i]= devType;
						   
						   String ptz=PelmetraLib.getCgiVal(strResult, "Capability.PTZ.CH"+(i+1)+"=");
						   // A channel counts as PTZ whenever its PTZ capability string is
						   // non-empty. isPtzDevice also sets that channel's individual PTZ flags.
						   myDvrPtzFlag[i]=isPtzDevice(ptz,i);
						   
						   String devId=PelmetraLib.getCgiValWithDefault(strResult, "Capability.DeviceID.CH"+(i+1)+"=", "0");
						   try
						   {
							  myDvrDeviceId[i]=Integer.parseInt(devId);
						   }
						   catch (Exception e) 
						   {
					    		myDvrDeviceId[i]=0;
						   }
						   
						   String protocol=PelmetraLib.getCgiValWithDefault(strResult, "Capability.Protocol.CH"+(i+1)+"=", "NORMAL");
						   myDvrProtocol[i]=getProtocol(protocol,devType);
						   
						   String Peripheral=PelmetraLib.getCgiVal(strResult, "Capability.Peripherals.CH"+(i+1)+"=");
						   // IR control is offered only to supervisors. Its on-state is true only
						   // when the value is exactly "AUTO".
						   myPtzIRControl[i] = Peripheral.indexOf("IRControl")!=-1 && SuperFlag;
						   
						   String irc=PelmetraLib.getCgiVal(strResult, "Capability.IRControl.CH"+(i+1)+"=");
						   myPtzIRControlOn[i] = irc.equals("AUTO");
						}
					}
					else
					{
						// Single-camera branch: every capability is stored at index 0. IsCamPTZ
						// also becomes true when IR control is available, even with no PTZ
						// capability.
						String ptz=PelmetraLib.getCgiVal(strResult, "Capability.PTZ=");
						IsCamPTZ=isPtzDevice(ptz,0);
						
						String Peripheral=PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
						myPtzIRControl[0]= Peripheral.indexOf("IRControl")!=-1 && SuperFlag;
						IsCamPTZ=IsCamPTZ || myPtzIRControl[0];
						
						String irc=PelmetraLib.getCgiVal(strResult, "Capability.IRControl=");
						myPtzIRControlOn[0] = irc.equals("AUTO");
						
						String dptz=PelmetraLib.getCgiVal(strResult, "Capability.DPTZ=");
						// Digital PTZ is shown as on only for non-guest users whose camera reports
						// exactly "ON".
						myPtzDPTZOn[0] = dptz.equals("ON") && !GuestFlag;
						
						String capFunc=PelmetraLib.getCgiVal(strResult, "Capability.Function=");
						myAlarmOut=capFunc.indexOf("AlarmOutManual")!=-1 && !GuestFlag;
						myRecord[0]=capFunc.indexOf("ManualRecord")!=-1 && SuperFlag; 
						
						String ivs=PelmetraLib.getCgiVal(strResult, "Capability.IVS=");
						boolean FaceDetectFlag=(ivs.indexOf("Face Detection")!=-1) ? true:false; 
						
						// Face detection needs the IVS list to contain "Face Detection", the
						// camera must not be in multi-stream mode, and the user must not be a
						// guest.
						myFaceDetect=FaceDetectFlag && !MultiStreamFlag && !GuestFlag;
						
						String camera=PelmetraLib.getCgiVal(strResult, "Capability.Camera=");
						mySlowShutter=camera.indexOf("SlowShutter")!=-1 && !GuestFlag;
						
						myLED = Peripheral.indexOf("LED")!=-1 && !GuestFlag;
						
						// The microphone button and its short-size flag are read only when the
						// static MicrophoneSupportFlag allows it. Otherwise both keep their false
						// defaults.
						if(MicrophoneSupportFlag)
						{
							myMic=Peripheral.indexOf("AudioOut")!=-1 && !GuestFlag;
							
							 String audiosize=PelmetraLib.getCgiVal(strResult, "Capability.Audio.Output.Size=");
						     myMicShortSize=audiosize.equals("Short");
						}
						
						// A missing EchoCancel counts as "YES". Only an explicit "NO" puts Live
						// into half-duplex audio.
						String EchoCancel=PelmetraLib.getCgiValWithDefault(strResult, "Capability.Audio.EchoCancel=", "YES");
						AudioHelfDuplex=EchoCancel.equals("NO");
					}
					
					String cma = PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Advance=");
					isMobileAdvance = cma.equals("YES");
					
					String MobileIcon = PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Icon=");
					// MobileIcon lists the button bar in display order, separated by commas. When
					// it is present, it replaces the default or inherited BBarBtnDispArr.
					if(MobileIcon!=null && MobileIcon!="")
					{
						try
						{
							int cnt=0;
							int[] tmpArr;
							
							Log.d("Login","MobileIcon="+MobileIcon);
							
							if(MobileIcon.indexOf("ShutterLevel")!=-1) //with Shutter Level, the Shutter +/- icons are dropped.
							{
								// Only entries that follow a comma are removed, so
								// "ShutterLevel,S-,S+" becomes "ShutterLevel". An S- or S+ at the
								// very start of the list would survive.
								MobileIcon = MobileIcon.replace(",S-","");
								MobileIcon = MobileIcon.replace(",S+","");
							}
						
							String iArr[] =  MobileIcon.split(",");
							
							// Sized to the number of tokens. Each token adds at most one button,
							// so cnt can never exceed this length.
							tmpArr = new int[iArr.length];
							
							boolean tmpAudioEnable = false;
							
							for( int i=0 ; i<iArr.length ; i++ )
							{
								if(iArr[i].equals("Record"))
								{
									tmpArr[cnt++] = BTN_RECORD;	
								}else
									if(iArr[i].equals("Preset"))
									{
										tmpArr[cnt++] = BTN_SHOW_PRESET;	
									}else
										if(iArr[i].equals("AutoPan"))
										{
											tmpArr[cnt++] = BTN_AUTO_PAN;	
										}else
											if(iArr[i].equals("Z-"))
											{
												tmpArr[cnt++] = BTN_PTZ_ZOOM_OUT;	
											}else
												if(iArr[i].equals("Z+"))
												{
													tmpArr[cnt++] = BTN_PTZ_ZOOM_IN;	
												}else
													if(iArr[i].equals("LED"))
													{
														tmpArr[cnt++] = BTN_SHOW_LED;	
													}else
														if(iArr[i].equals("IRControl"))
														{
															tmpArr[cnt++] = BTN_IR_CONTROL;	
														}else
															if(iArr[i].equals("S-"))
															{
																tmpArr[cnt++] = BTN_SLOW_SHUTTER_MINUS;	
															}else
																if(iArr[i].equals("S+"))
																{
																	tmpArr[cnt++] = BTN_SLOW_SHUTTER_PLUS;	
																}else
																	if(iArr[i].equals("ShutterLevel"))
																	{
																		tmpArr[cnt++] = BTN_SHUTTER_LEVEL;	
																	}else
																		if(iArr[i].equals("AudioIn"))
																		{
																			// AudioIn adds no button. It only records that audio
																			// input may stay enabled.
																			tmpAudioEnable = true;
																		}else
																			if(iArr[i].equals("AudioOut"))
																			{
																				tmpArr[cnt++] = BTN_MICROPHONE;	
																			}else
																				if(iArr[i].equals("AlarmOut"))
																				{
																					tmpArr[cnt++] = BTN_ALARM_OUT;	
																				}else
																					if(iArr[i].equals("FaceDetect"))
																					{
																						tmpArr[cnt++] = BTN_FACE_DETECT;	
																					}else
																						if(iArr[i].equals("SZ"))
																						{
																							tmpArr[cnt++] = BTN_SMART_ZOOM;	
																						}else
																						if(iArr[i].equals("AutoTracking"))
																						{
																							tmpArr[cnt++] = BTN_AUTO_TRACKING;	
																						}else
																							if(iArr[i].equals("SZ_10"))
																							{
																								tmpArr[cnt++] = BTN_SMART_ZOOM_10;	
																							}else
																								if(iArr[i].equals("FocusNear"))
																								{
																									tmpArr[cnt++] = BTN_FOCUS_NEAR;	
																								}else
																									if(iArr[i].equals("FocusFar"))
																									{
																										tmpArr[cnt++] = BTN_FOCUS_FAR;	
																									}else
																										if(iArr[i].equals("DPTZ"))
																										{
																											tmpArr[cnt++] = BTN_DPTZ;	
																										}else
																											if(iArr[i].equals("ePTZ"))
																											{
																												tmpArr[cnt++] = BTN_EPTZ;	
																											}else
																												if(iArr[i].equals("Privacy"))
																												{
																													// Privacy is listed only for supervisors. For other
																													// users the token is skipped without a log line.
																													if(SuperFlag)
																													{	
																														tmpArr[cnt++] = BTN_PRIVACY;
																														myPrivacy = true;
																													}
																												}else
																													Log.e("Login","Unknown MobileIcon => "+iArr[i]);
							}
							
							// Trims to the buttons actually recognised. For example,
							// "Record,AudioIn,Z+" has three tokens but gives {BTN_RECORD,
							// BTN_PTZ_ZOOM_IN}.
							BBarBtnDispArr = new int[cnt];
							
							for( int i=0 ; i<cnt ; i++)
							{
								BBarBtnDispArr[i] = tmpArr[i];
								
							}

							// Audio stays on only if it was already requested and the device
							// listed AudioIn.
							AudioEnable=AudioEnable&&tmpAudioEnable;
							
						}catch(Exception e)
						{
							Log.e("Login","MobileIcon => "+e.toString());
						}
					}
					
					// The LED status query runs only for LED-capable cameras. Since IOTask is
					// started only from StatusTask, the alarm output state is read only for
					// devices that also have an LED.
					if(myLED)
					{
						statusTask = new StatusTask();
				        statusTask.execute(0);
					}
					else
						gotoLive();
				}
				else if(IsDVR)
				{
					// Without capability data, guests go straight to Live with the counts from
					// MachineTask. Other users first read the per-channel device list through
					// DeviceTask.
					if(GuestFlag)
				    	gotoLive();
					else
					{
						deviceTask = new DeviceTask();
				        deviceTask.execute(0);
					}
				}
				else
				{
					// Camera fallback: when the PID table marks the model as PTZ, the seven basic
					// PTZ flags are set at index 0, and smart zoom, IR and digital PTZ stay false.
					IsCamPTZ=PelmetraLib.isIpCamPtzDevice(myPID);
					if(IsCamPTZ)
					{
						 myPtzPan[0]=true;
						 myPtzTilt[0]=true;
						 myPtzZoom[0]=true;
						 myPtzFocus[0]=true; 
						 myPtzAutoTrack[0]=true; 
						 myPtzPreset[0]=true; 
						 myPtzAutoPan[0]=true; 
					}
					gotoLive();
				}
			}
	    }

	    class StatusTask extends AsyncTask<Integer, Integer, String>
	    {
			@Override
			protected String doInBackground(Integer... params) {
				String retSrc=null;
			   try 
			   {
				    String uriAPI = "http://"+VideoIpPort+"/cgi-bin/nobody/Status.cgi?action=get";
				    
				    HttpGet httpRequest = new HttpGet(uriAPI);

				    httpRequest.addHeader("Authorization","Basic " + VideoAuth);
		        	httpParameters = new BasicHttpParams();
		        	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		        	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
				    
				    HttpResponse httpResponse = httpclient.execute(httpRequest);
			    
				    int iResponseCode=httpResponse.getStatusLine().getStatusCode();
				    
				    if(iResponseCode==200)
				    {
				      HttpEntity httpEntity = httpResponse.getEntity();
				      retSrc = EntityUtils.toString(httpEntity);
				    } 
			    
			   } 
			   catch (Exception e) 
			   {
			   }

			   return retSrc;
			}
	    	
			protected void onPostExecute(String strResult) {
				
				if(strResult!=null)
				{
					// A missing LEDAuto counts as "OFF". A failed query leaves myLEDAuto false but
					// still continues the chain.
					String led_auto=PelmetraLib.getCgiValWithDefault(strResult, "LEDAuto=", "OFF");
					myLEDAuto=led_auto.equals("ON");
				}
				
				// The alarm output state is read only when the camera offers a manual alarm
				// output. Otherwise Live opens now.
				if(myAlarmOut)
				{
					ioTask = new IOTask();
			        ioTask.execute(0);
				}
				else
				{
					gotoLive();
				}
			}
	    }
	    class IOTask extends AsyncTask<Integer, Integer, String>
	    {
			@Override
			protected String doInBackground(Integer... params) {
				String retSrc=null;
			   try 
			   {
				    String uriAPI = "http://"+VideoIpPort+"/cgi-bin/user/IO.cgi?action=query&command=status";
				    
				    HttpGet httpRequest = new HttpGet(uriAPI);
				    httpRequest.addHeader("Authorization", "Basic "+VideoAuth);

		        	httpParameters = new BasicHttpParams();
		        	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		        	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
				    
				    HttpResponse httpResponse = httpclient.execute(httpRequest);
			    
				    int iResponseCode=httpResponse.getStatusLine().getStatusCode();
				    
				    if(iResponseCode==200)
				    {
				      HttpEntity httpEntity = httpResponse.getEntity();
				      retSrc = EntityUtils.toString(httpEntity);
				    } 
			    
			   } 
			   catch (Exception e) 
			   {
			   }
			   
			   return retSrc;
			}
	    	
			protected void onPostExecute(String strResult) {
				
			   if(strResult!=null)
			   { 
				   // The default is 16 zeros, so charAt(15) always exists when the key is absent.
				   // A shorter value than that would throw here.
				   String io_output = PelmetraLib.getCgiValWithDefault(strResult,	"Output=","0000000000000000");
				   // Only the sixteenth character is read. For the default value it is '0', so
				   // myAlarmOutOn stays false.
				   myAlarmOutOn=io_output.charAt(15)=='1';
			   }
				
			   gotoLive();
				
			}
	    }

		
		@Override
		public void onDestroy() {
	        // Dismisses the login dialog, then clears IsALive so any task still running will not
	        // start Live or Live787 after this point.
	        loadingDialog.dismiss();
	        loadingDialog=null;
	        IsALive=false;
			super.onDestroy();
		}
	   
}
