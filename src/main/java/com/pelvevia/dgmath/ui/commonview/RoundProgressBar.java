/*
 * Draws a full light-grey ring, then a red arc starting at the top and covering progress/100 of
 * the circle clockwise.
 */
package com.pelvevia.dgmath.ui.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色圆环上按进度（0 到 100）画出红色圆弧
 */
public class RoundProgressBar extends View {
	private static final int MAX = 100;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public synchronized void setProgress(int progress) {
		// Clamps to 0..100, so -5 is stored as 0 and 150 as 100. postInvalidate lets this be
		// called off the main thread.
		this.progress = Math.max(0, Math.min(MAX, progress));
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (30 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = paint.getStrokeWidth();
		// Subtracting the stroke width keeps the ring inside the view, because the stroke is
		// centred on the oval's edge.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		oval.set(left, top, left + size, top + size);
		paint.setColor(0xFFDDDDDD);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(0xFFD51716);
		// Starts at -90 degrees, which is twelve o'clock. Progress 25 sweeps 360 * 25 / 100 = 90
		// degrees and ends at three o'clock; the float maths keeps fractional sweeps.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
	}
}
