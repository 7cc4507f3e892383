/*
 * Connects the liveclientjni native client to a Live activity; the constructor casts the given
 * Context to Live, so any other Context type throws ClassCastException. GetBitsCB, GetAudioCB and
 * GetErrorCB forward to Live, and GetBitsCB reads public fields such as width, height, buflen and
 * subChannel, which must be current when it runs. When the frame size changes, GetBitsCB asks Live
 * to resize, tracking the last size per sub-channel in NVR mode and a single size otherwise.
 */
package push.plus.pelmetra.com;

import android.content.Context;
import android.util.Log;

import pelmetra.com.Live;
import pelmetra.com.TypeDefine;

import java.nio.ByteBuffer;

public class LiveJNILib implements TypeDefine {

	static {
		// A load failure is logged, and the class still loads; each native call then throws
		// UnsatisfiedLinkError on first use.
		try {
			System.loadLibrary("liveclientjni");
		} catch (UnsatisfiedLinkError ule) {
			Log.e("Live", "liveclientjni not loaded", ule);
		}
	}

	private Live parent;
	private int tmpWidth = 0;
	private int tmpHeight = 0;
	private boolean IsNVR = false;
	/**
	 * NVR state per sub-channel, indexed by subChannel - 1, so subChannel must be 1 to 6.
	 */
	private int[] tmpNvrWidth = new int[6];
	private int[] tmpNvrHeight = new int[6];
	private int[] ErrCnt = new int[6];
	public int width = 0;
	public int height = 0;
	public int buflen = 0;
	public int audioLen = 0;
	public int imageMode = 0;
	int isIFrame = 0;
	public int subChannel = 0;
	int rtpCHMode = 0;
	public int videoDisplayCH = 0;
	public int vlossCH = 0;
	int motionCH = 0;
	int alarmCH = 0;
	public int coverCH = 0;
	public int recordCH = 0;
	// Others
	int indepChannel = 0;
	int manualRecordOn;
	public int quality = 0;
	public int onlineUser = 0;
	int isPlayback = 0;
	int statusMask = 0;
	int statusValue = 0;
	int ledLevel = 0;
	int streamFmt = 255;
	int serverTimeFlag = 0; // server time
	public int ipcamInfoFlag = 0;
	public byte[] bVideoDispCH = new byte[16];
	int timeFlag = 0;
	public int streamFormat = 255;
	int shutterLevel = 0;
	public String serverTime;
	public String ipcamInfo;

	public LiveJNILib(Context context, boolean multiChMode, boolean isNVR) {
		parent = (Live) context;
		IsNVR = isNVR;
	}

	public void GetBitsCB(int channel) {

		// Frames with no data, a zero size or a width over 720 are dropped with no call into Live.
		if ((buflen > 0) && (width > 0) && (height > 0) && (width <= 720)) {
			if (IsNVR) // NVR
			{
				int strCh = subChannel - 1;
				if (parent._GetInResizeImage(strCh)) {
					// While Live reports a resize in progress, 20 frames are skipped; the next one
					// clears the stored size so the check below requests a fresh resize.
					if (ErrCnt[strCh] < 20) {
						Log.w("Decode", "LiveJNILib.GetBitsCB(" + strCh + ") \"IN\" ResizeImage so return!!! ErrCnt=" + ErrCnt[strCh]);
						ErrCnt[strCh]++;
						return;
					} else {
						tmpNvrWidth[strCh] = 0;
						tmpNvrHeight[strCh] = 0;
						ErrCnt[strCh] = 0;
						Log.e("Decode", "LiveJNILib.GetBitsCB(" + strCh + ") \"GO\" ResizeImage!!!");
					}
				}
				// In NVR mode the frame that triggers a resize is not displayed; the next frame of
				// the same size passes through.
				if ((width != tmpNvrWidth[strCh]) || (height != tmpNvrHeight[strCh])) {
					ErrCnt[strCh] = 0;
					parent._ResizeImage(channel);
					tmpNvrWidth[strCh] = width;
					tmpNvrHeight[strCh] = height;
					Log.i("Decode", "LiveJNILib.GetBitsCB(" + strCh + ") \"Call\" Live._ResizeImage() .... tmp:" + tmpNvrWidth[strCh] + "x" + tmpNvrHeight[strCh] + "  return!!!");
					return;
				}
			}
			else // DVR, DVS or IPcam
			{
				if ((width != tmpWidth) || (height != tmpHeight)) {
					// The stored size updates only when a resize is requested, so during an
					// ongoing resize each frame repeats this check, and the frame is still
					// displayed.
					if (!parent._GetInResizeImage(0)) // simplest way to prevent ResizeImage() function from being unnecessarily called more than once.
					{
						Log.w("Live", "LiveJNILib.GetBitsCB() Call Live._ResizeImage() ....");
						parent._ResizeImage(channel);
						tmpWidth = width;
						tmpHeight = height;
					}
				}
			}
			// A frame more than twice as wide as tall gets its height doubled, e.g. 704x240
			// becomes 704x480, before Live reads it.
			if (width > height * 2)
				height *= 2;
			parent._VideoStreamImage(channel);
		}
	}

	public void GetErrorCB(int iChannel, int iMsg, int iResponseCode) {
		parent._ShowErrorCBLog(iChannel, iMsg, iResponseCode);
	}

	public void GetAudioCB(int channel) {
		parent._AudioStream(channel);
	}

	public native void Init(ByteBuffer imgBuffer, ByteBuffer audBuffer);
	public native void Exit();
	public native void SetCache(int cacheSize);
	public native void SetParameter(int iType, String cgiKey);
	public native int Login(int index, String user, String psw, String url, String paraMode, int chMode, int serverId);
	public native void Logout(int channel, int UID);
}
