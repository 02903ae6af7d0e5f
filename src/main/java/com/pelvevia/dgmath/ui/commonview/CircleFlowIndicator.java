/*
 * Draws one white outlined dot per page in a centred row and fills the dot whose index equals the
 * current page. DGSlidImageViewFlow drives it through two calls. setCount measures again because
 * the width depends on the count. setCurrent only redraws.
 */
package com.pelvevia.dgmath.ui.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 广告轮播的圆点指示器：每页一个空心圆点，当前页的圆点填充
 */
public class CircleFlowIndicator extends View {
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius, 4 dp in pixels. Each dot gets a slot four radii wide, so neighbouring dots sit
	 * two radii apart edge to edge.
	 */
	private final float radius;
	private int count;
	private int current;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(density);
		strokePaint.setColor(0xFFFFFFFF);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xFFFFFFFF);
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

	/**
	 * 页数
	 */
	void setCount(int count) {
		this.count = count;
		requestLayout();
		invalidate();
	}

	/**
	 * 当前页（从 0 开始）
	 */
	void setCurrent(int current) {
		this.current = current;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted width is one 4-radius slot per dot plus padding, and the height leaves room
		// for the stroke on both sides. Example at density 2: radius 8, so five dots need 160 px
		// wide and 16 + 4 = 20 px tall before padding.
		int width = (int) (count * radius * 4) + getPaddingLeft() + getPaddingRight();
		int height = (int) (radius * 2 + strokePaint.getStrokeWidth() * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float spacing = radius * 4;
		// Centres the row inside the padded area, measured from the actual width rather than the
		// requested one.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * spacing) / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + spacing * i + spacing / 2;
			// The fill is drawn before the outline so the stroke stays on top. A current outside
			// 0..count-1 leaves every dot hollow.
			if (i == current) {
				canvas.drawCircle(cx, cy, radius, fillPaint);
			}
			canvas.drawCircle(cx, cy, radius, strokePaint);
		}
	}
}
