/*
 * Runs the live-view screen for a camera, DVR or NVR. It builds an RTSP URL from static connection
 * fields, logs in through the native live library, and then receives frames, audio packets, size
 * changes and state codes on that library's callbacks. Frames are decoded by the native decoder
 * into ARGB bitmaps and drawn on the custom surface, either as one picture or as a 4, 6, 9 or 16
 * tile grid; view updates are posted to Handlers on the UI thread. Touches and bottom-bar buttons
 * become HTTP CGI requests sent from AsyncTasks with Basic authorization, or SetParameter calls on
 * the live session. Per-channel capabilities are kept in static boolean arrays indexed by channel
 * minus one, and these decide which buttons appear. After a successful login, closing takes two
 * steps: a watcher thread waits for the player state codes and calls Logout, then the decoders and
 * buffers are released and the activity finishes.
 */
package pelmetra.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import biz.source_code.base64Coder.Base64Coder;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import push.plus.pelmetra.com.LiveJNILib;
import push.plus.pelmetra.com.LiveSurfaceView;

/**
 * The unqualified constants used throughout come from these two interfaces: the BTN_* bottom-bar
 * ids, the MOVE_* directions, the grid layout codes, the MSG_* codes and the AVC_CALLBACK_* codes.
 */
public class Live extends Activity implements TypeDefine, TypeDefineAVC {
	private static final String TAG = "Touch";
	private static final String TAG1 = "Decode";
	private static final String TAG2 = "Click";
	private static final String TAG3 = "Live";

	// Set to "true" for Stream Timer
	private static final boolean StreamTimerTrace = false;

	/**
	 * Number of slots in the audio ring. _AudioStream writes into it and handlerLiveAudio reads
	 * from it; a new packet is dropped when its slot still holds unplayed data.
	 */
	private static final int AUDIO_QUEUE_SIZE = 3;

	/**
	 * Bottom-bar button size in dp. onCreate converts it to pixels with the screen density; for
	 * example, at density 1.5 the width is 44*1.5+0.5 = 66 px and the height is 53*1.5+0.5 = 80 px
	 * after truncation.
	 */
	private static final float BBAR_HEIGHT_DP = 53.0F;
	private static final float BBAR_WIDTH_DP = 44.0F;
	/**
	 * Ordered BTN_* ids for the bottom bar. CapabilityTask fills it from the device's MobileIcon
	 * list, and ShowNewBBarButton falls back to DefaultBBarBtnDispArr when it is still null.
	 */
	public static int[] BBarBtnDispArr;

	/**
	 * Static, so it must be set before the activity is created; onCreate reads it to choose the
	 * audio URL suffix and to decide whether to create the player.
	 */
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

	/**
	 * When above zero, the polling thread switches to this channel one second after the first
	 * login success.
	 */
	public static int TriggerChannel;

	/**
	 * The connection settings are static and are read in onCreate, so they must hold their values
	 * before this activity starts; the stream URL and the Basic-auth token are both built from
	 * them.
	 */
	public static String VideoIpPort;
	public static String VideoUser;
	public static String VideoPass;
	public static String VideoTitle;
	/**
	 * Stream format name. It forms part of the RTSP path, and for non-NVR devices it picks the
	 * decoder: "mpeg4" selects MPEG-4 and any other value selects H.264.
	 */
	public static String VideoFormat;
	public static String QVGA_VideoFormat;
	public static String VGA_VideoFormat;
	/**
	 * Chooses between VGA_VideoFormat and QVGA_VideoFormat when the device reports a separate
	 * mobile resolution.
	 */
	public static boolean HighResEnable = false;
	/**
	 * Base64 of "user:pass". Every CGI task sends it as the HTTP Basic Authorization header, and
	 * the microphone sender also receives it.
	 */
	private static String VideoAuth;
	private String url;
	/**
	 * Only CapabilityTask builds its client with these parameters; the other tasks use a client
	 * with default settings.
	 */
	private HttpParams httpParameters;// Setup HTTP Parameter
	/**
	 * Connect and read timeouts, in milliseconds, for the capability request.
	 */
	private static final int timeoutConnection = 10000;
	private static final int timeoutSocket = 10000;
	/**
	 * External storage root; snapshots are written to a fixed folder below it.
	 */
	private File SDCardDir;
	public static int SelectedIndex = 0; // Setting IP ListIndex

	/**
	 * When true, onCreate treats a DVR-793 device as an NVR.
	 */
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

	/**
	 * Holds the gesture, landscape-fit and snapshot-counter preferences.
	 */
	private SharedPreferences settings;

	// Native live and decoder libraries
	private LiveJNILib mLiveLib;
	/**
	 * Native decoder wrapper. It is created again by each initDecoder call and is used by the
	 * frame callback to decode into buffer_decodedimage.
	 */
	private DecoderJNILib mDecoderLib;

	// ===Setup the Surface
	private LiveSurfaceView mySurfaceView;
	/**
	 * Direct buffers shared with the native live library. Init receives them, and each callback
	 * reads the latest frame (buflen bytes) or audio packet (audioLen bytes) from them.
	 */
	private ByteBuffer bitstreamBuf, audiostreamBuf;
	private ByteBuffer AudioByteBuf;
	private IntBuffer intBuffer;
	private long startTime = 0;

	private long ff = 0;
	private long DrawStartTime = 0;
	private long DrawFF = 0;

	private long[] ffCnt = new long[5];// FF Display
	private long[] DrawFFCnt = new long[5]; // Live Display FF
	private DecimalFormat DecFormat;

	/**
	 * Matrices updated by the pinch and drag branch of touchView; savedMatrix holds the state from
	 * the start of the gesture.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	/**
	 * Touch states for touchView: DRAG after one finger goes down, ZOOM after a second finger
	 * lands more than 10 px away, NONE after a finger lifts.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;

	/**
	 * Finger position at the start of a drag, midpoint of a pinch, and finger distance when the
	 * pinch began.
	 */
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	/**
	 * Set once a pinch has sent a zoom-more command and cleared when a finger lifts, so a single
	 * pinch sends at most one command.
	 */
	private boolean ZoomingFlag = false;
	/**
	 * Passed to the native Logout call; it becomes 1 when the library reports a failed login.
	 */
	private int ManualFreeFlag = 0;
	/**
	 * True from the moment _ResizeImage runs until the bitmap is reallocated. _VideoStreamImage
	 * skips frames during that time, so pixels are never copied into a bitmap of the old size.
	 */
	private boolean InResizeImage = false;
	/**
	 * Per-channel resize flags used for NVRs, with the same role as InResizeImage.
	 */
	private boolean[] InNvrResizeImage = { false, false, false, false, false,
			false };
	/**
	 * Stream format that each NVR channel's decoder was last initialised for. It starts at 0; a
	 * frame that reports a different format reinitialises that channel's decoder.
	 */
	private int[] NvrStreamFormat = { 0, 0, 0, 0, 0, 0 };

	/**
	 * Picture size of each NVR channel, stored by _ResizeImage and used by ResizeImage to allocate
	 * that channel's bitmap.
	 */
	private int[] LibBmpWidth = { 0, 0, 0, 0, 0, 0 };// Bitmap Width from Lib
	private int[] LibBmpHeight = { 0, 0, 0, 0, 0, 0 }; // Bitmap Height from
														// Lib

	private ByteBuffer buffer_decodedimage;
	/**
	 * Pending snapshot requests for the six NVR tiles. setSnapshotBmp sets all of them, and the
	 * next decoded frame of each tile saves a JPEG and clears that tile's flag.
	 */
	private boolean[] buffer_decodedimage_nvr_flag = { false, false, false,
			false, false, false };

	/**
	 * Marks NVR channels that already have a bitmap. The first size report for a channel only
	 * allocates the bitmap; later reports also rebuild the decoder.
	 */
	private boolean[] DecoderNvrNotFirstTime = { false, false, false, false,
			false, false };

	/**
	 * Pending snapshot requests for the four DVR-793 quadrants, handled the same way as the NVR
	 * flags.
	 */
	private boolean[] buffer_decodedimage_flag = { false, false, false, false };

	/**
	 * True until the first size report on a non-NVR device; that first report only allocates the
	 * bitmap and does not rebuild the decoder.
	 */
	private boolean DecoderFirstTime = true;

	/**
	 * 1-based audio channel currently requested. setAudioCH and setDVRCH send a new value only
	 * when it differs from this one.
	 */
	private int CurrentAudioCH = 1;
	/**
	 * When true, _AudioStream stops queueing packets.
	 */
	private boolean AudioMuteOn = false;
	/**
	 * Set when half-duplex handling muted the speaker because the microphone was on. Turning the
	 * microphone off unmutes the speaker only when this flag is set.
	 */
	private boolean AudioMuteForce = false;
	private boolean MicrophoneOn = false;

	// Audio queue indexes
	private int audio_add_index = 0;
	/**
	 * Read position in the ring. It moves forward only in handlerLiveAudio, wrapping modulo
	 * AUDIO_QUEUE_SIZE.
	 */
	private int audio_get_index = 0;
	/**
	 * A null slot is free. The writer fills only null slots, and the reader frees the previously
	 * played slot when it starts the next one.
	 */
	private byte[][] AudioData = new byte[AUDIO_QUEUE_SIZE][];
	/**
	 * Slot played most recently, or -1 before the first packet. It is cleared when the following
	 * packet starts playing.
	 */
	private int audio_old_index = -1;
	/**
	 * Cleared on logout and destroy so that queued packets are no longer played.
	 */
	private boolean PlayAudioFlag = false; // IPCam

	/**
	 * One bitmap per NVR channel, reallocated by ResizeImage whenever the library reports a new
	 * size for that channel.
	 */
	private Bitmap[] bitmapNVR = new Bitmap[6]; // max 5CH NVR + 1
	private Bitmap[] bitmap793 = new Bitmap[4]; // max 3CH DVR + 1

	/**
	 * Cover and video-loss flags decoded from the coverCH and vlossCH bit masks, where bit i
	 * stands for channel i+1. They are passed to the surface together with each redraw.
	 */
	private boolean bVCover = false;
	private boolean[] bVCoverNVR = { false, false, false, false, false, false };
	private boolean[] bVCover793 = { false, false, false, false };
	private boolean[] bVCoverCut = { false, false, false, false, false, false,
			false, false, false, false, false, false, false, false, false,
			false };

	private boolean bVLoss = false;
	private boolean[] bVLossNVR = { false, false, false, false, false, false };
	private boolean[] bVLoss793 = { false, false, false, false };
	private boolean[] bVLossCut = { false, false, false, false, false, false,
			false, false, false, false, false, false, false, false, false,
			false };

	/**
	 * White paint set in onCreate.
	 */
	private Paint paint = new Paint();
	private int ScreenWidth = 0;
	private int ScreenHeight = 0;
	/**
	 * Size in pixels of the drawn picture area, set by getScreenOrientation. Touch range tests,
	 * grid tile hit tests and the hot-point request all use these values.
	 */
	private int BitmapWidth = 0;
	private int BitmapHeight = 240;

	private DisplayMetrics dm = new DisplayMetrics();

	/**
	 * Drawing starts from a 320x240 rect, the same height as the initial BitmapHeight.
	 * Default single-view area of 320x240 until it is replaced.
	 * This is the default image rect until a real one is set. Icon positions are computed from it.
	 */
	private RectF rectf = new RectF(0, 0, 320, 240);
	/**
	 * The four quadrants of a DVR-793 grid, recomputed by getScreenOrientation.
	 */
	private RectF[] rectf793 = new RectF[4];
	private RectF[] rectfNVR = new RectF[6]; // max 5CH NVR + 1

	/**
	 * Screen offset of the picture. GetBitmapLeftTop refreshes it before a touch is converted to
	 * picture coordinates, and the overlay icons are placed relative to it.
	 */
	int mLeft = 0, mTop = 0;
	private LogoutLivecTask logoutLivecTask;
	private CapabilityTask capabilityTask;
	private LiveLoginTask liveLoginTask;
	private String isoLan;

	/**
	 * Last orientation read by getScreenOrientation. It decides the six-tile layout and the tile
	 * hit tests.
	 */
	private int Orientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * The info panel and the channel panel are mutually exclusive: opening one closes the other.
	 */
	private boolean DevInfoFlag = false;
	private boolean DvrCHFlag = false;

	/**
	 * True while an NVR shows a single channel rather than the six-tile grid.
	 */
	private boolean NVR_SingleCHFlag = false;
	private boolean Dvr793SingleCHFlag = false;

	/**
	 * 1-based channel chosen for single view. The NVR capability and status requests use it, and
	 * frames from other channels are not drawn in single view.
	 */
	private int DvrSingleCH = 1;
	/**
	 * This runs when the instance is built and copies whatever the static myChNum holds at that
	 * moment (1 unless set earlier). Later changes to myChNum do not reach CurrentCH.
	 * Channel numbers start at 1, so the per-channel arrays use CurrentCH-1. Values above 16
	 * select a multi-view layout: 17 = 4 cut, 18 = 9 cut, 19 = 16 cut, 20 = 6 cut.
	 * Channel numbers are 1-based. Every per-channel capability array is indexed with CurrentCH-1,
	 * so CurrentCH must stay between 1 and the array length.
	 */
	private int CurrentCH = myChNum; // Default
	/**
	 * On DVRs, the grid code last shown. A grid choice sends its serial command only when it
	 * differs from this value, and setDVRCH then resets it to 0.
	 */
	private int tmpCurrentCH = 1; // DVR DISPLAY CH
	/**
	 * Grid layout to return to when Back is pressed after a channel was picked from that grid.
	 */
	private int tmpCurrentCut = DVR_4_CUT; // Cut4:17 Cut6:20 Cut9:18 Cut16:19
	/**
	 * True after a channel was picked while a grid was shown, so that Back restores the grid
	 * instead of leaving.
	 */
	private boolean CutTouchToChFlag = false;
	/**
	 * When true at onStop, a notification shortcut back to this screen is set up. Final Back,
	 * FinishLive and clickAdvance clear it.
	 */
	private boolean HomeButtonFlag = true;
	/**
	 * Whether the current channel is recording, taken from recordCH on each non-DVR frame.
	 * SetRecordTask sends the opposite state.
	 */
	private boolean bRecord = false;
	/**
	 * Keeps the one-second polling loop running; onDestroy clears it.
	 */
	private boolean PollStreamingFlag = false;
	/**
	 * Local ePTZ state. It is toggled by setEPTZ and adds the ePTZ marker to PTZ and hot-point
	 * requests.
	 */
	private boolean ePTZ_On = false;

	/**
	 * Lets the first drawn frame hide the loading dialog exactly once.
	 */
	private boolean FirstDrawFlag = true;

	/**
	 * Set by LiveLoginTask from the native login result. onDestroy uses it to choose between the
	 * two-step logout and immediate cleanup.
	 */
	private boolean LoginOkFlag = false;

	private boolean showPtzPresetFlag = false; // bbar
	private boolean showShutterFlag = false; // bbar
	private boolean showLedFlag = false; // bbar

	/**
	 * Countdowns in 200 ms ticks for the preset, LED and shutter panels. A value of 30 gives about
	 * six seconds; touching a slider resets it to 30, and Back sets it to 0 so the panel closes at
	 * the next tick.
	 */
	private int showPtzPresetTimer = 0; // bbar timer cnt
	private int showLedTimer = 0; // bbar timer cnt
	private int showShutterTimer = 0; // bbar timer cnt
	/**
	 * Armed by a first tap on a single-channel PTZ picture. While it is armed, a second tap nearby
	 * triggers zoom-max, and a drag past the threshold sends one move. If neither happens, the
	 * hot-point handler fires after 500 ms. dropPTZ and the handlers clear it.
	 */
	private boolean touchDownFlag = false; // bbar

	/**
	 * True while a pinch or a move is in progress, so the delayed hot-point handler does not send
	 * a focus point.
	 */
	private boolean GestureMove = false; // pTZ gesture control

	/**
	 * Last tap position in picture coordinates. It is the origin for drag thresholds and the point
	 * sent by SetHotPointTask.
	 */
	private int HotPointX = 0; // HotPoint Focus For IPCAM/NVR
	private int HotPointY = 0;

	/**
	 * Attempts left for the capability and status requests, shared by both. setDVRCH resets it to
	 * 5 and each empty reply uses one attempt.
	 */
	private int NvrTryLoginInfoCnt = 5; // for LOGIN INFO NVR
	/**
	 * Frame index of the zoom-max animation. The handler advances it; the animation thread stops
	 * at 7 and resets it.
	 */
	private int ZoomMaxAnimationIndex = 0;
	private int BBarCmdAnimationIndex = 0;

	/**
	 * 0xFF (255) means no player state has been received yet. LogoutLivecTask waits for it to
	 * change.
	 * 255 means no live message has arrived yet. LogoutLivecTask waits on this value before it
	 * sends anything.
	 */
	private int mMsg = 0xFF; // Detect For Player State
	/**
	 * Bottom-bar button size in pixels, computed from the dp constants in onCreate.
	 */
	private int bbar_width = 0;
	private int bbar_height = 0;

	/**
	 * Enables the advertising WebView. It hides after DisplaySeconds of polling or when the page
	 * changes the countdown.
	 */
	private boolean IsShowAD = true;
	private boolean IsShowADTimeout = false;
	/**
	 * Ad countdown in seconds. The polling loop decrements it, and the page can set it through
	 * setDisplaySeconds.
	 */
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

	/**
	 * Guest sessions get no channel panel and no PTZ: onCreate derives PTZ_Support from this flag,
	 * and capability parsing ANDs several device controls with !GuestFlag.
	 */
	public static boolean GuestFlag = true;

	/**
	 * Marks a four-channel DVR whose grid arrives as four separate streams, each with its own
	 * decoder and bitmap.
	 */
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
	/**
	 * When false, frame callbacks decode and draw nothing.
	 */
	private static boolean Decode_Support = true;
	/**
	 * Gestures, PTZ buttons and the PTZ bar refresh require this flag; onCreate sets it to
	 * !GuestFlag for non-NVR devices.
	 */
	private static boolean PTZ_Support = true;
	private static int eessn = 1; // next snapshot number, kept under SNAPSHOT_COUNT
	/**
	 * Number of NVR tiles still to be saved for the current multi-tile snapshot; the success toast
	 * fires once it falls below 1.
	 */
	private static int eessNVR = 0;
	/**
	 * Number of DVR-793 quadrants still to be saved for the current snapshot.
	 */
	private static int eess793R = 0;
	/**
	 * Accumulates " #n" for each file saved during a multi-tile snapshot, and is shown in the
	 * success toast.
	 */
	private static String eessStr = "";

	/**
	 * KPD DVRs switch channels with a serial command through SetDvrChTask instead of a session
	 * parameter.
	 */
	public static boolean IsDVR_KPD = false;
	/**
	 * Whether the current DVR channel has PTZ, recomputed on each MSG_SHOW_SUB_CH while no panel
	 * is open.
	 */
	private static boolean IsDvrPTZ = false; // OpenPtzFlag for button
	private static boolean LandScaleFitFlag = true; // Landscale Fit Flag
													// for DVR
	private static boolean VibratorSupportFlag = false; // Try Vibrator

	/**
	 * Set by CapabilityTask when the device reports the Direct push method.
	 */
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

	/**
	 * cnt counts decoded frames. tmpCnt stores its value at the last frame-rate update, so their
	 * difference gives frames per second.
	 */
	private static int cnt = 0;
	private static int tmpCnt = 0;
	/**
	 * Static but reset in onCreate, so each activity instance reacts only to its first login
	 * success.
	 */
	private static boolean FirstLoginFlag = true;
	/**
	 * Gesture preference. An unset value counts as enabled.
	 */
	private static boolean gestureFlag = false;

	// Channel, cut and audio channel buttons: act on touch release
	private View.OnTouchListener touchChannelSet = new View.OnTouchListener() {
		// Acts only on ACTION_UP and returns true for every event, so the buttons' own click
		// handling never runs. Ids 1–16 choose a channel, the grid buttons pass their layout code,
		// and the audio buttons choose an audio channel.
		public boolean onTouch(View v, MotionEvent me) {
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
				case R.id.btnCut4:
					setDVRCH(DVR_4_CUT);
					break;
				case R.id.btnCut6:
					setDVRCH(NVR_6_CUT);
					break;
				case R.id.btnCut9:
					setDVRCH(DVR_9_CUT);
					break;
				case R.id.btnCut16:
					setDVRCH(DVR_16_CUT);
					break;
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
			return true;
		}
	};

	// Bottom bar command animation
	Handler showBBarCmdAnimationHandler = new Handler() {
		// Shows one frame per message, chosen by BBarCmdAnimationIndex and placed near the
		// picture's bottom-right corner (right−78, bottom−76). Frame 0 makes the icon visible and
		// index 4 hides it. The index is advanced here on the UI thread, and the sending thread
		// stops once it reaches 5.
		public void handleMessage(Message msg) {
			llAnimation.setPadding((int) rectf.right - 78,
					(int) rectf.bottom - 76, 0, 0);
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
			BBarCmdAnimationIndex++;
			super.handleMessage(msg);
		}
	};

	// ************AsynTask : Logout******************//
	// Waits for the player state, then notifies LiveLogoutHandler (1) and,
	// once connecting state is reached, notifies it again (2)
	private class LogoutLivecTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// Starts a separate thread and returns at once, so the AsyncTask finishes immediately
			// while the thread keeps polling mMsg, which _ShowErrorCBLog updates from the native
			// callbacks.
			new Thread(new Runnable() {
				public void run() {
					try {
						// mMsg starts at 0xFF (255), so this loop waits until the player has
						// reported its first state. If that state never changes, the thread polls
						// every 10 ms and never exits.
						// wait until the first live message has arrived
						while (mMsg == 255)
							Thread.sleep(10);
						// Message 1 makes LiveLogoutHandler call the native Logout on the UI
						// thread.
						Message logoutMsg = new Message();
						logoutMsg.what = 1;
						LiveLogoutHandler.sendMessage(logoutMsg);
						// The second message is sent only when the player state is exactly -6. Any
						// other state keeps this thread polling every 20 ms.
						// wait for the exit message (-6)
						while (mMsg != AVC_CALLBACK_LOGOUT)
							Thread.sleep(20);
						// Half a second after the logout state arrives, message 2 runs the cleanup
						// branch that releases decoders and buffers and finishes the activity.
						Thread.sleep(500);
						Message exitMsg = new Message();
						exitMsg.what = 2;
						Live.this.LiveLogoutHandler.sendMessage(exitMsg);
					} catch (Exception ex) {
						ex.getStackTrace();
					}
				}
			}).start();
			return null;
		}

	}

	// Shows the ProgressDialog
	private ProgressDialog loadingDialog;



	// The two touch listeners that switch button backgrounds for the control bar and the PTZ preset
	// buttons.
	
	private View.OnTouchListener touchBBar = new View.OnTouchListener() {         
		//--------------------------------------------------------------------------
		// To do when buttons be touched
		//--------------------------------------------------------------------------  
		public boolean onTouch(View v, MotionEvent me) {  
			// Switches each bottom-bar button to its pressed drawable on down and back to its
			// normal one on up or cancel. It returns false so the click listener still receives
			// the click.
			switch (me.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// These are the BTN_* ids, not R.id constants. A view given this
				// listener changes its background only if its id is one of these values; any other
				// id falls through with no change.
				switch(v.getId()){
				case BTN_SNAPSHOT:	btnSnapshot.setBackgroundResource(R.drawable.bbar_snapshot_d); break;
				case BTN_AUDIO:		btnAudio.setBackgroundResource(R.drawable.bbar_audio_d);  break;
				case BTN_MICROPHONE:	btnMicrophone.setBackgroundResource(R.drawable.bbar_microphone_d); break;
				case BTN_FACE_DETECT:	btnFaceDetect.setBackgroundResource(R.drawable.bbar_facedetect_d); break;
				case BTN_FOCUS_NEAR:	btnPtzFocusNear.setBackgroundResource(R.drawable.bbar_focus_near_d); break;
				case BTN_FOCUS_FAR:	btnPtzFocusFar.setBackgroundResource(R.drawable.bbar_focus_far_d); break;
				case BTN_PTZ_ZOOM_IN:	btnPtzZoomIn.setBackgroundResource(R.drawable.bbar_zoom_in_d); break;
				case BTN_PTZ_ZOOM_OUT:	btnPtzZoomOut.setBackgroundResource(R.drawable.bbar_zoom_out_d); break;
				case BTN_SMART_ZOOM:	btnPtzSmartZoom.setBackgroundResource(R.drawable.bbar_smartzoom_d); break;
				case BTN_AUTO_TRACKING:btnPtzAutoTracking.setBackgroundResource(R.drawable.bbar_auto_tracking_d); break;
				case BTN_SMART_ZOOM_10:	btnPtzSmartZoom10.setBackgroundResource(R.drawable.bbar_smartzoom10_d); break;
				case BTN_SHOW_PRESET:		btnPtzShowPreset.setBackgroundResource(R.drawable.bbar_show_preset_d); break;
				case BTN_AUTO_PAN:		btnPtzAutoPan.setBackgroundResource(R.drawable.bbar_autopan_d); break;
				case BTN_SHUTTER_LEVEL:	btnShowShutter.setBackgroundResource(R.drawable.bbar_show_shutter_d); break;
				case BTN_SHOW_LED:		btnShowLED.setBackgroundResource(R.drawable.bbar_show_led_d); break;
				case BTN_PRIVACY:		btnPrivacy.setBackgroundResource(R.drawable.bbar_privacy_d); break;
				case BTN_SLOW_SHUTTER_MINUS:	btnSlowShutterMinus.setBackgroundResource(R.drawable.bbar_slowshutter_minus_d); break;
				case BTN_SLOW_SHUTTER_PLUS:	btnSlowShutterPlus.setBackgroundResource(R.drawable.bbar_slowshutter_plus_d); break;
				} break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				switch(v.getId()){
				case BTN_SNAPSHOT:	btnSnapshot.setBackgroundResource(R.drawable.bbar_snapshot); break;
				// This release branch runs before the click toggles AudioMuteOn, so it picks the
				// icon for the state the click is about to set: while unmuted it shows the mute
				// icon.
				case BTN_AUDIO:		btnAudio.setBackgroundResource(AudioMuteOn ==false?R.drawable.bbar_audio_mute:R.drawable.bbar_audio_speaker); break;
				case BTN_MICROPHONE:	btnMicrophone.setBackgroundResource(MicrophoneOn == true?R.drawable.bbar_microphone:R.drawable.bbar_microphone_off); break;
				case BTN_FACE_DETECT:	btnFaceDetect.setBackgroundResource(R.drawable.bbar_facedetect); break;
				case BTN_FOCUS_NEAR:	btnPtzFocusNear.setBackgroundResource(R.drawable.bbar_focus_near); break;
				case BTN_FOCUS_FAR:	btnPtzFocusFar.setBackgroundResource(R.drawable.bbar_focus_far); break;
				case BTN_PTZ_ZOOM_IN:	btnPtzZoomIn.setBackgroundResource(R.drawable.bbar_zoom_in); break;
				case BTN_PTZ_ZOOM_OUT:	btnPtzZoomOut.setBackgroundResource(R.drawable.bbar_zoom_out); break;
				case BTN_SMART_ZOOM:	btnPtzSmartZoom.setBackgroundResource(R.drawable.bbar_smartzoom); break;
				case BTN_AUTO_TRACKING:	btnPtzAutoTracking.setBackgroundResource(R.drawable.bbar_auto_tracking); break;
				case BTN_SMART_ZOOM_10:	btnPtzSmartZoom10.setBackgroundResource(R.drawable.bbar_smartzoom10); break;
				case BTN_SHOW_PRESET:		btnPtzShowPreset.setBackgroundResource(R.drawable.bbar_show_preset); break;
				case BTN_AUTO_PAN:		btnPtzAutoPan.setBackgroundResource(R.drawable.bbar_autopan); break;
				case BTN_SHUTTER_LEVEL:	btnShowShutter.setBackgroundResource(R.drawable.bbar_show_shutter); break;
				// The released LED button shows the automatic-mode icon whenever automatic LED
				// mode is on.
				case BTN_SHOW_LED:		btnShowLED.setBackgroundResource(myLEDAuto == true?R.drawable.bbar_show_led_auto:R.drawable.bbar_show_led); break;
				case BTN_PRIVACY:		btnPrivacy.setBackgroundResource(R.drawable.bbar_privacy); break;
				case BTN_SLOW_SHUTTER_MINUS:	btnSlowShutterMinus.setBackgroundResource(R.drawable.bbar_slowshutter_minus); break;
				case BTN_SLOW_SHUTTER_PLUS:	btnSlowShutterPlus.setBackgroundResource(R.drawable.bbar_slowshutter_plus); break;
				} break;
				}
			return false;
		}
	};
	private View.OnTouchListener touchPreset = new View.OnTouchListener() {         
		//--------------------------------------------------------------------------
		// To do when buttons be touched
		//--------------------------------------------------------------------------  
		public boolean onTouch(View v, MotionEvent me) {  
			// Returns false so the click and long-click listeners on the preset buttons still
			// fire: a click goes to a preset and a long click stores one.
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
			case MotionEvent.ACTION_UP:
				// Any release closes the preset bar, including the release of a click that is
				// about to send a preset.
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
			return false;
		}
	};
	

	private OnTouchListener touchView = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent me) {

			// True only for down and move events that fall inside the picture and are handled
			// below.
			boolean returnFlag=false;
			
			//=====[ Touch gesture support ]========================
			if(PTZ_Support && gestureFlag && (IsCamPTZ || IsDvrPTZ)) {
				try{
				//--------[ NVR Part ]----------------------	
				if(IsNVR) {
					// NVR grids get no gesture handling. A channel that supports DPTZ but has it
					// switched off also returns here.
					if(!NVR_SingleCHFlag)
						return(false);	//	Handle for Multi-Channel
					else {
						if(myPtzDPTZ!=null && myPtzDPTZ[CurrentCH-1])
							if(!myPtzDPTZOn[CurrentCH-1])	return(false);
					}
				}
				//--------[ DVR Part ]----------------------
				else {
					// DVRs read the DPTZ state from slot 0 only.
					if(myPtzDPTZ!=null && myPtzDPTZ[0])
						if(!myPtzDPTZOn[0])				return(false);	//	Only for DVR
				}
				}
				catch(Exception e) {
					PelmetraLib.ELog(Live.this, "touchView()", e);
					return(false);
				}
				
				
				switch (me.getAction() & MotionEvent.ACTION_MASK) {
                
                case MotionEvent.ACTION_DOWN:			// Start Gesture or PTZ Drop Down
                	savedMatrix.set(matrix);
                	start.set(me.getX(), me.getY());
                	mode = DRAG;
                	break;
                	
                case MotionEvent.ACTION_POINTER_UP:		// Leave Multi-Touch
                	
                case MotionEvent.ACTION_UP:				// Leave Onetime Touch
                	mode = NONE;
                	GestureMove=false;
                	ZoomingFlag=false;
                	break;
                
                case MotionEvent.ACTION_MOVE:			
                	if (mode == DRAG) {       		// First Finger to drag
                		// A drag only moves the matrix. PTZ moves are sent by the tap-and-drag
                		// code further down.
                		matrix.set(savedMatrix);
                        matrix.postTranslate(me.getX() - start.x, me.getY() - start.y); 		//New Matrix = Pre-Touch Matrix + Current Position +(Mouse On)-(Mouse Down)
                        break;
                	}
                	else if (mode == ZOOM) { 	// Second Finger: pinch zoom
                		float newDist = spacing(me);
                		// Distances of 10 px or less are ignored. A change of more than 100 px is
                		// a zoom: for example, oldDist 200 and newDist 320 differ by 120, so
                		// SetPtzZoomInMore runs and ZoomingFlag blocks further zooms until a
                		// finger lifts.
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
	                    	// Scales the saved matrix around the pinch midpoint by the ratio of
	                    	// the distances.
	                    	matrix.set(savedMatrix);
	                		float scale = newDist / oldDist;
	                		matrix.postScale(scale, scale, mid.x, mid.y);
	                    	return(true);
	                    }
	                	break;	//Touch point must touch screen
                	}
                	break;
                	
                case MotionEvent.ACTION_POINTER_DOWN:	// Pre-Process Touch X,Y Position 
                	// The finger distance when the second finger lands becomes the pinch baseline.
                	// Starting a pinch also disarms the pending tap and marks a gesture, so the
                	// hot-point handler does nothing.
                	oldDist = spacing(me);
                	Log.d("Touch", "oldDist="+oldDist);
                	if (oldDist > 10f) {
	                	savedMatrix.set(matrix);
	                	midPoint(mid, me);
	                	mode = ZOOM;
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
		    	// X and Y become picture coordinates by subtracting the picture origin and a 16 px
		    	// offset. For example, a touch at (120,150) on a picture starting at (0,130) gives
		    	// (104,4).
		    	GetBitmapLeftTop();
		    	int X=(int)me.getX()-16-mLeft;
		    	int Y=(int)me.getY()-16-mTop;
		    	int CH=1;
		    	
		    	//--------------------------------------------------------------------------------------------------
		    	//mLeft/mTop:   offset of the picture on the screen
		    	//16-pixel:     touch position offset
		    	//--------------------------------------------------------------------------------------------------
		    	Log.d("Touch","["+CurrentCH+"] Touch X="+X+", Y="+Y+"   Bitmap="+BitmapWidth+"x"+BitmapHeight);
				if(IsNVR){
		    		// NVR grids allow Y up to 1.5 times BitmapHeight because the portrait six-tile
		    		// layout adds a half-height third row below the picture height (see rectfNVR
		    		// in getScreenOrientation).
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
		    	
		    	// A coordinate of 0 becomes 1, so every accepted point is at least 1.
		    	if(X<1)	X=1;	//Touch Pass check (X,Y)>0
		    	if(Y<1)	Y=1;	//Touch Pass check (X,Y)>0
		    	
	    		// Codes above 16 are grid layouts: the tap picks a tile, and the view switches to
	    		// the channel shown in that tile.
	    		if(CurrentCH>16){
	    			if(CurrentCH==NVR_6_CUT){
	    				// Portrait places six tiles two per row in three rows of height H. For
	    				// example, with a 480x360 picture (W 240, H 180), a tap at (300,400) has Y
	    				// above 2H and X above W, so it picks tile 6.
	    				int W=BitmapWidth/2;
		    			int H=BitmapHeight/2;
		    			if(Orientation==Configuration.ORIENTATION_PORTRAIT) {
		    				if((X>W)&&(Y>(H*2)))		CH=6;
		    				else if(Y>(H*2))			CH=5;
			    			else if((X>W)&&(Y>H))		CH=4;
			    			else if(Y>H)				CH=3;
			    			else if(X>W)				CH=2;
		    			}
		    			else {
		    				// Landscape uses three columns and two rows. For example, with
		    				// BitmapWidth 600 (W 200) and H 180, a tap at (450,100) has X above 2W
		    				// and Y not above H, so it picks tile 3.
		    				W=BitmapWidth/3;
		    				if((X>(W*2))&&(Y>H))		CH=6;
		    				else if((X>W)&&(Y>H))		CH=5;
			    			else if(Y>H)				CH=4;
			    			else if(X>(W*2))			CH=3;
			    			else if(X>W)				CH=2;
		    			}
			    		Log.d("Touch","6 Cut => ("+X+","+Y+") ("+W+","+H+") => Goto CH-"+CH);
			    	}
	    			else if(CurrentCH==DVR_4_CUT){
	    				// Quadrants. For example, with a 480x360 picture (W 240, H 180), a tap at
	    				// (300,100) is right of W but not below H, so it picks tile 2.
	    				int W=BitmapWidth/2;
		    			int H=BitmapHeight/2;
			    		if((X>W)&&(Y>H))		CH=4;
			    		else if(Y>H)			CH=3;
			    		else if(X>W)			CH=2;
			    		Log.d("Touch","4 Cut => ("+X+","+Y+") ("+W+","+H+") => Goto CH-"+CH);
			    	}
			    	else if(CurrentCH==DVR_9_CUT){		// 3x3 grid
			    		// Thirds. For example, with a 480x360 picture, W1 is 160, W2 320, H1 120
			    		// and H2 240, so a tap at (200,250) falls in the middle column and bottom
			    		// row: tile 8.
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
			    	else if(CurrentCH==DVR_16_CUT){			// 4x4 grid
			    		// Quarters. For example, with a 480x360 picture (W1 120, H1 90, H2 180, H3
			    		// 270), a tap at (100,200) falls in the first column and third row: tile
			    		// 9.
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
			    	
			    	// bVideoDispCH maps a tile position to the channel the device shows there. A
			    	// tile whose entry is 0 or less does nothing.
			    	if(mLiveLib.bVideoDispCH[CH-1]>0)
			    	    setDVRCH(mLiveLib.bVideoDispCH[CH-1]);
			    }
			    //------[ Single CH handle ]------------------------
			    else {
			    	// Single view: on a DPTZ-capable device, taps are used only while DPTZ is on.
			    	if(PTZ_Support && gestureFlag && (IsCamPTZ || IsDvrPTZ)) {
			    		if(myPtzDPTZ!=null)
			    			if(myPtzDPTZ[0])
			    				if(!myPtzDPTZOn[0]) return(false);	//Only for Single

			    		// A tap more than 50 px from the previous one in either axis starts over,
			    		// so only two taps close together count as a double tap.
			    		if(Math.abs(X-HotPointX)>50 ||
			    		   Math.abs(Y-HotPointY)>50)	touchDownFlag=false;			//Far from the last touch point: start over
			    		
			    		// The tap becomes the reference point for drag thresholds and for the
			    		// focus point sent later.
			    		HotPointX=X;
			    		HotPointY=Y;
			    	
			    		try {
				    		// Second tap: cameras with ePTZ or optical zoom start the zoom-max
				    		// animation, and cameras with ePTZ or pan+tilt also send the hot
				    		// point. Non-ePTZ cameras then get zoom-max, which SetPtzZoomMax sends
				    		// after sleeping 800 ms on this thread.
				    		if(touchDownFlag) {
				    			if(myPtzEPTZ[CurrentCH-1] || myPtzZoom[CurrentCH-1]){
				    				showZoomMaxAnimation();
				    				if(myPtzEPTZ[CurrentCH-1] || (myPtzPan[CurrentCH-1] && myPtzTilt[CurrentCH-1])){
				    					 SetHotPoint();
					    			}
				    				if(!myPtzEPTZ[CurrentCH-1])	SetPtzZoomMax();						//=== handle PTZ操作 ===
				    			}
				    			touchDownFlag=false;
				    		}
					    	else{
					    		// First tap: ePTZ or pan+tilt cameras arm the tap.
					    		// waitforCloseHotPointFocus then sends the hot point after 500 ms
					    		// unless a second tap or a drag disarmed it; for ePTZ cameras that
					    		// timer starts only while ePTZ is on.
					    		if(myPtzEPTZ[CurrentCH-1]){										//=== handle PTZ操作 ===
					    			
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
		    	// Move events subtract a 12 px offset, not the 16 px used on down, before
		    	// comparing with the stored tap point.
		    	int X=(int)me.getX()-12-mLeft;
		    	int Y=(int)me.getY()-12-mTop;
		    	
		    	// Diagonals need more than 26 px on both axes and are tried first, for non-DVR
		    	// devices only; a single axis needs more than 40 px. For example, moving from
		    	// (200,200) to (170,160) gives −30 and −40, so the move is diagonal.
		    	int MM=40;	//Move threshold for pan/tilt
		    	int SS=26;	//Move threshold for diagonal pan/tilt
			    try{
				if(touchDownFlag){
					
					// Each command points opposite to the finger: dragging left and up sends
					// MOVE_RIGHT_DOWN, as if the picture were being dragged. A move is sent only
					// while ePTZ is on or the channel has the needed pan or tilt capability.
					if(IsDVR==false && (HotPointX-X)>SS && (HotPointY-Y)>SS) {
						if(ePTZ_On || (myPtzPan[CurrentCH-1] && myPtzTilt[CurrentCH-1])) {
							dropPTZ(MOVE_RIGHT_DOWN);	//Pan-LEFT  Tilt-UP
						}
					}
					else if(IsDVR==false && (X-HotPointX)>SS && (HotPointY-Y)>SS) {
						if(ePTZ_On || (myPtzPan[CurrentCH-1] && myPtzTilt[CurrentCH-1])) {
							dropPTZ(MOVE_LEFT_DOWN);	//Pan-RIGHT  Tilt-UP
						}
					}
					else if(IsDVR==false && (HotPointX-X)>SS && (Y-HotPointY)>SS) {
						if(ePTZ_On || (myPtzPan[CurrentCH-1] && myPtzTilt[CurrentCH-1])) {
							dropPTZ(MOVE_RIGHT_UP);	//Pan-LEFT  Tilt-DOWN
						}
					}
					else if(IsDVR==false && (X-HotPointX)>SS && (Y-HotPointY)>SS) {
						if(ePTZ_On || (myPtzPan[CurrentCH-1] && myPtzTilt[CurrentCH-1])) {
							dropPTZ(MOVE_LEFT_UP);	//Pan-RIGHT  Tilt-DOWN
						}
					}
					else if((HotPointX-X)>MM) {
						if(ePTZ_On || myPtzPan[CurrentCH-1]) {
							dropPTZ(MOVE_RIGHT);
						}
					}	//Move to >>Pan-LEFT
					else if((X-HotPointX)>MM) {
						if(ePTZ_On || myPtzPan[CurrentCH-1]) {
							dropPTZ(MOVE_LEFT);
						}
					}	//Move to >>Pan-RIGHT
					else if((HotPointY-Y)>MM) {
						if(ePTZ_On || myPtzTilt[CurrentCH-1]) {
							dropPTZ(MOVE_DOWN);
						}
					}	//Move to >>Tilt-UP
					else if((Y-HotPointY)>MM){
						if(ePTZ_On || myPtzTilt[CurrentCH-1]) {
							dropPTZ(MOVE_UP);
						}
					}	//Move to >>Tilt-DOWN
				}
			    }
			    catch(Exception e){
			    }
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
			// Posted twice by the delayed thread in dropPTZ after moves on P-D or P-P channels.
			setPtzCommand(PelmetraLib.PTZ_STOP);
			
			super.handleMessage(msg);
		}
	};
	
	//===[ Flag clear ]===================================== 
	Handler releaseMoveFlagHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Lets tap handling resume once the delayed stop commands have been sent.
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
			// Most buttons are matched by their BTN_* id set in GenNewBBarButton; the preset
			// buttons by their layout ids.
			Log.d("Click", "onClick => " + view.getId());

			// Most buttons are matched by the BTN_* ids 2000–2023, so those views must carry exactly
			// these ids. Preset buttons use resource ids.
			switch (view.getId()) {

			case BTN_EPTZ: // ePTZ
				setEPTZ();
				break;
			
			case BTN_DPTZ: // DPTZ
				setDPTZ();
				break;
			
			case BTN_IR_CONTROL: // always LED
				setIRControl();
				break;
			
			case BTN_SHOW_LED: // IR LED
				showLED();
				break;
			
			case BTN_SMART_ZOOM: // smart zoom
				// Smart zoom also switches DPTZ off locally, without sending a request, and
				// refreshes the DPTZ buttons.
				setPtzCommand(PelmetraLib.PTZ_SMART_ZOOM);
				
				setDPTZ_OFF();	//Force Close DPTZ function
				break;
				
			case BTN_SMART_ZOOM_10: // smart zoom 10x
				setPtzCommand(PelmetraLib.PTZ_SMART_ZOOM_10);
				break;
			
			case BTN_AUTO_TRACKING: // auto tracking
				setPtzCommand(PelmetraLib.PTZ_AUTO_TRACKING);
				break;
			
			case BTN_AUTO_PAN: // auto pan
				setPtzCommand(PelmetraLib.PTZ_AUTO_PAN);
				break;
			
			case BTN_ALARM_OUT: // alarm output
				setAlarmOut();
				break;
			
			case BTN_FACE_DETECT: // face detect
				setFaceDetect();
				break;
			
			case BTN_SHUTTER_LEVEL: // shutter
				showShutterLevel();
				break;
			
			case BTN_PRIVACY: // privacy
				setPrivacy();
				break;
			
			case BTN_RECORD: // record
				setRecord();
				break;
			
			case BTN_PTZ_ZOOM_OUT:
				setPtzCommand(PelmetraLib.PTZ_ZOOM_OUT);
				break;
			
			case BTN_PTZ_ZOOM_IN:
				setPtzCommand(PelmetraLib.PTZ_ZOOM_IN);
				break;
			
			case BTN_FOCUS_NEAR:
				setPtzCommand(PelmetraLib.PTZ_FOCUS_NEAR);
				break;
				
			case BTN_FOCUS_FAR:
				setPtzCommand(PelmetraLib.PTZ_FOCUS_FAR);
				break;
			
			case BTN_SHOW_PRESET: // PTZ preset panel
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
				
			case BTN_SLOW_SHUTTER_MINUS:
				setPtzCommand(PelmetraLib.PTZ_SLOW_SHUTTER_MINUS);
				break;
				
			case BTN_SLOW_SHUTTER_PLUS:
				setPtzCommand(PelmetraLib.PTZ_SLOW_SHUTTER_PLUS);
				break;
			
			case BTN_SNAPSHOT: // snapshot
				setSnapshotBmp();
				break;
			
			case BTN_AUDIO: // speaker
				setAudioToggle();
				break;
			
			case BTN_MICROPHONE: // microphone
				setMicrophone();
				break;
			
			default:
				break;
			}
		}
	};

	private OnLongClickListener longClickPtzBtn = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {

			// Returning true consumes the long press, so no click follows: a long press on a
			// preset stores the current position instead of going to it, and on the LED button it
			// toggles automatic mode.
			switch (v.getId()) {
			case BTN_SHOW_LED: // IR LED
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
			// Message 0 is a tick from showPtzPreset's thread and counts down here on the UI
			// thread; message 1 arrives when the countdown reaches 0 and closes the bar.
			if (msg.what == 0) {
				showPtzPresetTimer = showPtzPresetTimer - 1;
			} else {
				hidePtzPreset();
			}
		}
	};
	
	Handler hideZoomInMoreIconHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Posted two seconds after the icon is shown.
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
	//========== TOUCH DOWN, SHOW ZOOM MAX ANIMATION HANDLER (BEGIN) ==========//
	Handler showZoomMaxAnimationHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Seven frames, one per second from showZoomMaxAnimation. Frame 0 places the icon 32
			// px up and left of the tapped point, frame 2 toggles ePTZ on ePTZ channels, and frame
			// 6 hides the icon and disarms the tap.
			switch (ZoomMaxAnimationIndex) {
			case 0:
				llZoomMax.setPadding(HotPointX-32 + mLeft, HotPointY-32 + mTop, 0, 0);
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_1);
				ivZoomMaxAnimation.setVisibility(View.VISIBLE);
				break;
				
			case 1:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
				break;
				
			case 2:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_3);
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
			// Fires 500 ms after a first tap. If the tap is still armed and the view is a single
			// channel, it sends the hot point and shows the focus icon at the tap, unless a
			// gesture is moving.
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
			// Posted two seconds after the focus icon appears. It also disarms any tap still
			// pending.
			ivHotPointFocus.setVisibility(View.GONE);
			touchDownFlag = false;
			super.handleMessage(msg);
		}
	};
	//========== HIDE HOT POINT FOCUS HANDLER (END) ==========//

	//========== LIVE LOGOUT HANDLER (BEGIN) ==========//
	Handler LiveLogoutHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Step 1 asks the native library to log out. Any other value is the final cleanup once
			// the logout state has arrived: stop audio, release decoders and the native session,
			// drop the frame and audio buffers, then finish.
			switch (msg.what) {
				case 1:
					mLiveLib.Logout(1, ManualFreeFlag);
					Log.w("Live", "K111 => onDestroy() mMsg=" + mMsg);
					break;
					
				default:
					LoginOkFlag = false;
					Log.i("Live", "K222 => onDestroy() mMsg=" + mMsg);
					deinitDecoder(false);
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
			// msg.what is the 1-based subchannel sent by _ResizeImage. The first size report for
			// each NVR channel, or the first on other devices, only allocates bitmaps. Later
			// reports rebuild the decoder first, and a failed rebuild closes the screen.
			int chId = msg.what-1;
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
			// The picture size may have changed, so the layout rectangles are recomputed.
			getScreenOrientation();
			super.handleMessage(msg);
		}
	};
	//-------------- My Message Handler --------------
	Handler myMessageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// UI-thread end of the native callbacks. The callbacks post MSG_* or AVC_CALLBACK_*
			// codes through the small helper methods, and the view changes happen here; any
			// exception is logged and the message is dropped.
			try {
				switch (msg.what) {			
					case AVC_CALLBACK_RELOGIN:
						PelmetraLib.showToast(Live.this, "RE-LOGIN");
						LiveLogin();
						break;
						
					case AVC_CALLBACK_LOGIN_FAIL:
						LoginOkFlag = false;
						PelmetraLib.showToast(Live.this, R.string.loginFail);
						// The 1 is passed to the native Logout if a logout runs later.
						ManualFreeFlag = 1;
						FinishLive();
						break;
						
					case MSG_LIVE_INFO:  //--- stream info
						// NVR grids show no single resolution.
						if(IsNVR&&!NVR_SingleCHFlag) {
							tvStreamInfoReso.setText("--");
						} else if (Dvr793Flag&&!Dvr793SingleCHFlag) {
							// A 793 grid draws four streams as quadrants, so the combined picture
							// is twice each stream's size: for example, 352x240 is shown as 704 x
							// 480.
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
						
					case MSG_GET_FRAMERATE:  //--- frame rate
						// cnt counts decoded frames and this runs once a second, so the difference
						// is frames per second. On an NVR grid it is divided over the tiles that
						// are neither covered nor lost: for example, 90 frames with two blank
						// tiles gives 90/4 = 22. Values above 30 are shown as 30.
						int rate = cnt-tmpCnt;
						if(IsNVR&&!NVR_SingleCHFlag) {
							int ChNo = 6;
							for (int i = 0; i < 6; i++) {
								if(bVCoverNVR[i]||bVLossNVR[i]) ChNo -= 1;
							}
							if(ChNo==0) rate = 0;
							else        rate /= ChNo;
						}
						
						tvStreamInfoRate.setText(""+(rate>30?30:rate));
						tmpCnt = cnt;
						break;
						
					case MSG_SHOW_SUB_CH:
						// Devices with OSD switching and old MPEG-4 DVRs keep the channel set by
						// setDVRCH. DVR_Solo devices and NVR single view take the reported
						// subchannel, and other devices take the displayed channel list.
						if(!IsDVR_OSD&&!IsOldMpeg4Dvr) {
							if(!IsDVR_Solo&&!(IsNVR&&NVR_SingleCHFlag)) {
								CurrentCH  = PelmetraLib.getDisplayVideoCH(mLiveLib.bVideoDispCH);
							} else {
								CurrentCH  = mLiveLib.subChannel;
							}
						}
						if(PTZ_Support) {
							// The PTZ bar is rebuilt only while no preset, LED or shutter panel is
							// open, so an open panel is left unchanged; IsDvrPTZ stays false for
							// grid codes above 16.
							if(showPtzPresetTimer<1&&showLedTimer<1&&showShutterTimer<1) {
								IsDvrPTZ = (CurrentCH<=16)&&
										   (CurrentCH<=myDvrPtzFlag.length)&&myDvrPtzFlag[CurrentCH-1];
								if(IsNVR) {
									// On NVRs the bar is refreshed only for frames of the channel
									// shown in single view.
									if(NVR_SingleCHFlag&&DvrSingleCH==mLiveLib.subChannel)
										showBbarPan(IsDvrPTZ||myLED||(BBarBtnDispArr!=null&&BBarBtnDispArr.length>0));
								} else {
									showBbarPan(IsDvrPTZ);  //--- check PTZ function
								}
							}
						}
						break;
						
					case MSG_HIDE_LOADING: //--- close the loading dialog
						if(loadingDialog!=null) loadingDialog.hide();
						break;

					case MSG_IPCAM_OSD:
						if(mLiveLib.ipcamInfoFlag==0)  tvTitleBar.setText(" ");
						else                           tvTitleBar.setText(mLiveLib.ipcamInfo);
						break;
						
					case MSG_AUDIO_MUTE: //--- for mute off to on, set button background
						// Posted by _AudioStream when half-duplex handling drops packets.
						AudioMuteOn = true;
						btnAudio.setBackgroundResource(R.drawable.bbar_audio_mute);
						break;
						
					case MSG_RECORD_ICON: //--- update button record icon
						if(btnRecord!=null)
							btnRecord.setBackgroundResource(bRecord?R.drawable.bbar_record_on:R.drawable.bbar_record_off);
						break;
						
					case MSG_HIDE_WEBV_AD: //--- AD show timeout
						// The ad is also kept hidden when returning to portrait.
						mWebView.setVisibility(View.GONE);
						IsShowADTimeout = true;
						break;

					case MSG_SNAPSHOT_OK: //--- Snapshot
						// eessStr lists the saved numbers, for example " #7 #8 #9".
						PelmetraLib.showToast(Live.this, getString(R.string.snapshot)+eessStr);
						break;
						
					case MSG_SNAPSHOT_FAIL: //--- Snapshot Failed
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
			// Plays the next queued packet, and only now frees the slot played before it. For
			// example, after packet 0 has played, slots 1 and 2 can fill, and further packets are
			// dropped until packet 1 plays and frees slot 0.
			if (PlayAudioFlag && AudioData[audio_get_index] != null) {
				if (audio_old_index != -1) {
					AudioData[audio_old_index] = null;
				}
				audio_old_index = audio_get_index;
				audio_get_index = (audio_get_index + 1) % AUDIO_QUEUE_SIZE;
				// The length is read from the library at play time, not stored with the packet.
				mLiveAudio.playAudio(AudioData[audio_old_index], mLiveLib.audioLen);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.device_live_view);
		
		Log.d("Live", "IsNVR = " + IsNVR);
		// Lets a DVR-793 be treated as an NVR when the test flag is set.
		if(IsNVR_TESTing){
			if(Dvr793Flag){
				IsNVR = true;
				Log.d("Live", "VideoIpPort = " + VideoIpPort);
			}
		}
		
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//螢幕常亮
        SDCardDir = Environment.getExternalStorageDirectory();
		// Snapshot numbers are zero-padded to five digits; for example, 7 becomes 00007.
		DecFormat = new DecimalFormat("00000");
		
		// The ad view is transparent and script-enabled, and later hides on the polling countdown
		// or on landscape.
		if(IsShowAD){
			mWebView = (WebView)findViewById(R.id.wvAD);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.setBackgroundColor(0x00000000);//背景為透明
			mWebView.getSettings().setJavaScriptEnabled(true);
			isoLan = getResources().getConfiguration().locale.getISO3Language();//zho:中文, eng:英文
			// After each page load, the page is given deviceType and a language code: zh-Hant when
			// the system's ISO 639-2 language is zho, otherwise en.
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {//頁面載入完成後設定裝置類型與語言
					String sLoadJs = "deviceType = \"Android\";";
					if(isoLan.equals("zho"))
						sLoadJs += "sLG = \"zh-Hant\";" ;
					else
						sLoadJs += "sLG = \"en\";" ;
					mWebView.loadUrl("javascript:(function(){"+ sLoadJs +"})()");
				}
			});
			// Exposed to page scripts under the name "demo". clickOnAndroid opens a link through
			// _WebCallback, and setDisplaySeconds sets the ad countdown, ignoring text that is not
			// a base-10 integer.
			mWebView.addJavascriptInterface(new Object(){
				public void clickOnAndroid(String sLink){
					_WebCallback(sLink);
				}
				public void setDisplaySeconds(String sDisplaySeconds){
					try{
						DisplaySeconds = Integer.parseInt(sDisplaySeconds,10);
					}catch(Exception e)	{}
				}
			},"demo");
			// The random query value gives each load a different URL.
			mWebView.loadUrl("https://ads.example/advertise/index.html?rnd=" + Math.random());
		}
		
		// dp to px with rounding. For example, at density 2.0 the buttons are 88x106 px and the
		// margin is 4 px.
		float scale = getResources().getDisplayMetrics().density;
		bbar_width = (int) ((BBAR_WIDTH_DP * scale) + 0.5f);
		bbar_height = (int) ((BBAR_HEIGHT_DP * scale) + 0.5f);
		int bbar_margin = (int) ((2.0 * scale) + 0.5);
		// A single LayoutParams object, with margins on three sides, is shared by every bottom-bar
		// button.
		LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		LP.setMargins(bbar_margin,bbar_margin,bbar_margin,0);
		
		// Gestures and landscape fit default to on: an unset preference is the empty string, which
		// counts as true.
		settings = getSharedPreferences("EAGLEEYES_LITE_PREF", MODE_PRIVATE);
		String gesture = settings.getString("GESTURE_FLAG",""); 
		gestureFlag = "".equals(gesture) || "true".equals(gesture); 
		String fitscreen = settings.getString("FIT_SCREEN","");
		LandScaleFitFlag = "".equals(fitscreen) || "true".equals(fitscreen);
		
		// The snapshot counter persists across sessions: each saved snapshot stores the next
		// number as text, and it is read back here.
		String SNAPSHOT_COUNT = settings.getString("SNAPSHOT_COUNT","");
		if(!SNAPSHOT_COUNT.equals(""))
			eessn = Integer.parseInt(SNAPSHOT_COUNT);
		Log.d("NVR", "eessn = " + eessn);
		
		// HTTP Basic credentials, reused by every CGI request and by the microphone sender.
		VideoAuth = Base64Coder.encodeString(VideoUser + ":" + VideoPass);
		
		llVVHeader = (LinearLayout)findViewById(R.id.llVVHeader);
		ivVVDevInfo = (ImageView)findViewById(R.id.ivVVDevInfo);
		ivVVDevInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickDevInfo();
			}
		});
		llVVBbar = (LinearLayout)findViewById(R.id.llVVBbar);
		tvVVDeviceTitle = (TextView)findViewById(R.id.tvVVDeviceTitle);
		tvVVDeviceTitle.setText(VideoTitle);
		tvTitleBar = (TextView)findViewById(R.id.tvTitleBar);
		tvStreamInfoTitle = (TextView)findViewById(R.id.tvStreamInfoTitle);
		tvStreamInfoTitle.setText(VideoTitle);
		tvStreamInfoIP = (TextView)findViewById(R.id.tvStreamInfoIP);
		tvStreamInfoIP.setText(VideoIpPort);
		tvStreamInfoReso = (TextView)findViewById(R.id.tvStreamInfoReso);
		tvStreamInfoQual = (TextView)findViewById(R.id.tvStreamInfoQual);
		tvStreamInfoAudio = (TextView)findViewById(R.id.tvStreamInfoAudio);
		tvStreamInfoRate = (TextView)findViewById(R.id.tvStreamInfoRate);
		tvStreamInfoTime = (TextView)findViewById(R.id.tvStreamInfoTime);		
		tvStreamInfoUser = (TextView)findViewById(R.id.tvStreamInfoUser);		
		mySurfaceView = (LiveSurfaceView) findViewById(R.id.myCustomSurface);
		// All touches on the video surface go to touchView.
		mySurfaceView.setOnTouchListener(touchView);
		tlStreamingInfo = (TableLayout)findViewById(R.id.tlStreamingInfo);
		tlStreamingInfo.setColumnShrinkable(1,true);
		tlDvrCHPanel = (TableLayout)findViewById(R.id.tlDvrCHPanel);//用來顯示NVR/DVR多畫面控制面板
		ivBBarCmdAnimation = (ImageView)findViewById(R.id.ivBBarCmdAnimation);
		llAnimation = (LinearLayout)findViewById(R.id.llAnimation);
		// Guests and video servers get no channel panel.
		if(IsDVR && !IsVideoServer && !GuestFlag)//Guest不用顯示
			initDVR_CH_Panel();
		
		// The advance button appears only when the device reported Mobile.Advance as YES.
		if(isMobileAdvance){
			ivAdvance = (ImageView)findViewById(R.id.ivAdvance);
			ivAdvance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickAdvance();
				}
			});
			ivAdvance.setVisibility(View.VISIBLE);
		}
		
		hsvBbarBtns = (HorizontalScrollView)findViewById(R.id.hsvBbarBtns);
		llVVBbarBtns = (LinearLayout)findViewById(R.id.llVVBbarBtns);
		hsvBbarPreset = (HorizontalScrollView)findViewById(R.id.hsvBbarPreset);
		hsvBbarLED = (HorizontalScrollView)findViewById(R.id.hsvBbarLED);
		hsvBbarShutter = (HorizontalScrollView)findViewById(R.id.hsvBbarShutter);
		sbBbarLED = (SeekBar)findViewById(R.id.sbBbarLED);
		sbBbarShutter = (SeekBar)findViewById(R.id.sbBbarShutter);
		sbBbarLED.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				// Any touch on the LED slider restarts the panel's six-second countdown; the level
				// is sent when the finger lifts.
				showLedTimer = 30;
				switch(me.getAction() & MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_DOWN://the bar keeps its scroll view from taking the slide
						arg0.getParent().requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL://手指離開立刻設定LED值
						arg0.onTouchEvent(me);//the bar applies the touch before its level is read
						// Each release sends exactly one request, carrying the slider's current
						// progress.
						setLedLevelTask = new SetLedLevelTask();
						setLedLevelTask.execute(new Integer[] { sbBbarLED.getProgress() });
						return true;
				}
				return false;
			}
		});
		sbBbarShutter.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				showShutterTimer = 30;
				switch(me.getAction() & MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_DOWN://the bar keeps its scroll view from taking the slide
						arg0.getParent().requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL://手指離開立刻設定Shutter值
						arg0.onTouchEvent(me);//the bar applies the touch before its level is read
						setShutterLevelTask = new SetShutterLevelTask();
						setShutterLevelTask.execute(new Integer[] { sbBbarShutter.getProgress() });
						return true;
				}
				return false;
			}
		});
		
		
		// Snapshot always comes first. On non-NVR devices the audio button and the configured
		// buttons follow at once; on NVRs the remaining buttons are added later by
		// GetNvrStatusTask, once a single channel's capabilities are known.
		GenNewBBarButton(BTN_SNAPSHOT);
		if(!IsNVR){
			if(AudioEnable && myAudioChNum>0)
				GenNewBBarButton(BTN_AUDIO);
			ShowNewBBarButton();
			PTZ_Support = !GuestFlag;//PTZ_Support隨guestFlag
			// The PTZ overlay views are looked up only for PTZ cameras and DVRs.
			if(PTZ_Support && (IsCamPTZ || IsDVR))
				initPtzControlPanel();
		}
		
		FirstLoginFlag = true;
		getScreenOrientation();
		
		// mVibrator exists only under this flag, and touchDwonResponse checks the same flag before
		// using it.
		if(VibratorSupportFlag)
			mVibrator = (Vibrator)getApplication().getSystemService(VIBRATOR_SERVICE);

		paint.setColor(Color.WHITE);

		// The first drawn frame hides this dialog, and onDestroy dismisses it.
		loadingDialog = new ProgressDialog(Live.this);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setIndeterminate(true);
		loadingDialog.show();
		
      	try{
      		// Capacities handed to the native library for one video frame and one audio packet;
      		// buflen and audioLen tell each callback how much of them was filled.
      		bitstreamBuf = ByteBuffer.allocateDirect(307200);
      		audiostreamBuf = ByteBuffer.allocateDirect(8192);
	        mLiveLib = new LiveJNILib(Live.this, false, IsNVR);
  			mLiveLib.Init(bitstreamBuf, audiostreamBuf);
  			// The cache time comes from a preference string. A non-numeric value throws, which the
  			// generic catch below reports as a failed initialisation.
  			int cacheTime = Integer.parseInt(PelmetraLib.pref_stream_cache);
  			mLiveLib.SetCache(cacheTime);
      	}catch (OutOfMemoryError ome) {
        	// Without the buffers or the library the screen cannot work, so it closes.
        	PelmetraLib.showToast(Live.this, "Out of Memory Error!");
			ome.printStackTrace();
			FinishLive();
			return;
		}catch (Exception e1) {
			PelmetraLib.showToast(Live.this, "Initial Live-component failed!");
			FinishLive();
			return;
		}
        url = "rtsp://" + VideoIpPort + "/live/";
		if(IsNVR){
			if(AudioEnable && myAudioChNum>0)
				url += "video_audio/ch1_ch1";
			else
				url += "video/ch1";
			if(IsMobileFormat) url += "/mobile";
		}else{
			url += VideoFormat;
			if(AudioEnable && myAudioChNum>0)
				url += "_ulaw";//放"mobile"前面
			if(!IsOldMpeg4Dvr){
				// With a separate mobile resolution the URL is rebuilt from the start, with VGA or
				// QVGA chosen by HighResEnable; for example, QVGA h264 without audio gives
				// .../live/h264_mobile_qvga.
				if(SepMobileResolutionFlag){
					if(HighResEnable){
						VideoFormat = VGA_VideoFormat;
						url = "rtsp://" + VideoIpPort + "/live/" + VGA_VideoFormat;
						if(AudioEnable && myAudioChNum>0)
							url = url + "_ulaw";
						url = url + "_mobile";
					}else{
						VideoFormat = QVGA_VideoFormat;
						url = "rtsp://" + VideoIpPort + "/live/" + QVGA_VideoFormat;
						if(AudioEnable && myAudioChNum>0)
							url = url + "_ulaw";
						url = url + "_mobile_qvga";
					}
				}else{
					if(IsMobileFormat)
						url += "_mobile";
				}//if(SepMobileResolutionFlag)
			}//if(!IsOldMpeg4Dvr)
		}
		// Login starts only after the decoder, and when audio is available the player, have been
		// set up. NVRs pass true, so their per-channel decoders are created later from each
		// channel's first frame.
		if(initDecoder(true)==1) {
			if(AudioEnable){
				if(myAudioChNum>0){
					mLiveAudio = new LiveAudio(Live.this);
					if(!mLiveAudio.init()) {
	                    PelmetraLib.showToast(Live.this, "Initial Audio failed!");
	                    FinishLive();
	                return;
	                }
	            	// Audio packets are queued only once the player has initialised.
	            	PlayAudioFlag = true;
				}else
					PelmetraLib.showToast(Live.this, R.string.notSupportAudio);
			}
			LiveLogin();
		}else {
			PelmetraLib.showToast(Live.this, "Initial Decoder failed!");
            FinishLive();
		}
	}//onCreate
	
	private void ShowNewBBarButton(){

		// Appends a button for each id after those already present, then either shows the
		// capability-driven buttons (non-DVR) or hides the panels (DVR).
		if(BBarBtnDispArr==null){
			BBarBtnDispArr = DefaultBBarBtnDispArr;
			Log.e("NVR", "BBarBtnDispArr => null");
		}
		for(int i=0;i<BBarBtnDispArr.length;i++)
			GenNewBBarButton(BBarBtnDispArr[i]);
		showBbarPan(!IsDVR);
	}

    /**
     * Creates one bottom-bar button for a BTN_* id, gives it that id (the click and touch
     * listeners switch on it) and its normal drawable, and appends it. The field is replaced, so
     * the latest button of each kind is the one the other methods update; an unlisted id adds
     * nothing.
     */
    private void GenNewBBarButton(int button) {
        try {
            switch (button) {
                case BTN_SNAPSHOT:
                    btnSnapshot = NewBBarButton();
                    btnSnapshot.setId(BTN_SNAPSHOT);
                    btnSnapshot.setBackgroundResource(R.drawable.bbar_snapshot);
                    llVVBbarBtns.addView(btnSnapshot);
                    break;
                case BTN_AUDIO:
                    btnAudio = NewBBarButton();
                    btnAudio.setId(BTN_AUDIO);
                    btnAudio.setBackgroundResource(R.drawable.bbar_audio_speaker);
                    llVVBbarBtns.addView(btnAudio);
                    break;
                case BTN_MICROPHONE:
                    btnMicrophone = NewBBarButton();
                    btnMicrophone.setId(BTN_MICROPHONE);
                    btnMicrophone.setBackgroundResource(R.drawable.bbar_microphone_off);
                    llVVBbarBtns.addView(btnMicrophone);
                    break;
                case BTN_IR_CONTROL:
                    btnPtzIRControl = NewBBarButton();
                    btnPtzIRControl.setId(BTN_IR_CONTROL);
                    btnPtzIRControl.setBackgroundResource(R.drawable.bbar_ircontrol_off);
                    llVVBbarBtns.addView(btnPtzIRControl);
                    break;
                case BTN_SHOW_LED:
                    btnShowLED = NewBBarButton();
                    btnShowLED.setId(BTN_SHOW_LED);
                    // The LED button starts with the icon matching the current automatic mode.
                    btnShowLED.setBackgroundResource(myLEDAuto ? R.drawable.bbar_show_led_auto : R.drawable.bbar_show_led);
                    // The LED and shutter buttons also respond to long presses through
                    // longClickPtzBtn.
                    btnShowLED.setOnLongClickListener(longClickPtzBtn);
                    llVVBbarBtns.addView(btnShowLED);
                    break;
                case BTN_AUTO_TRACKING:
                    btnPtzAutoTracking = NewBBarButton();
                    btnPtzAutoTracking.setId(BTN_AUTO_TRACKING);
                    btnPtzAutoTracking.setBackgroundResource(R.drawable.bbar_auto_tracking);
                    llVVBbarBtns.addView(btnPtzAutoTracking);
                    break;
                case BTN_SMART_ZOOM_10:
                    btnPtzSmartZoom10 = NewBBarButton();
                    btnPtzSmartZoom10.setId(BTN_SMART_ZOOM_10);
                    btnPtzSmartZoom10.setBackgroundResource(R.drawable.bbar_smartzoom10);
                    llVVBbarBtns.addView(btnPtzSmartZoom10);
                    break;
                case BTN_SMART_ZOOM:
                    btnPtzSmartZoom = NewBBarButton();
                    btnPtzSmartZoom.setId(BTN_SMART_ZOOM);
                    btnPtzSmartZoom.setBackgroundResource(R.drawable.bbar_smartzoom);
                    llVVBbarBtns.addView(btnPtzSmartZoom);
                    break;
                case BTN_DPTZ:
                    btnPtzDPTZ = NewBBarButton();
                    btnPtzDPTZ.setId(BTN_DPTZ);
                    btnPtzDPTZ.setBackgroundResource(R.drawable.bbar_dptz_off);
                    llVVBbarBtns.addView(btnPtzDPTZ);
                    break;
                case BTN_PTZ_ZOOM_OUT:
                    btnPtzZoomOut = NewBBarButton();
                    btnPtzZoomOut.setId(BTN_PTZ_ZOOM_OUT);
                    btnPtzZoomOut.setBackgroundResource(R.drawable.bbar_zoom_out);
                    llVVBbarBtns.addView(btnPtzZoomOut);
                    break;
                case BTN_PTZ_ZOOM_IN:
                    btnPtzZoomIn = NewBBarButton();
                    btnPtzZoomIn.setId(BTN_PTZ_ZOOM_IN);
                    btnPtzZoomIn.setBackgroundResource(R.drawable.bbar_zoom_in);
                    llVVBbarBtns.addView(btnPtzZoomIn);
                    break;
                case BTN_SHOW_PRESET:
                    btnPtzShowPreset = NewBBarButton();
                    btnPtzShowPreset.setId(BTN_SHOW_PRESET);
                    btnPtzShowPreset.setBackgroundResource(R.drawable.bbar_show_preset);
                    llVVBbarBtns.addView(btnPtzShowPreset);
                    break;
                case BTN_AUTO_PAN:
                    btnPtzAutoPan = NewBBarButton();
                    btnPtzAutoPan.setId(BTN_AUTO_PAN);
                    btnPtzAutoPan.setBackgroundResource(R.drawable.bbar_autopan);
                    llVVBbarBtns.addView(btnPtzAutoPan);
                    break;
                case BTN_FACE_DETECT:
                    btnFaceDetect = NewBBarButton();
                    btnFaceDetect.setId(BTN_FACE_DETECT);
                    btnFaceDetect.setBackgroundResource(R.drawable.bbar_facedetect);
                    llVVBbarBtns.addView(btnFaceDetect);
                    break;
                case BTN_SLOW_SHUTTER_MINUS:
                    btnSlowShutterMinus = NewBBarButton();
                    btnSlowShutterMinus.setId(BTN_SLOW_SHUTTER_MINUS);
                    btnSlowShutterMinus.setBackgroundResource(R.drawable.bbar_slowshutter_minus);
                    llVVBbarBtns.addView(btnSlowShutterMinus);
                    break;
                case BTN_SLOW_SHUTTER_PLUS:
                    btnSlowShutterPlus = NewBBarButton();
                    btnSlowShutterPlus.setId(BTN_SLOW_SHUTTER_PLUS);
                    btnSlowShutterPlus.setBackgroundResource(R.drawable.bbar_slowshutter_plus);
                    llVVBbarBtns.addView(btnSlowShutterPlus);
                    break;
                case BTN_FOCUS_NEAR:
                    btnPtzFocusNear = NewBBarButton();
                    btnPtzFocusNear.setId(BTN_FOCUS_NEAR);
                    btnPtzFocusNear.setBackgroundResource(R.drawable.bbar_focus_near);
                    llVVBbarBtns.addView(btnPtzFocusNear);
                    break;
                case BTN_FOCUS_FAR:
                    btnPtzFocusFar = NewBBarButton();
                    btnPtzFocusFar.setId(BTN_FOCUS_FAR);
                    btnPtzFocusFar.setBackgroundResource(R.drawable.bbar_focus_far);
                    llVVBbarBtns.addView(btnPtzFocusFar);
                    break;
                case BTN_ALARM_OUT:
                    btnAlarmOut = NewBBarButton();
                    btnAlarmOut.setId(BTN_ALARM_OUT);
                    btnAlarmOut.setBackgroundResource(R.drawable.bbar_alarmout_off);
                    llVVBbarBtns.addView(btnAlarmOut);
                    break;
                case BTN_EPTZ:
                    btnPtzEPTZ = NewBBarButton();
                    btnPtzEPTZ.setId(BTN_EPTZ);
                    btnPtzEPTZ.setBackgroundResource(R.drawable.bbar_dptz_off);
                    llVVBbarBtns.addView(btnPtzEPTZ);
                    break;
                case BTN_PRIVACY:
                    btnPrivacy = NewBBarButton();
                    btnPrivacy.setId(BTN_PRIVACY);
                    btnPrivacy.setBackgroundResource(R.drawable.bbar_privacy);
                    llVVBbarBtns.addView(btnPrivacy);
                    break;
                case BTN_RECORD:
                    btnRecord = NewBBarButton();
                    btnRecord.setId(BTN_RECORD);
                    btnRecord.setBackgroundResource(R.drawable.bbar_record_off);
                    llVVBbarBtns.addView(btnRecord);
                    break;
                case BTN_SHUTTER_LEVEL:
                    btnShowShutter = NewBBarButton();
                    btnShowShutter.setId(BTN_SHUTTER_LEVEL);
                    btnShowShutter.setBackgroundResource(R.drawable.bbar_show_shutter);
                    btnShowShutter.setOnLongClickListener(longClickPtzBtn);
                    llVVBbarBtns.addView(btnShowShutter);
                    break;
            }
        } catch (RuntimeException e) {
            PelmetraLib.ELog(this, "GenNewBBarButton(" + button + ")", e);
        } catch (Exception e) {
            PelmetraLib.ELog(this, "GenNewBBarButton(" + button + ")", e);
        }
    }

    /**
     * Every bottom-bar button shares the LP params and the same click and touch listeners, which
     * tell buttons apart by id.
     */
    private Button NewBBarButton() {
        Button btn = new Button(this);
        btn.setWidth(bbar_width);
        btn.setHeight(bbar_height);
        btn.setLayoutParams(LP);
        btn.setOnClickListener(clickPtzBtn);
        btn.setOnTouchListener(touchBBar);
        return btn;
    }

    /**
     * Binds channel buttons 1–4 always, 5–6 above four channels, 7–8 and the 9-grid above six, and
     * 9–16 and the 16-grid above eight. Unbound buttons keep their layout drawable and do nothing.
     */
    private void initDVR_CH_Panel() {
        try {
            ivVVDvrCh = (ImageView) findViewById(R.id.ivVVDvrCh);
            ivVVDvrCh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    clickDvrCH();
                }
            });
            ivVVDvrCh.setVisibility(View.VISIBLE);

            btnCH1 = (Button) findViewById(R.id.btnCh1);
            btnCH1.setOnTouchListener(touchChannelSet);
            btnCH2 = (Button) findViewById(R.id.btnCh2);
            btnCH2.setOnTouchListener(touchChannelSet);
            btnCH3 = (Button) findViewById(R.id.btnCh3);
            btnCH3.setOnTouchListener(touchChannelSet);
            btnCH4 = (Button) findViewById(R.id.btnCh4);
            btnCH4.setOnTouchListener(touchChannelSet);
            btnCut4 = (Button) findViewById(R.id.btnCut4);
            btnCut6 = (Button) findViewById(R.id.btnCut6);
            // NVRs use the six-tile grid and other devices the four-tile one; the unused grid
            // button only gets a dimmed drawable and no listener.
            if (IsNVR) {
                btnCut6.setOnTouchListener(touchChannelSet);
                btnCut6.setBackgroundResource(R.drawable.nvr_cut06);
                btnCut4.setBackgroundResource(R.drawable.dvr_cut04_d);
            } else {
                btnCut4.setOnTouchListener(touchChannelSet);
                btnCut4.setBackgroundResource(R.drawable.dvr_cut04);
                btnCut6.setBackgroundResource(R.drawable.nvr_cut06_d);
            }
            if (myChNum > 4) {
                btnCH5 = (Button) findViewById(R.id.btnCh5);
                btnCH5.setOnTouchListener(touchChannelSet);
                btnCH5.setBackgroundResource(R.drawable.dvr_ch05);
                btnCH6 = (Button) findViewById(R.id.btnCh6);
                btnCH6.setOnTouchListener(touchChannelSet);
                btnCH6.setBackgroundResource(R.drawable.dvr_ch06);
            }
            if (myChNum > 6) {
                btnCH7 = (Button) findViewById(R.id.btnCh7);
                btnCH7.setOnTouchListener(touchChannelSet);
                btnCH7.setBackgroundResource(R.drawable.dvr_ch07);
                btnCH8 = (Button) findViewById(R.id.btnCh8);
                btnCH8.setOnTouchListener(touchChannelSet);
                btnCH8.setBackgroundResource(R.drawable.dvr_ch08);

                btnCut9 = (Button) findViewById(R.id.btnCut9);
                btnCut9.setOnTouchListener(touchChannelSet);
                btnCut9.setBackgroundResource(R.drawable.dvr_cut09);
            }
            if (myChNum > 8) {
                btnCH9 = (Button) findViewById(R.id.btnCh9);
                btnCH9.setOnTouchListener(touchChannelSet);
                btnCH9.setBackgroundResource(R.drawable.dvr_ch09);

                btnCH10 = (Button) findViewById(R.id.btnCh10);
                btnCH10.setOnTouchListener(touchChannelSet);
                btnCH10.setBackgroundResource(R.drawable.dvr_ch10);

                btnCH11 = (Button) findViewById(R.id.btnCh11);
                btnCH11.setOnTouchListener(touchChannelSet);
                btnCH11.setBackgroundResource(R.drawable.dvr_ch11);

                btnCH12 = (Button) findViewById(R.id.btnCh12);
                btnCH12.setOnTouchListener(touchChannelSet);
                btnCH12.setBackgroundResource(R.drawable.dvr_ch12);

                btnCH13 = (Button) findViewById(R.id.btnCh13);
                btnCH13.setOnTouchListener(touchChannelSet);
                btnCH13.setBackgroundResource(R.drawable.dvr_ch13);

                btnCH14 = (Button) findViewById(R.id.btnCh14);
                btnCH14.setOnTouchListener(touchChannelSet);
                btnCH14.setBackgroundResource(R.drawable.dvr_ch14);

                btnCH15 = (Button) findViewById(R.id.btnCh15);
                btnCH15.setOnTouchListener(touchChannelSet);
                btnCH15.setBackgroundResource(R.drawable.dvr_ch15);

                btnCH16 = (Button) findViewById(R.id.btnCh16);
                btnCH16.setOnTouchListener(touchChannelSet);
                btnCH16.setBackgroundResource(R.drawable.dvr_ch16);

                btnCut16 = (Button) findViewById(R.id.btnCut16);
                btnCut16.setOnTouchListener(touchChannelSet);
                btnCut16.setBackgroundResource(R.drawable.dvr_cut16);
            }

            // DVR_Solo devices cannot show grids, so every bound grid button is dimmed and
            // disabled.
            if (IsDVR_Solo) {
                btnCut4.setBackgroundResource(R.drawable.dvr_cut04_d);
                btnCut4.setEnabled(false);
                if (myChNum > 6) {
                    btnCut9.setBackgroundResource(R.drawable.dvr_cut09_d);
                    btnCut9.setEnabled(false);
                }
                if (myChNum > 8) {
                    btnCut16.setBackgroundResource(R.drawable.dvr_cut16_d);
                    btnCut16.setEnabled(false);
                }
            }

            if (AudioEnable) {
                if (myAudioChNum >= 1) {
                    btnAudiCh1 = (Button) findViewById(R.id.btnAudiCh1);
                    // On NVRs only channels marked in myAudioList respond; on other devices every
                    // channel up to myAudioChNum does, up to six.
                    if (!IsNVR || ((myAudioList != null) && myAudioList[0])) {
                        btnAudiCh1.setOnTouchListener(touchChannelSet);
                        btnAudiCh1.setBackgroundResource(R.drawable.audio1_s);
                    }
                }
                if (myAudioChNum >= 2) {
                    btnAudiCh2 = (Button) findViewById(R.id.btnAudiCh2);
                    if (!IsNVR || ((myAudioList != null) && myAudioList[1])) {
                        btnAudiCh2.setOnTouchListener(touchChannelSet);
                        btnAudiCh2.setBackgroundResource(R.drawable.audio2);
                    }
                }
                if (myAudioChNum >= 3) {
                    btnAudiCh3 = (Button) findViewById(R.id.btnAudiCh3);
                    if (!IsNVR || ((myAudioList != null) && myAudioList[2])) {
                        btnAudiCh3.setOnTouchListener(touchChannelSet);
                        btnAudiCh3.setBackgroundResource(R.drawable.audio3);
                    }
                }
                if (myAudioChNum >= 4) {
                    btnAudiCh4 = (Button) findViewById(R.id.btnAudiCh4);
                    if (!IsNVR || ((myAudioList != null) && myAudioList[3])) {
                        btnAudiCh4.setOnTouchListener(touchChannelSet);
                        btnAudiCh4.setBackgroundResource(R.drawable.audio4);
                    }
                }
                if (myAudioChNum >= 5) {
                    btnAudiCh5 = (Button) findViewById(R.id.btnAudiCh5);
                    if (!IsNVR || ((myAudioList != null) && myAudioList[4])) {
                        btnAudiCh5.setOnTouchListener(touchChannelSet);
                        btnAudiCh5.setBackgroundResource(R.drawable.audio5);
                    }
                }
                if (myAudioChNum >= 6) {
                    btnAudiCh6 = (Button) findViewById(R.id.btnAudiCh6);
                    if (!IsNVR || ((myAudioList != null) && myAudioList[5])) {
                        btnAudiCh6.setOnTouchListener(touchChannelSet);
                        btnAudiCh6.setBackgroundResource(R.drawable.audio6);
                    }
                }
            }
        } catch (RuntimeException e) {
            PelmetraLib.ELog(this, "initDVR_CH_Panel()", e);
        } catch (Exception e) {
            PelmetraLib.ELog(this, "initDVR_CH_Panel()", e);
        }
    }

    /**
     * Creates the native decoder wrapper and chooses the codec: NVRs by the stream format the live
     * library reports, other devices by VideoFormat. It returns the DecoderInit result, which
     * callers treat as success only when it is 1, or 0 if anything throws.
     */
    private int initDecoder(boolean NVR_ALL) {
        int nRtn = 0;
        try {
            mDecoderLib = new DecoderJNILib(this);
            // Output pixel format and post-processing flags handed to the native decoder;
            // _VideoStreamImage replaces bPostProcess on every frame.
            mDecoderLib.nPixelFormat = 4;
            mDecoderLib.bPostProcess = 16;
            if (IsNVR) {
                if (mLiveLib.streamFormat == NVR_VIDEO_FORMAT_H264) mDecoderLib.nDecoderType = DECODER_TYPE_H264;
                else if (mLiveLib.streamFormat == NVR_VIDEO_FORMAT_MPEG4) mDecoderLib.nDecoderType = DECODER_TYPE_MPEG4;
                else mDecoderLib.nDecoderType = DECODER_TYPE_MJPEG;
            } else {
                if (VideoFormat.equals("mpeg4")) mDecoderLib.nDecoderType = DECODER_TYPE_MPEG4;
                else mDecoderLib.nDecoderType = DECODER_TYPE_H264;
            }
            Log.i("SV", "initDecoder() mDecoderLib.nDecoderType = " + mDecoderLib.nDecoderType);
            if (IsNVR) {
                // With NVR_ALL no channel is initialised here. Each channel gets its decoder from
                // ReinitDecoder when its first frame reports a format different from
                // NvrStreamFormat.
                if (NVR_ALL) {
                    nRtn = 1;
                } else {
                    nRtn = mDecoderLib.DecoderInit(mLiveLib.subChannel - 1);
                }
            } else {
                // A 793 DVR initialises all four channel decoders, and the result of the last one
                // is returned.
                if (Dvr793Flag) {
                    for (int i = 0; i < 4; i++) {
                        nRtn = mDecoderLib.DecoderInit(i);
                    }
                } else {
                    nRtn = mDecoderLib.DecoderInit(0);
                }
            }
        } catch (RuntimeException e) {
            PelmetraLib.ELog(this, "initDecoder()", e);
        } catch (Exception e) {
            PelmetraLib.ELog(this, "initDecoder()", e);
        }
        return nRtn;
    }
    
	private int getVisible(boolean IsVisible)
	{
		if(IsVisible)
			return View.VISIBLE;
		else
			return View.GONE;
	}
	
	/**
	 * Re-selects the codec for one NVR channel from its stream format and initialises that
	 * channel's decoder. It returns the native result, or 0 after an exception; the caller records
	 * the new format only on 1.
	 */
	private int ReinitDecoder(int ChId, int StreamFormat)
	{
		int nRtn = 0;
		
		try
		{
			if(StreamFormat == NVR_VIDEO_FORMAT_H264)
			{
				mDecoderLib.nDecoderType = DECODER_TYPE_H264;
			}
			else if(StreamFormat == NVR_VIDEO_FORMAT_MPEG4)
			{
				mDecoderLib.nDecoderType = DECODER_TYPE_MPEG4;
			}
			else
			{
				mDecoderLib.nDecoderType = DECODER_TYPE_MJPEG;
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

	/**
	 * Runs the blocking native login on an AsyncTask. It is also used when the library asks for a
	 * re-login.
	 */
	private void LiveLogin()
	{
		liveLoginTask = new LiveLoginTask();
		liveLoginTask.execute(0);
	}

	/**
	 * Toggles the info panel and closes the channel panel if that one is open.
	 */
	private void clickDevInfo()
	{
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
	
	/**
	 * Passes the connection settings to MobileAdvance through its static fields, then replaces
	 * this screen with it.
	 */
	private void clickAdvance()
	{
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
		// Cleared so that onStop does not set up the notification shortcut for a screen that is
		// closing deliberately.
		HomeButtonFlag						= false;
		finish();
	}
	
	/**
	 * Toggles the channel panel and closes the info panel if that one is open.
	 */
	private void clickDvrCH()
	{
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
     * Switches to one channel (1–16) or to a grid layout code. The request depends on the device:
     * a serial command through SetDvrChTask for KPD DVRs and old MPEG-4 DVRs, otherwise a video_ch
     * parameter on the live session. For most devices CurrentCH is updated later, from the
     * channels reported with frames.
     */
    private void setDVRCH(int chId)
    {
    	touchDwonResponse();
    	tlDvrCHPanel.setVisibility(View.GONE);
    	DvrCHFlag = false;

    	Log.d("Live", "setDVRCH => " + chId);

    	// These devices report no channel with their frames, so CurrentCH is set right away.
    	if( IsDVR_OSD || IsOldMpeg4Dvr )
			CurrentCH = chId;

    	if(chId <= 16)
    	{
    		// When leaving a grid, that grid is remembered so Back can return to it; plain DVRs
    		// also remember it as the grid shown, which the grid branch below compares against.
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
                String SetParameters = "video_ch="+ chId;
                
                // An NVR switches audio along with video when they differ. For example, with audio
                // on and CurrentAudioCH 1, choosing channel 3 sends "video_ch=3&audio_ch=3".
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
    		
    		// NVR single view rebuilds the bar with only the snapshot button and requests this
    		// channel's capabilities, with five attempts shared with the status request that
    		// follows.
    		if(IsNVR)
        	{
        		NVR_SingleCHFlag = true;
        		DvrSingleCH = chId;
        		removeAllPtzBtns();
        		
        		getScreenOrientation();
        		NvrTryLoginInfoCnt = 5;
        		capabilityTask = new CapabilityTask();
				capabilityTask.execute(0);
        	}
    		else if(Dvr793Flag)
    		{
    			Dvr793SingleCHFlag = true;
    			DvrSingleCH = chId;
    		}
    		
        	// Shows the command-sent animation after any single-channel switch.
        	showBBarCmdAnimation();
    	}
        else if(IsNVR && chId == NVR_6_CUT)
        {
        	Log.i("Live", "SetParameter => NVR_6_CUT");
        	mLiveLib.SetParameter(1, "video_ch=1 2 3 4 5 6");
        	
        	removeAllPtzBtns();
        	
        	NVR_SingleCHFlag = false;
        	CutTouchToChFlag = false;
        	getScreenOrientation();
        }
    	else if(Dvr793Flag && chId == DVR_4_CUT)
        {
        	Log.i("Live", "SetParameter => DVR_4_CUT");
        	mLiveLib.SetParameter(1, "video_ch=1 2 3 4");

			Dvr793SingleCHFlag = false;
			CutTouchToChFlag = false;
        }
    	else
        {
        	// Any other code (a DVR grid) asks for video_ch=0 and sends the grid's serial command
        	// when it differs from the one remembered. tmpCurrentCH is then cleared, so the next
        	// grid choice always sends its command.
        	Log.i("Live", "SetParameter => 0");
        	mLiveLib.SetParameter(1, "video_ch=0");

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

	/**
	 * Switches audio only when audio is on and the channel is new (1–16); the session parameter
	 * carries just the audio channel.
	 */
	private void setAudioCH(int chId)
	{
		touchDwonResponse();
    	tlDvrCHPanel.setVisibility(View.GONE);
    	DvrCHFlag = false;
    	
    	if(AudioEnable && chId <= 16 && CurrentAudioCH != chId)
    	{
    		Log.i("Live", "setAudioCH => " + chId);
    		CurrentAudioCH = chId;
    		updateAudioCH();
    		
            mLiveLib.SetParameter(1, "audio_ch="+ chId);
            
    		showBBarCmdAnimation();
    	}
    	else
    		Log.e("Live", "setAudioCH => " + chId + ", BUT CurrentAudioCH=" + CurrentAudioCH);
	}
	
	/**
	 * Redraws audio buttons 1 up to myAudioChNum (at most six): the current channel gets the
	 * selected drawable, NVR channels without audio get the dimmed one, and the rest get the
	 * normal one.
	 */
	private void updateAudioCH()
	{
		try
		{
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

	/**
	 * Looks up the overlay views used for PTZ feedback and binds the six preset buttons: a click
	 * goes to the preset, a long press stores it, and a touch shows the pressed drawable.
	 */
	private void initPtzControlPanel()
	{
		Log.i("NVR", " initPtzControlPanel() ");
		llHotPoint = (LinearLayout) findViewById(R.id.llHotPoint);
		llZoomMax  = (LinearLayout) findViewById(R.id.llZoomMax);
		llZoomInMore = (LinearLayout) findViewById(R.id.llZoomInMore);
		llZoomOutMore = (LinearLayout) findViewById(R.id.llZoomOutMore);
		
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
		
		// Only PTZ cameras show the PTZ bar here; other devices refresh it from frames or from
		// status replies.
		if(PTZ_Support && IsCamPTZ)
			showBbarPan(true);
	}

    /**
     * Plays the five-frame command animation from a background thread, one frame every
     * ANIMATION_TICK ms. The loop ends when the handler has advanced the shared index to 5, and
     * then resets it to 0; overlapping calls share that index.
     */
    private void showBBarCmdAnimation()
    {
    	new Thread(new Runnable()
        {
            public void run()
            {   
                try
				{     
    				while(BBarCmdAnimationIndex < 5)
    				{
    					showBBarCmdAnimationHandler.sendEmptyMessage(0);
    					Thread.sleep(ANIMATION_TICK);
    				}
    				BBarCmdAnimationIndex = 0;
    				return;
				} catch (Exception e)
				{ }
           }
        }).start();
    	
    }
    
    /**
     * In grid views the first tile's corner is also the grid's corner, so every branch yields the
     * picture origin.
     */
    private void GetBitmapLeftTop()
    {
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
     * Distance between the first two pointers; for example, (0,0) and (30,40) gives 50.
     */
    private float spacing(MotionEvent event)
    {
    	float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
    
    /**
     * Writes the midpoint of the first two pointers into point, which is used as the pinch scaling
     * centre.
     */
    private void midPoint(PointF point, MotionEvent event)
    {
    	float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    /**
     * Sends one move command for a drag direction and marks a gesture so the hot-point handler
     * stays quiet. Disarming the tap afterwards means each tap sends at most one move.
     */
    private void dropPTZ(final int directIndex)
    {
    	GestureMove = true;
    	
		switch(directIndex)
		{
			case MOVE_LEFT_UP:
				setPtzCommand(PelmetraLib.PTZ_MOVE_LEFT_UP);
				break;
				
			case MOVE_RIGHT_UP:
				setPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT_UP);
				break;
				
			case MOVE_LEFT_DOWN:
				setPtzCommand(PelmetraLib.PTZ_MOVE_LEFT_DOWN);
				break;
				
			case MOVE_RIGHT_DOWN:
				setPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT_DOWN);
				break;
				
			case MOVE_LEFT:
				setPtzCommand(PelmetraLib.PTZ_MOVE_LEFT);
				break;

			case MOVE_RIGHT:
				setPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT);
				break;

			case MOVE_UP:
				setPtzCommand(PelmetraLib.PTZ_MOVE_UP);
				break;

			case MOVE_DOWN:
				setPtzCommand(PelmetraLib.PTZ_MOVE_DOWN);
				break;
		}

    	touchDownFlag = false;
		if(!IsDVR)
			GestureMove = false;
		else
		{
			// Channels using the P-D or P-P protocol get PTZ_STOP at 0.8 s and again at 2.6 s, and
			// GestureMove is cleared at 2.9 s; every other channel clears it at once.
			final String myChProtocl = myDvrProtocol[CurrentCH - 1];
			if(myChProtocl.equals("P-D") || myChProtocl.equals("P-P"))
			{
				// Pelco: send stop twice, then release the gesture flag
				new Thread(new Runnable()
		        {
		            public void run()
		            {              
		            	try
						{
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
    /**
     * Message 0 counts the shutter panel down on the UI thread; message 1 closes it.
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
     * Message 0 counts the LED panel down on the UI thread; message 1 closes it.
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
	 * With true, each optional button is shown only if it exists and the current channel's
	 * capability allows it. The arrays are indexed by CurrentCH-1, so an exception (for example in
	 * a grid view, where CurrentCH is above 16) is logged and the remaining buttons keep their
	 * previous state. With false, DVRs hide all PTZ buttons and every device closes the preset,
	 * LED and shutter panels.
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
					if (myPtzIRControl == null)
						btnPtzIRControl.setVisibility(getVisible(false));
					else
					{
						btnPtzIRControl.setVisibility(getVisible(myPtzIRControl[CurrentCH-1]));
						// The IR button's icon follows the on/off state of the current channel.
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
				// For non-DVR devices with DPTZ data, showDPTZ_Btns may override the zoom, preset
				// and auto-pan buttons set above.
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
	 * Clears the bar down to the snapshot button; GetNvrStatusTask adds the channel's buttons
	 * again later.
	 */
	private void removeAllPtzBtns()
	{
		Log.d("NVR", "removeAllPtzBtns()");
		llVVBbarBtns.removeAllViews();
		GenNewBBarButton(BTN_SNAPSHOT);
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
	
	/**
	 * Move commands (ids from PTZ_MOVE_LEFT_UP to PTZ_MOVE_DOWN) show a direction arrow for three
	 * seconds, and all other commands show the generic animation. The arrow appears only for ids
	 * equal to a MOVE_* constant, because showPtzMoveIcon switches on those.
	 */
	private void setPtzCommand(int CmdId)
	{
		if (CmdId>=PelmetraLib.PTZ_MOVE_LEFT_UP && CmdId<=PelmetraLib.PTZ_MOVE_DOWN)
		{
			showPtzMoveAnimation(CmdId);
		}
		else
		{
			showBBarCmdAnimation();
		}
		
		setptzcmdtask = new SetPtzCmdTask();
		setptzcmdtask.execute(new Integer[] { Integer
				.valueOf(CmdId) });
	}
	
	/**
	 * Returns false only when external storage is reported as removed. Otherwise it creates the
	 * app folder and its snapshot subfolder when they are missing.
	 */
	private boolean chkSnapshotDir()
	{
		boolean bRtn = true;
		
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_REMOVED)) {
			PelmetraLib.showToast(this, "No SD-Card.");
			bRtn = false;
		}
		else
		{
			File jf = new File(SDCardDir + "/EagleEyes");
			if (jf.exists() == false)
				jf.mkdir();
			jf = new File(SDCardDir + "/EagleEyes/snapshot");
			if (jf.exists() == false)
				jf.mkdir();
		}
		
		return bRtn;
	}
	
	/**
	 * Needs at least one decoded frame. In grid views it only arms the per-tile flags and resets
	 * the count and message, and _VideoStreamImage saves each tile from its next frame. In single
	 * view it saves the last decoded frame at once, unless the channel is covered or has lost
	 * video.
	 */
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
						// The channel suffix is added only for DVRs in single view. For example,
						// title Door, subchannel 3 and counter 7 give Door-CH3-00007.jpg in the
						// snapshot folder.
						String CHStr = (IsDVR && CurrentCH<=16 ? "-CH"+mLiveLib.subChannel : "");
						String filename = SDCardDir + "/EagleEyes/snapshot/" + VideoTitle + CHStr + "-" + DecFormat.format(eessn) + ".jpg";
						
						 int nRtn = mDecoderLib.DecoderSaveJpg(0, filename, buffer_decodedimage);
						 if (nRtn > 0)
						 {
							 PelmetraLib.showToast(this, getString(R.string.snapshot) + " #" + eessn);
							 // The counter advances only after a successful save and is stored
							 // right away.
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
	
	/**
	 * Only flips the flag: touchBBar's release branch sets the icon, and _AudioStream stops
	 * queueing packets while muted.
	 */
	private void setAudioToggle()
	{
		AudioMuteOn = !AudioMuteOn;
	}
	
	/**
	 * Starts a LiveMicrophone sender on its own thread with the device address, auth token and
	 * sample-size flag, or stops the running one.
	 */
	private void setMicrophone()
	{
		MicrophoneOn = !MicrophoneOn;
		btnMicrophone.setBackgroundResource((MicrophoneOn ? R.drawable.bbar_microphone : R.drawable.bbar_microphone_off));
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
			
			// Stopping the microphone unmutes the speaker only if half-duplex handling had muted
			// it.
			if (AudioMuteForce)
			{ // if PTT is off, restore AUDIO ON
				AudioMuteOn = false;
				btnAudio.setBackgroundResource(R.drawable.bbar_audio_speaker);
				AudioMuteForce = false;
			}
		}
	}
	
	/**
	 * Swaps the button bar for the preset bar and starts a 200 ms ticker. The handler decrements
	 * the countdown on the UI thread, and the bar closes when the countdown reaches 0, or earlier
	 * when hidePtzPreset clears the flag and ends the loop.
	 */
	private void showPtzPreset()
	{
		showPtzPresetFlag = true;
		showPtzPresetTimer = 30;
		hsvBbarPreset.setVisibility(View.VISIBLE);
		hsvBbarBtns.setVisibility(View.GONE);
		
		new Thread( new Runnable(){
			public void run() {
				try
				{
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
	
	/**
	 * Restores the button bar and stops the ticker by clearing its flag.
	 */
	private void hidePtzPreset()
	{
		hsvBbarBtns.setVisibility(View.VISIBLE);
		hsvBbarPreset.setVisibility(View.GONE);
		showPtzPresetFlag = false;
		showPtzPresetTimer = 0;
	}

	/**
	 * Uses the same countdown scheme as the preset bar, and also fetches the current shutter level
	 * to position the slider.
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
	 * Uses the same countdown scheme as the preset bar, and also fetches the current LED level to
	 * position the slider.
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
	
	/**
	 * Flips automatic LED mode locally first; turning it on also sends LED level 0. SetLedAutoTask
	 * sends the new mode and flips it back if the request fails.
	 */
	private void showLED_Auto()
	{
		showBBarCmdAnimation();
		
		myLEDAuto = !myLEDAuto;
		if (myLEDAuto)
		{
			setLedLevelTask = new SetLedLevelTask();
			setLedLevelTask.execute(new Integer[] { Integer.valueOf(0) });
		}
		
		setLedAutoTask = new SetLedAutoTask();
		setLedAutoTask.execute(new Boolean[] { Boolean.valueOf(myLEDAuto) });
	}
	
	/**
	 * Sleeps 800 ms on the calling thread (here the touch handler) before sending the zoom-max
	 * command.
	 */
	private void SetPtzZoomMax()
	{
		try
		{
			Thread.sleep(800);
			
			setptzcmdtask = new SetPtzCmdTask();
			setptzcmdtask.execute(new Integer[] { Integer.valueOf(PelmetraLib.PTZ_ZOOM_MAX) });
		}
		catch (InterruptedException e) {
		}
	}
	
	/**
	 * On an NVR single view with ePTZ, zooming in turns ePTZ on, and returns without the icon if
	 * ePTZ is already on; other devices get the zoom-in-more PTZ command.
	 */
	private void SetPtzZoomInMore()
	{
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
	
	/**
	 * Mirror of zoom-in: on an NVR single view with ePTZ, zooming out turns ePTZ off, and returns
	 * without the icon if it is already off.
	 */
	private void SetPtzZoomOutMore()
	{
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
	
	/**
	 * Toggles ePTZ locally and redraws its button. The same ROI_MOBILE parameter string is sent
	 * for both directions, with nvr_ch added on NVRs.
	 */
	private void setEPTZ()
	{
		ePTZ_On = !ePTZ_On;
		
		showEPTZ_Btn();
		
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
	 * Clears DPTZ for the current channel locally only, without sending a request.
	 */
	private void setDPTZ_OFF()
	{
		if (myPtzDPTZ[CurrentCH-1])
		{
			myPtzDPTZOn[CurrentCH-1] = false;
			showDPTZ_Btns(CurrentCH);
		}
	}
	
	/**
	 * The DPTZ state changes only after SetDPTZTask's request succeeds.
	 */
	private void setDPTZ()
	{
		showBBarCmdAnimation();

		setDPTZTask = new SetDPTZTask();		
		setDPTZTask.execute(new Integer[]{Integer.valueOf(CurrentCH)});
	}
	private void setRecord(){
		showBBarCmdAnimation();
		setRecordTask = new SetRecordTask();
		setRecordTask.execute(0);
	}
	private void setPrivacy(){
		showBBarCmdAnimation();
		setPrivacyTask = new SetPrivacyTask();
		setPrivacyTask.execute(0);
	}
	
	/**
	 * For a DPTZ-capable channel, shows the zoom, preset and auto-pan buttons enabled with normal
	 * drawables while DPTZ is on, and dimmed and disabled while it is off.
	 */
	private void showDPTZ_Btns(int CH){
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
			
			btnPtzDPTZ.setBackgroundResource(En ? R.drawable.bbar_dptz_on : R.drawable.bbar_dptz_off );
			
			// Also overwrites the channel's pan, tilt and zoom capabilities with the DPTZ state,
			// which decides whether touch gestures send moves.
			myPtzPan[CH-1] = En;
			myPtzTilt[CH-1] = En;
			myPtzZoom[CH-1] = En;
		}
	}
	/**
	 * Reads the current face-detect state first; GetFaceDetectTask then sends the opposite.
	 */
	private void setFaceDetect(){
		showBBarCmdAnimation();
		getFaceDetectTask = new GetFaceDetectTask();
		getFaceDetectTask.execute(0);
	}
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
    /**
     * Centres the icon with fixed offsets. For example, a picture at (0,130)–(480,490) has its
     * centre at (240,310), so the padding is (198,272); the icon hides two seconds later.
     */
    private void showZoomInMoreIcon(){    	
		llZoomInMore.setPadding((int)rectf.centerX() -42, (int)rectf.centerY() -38, 0, 0);
    	ivZoomInMore.setVisibility(View.VISIBLE);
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
    /**
     * Posts seven frames one second apart, then resets the shared frame index to 0.
     */
    private void showZoomMaxAnimation(){
    	new Thread(new Runnable(){
			public void run(){
				try { 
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
    /**
     * Shows the direction arrow for a command and hides it three seconds later, both from a
     * background thread through Handlers.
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
    // 20..27: PTZ move directions (left-up, right-up, left-down, right-down, left, right, up, down)
    private void showPtzMoveIcon(int CmdId){
    	// s is a 4 px inset, S the 40 px arrow size, and T and L centre the arrow. For example, a
    	// picture at (0,130)–(480,490) gives T = 160 and L = 220, so the left arrow sits at
    	// (4,290).
    	int s =4;
    	int S =40;
    	int T = ((int)(rectf.bottom-rectf.top)-S)/2;
    	int L = ((int)(rectf.right-rectf.left)-S)/2;
    	switch (CmdId){
	        case MOVE_LEFT_UP:
	        	llZoomMoveLeftUp.setPadding((int)rectf.left +s, (int)rectf.top +s, 0, 0);
				ivZoomMoveLeftUp.setVisibility(View.VISIBLE);	        	
	        	break;
	        case MOVE_RIGHT_UP:
	        	llZoomMoveRightUp.setPadding((int)rectf.right -S, (int)rectf.top +s, 0, 0);
				ivZoomMoveRightUp.setVisibility(View.VISIBLE);
	        	break;
	        case MOVE_LEFT_DOWN:
	        	llZoomMoveLeftDown.setPadding((int)rectf.left +s, (int)rectf.bottom -S, 0, 0);
				ivZoomMoveLeftDown.setVisibility(View.VISIBLE);
	        	break;
	        case MOVE_RIGHT_DOWN:
	        	llZoomMoveRightDown.setPadding((int)rectf.right -S, (int)rectf.bottom -S, 0, 0);
				ivZoomMoveRightDown.setVisibility(View.VISIBLE);
	        	break;
	        case MOVE_LEFT:
	        	llZoomMoveLeft.setPadding((int)rectf.left +s, (int)rectf.top +T, 0, 0);
				ivZoomMoveLeft.setVisibility(View.VISIBLE);
	        	break;
	        case MOVE_RIGHT:
	        	llZoomMoveRight.setPadding((int)rectf.right -S, (int)rectf.top +T, 0, 0);
				ivZoomMoveRight.setVisibility(View.VISIBLE);
	        	break;
	        case MOVE_UP:
	        	llZoomMoveUp.setPadding((int)rectf.left +L, (int)rectf.top +s, 0, 0);
				ivZoomMoveUp.setVisibility(View.VISIBLE);
	        	break;	            
	        case MOVE_DOWN:
	        	llZoomMoveDown.setPadding((int)rectf.left +L, (int)rectf.bottom -S, 0, 0);
				ivZoomMoveDown.setVisibility(View.VISIBLE);
	        	break;	            
        }
    	
    	Log.d("Touch", "showPtzMoveIcon =>" + CmdId);
    }
    /**
     * Hides the arrow that showPtzMoveIcon showed for the same id.
     */
    private void hidePtzMoveIcon(int CmdId){
    	switch (CmdId){
	        case MOVE_LEFT_UP:
	        	ivZoomMoveLeftUp.setVisibility(View.GONE);
	        	break;
	        case MOVE_RIGHT_UP:
	        	ivZoomMoveRightUp.setVisibility(View.GONE);
	        	break;
	        case MOVE_LEFT_DOWN:
	        	ivZoomMoveLeftDown.setVisibility(View.GONE);
	        	break;
	        case MOVE_RIGHT_DOWN:
	        	ivZoomMoveRightDown.setVisibility(View.GONE);
	        	break;
	        case MOVE_LEFT:
	        	ivZoomMoveLeft.setVisibility(View.GONE);
	        	break;
	        case MOVE_RIGHT:
	        	ivZoomMoveRight.setVisibility(View.GONE);
	        	break;
	        case MOVE_UP:
	        	ivZoomMoveUp.setVisibility(View.GONE);
	        	break;	            
	        case MOVE_DOWN:
	        	ivZoomMoveDown.setVisibility(View.GONE);
	        	break;	   	            
        }
    	Log.d("Touch", "hidePtzMoveIcon " + CmdId);
    }
    
	/**
	 * After 500 ms, the show handler sends the focus point if the tap is still armed; two seconds
	 * later the icon hides.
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
    /**
     * Sends the stored tap point as a focus point.
     */
    private void SetHotPoint(){	
    	sethotpointtask = new SetHotPointTask();
		sethotpointtask.execute(0);
    }

	/**
	 * Starts the one-second polling loop; _ShowErrorCBLog calls it on the first login success.
	 */
	private void PollStreaming(){
		pollStreamingTask = new PollStreamingTask();
		pollStreamingTask.execute(0);		
	}
	/**
	 * Modal alert that closes the screen when OK is pressed; it is skipped if the activity is
	 * already finishing.
	 */
	private void LoginErrorHandle(int title, String alarmStr){
		if(!isFinishing()){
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
	/**
	 * Writes to standard output, not to the Android log.
	 */
	private void Log(String s){
		System.out.println(s);
	}
	/**
	 * A 20 ms vibration, only when VibratorSupportFlag is set. It is also called from background
	 * tasks.
	 */
	private void touchDwonResponse(){
		if(VibratorSupportFlag)
			mVibrator.vibrate(20);
	}
	
	/**
	 * Closes the screen without the logout handshake: clears keep-alive, drops the stream buffers,
	 * ends the native session if one exists, and finishes.
	 */
	private void FinishLive(){
		HomeButtonFlag = false;
		MobileAdvance.isKeepAlive =false;
				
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
		// Removes the notification shortcut when the helper flag says one is showing.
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
		// When the screen is left in any way other than final Back or a deliberate close, the
		// helper sets up a notification-bar item that returns here.
		if(HomeButtonFlag)
			PelmetraLib.SetOnNotifyBarClickToGoBack(Live.this);
		super.onStop();		
	}
	
	@Override
	public void onBackPressed(){
		
		// Back closes the first open item, in this order: the preset, LED or shutter panel (by
		// zeroing its countdown), the info panel, the channel panel, a channel picked from a grid
		// (which returns to the grid), then the microphone. It leaves the screen only when nothing
		// is open.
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
		// After a successful login, LogoutLivecTask runs the two-step logout, and cleanup
		// continues in LiveLogoutHandler after this method returns; otherwise everything is
		// released here at once.
		loadingDialog.dismiss();
		loadingDialog = null;
		
		PollStreamingFlag = false;
				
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
	
	/**
	 * With Re_Init, only the current NVR subchannel's decoder is released; otherwise all six NVR
	 * channels, all four 793 channels, or channel 0. Nothing happens before a decoder exists.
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
	 * This helper and the ones below post a message code to myMessageHandler, so the view changes
	 * run on the UI thread.
	 */
	public void showErrorCBLog(int ERROR_INDEX){
		Message message = new Message();
		message.what = ERROR_INDEX;
		myMessageHandler.sendMessage(message);
	}
	private void hideLoadingDialog(){
		Message message = new Message();
		message.what = MSG_HIDE_LOADING;
		myMessageHandler.sendMessage(message);
	}
	private void showSubChannel(){
		Message message = new Message();
		message.what = MSG_SHOW_SUB_CH;
		myMessageHandler.sendMessage(message);
	}
	private void showLiveInfo(){
		Message message = new Message();
		message.what = MSG_LIVE_INFO;
		myMessageHandler.sendMessage(message);
	}
	private void showCamOSD(){
		Message message = new Message();
		message.what = MSG_IPCAM_OSD;
		myMessageHandler.sendMessage(message);
	}
	private void showSnapshotOK(){
		Message message = new Message();
		message.what = MSG_SNAPSHOT_OK;
		myMessageHandler.sendMessage(message);
	}
	private void showSnapshotFail(){
		Message message = new Message();
		message.what = MSG_SNAPSHOT_FAIL;
		myMessageHandler.sendMessage(message);
	}
	private void GetFrameRate(){
		Message message = new Message();
		message.what = MSG_GET_FRAMERATE;
		myMessageHandler.sendMessage(message);
	}
	private void hideWebViewAD(){
		Message message = new Message();
		message.what = MSG_HIDE_WEBV_AD;
		myMessageHandler.sendMessage(message);
	}
	private void showMuteBotton(){
		Message message = new Message();
		message.what = MSG_AUDIO_MUTE;
		myMessageHandler.sendMessage(message);
	}
	
	private void showRecordBtnIcon(){
		Message message = new Message();
		message.what = MSG_RECORD_ICON;
		myMessageHandler.sendMessage(message);
	}
	
	/**
	 * Returns a string resource id: quality 0, 1 and 2 map to best, high and normal, and any other
	 * value to basic.
	 */
	private int getQualityStr(){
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
		// Called by the library when the stream size changes. It marks the current channel as
		// resizing so frames are skipped, stores the new NVR size, and posts the 1-based
		// subchannel so the bitmaps are reallocated on the UI thread.
		if(IsNVR){
			int c = mLiveLib.subChannel-1;
			InNvrResizeImage[c] = true;
			LibBmpWidth[c] = mLiveLib.width;
			LibBmpHeight[c] = mLiveLib.height;
		}else
			InResizeImage = true;
		
		reInitDecodeHandler.sendEmptyMessage(mLiveLib.subChannel);
	}
	
	/**
	 * Allocates ARGB_8888 bitmaps at the reported size: one per NVR channel, four for a 793 DVR,
	 * or one otherwise. After a zero size or low memory the resizing flag stays set, so that
	 * channel's frames keep being skipped until a later resize succeeds.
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
	 * Lets the library ask whether a channel's bitmap is currently being reallocated.
	 */
	public boolean _GetInResizeImage(int chId){
		return IsNVR ? InNvrResizeImage[chId]: InResizeImage;
	}
	
	 
	
	
/*####################################################################################*/

	/**
	 * GetVideoImage
	 * Callback : get the image frame and draw it
	 */
	public void _VideoStreamImage(int videoCH) 
	{ 
		try
		{
			int ret = 0;
			// Each DVR frame posts MSG_SHOW_SUB_CH, so CurrentCH and the PTZ bar follow the
			// channel being shown.
			if (IsDVR)
				showSubChannel();
			if (IsNVR)
			{
				// Frames arriving between a size change and the bitmap reallocation are dropped.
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
					Log.e("SV", "Live._VideoStreamImage("+videoCH+") => InResizeImage = "+InResizeImage+" return!");
					return;
				}
			}
			// The first frame that gets this far hides the loading dialog.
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
		        // Post-processing flags start at 16. imageMode 1 adds bits 1 and 4 (16|1|4 = 21),
		        // imageMode 3 adds bit 1 (17), and other modes keep 16.
		        if (mLiveLib.imageMode == 1)
					bProcessFlag = (byte)(bProcessFlag | 1 | 4);
				else if (mLiveLib.imageMode == 3)
					bProcessFlag |= 1;
		        
		        mDecoderLib.bPostProcess=bProcessFlag;
			
				if(IsNVR)
				{
					// NVR: each frame is decoded by its channel's decoder, which is rebuilt first
					// when the channel's format changed.
					int chId = mLiveLib.subChannel-1;
					if(mLiveLib.streamFormat != NvrStreamFormat[chId])
					{
						ret = ReinitDecoder(chId, mLiveLib.streamFormat);					
						if(ret == 1)
							NvrStreamFormat[mLiveLib.subChannel-1] =  mLiveLib.streamFormat;
						else
							Log.e("PB", "ReinitDecoder("+mLiveLib.subChannel+") => ERROR!");
					}			
					// DecoderDecode returns the decoded pixels or null; a null result means
					// nothing is drawn for this packet.
					buffer_decodedimage = mDecoderLib.DecoderDecode(chId, bitstreamBuf, mLiveLib.buflen);
					
					if (buffer_decodedimage != null)
					{
						// Rewinding first makes the int view start at the first pixel;
						// copyPixelsFromBuffer needs at least as many pixels as the bitmap holds.
						buffer_decodedimage.position(0);
						intBuffer = buffer_decodedimage.asIntBuffer();
						bitmapNVR[chId].copyPixelsFromBuffer(intBuffer);
						
						// Single view decodes every channel's frames but draws only those of the
						// selected channel.
						if (NVR_SingleCHFlag)
						{
							if (DvrSingleCH == mLiveLib.subChannel)
							{
								// Bit CurrentCH-1 marks the channel. For example, coverCH 5
								// (binary 101) with CurrentCH 3 gives (5>>2)&1 = 1, so the channel
								// is covered.
								bVCover = (mLiveLib.coverCH>0)&&((mLiveLib.coverCH>>(CurrentCH-1) & 0x1) > 0);
								bVLoss = (mLiveLib.vlossCH>0)&&((mLiveLib.vlossCH>>(CurrentCH-1) & 0x1) > 0);
								mySurfaceView.reDraw(bitmapNVR[chId], rectf, bVCover, bVLoss, false);
							}
						}
						else
						{
							// Grid view: bits 0–5 map to tiles 1–6, and every frame redraws all
							// six bitmaps.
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
							boolean IsPortrait = false;							
							if (Orientation == Configuration.ORIENTATION_PORTRAIT)
								IsPortrait = true;
							// Portrait stacks the tiles two per row; landscape places them three
							// per row.
							mySurfaceView.reDrawNVR(bitmapNVR, IsPortrait, rectfNVR, bVCoverNVR, bVLossNVR);
							
							//Picture Processing
							if(buffer_decodedimage_nvr_flag[chId] ==true )
							{
								// A pending tile snapshot is used up by that channel's next frame
								// whether or not it can be saved; covered or lost tiles are
								// skipped. Once the pending count falls below 1, a single toast
								// lists the saved numbers, if any were saved.
								buffer_decodedimage_nvr_flag[chId]=false;
								eessNVR--;
								
								if((bVCoverNVR[chId] != true && bVLossNVR[chId] != true) && chkSnapshotDir()==true)
								{
									// For example, this gives
									// <SDCardDir>/EagleEyes/snapshot/<VideoTitle>-CH2-<eessn
									// formatted by DecFormat>.jpg.
									String fileName = SDCardDir + "/EagleEyes/snapshot/"+VideoTitle+"-CH"+mLiveLib.subChannel+"-"+DecFormat.format(eessn)+".jpg";
									int nRtn = mDecoderLib.DecoderSaveJpg(0, fileName, buffer_decodedimage);
									if(nRtn > 0)
									{
										eessStr +=" #"+eessn;	
										// Shares the single-view counter, so the numbers keep
										// increasing across single and grid snapshots.
										eessn++;
										settings.edit().putString("SNAPSHOT_COUNT", ""+eessn).commit();
									}
									else
										showSnapshotFail();
								}
								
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
					// DVR-793: same flow as the NVR, with four decoders and quadrant bitmaps and
					// without format checks.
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
							// Bits 0–3 map to quadrants 1–4.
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
								// Quadrant snapshots follow the same one-frame-per-tile rule as
								// the NVR grid.
								buffer_decodedimage_flag[chId]=false;
								eess793R--;
								
								if((bVCover793[chId] != true && bVLoss793[chId] != true) && chkSnapshotDir()==true)
								{
									String fileName = SDCardDir + "/EagleEyes/snapshot/"+VideoTitle+"-CH"+mLiveLib.subChannel+"-"+DecFormat.format(eessn)+".jpg";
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
					// All other devices use decoder 0 and one bitmap, including grids composed on
					// the device.
					buffer_decodedimage = mDecoderLib.DecoderDecode(0, bitstreamBuf, mLiveLib.buflen);
					if (buffer_decodedimage != null)
					{
						buffer_decodedimage.position(0);
						intBuffer = buffer_decodedimage.asIntBuffer();
						bitmap.copyPixelsFromBuffer(intBuffer);
						
						// Device grids (codes above 16, without OSD switching) are drawn with
						// per-tile flags for up to 16 tiles, but only when some channel is covered
						// or lost; otherwise the single-picture call draws the whole grid frame.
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
							// The flags count only when videoDisplayCH is above 0 and a single
							// channel 1–16 is shown.
							bVCover = (mLiveLib.coverCH>0 && CurrentCH<=16)&&((mLiveLib.coverCH>>(CurrentCH-1) & 0x1) > 0) && mLiveLib.videoDisplayCH>0;
							bVLoss = (mLiveLib.vlossCH>0 && CurrentCH<=16)&&((mLiveLib.vlossCH>>(CurrentCH-1) & 0x1) > 0) && mLiveLib.videoDisplayCH>0;
							
							// add "Has Record" icon
							bRecord = (!IsDVR && mLiveLib.recordCH > 0)&&(CurrentCH<=16)&&((mLiveLib.recordCH>>(CurrentCH-1) & 0x1) > 0);
							// The record icon is refreshed only for channels that can record.
							if (CurrentCH<=16&&myRecord!=null&&myRecord[CurrentCH-1])
								showRecordBtnIcon();
							
							mySurfaceView.reDraw(bitmap, rectf, bVCover, bVLoss, false);
						}
					}
				}
				// The info panel and the camera OSD title are refreshed on every decoded frame.
				if (DevInfoFlag)
					showLiveInfo();
				if (!IsDVR)
					showCamOSD();
				// Counts frames that passed the decode step; the frame-rate update reads this
				// counter.
				cnt++;
			}
		}
		catch(RuntimeException e)
		{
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
			 // With half-duplex audio, an unmuted speaker, the microphone on and no headset,
			 // packets are dropped and the speaker is switched to muted; AudioMuteForce records
			 // this so turning the microphone off unmutes it again.
			 if (AudioHelfDuplex && AudioEnable && myAudioChNum > 0 &&
					 !AudioMuteOn && MicrophoneOn && !isHeadsetPlug)
					{
						Log.i("Live", "Drop Audio packets.");
						AudioMuteForce = true;
						showMuteBotton();
					}
				else if(PlayAudioFlag && !AudioMuteOn && AudioData[audio_add_index] == null)
		     	{
		     		
		         	 // Reading through a duplicate leaves the shared buffer's own position
		         	 // untouched. A new array per packet keeps queued data separate from the
		         	 // buffer the library refills.
		         	 AudioByteBuf = audiostreamBuf.duplicate();		         		
		         	 AudioData[audio_add_index] = new byte[mLiveLib.audioLen];
		    		 AudioByteBuf.get(AudioData[audio_add_index], 0, mLiveLib.audioLen); 
		            
		           	// The write index moves only after a slot is filled, modulo the queue size.
		           	audio_add_index = (audio_add_index+1)%AUDIO_QUEUE_SIZE;
		           	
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
		// Every code except stream-end is kept in mMsg for the logout watcher. Login success is
		// acted on once per activity instance, starting the polling loop; the other listed codes
		// are forwarded to myMessageHandler.
		if (iMsg!=AVC_CALLBACK_STREAMEND)
			mMsg = iMsg;
		if (iMsg==AVC_CALLBACK_LOGIN_OK)
		{
			// FirstLoginFlag is static; onCreate sets it again, so polling starts on the first
			// success of each instance of this activity.
			if (FirstLoginFlag)
			{
				FirstLoginFlag = false;
				showErrorCBLog(AVC_CALLBACK_LOGIN_OK);
				PollStreaming();
				
			}
		}
		else if (iMsg==AVC_CALLBACK_LOGIN_FAIL)
			showErrorCBLog(AVC_CALLBACK_LOGIN_FAIL);
		else if (iMsg==AVC_CALLBACK_RELOGIN)
			showErrorCBLog(AVC_CALLBACK_RELOGIN);
		else if (iMsg==AVC_CALLBACK_AVOPTION)
			showErrorCBLog(AVC_CALLBACK_AVOPTION);
		else if (iMsg==AVC_CALLBACK_RELOGIN_FAIL)
			showErrorCBLog(AVC_CALLBACK_RELOGIN_FAIL);
		else
			Log.i("Live","LLL GetErrorCB iMsg = "+iMsg+", iResponseCode = "+iResponseCode);
		
	}
 

	
	

	/**
	 * Sets one channel's capability flags from a comma list such as "Pan,Tilt,Zoom,Preset"; names
	 * must match exactly and unknown names are ignored. Flags are only set, never cleared. Returns
	 * true for any non-empty list.
	 */
	private boolean isPtzDevice(String ptz, int index)
	{
		if (ptz!=null&&!ptz.equals(""))
		{
			String[] tmpArr = ptz.split(",");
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
		// The link is opened by whichever app handles ACTION_VIEW for its URI.
		Uri uri = Uri.parse(linkStr);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(intent);
	}	
//#######################################	    
	    
    @Override   
    public void onConfigurationChanged(Configuration newConfig) {   
        // Recomputes the layout so the picture and tiles fit the new orientation.
        super.onConfigurationChanged(newConfig);   
        // Checks the orientation of the screen   
        getScreenOrientation();
      
    }  
    
    /**
     * Recomputes the picture rectangle and the grid tile rectangles from the screen size,
     * orientation and stream size. Portrait fits the width and centres vertically, with the bars
     * and ad shown. Landscape hides them and fills the height, or, with fit off, keeps the aspect
     * ratio and centres horizontally.
     */
    private void getScreenOrientation() 
    { 	   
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
       				// NVR grid in portrait. For example, on a 480x800 screen with 352x240 streams,
       				// 352 counts as 320, so BitmapHeight is 480*240/320 = 360, and top =
       				// (800−360−180)/2 = 130 leaves room for the half-height third row.
       				int w = (mLiveLib.width==352)?320:mLiveLib.width;
       				BitmapHeight = ScreenWidth*mLiveLib.height/w;
       				top = (ScreenHeight-BitmapHeight-BitmapHeight/2)/2;
       			}
       			else
       			{
       				// For example, a 640x480 stream on a 480x800 screen gives BitmapHeight 360 and
       				// top (800−360)/2 = 220.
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
       		// With fit off, single pictures keep their aspect ratio. For example, a 640x480 stream
       		// on an 800x480 screen gets width 480*640/480 = 640 and left (800−640)/2 = 80.
       		if (!LandScaleFitFlag)
       		{
       			if (mLiveLib != null && mLiveLib.height > 0)
       			{
       				if (!IsNVR || NVR_SingleCHFlag)
       				{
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
           			// NVR grid in landscape with fit off: three 352x240 tiles across an 800 px
           			// width give 800*480/1056 = 363 px of height, so top is (480−363)/2 = 58.
           			BitmapHeight = ScreenWidth*(mLiveLib.height*2)/(mLiveLib.width*3);
	       			top = (ScreenHeight-BitmapHeight)/2;
           		}
       		}
       		else
       			BitmapHeight = ScreenHeight;
       		
    	}
        // The single-picture rectangle, also used to place the animation, zoom and arrow icons.
        rectf = new RectF(left, top, BitmapWidth+left, BitmapHeight+top);
        
        /******************* Set 793 rectf *******************/
        int W = BitmapWidth, H = BitmapHeight, w = BitmapWidth/2, h = BitmapHeight/2;
    	// The four quadrants, each half the picture's width and height.
    	rectf793[0] = new RectF(left, top, w+left, h+top);
	    rectf793[1] = new RectF(w+left, top, W+left, h+top);
	    rectf793[2] = new RectF(left, h+top, w+left, H+top);
	    rectf793[3] = new RectF(w+left, h+top, W+left, H+top);

        /********************* Set NVR rectf *********************/
    	if(IsNVR)
    	{
    		if(Orientation == Configuration.ORIENTATION_PORTRAIT)
    		{
    			// Portrait NVR grid: two columns and three rows, with the third row of half height
    			// placed below H, so the grid is 1.5 times BitmapHeight tall.
    			rectfNVR[0] = new RectF(left, top, w+left, h+top);
    	    	rectfNVR[1] = new RectF(w+left, top, W+left, h+top);
    	    	rectfNVR[2] = new RectF(left, h+top, w+left, H+top);
    	    	rectfNVR[3] = new RectF(w+left, h+top, W+left, H+top);
    	    	rectfNVR[4] = new RectF(left, H+top, w+left, H+top+h);
    	    	rectfNVR[5] = new RectF(w+left, H+top, W+left, H+top+h);
    		}
    		else
    		{
    			// Landscape NVR grid: three columns of BitmapWidth/3 and two rows of half height.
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

	/**
	 * The AsyncTask only starts a plain thread and returns at once. The thread waits one second,
	 * applies TriggerChannel, then, once a second, asks for the frame rate while the info panel is
	 * open and counts down the ad, until onDestroy clears PollStreamingFlag.
	 */
	private class PollStreamingTask extends AsyncTask<Integer, Integer, String> {
		@Override
        protected String doInBackground(final Integer... params) {
			new Thread(new Runnable() {
			@Override
				public void run() {
					try {
						Thread.sleep(1000);
						if (TriggerChannel>0) setDVRCH(TriggerChannel);
						PollStreamingFlag = true;
						while(PollStreamingFlag) {
							if (DevInfoFlag) {
								GetFrameRate();
							}
							// Once the countdown reaches 0, the hide message is posted again every
							// second.
							if(IsShowAD){
								if(DisplaySeconds>0)
									DisplaySeconds --;
								else
									hideWebViewAD();
							}
							Thread.sleep(1000);
					  	}
					} catch (Exception e) { 
						Log.e("Live", String.valueOf(e.getMessage()) );
					}
				}
			}).start();
            return null;
        } 
    }


	/**
	 * Fetches the selected NVR channel's capability list and turns it into the static format,
	 * push-method, user-level and per-channel capability fields that the bottom bar reads.
	 */
	class CapabilityTask extends AsyncTask<Integer, Integer, String> {
		@Override
        protected String doInBackground(Integer... params) {
			// Returns the response body only on HTTP 200; any other status or any exception yields
			// null, with 10 s connect and read timeouts.
			String strResult = null;
			String uriAPI;
			try {
				uriAPI = "http://" + VideoIpPort + "/cgi-bin/nobody/Capability.cgi?action=get&operate=redirect&video_source=mobile&nvr_channel="+DvrSingleCH;
				Log.d("NVR", "CapabilityTask of NVR uriAPI=>"+uriAPI);
				HttpGet httpRequest = new HttpGet(uriAPI);
				httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
				httpParameters	= new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
		    }
			return strResult;
        }
    	@Override
		protected void onPostExecute(String strResult) {
			String capabilities;
	   		String MobileResolution;
			// An empty or failed reply retries while attempts remain; otherwise the capabilities
			// are parsed and the channel status is requested next.
			if (strResult!=null && !strResult.equals("")) {
				// A trailing newline is added so the last key=value line ends like the others
				// before parsing.
				capabilities = strResult +"\n";				
				String MobileFormat = PelmetraLib.getCgiVal(capabilities, "Capability.Video.MobileFormat=");
				if (MobileFormat!=null && !MobileFormat.equals("")) {
					IsMobileFormat = true;
					VideoFormat = MobileFormat.toLowerCase();
				}
				// The device's spelling "h.264" is normalised to "h264".
				if (VideoFormat.equals("h.264")) VideoFormat="h264";
				String PushVideoMethod = PelmetraLib.getCgiValWithDefault(capabilities, "Capability.PushVideo.Method=", "Redirect");
				NewPushMethod = PushVideoMethod.equals("Direct");				
				MobileResolution = PelmetraLib.getCgiVal(capabilities,"MobileResolution=");
				SepMobileResolutionFlag = (!(MobileResolution.equals("")));
				if (SepMobileResolutionFlag) {
					// The format is chosen by substring: "QVGA/MPEG4" or ",VGA/MPEG4" present
					// selects mpeg4, and otherwise h264 is used.
					QVGA_VideoFormat = MobileResolution.indexOf("QVGA/MPEG4")!=-1?"mpeg4":"h264";
					VGA_VideoFormat  = MobileResolution.indexOf(",VGA/MPEG4")!=-1?"mpeg4":"h264";
				}
				
				//Device=VIDEO SERVER(FE9181)
		   		String device = PelmetraLib.getCgiValWithDefault(capabilities, "Device=", "DVR"); //DVR, VIDEO SERVER(FE9181)
				// A video server is handled as a DVR.
				IsVideoServer = device.startsWith("VIDEO SERVER");
		   		if (IsVideoServer) IsDVR = true;
		   		
		   		// User-Level=GUEST or User-Level=SUPERVISOR
		        String myUserLevel = PelmetraLib.getCgiValWithDefault(capabilities, "User-Level=", "GUEST");
		        // Several controls require SUPERVISOR; a missing User-Level counts as GUEST.
		        boolean SuperFlag = myUserLevel.equals("SUPERVISOR");
				int chId = DvrSingleCH - 1;
		        String ptz = PelmetraLib.getCgiVal(capabilities, "Capability.PTZ=");
		        myDvrPtzFlag[chId] = isPtzDevice(ptz, chId);
		        Log.d("NVR", "myDvrPtzFlag["+chId+"]="+myDvrPtzFlag[chId]+", ptz="+ptz);
		        
		        String Peripheral = PelmetraLib.getCgiVal(capabilities, "Capability.Peripherals=");
		        // IR control needs the peripheral and supervisor rights; its on state means the
		        // device reports AUTO.
		        myPtzIRControl[chId] = (Peripheral.indexOf("IRControl")!=-1) &&SuperFlag;
		        String irc = PelmetraLib.getCgiVal(capabilities, "Capability.IRControl=");
		        myPtzIRControlOn[chId] = irc.equals("AUTO");
		        
		        String capFunc = PelmetraLib.getCgiVal(capabilities, "Capability.Function=");
		        // Alarm output, slow shutter and LED are never offered to guests; recording needs
		        // supervisor rights.
		        myAlarmOut =  (capFunc.indexOf("AlarmOutManual")!=-1)&&(GuestFlag==false);
		        myRecord[chId] = (capFunc.indexOf("Record")!=-1)&&SuperFlag;
		        
		        String camera = PelmetraLib.getCgiVal(capabilities, "Capability.Camera=");
		        mySlowShutter = (camera.indexOf("SlowShutter")!=-1)&&(GuestFlag==false);
		        
		        myLED = (Peripheral.indexOf("LED")!=-1)&&(GuestFlag==false);
		        // The microphone button is never offered on NVRs.
		        myMic = (Peripheral.indexOf("AudioOut")!=-1)&&(GuestFlag==false)&&!IsNVR;
		        
		        String audiosize = PelmetraLib.getCgiVal(capabilities, "Capability.Audio.Output.Size=");
		        myMicShortSize = audiosize.equals("Short");
		   		        
		        String cma = PelmetraLib.getCgiVal(capabilities, "Capability.Mobile.Advance=");
		        isMobileAdvance = cma.equals("YES");
		        
		        String EchoCancel = PelmetraLib.getCgiValWithDefault(capabilities, "Capability.Audio.EchoCancel=", "YES");
		        // Half-duplex handling applies only when the device reports EchoCancel as NO; a
		        // missing value counts as YES.
		        AudioHelfDuplex = EchoCancel.equals("NO");
		        
				String MobileIcon = PelmetraLib.getCgiVal(capabilities, "Capability.Mobile.Icon=");
				//MobileIcon=S-,S+,Record,Preset,AutoPan,Z-,Z+,LED,IRControl,AudioOut,FaceDetect
				if (MobileIcon!=null && MobileIcon!="") {
                    try {
                    	Log.d("NVR", "MobileIcon="+MobileIcon);
                    	// When ShutterLevel is present, the separate shutter buttons are removed,
                    	// but only entries preceded by a comma: for example,
                    	// "S-,S+,ShutterLevel,Z+" becomes "S-,ShutterLevel,Z+".
                    	if (MobileIcon.indexOf("ShutterLevel")!=-1) {
                    		MobileIcon = MobileIcon.replace(",S-", "");
                    		MobileIcon = MobileIcon.replace(",S+", "");	
                    	} 
                    	// Maps each icon name to a BTN_* id in order. Unknown names are logged and
                    	// skipped, and Privacy is kept only for supervisors, who also get
                    	// myPrivacy set.
                    	String[] BBarBtnArr = MobileIcon.split(",");
                    	int[] BBar_Tmp_Arr = new int[BBarBtnArr.length];
                    	int NewCnt = 0;
                    	for (int i=0; i < BBarBtnArr.length; i++) {
                    		if (BBarBtnArr[i].equals("Record")) {
                    			BBar_Tmp_Arr[NewCnt++] = BTN_RECORD; 
                    		} else if(BBarBtnArr[i].equals("Preset")) {
                    			BBar_Tmp_Arr[NewCnt++] = BTN_SHOW_PRESET;
                    		} else if(BBarBtnArr[i].equals("AutoPan")) {
                    			BBar_Tmp_Arr[NewCnt++] = BTN_AUTO_PAN;
                    		} else if(BBarBtnArr[i].equals("Z-")) {
                    			BBar_Tmp_Arr[NewCnt++] = BTN_PTZ_ZOOM_OUT;
                    		} else if(BBarBtnArr[i].equals("Z+")) {
                    			BBar_Tmp_Arr[NewCnt++] = BTN_PTZ_ZOOM_IN;
                    		} else if(BBarBtnArr[i].equals("LED")) {
                    			BBar_Tmp_Arr[NewCnt++] = BTN_SHOW_LED;
                    		} else if(BBarBtnArr[i].equals("IRControl")) {
                    			BBar_Tmp_Arr[NewCnt++] = BTN_IR_CONTROL;
                    		} else if(BBarBtnArr[i].equals("S-")) {
                    			BBar_Tmp_Arr[NewCnt++] = BTN_SLOW_SHUTTER_MINUS;
                    		} else if(BBarBtnArr[i].equals("S+")) {
                    			BBar_Tmp_Arr[NewCnt++] = BTN_SLOW_SHUTTER_PLUS;
                    		} else if(BBarBtnArr[i].equals("ShutterLevel")) {
                    			BBar_Tmp_Arr[NewCnt++] = BTN_SHUTTER_LEVEL;
                    		} else if(BBarBtnArr[i].equals("AudioOut")) {
                    			BBar_Tmp_Arr[NewCnt++] = BTN_MICROPHONE;
                    		} else if(BBarBtnArr[i].equals("AlarmOut")) {
                    			BBar_Tmp_Arr[NewCnt++] = BTN_ALARM_OUT;
                    		} else if(BBarBtnArr[i].equals("FaceDetect")) {
                    			BBar_Tmp_Arr[NewCnt++] = BTN_FACE_DETECT;
							} else if(BBarBtnArr[i].equals("SZ")) {
								BBar_Tmp_Arr[NewCnt++] = BTN_SMART_ZOOM;
							} else if(BBarBtnArr[i].equals("AutoTracking")) {
								BBar_Tmp_Arr[NewCnt++] = BTN_AUTO_TRACKING;
							} else if(BBarBtnArr[i].equals("SZ_10")) {
								BBar_Tmp_Arr[NewCnt++] = BTN_SMART_ZOOM_10;
							} else if(BBarBtnArr[i].equals("FocusNear")) {
								BBar_Tmp_Arr[NewCnt++] = BTN_FOCUS_NEAR;
							} else if(BBarBtnArr[i].equals("FocusFar")) {
								BBar_Tmp_Arr[NewCnt++] = BTN_FOCUS_FAR;
							} else if(BBarBtnArr[i].equals("DPTZ")) {
								BBar_Tmp_Arr[NewCnt++] = BTN_DPTZ;
							} else if(BBarBtnArr[i].equals("ePTZ")) {
								BBar_Tmp_Arr[NewCnt++] = BTN_EPTZ;
                    		} else if(BBarBtnArr[i].equals("Privacy")) {
                    			if (SuperFlag) { //Supervisor
                        			BBar_Tmp_Arr[NewCnt++] = BTN_PRIVACY;
                    				myPrivacy = true;
                    			}
                    		} else {
                    			Log.e("NVR", "Unknown MobileIcon => "+BBarBtnArr[i]);
                    		}
                    	}
                    	// Copies only the NewCnt ids filled in, so skipped names leave no gaps.
                    	BBarBtnDispArr = new int[NewCnt];
                    	for (int i=0; i < NewCnt; i++) {
                    		BBarBtnDispArr[i] = BBar_Tmp_Arr[i];
                    	}
                    } catch (Exception ex1) {
                    	Log.e("NVR", "MobileIcon => "+ex1.toString());
                    }
                }
				// The status request comes next, and that request adds the buttons.
				getNvrStatusTask = new GetNvrStatusTask(); 
				getNvrStatusTask.execute(0);
			} else {
				Log.e("PB", "CapabilityTask strResult => empty !!");
				// Attempts are shared with GetNvrStatusTask; setDVRCH starts them at 5.
				NvrTryLoginInfoCnt--;
				if (NvrTryLoginInfoCnt > 0 ) {
					capabilityTask = new CapabilityTask(); // Retry
					capabilityTask.execute(0);
				}
			}
	   	}
	}
	
	/**
	 * Reads the selected channel's status. On success it records whether DPTZ is on (never for
	 * guests), adds the capability-driven buttons after the snapshot button, updates the DPTZ
	 * buttons, and looks up the PTZ overlay views the first time.
	 */
	private class GetNvrStatusTask extends AsyncTask<Integer, Integer, String> {
		@Override
        protected String doInBackground(Integer... params) {
			String strResult = null;
			String uriAPI;
			uriAPI = "http://" + VideoIpPort + "/cgi-bin/nobody/Status.cgi?action=get&operate=redirect&video_source=mobile&nvr_channel="+DvrSingleCH;
			Log.d("NVR", "GetNvrStatusTask of NVR uriAPI=>"+uriAPI);
			HttpGet httpRequest = new HttpGet(uriAPI);
			httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
		    }
			return strResult;
        }
    	
    	@Override
		protected void onPostExecute(String strResult) {
    	 	Log.i("NVR", "GetNvrStatusTask strResult=>"+strResult+"<===");
    	 	if (strResult!=null && !strResult.equals("")) {
    	 		int chId = DvrSingleCH - 1;
    	        String dptz = PelmetraLib.getCgiVal(strResult, "DPTZ=");
    	        myPtzDPTZOn[chId] = dptz.equals("ON") && !GuestFlag; 
    	        ShowNewBBarButton();
    		    showDPTZ_Btns(DvrSingleCH);
    		    if (llHotPoint==null) initPtzControlPanel();
    	 	} else {
    	 		Log.e("NVR", "GetNvrStatusTask strResult => empty !!");
  				// A failed status reply uses one of the attempts left over from the capability
  				// request.
  				NvrTryLoginInfoCnt--;
  				if (NvrTryLoginInfoCnt > 0 ) {
  					getNvrStatusTask = new GetNvrStatusTask(); // Retry
  					getNvrStatusTask.execute(0);
  				}
    	 	}
	    }
	}
	
	/**
	 * Reads the current face-detect setting so that SetFaceDetectTask can send its opposite.
	 */
	private class GetFaceDetectTask extends AsyncTask<Integer, Integer, String> {
		@Override
        protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/Config.cgi?action=get&category=Camera.FaceDetect.*";
			if (IsNVR) {
				uriAPI += "&operate=redirect&nvr_channel="+CurrentCH;
			}
			HttpGet httpRequest = new HttpGet(uriAPI);
			httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
			touchDwonResponse();
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
		    }
			return null;
        }
    	
    	@Override
		protected void onPostExecute(String strResult) {	 	 
    	 	if (strResult!=null && !PelmetraLib.isErr(Live.this, strResult)) {
    	 		// 0 when face detect is currently enabled and 1 otherwise; SetFaceDetectTask sends
    	 		// ENABLE for 1, so the setting toggles.
    	 		int FaceDetectEn = PelmetraLib.getCgiVal(strResult, "FaceDetect.Enabled=").equals("ENABLE")?0:1;
    	 		
    	 		Log.d("Live", "FaceDetectEn="+FaceDetectEn);
    	 		setFaceDetectTask = new SetFaceDetectTask();
    	 		setFaceDetectTask.execute(FaceDetectEn);
    	 		
    	 		// Enabling face detect also turns DPTZ off locally for slot 0 and refreshes
    	 		// channel 1's buttons.
    	 		if (FaceDetectEn==1) {
    	 			if (myPtzDPTZ[0] && myPtzDPTZOn[0]) { // Turn DPTZ off
    					myPtzDPTZOn[0] = false;
    					showDPTZ_Btns(1);
    				}
    	 		}
    	 	}
	    }
	}
	
	/**
	 * Reads LEDLevel from the status page and moves the slider; a missing or non-numeric value
	 * leaves the slider unchanged.
	 */
	private class GetLedLevelTask extends AsyncTask<Integer, Integer, String> {
		@Override
        protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/nobody/Status.cgi?action=get";
			if (IsNVR) uriAPI += "&operate=redirect&nvr_channel="+CurrentCH;
			HttpGet httpRequest = new HttpGet(uriAPI);
			httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
		    }
			return null;
        }
    	@Override
		protected void onPostExecute(String strResult) {
    		if (strResult!=null) {
    			String LedLevel = PelmetraLib.getCgiVal(strResult, "LEDLevel=");
    			if (!LedLevel.equals("")) {
    				try {
						sbBbarLED.setProgress(Integer.parseInt(LedLevel));
					} catch (Exception e) {	
					}
				}
    		}
	    }
	}
	
	/**
	 * Reads ShutterLevel from the status page and moves the slider; a missing or non-numeric value
	 * leaves the slider unchanged.
	 */
	private class GetShutterLevelTask extends AsyncTask<Integer, Integer, String> {
		@Override
        protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/nobody/Status.cgi?action=get";
			if (IsNVR) uriAPI += "&operate=redirect&nvr_channel="+CurrentCH;
			HttpGet httpRequest = new HttpGet(uriAPI);
			httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
		    }
			return null;
        }
    	@Override
		protected void onPostExecute(String strResult) {
    		if (strResult!=null) {
    			String ShutterLevel = PelmetraLib.getCgiVal(strResult, "ShutterLevel=");
    			if (!ShutterLevel.equals("")) {
    				try {
						sbBbarShutter.setProgress(Integer.parseInt(ShutterLevel));
					} catch (Exception e) {	
					}
				}
    		}
	    }
	}
	
	/**
	 * Blocking native login with the chosen layout: NVRs ask for channels 1–6 in six-tile mode
	 * with the NVR server id, 793 DVRs for 1–4 in four-tile mode, and other devices use single
	 * mode with server id 97.
	 */
	private class LiveLoginTask extends AsyncTask<Integer, Integer, String> {
		@Override
        protected String doInBackground(Integer... params) {
			int iRet;
			
			int ChMode = PELMETRA_CUT_1_MODE;
			String ParaMode = "";
			int ServerId = 97; // non-NVR
			if (IsNVR) {
				ChMode = PELMETRA_CUT_6_MODE;
				ParaMode = "1,2,3,4,5,6";
				ServerId = AVC_WEB_SERVER_NVR; // NVR
			} else if (Dvr793Flag) {
				ChMode = PELMETRA_CUT_4_1_MODE;
				ParaMode = "1,2,3,4";
			}
			iRet = mLiveLib.Login(1, VideoUser, VideoPass, url, ParaMode, ChMode, ServerId);
		    Log.d("Live", url+" => "+iRet);
		    // Only a return value of 1 counts as logged in; any other value closes the screen with
		    // a toast after the task finishes.
		    LoginOkFlag = (iRet==1)?true:false;
			return null;
        }
    	@Override
		protected void onPostExecute(String strResult) {
    		if (LoginOkFlag==false) {
    			PelmetraLib.showToast(Live.this, R.string.loginFail);
    			FinishLive();
    		}
	    }
	}
	
	/**
	 * Sends the opposite of the current alarm-output state ("0" while on, "1" while off); the flag
	 * and icon flip only after an OK reply, and a null reply shows the command-error toast.
	 */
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
			if(strResult==null) { PelmetraLib.showToast(Live.this, R.string.errCommand); return; }
			if(PelmetraLib.isErr(Live.this, strResult)) return;
			
			myAlarmOutOn = !myAlarmOutOn;
			btnAlarmOut.setBackgroundResource((myAlarmOutOn) ? R.drawable.bbar_alarmout_on:R.drawable.bbar_alarmout_off);
		}
	}
	
	private class SetLedAutoTask extends AsyncTask<Boolean, Integer, String> {
		@Override
		protected String doInBackground(Boolean... params) {
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/Config.cgi?action=set";
			uriAPI += "&Camera.Led.Auto.Enable=";
			// myLEDAuto has already been flipped by showLED_Auto, so this sends the new mode.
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
	
	/**
	 * Writes the LED level as a serial command built by the helper; the reply only goes through
	 * the helper's error check.
	 */
	private class SetLedLevelTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			int level = params[0];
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
	
	/**
	 * Writes the shutter level as a serial command built by the helper; the reply only goes
	 * through the helper's error check.
	 */
	private class SetShutterLevelTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			int level = params[0];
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
	
	/**
	 * Sends "2" while IR control is on and "0" while it is off, using the camera configuration for
	 * PTZ cameras and NVRs or a DVR command for channel CH. After an OK reply, the flag for CH
	 * flips and the icon shows CurrentCH's state.
	 */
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
			if(strResult==null) { PelmetraLib.showToast(Live.this, R.string.errCommand); return; }
			if(PelmetraLib.isErr(Live.this, strResult)) return;
			
			myPtzIRControlOn[CH-1] = !myPtzIRControlOn[CH-1];
			btnPtzIRControl.setBackgroundResource((myPtzIRControlOn[CurrentCH-1]) ? R.drawable.bbar_ircontrol_on:R.drawable.bbar_ircontrol_off);
		}
	}
	
	
	/**
	 * Builds the serial-write CGI request for one PTZ command. Cameras and NVRs use the MASTER
	 * device with id 1 and the NORMAL protocol; DVR channels use the SLAVE device with that
	 * channel's protocol and device id. Failures return the FAILED marker, with a message in
	 * errStr for the toast.
	 */
	private class SetPtzCmdTask extends AsyncTask<Integer, Integer, String> {
				
		int cmdId = 0;
		String errStr = "";
		@Override
		protected String doInBackground(Integer... params) {
			
			cmdId = params[0];
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/Serial.cgi?action=write";
			// Auto pan adds instruct=move.
			if (cmdId == PelmetraLib.PTZ_AUTO_PAN) {
				uriAPI += "&instruct=move";
			}
			String protocol = "NORMAL";
			int devId = 0;
			if (IsCamPTZ || IsNVR) {
				devId = 1;
				uriAPI += "&device=MASTER&data="+PelmetraLib.getPtzCmdStr(cmdId, devId, protocol);

				try{
					// Zoom-max with DPTZ on asks for the zoom_max preset type; a missing DPTZ
					// array just skips this.
					if (cmdId == PelmetraLib.PTZ_ZOOM_MAX && myPtzDPTZOn[CurrentCH-1]) {
						uriAPI += "&preset_type=zoom_max";
					}
				}catch(Exception e){}				
				if (IsNVR) {
					uriAPI += "&operate=redirect&nvr_channel="+CurrentCH;
				}
			} else {
				try {
					// If the per-channel arrays are missing, the NORMAL protocol and device id 0
					// are kept.
					protocol = myDvrProtocol[CurrentCH-1];
					devId = myDvrDeviceId[CurrentCH-1];
				} catch(Exception e) {}
				uriAPI += "&device=SLAVE&channel="+CurrentCH+"&data="+PelmetraLib.getPtzCmdStr(cmdId, devId, protocol);
			}
			// While ePTZ is on, every PTZ command carries the ePTZ marker.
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
    			errStr = "HTTP Error: " + e.getMessage();
    			return "FAILED";
			}
			
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			if (strResult.equals("FAILED")) {
				PelmetraLib.showToast(Live.this, errStr);
			} else {
				if (PelmetraLib.isErr(Live.this, strResult)) return;
				// Only preset-store commands confirm success with a toast.
				if (cmdId >= PelmetraLib.PTZ_SET_PRESET1 && cmdId <= PelmetraLib.PTZ_SET_PRESET6) {
					PelmetraLib.showToast(Live.this, R.string.setPresetOk);
				}
			}
		}
	}

	/**
	 * Sends the DVR serial code for chId. Because %20 is an encoded space, the data reads "02
	 * <code> 00". DVR_COM and DVR_COM_STR are indexed by chId directly, so they must cover channel
	 * numbers and the grid codes above 16.
	 */
	private class SetDvrChTask extends AsyncTask<Integer, Integer, String> {
		
		String errStr = "";
		String setCmdStr = "";
		@Override
		protected String doInBackground(Integer... params) {
			int chId = params[0]; 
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
    			errStr = "HTTP Error: " + e.getMessage();
    			return "FAILED";
			}
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			if (strResult.equals("FAILED")) {
				// A failed channel switch shows a modal alert that closes the screen.
				LoginErrorHandle(R.string.errCommand, errStr);
			} else {
				if (PelmetraLib.isErr(Live.this, strResult)) return;
				Log.d("Touch", setCmdStr +" OK.");
			}
		}
	}

	private class SetPrivacyTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// Sends the privacy action; the reply is not examined.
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
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/Config.cgi?action=set&Camera.FaceDetect.Enabled=";
			// 1 enables face detect and any other value disables it.
			uriAPI += (params[0]==1) ? "ENABLE":"DISABLE";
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
			// Sends OFF while DPTZ is on and ON while it is off, reading CurrentCH; NVRs address
			// channel CH. After an OK reply, the flag for CH flips and its buttons are refreshed.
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
			if(strResult==null) { PelmetraLib.showToast(Live.this, R.string.errCommand); return; }
			if(PelmetraLib.isErr(Live.this, strResult)) return;
			
			myPtzDPTZOn[CH-1] = !myPtzDPTZOn[CH-1];
			showDPTZ_Btns(CH);
		}
	}
	
	
	private class SetHotPointTask extends AsyncTask<Integer, Integer, String> {
		String errStr = "";
		@Override
		protected String doInBackground(Integer... params) {
			// Sends the tap in picture coordinates, adding back 12 px. For example, HotPointX 104
			// with rectf.left 0 gives PointX 116, and a 480x360 picture gives Resolution=480x360.
			int x = HotPointX-(int)rectf.left+12;
			int y = HotPointY+12;

			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/";
			if (IsCamPTZ || IsNVR) {
				String info;
        		// Cameras and NVRs use the PTZ CGI: ePTZ channels send "eptz" info together with
        		// ROI 1 or 0 according to ePTZ_On, and the others send "coordinates". DVRs send a
        		// serial command built from the point, picture size and device id.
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
    			errStr = String.valueOf(e.getMessage());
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
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/Config.cgi?action=set&Camera.Record.Enable=ON";
			uriAPI += "&Camera.Record.Manual.Enable=";
			// Turns manual recording off when the last frame showed recording, and on otherwise;
			// bRecord itself is refreshed from frame data, not from this reply.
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
