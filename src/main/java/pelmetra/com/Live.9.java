package pelmetra.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import push.plus.pelmetra.com.LiveJNILib;

public class Live extends Activity implements TypeDefine, TypeDefineAVC{

	private Button btnPtzZoomIn, btnPtzZoomOut, btnPtzShowPreset, btnPtzAutoPan, btnPtzDPTZ;
	public static boolean[] myPtzPan, myPtzTilt, myPtzZoom, myPtzDPTZ, myPtzDPTZOn;
	private void setRecord(){
		showBBarCmdAnimation();
		setRecordTask = new SetRecordTask();
		// The command is sent off the UI thread. Each call makes a new task, because an AsyncTask
		// can run only once.
		setRecordTask.execute(0);
	}
	private void setPrivacy(){
		showBBarCmdAnimation();
		setPrivacyTask = new SetPrivacyTask();
		setPrivacyTask.execute(0);
	}
	
	private void showDPTZ_Btns(int CH){
		// CH is 1-based. Nothing changes for a channel without DPTZ.
		if(myPtzDPTZ[CH-1]){
			boolean En = myPtzDPTZOn[CH-1];
			if(btnPtzZoomIn!=null){
				btnPtzZoomIn.setBackgroundResource(En ? R.drawable.bbar_zoom_in : R.drawable.bbar_zoom_in_e );
				btnPtzZoomIn.setVisibility(View.VISIBLE);
				btnPtzZoomIn.setEnabled(En);
			}
			
			if(btnPtzZoomOut!=null){
				btnPtzZoomOut.setBackgroundResource(En ? R.drawable.bbar_zoom_out : R.drawable.bbar_zoom_out_e );
				btnPtzZoomOut.setVisibility(View.VISIBLE);
				btnPtzZoomOut.setEnabled(En);
			}
			
			if(btnPtzShowPreset!=null){
				btnPtzShowPreset.setBackgroundResource(En ? R.drawable.bbar_show_preset : R.drawable.bbar_show_preset_e );
				btnPtzShowPreset.setVisibility(View.VISIBLE);
				btnPtzShowPreset.setEnabled(En);
			}
			
			if(btnPtzAutoPan!=null){
				btnPtzAutoPan.setBackgroundResource(En ? R.drawable.bbar_autopan : R.drawable.bbar_autopan_e );
				btnPtzAutoPan.setVisibility(View.VISIBLE);
				btnPtzAutoPan.setEnabled(En);
			}
			
			// The zoom, preset and auto-pan buttons stay visible while DPTZ is off, but they are
			// disabled and use the "_e" drawables.
			btnPtzDPTZ.setBackgroundResource(En ? R.drawable.bbar_dptz_on : R.drawable.bbar_dptz_off );
			
			// Pan, tilt and zoom follow the channel's DPTZ on state.
			myPtzPan[CH-1] = En;
			myPtzTilt[CH-1] = En;
			myPtzZoom[CH-1] = En;
		}
	}
	private GetFaceDetectTask getFaceDetectTask;
	private void setFaceDetect(){
		showBBarCmdAnimation();
		getFaceDetectTask = new GetFaceDetectTask();
		getFaceDetectTask.execute(0);
	}
	private SetIRControlTask setIRControlTask;
	private void setIRControl(){
		showBBarCmdAnimation();
		setIRControlTask = new SetIRControlTask();
		setIRControlTask.execute(CurrentCH);
	}
	private void setAlarmOut(){
		showBBarCmdAnimation();
		setAlarmOutTask = new SetAlarmOutTask();
		setAlarmOutTask.execute(CurrentCH);
	}
	
	private ImageView ivZoomInMore,ivZoomOutMore;
	private LinearLayout llZoomInMore,llZoomOutMore;
	Handler hideZoomInMoreIconHandler = new Handler() {  
        public void handleMessage(Message msg) {   
        	ivZoomInMore.setVisibility(View.GONE);
            super.handleMessage(msg);   
        }        
    };
    Handler hideZoomOutMoreIconHandler = new Handler() {  
        public void handleMessage(Message msg) {   
        	ivZoomOutMore.setVisibility(View.GONE);
            super.handleMessage(msg);   
        }        
    };
    private void showZoomInMoreIcon(){    	
		// Puts the icon 42 px left of and 38 px above the rect centre. The default 320x240 rect
		// gives padding (118, 82).
		llZoomInMore.setPadding((int)rectf.centerX() -42, (int)rectf.centerY() -38, 0, 0);
    	ivZoomInMore.setVisibility(View.VISIBLE);
    	// The hide goes through the handler so that the view is changed on the thread that owns
    	// it.
    	new Thread(new Runnable(){
			public void run(){
				try { 
					Thread.sleep(2000);
					hideZoomInMoreIconHandler.sendEmptyMessage(0);
				}
				catch (Exception ex){}
			}
		}).start();
    }
    private void showZoomOutMoreIcon(){    	
		llZoomOutMore.setPadding((int)rectf.centerX() -42, (int)rectf.centerY() -38, 0, 0);
    	ivZoomOutMore.setVisibility(View.VISIBLE);
    	new Thread(new Runnable(){
			public void run(){
				try { 
					Thread.sleep(2000);
					hideZoomOutMoreIconHandler.sendEmptyMessage(0);
				}
				catch (Exception ex){}
			}
		}).start();
    }
	
    private int ZoomMaxAnimationIndex = 0;
    private void showZoomMaxAnimation(){
    	new Thread(new Runnable(){
			public void run(){
				try { 
					// Sends one tick per second while the index is below 7. This method never
					// advances the index; it only resets it to 0 when the loop ends.
					while(ZoomMaxAnimationIndex < 7){
						showZoomMaxAnimationHandler.sendEmptyMessage(0);
						Thread.sleep(1000);									
					}
					ZoomMaxAnimationIndex=0;
				}
				catch (Exception ex){}
			}
		}).start();
    }
    
	private ImageView ivZoomMoveLeftUp,ivZoomMoveRightUp,ivZoomMoveLeftDown,ivZoomMoveRightDown,ivZoomMoveUp,ivZoomMoveDown,ivZoomMoveLeft,ivZoomMoveRight;
	private LinearLayout llZoomMoveLeftUp,llZoomMoveRightUp,llZoomMoveLeftDown,llZoomMoveRightDown,llZoomMoveDown,llZoomMoveUp,llZoomMoveLeft,llZoomMoveRight;
    /**
     * Shows the direction icon, then hides it 3 s later. The command id travels in Message.what to
     * both handlers.
     */
    private void showPtzMoveAnimation(int CmdId){
    	final int cmdId = CmdId;
    	new Thread(new Runnable(){
			public void run(){
				try {
					Message m = new Message();
					m.what=cmdId;
					showPtzMoveAnimationHandler.sendMessage(m);
					Thread.sleep(3000);								
					Message n = new Message();
					n.what=cmdId;
					hidePtzMoveAnimationHandler.sendMessage(n);
				}
				catch (Exception ex){}
			}
		}).start();
    }
    Handler showPtzMoveAnimationHandler = new Handler() {  
        public void handleMessage(Message msg) {  
        	showPtzMoveIcon(msg.what);
            super.handleMessage(msg);   
        }        
    };
    Handler hidePtzMoveAnimationHandler = new Handler() {  
        public void handleMessage(Message msg) {  
        	hidePtzMoveIcon(msg.what);
            super.handleMessage(msg);   
        }        
    };
    // 20..27: PTZ move directions (left-up, right-up, left-down, right-down, left, right, up, down)
    private void showPtzMoveIcon(int ZoomPtzMoveAnimationIndex){
    	// s is the inset from the image edge and S is the icon size. T and L centre the icon on
    	// each axis. For the default 320x240 rect, T=(240-40)/2=100 and L=(320-40)/2=140.
    	int s =4;
    	int S =40;
    	int T = ((int)(rectf.bottom-rectf.top)-S)/2;
    	int L = ((int)(rectf.right-rectf.left)-S)/2;
    	// Codes outside 20..27 only get logged.
    	switch (ZoomPtzMoveAnimationIndex){
	        case 20:
	        	llZoomMoveLeftUp.setPadding((int)rectf.left +s, (int)rectf.top +s, 0, 0);
				ivZoomMoveLeftUp.setVisibility(View.VISIBLE);	        	
	        	break;
	        case 21:
	        	llZoomMoveRightUp.setPadding((int)rectf.right -S, (int)rectf.top +s, 0, 0);
				ivZoomMoveRightUp.setVisibility(View.VISIBLE);
	        	break;
	        case 22:
	        	llZoomMoveLeftDown.setPadding((int)rectf.left +s, (int)rectf.bottom -S, 0, 0);
				ivZoomMoveLeftDown.setVisibility(View.VISIBLE);
	        	break;
	        case 23:
	        	llZoomMoveRightDown.setPadding((int)rectf.right -S, (int)rectf.bottom -S, 0, 0);
				ivZoomMoveRightDown.setVisibility(View.VISIBLE);
	        	break;
	        case 24:
	        	llZoomMoveLeft.setPadding((int)rectf.left +s, (int)rectf.top +T, 0, 0);
				ivZoomMoveLeft.setVisibility(View.VISIBLE);
	        	break;
	        case 25:
	        	llZoomMoveRight.setPadding((int)rectf.right -S, (int)rectf.top +T, 0, 0);
				ivZoomMoveRight.setVisibility(View.VISIBLE);
	        	break;
	        case 26:
	        	llZoomMoveUp.setPadding((int)rectf.left +L, (int)rectf.top +s, 0, 0);
				ivZoomMoveUp.setVisibility(View.VISIBLE);
	        	break;	            
	        case 27:
	        	llZoomMoveDown.setPadding((int)rectf.left +L, (int)rectf.bottom -S, 0, 0);
				ivZoomMoveDown.setVisibility(View.VISIBLE);
	        	break;	            
        }
    	
    	Log.d("Touch", "showPtzMoveIcon =>" + ZoomPtzMoveAnimationIndex);
    }
    private void hidePtzMoveIcon(int ZoomPtzMoveAnimationIndex){
    	switch (ZoomPtzMoveAnimationIndex){
	        case 20:
	        	ivZoomMoveLeftUp.setVisibility(View.GONE);
	        	break;
	        case 21:
	        	ivZoomMoveRightUp.setVisibility(View.GONE);
	        	break;
	        case 22:
	        	ivZoomMoveLeftDown.setVisibility(View.GONE);
	        	break;
	        case 23:
	        	ivZoomMoveRightDown.setVisibility(View.GONE);
	        	break;
	        case 24:
	        	ivZoomMoveLeft.setVisibility(View.GONE);
	        	break;
	        case 25:
	        	ivZoomMoveRight.setVisibility(View.GONE);
	        	break;
	        case 26:
	        	ivZoomMoveUp.setVisibility(View.GONE);
	        	break;	            
	        case 27:
	        	ivZoomMoveDown.setVisibility(View.GONE);
	        	break;	   	            
        }
    	Log.d("Touch", "hidePtzMoveIcon " + ZoomPtzMoveAnimationIndex);
    }
    
	/**
	 * Shows the focus icon after 0.5 s and hides it 2 s later. The hide also clears touchDownFlag.
	 */
	private void waitforCloseHotPointFocus(){
		new Thread(new Runnable(){
			public void run(){
				try {
					Thread.sleep(500);
					showHotPointIconHandler.sendEmptyMessage(0);
					Thread.sleep(2000);
					hideHotPointIconHandler.sendEmptyMessage(0);
				}
				catch (Exception ex){}
			}
		}).start();
	}
    Handler hideHotPointIconHandler = new Handler() {  
        public void handleMessage(Message msg) {   
        	ivHotPointFocus.setVisibility(View.GONE);
        	touchDownFlag = false;
            super.handleMessage(msg);   
        }        
    };
    private SetHotPointTask sethotpointtask;
    private void SetHotPoint(){	
    	sethotpointtask = new SetHotPointTask();
		sethotpointtask.execute(0);
    }
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	private LiveJNILib mLiveLib;
	private PollStreamingTask pollStreamingTask;
	private ByteBuffer bitstreamBuf, audiostreamBuf;
	private IntBuffer intBuffer;
	private boolean MicrophoneOn =false;
	private boolean PlayAudioFlag =false;
	private int showPtzPresetTimer = 0, showLedTimer = 0, showShutterTimer = 0;
	/**
	 * This is the default image rect until a real one is set. Icon positions are computed from it.
	 */
	private RectF rectf = new RectF(0, 0, 320, 240);
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	
	private ProgressDialog loadingDialog;	
	public static boolean AudioEnable, IsNVR=false, Dvr793Flag=false;
	
	private boolean DevInfoFlag=false, DvrCHFlag=false;
	private int CurrentCH = myChNum;
	private int tmpCurrentCut = 17;
	private boolean CutTouchToChFlag = false;

	private void PollStreaming(){
		pollStreamingTask = new PollStreamingTask();
		pollStreamingTask.execute(0);		
	}
	private void LoginErrorHandle(int title, String alarmStr){
		if(!isFinishing()){
			// The dialog cannot be cancelled, so OK is the only way out, and it finishes the
			// activity.
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(title)
			.setMessage(alarmStr)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FinishLive();
				}
			})
			.show();
		}else
			Log("ZZZZZZZZZZZZZZZZ LoginErrorHandle is not finishing.");
	}
	private void Log(String s){
		System.out.println(s);
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	private PointF start = new PointF();
	private Vibrator mVibrator;
	private static boolean VibratorSupportFlag=false;
	private void touchDwonResponse(){
		// Vibrates for 20 ms, and only when the device supports it.
		if(VibratorSupportFlag)
			mVibrator.vibrate(20);
	}	
	
	
	///////////////////////////////////////////////////////////////////////////////////////////
	private SetPrivacyTask setPrivacyTask;
	private SetRecordTask setRecordTask;
	private SetAlarmOutTask setAlarmOutTask;
	private LogoutLivecTask logoutLivecTask;
	//////////////////////////////////////////////////////////////////////////////////////////
	private boolean LoginOkFlag=false;
	/**
	 * 255 means no live message has arrived yet. LogoutLivecTask waits on this value before it
	 * sends anything.
	 */
	private int mMsg = 255;
	/**
	 * Logout runs on its own thread. It waits while mMsg is still 255, sends message 1, waits for
	 * -6, pauses half a second, then sends message 2. Both waits poll with no timeout.
	 */
	private class LogoutLivecTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer...params){
			new Thread(new Runnable(){
				public void run(){
					try { 
						// wait until the first live message has arrived
						while(mMsg == 255)
							Thread.sleep(10);
						
						Message m=new Message();
						m.what=1;
						LiveLogoutHandler.sendMessage(m);	
						
						// wait for the exit message (-6)
						while(mMsg != -6)
							Thread.sleep(20);
						
						Thread.sleep(500);
						
						Message n=new Message();
						n.what=2;
						LiveLogoutHandler.sendMessage(n);	
					}
					catch (Exception e) { e.getStackTrace(); }
				}
			}).start();
			
			return null;
		}
	}
	
	private void FinishLive(){
		// Cleared so that onStop does not register the notification-bar return.
		HomeButtonFlag = false;
		MobileAdvance.isKeepAlive =false;
				
		// Buffers are dropped before the native library exits.
		bitstreamBuf = null;
		audiostreamBuf = null;
		intBuffer = null;
		
		if(mLiveLib!=null) mLiveLib.Exit();
		
		Log.e("Live", "FinishLive()...");
		finish();
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onStart(){	
		if(PelmetraLib.ClearNotifyBarFlag)
			PelmetraLib.ClearNotifyBarItem(Live.this);
		super.onStart();
	}
	
	@Override
	protected void onPause(){	
		super.onPause();		
	}
	
	@Override
	protected void onStop(){
		// HomeButtonFlag is false only after FinishLive or a final back press. In any other stop,
		// the notification bar is set to bring the user back here.
		if(HomeButtonFlag)
			PelmetraLib.SetOnNotifyBarClickToGoBack(Live.this);
		super.onStop();		
	}
	
	@Override
	public void onBackPressed(){
		
		// Each branch closes one open overlay and leaves HomeButtonFlag true. Only when nothing is
		// open is the flag cleared and the activity left.
		HomeButtonFlag = true;
		if(showPtzPresetTimer>0){
			showPtzPresetTimer =0;
		}else if(showLedTimer>0){
			showLedTimer=0;
		}else if(showShutterTimer>0){
			showShutterTimer=0;			
		}else if(DevInfoFlag){
			clickDevInfo();
		}else if(DvrCHFlag){
			clickDvrCH();	
		}else if(CutTouchToChFlag){
			CutTouchToChFlag = false;
			setDVRCH(tmpCurrentCut);
		}else if(MicrophoneOn){
			setMicrophone();
		}else{
			HomeButtonFlag = false;
			super.onBackPressed();
		}
	}
	
	@Override
	public void onDestroy(){	
		loadingDialog.dismiss();
		loadingDialog = null;
		
		PollStreamingFlag = false;
				
		// After a login, teardown is left to the logout sequence. Without a login, all decoders
		// are released and the library exits here.
		if(LoginOkFlag){
			logoutLivecTask = new LogoutLivecTask();
			logoutLivecTask.execute(0);
			super.onDestroy();
		}else{
			Log.i("Live","000 => onDestroy() mMsg=" + mMsg);
			
			deinitDecoder(false);
			
			PlayAudioFlag=false;
			
			if(mLiveLib != null) mLiveLib.Exit();
			
			super.onDestroy();
		}
	}
	
	private boolean HomeButtonFlag=true;
	private boolean PollStreamingFlag=false;
	
	/**
	 * Re_Init on an NVR releases only the current sub-channel's decoder. Otherwise NVR slots 0..5,
	 * 793 slots 0..3, or slot 0 alone are released.
	 */
	private void deinitDecoder(boolean Re_Init){
		if(mDecoderLib!=null){
			try{
				if(IsNVR){
					if(Re_Init){
						int ret = mDecoderLib.DecoderDeinit(mLiveLib.subChannel-1);
						Log.d("Decode", "Live deinitDecoder() mDecoderLib.DecoderDeinit("+(mLiveLib.subChannel-1)+") -> "+ret);
					}else{
						for(int i=0; i<6; i++){
							int ret = mDecoderLib.DecoderDeinit(i);
							Log.i("Decode", "Live deinitDecoder() mDecoderLib.DecoderDeinit("+i+") -> "+ret);
						}
					}
				}else if(Dvr793Flag){
					for(int i=0;i<4;i++)
						mDecoderLib.DecoderDeinit(i);
				}else{
					mDecoderLib.DecoderDeinit(0);
				}					
				
			}catch(RuntimeException e){
				PelmetraLib.ELog(this,"deinitDecoder()", e);
			}catch(Exception e){
				PelmetraLib.ELog(this,"deinitDecoder()", e);
			}
		}
	}
	
	/**
	 * ERROR_INDEX is used directly as the message code, so it has to stay clear of 1000-1009, 2001
	 * and 2002.
	 */
	public void showErrorCBLog(int ERROR_INDEX){
		Message message = new Message();
		message.what = ERROR_INDEX;
		myMessageHandler.sendMessage(message);
	}
	private void hideLoadingDialog(){
		Message message = new Message();
		message.what = 1005;
		myMessageHandler.sendMessage(message);
	}
	private void showSubChannel(){
		Message message = new Message();
		message.what = 1002;
		myMessageHandler.sendMessage(message);
	}
	private void showLiveInfo(){
		Message message = new Message();
		message.what = 1000;
		myMessageHandler.sendMessage(message);
	}
	private void showCamOSD(){
		Message message = new Message();
		message.what = 1006;
		myMessageHandler.sendMessage(message);
	}
	private void showSnapshotOK(){
		Message message = new Message();
		message.what = 2001;
		myMessageHandler.sendMessage(message);
	}
	private void showSnapshotFail(){
		Message message = new Message();
		message.what = 2002;
		myMessageHandler.sendMessage(message);
	}
	private void GetFrameRate(){
		Message message = new Message();
		message.what = 1001;
		myMessageHandler.sendMessage(message);
	}
	private void hideWebViewAD(){
		Message message = new Message();
		message.what = 1009;
		myMessageHandler.sendMessage(message);
	}
	private void showMuteBotton(){
		Message message = new Message();
		message.what = 1007;
		myMessageHandler.sendMessage(message);
	}
	
	private void showRecordBtnIcon(){
		Message message = new Message();
		message.what = 1008;
		myMessageHandler.sendMessage(message);
	}
	
	private int getQualityStr(){
		// 0, 1 and 2 map to best, high and normal. Any other value, negatives included, gives
		// basic.
		switch(mLiveLib.quality){
			case 	0:		return R.string.qualityBest;
			case 	1:		return R.string.qualityHigh;
			case 	2:		return R.string.qualityNormal;
			default:return R.string.qualityBasic;
		}
	}
	private int getAudioStr(){
		return AudioEnable ? R.string.audioOn : R.string.audioOff;
	}
	
	// ResizeImage
	public void _ResizeImage(int channel){
		if(IsNVR){
			int c = mLiveLib.subChannel-1;
			// Only the NVR tracks resize state and size per channel. Other devices share one flag
			// and take their size from mLiveLib.
			InNvrResizeImage[c] = true;
			LibBmpWidth[c] = mLiveLib.width;
			LibBmpHeight[c] = mLiveLib.height;
		}else
			InResizeImage = true;
		
		reInitDecodeHandler.sendEmptyMessage(mLiveLib.subChannel);
	}
	
	/**
	 * If createBitmap throws, the resize flag is never cleared, so _GetInResizeImage keeps
	 * returning true for that channel. ARGB_8888 takes 4 bytes per pixel, so 640x480 is 1,228,800
	 * bytes, and the four bitmaps on a 793 need four times that.
	 */
	private void ResizeImage(int chId){
		try{
			if(IsNVR){
				bitmapNVR[chId] = Bitmap.createBitmap(
						LibBmpWidth[chId], 
						LibBmpHeight[chId], 
						Bitmap.Config.ARGB_8888);
				
				Log.d("Decode", "Live.ResizeImage() => bitmapNVR["+chId+"] = Bitmap.createBitmap("+LibBmpWidth[chId]+", "+LibBmpHeight[chId]+")");
				
				InNvrResizeImage[chId] = false;
			}else if(Dvr793Flag){
				for(int i=0;i<4;i++)
					bitmap793[i] = Bitmap.createBitmap(
							mLiveLib.width, 
							mLiveLib.height, 
							Bitmap.Config.ARGB_8888);
			}else{
				bitmap = Bitmap.createBitmap(
						mLiveLib.width, 
						mLiveLib.height, 
						Bitmap.Config.ARGB_8888);				

			}
			
			// An NVR clears its per-channel flag above, so only the shared flag is cleared here.
			if(!IsNVR){
				InResizeImage = false;
				Log.v("SV", "Live.ResizeImage() => InResizeImage = " + InResizeImage);
			}
			
		}catch(IllegalArgumentException e){
			Log.e("Live", "Live.ResizeImage ["+chId+"] => Illegal argument exception.");	
		}catch(OutOfMemoryError e){
			Log.e("Live", "Live.ResizeImage ["+chId+"] => Out of memory error :(");
	      	e.printStackTrace();
		}catch(Exception e){
			PelmetraLib.ELog(this,"ResizeImage("+chId+")", e);	   
		}
	}
	
	/**
	 * For anything other than an NVR, chId is ignored and the single shared flag is returned.
	 */
	public boolean _GetInResizeImage(int chId){
		return IsNVR ? InNvrResizeImage[chId]: InResizeImage;
	}
}
