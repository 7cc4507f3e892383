/*
 * Shows a live video stream from a remote device in full screen, with a header, a
 * stream-statistics table and a channel-selection panel. The static VideoIpPort, VideoUser,
 * VideoPass, VideoTitle and myChNum must be set before the activity starts; onCreate reads them,
 * wires the views and then starts the native stream client. _UpdateImage and _UpdateLiveInfo store
 * a frame or statistics and post to a Handler, so the views change only on the thread that owns
 * those handlers. The info table and the channel panel are kept mutually exclusive, and landscape
 * hides both along with the header. A tap on a channel button sends a device command through the
 * stream client, but only after a successful Play.
 */
package pelmetra.com;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

public class Live787 extends Activity implements TypeDefine {
	private static final String TAG = "Live787";	
	
	private int Orientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * True when the saved fit-screen preference is absent or "true"; landscape then stretches the
	 * video to fill the view.
	 */
	private static boolean LandScaleFitFlag = true;			//default full screen
	/**
	 * Number of device channels; it decides which channel and split buttons get a touch listener.
	 */
	public static int myChNum = 1;

	private LinearLayout llLive787Header;
	private TextView tvDevTitle787;

	private TableLayout tl787StreamingInfo;
	private TextView tv787StreamInfoTitle;
	private TextView tv787StreamInfoIP;
	private TextView tv787StreamInfoReso;
	private TextView tv787StreamInfoQual;
	private TextView tv787StreamInfoRate;
	private TextView tv787StreamInfoTime;
	private TextView tv787StreamInfoUser;
	/**
	 * Visibility state of the info table; it must stay in step with the view, which every path
	 * that hides the table also resets.
	 */
	private boolean DevInfoFlag = false;
	private ImageView ivDevInfo787;

	private TableLayout tl787DvrCHPanel;
	private ImageView ivDvrCh787;
	private Button btn787CH1;
	private Button btn787CH2;
	private Button btn787CH3;
	private Button btn787CH4;
	private Button btn787CH5;
	private Button btn787CH6;
	private Button btn787CH7;
	private Button btn787CH8;
	private Button btn787Cut4;
	private Button btn787CH9;
	private Button btn787CH10;
	private Button btn787CH11;
	private Button btn787CH12;
	private Button btn787CH13;
	private Button btn787CH14;
	private Button btn787CH15;
	private Button btn787CH16;
	private Button btn787Cut9;
	private Button btn787Cut16;

	private boolean DvrCHFlag = false;

	private StreamClientJNILib m_StreamClientJNILib;
	private ImageView ivLive787View;
	private Bitmap m_bmp;
	/**
	 * Set only when Play succeeds; it gates every device command.
	 */
	private boolean JNILibOK = false;

	public  static String VideoIpPort;
	public  static String VideoUser;
	public  static String VideoPass;
	public  static String VideoTitle;

	/**
	 * Latest statistics, written by _UpdateLiveInfo and read by myMessageHandler.
	 */
	private int nImageWidth = 0;	
	private int nImageHeight = 0;
	private int nQuality = 0;
	private String stServerTime = "";
	public  int nOnlineUser = 0;
	public  int nFrameRate = 0;
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);					// no Title
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		// full screen
		setContentView(R.layout.device_live_787);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		String fitscreen = getSharedPreferences("EAGLEEYES_LITE_PREF", MODE_PRIVATE).getString("FIT_SCREEN", "");
		// An empty string means the preference was never saved, which counts as fit-to-screen.
		LandScaleFitFlag = "".equals(fitscreen) || "true".equals(fitscreen);

		llLive787Header = (LinearLayout) findViewById(R.id.llLive787Header);
		tvDevTitle787 = (TextView) findViewById(R.id.tvDevTitle787);
		tvDevTitle787.setText(VideoTitle);

		tv787StreamInfoTitle = (TextView) findViewById(R.id.tv787StreamInfoTitle);
		tv787StreamInfoTitle.setText(VideoTitle);
		tv787StreamInfoIP 	 = (TextView) findViewById(R.id.tv787StreamInfoIP);
		tv787StreamInfoIP.setText(VideoIpPort);

		tv787StreamInfoReso  = (TextView) findViewById(R.id.tv787StreamInfoReso);
		tv787StreamInfoQual  = (TextView) findViewById(R.id.tv787StreamInfoQual);
		tv787StreamInfoRate  = (TextView) findViewById(R.id.tv787StreamInfoRate);
		tv787StreamInfoTime  = (TextView) findViewById(R.id.tv787StreamInfoTime);
		tv787StreamInfoUser  = (TextView) findViewById(R.id.tv787StreamInfoUser);

		ivDevInfo787 = (ImageView) findViewById(R.id.ivDevInfo787);
		ivDevInfo787.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickDevInfo();
			}
		});

		ivLive787View = (ImageView) findViewById(R.id.ivLive787View);

		tl787StreamingInfo = (TableLayout) findViewById(R.id.tl787StreamingInfo);
		tl787DvrCHPanel = (TableLayout) findViewById(R.id.tl787DvrCHPanel);
		// The panel and orientation setup run before startJNILib so the views exist before any
		// frame or statistics update arrives.
		initDVR_CH_Panel();

		// Applies the layout for the starting orientation, which may hide the header and both
		// panels.
		getScreenOrientation();
		
		startJNILib();
	}

	/**
	 * Channels 1 to 4 and the four-way split are always wired; higher buttons get a listener and
	 * their channel artwork only when myChNum is large enough, and otherwise keep the layout's
	 * defaults.
	 */
	private void initDVR_CH_Panel(){
		ivDvrCh787 = (ImageView) findViewById(R.id.ivDvrCh787);
		ivDvrCh787.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickDvrCH();
			}
		});

		btn787CH1 = (Button) findViewById(R.id.btn787Ch1);
		btn787CH1.setOnTouchListener(touchChannelSet);
		btn787CH2 = (Button) findViewById(R.id.btn787Ch2);
		btn787CH2.setOnTouchListener(touchChannelSet);
		btn787CH3 = (Button) findViewById(R.id.btn787Ch3);
		btn787CH3.setOnTouchListener(touchChannelSet);
		btn787CH4 = (Button) findViewById(R.id.btn787Ch4);
		btn787CH4.setOnTouchListener(touchChannelSet);
		btn787Cut4 = (Button) findViewById(R.id.btn787Cut4);
		btn787Cut4.setOnTouchListener(touchChannelSet);

		// More than 4 channels enables buttons 5 to 8 and the nine-way split.
		if(myChNum > 4) {
			btn787CH5 = (Button) findViewById(R.id.btn787Ch5);
			btn787CH5.setOnTouchListener(touchChannelSet);
			btn787CH5.setBackgroundResource(R.drawable.dvr_ch05);
			btn787CH6 = (Button) findViewById(R.id.btn787Ch6);
			btn787CH6.setOnTouchListener(touchChannelSet);
			btn787CH6.setBackgroundResource(R.drawable.dvr_ch06);
			btn787CH7 = (Button) findViewById(R.id.btn787Ch7);
			btn787CH7.setOnTouchListener(touchChannelSet);
			btn787CH7.setBackgroundResource(R.drawable.dvr_ch07);
			btn787CH8 = (Button) findViewById(R.id.btn787Ch8);
			btn787CH8.setOnTouchListener(touchChannelSet);
			btn787CH8.setBackgroundResource(R.drawable.dvr_ch08);
			btn787Cut9 = (Button) findViewById(R.id.btn787Cut9);
			btn787Cut9.setOnTouchListener(touchChannelSet);
			btn787Cut9.setBackgroundResource(R.drawable.dvr_cut09);
		}
		// More than 8 channels enables buttons 9 to 16 and the sixteen-way split.
		if(myChNum > 8) {
			btn787CH9  = (Button) findViewById(R.id.btn787Ch9);
			btn787CH9.setOnTouchListener(touchChannelSet);
			btn787CH9.setBackgroundResource(R.drawable.dvr_ch09);
			btn787CH10 = (Button) findViewById(R.id.btn787Ch10);
			btn787CH10.setOnTouchListener(touchChannelSet);
			btn787CH10.setBackgroundResource(R.drawable.dvr_ch10);
			btn787CH11 = (Button) findViewById(R.id.btn787Ch11);
			btn787CH11.setOnTouchListener(touchChannelSet);
			btn787CH11.setBackgroundResource(R.drawable.dvr_ch11);
			btn787CH12 = (Button) findViewById(R.id.btn787Ch12);
			btn787CH12.setOnTouchListener(touchChannelSet);
			btn787CH12.setBackgroundResource(R.drawable.dvr_ch12);
			btn787CH13 = (Button) findViewById(R.id.btn787Ch13);
			btn787CH13.setOnTouchListener(touchChannelSet);
			btn787CH13.setBackgroundResource(R.drawable.dvr_ch13);	
			btn787CH14 = (Button) findViewById(R.id.btn787Ch14);
			btn787CH14.setOnTouchListener(touchChannelSet);
			btn787CH14.setBackgroundResource(R.drawable.dvr_ch14);	
			btn787CH15 = (Button) findViewById(R.id.btn787Ch15);
			btn787CH15.setOnTouchListener(touchChannelSet);
			btn787CH15.setBackgroundResource(R.drawable.dvr_ch15);	
			btn787CH16 = (Button) findViewById(R.id.btn787Ch16);
			btn787CH16.setOnTouchListener(touchChannelSet);
			btn787CH16.setBackgroundResource(R.drawable.dvr_ch16);	
			btn787Cut16 = (Button) findViewById(R.id.btn787Cut16);
			btn787Cut16.setOnTouchListener(touchChannelSet);
			btn787Cut16.setBackgroundResource(R.drawable.dvr_cut16);		
		}
	}

	/**
	 * Toggles the info table. Opening it while the channel panel is open calls clickDvrCH, which
	 * flips DvrCHFlag to false and takes its hide branch, so the two calls never recurse further.
	 */
	private void clickDevInfo(){
		DevInfoFlag = !DevInfoFlag;
		if (DevInfoFlag) {
			tl787StreamingInfo.setVisibility(View.VISIBLE);
			if (DvrCHFlag)
				clickDvrCH();
		} else {
			tl787StreamingInfo.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirror of clickDevInfo: opening the channel panel closes an open info table.
	 */
	private void clickDvrCH(){
		DvrCHFlag = !DvrCHFlag;
		if (DvrCHFlag) {
			tl787DvrCHPanel.setVisibility(View.VISIBLE);
			if (DevInfoFlag)
				clickDevInfo();
		} else {
			tl787DvrCHPanel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Closes the panel before sending so each selection dismisses it, even when no command can be
	 * sent.
	 */
	private void setDVRCH(int chId){
		tl787DvrCHPanel.setVisibility(View.GONE);
		DvrCHFlag = false;
		if(JNILibOK){
			// The credentials go in as user:password, with the device address built into an HTTP
			// request path; chId is the channel or split code chosen by touchChannelSet.
			m_StreamClientJNILib.SetDeviceCmd(1, VideoUser+":"+VideoPass, "http://"+VideoIpPort+"/cgi-bin/guest/Serial.cgi?action=write&device=MASTER", chId, 0);
		}	
	}

	/**
	 * Shared by every channel and split button; it acts on finger-up only, so one tap sends one
	 * command.
	 */
	private View.OnTouchListener touchChannelSet = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent me) {
			switch (me.getAction()) {
				case MotionEvent.ACTION_UP:
				switch (v.getId()) {
					case R.id.btn787Ch1:
						setDVRCH(0);
						break;
					case R.id.btn787Ch2:
						setDVRCH(1);
						break;
					case R.id.btn787Ch3:
						setDVRCH(2);
						break;
					case R.id.btn787Ch4:
						setDVRCH(3);
						break;
					case R.id.btn787Ch5:
						setDVRCH(4);
						break;
					case R.id.btn787Ch6:
						setDVRCH(5);
						break;
					case R.id.btn787Ch7:
						setDVRCH(6);
						break;
					case R.id.btn787Ch8:
						setDVRCH(7);
						break;
					case R.id.btn787Ch9:
						setDVRCH(8);
						break;
					case R.id.btn787Ch10:
						setDVRCH(9);
						break;
					case R.id.btn787Ch11:
						setDVRCH(10);
						break;
					case R.id.btn787Ch12:
						setDVRCH(11);
						break;
					case R.id.btn787Ch13:
						setDVRCH(12);
						break;
					case R.id.btn787Ch14:
						setDVRCH(13);
						break;
					case R.id.btn787Ch15:
						setDVRCH(14);
						break;
					case R.id.btn787Ch16:
						setDVRCH(15);
						break;
					// The split buttons send codes 18, 19 and 20 rather than channel indexes.
					case R.id.btn787Cut4:
						setDVRCH(18);
						break;
					case R.id.btn787Cut9:
						setDVRCH(19);
						break;
					case R.id.btn787Cut16:
						setDVRCH(20);
						break;
					}
			}
			// Consuming every event keeps the buttons from running their own click handling.
			return true;
		}
	};

	/**
	 * Copies the latest statistics into the info table on the handler's thread.
	 */
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_LIVE_INFO:
				try {
					tv787StreamInfoReso.setText(nImageWidth+" x "+nImageHeight);
					// nQuality indexes QualityStrArr; any exception stops the remaining updates
					// for this message and is caught.
					tv787StreamInfoQual.setText(QualityStrArr[nQuality]);
					tv787StreamInfoTime.setText(stServerTime);
					tv787StreamInfoUser.setText(Integer.toString(nOnlineUser));
					tv787StreamInfoRate.setText(Integer.toString(nFrameRate));
				} catch( Exception e) {}
				break;
			}
			super.handleMessage(msg);
		}
	};	
	
	/**
	 * Posts the update rather than touching views directly, as _UpdateLiveInfo may run on another
	 * thread.
	 */
	private void showLiveInfo() {
		Message message = new Message();
		message.what = MSG_LIVE_INFO;
		myMessageHandler.sendMessage(message);
	}
	
	/**
	 * Creates the stream client and starts playback at the address with the avhttp scheme; on
	 * failure it shows a login error and finishes, leaving JNILibOK false.
	 */
	private void startJNILib() {
		m_StreamClientJNILib = new StreamClientJNILib(this);
		m_StreamClientJNILib.Create();
				
		int res = m_StreamClientJNILib.Play(1, "avhttp://" + VideoIpPort, VideoUser, VideoPass);
		Log.d(TAG, "m_StreamClientJNILib => res=" + res);
		if (res != StreamClientDefine.BASE_OK) {
			JNILibOK = false;
			PelmetraLib.showToast(this, R.string.loginFail);
			finish();
		} else {
			JNILibOK = true;
		}
	}
	
	/**
	 * Shows whatever bitmap is stored when the message is handled, so several frames arriving
	 * before one message is processed display only the newest.
	 */
	Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			if (m_bmp != null)
				ivLive787View.setImageBitmap(m_bmp);
		}
	};
	   
	protected void _UpdateImage(Bitmap bmp) {
		m_bmp = bmp;
		m_handler.sendEmptyMessage(0);
	}

	/**
	 * Stores stream statistics and posts them for display. Byte arguments are masked with 0xFF so
	 * values above 127 stay positive: a byte of -56 becomes 200.
	 */
	protected void _UpdateLiveInfo(int width, int height, byte bQuality, String stServerTime, byte bOnlineUser, int frameRate) {
		nImageWidth = width;
		nImageHeight = height;
		nQuality = (bQuality & 0xFF);
		this.stServerTime = stServerTime;
		nOnlineUser = (bOnlineUser & 0xFF);
		nFrameRate = frameRate;
		showLiveInfo();
	}
	
	@Override 
	public void onDestroy() {
		// Releases the stream client before dropping the frame reference.
		m_StreamClientJNILib.Release();	
		m_bmp = null;
		super.onDestroy();		
	}
	 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getScreenOrientation();
	}
	
	/**
	 * Portrait shows the header and centers the video; landscape hides the header and both panels
	 * and clears their flags so the next tap opens them again.
	 */
	private void getScreenOrientation() {
		Orientation = getResources().getConfiguration().orientation;
		if (Orientation == Configuration.ORIENTATION_PORTRAIT) {		
			ivLive787View.setScaleType(ImageView.ScaleType.FIT_CENTER);
			llLive787Header.setVisibility(View.VISIBLE);
		} else {	// Configuration.ORIENTATION_LANDSCAPE			
			// FIT_XY fills the view and ignores the aspect ratio; FIT_CENTER keeps it.
			if (LandScaleFitFlag)
		        ivLive787View.setScaleType(ImageView.ScaleType.FIT_XY);
			else
				ivLive787View.setScaleType(ImageView.ScaleType.FIT_CENTER);
			llLive787Header.setVisibility(View.GONE);
			tl787StreamingInfo.setVisibility(View.GONE);
			tl787DvrCHPanel.setVisibility(View.GONE);
			DevInfoFlag = false;
			DvrCHFlag = false;
		}
	}  

}
