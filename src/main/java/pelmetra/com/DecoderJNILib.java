/*
 * Shows decoded video frames: a caller sets nOutImageWidth and nOutImageHeight, then passes a
 * pixel buffer to updatescr, which copies it into a Bitmap and schedules onDraw to paint a size
 * caption and the frame. Both methods are synchronized on the view, so the bitmap is not replaced
 * while it is being drawn. The native methods come from the ffmpeg_jni library loaded when the
 * class initializes.
 */
package pelmetra.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class DecoderJNILib extends View{
	public	int	nDecoderType;
	
	public	int nImageWidthFromStream;
	public	int nImageHeightFromStream;
	
	public	int nPixelFormat;
	public	int	nDecodeResult;
	public	int	nOutImageWidth;
	public	int	nOutImageHeight;
	
	public	byte bPostProcess;
	public	byte bDebugSwitch;
	
	private Bitmap 	bitmap;
	private Paint   paint = new Paint();
	
	/**
	 * Size of the current bitmap, starting at 0 so that the first call with a nonzero output size
	 * creates one.
	 */
	int	tmpWidth=0,tmpHeight=0;
	IntBuffer intbuffer;
	

	public DecoderJNILib(Context context) {
		super(context);
		paint.setColor(Color.WHITE);
	}

    public synchronized void updatescr(ByteBuffer buf)
	{
    	// recreate the bitmap only when the output size changes
    	if(nOutImageWidth!=tmpWidth || nOutImageHeight!=tmpHeight)
    	{
		    	// ARGB_8888 uses 4 bytes per pixel, so the buffer must hold width*height*4 bytes;
		    	// 640x480 needs 1,228,800.
		    	bitmap=Bitmap.createBitmap(nOutImageWidth, nOutImageHeight, Bitmap.Config.ARGB_8888);
		    	tmpWidth=nOutImageWidth;
		    	tmpHeight=nOutImageHeight;
    	}
    	intbuffer=buf.asIntBuffer();
    	bitmap.copyPixelsFromBuffer(intbuffer);
		
		// postInvalidate lets a non-UI thread request the redraw.
		this.postInvalidate();
	}
	@Override protected synchronized void onDraw(Canvas canvas) 	
	{
		String strtxt = new String("orig:" + nImageWidthFromStream + "x" + nImageHeightFromStream + ", output:" + nOutImageWidth +  "x" + nOutImageHeight);
		canvas.drawText(strtxt, 10, 14, paint);
		// The frame is drawn at y=30, below the caption whose baseline is at y=14.
		if(nImageWidthFromStream>0 && bitmap!=null)
			canvas.drawBitmap(bitmap, 0, 30, null);
	}
  
	public native int DecoderInit(int videotype);
	public native int DecoderTest(String dummy);
	public native int DecoderDeinit(int index);
	public native ByteBuffer DecoderDecode(int index, ByteBuffer buf1, int buf1len);
	public native int DecoderSaveJpg(int index,  String filename, ByteBuffer buf3);
	
	static {
		System.loadLibrary("ffmpeg_jni");
	}
}
