package pelmetra.com;

import android.app.Activity;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import push.plus.pelmetra.com.LiveJNILib;

public class Live extends Activity implements TypeDefine, TypeDefineAVC {
	
	private int DvrSingleCH = 1; //CH=1~MAX_DVR_176_CH_NUM
	private int CurrentCH = myChNum;
	public static boolean myAlarmOut;
	public static boolean myPrivacy;
	public static boolean myLED;
	public static boolean myMic;
	public static boolean myMicShortSize;
	public static boolean myRecord[];
	public static boolean mySlowShutter;
	public static boolean myPtzIRControl[];
	public static boolean myPtzIRControlOn[];
	public static boolean myDvrPtzFlag[];
	public static boolean myPtzDPTZOn[];
	public static boolean myPtzDPTZ[];
	public static String  VideoIpPort;
	public static String  VideoUser;
	public static String  VideoPass;
	private static String VideoAuth;
	public static String  VideoFormat;
	public static String  QVGA_VideoFormat; //SepMobileResolutionFlag
	public static String  VGA_VideoFormat;  //SepMobileResolutionFlag
	public static boolean SepMobileResolutionFlag; //QVGA/MPEG4 or VGA/MPEG4
	public static boolean isMobileAdvance = false;
	public static int     BBarBtnDispArr[];
	public static boolean NewPushMethod = false;
	public static boolean AudioHelfDuplex = false;
	private static int cnt = 0;
	
	private CapabilityTask 		capabilityTask;
	private GetNvrStatusTask 	getNvrStatusTask;
	private SetFaceDetectTask 	setFaceDetectTask;
	
	private PointF start = new PointF();
	private LiveJNILib mLiveLib; // JNI interface of the live stream library
    private boolean DevInfoFlag = false; 
    
	private boolean PollStreamingFlag = false;
	private boolean LoginOkFlag = false;
	private int     NvrTryLoginInfoCnt = 5;
	private int     mMsg = 255;
	private boolean IsShowAD  = true;
	private int     DisplaySeconds = 60; //1 Min
	private LinearLayout llHotPoint;
	private String url;
	private SeekBar sbBbarLED;
	private SeekBar sbBbarShutter;
	private HttpParams httpParameters;
	
	public static int TriggerChannel; //0:None, otherwise the channel to switch to
    public static boolean IsNVR = false;
    public static boolean GuestFlag = true; //viewer
	public static boolean Dvr793Flag = false;
	public static boolean IsDVR = true;
	public static boolean IsVideoServer = false;
	public static boolean IsMobileFormat;

	private class PollStreamingTask extends AsyncTask<Integer, Integer, String> {
		@Override
        protected String doInBackground(final Integer... params) {
			new Thread(new Runnable() {
			@Override
				public void run() {
					try {
						Thread.sleep(1000);
						if (TriggerChannel>0) setDVRCH(TriggerChannel);
						PollStreamingFlag = true;
						while(PollStreamingFlag) {
							if (DevInfoFlag) {
								GetFrameRate();
							}
							if(IsShowAD){
								if(DisplaySeconds>0)
									DisplaySeconds --;
								else
									hideWebViewAD();
							}
							Thread.sleep(1000);
					  	}
					} catch (Exception e) { 
						Log.e("Live", e.getMessage().toString() );
					}
				}
			}).start();
            return null;
        } 
    }


	class CapabilityTask extends AsyncTask<Integer, Integer, String> {
		@Override
        protected String doInBackground(Integer... params) {
			String strResult = null;
			String uriAPI;
			try {
				uriAPI = "http://" + VideoIpPort + "/cgi-bin/nobody/Capability.cgi?action=gett&operate=redirect&video_source=mobile&nvr_channel="+DvrSingleCH;
				Log.d("NVR", "CapabilityTask of NVR uriAPI=>"+uriAPI);
				HttpGet httpRequest = new HttpGet(uriAPI);
				httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
				httpParameters	= new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
		    }
			return strResult;
        }
    	@Override
		protected void onPostExecute(String strResult) {
			String capabilities;
	   		String MobileResolution;
			if (strResult!=null && !strResult.equals("")) {
				capabilities = strResult +"\n";				
				String MobileFormat = PelmetraLib.getCgiVal(capabilities, "Capability.Video.MobileFormat=");
				if (MobileFormat!=null && !MobileFormat.equals("")) {
					IsMobileFormat = true;
					VideoFormat = MobileFormat.toLowerCase();
				}
				if (VideoFormat.equals("h.264")) VideoFormat="h264";
				String PushVideoMethod = PelmetraLib.getCgiValWithDefault(capabilities, "Capability.PushVideo.Method=", "Redirect");
				NewPushMethod = PushVideoMethod.equals("Direct");				
				MobileResolution = PelmetraLib.getCgiVal(capabilities,"MobileResolution=");
				SepMobileResolutionFlag = (!(MobileResolution.equals("")));
				if (SepMobileResolutionFlag) {
					QVGA_VideoFormat = MobileResolution.indexOf("QVGA/MPEG4")!=-1?"mpeg4":"h264";
					VGA_VideoFormat  = MobileResolution.indexOf(",VGA/MPEG4")!=-1?"mpeg4":"h264";
				}
				
				//Device=VIDEO SERVER(FE9181)
		   		String device = PelmetraLib.getCgiValWithDefault(capabilities, "Device=", "DVR"); //DVR, VIDEO SERVER(FE9181)
				IsVideoServer = device.equals("VIDEO SERVER");
		   		if (IsVideoServer) IsDVR = true;
		   		
		   		// User-Level=GUEST or User-Level=SUPERVISOR
		        String myUserLevel = PelmetraLib.getCgiValWithDefault(capabilities, "User-Level=", "GUEST");
		        boolean SuperFlag = myUserLevel.equals("SUPERVISOR");
				int chId = DvrSingleCH - 1;
		        String ptz = PelmetraLib.getCgiVal(capabilities, "Capability.PTZ=");
		        myDvrPtzFlag[chId] = isPtzDevice(ptz, chId);
		        Log.d("NVR", "myDvrPtzFlag["+chId+"]="+myDvrPtzFlag[chId]+", ptz="+ptz);
		        
		        String Peripheral = PelmetraLib.getCgiVal(capabilities, "Capability.Peripherals=");
		        myPtzIRControl[chId] = (Peripheral.indexOf("IRControl")!=-1) &&SuperFlag;
		        String irc = PelmetraLib.getCgiVal(capabilities, "Capability.IRControl=");
		        myPtzIRControlOn[chId] = irc.equals("AUTO");
		        
		        String capFunc = PelmetraLib.getCgiVal(capabilities, "Capability.Function=");
		        myAlarmOut =  (capFunc.indexOf("AlarmOutManual")!=-1)&&(GuestFlag==false);
		        myRecord[chId] = (capFunc.indexOf("Record")!=-1)&&SuperFlag;
		        
		        String camera = PelmetraLib.getCgiVal(capabilities, "Capability.Camera=");
		        mySlowShutter = (camera.indexOf("SlowShutter")!=-1)&&(GuestFlag==false);
		        
		        myLED = (Peripheral.indexOf("LED")!=-1)&&(GuestFlag==false);
		        myMic = (Peripheral.indexOf("AudioOut")!=-1)&&(GuestFlag==false)&&!IsNVR;
		        
		        String audiosize = PelmetraLib.getCgiVal(capabilities, "Capability.Audio.Output.Size=");
		        myMicShortSize = audiosize.equals("Short");
		   		        
		        String cma = PelmetraLib.getCgiVal(capabilities, "Capability.Mobile.Advance=");
		        isMobileAdvance = cma.equals("YES");
		        
		        String EchoCancel = PelmetraLib.getCgiValWithDefault(capabilities, "Capability.Audio.EchoCancel=", "YES");
		        AudioHelfDuplex = EchoCancel.equals("NO");
		        
				String MobileIcon = PelmetraLib.getCgiVal(capabilities, "Capability.Mobile.Icon=");
				//MobileIcon=S-,S+,Record,Preset,AutoPan,Z-,Z+,LED,IRControl,AudioOut,FaceDetect
				if (MobileIcon!=null && MobileIcon!="") {
                    try {
                    	Log.d("NVR", "MobileIcon="+MobileIcon);
                    	if (MobileIcon.indexOf("ShutterLevel")!=-1) {
                    		MobileIcon = MobileIcon.replace(",S-", "");
                    		MobileIcon = MobileIcon.replace(",S+", "");	
                    	} 
                    	String[] BBarBtnArr = MobileIcon.split(",");
                    	int[] BBar_Tmp_Arr = new int[BBarBtnArr.length];
                    	int NewCnt = 0;
                    	for (int i=0; i < BBarBtnArr.length; i++) {
                    		if (BBarBtnArr[i].equals("Record")) {
                    			BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_Record; 
                    		} else if(BBarBtnArr[i].equals("Preset")) {
                    			BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_ptz_Preset;
                    		} else if(BBarBtnArr[i].equals("AutoPan")) {
                    			BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_ptz_AutoPan;
                    		} else if(BBarBtnArr[i].equals("Z-")) {
                    			BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_ptz_ZoomOut;
                    		} else if(BBarBtnArr[i].equals("Z+")) {
                    			BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_ptz_ZoomIn;
                    		} else if(BBarBtnArr[i].equals("LED")) {
                    			BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_LED;
                    		} else if(BBarBtnArr[i].equals("IRControl")) {
                    			BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_ptz_IRControl;
                    		} else if(BBarBtnArr[i].equals("S-")) {
                    			BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_shutter_down;
                    		} else if(BBarBtnArr[i].equals("S+")) {
                    			BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_shutter_up;
                    		} else if(BBarBtnArr[i].equals("ShutterLevel")) {
                    			BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_Slow_Shutter;
                    		} else if(BBarBtnArr[i].equals("AudioOut")) {
                    			BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_voice;
                    		} else if(BBarBtnArr[i].equals("AlarmOut")) {
                    			BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_AlarmOut;
                    		} else if(BBarBtnArr[i].equals("FaceDetect")) {
                    			BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_ptz_FaceDetect;
							} else if(BBarBtnArr[i].equals("SZ")) {
								BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_ptz_SZ;
							} else if(BBarBtnArr[i].equals("AutoTracking")) {
								BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_ptz_AutoTracking;
							} else if(BBarBtnArr[i].equals("SZ_10")) {
								BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_ptz_SZ_10;
							} else if(BBarBtnArr[i].equals("FocusNear")) {
								BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_ptz_FocusNear;
							} else if(BBarBtnArr[i].equals("FocusFar")) {
								BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_ptz_FocusFar;
							} else if(BBarBtnArr[i].equals("DPTZ")) {
								BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_ptz_DPTZ;
							} else if(BBarBtnArr[i].equals("ePTZ")) {
								BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_ePTZ;
                    		} else if(BBarBtnArr[i].equals("Privacy")) {
                    			if (SuperFlag) { //Supervisor
                        			BBar_Tmp_Arr[NewCnt++] = R.id.btnBbar_privacy;
                    				myPrivacy = true;
                    			}
                    		} else {
                    			Log.e("NVR", "Unknown MobileIcon => "+BBarBtnArr[i]);
                    		}
                    	}
                    	BBarBtnDispArr = new int[NewCnt];
                    	for (int i=0; i < NewCnt; i++) {
                    		BBarBtnDispArr[i] = BBar_Tmp_Arr[i];
                    	}
                    } catch (Exception ex1) {
                    	Log.e("NVR", "MobileIcon => "+ex1.toString());
                    }
                }
				getNvrStatusTask = new GetNvrStatusTask(); 
				getNvrStatusTask.execute(0);
			} else {
				Log.e("PB", "CapabilityTask strResult => empty !!");
				NvrTryLoginInfoCnt--;
				if (NvrTryLoginInfoCnt > 0 ) {
					capabilityTask = new CapabilityTask(); // Retry
					capabilityTask.execute(0);
				}
			}
	   	}
	}
	
	private class GetNvrStatusTask extends AsyncTask<Integer, Integer, String> {
		@Override
        protected String doInBackground(Integer... params) {
			String strResult = null;
			String uriAPI;
			uriAPI = "http://" + VideoIpPort + "/cgi-bin/nobody/Status.cgi?action=get&operate=redirect&video_source=mobile&nvr_channel="+DvrSingleCH;
			Log.d("NVR", "GetNvrStatusTask of NVR uriAPI=>"+uriAPI);
			HttpGet httpRequest = new HttpGet(uriAPI);
			httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
		    }
			return strResult;
        }
    	
    	@Override
		protected void onPostExecute(String strResult) {
    	 	Log.i("NVR", "GetNvrStatusTask strResult=>"+strResult+"<===");
    	 	if (strResult!=null && !strResult.equals("")) {
    	 		int chId = DvrSingleCH - 1;
    	        String dptz = PelmetraLib.getCgiVal(strResult, "DPTZ=");
    	        myPtzDPTZOn[chId] = dptz.equals("ON") && !GuestFlag; 
    	        ShowNewBBarButton();
    		    showDPTZ_Btns(DvrSingleCH);
    		    if (llHotPoint==null) initPtzControlPanel();
    	 	} else {
    	 		Log.e("NVR", "GetNvrStatusTask strResult => empty !!");
  				NvrTryLoginInfoCnt--;
  				if (NvrTryLoginInfoCnt > 0 ) {
  					getNvrStatusTask = new GetNvrStatusTask(); // Retry
  					getNvrStatusTask.execute(0);
  				}
    	 	}
	    }
	}
	
	private class GetFaceDetectTask extends AsyncTask<Integer, Integer, String> {
		@Override
        protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/Config.cgi?action=get&category=Camera.FaceDetect.*";
			if (IsNVR) {
				uriAPI += "&operate=redirect&nvr_channel="+CurrentCH;
			}
			HttpGet httpRequest = new HttpGet(uriAPI);
			httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
			touchDwonResponse();
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					return strResult;
				}
			} catch (Exception e) {
		    }
			return null;
        }
    	
    	@Override
		protected void onPostExecute(String strResult) {	 	 
    	 	if (strResult!=null && !PelmetraLib.isErr(Live.this, strResult)) {
    	 		int FaceDetectEn = PelmetraLib.getCgiVal(strResult, "FaceDetect.Enabled=").equals("ENABLE")?0:1;
    	 		
    	 		Log.d("Live", "FaceDetectEn="+FaceDetectEn);
    	 		setFaceDetectTask = new SetFaceDetectTask();
    	 		setFaceDetectTask.execute(FaceDetectEn);
    	 		
    	 		if (FaceDetectEn==1) {
    	 			if (myPtzDPTZ[0] && myPtzDPTZOn[0]) { // Turn DPTZ off
    					myPtzDPTZOn[0] = false;
    					showDPTZ_Btns(1);
    				}
    	 		}
    	 	}
	    }
	}
	
	private class GetLedLevelTask extends AsyncTask<Integer, Integer, String> {
		@Override
        protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/nobody/Status.cgi?action=get";
			if (IsNVR) uriAPI += "&operate=redirect&nvr_channel="+CurrentCH;
			HttpGet httpRequest = new HttpGet(uriAPI);
			httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					return strResult;
				}
			} catch (Exception e) {
		    }
			return null;
        }
    	@Override
		protected void onPostExecute(String strResult) {
    		if (strResult!=null) {
    			String LedLevel = PelmetraLib.getCgiVal(strResult, "LEDLevel=");
    			if (!LedLevel.equals("")) {
    				try {
						int lvl = Integer.parseInt(LedLevel);
						sbBbarLED.setProgress(lvl);
					} catch (Exception e) {	
					}
				}
    		}
	    }
	}
	
	private class GetShutterLevelTask extends AsyncTask<Integer, Integer, String> {
		@Override
        protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/nobody/Status.cgi?action=get";
			if (IsNVR) uriAPI += "&operate=redirect&nvr_channel="+CurrentCH;
			HttpGet httpRequest = new HttpGet(uriAPI);
			httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					return strResult;
				}
			} catch (Exception e) {
		    }
			return null;
        }
    	@Override
		protected void onPostExecute(String strResult) {
    		if (strResult!=null) {
    			String ShutterLevel = PelmetraLib.getCgiVal(strResult, "ShutterLevel=");
    			if (!ShutterLevel.equals("")) {
    				try {
						int lvl = Integer.parseInt(ShutterLevel);
						sbBbarShutter.setProgress(lvl);
					} catch (Exception e) {	
					}
				}
    		}
	    }
	}
	
	private class LiveLoginTask extends AsyncTask<Integer, Integer, String> {
		@Override
        protected String doInBackground(Integer... params) {
			int iRet;
			
			int ChMode = 1;
			String ParaMode = "";
			int ServerId = 97; // non-NVR
			if (IsNVR) {
				ChMode = 3;
				ParaMode = "1,2,3,4,5,6";
				ServerId = 98; // NVR
			} else if (Dvr793Flag) {
				ChMode = 2;
				ParaMode = "1,2,3,4";
			}
			iRet = mLiveLib.Login(1, VideoUser, VideoPass, url, ParaMode, ChMode, ServerId);
		    Log.d("Live", url+" => "+iRet);
		    LoginOkFlag = (iRet==1)?true:false;
			return null;
        }
    	@Override
		protected void onPostExecute(String strResult) {
    		if (LoginOkFlag==false) {
    			PelmetraLib.showToast(Live.this, R.string.loginFail);
    			FinishLive();
    		}
	    }
	}
    private class LogoutLivecTask extends AsyncTask<Integer, Integer, String> {
		@Override
        protected String doInBackground(Integer... params) {
			new Thread(new Runnable() { 
			@Override
			public void run() {
				try {
					while(mMsg==255) {
						Thread.sleep(10);
				  	} 
					Message msg = new Message();     
					msg.what = 1;
					LiveLogoutHandler.sendMessage(msg);
					while(mMsg!=-6) {
						Thread.sleep(20);
				  	}
					Thread.sleep(500);
					Message msg2 = new Message();     
					msg2.what = 2;
					LiveLogoutHandler.sendMessage(msg2);
				} catch (Exception e) { 
					e.getStackTrace(); 
				} 
			}}).start();
            return null;
        }
    }
    
}
