package pelmetra.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import org.apache.http.params.HttpParams;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;
import push.plus.pelmetra.com.LiveSurfaceView;

/**
 * Activity for live viewing. The public static fields hold device capabilities and login data
 * shared with other classes. Being static, they outlive this activity and keep their values until
 * overwritten.
 */
public class Live extends Activity implements TypeDefine, TypeDefineAVC {
	private static final String TAG = "Touch";
	private static final String TAG1 = "Decode";
	private static final String TAG2 = "Click";
	private static final String TAG3 = "Live";

	// Set to "true" for Stream Timer
	private static final boolean StreamTimerTrace = false;

	/**
	 * AudioData has exactly this many slots, so audio_add_index and audio_get_index must stay
	 * within 0..2.
	 */
	private static final int AUDIO_QUEUE_SIZE = 3;

	private static final float BBAR_HEIGHT_DP = 53.0F;
	private static final float BBAR_WIDTH_DP = 44.0F;
	/**
	 * Static, so it survives recreation of the activity.
	 */
	public static int[] BBarBtnDispArr;

	public static boolean AudioEnable;

	private Button btnRecord;
	private Button btnSnapshot;
	private Button btnPrivacy;
	private Button btnMicrophone;
	private Button btnShowLED;
	private Button btnShowShutter;
	private Button btnFaceDetect;
	private Button btnAlarmOut;
	private Button btnPtzIRControl;
	private Button btnPtzAutoTracking;
	private Button btnPtzAutoPan;
	private Button btnPtzDPTZ;
	private Button btnPtzEPTZ;
	private Button btnPtzSmartZoom;
	private Button btnPtzSmartZoom10;
	private Button btnSlowShutterPlus;
	private Button btnSlowShutterMinus;
	private Button btnPtzShowPreset;
	private Button btnPtzPreset1;
	private Button btnPtzPreset2;
	private Button btnPtzPreset3;
	private Button btnPtzPreset4;
	private Button btnPtzPreset5;
	private Button btnPtzPreset6;
	private Button btnPtzFocusFar;
	private Button btnPtzFocusNear;
	private Button btnPtzZoomIn;
	private Button btnPtzZoomOut;

	// //// DVR ////
	private Button btnCH1;
	private Button btnCH2;
	private Button btnCH3;
	private Button btnCH4;
	private Button btnCH5;
	private Button btnCH6;
	private Button btnCH7;
	private Button btnCH8;
	private Button btnCH9;
	private Button btnCH10;
	private Button btnCH11;
	private Button btnCH12;
	private Button btnCH13;
	private Button btnCH14;
	private Button btnCH15;
	private Button btnCH16;

	private Button btnCut4;
	private Button btnCut6;
	private Button btnCut9;
	private Button btnCut16;

	private Button btnAudio;
	private Button btnAudiCh1;
	private Button btnAudiCh2;
	private Button btnAudiCh3;
	private Button btnAudiCh4;
	private Button btnAudiCh5;
	private Button btnAudiCh6;

	public static int TriggerChannel;

	/**
	 * Connection details kept static so they stay set when the activity is recreated.
	 */
	public static String VideoIpPort;
	public static String VideoUser;
	public static String VideoPass;
	public static String VideoTitle;
	public static String VideoFormat;
	public static String QVGA_VideoFormat;
	public static String VGA_VideoFormat;
	public static boolean HighResEnable = false;
	private static String VideoAuth;
	private String url;
	private HttpParams httpParameters;// Setup HTTP Parameter
	private static final int timeoutConnection = 10000;
	private static final int timeoutSocket = 10000;
	private File SDCardDir;
	public static int SelectedIndex = 0; // Setting IP ListIndex

	private static boolean IsNVR_TESTing = false;
	public static boolean IsNVR = false;

	private ImageView ivVVDevInfo;
	private ImageView ivVVDvrCh;
	private ImageView ivZoomOutMore;
	private ImageView ivZoomInMore;
	private ImageView ivZoomMaxAnimation;
	private ImageView ivHotPointFocus;
	private ImageView ivBBarCmdAnimation;
	private ImageView ivAdvance;

	private ImageView ivZoomMoveUp;
	private ImageView ivZoomMoveDown;
	private ImageView ivZoomMoveLeft;
	private ImageView ivZoomMoveRight;
	private ImageView ivZoomMoveLeftUp;
	private ImageView ivZoomMoveLeftDown;
	private ImageView ivZoomMoveRightUp;
	private ImageView ivZoomMoveRightDown;

	private TextView tvVVDeviceTitle;

	private TableLayout tlStreamingInfo;

	private TextView tvStreamInfoTitle;
	private TextView tvStreamInfoIP;
	private TextView tvStreamInfoReso;
	private TextView tvStreamInfoQual;
	private TextView tvStreamInfoAudio;
	private TextView tvStreamInfoRate;
	private TextView tvStreamInfoUser;
	private TextView tvStreamInfoTime;

	private TextView tvTitleBar;

	private LinearLayout llZoomInMore;
	private LinearLayout llZoomOutMore;
	private LinearLayout llZoomMoveUp;
	private LinearLayout llZoomMoveDown;
	private LinearLayout llZoomMoveLeft;
	private LinearLayout llZoomMoveRight;
	private LinearLayout llZoomMoveLeftUp;
	private LinearLayout llZoomMoveLeftDown;
	private LinearLayout llZoomMoveRightUp;
	private LinearLayout llZoomMoveRightDown;

	private LinearLayout llAnimation;
	private LinearLayout llHotPoint;
	private LinearLayout llZoomMax;
	private LinearLayout llVVHeader;
	private LinearLayout llVVBbar;
	private LinearLayout llVVBbarBtns;

	private LinearLayout.LayoutParams LP;

	private HorizontalScrollView hsvBbarBtns;
	private HorizontalScrollView hsvBbarPreset;
	private HorizontalScrollView hsvBbarShutter;
	private HorizontalScrollView hsvBbarLED;

	private TableLayout tlDvrCHPanel;

	private WebView mWebView;
	private Bitmap bitmap;

	private SeekBar sbBbarShutter;
	private SeekBar sbBbarLED;

	private SharedPreferences settings;

	// Native live and decoder libraries
	private LiveJNILib mLiveLib;
	private DecoderJNILib mDecoderLib;

	// ===Setup the Surface
	private LiveSurfaceView mySurfaceView;
	private ByteBuffer bitstreamBuf, audiostreamBuf;
	private ByteBuffer AudioByteBuf;
	private IntBuffer intBuffer;
	private long startTime = 0;

	private long ff = 0;
	private long DrawStartTime = 0;
	private long DrawFF = 0;

	/**
	 * Five-entry history of stream frame counts.
	 */
	private long[] ffCnt = new long[5];// FF Display
	private long[] DrawFFCnt = new long[5]; // Live Display FF
	private DecimalFormat DecFormat;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	/**
	 * Touch gesture state held in mode: no gesture, one-finger drag, or two-finger pinch.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;

	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	private boolean ZoomingFlag = false;
	private int ManualFreeFlag = 0;
	private boolean InResizeImage = false;
	/**
	 * Same 6-entry NVR channel indexing as bitmapNVR and rectfNVR.
	 */
	private boolean[] InNvrResizeImage = { false, false, false, false, false,
			false };
	private int[] NvrStreamFormat = { 0, 0, 0, 0, 0, 0 };

	private int[] LibBmpWidth = { 0, 0, 0, 0, 0, 0 };// Bitmap Width from Lib
	private int[] LibBmpHeight = { 0, 0, 0, 0, 0, 0 }; // Bitmap Height from
														// Lib

	private ByteBuffer buffer_decodedimage;
	private boolean[] buffer_decodedimage_nvr_flag = { false, false, false,
			false, false, false };

	private boolean[] DecoderNvrNotFirstTime = { false, false, false, false,
			false, false };

	/**
	 * 4 entries, matching bitmap793 and rectf793.
	 */
	private boolean[] buffer_decodedimage_flag = { false, false, false, false };

	private boolean DecoderFirstTime = true;

	private int CurrentAudioCH = 1;
	private boolean AudioMuteOn = false;
	private boolean AudioMuteForce = false;
	private boolean MicrophoneOn = false;

	// Audio queue indexes
	private int audio_add_index = 0;
	private int audio_get_index = 0;
	private byte[][] AudioData = new byte[AUDIO_QUEUE_SIZE][];
	/**
	 * -1 is outside the 0..2 slot range of AudioData.
	 */
	private int audio_old_index = -1;
	private boolean PlayAudioFlag = false; // IPCam

	/**
	 * Per-channel NVR arrays all have 6 entries and DVR 793 arrays have 4. Index them by the same
	 * channel number and keep them the same length.
	 */
	private Bitmap[] bitmapNVR = new Bitmap[6]; // max 5CH NVR + 1
	private Bitmap[] bitmap793 = new Bitmap[4]; // max 3CH DVR + 1

	private boolean bVCover = false;
	private boolean[] bVCoverNVR = { false, false, false, false, false, false };
	private boolean[] bVCover793 = { false, false, false, false };
	/**
	 * 16 entries, one per channel button btnCH1-btnCH16.
	 */
	private boolean[] bVCoverCut = { false, false, false, false, false, false,
			false, false, false, false, false, false, false, false, false,
			false };

	private boolean bVLoss = false;
	private boolean[] bVLossNVR = { false, false, false, false, false, false };
	private boolean[] bVLoss793 = { false, false, false, false };
	private boolean[] bVLossCut = { false, false, false, false, false, false,
			false, false, false, false, false, false, false, false, false,
			false };

	private Paint paint = new Paint();
	private int ScreenWidth = 0;
	private int ScreenHeight = 0;
	private int BitmapWidth = 0;
	private int BitmapHeight = 240;

	private DisplayMetrics dm = new DisplayMetrics();

	/**
	 * Drawing starts from a 320x240 rect, the same height as the initial BitmapHeight.
	 */
	private RectF rectf = new RectF(0, 0, 320, 240);
	private RectF[] rectf793 = new RectF[4];
	private RectF[] rectfNVR = new RectF[6]; // max 5CH NVR + 1

	int mLeft = 0, mTop = 0;
	private LogoutLivecTask logoutLivecTask;
	private CapabilityTask capabilityTask;
	private LiveLoginTask liveLoginTask;
	private String isoLan;

	private int Orientation = Configuration.ORIENTATION_PORTRAIT;
	private boolean DevInfoFlag = false;
	private boolean DvrCHFlag = false;

	private boolean NVR_SingleCHFlag = false;
	private boolean Dvr793SingleCHFlag = false;

	private int DvrSingleCH = 1;
	/**
	 * This runs when the instance is built and copies whatever the static myChNum holds at that
	 * moment (1 unless set earlier). Later changes to myChNum do not reach CurrentCH.
	 */
	private int CurrentCH = myChNum; // Default
	private int tmpCurrentCH = 1; // DVR DISPLAY CH
	private int tmpCurrentCut = 17; // Cut4:17 Cut6:20 Cut9:18 Cut16:19
	private boolean CutTouchToChFlag = false;
	private boolean HomeButtonFlag = true;
	private boolean bRecord = false;
	private boolean PollStreamingFlag = false;
	private boolean ePTZ_On = false;

	private boolean FirstDrawFlag = true;

	private boolean LoginOkFlag = false;

	private boolean showPtzPresetFlag = false; // bbar
	private boolean showShutterFlag = false; // bbar
	private boolean showLedFlag = false; // bbar

	private int showPtzPresetTimer = 0; // bbar timer cnt
	private int showLedTimer = 0; // bbar timer cnt
	private int showShutterTimer = 0; // bbar timer cnt
	private boolean touchDownFlag = false; // bbar

	private boolean GestureMove = false; // pTZ gesture control

	private int HotPointX = 0; // HotPoint Focus For IPCAM/NVR
	private int HotPointY = 0;

	private int NvrTryLoginInfoCnt = 5; // for LOGIN INFO NVR
	private int ZoomMaxAnimationIndex = 0;
	private int BBarCmdAnimationIndex = 0;

	/**
	 * 0xFF (255) means no player state has been received yet. LogoutLivecTask waits for it to
	 * change.
	 */
	private int mMsg = 0xFF; // Detect For Player State
	private int bbar_width = 0;
	private int bbar_height = 0;

	private boolean IsShowAD = true;
	private boolean IsShowADTimeout = false;
	private int DisplaySeconds = 60;

	private SetRecordTask setRecordTask; // Set Record Task
	private GetLedLevelTask getLedLevelTask; // get Led Level
	private SetLedLevelTask setLedLevelTask; // set Led Level
	private GetShutterLevelTask getShutterLevelTask; // get Shutter Level
	private SetAlarmOutTask setAlarmOutTask; // Set AlarmOut
	private SetIRControlTask setIRControlTask; // Set IRC
	private SetLedAutoTask setLedAutoTask; // Set LedAuto
	private SetShutterLevelTask setShutterLevelTask; // Set Shutter Level
	private SetPrivacyTask setPrivacyTask; // Set Privacy
	private GetNvrStatusTask getNvrStatusTask; // get NVR Online or Offline
	private SetDvrChTask setdvrchtask; // Set DVR CH
	private PollStreamingTask pollStreamingTask; // Set Real-Time Streaming
	private SetHotPointTask sethotpointtask; // Set HotPoint Focus
	private SetPtzCmdTask setptzcmdtask;
	private SetFaceDetectTask setFaceDetectTask; // Set MJ FaceDetect
	private GetFaceDetectTask getFaceDetectTask; // get MJ Face
	private SetDPTZTask setDPTZTask; // set MJ DPTZ

	// Live Audio
	private LiveAudio mLiveAudio;
	private LiveMicrophone liveMicrophone; // Microphone
	private Vibrator mVibrator;

	public static String[] myDvrProtocol; // DVR
	public static String[] myDvrDevType; // DVR
	public static int[] myDvrDeviceId; // DVR
	public static boolean[] myRecord; // DVR
	public static boolean[] myAudioList; // DVR
	public static boolean[] myDvrPtzFlag; // DVR

	public static boolean myPrivacy; // MJ
	public static boolean myMic = false; // MJ
	public static boolean myMicShortSize = false;
	public static boolean myAlarmOutOn = false;
	public static boolean myAlarmOut = false; // MJ
	public static boolean mySlowShutter = false; // MJ
	public static boolean myFaceDetect = false; // MJ
	public static boolean myLED = false; // MJ
	public static boolean myLEDAuto = false; // MJ

	// PTZ capabilities per channel
	public static boolean[] myPtzPan;
	public static boolean[] myPtzTilt;
	public static boolean[] myPtzZoom;
	public static boolean[] myPtzFocus;
	public static boolean[] myPtzPreset;
	public static boolean[] myPtzAutoPan;
	public static boolean[] myPtzAutoTrack;
	public static boolean[] myPtzEPTZ;
	public static boolean[] myPtzSmartZoom;
	public static boolean[] myPtzSmartZoom10;
	public static boolean[] myPtzIRControl;
	public static boolean[] myPtzDPTZ;

	// MJ PTZ+MJ
	public static boolean[] myPtzIRControlOn; // DVR
	public static boolean[] myPtzDPTZOn; // DVR

	public static boolean GuestFlag = true;

	public static boolean Dvr793Flag = false; // 793 For Message PTZ
	public static boolean IsDVR = true;
	public static boolean IsCamPTZ = false;

	// PTZ
	public static boolean IsVideoServer = false; // VC4000 (FALSE:MJ NVR)

	// DVR 703
	public static boolean IsOldMpeg4Dvr = false;

	// IPCAM 703
	public static boolean IsDVR_Solo = false; // false:IPCAM or NVR (true:New
												// DVR uses)

	public static boolean IsDVR_OSD = false;
	private static boolean Decode_Support = true;
	private static boolean PTZ_Support = true;
	private static int eessn = 1; // decoder Error Skip Times(EESN)
	private static int eessNVR = 0;
	private static int eess793R = 0;
	private static String eessStr = "";

	public static boolean IsDVR_KPD = false;
	private static boolean IsDvrPTZ = false; // OpenPtzFlag for button
	private static boolean LandScaleFitFlag = true; // Landscale Fit Flag
													// for DVR
	private static boolean VibratorSupportFlag = false; // Try Vibrator

	public static boolean NewPushMethod = false; // Live Decoder Method Switch
	public static boolean isMobileAdvance = false; // NVR MOBILE ADVANCE FlAGS
	public static boolean SepMobileResolutionFlag = false; // NVR mobile
															// advance
															// "RESOLUTION"
															// separate
															// mobile
	public static boolean IsMobileFormat = false; // NVR "FORMAT" mobile
													// selected or default

	public static int myChNum = 1; // GetChannelCount(NVR)

	// for Audio
	public static int myAudioChNum = 0;
	public static boolean isHeadsetPlug = false;
	public static boolean AudioHelfDuplex = false;

	private static int cnt = 0;
	private static int tmpCnt = 0;
	private static boolean FirstLoginFlag = true;
	private static boolean gestureFlag = false;

	// Channel, cut and audio channel buttons: act on touch release
	private View.OnTouchListener touchChannelSet = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent me) {
			// Only the release acts, so a press that is dragged off and released still switches
			// the channel.
			if (me.getAction() == MotionEvent.ACTION_UP) {
				switch (v.getId()) {
				case R.id.btnCh1:
					setDVRCH(1);
					break;
				case R.id.btnCh2:
					setDVRCH(2);
					break;
				case R.id.btnCh3:
					setDVRCH(3);
					break;
				case R.id.btnCh4:
					setDVRCH(4);
					break;
				case R.id.btnCh5:
					setDVRCH(5);
					break;
				case R.id.btnCh6:
					setDVRCH(6);
					break;
				case R.id.btnCh7:
					setDVRCH(7);
					break;
				case R.id.btnCh8:
					setDVRCH(8);
					break;
				case R.id.btnCh9:
					setDVRCH(9);
					break;
				case R.id.btnCh10:
					setDVRCH(10);
					break;
				case R.id.btnCh11:
					setDVRCH(11);
					break;
				case R.id.btnCh12:
					setDVRCH(12);
					break;
				case R.id.btnCh13:
					setDVRCH(13);
					break;
				case R.id.btnCh14:
					setDVRCH(14);
					break;
				case R.id.btnCh15:
					setDVRCH(15);
					break;
				case R.id.btnCh16:
					setDVRCH(16);
					break;
				// Values 1-16 select a single channel. 17-20 select a split layout through the
				// same setDVRCH call, using the codes listed at tmpCurrentCut (Cut4:17 Cut6:20
				// Cut9:18 Cut16:19).
				case R.id.btnCut4:
					setDVRCH(17);
					break;
				case R.id.btnCut6:
					setDVRCH(20);
					break;
				case R.id.btnCut9:
					setDVRCH(18);
					break;
				case R.id.btnCut16:
					setDVRCH(19);
					break;
				// Audio channels run 1-6 and are set separately from the video channel.
				case R.id.btnAudiCh1:
					setAudioCH(1);
					break;
				case R.id.btnAudiCh2:
					setAudioCH(2);
					break;
				case R.id.btnAudiCh3:
					setAudioCH(3);
					break;
				case R.id.btnAudiCh4:
					setAudioCH(4);
					break;
				case R.id.btnAudiCh5:
					setAudioCH(5);
					break;
				case R.id.btnAudiCh6:
					setAudioCH(6);
					break;
				default:
					break;
				}
			}
			// Every event is consumed, including ACTION_DOWN. The view therefore never sees its
			// own touch events, and any click listener on these buttons will not fire.
			return true;
		}
	};

	// Bottom bar command animation
	Handler showBBarCmdAnimationHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The animation is padded 78 px left of and 76 px above the bottom-right corner of
			// rectf. With the default 320x240 rect, the padding is (242, 164).
			llAnimation.setPadding((int) rectf.right - 78,
					(int) rectf.bottom - 76, 0, 0);
			// Each message shows one step. Step 0 makes the view visible with frame 1, steps 1-3
			// swap frames, and step 4 hides it. The handler does not post to itself, so every step
			// needs its own message.
			switch (BBarCmdAnimationIndex) {
			case 0:
				ivBBarCmdAnimation
						.setImageResource(R.drawable.bbar_cmd_animation1);
				ivBBarCmdAnimation.setVisibility(View.VISIBLE);
				break;
			case 1:
				ivBBarCmdAnimation
						.setImageResource(R.drawable.bbar_cmd_animation2);
				break;
			case 2:
				ivBBarCmdAnimation
						.setImageResource(R.drawable.bbar_cmd_animation3);
				break;
			case 3:
				ivBBarCmdAnimation
						.setImageResource(R.drawable.bbar_cmd_animation1);
				break;
			case 4:
				ivBBarCmdAnimation.setVisibility(View.GONE);
				break;
			}
			// The index is never wrapped here. From 5 upward a message does nothing, so the index
			// must be set back to 0 before the animation can play again.
			BBarCmdAnimationIndex++;
			super.handleMessage(msg);
		}
	};

	// ************AsynTask : Logout******************//
	// Waits for the player state, then notifies LiveLogoutHandler (1) and,
	// once connecting state is reached, notifies it again (2)
	private class LogoutLivecTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * Returns null at once. All the waiting and messaging happens on the thread started below.
		 */
		@Override
		protected String doInBackground(Integer... params) {
			// The waiting runs on a separate thread, so doInBackground returns null at once. The
			// task counts as finished before either message is sent.
			new Thread(new Runnable() {
				public void run() {
					try {
						// mMsg starts at 0xFF (255), so this loop waits until the player has
						// reported its first state. If that state never changes, the thread polls
						// every 10 ms and never exits.
						while (mMsg == 255)
							Thread.sleep(10);
						// Message 1 is sent as soon as the first player state arrives, whatever
						// that state is.
						Message msgmsg = new Message();
						msgmsg.what = 1;
						LiveLogoutHandler.sendMessage(msgmsg);
						// The second message is sent only when the player state is exactly -6. Any
						// other state keeps this thread polling every 20 ms.
						while (mMsg != -6)
							Thread.sleep(20);
						// Message 2 goes out 500 ms after state -6 is seen, not at the moment it
						// is seen.
						Thread.sleep(500);
						Message msgmsg2 = new Message();
						msgmsg2.what = 2;
						Live.this.LiveLogoutHandler.sendMessage(msgmsg2);
					} catch (Exception ex) {
						// Any exception, including an interrupt during a sleep, ends the thread
						// here. Messages not yet sent at that point are never sent.
						ex.getStackTrace();
					}
				}
			}).start();
			return null;
		}

	}

	// Shows the ProgressDialog
	private ProgressDialog loadingDialog;

}
