package pelmetra.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import push.plus.pelmetra.com.LiveJNILib;
import push.plus.pelmetra.com.LiveSurfaceView;

public class Live extends Activity implements TypeDefine,TypeDefineAVC{

	private SharedPreferences settings;
	
	private ProgressDialog loadingDialog;
	private TextView tvStreamInfoIP,tvStreamInfoQual,tvStreamInfoAudio,tvStreamInfoRate,tvStreamInfoTime,tvStreamInfoUser,tvStreamInfoReso;
	private TableLayout tlStreamingInfo,tlDvrCHPanel;
	private LinearLayout llVVHeader;
	private ImageView ivVVDevInfo;
	private LinearLayout llVVBbar;
	private LinearLayout llVVBbarBtns;
	private TextView tvVVDeviceTitle;
    private TextView tvTitleBar;
    private WebView mWebView;
    private String isoLan;
    
    private TextView tvStreamInfoTitle;
    private ImageView ivAdvance,ivBBarCmdAnimation;
    private LinearLayout llAnimation;
    private LiveSurfaceView mySurfaceView;
    private DecimalFormat DecFormat;
    private File SDCardDir;
    private ByteBuffer bitstreamBuf,audiostreamBuf;
    private LiveJNILib mLiveLib;
    private LiveAudio mLiveAudio;
    private Vibrator mVibrator;
    private String url;
    private boolean PlayAudioFlag = false;

	public static String VideoTitle,VideoIpPort,VideoUser,VideoPass,VideoFormat,VGA_VideoFormat,QVGA_VideoFormat;
	private static String VideoAuth;
	public static boolean SepMobileResolutionFlag = false,HighResEnable = false;//判別是否要分別兩種固定解析度
	public static boolean AudioEnable,IsMobileFormat;
	public static int[] BBarBtnDispArr;
	public static boolean IsNVR = false,GuestFlag = true,Dvr793Flag = false,IsDVR = true,IsCamPTZ = false,IsVideoServer = false,
						 IsOldMpeg4Dvr = false,isMobileAdvance = false;
	public static int myAudioChNum = 0;
	private static boolean PTZ_Support = true,IsNVR_TESTing = false;
	private static int eessn = 1;
	private static boolean LandScaleFitFlag = true,VibratorSupportFlag = false,FirstLoginFlag = true,gestureFlag = false;
	private Paint paint = new Paint();
	private int showLedTimer = 0,showShutterTimer = 0;
	private HorizontalScrollView hsvBbarBtns,hsvBbarPreset,hsvBbarLED,hsvBbarShutter;
	private SeekBar sbBbarLED,sbBbarShutter; 
	private SetLedLevelTask setLedLevelTask;
	private SetShutterLevelTask setShutterLevelTask;
	private int bbar_width = 0,bbar_height = 0;
	
	private LinearLayout.LayoutParams LP;
  
	private boolean IsShowAD = true;
	private int DisplaySeconds = 60;//廣告顯示時間
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.device_live_view);
		
		Log.d("Live", "IsNVR = " + IsNVR);
		if(IsNVR_TESTing){
			if(Dvr793Flag){
				IsNVR = true;
				Log.d("Live", "VideoIpPort = " + VideoIpPort);
			}
		}
		
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//螢幕常亮
        SDCardDir = Environment.getExternalStorageDirectory();
		DecFormat = new DecimalFormat("00000");
		
		if(IsShowAD){
			mWebView = (WebView)findViewById(R.id.wvAD);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.setBackgroundColor(0x00000000);//背景為透明
			mWebView.getSettings().setJavaScriptEnabled(true);
			isoLan = getResources().getConfiguration().locale.getISO3Language();//zho:中文, eng:英文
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
			mWebView.loadUrl("http://ads.example/advertise/index.html?rnd=" + Math.random());
		}
		
		float scale = getResources().getDisplayMetrics().density;
		bbar_width = (int) ((44 * scale) + 0.5f);
		bbar_height = (int) ((53 * scale) + 0.5f);
		int bbar_margin = (int) ((2.0 * scale) + 0.5);
		LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		LP.setMargins(bbar_margin,bbar_margin,bbar_margin,0);
		
		settings = getSharedPreferences("EAGLEEYES_LITE_PREF", MODE_PRIVATE);
		String gesture = settings.getString("GESTURE_FLAG",""); 
		gestureFlag = "".equals(gesture) || "true".equals(gesture); 
		String fitscreen = settings.getString("FIT_SCREEN","");
		LandScaleFitFlag = "".equals(fitscreen) || "true".equals(fitscreen);
		
		String SNAPSHOT_COUNT = settings.getString("SNAPSHOT_COUNT","");
		if(!SNAPSHOT_COUNT.equals(""))
			eessn = Integer.parseInt(SNAPSHOT_COUNT);
		Log.d("NVR", "eessn = " + eessn);
		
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
		mySurfaceView.setOnTouchListener(touchView);
		tlStreamingInfo = (TableLayout)findViewById(R.id.tlStreamingInfo);
		tlStreamingInfo.setColumnShrinkable(1,true);
		tlDvrCHPanel = (TableLayout)findViewById(R.id.tlDvrCHPanel);//用來顯示NVR/DVR多畫面控制面板
		ivBBarCmdAnimation = (ImageView)findViewById(R.id.ivBBarCmdAnimation);
		llAnimation = (LinearLayout)findViewById(R.id.llAnimation);
		if(IsDVR && !IsVideoServer && !GuestFlag)//Guest不用顯示
			initDVR_CH_Panel();
		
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
				showLedTimer = 30;
				switch(me.getAction() & MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL://手指離開立刻設定LED值
						setLedLevelTask = new SetLedLevelTask();
						setLedLevelTask.execute(new Integer[] { sbBbarLED.getProgress() });
						break;
				}
				return false;
			}
		});
		sbBbarShutter.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				showShutterTimer = 30;
				switch(me.getAction() & MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL://手指離開立刻設定Shutter值
						setShutterLevelTask = new SetShutterLevelTask();
						setShutterLevelTask.execute(new Integer[] { sbBbarShutter.getProgress() });
						break;
				}
				return false;
			}
		});
		
		
		GenNewBBarButton(2000);
		if(!IsNVR){
			if(AudioEnable && myAudioChNum>0)
				GenNewBBarButton(2001);
			ShowNewBBarButton();
			PTZ_Support = !GuestFlag;//PTZ_Support隨guestFlag
			if(PTZ_Support && (IsCamPTZ || IsDVR))
				initPtzControlPanel();
		}
		
		FirstLoginFlag = true;
		getScreenOrientation();
		
		if(VibratorSupportFlag)
			mVibrator = (Vibrator)getApplication().getSystemService(VIBRATOR_SERVICE);

		paint.setColor(Color.WHITE);

		loadingDialog = new ProgressDialog(Live.this);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setIndeterminate(true);
		loadingDialog.show();
		
      	try{
      		bitstreamBuf = ByteBuffer.allocateDirect(307200);
      		audiostreamBuf = ByteBuffer.allocateDirect(8192);
	        mLiveLib = new LiveJNILib(Live.this, false, IsNVR);
  			mLiveLib.Init(bitstreamBuf, audiostreamBuf);
  			int cacheTime = Integer.parseInt(PelmetraLib.pref_stream_cache);
  			mLiveLib.SetCache(cacheTime);
      	}catch (OutOfMemoryError ome) {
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
		if(initDecoder(true)==1) {
			if(AudioEnable){
				if(myAudioChNum>0){
					mLiveAudio = new LiveAudio(Live.this);
					if(!mLiveAudio.init()) {
	                    PelmetraLib.showToast(Live.this, "Initial Audio failed!");
	                    FinishLive();
	                return;
	                }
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

		if(BBarBtnDispArr==null){
			BBarBtnDispArr = DefaultBBarBtnDispArr;
			Log.e("NVR", "BBarBtnDispArr => null");
		}
		for(int i=0;i<BBarBtnDispArr.length;i++)
			GenNewBBarButton(BBarBtnDispArr[i]);
		showBbarPan(!IsDVR);
	}

}//end of Live
