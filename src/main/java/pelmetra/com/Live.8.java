package pelmetra.com;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;

public class Live extends Activity implements TypeDefine, TypeDefineAVC {

	public static String VideoIpPort;
	private static String VideoAuth;
	public static String VideoTitle;
	public static boolean IsNVR = false;
	public static boolean Dvr793Flag = false;
	public static boolean IsDVR = true;
	public static boolean myPrivacy;
	
	public static boolean[] myPtzZoom;
	public static boolean[] myPtzFocus;
	public static boolean[] myPtzAutoTrack;
	public static boolean[] myPtzPreset;
	public static boolean[] myPtzAutoPan;
	public static boolean[] myPtzSmartZoom;
	public static boolean[] myPtzSmartZoom10;
	public static boolean[] myPtzIRControl;
	public static boolean[] myPtzIRControlOn;
	public static boolean[] myPtzDPTZ;
	public static boolean[] myPtzEPTZ;
	public static boolean[] myPtzDPTZOn;
	public static boolean[] myRecord;
	public static boolean myMic;
	public static boolean myMicShortSize;
	public static boolean myFaceDetect;
	public static boolean mySlowShutter;
	public static boolean myLED;
	public static boolean myLEDAuto;
	public static boolean myAlarmOut;
	public static boolean myAlarmOutOn;
	
	private static int eessn = 1;
	private static int eessNVR = 0;
	private static int eess793R = 0;
	private static String eessStr = "";
	private DecimalFormat DecFormat;

	private File SDCardDir;
	private HorizontalScrollView hsvBbarBtns;
	private HorizontalScrollView hsvBbarPreset;
	private HorizontalScrollView hsvBbarShutter;
	private HorizontalScrollView hsvBbarLED;
	private LinearLayout llVVBbarBtns;
	private Button btnAudio;
	private Button btnPtzZoomIn;
	private Button btnPtzZoomOut;
	private Button btnPtzFocusNear;
	private Button btnPtzFocusFar;
	private Button btnPtzAutoTracking;
	private Button btnPtzShowPreset;
	private Button btnPtzAutoPan;
	private Button btnPtzSmartZoom;
	private Button btnPtzSmartZoom10;
	private Button btnPtzIRControl;
	private Button btnPtzDPTZ;
	private Button btnPtzEPTZ;
	private Button btnAlarmOut;
	private Button btnPrivacy;
	private Button btnRecord;
	private Button btnMicrophone;
	private Button btnFaceDetect;
	private Button btnSlowShutterPlus;
	private Button btnSlowShutterMinus;
	private Button btnShowShutter;
	private Button btnShowLED;
	
	private SetPtzCmdTask setptzcmdtask;
	private SetDPTZTask setDPTZTask;
	private SetLedAutoTask setLedAutoTask;
	private SetLedLevelTask setLedLevelTask;
	private GetLedLevelTask getLedLevelTask;
	private GetShutterLevelTask getShutterLevelTask;
	
	private ByteBuffer buffer_decodedimage;

	private LiveMicrophone liveMicrophone;
	private LiveJNILib mLiveLib;
	private DecoderJNILib mDecoderLib;
	private boolean[] buffer_decodedimage_nvr_flag = new boolean[6];
	private boolean[] buffer_decodedimage_flag = new boolean[4];
	
	private SharedPreferences settings;
	private PointF start = new PointF();
	private boolean AudioMuteOn = false;
	private boolean AudioMuteForce = false;
	private boolean MicrophoneOn = false;
	private boolean bVCover = false;
	private boolean bVLoss = false;
	private boolean NVR_SingleCHFlag = false;
	private boolean Dvr793SingleCHFlag = false;
	/**
	 * Channel numbers are 1-based. Every per-channel capability array is indexed with CurrentCH-1,
	 * so CurrentCH must stay between 1 and the array length.
	 */
	private int CurrentCH = Live.myChNum;
	private boolean ePTZ_On = false;
	
	private boolean showPtzPresetFlag = false;
	private boolean showShutterFlag = false;
	private boolean showLedFlag = false;
	private int showPtzPresetTimer = 0;
	private int showLedTimer = 0;
	private int showShutterTimer = 0;
	// what == 0: count down the display timer, otherwise hide the bar
	private Handler handlerShowPtzPreset = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg.what == 0)
        	{
        		showPtzPresetTimer--;
        	}
        	else
        	{
        		hidePtzPreset();
        	}
        }
    };
    /**
     * Same protocol as the preset handler: what == 0 counts down, anything else hides the shutter
     * bar.
     */
    private Handler handlerShowShutter = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg.what == 0)
        	{
        		showShutterTimer--;
        	}
        	else
        	{
        		hideShutter();
        	}
        }
    };
    /**
     * Same protocol as the preset handler: what == 0 counts down, anything else hides the LED bar.
     */
    private Handler handlerShowLed = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg.what == 0)
        	{
        		showLedTimer--;
        	}
        	else
        	{
        		hideLED();
        	}
        }
    };

	/**
	 * Exceptions are caught and logged, so a failure partway leaves the remaining buttons
	 * unchanged. A null capability array hides its buttons.
	 */
	private void showBbarPan(boolean showFlag)
	{
		try
		{
			if (showFlag)
			{
				if (btnPtzZoomIn != null) btnPtzZoomIn.setVisibility(getVisible(myPtzZoom == null ? false:myPtzZoom[CurrentCH-1]));
				if (btnPtzZoomOut != null) btnPtzZoomOut.setVisibility(getVisible(myPtzZoom == null ? false:myPtzZoom[CurrentCH-1]));
				if (btnPtzFocusNear != null) btnPtzFocusNear.setVisibility(getVisible(myPtzFocus == null ? false:myPtzFocus[CurrentCH-1]));
				if (btnPtzFocusFar != null) btnPtzFocusFar.setVisibility(getVisible(myPtzFocus == null ? false:myPtzFocus[CurrentCH-1]));
				if (btnPtzAutoTracking != null) btnPtzAutoTracking.setVisibility(getVisible(myPtzAutoTrack == null ? false:myPtzAutoTrack[CurrentCH-1]));
				if (btnPtzShowPreset != null) btnPtzShowPreset.setVisibility(getVisible(myPtzPreset == null ? false:myPtzPreset[CurrentCH-1]));
				if (btnPtzAutoPan != null) btnPtzAutoPan.setVisibility(getVisible(myPtzAutoPan == null ? false:myPtzAutoPan[CurrentCH-1]));
				if (btnPtzSmartZoom != null) btnPtzSmartZoom.setVisibility(getVisible(myPtzSmartZoom == null ? false:myPtzSmartZoom[CurrentCH-1]));
				if (btnPtzSmartZoom10 != null) btnPtzSmartZoom10.setVisibility(getVisible(myPtzSmartZoom10 == null ? false:myPtzSmartZoom10[CurrentCH-1]));
				if (btnPtzIRControl != null)
				{
					if (myPtzSmartZoom10 == null)
						btnPtzIRControl.setVisibility(getVisible(false));
					else
					{
						btnPtzIRControl.setVisibility(getVisible(myPtzIRControl[CurrentCH-1]));
						btnPtzIRControl.setBackgroundResource((myPtzIRControlOn[CurrentCH-1] ? R.drawable.bbar_ircontrol_on : R.drawable.bbar_ircontrol_off));
					}
				}
				if (btnAlarmOut != null)
				{
					btnAlarmOut.setVisibility(getVisible(myAlarmOut));
					btnAlarmOut.setBackgroundResource((myAlarmOutOn ? R.drawable.bbar_alarmout_on : R.drawable.bbar_alarmout_off));
				}
				if (btnRecord != null) btnRecord.setVisibility(getVisible(myRecord == null ? false:myRecord[CurrentCH-1]));
				if (btnFaceDetect != null) btnFaceDetect.setVisibility(getVisible(myFaceDetect));
				if (btnSlowShutterPlus != null) btnSlowShutterPlus.setVisibility(getVisible(mySlowShutter));
				if (btnSlowShutterMinus != null) btnSlowShutterMinus.setVisibility(getVisible(mySlowShutter));
				if (btnShowLED != null) btnShowLED.setVisibility(getVisible(myLED));
				if (btnShowShutter != null) btnShowShutter.setVisibility(getVisible(mySlowShutter));
				if (btnPrivacy != null) btnPrivacy.setVisibility(getVisible(myPrivacy));
				
				if (btnPtzDPTZ != null) btnPtzDPTZ.setVisibility(getVisible(myPtzDPTZ == null ? false:myPtzDPTZ[CurrentCH-1]));
				if (btnPtzEPTZ != null) btnPtzEPTZ.setVisibility(getVisible(myPtzEPTZ == null ? false:myPtzEPTZ[CurrentCH-1]));
				if (!IsDVR)
				{
					if (myPtzDPTZ != null)
					{
						showDPTZ_Btns(CurrentCH);
					}
				}
				if (btnMicrophone !=null ) {
					if (myMic) btnMicrophone.setVisibility(View.VISIBLE);
					else btnMicrophone.setVisibility(View.GONE);
				}
				hsvBbarBtns.setVisibility(View.VISIBLE);
			}
			else
			{
				// Only a DVR has its PTZ buttons hidden here. The preset, LED and shutter bars are
				// hidden in every case.
				if (IsDVR)
				{
					releasePtzBtns();
				}
				hsvBbarPreset.setVisibility(View.GONE);
				hsvBbarLED.setVisibility(View.GONE);
				hsvBbarShutter.setVisibility(View.GONE);
			}
		}catch(Exception e){
			Log.d("NVR", "e="+e.toString());
		}
	}
	
	/**
	 * All bar buttons are discarded and the bar is rebuilt, so any existing button references must
	 * be refreshed by GenNewBBarButton.
	 */
	private void removeAllPtzBtns()
	{
		Log.d("NVR", "removeAllPtzBtns()");
		llVVBbarBtns.removeAllViews();
		GenNewBBarButton(2000);
	}
	
	private void releasePtzBtns()
	{
		if (btnPtzZoomIn != null) btnPtzZoomIn.setVisibility(View.GONE);
		if (btnPtzZoomOut != null) btnPtzZoomOut.setVisibility(View.GONE);
		if (btnPtzFocusNear != null) btnPtzFocusNear.setVisibility(View.GONE);
		if (btnPtzFocusFar != null) btnPtzFocusFar.setVisibility(View.GONE);
		if (btnPtzAutoTracking != null) btnPtzAutoTracking.setVisibility(View.GONE);
		if (btnPtzShowPreset != null) btnPtzShowPreset.setVisibility(View.GONE);
		if (btnPtzAutoPan != null) btnPtzAutoPan.setVisibility(View.GONE);
		if (btnPtzSmartZoom != null) btnPtzSmartZoom.setVisibility(View.GONE);
		if (btnPtzSmartZoom10 != null) btnPtzSmartZoom10.setVisibility(View.GONE);
		if (btnPtzIRControl != null) btnPtzIRControl.setVisibility(View.GONE);
		if (btnAlarmOut != null) btnAlarmOut.setVisibility(View.GONE);
		if (btnPrivacy != null) btnPrivacy.setVisibility(View.GONE);
		if (btnRecord != null) btnRecord.setVisibility(View.GONE);
		if (btnFaceDetect != null) btnFaceDetect.setVisibility(View.GONE);
		if (btnSlowShutterPlus != null) btnSlowShutterPlus.setVisibility(View.GONE);
		if (btnSlowShutterMinus != null) btnSlowShutterMinus.setVisibility(View.GONE);
		if (btnShowShutter != null) btnShowShutter.setVisibility(View.GONE);
		if (btnShowLED != null) btnShowLED.setVisibility(View.GONE);
		if (btnPtzDPTZ != null) btnPtzDPTZ.setVisibility(View.GONE);
		if (btnPtzEPTZ != null) btnPtzEPTZ.setVisibility(View.GONE);
		if (btnMicrophone != null) btnMicrophone.setVisibility(View.GONE);
	}
	
	private void setPtzCommand(int CmdId)
	{
		// Commands from PTZ_MOVE_LEFT_UP to PTZ_MOVE_DOWN get the move animation. This relies on
		// those constants being contiguous.
		if (CmdId>=PelmetraLib.PTZ_MOVE_LEFT_UP && CmdId<=PelmetraLib.PTZ_MOVE_DOWN)
		{
			showPtzMoveAnimation(CmdId);
		}
		else
		{
			showBBarCmdAnimation();
		}
		
		// A new task object is created for every command rather than reusing the previous one.
		setptzcmdtask = new SetPtzCmdTask();
		setptzcmdtask.execute(new Integer[] { Integer
				.valueOf(CmdId) });
	}
	
	private boolean chkSnapshotDir()
	{
		boolean bRtn = true;
		
		// Only MEDIA_REMOVED counts as "no card". Any other state goes on to create the folders.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_REMOVED)) {
			PelmetraLib.showToast(this, "No SD-Card.");
			bRtn = false;
		}
		else
		{
			// The parent folder is created before snapshot because mkdir creates one level only.
			// Its result is not checked, so this still returns true if creation fails.
			File jf = new File(SDCardDir + "/EagleEyes");
			if (jf.exists() == false)
				jf.mkdir();
			jf = new File(SDCardDir + "/EagleEyes/snapshot");
			if (jf.exists() == false)
				jf.mkdir();
		}
		
		return bRtn;
	}
	
	private void setSnapshotBmp()
	{
		try
		{
			if (
					( buffer_decodedimage!=null )
					)
			{
				if (chkSnapshotDir())
				{
					// In multi-view layouts nothing is saved here. The counters and per-tile flags
					// (6 for NVR, 4 for DVR-793) are only armed, and the save happens where these
					// flags are consumed.
					if (IsNVR && !NVR_SingleCHFlag)	//for NVR not single
					{
						eessNVR = 6;
						eessStr = "";
						for (int i=0; i<6; i++)
						{
							buffer_decodedimage_nvr_flag[i] = true;
						}
					}
					else if (Dvr793Flag && !Dvr793SingleCHFlag)		//for DVR-793 not single
					{
						eess793R = 4;
						eessStr = "";
						for (int i=0; i<4; i++)
						{
							buffer_decodedimage_flag[i] = true;
						}
					}
					else if (!bVCover && !bVLoss)
					{
						// The "-CH" suffix is added only on a DVR with CurrentCH up to 16. For
						// example, VideoTitle "Cam", subChannel 2 and eessn 5 give "Cam-CH2-"
						// followed by 5 formatted by DecFormat and ".jpg".
						String CHStr = (IsDVR && CurrentCH<=16 ? "-CH"+mLiveLib.subChannel : "");
						String filename = SDCardDir + "/EagleEyes/snapshot/" + VideoTitle + CHStr + "-" + DecFormat.format(eessn) + ".jpg";
						
						 int nRtn = mDecoderLib.DecoderSaveJpg(0, filename, buffer_decodedimage);
						 // The counter advances only after a successful save. It is persisted as a
						 // string under SNAPSHOT_COUNT so numbering continues instead of
						 // overwriting earlier files.
						 if (nRtn > 0)
						 {
							 PelmetraLib.showToast(this, getString(R.string.snapshot) + " #" + eessn);
							 eessn++;
							 settings.edit().putString("SNAPSHOT_COUNT", ""+eessn).commit();
						 }
						 else
						 {
							 PelmetraLib.showToast(this, R.string.snapshotFailed);
						 }
					}
				}
			}
			
		}
		catch(RuntimeException e){
			PelmetraLib.ELog(this, "setSnapshotBmp()", e);
		}
		catch(Exception e){
			PelmetraLib.ELog(this, "setSnapshotBmp()", e);
		}	
	}
	
	private void setAudioToggle()
	{
		AudioMuteOn = !AudioMuteOn;
	}
	
	private void setMicrophone()
	{
		MicrophoneOn = !MicrophoneOn;
		btnMicrophone.setBackgroundResource((MicrophoneOn ? R.drawable.bbar_microphone : R.drawable.bbar_microphone_off));
		// Each start builds a new LiveMicrophone on its own thread. Stop ends it and drops the
		// reference.
		if (MicrophoneOn)
		{ // START
			Log.d("REC", "start audio recorder");
			liveMicrophone = new LiveMicrophone(VideoIpPort, VideoAuth, myMicShortSize);
			Thread th = new Thread(liveMicrophone);
			Log.d("REC", "LiveMicrophone will thread.start()");
			th.start();
			Log.d("REC", "<< START >>");
		} else
		{ // STOP
			Log.d("REC", "stop audio");
			if (liveMicrophone != null)
			{
				liveMicrophone.stopMicRecord();
				liveMicrophone = null;
				Log.d("REC", "<< STOP >>");
			}
			
			// When audio was muted because the microphone was on, turning the microphone off
			// restores the speaker.
			if (AudioMuteForce)
			{ // if PTT is off, restore AUDIO ON
				AudioMuteOn = false;
				btnAudio.setBackgroundResource(R.drawable.bbar_audio_speaker);
				AudioMuteForce = false;
			}
		}
	}
	
	private void showPtzPreset()
	{
		showPtzPresetFlag = true;
		// 30 ticks of 200 ms keep the bar up for about 6 s. Calling this again resets the timer to
		// 30 and starts another countdown thread.
		showPtzPresetTimer = 30;
		hsvBbarPreset.setVisibility(View.VISIBLE);
		hsvBbarBtns.setVisibility(View.GONE);
		
		new Thread( new Runnable(){
			public void run() {
				try
				{
					// The worker thread only sends messages. The timer is decremented and the bar
					// hidden on the handler's thread. The loop ends when a timeout message is sent
					// or when hidePtzPreset clears the flag.
					while (showPtzPresetFlag)
					{
						Thread.sleep(200);
						if (showPtzPresetTimer <= 0)
						{
							Message m = new Message();
							m.what = 1;
							handlerShowPtzPreset.sendMessage(m);
							return;
						}
						Message m = new Message();
						m.what = 0;
						handlerShowPtzPreset.sendMessage(m);
					}
				}
				catch(Exception e) {} 
			} } ).start();
	}
	
	private void hidePtzPreset()
	{
		hsvBbarBtns.setVisibility(View.VISIBLE);
		hsvBbarPreset.setVisibility(View.GONE);
		showPtzPresetFlag = false;
		showPtzPresetTimer = 0;
	}

	/**
	 * Only one of the shutter, LED and preset bars is shown at a time, and the main button bar is
	 * hidden while it is up. The current shutter level is fetched in the background.
	 */
	private void showShutterLevel()
	{
		showShutterFlag = true;
		showShutterTimer = 30;
		hsvBbarShutter.setVisibility(View.VISIBLE);
		hsvBbarLED.setVisibility(View.GONE);
		hsvBbarPreset.setVisibility(View.GONE);
		hsvBbarBtns.setVisibility(View.GONE);
		
		getShutterLevelTask = new GetShutterLevelTask();
		getShutterLevelTask.execute(new Integer[] { Integer.valueOf(0) });
		
		new Thread( new Runnable(){
			public void run() {
				try
				{
					while (showShutterFlag)
					{
						Thread.sleep(200);
						if (showShutterTimer <= 0)
						{
							Message m = new Message();
							m.what = 1;
							handlerShowShutter.sendMessage(m);
							return;
						}
						Message m = new Message();
						m.what = 0;
						handlerShowShutter.sendMessage(m);
					}
				}
				catch(Exception e) {} 
			} } ).start();
	}
	
	private void hideShutter()
	{
		hsvBbarBtns.setVisibility(View.VISIBLE);
		hsvBbarLED.setVisibility(View.GONE);
		hsvBbarShutter.setVisibility(View.GONE);
		hsvBbarPreset.setVisibility(View.GONE);
		showShutterFlag = false;
		showShutterTimer = 0;
	}
	
	/**
	 * Shows only the LED bar, hides the other bars, and fetches the current LED level in the
	 * background.
	 */
	private void showLED()
	{
		showLedFlag = true;
		showLedTimer = 30;
		hsvBbarLED.setVisibility(View.VISIBLE);
		hsvBbarShutter.setVisibility(View.GONE);
		hsvBbarPreset.setVisibility(View.GONE);
		hsvBbarBtns.setVisibility(View.GONE);
		
		getLedLevelTask = new GetLedLevelTask();
		getLedLevelTask.execute(new Integer[] { Integer.valueOf(0) });
		
		new Thread( new Runnable(){
			public void run() {
				try
				{
					while (showLedFlag)
					{
						Thread.sleep(200);
						if (showLedTimer <= 0)
						{
							Message m = new Message();
							m.what = 1;
							handlerShowLed.sendMessage(m);
							return;
						}
						Message m = new Message();
						m.what = 0;
						handlerShowLed.sendMessage(m);
					}
				}
				catch(Exception e) {} 
			} } ).start();
	}
	
	private void hideLED()
	{
		hsvBbarBtns.setVisibility(View.VISIBLE);
		hsvBbarLED.setVisibility(View.GONE);
		hsvBbarShutter.setVisibility(View.GONE);
		hsvBbarPreset.setVisibility(View.GONE);
		showLedFlag = false;
		showLedTimer = 0;
	}
	
	private void showLED_Auto()
	{
		showBBarCmdAnimation();
		
		myLEDAuto = !myLEDAuto;
		// When switching to auto, a level of 0 is sent first, and then the auto flag is sent.
		if (myLEDAuto)
		{
			setLedLevelTask = new SetLedLevelTask();
			setLedLevelTask.execute(new Integer[] { Integer.valueOf(0) });
		}
		
		setLedAutoTask = new SetLedAutoTask();
		setLedAutoTask.execute(new Boolean[] { Boolean.valueOf(myLEDAuto) });
	}
	
	private void SetPtzZoomMax()
	{
		try
		{
			// This blocks the calling thread for 800 ms. If interrupted, the zoom-max command is
			// silently not sent.
			Thread.sleep(800);
			
			setptzcmdtask = new SetPtzCmdTask();
			setptzcmdtask.execute(new Integer[] { Integer.valueOf(PelmetraLib.PTZ_ZOOM_MAX) });
		}
		catch (InterruptedException e) {
		}
	}
	
	private void SetPtzZoomInMore()
	{
		// On a single-channel NVR view with ePTZ, zoom in and zoom out act as on/off switches for
		// ePTZ. Zoom in returns early when ePTZ is already on, so no icon is shown in that case.
		if (IsNVR && NVR_SingleCHFlag && myPtzEPTZ[CurrentCH-1])
		{
			if (ePTZ_On) return;
			setEPTZ();
		}
		else
		{
			setptzcmdtask = new SetPtzCmdTask();
			setptzcmdtask.execute(new Integer[] { Integer.valueOf(PelmetraLib.PTZ_ZOOM_IN_MORE) });
		}
		
		showZoomInMoreIcon();
	}
	
	private void SetPtzZoomOutMore()
	{
		// The mirror of zoom in: this returns without an icon when ePTZ is already off.
		if (IsNVR && NVR_SingleCHFlag && myPtzEPTZ[CurrentCH-1])
		{
			if (!ePTZ_On) return;
			setEPTZ();
		}
		else
		{
			setptzcmdtask = new SetPtzCmdTask();
			setptzcmdtask.execute(new Integer[] { Integer.valueOf(PelmetraLib.PTZ_ZOOM_OUT_MORE) });
		}
		
		showZoomOutMoreIcon();
	}
	
	private void setEPTZ()
	{
		ePTZ_On = !ePTZ_On;
		
		showEPTZ_Btn();
		
		// The same ROI_MOBILE parameter is sent for both on and off. On an NVR it is scoped to the
		// current channel.
		if (IsNVR)
			mLiveLib.SetParameter(1, "nvr_ch="+CurrentCH+"&Resolution=ROI_MOBILE");
		else
			mLiveLib.SetParameter(1, "Resolution=ROI_MOBILE");
	}
	
	private void showEPTZ_Btn()
	{
		btnPtzEPTZ.setBackgroundResource((ePTZ_On ? R.drawable.bbar_dptz_on : R.drawable.bbar_dptz_off));
	}
	
	/**
	 * This only changes channels whose DPTZ capability is set.
	 */
	private void setDPTZ_OFF()
	{
		if (myPtzDPTZ[CurrentCH-1])
		{
			myPtzDPTZOn[CurrentCH-1] = false;
			showDPTZ_Btns(CurrentCH);
		}
	}
	
	private void setDPTZ()
	{
		showBBarCmdAnimation();

		setDPTZTask = new SetDPTZTask();		
		// The channel is passed 1-based, as stored in CurrentCH.
		setDPTZTask.execute(new Integer[]{Integer.valueOf(CurrentCH)});
	}
}
