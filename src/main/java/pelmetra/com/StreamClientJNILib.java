/*
 * View that binds the stream_client native library and receives its callbacks, passing decoded
 * frames and stream info to the owning Live787 activity. The native methods drive the session,
 * while GetBitstrm and GetCallError are invoked from native code.
 */
package pelmetra.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import java.nio.ByteBuffer;

public class StreamClientJNILib extends View implements StreamClientDefine
{
	/** native methods, implemented by stream_client.so */
	public native int Create();
	public native int Play(int CH, String url, String userAuth, String passAuth);
	public native int SetDeviceCmd(int CH, String auth, String url, int code, int value);
	public native int Release();
	
	private static final String TAG = "Avery";
	private Live787 parent;
	byte[] bufData;
	static{
		// Runs at class load, so the natives are bound before any instance exists.
		System.loadLibrary("stream_client");
	}
	
	private Bitmap bitmap;
	public int nImageWidth = 0;
	public int nImageHeight = 0;
	public int nMotionCH = 0;
	public int nVideoLossCH = 0;
	public int nAlarmCH = 0;
	public int nBitstreamLength = 0;
	public int nFrameRate = 0;
	public byte bQuality = 0;	
	public byte bServerTimeFlag = 0;
	public byte bOnlineUser = 0;
	public String stServerTime;

	public StreamClientJNILib(Context c) 
	{
		super(c);
		// The Context must be a Live787, or this cast throws ClassCastException.
		parent = (Live787)c;
	}
	
	//called by stream_client.so
	protected void GetBitstrm(int CH, ByteBuffer buf)
	{
		try{
			// Rewinds the buffer and copies exactly nBitstreamLength bytes; a shorter buffer
			// throws BufferUnderflowException, which is logged and the frame skipped.
			buf.position(0);
			Log.d(TAG, "GetBitstrm: channel=" +CH+ ", nBitstreamLength=" +nBitstreamLength+ ", nImageWidth=" +nImageWidth+ ", bOnlineUser=" +bOnlineUser);
			bufData = new byte[nBitstreamLength];
			buf.get(bufData);
			bitmap = BitmapFactory.decodeByteArray(bufData, 0, nBitstreamLength);
			//draw image
			parent._UpdateImage(bitmap);

			//display info
			String serverTime="";
			// The mask reads the byte as unsigned; only a value of 1 passes stServerTime,
			// otherwise an empty string is sent.
			if((bServerTimeFlag&0x00ff)==1)
				serverTime = stServerTime;
			parent._UpdateLiveInfo(nImageWidth, nImageHeight, bQuality, serverTime, bOnlineUser, nFrameRate);
		}
		catch(Exception e){
			Log.e(TAG, "ERROR!!! "+e.toString());
		}
	}

	//called by stream_client.so
	protected void GetCallError(int CH, int m_GetCallback_cmd)
	{
		Log.e(TAG, "SCJNILib.GetCallError: channel="+CH+", nCallbackType= "+m_GetCallback_cmd);
	}
	
}
