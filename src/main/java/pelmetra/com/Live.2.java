package pelmetra.com;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

// Button fields and the two touch listeners that switch button backgrounds for the control bar
// and the PTZ preset buttons.
public class Live extends Activity implements TypeDefine, TypeDefineAVC{
	private Button btnPtzPreset1,   btnPtzPreset2,btnPtzPreset3,btnPtzPreset4,btnPtzPreset5,btnPtzPreset6;
	private Button btnSnapshot, btnAudio,btnMicrophone, btnFaceDetect, btnShowShutter,btnShowLED,btnPrivacy ;
	private Button btnSlowShutterMinus, btnSlowShutterPlus;
	private Button btnPtzShowPreset,btnPtzAutoPan,btnPtzAutoTracking;
	private Button  btnPtzZoomIn,btnPtzZoomOut,btnPtzFocusNear,btnPtzFocusFar, btnPtzSmartZoom,btnPtzSmartZoom10;
	
	private boolean  AudioMuteOn = false;
	private boolean  MicrophoneOn	    = false;
	public static boolean  myLEDAuto = false;
	
	private View.OnTouchListener touchBBar = new View.OnTouchListener() {         
		//--------------------------------------------------------------------------
		// To do when buttons be touched
		//--------------------------------------------------------------------------  
		public boolean onTouch(View v, MotionEvent me) {  
			// ACTION_MASK strips the pointer-index bits, so down and up events from multi-touch
			// still match the cases below.
			switch (me.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// These are numeric literals rather than R.id constants. A view given this
				// listener changes its background only if its id is one of these values; any other
				// id falls through with no change.
				switch(v.getId()){
				case 2000:	btnSnapshot.setBackgroundResource(R.drawable.bbar_snapshot_d); break;
				case 2001:		btnAudio.setBackgroundResource(R.drawable.bbar_audio_d);  break;
				case 2002:	btnMicrophone.setBackgroundResource(R.drawable.bbar_microphone_d); break;
				case 2014:	btnFaceDetect.setBackgroundResource(R.drawable.bbar_facedetect_d); break;
				case 2017:	btnPtzFocusNear.setBackgroundResource(R.drawable.bbar_focus_near_d); break;
				case 2018:	btnPtzFocusFar.setBackgroundResource(R.drawable.bbar_focus_far_d); break;
				case 2011:	btnPtzZoomIn.setBackgroundResource(R.drawable.bbar_zoom_in_d); break;
				case 2010:	btnPtzZoomOut.setBackgroundResource(R.drawable.bbar_zoom_out_d); break;
				case 2008:	btnPtzSmartZoom.setBackgroundResource(R.drawable.bbar_smartzoom_d); break;
				case 2006:btnPtzAutoTracking.setBackgroundResource(R.drawable.bbar_auto_tracking_d); break;
				case 2007:	btnPtzSmartZoom10.setBackgroundResource(R.drawable.bbar_smartzoom10_d); break;
				case 2012:		btnPtzShowPreset.setBackgroundResource(R.drawable.bbar_show_preset_d); break;
				case 2013:		btnPtzAutoPan.setBackgroundResource(R.drawable.bbar_autopan_d); break;
				case 2023:	btnShowShutter.setBackgroundResource(R.drawable.bbar_show_shutter_d); break;
				case 2005:		btnShowLED.setBackgroundResource(R.drawable.bbar_show_led_d); break;
				case 2021:		btnPrivacy.setBackgroundResource(R.drawable.bbar_privacy_d); break;
				case 2015:	btnSlowShutterMinus.setBackgroundResource(R.drawable.bbar_slowshutter_minus_d); break;
				case 2016:	btnSlowShutterPlus.setBackgroundResource(R.drawable.bbar_slowshutter_plus_d); break;
				} break;
			// A cancelled gesture shares the release branch, so the button never stays on its
			// pressed image.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				switch(v.getId()){
				case 2000:	btnSnapshot.setBackgroundResource(R.drawable.bbar_snapshot); break;
				// The released image depends on the current state. When AudioMuteOn is false the
				// mute image is shown, and when it is true the speaker image is shown.
				case 2001:		btnAudio.setBackgroundResource(AudioMuteOn ==false?R.drawable.bbar_audio_mute:R.drawable.bbar_audio_speaker); break;
				// The released image shows the microphone when MicrophoneOn is true and the off
				// image otherwise.
				case 2002:	btnMicrophone.setBackgroundResource(MicrophoneOn == true?R.drawable.bbar_microphone:R.drawable.bbar_microphone_off); break;
				case 2014:	btnFaceDetect.setBackgroundResource(R.drawable.bbar_facedetect); break;
				case 2017:	btnPtzFocusNear.setBackgroundResource(R.drawable.bbar_focus_near); break;
				case 2018:	btnPtzFocusFar.setBackgroundResource(R.drawable.bbar_focus_far); break;
				case 2011:	btnPtzZoomIn.setBackgroundResource(R.drawable.bbar_zoom_in); break;
				case 2010:	btnPtzZoomOut.setBackgroundResource(R.drawable.bbar_zoom_out); break;
				case 2008:	btnPtzSmartZoom.setBackgroundResource(R.drawable.bbar_smartzoom); break;
				case 2006:	btnPtzAutoTracking.setBackgroundResource(R.drawable.bbar_auto_tracking); break;
				case 2007:	btnPtzSmartZoom10.setBackgroundResource(R.drawable.bbar_smartzoom10); break;
				case 2012:		btnPtzShowPreset.setBackgroundResource(R.drawable.bbar_show_preset); break;
				case 2013:		btnPtzAutoPan.setBackgroundResource(R.drawable.bbar_autopan); break;
				case 2023:	btnShowShutter.setBackgroundResource(R.drawable.bbar_show_shutter); break;
				// myLEDAuto is static, so every Live instance and any other class share the state
				// that picks this image.
				case 2005:		btnShowLED.setBackgroundResource(myLEDAuto == true?R.drawable.bbar_show_led_auto:R.drawable.bbar_show_led); break;
				case 2021:		btnPrivacy.setBackgroundResource(R.drawable.bbar_privacy); break;
				case 2015:	btnSlowShutterMinus.setBackgroundResource(R.drawable.bbar_slowshutter_minus); break;
				case 2016:	btnSlowShutterPlus.setBackgroundResource(R.drawable.bbar_slowshutter_plus); break;
				} break;
				}
			// Returning false leaves the event unconsumed, so the button still runs its own press
			// handling and its click listener fires. Returning true here would swallow every click
			// on these buttons.
			return false;
		}
	};
	private View.OnTouchListener touchPreset = new View.OnTouchListener() {         
		//--------------------------------------------------------------------------
		// To do when buttons be touched
		//--------------------------------------------------------------------------  
		public boolean onTouch(View v, MotionEvent me) {  
			switch (me.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				switch(v.getId()){
				case R.id.btnPtzPreset1:		btnPtzPreset1.setBackgroundResource(R.drawable.bbar_preset1d); break;
				case R.id.btnPtzPreset2:		btnPtzPreset2.setBackgroundResource(R.drawable.bbar_preset2d); break;
				case R.id.btnPtzPreset3:		btnPtzPreset3.setBackgroundResource(R.drawable.bbar_preset3d); break;
				case R.id.btnPtzPreset4:		btnPtzPreset4.setBackgroundResource(R.drawable.bbar_preset4d);  break;
				case R.id.btnPtzPreset5:		btnPtzPreset5.setBackgroundResource(R.drawable.bbar_preset5d);  break;
				case R.id.btnPtzPreset6:		btnPtzPreset6.setBackgroundResource(R.drawable.bbar_preset6d);  break;
				} break;
			// Only a real release hides the preset panel. A cancel just restores the background
			// below.
			case MotionEvent.ACTION_UP:
				hidePtzPreset();
				// falls through to restore the normal background
			case MotionEvent.ACTION_CANCEL:
				switch(v.getId()){
				case R.id.btnPtzPreset1:	btnPtzPreset1.setBackgroundResource(R.drawable.bbar_preset1); break;
				case R.id.btnPtzPreset2:	btnPtzPreset2.setBackgroundResource(R.drawable.bbar_preset2); break;
				case R.id.btnPtzPreset3:	btnPtzPreset3.setBackgroundResource(R.drawable.bbar_preset3); break;
				case R.id.btnPtzPreset4:	btnPtzPreset4.setBackgroundResource(R.drawable.bbar_preset4); break;
				case R.id.btnPtzPreset5:	btnPtzPreset5.setBackgroundResource(R.drawable.bbar_preset5); break;
				case R.id.btnPtzPreset6:	btnPtzPreset6.setBackgroundResource(R.drawable.bbar_preset6); break;
				} break;
				}
			// Returning false keeps the preset buttons' own click handling running after the
			// background swap.
			return false;
		}
	};
	

}
