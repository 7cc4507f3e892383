/*
 * Plays back recorded video through the PBJNILib library, either by downloading a time window from
 * a networked recorder into a temporary file or by opening a file already stored. onCreate reads
 * the static connection and time fields, builds the controls and starts StartPBLibTask, which adds
 * a library channel off the main thread. Only after that task reports success does Inited let the
 * buttons and seek bar send commands. The public underscore methods store frames, progress, status
 * text and audio chunks in fields and post messages, so the handlers apply them on the main
 * thread. Leaving the screen stops and removes the channel in PBDestroy, deletes the temporary
 * download unless it was saved, and ends the landscape panel poll.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

import push.plus.pelmetra.com.PBJNILib;

public class PlaybackView extends Activity implements TypeDefine {
	
	/**
	 * Holds the last library return code. Only the audio switch logs it; the other commands
	 * overwrite it without reading it.
	 */
	private int nRet;
	
	private PBJNILib mPBLib;
	public static String FilePlaybackPath;
	public static boolean IsFilePlayback = false;
	/**
	 * Library channel number chosen by StartPBLibTask: 101 in download mode and 1 in file mode.
	 * Every later Stop, Control and ExtraControl call must pass the same value.
	 */
	private byte Channel;
	
	/**
	 * These static fields are read by onCreate and StartPBLibTask, so they must hold the target
	 * recorder, credentials and times before this activity is created.
	 */
	public static String VideoIp;
	public static int VideoPort;
	public static String VideoUser;
	public static String VideoPass;
	private String VideoIpPort;
	public static String VideoTitle;
	public static String StartTime;
	public static String EndTime;
	public static int VideoChannel;
	private String sTime;
	private String eTime;
	public static String MAC;
	public static boolean NewPushMethod = false;
	public static boolean FromPushNotifyFlag = false;
	public static boolean AudioEnable;
	public static int SelectedIndex =0;
	
	private LinearLayout llPlaybackHeader;
	private LinearLayout llPlaybackBottom;
	private LinearLayout llPlaybackStatus;
	
	private TextView tvPlaybackTime;
	private ImageView ivPbStatus;
	private SeekBar sbPbSeekBar;
	
	private ImageView ivPlaybackView;
	private ImageView ivPbViewSetTo;
	
	private ImageView ivPbViewPause;
	private ImageView ivPbViewPlay;
	private ImageView ivPbViewFast;
	private ImageView ivPbViewRewind;
	
	private ImageView ivPBAudio;
	private ImageView ivPBGoLive;
	
	private ProgressDialog loadingDialog;
	/**
	 * Allows only one search-and-retry after a connect failure, so a recorder that still cannot be
	 * reached ends the screen instead of looping.
	 */
	private boolean trySearchIP_Flag = true;
	
	private LiveAudio mLiveAudio;
	/**
	 * Audio chunks pass through a three-slot ring: _UpdateAudio writes at audio_add_index and
	 * handlerPBAudio reads at audio_get_index.
	 */
	private final static int AUDIO_QUEUE_SIZE = 3;
	private int audio_add_index = 0;
	private int audio_get_index = 0;
	private int audio_old_index = -1;
	private byte[][] AudioData = new byte[AUDIO_QUEUE_SIZE][];
	private ByteBuffer AudioByteBuf;
	private boolean PlayAudioFlag = false;
	
	private int Orientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Countdown for the landscape control panel. ShowLandPan sets it to 8, and the poll thread
	 * lowers it by one every 500 ms and hides the panel when it reads 1.
	 */
	private int LandscapeTick = 0;
	private boolean PollLandTickFlag = true;
	/**
	 * Static, so the fit-to-screen choice read from preferences in onCreate is shared by every
	 * instance of this screen.
	 */
	private static boolean LandScaleFitFlag = true;
	
	/**
	 * False until StartPBLibTask reports a successful add. Every control method and the seek
	 * listener check it, so taps before that point do nothing.
	 */
	private boolean Inited = false;
	private boolean IsPaused = false;
	private boolean IsRewind = false;
	private boolean IsStop = false;
	private boolean LongClickFlag = false;
	private boolean AudioOn = false;
	private byte PlaySpeed = AVCPB_PLAYSPEED_NORMAL_TIMES;
	/**
	 * Remembers the last play mode so that a seek made after the end was reached restarts in that
	 * direction.
	 */
	private int PlayDirection = AVCPB_PLAYDIRECTION_NULL; // default running
	
	private boolean firstDrawFlag = true;
	/**
	 * IsDownloadEnd adds Email to the backup menu. IsNeedSave hides Save and stops onDestroy from
	 * deleting the downloaded file; file mode sets both at start.
	 */
	private boolean IsDownloadEnd = false;
	private boolean IsNeedSave = false;
	private String DownloadFilename = "";
	private String EMAIL = "Email";
	private static boolean SEARCH_FLAG = true;
	
	private PollLandscapePanelTask pollLandscapePanelTask;
	private StartPBLibTask startPBLibTask;
	
	private File SDCardDir;
	
	/**
	 * Hides the landscape bottom and status panels once the poll thread's countdown runs out;
	 * portrait keeps them shown.
	 */
	Handler poHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if (Orientation == Configuration.ORIENTATION_LANDSCAPE) {
				llPlaybackBottom.setVisibility(View.GONE);
				llPlaybackStatus.setVisibility(View.GONE);
			}
		    super.handleMessage(msg);
		}
    };
	
	private Handler handlerPBAudio = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (PlayAudioFlag == true) {
				if (AudioData[audio_get_index] != null) {
					audio_old_index = audio_get_index;
					// The slot taken for play is cleared at once, before the producer can write its
					// next chunk there. The add index and the get index each wrap modulo
					// AUDIO_QUEUE_SIZE on their own.
					audio_get_index = (audio_get_index+1)%AUDIO_QUEUE_SIZE;
					byte[] chunk = AudioData[audio_old_index];
					AudioData[audio_old_index] = null;
					mLiveAudio.playAudio(chunk, msg.what);
				}
			}
		}
	};
	
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case AVCPB_CALL_PLAY_FORWARD_END:
					PB_Stop();
					break;
				case AVCPB_CALL_PLAY_REWIND_END:
					PB_Stop();
					break;	
				case AVCPB_CALL_DOWNLOAD_END:
					PB_DownloadEnd();
					break;
				case AVCPB_CALL_CAN_SHOW_AUDIO:
					ivPBAudio.setVisibility(View.VISIBLE);
					break;
				case AVCPB_ERR_NO_RECORD_DATA:
					PelmetraLib.showToast(PlaybackView.this, R.string.noRecData);
					// Cleared so the onStop triggered by this finish does not post a second close
					// through PBLogoutHandler.
					HomeButtonFlag = false;
					finish();
					break;
				case AVCPB_ERR_NO_HDD_SIZE:
					PelmetraLib.showToast(PlaybackView.this, R.string.noHddSize);
					HomeButtonFlag = false;
					finish();
					break;
				case UPDATE_TEXTVIEW_MSG:
					// m_strStatus was stored by _UpdateTextView just before this message was
					// posted.
					tvPlaybackTime.setText(m_strStatus);
					break;
				case UPDATE_SEEKBAR_MSG:
					// Secondary progress shows how much has been downloaded; primary progress is
					// the play position already scaled by _UpdateSeekBar.
					sbPbSeekBar.setProgress(m_PlayLoad);
					sbPbSeekBar.setSecondaryProgress(m_DVRLoad);
					break;
				case UPDATE_IMAGE_MSG:
					if (firstDrawFlag == true) {
						// hide the loading screen
						if (loadingDialog != null) {
							loadingDialog.hide();
						}
						firstDrawFlag = false;
					}
					if (m_bmp != null) {
						ivPlaybackView.setImageBitmap(m_bmp);
					}
					break;
			}
		}
	};
	
	/**
	 * Closes the screen when it was sent to the background. When it was not opened from a push
	 * notification, the notify bar is first set up so that tapping it returns here.
	 */
	Handler PBLogoutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if (FromPushNotifyFlag == false) {
				PelmetraLib.SetOnNotifyBarClickToGoBack(PlaybackView.this);
			}
			finish();
			super.handleMessage(msg);
		}
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    setContentView(R.layout.device_pb_view);
	    
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// load preferences file
		SharedPreferences preferences = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		// A missing preference comes back as an empty string and counts as fit-to-screen, so only
		// a stored value other than "true" turns stretching off.
		String fitscreen = preferences.getString("FIT_SCREEN", "");
		
		if ("".equals(fitscreen) || "true".equals(fitscreen)) {
    		LandScaleFitFlag = true;
    	} else {
    		LandScaleFitFlag = false;
    	}
		
		// Recorder IP search after a connect failure is turned off on devices from one
		// manufacturer and allowed on all others.
		SEARCH_FLAG = !Build.MANUFACTURER.equals("HTC") ? true : false;
		
		ivPBGoLive = (ImageView)findViewById(R.id.ivPBGoLive);
		
		// The go-live button appears only when playback was opened from a push notification;
		// otherwise it is removed from the layout.
		if (FromPushNotifyFlag == true) {
			ivPBGoLive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PushGoLive();
				}
			});
		} else {
			ivPBGoLive.setVisibility(View.GONE);
		}
		
		ivPBAudio = (ImageView)findViewById(R.id.ivPBAudio);
		ivPBAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PB_AudioSwitch();
			}
		});
		
		// initial and show loading screen.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setIndeterminate(true);
		loadingDialog.show();
		
		if (PlaybackView.IsFilePlayback) {
			// File Playback Mode.
			Log.d("PB", "FilePlaybackPath = " + FilePlaybackPath);
			File f = new File(FilePlaybackPath);
			// A missing file ends the screen before any library task starts, so Inited stays
			// false.
			if(!f.exists()) {
				PelmetraLib.showToast(this, R.string.noRecData);
				finish();
				return;
			}
			
			// A stored file needs no download and no saving, so the backup menu offers Email only.
			IsDownloadEnd = true;
			IsNeedSave = true;
		} else {
			// Download Mode.
			sTime = PelmetraLib.addSecond(StartTime, -3);
			if (EndTime == null || EndTime.equals("")) {
				eTime = PelmetraLib.addMinute(StartTime, 3);
			} else {
				eTime = EndTime;
			}
			Log.d("PB", "sTime="+sTime+", eTime="+eTime);
		}
		
		ivPbViewPause = (ImageView)findViewById(R.id.ivPbViewPause);
		ivPbViewPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PB_Pause();
			}
		});
		
		ivPbViewPlay = (ImageView)findViewById(R.id.ivPbViewPlay);
		ivPbViewPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PB_Play(false);
			}
		});
		
		ivPbViewFast = (ImageView)findViewById(R.id.ivPbViewFast);
		ivPbViewFast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PB_Fast();
			}
		});
		ivPbViewFast.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false lets Android also deliver the click when the finger lifts.
				// PB_Fast then clears LongClickFlag, which ends the repeat thread.
				PB_Fast_Long();
				return false;
			}
		});
		
		ivPbViewRewind = (ImageView)findViewById(R.id.ivPbViewRewind);
		ivPbViewRewind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PB_Rewind();
			}
		});
		ivPbViewRewind.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				PB_Rewind_Long();
				return false;
			}
		});
		
		ivPbViewSetTo = (ImageView)findViewById(R.id.ivPbViewSetTo);
		ivPbViewSetTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PB_SetTo();
			}
		});
		
		llPlaybackHeader = (LinearLayout)findViewById(R.id.llPlaybackHeader);
		llPlaybackBottom = (LinearLayout)findViewById(R.id.llPlaybackBottom);
		llPlaybackStatus = (LinearLayout)findViewById(R.id.llPlaybackStatus);
		tvPlaybackTime = (TextView)findViewById(R.id.tvPlaybackTime);
		ivPbStatus = (ImageView)findViewById(R.id.ivPbStatus);
		
		sbPbSeekBar = (SeekBar)findViewById(R.id.sbPbSeekBar);
		ivPlaybackView = (ImageView)findViewById(R.id.ivPlaybackView);
		ivPlaybackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowLandPan();
			}
		});
		
		// Must run after the views above are looked up, because it sets their scale type and
		// visibility.
		getScreenOrientation();
		
		startPBLibTask = new StartPBLibTask();
		// The library channel is added off the main thread. Results arrive in onPostExecute, or in
		// onCancelled if the screen is left first.
		startPBLibTask.execute(0);
		
	}
	
	/**
	 * Hands the same recorder, credentials and channel to the live view through its static fields,
	 * then closes playback.
	 */
	private void PushGoLive() {
		LiveLogin.VideoTitle = VideoTitle;
		LiveLogin.VideoIpPort = VideoIpPort;
		LiveLogin.VideoUser = VideoUser;
		LiveLogin.VideoPass = VideoPass;
		LiveLogin.TriggerChannel = VideoChannel;
		Intent intent = new Intent();
		intent.setClass(PlaybackView.this, LiveLogin.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Toggles audio with AVControl command 3 for on and 2 for off, using the file or download
	 * variant to match how the channel was added, and swaps the header icon.
	 */
	private void PB_AudioSwitch() {
		if (Inited == true && mPBLib != null) {
			if (AudioOn == true) {
				if (IsFilePlayback) {
					nRet = mPBLib.AVCPB_AVControl(Channel, 2, 0, 0);
				} else {
					nRet = mPBLib.AVCPB_DL_AVControl(Channel, 2, 0, 0);
				}
				Log.i("PB", "Audio Off, AVCPB_DL_AVControl() return " + nRet);
				AudioOn = false;
				ivPBAudio.setImageResource(R.drawable.header_audio_off);
			} else {
				if (IsFilePlayback) {
					nRet = mPBLib.AVCPB_AVControl(Channel, 3, 0, 0);
				} else {
					nRet = mPBLib.AVCPB_DL_AVControl(Channel, 3, 0, 0);
				}
				Log.i("PB", "Audio On, AVCPB_DL_AVControl() return " + nRet);
				AudioOn = true;
				ivPBAudio.setImageResource(R.drawable.header_audio_on);
			}
		}
	}
	
	private void PB_Pause() {
		if (Inited == true && mPBLib != null) {
			if (IsFilePlayback) {
				// File mode and download mode use separate library calls on the same Channel;
				// every control below picks the variant by IsFilePlayback.
				nRet = mPBLib.AVCPB_Control(Channel, (byte)1, (byte)-1, (byte)-1);
			} else {
				nRet = mPBLib.AVCPB_DL_Control(Channel, (byte)1, (byte)-1, (byte)-1);
			}
			
			IsPaused = true;
			ivPbStatus.setImageResource(R.drawable.pbv_status_pause);
			showPlayIcon(true);
		}
	}
	
	/**
	 * Called when the library reports the start or end of the recording. Only the flags and icons
	 * change, and no library call is made here.
	 */
	private void PB_Stop() {
		if (Inited == true && mPBLib != null) {
			IsPaused = true;
			IsStop = true;
			ivPbStatus.setImageResource(R.drawable.pbv_status_stop);
			showPlayIcon(true);
		}
	}
	
	private void PB_Play(boolean drapFlag) {
		if (Inited == true && mPBLib != null) {
			// After a stop, pressing Play first seeks to position 0 through ExtraControl, so
			// playback restarts from the beginning. A seek-bar drag passes true to keep the
			// position it chose.
			if (IsStop == true && drapFlag == false) {
				if (IsFilePlayback) {
					nRet = mPBLib.AVCPB_ExtraControl(Channel, (byte)0, 0);
				} else {
					nRet = mPBLib.AVCPB_DL_ExtraControl(Channel, (byte)0, 0);
				}
			}
			
			if (IsFilePlayback) {
				nRet = mPBLib.AVCPB_Control(Channel, (byte)0, (byte)0, (byte)0);
			} else {
				nRet = mPBLib.AVCPB_DL_Control(Channel, (byte)0, (byte)0, (byte)0);
			}
			
			// Any fast or rewind speed goes back to normal, and PlayDirection is cleared so a
			// later post-stop seek resumes with plain play.
			PlaySpeed = AVCPB_PLAYSPEED_NORMAL_TIMES;
			IsPaused = false;
			IsRewind = false;
			IsStop = false;
			ivPbStatus.setImageResource(R.drawable.pbv_status_play);
			showPlayIcon(false);
			PlayDirection = AVCPB_PLAYDIRECTION_NULL;
		}
	}
	
	private void PB_Fast() {
		if (Inited == true && mPBLib != null) {
			LongClickFlag = false;
			// While playing, or after a stop, each tap raises the forward speed by one step.
			// Paused but not stopped, a tap steps one frame instead.
			if (IsPaused == false || IsStop == true) {
				if (IsRewind == false) {
					// A stopped player restarts at the speed it had rather than going one step
					// faster.
					if (IsStop == false) {
						PlaySpeed++;
					}
					// Past 16x the speed wraps to 2x, not normal. Switching over from rewind
					// always starts forward at 2x.
					if (PlaySpeed > AVCPB_PLAYSPEED_POS_16_TIMES) {
						PlaySpeed=AVCPB_PLAYSPEED_POS_02_TIMES;
					}
				} else {
					PlaySpeed=AVCPB_PLAYSPEED_POS_02_TIMES;
				}
				Log.d("PB", "PB_Fast => PlaySpeed = " + PlaySpeed);
				if (IsFilePlayback) {
					nRet = mPBLib.AVCPB_Control(Channel, (byte)0, (byte)0, PlaySpeed);
				} else {
					nRet = mPBLib.AVCPB_DL_Control(Channel, (byte)0, (byte)0, PlaySpeed);
				}
				switch (PlaySpeed) {
					case AVCPB_PLAYSPEED_NORMAL_TIMES:
						ivPbStatus.setImageResource(R.drawable.pbv_status_play);
						break;
					case AVCPB_PLAYSPEED_POS_02_TIMES:
						ivPbStatus.setImageResource(R.drawable.pbv_status_fast);
						break;
					case AVCPB_PLAYSPEED_POS_04_TIMES:
						ivPbStatus.setImageResource(R.drawable.pbv_status_fast_4x);
						break;
					case AVCPB_PLAYSPEED_POS_08_TIMES:
						ivPbStatus.setImageResource(R.drawable.pbv_status_fast_8x);
						break;
					case AVCPB_PLAYSPEED_POS_16_TIMES:
						ivPbStatus.setImageResource(R.drawable.pbv_status_fast_16x);
						break;
				}
				IsPaused = false;
				IsStop = false;
			} else {
				// step one frame forward while paused
				if (IsFilePlayback) {
					nRet = mPBLib.AVCPB_Control(Channel, (byte)2, (byte)0, (byte)-1);
				} else {
					nRet = mPBLib.AVCPB_DL_Control(Channel, (byte)2, (byte)0, (byte)-1);
				}
			}
			// The Play icon stays visible during fast play, so Play offers the way back to normal
			// speed through PB_Play.
			showPlayIcon(true);
			IsRewind = false;
			PlayDirection = AVCPB_PLAYDIRECTION_FORWARD;
		}
	}
	
	private void PB_Rewind() {
		if (Inited == true && mPBLib != null) {
			LongClickFlag = false;
			// Same as PB_Fast with direction 1. Here the speed cycle wraps to normal rather than
			// 2x, so rewind also has a 1x step.
			if (IsPaused == false || IsStop == true) {
				if (IsRewind == true) {
					if (IsStop == false) {
						PlaySpeed++;
					}
					if (PlaySpeed > AVCPB_PLAYSPEED_POS_16_TIMES) {
						PlaySpeed=AVCPB_PLAYSPEED_NORMAL_TIMES;
					}
				} else {
					PlaySpeed=AVCPB_PLAYSPEED_NORMAL_TIMES;
				}
				Log.d("PB", "IsRewind => PlaySpeed = " + PlaySpeed);
				if (IsFilePlayback) {
					nRet = mPBLib.AVCPB_Control(Channel, (byte)0, (byte)1, PlaySpeed);
				} else {
					nRet = mPBLib.AVCPB_DL_Control(Channel, (byte)0, (byte)1, PlaySpeed);
				}
				switch (PlaySpeed) {
					case AVCPB_PLAYSPEED_NORMAL_TIMES:
						ivPbStatus.setImageResource(R.drawable.pbv_status_rewind);
						break;
					case AVCPB_PLAYSPEED_POS_02_TIMES:
						ivPbStatus.setImageResource(R.drawable.pbv_status_rewind_2x);
						break;
					case AVCPB_PLAYSPEED_POS_04_TIMES:
						ivPbStatus.setImageResource(R.drawable.pbv_status_rewind_4x);
						break;
					case AVCPB_PLAYSPEED_POS_08_TIMES:
						ivPbStatus.setImageResource(R.drawable.pbv_status_rewind_8x);
						break;
					case AVCPB_PLAYSPEED_POS_16_TIMES:
						ivPbStatus.setImageResource(R.drawable.pbv_status_rewind_16x);
						break;
				}
				IsPaused = false;
				IsStop = false;
			} else {
				// step one frame backward while paused
				if (IsFilePlayback) {
					nRet = mPBLib.AVCPB_Control(Channel, (byte)2, (byte)1, (byte)-1);
				} else {
					nRet = mPBLib.AVCPB_DL_Control(Channel, (byte)2, (byte)1, (byte)-1);
				}
			}
			showPlayIcon(true);
			IsRewind = true;
			PlayDirection = AVCPB_PLAYDIRECTION_REWIND;
		}
	}
	
	private void PB_Fast_Long() {
		if (Inited == true && mPBLib != null) {
			// Repeated frame stepping only applies while paused and not at a stop. The thread
			// sends one step every 300 ms until LongClickFlag is cleared by the next fast or
			// rewind click.
			if (IsPaused == true && IsStop == false) {
				LongClickFlag = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							while(LongClickFlag) {
								// Keeps the countdown at 8 so the landscape panel stays visible
								// while stepping continues.
								LandscapeTick = 8;
								if (IsFilePlayback) {
									nRet = mPBLib.AVCPB_Control(Channel, (byte)2, (byte)0, (byte)-1);
								} else {
									nRet = mPBLib.AVCPB_DL_Control(Channel, (byte)2, (byte)0, (byte)-1);
								}
								Thread.sleep(300);
							}
						} catch (InterruptedException e) {
						}
					}
				}).start();
			}
		}
	}
	
	private void PB_Rewind_Long() {
		if (Inited == true && mPBLib != null) {
			if (IsPaused == true && IsStop == false) {
				LongClickFlag = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							while(LongClickFlag) {
								LandscapeTick = 8;
								if (IsFilePlayback) {
									nRet = mPBLib.AVCPB_Control(Channel, (byte)2, (byte)1, (byte)-1);
								} else {
									nRet = mPBLib.AVCPB_DL_Control(Channel, (byte)2, (byte)1, (byte)-1);
								}
								Thread.sleep(300);
							}
						} catch (InterruptedException e) {
						}
					}
				}).start();
			}
		}
	}
	
	private void PB_SetTo() {
		String items[];
		// The menu depends on state: before saving, Save, plus Email once the download is
		// complete. After saving, or in file mode, only Email and Cancel.
		if (IsNeedSave == false) {
			if (IsDownloadEnd == true) {
				items = new String[] {getString(R.string.save), EMAIL, getString(R.string.cancel)};
			} else {
				items = new String[] {getString(R.string.save), getString(R.string.cancel)};
			}
		} else {
			items = new String[] {EMAIL, getString(R.string.cancel)};
		}
		 
		final String finalItems[] = items;
		 
		new AlertDialog
			.Builder(PlaybackView.this)
				.setTitle(R.string.backupt)
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Items are matched by their text because their positions change with
							// the menu variant chosen above.
							if (finalItems[which].equals(getString(R.string.save))) {
								PB_SetToSave();
							} else if (finalItems[which].equals(EMAIL)) {
								PB_SetToEmail();
							}
						}
					})
				.show();
	}
	
	private void PB_SetToEmail() {
		// Cleared so the onStop caused by the chooser covering this screen does not close
		// playback.
		HomeButtonFlag = false;
		final String strBody = "Video Player(Windows OS) download path: http://downloads.example/AP/Video_Player/VideoPlayer_setup.zip";
		// Attaches the downloaded file through a file URI built from its path.
		final String strATT = "file://" + DownloadFilename;
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Video Event");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, strBody);
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(strATT));
		Log.d("DD", "strATT=" + strATT);
		startActivity(Intent.createChooser(emailIntent, getString(R.string.backup)));
	}
	
	private void PB_SetToSave() {
		// Marks the download to be kept, so onDestroy and onCancelled skip deleting it. The button
		// is disabled until PB_DownloadEnd enables it again.
		IsNeedSave = true;
		ivPbViewSetTo.setImageResource(R.drawable.pbview_setto_off);
		ivPbViewSetTo.setEnabled(false);
	}
	
	private void PB_DownloadEnd() {
		IsDownloadEnd = true;
		ivPbViewSetTo.setImageResource(R.drawable.pbview_setto);
		ivPbViewSetTo.setEnabled(true);
	}
	
	/**
	 * Shows Play when true and Pause when false, never both. It also restarts the landscape panel
	 * countdown, so each control tap keeps the panel visible.
	 */
	private void showPlayIcon(boolean showFlag) {
		if (showFlag) {
			ivPbViewPlay.setVisibility(View.VISIBLE);
			ivPbViewPause.setVisibility(View.GONE);
		} else {
			ivPbViewPause.setVisibility(View.VISIBLE);
			ivPbViewPlay.setVisibility(View.GONE);
		}
		ShowLandPan();
	}
	
	private void ShowLandPan() {
		// In portrait the panels are always shown, so only landscape needs the countdown reset.
		if (Orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LandscapeTick = 8;
			llPlaybackBottom.setVisibility(View.VISIBLE);
			llPlaybackStatus.setVisibility(View.VISIBLE);
		}
	}
    
	/**
	 * Safe to call from any thread: it only stores the text and posts UPDATE_TEXTVIEW_MSG for
	 * m_handler.
	 */
	public void _UpdateTextView(String strStatus) {
		m_strStatus = strStatus;
		m_handler.sendEmptyMessage(UPDATE_TEXTVIEW_MSG);
	}

	private String m_strStatus;
	
	private int m_DVRLoad;
	private int m_PlayLoad;
	
	/**
	 * In download mode the play percent is scaled into the downloaded share of the bar: DVRLoad 40
	 * and PlayLoad 50 give progress 20 out of 100. A stored file counts as fully loaded.
	 */
	public void _UpdateSeekBar(int DVRLoad, int PlayLoad) {
		if (IsFilePlayback) {
			m_DVRLoad = 100;
			m_PlayLoad = PlayLoad;
		} else {
			m_DVRLoad = DVRLoad;
			m_PlayLoad = (PlayLoad*DVRLoad)/100;
		}
		m_handler.sendEmptyMessage(UPDATE_SEEKBAR_MSG);
	}
	
	private Bitmap m_bmp;

	/**
	 * Only the newest bitmap is kept. If several frames arrive before the handler runs, earlier
	 * ones are replaced without being drawn.
	 */
	public void _UpdateImage(Bitmap bmp) {
		m_bmp = bmp;
		m_handler.sendEmptyMessage(UPDATE_IMAGE_MSG);
	}
	
	/**
	 * The first chunk creates and initialises the audio player from the library's sample rate and
	 * bit depth. On failure the exception skips queueing the chunk.
	 */
	public void _UpdateAudio(int bufLen, ByteBuffer audiostreamBuf) {
		try {
			if (PlayAudioFlag == false) {
				mLiveAudio = new LiveAudio(this);
				if (!mLiveAudio.init(mPBLib.nAudioSamplesPerSec, mPBLib.wAudioBitsPerSample)) {
					PelmetraLib.showToast(this, "Initial Audio failed!");
					finish();
					throw new Exception("");
				}
				PlayAudioFlag = true;
			}
			// duplicate gives an independent position over the same bytes, so reading bufLen bytes
			// here does not move the position of the caller's buffer.
			AudioByteBuf = audiostreamBuf.duplicate();
			AudioData[audio_add_index] = new byte[bufLen];
			AudioByteBuf.get(AudioData[audio_add_index], 0, bufLen);
			// The add index wraps modulo 3. A fourth chunk queued before any play lands in slot 0
			// again and replaces what is there.
			audio_add_index = (audio_add_index+1)%AUDIO_QUEUE_SIZE;
			Message message = new Message();
			// The chunk length travels in msg.what to the consumer handler, which passes it to
			// playAudio.
			message.what = bufLen;
			handlerPBAudio.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void _PlayForwardEnd() {
		m_handler.sendEmptyMessage(AVCPB_CALL_PLAY_FORWARD_END);
	}
	
	public void _CanShowAudio() {
		m_handler.sendEmptyMessage(AVCPB_CALL_CAN_SHOW_AUDIO);
	}
	
	public void _ErrNoRecordData() {
		m_handler.sendEmptyMessage(AVCPB_ERR_NO_RECORD_DATA);
	}
	
	public void _ErrNoHddSize() {
		m_handler.sendEmptyMessage(AVCPB_ERR_NO_HDD_SIZE);
	}
	
	public void _PlayRewindEnd() {
		m_handler.sendEmptyMessage(AVCPB_CALL_PLAY_REWIND_END);
	}
	
	public void _PlayDownloadEnd() {
		m_handler.sendEmptyMessage(AVCPB_CALL_DOWNLOAD_END);
	}
	
	/**
	 * True means leaving the screen other than by back, the email chooser or an error. onStop then
	 * closes playback through PBLogoutHandler.
	 */
	private boolean HomeButtonFlag = true;
    @Override
    protected void onStart() {
        super.onStart();
        // Clears the pending notification item when the library flag asks for it, each time the
        // screen becomes visible.
        if (PelmetraLib.ClearNotifyBarFlag == true) {
        	PelmetraLib.ClearNotifyBarItem(this);
        }
    }
	
	@Override
	protected void onStop() {
		Log.d("PB", "onStop()!!");
		// The close is posted from a separate thread to PBLogoutHandler, so finish runs later on
		// the main thread after onStop returns.
		if (HomeButtonFlag == true) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Message message = new Message();
						PBLogoutHandler.sendMessage(message);
					} catch (Exception e) {
						e.getStackTrace();
					}
				}
			}).start();
		}
		
		super.onStop();
	}

	/**
	 * Creates the backup folders and returns the first free numeric suffix for files named
	 * fileTime_channel_N.avc. Existing suffixes 0 and 1 return 2. It returns -1 when there is no
	 * storage card, or when a matching name has a non-numeric suffix while the count is still 0.
	 */
	private int chkEagleEyesBackupDir(String fileTime) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
			File f = new File(SDCardDir + "/EagleEyes");
			if (!f.exists()) {  
				f.mkdir();   
			}
			File f2 = new File(SDCardDir + "/EagleEyes/backup");
			if (!f2.exists()) {  
				f2.mkdir();   
			}
			File f3 = new File(SDCardDir + "/EagleEyes/backup/" + SelectedIndex);
			if (!f3.exists()) {  
				f3.mkdir();   
			}
			int NewId = 0;
			String preFileName = fileTime + "_" + VideoChannel + "_";
			String[] list = f3.list();
			Arrays.sort(list);
			for (int i = 0; i < list.length; i++) {
				if (list[i].substring(list[i].length()-4, list[i].length()).equals(".avc")) {
					if (list[i].indexOf(preFileName) != -1) {
						String cutTail = list[i].replace(preFileName, "").replace(".avc", "");
						try {
							// The count advances only when the parsed suffix equals it, so a gap
							// stops the count at the first free number in the order the sorted
							// list gives.
							if (NewId == Integer.parseInt(cutTail)) {
								NewId++;
							}
						} catch (Exception e) {
							if (NewId == 0) {
								NewId = -1;
							}
							Log.e("DD", "e = " + e.toString());
						}
					}
				}
			}
			return NewId;
		} else {
			PelmetraLib.showToast(this, "No SD-Card.");
			return -1;
		}
	}
	
	/**
	 * Returns false, after a toast, when external storage is removed. Otherwise it creates the
	 * backup folder and its parent when missing, and returns true.
	 */
	private boolean chkEagleEyesNoBackupDir() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
			PelmetraLib.showToast(this, "No SD-Card.");
			return false;
		}
		File f = new File(SDCardDir + "/EagleEyes");
		if (!f.exists()) {  
			f.mkdir();   
		}
		File f2 = new File(SDCardDir + "/EagleEyes/backup");
		if (!f2.exists()) {  
			f2.mkdir();   
		}
		return true;
	}
    
    @Override
    public void onBackPressed() {
    	Log.d("PB", "onBackPressed()!!");
    	// Cleared so the onStop that follows the back press does not post a second finish.
    	HomeButtonFlag = false;
    	super.onBackPressed();
    }
	
	@Override
	protected void onDestroy() {
		Log.d("DD", "onDestroy()!!");
		// The temporary download is removed unless the user saved it. Files opened in file mode
		// are never deleted.
		if (IsNeedSave == false && IsFilePlayback == false) {
			PelmetraLib.DeleteThreeFiles(DownloadFilename);
		}
		PBDestroy();
		super.onDestroy();
	}
	
	/**
	 * This stops the channel in the same mode it was added, then removes it from the library. It
	 * also ends the landscape poll loop through PollLandTickFlag. A start task still adding the
	 * channel is cancelled, and releases the channel itself when it ends.
	 */
	private void PBDestroy() {
		try {
			if (startPBLibTask != null) {
				startPBLibTask.cancel(false);
			}
			if (Inited == true && mPBLib != null) {
				if (IsFilePlayback) {
					mPBLib.AVCPB_Stop(Channel);
				} else {
					mPBLib.AVCPB_DL_Stop(Channel);
				}
				mPBLib.AVCPB_Remove();
			}
			// Nulling the library makes every control method and the seek listener fail their null
			// check from here on.
			mPBLib = null;
			// Ends the poll thread's loop on its next 500 ms wake-up.
			PollLandTickFlag = false;
			loadingDialog.dismiss();
			loadingDialog = null;
			PlayAudioFlag = false;
			mLiveAudio = null;
			AudioByteBuf = null;
			m_bmp = null;
		} catch (Exception e) {
			PelmetraLib.ELog(this, "PBDestroy()", e);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		getScreenOrientation();
		
	}
	
	private void getScreenOrientation() {
		// Called at create and on each configuration change. Portrait shows all panels with a
		// centred picture, while landscape hides them and applies the saved fit choice.
		Orientation = getResources().getConfiguration().orientation;
		if (Orientation == Configuration.ORIENTATION_PORTRAIT) {
			ivPlaybackView.setScaleType(ScaleType.FIT_CENTER);
			llPlaybackHeader.setVisibility(View.VISIBLE);
			llPlaybackStatus.setVisibility(View.VISIBLE);
			llPlaybackBottom.setVisibility(View.VISIBLE);
			llPlaybackBottom.setBackgroundResource(R.drawable.pbview_panel);
		} else {
			if (LandScaleFitFlag) {
				ivPlaybackView.setScaleType(ScaleType.FIT_XY);
			} else {
				ivPlaybackView.setScaleType(ScaleType.FIT_CENTER);
			}
			llPlaybackHeader.setVisibility(View.GONE);
			llPlaybackBottom.setVisibility(View.GONE);
			llPlaybackStatus.setVisibility(View.GONE);
			llPlaybackBottom.setBackgroundResource(R.drawable.pbview_panel_land);
			// Shows the bottom and status panels again with a fresh countdown, so they are visible
			// for a few seconds after turning to landscape.
			ShowLandPan();
		}
	}
	
	/** Show / Hide PlaybackBottom Bar of Landscape Screen **/
	private class PollLandscapePanelTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while(PollLandTickFlag == true) {
							if (Orientation == Configuration.ORIENTATION_LANDSCAPE) {
								// The check comes before the decrement, so a tick of 8 hides the
								// panels on the eighth pass, about 3.5 s later. The tick then goes
								// negative and never reads 1 again until ShowLandPan resets it.
								if (LandscapeTick == 1) {
									poHandler.sendEmptyMessage(0);
								}
							}
							LandscapeTick--;
							Thread.sleep(500);
						}
					} catch (Exception e) {
						Log.e("PB", e.getMessage().toString());
					}
				}
			}).start();
			return null;
        }
    }
	
	/** Start Playback Library For Task **/
	private class StartPBLibTask extends AsyncTask<Integer, Integer, String> {
		
		/**
		 * Success is 1. The PB_Init result is replaced by the result of the add call in both
		 * branches, so only the add decides success.
		 */
		int nResult = 1;
		/**
		 * Keeps a reference of its own, because PBDestroy nulls mPBLib while onCancelled still has
		 * to stop and remove this channel.
		 */
		PBJNILib lib;
		
		@Override
		protected String doInBackground(Integer... params) {
			
			try {
				lib = mPBLib = new PBJNILib(PlaybackView.this);
				mPBLib.bKeepFile = 0;
				mPBLib.bDebugSwitch = 0;
				nResult = mPBLib.PB_Init();
				
				if (!IsFilePlayback) {
					// Download mode uses channel 101 and file mode channel 1. Both the stop calls
					// and the control calls rely on this value staying unchanged.
					Channel = (byte)(100 + 1);
					mPBLib.dwHDDLimitSize = 5;
					mPBLib.nOutputRegionWidth = 320;
					mPBLib.nOutputRegionHeight = 240;
					SDCardDir = Environment.getExternalStorageDirectory();
					mPBLib.bKeepFile = 0;
					// The folder must exist before the library writes the temporary download file
					// to this path.
					chkEagleEyesNoBackupDir(); // EagleEyes/backup/temp.avc
					DownloadFilename = SDCardDir + "/EagleEyes/backup/temp.avc";
					mPBLib.chDownloadFilename = DownloadFilename;
					mPBLib.chUsername = VideoUser;
					mPBLib.chPassword = VideoPass;
					mPBLib.chIPaddress = VideoIp;
					mPBLib.wPort = VideoPort;
					mPBLib.chStartDateTime = sTime;
					mPBLib.chEndDateTime = eTime;
					// VideoChannel is 1-based and becomes a one-bit mask: channel 3 gives 0x04.
					mPBLib.bChannel = 0x01 << (VideoChannel-1);
					mPBLib.bHDDNum = 0xFF;
					nResult = mPBLib.AVCPB_DL_Add(Channel);
				} else {
					Channel = (byte)(0 + 1);
					mPBLib.chDownloadFilename = PlaybackView.FilePlaybackPath;
					mPBLib.nOutputRegionWidth = 320;
					mPBLib.nOutputRegionHeight = 240;
					mPBLib.bkeepAspectRatio = 1;
					nResult = mPBLib.AVCPB_Add(Channel);
				}
				Log.d("PB", "mPBLib.AVCPB_Add("+Channel+") => "+nResult);
			}  catch (RuntimeException re) {
				finish();
			} catch (Exception e) {
				finish();
			}
			
			return null;
		}
		
		/**
		 * This runs instead of onPostExecute when PBDestroy cancelled the task: the screen was left
		 * while the channel was being added, so it is stopped and removed here, and the temp download
		 * deleted as in onDestroy.
		 */
		@Override
		protected void onCancelled(String strResult) {
			if (lib != null) {
				if (IsFilePlayback) {
					lib.AVCPB_Stop(Channel);
				} else {
					lib.AVCPB_DL_Stop(Channel);
				}
				lib.AVCPB_Remove();
			}
			if (IsNeedSave == false && IsFilePlayback == false) {
				PelmetraLib.DeleteThreeFiles(DownloadFilename);
			}
		}
		
		@Override
		protected void onPostExecute(final String strResult) {
			try {
				if (nResult == 1) {
					
					// From here the controls are live. The seek listener is attached only now, so
					// drags before a successful add send nothing.
					Inited = true;
					sbPbSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
						
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}
						
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							if (fromUser == true && Inited == true && mPBLib != null) {
								// In download mode a seek needs some data loaded and may not go
								// past the loaded share. This also keeps the division below from
								// using a zero divisor.
								if (IsFilePlayback || mPBLib.bDVRLoadPercent > 0) {
									if (IsFilePlayback || progress <= mPBLib.bDVRLoadPercent) {
										if (IsFilePlayback) {
		    		                        Log.d("PB", "AVCPB_ExtraControl => " + progress);
		    		                    	nRet = mPBLib.AVCPB_ExtraControl(Channel, (byte)0, progress);
		    		                    } else {
		    		                    	// Maps bar progress back to a percent of the download:
		    		                    	// progress 20 with 40 percent loaded sends 50. This
		    		                    	// undoes the scaling in _UpdateSeekBar.
		    		                    	int dl_progress = (progress*100)/mPBLib.bDVRLoadPercent;
		    		                    	nRet = mPBLib.AVCPB_DL_ExtraControl(Channel, (byte)0, dl_progress);
		    		                    }
		    		                    // A seek after the end was reached resumes in the last
		    		                    // direction. PB_Play(true) keeps the new position instead
		    		                    // of restarting from 0.
		    		                    if (IsStop == true) {
		    		                    	if (PlayDirection == AVCPB_PLAYDIRECTION_FORWARD) {
		    		                    		PB_Fast();
		    		                    	} else if (PlayDirection == AVCPB_PLAYDIRECTION_REWIND) {
		    		                    		PB_Rewind();
		    		                    	} else {
		    		                    		PB_Play(true);
		    		                    	}
		    		                    }
									}
								}
							}
						}
					});
					pollLandscapePanelTask = new PollLandscapePanelTask();
					pollLandscapePanelTask.execute(0);
				} else {
					if (nResult == -16) /* AV_ER_NODATA */ {
						PelmetraLib.showToast(PlaybackView.this, R.string.noRecData);
					} else if (nResult == -18 /* AV_ER_CONNECT_FAILED */ && SEARCH_FLAG && trySearchIP_Flag == true) {
						trySearchIP_Flag = false;
						LiveLoginSearch mSearch = new LiveLoginSearch(PlaybackView.this, MAC);
						Log.v("Login", "LiveLoginSearch Get IP => " + mSearch.IPAddress);
						if (mSearch != null && mSearch.IPAddress != null) {
							VideoIp = mSearch.IPAddress;
							VideoPort = mSearch.PortNumber;
							VideoIpPort = (mSearch.PortNumber == 80) ? mSearch.IPAddress : mSearch.IPAddress + ":" + mSearch.PortNumber;
						} else {
							finish();
							return;
						}
						Log.v("PB", "Relogin to => " + VideoIp + ":" + VideoPort);
						// The failed channel is removed before a new task builds a fresh library
						// and adds the channel again.
						if (mPBLib != null) {
							mPBLib.AVCPB_Remove();
						}
						Log.v("PB", "mPBLib.AVCPB_Remove() then Go to => startPBLibTask");
						startPBLibTask = new StartPBLibTask();
						startPBLibTask.execute(0);
						return;
					} else {
						PelmetraLib.showToast(PlaybackView.this, R.string.downFail);
					}
					// Any other failure, including no record data, ends the screen after its
					// toast.
					finish();
				}
			}  catch (Exception e) {
			}
		}
	}

}
