package pelmetra.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import push.plus.pelmetra.com.LiveJNILib;

public class Live extends Activity implements TypeDefine, TypeDefineAVC {
	
	//---------- Widget ----------
	private ProgressDialog loadingDialog = null;
	private ImageView ivZoomMaxAnimation, ivHotPointFocus;
	private LinearLayout llZoomMax, llHotPoint;
	private WebView mWebView;
	//---------- Global ----------
	private LiveJNILib mLiveLib;
	private LiveAudio mLiveAudio;
	private ByteBuffer AudioByteBuf;
	private int ManualFreeFlag = 0;
	private boolean[] 	DecoderNvrNotFirstTime = new boolean[6];
	private boolean  	DecoderFirstTime = true;
	
	public  static boolean	IsNVR = false, Dvr793Flag = false, IsOldMpeg4Dvr = false, IsDVR_Solo = false, IsDVR_OSD = false;
	private static boolean	PTZ_Support = true;
	private static String	eessStr  = "";
	private static boolean	IsDvrPTZ = false;
	public  static boolean  myLED    = false;
	public  static boolean[]myDvrPtzFlag, myPtzEPTZ;
	public  static int[] 	BBarBtnDispArr; //--- record the display buttons.
	
	private boolean		AudioMuteOn = false;
	private int			audio_get_index = 0, audio_old_index = -1;
	private byte[][]	AudioData = new byte[3][];
	private boolean		PlayAudioFlag = false;
	//---------- Bitmap ----------
	private Bitmap		bitmap;
	private Bitmap[]	bitmapNVR = new Bitmap[6];
	private Bitmap[]  	bitmap793 = new Bitmap[4];
	//---------- Buffer ----------
	private ByteBuffer  bitstreamBuf, audiostreamBuf;
	private IntBuffer   intBuffer;
	//---------- NVR ----------
	private boolean[]  	bVCoverNVR = new boolean[6];
	private boolean[]  	bVLossNVR  = new boolean[6];
	int mLeft = 0, mTop = 0;
	
	private boolean    	NVR_SingleCHFlag   = false;
	private boolean		Dvr793SingleCHFlag = false;   //--- Model 793 single channel
	private int			DvrSingleCH = 1; //--- current single channel
	private int			CurrentCH = myChNum;
	private boolean		bRecord = false;
	
	//--------------------
	private boolean   LoginOkFlag = false;
	//--------------------
	private static int cnt      = 0, tmpCnt = 0;
	private boolean IsShowADTimeout = false;
	private int showPtzPresetTimer = 0;
	private int showLedTimer = 0;
	private int showShutterTimer = 0;
	private boolean touchDownFlag = false;
	private boolean GestureMove = false;
	private int  HotPointX = 0, HotPointY = 0;
	private int ZoomMaxAnimationIndex = 0;
	//--------------------
	private TextView tvStreamInfoReso,tvStreamInfoRate,tvStreamInfoQual,tvStreamInfoAudio,
					 tvStreamInfoTime,tvStreamInfoUser, tvTitleBar;
	
	private Button btnAudio, btnRecord;
	//--------------------
	private int	mMsg = 255;
	//========== TOUCH DOWN, SHOW ZOOM MAX ANIMATION HANDLER (BEGIN) ==========//
	Handler showZoomMaxAnimationHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (ZoomMaxAnimationIndex) {
			case 0:
				// The view is placed 32 units up and left of the touch point, shifted by the view
				// offset mLeft/mTop.
				llZoomMax.setPadding(HotPointX-32 + mLeft, HotPointY-32 + mTop, 0, 0);
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_1);
				ivZoomMaxAnimation.setVisibility(View.VISIBLE);
				break;
				
			case 1:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
				break;
				
			case 2:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_3);
				// EPTZ zoom fires once, on the middle frame, and only on channels that support it.
				if(myPtzEPTZ[CurrentCH-1]) setEPTZ();
				break;

			case 3:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
				break;
				
			case 4:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_1);
				break;

			case 5:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
				break;
					
			case 6:
				ivZoomMaxAnimation.setVisibility(View.GONE);
				touchDownFlag = false;
				break;
				
			default:
				break;
			}
			// One frame per message: steps 0 to 5 swap images and step 6 hides the view. This
			// handler never resets the index, so later messages do nothing.
			ZoomMaxAnimationIndex++;
		
			super.handleMessage(msg);
		}
	};
	//========== TOUCH DOWN, SHOW ZOOM MAX ANIMATION HANDLER (END) ==========//
	
	//========== SHOW PTZ MOVE ANIMATION HANDLER (BEGIN) ==========//
	Handler showPtzMoveAnimationHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			showPtzMoveIcon(msg.what);
			super.handleMessage(msg);
		}
	};
	//========== SHOW PTZ MOVE ANIMATION HANDLER (END) ==========//

	//========== HIDE PTZ MOVE ANIMATION HANDLER (BEGIN) ==========//
	Handler hidePtzMoveAnimationHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			hidePtzMoveIcon(msg.what);
			super.handleMessage(msg);
		}
	};
	//========== HIDE PTZ MOVE ANIMATION HANDLER (END) ==========//
	
	//========== TOUCH DOWN, SHOW HOT POINT FOCUS HANDLER (BEGIN) ==========//
	Handler showHotPointIconHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Hot point applies only to channels up to 16. After a gesture move the icon is not
			// shown, but the touch flag is still cleared.
			if(touchDownFlag&&CurrentCH<=16) {
				if(!GestureMove) {
					SetHotPoint();
					ivHotPointFocus.setVisibility(View.VISIBLE);
					llHotPoint.setPadding(HotPointX+mLeft, HotPointY+mTop, 0, 0);
				}
				touchDownFlag = false;
			}
			super.handleMessage(msg);
		}
	};
	//========== TOUCH DOWN, SHOW HOT POINT FOCUS HANDLER (END) ==========//
	
	//========== HIDE HOT POINT FOCUS HANDLER (BEGIN) ==========//
	Handler hideHotPointIconHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ivHotPointFocus.setVisibility(View.GONE);
			touchDownFlag = false;
			super.handleMessage(msg);
		}
	};
	//========== HIDE HOT POINT FOCUS HANDLER (END) ==========//

	//========== LIVE LOGOUT HANDLER (BEGIN) ==========//
	Handler LiveLogoutHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					// what==1 only logs out, passing ManualFreeFlag. Any other value tears the
					// screen down.
					mLiveLib.Logout(1, ManualFreeFlag);
					Log.w("Live", "K111 => onDestroy() mMsg=" + mMsg);
					break;
					
				default:
					LoginOkFlag = false;
					Log.i("Live", "K222 => onDestroy() mMsg=" + mMsg);
					deinitDecoder(false);
					// Clearing this makes later audio messages no-ops before the buffers are
					// dropped.
					PlayAudioFlag = false;
					mLiveLib.Exit();
					bitstreamBuf  = null;
					audiostreamBuf= null;
					intBuffer= null;
					AudioByteBuf= null;
					bitmap = null;
					bitmapNVR = null;
					bitmap793 = null;
					System.gc();
					finish();
					break;
			}			    	  
			super.handleMessage(msg);
		}
	};
	//========== LIVE LOGOUT HANDLER (END) ==========//

	
	//-------------- Re-Initial Decoder Handler --------------
	Handler reInitDecodeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// msg.what is a 1-based channel number. For NVR it indexes the six per-channel flags,
			// so it must be 1 to 6.
			int chId = msg.what-1;
			// The first message per channel, or the first one overall for a non-NVR device, only
			// resizes. Later messages rebuild the decoder.
			if(IsNVR&&!DecoderNvrNotFirstTime[chId]) {
				DecoderNvrNotFirstTime[chId] = true;
				ResizeImage(chId);
			} else if (!IsNVR&&DecoderFirstTime) {
				DecoderFirstTime = false;
				ResizeImage(0);
			} else {
				deinitDecoder(true);
				if(initDecoder(false)==1) {
					Log.w("Decode", "Live.reInitDecodeHandler call -> ResizeImage("+chId+")");
					ResizeImage(chId);
				} else {
					PelmetraLib.showToast(Live.this, "Initial Decoder failed!");
					FinishLive();
				}
			}			
			getScreenOrientation();
			super.handleMessage(msg);
		}
	};
	//-------------- My Message Handler --------------
	Handler myMessageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Errors are logged so one failed UI update does not escape the handler.
			try {
				switch (msg.what) {			
					case -2:
						PelmetraLib.showToast(Live.this, "RE-LOGIN");
						LiveLogin();
						break;
						
					case -1:
						LoginOkFlag = false;
						PelmetraLib.showToast(Live.this, R.string.loginFail);
						// Set to 1 so the later Logout call receives it.
						ManualFreeFlag = 1;
						FinishLive();
						break;
						
					case 1000:  //--- stream info
						if(IsNVR&&!NVR_SingleCHFlag) {
							tvStreamInfoReso.setText("--");
						} else if (Dvr793Flag&&!Dvr793SingleCHFlag) {
							// The 793 multi-channel view is shown at twice the per-channel size,
							// e.g. 352 x 240 is reported as 704 x 480.
							tvStreamInfoReso.setText((mLiveLib.width*2) + " x " + (mLiveLib.height*2));
						} else {
							tvStreamInfoReso.setText(mLiveLib.width + " x " + mLiveLib.height);
						}
						
						if(IsNVR&&!NVR_SingleCHFlag) tvStreamInfoQual.setText("--");
						else                         tvStreamInfoQual.setText(getQualityStr());
						tvStreamInfoAudio.setText(getAudioStr());
						tvStreamInfoTime.setText(mLiveLib.serverTime);
						tvStreamInfoUser.setText(""+mLiveLib.onlineUser);
						break;
						
					case 1001:  //--- frame rate
						// Frames counted since the previous 1001 message. In NVR multi-channel
						// view this is split over the channels that are neither covered nor lost.
						// Example: 120 frames with 2 of 6 lost gives 120/4 = 30.
						int rate = cnt-tmpCnt;
						if(IsNVR&&!NVR_SingleCHFlag) {
							int ChNo = 6;
							for (int i = 0; i < 6; i++) {
								if(bVCoverNVR[i]||bVLossNVR[i]) ChNo -= 1;
							}
							// No visible channel means a rate of 0, which also avoids dividing by
							// zero.
							if(ChNo==0) rate = 0;
							else        rate /= ChNo;
						}
						
						tvStreamInfoRate.setText(""+(rate>30?30:rate));
						// Start the next interval from the current count so each rate covers one
						// interval only.
						tmpCnt = cnt;
						break;
						
					case 1002:
						if(!IsDVR_OSD&&!IsOldMpeg4Dvr) {
							if(!IsDVR_Solo&&!(IsNVR&&NVR_SingleCHFlag)) {
								CurrentCH  = PelmetraLib.getDisplayVideoCH(mLiveLib.bVideoDispCH);
							} else {
								CurrentCH  = mLiveLib.subChannel;
							}
						}
						if(PTZ_Support) {
							// The bottom bar is left alone while a preset, LED or shutter timer is
							// still running.
							if(showPtzPresetTimer<1&&showLedTimer<1&&showShutterTimer<1) {
								// The length check must come before the index, because CurrentCH
								// is 1-based.
								IsDvrPTZ = (CurrentCH<=16)&&
										   (CurrentCH<=myDvrPtzFlag.length)&&myDvrPtzFlag[CurrentCH-1];
								if(IsNVR) {
									// NVR updates the bar only in single-channel view, and only
									// when the displayed channel is the current one.
									if(NVR_SingleCHFlag&&DvrSingleCH==mLiveLib.subChannel)
										showBbarPan(IsDvrPTZ||myLED||(BBarBtnDispArr!=null&&BBarBtnDispArr.length>0));
								} else {
									showBbarPan(IsDvrPTZ);  //--- check PTZ function
								}
							}
						}
						break;
						
					case 1005: //--- close the loading dialog
						if(loadingDialog!=null) loadingDialog.hide();
						break;

					case 1006:
						if(mLiveLib.ipcamInfoFlag==0)  tvTitleBar.setText(" ");
						else                           tvTitleBar.setText(mLiveLib.ipcamInfo);
						break;
						
					case 1007: //--- for mute off to on, set button background
						AudioMuteOn = true;
						btnAudio.setBackgroundResource(R.drawable.bbar_audio_mute);
						break;
						
					case 1008: //--- update button record icon
						if(btnRecord!=null)
							btnRecord.setBackgroundResource(bRecord?R.drawable.bbar_record_on:R.drawable.bbar_record_off);
						break;
						
					case 1009: //--- AD show timeout
						mWebView.setVisibility(View.GONE);
						IsShowADTimeout = true;
						break;

					case 2001: //--- Snapshot
						PelmetraLib.showToast(Live.this, getString(R.string.snapshot)+eessStr);
						break;
						
					case 2002: //--- Snapshot Failed
						PelmetraLib.showToast(Live.this, R.string.snapshotFailed);
						break;
				}//--- Switch
				
			} catch (RuntimeException e) {
				PelmetraLib.ELog(Live.this, "myMessageHandler()", e);
			} catch (Exception e) {
				PelmetraLib.ELog(Live.this, "myMessageHandler()", e);
			}
			super.handleMessage(msg);
		}
	};
	//-------------- Live Audio --------------
	private Handler handlerLiveAudio = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// If the next slot is still empty, nothing changes and the index waits for that slot
			// to be filled.
			if (PlayAudioFlag && AudioData[audio_get_index] != null) {
				if (audio_old_index != -1) {
					AudioData[audio_old_index] = null;
				}
				audio_old_index = audio_get_index;
				// Three-slot ring: the slot just played is kept until the next message, then
				// freed. Example: with get=0, old becomes 0 and get 1; on the next message
				// AudioData[0] is nulled, old becomes 1 and get 2.
				audio_get_index = (audio_get_index + 1) % 3;
				mLiveAudio.playAudio(AudioData[audio_old_index], mLiveLib.audioLen);
			}
		}
	};
}
