package pelmetra.com;

import android.content.Context;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Forwards the video, audio and error callbacks to the owning Live activity and holds the frame
 * state they read.
 */
public class LiveJNILib implements TypeDefine
{
	Live 	parent;

	int	manualRecordOn;
	int tmpWidth=0,tmpHeight=0;
	int width=0,height=0,buflen=0,audioLen=0,imageMode=0;
	int isIFrame=0;
	int subChannel=0; // Main: 0, Sub 1st: 1, Sub 2nd: 2...
	int rtpCHMode=0;
	int videoDisplayCH=0;
	int vlossCH=0;
	int motionCH=0;
	int alarmCH=0;
	int coverCH=0;
	int recordCH=0;
	int indepChannel=0; // 0: in DVR or MultiCH mode, 
						// 1: indepentOnly,

    int	quality=0;
	int	onlineUser=0;
    int	isPlayback=0;
    int	statusMask=0;
    int	statusValue=0;
    int ledLevel=0;


	/**
	 * Starts at 0xFF, outside the listed values 0 to 2.
	 */
	int		streamFmt = 0xFF;		// 0: H264, 1: Mjpeg, 2: Mjpeg on demand
    int 		serverTimeFlag=0;		// server time
	int      ipcamInfoFlag=0;
	byte	bVideoDispCH[] = new byte[16];
	int     timeFlag = 0;
    
    String  serverTime;
    String  ipcamInfo;

/**********************************************************************************************
* Func  : LiveJNILib
* Desc  : constructor
* Param : context - owning Live activity
*	multiChMode - 
* Ret   :
***********************************************************************************************/
	public LiveJNILib(Context context, boolean multiChMode) 
	{
		// The context must be a Live instance, or this cast throws ClassCastException.
		parent = (Live)context;
	}
	
/**********************************************************************************************
* Func  : GetBitsCB
* Desc  : callback for video bitstream
* Param : channel -
* Ret   :
***********************************************************************************************/
	public void 	GetBitsCB( int channel)
	{
		// A frame is handled only when its length and size are positive and its width is at most
		// 640. Wider frames are dropped without a log.
		if(buflen>0 && width>0 && height>0 && width<=640)
		{
			if( width!=tmpWidth || height!=tmpHeight)
			{
				Log.w("Live", "LiveJNILib.GetBitsCB() " + width + "x" + height + "  tmp=>" + tmpWidth+"x"+tmpHeight);
				// The remembered size is updated only when Live accepts the resize. While a resize
				// is in progress it keeps the old size, so the next frame retries it.
				if(parent._GetInResizeImage(channel)==false)
				{	
					Log.w("Live", "LiveJNILib.GetBitsCB() Call Live._ResizeImage() ....");
					parent._ResizeImage(channel);
					tmpWidth=width;
					tmpHeight=height;
				}
			}

			// for mpeg4 vga interpolation
			if( width > height*2)	// for mpeg4 vga interpolation
				height += height;

			// This runs for every accepted frame, even when a resize was skipped above.
			parent._VideoStreamImage(channel);
		}
	}

/**********************************************************************************************
* Func  : GetErrorCB
* Desc  : callback for error
* Param : channel
*       iMsg, iResponseCode
* Ret   :
***********************************************************************************************/
	public void GetErrorCB(int channel, int iMsg, int iResponseCode) 
	{
		 parent._ShowErrorCBLog(channel, iMsg, iResponseCode);
	}
	
/**********************************************************************************************
* Func  : GetAudioCB
* Desc  : callback for audio bitstream
* Param : channel     bitstram channel
* Ret   :
***********************************************************************************************/
	public void 	GetAudioCB(int channel)
	{
		parent._AudioStream(channel);
	}
	
/**********************************************************************************************
* Func  : native-Init
* Desc  : initialize JNILib
* Param : videoBuf , audioBuf 
* Ret   :
***********************************************************************************************/
	public native void Init(ByteBuffer videoBuf, ByteBuffer audioBuf);
	
/**********************************************************************************************
* Func  : native-SetCache
* Desc  : set Cache size
* Param : size 
* Ret   :
***********************************************************************************************/
	public native void SetCache(int size);
/**********************************************************************************************
* Func  : native-Login
* Desc  : login
* Param : ip    IP string
*         user  user string
*         pwd   password string
*         bDirect direct or not
* Ret   : 
***********************************************************************************************/
	public native int 	Login(int xid, String ip, String user, String pwd, String portNumber, int bDirect);
	
/**********************************************************************************************
* Func  : native-SetParameter
* Desc  : set parameter
* Param : type   parameter type
*         intStr integer parameter
*         strStr string parameter
* Ret : 
***********************************************************************************************/
	public native void SetParameter(int type, String intStr, String strStr);
	
/**********************************************************************************************
* Func  : native-Logout
* Desc  : Logout
* Param : 
* Ret : 
***********************************************************************************************/
	public native void Logout(int handle, int ch);
	
/**********************************************************************************************
* Func  : native-Exit
* Desc  : Exit JNILib
* Param : 
* Ret : 
***********************************************************************************************/
	public native void Exit();
	
/**********************************************************************************************
* Func  : loadLibrary
* Desc  : load liveclientjni
* Param : 
* Ret : 
***********************************************************************************************/
	static {
		 // A load failure is swallowed, so the class still loads. The native methods then throw
		 // UnsatisfiedLinkError when called.
		 try { 
				System.loadLibrary("liveclientjni");
			} 
		 catch ( UnsatisfiedLinkError e ) { 
		 } 
	}
}
