/*
 * Paints live video frames onto this view's own drawing surface, with status icons laid over them.
 * Each reDraw or reDrawNVR call locks the holder's canvas and clears it to black. It then draws
 * the frame bitmap or bitmaps into the caller's rectangles and stamps cover, loss or record icons
 * at computed points. In its finally block it unlocks and posts the canvas so the frame appears.
 * The icons and paints come from init, and a call made before the surface exists gets a null
 * canvas from lockCanvas, so nothing is drawn.
 */
package push.plus.pelmetra.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import pelmetra.com.R;

public class LiveSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder holder;
	/**
	 * Shared by every drawing method; it holds a real canvas only between lockCanvas and
	 * unlockCanvasAndPost inside one call.
	 */
	private Canvas canvas;
	/**
	 * Layout codes compared against the CH argument of the multi-cut reDraw to choose a 2x2, 3x3
	 * or 4x4 overlay grid; any other value draws the frame with no icons.
	 */
	static final int DVR_4_CUT  = 17;//0x11
	static final int DVR_9_CUT  = 18;//0x12
	static final int DVR_16_CUT = 19;//0x13
	/**
	 * Icons are always placed with 16 subtracted from x and y, so their top-left corner sits 16 px
	 * above and left of the tile point being marked.
	 */
	private Bitmap bmCover, bmVLoss, bmRecord;
	/**
	 * paint draws white grid lines in stroke style; paintB fills the whole canvas with black
	 * before each frame.
	 */
	private Paint paint=new Paint();
	private Paint paintB=new Paint();

    /**
     * Shared by all three constructors; it loads the icons once and registers this view for
     * surface callbacks.
     */
    private void init(){
    	bmCover = BitmapFactory.decodeResource(getResources(), R.drawable.dvr_video_cover);
		bmVLoss = BitmapFactory.decodeResource(getResources(), R.drawable.dvr_video_loss);
		bmRecord= BitmapFactory.decodeResource(getResources(), R.drawable.status_record);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paintB.setColor(Color.BLACK);
		holder = getHolder();
        holder.addCallback(this);
 		setFocusable(true);
	}
    
    public LiveSurfaceView(Context context) {
        super(context);
        init();
	}
    
    public LiveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
	}

    public LiveSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The surface callbacks do nothing; all drawing happens only when a reDraw method is called
	 * from outside.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	
	}

	public void surfaceCreated(SurfaceHolder holder) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	
	/**
	 * Draws one composite frame covering all tiles, then marks tiles whose channel is covered or
	 * has lost video. vCover and vLoss are indexed by 0-based channel and need 16 entries.
	 * videoDispCH[slot] holds the 1-based channel shown in that slot. A too-short array throws, is
	 * caught and logged, and the canvas is still posted.
	 */
	public void reDraw(Bitmap bm, RectF rectf, boolean[] vCover, boolean[] vLoss, int CH, byte[] videoDispCH){
		try{
			// Passing null locks the whole surface rather than a dirty rectangle.
			canvas = holder.lockCanvas(null);
			if(canvas != null){
				// Erases the previous frame in black over the whole canvas.
				canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paintB);
				//draw bitmap.
				canvas.drawBitmap(bm, null, rectf, null);
				//draw video cover and loss
				int T=(int)rectf.top;
				// Rectangle edges are truncated to ints, so all icon positions below are whole
				// pixels.
				int LL=(int)rectf.left;
				int BW=(int)rectf.width();
				int BH=(int)rectf.height();
				if(CH == DVR_4_CUT){
					
					// W1 and H1 are half a tile, giving the tile centers. For BW=640 and BH=480,
					// W1=160 and H1=120, so the upper-left icon goes at (LL+144, T+104) and the
					// upper-right at (LL+464, T+104).
					int W1=BW/4;
					int H1=BH/4;
					if(vCover[0] && videoDispCH[0]==0x01) canvas.drawBitmap(bmCover, LL+W1-16,  T+H1-16, null);	//cover, upper left
					if(vCover[1] && videoDispCH[1]==0x02) canvas.drawBitmap(bmCover, LL+BW-W1-16, T+H1-16, null);	//cover, upper right
					if(vCover[2] && videoDispCH[2]==0x03) canvas.drawBitmap(bmCover, LL+W1-16,  T+BH-H1-16, null);//cover, lower left
					if(vCover[3] && videoDispCH[3]==0x04) canvas.drawBitmap(bmCover, LL+BW-W1-16, T+BH-H1-16, null);//cover, lower right
					
					// Slot k can show channel k+1, k+5, k+9 or k+13. Each group of four checks
					// tests one of these against videoDispCH[k], so at most one check per slot can
					// match.
					if(vCover[4] && videoDispCH[0]==0x05) canvas.drawBitmap(bmCover, LL+W1-16,  T+H1-16, null);
					if(vCover[5] && videoDispCH[1]==0x06) canvas.drawBitmap(bmCover, LL+BW-W1-16, T+H1-16, null);
					if(vCover[6] && videoDispCH[2]==0x07) canvas.drawBitmap(bmCover, LL+W1-16,  T+BH-H1-16, null);
					if(vCover[7] && videoDispCH[3]==0x08) canvas.drawBitmap(bmCover, LL+BW-W1-16, T+BH-H1-16, null);

					if(vCover[8] && videoDispCH[0]==0x09) canvas.drawBitmap(bmCover, LL+W1-16,  T+H1-16, null);
					if(vCover[9] && videoDispCH[1]==0x0a) canvas.drawBitmap(bmCover, LL+BW-W1-16, T+H1-16, null);
					if(vCover[10]&& videoDispCH[2]==0x0b) canvas.drawBitmap(bmCover, LL+W1-16,  T+BH-H1-16, null);
					if(vCover[11]&& videoDispCH[3]==0x0c) canvas.drawBitmap(bmCover, LL+BW-W1-16, T+BH-H1-16, null);
					
					if(vCover[12]&& videoDispCH[0]==0x0d) canvas.drawBitmap(bmCover, LL+W1-16,  T+H1-16, null);
					if(vCover[13]&& videoDispCH[1]==0x0e) canvas.drawBitmap(bmCover, LL+BW-W1-16, T+H1-16, null);
					if(vCover[14]&& videoDispCH[2]==0x0f) canvas.drawBitmap(bmCover, LL+W1-16,  T+BH-H1-16, null);
					if(vCover[15]&& videoDispCH[3]==0x10) canvas.drawBitmap(bmCover, LL+BW-W1-16, T+BH-H1-16, null);

					//draw video loss
					if(vLoss[0] && videoDispCH[0]==0x01) canvas.drawBitmap(bmVLoss, LL+W1-16,  T+H1-16, null);
					if(vLoss[1] && videoDispCH[1]==0x02) canvas.drawBitmap(bmVLoss, LL+BW-W1-16, T+H1-16, null);
					if(vLoss[2] && videoDispCH[2]==0x03) canvas.drawBitmap(bmVLoss, LL+W1-16,  T+BH-H1-16, null);
					if(vLoss[3] && videoDispCH[3]==0x04) canvas.drawBitmap(bmVLoss, LL+BW-W1-16, T+BH-H1-16, null);
					
					if(vLoss[4] && videoDispCH[0]==0x05) canvas.drawBitmap(bmVLoss, LL+W1-16,  T+H1-16, null);
					if(vLoss[5] && videoDispCH[1]==0x06) canvas.drawBitmap(bmVLoss, LL+BW-W1-16, T+H1-16, null);
					if(vLoss[6] && videoDispCH[2]==0x07) canvas.drawBitmap(bmVLoss, LL+W1-16,  T+BH-H1-16, null);
					if(vLoss[7] && videoDispCH[3]==0x08) canvas.drawBitmap(bmVLoss, LL+BW-W1-16, T+BH-H1-16, null);
					
					if(vLoss[8] && videoDispCH[0]==0x09) canvas.drawBitmap(bmVLoss, LL+W1-16,  T+H1-16, null);
					if(vLoss[9] && videoDispCH[1]==0x0a) canvas.drawBitmap(bmVLoss, LL+BW-W1-16, T+H1-16, null);
					if(vLoss[10]&& videoDispCH[2]==0x0b) canvas.drawBitmap(bmVLoss, LL+W1-16,  T+BH-H1-16, null);
					if(vLoss[11]&& videoDispCH[3]==0x0c) canvas.drawBitmap(bmVLoss, LL+BW-W1-16, T+BH-H1-16, null);
					
					if(vLoss[12]&& videoDispCH[0]==0x0d) canvas.drawBitmap(bmVLoss, LL+W1-16,  T+H1-16, null);
					if(vLoss[13]&& videoDispCH[1]==0x0e) canvas.drawBitmap(bmVLoss, LL+BW-W1-16, T+H1-16, null);
					if(vLoss[14]&& videoDispCH[2]==0x0f) canvas.drawBitmap(bmVLoss, LL+W1-16,  T+BH-H1-16, null);
					if(vLoss[15]&& videoDispCH[3]==0x10) canvas.drawBitmap(bmVLoss, LL+BW-W1-16, T+BH-H1-16, null);
				}
				else if(CH == DVR_9_CUT){
					// Column centers are at one sixth, one half and five sixths of the width. For
					// BW=600, W1=100 and W2=300, giving centers at 100, 300 and 500; rows follow
					// the same pattern with H1 and H2.
					int W1=BW/6;
					int W2=BW/2;
					int H1=BH/6;
					int H2=BH/2;
					//draw cover
					if( (vCover[0] && videoDispCH[0]==0x01) || (vCover[7]  && videoDispCH[0]==0x08) ) 
						canvas.drawBitmap(bmCover, LL+W1-16, T+H1-16, null);
					if(	(vCover[1] && videoDispCH[1]==0x02) || (vCover[8]  && videoDispCH[1]==0x09) ) 
						canvas.drawBitmap(bmCover, LL+W2-16, T+H1-16, null);
					if(	(vCover[2] && videoDispCH[2]==0x03) || (vCover[9]  && videoDispCH[2]==0x0a) ) 
						canvas.drawBitmap(bmCover, LL+BW-W1-16, T+H1-16, null);
					if(	(vCover[3] && videoDispCH[3]==0x04) || (vCover[10] && videoDispCH[3]==0x0b) ) 
						canvas.drawBitmap(bmCover, LL+W1-16, T+H2-16, null);
					if(	(vCover[4] && videoDispCH[4]==0x05) || (vCover[11] && videoDispCH[4]==0x0c) ) 
						canvas.drawBitmap(bmCover, LL+W2-16, T+H2-16, null);
					if(	(vCover[5] && videoDispCH[5]==0x06) || (vCover[12] && videoDispCH[5]==0x0d) ) 
						canvas.drawBitmap(bmCover, LL+BW-W1-16, T+H2-16, null);
					if(	(vCover[6] && videoDispCH[6]==0x07) || (vCover[13] && videoDispCH[6]==0x0e) )
						canvas.drawBitmap(bmCover, LL+W1-16, T+BH-H1-16, null);
					if( (vCover[7] && videoDispCH[7]==0x08) || (vCover[14] && videoDispCH[7]==0x0f) ) 
						canvas.drawBitmap(bmCover, LL+W2-16, T+BH-H1-16, null);
					if( (vCover[8] && videoDispCH[8]==0x09) || (vCover[15] && videoDispCH[8]==0x10) ) 
						canvas.drawBitmap(bmCover, LL+BW-W1-16, T+BH-H1-16, null);
						
					//draw video loss
					if( (vLoss[0] && videoDispCH[0]==0x01)  || (vLoss[7] && videoDispCH[0]==0x08) ) 
						canvas.drawBitmap(bmVLoss, LL+W1-16, T+H1-16, null);
					if(	(vLoss[1] && videoDispCH[1]==0x02)  || (vLoss[8] && videoDispCH[1]==0x09) )	 
						canvas.drawBitmap(bmVLoss, LL+W2-16, T+H1-16, null);
					if(	(vLoss[2] && videoDispCH[2]==0x03)  || (vLoss[9] && videoDispCH[2]==0x0a) ) 
						canvas.drawBitmap(bmVLoss, LL+BW-W1-16, T+H1-16, null);
					if(	(vLoss[3] && videoDispCH[3]==0x04)  || (vLoss[10] && videoDispCH[3]==0x0b) ) 
						canvas.drawBitmap(bmVLoss, LL+W1-16, T+H2-16, null);
					if(	(vLoss[4] && videoDispCH[4]==0x05)  || (vLoss[11] && videoDispCH[4]==0x0c) ) 
						canvas.drawBitmap(bmVLoss, LL+W2-16, T+H2-16, null);
					if(	(vLoss[5] && videoDispCH[5]==0x06)  || (vLoss[12] && videoDispCH[5]==0x0d) ) 
						canvas.drawBitmap(bmVLoss, LL+BW-W1-16, T+H2-16, null);
					if(	(vLoss[6] && videoDispCH[6]==0x07)  || (vLoss[13] && videoDispCH[6]==0x0e) ) 
						canvas.drawBitmap(bmVLoss, LL+W1-16, T+BH-H1-16, null);
					if(	(vLoss[7] && videoDispCH[7]==0x08)  || (vLoss[14] && videoDispCH[7]==0x0f) ) 
						canvas.drawBitmap(bmVLoss, LL+W2-16, T+BH-H1-16, null);
					if(	(vLoss[8] && videoDispCH[8]==0x09)  || (vLoss[15] && videoDispCH[8]==0x10) ) 
						canvas.drawBitmap(bmVLoss, LL+BW-W1-16, T+BH-H1-16, null);
				}
				else if(CH == DVR_16_CUT){
					// W1 is half a tile, so the column centers are W1, W2-W1, W3-W1 and BW-W1, at
					// 1/8, 3/8, 5/8 and 7/8 of the width. For BW=800 that is 100, 300, 500 and
					// 700. This layout reads the flags directly and ignores videoDispCH.
					int W1=BW/8;
					int W2=BW/2;
					int W3=BW*3/4;
					int H1=BH/8;
					int H2=BH/2;
					int H3=BH*3/4;
					//draw cover
					if(vCover[0])  canvas.drawBitmap(bmCover, LL+W1-16,     T+H1-16, null);
					if(vCover[1])  canvas.drawBitmap(bmCover, LL+W2-W1-16,  T+H1-16, null);
					if(vCover[2])  canvas.drawBitmap(bmCover, LL+W3-W1-16,  T+H1-16, null);
					if(vCover[3])  canvas.drawBitmap(bmCover, LL+BW-W1-16,  T+H1-16, null);
					if(vCover[4])  canvas.drawBitmap(bmCover, LL+W1-16,     T+H2-H1-16, null);
					if(vCover[5])  canvas.drawBitmap(bmCover, LL+W2-W1-16,  T+H2-H1-16, null);
					if(vCover[6])  canvas.drawBitmap(bmCover, LL+W3-W1-16,  T+H2-H1-16, null);
					if(vCover[7])  canvas.drawBitmap(bmCover, LL+BW-W1-16,  T+H2-H1-16, null);
					if(vCover[8])  canvas.drawBitmap(bmCover, LL+W1-16,     T+H3-H1-16, null);
					if(vCover[9])  canvas.drawBitmap(bmCover, LL+W2-W1-16,  T+H3-H1-16, null);
					if(vCover[10]) canvas.drawBitmap(bmCover, LL+W3-W1-16,  T+H3-H1-16, null);
					if(vCover[11]) canvas.drawBitmap(bmCover, LL+BW-W1-16,  T+H3-H1-16, null);
					if(vCover[12]) canvas.drawBitmap(bmCover, LL+W1-16,     T+BH-H1-16, null);
					if(vCover[13]) canvas.drawBitmap(bmCover, LL+W2-W1-16,  T+BH-H1-16, null);
					if(vCover[14]) canvas.drawBitmap(bmCover, LL+W3-W1-16,  T+BH-H1-16, null);
					if(vCover[15]) canvas.drawBitmap(bmCover, LL+BW-W1-16,  T+BH-H1-16, null);
					//draw video loss
					if(vLoss[0])  canvas.drawBitmap(bmVLoss, LL+W1-16,     T+H1-16, null);
					if(vLoss[1])  canvas.drawBitmap(bmVLoss, LL+W2-W1-16,  T+H1-16, null);
					if(vLoss[2])  canvas.drawBitmap(bmVLoss, LL+W3-W1-16,  T+H1-16, null);
					if(vLoss[3])  canvas.drawBitmap(bmVLoss, LL+BW-W1-16,  T+H1-16, null);
					if(vLoss[4])  canvas.drawBitmap(bmVLoss, LL+W1-16,     T+H2-H1-16, null);
					if(vLoss[5])  canvas.drawBitmap(bmVLoss, LL+W2-W1-16,  T+H2-H1-16, null);
					if(vLoss[6])  canvas.drawBitmap(bmVLoss, LL+W3-W1-16,  T+H2-H1-16, null);
					if(vLoss[7])  canvas.drawBitmap(bmVLoss, LL+BW-W1-16,  T+H2-H1-16, null);
					if(vLoss[8])  canvas.drawBitmap(bmVLoss, LL+W1-16,     T+H3-H1-16, null);
					if(vLoss[9])  canvas.drawBitmap(bmVLoss, LL+W2-W1-16,  T+H3-H1-16, null);
					if(vLoss[10]) canvas.drawBitmap(bmVLoss, LL+W3-W1-16,  T+H3-H1-16, null);
					if(vLoss[11]) canvas.drawBitmap(bmVLoss, LL+BW-W1-16,  T+H3-H1-16, null);
					if(vLoss[12]) canvas.drawBitmap(bmVLoss, LL+W1-16,     T+BH-H1-16, null);
					if(vLoss[13]) canvas.drawBitmap(bmVLoss, LL+W2-W1-16,  T+BH-H1-16, null);
					if(vLoss[14]) canvas.drawBitmap(bmVLoss, LL+W3-W1-16,  T+BH-H1-16, null);
					if(vLoss[15]) canvas.drawBitmap(bmVLoss, LL+BW-W1-16,  T+BH-H1-16, null);
				}
			}
		}
		catch(Exception e){
			// Any drawing error is only logged; the finally block still posts whatever was drawn
			// so far.
			e.printStackTrace();
			Log.e("Live", "MMMMM Exception e="+e.toString());
		}
		finally{
			// Every successful lockCanvas must be paired with this call, or the frame is never
			// shown and the surface stays locked.
			if(canvas != null)
				holder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Single-channel view. A cover flag wins over a loss flag, and either one replaces the frame
	 * entirely with a centered icon on black. Otherwise the frame is drawn and, if rec is set, the
	 * record icon is drawn at y=20, which is measured from the canvas top and not from rectf.top.
	 */
	public void reDraw(Bitmap bm, RectF rectf, boolean v_cover, boolean v_loss, boolean rec){		
		
		try{

			canvas = holder.lockCanvas(null);
			if(canvas != null){
				canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paintB);
				
				if(v_cover)
					canvas.drawBitmap(bmCover, rectf.centerX()-16, rectf.centerY()-16, null);
				else if(v_loss)
					canvas.drawBitmap(bmVLoss, rectf.centerX()-16, rectf.centerY()-16, null);
				else{	
					canvas.drawBitmap(bm, null, rectf, null);					
					// The record icon starts 20 px inside the frame's left edge.
					int x=(int)rectf.left+20;
					if (rec) {
						canvas.drawBitmap(bmRecord, x, 20, null);
						x+=30;
					}
				}
	
			}
		}catch(Exception e){
			System.out.println("ZZZZZ Exception e="+e.toString());
		}
		finally{
			if(canvas != null)
				holder.unlockCanvasAndPost(canvas);
		}
	}
	
	/**
	 * Four-tile view with one bitmap per tile. bm.length sets how many tiles are drawn, and the
	 * other arrays need at least that many entries. rectf also needs indices up to 3 for the
	 * divider lines.
	 */
	public void reDraw(Bitmap bm[], RectF rectf[], boolean v_cover[], boolean v_loss[]){		
		
		try{

			canvas = holder.lockCanvas(null);
			if(canvas != null){
				canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paintB);
				
				for(int i=0; i<bm.length; i++)
				{
					// Per tile, cover beats loss, and either replaces that tile's picture with a
					// centered icon.
					if(v_cover[i])
						canvas.drawBitmap(bmCover, rectf[i].centerX()-16, rectf[i].centerY()-16, null);
					else if(v_loss[i])
						canvas.drawBitmap(bmVLoss, rectf[i].centerX()-16, rectf[i].centerY()-16, null);
					else	
						canvas.drawBitmap(bm[i], null, rectf[i], null);					
				}
				// Vertical divider one pixel left of tile 1, running from the top of tile 0 to the
				// bottom of tile 3.
				canvas.drawLine(rectf[1].left-1, rectf[0].top, rectf[1].left-1, rectf[3].bottom, paint);
				// Horizontal divider along the bottom of tile 0, running to one pixel before the
				// right edge of tile 1.
				canvas.drawLine(rectf[0].left, rectf[0].bottom,rectf[1].right-1, rectf[0].bottom, paint);
			}
		}catch(Exception e){
			System.out.println("ZZZZZ[] Exception e="+e.toString());
		}
		finally{
			if(canvas != null)
				holder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Six-tile view whose grid lines depend on orientation. Tiles with a null bitmap and no flag
	 * set are left black, and rectf needs six entries for the lines.
	 */
	public void reDrawNVR(Bitmap bm[], boolean portrait_mode, RectF rectf[], boolean v_cover[], boolean v_loss[]){		
		
		try{
			canvas = holder.lockCanvas(null);
			if(canvas != null){
				canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paintB);
				
				for(int i=0; i<bm.length; i++){
					if(v_cover[i])
						canvas.drawBitmap(bmCover, rectf[i].centerX()-16, rectf[i].centerY()-16, null);
					else if(v_loss[i])
						canvas.drawBitmap(bmVLoss, rectf[i].centerX()-16, rectf[i].centerY()-16, null);
					else if(bm[i]!=null)
						canvas.drawBitmap(bm[i], null, rectf[i], null);					
				}

				// Portrait treats rectf as three rows of two (0-1, 2-3, 4-5). It draws the outer
				// left edge, both sides of the right column, the top of each row and the bottom of
				// the last row.
				if(portrait_mode){
					canvas.drawLine(rectf[0].left, rectf[0].top, rectf[4].left, rectf[4].bottom,  paint);
					canvas.drawLine(rectf[1].left-1, rectf[1].top, rectf[5].left-1, rectf[5].bottom, paint);
					canvas.drawLine(rectf[1].right-1, rectf[1].top, rectf[5].right-1, rectf[5].bottom, paint);
					canvas.drawLine(rectf[0].left, rectf[0].top, rectf[1].right-1, rectf[1].top, paint);
					canvas.drawLine(rectf[2].left, rectf[2].top, rectf[3].right-1, rectf[3].top, paint);
					canvas.drawLine(rectf[4].left, rectf[4].top, rectf[5].right-1, rectf[5].top, paint);
					canvas.drawLine(rectf[4].left, rectf[4].bottom, rectf[5].right-1, rectf[5].bottom, paint);
				}
				else{
					// Landscape treats rectf as two rows of three (0-2, 3-5). It draws four
					// verticals at the column edges, the tops of both rows and the bottom of the
					// second row; the -1 offsets keep right and bottom lines on visible pixels.
					canvas.drawLine(rectf[0].left, rectf[0].top, rectf[3].left, rectf[3].bottom, paint);
					canvas.drawLine(rectf[1].left-1, rectf[1].top, rectf[4].left-1, rectf[4].bottom, paint);
					canvas.drawLine(rectf[2].left-1, rectf[2].top, rectf[5].left-1, rectf[5].bottom, paint);
					canvas.drawLine(rectf[2].right-1, rectf[2].top, rectf[5].right-1, rectf[5].bottom, paint);
					canvas.drawLine(rectf[0].left, rectf[0].top, rectf[2].right, rectf[2].top, paint);
					canvas.drawLine(rectf[3].left, rectf[3].top, rectf[5].right, rectf[5].top, paint);
					canvas.drawLine(rectf[3].left, rectf[3].bottom-1, rectf[5].right, rectf[5].bottom-1, paint);
				}
			}else
				Log.e("SV", "LiveSurfaceView.reDrawNVR() canvas=null");
		}catch(Exception e){
			// Errors are logged under the same tag as the null-canvas case, and the finally block
			// still releases any canvas that was locked.
			Log.e("SV", "LiveSurfaceView.reDrawNVR() Exception e="+e.toString());
		}
		finally{
			if(canvas != null)
				holder.unlockCanvasAndPost(canvas);
		}
	}
}
