package pelmetra.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;

public class Live extends Activity implements TypeDefine, TypeDefineAVC
{
	public static String VideoFormat, VideoTitle, VideoIpPort,
						VideoUser, VideoPass;
	public static boolean AudioEnable, HighResEnable;
	public static int TriggerChannel, SelectedIndex;
	
	public static boolean IsNVR = false, Dvr793Flag = false, IsDVR = true, IsCamPTZ = false,
						IsOldMpeg4Dvr = false, IsDVR_Solo = false, IsDVR_OSD = false, IsDVR_KPD = false;
	private static boolean PTZ_Support 	= true;
    public static int myAudioChNum 		= 0;
    public static String[]  myDvrProtocol;
    public static boolean[] myAudioList;
    
	// Audio Button
	private Button btnAudiCh1, btnAudiCh2, btnAudiCh3, btnAudiCh4, btnAudiCh5, btnAudiCh6;
	private Button btnPtzPreset1, btnPtzPreset2, btnPtzPreset3, btnPtzPreset4, btnPtzPreset5, btnPtzPreset6;
	private int CurrentAudioCH = 1;
	private RectF[] rectf793 = new RectF[4], rectfNVR = new RectF[6];
	/**
	 * Default single-view area of 320x240 until it is replaced.
	 */
	private RectF rectf = new RectF(0, 0, 320, 240);
    private PointF start = new PointF();

    private DecoderJNILib mDecoderLib;
    
    // Touch further process
	int mLeft = 0, mTop = 0;

    private LiveJNILib mLiveLib;

	private TableLayout tlStreamingInfo;
    private LinearLayout llHotPoint, llZoomMax, llZoomInMore, llZoomOutMore;
    private ImageView ivHotPointFocus, ivZoomInMore, ivZoomOutMore, ivZoomMaxAnimation, ivBBarCmdAnimation,
    				  ivZoomMoveLeftUp, ivZoomMoveRightUp, ivZoomMoveLeftDown, ivZoomMoveRightDown,
                      ivZoomMoveLeft, ivZoomMoveRight, ivZoomMoveUp, ivZoomMoveDown;
    private LinearLayout llZoomMoveLeftUp, llZoomMoveRightUp, llZoomMoveLeftDown, llZoomMoveRightDown,
                         llZoomMoveLeft, llZoomMoveRight, llZoomMoveUp, llZoomMoveDown;
    private boolean DevInfoFlag = false, DvrCHFlag = false, NVR_SingleCHFlag = false, Dvr793SingleCHFlag = false;
	private TableLayout tlDvrCHPanel;
	
	private LiveLoginTask liveLoginTask;

	private SetDvrChTask setdvrchtask;
	private CapabilityTask capabilityTask;

    private boolean GestureMove = false;
    private int  CurrentCH = myChNum, tmpCurrentCH = 1, tmpCurrentCut = 17;
    private int DvrSingleCH = 1;
    private boolean CutTouchToChFlag = false;
    private boolean HomeButtonFlag = true, touchDownFlag = false;

    private int NvrTryLoginInfoCnt = 5;
    private int BBarCmdAnimationIndex = 0;
    
	/**
	 * GONE rather than INVISIBLE, so hidden views take no layout space.
	 */
	private int getVisible(boolean IsVisible)
	{
		if(IsVisible)
			return View.VISIBLE;
		else
			return View.GONE;
	}
	
	/**
	 * StreamFormat 1 selects decoder type 2, 2 selects type 1, and anything else selects type 3.
	 * Returns 0 if an exception is thrown before DecoderInit returns.
	 */
	private int ReinitDecoder(int ChId, int StreamFormat)
	{
		int nRtn = 0;
		
		try
		{
			if(StreamFormat == 1)
			{
				mDecoderLib.nDecoderType = 2;
			}
			else if(StreamFormat == 2)
			{
				mDecoderLib.nDecoderType = 1;
			}
			else
			{
				mDecoderLib.nDecoderType = 3;
			}
			
			nRtn = mDecoderLib.DecoderInit(ChId);
		}
		catch(RuntimeException e)
		{
			PelmetraLib.ELog(Live.this, "ReinitDecoder("+ChId+")", e);
		}
		catch(Exception e)
		{
			PelmetraLib.ELog(Live.this, "ReinitDecoder("+ChId+")", e);
		}
				
		return nRtn;
	}

	private void LiveLogin()
	{
		liveLoginTask = new LiveLoginTask();
		liveLoginTask.execute(0);
	}

	private void clickDevInfo()
	{
		// The info table and the channel panel are never open together. Opening one calls the
		// other's toggle to close it. That call cannot recurse back, because the other flag is
		// already false by then.
		DevInfoFlag = !DevInfoFlag;
		if(DevInfoFlag)
		{
			tlStreamingInfo.setVisibility(View.VISIBLE);
			if(DvrCHFlag)
				clickDvrCH();
		}
		else
			tlStreamingInfo.setVisibility(View.GONE);
	}
	
	private void clickAdvance()
	{
		// MobileAdvance reads these static copies, so they are set before startActivity.
		MobileAdvance.VideoTitle  			= VideoTitle;
		MobileAdvance.VideoIpPort 			= VideoIpPort;
		MobileAdvance.VideoUser   			= VideoUser;
		MobileAdvance.VideoPass   			= VideoPass;
		MobileAdvance.AudioEnable 			= AudioEnable;
		MobileAdvance.HighResEnable 		= HighResEnable;
		MobileAdvance.TriggerChannel 		= TriggerChannel;
		MobileAdvance.SelectedIndex 		= SelectedIndex;
		MobileAdvance.isKeepAlive			= true;
		startActivity(new Intent(Live.this, MobileAdvance.class));
		// Set before finish() so any check of it during teardown already sees false.
		HomeButtonFlag						= false;
		finish();
	}
	
	private void clickDvrCH()
	{
		// Mirror of clickDevInfo: opening this panel closes the info table.
		DvrCHFlag = !DvrCHFlag;
		if(DvrCHFlag)
		{
			tlDvrCHPanel.setVisibility(View.VISIBLE);
			if(DevInfoFlag)
				clickDevInfo();
		}
		else
			tlDvrCHPanel.setVisibility(View.GONE);
	}
	
    /**
     * chId 1 to 16 selects a single channel. 20 is the NVR six-tile view and 17 the 793 four-tile
     * view. Any other id sends "video_ch=0" and is also handed to SetDvrChTask.
     */
    private void setDVRCH(int chId)
    {
    	touchDwonResponse();
    	tlDvrCHPanel.setVisibility(View.GONE);
    	DvrCHFlag = false;

    	Log.d("Live", "setDVRCH => " + chId);

    	// For these units CurrentCH takes chId before the cut check below, so that check sees the
    	// new id.
    	if( IsDVR_OSD || IsOldMpeg4Dvr )
			CurrentCH = chId;

    	if(chId <= 16)
    	{
    		// Leaving a multi-tile view for one channel: the cut id is saved in tmpCurrentCut so
    		// it can be returned to later.
    		if(CurrentCH > 16)
    		{
    			CutTouchToChFlag = true;
    			tmpCurrentCut = CurrentCH; 
    			
    			if(!Dvr793Flag && !IsNVR)
    				tmpCurrentCH = CurrentCH; 
    		}
    		
    		if(IsDVR_KPD || (IsOldMpeg4Dvr && VideoFormat.equals("mpeg4") && !IsDVR_Solo))
    		{
    			Log.i("Live", "setdvrchtask => " + chId);
    			setdvrchtask = new SetDvrChTask();
    			setdvrchtask.execute(chId);
    		}
    		else
    		{
    			Log.i("Touch", "Live.setDVRCH() SetParameter => " + chId);
                final String setDvrCh = "video_ch="+ chId;
                String SetParameters = setDvrCh;
                
                // On an NVR the audio switch rides in the same request, so chId 3 sends
                // "video_ch=3&audio_ch=3" in a single SetParameter call.
                if(IsNVR && AudioEnable && chId <= 16 && CurrentAudioCH != chId)
                {
                	SetParameters = SetParameters + "" +
                					"&audio_ch=" + chId;
                	
                	Log.i("Live", "ccc setAudioCH => " + chId);
                	CurrentAudioCH = chId;
                	updateAudioCH();
                }
                else
                	Log.e("Live", "ccc setAudioCH => " + chId + ", BUT CurrentAudioCH=" + CurrentAudioCH + ", AudioEnable=" + AudioEnable);
                
                mLiveLib.SetParameter(1, SetParameters);
    		}
    		
    		if(IsNVR)
        	{
        		NVR_SingleCHFlag = true;
        		DvrSingleCH = chId;
        		removeAllPtzBtns();
        		
        		getScreenOrientation();
        		// Resets the retry budget before each new CapabilityTask, so a channel change
        		// never inherits an exhausted count.
        		NvrTryLoginInfoCnt = 5;
        		capabilityTask = new CapabilityTask();
				capabilityTask.execute(0);
        	}
    		else if(Dvr793Flag)
    		{
    			Dvr793SingleCHFlag = true;
    			DvrSingleCH = chId;
    		}
    		
        	showBBarCmdAnimation();
    	}
        else if(IsNVR && chId == 20)
        {
        	Log.i("Live", "SetParameter => NVR_6_CUT");
        	final String setDvr6Ch = "video_ch=1 2 3 4 5 6";
        	mLiveLib.SetParameter(1, setDvr6Ch);
        	
        	removeAllPtzBtns();
        	
        	NVR_SingleCHFlag = false;
        	CutTouchToChFlag = false;
        	getScreenOrientation();
        }
    	else if(Dvr793Flag && chId == 17)
        {
        	Log.i("Live", "SetParameter => DVR_4_CUT");
        	final String setDvr4Ch = "video_ch=1 2 3 4";
        	mLiveLib.SetParameter(1, setDvr4Ch);

			Dvr793SingleCHFlag = false;
			CutTouchToChFlag = false;
        }
    	else
        {
        	Log.i("Live", "SetParameter => 0");
        	final String setDvrCh20 = "video_ch=0";
        	mLiveLib.SetParameter(1, setDvrCh20);

        	// tmpCurrentCH is set to 0 right after this check, so the next id sent through this
        	// branch always differs and always starts a task.
        	if(chId != tmpCurrentCH)
        	{
        		Log.d("Touch", "SetDvrChTask() => " + chId);
        		setdvrchtask = new SetDvrChTask();
    			setdvrchtask.execute(chId);
        	}

        	tmpCurrentCH	 = 0;
        	CutTouchToChFlag = false;
        }    	
    }

	private void setAudioCH(int chId)
	{
		touchDwonResponse();
    	tlDvrCHPanel.setVisibility(View.GONE);
    	DvrCHFlag = false;
    	
    	// Repeated taps on the channel already playing are ignored and only logged, so no
    	// redundant request is sent.
    	if(AudioEnable && chId <= 16 && CurrentAudioCH != chId)
    	{
    		Log.i("Live", "setAudioCH => " + chId);
    		CurrentAudioCH = chId;
    		updateAudioCH();
    		
            final String setAudioCh = "audio_ch="+ chId;
            mLiveLib.SetParameter(1, setAudioCh);
            
    		showBBarCmdAnimation();
    	}
    	else
    		Log.e("Live", "setAudioCH => " + chId + ", BUT CurrentAudioCH=" + CurrentAudioCH);
	}
	
	private void updateAudioCH()
	{
		try
		{
			// Only the first myAudioChNum buttons, at most six, are touched. "_s" marks the
			// selected channel. "_d" marks NVR channels whose myAudioList entry is false or whose
			// list is null.
			if(myAudioChNum >= 1)
			{
				if(CurrentAudioCH == 1)
					btnAudiCh1.setBackgroundResource(R.drawable.audio1_s);
				else
					if(IsNVR && (myAudioList == null || !myAudioList[0]))
						btnAudiCh1.setBackgroundResource(R.drawable.audio1_d);
					else
						btnAudiCh1.setBackgroundResource(R.drawable.audio1);
			}
			
			if(myAudioChNum >= 2)
			{
				if(CurrentAudioCH == 2)
					btnAudiCh2.setBackgroundResource(R.drawable.audio2_s);
				else
					if(IsNVR && (myAudioList == null || !myAudioList[1]))
						btnAudiCh2.setBackgroundResource(R.drawable.audio2_d);
					else
						btnAudiCh2.setBackgroundResource(R.drawable.audio2);
			}
			
			if(myAudioChNum >= 3)
			{
				if(CurrentAudioCH == 3)
					btnAudiCh3.setBackgroundResource(R.drawable.audio3_s);
				else
					if(IsNVR && (myAudioList == null || !myAudioList[2]))
						btnAudiCh3.setBackgroundResource(R.drawable.audio3_d);
					else
						btnAudiCh3.setBackgroundResource(R.drawable.audio3);
					
			}
			
			if(myAudioChNum >= 4)
			{
				if(CurrentAudioCH == 4)
					btnAudiCh4.setBackgroundResource(R.drawable.audio4_s);
				else
					if(IsNVR && (myAudioList == null || !myAudioList[3]))
						btnAudiCh4.setBackgroundResource(R.drawable.audio4_d);
					else
						btnAudiCh4.setBackgroundResource(R.drawable.audio4);
			}
			
			if(myAudioChNum >= 5)
			{
				if(CurrentAudioCH == 5)
					btnAudiCh5.setBackgroundResource(R.drawable.audio5_s);
				else
					if(IsNVR && (myAudioList == null || !myAudioList[4]))
						btnAudiCh5.setBackgroundResource(R.drawable.audio5_d);
					else
						btnAudiCh5.setBackgroundResource(R.drawable.audio5);
			}
			
			if(myAudioChNum >= 6)
			{
				if(CurrentAudioCH == 6)
					btnAudiCh6.setBackgroundResource(R.drawable.audio6_s);
				else
					if(IsNVR && (myAudioList == null || !myAudioList[5]))
						btnAudiCh6.setBackgroundResource(R.drawable.audio6_d);
					else
						btnAudiCh6.setBackgroundResource(R.drawable.audio6);
			}
		}
		catch(RuntimeException e)
		{
			PelmetraLib.ELog(Live.this, "updateAudioCH()", e);
		}
		catch(Exception e)
		{
			PelmetraLib.ELog(Live.this, "updateAudioCH()", e);
		}
	}

	private void initPtzControlPanel()
	{
		Log.i("NVR", " initPtzControlPanel() ");
		llHotPoint = (LinearLayout) findViewById(R.id.llHotPoint);
		llZoomMax  = (LinearLayout) findViewById(R.id.llZoomMax);
		llZoomInMore = (LinearLayout) findViewById(R.id.llZoomInMore);
		llZoomOutMore = (LinearLayout) findViewById(R.id.llZoomOutMore);
		
		// All six preset buttons share the same click, long-click and touch listeners. The
		// listeners must tell the buttons apart by the view they are given.
		btnPtzPreset1  = (Button) findViewById(R.id.btnPtzPreset1);
		btnPtzPreset1.setOnClickListener(clickPtzBtn);
		btnPtzPreset1.setOnLongClickListener(longClickPtzBtn);
		btnPtzPreset1.setOnTouchListener(touchPreset);		
		
		btnPtzPreset2  = (Button) findViewById(R.id.btnPtzPreset2);
		btnPtzPreset2.setOnClickListener(clickPtzBtn);
		btnPtzPreset2.setOnLongClickListener(longClickPtzBtn);
		btnPtzPreset2.setOnTouchListener(touchPreset);
		
		btnPtzPreset3  = (Button) findViewById(R.id.btnPtzPreset3);
		btnPtzPreset3.setOnClickListener(clickPtzBtn);
		btnPtzPreset3.setOnLongClickListener(longClickPtzBtn);
		btnPtzPreset3.setOnTouchListener(touchPreset);
		
		btnPtzPreset4  = (Button) findViewById(R.id.btnPtzPreset4);
		btnPtzPreset4.setOnClickListener(clickPtzBtn);
		btnPtzPreset4.setOnLongClickListener(longClickPtzBtn);
		btnPtzPreset4.setOnTouchListener(touchPreset);
		
		btnPtzPreset5  = (Button) findViewById(R.id.btnPtzPreset5);
		btnPtzPreset5.setOnClickListener(clickPtzBtn);
		btnPtzPreset5.setOnLongClickListener(longClickPtzBtn);
		btnPtzPreset5.setOnTouchListener(touchPreset);
		
		btnPtzPreset6  = (Button) findViewById(R.id.btnPtzPreset6);
		btnPtzPreset6.setOnClickListener(clickPtzBtn);
		btnPtzPreset6.setOnLongClickListener(longClickPtzBtn);
		btnPtzPreset6.setOnTouchListener(touchPreset);

		ivHotPointFocus  = (ImageView) findViewById(R.id.ivHotPointFocus);
		ivZoomInMore  = (ImageView) findViewById(R.id.ivZoomInMore);
		ivZoomOutMore  = (ImageView) findViewById(R.id.ivZoomOutMore);
		ivZoomMaxAnimation = (ImageView) findViewById(R.id.ivZoomMaxAnimation);
		ivBBarCmdAnimation = (ImageView) findViewById(R.id.ivBBarCmdAnimation);
		
		llZoomMoveLeftUp = (LinearLayout) findViewById(R.id.llZoomMoveLeftUp);
		ivZoomMoveLeftUp  = (ImageView) findViewById(R.id.ivZoomMoveLeftUp);
		llZoomMoveRightUp = (LinearLayout) findViewById(R.id.llZoomMoveRightUp);
		ivZoomMoveRightUp  = (ImageView) findViewById(R.id.ivZoomMoveRightUp);
		llZoomMoveLeftDown = (LinearLayout) findViewById(R.id.llZoomMoveLeftDown);
		ivZoomMoveLeftDown  = (ImageView) findViewById(R.id.ivZoomMoveLeftDown);
		llZoomMoveRightDown = (LinearLayout) findViewById(R.id.llZoomMoveRightDown);
		ivZoomMoveRightDown  = (ImageView) findViewById(R.id.ivZoomMoveRightDown);
		llZoomMoveLeft = (LinearLayout) findViewById(R.id.llZoomMoveLeft);
		ivZoomMoveLeft  = (ImageView) findViewById(R.id.ivZoomMoveLeft);
		llZoomMoveRight = (LinearLayout) findViewById(R.id.llZoomMoveRight);
		ivZoomMoveRight  = (ImageView) findViewById(R.id.ivZoomMoveRight);
		llZoomMoveUp = (LinearLayout) findViewById(R.id.llZoomMoveUp);
		ivZoomMoveUp  = (ImageView) findViewById(R.id.ivZoomMoveUp);
		llZoomMoveDown = (LinearLayout) findViewById(R.id.llZoomMoveDown);
		ivZoomMoveDown  = (ImageView) findViewById(R.id.ivZoomMoveDown);
		
		// The pan bar appears only when PTZ is supported and the camera reports PTZ.
		if(PTZ_Support && IsCamPTZ)
			showBbarPan(true);
	}

    private void showBBarCmdAnimation()
    {
    	new Thread(new Runnable()
        {
            public void run()
            {   
                try
				{     
    				// The loop ends only when BBarCmdAnimationIndex reaches 5, and this thread
    				// never changes it. The index is reset to 0 afterwards so the next call starts
    				// a fresh cycle.
    				while(BBarCmdAnimationIndex < 5)
    				{
    					showBBarCmdAnimationHandler.sendEmptyMessage(0);
    					Thread.sleep(500);
    				}
    				BBarCmdAnimationIndex = 0;
    				return;
				} catch (Exception e)
				{ }
           }
        }).start();
    	
    }
    
    private void GetBitmapLeftTop()
    {
    	// In tiled views the origin of the first tile is used. rectfNVR[0] or rectf793[0] must be
    	// assigned first, since the arrays start out holding null.
    	if(IsNVR && !NVR_SingleCHFlag)
    	{
    		mLeft 	= (int) rectfNVR[0].left;
    		mTop 	= (int) rectfNVR[0].top;	
    	}
    	else if(Dvr793Flag && !Dvr793SingleCHFlag)
    	{
    		mLeft 	= (int) rectf793[0].left;
    		mTop 	= (int) rectf793[0].top;	
    	}
    	else
    	{
    		mLeft = (int) rectf.left;
			mTop  = (int) rectf.top;
    	}
    }
    
    /**
     * Needs at least two pointers. Points (0,0) and (30,40) are 50 apart.
     */
    private float spacing(MotionEvent event)
    {
    	float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
    
    /**
     * Points (0,0) and (30,40) give a midpoint of (15,20).
     */
    private void midPoint(PointF point, MotionEvent event)
    {
    	float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    
    /**
     * Handler() binds to the Looper of the thread that builds the Activity, so setPtzCommand runs
     * there even when the message comes from a worker thread.
     */
    Handler stopPelcoCmdHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
        	setPtzCommand(PelmetraLib.PTZ_STOP);
        	super.handleMessage(msg);
      }
    };
    /**
     * Lets the Pelco stop thread clear GestureMove on the Handler's thread instead of its own.
     */
    Handler releaseMoveFlagHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
        	GestureMove = false;
        	super.handleMessage(msg);
      }
    };
    /**
     * directIndex 20 to 27 selects one of eight move directions. Any other value sends no move,
     * but the stop and flag handling below still run.
     */
    private void dropPTZ(final int directIndex)
    {
    	GestureMove = true;
    	
		switch(directIndex)
		{
			case 20:
				setPtzCommand(PelmetraLib.PTZ_MOVE_LEFT_UP);
				break;
				
			case 21:
				setPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT_UP);
				break;
				
			case 22:
				setPtzCommand(PelmetraLib.PTZ_MOVE_LEFT_DOWN);
				break;
				
			case 23:
				setPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT_DOWN);
				break;
				
			case 24:
				setPtzCommand(PelmetraLib.PTZ_MOVE_LEFT);
				break;

			case 25:
				setPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT);
				break;

			case 26:
				setPtzCommand(PelmetraLib.PTZ_MOVE_UP);
				break;

			case 27:
				setPtzCommand(PelmetraLib.PTZ_MOVE_DOWN);
				break;
		}

    	touchDownFlag = false;
		if(!IsDVR)
			GestureMove = false;
		else
		{
			// CurrentCH is 1-based, so it must lie between 1 and the length of myDvrProtocol here;
			// a value outside that range throws an index exception.
			final String myChProtocl = myDvrProtocol[CurrentCH - 1];
			// Only the "P-D" and "P-P" protocols get delayed stop commands. Every other protocol,
			// and every non-DVR device, clears GestureMove at once.
			if(myChProtocl.equals("P-D") || myChProtocl.equals("P-P"))
			{
				// Pelco: send stop twice, then release the gesture flag
				new Thread(new Runnable()
		        {
		            public void run()
		            {              
		            	try
						{
		            		// Stop goes out at about 800 ms and again at 2600 ms, and the gesture
		            		// flag is released at 2900 ms. GestureMove stays true for that whole
		            		// window.
		            		Thread.sleep(800);	
		            		stopPelcoCmdHandler.sendEmptyMessage(0);
							Thread.sleep(1800);	
		            		stopPelcoCmdHandler.sendEmptyMessage(0);
							Thread.sleep(300);	
		            		releaseMoveFlagHandler.sendEmptyMessage(0);
						} catch (Exception e)
						{ }
		           }
		        }).start();
			}
			else
				GestureMove = false;
		}
    }
    
}
