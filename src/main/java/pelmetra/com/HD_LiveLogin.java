/*
 * Drives one camera channel from login to decoded frames. The constructor stores the address and
 * credentials, then LoginTask checks Login.cgi over HTTP with Basic auth; unless the camera
 * reports mobile viewing unsupported, StartLive sets up the shared live and decoder libraries and
 * LiveLoginTask logs into the RTSP stream. Stream events arrive through the underscore-prefixed
 * public methods, which record the latest event in mMsg and pass UI work to Handlers bound to the
 * constructing thread's Looper. Frames are decoded into a Bitmap and handed to
 * HD_DeviceList._UpdateImage, and setDestroy runs a logout sequence that waits on mMsg before
 * calling Logout and then Exit.
 */
package pelmetra.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;

public class HD_LiveLogin implements TypeDefine, TypeDefineAVC{

	/**
	 * One-based channel number; decoder slots use mChannelNo - 1, so channel 1 maps to slot 0.
	 */
	private int mChannelNo = 1;
	/**
	 * IsNVR and Dvr793Flag together choose the login channel mode, parameter list, server id, and
	 * how many bitmaps and decoder slots are used.
	 */
	private boolean IsNVR = false; // for NVR livestream
	private boolean Dvr793Flag = false;
	private boolean LoginOkFlag = false;
	/**
	 * Passed to Logout; set to 1 once a login-fail callback has arrived.
	 */
	private int ManualFreeFlag = 0;
	/**
	 * Written by _ShowErrorCBLog and polled by the logout thread, hence volatile; 255 means no
	 * stream event has been recorded yet.
	 */
	private volatile int mMsg = 255;
	/**
	 * The first resize only allocates bitmaps, because StartLive has already initialised the
	 * decoder.
	 */
	private boolean DecoderFirstTime = true;
	private Bitmap bitmapNVR[] = new Bitmap[6];
	private Bitmap bitmap793[] =  new Bitmap[4];
	
	/**
	 * These fields are static, so every instance shares them and the most recent constructor call
	 * overwrites them.
	 */
	private static String VideoFormat = "h264";// Camera format : mpeg4, h264
	private static String VideoIpPort;// IP address
	private static String VideoUser;// Camera user name
	private static String VideoPass;// Camera password
	
	/**
	 * Both timeouts are in milliseconds and apply to the Login.cgi request only.
	 */
	private static final int timeoutConnection = 10000; // 10 seconds
	private static final int timeoutSocket = 10000; // 10 seconds
	private String url;
	private HD_DeviceList mContext;
	private String VideoAuth;
	private HttpParams httpParameters;
	/**
	 * Static flag; while it is true, _VideoStreamImage drops incoming frames.
	 */
	private static boolean InResizeImage = false;
	/**
	 * Created once on first use and reused by every later instance, since StartLive and
	 * initDecoder only build them when null.
	 */
	private static DecoderJNILib mDecoderLib;
	private static LiveJNILib mLiveLib;
	private static int cnt = 0;
	private static final String TAG= "SV";
	
	private LoginTask loginTask;
	private LiveLoginTask liveLoginTask;
	private LogoutLivecTask logoutLivecTask;

	private Bitmap bitmap;
	private ByteBuffer buffer_decodedimage;
	private IntBuffer intBuffer;
	private static ByteBuffer bitstreamBuf; // the buffers the static live library was given
	private static ByteBuffer audiostreamBuf;
	
	/*==================================================================================
	  AsyncTask: LoginTask
	==================================================================================*/
	  class LoginTask extends AsyncTask<Integer, Integer, String>{
			/**
			 * Keeps the HTTP status; only 200 yields a result.
			 */
			int iResponseCode = 0;
		   
			@Override
			protected String doInBackground(Integer... params) {
				String uriAPI = "";
				try{
					uriAPI = "http://" + VideoIpPort + "/Login.cgi";
					HttpGet httpGet = new HttpGet(uriAPI);
					// VideoAuth is Base64 of "user:pass", as HTTP Basic authentication expects.
					httpGet.addHeader("Authorization", "Basic " + VideoAuth);
					httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection); // Set the timeout in milliseconds until a connection is established
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket); // Set the socket timeout in milliseconds
					DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);		
					HttpResponse httpResponse = httpClient.execute(httpGet); // 執行
					iResponseCode = httpResponse.getStatusLine().getStatusCode();
					// Any other status, or any exception in the request, leads to the null return
					// and a login-fail toast.
					if(iResponseCode == 200)  
						return EntityUtils.toString(httpResponse.getEntity()); 
				}catch(Exception e){
					
				}
				return null;
			}

			@Override
			protected void onPostExecute(String strResult) {
				if (strResult != null){
					// A value of "1" stops here; any other value goes on to StartLive.
					if(PelmetraLib.getCgiVal(strResult, "MobileNotSupport=").equals("1")) { //mobile not support
						PelmetraLib.showToast(mContext, R.string.notSupport);
					}
					else {
						StartLive();
					}
				}
				else
					PelmetraLib.showToast(mContext, R.string.loginFail);
			}
		}

	
	/*==================================================================================
	  AsyncTask: LiveLoginTask
	==================================================================================*/
	private class LiveLoginTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			// Mode 3 for NVR, 2 for DVR-793C, otherwise 1; ParaMode stays empty and ServerId stays
			// 97 for a plain device.
			int ChMode = 0;
			if(IsNVR)
				ChMode = 3;
			else if(Dvr793Flag)
				ChMode = 2;
			else
				ChMode = 1;

			String ParaMode = "";
			if(IsNVR)
				ParaMode = "1,2,3,4";
			else if(Dvr793Flag)
				ParaMode = "1,2,3,4"; // for DVR-793C
			
			int ServerId = 97;
			if(IsNVR)
				ServerId = 98;

			// Runs in doInBackground, off the UI thread; only a return value of 1 counts as a
			// successful login.
			int iRet =  mLiveLib.Login(mChannelNo, VideoUser, VideoPass, url, ParaMode, ChMode, ServerId);
			Log.d(TAG, "mLiveLib.Login(" + mChannelNo + ", " + url + ") => " + iRet);
			LoginOkFlag = (iRet==1) ? true : false; 
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) { 
			// Runs on the UI thread after doInBackground has set LoginOkFlag.
			if (LoginOkFlag) { // login success
				PelmetraLib.showToast(mContext, "Live Login OK!!");
			}
			else { // login fail
				PelmetraLib.showToast(mContext, R.string.loginFail);
			}
		}
	}
	
	/*==================================================================================
	  AsyncTask: LogoutLivecTask
	==================================================================================*/
	private class LogoutLivecTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			// The AsyncTask returns at once while this separate thread carries the logout
			// sequence.
			new Thread(new Runnable() {
				public void run() {				
					try {
						// Keeps waiting as long as no stream event has changed mMsg from 255.
						while(mMsg == 255)
							Thread.sleep(10);
		
						// Logout is posted to LiveLogoutHandler so it runs on that handler's
						// Looper thread rather than on this worker.
						Message message = new Message();
						message.what = 1;
						LiveLogoutHandler.sendMessage(message);
						
						// Waits for the logout event, which _ShowErrorCBLog stores in mMsg.
						while(mMsg != AVC_CALLBACK_LOGOUT)
							Thread.sleep(20);
						
						Thread.sleep(500);
						
						message = new Message();
						message.what = 2;
						LiveLogoutHandler.sendMessage(message);
				    } catch(Exception e)
				    {	
				    	e.getStackTrace();
				    }
				}
			}).start();
			return null;			
		}
	}

	/*==================================================================================
	  Handler: LiveLogoutHandler
	==================================================================================*/
	Handler LiveLogoutHandler = new Handler()
	{
		// what 1 requests Logout; any other value clears the login flag, calls Exit and drops the
		// static stream buffers and the int view.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					mLiveLib.Logout(mChannelNo, ManualFreeFlag);
					Log.w(TAG, "K111 => onDestroy() mMsg=" + mMsg);
					break;
				default:
					LoginOkFlag = false;
					Log.i(TAG, "K222 => onDestroy() mMsg=" + mMsg);
					mLiveLib.Exit();
					bitstreamBuf = null;
					audiostreamBuf = null;
					intBuffer = null;
					break;
			}
			super.handleMessage(msg);
		}		
	};
	
	/*==================================================================================
	  Handler: myMessageHandler
	==================================================================================*/
	Handler myMessageHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// A relogin event starts a fresh LiveLoginTask with the same channel, URL and
				// credentials.
				case AVC_CALLBACK_RELOGIN:
					PelmetraLib.showToast(mContext, "RELOGIN");
					LiveLogin();
				break;
			case AVC_CALLBACK_RELOGIN_FAIL:
				PelmetraLib.showToast(mContext, "RELOGIN_FAIL");
				break;
			case AVC_CALLBACK_AVOPTION:
				PelmetraLib.showToast(mContext, "AVOPTION");
				break;
			case AVC_CALLBACK_LOGIN_FAIL: // login fail
				LoginOkFlag = false;
				PelmetraLib.showToast(mContext, R.string.loginFail);
				// Makes the later Logout call from setDestroy pass 1 instead of 0.
				ManualFreeFlag = 1;
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/*==================================================================================
	  Handler: reInitDecodeHandler
	==================================================================================*/
	Handler reInitDecodeHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			// Later resizes tear down and re-create the decoder before allocating bitmaps at the
			// new size.
			if(DecoderFirstTime){ // first time initial decoder
				DecoderFirstTime = false;
				ResizeImage();
			}
			else{
				deinitDecoder(); 
				int iRtn = initDecoder();
				if (iRtn == 1) {
					ResizeImage();
				} else {
					PelmetraLib.showToast(mContext, "Initial Decoder failed!");
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/*==================================================================================
	  Method: Construction 
	==================================================================================*/
	public HD_LiveLogin(int ChannelNo, Context context, String uri, String user, String pass){
		Log.i(TAG, "In Push_Task");
		mChannelNo = ChannelNo;
		// The cast requires an HD_DeviceList, which also receives decoded frames through
		// _UpdateImage.
		mContext = (HD_DeviceList)context; 
		
		VideoIpPort = uri;
		VideoUser = user; 
		VideoPass = pass;
		VideoAuth = Base64Coder.encodeString(VideoUser + ":" + VideoPass);
		Log.i(TAG, "Go LoginTask()");
		loginTask = new LoginTask();	
		// Starting LoginTask here sets off the whole chain: HTTP check, StartLive, decoder init,
		// then live login.
		loginTask.execute(0);
	}
	
	private void StartLive(){
		try {
			Log.d(TAG, "[" + mChannelNo + "]  mLiveLib = " + mLiveLib);
			if (mLiveLib == null) {
				// The bitstream buffer holds 640*480 = 307200 bytes and the audio buffer 8192;
				// both are direct so the live library can read them.
				final int MaxFrameSizeLimit = 640*480;
				
				bitstreamBuf = ByteBuffer.allocateDirect(MaxFrameSizeLimit);
				audiostreamBuf = ByteBuffer.allocateDirect(8192);
				mLiveLib = new LiveJNILib(mContext, true, IsNVR);
														/*===== init live-library =====*/
				mLiveLib.Init(bitstreamBuf, audiostreamBuf);
				Log.d(TAG, "[" + mChannelNo + "]  mLiveLib.Init()... OK!");
				// A non-numeric preference throws NumberFormatException, caught below, which shows
				// a toast and skips the live login.
				int cacheTime = Integer.parseInt(PelmetraLib.pref_stream_cache);
				mLiveLib.SetCache(cacheTime);
			}
		} catch (OutOfMemoryError oom){
			PelmetraLib.showToast(mContext, "Out of Memory Error!");
			return;
		} catch (Exception e) {
			PelmetraLib.showToast(mContext, "Initial Live-component failed! e=\n" + e.toString());
			return;
		}
		//------------------------------------------------------------------------	
		url = "rtsp://" + VideoIpPort + "/live/" + VideoFormat + "_mobile";
		
		// The live login only starts once the decoder reports 1.
		int iRtn = initDecoder();
		if (iRtn==1) {
			LiveLogin();
		} else {
			PelmetraLib.showToast(mContext, "Initial Decoder failed!");
		}
	}
	
	private int initDecoder(){
		int nRtn = 0;
		try {
			// The decoder object is made once and shared; only its type and slot change on each
			// call.
			if (mDecoderLib == null) {
				mDecoderLib = new DecoderJNILib(mContext);
				mDecoderLib.nPixelFormat = 4; // 0: RGBA 1: RGB 2: RGB_565 4: ARGB_8888
				mDecoderLib.bPostProcess = 0x10;  // 0x01: only post process for odd line, 0x10: only for deblock, 0x11 for both
			}
			/*===== setting decoder type =====*/
			if (VideoFormat.equals("mpeg4")) {
				mDecoderLib.nDecoderType = 1; // 1: mpeg4
			} else {
				mDecoderLib.nDecoderType = 2; // 2: h264
			}
			nRtn = mDecoderLib.DecoderInit(mChannelNo - 1);
		} catch (RuntimeException re) {
			PelmetraLib.showToast(mContext, "initDecoder()   RuntimeException=" + re.toString());
		} catch (Exception e) {
			PelmetraLib.showToast(mContext, "initDecoder()   Exception=" + e.toString());
		}
		// Stays 0 when an exception was caught; otherwise it is whatever DecoderInit returned.
		return nRtn;
	}
	
	private void LiveLogin() {
		liveLoginTask = new LiveLoginTask();
		liveLoginTask.execute(0);
	}
	
	/**
	 * Starts the logout sequence; the caller does not wait for it to finish.
	 */
	public void setDestroy(){
		logoutLivecTask = new LogoutLivecTask();		
		logoutLivecTask.execute(0);
	}
	
	/**
	 * Posting through myMessageHandler moves toasts and relogin onto the handler's Looper thread.
	 */
	public void showErrorCBLog(int ERROR_INDEX) {
		Message message = new Message();
		message.what = ERROR_INDEX;
		myMessageHandler.sendMessage(message);
	}
	
	/**
	 * Every event except STREAMEND updates mMsg; LOGIN_OK produces no UI message, the four listed
	 * events go to the handler, and anything else is only logged.
	 */
	public void _ShowErrorCBLog(int channel, int iMsg, int iResponseCode)
	{
		if(iMsg != AVC_CALLBACK_STREAMEND) mMsg = iMsg;
		if(iMsg != AVC_CALLBACK_LOGIN_OK){
			if(iMsg == AVC_CALLBACK_LOGIN_FAIL)
				showErrorCBLog(AVC_CALLBACK_LOGIN_FAIL);
			else if(iMsg == AVC_CALLBACK_RELOGIN)
				showErrorCBLog(AVC_CALLBACK_RELOGIN);
			else if(iMsg == AVC_CALLBACK_AVOPTION)
				showErrorCBLog(AVC_CALLBACK_AVOPTION);
			else if(iMsg == AVC_CALLBACK_RELOGIN_FAIL) 
				showErrorCBLog(AVC_CALLBACK_RELOGIN_FAIL);
			else
				Log.i("Live","LLL GetErrorCB iMsg = "+iMsg + ", iResponseCode = "+iResponseCode);
		}
	}
	
	/**
	 * Lets a caller see whether bitmaps are being rebuilt and frames are being dropped.
	 */
	public boolean  _GetInResizeImage()
	{
		return InResizeImage;
	}

	public void _ResizeImage(int channel)
	{
		// The flag is set before posting, so frames arriving before the handler runs are skipped.
		InResizeImage = true;
		reInitDecodeHandler.sendEmptyMessage(0);
	}
	
	private void ResizeImage()
	{
		try {
			if(IsNVR){
				// Six bitmaps for NVR, four for DVR-793C, otherwise one, each sized from the live
				// library's current width and height.
				for(int i=0; i < 6; i++)
					bitmapNVR[i] = Bitmap.createBitmap(mLiveLib.width, mLiveLib.height, Bitmap.Config.ARGB_8888); 
			}
			else if(Dvr793Flag){
				for(int i=0; i < 4; i++)
					bitmap793[i] = Bitmap.createBitmap(mLiveLib.width, mLiveLib.height, Bitmap.Config.ARGB_8888);
			}
			else
				bitmap = Bitmap.createBitmap(mLiveLib.width, mLiveLib.height, Bitmap.Config.ARGB_8888); // width and height -->bitmap

			// Cleared only on success; after an exception the flag stays true and frames keep
			// being dropped until a later resize succeeds.
			InResizeImage = false;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "_ResizeImage => Illegal argument exception.");
		}catch (OutOfMemoryError e) {
			Log.e(TAG, "_ResizeImage => Out of memory error :(");
		}
	}
	
	/**
	 * Frees the same number of slots the mode uses: six, four, or just the slot of mChannelNo - 1.
	 */
	private void deinitDecoder(){
		if (mDecoderLib != null) {
				try {
					if(IsNVR){
						for(int i = 0 ; i < 6; i++)
							mDecoderLib.DecoderDeinit(i);
					}
					else if(Dvr793Flag){
						for(int i = 0 ; i < 4; i++)
							mDecoderLib.DecoderDeinit(i);
					}					
					else
						mDecoderLib.DecoderDeinit(mChannelNo - 1);
				} catch (Exception e) { 
				}
		}
	}
	
	public void _VideoStreamImage(int channel){
		Log.i(TAG,"_VideoStreamImage => channel = " + channel);
		int c = channel-1;

		// Frames are skipped while bitmaps are being rebuilt, since they may not match the new
		// size yet.
		if(InResizeImage==true){
			Log.i(TAG,"_VideoStreamImage("+channel+") => InResizeImage = "+InResizeImage+ " return!");
			return; 
		}
		
		//-------------- for video --------------
		int ImageWidth = mLiveLib.width;
		int ImageHeight = mLiveLib.height;
		// With imageMode 1 the flag becomes 0x10|0x01|0x04 = 0x15, with imageMode 3 it becomes
		// 0x11, otherwise it stays 0x10.
		byte bProcessFlag = 0x10; // 0x01: only post process for odd line, 0x10: only for deblock, 0x11 for both
		if (mLiveLib.imageMode == 1) { // 1: only for odd line (1/2)
			bProcessFlag |= 0x01 | 0x04;
		} else if (mLiveLib.imageMode == 3) { //  3: only for odd pixel (1/4)
			bProcessFlag |= 0x01;
		}
		mDecoderLib.nOutImageWidth = ImageWidth;
		mDecoderLib.nOutImageHeight = ImageHeight;
		mDecoderLib.bPostProcess = bProcessFlag;
		//-----------------------------------------

			buffer_decodedimage = mDecoderLib.DecoderDecode(c, bitstreamBuf, mLiveLib.buflen);
			if (buffer_decodedimage != null) {
				// Rewinding first makes the int view start at the first pixel, and
				// copyPixelsFromBuffer fills the single-channel bitmap field.
				buffer_decodedimage.position(0);
				intBuffer = buffer_decodedimage.asIntBuffer();
				bitmap.copyPixelsFromBuffer(intBuffer);
				mContext._UpdateImage(channel, bitmap);
			}
			// Static counter, incremented on every call that gets past the resize check, whether
			// or not a frame decoded.
			cnt++;
	}

}
