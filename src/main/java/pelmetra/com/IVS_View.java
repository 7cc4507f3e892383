/*
 * Draws a bar chart of the static IvsCount array on a black background, scaling it to a rounded
 * maximum with five grid rows, right-aligned value labels, numbered bars and a centered title.
 * Callers set the static TYPE, ScreenWidth, ScreenHeight, ChartTitle and IvsCount; TYPE is read
 * once in the constructor for the bar-number text size, and again on every draw. Each onDraw
 * records the horizontal span of every non-empty bar, and GetItemClicked maps a touch x to a
 * 1-based bar number using those spans.
 */
package pelmetra.com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

public class IVS_View extends View {

	public static String ChartTitle = "2011/3/2 - CH1 Inflow";
	public static int[]  IvsCount = { 100, 60, 29, 149, 85, 105, 1, 70, 20, 20, 50, 38 };
	public static int TYPE = 0;
	public static int ScreenWidth  = 480;
	public static int ScreenHeight = 320;
	private int[] ItemRangeX1;
	private int[] ItemRangeX2;

	Paint p1 = new Paint();
	Paint p2 = new Paint();
	Paint p3 = new Paint();
	Paint pt = new Paint();
	Paint pp = new Paint();
	Paint pa = new Paint();
	Paint pbar = new Paint();

	public IVS_View(Context context) {
		super(context);
		Log.i("IVS", "IVS_View onCreate()");
		this.setBackgroundColor(Color.BLACK);
// p1
		p1.setColor(Color.WHITE);
		p1.setStrokeWidth(3);
// p2
		p2.setColor(Color.WHITE);
		p2.setStrokeWidth(2);
// p3
		p3.setColor(Color.DKGRAY);
		p3.setStrokeWidth(1);
// pt
		pt.setColor(Color.WHITE);
		pt.setTextSize(24);
		pt.setTextAlign(Paint.Align.RIGHT);
		pt.setAntiAlias(true);    	
// pp
		pp.setColor(Color.WHITE);
		// Sets the bar-number text size from TYPE, but onDraw overwrites it on screens 480 pixels
		// wide or narrower.
		if(TYPE == 0){
			pp.setTextSize(24);
		} else if(TYPE == 1){
			pp.setTextSize(14);
		} else {
			pp.setTextSize(20);
		}
		pp.setTextAlign(Paint.Align.CENTER);
		pp.setAntiAlias(true);    	
// pa
		pa.setColor(Color.YELLOW);
		pa.setTextSize(26);
		pa.setTextAlign(Paint.Align.CENTER);
		pa.setAntiAlias(true);    	
// pbar
		pbar.setColor(Color.GREEN);
		pbar.setAlpha(228);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int i;
		// The loop below starts from 0, so an array of all zeros or negatives gives 0 and rounds
		// up to a scale of 5.
		int cnt = IvsCount.length;
		int MaxCount = 0;
		for(i = 0; i < cnt; i++)
			if(IvsCount[i] > MaxCount){
				MaxCount = IvsCount[i];
			}
		// round the largest count up to a scale maximum
		if(MaxCount <= 5){
			MaxCount = 5;
		} else if(MaxCount <= 10){
			MaxCount = 10;
		} else if(MaxCount <= 20){
			MaxCount = 20;
		} else if(MaxCount <= 30){
			MaxCount = 30;
		} else if(MaxCount <= 40){
			MaxCount = 40;
		} else if(MaxCount <= 50){
			MaxCount = 50;
		} else if(MaxCount <= 80){
			MaxCount = 80;
		} else if(MaxCount <= 100){
			MaxCount = 100;
		} else if(MaxCount <= 150){
			MaxCount = 150;
		} else if(MaxCount <= 200){
			MaxCount = 200;
		} else if(MaxCount <= 300){
			MaxCount = 300;
		} else if(MaxCount <= 500){
			MaxCount = 500;
		} else if(MaxCount <= 800){
			MaxCount = 800;
		} else if(MaxCount <= 1200){
			MaxCount = 1200;
		} else if(MaxCount <= 1600){
			MaxCount = 1600;
		} else{
			// Above 1600 the scale rises to the next whole thousand: 1700 gives 1700/1000 + 1 = 2,
			// so 2000.
			MaxCount = (MaxCount/1000 + 1)* 1000;
		}

		// B1 is the left margin that holds the value labels, widened as the scale's digit count
		// grows.
		int B1;
		if(MaxCount < 100){
			B1 = 50;
		} else if(MaxCount < 1000){
			B1 = 64;
		} else if(MaxCount < 10000){
			B1 = 78;
		} else if(MaxCount < 100000){
			B1 = 92;
		} else {
			B1 = 108;
		}
		// The 640 clamp is written back to the static ScreenWidth, so later draws also see 640,
		// which skips both small-screen branches below.
		if ((TYPE == 0) && (ScreenWidth >= 640)) {
			B1 = 210;
			ScreenWidth = 640;
		}
		int B2 = 60;
		int b = 20;
		int t = 9;
		int TTB;
		if(TYPE == 1){
			TTB = 20;
		}else{
			TTB = 26;
		}
		// Small screens replace the margins, tick-label offset, number gap and text sizes chosen
		// above; for the default 480 x 320 chart B1 = 48, B2 = 42, b = 12.
		if (ScreenWidth <= 320) {
			B1 = 42;
			B2 = 32;
			b = 10;
			t = 3;
			TTB = 12;
			pp.setTextSize(8);
			pt.setTextSize(8);
			pa.setTextSize(12);
			p1.setStrokeWidth(2);
		} else if (ScreenWidth <= 480) {
			B1 = 48;
			B2 = 42;
			b = 12;
			t = 4;
			TTB = 16;
			pp.setTextSize(12);
			pt.setTextSize(12);
			pa.setTextSize(16);
			p1.setStrokeWidth(2);
		}
		// Plot area: with the defaults H = 320 - 42 - 12 = 266 and W = 480 - 48 - 12 = 420.
		int H = ScreenHeight - B2 - b;
		int W = ScreenWidth  - B1 - b;
		// Row height is truncated, so the fifth row can end a few pixels above the axis at b + H
		// (5 x 53 = 265 against 266).
		int h = (int)((float)H / 5);
		int ht = 6;

		// Grid lines sit at the top of each of the first five rows; the bottom row's lower edge is
		// the x-axis drawn last.
		canvas.drawLine(B1,      b,   B1+W,   b,   p3);
		canvas.drawLine(B1,    b+h,   B1+W, b+h,   p3);
		canvas.drawLine(B1,  h*2+b,   B1+W, h*2+b, p3);
		canvas.drawLine(B1,  h*3+b,   B1+W, h*3+b, p3);
		canvas.drawLine(B1,  h*4+b,   B1+W, h*4+b, p3);

		// Short tick marks straddle the y-axis at the same heights as the grid lines.
		canvas.drawLine(B1-ht,     b,  B1+ht,     b,  p2);
		canvas.drawLine(B1-ht,   b+h,  B1+ht,   b+h,  p2);
		canvas.drawLine(B1-ht, h*2+b,  B1+ht, h*2+b,  p2);
		canvas.drawLine(B1-ht, h*3+b,  B1+ht, h*3+b,  p2);
		canvas.drawLine(B1-ht, h*4+b,  B1+ht, h*4+b,  p2);

		int border; 
		if(TYPE == 0){
			border = 2;
		} else {
			border = 1;
		}
		// Each bar gets an equal slice of W minus a border on both sides; IvsCount must be
		// non-empty, as cnt divides W. Defaults: 420/12 - 4 = 31.
		int barW = (W/cnt) - border * 2;

		// Pixels per count: 266 / 150 ≈ 1.77 for the default data, whose largest value 149 rounds
		// up to 150.
		float delta = (float)H / MaxCount;
		ItemRangeX1 = new int[cnt];
		ItemRangeX2 = new int[cnt];
		
		for (i = 0; i < cnt; i++) {

			// Bars start 6 pixels right of the axis; slot width is barW + 2 * border, so the first
			// default bar spans 54 to 85.
			int LEFT = B1 + 6 + (border * 2 + barW) * i;
			// A zero count draws a rectangle of zero height at the axis.
			canvas.drawRect(LEFT, (b + H - IvsCount[i] * delta), LEFT + barW, b + H, pbar);
			canvas.drawText("" + (i + 1),  barW/2 + LEFT, b + H + TTB, pp);
			// Empty bars leave their span at 0..0, which GetItemClicked skips.
			if (IvsCount[i] > 0) {
				ItemRangeX1[i] = LEFT;
				ItemRangeX2[i] = LEFT + barW;
			}
		}

		// Labels divide the scale into fifths, matching the five rows; 150 gives 150, 120, 90, 60,
		// 30, and t nudges each label down to line up with its tick.
		int mc = MaxCount / 5;
		canvas.drawText("" + MaxCount, B1 - 10, b + t, pt);
		canvas.drawText("" + mc * 4, B1 - 10, b + t + h, pt);
		canvas.drawText("" + mc * 3, B1 - 10, b + t + h * 2, pt);
		canvas.drawText("" + mc * 2, B1 - 10, b + t + h * 3, pt);
		canvas.drawText(""+mc, B1 - 10, b + t + h * 4, pt);

		// The title is centered under the plot area, 6 pixels above the bottom edge.
		canvas.drawText(ChartTitle, W/2 + B1, ScreenHeight - 6, pa);

		// The axes are drawn last so the bars do not cover them.
		canvas.drawLine(B1-0, b,   B1-0, b + H, p1);
		canvas.drawLine(B1-1, b + H, B1+W+3, b + H, p1);
	}

	/**
	 * Returns the 1-based number of the bar whose span contains x, or 0 if none does; the 0..0
	 * range of an entry with no bar never matches. The ranges are allocated in onDraw, so this
	 * needs at least one draw first.
	 */
	public int GetItemClicked(int x) {
		int i, AreaID = 0;
		for (i = 0; i < ItemRangeX1.length; i++) {
			if (x >= ItemRangeX1[i] && x <= ItemRangeX2[i] && ItemRangeX2[i] > 0) {
				AreaID = i + 1;
				break;
			}
		}
		return AreaID;
	}

}
