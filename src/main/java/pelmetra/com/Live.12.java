package pelmetra.com;

import android.app.Activity;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Live extends Activity implements TypeDefine, TypeDefineAVC {
	public static boolean IsNVR = false;
	public static boolean IsCamPTZ = false;
	
	private Button btnAlarmOut;

	public static String[] myDvrProtocol;
	public static int[] myDvrDeviceId;
	public static boolean[] myPtzIRControlOn;
	public static boolean[] myPtzDPTZOn;
	public static boolean[] myPtzEPTZ;
	
    public static String VideoIpPort;
	
	private Button btnPtzIRControl;
	private Button btnShowLED;
	
	public static boolean myAlarmOutOn;
	public static boolean myLEDAuto;
	private static String VideoAuth;
	private int BitmapWidth = 0;
	private int BitmapHeight = 240;
	private RectF rectf = new RectF(0, 0, 320, 240);
	private int CurrentCH = myChNum;
	private boolean bRecord = false;
	private boolean ePTZ_On = false;
	private int HotPointX = 0;
	private int HotPointY = 0;
	
	private class SetAlarmOutTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... CH) {
			String ao = (myAlarmOutOn) ? "0":"1"; 
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/IO.cgi?action=set&command=output&number=1&value=" + ao;
			if (IsNVR) {
				uriAPI += "&operate=redirect&nvr_channel="+CurrentCH;
			}
			HttpGet httpRequest = new HttpGet(uriAPI);
        	httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
        	touchDwonResponse();
        	try {
    			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
    			if (httpResponse.getStatusLine().getStatusCode() == 200) {
    				return EntityUtils.toString(httpResponse.getEntity());
    			}
    		} catch (Exception e) {
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			if(strResult==null) return;
			if(PelmetraLib.isErr(Live.this, strResult)) return;
			
			myAlarmOutOn = !myAlarmOutOn;
			btnAlarmOut.setBackgroundResource((myAlarmOutOn) ? R.drawable.bbar_alarmout_on:R.drawable.bbar_alarmout_off);
		}
	}
	
	private class SetLedAutoTask extends AsyncTask<Boolean, Integer, String> {
		@Override
		protected String doInBackground(Boolean... ts) {
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/Config.cgi?action=set";
			uriAPI += "&Camera.Led.Auto.Enable=";
			uriAPI += myLEDAuto ? "ON":"OFF";
			if (IsNVR) {
				uriAPI += "&operate=redirect&nvr_channel="+CurrentCH;
			}
			HttpGet httpRequest = new HttpGet(uriAPI);
        	httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
        	touchDwonResponse();
        	try {
    			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
    			if (httpResponse.getStatusLine().getStatusCode() == 200) {
    				return EntityUtils.toString(httpResponse.getEntity());
    			}
    		} catch (Exception e) {
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			// the request failed: flip the LED mode back
			if(strResult==null || PelmetraLib.isErr(Live.this, strResult)){
				myLEDAuto = !myLEDAuto;
				btnShowLED.setBackgroundResource((myLEDAuto) ? R.drawable.bbar_show_led_auto:R.drawable.bbar_show_led);
			}
		}
	}
	
	private class SetLedLevelTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... str) {
			int level = str[0];
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/Serial.cgi?action=write";
			uriAPI += "&device=MASTER&data=";
			uriAPI += PelmetraLib.getLedCmdStr(level);
			if (IsNVR) {
				uriAPI += "&operate=redirect&nvr_channel="+CurrentCH;
			}
			Log.d("Live", "level="+level+", uriAPI="+uriAPI);

			HttpGet httpRequest = new HttpGet(uriAPI);

        	httpRequest.addHeader("Authorization", "Basic " + VideoAuth);

        	try {
    			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
    			if (httpResponse.getStatusLine().getStatusCode() == 200) {
    				return EntityUtils.toString(httpResponse.getEntity());
    			}
    		} catch (Exception e) {
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			if(strResult==null) return;
			PelmetraLib.isErr(Live.this, strResult);
		}
	}
	
	private class SetShutterLevelTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... str) {
			int level = str[0];
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/Serial.cgi?action=write";
			uriAPI += "&device=MASTER&data=";
			uriAPI += PelmetraLib.getShutterCmdStr(level);
			if (IsNVR) {
				uriAPI += "&operate=redirect&nvr_channel="+CurrentCH;
			}
			HttpGet httpRequest = new HttpGet(uriAPI);

        	httpRequest.addHeader("Authorization", "Basic " + VideoAuth);

        	try {
    			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
    			if (httpResponse.getStatusLine().getStatusCode() == 200) {
    				return EntityUtils.toString(httpResponse.getEntity());
    			}
    		} catch (Exception e) {
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			if(strResult==null) return;
			PelmetraLib.isErr(Live.this, strResult);
		}
	}
	
	private class SetIRControlTask extends AsyncTask<Integer, Integer, String> {
		int CH = 1; 
		@Override
		protected String doInBackground(Integer... ch) {
			CH = ch[0];
			String IRC = (myPtzIRControlOn[CurrentCH-1]) ? "2":"0"; 
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/";
			if (IsCamPTZ || IsNVR) {
				uriAPI += "user/Config.cgi?action=set&Camera.General.IRControl.Value="+IRC;
				if (IsNVR) {
					uriAPI += "&operate=redirect&nvr_channel="+CurrentCH;
				}
			} else {
				uriAPI += "supervisor/DVR.cgi?action=avk&command=set&channel="+CH+"&name=IRControl&value="+IRC;
			}
			Log.d("NVR", "uriAPI="+uriAPI);
			HttpGet httpRequest = new HttpGet(uriAPI);
        	httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
        	touchDwonResponse();
        	try {
    			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
    			if (httpResponse.getStatusLine().getStatusCode() == 200) {
    				return EntityUtils.toString(httpResponse.getEntity());
    			}
    		} catch (Exception e) {
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			if(strResult==null) return;
			if(PelmetraLib.isErr(Live.this, strResult)) return;
			
			myPtzIRControlOn[CH-1] = !myPtzIRControlOn[CH-1];
			btnPtzIRControl.setBackgroundResource((myPtzIRControlOn[CurrentCH-1]) ? R.drawable.bbar_ircontrol_on:R.drawable.bbar_ircontrol_off);
		}
	}
	
	
	private class SetPtzCmdTask extends AsyncTask<Integer, Integer, String> {
				
		int cmdId = 0;
		String errStr = "";
		@Override
		protected String doInBackground(Integer... str) {
			
			cmdId = str[0];
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/Serial.cgi?action=write";
			if (cmdId == PelmetraLib.PTZ_AUTO_PAN) {
				uriAPI += "&instruct=move";
			}
			String protocol = "NORMAL";
			int devId = 0;
			if (IsCamPTZ || IsNVR) {
				devId = 1;
				uriAPI += "&device=MASTER&data="+PelmetraLib.getPtzCmdStr(cmdId, devId, protocol);

				try{
					if (cmdId == PelmetraLib.PTZ_ZOOM_MAX && myPtzDPTZOn[CurrentCH-1]) {
						uriAPI += "&preset_type=zoom_max";
					}
				}catch(Exception e){}				
				if (IsNVR) {
					uriAPI += "&operate=redirect&nvr_channel="+CurrentCH;
				}
			} else {
				try {
					protocol = myDvrProtocol[CurrentCH-1];
					devId = myDvrDeviceId[CurrentCH-1];
				} catch(Exception e) {}
				uriAPI += "&device=SLAVE&channel="+CurrentCH+"&data="+PelmetraLib.getPtzCmdStr(cmdId, devId, protocol);
			}
			if (ePTZ_On) {
				uriAPI += "&eptz=MOBILE";
			}
			HttpGet httpRequest = new HttpGet(uriAPI);
        	httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
        	touchDwonResponse();
        	try {
    			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
    			if (httpResponse.getStatusLine().getStatusCode() == 200) {
    				return EntityUtils.toString(httpResponse.getEntity());
    			} else {
    				errStr = "HTTP Error: " + httpResponse.getStatusLine().getStatusCode() + " "
					+ httpResponse.getStatusLine().getReasonPhrase();
    				return "FAILED";
    			}
    		} catch (Exception e) {
    			errStr = "HTTP Error: " + e.getMessage().toString();
    			return "FAILED";
			}
			
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			if (strResult.equals("FAILED")) {
				PelmetraLib.showToast(Live.this, errStr);
			} else {
				if (PelmetraLib.isErr(Live.this, strResult)) return;
				if (cmdId >= PelmetraLib.PTZ_SET_PRESET1 && cmdId <= PelmetraLib.PTZ_SET_PRESET6) {
					PelmetraLib.showToast(Live.this, R.string.setPresetOk);
				}
			}
		}
	}

	private class SetDvrChTask extends AsyncTask<Integer, Integer, String> {
		
		String errStr = "";
		String setCmdStr = "";
		@Override
		protected String doInBackground(Integer... str) {
			int chId = str[0]; 
			Log.d("NVR", "chId="+chId+" <--- SetDvrChTask PelmetraLib.DVR_COM[chId]");
        	String cmdStr = "02%20"+PelmetraLib.DVR_COM[chId]+"%2000";
        	String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/Serial.cgi?action=write&device=MASTER&data="+cmdStr;
        	HttpGet httpRequest = new HttpGet(uriAPI);
        	httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
        	setCmdStr = "Set "+PelmetraLib.DVR_COM_STR[chId]; 
        	try {
    			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
    			if (httpResponse.getStatusLine().getStatusCode() == 200) {
    				return EntityUtils.toString(httpResponse.getEntity());
    			} else {
    				errStr = "HTTP Error: " + httpResponse.getStatusLine().getStatusCode() + " "
					+ httpResponse.getStatusLine().getReasonPhrase();
    				return "FAILED";
    			}
    		} catch (Exception e) {
    			errStr = "HTTP Error: " + e.getMessage().toString();
    			return "FAILED";
			}
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			if (strResult.equals("FAILED")) {
				LoginErrorHandle(R.string.errCommand, errStr);
			} else {
				if (PelmetraLib.isErr(Live.this, strResult)) return;
				Log.d("Touch", setCmdStr +" OK.");
			}
		}
	}

	private class SetPrivacyTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... str) {
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/supervisor/System.cgi?action=privacy";
			if (IsNVR) {
				uriAPI += "&operate=redirect&nvr_channel="+CurrentCH;
			}
			HttpGet httpRequest = new HttpGet(uriAPI);
        	httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
        	touchDwonResponse();
        	try {
    			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
    			if (httpResponse.getStatusLine().getStatusCode() == 200) {
    				return EntityUtils.toString(httpResponse.getEntity());
    			}
    		} catch (Exception e) {
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			
		}
	}

	private class SetFaceDetectTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... str) {
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/Config.cgi?action=set&Camera.FaceDetect.Enabled=";
			uriAPI += (str[0]==1) ? "ENABLE":"DISABLE";
			if (IsNVR) {
				uriAPI += "&operate=redirect&nvr_channel="+CurrentCH;
			}
			HttpGet httpRequest = new HttpGet(uriAPI);
        	httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
        	touchDwonResponse();
        	try {
    			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
    			if (httpResponse.getStatusLine().getStatusCode() == 200) {
    				return EntityUtils.toString(httpResponse.getEntity());
    			}
    		} catch (Exception e) {
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			
		}
	}
	
	private class SetDPTZTask extends AsyncTask<Integer, Integer, String> {
		int CH = 1; 
		@Override
		protected String doInBackground(Integer... ch) {
			CH = ch[0];
			String DPTZ = (myPtzDPTZOn[CurrentCH-1]) ? "OFF":"ON"; 
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/";
			if (IsCamPTZ || IsNVR) {
				uriAPI += "user/Config.cgi?action=set&Camera.DPTZ="+DPTZ;
				if (IsNVR) {
					uriAPI += "&operate=redirect&nvr_channel="+CH;
				}
			} 
			Log.w("NVR", "SetDPTZTask -> "+uriAPI);
			HttpGet httpRequest = new HttpGet(uriAPI);
        	httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
        	touchDwonResponse();
        	try {
    			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
    			if (httpResponse.getStatusLine().getStatusCode() == 200) {
    				return EntityUtils.toString(httpResponse.getEntity());
    			}
    		} catch (Exception e) {
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			if(strResult==null) return;
			if(PelmetraLib.isErr(Live.this, strResult)) return;
			
			myPtzDPTZOn[CH-1] = !myPtzDPTZOn[CH-1];
			showDPTZ_Btns(CH);
		}
	}
	
	
	private class SetHotPointTask extends AsyncTask<Integer, Integer, String> {
		String errStr = "";
		@Override
		protected String doInBackground(Integer... evt) {
			int x = HotPointX-(int)rectf.left+12;
			int y = HotPointY+12;

			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/";
			if (IsCamPTZ || IsNVR) {
				String info;
        		if (myPtzEPTZ[CurrentCH-1]) {
        			info="eptz";
        		} else {
        			info="coordinates";
        		}
				uriAPI += "PTZ.cgi?"+"action=set&info="+info+"&PointX="+x+"&PointY="+y
						+"&Resolution="+BitmapWidth+"x"+BitmapHeight;
				if (myPtzEPTZ[CurrentCH-1]) {
					uriAPI += (ePTZ_On) ? "&ROI=1&eptz=MOBILE":"&ROI=0&eptz=MOBILE";
					if(IsNVR) uriAPI += "&Resolution=ROI_MOBILE";
				}
				if(IsNVR) {
					uriAPI += "&operate=redirect&video_source=mobile&nvr_channel="+CurrentCH;
				}
			} else {
				uriAPI += "Serial.cgi?";
				uriAPI += "action=write&device=SLAVE&channel="+CurrentCH+"&data=";

				uriAPI += PelmetraLib.getDvrPtzHotPointStr(x, y, BitmapWidth, BitmapHeight, myDvrDeviceId[CurrentCH-1]);
				
			}

			HttpGet httpRequest = new HttpGet(uriAPI);

        	httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
        	touchDwonResponse();
        	try {
    			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
    			if (httpResponse.getStatusLine().getStatusCode() == 200) {
    				return EntityUtils.toString(httpResponse.getEntity());
    			} else {
    				errStr = ""+httpResponse.getStatusLine().getStatusCode()
					+" "+httpResponse.getStatusLine().getReasonPhrase();
    				return "FAILED";
    			}
    		} catch (Exception e) {
    			errStr = e.getMessage().toString();
    			return "FAILED";
			}
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			if (strResult.equals("FAILED")) {
				PelmetraLib.showToast(Live.this, errStr);
			} else {
				if (PelmetraLib.isErr(Live.this, strResult)) return;
			}
		}
	}
	
	
	private class SetRecordTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... res) {
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/Config.cgi?action=set&Camera.Record.Enable=ON";
			uriAPI += "&Camera.Record.Manual.Enable=";
			uriAPI += bRecord ? "OFF":"ON";
			if (IsNVR) {
				uriAPI += "&operate=redirect&nvr_channel="+CurrentCH;
			}
			HttpGet httpRequest = new HttpGet(uriAPI);
        	httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
        	touchDwonResponse();
        	try {
    			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
    			if (httpResponse.getStatusLine().getStatusCode() == 200) {
    				return EntityUtils.toString(httpResponse.getEntity());
    			}
    		} catch (Exception e) {
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) {}
	}


}
