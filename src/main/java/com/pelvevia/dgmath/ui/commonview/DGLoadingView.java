/*
 * Draws a red 270-degree arc that an endless one-second linear animator turns through a full
 * circle. Each frame stores the new angle and redraws. The arc only spins between startAnimator
 * and stopAnimator.
 */
package com.pelvevia.dgmath.ui.commonview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 数据加载中的动画标记：一段旋转的圆弧
 */
public class DGLoadingView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/**
	 * Values 0 to 360 become the arc's start angle, so one animation cycle is exactly one turn.
	 */
	private final ValueAnimator animator = ValueAnimator.ofFloat(0, 360);
	private float angle;

	public DGLoadingView(Context context) {
		this(context, null);
	}

	public DGLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		paint.setColor(0xFFD51716);
		animator.setDuration(1000);
		// Repeats until stopAnimator cancels it. The linear interpolator keeps the speed even,
		// with no easing at each repeat.
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				angle = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
	}

	public void startAnimator() {
		animator.start();
	}

	public void stopAnimator() {
		animator.cancel();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 40 dp square. resolveSize lets an exact or smaller size from the parent win.
		int size = (int) (40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The arc's square is 60% of the shorter side and is centred. At density 2, a 40 dp view
		// is 80 px, so the square is 48 px.
		float size = Math.min(getWidth(), getHeight()) * 0.6f;
		float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		oval.set(left, top, left + size, top + size);
		canvas.drawArc(oval, angle, 270, false, paint);
	}
}
