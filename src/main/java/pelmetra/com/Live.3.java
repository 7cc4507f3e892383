package pelmetra.com;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import push.plus.pelmetra.com.LiveJNILib;

public class Live extends Activity implements TypeDefine,TypeDefineAVC {
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	/**
	 * 0 = no gesture, 1 = one-finger drag, 2 = two-finger pinch.
	 */
	private int mode = 0;
	
	private PointF start = new PointF();
	private PointF mid = new PointF();
	
	private float oldDist = 1f;
	private boolean ZoomingFlag=false;
	
	private int BitmapWidth=0;
	private int BitmapHeight=240;
	
	int mLeft=0;
	int mTop=0;
	
	public static boolean IsNVR=false;			//else:DVR
	public static boolean IsDVR=true;		
	
	private static boolean PTZ_Support=true;
	private static boolean IsDvrPTZ=false;
	private static boolean gestureFlag=false;
	
	private Button btnPtzPreset1;
	private Button btnPtzPreset2;
	private Button btnPtzPreset3;
	private Button btnPtzPreset4;
	private Button btnPtzPreset5;
	private Button btnPtzPreset6;
	
	private ImageView ivZoomInMore;
	private ImageView ivZoomOutMore;
	
	private LiveJNILib mLiveLib;
	
	private int Orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	
	private boolean NVR_SingleCHFlag=false;
	
	/**
	 * Channel numbers start at 1, so the per-channel arrays use CurrentCH-1. Values above 16
	 * select a multi-view layout: 17 = 4 cut, 18 = 9 cut, 19 = 16 cut, 20 = 6 cut.
	 */
	private int CurrentCH=Live.myChNum;
	
	private boolean ePTZ_On=false;

	
	private int	showPtzPresetTimer=0;
	private int	showLedTimer=0;
	private int	showShutterTimer=0;
	

	
	private boolean touchDownFlag=false;
	
	private boolean GestureMove=false;
	
	
	private int HotPointX=0;
	private int HotPointY=0;
	

	/**
	 * Gesture handling runs first and may return early; otherwise the same event then goes to the
	 * grid-tap / single-channel PTZ logic below. It returns true only when that logic takes
	 * ACTION_DOWN or ACTION_MOVE, or when a pinch starts or continues.
	 */
	private OnTouchListener touchView = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent me) {

			boolean returnFlag=false;
			
			//=====[ Touch gesture support ]========================
			if(PTZ_Support && gestureFlag && (IsCamPTZ || IsDvrPTZ)) {
				// Gestures apply only while digital PTZ is on for the shown channel. NVR
				// multi-channel views never take them. A DVR always checks index 0.
				try{
				//--------[ NVR Part ]----------------------	
				if(IsNVR) {
					if(!NVR_SingleCHFlag)
						return(false);	//	Handle for Multi-Channel
					else {
						if(myPtzDPTZ!=null && myPtzDPTZ[CurrentCH-1])
							if(!myPtzDPTZOn[CurrentCH-1])	return(false);
					}
				}
				//--------[ DVR Part ]----------------------
				else {
					if(myPtzDPTZ!=null && myPtzDPTZ[0])
						if(!myPtzDPTZOn[0])				return(false);	//	Only for DVR
				}
				}
				catch(Exception e) {
					PelmetraLib.ELog(Live.this, "touchView()", e);
					return(false);
				}
				
				
				// Masking out the pointer index lets the second finger's DOWN/UP match
				// ACTION_POINTER_DOWN/UP.
				switch (me.getAction() & MotionEvent.ACTION_MASK) {
                
                case MotionEvent.ACTION_DOWN:			// Start Gesture or PTZ Drop Down
                	savedMatrix.set(matrix);
                	start.set(me.getX(), me.getY());
                	mode = 1;
                	break;
                	
                // Falls through, so lifting either finger ends the gesture and re-arms the
                // one-zoom-per-gesture guard.
                case MotionEvent.ACTION_POINTER_UP:		// Leave Multi-Touch
                	
                case MotionEvent.ACTION_UP:				// Leave Onetime Touch
                	mode = 0;
                	GestureMove=false;
                	ZoomingFlag=false;
                	break;
                
                case MotionEvent.ACTION_MOVE:			
                	if (mode == 1) {       		// First Finger to drag
                		matrix.set(savedMatrix);
                        matrix.postTranslate(me.getX() - start.x, me.getY() - start.y); 		//New Matrix = Pre-Touch Matrix + Current Position +(Mouse On)-(Mouse Down)
                        break;
                	}
                	else if (mode == 2) { 	// Second Finger: pinch zoom
                		float newDist = spacing(me);
                		// oldDist is only kept when above 10 px, so the divisor below is never
                		// near zero.
                		if (newDist > 10f) {
                			//------[ Only one zoom command per gesture ]------------------------
	                		if(ZoomingFlag){
	                			return(true);
	                		}
	                		//------[ Zoom In or Out Gesture ]------------------------------
	                		if( (oldDist-newDist) > 100) {								
	                			Log.i("Touch","ZOOM OUT !!!!!!!!!!!!!!! "+oldDist+" => "+newDist);
	                			SetPtzZoomOutMore();
	                			ZoomingFlag=true;
	                		}
	                		else if( (newDist-oldDist) > 100) {
	                			Log.w("Touch","ZOOM IN !!!!!!!!!!!!!!! "+oldDist+" => "+newDist);
	                			SetPtzZoomInMore();
	                			ZoomingFlag=true;
	                		}
	                    	matrix.set(savedMatrix);
	                		float scale = newDist / oldDist;
	                		matrix.postScale(scale, scale, mid.x, mid.y);
	                    	return(true);
	                    }
	                	break;	//Touch point must touch screen
                	}
                	break;
                	
                case MotionEvent.ACTION_POINTER_DOWN:	// Pre-Process Touch X,Y Position 
                	oldDist = spacing(me);
                	Log.d("Touch", "oldDist="+oldDist);
                	if (oldDist > 10f) {
	                	savedMatrix.set(matrix);
	                	midPoint(mid, me);
	                	mode = 2;
	                	Log.d("Touch", "mode=ZOOM");
	                	touchDownFlag=false;
	                	GestureMove=true;
	                	return(true);
                	}
                	//Touch point must touch screen:break
                	break;
             
                default:
                	break;
                }
			}//END:	if(PTZ_Support && gestureFlag)
			
			//------[ Click DVR/NVR Grid TAB ]--------------
		    if(me.getAction()==MotionEvent.ACTION_DOWN){
		    	GetBitmapLeftTop();
		    	// X/Y are relative to the picture's top-left. The 16 px shift moves the touch
		    	// point up and left. For example, a touch at (116,66) with mLeft=0 and mTop=50
		    	// gives (100,0).
		    	int X=(int)me.getX()-16-mLeft;
		    	int Y=(int)me.getY()-16-mTop;
		    	int CH=1;
		    	
		    	//--------------------------------------------------------------------------------------------------
		    	//mLeft/mTop:   offset of the picture on the screen
		    	//16-pixel:     touch position offset
		    	//--------------------------------------------------------------------------------------------------
		    	Log.d("Touch","["+CurrentCH+"] Touch X="+X+", Y="+Y+"   Bitmap="+BitmapWidth+"x"+BitmapHeight);
				if(IsNVR){
		    		// NVR taps may reach 1.5 x BitmapHeight. This is what makes the third row of
		    		// the portrait 6-cut layout reachable.
		    		if( (X<0) || (Y<0) || (X>BitmapWidth) || (Y>(BitmapHeight*1.5))){
		    			Log.w("Touch", "return false");
		    			return(false);	//Touch point must in range
					}
		    	}
		    	else{
		    		if( (X<0) || (Y<0) || (X>BitmapWidth) || (Y>BitmapHeight)){
		    			Log.w("Touch", "return false!");
		    			return(false);	//Touch point must in range
					}
		    	}
		    	
		    	// The bounds check lets 0 through; clamping to 1 keeps the cell tests
		    	// strict-greater safe.
		    	if(X<1)	X=1;	//Touch Pass check (X,Y)>0
		    	if(Y<1)	Y=1;	//Touch Pass check (X,Y)>0
		    	
	    		// A tap on the top-left cell leaves CH at 1.
	    		if(CurrentCH>16){
	    			if(CurrentCH==20){
	    				int W=BitmapWidth/2;
		    			int H=BitmapHeight/2;
		    			// Portrait is 2 columns by 3 rows of height H. For example, with
		    			// BitmapHeight=240, H=120, so Y in 241..360 selects CH 5 or 6. Landscape
		    			// is 3 columns by 2 rows.
		    			if(Orientation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
		    				if((X>W)&&(Y>(H*2)))		CH=6;
		    				else if(Y>(H*2))			CH=5;
			    			else if((X>W)&&(Y>H))		CH=4;
			    			else if(Y>H)				CH=3;
			    			else if(X>W)				CH=2;
		    			}
		    			else {
		    				W=BitmapWidth/3;
		    				if((X>(W*2))&&(Y>H))		CH=6;
		    				else if((X>W)&&(Y>H))		CH=5;
			    			else if(Y>H)				CH=4;
			    			else if(X>(W*2))			CH=3;
			    			else if(X>W)				CH=2;
		    			}
			    		Log.d("Touch","6 Cut => ("+X+","+Y+") ("+W+","+H+") => Goto CH-"+CH);
			    	}
	    			else if(CurrentCH==17){
	    				int W=BitmapWidth/2;
		    			int H=BitmapHeight/2;
			    		if((X>W)&&(Y>H))		CH=4;
			    		else if(Y>H)			CH=3;
			    		else if(X>W)			CH=2;
			    		Log.d("Touch","4 Cut => ("+X+","+Y+") ("+W+","+H+") => Goto CH-"+CH);
			    	}
			    	else if(CurrentCH==18){		// 3x3 grid
			    		int W1=BitmapWidth/3;
			    		int W2=BitmapWidth*2/3;
			    		int H1=BitmapHeight/3;
			    		int H2=BitmapHeight*2/3;
			    		if(X>W2){
			    			if(Y>H2)		CH=9;	else if(Y>H1)		CH=6;	else 	CH=3;
			    		}
			    		else if(X>W1)	{
			    			if(Y>H2)		CH=8;	else if(Y>H1)		CH=5;	else 	CH=2;
			    		}
			    		else{
			    			if(Y>H2)		CH=7;	else if(Y>H1)		CH=4;	else 	CH=1;
			    		}
			    		Log.d("Touch","9 Cut => ("+X+","+Y+") => Goto CH-"+CH);
			    	}
			    	else if(CurrentCH==19){			// 4x4 grid
			    		int W1=BitmapWidth/4;
			    		int W2=BitmapWidth/2;
			    		int W3=BitmapWidth*3/4;
			    		int H1=BitmapHeight/4;
			    		int H2=BitmapHeight/2;
			    		int H3=BitmapHeight*3/4;
			    		if(X>W3){
			    			if(Y>H3)		CH=16;	else if(Y>H2)		CH=12;	else if(Y>H1)		CH=8;	else 	CH=4;
			    		}
			    		else if(X>W2)	{
			    			if(Y>H3)		CH=15;	else if(Y>H2)		CH=11;	else if(Y>H1)		CH=7;	else 	CH=3;
			    		}
			    		else if(X>W1)	{
			    			if(Y>H3)		CH=14;	else if(Y>H2)		CH=10;	else if(Y>H1)		CH=6;	else 	CH=2;
			    		}
			    		else{
			    			if(Y>H3)		CH=13;	else if(Y>H2)		CH=9;	else if(Y>H1)		CH=5;	else 	CH=1;
			    		}
			    		Log.d("Touch","16 Cut => ("+X+","+Y+") => Goto CH-"+CH);
			    	}
			    	
			    	// Maps the cell to the channel shown there. A 0 entry means an empty cell, and
			    	// the tap does nothing.
			    	if(mLiveLib.bVideoDispCH[CH-1]>0)
			    	    setDVRCH(mLiveLib.bVideoDispCH[CH-1]);
			    }
			    //------[ Single CH handle ]------------------------
			    else {
			    	// Single channel works as tap-to-arm. The first tap arms touchDownFlag. A
			    	// second tap within 50 px zooms or sets the hot point, then disarms.
			    	if(PTZ_Support && gestureFlag && (IsCamPTZ || IsDvrPTZ)) {
			    		if(myPtzDPTZ!=null)
			    			if(myPtzDPTZ[0])
			    				if(!myPtzDPTZOn[0]) return(false);	//Only for Single

			    		// A tap more than 50 px from the previous one counts as a new first tap.
			    		if(Math.abs(X-HotPointX)>50 ||
			    		   Math.abs(Y-HotPointY)>50)	touchDownFlag=false;			//Far from the last touch point: start over
			    		
			    		HotPointX=X;
			    		HotPointY=Y;
			    	
			    		try {
				    		if(touchDownFlag) {
				    			if(myPtzEPTZ[CurrentCH-1] || myPtzZoom[CurrentCH-1]){
				    				showZoomMaxAnimation();
				    				if(myPtzEPTZ[CurrentCH-1] || (myPtzPan[CurrentCH-1] && myPtzTilt[CurrentCH-1])){
				    					 SetHotPoint();
					    			}
				    				// Without ePTZ, the camera lens is also driven to maximum
				    				// zoom.
				    				if(!myPtzEPTZ[CurrentCH-1])	SetPtzZoomMax();						//=== handle PTZ操作 ===
				    			}
				    			touchDownFlag=false;
				    		}
					    	else{
					    		if(myPtzEPTZ[CurrentCH-1]){										//=== handle PTZ操作 ===
					    			
					    			// With ePTZ on, arming first closes the current hot-point
					    			// focus.
					    			if(ePTZ_On) waitforCloseHotPointFocus();					//=== handle PTZ操作 ===	Hotpoint Ptz Close
					    			
				    				touchDownFlag=true;
					    		}
					    		else if(myPtzPan[CurrentCH-1] && myPtzTilt[CurrentCH-1]){
					    			waitforCloseHotPointFocus();								//=== handle PTZ操作 ===	Joypad Ptz Close
					    			
				    				touchDownFlag=true;
					    		}
					    	}
			    		} catch (Exception e) {}
			    	}
			    }
				returnFlag=true;
		    }
			else if(me.getAction()==MotionEvent.ACTION_MOVE){
				GetBitmapLeftTop();
		    	// This offset is 12 px, while ACTION_DOWN uses 16, so a finger that has not moved
		    	// reads 4 px right and down of HotPoint. That is well under both thresholds.
		    	int X=(int)me.getX()-12-mLeft;
		    	int Y=(int)me.getY()-12-mTop;
		    	
		    	int MM=40;	//Move threshold for pan/tilt
		    	int SS=26;	//Move threshold for diagonal pan/tilt
			    try{
				// Movement is only acted on after an arming tap.
				if(touchDownFlag){
					
					// Diagonals are tested first, and only for non-DVR units. Both axes must pass
					// 26 px. For example, dx=-30 and dy=-30 gives pan-left/tilt-up, while dx=-45
					// and dy=-10 gives plain pan-left, which needs 40 px.
					if(IsDVR==false && (HotPointX-X)>SS && (HotPointY-Y)>SS) {
						if(ePTZ_On || (myPtzPan[CurrentCH-1] && myPtzTilt[CurrentCH-1])) {
							dropPTZ(23);	//Pan-LEFT  Tilt-UP
						}
					}
					else if(IsDVR==false && (X-HotPointX)>SS && (HotPointY-Y)>SS) {
						if(ePTZ_On || (myPtzPan[CurrentCH-1] && myPtzTilt[CurrentCH-1])) {
							dropPTZ(22);	//Pan-RIGHT  Tilt-UP
						}
					}
					else if(IsDVR==false && (HotPointX-X)>SS && (Y-HotPointY)>SS) {
						if(ePTZ_On || (myPtzPan[CurrentCH-1] && myPtzTilt[CurrentCH-1])) {
							dropPTZ(21);	//Pan-LEFT  Tilt-DOWN
						}
					}
					else if(IsDVR==false && (X-HotPointX)>SS && (Y-HotPointY)>SS) {
						if(ePTZ_On || (myPtzPan[CurrentCH-1] && myPtzTilt[CurrentCH-1])) {
							dropPTZ(20);	//Pan-RIGHT  Tilt-DOWN
						}
					}
					else if((HotPointX-X)>MM) {
						if(ePTZ_On || myPtzPan[CurrentCH-1]) {
							dropPTZ(25);
						}
					}	//Move to >>Pan-LEFT
					else if((X-HotPointX)>MM) {
						if(ePTZ_On || myPtzPan[CurrentCH-1]) {
							dropPTZ(24);
						}
					}	//Move to >>Pan-RIGHT
					else if((HotPointY-Y)>MM) {
						if(ePTZ_On || myPtzTilt[CurrentCH-1]) {
							dropPTZ(27);
						}
					}	//Move to >>Tilt-UP
					else if((Y-HotPointY)>MM){
						if(ePTZ_On || myPtzTilt[CurrentCH-1]) {
							dropPTZ(26);
						}
					}	//Move to >>Tilt-DOWN
				}
			    }
			    catch(Exception e){
			    }
				// Every move returns true so the view keeps receiving the rest of the touch
				// stream.
				returnFlag=true;
		    }
		    
			return(returnFlag);

		}
	};

	
	
	//=============================================================================
	//
	//	Handler Move/Tilt Scenario Process
	//
	
	//===[ Stop when Move Ends ]===================================== 
	Handler stopPelcoCmdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Sends PTZ_STOP when a queued message reaches this handler.
			setPtzCommand(PelmetraLib.PTZ_STOP);
			
			super.handleMessage(msg);
		}
	};
	
	//===[ Flag clear ]===================================== 
	Handler releaseMoveFlagHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clears the flag set when a pinch starts.
			GestureMove=false;
			super.handleMessage(msg);
		}
	};
	

	
	//=========================================================================
	// 
	//	Menu Click Event Handler
	// 
	private OnClickListener clickPtzBtn = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int d = view.getId();
			Log.d("Click", "onClick => " + d);

			// Most buttons are matched by literal ids 2000–2023, so those views must carry exactly
			// these ids. Preset buttons use resource ids.
			switch (view.getId()) {

			case 2020: // ePTZ
				setEPTZ();
				break;
			
			case 2009: // DPTZ
				setDPTZ();
				break;
			
			case 2004: // always LED
				setIRControl();
				break;
			
			case 2005: // IR LED
				showLED();
				break;
			
			case 2008: // smart zoom
				setPtzCommand(PelmetraLib.PTZ_SMART_ZOOM);
				
				// After starting smart zoom, digital PTZ is switched off.
				setDPTZ_OFF();	//Force Close DPTZ function
				break;
				
			case 2007: // smart zoom 10x
				setPtzCommand(PelmetraLib.PTZ_SMART_ZOOM_10);
				break;
			
			case 2006: // auto tracking
				setPtzCommand(PelmetraLib.PTZ_AUTO_TRACKING);
				break;
			
			case 2013: // auto pan
				setPtzCommand(PelmetraLib.PTZ_AUTO_PAN);
				break;
			
			case 2019: // alarm output
				setAlarmOut();
				break;
			
			case 2014: // face detect
				setFaceDetect();
				break;
			
			case 2023: // shutter
				showShutterLevel();
				break;
			
			case 2021: // privacy
				setPrivacy();
				break;
			
			case 2022: // record
				setRecord();
				break;
			
			case 2010:
				setPtzCommand(PelmetraLib.PTZ_ZOOM_OUT);
				break;
			
			case 2011:
				setPtzCommand(PelmetraLib.PTZ_ZOOM_IN);
				break;
			
			case 2017:
				setPtzCommand(PelmetraLib.PTZ_FOCUS_NEAR);
				break;
				
			case 2018:
				setPtzCommand(PelmetraLib.PTZ_FOCUS_FAR);
				break;
			
			case 2012: // PTZ preset panel
				showPtzPreset();
				break;
			
			case R.id.btnPtzPreset1:
				setPtzCommand(PelmetraLib.PTZ_GOTO_PRESET1);
				break;
			
			case R.id.btnPtzPreset2:
				setPtzCommand(PelmetraLib.PTZ_GOTO_PRESET2);
				break;
			
			case R.id.btnPtzPreset3:
				setPtzCommand(PelmetraLib.PTZ_GOTO_PRESET3);
				break;
			
			case R.id.btnPtzPreset4:
				setPtzCommand(PelmetraLib.PTZ_GOTO_PRESET4);
				break;
			
			case R.id.btnPtzPreset5:
				setPtzCommand(PelmetraLib.PTZ_GOTO_PRESET5);
				break;
			
			case R.id.btnPtzPreset6:
				setPtzCommand(PelmetraLib.PTZ_GOTO_PRESET6);
				break;
				
			case 2015:
				setPtzCommand(PelmetraLib.PTZ_SLOW_SHUTTER_MINUS);
				break;
				
			case 2016:
				setPtzCommand(PelmetraLib.PTZ_SLOW_SHUTTER_PLUS);
				break;
			
			case 2000: // snapshot
				setSnapshotBmp();
				break;
			
			case 2001: // speaker
				setAudioToggle();
				break;
			
			case 2002: // microphone
				setMicrophone();
				break;
			
			default:
				break;
			}
		}
	};

	/**
	 * A long press on a preset stores the current position, while a short click goes to it.
	 * Returning true consumes the long press so onClick is not also fired.
	 */
	private OnLongClickListener longClickPtzBtn = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {

			switch (v.getId()) {
			case 2005: // IR LED
				showLED_Auto();
				break;
				
			case R.id.btnPtzPreset1:
				setPtzCommand(PelmetraLib.PTZ_SET_PRESET1);
				break;
			
			case R.id.btnPtzPreset2:
				setPtzCommand(PelmetraLib.PTZ_SET_PRESET2);
				break;
			
			case R.id.btnPtzPreset3:
				setPtzCommand(PelmetraLib.PTZ_SET_PRESET3);
				break;
			
			case R.id.btnPtzPreset4:
				setPtzCommand(PelmetraLib.PTZ_SET_PRESET4);
				break;
			
			case R.id.btnPtzPreset5:
				setPtzCommand(PelmetraLib.PTZ_SET_PRESET5);
				break;
			
			case R.id.btnPtzPreset6:
				setPtzCommand(PelmetraLib.PTZ_SET_PRESET6);
				break;
			
			default:
				break;
			}
			return true;
		}
	};

	// what==0: count the timer down, otherwise hide the panel
	private Handler handlerShowPtzPreset = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what==0 message counts the timer down; any other value hides the panel. The
			// shutter and LED handlers below follow the same rule.
			if (msg.what == 0) {
				showPtzPresetTimer = showPtzPresetTimer - 1;
			} else {
				hidePtzPreset();
			}
		}
	};

	private Handler handlerShowShutter = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showShutterTimer = showShutterTimer - 1;
			} else {
				hideShutter();
			}
		}
	};

	private Handler handlerShowLed = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showLedTimer = showLedTimer - 1;
			} else {
				hideLED();
			}
		}
	};
	
	Handler hideZoomInMoreIconHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hides the zoom-in indicator when a message reaches this handler.
			ivZoomInMore.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};
	
	Handler hideZoomOutMoreIconHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ivZoomOutMore.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};
	
	
	public static boolean IsCamPTZ=false;
	/**
	 * Per-channel capability flags, indexed by channel-1. Only myPtzDPTZ is null-checked before
	 * use in the touch handler.
	 */
	public static boolean[] myPtzZoom,myPtzPan,myPtzTilt,myPtzDPTZ,myPtzDPTZOn,myPtzEPTZ;
}
