/*
 * Holds one child per adapter view, shows one at a time, and slides between them. Swipes, the
 * auto-flow runnable and setAdapter all end in showPage, which keeps the displayed child, the
 * indicator dot and the title in step. A main-looper handler drives the timer; nothing turns pages
 * by itself until startAutoFlowTimer posts the runnable. Attach the indicator before setAdapter,
 * since only setAdapter passes it the page count.
 */
package com.pelvevia.dgmath.ui.commonview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.pelvevia.dgmath.entity.AdEntity;

/**
 * 首页广告轮播：逐页显示适配器给出的视图，左右滑动翻页，startAutoFlowTimer 之后每 timeSpan 毫秒自动翻到下一页；
 * 翻页时更新标题（setTitleTextView）和圆点指示器（setFlowIndicator）。
 * 点击时回调 OnImageItemClickListener，position 从 1 开始计数。
 */
public class DGSlidImageViewFlow extends ViewAnimator {
	private static final int ANIMATION_DURATION = 300;
	private Adapter adapter;
	private CircleFlowIndicator flowIndicator;
	private TextView titleTextView;
	private OnImageItemClickListener onImageItemClickListener;
	private long timeSpan = 3000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Turns one page forward and posts itself again, so once started it repeats every timeSpan
	 * until it is removed from the handler.
	 */
	private final Runnable autoFlow = new Runnable() {
		public void run() {
			flow(true);
			handler.postDelayed(this, timeSpan);
		}
	};
	private final GestureDetector gestureDetector;

	public DGSlidImageViewFlow(Context context) {
		this(context, null);
	}

	public DGSlidImageViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				performClick();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Flings that are mostly vertical are handed back. A leftward fling (negative
				// velocityX) goes to the next page.
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				flow(velocityX < 0);
				// 手动翻页后重新计时
				if (handler.hasCallbacks(autoFlow)) {
					startAutoFlowTimer();
				}
				return true;
			}
		});
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		// Clearing the animations makes the first page of a new adapter appear without sliding.
		setInAnimation(null);
		setOutAnimation(null);
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
		if (flowIndicator != null) {
			flowIndicator.setCount(adapter.getCount());
		}
		showPage(0);
	}

	public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
		this.flowIndicator = flowIndicator;
	}

	public void setTitleTextView(TextView titleTextView) {
		this.titleTextView = titleTextView;
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void setOnImageItemClickListener(OnImageItemClickListener onImageItemClickListener) {
		this.onImageItemClickListener = onImageItemClickListener;
	}

	/**
	 * 开始（或重新开始）自动翻页计时
	 */
	public void startAutoFlowTimer() {
		handler.removeCallbacks(autoFlow);
		handler.postDelayed(autoFlow, timeSpan);
	}

	/**
	 * 翻到下一页（next 为 true）或上一页，首尾循环
	 */
	private void flow(boolean next) {
		int count = getChildCount();
		if (count < 2) {
			return;
		}
		int width = getWidth();
		// Going forward, the new page enters from the right edge and the old one leaves to the
		// left; going back mirrors this. The distances use the current width.
		setInAnimation(slide(next ? width : -width, 0));
		setOutAnimation(slide(0, next ? -width : width));
		// Adding count - 1 instead of subtracting 1 keeps the index from going negative. With 4
		// pages, back from page 0 gives (0 + 3) % 4 = 3, and forward from 3 gives (3 + 1) % 4 = 0.
		showPage((getDisplayedChild() + (next ? 1 : count - 1)) % count);
	}

	private static Animation slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
		animation.setDuration(ANIMATION_DURATION);
		return animation;
	}

	private void showPage(int page) {
		if (getChildCount() == 0) {
			return;
		}
		setDisplayedChild(page);
		if (flowIndicator != null) {
			flowIndicator.setCurrent(page);
		}
		// The title comes from the adapter item at the same index. Items that are not AdEntity
		// leave the previous title in place.
		Object item = adapter.getItem(page);
		if (titleTextView != null && item instanceof AdEntity) {
			titleTextView.setText(((AdEntity) item).getTitle());
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, and only events it does not consume fall through to
		// the default handling.
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	/**
	 * 点击当前广告
	 */
	@Override
	public boolean performClick() {
		super.performClick();
		if (onImageItemClickListener != null && getChildCount() > 0) {
			onImageItemClickListener.onItemClick(getCurrentView(), getDisplayedChild() + 1);
		}
		return true;
	}

	public interface OnImageItemClickListener {
		/**
		 * @param position 被点击的广告位置，从 1 开始
		 */
		void onItemClick(View view, int position);
	}
}
