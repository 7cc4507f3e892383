package pelmetra.com;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.text.DecimalFormat;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;
import push.plus.pelmetra.com.LiveSurfaceView;

/**
 * class Live
 * : live view using LiveJNILib (Live) & DecoderJNILib (OpenAvcDecoder)
 */
public class Live extends Activity implements TypeDefine, TypeDefineAVC
 {

	private ByteBuffer audiostreamBuf,AudioByteBuf;
  
    
    private static boolean Decode_Support = true;  
    public static String VideoTitle;

    // NVR flag
    public static boolean IsNVR = false;
    public static boolean Dvr793Flag = false;
    
    public static boolean IsDVR = true;
    public static boolean IsDVR_OSD = false;
    
    //Picture Processing
    private static int eessn = 1;
    private static int eessNVR = 0;
    private static int eess793R = 0;
    private static String eessStr = "";
    private static boolean LandScaleFitFlag = true;
    
    
    public static boolean[] myRecord;
    private static int cnt = 0;

    
 // Support PTZ List
    public static boolean[] myPtzPan;
    public static boolean[] myPtzTilt;
    public static boolean[] myPtzZoom;
    public static boolean[] myPtzFocus;
    public static boolean[] myPtzAutoTrack;
    public static boolean[] myPtzPreset;
    public static boolean[] myPtzAutoPan;
    public static boolean[] myPtzSmartZoom;
    public static boolean[] myPtzSmartZoom10;
    public static boolean[] myPtzDPTZ;
    public static boolean[] myPtzEPTZ;
    
    //Audio Play
    public static boolean AudioEnable = false;
    
    
    public static int myAudioChNum = 0;
    public static boolean isHeadsetPlug = false;
    public static boolean AudioHelfDuplex = false;
    
    private static boolean FirstLoginFlag = true;
    
    private DecimalFormat DecFormat;
    private File SDCardDir;    
    private SharedPreferences settings;
	
 
	private boolean InResizeImage = false;
	private boolean[] InNvrResizeImage = new boolean[6];
	
	//Decoder API
	private ByteBuffer bitstreamBuf,buffer_decodedimage;
	private IntBuffer intBuffer;  
	
	private int[] NvrStreamFormat = new int[6]; 
	private boolean[] buffer_decodedimage_nvr_flag = new boolean[6];
	private boolean[] buffer_decodedimage_flag = new boolean[4];
	
	private boolean AudioMuteOn = false;
	private boolean AudioMuteForce = false;
	
	/********************* Global variable - AudioPlay **********************/

	private boolean MicrophoneOn = false;

	private int audio_add_index = 0;

	 
	private byte[][] AudioData = new byte[3][];

	private boolean PlayAudioFlag = false;
	
	private LiveJNILib mLiveLib;
	private DecoderJNILib mDecoderLib;
 

	/********************* Global variable - Decoder **********************/
	private Bitmap bitmap,bitmapNVR[] = new Bitmap[6], bitmap793[] = new Bitmap[4];
	private boolean bVCover = false;
	private boolean bVCoverNVR[] = new boolean[6];
	private boolean bVCover793[] = new boolean[4];
	private boolean bVCoverCut[] = new boolean[16];
	private boolean bVLoss = false;
	private boolean bVLossNVR[] = new boolean[6];
	private boolean bVLoss793[] = new boolean[4]; 
	private boolean bVLossCut[] = new boolean[16];
	
	private LinearLayout llVVHeader, llVVBbar;
	private WebView mWebView;
	private LiveSurfaceView mySurfaceView;
	private TextView tvTitleBar;
	private  int ScreenWidth = 0,ScreenHeight = 0, BitmapWidth = 0, BitmapHeight = 240; 
	private  DisplayMetrics dm = new DisplayMetrics();
	private  RectF rectf = new RectF(0, 0, 320, 240);  
	private RectF rectf793[] = new RectF[4];
	private RectF rectfNVR[] = new RectF[6];
	
	private boolean DevInfoFlag = false;
	private boolean DvrCHFlag = false;
	private boolean NVR_SingleCHFlag = false;
	private boolean Dvr793SingleCHFlag = false;
	private int DvrSingleCH = 1;
	private int CurrentCH = myChNum;
	private boolean bRecord = false;
	
	private int Orientation =  Configuration.ORIENTATION_PORTRAIT;
	private TableLayout tlStreamingInfo,tlDvrCHPanel;
	private boolean FirstDrawFlag = true;
	private int mMsg = 255;
	private boolean IsShowAD = true;
	private boolean IsShowADTimeout = false;
	
	 
	
	
/*####################################################################################*/

	/**
	 * GetVideoImage
	 * Callback : get the image frame and draw it
	 */
	public void _VideoStreamImage(int videoCH) 
	{ 
		try
		{
			int channel = videoCH;
			int ret = 0;
			if (IsDVR)
				showSubChannel();
			if (IsNVR)
			{
				// NVR frames are ignored while that channel's tile is being resized. subChannel is
				// 1-based, and only 1..6 fit the six-entry array. Any other value throws, which
				// the catch below logs, and the frame is dropped.
				if (InNvrResizeImage[mLiveLib.subChannel-1])
				{
					
					Log.e("SV", "Live._VideoStreamImage("+mLiveLib.subChannel+") => " +
							"InNvrResizeImage["+(mLiveLib.subChannel-1)+"] = " +
							InNvrResizeImage[mLiveLib.subChannel-1]+" return!");
					return;
				}
			}
			else
			{
				if (InResizeImage)
				{
					Log.e("SV", "Live._VideoStreamImage("+channel+") => InResizeImage = "+InResizeImage+" return!");
					return;
				}
			}
			if (FirstDrawFlag)
			{
				FirstDrawFlag = false;
				hideLoadingDialog();
			}
			
			if (Decode_Support)
			{
				/********************* mDecoderLib - OpenAvcDecoder **********************/
		        mDecoderLib.nOutImageWidth = mLiveLib.width;
		        mDecoderLib.nOutImageHeight = mLiveLib.height;
		        
		        // post-processing bit flags for the decoder
		        byte bProcessFlag = (byte)16;
		        if (mLiveLib.imageMode == 1)
					bProcessFlag = (byte)(bProcessFlag | 1 | 4);
				else if (mLiveLib.imageMode == 3)
					bProcessFlag |= 1;
		        
		        mDecoderLib.bPostProcess=bProcessFlag;
			
				if(IsNVR)
				{
					int chId = mLiveLib.subChannel-1;
					// The decoder for a channel is rebuilt only when its stream format changes. On
					// failure the stored format is left unchanged, so the next frame tries again.
					if(mLiveLib.streamFormat != NvrStreamFormat[chId])
					{
						ret = ReinitDecoder(chId, mLiveLib.streamFormat);					
						if(ret == 1)
							NvrStreamFormat[mLiveLib.subChannel-1] =  mLiveLib.streamFormat;
						else
							Log.e("PB", "ReinitDecoder("+mLiveLib.subChannel+") => ERROR!");
					}			
					buffer_decodedimage = mDecoderLib.DecoderDecode(chId, bitstreamBuf, mLiveLib.buflen);
					
					if (buffer_decodedimage != null)
					{
						// asIntBuffer starts at the current position, so rewind first. Otherwise
						// the copied pixels would be offset or short.
						buffer_decodedimage.position(0);
						intBuffer = buffer_decodedimage.asIntBuffer();
						bitmapNVR[chId].copyPixelsFromBuffer(intBuffer);
						
						if (NVR_SingleCHFlag)
						{
							if (DvrSingleCH == mLiveLib.subChannel)
							{
								// Bit (CurrentCH-1) of the mask belongs to the current channel;
								// for example, CurrentCH 3 tests 0x4. A mask of zero or below,
								// including one with the top bit set, counts as no channel
								// flagged.
								bVCover = (mLiveLib.coverCH>0)&&((mLiveLib.coverCH>>(CurrentCH-1) & 0x1) > 0);
								bVLoss = (mLiveLib.vlossCH>0)&&((mLiveLib.vlossCH>>(CurrentCH-1) & 0x1) > 0);
								mySurfaceView.reDraw(bitmapNVR[chId], rectf, bVCover, bVLoss, false);
							}
						}
						else
						{
							// Bits 0..5 of coverCH and vlossCH map to NVR tiles 0..5.
							bVCoverNVR[0] = (mLiveLib.coverCH>0)&&((mLiveLib.coverCH & 0x1) > 0);
							bVCoverNVR[1] = (mLiveLib.coverCH>0)&&((mLiveLib.coverCH & 0x2) > 0);
							bVCoverNVR[2] = (mLiveLib.coverCH>0)&&((mLiveLib.coverCH & 0x4) > 0);
							bVCoverNVR[3] = (mLiveLib.coverCH>0)&&((mLiveLib.coverCH & 0x8) > 0);
							bVCoverNVR[4] = (mLiveLib.coverCH>0)&&((mLiveLib.coverCH & 0x10) > 0);
							bVCoverNVR[5] = (mLiveLib.coverCH>0)&&((mLiveLib.coverCH & 0x20) > 0);
							
							bVLossNVR[0] = (mLiveLib.vlossCH>0)&&((mLiveLib.vlossCH & 0x1) > 0);
							bVLossNVR[1] = (mLiveLib.vlossCH>0)&&((mLiveLib.vlossCH & 0x2) > 0);
							bVLossNVR[2] = (mLiveLib.vlossCH>0)&&((mLiveLib.vlossCH & 0x4) > 0);
							bVLossNVR[3] = (mLiveLib.vlossCH>0)&&((mLiveLib.vlossCH & 0x8) > 0);
							bVLossNVR[4] = (mLiveLib.vlossCH>0)&&((mLiveLib.vlossCH & 0x10) > 0);
							bVLossNVR[5] = (mLiveLib.vlossCH>0)&&((mLiveLib.vlossCH & 0x20) > 0);
							boolean IsGoOrientation = false;							
							if (Orientation == Configuration.ORIENTATION_PORTRAIT)
								IsGoOrientation = true;
							mySurfaceView.reDrawNVR(bitmapNVR, IsGoOrientation, rectfNVR, bVCoverNVR, bVLossNVR);
							
							//Picture Processing
							if(buffer_decodedimage_nvr_flag[chId] ==true )
							{
								buffer_decodedimage_nvr_flag[chId]=false;
								eessNVR--;
								
								if((bVCoverNVR[chId] != true && bVLossNVR[chId] != true) && chkSnapshotDir()==true)
								{
									// For example, this gives
									// <SDCardDir>/EagleEyes/Snapshot/<VideoTitle>-CH2-<eessn
									// formatted by DecFormat>.jpg.
									String fileName = SDCardDir + "/EagleEyes/Snapshot/"+VideoTitle+"-CH"+mLiveLib.subChannel+"-"+DecFormat.format(eessn)+".jpg";
									int nRtn = mDecoderLib.DecoderSaveJpg(0, fileName, buffer_decodedimage);
									if(nRtn > 0)
									{
										eessStr +=" #"+eessn;	
										eessn++;
										// The next number is saved so numbering goes on after a
										// restart. commit() writes before returning.
										settings.edit().putString("SNAPSHOT_COUNT", ""+eessn).commit();
									}
									else
										showSnapshotFail();
								}
								
								// Without braces, the else belongs to the inner if. Success is
								// shown only once no snapshots are pending and at least one file
								// was saved.
								if(eessNVR <1)
								if(eessStr.equals(""))
								{
								}
								else
									showSnapshotOK();
							}
							
							
						}
						
					}
				}
				else if (Dvr793Flag)
				{
					int chId = mLiveLib.subChannel-1;
					buffer_decodedimage = mDecoderLib.DecoderDecode(chId, bitstreamBuf, mLiveLib.buflen);
					if (buffer_decodedimage != null)
					{
						buffer_decodedimage.position(0);
						intBuffer = buffer_decodedimage.asIntBuffer();
						bitmap793[chId].copyPixelsFromBuffer(intBuffer);
						
						if (Dvr793SingleCHFlag)
						{
							if (DvrSingleCH == mLiveLib.subChannel)
							{
								bVCover = (mLiveLib.coverCH>0)&&((mLiveLib.coverCH>>(CurrentCH-1) & 0x1) > 0);
								bVLoss = (mLiveLib.vlossCH>0)&&((mLiveLib.vlossCH>>(CurrentCH-1) & 0x1) > 0);
								mySurfaceView.reDraw(bitmap793[chId], rectf, bVCover, bVLoss, false);
							}
						}
						else
						{
							bVCover793[0] = (mLiveLib.coverCH>0)&&((mLiveLib.coverCH & 0x1) > 0);
							bVCover793[1] = (mLiveLib.coverCH>0)&&((mLiveLib.coverCH & 0x2) > 0);
							bVCover793[2] = (mLiveLib.coverCH>0)&&((mLiveLib.coverCH & 0x4) > 0);
							bVCover793[3] = (mLiveLib.coverCH>0)&&((mLiveLib.coverCH & 0x8) > 0);
							
							bVLoss793[0] = (mLiveLib.vlossCH>0)&&((mLiveLib.vlossCH & 0x1) > 0);
							bVLoss793[1] = (mLiveLib.vlossCH>0)&&((mLiveLib.vlossCH & 0x2) > 0);
							bVLoss793[2] = (mLiveLib.vlossCH>0)&&((mLiveLib.vlossCH & 0x4) > 0);
							bVLoss793[3] = (mLiveLib.vlossCH>0)&&((mLiveLib.vlossCH & 0x8) > 0);
					
							mySurfaceView.reDraw(bitmap793, rectf793, bVCover793, bVLoss793);
															
							//Picture Processing
							if(buffer_decodedimage_flag[chId] ==true )
							{
								buffer_decodedimage_flag[chId]=false;
								eess793R--;
								
								if((bVCover793[chId] != true && bVLoss793[chId] != true) && chkSnapshotDir()==true)
								{
									String fileName = SDCardDir + "/EagleEyes/Snapshot/"+VideoTitle+"-CH"+mLiveLib.subChannel+"-"+DecFormat.format(eessn)+".jpg";
									int nRtn = mDecoderLib.DecoderSaveJpg(0, fileName, buffer_decodedimage);
									if(nRtn > 0)
									{
										eessStr +=" #"+eessn;	
										eessn++;
										settings.edit().putString("SNAPSHOT_COUNT", ""+eessn).commit();
									}
									else
										showSnapshotFail();
								}
								
								if(eess793R <1)
								if(eessStr.equals(""))
								{
								}
								else
									showSnapshotOK();
							}
						}
						
					}
				}
				else
				{
					buffer_decodedimage = mDecoderLib.DecoderDecode(0, bitstreamBuf, mLiveLib.buflen);
					if (buffer_decodedimage != null)
					{
						buffer_decodedimage.position(0);
						intBuffer = buffer_decodedimage.asIntBuffer();
						bitmap.copyPixelsFromBuffer(intBuffer);
						
						// When CurrentCH is above 16 and no OSD is shown, every one of the 16 low
						// mask bits gets its own flag, and the cut view draws them all.
						if ((CurrentCH>16 && !IsDVR_OSD)&&(mLiveLib.coverCH>0||mLiveLib.vlossCH>0))
						{
							for(int i=0;i<16;i++)
							{
								bVCoverCut[i] = (mLiveLib.coverCH>0)&&((mLiveLib.coverCH>>i & 0x1) > 0);
								bVLossCut[i] = (mLiveLib.vlossCH>0)&&(((mLiveLib.vlossCH>>i) & 0x1) > 0);
							}
							mySurfaceView.reDraw(bitmap, rectf, bVCoverCut, bVLossCut, CurrentCH, mLiveLib.bVideoDispCH);					
						}
						else
						{
							// The CurrentCH<=16 test keeps the shift in 0..15 and the myRecord
							// index in range. A flag also needs videoDisplayCH above zero.
							bVCover = (mLiveLib.coverCH>0 && CurrentCH<=16)&&((mLiveLib.coverCH>>(CurrentCH-1) & 0x1) > 0) && mLiveLib.videoDisplayCH>0;
							bVLoss = (mLiveLib.vlossCH>0 && CurrentCH<=16)&&((mLiveLib.vlossCH>>(CurrentCH-1) & 0x1) > 0) && mLiveLib.videoDisplayCH>0;
							
							// add "Has Record" icon
							bRecord = (!IsDVR && mLiveLib.recordCH > 0)&&(CurrentCH<=16)&&((mLiveLib.recordCH>>(CurrentCH-1) & 0x1) > 0);
							if (CurrentCH<=16&&myRecord!=null&&myRecord[CurrentCH-1])
								showRecordBtnIcon();
							
							mySurfaceView.reDraw(bitmap, rectf, bVCover, bVLoss, false);
						}
					}
				}
				if (DevInfoFlag)
					showLiveInfo();
				if (!IsDVR)
					showCamOSD();
				// This counts every frame that reached the decoder, including ones where decoding
				// returned null.
				cnt++;
			}
		}
		catch(RuntimeException e)
		{
			// Any failure drops this frame only. The next callback starts afresh.
			PelmetraLib.ELog(this, "_VideoStreamImage("+videoCH+")", e);
		}
		catch(Exception e)
		{
			PelmetraLib.ELog(this, "_VideoStreamImage("+videoCH+")", e);
		}
	}
 
	/**
	 * _AudioStream
	 * Callback : queue an audio packet for playback
	 */
	public void _AudioStream(int audioCH) 
	{
		 try
		 {
			 // In half duplex, with the microphone on and no headset, incoming audio is dropped
			 // and mute is forced.
			 if (AudioHelfDuplex && AudioEnable && myAudioChNum > 0 &&
					 !AudioMuteOn && MicrophoneOn && !isHeadsetPlug)
					{
						Log.i("Live", "Drop Audio packets.");
						AudioMuteForce = true;
						showMuteBotton();
					}
				else if(PlayAudioFlag && !AudioMuteOn && AudioData[audio_add_index] == null)
		     	{
		     		
		         	 // Reading through a duplicate leaves the position of the shared stream buffer
		         	 // unchanged. The copy takes audioLen bytes from that position.
		         	 AudioByteBuf = audiostreamBuf.duplicate();		         		
		         	 AudioData[audio_add_index] = new byte[mLiveLib.audioLen];
		    		 AudioByteBuf.get(AudioData[audio_add_index], 0, mLiveLib.audioLen); 
		            
		           	// The index cycles 0, 1, 2, 0.
		           	audio_add_index = (audio_add_index+1)%3;
		           	
		           	handlerLiveAudio.sendEmptyMessage(0); 
		      	}
		 }
		 catch(Exception exception)
		 {
		    	
		 }
	}
	/**
	 * GetErrorCB
	 */
	public void _ShowErrorCBLog(int channel , int iMsg, int iResponseCode) 
	{
		// Code -7 leaves the last stored status in mMsg.
		if (iMsg!=-7)
			mMsg = iMsg;
		if (iMsg==0)
		{
			// FirstLoginFlag is static, so polling starts on the first success only, even across
			// new instances of this activity.
			if (FirstLoginFlag)
			{
				FirstLoginFlag = false;
				showErrorCBLog(0);
				PollStreaming();
				
			}
		}
		else if (iMsg==-1)
			showErrorCBLog(-1);
		else if (iMsg==-2)
			showErrorCBLog(-2);
		else if (iMsg==-3)
			showErrorCBLog(-3);
		else if (iMsg==-4)
			showErrorCBLog(-4);
		else
			Log.i("Live","LLL GetErrorCB iMsg = "+iMsg+", iResponseCode = "+iResponseCode);
		
	}
 

	
	

	private boolean isPtzDevice(String ss, int index)
	{
		// A null or empty list returns false and leaves every array untouched. Flags are only ever
		// set to true, never cleared. Tokens must match exactly, including case.
		if (ss!=null&&!ss.equals(""))
		{
			String[] tmpArr = ss.split(",");
			for(int i=0;i<tmpArr.length;i++)
			{
				if(tmpArr[i].equals("Pan"))
					myPtzPan[index] = true;
				if(tmpArr[i].equals("Tilt"))
					myPtzTilt[index] = true;
				if(tmpArr[i].equals("Zoom"))
					myPtzZoom[index] = true;
				if(tmpArr[i].equals("Focus"))
					myPtzFocus[index] = true;
				if(tmpArr[i].equals("AutoTracking"))
					myPtzAutoTrack[index] = true;
				if(tmpArr[i].equals("Preset"))
					myPtzPreset[index] = true;
				if(tmpArr[i].equals("AutoPan"))
					myPtzAutoPan[index] = true;
				if(tmpArr[i].equals("SmartZoom"))
					myPtzSmartZoom[index] = true;
				if(tmpArr[i].equals("SZ_10"))
					myPtzSmartZoom10[index] = true;
				if(tmpArr[i].equals("DPTZ"))
					myPtzDPTZ[index] = true;
				if(tmpArr[i].equals("ePTZ"))
					myPtzEPTZ[index] = true;
			}
			return true;
		}
		return false;
	}


	/**
	    * Function : _WebCallback()
	    * 	Opens the given link with an external viewer.
	    */
	private void _WebCallback(String linkStr)
	{
		Uri uri = Uri.parse(linkStr);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(intent);
	}	
//#######################################	    
	    
    @Override   
    public void onConfigurationChanged(Configuration newConfig) {   
        super.onConfigurationChanged(newConfig);   
        // Checks the orientation of the screen   
        getScreenOrientation();
      
    }  
    
    private void getScreenOrientation() 
    { 	   
		// Most of the layout maths below is integer division, which truncates before the result
		// reaches the float offsets.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenWidth = dm.widthPixels;
       	ScreenHeight = dm.heightPixels;        
       	BitmapWidth = ScreenWidth; 	
       	float left=0,top=0;
       	Orientation =  getResources().getConfiguration().orientation;
        if(Orientation == Configuration.ORIENTATION_PORTRAIT) {  	
       		
       		llVVHeader.setVisibility(View.VISIBLE);
       		llVVBbar.setVisibility(View.VISIBLE);
       		tvTitleBar.setVisibility(View.VISIBLE);
       		if(IsShowAD && !IsShowADTimeout)
       		mWebView.setVisibility(View.VISIBLE);
       		
       		if (mLiveLib != null && mLiveLib.width > 0)
       		{
       			if (IsNVR && !NVR_SingleCHFlag)
       			{
       				// A width of 352 is treated as 320. The portrait NVR grid is 2 columns by 3
       				// rows, so it is 1.5 × BitmapHeight tall. For example, with a 720 px screen
       				// width and 352×240 video, w = 320, BitmapHeight = 720*240/320 = 540, and top
       				// = (ScreenHeight-540-270)/2.
       				int w = (mLiveLib.width==352)?320:mLiveLib.width;
       				BitmapHeight = ScreenWidth*mLiveLib.height/w;
       				top = (ScreenHeight-BitmapHeight-BitmapHeight/2)/2;
       			}
       			else
       			{
       				// This keeps the aspect ratio across the full width. For example, with a 720
       				// px screen width and 640×480 video, BitmapHeight = 540, and on a 1280 px
       				// screen height top = 370.
       				BitmapHeight = ScreenWidth*mLiveLib.height/mLiveLib.width;
       				top = (ScreenHeight-BitmapHeight)/2;
       			}
       		}
       		
        } else { 
       		llVVHeader.setVisibility(View.GONE);
       		llVVBbar.setVisibility(View.GONE);
       		tlStreamingInfo.setVisibility(View.GONE);
       		tlDvrCHPanel.setVisibility(View.GONE);
       		tvTitleBar.setVisibility(View.GONE);
       		if(IsShowAD)mWebView.setVisibility(View.GONE);
       		DevInfoFlag = false;
       		DvrCHFlag = false;
       		if (!LandScaleFitFlag)
       		{
       			if (mLiveLib != null && mLiveLib.height > 0)
       			{
       				if (!IsNVR || NVR_SingleCHFlag)
       				{
						// When not fitting to the screen, the width follows the aspect ratio and
						// the image is centred horizontally.
						BitmapWidth = ScreenHeight*mLiveLib.width/mLiveLib.height;
						left = (ScreenWidth-BitmapWidth)/2;
       				}
       			}
       		}
       		if (IsNVR && !NVR_SingleCHFlag && mLiveLib != null && mLiveLib.height > 0)
       		{
       			if (LandScaleFitFlag)
           		{
           			BitmapHeight = ScreenHeight;
           			top = 0;
           		}
           		else
           		{
           			// This is a 3×2 tile grid where each tile keeps the video's aspect ratio. For
           			// example, a 1280 px screen width with 352×240 video gives 1280*480/1056 =
           			// 581.
           			BitmapHeight = ScreenWidth*(mLiveLib.height*2)/(mLiveLib.width*3);
	       			top = (ScreenHeight-BitmapHeight)/2;
           		}
       		}
       		else
       			BitmapHeight = ScreenHeight;
       		
    	}
        // Any change to rectf must be made before drawing, because every path above passes it to
        // reDraw.
        rectf = new RectF(left, top, BitmapWidth+left, BitmapHeight+top);
        
        /******************* Set 793 rectf *******************/
        int W = BitmapWidth, H = BitmapHeight, w = BitmapWidth/2, h = BitmapHeight/2;
    	rectf793[0] = new RectF(left, top, w+left, h+top);
	    rectf793[1] = new RectF(w+left, top, W+left, h+top);
	    rectf793[2] = new RectF(left, h+top, w+left, H+top);
	    rectf793[3] = new RectF(w+left, h+top, W+left, H+top);

        /********************* Set NVR rectf *********************/
    	if(IsNVR)
    	{
    		if(Orientation == Configuration.ORIENTATION_PORTRAIT)
    		{
    			rectfNVR[0] = new RectF(left, top, w+left, h+top);
    	    	rectfNVR[1] = new RectF(w+left, top, W+left, h+top);
    	    	rectfNVR[2] = new RectF(left, h+top, w+left, H+top);
    	    	rectfNVR[3] = new RectF(w+left, h+top, W+left, H+top);
    	    	// Tiles 4 and 5 form a third row that starts below the H-high block, which is why
    	    	// the portrait top offset reserves an extra half height.
    	    	rectfNVR[4] = new RectF(left, H+top, w+left, H+top+h);
    	    	rectfNVR[5] = new RectF(w+left, H+top, W+left, H+top+h);
    		}
    		else
    		{
    			// In landscape there are 3 columns. The last column ends at W, so it takes up any
    			// remainder from the division by 3.
    			w = BitmapWidth/3;
    	    	rectfNVR[0] = new RectF(left, top, w+left, h+top);
    	    	rectfNVR[1] = new RectF(w+left, top, w*2+left, h+top);
    	    	rectfNVR[2] = new RectF(w*2+left, top, W+left, h+top);
    	    	rectfNVR[3] = new RectF(left, h+top, w+left, H+top);
    	    	rectfNVR[4] = new RectF(w+left, h+top, w*2+left, H+top);
    	    	rectfNVR[5] = new RectF(w*2+left, h+top, W+left, H+top);
    		}
    	}
    }
}
