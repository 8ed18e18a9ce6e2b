/*
 * Draws progress as a clockwise arc that starts at 12 o'clock and is centred in the view.
 * setProgress stores the value and asks for a redraw, and onDraw turns it into a sweep angle
 * against a fixed maximum of 100.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.kk.kkyuwen.R;

/**
 * 以圆弧显示进度的控件
 *
 */
public class CircleSeebar extends View {
	private Paint paint;
	
	private int color;
	private float circleSize;
	private float radius;
	private float strokeWidth;
	private int progress;
	private int maxProgress=100;
	
	private int centerX;
	private int centerY;

	public CircleSeebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context,attrs);
		initPaint();
	}
	
	private void readAttributes(Context context, AttributeSet attrs) {
		final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.CircleSeebar, 0, 0);
		// Attributes are read by their position in the styleable: size, stroke width and colour,
		// with defaults of 80, 10 and opaque white.
		this.circleSize = typedArray.getDimension(0,80);
		this.strokeWidth=typedArray.getDimension(1, 10f);
		this.color=typedArray.getColor(2, 0xffffffff);
		// The radius is measured to the middle of the stroke, so the inner edge of the stroke sits
		// at circleSize from the centre; for example, 80 and 10 give 85.
		this.radius=circleSize+strokeWidth/2;
		typedArray.recycle();
	}
	
	private void initPaint(){
		paint=new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(this.strokeWidth);
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		
		centerX=this.getWidth()/2;
		centerY=this.getHeight()/2;
		
		// Nothing is drawn at 0 or below. A progress of 25 out of 100 sweeps 360*0.25 = 90 degrees
		// from -90, so the arc ends at 3 o'clock.
		if(progress>0){
			RectF rectF=new RectF();
			rectF.left=centerX-radius;
			rectF.top=centerY-radius;
			rectF.right=centerX-radius+radius*2;
			rectF.bottom=centerY-radius+radius*2;
			canvas.drawArc(rectF, -90, 360*((float)progress/(float)maxProgress), false, paint);
		}
	}
	
	public void setProgress(int progress){
		this.progress=progress;
		this.postInvalidate();
	}
}
